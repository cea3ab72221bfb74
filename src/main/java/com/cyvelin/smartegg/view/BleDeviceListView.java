/*
 * Draws a radar-style scan screen: three concentric discs centred on a bottom corner, a phone
 * bitmap in that corner, and one egg bitmap per scanned device on a ring chosen by signal
 * strength. Devices arrive through addDevice and add, which merge them by MAC address into the
 * shared devices list and queue a refresh message. A timer also posts that message every 3
 * seconds, and the handler sorts the list, or clears it when Bluetooth is off, before redrawing.
 * onDraw stores each egg's x/y, and the touch code reuses those coordinates to select an egg, show
 * its label box and send its MAC on a box tap.
 */
package com.cyvelin.smartegg.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.bluetooth.DeviceBean;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.utils.BitmapUtil;
import com.cyvelin.smartegg.utils.DisplayUtil;
import com.cyvelin.smartegg.utils.MultiLanguageUtil;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 这个是蓝牙扫描列表，显示蛋以及其他与手机距离，并有一个点击“连接”的button
 */
public class BleDeviceListView extends View {

    /**
     * Message code posted by the timer and by add to ask the private handler for a sort-or-clear
     * followed by a redraw; no other value is handled.
     */
    public static final int MESSAGE_TYPE_REFRESH_UI = 1;
    /**
     * Matches the -100 that onDraw writes as x for eggs it leaves off the rings; a bean with that
     * x gets no bitmap drawn.
     */
    private static final int OTHERS_BEAN_X = -100;
    Bitmap connected_egg, unconnected_egg, phone;
    /**
     * Ring geometry set in onMeasure from the measured width: mainRadius is 54% of it and ringGap
     * 33%, so a width of 1000 gives discs of radius 540, 870 and 1200.
     */
    int width, height, mainRadius, ringGap;
    public Context mContext;

    private boolean isARABLanguage = false;
    /**
     * Either 1 or -1; it multiplies every placement angle, so eggs fan out rightward from the
     * bottom-left corner, or leftward from the bottom-right corner when the language code is 6.
     */
    private int SYMBOL = 1;

    int centerx, centery;

    private Paint pathPaint;

    Paint circlePaint;

    Paint textP, rectP;

