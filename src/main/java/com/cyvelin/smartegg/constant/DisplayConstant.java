/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvelin.smartegg.constant;

public class DisplayConstant {
}
