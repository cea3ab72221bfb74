/*
 * Manager flags with one bit each, starting with only the idle bit; several can be set together,
 * e.g. entering ON from the start gives 0b11.
 */
package com.cyvelin.smartegg.bluetooth.bluetooth;

public class AIBLEManagerState extends AIBLEBitState {
    public static final int MANAGER_STATE_IDLE = 0b01;
    public static final int MANAGER_STATE_ON =  0b10;
    public static final int MANAGER_STATE_SCAN = 0b100;
    public static final int MANAGER_STATE_CONNECT_READY = 0b1000;
    public static final int MANAGER_STATE_CONNECTING = 0b10000;
    public static final int MANAGER_STATE_USER_CLOSE = 0b100000;

    public AIBLEManagerState(){
        super(MANAGER_STATE_IDLE);
    }
}
