/*
 * Round key that shows an icon on a light disc, with an outer ring that turns green while pressed
 * or matched. clicked() sets the pressed state and posts a runnable on the supplied Handler to
 * clear it after 200 ms, so setHandler must be called first. The paints and the gradient are only
 * built in onMeasure, so a measure pass must come before drawing. The mode decides whether the
 * icon is scaled into the inset bounds or the pressed bitmap is drawn at natural size.
 */
package com.cyvelin.smartegg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.cyvelin.smartegg.pair.PairModelObject;

public class IconKeyView extends View {
    boolean clicked = false;
    /**
     * Modes 1 and 2 scale icon into the inset bounds. Any other value draws iconClicked centred at
     * its natural size.
     */
    int mode = 1;
    public PairModelObject code;

    int width, height;
    int centerx, centery;

    Paint outPaint, innerPaint;
    Bitmap icon;
    Bitmap iconClicked;
    boolean isMatched = false;
    Handler handler;
    Context mContext;
    /**
     * Checks the flag so that a late run after the state was already reset does nothing.
     */
    Runnable clearClicked = new Runnable() {
        @Override
        public void run() {
            if (clicked) {
                clicked = false;
                invalidate();
            }
        }
    };

    public IconKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public IconKeyView(Context context) {
        this(context, null);
        mContext = context;
    }

    public void setCode(PairModelObject c) {
        this.code = c;
    }

    public PairModelObject getCode() {
        return this.code;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setIcon(Bitmap icon, Bitmap iconClicked) {
        this.icon = icon;
        this.iconClicked = iconClicked;
        invalidate();
    }

    public void setMatched(boolean matched) {
        isMatched = matched;
    }

    /**
     * Ignores calls while a flash is showing, so only one clear is pending at a time. Requires a
     * non-null handler.
     */
    public void clicked() {
        if (clicked) {
            return;
        }
        clicked = true;
        invalidate();
        handler.postDelayed(clearClicked, 200);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The measured size is read after super.onMeasure has set it, and the centre derives from
        // it. For example, 120 by 120 gives a centre of (60, 60).
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        centerx = width / 2;
        centery = height / 2;

        outPaint = new Paint();
        outPaint.setAntiAlias(true);
        outPaint.setColor(Color.rgb(236, 236, 236));

        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        // The gradient radius is centerx, the same radius as the outer disc, so it spans the whole
        // key.
        RadialGradient radialGradient = new RadialGradient(centerx, centery, centerx, Color.rgb(248, 248, 248), Color.rgb(252, 252, 252), Shader.TileMode.MIRROR);
        innerPaint.setShader(radialGradient);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is grey only when neither pressed nor matched. Pressing a matched key keeps it
        // green.
        if (!clicked && !isMatched) {
            outPaint.setColor(Color.rgb(236, 236, 236));
        } else {
            outPaint.setColor(Color.rgb(66, 213, 146));
        }
        canvas.drawCircle(centerx, centery, centerx, outPaint);
        // The inner disc is 3px smaller than the filled outer disc, which leaves a 3px coloured
        // ring.
        canvas.drawCircle(centerx, centery, centerx - 3, innerPaint);
        Rect rect = canvas.getClipBounds();
        // Shrinks the icon area by 20px on each side. A 120 by 120 clip gives the rectangle from
        // 20 to 100 on both axes.
        rect.inset(20, 20);
        if (clicked) {
            if (iconClicked != null) canvas.drawBitmap(iconClicked, null, rect, null);
        } else {
            if (icon != null) {
                if (mode == 1 || mode == 2) {

                    canvas.drawBitmap(icon, null, rect, null);
                } else {
                    // This branch uses iconClicked after checking only icon, so in these modes
                    // both bitmaps need to be set.
                    canvas.drawBitmap(iconClicked, centerx - iconClicked.getWidth() / 2, centery - iconClicked.getHeight() / 2, null);
                }
            }
        }
    }
}
