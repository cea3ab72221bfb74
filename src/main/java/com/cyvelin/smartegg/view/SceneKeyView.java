/*
 * Draws a horizontal timeline of scene steps and lets the user edit it by touch. Each step is a
 * filled circle with an icon and a label, followed by a dashed line whose length grows with the
 * step's delay in seconds. A tap selects a step; a 500 ms hold lifts it into a floating window,
 * and releasing it below the view deletes it or releasing it on another step swaps the two. A
 * two-finger spread changes a step's delay. Steps are loaded from a scene's JSON by setData,
 * exported by getJsonContent or getData, and replayed by test() on a background thread. setHandler
 * must be called first, because adding, drawing, touching and replay all post to mHandler without
 * a null check.
 */
package com.cyvelin.smartegg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyvelin.smartegg.add_scene.SceneItemParamsModel;
import com.cyvelin.smartegg.bluetooth.EchoUtils;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.temperature.SDtemperatureManager;
import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.PngUtils;
import com.cyvelin.smartegg.utils.RemoteCodeSendManager;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 场景动作时间轴，对于一个Code来说有4种操作：
 * 1、[点击]  选中
 * 2、[长按]  进入拖动模式，拖到其他圆圈上交换位置
 * 3、[长按拖出控件下方]  删除
 * 4、[双指缩放]  修改时间
 */
public class SceneKeyView extends View {

	/**
	 * Used for resources, the database helpers and the ImageView of the drag overlay.
	 */
	Context mContext;

	public SceneKeyView(Context context) {
		super(context);
		mContext = context;
		// The drag overlay is added straight to the window so it can float outside this view's
		// bounds.
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		initPaint();
	}
	
	public SceneKeyView(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		initPaint();
	}
	@SuppressWarnings("deprecation")
	public void add(Code code,int time,float backGroupValue){
		if(items == null)
			items = new ArrayList<SceneKeyView.SceneKeyItem>();
		if(items.size() >= 30)
			return;
		//去除尾部keyitem的半个圈
		items.remove(items.size()-1);
		SceneKeyItem item = new SceneKeyItem();
		item.code = code;
		item.time = time;
		item.backColor = AppTool.getBackGroupColor(backGroupValue);
		// Icon size depends on radius, so this gives usable icons only after onMeasure has run.
		setItemIcon(item);
		items.add(item);
		mHandler.sendEmptyMessage(TO_INVALIDATE);
		// code, 时间，位置，背景颜色和编号
		if(items.size() == 1){
			mHandler.sendEmptyMessage(KEY_SETMOVE);
		}
		if(items.size() == 2){
			mHandler.sendEmptyMessage(KEY_SETMOVE);
		}
		mHandler.sendEmptyMessage(TO_ISMOVE);
	}
	
	//获取下一个item的x值，即上一个item的右侧坐标x
	float getItemx(int position){
		int curentX = radius * 2 + timeToLength(0);
		float x = 0;
		if(items != null){
			for(int index = 0; index < items.size(); index++){
				if(index == 0){
					x = curentX + radius;
				}else
					x += (radius*2+timeToLength(items.get(index-1).time));
				if(position == index){
					return  x;
				}
			}
		}
		return -1;
	}
	public void setHandler(Handler handler){
		mHandler = handler;
	}
	
