/*
 * Each method forwards to android.util.Log only when DEBUG is true. DEBUG is a false constant, so
 * every call here does nothing.
 */
package com.cyvelin.smartegg.utils;

public class Log {
    /**
     * Setting this to true lets messages reach logcat.
     */
    private static final boolean DEBUG = false;

    public static void v(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.e(tag, msg);
        }
    }
}
