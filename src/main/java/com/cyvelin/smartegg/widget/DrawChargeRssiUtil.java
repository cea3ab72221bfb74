/*
 * Builds a small square status icon that combines a signal-strength indicator with an egg-shaped
 * battery gauge, using preloaded mipmap bitmaps. getInstance stores the context in a static field
 * and, on first use, creates the single instance and decodes all images. drawCurrentState then
 * maps a battery percentage and an RSSI value to levels, kept in the charge and rssi fields, and
 * layers the matching bitmaps onto a new 40 dp bitmap. Callers must go through getInstance before
 * drawing, because loadImages and dip2px both read mContext.
 */
package com.cyvelin.smartegg.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.cyvelin.smartegg.utils.DisplayUtil;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

public class DrawChargeRssiUtil {

    /**
     * Overwritten on every getInstance call, so the latest context passed in is the one used for
     * resources and dp conversion.
     */
    public static Context mContext = null;
    public static DrawChargeRssiUtil instance;

    public static DrawChargeRssiUtil getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new DrawChargeRssiUtil();
            instance.loadImages();
        }
        return instance;
    }

    List<Bitmap> rssis;
    List<Bitmap> eggs;

    /**
     * Each list is decoded only while it is still null, so repeated calls decode nothing again.
     */
    public void loadImages() {
        if (eggs == null) {
            eggs = new ArrayList<Bitmap>();
            // Index order is relied on by drawCurrentState: 0 is the base egg, 1 to 4 are the
            // charge segments stacked from bottom to top, 5 is the low-power overlay, and 6 and 7
            // make up the disconnected icon.
            eggs.add(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.power_0_aico_icon));
            eggs.add(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.power_1_aico_icon));
            eggs.add(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.power_2_aico_icon));
            eggs.add(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.power_3_aico_icon));
            eggs.add(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.power_4_aico_icon));
            eggs.add(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.low_power_aico_icon));
            eggs.add(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.noperipheralegg2));
            eggs.add(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.noperipheralegg1));
        }

        if (rssis == null) {
            rssis = new ArrayList<Bitmap>();
            // Three signal bars, all drawn at the same origin, so they are layered one over
            // another.
            rssis.add(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.rssi_1_aico_icon));
            rssis.add(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.rssi_2_aico_icon));
            rssis.add(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.rssi_3_aico_icon));
        }
    }


    /**
     * These are fields, not locals: a negative power other than -1 with a connected RSSI matches
     * no branch below and leaves charge at the previous call's value.
     */
    int charge = 0, rssi = 0;

    public Bitmap drawCurrentState(int power, int rssix) {
        // An RSSI of exactly -100 or a power of -1 counts as disconnected, encoded as charge -2.
        if (rssix == -100 || power == -1) {
            // 显示不在连接状态
            charge = -2;
        }else{
            // Example: power 60 gives charge 3, anything above 85 (including values over 100)
            // gives 4, and 0 through 5 give -1 for low power.
            if (power > 85) {
                charge = 4; // 能量
            } else if (power > 50) {
                charge = 3; // 能量
            } else if (power > 25) {
                charge = 2; // 能量
            } else if (power > 5) {
                charge = 1; // 能量
            } else if (power <= 5 && power >= 0) {
                charge = -1; // 能量
            }
        }

        // Example: -70 gives rssi 2, and -100 or lower gives 0, so no bars are drawn.
        if (rssix > -65) {
            rssi = 3;
        } else if (rssix > -80) {
            rssi = 2;
        } else if (rssix > -100) {
            rssi = 1;
        } else {
            rssi = 0;
        }

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(0xffffffff);

        int wid = DisplayUtil.dip2px(mContext, 40);
        int hig = wid;

        int tempWid = rssis.get(0).getWidth();
        int tempHig = rssis.get(0).getHeight();
        Bitmap bmap = Bitmap.createBitmap(wid, hig, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmap);
        // The first signal bitmap defines the drawing area, and this translate centres it in the
        // 40 dp square; later offsets are relative to that area.
        canvas.translate((wid - tempWid) / 2, (hig - tempHig) / 2);

        int dy = 0;

        if (charge == -2) {
            tempWid = eggs.get(7).getWidth();
            // Eggs are centred horizontally within the width of the signal bitmap.
            dy = (rssis.get(0).getWidth() - tempWid) / 2;
            int dy2 = 0;
            canvas.drawBitmap(eggs.get(7), dy, dy2, null);

            Bitmap white_egg = eggs.get(6);
            int x_inner1 = (rssis.get(0).getWidth() - white_egg.getWidth()) / 2 + 1;
            // The inner image sits 2 dp above the bottom of the outer disconnected image.
            int y_inner1 = eggs.get(7).getHeight() - white_egg.getHeight()   - DisplayUtil.dip2px(mContext, 2);
            canvas.drawBitmap(white_egg, x_inner1, y_inner1, null);
        } else {
            // draw when connection is available.
            if (rssi > 0) {
                // Bars are cumulative: rssi 2 draws bars 0 and 1.
                canvas.drawBitmap(rssis.get(0), 0, 0, null);
            }
            if (rssi > 1) {
                canvas.drawBitmap(rssis.get(1), 0, 0, null);
            }
            if (rssi > 2) {
                canvas.drawBitmap(rssis.get(2), 0, 0, null);
            }

            tempWid = eggs.get(0).getWidth();
            dy = (rssis.get(0).getWidth() - tempWid) / 2;

            canvas.drawBitmap(eggs.get(0), dy, 0, null);

            // 显示电量过低的bmap
            if (charge == -1) {
                // The low-power image goes over the base egg at the same offset.
                canvas.drawBitmap(eggs.get(5), dy, 0, null);
            }
            Bitmap inner_color_egg;

            if (charge > 0) {
                inner_color_egg = eggs.get(1);
                int x_inner2 = (rssis.get(0).getWidth() - inner_color_egg.getWidth()) / 2 + 1;
                // The first segment sits 2 dp above the base egg's bottom, and each later one
                // moves up by its own height less 1 dp, so neighbours overlap. Example with a 40
                // px base, 10 px segments and 1 dp = 2 px: dy is 26, then 18, 10 and 2.
                dy = eggs.get(0).getHeight() - inner_color_egg.getHeight() - DisplayUtil.dip2px(mContext, 2);
                canvas.drawBitmap(inner_color_egg, x_inner2, dy, null);
            }
            if (charge > 1) {
                inner_color_egg = eggs.get(2);
                int x_inner2 = (rssis.get(0).getWidth() - inner_color_egg.getWidth()) / 2 + 1;
                dy -= inner_color_egg.getHeight() - DisplayUtil.dip2px(mContext, 1);
                canvas.drawBitmap(inner_color_egg, x_inner2, dy, null); // dy节节变小
            }
            if (charge > 2) {
                inner_color_egg = eggs.get(3);
                // Segments 3 and 4 drop the +1 px horizontal nudge used for segments 1 and 2.
                int x_inner2 = (rssis.get(0).getWidth() - inner_color_egg.getWidth()) / 2;
                dy -= inner_color_egg.getHeight() - DisplayUtil.dip2px(mContext, 1);
                canvas.drawBitmap(inner_color_egg, x_inner2, dy, null); // dy节节变小
            }
            if (charge > 3) {
                inner_color_egg = eggs.get(4);
                int x_inner2 = (rssis.get(0).getWidth() - inner_color_egg.getWidth()) / 2;
                dy -= inner_color_egg.getHeight() - DisplayUtil.dip2px(mContext, 1);
                canvas.drawBitmap(inner_color_egg, x_inner2, dy, null); // dy节节变小
            }
        }

        return bmap;
    }
}
