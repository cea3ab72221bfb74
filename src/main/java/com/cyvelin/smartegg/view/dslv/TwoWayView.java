package com.cyvelin.smartegg.view.dslv;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The lucasr TwoWayView list, under the name the layouts use.
 */
public class TwoWayView extends org.lucasr.twowayview.TwoWayView {

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
