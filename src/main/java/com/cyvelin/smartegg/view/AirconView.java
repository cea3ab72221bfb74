/*
 * Draws a circular air-conditioner temperature dial and turns touches on it into temperature and
 * mode commands. onMeasure sizes the rings from the view width and restores the starting
 * temperature from the rule value or the stored last temperature. onDraw paints the rings, a knob
 * at the temperature's angle and the temperature and mode text, and resolves the mode on every
 * frame. dispatchTouchEvent sorts taps by their distance from the centre and follows drags on the
 * ring by angle, then reports through the Handler as message 2 (temperature in arg1) or message
 * 11. setData must run before the first draw because onDraw uses its bitmaps, and a handler must
 * be set before any tap or drag ends.
 */
package com.cyvelin.smartegg.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.temperature.SDtemperatureManager;
import com.cyvelin.smartegg.utils.DisplayUtil;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.PngUtils;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.util.List;

public class AirconView extends View {
	int width;
	int height;
	int outR;
	int outR2;
	int innerR;
	int innerR2;
	int centerR;
	int centerx;
	int centery;
	Paint outP;
	Paint outP2;
	Paint innerP;
	Paint innerP2;
	Paint centerP;
	Paint temperatureP;
	String currentSelectedTemperature;
	String currentTemperatureModel;
	String mode = "cold";
	Bitmap pointer;
	Bitmap echo;
	Bitmap leaves;
	Context mContext;
	int currentAngle;
	int beginAngle;
	/**
	 * Knob angle in degrees plus 180. onDraw adds another 180, so the knob sits at the temperature
	 * angle itself, and drags add their angle deltas here.
	 */
	int rorateAngle = 0;
	boolean isRotating = false;
	Code centerKey;
	List<Code> outKeys;
	double point_angle;
	int outKeyStart = 0;
	private RectF rectF;
	Handler handler;
	private boolean isAnimated = false;
	private float sweepAngle = 0;
	String mRemoteId;
	Bitmap cooling, heating;
	int imagewidth;
	/**
	 * Set on touch down only when the touch lands in the ring between innerR and outR. Only such
	 * gestures rotate the knob or end by sending a temperature.
	 */
	private int touchDownInsideArea = TOUCH_DOWN_IN_NONE_AREA;
	private static final int TOUCH_DOWN_IN_NONE_AREA = 0;
	private static final int TOUCH_DOWN_IN_CIRCLE_AREA = 1;
	String ruleTemp = "";
	String ruleMode = "";
	/**
	 * True until the user changes temperature or mode. While it is true, onDraw prefers the stored
	 * mode over the mode guessed from the temperature.
	 */
	private boolean isFirstInit;
	public AirconView(Context context) {
		this(context, null);
	}

	public AirconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		isFirstInit = true;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		// All radii scale from a design 375 units wide, so a view 750px wide gets outR 500 and
		// innerR 330.
		outR = width * 250 / 375;// 全部旋转的圆的半径
		outR2 = width * 230 / 375;// 中间数字滚动的圆的半径
		innerR = width * 165 / 375;
		innerR2 = width * 175 / 375;
		centerR = (int) (width * 55D / 375D);// 中心圆的半径
		imagewidth = (int) (width * 50D / 375D);
		centerx = outR;//x是中间，不是一半
		centery = height / 2;
		outP = new Paint();
		outP.setAntiAlias(true);
		Shader sweepGradient = new SweepGradient(centerx, centery, new int[] { Color.rgb(108, 152, 255),// 蓝色
																																		Color.rgb(247, 100, 100)// 橙色
				}, null);
		outP.setShader(sweepGradient);

		outP2 = new Paint();
		outP2.setAntiAlias(true);
		outP2.setColor(Color.rgb(244, 244, 244));

		innerP = new Paint();
		innerP.setAntiAlias(true);
		innerP.setColor(Color.rgb(44, 48, 66));

