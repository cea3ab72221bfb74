/*
 * Callback contract that delivers each received raw byte array to implementers.
 */
package com.cyvelin.smartegg.bluetooth;

public interface OnCharacteristicChangeListener {
    public void onDataReceived(byte[] data);
}
