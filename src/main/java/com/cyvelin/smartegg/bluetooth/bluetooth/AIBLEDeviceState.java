/*
 * Device connection flags kept as bits of the shared bit-state base; a new instance starts with
 * only the idle bit set, which stays set until didExit or resetTo clears it.
 */
package com.cyvelin.smartegg.bluetooth.bluetooth;

public class AIBLEDeviceState extends AIBLEBitState {
    public static final int DEVICE_STATE_IDLE = 0b01;

    public static final int DEVICE_STATE_READYFORREQUEST = 0b10000;
    public static final int DEVICE_STATE_READYFORUSER = 0b100000;
    public static final int DEVICE_STATE_DISCONNECTED = 0b10;

    public static final int DEVICE_STATE_DISCONNECTING = 0b100;

    public static final int DEVICE_STATE_CONNECTING = 0b01000;
    public static final int DEVICE_STATE_CONNECTED = 0b10000;

    public static final int DEVICE_STATE_CLOSED = 0b1000000;

    public AIBLEDeviceState() {
        super(DEVICE_STATE_IDLE);
    }
}
