/*
 * Static flags that are not final, so code can change them at runtime.
 */
package com.cyvelin.smartegg.application;

public class ApplicationConstant {
    public static boolean BLE_ENABLE = true;
    public static boolean SHOW_FIRMWARE_UPDATE_PROGRESS = false;
}
