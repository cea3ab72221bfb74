/*
 * Single-method callback, parameterised by the event type it receives.
 */
package com.cyvelin.smartegg.bluetooth.callback;

public interface AIBLEListener <T_Event extends AIBLEEvent>{
    public void onEvent(T_Event arg0);
}