	Paint shapePaint;
	Paint linePaint;
	Paint textPaint;
	/**
	 * One shape paint serves both outlines and fills, so every draw call sets its style and colour
	 * right before use.
	 */
	private void initPaint(){
		shapePaint =new Paint();
		shapePaint.setAntiAlias(true);//抗锯齿
		shapePaint.setStyle(Style.FILL);//样式为填充
		shapePaint.setStrokeWidth(3f);
		shapePaint.setColor(0xffffffff);
		
		linePaint = new Paint();
		linePaint.setColor(0xffffffff);
		linePaint.setStyle(Style.STROKE);
		linePaint.setStrokeWidth(3f);
		// Dash pattern of 10 px drawn and 10 px skipped, starting at phase 0.
		float []a = {10,10};
		PathEffect p1 = new DashPathEffect(a, 0);
		linePaint.setPathEffect(p1);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(3);
		//设置字体大小
		float fontSize = mContext.getResources().getDimension(R.dimen.font_size_3);
		textPaint.setTextSize(fontSize);
		textPaint.setColor(0xffffffff);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = this.getMeasuredWidth();
		height = this.getMeasuredHeight();
		radius = height*11/40 / 2;
		top = height*30/200;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Shifts the whole timeline by the scroll offset, which the touch code keeps between
		// width-currentX and 0.
		canvas.translate(move_distance,0);
		//画第一个圆圈中心坐标
		int currentX = radius*2;
		int currentY = top + radius;
		shapePaint.setColor(0xffffffff);
		shapePaint.setStyle(Style.STROKE);
		canvas.drawCircle(currentX, currentY, radius, shapePaint);
		if(items != null){
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			int timeLenth = timeToLength(0);
			for(int index = 0; index < items.size(); index++){
				SceneKeyItem item= items.get(index);
				int startX = currentX + radius;
				int startY = currentY;
				Path path = new Path();
				path.moveTo(startX, startY);
				path.lineTo(startX+timeToLength(item.time), startY);
				canvas.drawPath(path, linePaint);
				int nextX = startX + radius + timeToLength(item.time);
				
				//画下一个圆圈
				shapePaint.setColor(0xffffffff);
				shapePaint.setStyle(Style.STROKE);
				canvas.drawCircle(nextX, currentY, radius, shapePaint);
			
				mHandler.sendEmptyMessage(TO_INVALIDATE);
				if(!item.selected){
				//填充前面一个圆圈
					shapePaint.setColor(item.backColor);
					shapePaint.setStyle(Style.FILL);
					canvas.drawCircle(currentX, currentY, radius, shapePaint);
				}else{
					shapePaint.setColor(item.selectedBackColor);
					shapePaint.setStyle(Style.FILL);
					canvas.drawCircle(currentX, currentY, radius, shapePaint);
				}
				
				//画圆中心的图片
				if(item.normalIcon == null){
					//可能没有来得及加载图片，所以这里加这个判断
					setItemIcon(item);
				}
				int x1 = currentX - item.normalIcon.getWidth() / 2;
				int y1 = currentY - item.normalIcon.getHeight() / 2;
				canvas.drawBitmap(item.normalIcon, x1, y1, null);
				//画图标下面的文字
				String aa = RunConstant.localeNameOfCode(mContext,item.code).toUpperCase();
				//如果是空调等有温度的部件，那么显示温度数字+单位
				int temperature = ImageLoader.isAirIcon(aa);
				//空调显示的文字的值跟着摄氏和华氏切换。
				if(temperature > 0){
					if(ImageLoader.isCTempreture == false){
						temperature = (int) (temperature * 1.8) +32;	
					}
					aa = temperature+(ImageLoader.isCTempreture? "℃": "℉");
				}
				// The label is rendered into a bitmap at most radius*2+30 wide, centred under the
				// circle and 20 px below its bottom edge.
				Bitmap bitmap1 =createBitmap(aa);
				if(bitmap1 != null){
					int x2 = currentX - bitmap1.getWidth() / 2;
					int y2 = currentY + radius + 10*2;
					canvas.drawBitmap(bitmap1, x2, y2, null);
				}
				//画时间
				if(index != items.size()-1){
					timeLenth = timeToLength(item.time);
					float txtWidth = textPaint.measureText(item.time+"S");
					int x = currentX + radius;
					float y =currentY+50 - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;
					canvas.drawText(item.time+"S", x+timeLenth/2-txtWidth/2, y, textPaint);
				}
				// The recorded end is read by the scroll clamp in dispatchTouchEvent, by judgeMove
				// and by add1, so all three use the state of the last draw.
				this.currentX = nextX + timeLenth;  // 记录时间轴末端的坐标，用于滑动边界判断
				currentX = nextX;
			}
			
		}
	}
	//把字变为图片
	private Bitmap createBitmap(String content){
		int mywidth = radius*2+30;

		TextPaint newPaint = new TextPaint();
		newPaint.setAntiAlias(true);
		newPaint.setStrokeWidth(3);
		//设置字体大小
		float fontSize = mContext.getResources().getDimension(R.dimen.font_size_3);
		newPaint.setTextSize(fontSize);
		newPaint.setColor(0xffffffff);

		StaticLayout layout = ImageLoader.createStaticLayout(content,newPaint , mywidth, 2);
		Bitmap newBit = null;
		if(layout!=null){
			newBit = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Config.ARGB_8888);  
			Canvas newCanvas = new Canvas(newBit);
			newCanvas.drawColor(Color.TRANSPARENT);
			newCanvas.save(); 
			layout.draw(newCanvas);  
			newCanvas.restore();
			return  newBit;
		}
		return null;
	}

	/**
	 * Loads an icon sized radius*2-15. If none exists, it draws the name, cut to 14 characters
	 * plus "...", onto a transparent 200x200 bitmap. The red-tinted copy becomes the drag image.
	 */
	private void setItemIcon(SceneKeyItem item){
		String name = RunConstant.localeNameOfCode(mContext,item.code);
		Bitmap icon = ImageLoader.loadKeyIcon2(item.code.getIcon(),name,radius*2-15);
		if(icon == null){
			icon = Bitmap.createBitmap(200, 200, Config.ARGB_8888); 
			Canvas canvas = new Canvas(icon);
			canvas.drawColor(Color.TRANSPARENT);

			TextPaint paint =new TextPaint();
			paint.setColor(Color.WHITE);
			float fontSize = mContext.getResources().getDimension(R.dimen.font_size_3);
			paint.setTextSize(fontSize);
			paint.setTextAlign(Paint.Align.CENTER);
			if(name.length()>14)
				name = name.substring(0, 14)+"...";
			StaticLayout textlayout = new StaticLayout(name,paint,200,Alignment.ALIGN_NORMAL,1.0F,1.0F,true);
			canvas.save();
			canvas.translate(100,50);
			textlayout.draw(canvas);
			canvas.restore();
		}
		item.normalIcon = icon;
		Bitmap bl = PngUtils.changeColor(icon, Color.RED);
		item.selectIcon = bl;
	}
	
	/*********************************拖拽***********************************************************/
	ImageView dragView;
	private android.view.WindowManager.LayoutParams mWindowLayoutParams;
	/**
	 * The caller passes the view-local touch coordinates, and they are used directly as the window
	 * position. The overlay is 55% opaque and not touchable or focusable, so the move and up
	 * events keep reaching this view.
	 */
	private void createDragImage(Bitmap bitmap, float x,float y){
		mWindowLayoutParams = new WindowManager.LayoutParams();
		mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;  
		mWindowLayoutParams.gravity = Gravity.TOP | Gravity.START;
		mWindowLayoutParams.x = (int) x;
		mWindowLayoutParams.y = (int) y;
		mWindowLayoutParams.alpha = 0.55f; 
		mWindowLayoutParams.width = bitmap.getWidth();  
		mWindowLayoutParams.height = bitmap.getHeight();  
		mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  

		dragView = new ImageView(mContext);
		dragView.setImageBitmap(bitmap);
		mWindowManager.addView(dragView, mWindowLayoutParams); 
	}
	/**
	 * 从窗口移除,相当于从窗口中删除ImageView控件  
	 */
	private void removeDragImage(){
		if(dragView != null){
			mWindowManager.removeView(dragView);  
			dragView = null;  
		}
	}
	/**
	 * 移动长按拖拽ImageView控件，即更新mWindowLayoutParams的x和y的位置值  
	 */
	private void onDragItem(int x,int y){  
		mWindowLayoutParams.x = x;  
		mWindowLayoutParams.y = y;  
		mWindowManager.updateViewLayout(dragView, mWindowLayoutParams); //更新拖拽的ImageView的位置信息  
	}  

	/**************************************************************************************************/

	private WindowManager mWindowManager;
	/**
	 * Set through setHandler; it also runs longClickJudge, so the long press fires on that
	 * Handler's thread.
	 */
	Handler mHandler;
	int width;
	int height;
	int radius;
	int top;

	/**
	 * Set by longClickJudge and cleared on ACTION_UP or ACTION_CANCEL; while true, moves drag the
	 * overlay instead of scrolling.
	 */
	boolean isDrag = false;

	/**
	 * One scene step: its code, its delay in seconds (kept within 1..99 when changed by pinch),
	 * its icons and its fill colours. selected switches the fill to red.
	 */
	class SceneKeyItem{
		Code code;
		Bitmap normalIcon;
		Bitmap selectIcon;
		int time;
		int backColor;
		int selectedBackColor = Color.RED;
		boolean selected = false;//是否被选中了
	}

	/**
	 * Scales every line length; a larger value widens all gaps together.
	 */
	float lineScale = 1.5f;  // 时间操作线伸缩比例
	/**
	 * Base length lineScale*radius plus lineScale*radius/99 per second, so 99 s doubles the base.
	 * Example, radius 27: 0 s gives 40 px and 99 s gives 81 px.
	 */
	public int timeToLength(int time){
		double step = lineScale*radius/99f;
		return (int)(lineScale*radius + time*step);
	}

	/**
	 * Inverts only the per-second part, so it converts a change in length, not an absolute length.
	 * Radius 27: a 10 px spread gives (int)24.4=24 s; the cast truncates toward zero.
	 */
	public int lengthToTime(double length){
		return (int)(length/((radius*lineScale)/99));
	}
	/**
	 * Stays null until add, add1 or setData runs; getData, clear, getTotalTime and getJsonContent
	 * iterate it without a null check.
	 */
	List<SceneKeyItem> items;//动作
	float down_x;
	float down_y;

	/**
	 * Finger distance at the last applied pinch step; it is reset after each change so that time
	 * grows incrementally.
	 */
	double oldDis;
	double newDis;

	//含有两种模式，长按模式和双指模式
	int mode;


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
			if(isTest){
				return false;
			}
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN://第一个手指点下
						mode = 1;
						down_x = event.getX();//为后面滑动做准备
						down_y = event.getY();
						// Selecting on down and scheduling the 500 ms long press here means any up
						// or cancel before then removes the callback and no drag starts.
						index = getPressedItem(event.getX(), event.getY());//记录一个选中了，为后面双指选做准备
						if (index >= 0) {
							items.get(index).selected = true;
							mHandler.postDelayed(longClickJudge, 500);
							invalidate();
						}
						break;

					case MotionEvent.ACTION_MOVE:
						// With one finger, a move drags the overlay or scrolls the timeline.
						if (mode == 1) {//滑动里面拖页面和圆圈
							if (isDrag) {
								onDragItem((int) event.getX(), (int) event.getY());
							} else {
								float move_x = event.getX();
								float dx = move_x - down_x;
								// Moves under 5 px are ignored and down_x is not updated, so small
								// jitter builds up until it passes the threshold.
								if (dx >= 5 || dx <= -5) {
									//左拖右拖断点判断
									move_distance += dx;
									down_x = move_x;
									// Scrolling is clamped only when the content end is beyond the
									// view width. Example: width 1080 and end 1500 give a range of
									// -420..0; shorter content snaps back to 0.
									if (currentX >= width) {
										if (move_distance >= 0)
											move_distance = 0;
										if (move_distance <= width - currentX)
											move_distance = (int) (width - currentX);
										invalidate();
									} else {
										move_distance = 0;
									}
								}
							}
						} else if (mode == 2) {//选中圆圈缩放页面
							// Only works when both fingers rest on steps. The lower index is
							// changed because its line is the one that runs toward the other step.
							if (index >= 0 && index2 >= 0) {
								newDis = getDistance(event.getX(), event.getY(), event.getX(1), event.getY(1));
								double needValue = newDis - oldDis;
								if (needValue >= 1 || needValue <= -1) {
									int itemIndex;
									if (index < index2) {
										itemIndex = index;
									} else {
										itemIndex = index2;
									}
									items.get(itemIndex).time += lengthToTime(newDis - oldDis);
									if (items.get(itemIndex).time < 1)
										items.get(itemIndex).time = 1;
									if (items.get(itemIndex).time > 99)
										items.get(itemIndex).time = 99;
									oldDis = newDis;
									invalidate();
								}
							}
						}
						break;

					// The drop test compares view-local y with height, so a release below the
					// bottom edge deletes the lifted step; a release on another step swaps the
					// two.
					case MotionEvent.ACTION_UP:
						mode = 0;
						mHandler.removeCallbacks(longClickJudge);
						if (isDrag) {
							isDrag = false;
							removeDragImage();
							if (event.getY() > height) {
								// index is an int, so this removes by position; index is then
								// reset so the deselect block below is skipped.
								items.remove(index);
								index = -1;
								invalidate();
							} else {
								int des = getPressedItem(event.getX(), event.getY());
								if (des >= 0 && des != index) {
									items.get(index).selected = false;
									Collections.swap(items, index, des);
									index = -1;
									invalidate();
								}
							}
						}

						if (index >= 0) {
							items.get(index).selected = false;
							index = -1;
							invalidate();
						}

						break;
					case MotionEvent.ACTION_CANCEL:
						mode = 0;
						mHandler.removeCallbacks(longClickJudge);
						if (isDrag) {
							isDrag = false;
							removeDragImage();
						}
						if (index >= 0) {
							items.get(index).selected = false;
							index = -1;
							invalidate();
						}
						break;
					// Pointer 1 is the second finger. Its step is recorded, and the starting
					// distance is stored only if it hit a step.
					case MotionEvent.ACTION_POINTER_DOWN://为后面双指缩放做准备
						index2 = getPressedItem(event.getX(1), event.getY(1));
						if (index2 >= 0) {//又点了一个
							items.get(index2).selected = true;
							invalidate();
							oldDis = getDistance(event.getX(), event.getY(), event.getX(1), event.getY(1));
						}
						mode++;//类似+=1，当有两个手指时会值为2
						break;

					// Only the second finger's selection is cleared; the first step stays selected
					// until ACTION_UP.
					case MotionEvent.ACTION_POINTER_UP:
						mode--;
						if (index2 >= 0) {//多指加一个多指减一个
							items.get(index2).selected = false;
							index2 = -1;
							invalidate();
						}
						break;

				}
			return true;
		}


	/**
	 * Fires 500 ms after the press. It starts a drag only if exactly one finger is still down,
	 * placing the red icon at the last recorded down point.
	 */
	private Runnable longClickJudge = new Runnable() {

		@Override
		public void run() {
			if (mode != 1 )
				return;
			isDrag = true;
			createDragImage(items.get(index).selectIcon,down_x,down_y);
		}
	};




	/**
	 * Horizontal scroll offset in pixels, normally at most 0. onDraw applies it and getPressedItem
	 * subtracts it.
	 */
	int move_distance = 0;//移动距离

	/**
	 * Uses the same centres as onDraw: radius*2 for the first, then circle width plus line length
	 * for each next. A touch counts within 1.2*radius. Radius 27: (80,60) is about 26 px from
	 * (54,57), so it hits index 0. The empty trailing circle never matches.
	 */
	int getPressedItem(float x,float y){
		int currentX = radius;//画第一个圆圈中心坐标
		int timeLength = timeToLength( 0);

		//这里取消时间距离的累加，因为对于第一个圆圈时间距离不影响判断
		if(items != null){
			float itemx = 0 ;
			float itemy = 0 ;
			for(int index = 0; index < items.size(); index++){
				if(index == 0){
					itemx = currentX * 2;
					itemy = top + radius;
				}else
					itemx += (radius*2+timeToLength(items.get(index-1).time));
				if(getDistance(itemx, itemy, x - move_distance, y)< radius * 1.2){
				return index;
				}
			}
		}
		return -1;
	}
	int index = -1;
	int index2 = -1;
	private float currentX = 0;
	public double getDistance(float x1,float y1,float x2,float y2){
		double dx = Math.abs(x1-x2);
		double dy = Math.abs(y1-y2);
		return Math.sqrt(dx*dx + dy*dy);
	}

	/**
	 * True both before any list exists and when every step has been removed.
	 */
	public boolean isEmpty(){
		if(items == null)
			return true;
		return (items.size() == 0);
	}
	/**
	 * Same encoding as getJsonContent, but every value is a string. An item whose conversion
	 * throws is left out. order only advances for items that reach it, so the saved orders stay
	 * consecutive.
	 */
	public List<SceneItemParamsModel> getData(){
		List<SceneItemParamsModel> list = new ArrayList<SceneItemParamsModel>();
		int order = 0;
		for (SceneKeyItem item : items) {
			SceneItemParamsModel m = null;
			try {
				m = new SceneItemParamsModel();
				// -999 marks a synthetic air-conditioner temperature step: eco is stored as 0, off
				// as 100, and any other value as the temperature itself, all with type 2.
				if(item.code.getCode_id() == -999){
					if("eco".equals(item.code.getKey_value())){
						m.code_base_id = 0 + "";
						m.code_base_type = 2 + "";
					}else if("off".equals(item.code.getKey_value())){
						m.code_base_id = 100 + "";
						m.code_base_type = 2 + "";
					}else{
						m.code_base_id = item.code.getKey_value();
						m.code_base_type = 2 + "";
					}
				}else{
					boolean is_copy;
					Remoter r = RemoterDBHelp.getHelp(mContext).loadRemoter(item.code.getRemoter_id());
					if(r == null || r.getIs_copy() == null){
						is_copy = false;
					}else{
						is_copy = r.getIs_copy();
					}
					m.code_base_id = item.code.getCode_id() + "";
					// Type 1 when the owning remote is flagged as a copy; type 0 when it is not
					// flagged or cannot be loaded.
					m.code_base_type = (is_copy ? 1 : 0) + "";
				}
				m.relation_remoter_id = item.code.getUser_remoter_id()+ "";
				m.gap_time = item.time+ "";
				m.order = order++ + "";
				list.add(m);
			} catch (Exception e) {
			}
		}
		return list;
	}


	/**
	 * Only clears the selection highlight; the steps stay in the list.
	 */
	public void clear(){
		for (SceneKeyItem item : items) {
			item.selected = false;
		}
		invalidate();
	}
	private Thread thread;
	/**
	 * Toggles replay. Interrupting the sleeping thread makes the runnable catch the exception,
	 * clear isTest and post TEST_FINISH.
	 */
	public void test(){
		if(isTest){
			thread.interrupt();
			move_distance = 0;
			isTest = false;
		}else{
			isTest = true;
			move_distance = 0;
			invalidate();
			thread = new Thread(testRunnable);
			thread.start();
		}
	}

	/**
	 * Message codes posted to the host Handler. KEY_TEST carries the remote in obj and the
	 * temperature in arg1, with -1 for power off.
	 */
	private final static int TEST_FINISH = 7;
	private final static int TO_INVALIDATE = 8;
	private final static int KEY_TEST = 10;
	private final static int KEY_SETMOVE = 2017;
	private final static int TO_ISMOVE = 2018;
	boolean isTest = false;
	/**
	 * Runs on a worker thread. For each step it sends the code, highlights the step, scrolls left
	 * by its line length and sleeps for its delay, then posts TEST_FINISH. Any exception,
	 * including an interrupt, also ends the run with TEST_FINISH.
	 */
	private Runnable testRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				for (SceneKeyItem item : items) {
					long codeId = item.code.getCode_id();
					// Codes 0 and above are sent directly. Negative ones are resolved: -999
					// becomes a KEY_TEST message, -111 becomes an eco code built from the current
					// eco temperature, and any other negative id is looked up, then retried with
					// the positive id.
					if(codeId < 0){
						if(codeId == -999){
							Remoter remoter = RemoterDBHelp.getHelp(mContext).getWithUserRemoterId(item.code.getUser_remoter_id()+"");
							String keyValue = item.code.getKey_value();
							if("eco".equals(keyValue)){//eco要获取当前eco温度
								int eco = SDtemperatureManager.getManager(mContext).getEcoTemperature();
								// The eco temperature is raised to at least 16 before it is sent.
								if(eco < 16)
									eco = 16;
								Message msg = new Message();
								msg.what = KEY_TEST;
								msg.obj = remoter;
								msg.arg1 = eco;
								mHandler.sendMessage(msg);
							}else if("off".equals(keyValue)){
								Message msg = new Message();
								msg.what = KEY_TEST;
								msg.obj = remoter;
								msg.arg1 = -1;
								mHandler.sendMessage(msg);
							}else{
								int temp = 0;
								try {
									temp = Integer.parseInt(item.code.getKey_value());
								} catch (Exception e) {
								}
								// A non-numeric key value parses as 0 and sends nothing.
								if(temp > 0){
									Message msg = new Message();
									msg.what = KEY_TEST;
									msg.obj = remoter;
									msg.arg1 = temp;
									mHandler.sendMessage(msg);
								}
							}
						}else if(item.code.getCode_id() == -111){
							int ecoTemperature = SDtemperatureManager.getManager(mContext).getEcoTemperature();
							Code code = EchoUtils.getEchoCode(mContext, item.code.getUser_remoter_id(), ecoTemperature);
							if(code != null)
								RemoteCodeSendManager.sendIrCode(code, null);
						}else{
							long user_remoter_id = item.code.getUser_remoter_id();
							Code code = CodeDBHelp.gethelp(mContext).getByCodeIDAndUserRemoterID(codeId, user_remoter_id);
							if(code != null){
								// A stored code in group 1 with order 0 is replaced by a generated
								// eco code instead of being sent as stored.
								if(code.getCode_group() == 1 && code.getCode_order() == 0){
									int ecoTemperature = SDtemperatureManager.getManager(mContext).getEcoTemperature();
									Code CodeEcho = EchoUtils.getEchoCode(mContext, item.code.getUser_remoter_id(), ecoTemperature);
									if(CodeEcho != null)
										RemoteCodeSendManager.sendIrCode(CodeEcho, null);
								}else{
									codeId = - codeId;
									code = CodeDBHelp.gethelp(mContext).getByCodeIDAndUserRemoterID(codeId, user_remoter_id);
									if(code != null){
										RemoteCodeSendManager.sendIrCode(code, null);
									}
								}
							}else{
								codeId = - codeId;
								code = CodeDBHelp.gethelp(mContext).getByCodeIDAndUserRemoterID(codeId, user_remoter_id);
								if(code != null){
									RemoteCodeSendManager.sendIrCode(code, null);
								}
							}
						}
					}else{
						RemoteCodeSendManager.sendIrCode(item.code, null);
					}
					item.selected = true;

					// Scrolls by the line length only, not the circle width, so later steps drift
					// relative to the view's left edge.
					move_distance -= timeToLength(item.time);
					mHandler.sendEmptyMessage(TO_INVALIDATE);
					Thread.sleep(item.time * 1000);
				}
				isTest = false;
				mHandler.sendEmptyMessage(TEST_FINISH);
			} catch (Exception e) {
				isTest = false;
				mHandler.sendEmptyMessage(TEST_FINISH);
			}

		}
	};

	/**
	 * Sums the delays in seconds; steps of 5, 10 and 2 give 17.
	 */
	public long getTotalTime(){
		long time = 0;
		for (SceneKeyItem item : items) 
			time += item.time;
		return time;
	}
	/**
	 * 生成场景内容的JSON数组，每项包含：
	 *   code_base_id: Code的id（type为2时为温度值，0为eco，100为关）
	 *   code_base_type: 0为手机自带远程，1为复制远程，2为空调温度
	 *   relation_remoter_id: 所属远程的id
	 *   gap_time: 停留时长
	 *   order: 顺序
	 */
	public String getJsonContent(){
		// Unlike getData, relation_remoter_id, gap_time and order are stored as JSON numbers;
		// setData reads them with getLong and getInt.
		JSONArray array = new JSONArray();
		int order = 0;
		for (SceneKeyItem item : items) {
			JSONObject json = null;
			try {
				json = new JSONObject();
				if(item.code.getCode_id() == -999){
					if("eco".equals(item.code.getKey_value())){
						json.put("code_base_id", 0 + "");
						json.put("code_base_type", 2 + "");
					}else if("off".equals(item.code.getKey_value())){
						json.put("code_base_id", 100 + "");
						json.put("code_base_type", 2 + "");
					}else{
						json.put("code_base_id", item.code.getKey_value());
						json.put("code_base_type", 2 + "");
					}
				}else{
					boolean is_copy;
					Remoter r = RemoterDBHelp.getHelp(mContext).loadRemoter(item.code.getRemoter_id());
					if(r == null || r.getIs_copy() == null){
						is_copy = false;
					}else{
						is_copy = r.getIs_copy();
					}
					json.put("code_base_id", item.code.getCode_id() + "");
					json.put("code_base_type", (is_copy ? 1 : 0) + "");
				}
				json.put("relation_remoter_id", item.code.getUser_remoter_id());
				json.put("gap_time", item.time);
				json.put("order", order++);
				array.put(json);
			} catch (Exception e) {
			}
		}
		return array.toString();
	}
	/**
	 * Replaces the list from the scene's JSON. Bad JSON leaves it cleared but not null. Icons are
	 * not built here; onDraw loads them lazily.
	 */
	public void setData(Scene s){
		Logger.t("jdoe").d("scene edit");
		if(s == null)
			return;
		String content = s.getContent();
		if(items == null)
			items = new ArrayList<SceneKeyItem>();
		else
			items.clear();
		try {
			Logger.t("jdoe").d("scene content "+content);
			JSONArray array = new JSONArray(content);
			for (int index = 0; index < array.length(); index++) {
				try {
				JSONObject json = array.getJSONObject(index);
				SceneKeyItem item = new SceneKeyItem();
				item.time = json.getInt("gap_time");
				Logger.t("jdoe").d("获取场景中CodeID = "+json.getLong("code_base_id"));
				long code_base_id = json.getLong("code_base_id");
				String type = json.getString("code_base_type");
				long relation_remoter_id = json.getLong("relation_remoter_id");

				//type为0 和 1代表数据库里面找得到
				if("0".equals(type) || "1".equals(type)){
					// Negative ids are looked up as stored first; if nothing is found, the
					// positive id is tried. A group-1, order-0 match becomes an Eco-labelled copy
					// of that code.
					if(code_base_id < 0){
						Code c = CodeDBHelp.gethelp(mContext).getByCodeIDAndUserRemoterID(code_base_id, relation_remoter_id);
						if(c != null){
							item.code = c;
						}else{
							Code cFind = CodeDBHelp.gethelp(mContext).getByCodeIDAndUserRemoterID(-code_base_id, relation_remoter_id);
							//如果是ECO，则需要用户自定义Eco的参数，这个参数不存在数据库中，则用户需要设置一个比较理想的Eco参数
							if(cFind.getCode_group() == 1 && cFind.getCode_order() == 0){
								Code eco = new Code();
								eco.setId(cFind.getId());
								eco.setCode_id(cFind.getCode_id());
								eco.setEgg_code_id(cFind.getEgg_code_id());
								eco.setUser_remoter_id(cFind.getUser_remoter_id());
								eco.setRemoter_id(cFind.getRemoter_id());
								eco.setIs_copy(cFind.getIs_copy());
								eco.setCode_group(cFind.getCode_group());
								eco.setCode_order(cFind.getCode_order());
								eco.setIcon("ak_eco");
								eco.setEn_name("Eco");
								eco.setCn_name("Eco");
								item.code = eco;
							}else
								item.code = cFind;
						}
						// -111 is always rebuilt as a synthetic Eco code bound to the relation
						// remote, overriding any database match.
						if(code_base_id == -111){
							Code eco = new Code();
							eco.setIcon("ak_eco");
							eco.setEn_name("Eco");
							eco.setCn_name("Eco");
							eco.setCode_id((long) -111);
							eco.setIs_copy(false);
							eco.setUser_remoter_id(relation_remoter_id);
							eco.setRemoter_id(RemoterDBHelp.getHelp(mContext).getWithUserRemoterId(eco.getUser_remoter_id()+"").getId());
							item.code = eco;
						}
					}else
						item.code = CodeDBHelp.gethelp(mContext).getByCodeIDAndUserRemoterID(code_base_id, relation_remoter_id);
				}else if("2".equals(type)){
					// Type 2 becomes a synthetic -999 code: 0 means eco, 100 means power off, and
					// other values are Celsius temperatures.
					Code c = new Code();
					c.setUser_remoter_id(relation_remoter_id);
					c.setRemoter_id(RemoterDBHelp.getHelp(mContext).getWithUserRemoterId(c.getUser_remoter_id()+"").getId());
					c.setCode_id((long) -999);
					if(code_base_id == 0){
						c.setKey_value("eco");
						c.setIcon("ak_eco");
						c.setCn_name("ECO");
						c.setEn_name("ECO");
					}else if(code_base_id == 100){
						c.setKey_value("off");
						c.setIcon("ak_power_off");
						c.setCn_name("关");
						c.setEn_name("POWER OFF");
					}else{
						c.setKey_value(code_base_id+"");
						// Ids outside the int range make parseInt throw, so that entry is skipped.
						int parseInt = Integer.parseInt(code_base_id+"");
						String icon;
						if(!ImageLoader.isCTempreture){
							// The icon name follows the unit. In Fahrenheit mode, 25 gives
							// (int)45.0+32=77 and "ak_77f"; in Celsius it gives "25c". The names
							// keep the Celsius value.
							parseInt = (int) (parseInt*1.8) +32;
							icon = "ak_"+parseInt+"f";
						}else{
							icon = parseInt+"c";
						}
						c.setCn_name(code_base_id+"℃");
						c.setEn_name(code_base_id+"℃");
						c.setIcon(icon);
					}
					item.code = c;
				}
				/**
				 * 添加对删除远程的控制。用户手机无该Code时，item.code为空，则不添加这一个item。（点删除远程之后进入编辑场景界面是进入此判断）
				 */
				if(item.code != null){
					// If the owning remote is gone, backColor stays 0, which fills the circle
					// transparent.
					Remoter remoter = RemoterDBHelp.getHelp(mContext).loadRemoter(item.code.getRemoter_id());
					if(remoter != null)
						item.backColor = AppTool.getBackGroupColor(remoter.getColor());
					items.add(item);
				}	
				} catch (Exception e) {
					// A step that cannot be read, or whose remote or code was deleted, is skipped.
				}
			}
		} catch (Exception e) {
		}
		invalidate();
	}

	public float[] getFirstPosition(){
		return getItemPosition(0);
	}
	public float[] getSecondPosition(){
		return getItemPosition(1);
	}

	//获取位置坐标
	public float[] getItemPosition(int position){
		float[] values = new float[2];
		int currentX = radius*2;
		int currentY = top + radius;
		if(items != null){
			float x = 0;
			float y = 0;
			for(int index = 0; index < items.size(); index++){
				if(index == 0){
					x = currentX/2;
					y = currentY*2;
				}
				else if(index > 0 && index < 3){
					x += (radius*2+timeToLength(items.get(index-1).time));	
				}
				else if(index >= 3){
					//只存储三个item的值
					x = width - radius - timeToLength(1);	
				}
				if(position == index){
					values[0] = x + radius/2;
					values[1] = y;
					return values;
				}
			}
			// Past the end, the last computed point is returned without the radius/2 offset. With
			// no list, {0,0} is returned.
			values[0] = x;
			values[1] = y;
		}
		return values;
	}

	public int getItemsSize(){
		if(items != null)
			return items.size();
		return 0;
	}
	//在编辑界面滑动item过的notifydata后，更新页面至合适位置
	public void judgeMove(){
		if (currentX > width)
			move_distance = (int) (width - currentX);
	}

	//获取radius的值
	public int getRadius(){
		return radius;
	}

	/**
	 * Unlike add, this removes no tail item, builds no icon (onDraw loads it later), uses a fixed
	 * dark fill and posts only TO_INVALIDATE. With more than 2 steps, it scrolls using the end
	 * recorded at the previous draw.
	 */
	public void add1(Code code, int time, float backGroundValue) {
		if(items == null)
			items = new ArrayList<SceneKeyView.SceneKeyItem>();
		if(items.size() >= 30)
			return;
		// code, 时间，位置，背景颜色和编号
		if(items.size() > 2){
			move_distance = (int) (width - currentX);
		}
		SceneKeyItem item = new SceneKeyItem();
		item.code = code;
		item.time = time;
		item.backColor = Color.parseColor("#2C3042");
		items.add(item);
		mHandler.sendEmptyMessage(TO_INVALIDATE);
	}

	/**
	 * Empties the list but keeps it non-null, so later adds and the iterating methods still work.
	 */
	public void setItemsData() {
		if(items!=null&&items.size()>0) //重新加载数据前，先重置item列表
			items.clear();
	}

	/**
	 * Lets the host know whether a replay thread is running, during which touches are ignored.
	 */
	public boolean isTest() {
		return isTest;
	}
}
