/*
 * Horizontal progress bar. It draws a 10px grey track centred vertically across the full width,
 * with a green fill from the left edge whose length is the width times progress. Calling
 * setProgress stores the fraction and triggers a redraw.
 */
package com.cyvelin.smartegg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class HProgressView extends View {

    private int mWidth;
    private int mHeight;
    // 进度
    private float progress;
    // 进度条画笔对象
    private Paint bgPaint;
    private Paint progressPaint;

    /**
     * This is the only constructor, so creating the view in code means passing an AttributeSet,
     * which may be null.
     */
    public HProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 初始化画笔颜色
        initPaint();
    }

    private void initPaint() {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor("#E6E6E6"));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.parseColor("#42D592"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        mHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The track is drawn first so the fill covers it. For example, progress 0.25 on a 400px
        // view fills x from 0 to 100, and the rectangle runs from mHeight/2 - 5 to mHeight/2 + 5.
        super.onDraw(canvas);
        //bar
        canvas.drawRect(0, mHeight / 2f - 5, mWidth, mHeight / 2f + 5, bgPaint);
        //progress
        canvas.drawRect(0, mHeight / 2f - 5, mWidth *progress, mHeight / 2f + 5, progressPaint);
    }


    /**
     * @param progress 设置进度  0-1
     */
    public void setProgress(float progress) {
        // The value is not clamped; any float is multiplied by the width as it is.
        this.progress = progress;
        invalidate();
    }
}
