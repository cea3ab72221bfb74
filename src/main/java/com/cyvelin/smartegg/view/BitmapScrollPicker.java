/*
 * Picker whose items are bitmaps, each drawn over a light gray circle of 20dp radius. drawItem
 * centres an image horizontally within its slot, starting from the slot's start offset, and
 * vertically within the view height recorded in onSizeChanged.
 */
package com.cyvelin.smartegg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.List;

/**
 * 图片选择器
 */
public class BitmapScrollPicker extends ScrollPickerView<Bitmap> {

    private Paint mSelectedPaint;

    private int mWidth;
    private int mHeight;

    private Paint bgPaint = new Paint();

    public BitmapScrollPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BitmapScrollPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor("#F2F1F3"));

        mSelectedPaint = new Paint();
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setColor(Color.parseColor("#808080"));
        mSelectedPaint.setStrokeWidth(dip2px(1));
        mSelectedPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        invalidate();
    }

    private int bitmap_left, bitmap_top;
    private int bitmapWidth, bitmapHeight;

    @Override
    public void drawItem(Canvas canvas, List<Bitmap> data, int index, int selectPosition, float progress, float start) {
        int itemSize = getItemSize();
        Bitmap bitmap = data.get(index);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        // For example, itemSize 120, bitmap width 80 and start 240 give a left edge of 260.
        bitmap_left = (int) start + (itemSize - bitmapWidth) / 2;
        bitmap_top = (mHeight - bitmapHeight) / 2;
        // The background circle is centred on the bitmap, moved half a dp to the right.
        canvas.drawCircle(bitmap_left + bitmapWidth / 2f + dip2px(0.5f), bitmap_top + bitmapHeight / 2f, dip2px(20), bgPaint);

        canvas.drawBitmap(bitmap, bitmap_left, bitmap_top, null);
    }


}
