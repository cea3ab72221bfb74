/*
 * Draws a round key with a number string in its centre, choosing its look at draw time from the
 * disabled, clicked and virtual flags. clicked() turns the outline and text green, and the shared
 * Handler runs clearClicked 200 ms later to restore the normal look. Paints are built in
 * onMeasure, so onDraw relies on a measure pass having run first. A key starts disabled and
 * ignores clicked() until setDisabled(false) is called.
 */
package com.cyvelin.smartegg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.cyvelin.smartegg.utils.DisplayUtil;

public class NumberKeyView extends View {
    int width,height;
    Paint outPaint,innerPaint,textPaint;
    String number = "";
    boolean clicked=false;
    int centerx,centery;
    DashPathEffect dashPath;
    Handler handler;
    boolean isVirtual;
    Context mContext;
    boolean disabled;
    public NumberKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dashes of 15 px drawn and 5 px gap, applied to the outline only for virtual keys.
        dashPath=new DashPathEffect(new float[]{15,5},0);
        mContext=context;
        disabled=true;
    }

    public NumberKeyView(Context context) {
        this(context,null);
        mContext=context;
        disabled=true;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setVirtual(boolean virtual) {
        isVirtual=virtual;
    }
    public boolean isVirtual(){
        return isVirtual;
    }
    public void setNumber(String number) {
        this.number = number;
    }
    public void setHandler(Handler handler){
        this.handler=handler;
    }

    /**
     * Calls are ignored while disabled or already highlighted, so at most one clearClicked is
     * pending. An enabled key needs setHandler called first, because the reset is posted through
     * it.
     */
    public void clicked(){
        if(disabled)
            return;
        if(clicked)
            return;
        clicked=true;
        invalidate();
        handler.postDelayed(clearClicked,200);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width=getMeasuredWidth();
        height=getMeasuredHeight();
        centerx=width/2;
        centery=height/2;
        outPaint=new Paint();
        outPaint.setStyle(Paint.Style.STROKE);
        outPaint.setAntiAlias(true);
        outPaint.setColor(Color.rgb(236,236,236));
        outPaint.setStrokeWidth(3);
        innerPaint=new Paint();
        innerPaint.setAntiAlias(true);
        // The radius equals centerx, so the near-white gradient spans from the centre to the side
        // edges.
        RadialGradient lg=new RadialGradient(centerx, centery, centerx, Color.rgb(248,248,248), Color.rgb(252,252,252), Shader.TileMode.MIRROR);
        innerPaint.setShader(lg);
        textPaint=new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(DisplayUtil.sp2px(mContext,20));
        textPaint.setColor(Color.rgb(133,133,133));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(clicked){
            outPaint.setColor(Color.rgb(66,213,146));
            textPaint.setColor(Color.rgb(66,213,146));
        }else{
            outPaint.setColor(Color.rgb(236,236,236));
            textPaint.setColor(Color.rgb(133,133,133));
        }
        // This is checked after the click colours, so a disabled key always shows a transparent
        // outline and pale text, whatever clicked holds.
        if(disabled){
            outPaint.setColor(Color.TRANSPARENT);
            textPaint.setColor(Color.rgb(230,230,230));
        }
        if(isVirtual) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);//禁用硬件加速
            outPaint.setPathEffect(dashPath);
        }else
            outPaint.setPathEffect(null);
        // A radius of centerx-2 keeps the 3 px stroke inside the view's width.
        canvas.drawCircle(centerx,centery,centerx-2,outPaint);
        Paint.FontMetrics fontMetrics= textPaint.getFontMetrics();
        float width=textPaint.measureText(number);
        float descent=fontMetrics.descent;
        float h=descent-fontMetrics.ascent;
        // This centres the text box vertically. With ascent -20 and descent 5, h is 25 and the
        // baseline sits at height/2+7.5, so the glyphs span height/2-12.5 to height/2+12.5.
        float yPos=(height/2)-descent+(h/2);
        canvas.drawText(number,centerx-width/2,yPos,textPaint);

    }
    Runnable clearClicked=new Runnable() {
        @Override
        public void run() {
            if(clicked){
                clicked=false;
                invalidate();
            }
        }
    };
}
