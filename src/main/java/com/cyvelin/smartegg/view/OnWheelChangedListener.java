/*
 * Callback receiving a WheelView together with its old and new values.
 */
package com.cyvelin.smartegg.view;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
