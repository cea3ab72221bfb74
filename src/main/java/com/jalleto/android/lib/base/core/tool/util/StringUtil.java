package com.jalleto.android.lib.base.core.tool.util;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * The index of the first string equal to target, or -1.
     */
    public static int indexOfStrings(String[] strings, String target) {
        for (int i = 0; i < strings.length; i++) {
            if (target.equals(strings[i])) {
                return i;
            }
        }
        return -1;
    }
}
