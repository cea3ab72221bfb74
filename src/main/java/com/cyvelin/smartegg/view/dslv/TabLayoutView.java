/*
 * Builds a horizontal strip of TextView tabs that share the width equally. A single index,
 * mCurrentIndex, drives both the text colours and the underline that dispatchDraw paints after the
 * children. setTabList rebuilds the children and keeps the old index when it still fits. A tap
 * goes through setTabsDisplay and then the listener.
 */
package com.cyvelin.smartegg.view.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of equal-width text tabs. The selected tab's title is green with a green line under it,
 * the others grey. A tap selects the tab and reports its index; setTabsDisplay only shows a
 * selection.
 */
public class TabLayoutView extends LinearLayout {
    private static final int SELECTED_COLOR = Color.rgb(0x42, 0xd5, 0x91);
    private static final int NORMAL_COLOR = Color.rgb(0x99, 0x99, 0x99);

    /**
     * Not checked against the child count: an index outside 0..count-1 leaves every title grey,
     * and getChildAt returns null, so no underline is drawn.
     */
    private int mCurrentIndex = 0;
    private final Paint mLinePaint = new Paint();
    private final float mLineHeight;
    private OnTopTabUnderLineSelectListener mListener;

    public TabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 2 dp in pixels, kept as a float for drawRect; at density 3.0 the line is 6 px high.
        mLineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mLinePaint.setColor(SELECTED_COLOR);
    }

    /**
     * Replaces the tabs with one per title, in order.
     */
    public void setTabList(List<CharSequence> titles) {
        removeAllViews();
        // 10 dp of vertical padding above and below each title.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        for (int i = 0; i < titles.size(); i++) {
            // A final copy of the loop index, so each click listener reports its own tab.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabsDisplay(index);
                    if (mListener != null) {
                        mListener.onTopTabSelected(index);
                    }
                }
            });
            // Width 0 with weight 1 lets LinearLayout split the width evenly, e.g. three tabs in
            // 360 px get 120 px each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The previous selection survives if the new list is long enough; index 3 with two titles
        // falls back to 0, as does an empty list.
        setTabsDisplay(mCurrentIndex < titles.size() ? mCurrentIndex : 0);
    }

    /**
     * Shows the tab at index as selected, without reporting it.
     */
    public void setTabsDisplay(int index) {
        mCurrentIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == index ? SELECTED_COLOR : NORMAL_COLOR);
        }
        // Redraws this view so dispatchDraw moves the underline under the new tab.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the underline lies on top of the tabs' bottom edge.
        super.dispatchDraw(canvas);
        View selected = getChildAt(mCurrentIndex);
        if (selected != null) {
            // The bar spans the selected tab's left and right edges and the bottom mLineHeight
            // pixels of this view.
            canvas.drawRect(selected.getLeft(), getHeight() - mLineHeight, selected.getRight(), getHeight(), mLinePaint);
        }
    }

    public void setOnTopTabSelectedListener(OnTopTabUnderLineSelectListener listener) {
        mListener = listener;
    }

    public interface OnTopTabUnderLineSelectListener {
        void onTopTabSelected(int index);
    }
}
