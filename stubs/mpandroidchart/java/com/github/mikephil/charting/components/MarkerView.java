/*
 * A small working stand-in for MPAndroidChart (com.github.mikephil.charting), written from the
 * project's callers: a view inflated from a layout and drawn over the chart at the selected point,
 * moved by getOffset and kept inside the chart. Subclasses fill it in refreshContent.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.lang.ref.WeakReference;

public class MarkerView extends RelativeLayout {

    private WeakReference<LineChart> chart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(LineChart chart) {
        this.chart = new WeakReference<>(chart);
    }

    public LineChart getChartView() {
        return chart == null ? null : chart.get();
    }

    /** Where the marker's top left corner goes, relative to the selected point. */
    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }

    /** Called before each drawing with the selected entry; lays the view out at its wrapped size. */
    public void refreshContent(Entry e, Highlight highlight) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffset();
        float x = posX + offset.x;
        float y = posY + offset.y;
        LineChart c = getChartView();
        if (c != null) {
            x = Math.max(0, Math.min(x, c.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, c.getHeight() - getHeight()));
        }
        int count = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(count);
    }
}
