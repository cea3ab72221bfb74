/*
 * Callback told which item index of a WheelView was clicked.
 */
package com.cyvelin.smartegg.view;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
