/*
 * Event that carries which device attribute changed, as one of the integer constants below.
 */
package com.cyvelin.smartegg.messageEvent;

public class BLEDeviceMessageEvent {
    public int messageType=-1;

    public BLEDeviceMessageEvent(int messageType) {
        this.messageType = messageType;
    }


    /**
     * Types 0 to 3 stand for name, signal strength, battery and serial number updates.
     */
    public static final int BLE_DEVICE_MESSAGE_TYPE_NAME=0;
    public static final int BLE_DEVICE_MESSAGE_TYPE_RSSI=1;
    public static final int BLE_DEVICE_MESSAGE_TYPE_BATTERY=2;
    public static final int BLE_DEVICE_MESSAGE_TYPE_SERIAL_NUMBER=3;

}
