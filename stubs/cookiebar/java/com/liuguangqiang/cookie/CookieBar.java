/*
 * A small working stand-in for the CookieBar library (com.liuguangqiang.cookie), written from the
 * project's callers: a bar with a message, laid over the activity's decor view for the given
 * duration and then removed.
 */
package com.liuguangqiang.cookie;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CookieBar {

    private final Activity activity;
    private final TextView view;

    private CookieBar(Builder builder) {
        activity = builder.activity;
        view = new TextView(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(Color.WHITE);
        view.setTextSize(15);
        view.setText(builder.message);
        if (builder.backgroundColor != 0) {
            view.setBackgroundColor(activity.getResources().getColor(builder.backgroundColor));
        }
    }

    private void show(Builder builder) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, builder.layoutGravity);
        decor.addView(view, params);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.removeView(view);
            }
        }, builder.duration);
    }

    public static class Builder {
        private final Activity activity;
        private String message = "";
        private int backgroundColor;
        private long duration = 2000;
        private int layoutGravity = Gravity.TOP;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** A colour resource id. */
        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setLayoutGravity(int layoutGravity) {
            this.layoutGravity = layoutGravity;
            return this;
        }

        public CookieBar show() {
            CookieBar bar = new CookieBar(this);
            bar.show(this);
            return bar;
        }
    }
}
