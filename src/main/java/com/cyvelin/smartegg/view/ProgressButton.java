/*
 * Draws a text label from resources inside a white rounded-rectangle outline, and setAnimation
 * traces a red copy of that outline over the given number of seconds. The ObjectAnimator drives
 * the "phase" property, which reaches setPhase by name. setPhase turns each value into a dash
 * effect sized from the PathMeasure length. The outline path is built once, on the first draw or
 * animation start, from the size measured at that moment.
 */
package com.cyvelin.smartegg.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.aicotech.aicoupdate.R;

public class ProgressButton extends View {
	private int mWidth;
	private int mHeight;
	/**
	 * This is the full width and height of each corner's arc bounds, so each corner's radius is
	 * half of it.
	 */
	float corners_status=25f;
	private Context mContext;
	private Paint textPaint;
	private Paint strokePaint;
	private Paint pgPaint;
	private String text;
	private boolean startAnimation;
	private Rect rect;
	private ObjectAnimator animator;
	private Path path;
	private PathMeasure pathMeasure;
	private boolean hasPath;

	public ProgressButton(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initPaint();
	}

	private void initPaint() {
		text=mContext.getResources().getString(R.string.KeySceneTest);
		textPaint=new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(mContext.getResources().getDimension(R.dimen.font_size_3));
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);

		strokePaint=new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(3);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setAntiAlias(true);

		pgPaint=new Paint();
		pgPaint.setStyle(Paint.Style.STROKE);
		pgPaint.setStrokeWidth(3);
		pgPaint.setColor(Color.RED);
		pgPaint.setAntiAlias(true);

		rect=new Rect();
		textPaint.getTextBounds(text,0,text.length(),rect);
		path=new Path();
		pathMeasure=new PathMeasure();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth=getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
		mHeight=getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText(text,(mWidth-rect.width())/2,(mHeight+rect.height())/2,textPaint);
		addPath();
		canvas.drawPath(path,strokePaint);
		if (startAnimation)
			canvas.drawPath(path,pgPaint);
	}



	public void setPhase(float phase) {
		pgPaint.setPathEffect(createPathEffect(pathMeasure.getLength(), phase, 0.0f));
		invalidate();
	}

	private static PathEffect createPathEffect(float pathLength, float phase, float offset) {
		// The pattern is one dash and one gap, each as long as the path. The offset L-phase*L
		// moves from L to 0, so phase 0 draws nothing, 0.5 draws the first half of the outline and
		// 1 draws all of it.
		return new DashPathEffect(new float[] { pathLength, pathLength },
				pathLength - phase * pathLength);
	}

	public void setAnimation(long animationSeconds) {
		// A second call while running cancels the animation instead of restarting it. The cancel
		// callback clears the flag and redraws without the red stroke.
		if (startAnimation){
			animator.cancel();
			return;
		}

		startAnimation=true;
		addPath();
		animator = ObjectAnimator.ofFloat(ProgressButton.this, "phase", 0.0f, 1.0f);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				startAnimation=false;

			}

			@Override
			public void onAnimationCancel(Animator animation) {
				startAnimation=false;
				invalidate();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		// Converts seconds to the milliseconds the animator expects.
		animator.setDuration(animationSeconds*1000);
		animator.start();

	}

	private void addPath() {
		// hasPath stops later draws from appending to the path again. The path uses mWidth and
		// mHeight as they are now, so later size changes are not reflected.
		if(!hasPath){
			hasPath=true;
			// Every coordinate is inset 1.5 px, half the 3 px stroke, so the outline stays inside
			// the view. The path runs clockwise from where the top-left corner ends.
			path.moveTo(corners_status + 1.5f, 1.5f);
			path.lineTo(mWidth-1.5f-corners_status, 1.5f);
			path.arcTo(new RectF(mWidth-corners_status-1.5f, 1.5f, mWidth-1.5f, corners_status+1.5f), -90, 90);
			path.lineTo(mWidth-1.5f, mHeight-1.5f-corners_status);
			path.arcTo(new RectF(mWidth-corners_status-1.5f, mHeight-1.5f-corners_status, mWidth-1.5f, mHeight-1.5f), 0, 90);
			path.lineTo(corners_status + 1.5f, mHeight-1.5f);
			path.arcTo(new RectF(1.5f, mHeight-1.5f-corners_status, corners_status + 1.5f, mHeight-1.5f), 90, 90);
			path.lineTo(1.5f, corners_status + 1.5f);
			path.arcTo(new RectF(1.5f, 1.5f, corners_status + 1.5f, corners_status + 1.5f), 180, 90);
			path.lineTo(corners_status + 1.5f, 1.5f);
			pathMeasure.setPath(path,false);
		}

	}
}
