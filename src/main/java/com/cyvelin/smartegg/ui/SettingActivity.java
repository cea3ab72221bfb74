/*
 * Builds and runs the settings screen. On creation it inflates the layout, shows or hides each row
 * based on the stored user id (guest is "0"), the BLE service's device state, the device owner and
 * the firmware number, then fills toggles and labels from LocalConstant. All row taps go through
 * one click listener and all switches through one checked-change listener. These write
 * preferences, forward changes to AIBLEService.instance, open other activities or build bottom
 * popup menus whose choices store language, temperature unit and key mode. Logout, user-data sync
 * and the notification pull report back through mHandler, whose message codes drive the progress
 * indicator, the unread badge and CookieBar banners. The static instance field and RunConstant
 * hold shared state, and changeLanguage reruns createActivity to rebuild the whole view tree in
 * place.
 */
package com.cyvelin.smartegg.ui;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyvelin.smartegg.alertview.AlertView;
import com.cyvelin.smartegg.alertview.OnDismissListener;
import com.cyvelin.smartegg.alertview.OnItemClickListener;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.application.WebSocketService;
import com.cyvelin.smartegg.bluetooth.v2.AIUtils;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;
import com.cyvelin.smartegg.dialog.BleDeviceListDialog;
import com.cyvelin.smartegg.httptool.AicoHttpTool;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.logout.LogoutApiService;
import com.cyvelin.smartegg.logout.LogoutModelObject;
import com.cyvelin.smartegg.logout.LogoutParamsModel;
import com.cyvelin.smartegg.utils.AppManagerUtil;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.aicotech.aicoupdate.R;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.liuguangqiang.cookie.CookieBar;
import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.Timer;

/**
 * Implements the AlertView listener interfaces so every help sheet can pass this activity as both
 * its item-click and its dismiss listener. Both callbacks are empty further down, so a sheet only
 * closes when tapped.
 */
public class SettingActivity extends BaseActivity implements OnItemClickListener, OnDismissListener {

    /**
     * Set in initView to the most recent instance of this screen. changeLanguageIndex calls
     * changeLanguage through it, and handler case 1004 checks it before handling a server
     * response.
     */
    public static SettingActivity instance;

    private TextView tv_language;
    private TextView tv_temp;
    private TextView tv_key;
    private TextView tv_title_setting;
    private TextView tv_number;
    private TextView tv_bt;


    /**
     * Request code for the change-password screen. onActivityResult matches it together with
     * RESULT_OK to show the success banner.
     */
    public static final int CHANGEPASSWORD_REQUEST = 20;

    // 亚马逊商店链接
    public static final String AMAZON_URL = "https://alexa.amazon.com/?fragment=skills/dp/B07VDWZXLS/?ref-suffix=ss_copy";
    /**
     * Request code for the notice screen. Its result carries a "count" extra that onActivityResult
     * turns into the badge.
     */
    public static final int NOTIFICATION_REQUSET = 10;

    /**
     * Toggles bound in initView. swb_sound and swb_remoteAfterScene are assigned only when the
     * voice row is shown, and sw_ifttt only when its row is shown, so they stay null on the other
     * paths.
     */
    ToggleButton swb_sound;
    ToggleButton swb_respiration;
    ToggleButton swb_recall;
    ToggleButton swb_save_power;
    ToggleButton swb_remoteAfterScene;
    ToggleButton sw_public;
    ToggleButton sw_ifttt;

    ImageView bt_help_1;
    ImageView bt_help_2;
    ImageView bt_help_3;
    ImageView bt_help_4;
    ImageView bt_help_5;
    ImageView bt_help_6;
    ImageView bt_help_8;

    /**
     * Root view of the layout, used as the anchor for every popup's showAtLocation. initView
     * reassigns it each time createActivity runs.
     */
    private View parent;
    /**
     * buildMenuDialog replaces menuDialog on every menu open, and each show method replaces its
     * own popup. confirmDialog is assigned by both changeToPublicLogic and
     * showAccessPhoneStateTip, so whichever runs later owns the reference.
     */
    PopupWindow menuDialog;
    PopupWindow MsgDialog;
    PopupWindow ToastDialog;
    PopupWindow disconnectedDialog;
    PopupWindow confirmDialog;

    private boolean syncClicked = false;

    private boolean isConnected = true;

    private AlertView mAlertView;

    /**
     * Created on the first tap of the Bluetooth row and kept for later taps, which refresh it
     * through updateView instead of building a new one.
     */
    private BleDeviceListDialog bleDeviceListDialog;

    private static final String TAG = "SettingActivity";

    Timer timer = new Timer();
    /**
     * Request code for the READ_PHONE_STATE prompt. onRequestPermissionsResult matches it to
     * decide whether auto-mute ends up on or off.
     */
    private static final int PERMISSION_REQUEST_READ_PHONE_STATE = 1;
    /**
     * True only between onServiceConnected and an unbind. A successful bindService call alone does
     * not set it, so unbindWebSocketService skips unbinding until the connection callback has
     * arrived.
     */
    private boolean mBound = false;
    /**
     * Connection used to bind WebSocketService. The IBinder is never kept; both callbacks only log
     * and update mBound.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.t(TAG).d("onServiceConnected" + componentName);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.t(TAG).d("onServiceDisconnected" + componentName);
            mBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen setup lives in createActivity instead of here so that changeLanguage can rerun it
        // after switching locale.
        createActivity();
    }

    public void createActivity() {
        // Setting the content view again discards the old views. That is why initView must look up
        // every view and reattach every listener on each call.
        setContentView(R.layout.setting);
        // 设置沉浸效果的状态栏，传入状态栏高度 View 和 要设置的背景色值
        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
        // initView runs before initData so that fields such as tv_number exist before any queued
        // handler message touches them.
        initView();
        initData();
    }


    /**
     * Queues startup handler work. Message 4 pulls notifications and is sent only for non-guest
     * users, matching the notice row that initView hides for guests. Message 5 is queued for every
     * user, and its handler case only breaks.
     */
    private void initData() {
        if (!LocalConstant.getInstance(this).getUserId().equals("0")) {
            mHandler.sendEmptyMessage(4);
        }
        mHandler.sendEmptyMessage(5);
    }