		innerP2 = new Paint();
		innerP2.setAntiAlias(true);
		Shader radialGradient = new RadialGradient(centerx, centery, innerR2, new int[] { Color.rgb(255, 255, 255), Color.rgb(214, 218, 230), Color.rgb(245, 245, 245) }, new float[] { 0f, 0.94f, 1f }, Shader.TileMode.MIRROR);
		innerP2.setShader(radialGradient);

		centerP = new Paint();
		centerP.setAntiAlias(true);
		centerP.setColor(Color.rgb(236, 237, 241));

		temperatureP = new Paint();
		temperatureP.setAntiAlias(true);
		temperatureP.setStrokeWidth(3);
		temperatureP.setTextSize(DisplayUtil.sp2px(mContext, 30));
		temperatureP.setColor(Color.rgb(255, 255, 255));
		currentSelectedTemperature = "-";
		cooling = BitmapFactory.decodeResource(getResources(),  R.mipmap.snowminaicoicon);
		heating = BitmapFactory.decodeResource(getResources(), R.mipmap.sunminaicoicon);
		int temp = 0;
		// A rule temperature is used when it parses. If it is empty or not a number, the last
		// stored temperature for this remote is used instead. A result of 0 leaves the '-'
		// placeholder in place.
		if(!TextUtils.isEmpty(ruleTemp)){
			try {
				temp = Integer.parseInt(ruleTemp);;
			} catch (NumberFormatException e) {
				temp = LocalConstant.getInstance(mContext).getLastAriconTempreture(mRemoteId);
			}
		}else {
			temp = LocalConstant.getInstance(mContext).getLastAriconTempreture(mRemoteId);
		}
		setCurrentTemp(temp);
	}
	
	
	/**
	 * Zero means no temperature, so the dial keeps '-' and its previous angle. For 25, rorateAngle
	 * becomes 216 + 180 = 396.
	 */
	private void setCurrentTemp(int tempreture) {
		if(tempreture != 0){
			rorateAngle = getAngleByTemp(tempreture) + 180;
			currentSelectedTemperature = "" + tempreture;
		}
	}
	
	/**
	 * With '-' shown, onDraw takes the non-numeric path and shows only the unit after the dash.
	 */
	public void powerOff(){
		currentSelectedTemperature = "-";
		temperatureP.setColor(Color.WHITE);
		invalidate();
	}

	public String getCurrentSelectedTemperature() {
		return currentSelectedTemperature;
	}

	public void setCurrentSelectedTemperature(String currentSelectedTemperature){
		this.currentSelectedTemperature = currentSelectedTemperature;
	}

	protected void onDraw(Canvas canvas) {
		// The sweep-in animation of the outer arc starts once, on the first draw, after onMeasure
		// has fixed the geometry.
		if (!isAnimated) {
			isAnimated = true;
			drawArc();
		}

		// 先画外层圆
		if (rectF != null) {
			canvas.drawArc(rectF, 45, sweepAngle, false, outP);
		}

		// 画中间第二层灰色圆
		canvas.drawCircle(centerx, centery, outR2, outP2);
		// 画中间
		canvas.drawCircle(centerx, centery, innerR2, innerP2);
		canvas.drawCircle(centerx, centery, innerR, innerP);

		// 画可以移动的圆
		int outx = (int) (centerx + (Math.cos(Math.toRadians(rorateAngle + 180)) * (innerR + outR2)) / 2);// 此处的Math.cos输入需要是弧度
		int outy = (int) (centery + (Math.sin(Math.toRadians(rorateAngle + 180)) * (innerR + outR2)) / 2);
		int bitmapR = (outR2 - innerR) / 2;
		Paint p = new Paint();
		p.setAntiAlias(true);
		Shader radialGradient = new RadialGradient(outx, outy, (int) (bitmapR * 7D / 6D) + 7, new int[] { Color.WHITE, Color.WHITE, Color.rgb(213, 213, 213), Color.TRANSPARENT }, new float[] { 0f, 0.94f, 0.95f, 1f }, Shader.TileMode.MIRROR);
		p.setAlpha(200);
		p.setShader(radialGradient);
		canvas.drawCircle(outx, outy, (int) (bitmapR * 7D / 6D) + 7, p);
		p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.rgb(220, 220, 220));
		canvas.drawCircle(outx, outy, bitmapR + 3, p);
		p.setColor(Color.rgb(250, 250, 250));
		canvas.drawCircle(outx, outy, bitmapR, p);

		// The pointer image is rotated together with the knob angle on every draw.
		Bitmap bitmap = PngUtils.adjustPhotoRotation(pointer, (int) (point_angle + rorateAngle - 9));

		canvas.drawBitmap(bitmap, outx - bitmap.getWidth() / 2, outy - bitmap.getHeight() / 2, null);

		canvas.drawCircle(centerx, centery, centerR, centerP);
		canvas.drawBitmap(echo, centerx - echo.getWidth() / 2, centery - echo.getHeight() + 10, null);
		canvas.drawBitmap(leaves, centerx - leaves.getWidth() / 2, centery + 30, null);

		String msg = "";
		Paint.FontMetrics fontMetrics = temperatureP.getFontMetrics();
		// A '-' temperature cannot pick a mode by value, so the rule mode or the stored mode is
		// used. If neither exists, the current mode is kept.
		if("-".equals(currentSelectedTemperature)){
			if(TextUtils.isEmpty(ruleMode)){
				String remoteMode = LocalConstant.getInstance(mContext).getLastRemoteMode(mRemoteId);
				if(!TextUtils.isEmpty(remoteMode)){
					mode = remoteMode;
				}
			}else {
				mode = ruleMode;
			}
			setCurrentTempMode();
			msg = ImageLoader.isCTempreture ? currentSelectedTemperature + "℃" : currentSelectedTemperature + "℉";
		}else {
			int temperature = Integer.parseInt(currentSelectedTemperature);
			// Mode order: the rule mode first, then the stored mode on first display only, then
			// the heat or cold decision from SDtemperatureManager for this temperature.
			if(TextUtils.isEmpty(ruleMode)){
				String remoteMode = LocalConstant.getInstance(mContext).getLastRemoteMode(mRemoteId);
				if(isFirstInit && !TextUtils.isEmpty(remoteMode)){
					mode = remoteMode;
				}else if(SDtemperatureManager.getManager(mContext).isHotModel(mRemoteId, temperature)){
					mode = "heat";
				}else {
					mode = "cold";
				}
			}else {
				mode = ruleMode;
			}
			setCurrentTempMode();
			if(ImageLoader.isCTempreture){
				msg = currentSelectedTemperature + "℃";
			}else {
				// Values are kept in Celsius, and Fahrenheit is computed for display only and
				// truncated, so 25 gives 77.
				temperature= (int) (Integer.parseInt(currentSelectedTemperature) * 1.8 + 32);
				msg = temperature + "℉";
			}
			
		}
		float msgWidth = temperatureP.measureText(msg);
		// The text is centred half of innerR above the centre; the ascent and descent terms turn
		// that centre point into a baseline.
		float y = centery - innerR / 2 - fontMetrics.descent + 
				((fontMetrics.descent - fontMetrics.ascent) / 2);
		canvas.drawText(msg, centerx - msgWidth / 2, y - 10, temperatureP);

		Paint p2 = new Paint();
		p2.setColor(Color.rgb(255, 255, 255));
		p2.setAntiAlias(true);
		p2.setStrokeWidth(1);
		p2.setTextSize(DisplayUtil.sp2px(mContext, 15));
		fontMetrics = temperatureP.getFontMetrics();
		float modelWidth = p2.measureText(currentTemperatureModel);
		float modely = centery + innerR / 2 + fontMetrics.descent - ((fontMetrics.descent - fontMetrics.ascent) / 2);
		if(mode.equals("cold")){
			canvas.drawBitmap(cooling, centerx - (cooling.getWidth() + modelWidth)/2, modely + 10, p2);
			canvas.drawText(currentTemperatureModel, centerx - (cooling.getWidth() + modelWidth)/2 + cooling.getWidth() + 5, modely + cooling.getHeight()- 5, p2);
		}else {
			int offsetY = (cooling.getHeight() - heating.getHeight())/2;
			canvas.drawBitmap(heating, centerx - (heating.getWidth() + modelWidth)/2, modely + 10 + offsetY, p2);
			canvas.drawText(currentTemperatureModel, centerx - (cooling.getWidth() + modelWidth)/2 + cooling.getWidth() + 5, modely + cooling.getHeight()- 5, p2);
		}
		// Stores the resolved mode whenever it differs from the stored one, so later draws and the
		// next start use it.
		if(null != mRemoteId && !mode.equals(LocalConstant.getInstance(mContext).getLastRemoteMode(mRemoteId))){
			LocalConstant.getInstance(mContext).setLastRemoteMode(mode, mRemoteId);
		}

	}


	/**
	 * 画出弧形
	 */
	private void drawArc() {
		// The arc bounds use outR around the centre. The arc is drawn from 45 degrees and grows to
		// 270 degrees within 600 ms.
		rectF = new RectF(centerx - outR, centery - outR, centerx + outR, centery + outR);
		ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 270);
		valueAnimator.setDuration(600);
		valueAnimator.setInterpolator(new AccelerateInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				sweepAngle = (Integer) animation.getAnimatedValue();
				invalidate();
			}
		});
		valueAnimator.start();
	}

	/**
	 * 设置当前模式
	 */
	private void setCurrentTempMode() {
		// Any mode other than "cold" is treated as heating for the text colour and the label.
		if(mode.equals("cold")){
			temperatureP.setColor(Color.rgb(0, 90, 255));
			currentTemperatureModel = getResources().getString(R.string.KeyCooling);
		}else {
			temperatureP.setColor(Color.rgb(255, 90, 0));
			currentTemperatureModel = getResources().getString(R.string.KeyHeating);
		}
	}

	public void setRotate(int angle) {
		// The change is relative: drags add their angle deltas, so the knob follows the finger
		// without limits, while the shown temperature is clamped separately.
		this.rorateAngle += angle;
		invalidate();
	}

	public void setData(List<Code> codes) {
		// The code list is not read. Only the pointer and centre icons are decoded here, and
		// onDraw needs all three.
		pointer = BitmapFactory.decodeResource(getResources(), R.mipmap.aico_air_point_appicon);
		echo = BitmapFactory.decodeResource(getResources(), R.mipmap.aico_eco_appicon);
		leaves = BitmapFactory.decodeResource(getResources(), R.mipmap.aico_iconfont_eco);
		point_angle = Math.toDegrees(Math.atan((double) 1 / 3));

	}

	public void outClicked(int angle) {
		// Jumps the knob to the tapped angle, then sends the temperature for that angle.
		rorateAngle = angle + 180;
		touchEnd(angle);

	}



	/**
	 * angle is the quadrant index of a tap inside the inner disk. Only index 1, for touches from
	 * 45 to 134 degrees (around straight down), swaps cold and heat. The new mode is stored first,
	 * then the current temperature is sent again as message 2. Nothing happens while '-' is shown.
	 */
	public void innerClicked(int angle) {
		if(angle == TOUCH_DOWN_IN_CIRCLE_AREA){
			if(!TextUtils.isEmpty(currentSelectedTemperature) && !"-".equals(currentSelectedTemperature)){
				String mode = (this.mode.equals("cold") ? "heat" : "cold");
				LocalConstant.getInstance(mContext).setLastRemoteMode(mode, mRemoteId);
				isFirstInit = false;
				ruleMode = "";
				SDtemperatureManager.getManager(mContext).setModeClicked(true);
				invalidate();
				Message message = new Message();
				message.what = 2;
				message.arg1 = Integer.parseInt(currentSelectedTemperature);
				handler.sendMessage(message);
			}
		}
	}

	public void updateCenterEcoInfo(String temperature) {
		// Integer.valueOf throws NumberFormatException for a non-numeric string such as '-'.
		rorateAngle = getAngleByTemp(Integer.valueOf(temperature)) + 180;
		currentSelectedTemperature = temperature;
		Logger.t("tempview").d("current selected temperature = " + temperature);
		invalidate();
	}

	/**
	 * A tap in the centre circle clears the rule mode and the first-display preference, then sends
	 * message 11 with no arguments.
	 */
	public void centerClicked() {
		isFirstInit = false;
		ruleMode = "";
		SDtemperatureManager.getManager(mContext).setModeClicked(false);
		Message message = new Message();
		message.what = 11;
		handler.sendMessage(message);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The angle and the area are recorded at touch down, and later move and up events are
			// compared against them.
			beginAngle = computeCurrentAngle(event.getX(), event.getY());
			double distance = getDistance(event.getX(), event.getY(), centerx, centery);
			if (distance >= innerR && distance < outR) {
				touchDownInsideArea = TOUCH_DOWN_IN_CIRCLE_AREA;
			}
			touchBegin(beginAngle);
			break;
		case MotionEvent.ACTION_UP:
			// A gesture that never moved more than 5 degrees is a tap. It is routed by distance:
			// centre circle first, then inner disk, then outer ring.
			if (!isRotating) {
				currentAngle = computeCurrentAngle(event.getX(), event.getY());
				Logger.t("airconview").d("angle is " + currentAngle);
				// Brings the rotation built up by drags back into 0..360 before the tap is
				// handled.
				rorateAngle = ajuestRotateAngle(rorateAngle);
				distance = getDistance(event.getX(), event.getY(), centerx, centery);

				if (distance < centerR)// 点擊到中心圆
					centerClicked();
				else if (distance < innerR) {// 点击到list
					int angle;
					// Shifting by 45 centres each quadrant on 0, 90, 180 or 270 degrees. A start
					// of 315 wraps to 360 and gives 4, which is folded back to 0; a start of 80
					// gives 125 / 90 = 1.
					angle = ajuestRotateAngle(beginAngle + 45) / 90;
					if (angle >= 4)
						angle = 0;
					innerClicked(angle);
				} else if (distance < outR) {// 点击到外层环
					outClicked(currentAngle);
				}
			} else {
				// A drag that began in the ring ends by sending the temperature for the last move
				// angle.
				if(touchDownInsideArea == TOUCH_DOWN_IN_CIRCLE_AREA){
					touchEnd(currentAngle);
				}
			}
			isRotating = false;
			beginAngle = 0;
			touchDownInsideArea = TOUCH_DOWN_IN_NONE_AREA;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves over the inner disk, with 10 px of slack, are ignored, so dragging across the
			// middle does not rotate the knob.
			double distance1 = getDistance(event.getX(), event.getY(), centerx, centery) + 10;
			if(distance1 <= innerR){
				return true;
			}
			currentAngle = computeCurrentAngle(event.getX(), event.getY());
			// Once the touch is more than 5 degrees from its start, the gesture counts as a drag
			// until it ends.
			if((currentAngle - beginAngle) > 5 || (currentAngle - beginAngle) < -5){
				isRotating = true;
			}
			int distance2 = currentAngle - beginAngle;
			if(touchDownInsideArea == TOUCH_DOWN_IN_CIRCLE_AREA){
				if(isRotating && ((distance2) > 1 || (distance2) < -1 )){
					setRotate(currentAngle - beginAngle);
					// Resetting the reference angle makes each later setRotate call add only the
					// new delta.
					beginAngle = currentAngle; 
				}
				// The temperature text updates live during the drag, but no message is sent until
				// touch up.
				touchMove(currentAngle);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			isRotating = false;
			beginAngle = 0;
			touchDownInsideArea = TOUCH_DOWN_IN_NONE_AREA;
			break;
		}
		return true;
	}

	public void setHandler(Handler handler, String remoteId) {
		this.handler = handler;
		mRemoteId = remoteId;
	}
	
	// 设置闹钟命令相关数据
	public void setRuleHandler(Handler handler, String remoteId, String temp, String mode) {
		// Rule values must be set before measuring, because onMeasure reads ruleTemp and onDraw
		// prefers a non-empty ruleMode.
		this.handler = handler;
		mRemoteId = remoteId;
		ruleMode = mode;
		ruleTemp = temp;
	}

	private int computeCurrentAngle(float touchx, float touchy) {
		int main_angle;
		float side;
		side = (float) Math.sqrt((touchx - centerx) * (touchx - centerx) + (touchy - centery) * (touchy - centery));
		// acos gives 0..180 from the x offset. Points above the centre are negated and then
		// wrapped, so a touch straight below returns 90 and straight above returns 270. A touch
		// exactly on the centre gives NaN, which casts to 0.
		main_angle = (int) ((Math.acos((touchx - centerx) / side)) * 180d / Math.PI);
		if (touchy < centery)
			main_angle = -main_angle;
		if (main_angle < 0)
			main_angle += 360;
		return main_angle;
	}

	public double getDistance(float touchx, float touchy, float x0, float y0) {
		double x = Math.abs(touchx - x0), y = Math.abs(touchy - y0);
		return Math.sqrt(x * x + y * y);
	}

	public void touchBegin(int angle) {
		Logger.t("sd").d("[touch begin] + " + angle);
	}

	public void touchMove(int angle) {
		currentSelectedTemperature = "" + getCurrentSelectedTemperatureWithAngle(angle);
		invalidate();
	}

	/**
	 * Turns the angle into a value from 16 to 30, clears the rule mode and the first-display flag,
	 * and sends message 2 with the value in arg1.
	 */
	public void touchEnd(int angle) {
		Logger.t("sd").d("[touch end] + " + angle);
		int selected = getCurrentSelectedTemperatureWithAngle(angle);
		isFirstInit = false;
		ruleMode = "";
		SDtemperatureManager.getManager(mContext).setModeClicked(false);
		currentSelectedTemperature = "" + selected;
		invalidate();
		Message message = new Message();
		message.what = 2;
		message.arg1 = selected;
		handler.sendMessage(message);
	}

	public double[] getCentryByAngle() {
		return new double[] { centerx, centery };
	}

	public double[] getDoubleByAngle(int angle) {
		return new double[] { centerx - Math.sin((double) angle) * outR, centery - Math.cos((double) angle) * outR };
	}

	public int ajuestRotateAngle(int angle) {
		// Wraps the angle into 0..360, keeping 360 as it is, so 404 becomes 44 and -30 becomes
		// 330.
		while (angle > 360)
			angle -= 360;
		while (angle < 0)
			angle += 360;
		return angle;
	}

	public int getAngleByTemp(int temp) {
		// Uses 14 degrees per degree Celsius, starting at 90 for 16, so 25 maps to 216 and 30 maps
		// to 286.
		return (int) (90 + (float) 14 * (temp - 16));
	}

	/**
	 * The inverse of getAngleByTemp, truncated and clamped. Below 90 gives 16 and above 290 gives
	 * 30; 216 gives 16 + 126/14 = 25, and 229 still gives 25.
	 */
	public int getCurrentSelectedTemperatureWithAngle(int angle) {
		if(angle < 90){
			return 16;
		}else if(angle > 290){
			return 30;
		}else{
			return (int) (16 + (float) (angle - 90) / 14);
		}
	}
}
