package com.cyvelin.smartegg.view;

import android.content.Context;
import android.widget.TextView;

import com.aicotech.aicoupdate.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Marker of the temperature chart: shows the selected point's temperature, written by the chart's
 * left-axis formatter so it carries the unit the axis shows, centred above the point.
 * The layout must hold a TextView with the id tvContent.
 */
public class MyMarkerView extends MarkerView {

    private final TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        YAxis axis = getChartView().getAxisLeft();
        tvContent.setText(axis.getValueFormatter().getFormattedValue(e.getY(), axis));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
