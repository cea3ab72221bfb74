/*
 * A small working stand-in for the tooltips library (com.tomergoldst.tooltips), written from the
 * project's callers: shows a tip as a text bubble added to the tip's root view next to its anchor,
 * one tip per anchor, and removes it again by anchor.
 */
package com.tomergoldst.tooltips;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ToolTipsManager {

    private final Map<View, TextView> tips = new HashMap<>();

    /** Returns the tip's view, or null when the anchor already shows a tip. */
    public View show(ToolTip tip) {
        if (tips.containsKey(tip.anchorView)) {
            return null;
        }
        float density = tip.context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(tip.context);
        view.setText(tip.message);
        view.setTextColor(Color.WHITE);
        int padding = (int) (8 * density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(tip.gravity == ToolTip.GRAVITY_LEFT ? Gravity.LEFT
                : tip.gravity == ToolTip.GRAVITY_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(tip.backgroundColor);
        background.setCornerRadius(6 * density);
        view.setBackground(background);

        ViewGroup root = tip.rootView;
        int rootWidth = root.getWidth() > 0 ? root.getWidth() : tip.context.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(rootWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();

        // Anchor position inside the root.
        int[] anchorPos = new int[2];
        int[] rootPos = new int[2];
        tip.anchorView.getLocationOnScreen(anchorPos);
        root.getLocationOnScreen(rootPos);
        float ax = anchorPos[0] - rootPos[0];
        float ay = anchorPos[1] - rootPos[1];
        int aw = tip.anchorView.getWidth();
        int ah = tip.anchorView.getHeight();

        float x;
        float y;
        if (tip.position == ToolTip.POSITION_LEFT_TO || tip.position == ToolTip.POSITION_RIGHT_TO) {
            x = tip.position == ToolTip.POSITION_LEFT_TO ? ax - w : ax + aw;
            y = ay + (ah - h) / 2f;
        } else {
            y = tip.position == ToolTip.POSITION_ABOVE ? ay - h : ay + ah;
            x = tip.align == ToolTip.ALIGN_LEFT ? ax
                    : tip.align == ToolTip.ALIGN_RIGHT ? ax + aw - w : ax + (aw - w) / 2f;
            x = Math.max(0, Math.min(x, rootWidth - w));
        }
        view.setX(x);
        view.setY(y);
        root.addView(view, new ViewGroup.LayoutParams(w, h));
        tips.put(tip.anchorView, view);
        return view;
    }

    /** Removes the tip shown at this anchor; false when there is none. */
    public boolean findAndDismiss(View anchorView) {
        TextView view = tips.remove(anchorView);
        if (view == null) {
            return false;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return true;
    }
}
