/*
 * A small working stand-in for MPAndroidChart (com.github.mikephil.charting), written from the
 * project's callers: a line chart view. It draws each data set of its LineData as a line with
 * circles (and values where asked) inside the area left by the axis labels, the x axis and the
 * left/right y axes with their grid lines, axis lines and formatted labels, and the legend. The
 * axes span their set bounds, or the data's (the y axes with 10% room). Touch: a tap selects the
 * nearest entry (a second tap on it clears it) and the marker is drawn there; pinch zooms, drag
 * pans a zoomed chart and flings with the deceleration friction coefficient.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {

    private static final int LABEL_COUNT = 6;
    /**
     * Zooming stops once a twentieth of an axis's span is visible, which is a 20x zoom.
     * MPAndroidChart's viewport has no such default limit.
     */
    private static final float MIN_VISIBLE = 0.05f;

    /**
     * The description is never drawn by this stub, whatever its settings. MPAndroidChart draws an
     * enabled description's text near the chart's lower right corner.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private LineData data;
    private MarkerView marker;

    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean drawGridBackground;
    private boolean highlightPerDragEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;

    /** The visible part of each axis's full span, as fractions from 0 to 1. */
    private float vx0 = 0f, vx1 = 1f, vy0 = 0f, vy1 = 1f;
    private int highlightSet = -1;
    private Entry highlightEntry;

    private final float density;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();
    private final DecimalFormat valueFormat = new DecimalFormat("0.#");
    private final ScaleGestureDetector scaleDetector;
    private VelocityTracker velocityTracker;
    private float downX, downY, lastX, lastY;
    private boolean moved;
    private float flingX, flingY;
    private long flingTime;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        highlightSet = -1;
        highlightEntry = null;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    /** 0 stops a fling at once, values near 1 let it glide long; 1 and above become 0.999. */
    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = Math.max(0f, Math.min(coef, 0.999f));
    }

    // ---- ranges ----

    private List<ILineDataSet> sets() {
        return data == null ? new ArrayList<ILineDataSet>() : data.getDataSets();
    }

    /** {min, max} of the entries' x (axis null) or of the y of the sets on that side. */
    private float[] dataRange(YAxis.AxisDependency side) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (ILineDataSet set : sets()) {
            if (side != null && set.getAxisDependency() != side) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float v = side == null ? e.getX() : e.getY();
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        return min > max ? null : new float[]{min, max};
    }

    /** The visible {lo, hi} of an axis. */
    private float[] visibleRange(AxisBase axis, float[] d, boolean room, float f0, float f1) {
        float min = d == null ? 0 : d[0];
        float max = d == null ? 0 : d[1];
        float space = room ? (max - min) * 0.1f : 0;
        min = Float.isNaN(axis.getAxisMinimum()) ? min - space : axis.getAxisMinimum();
        max = Float.isNaN(axis.getAxisMaximum()) ? max + space : axis.getAxisMaximum();
        if (max - min == 0) {
            max += 1;
            min -= 1;
        }
        return new float[]{min + f0 * (max - min), min + f1 * (max - min)};
    }

    private float[] yRange(YAxis axis) {
        float[] d = dataRange(axis.getAxisDependency());
        if (d == null) {
            d = dataRange(axis == axisLeft ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT);
        }
        return visibleRange(axis, d, true, vy0, vy1);
    }

    /** Label values of an axis between lo and hi at a rounded step. */
    private static List<Float> labels(AxisBase axis, float lo, float hi) {
        List<Float> values = new ArrayList<>();
        double raw = (hi - lo) / (LABEL_COUNT - 1);
        if (!(raw > 0) || Double.isInfinite(raw)) {
            return values;
        }
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / mag;
        double step = (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * mag;
        if (axis.isGranularityEnabled()) {
            step = Math.max(step, axis.getGranularity());
        }
        double v = Math.ceil(lo / step) * step;
        if (axis.isCenterAxisLabelsEnabled()) {
            v = Math.floor(lo / step) * step + step / 2;
            if (v < lo) {
                v += step;
            }
        }
        for (int i = 0; v <= hi + step * 1e-6 && i < 100; i++, v += step) {
            values.add((float) v);
        }
        return values;
    }

    // ---- drawing ----

    private float px(float x, float[] xr) {
        return content.left + (x - xr[0]) / (xr[1] - xr[0]) * content.width();
    }

    private float py(float y, float[] yr) {
        return content.bottom - (y - yr[0]) / (yr[1] - yr[0]) * content.height();
    }

    private float labelWidth(YAxis axis, float[] yr) {
        if (!axis.isEnabled() || axis.getLabelPosition() != YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            return 0;
        }
        paint.setTextSize(axis.getTextSize() * density);
        float w = 0;
        for (float v : labels(axis, yr[0], yr[1])) {
            w = Math.max(w, paint.measureText(axis.getValueFormatter().getFormattedValue(v, axis)));
        }
        return w + 5 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With null or empty data and no bounds set, this stub still draws the axes. The x range
        // and both y ranges fall back to -1 to 1. MPAndroidChart instead shows only its no-data
        // text while the chart has no data.
        float[] xr = visibleRange(xAxis, dataRange(null), false, vx0, vx1);
        float[] ly = yRange(axisLeft);
        float[] ry = yRange(axisRight);
        float pad = 10 * density;
        paint.setTextSize(xAxis.getTextSize() * density);
        float xLabelH = xAxis.isEnabled() ? paint.getFontSpacing() + 4 * density : 0;
        paint.setTextSize(legend.getTextSize() * density);
        float legendH = legend.isEnabled() && !sets().isEmpty() ? paint.getFontSpacing() + 4 * density : 0;
        boolean xTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        content.set(pad + labelWidth(axisLeft, ly), pad + (xTop ? xLabelH : 0),
                getWidth() - pad - labelWidth(axisRight, ry),
                getHeight() - pad - (xTop ? 0 : xLabelH) - legendH);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawXAxis(canvas, xr, xTop);
        drawYAxis(canvas, axisLeft, ly, true);
        drawYAxis(canvas, axisRight, ry, false);

        int count = canvas.save();
        canvas.clipRect(content);
        List<ILineDataSet> sets = sets();
        for (ILineDataSet set : sets) {
            drawSet(canvas, set, xr, set.getAxisDependency() == YAxis.AxisDependency.LEFT ? ly : ry);
        }
        canvas.restoreToCount(count);

        if (highlightEntry != null && highlightSet < sets.size()) {
            ILineDataSet set = sets.get(highlightSet);
            float hx = px(highlightEntry.getX(), xr);
            float hy = py(highlightEntry.getY(), set.getAxisDependency() == YAxis.AxisDependency.LEFT ? ly : ry);
            if (content.contains(hx, hy)) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(density);
                paint.setColor(set.getHighLightColor());
                canvas.drawLine(hx, content.top, hx, content.bottom, paint);
                canvas.drawLine(content.left, hy, content.right, hy, paint);
                if (marker != null) {
                    // The marker gets a new, empty Highlight here. MPAndroidChart passes the
                    // highlight that describes the selected entry and its data set.
                    marker.refreshContent(highlightEntry, new Highlight());
                    marker.draw(canvas, hx, hy);
                }
            }
        }
        if (legendH > 0) {
            drawLegend(canvas, getHeight() - pad - legendH + 4 * density);
        }
    }

    private void drawXAxis(Canvas canvas, float[] xr, boolean top) {
        if (!xAxis.isEnabled()) {
            return;
        }
        float edge = top ? content.top : content.bottom;
        paint.setStrokeWidth(density);
        paint.setStyle(Paint.Style.STROKE);
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(content.left, edge, content.right, edge, paint);
        }
        paint.setTextSize(xAxis.getTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float textY = top ? edge - 4 * density - paint.descent() : edge + 4 * density - paint.ascent();
        for (float v : labels(xAxis, xr[0], xr[1])) {
            float x = px(v, xr);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v, xAxis), x, textY, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] yr, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float edge = left ? content.left : content.right;
        paint.setStrokeWidth(density);
        paint.setStyle(Paint.Style.STROKE);
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(axis.getAxisLineColor());
            canvas.drawLine(edge, content.top, edge, content.bottom, paint);
        }
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        paint.setTextSize(axis.getTextSize() * density);
        paint.setTextAlign(left == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = edge + (left == outside ? -5 : 5) * density;
        for (float v : labels(axis, yr[0], yr[1])) {
            float y = py(v, yr);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axis.getTextColor());
            canvas.drawText(axis.getValueFormatter().getFormattedValue(v, axis), textX,
                    y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawSet(Canvas canvas, ILineDataSet set, float[] xr, float[] yr) {
        int n = set.getEntryCount();
        if (n == 0) {
            return;
        }
        path.reset();
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) {
                path.moveTo(px(e.getX(), xr), py(e.getY(), yr));
            } else {
                path.lineTo(px(e.getX(), xr), py(e.getY(), yr));
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(set.getValueTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX(), xr);
            float y = py(e.getY(), yr);
            float radius = set.isDrawCirclesEnabled() ? set.getCircleRadius() * density : 0;
            if (radius > 0) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, paint);
                float hole = set.getCircleHoleRadius() * density;
                if (set.isDrawCircleHoleEnabled() && hole < radius) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, hole, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getValueTextColor());
                canvas.drawText(valueFormat.format(e.getY()), x, y - radius - 3 * density, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawLegend(Canvas canvas, float top) {
        paint.setTextSize(legend.getTextSize() * density);
        paint.setStyle(Paint.Style.FILL);
        float box = 8 * density;
        float x = content.left;
        float baseline = top - paint.ascent();
        for (ILineDataSet set : sets()) {
            paint.setColor(set.getColor());
            canvas.drawRect(x, baseline - box, x + box, baseline, paint);
            x += box + 4 * density;
            paint.setColor(legend.getTextColor());
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, baseline, paint);
            x += paint.measureText(label) + 10 * density;
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touch handling covers only taps, single-finger drags, pinches and flings. MPAndroidChart
        // also zooms in on a double tap by default, and this stub ignores double taps.
        if (!touchEnabled || data == null) {
            return false;
        }
        if (scaleXEnabled || scaleYEnabled) {
            scaleDetector.onTouchEvent(ev);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        int remaining = ev.getActionIndex() == 0 ? 1 : 0;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                flingX = 0;
                flingY = 0;
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                moved = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastX = ev.getX(remaining);
                lastY = ev.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                if (moved && ev.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    if (dragEnabled && isZoomed()) {
                        pan(lastX - ev.getX(), ev.getY() - lastY);
                    } else if (highlightPerDragEnabled) {
                        select(ev.getX(), ev.getY(), false);
                    }
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    select(ev.getX(), ev.getY(), true);
                } else if (dragEnabled && isZoomed()) {
                    velocityTracker.computeCurrentVelocity(1000);
                    flingX = -velocityTracker.getXVelocity();
                    flingY = velocityTracker.getYVelocity();
                    flingTime = System.currentTimeMillis();
                    postOnAnimation(fling);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    private final Runnable fling = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            float dt = (now - flingTime) / 1000f;
            flingTime = now;
            flingX *= dragDecelerationFrictionCoef;
            flingY *= dragDecelerationFrictionCoef;
            if (Math.abs(flingX) + Math.abs(flingY) >= 1 && pan(flingX * dt, flingY * dt)) {
                postOnAnimation(this);
            }
        }
    };

    private boolean isZoomed() {
        return vx1 - vx0 < 1f || vy1 - vy0 < 1f;
    }

    /** Moves the visible window by pixels (right and up positive); false when it could not move. */
    private boolean pan(float dx, float dy) {
        if (content.width() <= 0 || content.height() <= 0) {
            return false;
        }
        float sx = vx1 - vx0;
        float sy = vy1 - vy0;
        float nx0 = Math.max(0, Math.min(vx0 + dx / content.width() * sx, 1 - sx));
        float ny0 = Math.max(0, Math.min(vy0 + dy / content.height() * sy, 1 - sy));
        boolean changed = nx0 != vx0 || ny0 != vy0;
        vx0 = nx0;
        vx1 = nx0 + sx;
        vy0 = ny0;
        vy1 = ny0 + sy;
        invalidate();
        return changed;
    }

    private void zoom(float factor, float focusX, float focusY) {
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (scaleXEnabled) {
            float f = (focusX - content.left) / content.width();
            float span = Math.max(MIN_VISIBLE, Math.min((vx1 - vx0) / factor, 1f));
            float pivot = vx0 + f * (vx1 - vx0);
            vx0 = Math.max(0, Math.min(pivot - f * span, 1 - span));
            vx1 = vx0 + span;
        }
        if (scaleYEnabled) {
            float f = (content.bottom - focusY) / content.height();
            float span = Math.max(MIN_VISIBLE, Math.min((vy1 - vy0) / factor, 1f));
            float pivot = vy0 + f * (vy1 - vy0);
            vy0 = Math.max(0, Math.min(pivot - f * span, 1 - span));
            vy1 = vy0 + span;
        }
        invalidate();
    }

    /** Selects the entry nearest in x to the touch (ties: nearest in y); a tap on the selected one clears it. */
    private void select(float touchX, float touchY, boolean tap) {
        float[] xr = visibleRange(xAxis, dataRange(null), false, vx0, vx1);
        float[] ly = yRange(axisLeft);
        float[] ry = yRange(axisRight);
        List<ILineDataSet> sets = sets();
        Entry best = null;
        int bestSet = -1;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            float[] yr = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? ly : ry;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = px(e.getX(), xr);
                float y = py(e.getY(), yr);
                if (!content.contains(x, y)) {
                    continue;
                }
                float dx = Math.abs(x - touchX);
                float dy = Math.abs(y - touchY);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = e;
                    bestSet = s;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        if (tap && best != null && best == highlightEntry) {
            best = null;
            bestSet = -1;
        }
        highlightEntry = best;
        highlightSet = bestSet;
        invalidate();
    }
}
