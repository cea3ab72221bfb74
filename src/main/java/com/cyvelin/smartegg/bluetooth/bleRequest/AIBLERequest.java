/*
 * Base of the request types; its readiness check returns true.
 */
package com.cyvelin.smartegg.bluetooth.bleRequest;

public abstract class AIBLERequest {
    protected boolean isReadyForArm(){
        return true;
    }

}
