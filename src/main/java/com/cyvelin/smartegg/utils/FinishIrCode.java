/*
 * Callback base whose onResultCode does nothing unless overridden.
 */
package com.cyvelin.smartegg.utils;

public abstract class FinishIrCode {

    public void onResultCode(String key) {

    }
}
