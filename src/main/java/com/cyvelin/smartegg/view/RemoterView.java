/*
 * Draws a round remote-control keypad of a center key, four inner direction keys and an outer ring
 * of up to eight visible keys, and turns touches on it into messages carrying a Code for the
 * Handler given to setHandler. setData sorts the codes by group and order into those rings and
 * colors their icons, and onDraw paints them using radii computed in onMeasure. dispatchTouchEvent
 * works out which ring a touch starts in and its angle, then calls the click, long-press or rotate
 * methods. Taps, holds, swipe-and-hold and dragging the outer ring are tracked through
 * gestureState bit flags and Runnables posted with delays. Every touch path posts to the external
 * handler, so setHandler must run before the first touch.
 */
package com.cyvelin.smartegg.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.ui.UniRemoterActivity;
import com.cyvelin.smartegg.utils.BitmapUtil;
import com.cyvelin.smartegg.utils.DisplayUtil;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.MultiLanguageUtil;
import com.cyvelin.smartegg.utils.PhoneUtils;
import com.cyvelin.smartegg.utils.PngUtils;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class RemoterView extends View {

    private static final String TAG = "RemoterView";
    /**
     * Key under which LocalConstant stores, for each remote, whether the second inner set (orders
     * 20–24) is the active one.
     */
    String remoter_id="";
    /**
     * True from ACTION_DOWN until resetTouchEvent; the delayed long-click checks return early when
     * it is false, so a check that fires after the finger lifts does nothing.
     */
    boolean isMouseDown = false;

    /**
     * Either 10 or 20, choosing the inner key set; onDraw and getInnerCode recompute it from the
     * stored preference and from which sets have keys.
     */
    int innerKeyStart = 10;

    int imagewidth;
    int width;
    int height;
    /**
     * centerx is set to outR rather than to half the width, so the left edge of the outer circle
     * sits at x = 0.
     */
    int centerx;
    int centery;
    /**
     * Last sampled finger position of a touch-mode swipe; set to (-100, -100) on each down and
     * reset, and set to null when a swipe-and-hold ends.
     */
    private Point swipeStopPoint;

    /**
     * Zone of the down event, one of the TOUCH_DOWN_IN_* values; ACTION_UP and ACTION_MOVE branch
     * on it.
     */
    private int touchDownInsideArea;
    /**
     * Set when the first step of startAnimation ends and cleared when the second step reports its
     * start; while set, onDraw shows every inner key highlighted.
     */
    private boolean animationShow = false;
    /**
     * Makes changeMode start the animation only the first time touch mode is switched on.
     */
    private boolean hasChangeMode = false;

    List<Code> allCodes;
    List<Code> outKeys;

    /**
     * One entry per visible outer slot (0 to outRingLength-1), each an index into outKeys;
     * nextRound rewrites entries so a list longer than eight can scroll through the eight slots.
     */
    List<Integer> outKeysToShow = new ArrayList<Integer>();

    /**
     * Gray outer icons keyed by their outKeys index, filled lazily together with the green ones in
     * outSelectBitmapsSparseArray.
     */
    SparseArray<Bitmap> outBitmapSparseArray;


    SparseArray<Bitmap> outSelectBitmapsSparseArray;


    /**
     * The two inner sets, holding group-2 codes with orders 10–14 and 20–24; the order of a code
     * minus 10 or 20 gives its slot, and 0 marks the center key.
     */
    List<Code> innerKeys_10_14;
    List<Code> innerKeys_20_24;
    /**
     * Each bitmap list is parallel to innerKeys_10_14 or innerKeys_20_24, so entry i is the icon
     * of code i in the matching style.
     */
    List<Bitmap> bitmaps_10_14;
    List<Bitmap> bitmaps_20_24;
    List<Bitmap> bitmaps_10_14_selected;
    List<Bitmap> bitmaps_20_24_selected;
    List<Bitmap> bitmaps_10_14_touch;
    List<Bitmap> bitmaps_20_24_touch;
    List<Bitmap> bitmaps_10_14_touch_selected;
    List<Bitmap> bitmaps_20_24_touch_selected;
    Code centerKey;

    /**
     * Radii of the outer ring, the inner direction ring and the center button; all are
     * proportional to the width and set in onMeasure.
     */
    int outR;
    int innerR;
    int centerR;
    /**
     * Angle, 0–359 degrees, of the down point as given by computeCurrentAngle; while the outer
     * ring is dragged it is moved forward to the last angle that caused a rotation.
     */
    int beginAngle;
    int currentAngle;
    /**
     * -99 means nothing is highlighted; selectOutIndex is a 45-degree sector (0–7),
     * selectInnerIndex a direction (0–3), and centerIndex is 0 while the center key is
     * highlighted.
     */
    int selectOutIndex = -99;
    int selectInnerIndex = -99;
    int centerIndex = -99;

    /**
     * Number of visible outer slots, the smaller of outKeys.size() and 8.
     */
    int outRingLength = 0;
    /**
     * Bit flags that are ORed into gestureState while a touch goes on; RECOGNIZED is set together
     * with a BY_HOLD or BY_SWIPE_HOLD flag so ACTION_UP does not also treat the gesture as a tap.
     */
    public static final int GESTURE_STATE_NONE = 0;
    public static final int GESTURE_STATE_DOWN = 1;
    public static final int GESTURE_STATE_MOVE = 1 << 1;
    public static final int GESTURE_STATE_TOLERANCE_MOVE = 1 << 2;
    public static final int GESTURE_STATE_SWIPE = 1 << 3;
    public static final int GESTURE_STATE_RECOGNIZED = 1 << 4;
    public static final int GESTURE_STATE_RECOGNIZED_BY_HOLD = 1<<5;
    public static final int GESTURE_STATE_RECOGNIZED_BY_SWIPE_HOLD = 1<<6;
    /**
     * Rotation of the outer ring in degrees, starting at 45; setRotate adds drag deltas to it
     * without wrapping, and the angle code folds it back into range with ajuestRotateAngle.
     */
    int rorateAngle = 45;



    /**
     * Touch zones. Their values are 0, 1, 2, 3 and 4, so the check "<=
     * TOUCH_DOWN_IN_INNER_CIRCLE_AREA" covers the none, center and inner zones but not the outer
     * ring (3) or the area outside it (4).
     */
    private static final int TOUCH_DOWN_IN_NONE_AREA = 0;
    /**
     * 中间圆
     */
    private static final int TOUCH_DOWN_IN_CENTER_BUTTON_AREA = 1;
    private static final int TOUCH_DOWN_IN_INNER_CIRCLE_AREA = 1<<1;
    private static final int TOUCH_DOWN_IN_GROUP_3_CIRCLE_AREA = 1<<1|1;
    private static final int TOUCH_DOWN_IN_OUTER_CIRCLE_AREA = 1<<2;

    /**
     * Distance in view pixels a finger must travel, from the down point or from the last swipe
     * stop point, before it counts as moved.
     */
    private static final int TOUCH_HOLD_MOVE_TOLERANCE = 18;

    /**
     * Set by setData; until then onDraw skips the inner and center keys.
     */
    boolean getData = false;
    /**
     * Scale applied to the radius of the inner key positions; it is 1 at rest and is animated 0.7
     * → 1.2 → 1 in touch mode.
     */
    private float progress;
    /**
     * Debounce flag; while it is true, outClicked, innerClicked and centerClicked return at once,
     * and clearKey clears it 200 ms after a click.
     */
    boolean isKeyClicked = false;
    /**
     * Set 500 ms after a press outside the outer ring; while it is true, onDraw draws key names
     * instead of icons.
     */
    boolean showText = false;
    /**
     * nextRound does nothing until setOutData has built outKeysToShow.
     */
    boolean outLoad = false;
    boolean group3_move = true;

    /**
     * In touch mode the inner area acts as one large center button, a swipe picks a direction, and
     * different icons are used.
     */
    public boolean touchMode = false;

    /**
     * External handler that receives the IR-code messages and also runs the delayed Runnables of
     * the touch gestures.
     */
    Handler handler;
    /**
     * Compared with "study_test" in isStudyChangeNameCode.
     */
    String mode;

    /**
     * Static, so one time of the last accepted down is shared by every RemoterView.
     */
    private static long lastClickTime;

    /**
     * Drives the local repeat of a held key. Message 1 sends the held inner key and schedules
     * message 1 again in 400 ms while a hold is active, 2 cancels that loop, and 3 and 4 do the
     * same for the center key.
     */
    Handler mHandler = new Handler()

    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Logger.t("keylog").d("get msg 1");
                    if (inInnerLongPressAction || inInnerSwipeAndHoldAction) {
                        Logger.t("keylog").d("inner long click excute");

                        // The repeat runs every 400 ms and clearKey resets isKeyClicked after 200
                        // ms; a click at t is cleared at t+200, so the repeat at t+400 passes the
                        // guard in innerClicked.
                        innerClicked(currentInnerLongClickIndex);
                        mHandler.postDelayed(timerTask, 400);
                    }
                    break;
                case 2:
                    mHandler.removeCallbacks(timerTask);
                    break;
                case 3:
                    if (centreLongClick) {
                        centerClicked();
                        mHandler.postDelayed(timerCentreTask, 400);
                    }
                    break;
                case 4:
                    mHandler.removeCallbacks(timerCentreTask);
                    break;
            }
        }
    };
    /**
     * Closes the 400 ms loop by sending message 1 back to mHandler.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
        }
    };
    Runnable timerCentreTask = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(3);
        }
    };

    /**
     * Posted 10 s after a continuous send starts; if the inner hold is still going it sends the
     * same code again with the ONLY_CONTINUES message id.
     */
    Runnable SendAfter10MTask = new Runnable() {
        @Override
        public void run() {
            if(inInnerLongPressAction||inInnerSwipeAndHoldAction){
                Code innerCode = getInnerCode(currentInnerLongClickIndex);
                if (innerCode != null) {
                    Message message = new Message();

                    message.what = UniRemoterActivity.HANDLER_MESSAGE_ID_ONLY_CONTINUES_RUN_IR_CODE;
                    message.obj = innerCode;
                    handler.sendMessage(message);
                }
            }
        }
    };


    Runnable SendCentreAfter10MTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Removes every highlight after a click and makes the view clickable again; it runs 200 ms
     * after each click.
     */
    Runnable clearKey = new Runnable() {
        @Override
        public void run() {
            if (isKeyClicked) {
                isKeyClicked = false;
                selectInnerIndex = -99;
                selectOutIndex = -99;
                centerIndex=-99;
                invalidate();
            }

        }
    };
    /**
     * True once judgeLongClick has fired, until the hold is released by a move or by
     * resetTouchEvent.
     */
    boolean centreLongClick = false;

    /**
     * Posted 500 ms after a down in the center button, or in the inner area while in touch mode.
     */
    Runnable judgeLongClick = new Runnable() {
        @Override
        public void run() {
            if (!isMouseDown) {
                return;
            }
            // Marks the gesture as recognized so the later ACTION_UP does not fire a center tap as
            // well.
            gestureState = gestureState | GESTURE_STATE_RECOGNIZED_BY_HOLD | GESTURE_STATE_RECOGNIZED;
            centreLongClick = true;
            centerLongClicked();
        }
    };

    boolean inInnerLongPressAction = false;
    /**
     * Posted 500 ms after a down in the inner area outside touch mode.
     */
    Runnable judgeInnerLongClick = new Runnable() {
        @Override
        public void run() {
            if (!isMouseDown) {
                return;
            }
            // The down point is checked again, and only a point between centerR and innerR starts
            // a direction hold.
            double dist = getDistance(centerx, centery, down_x, down_y);
            // 长按点在中间的圆范围内，就返回
            if (dist > centerR && dist <= innerR) {

                gestureState = gestureState | GESTURE_STATE_RECOGNIZED_BY_HOLD | GESTURE_STATE_RECOGNIZED;
                inInnerLongPressAction = true;
                beginInnerLongPress();
            }
        }
    };
    /**
     * Posted 500 ms after a down outside the outer ring; it switches every key to its text label
     * until resetTouchEvent.
     */
    Runnable judgeOutLongClick = new Runnable() {
        @Override
        public void run() {
            if (!showText) {
                showText = true;
                invalidate();
            }
        }
    };

    boolean inInnerSwipeAndHoldAction = false;
    /**
     * Posted 500 ms after a touch-mode swipe pauses; the direction from the down point to the stop
     * point picks which inner key to hold.
     */
    Runnable innerSwipeAndHoldRunnable = new Runnable() {
        @Override
        public void run() {
            if (swipeStopPoint != null) {
                inInnerSwipeAndHoldAction = true;
                gestureState = gestureState | GESTURE_STATE_RECOGNIZED_BY_SWIPE_HOLD | GESTURE_STATE_RECOGNIZED;
                // Direction index 0–3, counted the same way as a tap: right, down, left, up.
                int codeIndex = codeIndexOfGroup2BySwipe(down_x, down_y, swipeStopPoint.x, swipeStopPoint.y);
                Logger.t(TAG).e("innerSwipeAndHoldRunnable : " + codeIndex);
                beginInnerLongClickAtIndex(codeIndex);
            }
        }
    };

    /**
     * Chosen in the begin*LongClick methods from the firmware version; true means the
     * continuous-send messages are used, false means mHandler repeats the key itself.
     */
    boolean eggSupportSendConstantly = false;
    /**
     * Direction index 0–3 of the key being held; getInnerCode and onDraw's highlight read it.
     */
    int currentInnerLongClickIndex = 0;
    /**
     * Coordinates of the last accepted down; they serve as the anchor for swipes, hold checks and
     * tolerance moves.
     */
    float down_x = 0;
    float down_y = 0;
    /**
     * Holds the GESTURE_STATE_* bits of the touch in progress; it is set to DOWN on each accepted
     * down and back to NONE in resetTouchEvent.
     */
    private int gestureState = GESTURE_STATE_NONE;
    Context mContext;
    Paint outP;
    Paint innerP;
    Paint centerP;
    Paint selectOutP;
    Paint selectInnerP;
    Paint lineOutP;
    Paint lineInnerP;
    TextPaint textP;
    Paint.FontMetrics fm;

    Bitmap touchButton;
    Bitmap touchButtonSelected;

    Rect centerRect;

    /**
     * Creates all Paints and the two touch-mode button backgrounds once, so onDraw does not
     * allocate them; the width-based sizes are set later in onMeasure.
     */
    public RemoterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        outP = new Paint();
        outP.setAntiAlias(true);
        outP.setColor(Color.rgb(244, 244, 244));

        innerP = new Paint();
        innerP.setAntiAlias(true);
        innerP.setColor(Color.rgb(44, 48, 66));

        centerP = new Paint();
        centerP.setAntiAlias(true);
        centerP.setColor(Color.rgb(236, 237, 241));

        selectOutP = new Paint();
        selectOutP.setAntiAlias(true);
        selectOutP.setStyle(Paint.Style.FILL);
        selectOutP.setColor(Color.rgb(229, 234, 227));

        selectInnerP = new Paint();
        selectInnerP.setAntiAlias(true);
        selectInnerP.setStyle(Paint.Style.FILL);
        selectInnerP.setColor(Color.rgb(31, 36, 56));

        lineOutP = new Paint();
        lineOutP.setStrokeWidth((float) DisplayUtil.dip2px(mContext, 1));
        lineOutP.setColor(Color.rgb(206, 206, 210));

        lineInnerP = new Paint();
        lineInnerP.setStrokeWidth((float) 5);
        lineInnerP.setColor(Color.rgb(35, 38, 57));


        textP = new TextPaint();
        textP.setTextSize((float) DisplayUtil.sp2px(mContext, 15));
        textP.setAntiAlias(true);
        textP.setColor(Color.rgb(133, 133, 133));
        textP.setTextSize(32);

        fm = textP.getFontMetrics();

        // Background drawn behind the center icon in touch mode: the first when idle, the second
        // while centerIndex is 0.
        touchButton = BitmapFactory.decodeResource(this.getResources(), R.mipmap.touch_button_1);
        touchButtonSelected = BitmapFactory.decodeResource(this.getResources(), R.mipmap.touch_button_2);
        centerRect = new Rect();
    }

    public RemoterView(Context context) {
        this(context, null);

    }

    /**
     * Sizes come from a 375-unit design width; for a width of 750 px, outR = 460, innerR = 290,
     * centerR = 110 and centery is half the height.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // Integer arithmetic, so each radius is rounded down after the multiply.
        outR = (width * 230) / 375;
        innerR = (width * 145) / 375;
        centerR = (width * 55) / 375;

        imagewidth = (width * 50) / 375;

        // The center is outR from the left edge and halfway down the view.
        centerx = outR;
        centery = height / 2;

    }

    /**
     * Called on each rotation step with the sign of the drag; it only changes anything once the
     * outer ring holds more than eight keys.
     */
    public void nextRound(int direction){

        if(!this.outLoad){

            return;

        }

        // With eight keys or fewer every key already has its own slot, so no remapping is done.
        if(outKeys!=null && outKeys.size()>8){



            int index_min = -1;
            int min = 999;

            // Finds the slot whose icon angle, from the same formula onDraw uses, lies nearest to
            // 0 degrees (straight right). That slot is the one whose key is swapped.
            for (int i = 0; i < outRingLength; i++) {
                // With rorateAngle 45, slot 7 gives -382, which folds to 338 and so a distance of
                // 22, while slot 6 gives a distance of 23, so slot 7 is chosen.
                double angle = 22.5 + (-1 * i) * 45 - 135 + rorateAngle;
                int new_angle = Math.abs(ajuestRotateAngle((int) angle));
                // Folds the 0–360 angle into a distance of 0–180 from 0 degrees.
                if (new_angle > 180) {
                    new_angle = 360 - new_angle;
                }
                if (new_angle < min) {
                    index_min = i;
                    min = new_angle;
                }

            }

            Logger.t("keylog").d("min_index = " + index_min);


            // Moving forward, the chosen slot shows the key after the one in the slot before it;
            // moving back, it shows the key before the one in the slot after it. Both wrap around
            // outKeys.
            if(direction>0) {

                int hide_index = 0;

                int last_index = index_min - 1;

                if (last_index < 0) {
                    last_index = outRingLength - 1;
                }

                // Example with 10 keys and outKeysToShow [0..6, 9]: the chosen slot is 7 and slot
                // 6 shows key 6, so slot 7 now shows key 7 in place of 9.
                int previous = this.outKeysToShow.get(last_index);
                hide_index = previous + 1;

                if (hide_index > outKeys.size() - 1) {
                    hide_index = 0;
                }

                Logger.t("keylog").d("hide_index = " + hide_index + "  previous_index = " + previous + "previous = " + last_index);

                // Redraws only when the slot really changes, since this runs on every move event
                // of a drag.
                if (this.outKeysToShow.get(index_min) != hide_index) {
                    this.outKeysToShow.set(index_min, hide_index);
                    this.invalidate();

                }
            }
            else {

                int show_index = 0;

                // The neighbor in the other direction, wrapping from the last slot back to 0.
                int last_index = index_min + 1;

                if (last_index > outRingLength - 1) {
                    last_index = 0;
                }

                // If the next slot shows key 0, the key before it wraps to the last key.
                int next = this.outKeysToShow.get(last_index);
                show_index = next - 1;

                if (show_index < 0) {
                    show_index = outKeys.size() - 1;
                }

                Logger.t("keylog").d("hide_index = " + show_index + "  next_index = " + next);


                if (this.outKeysToShow.get(index_min) != show_index) {
                    this.outKeysToShow.set(index_min, show_index);
                    this.invalidate();

                }
            }

        }


    }


    /**
     * Draws in layers: outer disc with sector lines and highlight, outer icons, inner disc with
     * diagonals and highlight, inner icons, then center disc and center icon. Each layer covers
     * the one before it, so the order of these steps matters.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Only the outer lines and the selected sector are drawn on a rotated canvas; the rotation
        // is undone before the icons, whose positions add rorateAngle themselves so the icons stay
        // upright.
        canvas.rotate(rorateAngle, centerx, centery);
        // Holds sin 45°, about 0.707, used to find the ends of the diagonal sector lines.
        double cos = Math.sin(Math.toRadians(45));//计算的斜线

        // 画外面的大圆
        canvas.drawCircle(centerx, centery, outR, outP);

        canvas.drawLine(centerx, centery - outR, centerx, centery + outR, lineOutP);
        canvas.drawLine(0, centery, 2 * outR, centery, lineOutP);
        canvas.drawLine((float) (centerx - cos * outR), (float) (centery - cos * outR), (float) (centerx + cos * outR), (float) (centery + cos * outR), lineOutP);
        canvas.drawLine((float) (centerx - cos * outR), (float) (centery + cos * outR), (float) (centerx + cos * outR), (float) (centery - cos * outR), lineOutP);
        // 画被选择的外圆

        if (selectOutIndex >= 0) {
            // Selected sectors count clockwise from 225 degrees on the rotated canvas; with
            // rorateAngle 45, sector 0 covers 270–315 degrees on screen.
            canvas.drawArc(new RectF(centerx - outR, centery - outR, centerx + outR, centery + outR), selectOutIndex * 45 + 225, 45, true, selectOutP);
        }

        // Undoes the rotation so the icons stay upright.
        canvas.rotate(0 - rorateAngle, centerx, centery);
        // 画外面的按钮

        int count = outRingLength;

        for (int i = 0; i < count; i++) {

            // Slots are placed counterclockwise, 45 degrees apart, halfway between innerR and
            // outR; with rorateAngle 45, slot 0 sits at -67.5 degrees.
            double angle = 22.5 + (-1 * i) * 45 - 135 + rorateAngle;

            double ax = centerx + Math.cos(Math.toRadians(angle)) * (innerR + outR) / 2;
            double ay = centery + Math.sin(Math.toRadians(angle)) * (innerR + outR) / 2;

            // The slot shows outKeysToShow' entry, not slot i of outKeys, so scrolled keys appear
            // in place.
            int key_show_index = outKeysToShow.get(i);

            if (showText) {
                Code codeOutView = outKeys.get(key_show_index);
                String str;

                if(isStudyChangeNameCode(codeOutView)){
                    str = RunConstant.localeNameOfCopyCode(codeOutView.getCn_name(),codeOutView.getEn_name());
                } else{
                    str = RunConstant.localeNameOfCode(mContext,codeOutView);
                }

                Bitmap mbitmap = ImageLoader.defaultSizeOfIconForKeyText(str, Color.rgb(133, 133, 133));
                mbitmap = scaleBitmap(mbitmap, (outR - innerR) * 2 / 3f);
                canvas.drawBitmap(mbitmap, (float) (ax - mbitmap.getWidth() / 2), (float) (ay - mbitmap.getHeight() / 2), null);

            } else if (i == (selectOutIndex != 0 ? 8 - selectOutIndex : selectOutIndex)) {

                // Sectors count clockwise and slots counterclockwise, so sector s maps to slot 8 -
                // s (sector 0 to slot 0); for example, sector 1 highlights slot 7.
                Bitmap mbitmap = highlightIconOfCodeAtIndex(key_show_index);
                mbitmap = scaleBitmap(mbitmap, (outR - innerR) / 2f);
                canvas.drawBitmap(mbitmap, (float) (ax - mbitmap.getWidth() / 2), (float) (ay - mbitmap.getHeight() / 2), null);


            } else {
                Bitmap mbitmap = iconOfCodeAtIndex(key_show_index);
                mbitmap = scaleBitmap(mbitmap, (outR - innerR) / 2f);
                canvas.drawBitmap(mbitmap, (float) (ax - mbitmap.getWidth() / 2), (float) (ay - mbitmap.getHeight() / 2), null);

            }

        }
        // The inner disc is drawn after the outer icons, which covers anything spilling inward.
        canvas.drawCircle(centerx, centery, innerR, innerP);
        // Outside touch mode, the inner area is split into four 90-degree sectors by the two
        // diagonals.
        if (!touchMode) {
            canvas.drawLine((float) (centerx - cos * innerR), (float) (centery - cos * innerR), (float) (centerx + cos * innerR), (float) (centery + cos * innerR), lineInnerP);
            canvas.drawLine((float) (centerx - cos * innerR), (float) (centery + cos * innerR), (float) (centerx + cos * innerR), (float) (centery - cos * innerR), lineInnerP);


            if (selectInnerIndex >= 0) {

                canvas.drawArc(new RectF(centerx - innerR, centery - innerR, centerx + innerR, centery + innerR), selectInnerIndex * 90 - 45, 90, true, selectInnerP);
            }
        }


        // The stored choice of inner set comes first, but if only one set has keys that set wins;
        // the same rule is applied in getInnerCode.
        if (LocalConstant.getInstance(mContext).getIsSecondInnerCode(remoter_id)) {
            innerKeyStart = 20;
        } else {
            innerKeyStart = 10;

        }

        if (getData && innerKeys_10_14.size() > 0 && (innerKeys_20_24.size() <= 0)) {
            innerKeyStart = 10;

        } else if (getData && innerKeys_10_14.size() <= 0 && (innerKeys_20_24.size() > 0)) {
            innerKeyStart = 20;
        }

        // Inner keys sit halfway between centerR and innerR, times progress, so the animation
        // pushes them out and back.
        if (getData && innerKeyStart == 10) {
            if (innerKeys_10_14.size() >= 1) {
                for (int i = 0; i < innerKeys_10_14.size(); i++) {
                    Code inner = innerKeys_10_14.get(i);
                    // The code with order 10 is the center key and is drawn in the next layer.
                    if (inner.getCode_order() == 10) {
                        continue;
                    }

                    // Angles use the y-up convention (note the minus on y): 11 is up, 12 left, 13
                    // down and 14 right.
                    double angle = (inner.getCode_order() - 10) * 90;
                    double ax = centerx + Math.cos(Math.toRadians(angle)) * (innerR + centerR) / 2 * progress;
                    double ay = centery - Math.sin(Math.toRadians(angle)) * (innerR + centerR) / 2 * progress;
                    if (showText) {
                        String str = RunConstant.localeNameOfCode(mContext,inner);
                        Bitmap bitmap_show = ImageLoader.defaultSizeOfIconForKeyText(str, Color.rgb(133, 133, 133));
                        bitmap_show = scaleBitmap(bitmap_show, (innerR - centerR) * 2 / 3f);
                        canvas.drawBitmap(bitmap_show, (float) (ax - bitmap_show.getWidth() / 2), (float) (ay - bitmap_show.getHeight() / 2), null);

                    } else {

                        // The key is highlighted when it is selected, when it is the key held in
                        // continuous-send mode, or for the whole animation; direction index 0
                        // gives order 3, so code 14 (right) is highlighted.
                        if (inner.getCode_order() - 11 == fromSelectIndexToOrder(selectInnerIndex)||( inInnerLongPressAction || inInnerSwipeAndHoldAction) && eggSupportSendConstantly && inner.getCode_order() - 11 == fromSelectIndexToOrder(currentInnerLongClickIndex) ||animationShow) {
                            Bitmap b;
                            if (touchMode) {
                                // Touch-mode bitmaps were scaled to 40 dp in setData, so only the
                                // other style is scaled to half the ring width here.
                                b = bitmaps_10_14_touch_selected.get(i);
                            }
                            else {
                                b = bitmaps_10_14_selected.get(i);
                                b = scaleBitmap(b,(innerR - centerR) / 2f);
                             }
                            canvas.drawBitmap(b, (float) (ax - b.getWidth() / 2), (float) (ay - b.getHeight() / 2), null);
                        } else {
                            Bitmap b;
                            if (touchMode) {
                                b = bitmaps_10_14_touch.get(i);
                            } else {
                                b = bitmaps_10_14.get(i);
                                b = scaleBitmap(b,(innerR - centerR) / 2f);
                            }
                            canvas.drawBitmap(b, (float) (ax - b.getWidth() / 2), (float) (ay - b.getHeight() / 2), null);
                        }
                    }
                }
            }
        } else if (getData && innerKeyStart == 20) {
            if (innerKeys_20_24.size() >= 1) {
                for (int i = 0; i < innerKeys_20_24.size(); i++) {
                    Code inner = innerKeys_20_24.get(i);
                    if (inner.getCode_order() == 20) {
                        continue;
                    }
                    double angle = (inner.getCode_order() - 20) * 90;
                    double ax = centerx + Math.cos(Math.toRadians(angle)) * (innerR + centerR) / 2 * progress;
                    double ay = centery - Math.sin(Math.toRadians(angle)) * (innerR + centerR) / 2 * progress;
                    if (showText) {
                        String str = RunConstant.localeNameOfCode(mContext,inner);
                        Bitmap bitmap_show = ImageLoader.defaultSizeOfIconForKeyText(str, Color.rgb(133, 133, 133));
                        bitmap_show = scaleBitmap(bitmap_show, (innerR - centerR) * 2 / 3f);
                        canvas.drawBitmap(bitmap_show, (float) (ax - bitmap_show.getWidth() / 2), (float) (ay - bitmap_show.getHeight() / 2), null);

                    } else {
                        if (inner.getCode_order() - 21 == fromSelectIndexToOrder(selectInnerIndex)|| ( inInnerLongPressAction || inInnerSwipeAndHoldAction) && eggSupportSendConstantly && inner.getCode_order() - 21 == fromSelectIndexToOrder(currentInnerLongClickIndex) ||animationShow
                        ) {
                            Bitmap b;
                            if (touchMode) {
                                b = bitmaps_20_24_touch_selected.get(i);
                            }
                            else {
                                b = bitmaps_20_24_selected.get(i);
                                b = scaleBitmap(b,(innerR - centerR) / 2f);
                            }
                            canvas.drawBitmap(b, (float) (ax - b.getWidth() / 2), (float) (ay - b.getHeight() / 2), null);

                        } else {

                            Bitmap b;
                            if (touchMode) {
                                b = bitmaps_20_24_touch.get(i);
                            } else {
                                b = bitmaps_20_24.get(i);
                                b = scaleBitmap(b,(innerR - centerR) / 2f);
                            }
                            canvas.drawBitmap(b, (float) (ax - b.getWidth() / 2), (float) (ay - b.getHeight() / 2), null);
                        }
                    }
                }
            }
        }

        // In touch mode the button background bitmap takes the place of the drawn center disc.
        if (!touchMode) {
            canvas.drawCircle(centerx, centery, centerR, centerP);
        }

        // One Rect is reused as the bounds of the center button so onDraw does not allocate it.
        centerRect.left = centerx - centerR;
        centerRect.top = centery - centerR;
        centerRect.right = centerx + centerR;
        centerRect.bottom = centery + centerR;

        // The center layer looks up the code with order 10 (or 20) and draws nothing if no such
        // code is found.
        if (getData && innerKeyStart == 10) {
            if (innerKeys_10_14.size() >= 1) {
                Code centerCode = null;
                for (int i = 0; i < innerKeys_10_14.size(); i++) {
                    Code inner = innerKeys_10_14.get(i);
                    if(inner.getCode_order() == 10 )
                    {
                        centerCode = innerKeys_10_14.get(i);
                        break;
                    }
                }

                if (showText) {
                    if (centerCode != null) {
                        String str = RunConstant.localeNameOfCode(mContext,centerCode);
                        Bitmap bitmap_show = ImageLoader.defaultSizeOfIconForKeyText(str, Color.rgb(133, 133, 133));
                        bitmap_show = scaleBitmap(bitmap_show, (innerR - centerR) * 2 / 3f);
                        canvas.drawBitmap(bitmap_show, centerx - bitmap_show.getWidth() / 2, centery - bitmap_show.getHeight() / 2, null);
                    }
                } else {
                    if (centerCode != null) {

                        Bitmap b;
                        if(touchMode) {
                            //按钮背景
                            if (centerIndex == 0) {

                                canvas.drawBitmap(touchButtonSelected, null, centerRect, null);
                            } else {

                                canvas.drawBitmap(touchButton, null, centerRect, null);
                            }
                        }

                        //选中图标
                        if (centerIndex == 0) {

                            // The center icon is taken from entry 0 of the bitmap lists, so it
                            // matches the center code only when that code is the first of its set
                            // in the input list.
                            b = touchMode ? bitmaps_10_14_touch_selected.get(0) : bitmaps_10_14_selected.get(0);
                            if(!touchMode){
                                b = scaleBitmap(b,centerR);
                            }
                            canvas.drawBitmap(b, centerx - b.getWidth() / 2, centery - b.getHeight() / 2, null);
                        } else {
                            b = touchMode ? bitmaps_10_14_touch.get(0) : bitmaps_10_14.get(0);
                            if(!touchMode){
                                b = scaleBitmap(b,centerR);
                            }
                            canvas.drawBitmap(b, centerx - b.getWidth() / 2, centery - b.getHeight() / 2, null);
                        }
                    }

                }
            }
        } else if (getData && innerKeyStart == 20) {
            if (innerKeys_20_24.size() >= 1) {
                Code centerCode = null;
                for (int i = 0; i < innerKeys_20_24.size(); i++) {
                    Code inner = innerKeys_20_24.get(i);
                    if(inner.getCode_order() == 20 )
                    {
                        centerCode = innerKeys_20_24.get(i);
                        break;
                    }
                }

                if (showText) {
                    if (centerCode != null) {
                        String str = RunConstant.localeNameOfCode(mContext,centerCode);
                        Bitmap bitmap_show = ImageLoader.defaultSizeOfIconForKeyText(str, Color.rgb(133, 133, 133));
                        bitmap_show = scaleBitmap(bitmap_show, (innerR - centerR) * 2 / 3f);
                        canvas.drawBitmap(bitmap_show, centerx - bitmap_show.getWidth() / 2, centery - bitmap_show.getHeight() / 2, null);
                    }
                } else {
                    if (centerCode != null) {

                        Bitmap b;
                        if(touchMode) {
                            //按钮背景
                            if (centerIndex == 0) {
                                canvas.drawBitmap(touchButtonSelected, null, centerRect, null);
                            } else {
                                canvas.drawBitmap(touchButton, null, centerRect, null);
                            }
                        }

                        //选中图标
                        if (centerIndex == 0) {

                            b = touchMode ? bitmaps_20_24_touch_selected.get(0) : bitmaps_20_24_selected.get(0);
                            if(!touchMode){
                                b = scaleBitmap(b,centerR);
                            }
                            canvas.drawBitmap(b, centerx - b.getWidth() / 2, centery - b.getHeight() / 2, null);
                        } else {
                            b = touchMode ? bitmaps_20_24_touch.get(0) : bitmaps_20_24.get(0);
                            if(!touchMode){
                                b = scaleBitmap(b,centerR);
                            }
                            canvas.drawBitmap(b, centerx - b.getWidth() / 2, centery - b.getHeight() / 2, null);
                        }
                    }

                }
            }
        }
    }

    /**
     * True only in "study_test" mode, for a code outside groups 1 and 2 whose icon
     * MultiLanguageUtil.isMute rejects; such codes are labeled with localeNameOfCopyCode.
     */
    private boolean isStudyChangeNameCode(Code code){

        short code_group = code.getCode_group();


        // Any one of these conditions is enough to keep the normal localized name.
        if(!"study_test".equals(this.mode)||code_group==1||code_group ==2|| MultiLanguageUtil.isMute(code.getIcon())){
            return false;
        }

        return true;

    }

    /**
     * Scales to a square targetSize by targetSize; only the width is compared, and null is
     * returned unchanged.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float targetSize){

        if(bitmap!=null&&bitmap.getWidth()!=targetSize){
            return BitmapUtil.scale(bitmap,targetSize,targetSize);
        } else{
            return bitmap;
        }

    }

    /**
     * Adds a drag delta to the ring rotation; the value is never wrapped here.
     */
    public void setRotate(int rotate) {
        rorateAngle += rotate;
        invalidate();
    }

    /**
     * Runs from setData after outKeys has been recreated, and adds every group-3 code to the outer
     * ring in list order.
     */
    public void setOutData() {

        for (int i = 0; i < allCodes.size(); i++) {

            if (allCodes.get(i).getCode_group() == 3) {


                String outText = RunConstant.localeNameOfCode(mContext, allCodes.get(i));
                Bitmap defaultBitmap = ImageLoader.loadKeyIcon(allCodes.get(i).getIcon(), outText);
                if (defaultBitmap == null) {
                    Bitmap b = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_4444);
                    Canvas mCanvas = new Canvas(b);
                    mCanvas.drawColor(Color.TRANSPARENT);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setColor(Color.GRAY);
                    textPaint.setTextSize(mContext.getResources().getDimension(R.dimen.font_size_5));
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    if (outText == null) {
                        outText = "";
                    }
                    if (outText.length() > 14) {
                        outText = outText.substring(0, 14);
                        outText += "...";
                    }
                    StaticLayout layout = new StaticLayout(outText, textPaint, 180, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, true);
                    mCanvas.save();
                    mCanvas.translate(100, 150);
                    layout.draw(mCanvas);
                    mCanvas.restore();

                }

                // Keys are appended, so the index in outKeys is the position among group-3 codes
                // in allCodes.
                this.outKeys.add(allCodes.get(i));
                Logger.t("keylog").d("goup3 index = " + outKeys.size() + " name = " + allCodes.get(i).getCn_name());
            }
        }


        // A ring of eight slots at most; a longer list is scrolled through them by nextRound.
        this.outRingLength = (outKeys.size() < 8) ? outKeys.size() : 8;

        Logger.t("keylog").d("group3 = " + outKeys.size());

        // Slots start by showing keys 0 to outRingLength-1 in order.
        this.outKeysToShow.clear();
        for (int i = 0; i < this.outRingLength; i++) {
            this.outKeysToShow.add(i);
        }


        // With more than seven keys the last slot shows the last key; slot 7 is next to slot 0, so
        // key 0's neighbors in the list are also neighbors on screen. For 12 keys this gives
        // [0..6, 11].
        if (this.outKeys.size() > 7) {
            this.outKeysToShow.set(7, this.outKeys.size() - 1);
        }

        if (this.outKeys.size() <= 6) {
            this.group3_move = false;
        }
        this.outLoad = true;
    }

    /**
     * 拿到key的图标
     */
    private Bitmap iconOfCodeAtIndex(int index) {

        // Returns null for an index outside outKeys; scaleBitmap then passes the null on.
        if (index < 0 || index >= outKeys.size()) return null;

        Bitmap bitmap = outBitmapSparseArray.get(index);

        // On a miss, both the gray and the green icons are made from the same source and both
        // caches are filled.
        if (bitmap == null) {
            Bitmap selected;
            Code code = outKeys.get(index);
            bitmap = iconOfCode(code);
            selected = bitmap;
            bitmap = PngUtils.changeColor(selected, Color.rgb(133, 133, 133));
            selected = PngUtils.changeColor(selected, Color.rgb(17, 242, 148));
            outBitmapSparseArray.put(index, bitmap);
            outSelectBitmapsSparseArray.put(index, selected);
        }

        return bitmap;
    }

    /**
     * 拿到key高亮的图标
     */
    private Bitmap highlightIconOfCodeAtIndex(int index) {

        // Mirror of iconOfCodeAtIndex: it reads the green cache first and fills both caches on a
        // miss.
        if (index < 0 || index >= outKeys.size()) return null;

        Bitmap bitmap = outSelectBitmapsSparseArray.get(index);

        if (bitmap == null) {

            Code code = outKeys.get(index);
            bitmap = iconOfCode(code);

            Bitmap normal = bitmap;

            bitmap = PngUtils.changeColor(bitmap, Color.rgb(17, 242, 148));
            normal = PngUtils.changeColor(normal, Color.rgb(133, 133, 133));

            outBitmapSparseArray.put(index, normal);
            outSelectBitmapsSparseArray.put(index, bitmap);

        }

        return bitmap;
    }

    /**
     * Uses the key's icon if one can be loaded, otherwise makes a 350 px transparent bitmap
     * holding the key name as text.
     */
    private Bitmap iconOfCode(Code code) {

        if (code == null) return null;

        Bitmap bitmap = null;
        String keyName = null;
        if(isStudyChangeNameCode(code)){
            keyName = RunConstant.localeNameOfCopyCode(code.getCn_name(),code.getEn_name());
        } else{
            keyName = RunConstant.localeNameOfCode(mContext,code);
        }

        bitmap = ImageLoader.loadKeyIcon(code.getIcon(), keyName);

        // Fallback label: the text wraps at 180 px and is centered, drawn from (100, 150).
        if (bitmap == null) {
            Bitmap b = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_4444);
            Canvas mCanvas = new Canvas(b);
            mCanvas.drawColor(Color.TRANSPARENT);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(mContext.getResources().getDimension(R.dimen.font_size_5));
            textPaint.setTextAlign(Paint.Align.LEFT);

            // Names longer than 14 characters are cut to 14 and get "...".
            if (keyName.length() > 14) {
                keyName = keyName.substring(0, 14);
                keyName += "...";
            }

            StaticLayout layout = new StaticLayout(keyName, textPaint, 180, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, true);
            mCanvas.save();
            mCanvas.translate(100, 150);
            layout.draw(mCanvas);
            mCanvas.restore();
            bitmap = b;

        }

        return bitmap;

    }

    /**
     * Switches drawing and touch handling between the two styles.
     */
    public void changeMode(boolean touchMode, boolean isReload) {
        this.touchMode = touchMode;

        // The animation plays only on the first switch into touch mode, and not when isReload is
        // set.
        if (!this.hasChangeMode) {
            if (this.touchMode) {
                this.hasChangeMode = true;
                if (!isReload) {
                    this.startAnimation();
                }
            }
        }


        invalidate();
    }

    /**
     * Rebuilds every key list and bitmap cache from codeList; any earlier caches are replaced, not
     * recycled.
     */
    public void setData(List<Code> codeList) {

        // In touch mode the inner keys animate outward; otherwise they are placed at full radius
        // at once.
        if (this.touchMode) {
            startAnimation();
        } else {
            this.progress = 1;
        }

        this.allCodes = codeList;
        outKeys = new ArrayList<>();
        outBitmapSparseArray = new SparseArray<>();
        outSelectBitmapsSparseArray = new SparseArray<>();
        innerKeys_10_14 = new ArrayList<>();
        innerKeys_20_24 = new ArrayList<>();
        bitmaps_10_14 = new ArrayList<>();
        bitmaps_20_24 = new ArrayList<>();
        bitmaps_10_14_selected = new ArrayList<>();
        bitmaps_20_24_selected = new ArrayList<>();

        bitmaps_10_14_touch = new ArrayList<>();
        bitmaps_20_24_touch = new ArrayList<>();
        bitmaps_10_14_touch_selected = new ArrayList<>();
        bitmaps_20_24_touch_selected = new ArrayList<>();
        // Only group-2 codes are sorted here; group 3 is left to setOutData and other groups are
        // ignored.
        for (int i = 0; i < allCodes.size(); i++) {
            if (allCodes.get(i).getCode_group() == 3) {

            } else if (allCodes.get(i).getCode_group() == 2) {

                Code inner = allCodes.get(i);
                String outText = RunConstant.localeNameOfCode(mContext, inner);
                // Touch-mode icons are first scaled to 40 dp, and onDraw draws them without
                // further scaling.
                float itemWidthScalePixels = DisplayUtil.dip2px(mContext, 40);
                Bitmap bitmap = ImageLoader.loadKeyIcon(inner.getIcon(), outText);
                Bitmap touchModeBitmap = BitmapUtil.scale(bitmap, itemWidthScalePixels,itemWidthScalePixels);



                // Four colorings per icon: gray and green for the normal style, dark and green for
                // touch mode.
                if (allCodes.get(i).getCode_order() >= 10 && allCodes.get(i).getCode_order() <= 14) {
                    innerKeys_10_14.add(allCodes.get(i));
                    bitmaps_10_14.add(PngUtils.changeColor(bitmap, Color.rgb(133, 133, 133)));
                    bitmaps_10_14_selected.add(PngUtils.changeColor(bitmap, Color.rgb(14, 243, 144)));
                    bitmaps_10_14_touch.add(PngUtils.changeColor(touchModeBitmap, Color.rgb(68, 75, 102)));
                    bitmaps_10_14_touch_selected.add(PngUtils.changeColor(touchModeBitmap, Color.rgb(14, 243, 144)));
                } else if (allCodes.get(i).getCode_order() >= 20 && allCodes.get(i).getCode_order() <= 24) {
                    innerKeys_20_24.add(allCodes.get(i));
                    bitmaps_20_24.add(PngUtils.changeColor(bitmap, Color.rgb(133, 133, 133)));
                    bitmaps_20_24_selected.add(PngUtils.changeColor(bitmap, Color.rgb(14, 243, 144)));

                    bitmaps_20_24_touch.add(PngUtils.changeColor(touchModeBitmap, Color.rgb(68, 75, 102)));
                    bitmaps_20_24_touch_selected.add(PngUtils.changeColor(touchModeBitmap, Color.rgb(14, 243, 144)));
                }
            }
        }
        // getData is set before setOutData so the next onDraw draws the inner keys too.
        this.getData = true;
        this.setOutData();
        invalidate();
    }

    /**
     * Index is a clockwise sector 0–7 from ACTION_UP; the key shown in that slot is sent with the
     * RUN_IR_CODE message.
     */
    public void outClicked(int index) {
        if (isKeyClicked) {
            return;
        }
        selectOutIndex = index;
        isKeyClicked = true;
        invalidate();

        // Same sector-to-slot mapping as onDraw: for example, sector 2 becomes slot 6 and so the
        // key in outKeysToShow' entry 6.
        int key_index = index;
        if (outKeys != null) {
            // ring slots are counted in the opposite direction to the drawn keys
            if (key_index != 0) {
                key_index = 8 - key_index;
            }

            // With fewer than eight keys, sectors past the last slot only highlight and send
            // nothing.
            if (key_index < outKeysToShow.size()) {
                key_index = this.outKeysToShow.get(key_index);
                Code code = outKeys.get(key_index);
                Logger.t("keylog").d("key " + code.getCn_name() + " clicked");
                Message message = new Message();
                message.what = UniRemoterActivity.HANDLER_MESSAGE_ID_RUN_IR_CODE;
                message.obj = code;
                handler.sendMessage(message);
            }
        }
        // clearKey is posted even when nothing was sent, so the highlight always clears.
        handler.postDelayed(clearKey, 200);
    }


    /**
     * Applies the same set choice as onDraw and stores it in innerKeyStart, then returns the code
     * for direction index 0–3, or null.
     */
    public Code getInnerCode(int index) {
        invalidate();

        if (LocalConstant.getInstance(mContext).getIsSecondInnerCode(remoter_id)) {
            innerKeyStart = 20;
        } else {
            innerKeyStart = 10;
        }

        if (innerKeys_10_14.size() > 0 && (innerKeys_20_24.size() <= 0)) {
            innerKeyStart = 10;

        } else if (innerKeys_10_14.size() <= 0 && (innerKeys_20_24.size() > 0)) {
            innerKeyStart = 20;
        }

        if (innerKeyStart == 10) {

            if (innerKeys_10_14 != null) {
                for (Code code : innerKeys_10_14) {
                    // Index 0 gives order 3 and so code 14 (right); index 3 gives code 11 (up).
                    if (code.getCode_order() == fromSelectIndexToOrder(index) + 11) {
                        return code;
                    }
                }
            }
        } else if (innerKeyStart == 20) {
            if (innerKeys_20_24 != null) {
                for (Code code : innerKeys_20_24) {
                    if (code.getCode_order() == fromSelectIndexToOrder(index) + 21) {
                        return code;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sends the code for direction index 0–3 from the set last chosen in innerKeyStart; this
     * method does not recompute the set.
     */
    public void innerClicked(int index) {

        Logger.t("keylog").e("inner click " + index);

        // Blocks a second click until clearKey runs 200 ms later; the 400 ms repeat depends on
        // that gap.
        if (isKeyClicked) {
            return;
        }
        selectInnerIndex = index;
        isKeyClicked = true;
        invalidate();

        if (innerKeyStart == 10) {

            if (innerKeys_10_14 != null) {
                for (Code code : innerKeys_10_14) {
                    // Uses the same order mapping as getInnerCode, so a tap, a hold and a swipe on
                    // one direction all send the same code.
                    if (code.getCode_order() == fromSelectIndexToOrder(selectInnerIndex) + 11) {
                        Message message = new Message();
                        message.what = UniRemoterActivity.HANDLER_MESSAGE_ID_RUN_IR_CODE;
                        message.obj = code;
                        handler.sendMessage(message);
                        break;
                    }
                }
            }
        } else if (innerKeyStart == 20) {
            if (innerKeys_20_24 != null) {

                for (Code code : innerKeys_20_24) {
                    if (code.getCode_order() == fromSelectIndexToOrder(selectInnerIndex) + 21) {
                        Message message = new Message();
                        message.what = UniRemoterActivity.HANDLER_MESSAGE_ID_RUN_IR_CODE;
                        message.obj = code;
                        handler.sendMessage(message);
                        break;
                    }
                }
            }
        }
        // Posted on the external handler.
        handler.postDelayed(clearKey, 200);
    }

    /**
     * Sends the center code only when the first entry of the active set has order 10 or 20.
     */
    public void centerClicked() {
        if (isKeyClicked) {
            return;
        }

        centerIndex = 0;
        isKeyClicked = true;
        invalidate();

        if (innerKeyStart == 10) {

            if (innerKeys_10_14 != null) {

                if (innerKeys_10_14.size() >= 1 && innerKeys_10_14.get(0).getCode_order() == 10) {
                    Code code = innerKeys_10_14.get(0);
                    Message message = new Message();

                    message.what = UniRemoterActivity.HANDLER_MESSAGE_ID_RUN_IR_CODE;
                    message.obj = code;
                    handler.sendMessage(message);
                }
            }
        } else if (innerKeyStart == 20) {
            if (innerKeys_20_24 != null) {

                if (innerKeys_20_24.size() >= 1 && innerKeys_20_24.get(0).getCode_order() == 20) {
                    Code code = innerKeys_20_24.get(0);
                    Message message = new Message();

                    message.what = UniRemoterActivity.HANDLER_MESSAGE_ID_RUN_IR_CODE;
                    message.obj = code;
                    handler.sendMessage(message);
                }
            }
        }
        handler.postDelayed(clearKey, 200);
    }

    /**
     * Returns the center code under the same rule as centerClicked, or null.
     */
    public Code getCentreCode() {
        invalidate();

        if (innerKeyStart == 10) {

            if (innerKeys_10_14 != null) {

                if (innerKeys_10_14.size() >= 1 && innerKeys_10_14.get(0).getCode_order() == 10) {
                    return innerKeys_10_14.get(0);
                }
            }
        } else if (innerKeyStart == 20) {
            if (innerKeys_20_24 != null) {

                if (innerKeys_20_24.size() >= 1 && innerKeys_20_24.get(0).getCode_order() == 20) {
                    return innerKeys_20_24.get(0);
                }
            }
        }
        return null;
    }

    /**
     * A long press on the center swaps to the other inner set when it has keys, stores that choice
     * per remote and vibrates; when there is nothing to swap to, it starts repeating the center
     * key.
     */
    public void centerLongClicked() {
        // Either branch runs only if the set it swaps to is not empty, so with a single set the
        // long press always repeats.
        if (innerKeyStart == 10 && innerKeys_20_24.size() > 0) {
            LocalConstant.getInstance(mContext).setIsSecondInnerCode(remoter_id,true);
            innerKeyStart = 20;
            PhoneUtils.Vibrate(mContext, 200, LocalConstant.getInstance(mContext).getKeys());
        } else if (innerKeyStart == 20 && innerKeys_10_14.size() > 0) {
            LocalConstant.getInstance(mContext).setIsSecondInnerCode(remoter_id, false);
            innerKeyStart = 10;
            PhoneUtils.Vibrate(mContext, 200, LocalConstant.getInstance(mContext).getKeys());
        } else {
            // Reached only when the other set is empty.
            beginCentreLongClick();
        }
        invalidate();
    }

    /**
     * Uses the same angle-to-direction mapping as a tap in ACTION_UP.
     */
    public void beginInnerLongPress() {
        // The down point's angle: 0 right, 90 down, 180 left, 270 up.
        int angle = computeCurrentAngle(down_x, down_y);
        // 上下左右矫正
        angle = ajuestRotateAngle(angle + 45);
        // Adding 45 centers each quarter on a boundary; an angle of 100 (below center) becomes 145
        // and so index 1, down.
        int index = angle / 90;
        // ajuestRotateAngle can return 360, which gives index 4; that is the right-hand quarter
        // again, so it folds to 0.
        index = index >= 4 ? 0 : index;
        beginInnerLongClickAtIndex(index);
    }

    /**
     * Starts holding one inner key, either by repeating it locally or by asking for a continuous
     * send.
     */
    public void beginInnerLongClickAtIndex(int index) {


        // The firmware version string is parsed as a decimal integer and compared with 0x83; an
        // empty version chooses the local repeat.
        if (!TextUtils.isEmpty(AIBLEService.instance.getFirmwareVersion()) && Integer.parseInt(AIBLEService.instance.getFirmwareVersion()) >= 0x83) {
            eggSupportSendConstantly = true;
        } else {
            eggSupportSendConstantly = false;
        }

        currentInnerLongClickIndex = index >= 4 ? 0 : index;

        if (!eggSupportSendConstantly) {

            // Message 1 sends the key at once and then every 400 ms until message 2 arrives.
            mHandler.sendEmptyMessage(1);
            // RunConstant.longTouchSendMode is turned on 250 ms after the hold starts.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RunConstant.longTouchSendMode = true;
                }
            }, 250);

        } else {
            // A single message starts the continuous send; realseInnerLongClick stops it with a
            // STOP message.
            Code innerCode = getInnerCode(currentInnerLongClickIndex);
            if (innerCode != null) {
                Message message = new Message();

                message.what = UniRemoterActivity.HANDLER_MESSAGE_ID_CONTINUES_RUN_IR_CODE;
                message.obj = innerCode;
                handler.sendMessage(message);
            }
            // After 10 s the same code is sent again if the hold is still going; release cancels
            // this.
            mHandler.postDelayed(SendAfter10MTask,10000);

            invalidate();
        }
    }


    /**
     * Center-key counterpart of beginInnerLongClickAtIndex, using messages 3 and 4 and
     * RunConstant.centreLongTouchSendMode.
     */
    public void beginCentreLongClick() {

        if (!TextUtils.isEmpty(AIBLEService.instance.getFirmwareVersion()) && Integer.parseInt(AIBLEService.instance.getFirmwareVersion()) >= 0x83) {
            eggSupportSendConstantly = true;
        } else {
            eggSupportSendConstantly = false;
        }

        if (!eggSupportSendConstantly) {

            mHandler.sendEmptyMessage(3);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RunConstant.centreLongTouchSendMode = true;
                }
            }, 250);

        } else {
            Code centreCode = getCentreCode();
            if (centreCode != null) {
                Message message = new Message();

                message.what = UniRemoterActivity.HANDLER_MESSAGE_ID_CONTINUES_RUN_IR_CODE;
                message.obj = centreCode;
                handler.sendMessage(message);
            }
            mHandler.postDelayed(SendCentreAfter10MTask,10000);

            invalidate();
        }
    }

    /**
     * Ends an inner hold in whichever of the two modes it was started in, which
     * eggSupportSendConstantly still holds.
     */
    public void realseInnerLongClick() {
        RunConstant.longTouchSendMode = false;
        Logger.t("keylog").d("inner long click release");
        mHandler.removeCallbacks(SendAfter10MTask);
        // Message 2 cancels the pending 400 ms repeat.
        if (!eggSupportSendConstantly) {
            mHandler.sendEmptyMessage(2);
        } else {
            handler.sendEmptyMessage(UniRemoterActivity.HANDLER_MESSAGE_ID_STOP_CONTINUES_RUN_IR_CODE);
            invalidate();
        }
    }


    /**
     * Ends a center hold in the mode chosen when it began.
     */
    public void releaseCentreLongClick() {
        RunConstant.centreLongTouchSendMode = false;
        mHandler.removeCallbacks(SendAfter10MTask);
        if (!eggSupportSendConstantly) {
            mHandler.sendEmptyMessage(4);
        } else {
            handler.sendEmptyMessage(UniRemoterActivity.HANDLER_MESSAGE_ID_STOP_CONTINUES_RUN_IR_CODE);
            invalidate();

        }
    }


    /**
     * All touch handling is done here and true is returned, so the view keeps getting every event
     * of a gesture it accepted.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Logger.t(TAG).d("MotionEvent e:" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down within 200 ms of the last accepted down is rejected; returning false from
                // a down means no later events of that gesture reach this view.
                if (isFastDoubleClick()) {
                    resetTouchEvent();
                    return false;
                }
                // The stop point is moved far off screen, so the first swipe comparison counts as
                // movement.
                resetSwipeStopPoint();
                gestureState = GESTURE_STATE_DOWN;

                // Taps use this angle unchanged; drags on the outer ring move it forward.
                beginAngle = computeCurrentAngle(event.getX(), event.getY());
                isMouseDown = true;
                down_x = event.getX();
                down_y = event.getY();

                Logger.t(TAG).d("MotionEvent.ACTION_DOWN beginAngle:" + beginAngle + " | (" + down_x + ", " + down_y + ") | touchMode:" + touchMode);

                // Zones by distance from the center: outR or more is outside the ring, up to
                // centerR is center, up to innerR is inner, anything else is the outer key ring.
                double distance = getDistance(event.getX(), event.getY(), centerx, centery);
                if (distance >= outR) {
                    touchDownInsideArea = TOUCH_DOWN_IN_OUTER_CIRCLE_AREA;
                    handler.postDelayed(judgeOutLongClick, 500);
                } else if (distance <= centerR) {
                    touchDownInsideArea = TOUCH_DOWN_IN_CENTER_BUTTON_AREA;
                    handler.postDelayed(judgeLongClick, 500);
                } else if (distance <= innerR) {
                    touchDownInsideArea = TOUCH_DOWN_IN_INNER_CIRCLE_AREA;
                    // In touch mode the whole inner area is one button, so it gets the center
                    // long-press check.
                    if (touchMode) {
                        handler.postDelayed(judgeLongClick, 500);
                    } else {
                        handler.postDelayed(judgeInnerLongClick, 500);
                    }
                } else {
                    touchDownInsideArea = TOUCH_DOWN_IN_GROUP_3_CIRCLE_AREA;
                }

                break;
            case MotionEvent.ACTION_UP://1
                // A tap is handled only when no hold was recognized and the finger stayed within
                // TOUCH_HOLD_MOVE_TOLERANCE.
                if ((gestureState & GESTURE_STATE_RECOGNIZED) != GESTURE_STATE_RECOGNIZED) {
                    if ((gestureState & GESTURE_STATE_TOLERANCE_MOVE) != GESTURE_STATE_TOLERANCE_MOVE) {
                        if (touchDownInsideArea == TOUCH_DOWN_IN_CENTER_BUTTON_AREA) {
                            centerClicked();
                        } else if (touchDownInsideArea == TOUCH_DOWN_IN_INNER_CIRCLE_AREA) {
                            if (touchMode) {
                                centerClicked();
                            } else {
                                // Same mapping as beginInnerLongPress: 0 right, 1 down, 2 left, 3
                                // up.
                                int angle = ajuestRotateAngle(beginAngle + 45);
                                int index = angle / 90;
                                index = index >= 4 ? 0 : index;
                                innerClicked(index);
                            }
                        } else if (touchDownInsideArea == TOUCH_DOWN_IN_GROUP_3_CIRCLE_AREA) {
                            // Outer sectors are 45 degrees wide, counted from 225 degrees plus the
                            // ring rotation, matching the arc in onDraw.
                            int boundary_angle = 45;
                            // With rorateAngle 45, a tap at 300 gives 300 - 45 - 225 = 30, sector
                            // 0; a tap at 90 gives -180, folded to 180, sector 4.
                            int angle = ajuestRotateAngle(beginAngle - rorateAngle - 225);
                            int index = angle / boundary_angle;
                            index = index >= 8 ? 0 : index;
                            outClicked(index);
                        }
                    } else {
                        // A moved touch that was not recognized sends a direction only in touch
                        // mode, and only if it went at least centerR in x or y.
                        if (touchMode) {
                            float x = event.getX();
                            float y = event.getY();
                            float base = centerR;
                            // Covers the center and inner zones; moves that start on the outer
                            // ring are rotations and send nothing here.
                            if (touchDownInsideArea <= TOUCH_DOWN_IN_INNER_CIRCLE_AREA) {
                                float dx = down_x - x;
                                float dy = down_y - y;
                                // Each axis is tested on its own, so a swipe of centerR along
                                // either one is enough.
                                if (Math.abs(dx) >= base || Math.abs(dy) >= base) {
                                    innerClicked(codeIndexOfGroup2BySwipe(down_x, down_y, x, y));
                                }
                            }
                        }
                    }
                }
                // resetTouchEvent also ends any hold still running when the finger lifts.
                beginAngle = 0;
                resetTouchEvent();
                break;
            case MotionEvent.ACTION_MOVE://2
                // MOVE is set on every move event; the tolerance flag below is set once and stays
                // for the rest of the gesture.
                gestureState |= GESTURE_STATE_MOVE;

                // After the first time the tolerance is passed, the distance is not measured
                // again.
                boolean toleranceMoved = (gestureState & GESTURE_STATE_TOLERANCE_MOVE) == GESTURE_STATE_TOLERANCE_MOVE;
                if (!toleranceMoved) {
                    double distanceMove = getDistance(event.getX(), event.getY(), down_x, down_y);
                    if (distanceMove >= TOUCH_HOLD_MOVE_TOLERANCE) {
                        toleranceMoved = true;
                        gestureState |= GESTURE_STATE_TOLERANCE_MOVE;
                    }
                }

                // Dragging on the outer ring rotates it by the change in angle since beginAngle.
                if (touchDownInsideArea == TOUCH_DOWN_IN_GROUP_3_CIRCLE_AREA) {
                    if (toleranceMoved) {
                        int movedAngel = computeCurrentAngle(event.getX(), event.getY());
                        // angleDiff is the difference of two 0-360 readings from
                        // computeCurrentAngle, brought into -180 to 180.
                        int angleDiff = movedAngel - beginAngle;
                        // Crossing the 0/360 line would give a jump of nearly 360; from 350 to 5
                        // the raw -345 becomes +15.
                        if (angleDiff > 180) {
                            angleDiff -= 360;
                        } else if (angleDiff < -180) {
                            angleDiff += 360;
                        }
                        // beginAngle moves forward only when a rotation happened, so changes of 1
                        // degree or less add up across events.
                        if (rotateGroup3Keys(angleDiff)) {
                            beginAngle = movedAngel;
                        }
                    }
                } else if (touchDownInsideArea <= TOUCH_DOWN_IN_INNER_CIRCLE_AREA) {
                    // Once the finger has moved, pending hold checks are dropped and an active
                    // inner or center hold is ended.
                    if (toleranceMoved) {
                        handler.removeCallbacks(judgeLongClick);
                        handler.removeCallbacks(judgeInnerLongClick);
                        if (inInnerLongPressAction) {
                            realseInnerLongClick();
                            inInnerLongPressAction = false;
                        }
                        if (centreLongClick) {
                            releaseCentreLongClick();
                            centreLongClick = false;
                        }
                    }

                    // The swipe-and-hold is tracked in touch mode when no other hold was
                    // recognized, or when the recognized hold is itself a swipe-hold.
                    if (touchMode && ((gestureState & GESTURE_STATE_RECOGNIZED) != GESTURE_STATE_RECOGNIZED || (gestureState & GESTURE_STATE_RECOGNIZED_BY_SWIPE_HOLD) == GESTURE_STATE_RECOGNIZED_BY_SWIPE_HOLD)) {
                        float base = centerR;
                        float offsetInX = down_x - event.getX();
                        float offsetInY = down_y - event.getY();

                        // The swipe counts only after moving centerR from the down point in x or
                        // y; moving back inside that square cancels it below.
                        if (Math.abs(offsetInX) >= base || Math.abs(offsetInY) >= base) {

                            // swipeStopPoint is null after a swipe-hold has ended; further moves
                            // do nothing until the finger comes back inside the square.
                            if (swipeStopPoint != null) {
                                int lastX = swipeStopPoint.x;
                                int lastY = swipeStopPoint.y;

                                double lastMoveOffset = getDistance(event.getX(), event.getY(), lastX, lastY);

                                // Moving TOUCH_HOLD_MOVE_TOLERANCE or more from the last stop
                                // point means the finger is still sliding.
                                if (lastMoveOffset >= TOUCH_HOLD_MOVE_TOLERANCE) {
                                    // A slide during an active swipe-hold ends it and clears the
                                    // stop point, so no new hold timer is started for this swipe.
                                    if (inInnerSwipeAndHoldAction) {
                                        inInnerSwipeAndHoldAction = false;
                                        gestureState &= ~GESTURE_STATE_SWIPE;
                                        swipeStopPoint = null;
                                        realseInnerLongClick();
                                    } else {
                                        swipeStopPoint = new Point((int) event.getX(), (int) event.getY());
                                    }
                                    handler.removeCallbacks(innerSwipeAndHoldRunnable);

                                    if (swipeStopPoint != null) {
                                        handler.postDelayed(innerSwipeAndHoldRunnable, 500);
                                        gestureState |= GESTURE_STATE_SWIPE;
                                    }
                                } else {
                                    // The finger is resting near the stop point, so the point is
                                    // updated and the 500 ms hold timer is started once.
                                    swipeStopPoint = new Point((int) event.getX(), (int) event.getY());
                                    if (!inInnerSwipeAndHoldAction) {
                                        inInnerSwipeAndHoldAction = true;
                                        handler.removeCallbacks(innerSwipeAndHoldRunnable);
                                        if (swipeStopPoint != null) {
                                            handler.postDelayed(innerSwipeAndHoldRunnable, 500);
                                            gestureState |= GESTURE_STATE_SWIPE;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Inside the square again: any swipe in progress is cancelled and an
                            // active swipe-hold is released.
                            if ((gestureState & GESTURE_STATE_SWIPE) == GESTURE_STATE_SWIPE) {
                                gestureState &= ~GESTURE_STATE_SWIPE;
                                swipeStopPoint = null;
                                handler.removeCallbacks(innerSwipeAndHoldRunnable);

                                if (inInnerSwipeAndHoldAction) {
                                    inInnerSwipeAndHoldAction = false;
                                    realseInnerLongClick();
                                }
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetTouchEvent();
                break;
        }
        // Also true for an ACTION_UP or ACTION_MOVE that arrives without an accepted down.
        return true;
    }


    /**
     * Picks a direction from the angle of the line from the down point to the end point, in screen
     * coordinates with y down, giving 0 right, 1 down, 2 left, 3 up as a tap does.
     */
    private int codeIndexOfGroup2BySwipe(float downX, float dowY, float upX, float upY) {
        int angle = getRotationBetweenLines(downX, dowY, upX, upY);
        // Exactly 45 and 315 belong to right, 135 and 225 to left.
        if ((angle >= 0 && angle <= 45) || (angle >= 315 && angle <= 360)) {
            return 0;
        } else if (angle > 45 && angle < 135) {
            return 1;
        } else if (angle >= 135 && angle <= 225) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Ends the gesture: clears the flags, cancels every pending check, releases all holds and
     * hides the text labels.
     */
    private void resetTouchEvent() {
        gestureState = GESTURE_STATE_NONE;
        handler.removeCallbacks(judgeLongClick);
        handler.removeCallbacks(judgeInnerLongClick);
        handler.removeCallbacks(judgeOutLongClick);
        handler.removeCallbacks(innerSwipeAndHoldRunnable);
        if (inInnerLongPressAction) {
            realseInnerLongClick();
            inInnerLongPressAction = false;
        }
        if (centreLongClick) {
            releaseCentreLongClick();
            centreLongClick = false;
        }
        // Key names shown after a press outside the ring go away when the touch ends.
        if (showText) {
            showText = false;
            invalidate();

        }
        if (inInnerSwipeAndHoldAction) {
            realseInnerLongClick();
            inInnerSwipeAndHoldAction = false;
        }
        isMouseDown = false;
        resetSwipeStopPoint();
    }

    /**
     * (-100, -100) is at least 141 px from any point in the view, which is more than the 18 px
     * tolerance.
     */
    private void resetSwipeStopPoint() {
        swipeStopPoint = new Point(-100, -100);
    }

    /**
     * Rotation is allowed only with more than six outer keys and a change larger than 1 degree;
     * returns whether it rotated.
     */
    private boolean rotateGroup3Keys(int angleDiff) {
        if (outKeys != null && outKeys.size() > 6) {
            // Changes of plus or minus 1 degree are ignored so that small jitter does not scroll
            // the keys.
            if (angleDiff > 1 || angleDiff < -1) {
                this.nextRound(angleDiff >= 0 ? 1 : -1);
                setRotate(angleDiff);
                return true;
            }
        }

        return false;
    }

    /**
     * id is the key for the per-remote inner-set choice, and mode is checked against "study_test".
     */
    public void setHandler(Handler handler, String id, String mode) {

        this.handler = handler;
        remoter_id = id;
        this.mode = mode;
    }

    /**
     * Angle of (x, y) around the view center in degrees 0–359, clockwise from the right in screen
     * coordinates; a point straight above the center gives 270.
     */
    private int computeCurrentAngle(float x, float y) {
        float len = (float) Math.sqrt((x - centerx) * (x - centerx) + (y - centery) * (y - centery));
        double cos = (x - centerx) / len;
        // acos gives 0–180 only, so the side above the center is set apart below; the cast
        // truncates. At the exact center, len is 0 and the NaN result casts to 0.
        int angle = (int) (Math.acos(cos) * 180 / Math.PI);
        // Above the center the angle is made negative, then moved into 180–360.
        if (y < centery) {
            angle = -angle;
        }
        if (angle < 0) {
            angle = 360 + angle;
        }
        return angle;
    }

    /**
     * Plain Euclidean distance in view pixels.
     */
    public double getDistance(float x, float y, float curX, float curY) {
        double absX = Math.abs(x - curX);
        double absY = Math.abs(y - curY);
        return Math.sqrt(absX * absX + absY * absY);
    }


    /**
     * Recycles the cached outer icons and the normal-style inner icons; the touch-mode lists and
     * the button backgrounds are left alone.
     */
    public void recyle() {

        // Any exception stops the recycling and is swallowed.
        try {
            for (int i = 0; i < outBitmapSparseArray.size(); i++) {

                Bitmap bitmap = outBitmapSparseArray.valueAt(i);

                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            }


            for (int i = 0; i < outSelectBitmapsSparseArray.size(); i++) {

                Bitmap bitmap = outSelectBitmapsSparseArray.valueAt(i);

                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            }

            for (Bitmap bitmap : bitmaps_10_14) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            for (Bitmap bitmap : bitmaps_20_24) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            for (Bitmap bitmap : bitmaps_10_14_selected) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            for (Bitmap bitmap : bitmaps_20_24_selected) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            return;

        }

    }

    public double[] getDoubleByAngle(int angle) {
        double[] result = new double[2];
        result[0] = (double) centerx - Math.sin(angle) * outR;
        result[1] = (double) centery - Math.cos(angle) * outR;
        return result;
    }

    /**
     * Position of an inner key at a given angle in degrees, with y up as in onDraw at progress 1.
     */
    public double[] getinnerByAngle(int angle) {
        double[] result = new double[2];
        result[0] = (double) centerx + Math.cos(Math.toRadians(angle)) * (innerR + centerR) / 2;
        result[1] = (double) centery - Math.sin(Math.toRadians(angle)) * (innerR + centerR) / 2;
        return result;
    }

    /**
     * Returns the view center.
     */
    public double[] getCentryByAngle() {
        double[] result = new double[2];
        result[0] = (double) centerx;
        result[1] = (double) centery;
        return result;
    }

    /**
     * Point at the given angle in degrees, with y up, at a radius of outR + centerR.
     */
    public double[] getOutByAngle(int angle) {
        double[] result = new double[2];
        result[0] = (double) centerx + Math.cos(angle * Math.PI / 180) * (outR + centerR);
        result[1] = (double) centery - Math.sin(angle * Math.PI / 180) * (outR + centerR);
        return result;
    }

    /**
     * Accepts a down and records its time unless it comes less than 200 ms after the last accepted
     * one; rejected downs do not move the time.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A difference of zero or less, from the same millisecond or the clock going back, is not
        // counted as a fast repeat.
        if (0 < timeD && timeD < 200) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Direction from the first point to the second in degrees 0–360, with y growing downward.
     */
    public static int getRotationBetweenLines(float centerX, float centerY, float xInView, float yInView) {
        double rotation = 0;

        // atan2 returns -180 to 180 degrees after conversion; negative values are moved up by 360.
        rotation = Math.atan2(yInView - centerY, xInView - centerX);
        rotation = rotation / Math.PI * 180;

        if (rotation < 0) { // 根据角度把坐标象限扩展到360度
            rotation += 360;
        }

        return (int) rotation;
    }


    /**
     * ObjectAnimator in startAnimation calls this through the "progress" property name.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Chains two steps: progress goes 0.7 → 1.2 over 1200 ms, then from the first step's end,
     * after a 200 ms delay, 1.2 → 1 over 500 ms.
     */
    private void startAnimation() {
        // This animator and the next both drive setProgress; only the first is started here.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "progress", new float[]{0.7f, 1.2f});
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "progress", new float[]{1.2f, 1f});
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The second step is started from here, so it always follows the first.
                animationShow = true;
                animator2.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationShow = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator1.setDuration(1200);
        animator2.setDuration(500);

        animator1.start();
        // Set after the first step is started but before the second one is, so the delay applies
        // when onAnimationEnd starts it.
        animator2.setStartDelay(200);

    }

    /**
     * 矫正角度
     */
    public int ajuestRotateAngle(int beginAngle) {
        // Folds the angle into 0–360; 360 itself is kept, which is why callers map index 4 back to
        // 0.
        int angle = beginAngle;
        while (angle > 360) {
            angle -= 360;
        }

        while (angle < 0) {
            angle += 360;
        }

        return angle;

    }

    /**
     * Turns direction index 0–3 into an order offset 3–0 (added to 11 or 21 by callers), so 0
     * becomes order 14 or 24; any other index gives -1.
     */
    public int fromSelectIndexToOrder(int selectIndex) {

        int order = -1;

        switch (selectIndex) {
            case 0:
                order = 3;
                break;
            case 1:
                order = 2;
                break;
            case 2:
                order = 1;
                break;
            case 3:
                order = 0;
                break;
        }
        return order;
    }


}
