/*
 * Callback that receives the index of a newly selected item.
 */
package com.cyvelin.smartegg.LoopWheelView;

public interface OnItemSelectedListener {
    public void onItemSelected(int index);
}
