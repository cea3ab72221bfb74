/*
 * Callback for a command's outcome: onFailed carries no data, while onSuccess receives the pulled
 * response bytes.
 */
package com.cyvelin.smartegg.bluetooth.v2;

public interface AIBLECommandResponseCallback {

    void onFailed();

    void onSuccess(byte[] pulledData);

}
