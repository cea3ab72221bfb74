/*
 * Extends the BLE-on request and defers its readiness check to it.
 */
package com.cyvelin.smartegg.bluetooth.bleRequest;

public class AIBLERequireConnectedRequest extends AIBLERequireBLEOnRequest {

    protected boolean isReadyForArm(){
        return super.isReadyForArm();
    }
}
