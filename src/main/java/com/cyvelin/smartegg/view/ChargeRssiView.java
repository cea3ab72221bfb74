/*
 * Draws a combined signal-strength and charge indicator by layering bitmaps. Callers pass raw
 * readings to setStatus, which turns them into small level codes and asks for a redraw. onDraw
 * then picks bitmaps by list index from those codes. The paint and the bitmap lists are only built
 * in onMeasure, so a measure pass must run before the first draw. Charge segments are stacked
 * upward, and each one is placed relative to the one drawn just before it.
 */
package com.cyvelin.smartegg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvelin.smartegg.utils.DisplayUtil;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

public class ChargeRssiView extends View {
    //paint
    Paint paintQ;
    //image
    List<Bitmap> eggs;
    /**
     * Signal bars for levels 1 to 3, at indices 0 to 2. The width of rssis.get(0) is the reference
     * width that every egg bitmap is centred against.
     */
    List<Bitmap> rssis;
    //size
    int width, height;
    //context
    Context mContext;
    //charge [-2:no peripheral;-1:low;1..4:charge level]
    int charge = -2;
    /**
     * Signal level from 0 to 3, set by setStatus. At 0 no bars are drawn.
     */
    int rssi = 0;


    public ChargeRssiView(Context context) {
        super(context);
        mContext = context;
    }