    /**
     * Looks up every row, sets visibility by account type and device state, and seeds toggles and
     * labels from stored preferences. It first stores this screen in the static instance and
     * copies the stored user id into RunConstant.user_id. The owner checks for the ifttt and
     * public rows compare against that copy, and so does logout when it builds its request.
     */
    public void initView() {
        instance = this;
        // Snapshot of the BLE service singleton, read once per call. When it is null, each
        // device-dependent check below falls to its other branch: the utility, record and voice
        // rows are shown, the device label is cleared, the ifttt row is hidden and the public row
        // is shown.
        AIBLEService e = AIBLEService.instance;
        setBack();
        RunConstant.user_id = LocalConstant.getInstance(this).getUserId();
        parent = findViewById(R.id.main);
        tv_title_setting = (TextView) findViewById(R.id.tv_title_setting);
        RelativeLayout layout_changepass = (RelativeLayout) findViewById(R.id.layout_changepass);
        // Guests (id "0") have no password to change, so the row is hidden. The click listener is
        // still attached, but a hidden row cannot be tapped.
        if (LocalConstant.getInstance(this).getUserId().equals("0")) {
            layout_changepass.setVisibility(View.GONE);
        }
        layout_changepass.setOnClickListener(listener);

        RelativeLayout layout_logout = (RelativeLayout) findViewById(R.id.layout_logout);
        //visitor login
        TextView out_or_register = (TextView) findViewById(R.id.out_or_register);
        // For guests the logout row's label becomes the register string. The click handler then
        // sends them to RegisterActivity instead of calling the logout API.
        if (LocalConstant.getInstance(this).getUserId().equals("0")) {
            out_or_register.setText(getString(R.string.KeyRegister));
        }
        TextView tv_personal_setting = (TextView) findViewById(R.id.tv_personal_setting);
        //隐藏设置界面
        if (LocalConstant.getInstance(this).getUserId().equals("0")) {
            tv_personal_setting.setVisibility(View.GONE);
        }

        layout_logout.setOnClickListener(listener);

        TextView text_username = (TextView) findViewById(R.id.text_username);

        // Shows whatever RunConstant.username holds at the moment initView runs. The label is not
        // refreshed afterwards unless the screen is rebuilt.
        text_username.setText(RunConstant.username);

        RelativeLayout layout_notice = (RelativeLayout) findViewById(R.id.layout_notice);
        if (LocalConstant.getInstance(this).getUserId().equals("0")) {
            layout_notice.setVisibility(View.GONE);
        }
        layout_notice.setOnClickListener(listener);

        RelativeLayout layout_key = (RelativeLayout) findViewById(R.id.layout_key);
        layout_key.setOnClickListener(listener);
        RelativeLayout layout_bt_setting = (RelativeLayout) findViewById(R.id.layout_bt_setting);
        layout_bt_setting.setOnClickListener(listener);
        RelativeLayout layout_utility = (RelativeLayout) findViewById(R.id.layout_utility);
        RelativeLayout tempretue_record = (RelativeLayout) findViewById(R.id.tempretue_record);

        // These rows are hidden only when a service exists and reports an older device. With no
        // service at all, both rows are shown.
        if (e != null && !e.isNewEgg()) {
            layout_utility.setVisibility(View.GONE);
            tempretue_record.setVisibility(View.GONE);
        } else {
            layout_utility.setVisibility(View.VISIBLE);
            tempretue_record.setVisibility(View.VISIBLE);
        }
        tempretue_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, TempretureRecordActivity.class);
                startActivity(intent);
            }
        });
        // The device label comes from the service's active device name. With no service it is set
        // to an empty string.
        tv_bt = (TextView) findViewById(R.id.tv_bt);
        if (e != null) {
            tv_bt.setText(e.getActiveDeviceName(this));
        } else {
            tv_bt.setText("");
        }
        // The listener is attached before setChecked. If the stored value differs from the layout
        // default, seeding it fires checkListener, which stores the value again and sends the
        // power-saving command to the device when the service exists.
        swb_save_power = (ToggleButton) findViewById(R.id.swb_save_power);
        swb_save_power.setOnCheckedChangeListener(checkListener);
        boolean tempsavePower = LocalConstant.getInstance(this).getIsPowerSaving();
        swb_save_power.setChecked(tempsavePower);

        // Same order as power saving. A stored value that differs from the default also reaches
        // the device's indicator-light command through checkListener.
        swb_respiration = (ToggleButton) findViewById(R.id.swb_respiration);
        swb_respiration.setOnCheckedChangeListener(checkListener);
        boolean tempRespiration = LocalConstant.getInstance(this).getIsRespiration();
        swb_respiration.setChecked(tempRespiration);
        // Seeding recall off through the listener also clears the stored recall remote id, because
        // the recall case does that whenever the switch goes off.
        swb_recall = (ToggleButton) findViewById(R.id.swb_recall);
        swb_recall.setOnCheckedChangeListener(checkListener);
        boolean tempReCall = LocalConstant.getInstance(this).getIsReCall();
        swb_recall.setChecked(tempReCall);

        // Here setChecked comes before the listener is attached. Restoring the saved mute mode
        // therefore never reruns the permission check in checkListener.
        ToggleButton swb_mute = (ToggleButton) findViewById(R.id.swb_mute);
        swb_mute.setChecked(RunConstant.mute_mode);

        swb_mute.setOnCheckedChangeListener(checkListener);

        RelativeLayout layout_ifttt = (RelativeLayout) findViewById(R.id.layout_ifttt);
        // The row is shown only for a registered account whose id equals the owner reported by the
        // service. If any condition fails, including a null service, the row is hidden and
        // sw_ifttt stays unassigned.
        if(LocalConstant.getInstance(this).isRegisterAccount() && e!=null && e.getDeviceOwner().equals(RunConstant.user_id)) {
            boolean tempIfttt = LocalConstant.getInstance(this).getIsIftttOn();
            sw_ifttt = (ToggleButton) findViewById(R.id.swb_ifttt);
            sw_ifttt.setChecked(tempIfttt);
            sw_ifttt.setOnCheckedChangeListener(checkListener);
            layout_ifttt.setVisibility(View.VISIBLE);
        } else {
            layout_ifttt.setVisibility(View.GONE);
        }

        RelativeLayout layout_public = (RelativeLayout) findViewById(R.id.layout_public);
        sw_public = (ToggleButton) findViewById(R.id.swb_public);
        // With no service the version stays "". The empty check then turns it into "0" so that
        // Integer.parseInt in the next condition always gets digits from that path.
        String fwVer = "";
        if(e != null) {
            fwVer = e.getFirmwareVersion();
        }
        if(fwVer.equals("")) {
            fwVer = "0";
        }

        // Hidden when a device exists and any one holds: the user is not its owner, the user is a
        // guest, or the parsed firmware is below 126. Example: owner matches, registered user,
        // firmware "126" gives a shown row, yet the switch handler turns the switch off for 126
        // and accepts only 127 and up. With no service the whole condition is false and the row is
        // shown.
        if(e != null && (!e.getDeviceOwner().equals(RunConstant.user_id) ||LocalConstant.getInstance(this).getUserId().equals("0")|| Integer.parseInt(fwVer) < 126)) {
            layout_public.setVisibility(View.GONE);
        }else {
            layout_public.setVisibility(View.VISIBLE);
            // setChecked runs before the listener is attached, so restoring the public state from
            // RunConstant sends nothing to the device.
            boolean tempPublic = RunConstant.isPublic();
            sw_public.setChecked(tempPublic);
            sw_public.setOnCheckedChangeListener(checkListener);
        }

        RelativeLayout layout_language_setting = (RelativeLayout) findViewById(R.id.layout_language_setting);
        layout_language_setting.setOnClickListener(listener);
        tv_language = (TextView) findViewById(R.id.tv_language);
        // Stored language index 1 to 10 picks the label, in the same order as the buttons built by
        // buildMenuDialog(1). Any other value leaves the label's layout text.
        int lan = LocalConstant.getInstance(this).getCurrentLanguage();
        if (lan == 1) {
            tv_language.setText("简体中文");
        } else if (lan == 2) {
            tv_language.setText("English");
        } else if (lan == 3) {
            tv_language.setText("Français");
        } else if (lan == 4) {
            tv_language.setText("Deutsch");
        } else if (lan == 5) {
            tv_language.setText("Italiano");
        }else if (lan == 6) {
            tv_language.setText("العربية");
        }else if (lan == 7) {
            tv_language.setText("Español");
        }else if (lan == 8) {
            tv_language.setText("ไทย");
        }else if (lan == 9) {
            tv_language.setText("日本語");
        }else if (lan == 10) {
            tv_language.setText("한국어");
        }

        RelativeLayout layout_temp = (RelativeLayout) findViewById(R.id.layout_temp);
        layout_temp.setOnClickListener(listener);
        tv_temp = (TextView) findViewById(R.id.tv_temp);
        // True selects the Celsius label and false the Fahrenheit one. The menu built by
        // buildMenuDialog(2) writes the same stored flag.
        if (LocalConstant.getInstance(this).getIsCTempreture()) {
            tv_temp.setText(getString(R.string.KeyCTempDegree));
        } else {
            tv_temp.setText(getString(R.string.KeyFTempDegree));
        }

        RelativeLayout layout_connect_voice = (RelativeLayout) findViewById(R.id.layout_connect_voice);
        // Same device test as the utility row. Only the else branch binds swb_sound and
        // swb_remoteAfterScene, so their cases in checkListener can fire only when this row is
        // visible.
        if (e != null && !e.isNewEgg()) {
            layout_connect_voice.setVisibility(View.GONE);
        } else {
            layout_connect_voice.setVisibility(View.VISIBLE);
            swb_sound = (ToggleButton) findViewById(R.id.swb_sound);
            swb_sound.setOnCheckedChangeListener(checkListener);
            // Both toggles get their listener before setChecked. A stored sound setting that
            // differs from the default is therefore sent to the device as the connect-voice
            // command while the screen builds.
            boolean tempAlarm = LocalConstant.getInstance(this).getIsAlarmOpen();
            swb_sound.setChecked(tempAlarm);
            boolean tempRemote = LocalConstant.getInstance(getApplicationContext()).getRemoteAfterScene();
            swb_remoteAfterScene = (ToggleButton) findViewById(R.id.swb_remoteAfterScene);
            swb_remoteAfterScene.setChecked(tempRemote);
            swb_remoteAfterScene.setOnCheckedChangeListener(checkListener);
        }

        // The badge stays as the layout defines it until handler message 501 or the notice
        // screen's result fills it.
        tv_number = (TextView) findViewById(R.id.tv_number);

        tv_key = (TextView) findViewById(R.id.tv_key);
        // Stored key mode 1 shows vibration and 2 shows bell; any other value, including 3, shows
        // silent. This matches buildMenuDialog(3), whose three buttons store 1, 2 and 3.
        int key = LocalConstant.getInstance(this).getKeys();
        if (key == 1) {
            tv_key.setText(R.string.KeyVibration);
        } else if (key == 2) {
            tv_key.setText(R.string.KeyBell);
        } else {
            tv_key.setText(R.string.KeySilent);
        }
        RelativeLayout layout_feedback = (RelativeLayout) findViewById(R.id.layout_feedback);
        //判断是否是游客登陆： 游客隐藏条目
        if (LocalConstant.getInstance(this).getUserId().equals("0")) {
            layout_feedback.setVisibility(View.GONE);
        }
        layout_feedback.setOnClickListener(listener);
        RelativeLayout layout_syn = (RelativeLayout) findViewById(R.id.layout_syn);
        //判断是否是游客登陆： 游客隐藏条目
        if (LocalConstant.getInstance(this).getUserId().equals("0")) {
            layout_syn.setVisibility(View.GONE);
        }
        layout_syn.setOnClickListener(listener);
        RelativeLayout layout_help = (RelativeLayout) findViewById(R.id.layout_help);
        layout_help.setOnClickListener(listener);
        RelativeLayout layout_discussion = (RelativeLayout) findViewById(R.id.layout_setting_discussion);
        //判断是否是游客登陆： 游客隐藏条目
        if (LocalConstant.getInstance(this).getUserId().equals("0")) {
            layout_discussion.setVisibility(View.GONE);
        }
        //判断国家是否是日本或中国
        String country =  AppManagerUtil.getSystemLocaleCountry();
        // This locale rule applies after the guest rule, so either one alone hides the row. In
        // both cases the listener is still attached.
        if ("jp".equalsIgnoreCase(country) || "cn".equalsIgnoreCase(country)){
            layout_discussion.setVisibility(View.GONE);
        }
        layout_discussion.setOnClickListener(listener);

        // No case in the click listener matches this row's id, so tapping it runs none of the
        // switch branches.
        RelativeLayout layout_version = (RelativeLayout) findViewById(R.id.layout_version);
        layout_version.setOnClickListener(listener);

        bt_help_1 = (ImageView) findViewById(R.id.bt_help_1);
        bt_help_2 = (ImageView) findViewById(R.id.bt_help_2);
        bt_help_3 = (ImageView) findViewById(R.id.bt_help_3);
        bt_help_4 = (ImageView) findViewById(R.id.bt_help_4);
        bt_help_5 = (ImageView) findViewById(R.id.bt_help_5);
        bt_help_6 = (ImageView) findViewById(R.id.bt_help_6);
        bt_help_8 = (ImageView) findViewById(R.id.bt_help_8);
    }

    /**
     * Builds the three-line text for alertShowSn: "SW:" plus the package versionName, then "\nFW:"
     * and "\nS/N:". Firmware and serial are appended only when the service exists, reports
     * isMyDevice and the value is non-empty. Example: versionName "2.1", firmware "1.3", serial
     * present but isMyDevice false gives "SW:2.1\nFW:\nS/N:". If reading the package info throws,
     * the exception is logged and the result is "".
     */
    private String getAppVersion() {
        String sn = "";
        String swVer = "";
        String fwVer = "";
        boolean connected = false;
        try {
            PackageManager pm = getPackageManager();
            String version = pm.getPackageInfo(getPackageName(), 16384).versionName;
            // A null or empty versionName leaves swVer empty, so the first line reads just "SW:".
            if (version != null && version.length() > 0) {
                swVer = version;
            }
            if (AIBLEService.instance != null) {
                fwVer = AIBLEService.instance.getFirmwareDisplayVersion();
                sn = AIBLEService.instance.getSerialNumber();
                connected = AIBLEService.instance.isMyDevice();
            }
            swVer = "SW:" + swVer;
            // The prefixes are always added, so the FW and S/N lines appear even when their values
            // are blank.
            fwVer = "\nFW:" + ((TextUtils.isEmpty(fwVer) || !connected) ? "" : fwVer);
            sn = "\nS/N:" + ((TextUtils.isEmpty(sn) || !connected) ? "" : sn);

            return swVer + fwVer + sn;
        } catch (Exception e) {
            Logger.t("VersionInfo").e("Exception", e);
        }
        return "";
    }

    /**
     * Shows progress and sends the user id and token to the logout API. On response code 0 it
     * signs out of the Facebook SDK if a token is present, finishes MainActivity, opens
     * IndexActivity and finishes itself. Any other code only dismisses the progress, leaving the
     * user on this screen. A transport failure dismisses the progress and runs checkNetWork. Local
     * logout state was already cleared by the click handler before this call.
     */
    private void logout() {
        showProgress();
        LogoutParamsModel params = new LogoutParamsModel(RunConstant.user_id, RunConstant.token);
        new LogoutApiService(params).Send(new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                dismissProgress();
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel model) {
                LogoutModelObject result = (LogoutModelObject) model;
                if (result.getRescode() == 0) {
                    // The SDK is initialised with this activity before AccessToken is read, and
                    // LoginManager.logOut runs only when a current token exists.
                    FacebookSdk.sdkInitialize(SettingActivity.this);
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                    // MainActivity.instance must be non-null here. Both it and this screen are
                    // finished, so going back from IndexActivity does not land on either of them.
                    MainActivity.instance.finish();
                    Intent intent = new Intent(SettingActivity.this, IndexActivity.class);
                    startActivity(intent);
                    finish();
                }
                dismissProgress();
            }
        });
    }

    /**
     * Codes handled by mHandler: 1 shows progress and schedules its own dismissal after five
     * seconds, 2 dismisses it, and 22 shows the sync-complete banner. The remaining cases use
     * literal numbers.
     */
    private static final int MESSAGE_WHAT_SHOW_PROGRESS = 1;

    private static final int MESSAGE_WHAT_DISMISS_PROGRESS = 2;

    private static final int MESSAGE_WHAT_SYNC_FINISHED = 22;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may touch views. It is passed to NotificatinService and to syncUserData, and
     * updateData's callbacks post to it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_WHAT_SHOW_PROGRESS:
                    showProgress();
                    // Each show also posts a dismiss five seconds later, so the indicator is
                    // cleared even if no code-2 message follows.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    }, 5000);
                    break;
                case MESSAGE_WHAT_DISMISS_PROGRESS:
                    dismissProgress();
                    break;
                // The unread count arrives in arg1 and is stored in RunConstant.NoticeNumbers.
                // Above 99 the badge reads "99", and zero or below makes it INVISIBLE, so it keeps
                // its space. Example: arg1 150 shows "99", arg1 7 shows "7", arg1 0 hides it.
                case 501:
                    RunConstant.NoticeNumbers = msg.arg1;
                    if (RunConstant.NoticeNumbers > 0) {
                        if (RunConstant.NoticeNumbers > 99) {
                            tv_number.setText("99");
                        } else {
                            tv_number.setText("" + RunConstant.NoticeNumbers);
                        }
                        tv_number.setVisibility(View.VISIBLE);
                    } else {
                        tv_number.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Code 1001 passes null to the shared error handler. Code 1003 clears progress and
                // runs the connectivity check.
                case 1001:
                    dealWithThingForHttpRequirErrorInfo(null);
                    break;
                case 1003:
                    dismissProgress();
                    checkNetWork();
                    break;
                // Carries the model that onResponseCheck put in msg.obj to
                // dealWithThingForHttpRequirErrorInfo. It is skipped when no instance is
                // registered.
                case 1004:
                    if (SettingActivity.instance != null) {
                        SettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SDBaseModel obj = (SDBaseModel) msg.obj;
                                dealWithThingForHttpRequirErrorInfo(obj);
                            }
                        });
                    }
                    break;
                case MESSAGE_WHAT_SYNC_FINISHED:
                    // Banner shown for 1.5 seconds at the top once the sync reports success.
                    new CookieBar.Builder(SettingActivity.this)
                            .setMessage(getResources().getString(R.string.KeySynchronizationCompleted))
                            .setBackgroundColor(R.color.startBackground)
                            .setDuration(1500)
                            .setLayoutGravity(Gravity.TOP)
                            .show();
                    break;
                // Asks the notification service to pull notices, passing this handler along with
                // the request.
                case 4:
                    NotificatinService.getnotificationService(getApplicationContext()).trytoPullNotification(mHandler);
                    break;
                case 5:
                    break;
                // Closes progress, then refreshes the remote, scene and timer lists through their
                // static instances. All three instances must be non-null when this message
                // arrives.
                case 3:
                    dismissProgress();
                    RemoterListFragment.instance.refresh();
                    SceneListFragment.instance.refresh();
                    TimerListFragment.instance.refresh();
                    break;
            }
        }

    };

    /**
     * One listener for every tappable row, chosen by view id. Rows that initView hides still keep
     * this listener.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_logout:
                    // logoutUser runs before the guest check. The branch below is chosen by the
                    // user id that logoutUser leaves behind, not by the id from before the tap.
                    LocalConstant.getInstance(getApplicationContext()).logoutUser();
                    //判断是否是游客登陆： 游客则jump Activity,会员登陆则logout
                    if (LocalConstant.getInstance(getApplicationContext()).getUserId().equals("0")) {
                        // Guest path: the id is written back as "0", MainActivity is finished and
                        // RegisterActivity replaces this screen, with no network call.
                        LocalConstant.getInstance(getApplicationContext()).setUserId("0");
                        MainActivity.instance.finish();
                        Intent intent = new Intent(SettingActivity.this, RegisterActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        logout();
                    }
                    break;
                case R.id.layout_help:
                    Intent it1 = new Intent(SettingActivity.this, HelpActivity.class);
                    startActivity(it1);
                    break;
                case R.id.layout_notice:
                    Intent it = new Intent(SettingActivity.this, NoticeActivity.class);
                    // Started for a result so the notice screen can return the updated unread
                    // count, which onActivityResult shows on the badge.
                    startActivityForResult(it, NOTIFICATION_REQUSET);
                    break;
                case R.id.layout_bt_setting:
                    // The dialog is shown only when the anchor exists and the activity is not
                    // finishing, so a late tap during teardown does not try to attach a popup.
                    if (bleDeviceListDialog == null) {
                        bleDeviceListDialog = new BleDeviceListDialog(SettingActivity.this);
                    } else {
                        bleDeviceListDialog.updateView(SettingActivity.this);
                    }
                    if (parent != null && !isFinishing()) {
                        bleDeviceListDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                    }
                    break;
                case R.id.layout_key:
                    // Menu kinds: 1 language, 2 temperature unit, 3 key mode, 4 the two
                    // integration choices. buildMenuDialog must run first because it assigns
                    // menuDialog, and dimMenuDialog then attaches its restore-on-dismiss listener
                    // to that new popup.
                    buildMenuDialog(3);
                    menuDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                    dimMenuDialog();
                    break;
                case R.id.layout_temp:
                    buildMenuDialog(2);
                    menuDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                    dimMenuDialog();
                    break;
                case R.id.layout_language_setting:
                    buildMenuDialog(1);
                    menuDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                    dimMenuDialog();
                    break;
                case R.id.layout_setting_discussion:
                    Intent in = new Intent(SettingActivity.this, DisscusionActivity.class);
                    startActivity(in);
                    break;
                case R.id.layout_changepass:
                    Intent in1 = new Intent(SettingActivity.this, ChangePasswordActivity.class);
                    startActivityForResult(in1, CHANGEPASSWORD_REQUEST);
                    break;
                case R.id.layout_feedback:
                    Intent intent12 = new Intent(SettingActivity.this, FeedBackActivity.class);
                    startActivity(intent12);
                    break;
                case R.id.layout_syn:
                    // The sync runs through CheckVisionTask, so updateData is called from a
                    // background thread, and progress and results come back through mHandler.
                    syncClicked = true;
                    CheckVisionTask task = new CheckVisionTask();
                    task.execute("");
                    break;

            }
        }
    };

    /**
     * Runs for user taps and for setChecked calls made outside this callback whenever the state
     * actually changes, such as the seeding in initView and turnOffAutoMute.
     */
    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.swb_save_power:
                    // Both branches store isChecked. The command goes to the device only when the
                    // service exists; otherwise only the preference changes.
                    if (isChecked) {
                        LocalConstant.getInstance(SettingActivity.this).setPowerSaveing(isChecked);
                    } else {
                        LocalConstant.getInstance(SettingActivity.this).setPowerSaveing(false);
                    }
                    if (AIBLEService.instance != null) {
                        AIBLEService.instance.userChangeDevicePowerSavingMode(isChecked);
                    }
                    break;
                case R.id.swb_respiration:
                    if (isChecked) {
                        LocalConstant.getInstance(SettingActivity.this).setRespiration(isChecked);
                    } else {
                        LocalConstant.getInstance(SettingActivity.this).setRespiration(false);
                    }
                    if (AIBLEService.instance != null) {
                        AIBLEService.instance.userChangeDeviceIndicatorLight(isChecked);
                    }
                    break;
                case R.id.swb_recall:
                    // Turning recall off also clears the stored recall remote id, so turning it on
                    // again starts with no remembered remote.
                    if (isChecked) {
                        LocalConstant.getInstance(SettingActivity.this).setReCall(isChecked);
                    } else {
                        LocalConstant.getInstance(SettingActivity.this).setReCall(false);
                        LocalConstant.getInstance(SettingActivity.this).setRecallRemoteID("");
                    }
                    break;
                case R.id.swb_sound:
                    // Sound is stored first and then sent as the connect-voice command when the
                    // service exists.
                    LocalConstant.getInstance(SettingActivity.this).setAlarmOpen(isChecked);
                    if (AIBLEService.instance != null) {
                        AIBLEService.instance.userChangeDeviceConnectVoice(isChecked);
                    }
                    break;
                case R.id.swb_mute:
                {
                    // Turning auto-mute on needs READ_PHONE_STATE. If it is granted, the mode is
                    // enabled at once. If not, a tip popup appears, the switch stays checked and
                    // the stored mode stays as it was until onRequestPermissionsResult decides.
                    // Turning it off needs no permission and updates both the preference and
                    // RunConstant.
                    if(isChecked) {
                        if (AIUtils.DeviceUtils.isReadPhoneStatePermissionGranted(SettingActivity.this)) {
                            turnOnAutoMute();
                        } else {
                            showAccessPhoneStateTip();
                        }
                    } else {
                        LocalConstant.getInstance(getApplication()).setMuteMode(false);
                        RunConstant.mute_mode = false;
                    }

                    break;
                }
                case R.id.swb_ifttt:
                    // Turning this on stores the flag and binds WebSocketService. The very first
                    // time, it also clears the first-on flag and opens menu kind 4 so the user
                    // sees the linking choices. Turning it off stores false and unbinds.
                    if (isChecked) {
                        LocalConstant.getInstance(SettingActivity.this.getApplicationContext()).setIsIftttOn(true);
                        bindWebSocketService();
                        if(LocalConstant.getInstance(SettingActivity.this.getApplicationContext()).getIsIftttFirstOn()) {
                            LocalConstant.getInstance(SettingActivity.this.getApplicationContext()).setIsIftttFirstOn(false);
                            buildMenuDialog(4);
                            menuDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                            dimMenuDialog();
                        }
                    } else {
                        LocalConstant.getInstance(SettingActivity.this.getApplicationContext()).setIsIftttOn(false);
                        unbindWebSocketService();
                    }
                    break;
                case R.id.swb_public:
                    AIBLEService e = AIBLEService.instance;
                    // A null service or an RSSI of exactly -100 counts as no connected device: the
                    // switch is put back and the not-connected popup is shown. The nested
                    // setChecked runs inside this switch's own callback, so CompoundButton changes
                    // the state without calling this listener again.
                    if(e == null || e.getRssi() == -100) {
                        sw_public.setChecked(!isChecked);
                        showEggUnconnectedDialog();
                        return;
                    } else {
                        String fwVer = e.getFirmwareVersion();
                        // The firmware must be non-empty and parse to more than 126 before
                        // userChangeDevicePublic is sent. Example: "126" or "" turns the switch
                        // off and shows the unsupported popup, while "127" sends the new state.
                        // Only turning it on also shows the message popup.
                        if(TextUtils.isEmpty(fwVer) || Integer.parseInt(fwVer) <= 126) {
                            sw_public.setChecked(false);
                            showHardVersionNonsupportDialog();
                            return;
                        } else {
                            e.userChangeDevicePublic(isChecked);
                            if (isChecked) {
                                showMsgDialog();
                            }
                        }
                    }

                    break;
                case R.id.swb_remoteAfterScene:
                    // Stored in the application-context preferences; no device command is sent for
                    // this switch.
                    if (isChecked) {
                        LocalConstant.getInstance(getApplicationContext()).setRemoteAfterScene(true);
                    } else {
                        LocalConstant.getInstance(getApplicationContext()).setRemoteAfterScene(false);
                    }
                    break;
            }
        }
    };

    /**
     * Opens a cancelable action-sheet AlertView with a title, a help text and a single done
     * button, passing this activity for both listener roles. The View parameter matches the
     * signature used for click handlers named in layout files. The other alertShow methods follow
     * the same pattern with different strings.
     */
    public void alertShow1(View view) {
        new AlertView(getResources().getString(R.string.KeyPowerMode),
                getResources().getString(R.string.KeyUserSettingPowerSaveHelp),
                getResources().getString(R.string.KeyDone),
                null,
                null,
                this,
                AlertView.Style.ActionSheet, this).setCancelable(true).show();
    }

    public void alertShow2(View view) {
        new AlertView(getResources().getString(R.string.KeyBreathing),
                getResources().getString(R.string.KeyUserSettingIndicatorLightHelp),
                getResources().getString(R.string.KeyDone),
                null,
                null,
                this,
                AlertView.Style.ActionSheet, this).setCancelable(true).show();
    }

    public void alertShow3(View view) {
        new AlertView(getResources().getString(R.string.KeyMemory),
                getResources().getString(R.string.KeyUserSettingRecallRemoteHelp),
                getResources().getString(R.string.KeyDone),
                null,
                null,
                this,
                AlertView.Style.ActionSheet, this).setCancelable(true).show();
    }

    public void alertShow4(View view) {
        new AlertView(getResources().getString(R.string.KeyConnectVoice),
                getResources().getString(R.string.KeyUserSettingSoundHelp),
                getResources().getString(R.string.KeyDone),
                null,
                null,
                this,
                AlertView.Style.ActionSheet, this).setCancelable(true).show();
    }

    public void alertShow5(View view) {
        new AlertView(getResources().getString(R.string.KeyMuteWhenCall),
                getResources().getString(R.string.KeyUserSettingAutomuteHelp),
                getResources().getString(R.string.KeyDone),
                null,
                null,
                this,
                AlertView.Style.ActionSheet, this).setCancelable(true).show();
    }

    public void alertShow6(View view) {
        new AlertView(getResources().getString(R.string.KeyOpenbluTitle),
                getResources().getString(R.string.KeyUserSettingPublicFacilitiesHelp),
                getResources().getString(R.string.KeyDone),
                null,
                null,
                this,
                AlertView.Style.ActionSheet, this).setCancelable(true).show();
    }

    public void alertShow8(View view) {
        new AlertView(getResources().getString(R.string.KeyRemoteAfterScene),
                getResources().getString(R.string.KeyRemoteAfterSceneTips),
                getResources().getString(R.string.KeyDone),
                null,
                null,
                this,
                AlertView.Style.ActionSheet, this).setCancelable(true).show();
    }

    /**
     * Same sheet, but its message is getAppVersion's text, built at tap time so it reflects the
     * device currently reported by the service.
     */
    public void alertShowSn(View view) {
        new AlertView(getResources().getString(R.string.KeyBunld),
                getAppVersion(),
                getResources().getString(R.string.KeyDone),
                null,
                null,
                this,
                AlertView.Style.ActionSheet, this).setCancelable(true).show();
    }

    /**
     * Reopens menu kind 4 on demand; it is the same menu that the first ifttt enable shows
     * automatically.
     */
    public void alertShow7(View view) {
        buildMenuDialog(4);
        menuDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        dimMenuDialog();
    }

    /**
     * Returns what bindService reports. mBound changes only later in onServiceConnected, so a true
     * return here does not yet let unbindWebSocketService unbind.
     */
    public boolean bindWebSocketService() {
        boolean result = bindService(new Intent(getApplicationContext(), WebSocketService.class), mServiceConnection, Service.BIND_AUTO_CREATE);
        return result;
    }

    /**
     * Unbinds only after a connection was reported. mBound is reset here because Android does not
     * call onServiceDisconnected for a voluntary unbind. Exceptions from unbindService are printed
     * and swallowed.
     */
    public void unbindWebSocketService() {
        try {
            if (mBound) {
                unbindService(mServiceConnection);
                mBound = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a full-screen popup about public mode and, without waiting for the tap, marks every
     * stored timer of the current user as not running, writing each one back separately. The
     * popup's OK row only dismisses it.
     */
    public void changeToPublicLogic() {
        final View ways = getLayoutInflater().inflate(R.layout.charge_low_dialog, null);
        LinearLayout u = (LinearLayout) ways.findViewById(R.id.layout_charge_ok);
        TextView tv_title_charge = (TextView) ways.findViewById(R.id.tv_title_charge);
        tv_title_charge.setText(getResources().getString(R.string.KeyShowAlertOpenBluTitle));
        confirmDialog = new PopupWindow(ways, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        confirmDialog.setFocusable(true);
        confirmDialog.setBackgroundDrawable(new BitmapDrawable());
        confirmDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        u.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });

        // Timers are loaded for RunConstant.user_id. An empty list leaves nothing to update.
        List<com.cyvelin.smartegg.database.Timer> timerList = TimerDBHelp.getHelp(getApplicationContext()).getAllTimerList(RunConstant.user_id);
        for (com.cyvelin.smartegg.database.Timer t : timerList) {
            t.setRunstatus(false);
            TimerDBHelp.getHelp(getApplicationContext()).updateTimer(t);
        }
    }


    /**
     * Full-screen message popup with a checkbox. Each tap flips the stored setting-message flag
     * and swaps the tick image to match. The image is not set from the stored flag when the popup
     * opens, so it starts at the layout's default. The button only dismisses the popup.
     */
    private void showMsgDialog() {
        final View view = getLayoutInflater().inflate(R.layout.download_remote, null);
        Button msg_length_btn = (Button) view.findViewById(R.id.btn_msg);
        TextView tv_mymsg = (TextView) view.findViewById(R.id.tv_mymsg);
        tv_mymsg.setText(getResources().getString(R.string.KeyShowAlertOpenBluTitle));
        // The checkbox id comes from the com.cyvelin.api R class, not this package's R.
        final ImageView checkbox = (ImageView) view.findViewById(com.cyvelin.api.R.id.checkbox);
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocalConstant.getInstance(SettingActivity.this).getSettingMsgIsChecked()) {
                    checkbox.setImageResource(R.drawable.unselectedtickbutton);
                    LocalConstant.getInstance(SettingActivity.this).setSettingMsgChecked(false);
                } else {
                    checkbox.setImageResource(R.drawable.selectedtickbutton);
                    LocalConstant.getInstance(SettingActivity.this).setSettingMsgChecked(true);
                }
            }
        });
        MsgDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        MsgDialog.setFocusable(true);
        MsgDialog.setBackgroundDrawable(new BitmapDrawable());
        MsgDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        msg_length_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MsgDialog != null) {
                    MsgDialog.dismiss();
                }
            }
        });
    }

    /**
     * Popup shown when the firmware check in the public switch fails. It is rebuilt on every call,
     * and its OK row only dismisses it.
     */
    public void showHardVersionNonsupportDialog() {
        final View ways = getLayoutInflater().inflate(R.layout.charge_low_dialog, null);
        LinearLayout u = (LinearLayout) ways.findViewById(R.id.layout_charge_ok);
        TextView tv_title_charge = (TextView) ways.findViewById(R.id.tv_title_charge);
        tv_title_charge.setText(getResources().getString(R.string.KeyBluetoothNotSupportThisFeeature));
        ToastDialog = new PopupWindow(ways, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ToastDialog.setFocusable(true);
        ToastDialog.setBackgroundDrawable(new BitmapDrawable());
        ToastDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        u.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToastDialog != null) {
                    ToastDialog.dismiss();
                }
            }
        });
    }

    /**
     * Popup shown when the public switch finds no service or an RSSI of -100. It is rebuilt on
     * every call, and its OK row only dismisses it.
     */
    public void showEggUnconnectedDialog() {
        final View wayst = getLayoutInflater().inflate(R.layout.charge_low_dialog, null);
        LinearLayout u = (LinearLayout) wayst.findViewById(R.id.layout_charge_ok);
        TextView tv_title_charge = (TextView) wayst.findViewById(R.id.tv_title_charge);
        tv_title_charge.setText(getResources().getString(R.string.KeyAlertNotConnectSmartEGG));
        disconnectedDialog = new PopupWindow(wayst, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        disconnectedDialog.setFocusable(true);
        disconnectedDialog.setBackgroundDrawable(new BitmapDrawable());
        disconnectedDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        u.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disconnectedDialog != null) {
                    disconnectedDialog.dismiss();
                }
            }
        });
    }

    /**
     * The notice screen returns "count", which defaults to 0 when absent. The badge follows the
     * same cap-at-99 and hide rules as handler case 501, but the count is not copied into
     * RunConstant.NoticeNumbers. A successful password change shows a two-second banner. Any other
     * request code or a non-OK result does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NOTIFICATION_REQUSET && resultCode == RESULT_OK) {
            // data must be non-null whenever the notice screen finishes with RESULT_OK, because
            // getIntExtra is called on it directly.
            int number = data.getIntExtra("count", 0);
            tv_number.setText("" + number);
            if (number > 0) {
                if (number > 99) {
                    tv_number.setText("99");
                } else {
                    tv_number.setText("" + number);
                }
                tv_number.setVisibility(View.VISIBLE);
            } else {
                tv_number.setVisibility(View.INVISIBLE);
            }
        } else if (requestCode == CHANGEPASSWORD_REQUEST && resultCode == RESULT_OK) {
            new CookieBar.Builder(SettingActivity.this)
                    .setMessage(getResources().getString(R.string.KeyChangePasswordSuc))
                    .setBackgroundColor(R.color.startBackground)
                    .setDuration(2000)
                    .setLayoutGravity(Gravity.TOP)
                    .show();
        }

    }

    /**
     * Stores the 1 to 10 index in RunConstant and in preferences, applies it to the application
     * resources, then asks MainActivity and the registered instance of this screen to rebuild
     * their text. A WebView is created and destroyed before any of this.
     */
    private void changeLanguageIndex(int num) {
        WebView webView = new WebView(SettingActivity.this);
        webView.destroy();
        RunConstant.language = num;
        LocalConstant.getInstance(getApplicationContext()).setCurrentLanguage(num);
        //实现app内多语言切换
        AppManagerUtil.updateResourcesLocale(getApplicationContext());
        // MainActivity.instance and instance must both be set; instance normally refers to this
        // screen, which then reruns createActivity.
        MainActivity.instance.changeLanguage();
        instance.changeLanguage();
    }

    /**
     * Starts a user-data sync and turns its callbacks into handler messages. No sync needed
     * dismisses progress and checks the network; a needed or starting sync shows progress. When
     * finished it dismisses progress, then shows the banner on success or checks the network on
     * failure. Server check responses become message 1004. It is called from CheckVisionTask's
     * background thread, so view work goes through mHandler.
     */
    public void updateData() {
        AicoHttpTool.getHttpTool(getApplicationContext()).syncUserData(getApplicationContext(), new AicoHttpTool.SEUserDataSyncCallback() {

            @Override
            public void onBeginCheckUserDataSync() {
            }

            @Override
            public void onCheckUserDataSyncFinished(boolean needSyncData) {
                // With nothing to sync, progress is cleared and checkNetWork runs right away, so
                // no success banner is shown for this path.
                if (!needSyncData) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MESSAGE_WHAT_DISMISS_PROGRESS);
                    }
                    checkNetWork();
                } else {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MESSAGE_WHAT_SHOW_PROGRESS);
                    }

                }
            }

            @Override
            public void onBeginSyncUserData() {

                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MESSAGE_WHAT_SHOW_PROGRESS);
                }
            }

            @Override
            public void onFinished(boolean success) {
                // The dismiss is queued before the banner, and the handler runs them in order, so
                // progress is gone when the success banner appears. Only this callback uses
                // mHandler without a null check.
                mHandler.sendEmptyMessage(MESSAGE_WHAT_DISMISS_PROGRESS);
                if (success) {
                    mHandler.sendEmptyMessage(MESSAGE_WHAT_SYNC_FINISHED);
                } else {
                    checkNetWork();
                }
            }

            @Override
            public void onResponseCheck(SDBaseModel object) {
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.obj = object;
                    msg.what = 1004;
                    mHandler.sendMessage(msg);
                }
            }

        }, mHandler);
    }

    /**
     * Dims the whole window to 70 percent opacity while menuDialog is open and restores full
     * opacity on dismiss. Call it after buildMenuDialog, because it attaches the listener to
     * whichever popup menuDialog holds at that moment.
     */
    private void dimMenuDialog() {
        WindowManager.LayoutParams lp = SettingActivity.this.getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        menuDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Inflates a fresh menu and labels its buttons by kind: kind 1 shows all ten language buttons
     * with separators, kind 2 uses the first two for Celsius and Fahrenheit, kind 3 adds a third
     * button for silent, and kind 4 uses two for the integrations. The same listeners are attached
     * for every kind and branch on index at click time. The popup is created but not shown;
     * callers show it.
     */
    public void buildMenuDialog(final int index) {
        View contentView = getLayoutInflater().inflate(R.layout.setting_menu_dialog, null);
        Button cButton = (Button) contentView.findViewById(R.id.menu_c);
        Button fButton = (Button) contentView.findViewById(R.id.menu_f);
        Button cancelButton = (Button) contentView.findViewById(R.id.menu_cancel);
        Button menu_three = (Button) contentView.findViewById(R.id.menu_three);
        Button menu_four = (Button) contentView.findViewById(R.id.menu_four);
        Button menu_five = (Button) contentView.findViewById(R.id.menu_five);
        Button menu_six = (Button) contentView.findViewById(R.id.menu_six);
        Button menu_seven = (Button) contentView.findViewById(R.id.menu_seven);
        Button menu_eight = (Button) contentView.findViewById(R.id.menu_eight);
        Button menu_nine = (Button) contentView.findViewById(R.id.menu_nine);
        Button menu_ten = (Button) contentView.findViewById(R.id.menu_ten);
        View view2 = contentView.findViewById(R.id.view2);
        View view3 = contentView.findViewById(R.id.view3);
        View view4 = contentView.findViewById(R.id.view4);
        View view5 = contentView.findViewById(R.id.view5);
        View view6 = contentView.findViewById(R.id.view6);
        View view7 = contentView.findViewById(R.id.view7);
        View view8 = contentView.findViewById(R.id.view8);
        View view9 = contentView.findViewById(R.id.view9);

        // A tap on the content view outside the buttons closes the menu.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
            }
        });
        // This order must match initView's labels and the indices passed to changeLanguageIndex:
        // the first button is 1, the second is 2, then menu_three through menu_ten are 3 to 10.
        if (index == 1) {
            cButton.setText("简体中文");
            fButton.setText("English");
            view2.setVisibility(View.VISIBLE);
            menu_three.setVisibility(View.VISIBLE);
            menu_three.setText("Français");
            view3.setVisibility(View.VISIBLE);
            menu_four.setVisibility(View.VISIBLE);
            menu_four.setText("Deutsch");
            view4.setVisibility(View.VISIBLE);
            menu_five.setVisibility(View.VISIBLE);
            menu_five.setText("Italiano");
            view5.setVisibility(View.VISIBLE);
            menu_six.setVisibility(View.VISIBLE);
            menu_six.setText("العربية");
            view6.setVisibility(View.VISIBLE);
            menu_seven.setVisibility(View.VISIBLE);
            menu_seven.setText("Español");
            view7.setVisibility(View.VISIBLE);
            menu_eight.setVisibility(View.VISIBLE);
            menu_eight.setText("ไทย");
            view8.setVisibility(View.VISIBLE);
            menu_nine.setVisibility(View.VISIBLE);
            menu_nine.setText("日本語");
            view9.setVisibility(View.VISIBLE);
            menu_ten.setVisibility(View.VISIBLE);
            menu_ten.setText("한국어");
        } else if (index == 2) {
            cButton.setText(getString(R.string.KeyCTempDegree));
            fButton.setText(getString(R.string.KeyFTempDegree));
        } else if (index == 3) {
            cButton.setText(getString(R.string.KeyVibration));
            fButton.setText(getString(R.string.KeyBell));
            view2.setVisibility(View.VISIBLE);
            menu_three.setVisibility(View.VISIBLE);
            menu_three.setText(getString(R.string.KeySilent));
        } else if(index == 4) {
            cButton.setText(getString(R.string.KeyIftttTitle));
            fButton.setText(getString(R.string.KeyAmazonTitle));
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (menuDialog != null) {
                    menuDialog.dismiss();
                }
            }
        });
        cButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Example: in kind 2 the first button stores Celsius as true, updates the label
                // and refreshes ImageLoader's static flag.
                if (index == 1) {
                    changeLanguageIndex(1);
                    menuDialog.dismiss();
                } else if (index == 2) {
                    LocalConstant.getInstance(SettingActivity.this).setIsCTempreture(true);
                    tv_temp.setText(getString(R.string.KeyCTempDegree));
                    // ImageLoader.isCTempreture is re-read from the stored preference so that the
                    // static copy and the preference hold the same value.
                    ImageLoader.isCTempreture = LocalConstant.getInstance(getApplicationContext()).getIsCTempreture();
                    menuDialog.dismiss();
                } else if (index == 3) {
                    LocalConstant.getInstance(SettingActivity.this).setKeys(1);
                    tv_key.setText(R.string.KeyVibration);
                    menuDialog.dismiss();
                } else if(index == 4) {
                    Intent intent = new Intent(SettingActivity.this, IftttLoginActivity.class);
                    startActivity(intent);
                    menuDialog.dismiss();
                }

            }
        });

        fButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (index == 1) {
                    changeLanguageIndex(2);
                    menuDialog.dismiss();
                } else if (index == 2) {
                    LocalConstant.getInstance(SettingActivity.this).setIsCTempreture(false);
                    tv_temp.setText(getString(R.string.KeyFTempDegree));
                    ImageLoader.isCTempreture = LocalConstant.getInstance(getApplicationContext()).getIsCTempreture();
                    menuDialog.dismiss();
                } else if (index == 3) {
                    LocalConstant.getInstance(SettingActivity.this).setKeys(2);
                    tv_key.setText(R.string.KeyBell);
                    menuDialog.dismiss();
                } else if(index == 4) {
                    // The second integration option opens an external link with ACTION_VIEW,
                    // handled by whichever app resolves that intent.
                    Uri uri = Uri.parse("https://alexa.amazon.com/?fragment=skills/dp/B07VDWZXLS/?ref-suffix=ss_copy");
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                    menuDialog.dismiss();
                }
            }
        });

        menu_three.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // menu_three is shared: in kind 3 it stores key mode 3 (silent), and in kind 1 it
                // selects language 3. In kinds 2 and 4 a tap does nothing, and this method does
                // not make it visible there.
                if (index == 3) {
                    LocalConstant.getInstance(SettingActivity.this).setKeys(3);
                    tv_key.setText(R.string.KeySilent);
                    menuDialog.dismiss();
                } else if (index == 1) {
                    changeLanguageIndex(3);
                    menuDialog.dismiss();
                }
            }
        });

        menu_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Buttons four through ten change the language whatever the kind; only kind 1
                // makes them visible here.
                changeLanguageIndex(4);
                menuDialog.dismiss();
            }
        });

        menu_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeLanguageIndex(5);
                menuDialog.dismiss();
            }
        });

        menu_six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeLanguageIndex(6);
                menuDialog.dismiss();
            }
        });

        menu_seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeLanguageIndex(7);
                menuDialog.dismiss();
            }
        });

        menu_eight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeLanguageIndex(8);
                menuDialog.dismiss();
            }
        });

        menu_nine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeLanguageIndex(9);
                menuDialog.dismiss();
            }
        });

        menu_ten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeLanguageIndex(10);
                menuDialog.dismiss();
            }
        });

        // Full-screen popup with outside touches enabled and a background drawable set, so a touch
        // outside the content can dismiss it. The animation style is set last, before any caller
        // shows it.
        menuDialog = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        menuDialog.setOutsideTouchable(true);
        menuDialog.setBackgroundDrawable(new BitmapDrawable());
        menuDialog.setAnimationStyle(R.style.AnimBottom);

    }


    /**
     * Reapplies the locale to the base context and sets the title, then reruns createActivity.
     * That inflates the layout again so every string loads under the new locale and every row and
     * listener is rebuilt.
     */
    public void changeLanguage() {

        AppManagerUtil.updateResourcesLocale(getBaseContext());
        tv_title_setting.setText(getResources().getString(R.string.KeySettings));
        createActivity();
    }


    /**
     * Cancels the timer and releases the WebSocketService binding; unbindWebSocketService does
     * nothing if no connection was ever reported.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        if (mServiceConnection != null) {
            unbindWebSocketService();
        }
    }

    /**
     * AsyncTask whose only work is calling updateData on a background thread. It returns null, and
     * its UI-thread hooks are empty because results arrive through mHandler rather than
     * onPostExecute.
     */
    class CheckVisionTask extends AsyncTask<String, Integer, String> {
        // 可变长的输入参数，与AsyncTask.exucute()对应
        @Override
        protected String doInBackground(String... params) {
            updateData();
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled() {

        }

    }

    /**
     * AlertView callbacks for the help sheets; nothing happens on dismiss or on item click.
     */
    @Override
    public void onDismiss(Object o) {

    }

    @Override
    public void onItemClick(Object o, int position) {

    }

    /**
     * Explains the phone permission in a popup. Tapping OK closes it and requests
     * READ_PHONE_STATE, and the answer arrives in onRequestPermissionsResult. The popup is shown
     * only when parent is attached to a window; otherwise no popup and no request appear, and the
     * switch stays checked with the mode unchanged.
     */
    private void showAccessPhoneStateTip() {
        final View ways = getLayoutInflater().inflate(R.layout.charge_low_dialog, null);
        LinearLayout u = (LinearLayout) ways.findViewById(R.id.layout_charge_ok);
        TextView tv_title_charge = (TextView) ways.findViewById(R.id.tv_title_charge);
        tv_title_charge.setText(getResources().getString(R.string.KeyPhonePermission));
        confirmDialog = new PopupWindow(ways, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        confirmDialog.setFocusable(true);
        confirmDialog.setBackgroundDrawable(new BitmapDrawable());
        final Activity curActivity = this;
        u.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                ActivityCompat.requestPermissions(curActivity, new String[] { "android.permission.READ_PHONE_STATE"  }, PERMISSION_REQUEST_READ_PHONE_STATE);
            }
        });
        if(parent != null && parent.getWindowToken() != null) {
            confirmDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }

    }

    /**
     * Stores the mute mode and mirrors it in RunConstant.mute_mode, which initView reads when the
     * screen is built.
     */
    private void turnOnAutoMute() {
        LocalConstant.getInstance(getApplication()).setMuteMode(true);
        RunConstant.mute_mode = true;
    }

    /**
     * Unchecking the switch here happens outside its own callback, so checkListener's off branch
     * also runs and stores false. The direct writes that follow set the same value again.
     */
    private void turnOffAutoMute() {
        ToggleButton swb_mute = (ToggleButton) findViewById(R.id.swb_mute);
        swb_mute.setChecked(false);
        LocalConstant.getInstance(getApplication()).setMuteMode(false);
        RunConstant.mute_mode = false;
    }
    /**
     * Only the first result is checked because one permission is requested. An empty result array
     * counts as denied and turns auto-mute off. Other request codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            case PERMISSION_REQUEST_READ_PHONE_STATE: {
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    turnOnAutoMute();
                } else {
                    turnOffAutoMute();
                }

                break;
            }
            default:super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
