/*
 * Callback pair signalling when a WheelView's scrolling starts and finishes.
 */
package com.cyvelin.smartegg.view;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
