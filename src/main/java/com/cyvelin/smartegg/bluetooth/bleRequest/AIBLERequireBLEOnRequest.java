package com.cyvelin.smartegg.bluetooth.bleRequest;

/**
 * ble is on if this happen
 */
public class AIBLERequireBLEOnRequest extends AIBLERequest {
    /**
     * Adds no condition of its own, so the result is always the base's true.
     */
    protected boolean isReadyForArm(){
        return super.isReadyForArm();
    }

}
