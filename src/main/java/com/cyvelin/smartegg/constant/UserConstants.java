/*
 * Holds a single compile-time int constant shared across the app.
 */
package com.cyvelin.smartegg.constant;

/**
 * <B>Description：general constants</B>
 *
 */
public class UserConstants {
    public static final int MESSAGE_WHAT_MAIN_ACTIVITY_RUN_IBEACON = 0x65;
}
