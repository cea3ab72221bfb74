/*
 * Builds one new scheduled timer from the user's choices and saves it. The hour and minute wheels
 * give the time. WeekSelectActivity gives the repeat days. ChoseRemoterActivity or
 * ChoseSceneActivity gives the target, and each result arrives through onActivityResult. Every
 * choice is written into the single `timer` field, so that object holds the state all the steps
 * share. Saving first checks the screen and the BLE link, then opens a naming dialog, and only
 * then calls addUserTimer. On success it posts the timer to the server, stores it locally, sends
 * it to the device and asks the timer list to refresh through mHandler.
 */
package com.cyvelin.smartegg.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.add_timer.AddTimerApiService;
import com.cyvelin.smartegg.add_timer.AddTimerModelObject;
import com.cyvelin.smartegg.add_timer.AddTimerParamsModel;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Timer;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;
import com.cyvelin.smartegg.dialog.UniSaveDialog;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.utils.TimerSendManager;
import com.cyvelin.smartegg.utils.WeekInfo;
import com.cyvelin.smartegg.view.NumericWheelAdapter;
import com.cyvelin.smartegg.view.WheelView;
import com.aicotech.aicoupdate.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddTimerActivity extends BaseActivity {

    private ImageView timer_back;// 返回按鈕
    private ImageView iv_timer_save;// 保存按鈕
    // 重复相关Module
    private List<WeekInfo> mWeeks;
    /**
     * Its text is set only after a repeat result comes back, and saving silently does nothing
     * while it is empty.
     */
    private TextView tv_week;
    private Calendar c = null;
    private String chosedWeeks = "";
    /**
     * This is the one timer being built; every result handler and the save path change it, and
     * this same instance is passed to addUserTimer.
     */
    private Timer timer;
    private View parent;
    private ImageView iv_remoter_name;
    private ImageView iv_scene_name;
    private String ControllerID = "";
    private String remoterName = "";
    private String sceneName = "";
    /**
     * The key event code from the remote chooser; the value -999 marks a key whose target value
     * comes from keyValue instead.
     */
    private long eventCode;
    private TextView tv_remoter;
    private TextView tv_scene;
    private long sceneId;
    /**
     * Both wheels start their adapters at 0, so the selected index equals the hour or minute
     * itself.
     */
    private WheelView hour;
    private WheelView mins;

    /**
     * These request codes let onActivityResult tell the three chooser results apart.
     */
    public static final int REPET_REQUSET = 1;
    public static final int CHOSE_REMOTER_REQUSET = 2;
    public static final int CHOSE_SCENE_REQUSET = 3;
    /**
     * Decides between target type 1 (copy) and 0 for a remote key target.
     */
    private boolean isCopy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_timer_edit);
        setStatusBarColor(findViewById(R.id.statusBarBackground),
                Color.rgb(66, 213, 145));
        // The order is fixed: index 0 is Sunday with tag "7", and indices 1 to 6 are Monday to
        // Saturday with tags "1" to "6". That way a tag from 1 to 6 equals its list index, which
        // updateWeeksByTimer relies on.
        mWeeks = new ArrayList<WeekInfo>();
        mWeeks.add(new WeekInfo(getString(R.string.keyEverySunday), false, "7"));// 第一个键值:string/keyEverySunday
        mWeeks.add(new WeekInfo(getString(R.string.KeyEveryMonday), false, "1"));
        mWeeks.add(new WeekInfo(getString(R.string.KeyEveryTuesday), false, "2"));
        mWeeks.add(new WeekInfo(getString(R.string.KeyEveryWednesday), false, "3"));
        mWeeks.add(new WeekInfo(getString(R.string.KeyEveryThursday), false, "4"));
        mWeeks.add(new WeekInfo(getString(R.string.KeyEveryFriday), false, "5"));
        mWeeks.add(new WeekInfo(getString(R.string.KeyEverySaturday), false, "6"));
        initView();
    }

    private void initView() {
        RelativeLayout layout_repet = (RelativeLayout) findViewById(R.id.layout_repet);
        parent = findViewById(R.id.main);
        layout_repet.setOnClickListener(listener);
        RelativeLayout layout_chose_remoter = (RelativeLayout) findViewById(R.id.layout_chose_remoter);
        layout_chose_remoter.setOnClickListener(listener);
        RelativeLayout layout_chose_scene = (RelativeLayout) findViewById(R.id.layout_chose_scene);
        layout_chose_scene.setOnClickListener(listener);
        tv_remoter = (TextView) findViewById(R.id.tv_remoter);
        tv_scene = (TextView) findViewById(R.id.tv_scene);
        timer_back = (ImageView) findViewById(R.id.timer_back);// 返回按鈕
        timer_back.setOnClickListener(listener);
        // The new timer takes the current user id, which must be a numeric string or parseLong
        // throws.
        timer = new Timer();
        timer.setUser_id(Long.parseLong(RunConstant.user_id));
        // An empty exec_day means no repeat, and addUserTimer turns that into loop type 1.
        timer.setExec_day(""); // 刚进入添加timer界面时，就是无重复选项，可通过用户选择设置它
        // This color is replaced later: createDialog resets it to 0 and then stores the color
        // picked in the dialog.
        timer.setColor(1.0F);
        tv_week = (TextView) findViewById(R.id.tv_week);
        iv_timer_save = (ImageView) findViewById(R.id.iv_time_save);
        iv_timer_save.setOnClickListener(listener);
        hour = (WheelView) findViewById(R.id.hour);
        // initHour sets the adapter on the `hour` field, so it must run after the field is
        // assigned (the same holds for initMins).
        initHour();
        mins = (WheelView) findViewById(R.id.mins);
        initMins();
        // Preselects the current time, e.g. at 14:07 the wheels show 14 and 07.
        c = Calendar.getInstance();
        hour.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
        mins.setCurrentItem(c.get(Calendar.MINUTE));
        hour.setVisibleItems(7);
        mins.setVisibleItems(7);
        iv_remoter_name = (ImageView) findViewById(R.id.iv_remoter_name);
        iv_scene_name = (ImageView) findViewById(R.id.iv_scene_name);
    }

    /**
     * One shared listener dispatches every click on this screen by view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.timer_back:
                    finish();

                    break;
                case R.id.iv_time_save:
                    if (tv_week.getText().toString().length() < 1) {
                        return;
                    } else {
                        // The timer is later sent to the device over BLE, so BLE must be on and a
                        // device connected, shown by a non-empty serial number.
                        if (!AIBLEService.instance.isBLEOn()) {
                            showMessageShort(R.string.Key_BLE_Closed);
                            return;
                        } else if (TextUtils.isEmpty(AIBLEService.instance.getSerialNumber())) {
                            showMessageShort(R.string.Key_BLE_Disconnected);
                            return;
                        }
                        // Each chooser result clears the other text view, so a remote or a scene
                        // must have been chosen.
                        if (tv_remoter.getText().toString().length() < 1 && tv_scene.getText().toString().length() < 1) {
                            showMessageShort(R.string.KeyTimerSelTimerOrScene);
                            return;
                        }
                        // Builds "HH:mm" with zero padding, e.g. hour 7 and minute 5 give "07:05"
                        // and hour 14 and minute 30 give "14:30". addUserTimer parses this exact
                        // pattern.
                        int mins1 = mins.getCurrentItem();
                        int hour1 = hour.getCurrentItem();
                        if (mins.getCurrentItem() < 10) {
                            if (hour1 < 10)
                                timer.setExec_time("0" + hour1 + ":0" + mins1);
                            else
                                timer.setExec_time(hour1 + ":0" + mins1);
                        } else {
                            if (hour1 < 10)
                                timer.setExec_time("0" + hour1 + ":" + mins1);
                            else
                                timer.setExec_time(hour1 + ":" + mins1);
                        }
                        createDialog();
                    }
                    break;
                case R.id.layout_chose_remoter:
                    Intent chose_remoter_intent = new Intent(AddTimerActivity.this, ChoseRemoterActivity.class);
                    startActivityForResult(chose_remoter_intent, CHOSE_REMOTER_REQUSET);
                    break;
                case R.id.layout_chose_scene:
                    Intent chose_scene_intent = new Intent(AddTimerActivity.this, ChoseSceneActivity.class);
                    startActivityForResult(chose_scene_intent, CHOSE_SCENE_REQUSET);
                    break;
                case R.id.layout_repet:
                    Intent intent = new Intent(AddTimerActivity.this, WeekSelectActivity.class);
                    // Passes the current day flags so the week screen can show the earlier
                    // selection; updateWeeksByTimer keeps those flags matched to exec_day.
                    intent.putExtra("weeks", (ArrayList<WeekInfo>) mWeeks);
                    intent.putExtra("isFromUpdata", true);
                    startActivityForResult(intent, REPET_REQUSET);
                    break;
            }
        }
    };

    private void initHour() {
        // Values run 0 to 23 and are shown two digits wide; the wheel is cyclic, so scrolling past
        // 23 wraps to 0.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
        numericWheelAdapter.setLabel(" ");
        numericWheelAdapter.LeftOrRight("left");
        hour.setViewAdapter(numericWheelAdapter);
        hour.setCyclic(true);
    }

    private void initMins() {

        // Values run 0 to 59 with the same padding and wrapping as the hour wheel.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        numericWheelAdapter.setLabel(" ");
        numericWheelAdapter.LeftOrRight("right");
        mins.setViewAdapter(numericWheelAdapter);
        mins.setCyclic(true);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // sbTag is the comma-separated list of day tags and becomes exec_day. After it is stored,
        // the day flags are rebuilt and the label is made from the timer.
        if (requestCode == REPET_REQUSET && resultCode == RESULT_OK) {
            chosedWeeks = data.getExtras().getString("chosedWeeks");
            String sbTag = data.getStringExtra("sbTag");
            timer.setExec_day(sbTag);
            updateWeeksByTimer();
            tv_week.setText(AppTool.getTimerWeakDay(timer, this));
        } else if (requestCode == CHOSE_REMOTER_REQUSET && resultCode == RESULT_OK) {
            ControllerID = data.getStringExtra("ControllerID");
            // ControllerID must be a numeric string, or parseLong throws.
            timer.setUser_remoter_id(Long.parseLong(ControllerID));
            eventCode = data.getLongExtra("eventCode", 0L);
            remoterName = data.getStringExtra("remoterName");
            String keyName = data.getStringExtra("keyName");
            String keyValue = data.getStringExtra("keyValue");
            isCopy = data.getBooleanExtra("isCopy", false);

            // For the -999 case the target type is 3 and the target id holds a value instead of an
            // event code. "off" maps to 100, "eco" maps to 0, and any other keyValue is parsed as
            // a number, e.g. "24" gives 24.
            if (eventCode == -999) {
                timer.setTarget_type((short) 3);
                if ("off".equals(keyValue)) {
                    eventCode = 100;
                } else if ("eco".equals(keyValue)) {
                    eventCode = 0;
                } else {
                    eventCode = Integer.parseInt(keyValue);
                }
                timer.setTarget_id(eventCode);
                timer.setName(getResources().getString(R.string.KeyTimer) + " " + keyName);
                tv_remoter.setText(remoterName);
                tv_scene.setText("");
            } else {

                // Otherwise the event code itself becomes the target id.
                if (isCopy)
                    timer.setTarget_type((short) 1); // 拷备型的定时器
                else
                    timer.setTarget_type((short) 0); // 定时遥控器某个
                tv_remoter.setText(remoterName);
                timer.setTarget_id(eventCode);
                timer.setName(getResources().getString(R.string.KeyTimer) + " " + keyName);
                tv_scene.setText("");
            }
            // The icons show which kind of target is active; the scene branch swaps them back.
            iv_remoter_name.setVisibility(View.VISIBLE);
            iv_scene_name.setVisibility(View.GONE);
        } else if (requestCode == CHOSE_SCENE_REQUSET && resultCode == RESULT_OK) {
            sceneName = data.getStringExtra("sceneName");
            sceneId = data.getLongExtra("sceneId", 0L);
            tv_scene.setText(sceneName);
            timer.setTarget_id(sceneId);
            // The scene id becomes the target id, and the remote text is cleared so only the scene
            // counts as chosen.
            timer.setTarget_type((short) 2); // 定时遥控器某个场景
            timer.setName(getResources().getString(R.string.KeyTimer) + " " + sceneName);
            tv_remoter.setText("");
            iv_remoter_name.setVisibility(View.GONE);
            iv_scene_name.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A Handler built without a Looper uses the creating thread's looper, here the UI thread, so
     * network callbacks can post messages safely. What 1 refreshes the list only if its fragment
     * exists. The codes 40002 and 43005 show their messages, and any other code, such as 2, falls
     * to default and does nothing.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    if (TimerListFragment.instance != null)
                        TimerListFragment.instance.refresh();
                    break;

                default:
                    break;

                case 40002:
                    showMessageShort(R.string.KeyUserTokenExpired);
                    break;
                case 43005:
                    showMessageShort(R.string.KeyTimerCountsReachLimits);
                    break;
            }
        }
    };

    public void addUserTimer(final Timer timerTemp) {
        String token = LocalConstant.getInstance(AddTimerActivity.this).getToken();
        final String sn = AIBLEService.instance.getSerialNumber();
        // An empty exec_day gives loop type 1 (one run) and a non-empty one gives loop type 2
        // (repeat). exec_day must not be null here.
        if (timerTemp.getExec_day().length() == 0)
            timerTemp.setLoop_type((short) 1);
        else
            timerTemp.setLoop_type((short) 2);
        // Every field is passed as a string in the order the AddTimerParamsModel constructor
        // takes.
        AddTimerParamsModel params = new AddTimerParamsModel(timerTemp.getUser_id() + "", token, sn,
                timerTemp.getName(), timerTemp.getTarget_id() + "", timerTemp.getTarget_type() + "",
                timerTemp.getUser_remoter_id() + "", timerTemp.getLoop_type() + "",
                timerTemp.getExec_time(), timerTemp.getExec_day(), timerTemp.getColor() + "");
        // The progress indicator is dismissed on failure and in every rescode branch below.
        showProgress();
        new AddTimerApiService(params).Send(new SDCallback() {
            @Override
            public void onFailure(Exception exception) {
                AddTimerActivity.this.dismissProgress();
                AddTimerActivity.this.checkNetWork();
            }

            @Override
            public void onResponse(final SDBaseModel model) {
                // Only the error handling runs on the UI thread; the code after it keeps running
                // on the callback thread.
                AddTimerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {    // 在非UI线程中间中修改UI
                        dealWithThingForHttpRequirErrorInfo(model);
                    }
                });
                AddTimerModelObject modelObject = (AddTimerModelObject) model;
                int rescode = modelObject.getRescode();
                if (rescode == 0) {
                    // The ids come back as strings from the server and must parse as longs. The
                    // imei is the serial number read before the request was sent.
                    timerTemp.setId(Long.parseLong(modelObject.user_timer_id));
                    timerTemp.setRun_timer_id(Long.parseLong(modelObject.local_id));
                    timerTemp.setRunstatus(true);
                    timerTemp.setImei(sn);
                    // 计算要执行的时间段
                    Date date = new Date(); // 时间是今天
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String dateStrToday = dateFormat.format(date);
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, +1);
                    String dateStrTomorrow = dateFormat.format(calendar.getTime());
                    // 最后 ，计算出change_status_time
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    String timeStrNow = format.format(date);
                    Calendar dateNow = Calendar.getInstance();
                    Calendar dateExec = Calendar.getInstance();
                    try {
                        dateNow.setTime(format.parse(timeStrNow));
                        dateExec.setTime(format.parse(timerTemp.getExec_time()));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    int result = dateNow.compareTo(dateExec);
                    if (result == -1) { // 即时间早 , 时间就应该是今天
                        timerTemp.setChange_status_time(dateStrToday);

                    } else { // 即时间比设定的时间晚――即第二天
                        timerTemp.setChange_status_time(dateStrTomorrow);

                    }
                    // The timer is stored locally only after the server has accepted it, so it
                    // carries the server ids.
                    new TimerDBHelp(AddTimerActivity.this).addTimer(timerTemp);
                    // 更新版本号
                    LocalConstant.getInstance(getApplicationContext()).setRevision(modelObject.revision);
                    AddTimerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {    // 在非UI线程中间中修改UI
                            // The temperature is set on the shared manager first, since the send
                            // that follows uses it.
                            TimerSendManager.getManager(AddTimerActivity.this).setTemp((int) LocalConstant.getInstance(getApplicationContext()).getAircon_temptur());
                            // mHandler is passed so the manager can report back through the same
                            // message codes.
                            TimerSendManager.getManager(AddTimerActivity.this).sendTimeAgainWithAllProcess(timerTemp, true, mHandler);
                        }
                    });
                    finish();
                    AddTimerActivity.this.dismissProgress();
                    // The refresh message reaches the handler on the UI thread even though the
                    // activity is finishing.
                    mHandler.sendEmptyMessage(1);// 更新listview界面
                } else if (rescode == 43005) {// 定时器数量已达上限
                    // The rescode itself is used as the message code, so the handler shows the
                    // matching message.
                    mHandler.sendEmptyMessage(rescode);
                    AddTimerActivity.this.dismissProgress();
                } else if (rescode == 40002) { // 需要从新登录
                    mHandler.sendEmptyMessage(rescode);
                    AddTimerActivity.this.dismissProgress();

                } else { // 网络等其它错误或者错误
                    // Every other rescode is sent as 2, which the handler ignores.
                    mHandler.sendEmptyMessage(2);
                    AddTimerActivity.this.dismissProgress();

                }
            }
        });

    }

    /**
     * Created on first save and reused afterwards, so a later save keeps this dialog's state.
     */
    UniSaveDialog dialog;

    private void createDialog() {
        // The color is reset before the dialog opens; the value picked in the dialog replaces it
        // on confirm.
        timer.setColor(0.0F);// 初始颜色为0
        if (dialog == null) {
            dialog = new UniSaveDialog(this, mHandler);
            // The initial color selection is applied only when the dialog is first created.
            dialog.setSelectedColor(3.0F);
        }

        // Prefills the automatic name built from the chosen target, such as the timer label plus
        // the key or scene name.
        dialog.setName(timer.getName());
        dialog.setTitle(this, R.string.Key_Timer_SetName, R.string.KeyNameTheTimer);
        dialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = dialog.getName();
                float colors = dialog.getColor();
                dialog.dismiss();
                // An empty or missing name keeps the automatic name. After a custom name is used,
                // the dialog field is cleared for the next use.
                if (name != null && !name.equalsIgnoreCase("")) {
                    timer.setName(name);
                    dialog.setName("");
                }
                timer.setColor(colors);
                timer.getColor();
                addUserTimer(timer);
            }
        });
    }

    /**
     * Clears every flag, then marks the days in exec_day. Tag 7 maps to index 0 and the other tags
     * map to the index equal to their value. For example, "1,3,7" marks Monday, Wednesday and
     * Sunday. A tag that is not a number makes parseInt throw.
     */
    private void updateWeeksByTimer() {
        for (WeekInfo week : mWeeks) {
            week.setSelect(false);
        }
        String exec_day = timer.getExec_day();
        if (exec_day != null && !exec_day.equalsIgnoreCase("")) {
            String[] exec_days = exec_day.split(",");
            for (int i = 0; i < exec_days.length; i++) {
                if (Integer.parseInt(exec_days[i]) == 7) {
                    mWeeks.get(0).setSelect(true);
                } else {
                    mWeeks.get(Integer.parseInt(exec_days[i])).setSelect(true);
                }
            }
        }
    }
}
