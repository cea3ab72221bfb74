/*
 * Receives the MAC address picked when a BLE scan ends; an empty string means no device was found.
 */
package com.cyvelin.smartegg.bluetooth;

public interface BleScanCallback {

  public void onScanComplete(String bleAddr);
}
