package com.cyvelin.smartegg.bluetooth;

import android.util.Log;

/**
 * Shows BLE bytes as hex for the log.
 */
public class SDPrintDataUnit {

    /**
     * The bytes as space-separated upper-case hex pairs, e.g. "03 01 26".
     */
    public static String getSrtingFromByteData(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static void printWithData(byte[] data) {
        Log.d("SDPrintDataUnit", getSrtingFromByteData(data));
    }
}
