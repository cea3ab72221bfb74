/*
 * Draws a dark disc of radius 90 dp at the view's centre. Over it goes a pale green pie wedge that
 * starts at twelve o'clock and sweeps clockwise by the angle given to setAngle. A marker bitmap
 * sits at the wedge's leading edge. setAngle stores the sweep and triggers a redraw.
 */
package com.cyvelin.smartegg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyvelin.smartegg.utils.DisplayUtil;
import com.aicotech.aicoupdate.R;

public class OvalView extends View {

	float startAngle=-90;
	private Bitmap bitmap;
	private int radius;
	float sweepAngle=0;
	int width;
	int height;
	Paint circlePaint;
	Paint arcPaint;
	public OvalView(Context context) {
		this(context, null);
	}


	public OvalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.radius = DisplayUtil.dip2px(context, 90f);
		bitmap=BitmapFactory.decodeResource(getResources(),R.mipmap.camera_point);
		initPaint();
	}

	private void initPaint() {

		circlePaint = new Paint();
		circlePaint.setColor(Color.rgb(44,48,66));
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.FILL);
		arcPaint = new Paint();
		arcPaint.setColor(Color.rgb(174,242,195));
		arcPaint.setAntiAlias(true);

	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width,height);
	}

	public void setAngle(float angle){
		sweepAngle=angle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(width/2.0f,height/2.0f,radius-1, circlePaint);
		int startX=width/2-radius;
		int endX=width/2+radius;
		canvas.drawArc(new RectF(startX,startX,endX,endX), startAngle,sweepAngle, true, arcPaint);
		Matrix matrix= new Matrix();
		// The marker is first placed against the right edge at mid-height, three o'clock. Rotating
		// by sweepAngle-90 about the centre moves it to the wedge's end: sweep 0 puts it at twelve
		// o'clock, and sweep 90 leaves it at three.
		matrix.postTranslate(width-bitmap.getWidth(),width/2f-bitmap.getHeight()/2f);
		matrix.postRotate(sweepAngle-90f,width/2f,height/2f);
		canvas.drawBitmap(bitmap,matrix,null);

	}
}
