/*
 * Contract through which raw bytes received over BLE are handed to a listener.
 */
package com.cyvelin.smartegg.bluetooth;

public interface BleCommunicationListener {

  public void onDataReceived(byte[] data);

}
