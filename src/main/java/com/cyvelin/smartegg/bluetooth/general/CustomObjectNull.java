package com.cyvelin.smartegg.bluetooth.general;

/**
 * Null-object marker: callers test isNull() rather than comparing with null.
 */
public interface CustomObjectNull {
    /**
     * Objects that are of this implementation but are null should return true from
     * this method
     */
    boolean isNull();
}
