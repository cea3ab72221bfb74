/*
 * The constructor reads the ring width and both colours from styled attributes. startCartoom runs
 * a linear ValueAnimator from 0 to 1 whose updates store progress and redraw, and onDraw turns
 * progress into the arc's sweep angle. stopCartoom cancels any animator, resets progress and
 * redraws; it runs before each new sweep and on detach. The started flag mirrors whether an
 * animator is running, and isStart reads it.
 */
package com.cyvelin.smartegg.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.aicotech.aicoupdate.R;

/**
 * Countdown ring: a grey track, over which startCartoom(seconds) sweeps a coloured arc clockwise
 * from 12 o'clock round to a full circle in that many seconds.
 */
public class CircleProgress extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress = 0;
    private ValueAnimator animator;
    private boolean started;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
        // The default width is 3 dp turned into pixels, e.g. 9 px at density 3.
        float ringWidth = a.getDimension(R.styleable.CircleProgress_cp_ringWidth, 3 * getResources().getDisplayMetrics().density);
        trackPaint.setColor(a.getColor(R.styleable.CircleProgress_cp_ringColor, Color.rgb(230, 230, 230)));
        progressPaint.setColor(a.getColor(R.styleable.CircleProgress_cp_progressColor, Color.rgb(66, 213, 145)));
        a.recycle();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(ringWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        // Only the progress arc gets round ends; the track is a closed ring and needs none.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Starts the sweep over again, to fill the ring in the given number of seconds. */
    public void startCartoom(int seconds) {
        // Cancelling any earlier sweep first keeps two animators from writing progress at once.
        stopCartoom();
        started = true;
        animator = ValueAnimator.ofFloat(0f, 1f);
        // Multiplying by a long keeps large second counts from overflowing int; a negative count
        // makes setDuration throw.
        animator.setDuration(seconds * 1000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after cancel, so the flag clears on a
                // stop as well as on completion.
                started = false;
            }
        });
        animator.start();
    }

    /** Stops the sweep and empties the ring. */
    public void stopCartoom() {
        started = false;
        if (animator != null) {
            ValueAnimator running = animator;
            // The field is cleared before cancel, so the callbacks that cancel fires run with no
            // animator held.
            animator = null;
            running.cancel();
        }
        // Resetting progress makes the next draw show only the grey track.
        progress = 0;
        invalidate();
    }

    /** True while a sweep is running. */
    public boolean isStart() {
        return started;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps the animator from driving a view that is no longer in a window.
        stopCartoom();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half its width keeps the outer edge of
        // the ring inside the square.
        float inset = trackPaint.getStrokeWidth() / 2;
        // The ring fits the largest square inside the padding, centred: a 200 x 100 view without
        // padding gives size 100, left 50, top 0.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        if (progress > 0) {
            // Angle -90 is 12 o'clock; progress 0.25 gives a 90 degree sweep ending at 3 o'clock.
            canvas.drawArc(oval, -90, 360 * progress, false, progressPaint);
        }
    }
}