    //扫描到的设备列表
    List<DeviceBean> devices = new ArrayList<>();
    /**
     * True while an egg is selected. It freezes onDraw's placement and stops the timer from
     * posting refreshes, so the selected egg and its box keep their place. It is reset by
     * setRefreshUI and by a tap on the box.
     */
    private boolean hasBeanSelected = false;
    private boolean isRefreshUI = true;
    //蓝牙关闭时清空列表，否则按信号强度排序，然后刷新界面
    @SuppressLint("HandlerLeak")
    private Handler mPrivateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == MESSAGE_TYPE_REFRESH_UI) {
                // The list is cleared only when the service instance exists, reports Bluetooth off
                // and the list is non-empty; in every other case it is sorted.
                if (AIBLEService.instance != null && !AIBLEService.instance.isBLEOn() && devices.size() != 0) {
                    devices.clear();
                } else {
                    Collections.sort(devices, new DeviceComparator());
                }
                invalidate();
            }
        }

    };

    /**
     * 根据蛋的信号强度来排序
     */
    private class DeviceComparator implements Comparator<DeviceBean> {
        @Override
        public int compare(DeviceBean lhs, DeviceBean rhs) {
            // Sorts by descending RSSI: compare(-70, -50) returns 20, so -50 comes first. The
            // strongest devices therefore take the inner-ring slots in onDraw.
            return rhs.getRssi() - lhs.getRssi();
        }
    }

    private Handler mHandler;
    private long viewStartTime;
    private Timer mTimer;

    public BleDeviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Start time that add uses to bound the delay of its refresh message.
        viewStartTime = System.currentTimeMillis();
        init();
        //开启定时刷新
        startTimerTask();
    }

    public BleDeviceListView(Context context) {
        this(context, null);
        mContext = context;
    }

    private void startTimerTask() {
        // A daemon timer thread; it only posts a message, leaving the list work to the handler. It
        // is cancelled when the view is detached and started again when it is attached.
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            public void run() {
                // Checked on the timer thread at each tick. While an egg is selected or refreshing
                // is switched off, no message is posted, so the list keeps its order and the eggs
                // keep their positions.
                if (!hasBeanSelected && isRefreshUI) {
                    mPrivateHandler.sendEmptyMessage(MESSAGE_TYPE_REFRESH_UI);
                }
            }
        }, 1000, 3000);//1秒后开始执行这个任务，然后每隔3秒执行一次
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already starts a timer, so only a timer cancelled by an earlier detach
        // is recreated here; this keeps one timer per view.
        if (mTimer == null) {
            startTimerTask();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void init() {
        // Hit testing and label boxes take their sizes from connected_egg, so these bitmaps must
        // be loaded before any draw or touch.
        phone = BitmapFactory.decodeResource(getResources(), R.mipmap.egg_search_iphone);
        unconnected_egg = BitmapFactory.decodeResource(getResources(), R.drawable.egg_unconn);
        connected_egg = BitmapFactory.decodeResource(getResources(), R.drawable.egg_conn);

        // Both egg bitmaps are scaled to 0.6 of their decoded size.
        unconnected_egg = BitmapUtil.scale(unconnected_egg, (float) 0.6);
        connected_egg = BitmapUtil.scale(connected_egg, (float) 0.6);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        textP = new Paint();
        textP.setAntiAlias(true);
        textP.setTextSize(DisplayUtil.sp2px(mContext, 12));
        textP.setColor(Color.WHITE);

        rectP = new Paint();
        rectP.setStyle(Paint.Style.FILL);
        // Black at alpha 179 of 255, used behind the white text of the label box.
        rectP.setColor(Color.argb(179, 0, 0, 0));

        pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setAntiAlias(true);
        pathPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        mainRadius = (int) (width * 0.54);
        ringGap = (int) (width * 0.33);

        // Language code 6 selects the mirrored layout. It is read on every measure, so a change
        // takes effect only after the next measure.
        isARABLanguage = (RunConstant.language == 6);

        if (!isARABLanguage) {
            centerx = 0;
            SYMBOL = 1;
        } else {
            centerx = width;
            SYMBOL = -1;
        }

        // The discs are centred on the bottom edge, so only a quarter of each one is visible.
        centery = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //画背景
        canvas.drawColor(Color.WHITE);
        //画出向外扩散的圆圈
        circlePaint.setColor(Color.rgb(203, 251, 227));
        // Drawn from largest to smallest, so each smaller, darker disc covers the middle of the
        // one before it and leaves visible bands.
        canvas.drawCircle(centerx, centery, mainRadius + ringGap + ringGap, circlePaint);
        circlePaint.setColor(Color.rgb(170, 233, 199));
        canvas.drawCircle(centerx, centery, mainRadius + ringGap, circlePaint);
        circlePaint.setColor(Color.rgb(112, 210, 151));
        canvas.drawCircle(centerx, centery, mainRadius, circlePaint);
        if (!isARABLanguage) {
            // The phone bitmap sits 10 px in from the bottom corner that the discs share.
            canvas.drawBitmap(phone, 10, centery - phone.getHeight() - 10, null);
        } else {
            canvas.drawBitmap(phone, width - 10 - phone.getWidth(), centery - phone.getHeight() - 10, null);
        }

        //间隔20度起始开始
        int k1 = 20;
        // k2, k5 and k3 count the eggs placed on the inner, middle and outer ring; k1, k4 and k6
        // hold the next angle in degrees for each ring.
        int k2 = 0;
        int k3 = 0;
        //从15度开始，每次增加25度
        int k4 = 15;
        int k5 = 0;
        //15度递增
        int k6 = 15;
        //是否有已连接的蛋
        boolean hasConnect = false;
        for (DeviceBean deviceBean : devices) {
            // Positions are recomputed only while nothing is selected. Otherwise the x/y stored in
            // the last pass are reused, so the tapped egg and its box do not move.
            if (!this.hasBeanSelected) {
                if (deviceBean.isConnected()) {
                    // hasConnect only reflects eggs met earlier in this pass, so it can only
                    // affect eggs later in the list.
                    hasConnect = true;
                }
                // Inner ring holds up to two devices stronger than -65, at 3/4 of mainRadius and
                // angles 20 and 60. With mainRadius 540 and SYMBOL 1 the radius is 405, so the
                // first egg lands at x ≈ 405·sin20° ≈ 138 and y ≈ centery − 380.
                if (deviceBean.getRssi() > -65 && k2 <= 1) {
                    k2++;
                    int x = this.centerx + (int) (3 * this.mainRadius / 4 * Math.sin(Math.toRadians(k1 * this.SYMBOL)));
                    int y = this.centery - (int) (3 * this.mainRadius / 4 * Math.cos(Math.toRadians(k1 * this.SYMBOL)));
                    k1 += 40;
                    deviceBean.setX(x);
                    deviceBean.setY(y);
                } else if (deviceBean.getRssi() > -80 && k5 <= 2) {
                    k5++;
                    int x = this.centerx + (int) ((this.mainRadius + this.ringGap / 2) * Math.sin(Math.toRadians(k4 * this.SYMBOL)));
                    int y = this.centery - (int) ((this.mainRadius + this.ringGap / 2) * Math.cos(Math.toRadians(k4 * this.SYMBOL)));
                    k4 += 25;
                    deviceBean.setX(x);
                    deviceBean.setY(y);
                } else {
                    int x;
                    int y;
                    //倒数第一个，且和手机没连接，就不把蛋画到界面上，循环下一个
                    if (k3 > 3) {
                        deviceBean.setX(-100);
                    } else if (k3 == 3&&!hasConnect) {
                        deviceBean.setX(-100);
                    } else {
                        k3++;
                        x = this.centerx + (int) ((this.mainRadius + this.ringGap + this.ringGap / 2) * Math.sin(Math.toRadians(k6 * this.SYMBOL)));
                        y = this.centery - (int) ((this.mainRadius + this.ringGap + this.ringGap / 2) * Math.cos(Math.toRadians(k6 * this.SYMBOL)));
                        k6 += 15;
                        deviceBean.setX(x);
                        deviceBean.setY(y);
                    }
                }
            }
            //画半透明的方块，上面有两行字
            if (deviceBean.isSelected() && !deviceBean.isConnected()) {
                // Only a selected, unconnected egg gets the box. Its width fits the longer of the
                // two texts: the device's display name and the connect prompt.
                String holddown = this.mContext.getString(R.string.Keyclictconnect);
                String egg_ew_a57 = deviceBean.getName();
                String smartEgg = MultiLanguageUtil.getSmartEgg(this.mContext, egg_ew_a57);

                float widthRect;
                if (this.textP.measureText(holddown) > this.textP.measureText(smartEgg)) {
                    widthRect = this.textP.measureText(holddown);
                } else {
                    widthRect = this.textP.measureText(smartEgg);
                }

                int cron = DisplayUtil.dip2px(this.mContext, 5);
                //方块画在蛋的右侧
                if (deviceBean.getX() < this.centerx + this.mainRadius * this.SYMBOL) {
                    // The box runs from 20 px left of the egg to 20 px past the text and matches
                    // the egg's height. isSelectedBeanClick repeats these bounds, so the two must
                    // change together.
                    RectF rf = new RectF(
                            deviceBean.getX() - this.connected_egg.getWidth() / 2 - 20,
                            deviceBean.getY() - this.connected_egg.getHeight() / 2,
                            deviceBean.getX() + this.connected_egg.getWidth() / 2 + widthRect + 20,
                            deviceBean.getY() + this.connected_egg.getHeight() / 2
                    );
                    canvas.drawRoundRect(rf, (float) cron, (float) cron, this.rectP);
                    Paint.FontMetrics fm = this.textP.getFontMetrics();
                    // Full line height from the font metrics. The name's baseline sits that far
                    // plus 10 px below the box top; the prompt's baseline sits 20 px above the box
                    // bottom.
                    float baseline = fm.bottom - fm.top;
                    canvas.drawText(smartEgg,
                            deviceBean.getX() + this.connected_egg.getWidth() / 2,
                            deviceBean.getY() - this.connected_egg.getHeight() / 2 + baseline + 10.0F,
                            this.textP);
                    canvas.drawText(holddown,
                            deviceBean.getX() + this.connected_egg.getWidth() / 2,
                            deviceBean.getY() + this.connected_egg.getHeight() / 2 - 20,
                            this.textP);
                } else {
                    // Mirror case for eggs at or beyond the mainRadius line: the box extends left
                    // of the egg by the text width.
                    RectF rf = new RectF(
                            deviceBean.getX() - this.connected_egg.getWidth() / 2 - widthRect - 20,
                            deviceBean.getY() - this.connected_egg.getHeight() / 2,
                            deviceBean.getX() + this.connected_egg.getWidth() / 2 + 20,
                            deviceBean.getY() + this.connected_egg.getHeight() / 2
                    );
                    canvas.drawRoundRect(rf, (float) cron, (float) cron, this.rectP);
                    Paint.FontMetrics fm = this.textP.getFontMetrics();
                    float baseline = fm.bottom - fm.top;
                    canvas.drawText(smartEgg, deviceBean.getX() - this.connected_egg.getWidth() / 2 - widthRect, deviceBean.getY() - this.connected_egg.getHeight() / 2 + baseline + 10.0F, this.textP);
                    canvas.drawText(holddown, deviceBean.getX() - this.connected_egg.getWidth() / 2 - widthRect, deviceBean.getY() + this.connected_egg.getHeight() / 2 - 20, this.textP);
                }

            }
            //画已连接或者未连接到图片
            if (deviceBean.getX() != -100) {
                // Both bitmaps are centred on the stored x/y.
                if (deviceBean.isConnected()) {
                    canvas.drawBitmap(connected_egg, deviceBean.getX() - connected_egg.getWidth() / 2, deviceBean.getY() - connected_egg.getHeight() / 2, null);
                } else {
                    canvas.drawBitmap(unconnected_egg, deviceBean.getX() - unconnected_egg.getWidth() / 2, deviceBean.getY() - unconnected_egg.getHeight() / 2, null);
                }
            }
        }
    }


    /**
     * Merges by MAC: a known device only has its RSSI updated, and no refresh is queued. Each
     * non-matching entry with RSSI below 80 counts toward a cap; on the eighth such entry the
     * method returns without adding the bean.
     */
    public void add(DeviceBean bean) {
        int count = 0;
        for (DeviceBean deviceBean : devices) {
            if (deviceBean.getMacAddr().equals(bean.getMacAddr())) {
                deviceBean.setRssi(bean.getRssi());
                return;
            } else if (deviceBean.getRssi() < 80) {
                count++;
                if (count > 7) {
                    return;
                }
            }
        }
        devices.add(bean);
        // Nothing is queued while a refresh is already pending, so a burst of new devices causes a
        // single sort and redraw.
        if (!mPrivateHandler.hasMessages(MESSAGE_TYPE_REFRESH_UI)) {
            // The delay is the time elapsed since construction, capped at 5 ms. Two milliseconds
            // after construction it waits 2 ms; after that it always waits 5 ms.
            long now = System.currentTimeMillis();
            long time = now - viewStartTime;
            //延迟最多5ms
            if (time > 5) {
                time = 5;
            }
            mPrivateHandler.sendEmptyMessageDelayed(MESSAGE_TYPE_REFRESH_UI, time);
        }
    }

    public void addDevice(String name, String mac, int rssi) {
        DeviceBean bean = new DeviceBean();
        bean.setMacAddr(mac);
        bean.setName(name);
        bean.setRssi(rssi);
        add(bean);
    }

    /**
     * Empties the list without redrawing; the change shows on the next refresh message or
     * invalidate.
     */
    public void clearDevices() {
        devices.clear();
    }

    /**
     * Turns timer refreshes on or off and also drops the selection flag, so onDraw resumes placing
     * eggs. The beans' own selected flags are left unchanged.
     */
    public void setRefreshUI(boolean need) {
        isRefreshUI = need;
        hasBeanSelected = false;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void remove() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Returns true for every event but acts only on the first touch down.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            DeviceBean selectBean = judgeWhichDevice(event.getX(), event.getY());
            // When an egg is already selected, a tap inside its label box is handled first; any
            // other tap falls through to re-selection.
            if (hasBeanSelected) {
                DeviceBean currentBean = null;
                for (DeviceBean bean : devices) {
                    if (bean.isSelected()) {
                        currentBean = bean;
                        break;
                    }
                }
                if (currentBean != null) {
                    //点击弹出来的方块
                    if (isSelectedBeanClick(event, currentBean)) {
                        Message msg = new Message();
                        //通知连接所选的设备
                        msg.what = 21;
                        msg.obj = currentBean.getMacAddr();
                        // mHandler is used without a null check, so setHandler must be called
                        // before the user can tap a box. After the message is sent, every bean's
                        // selected and connected flags are cleared and placement resumes.
                        mHandler.sendMessage(msg);
                        clearSelected();
                        clearConnected();
                        hasBeanSelected = false;
                        return true;
                    }
                }
                // Re-selection: the tapped egg, if any, becomes the only selected one. A tap on
                // empty space clears the selection and lets timer refreshes resume.
                clearSelected();
                if (selectBean == null) {
                    hasBeanSelected = false;
                    invalidate();
                } else {
                    selectBean.setSelected(true);
                    hasBeanSelected = true;
                    invalidate();
                }
            } else {
                clearSelected();
                if (selectBean == null) {
                    hasBeanSelected = false;
                    invalidate();
                } else {
                    selectBean.setSelected(true);
                    hasBeanSelected = true;
                    invalidate();
                }
            }
        }
        return true;
    }

    private void clearSelected() {
        for (DeviceBean bean : devices) {
            bean.setSelected(false);
        }
    }

    private void clearConnected() {
        for (DeviceBean bean : devices) {
            bean.setConnected(false);
        }
    }

    //点击方块范围之内都可以
    private boolean isSelectedBeanClick(MotionEvent event, DeviceBean selectedBean) {

        String holddown = mContext.getString(R.string.Keyclictconnect);
        String egg_ew_a57 = selectedBean.getName();
        String smartEgg = MultiLanguageUtil.getSmartEgg(mContext, egg_ew_a57);

        // These bounds repeat onDraw's box geometry exactly, including the egg's width and the 20
        // px padding, so a tap on the egg itself also counts as a box tap.
        float white_width;
        //取较长的文字宽度
        if (this.textP.measureText(holddown) > this.textP.measureText(smartEgg)) {
            white_width = this.textP.measureText(holddown);
        } else {
            white_width = this.textP.measureText(smartEgg);
        }

        //与绘制时相同的判断，确定方块在蛋的哪一侧
        if (selectedBean.getX() < centerx + mainRadius * SYMBOL) {
            return event.getX() >= selectedBean.getX() - connected_egg.getWidth() / 2 - 20
                    && event.getX() <= selectedBean.getX() + connected_egg.getWidth() / 2 + white_width + 20
                    && event.getY() >= selectedBean.getY() - connected_egg.getHeight() / 2
                    && event.getY() <= selectedBean.getY() + connected_egg.getHeight() / 2;
        } else {
            return event.getX() >= selectedBean.getX() - connected_egg.getWidth() / 2 - white_width - 20
                    && event.getX() <= selectedBean.getX() + connected_egg.getWidth() / 2 + 20
                    && event.getY() >= selectedBean.getY() - connected_egg.getHeight() / 2
                    && event.getY() <= selectedBean.getY() + connected_egg.getHeight() / 2;
        }
    }


    /**
     * Returns the first bean, in list order, whose rectangle strictly contains the point, or null.
     * The rectangle has connected_egg's size and is centred on the stored x/y. Hidden beans are
     * tested too, at their stored x of -100.
     */
    public DeviceBean judgeWhichDevice(float x, float y) {

        int egg_w = connected_egg.getWidth();
        int egg_h = connected_egg.getHeight();
        for (DeviceBean bean : devices) {
            //点击蛋图
            if (x > bean.getX() - egg_w / 2 && x < bean.getX() + egg_w / 2) {
                if (y > bean.getY() - egg_h / 2 && y < bean.getY() + egg_h / 2) {
                    return bean;
                }
            }
        }
        return null;
    }
}
