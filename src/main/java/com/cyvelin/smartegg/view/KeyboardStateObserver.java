/*
 * The constructor hooks a global layout listener onto the first child of the content frame, and
 * each layout pass calls possiblyResizeChildOfContent. It measures the visible frame height and
 * compares it with usableHeightPrevious, the only state kept between passes. It applies the
 * quarter rule to both heights and calls the listener only when the result flips. Flips before a
 * listener is set still update the stored height but go unreported.
 */
package com.cyvelin.smartegg.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Watches an activity's content for the soft keyboard: after each layout, the keyboard counts as
 * shown when the visible part of the window is shorter than the root view by more than a quarter
 * of the root view's height. The listener hears each change once.
 */
public class KeyboardStateObserver {
    private final View mChildOfContent;
    private int usableHeightPrevious;
    private OnKeyboardVisibilityListener listener;

    public static KeyboardStateObserver getKeyboardStateObserver(Activity activity) {
        return new KeyboardStateObserver(activity);
    }

    private KeyboardStateObserver(Activity activity) {
        // The content view must be a FrameLayout with a child; a null child throws on the next
        // line.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // An unchanged height skips the check, so repeated layouts report nothing twice.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A previous height of 0 means nothing was measured yet and counts as hidden, so a
            // first layout with the keyboard up reports a show.
            boolean wasShown = usableHeightPrevious != 0
                    && usableHeightSansKeyboard - usableHeightPrevious > usableHeightSansKeyboard / 4;
            // With a 1920 px root, a 1000 px visible height gives 920 > 480, shown; 1800 px gives
            // 120, hidden.
            boolean shown = heightDifference > usableHeightSansKeyboard / 4;
            // The height is stored even with no listener, so later reports compare against the
            // latest layout.
            usableHeightPrevious = usableHeightNow;
            if (listener != null && shown != wasShown) {
                if (shown) {
                    listener.onKeyboardShow();
                } else {
                    listener.onKeyboardHide();
                }
            }
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // This is the height of the window area not covered by system decorations such as the
        // keyboard.
        return r.bottom - r.top;
    }

    public void setKeyboardVisibilityListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    public interface OnKeyboardVisibilityListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }
}
