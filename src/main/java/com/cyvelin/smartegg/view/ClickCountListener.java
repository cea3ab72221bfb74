/*
 * Tells single clicks apart from double clicks. The first click starts a 300 ms timer. A second
 * click before the timer fires cancels it and reports a double click; otherwise the timer reports
 * a single click. The counter and the last clicked view are shared between onClick and the delayed
 * runnable.
 */
package com.cyvelin.smartegg.view;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.CycleInterpolator;

public class ClickCountListener implements View.OnClickListener {
    private int clickCount = 0;
    private ClickCallBack clickCallBack;
    private Handler handler;
    private View view;
    private int position = -1;

    private Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            // Reports a single click only if no second click arrived; clear then resets the
            // counter for the next sequence.
            if (clickCount==1){
                clickCallBack.singleClick(view,position);
            }
            clear();
        }
    };

    public ClickCountListener(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
        // A Handler built with no arguments needs a Looper on the constructing thread, and the
        // delayed runnable runs on that thread.
        handler = new Handler();
    }


    @Override
    public void onClick(View v) {
        view = v;
        clickCount++;
        if (clickCount == 1) {
            // The first click only starts the timer; whether it is single or double is decided 300
            // ms later or on the next click.
            handler.postDelayed(clickRunnable, 300);
        } else {
            // The counter is reset and the pending timer cancelled before the callback, so a third
            // quick click starts a new sequence.
            clear();
            clickCallBack.doubleClick(v,position);
        }
    }

    private void clear() {
        handler.removeCallbacks(clickRunnable);
        clickCount = 0;
    }

    private void shakeAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, 8, 0);
        animator.setInterpolator(new CycleInterpolator(3));
        animator.setDuration(300);
        animator.start();
    }

    public interface ClickCallBack {
        void singleClick(View v,  int position);

        void doubleClick(View v, int position);
    }
}
