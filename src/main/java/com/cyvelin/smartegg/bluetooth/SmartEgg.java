/*
 * Shared registry of GATT identifiers and characteristic handles for the device. The UUIDs are
 * fixed 16-bit IDs on the standard Bluetooth base UUID, and the static Channel fields hold
 * characteristic objects that any code in the app can read or replace.
 */
package com.cyvelin.smartegg.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

public class SmartEgg {

    /**
     * Primary service 0xFFF0; its characteristics follow as CH1-CH15 (0xFFF1-0xFFFF).
     */
    public static UUID   SERVER_ID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    /**
     * All UUID fields are public static and not final, so any code can reassign them.
     */
    public static UUID   CH1 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static UUID   CH2 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static UUID   CH3 = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    public static UUID   CH4 = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

    public static UUID   CH5 = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
    public static UUID   CH6 = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    public static UUID   CH7 = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
    public static UUID   CH8 = UUID.fromString("0000fff8-0000-1000-8000-00805f9b34fb");

    public static UUID   CH9 = UUID.fromString("0000fff9-0000-1000-8000-00805f9b34fb");
    public static UUID   CH10 = UUID.fromString("0000fffa-0000-1000-8000-00805f9b34fb");
    public static UUID   CH11 = UUID.fromString("0000fffb-0000-1000-8000-00805f9b34fb");
    public static UUID   CH12 = UUID.fromString("0000fffc-0000-1000-8000-00805f9b34fb");

    public static UUID   CH13 = UUID.fromString("0000fffd-0000-1000-8000-00805f9b34fb");
    public static UUID   CH14 = UUID.fromString("0000fffe-0000-1000-8000-00805f9b34fb");
    public static UUID   CH15 = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");

    /**
     * These are the standard Battery Service (0x180F) and Battery Level characteristic (0x2A19).
     */
    public static UUID SERVER_ID_2 = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static UUID CH2_1 = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * These start null and this class never assigns them, so callers must check for null before
     * reading or writing through a channel. CH-n pairs by number with Channel_n, and CH2_1 pairs
     * with Channel_battery.
     */
    public static BluetoothGattCharacteristic Channel_1;
    public static BluetoothGattCharacteristic Channel_2;
    public static BluetoothGattCharacteristic Channel_3;
    public static BluetoothGattCharacteristic Channel_4;
    public static BluetoothGattCharacteristic Channel_5;
    public static BluetoothGattCharacteristic Channel_6;
    public static BluetoothGattCharacteristic Channel_7;
    public static BluetoothGattCharacteristic Channel_8;
    public static BluetoothGattCharacteristic Channel_9;
    public static BluetoothGattCharacteristic Channel_10;
    public static BluetoothGattCharacteristic Channel_11;
    public static BluetoothGattCharacteristic Channel_12;
    public static BluetoothGattCharacteristic Channel_13;
    public static BluetoothGattCharacteristic Channel_14;
    public static BluetoothGattCharacteristic Channel_15;
    public static BluetoothGattCharacteristic Channel_battery;
}
