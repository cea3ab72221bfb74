/*
 * Plays a short ripple. play starts a background thread that posts invalidate 12 times, 40 ms
 * apart, advancing the shared frame counter each time. It then clears isPlay and posts one more
 * redraw. onDraw grows and fades one circle around the view centre and adds a second, lagging
 * circle from frame 4; at frame 12, or when not playing, it draws nothing. The paints and their
 * shader are built in onMeasure, so play draws correctly only after the view has been measured.
 */
package com.cyvelin.smartegg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * 绘制水波纹特效
 */
public class BowenView extends View {
    Paint firstPaint;
    Paint secondPaint;
    Paint thirdPaint;
    int width, height, baseWidth, baseHeight, centerx, centery;

    int frames = 0; //帧数
    int interval = 40;  //ms;
    /**
     * One full ripple is 12 frames of 40 ms, about half a second.
     */
    int maxFrames = 12;
    boolean isPlay = false;

    private Context mContext;
    Handler mHandler;

    public BowenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BowenView(Context context) {
        this(context, null);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        baseWidth = width / 3;
        baseHeight = height / 3;

        centerx = width / 2;
        centery = height / 2;

        // Solid green at the centre fading to fully transparent at radius centerx, mirrored beyond
        // that radius. The same shader object is shared by all three paints.
        RadialGradient shader = new RadialGradient(centerx, centery, centerx, Color.rgb(0x42, 0xd5, 0x92), 0, Shader.TileMode.MIRROR);

        firstPaint = new Paint();
        firstPaint.setAntiAlias(true);
        firstPaint.setShader(shader);

        secondPaint = new Paint();
        secondPaint.setAntiAlias(true);
        secondPaint.setShader(shader);

        thirdPaint = new Paint();
        thirdPaint.setAntiAlias(true);
        thirdPaint.setShader(shader);

    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void play() {
        // A call made while an animation is running is ignored, so only one animation thread runs
        // at a time.
        if (isPlay) {
            return;
        }

        frames = 0; //帧数
        isPlay = true;

        new Thread() {
            @Override
            public void run() {
                while (frames < maxFrames) {
                    refresh();
                    frames++;
                    try {
                        Thread.sleep(interval);
                    } catch (Exception e) {

                    }
                }

                // After the loop frames equals maxFrames, so the final redraw reaches onDraw's
                // early return and leaves the view blank.
                if (frames == maxFrames) {
                    isPlay = false;
                    refresh();
                }
            }
        }.start();
    }

    void refresh() {
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frames == 0) {
            canvas.save();
        }

        if (frames == maxFrames) {
            canvas.save();
            canvas.restore();
            return;
        }

        if (!isPlay) {
            return;
        }

        //第一圈
        float scale1 = (float) (1 + (frames) * 0.08);
        firstPaint.setAlpha(255 - frames * 16);
        canvas.drawCircle(centerx, centery, baseWidth * scale1 / 2, firstPaint);

        // This circle appears from frame 4 (maxFrames/3) but is measured from frame 5, so at frame
        // 8 it has scale 1.24 and alpha 207.
        if (frames >= maxFrames / 3) {
            //第二圈
            float scale2 = (float) (1 + (frames - 5) * 0.08);
            secondPaint.setAlpha(255 - (frames - 5) * 16);
            canvas.drawCircle(centerx, centery, baseWidth * scale2 / 2, secondPaint);
        }
    }
}
