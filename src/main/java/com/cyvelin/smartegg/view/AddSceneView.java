/*
 * Draws one scene key as a filled circle in the key's background color, with its icon centered on
 * top. add replaces any earlier key, falls back to a 200x200 bitmap of the key's name when no icon
 * loads, and then messages the handler, so setHandler must be called before add. onMeasure caches
 * the view size that onDraw uses.
 */
package com.cyvelin.smartegg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

public class AddSceneView extends View {
    List<SceneKeyItem> items;
    Paint shapePaint=new Paint();
    Paint textPaint=new Paint();

    Context mContext;
    private WindowManager mWindowManager;
    Handler mHandler;

    private WindowManager.LayoutParams mWindowLayoutParams;

    public AddSceneView(Context context) {
        super(context);
        mContext = context;
        //mWindowManager is the system's WindowManager
        mWindowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public AddSceneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mWindowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public AddSceneView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mWindowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        //initialize drawing tools
        shapePaint.setAntiAlias(true);
        shapePaint.setStyle(Paint.Style.FILL);
        shapePaint.setStrokeWidth(3);
        shapePaint.setColor(Color.WHITE);
        //文字
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(mContext.getResources().getDimension(R.dimen.font_size_3));
        textPaint.setColor(Color.WHITE);
    }

    public void setHandler(Handler hander){
        mHandler=hander;
    }


    public void add(Code code,float backGroup){
        // Clearing keeps at most one item, and onDraw draws only the first.
        if(items==null){
            items=new ArrayList<>();
        }else{
            items.clear();
        }
        SceneKeyItem item=new SceneKeyItem();
        item.code = code;
        item.backColor = AppTool.getBackGroupColor(backGroup);
        String name = RunConstant.localeNameOfCode(mContext,code);
        Bitmap iconBmp = ImageLoader.loadKeyIcon(code.getIcon(), name);
        // When no icon loads, the name is drawn in white text onto a transparent 200x200 bitmap.
        if(iconBmp==null){
            iconBmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_4444);
            Canvas c = new Canvas(iconBmp);
            c.drawColor(Color.TRANSPARENT);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(mContext.getResources().getDimension(R.dimen.font_size_3));
            textPaint.setTextAlign(Paint.Align.CENTER);
            if (name == null) name = "";
            // Names over 14 characters are cut to 14 plus an ellipsis; a 20-character name becomes
            // 17 characters.
            if (name.length() > 14) {
                name = name.substring(0, 14) + "...";
            }
            StaticLayout myStaticLayout = new StaticLayout(name, textPaint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
            c.save();
            // With center-aligned paint, x = 100 puts the text's center at the middle of the
            // 200-wide bitmap; 65 is the offset from its top.
            c.translate(100.0F, 65.0F);
            myStaticLayout.draw(c);
            c.restore();
        }
        item.normalIcon = iconBmp;
        items.add(item);

        // mHandler must already be set through setHandler; otherwise this dereference throws a
        // NullPointerException after the item is stored.
        mHandler.sendEmptyMessage(2020);
    }

    int width,height,radius,top;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width=getMeasuredWidth();
        height=getMeasuredHeight();
        // A radius of half the height keeps the circle inside the view vertically; a height of 200
        // gives radius 100 and top 30.
        radius=height/2;
        top=30*height/200;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until add has stored an item.
        if (items == null || items.isEmpty()) return;
        shapePaint.setColor(items.get(0).backColor);
        shapePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width/2,height/2,radius,shapePaint);
        // The icon is centered by subtracting half its size from the view center; a 300x200 view
        // with a 200x200 icon draws it at (50, 0).
        canvas.drawBitmap(items.get(0).normalIcon,width/2-items.get(0).normalIcon.getWidth()/2,height/2-items.get(0).normalIcon.getHeight()/2,null);
    }


    /**
     * One key to draw: its code, its resolved background color and its icon bitmap.
     */
    class SceneKeyItem{
        int backColor;
        Bitmap normalIcon;
        Code code;

    }

}