    public ChargeRssiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * An rssi of -100 or a charge of -1 means no peripheral, stored as -2. Otherwise the
     * percentage maps to a band: 90 gives 4, 60 gives 3, 30 gives 2, 10 gives 1, and 0 to 5 gives
     * -1. A charge below -1 matches no branch, so charge keeps its previous value.
     */
    public void setStatus(int _rssi, int _charge) {
        if (_rssi == -100 || _charge == -1) {
            //no peripheral
            charge = -2;
        } else {
            if (_charge > 85) {
                charge = 4;
            } else if (_charge > 50) {
                charge = 3;
            } else if (_charge > 25) {
                charge = 2;
            } else if (_charge > 5) {
                charge = 1;
            } else if (_charge <= 5 && _charge >= 0) {
                //low power
                charge = -1;
            }
        }

        //signal strength level
        if (_rssi > -65) {
            // The bounds are exclusive: -64 gives 3, -65 to -79 give 2, -80 to -99 give 1, and
            // -100 or lower gives 0.
            rssi = 3;
        } else if (_rssi > -80) {
            rssi = 2;
        } else if (_rssi > -100) {
            rssi = 1;
        } else {
            rssi = 0;
        }
        // Only schedules a redraw; onDraw reads the new charge and rssi on the next frame.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        paintQ = new Paint();
        paintQ.setAntiAlias(true);
        paintQ.setStyle(Paint.Style.STROKE);
        paintQ.setStrokeWidth(2);
        paintQ.setColor(Color.WHITE);

        // onDraw depends on this order. Index 0 is the base drawn under every connected state, 1
        // to 4 are the charge segments, 5 is the low-power overlay, and 6 and 7 are the pair drawn
        // when there is no peripheral. The bitmaps are decoded again on every measure pass.
        eggs = new ArrayList<>();
        eggs.add(BitmapFactory.decodeResource(getResources(), R.mipmap.power_0_aico_icon));
        eggs.add(BitmapFactory.decodeResource(getResources(), R.mipmap.power_1_aico_icon));
        eggs.add(BitmapFactory.decodeResource(getResources(), R.mipmap.power_2_aico_icon));
        eggs.add(BitmapFactory.decodeResource(getResources(), R.mipmap.power_3_aico_icon));
        eggs.add(BitmapFactory.decodeResource(getResources(), R.mipmap.power_4_aico_icon));
        eggs.add(BitmapFactory.decodeResource(getResources(), R.mipmap.low_power_aico_icon));
        eggs.add(BitmapFactory.decodeResource(getResources(), R.mipmap.noperipheralegg2));
        eggs.add(BitmapFactory.decodeResource(getResources(), R.mipmap.noperipheralegg1));

        rssis = new ArrayList<>();
        rssis.add(BitmapFactory.decodeResource(getResources(), R.mipmap.rssi_1_aico_icon));
        rssis.add(BitmapFactory.decodeResource(getResources(), R.mipmap.rssi_2_aico_icon));
        rssis.add(BitmapFactory.decodeResource(getResources(), R.mipmap.rssi_3_aico_icon));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int offsetWidth;
        int offsetHeight;

        // With no peripheral, only bitmaps 7 and 6 are drawn and no signal bars appear.
        if (charge == -2) {
            offsetWidth = (rssis.get(0).getWidth() - eggs.get(7).getWidth()) / 2;
            canvas.drawBitmap(eggs.get(7), offsetWidth, 0, null);

            offsetWidth = 1 + (rssis.get(0).getWidth() - eggs.get(6).getWidth()) / 2;
            // This puts the bottom of bitmap 6 2dp above the bottom of bitmap 7. For example,
            // heights 60 and 20 with 2dp = 4px give a top of 36.
            offsetHeight = eggs.get(7).getHeight() - eggs.get(6).getHeight() - DisplayUtil.dip2px(mContext, 2f);
            canvas.drawBitmap(eggs.get(6), offsetWidth, offsetHeight, null);
        } else {
            //rssi
            if (rssi > 0) {
                // The bars are drawn cumulatively at the origin, so level 3 paints all three
                // bitmaps on top of one another.
                canvas.drawBitmap(rssis.get(0), 0, 0, null);
            }
            if (rssi > 1) {
                canvas.drawBitmap(rssis.get(1), 0, 0, null);
            }
            if (rssi > 2) {
                canvas.drawBitmap(rssis.get(2), 0, 0, null);
            }
            // Centres the base horizontally on the bar width. For example, a 40px bar image and a
            // 30px base give an x offset of 5.
            offsetWidth = (rssis.get(0).getWidth() - eggs.get(0).getWidth()) / 2;
            canvas.drawBitmap(eggs.get(0), offsetWidth, 0, null);

            if (charge == -1) {
                //draw low power img
                canvas.drawBitmap(eggs.get(5), offsetWidth, 0, null);
            }
            offsetHeight = 0;

            //charge levels are stacked upwards
            if (charge > 0) {
                offsetWidth = 1 + (rssis.get(0).getWidth() - eggs.get(1).getWidth()) / 2;
                // The first segment's bottom edge sits 2dp above the base's bottom edge. Later
                // segments build upward from this offsetHeight.
                offsetHeight = eggs.get(0).getHeight() - eggs.get(1).getHeight() - DisplayUtil.dip2px(mContext, 2f);
                canvas.drawBitmap(eggs.get(1), offsetWidth, offsetHeight, null);
            }

            if (charge > 1) {
                offsetWidth = 1 + (rssis.get(0).getWidth() - eggs.get(2).getWidth()) / 2;
                // Each further segment goes directly above the previous one and overlaps it by
                // 1dp. With the previous top at 50, a height of 10 and 1dp = 3px, the new top is
                // 43.
                offsetHeight = offsetHeight - eggs.get(2).getHeight() + DisplayUtil.dip2px(mContext, 1f);
                canvas.drawBitmap(eggs.get(2), offsetWidth, offsetHeight, null);
            }
            if (charge > 2) {
                offsetWidth = (rssis.get(0).getWidth() - eggs.get(3).getWidth()) / 2;
                offsetHeight = offsetHeight - eggs.get(3).getHeight() + DisplayUtil.dip2px(mContext, 1f);
                canvas.drawBitmap(eggs.get(3), offsetWidth, offsetHeight, null);
            }
            if (charge > 3) {
                offsetWidth = (rssis.get(0).getWidth() - eggs.get(4).getWidth()) / 2;
                offsetHeight = offsetHeight - eggs.get(4).getHeight() + DisplayUtil.dip2px(mContext, 1f);
                canvas.drawBitmap(eggs.get(4), offsetWidth, offsetHeight, null);
            }
        }
    }


}
