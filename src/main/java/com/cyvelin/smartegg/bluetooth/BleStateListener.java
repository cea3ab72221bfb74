/*
 * Contract for reporting a change in BLE connection status as an integer code.
 */
package com.cyvelin.smartegg.bluetooth;

public interface BleStateListener {

  public void onStateChange(int status);
}
