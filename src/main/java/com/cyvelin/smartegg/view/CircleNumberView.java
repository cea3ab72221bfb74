/*
 * Draws twelve labels, 0 to 55 in steps of five, evenly spaced around a circle centred in the
 * view, like minute marks on a clock face. A Handler message re-posts itself every second to
 * invalidate the view. Attaching to a window restarts that loop and detaching cancels it. Each
 * label is placed by rotating and translating the canvas around the centre, and every step is
 * undone afterwards.
 */
package com.cyvelin.smartegg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

public class CircleNumberView extends View {
    /**
     * The only message code the handler acts on. It is used both to start and to cancel the redraw
     * loop.
     */
    public static final int NEED_INVALIDATE = 0x23;
    //宽
    private int width;
    //高
    private int height;

    private Paint mPaintCircle;//外圆
    private Paint mPaintLine;
    private Paint mPaintText;//表盘数字
    private Paint mPaintHour;//时针
    private Paint mPaintMinute;//分针
    private Paint mPaintSec;//秒针

    private Calendar mCalendar;

    public CircleNumberView(Context context) {
        this(context, null);
    }

    public CircleNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCalendar = Calendar.getInstance();

        mPaintLine = new Paint();
        mPaintLine.setColor(Color.BLUE);
        mPaintLine.setStrokeWidth(10);

        mPaintCircle = new Paint();
        mPaintCircle.setColor(Color.GREEN);
        mPaintCircle.setStrokeWidth(10);
        mPaintCircle.setAntiAlias(true);
        mPaintCircle.setStyle(Paint.Style.STROKE);

        mPaintText = new Paint();
        mPaintText.setColor(Color.WHITE);
        mPaintText.setStrokeWidth(10);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setTextSize(50);
        mPaintText.setAntiAlias(true);

        mPaintHour = new Paint();
        mPaintHour.setStrokeWidth(20);
        mPaintHour.setColor(Color.BLUE);

        mPaintMinute = new Paint();
        mPaintMinute.setStrokeWidth(15);
        mPaintMinute.setColor(Color.BLUE);

        mPaintSec = new Paint();
        mPaintSec.setStrokeWidth(10);
        mPaintSec.setColor(Color.BLUE);

        // Starts the redraw loop. Each message reposts itself, so it repeats every second while
        // the view is attached.
        handler.sendEmptyMessage(NEED_INVALIDATE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST, and the suggested minimum
        // for UNSPECIFIED. Only width is later used for the label radius.
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Any pending message is removed first so that re-attaching, or the message already posted
        // by the constructor, leaves only one self-reposting chain.
        handler.removeMessages(NEED_INVALIDATE);
        handler.sendEmptyMessage(NEED_INVALIDATE);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(NEED_INVALIDATE);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Moves the origin to the centre so drawNum rotates around it. The save and restore pair
        // undoes this translate.
        canvas.translate(width / 2f, height / 2f);

        for (int i = 0; i < 12; i++) {
            // Label i sits at i*30 degrees clockwise from the top. For example, i = 3 gives 90
            // degrees with the text "15".
            drawNum(canvas, i * 30, 5 * i + "", mPaintText);
        }
        canvas.restore();
    }


    /**
     * Rotates by degree and steps out to a radius of width/2 - 35 along negative y. It then
     * rotates back so the text stays upright and draws it. Finally it reverses the translate and
     * rotations, so the canvas returns to the centre with no rotation for the next call.
     */
    private void drawNum(Canvas canvas, int degree, String string, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(string, 0, string.length(), rect);
        canvas.rotate(degree);
        canvas.translate(0, 35 - width / 2f);//此时坐标中心已移动至新位置(0,0)

        canvas.rotate(-degree);
        // Shifting the baseline down by half the text height roughly centres the glyphs vertically
        // on the label point.
        canvas.drawText(string, 0, rect.height() / 2f, paint);

        canvas.rotate(degree);
        canvas.translate(0, width / 2f - 35);

        canvas.rotate(-degree);

    }


    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NEED_INVALIDATE) {
                mCalendar = Calendar.getInstance();
                invalidate();

                // Re-posts itself every 1000 ms. The chain only stops when onDetachedFromWindow
                // removes the pending message.
                handler.sendEmptyMessageDelayed(NEED_INVALIDATE, 1000);
            }
        }
    };
}
