/*
 * Runs the screen shown while the app looks for and connects to the egg over BLE. On creation it
 * registers a receiver for the Bluetooth service's status broadcasts, starts that service, and
 * either scans, restarts the connection or goes straight to MainActivity. Each broadcast then
 * updates the status text, asks the user to turn on Bluetooth or grant location, or hands off to
 * MainActivity and fetches a server file check list. That list can trigger a blacklist lookup
 * whose verdict is pushed into the service, a script update check and a new image base path. Two
 * delayed tasks on one Handler show help links if connecting has not begun in time.
 */
package com.cyvelin.smartegg.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.application.ApplicationConstant;
import com.cyvelin.smartegg.application.SmartEggApplicationClass;
import com.cyvelin.smartegg.blaicklist.BlackListApiService;
import com.cyvelin.smartegg.blaicklist.BlackListModelObject;
import com.cyvelin.smartegg.bluetooth.v2.AIUtils;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.file_checklist.FileCheckListApiService;
import com.cyvelin.smartegg.file_checklist.FileCheckListModelObject;
import com.cyvelin.smartegg.file_checklist.FileCheckListParamsModel;
import com.cyvelin.smartegg.file_checklist.IrFileModelObject;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.upload_user_device.UploadUserDeviceApiService;
import com.cyvelin.smartegg.upload_user_device.UploadUserDeviceParamsModel;
import com.cyvelin.smartegg.utils.AppManagerUtil;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.JsUtils;
import com.cyvelin.smartegg.utils.PhoneUtils;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.util.List;

public class DeviceConnectActivity extends BaseActivity {
    private static String TAG = DeviceConnectActivity.class.getSimpleName();
    /**
     * The two request codes tell apart the Bluetooth-enable and location-settings screens when
     * their results come back in onActivityResult.
     */
    private static int REQUEST_FOR_BLE_ENABLE_CODE = 1;
    private static int REQUEST_FOR_LOCATION_ENABLE_CODE = 2;
    /**
     * searchPeripheral adds 3000 ms to this, so the buy link appears 8000 ms after searching
     * starts unless connecting begins first.
     */
    public static int SHOW_BUY_DEVICE_DELAY = 5 * 1000;
    private static int TIP_TYPE_LOCATION_ENALBE = 0;
    private static int TIP_TYPE_LOCATION_PERMISIION = 1;

    /**
     * showLocationEnableNeededTip shows its popup only while this view is attached to a window.
     */
    View parent;    //获取对话框PopupWindow的父试图，用于获取其窗口

    /**
     * Set to the current activity in initView.
     */
    public static DeviceConnectActivity instance;
    public static boolean isShowingRequestForBLEOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_connect);
        Window window = getWindow();

        // 全屏设置，隐藏窗口所有装饰
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                ,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 全屏下隐藏状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }
        // Must follow setContentView, since the view is looked up in the inflated layout.
        parent = findViewById(R.id.main);

        // Registered before initView starts the service and scan, so status broadcasts sent during
        // that startup already reach this activity; unregistered in onDestroy.
        registerReceiver(mBLEUpdateReceiver, makeBLEIntentFilter());

        initView();
    }

    /**
     * The action strings here must match those tested in mBLEUpdateReceiver, or the matching
     * branch is never reached.
     */
    private IntentFilter makeBLEIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_NOT_SUPPORTED");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_NOT_OPEN");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_LOCATION_IS_DISABLED");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_BEGIN_CONNECT");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_DEVICE");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_TO_MY_DEVICE");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_TO_OTHERS_DEVICE");
        return intentFilter;
    }

    /**
     * Order matters: the search text and the delayed tasks are set up before setupBLE, which may
     * already leave for MainActivity or start connecting.
     */
    private void initView() {
        instance = this;

        // 从本地获取Seekbar的百分比-----返回的进度值为float类型，在AIBLEService中为int类型。
        AIBLEService.seekBarPercent = LocalConstant.getInstance(this).getUserSeekbarValue(RunConstant.user_id);

        // autoLogin is initialised to true and not reassigned in this class, so this stores true.
        LocalConstant.getInstance(getApplicationContext()).setAutoLogin(autoLogin);
        ImageView blueIcon = (ImageView) findViewById(R.id.connecteddeviceimage);
        blueIcon.setVisibility(View.GONE);
        ImageView btn_blueicon = (ImageView) findViewById(R.id.connectrunlayout);
        Animation tipAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        tipAnim.setInterpolator(new LinearInterpolator());
        if (tipAnim != null) {
            btn_blueicon.startAnimation(tipAnim);
        }

        text_location_enable = (TextView) findViewById(R.id.text_location_enable);
        text_location_enable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result comes back with REQUEST_FOR_LOCATION_ENABLE_CODE, and
                // onActivityResult then hides this link.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_FOR_LOCATION_ENABLE_CODE);
            }
        });

        layout_buy = (LinearLayout) findViewById(R.id.layout_buy);
        text_buy = (TextView) findViewById(R.id.text_buy);
        text_buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String buyUrl = "";
                // The country code is compared without regard to case: "jp" opens the support
                // page, any other country the order page.
                if(AppManagerUtil.getSystemLocaleCountry().equalsIgnoreCase("jp")){
                    buyUrl = "http://support-jp.example/egg_support/";
                }else{
                    buyUrl = "http://shop.example/order?utm_source=app&utm_campaign=order&utm_medium=referral";
                }

                Intent intentUrl = new Intent();
                intentUrl.setAction(Intent.ACTION_VIEW);
                intentUrl.setData(Uri.parse(buyUrl));
                startActivity(intentUrl);
            }
        });

        searchPeripheral();

        // Setup BLE
        setupBLE();

        if (LocalConstant.getInstance(this).isRegisterAccount()) {
            // Posting to the view's queue runs the upload after onCreate returns, and only for
            // registered accounts.
            blueIcon.post(new Runnable() {

                @Override
                public void run() {
                    // 上传用户设备信息
                    upload_userDevice_info();
                }
            });
        }
    }

    /**
     * Three outcomes when the service exists: an active device owned by this user goes straight to
     * MainActivity, an active device of another user is stopped and auto-connect restarts, and no
     * active device starts a scan. If the service instance is still null after the start call,
     * nothing further happens here.
     */
    private void setupBLE() {
        SmartEggApplicationClass.instance.startBluetoothLeService();
        if (AIBLEService.instance != null) {
            AIBLEService.instance.beginService();
            if (AIBLEService.instance.hasActiveDevice()) {
                if (AIBLEService.instance
                        .hasMyActiveDevice()) {
                    switchToMainActivity();
                } else {
                    // active device belongs to another user, stop it and
                    // reconnect automatically.
                    AIBLEService.instance.stopActiveDeviceAndReAutoConnect();
                }
            } else {
                startScan();
            }
        }
    }

    /**
     * AIBLEService对象AIBLEService执行函数
     */
    private void startScan() {
        // Reached only from setupBLE after its null check, so the service instance is present
        // here.
        AIBLEService.instance.autoScanAndConnect();
    }

    /**
     * Once set, locationEnableRunnable never shows the location link again, even on later
     * launches.
     */
    private void setEverConnectToEgg() {
        if (!LocalConstant.getInstance(this).isEverConnectToEgg()) {
            LocalConstant.getInstance(this).setEverConnectToEgg(true);
        }
    }

    /**
     * Assumes the service instance exists. mRequestBleEnableIntent is non-null while the system
     * enable dialog is open, so repeated ACTION_BLE_NOT_OPEN broadcasts do not stack dialogs;
     * onActivityResult clears it.
     */
    public void checkBlueToothEnable() {
        boolean BleEnable = ApplicationConstant.BLE_ENABLE;
        if (BleEnable) {
            if (!AIBLEService.instance.isBLEOn()) {
                if (mRequestBleEnableIntent == null) {
                    mRequestBleEnableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(mRequestBleEnableIntent, REQUEST_FOR_BLE_ENABLE_CODE);
                }
            }
        }
    }

    /**
     * 对于android6.0，必须要动态添加受“危险权限”限制的权限。
     * 掉入动态添加权限的判断
     */
    private boolean isRequestingLocationPermission = false;
    /**
     * Counter that lets only every other call through while no tip is shown. Trace from -1: a call
     * makes it 0 and passes; with no tip it stays 0, the next call makes it 1 and returns, and the
     * one after wraps to 0 and passes. When a tip is shown it is bumped to 1, so the next call
     * wraps to 0 and passes straight away.
     */
    private int requestingLocationPermissionTimes = -1;//may be twice send the request.
    public void checkLocationPermission() {
        // Set while the tip or the system permission dialog is pending, so repeated
        // ACTION_BLE_LOCATION_IS_DISABLED broadcasts don't stack prompts. It is cleared in
        // onRequestPermissionsResult, or when the tip is dismissed or cannot be shown.
        if (isRequestingLocationPermission) {
            return;
        }

        requestingLocationPermissionTimes++;
        requestingLocationPermissionTimes = requestingLocationPermissionTimes % 2;
        if (requestingLocationPermissionTimes % 2 != 0) {
            return;
        }

        // Prompts only on Marshmallow or later, and only while the runtime location permission
        // needed for scanning is missing.
        if (AIUtils.DeviceUtils.isMarshmallow() && !AIUtils.DeviceUtils.isLocationEnabledForScanning_byRuntimePermissions(this)) {
            isRequestingLocationPermission = true;
            requestingLocationPermissionTimes++;
            showLocationEnableNeededTip();
        }
    }

    PopupWindow confirmDialog;

    /**
     * 显示需要位置权限的提示框
     */
    public void showLocationEnableNeededTip() {
        // Reuses the charge dialog layout, replacing only its title with the location-permission
        // message.
        View dialog = getLayoutInflater().inflate(R.layout.charge_low_dialog, null);
        final LinearLayout layout_confirm = (LinearLayout) dialog
                .findViewById(R.id.layout_charge_ok);
        TextView title = (TextView) dialog.findViewById(R.id.tv_title_charge);
        title.setText(getResources().getString(R.string.KeyAndroidLocationPermissionNeed));
        // The popup fills the screen. Making it focusable with a background set lets it be
        // dismissed without pressing confirm, and the dismiss listener below then clears the
        // pending flag.
        confirmDialog = new PopupWindow(dialog, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        confirmDialog.setFocusable(true);
        confirmDialog.setBackgroundDrawable(new BitmapDrawable());
        confirmDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isRequestingLocationPermission = false;
            }
        });

        final Activity curActivity = this;
        // dismiss() runs the dismiss listener, which clears the flag, so the flag is set again
        // straight after to keep it true while the system permission dialog is open. Coarse
        // location is requested under code REQUEST_FINE_LOCATION (0), which
        // onRequestPermissionsResult matches.
        layout_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDialog.dismiss();
                isRequestingLocationPermission = true;
                ActivityCompat.requestPermissions(
                        curActivity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_FINE_LOCATION);
            }
        });
        // With no window token, showAtLocation cannot attach the popup, so the flag is cleared
        // instead and a later broadcast can try again.
        if (parent != null && parent.getWindowToken() != null)
            confirmDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        else
            isRequestingLocationPermission = false;
    }

    @Override
    public void onBackPressed() {
        // 关闭蓝牙服务并退出应用
        try{
            // Errors while closing the service are ignored so finishing and stopping the
            // application still go ahead.
            if (AIBLEService.instance != null) {
                AIBLEService.instance.closeService();
            }
        }catch (Exception e){
        }
        finish();
        SmartEggApplicationClass.instance.suicide();
    }

    /**
     * Shows the searching state and schedules the location link at 10000 ms and the buy link at
     * 8000 ms. If the service already has an active device, it switches at once to the connecting
     * state, which cancels both tasks.
     */
    private void searchPeripheral() {
        TextView infoText = (TextView) findViewById(R.id.connectdeviceinfo);
        infoText.setText(R.string.Key_BLE_Searching);
        ImageView bluesimg = (ImageView) findViewById(R.id.connecteddeviceimage);
        bluesimg.setVisibility(View.GONE);

        //handler执行locationEnableRunnable，显示提示位置开启
        mHandler.postDelayed(locationEnableRunnable, 10 * 1000);
        mHandler.postDelayed(showBuyUrlRunnable, SHOW_BUY_DEVICE_DELAY + 3 * 1000);

        if (AIBLEService.instance != null
                && AIBLEService.instance.hasActiveDevice()) {
            connectPeripheral();
        }
    }

    /**
     * Created during field initialisation on the main thread, so both runnables run there and may
     * touch views.
     */
    private Handler mHandler = new Handler();
    private Runnable locationEnableRunnable = new Runnable() {
        public void run() {
            // The link appears only on Android M or later with location off and no earlier
            // connection to an egg.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isLocationEnable()
                    && !LocalConstant.getInstance(DeviceConnectActivity.this).isEverConnectToEgg()) {
                text_location_enable.setVisibility(View.VISIBLE);
            }
        }
    };

    private Runnable showBuyUrlRunnable = new Runnable() {
        public void run() {
            // The buy link stays hidden when the system country is "cn".
            if (!AppManagerUtil.getSystemLocaleCountry().equalsIgnoreCase("cn")) {
                layout_buy.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Reached from searchPeripheral or from ACTION_BLE_BEGIN_CONNECT. It also records the first
     * connection, and removing the callbacks only matters for tasks that have not yet run.
     */
    private void connectPeripheral() {
        TextView infoText = (TextView) findViewById(R.id.connectdeviceinfo);
        infoText.setText(R.string.Key_BLE_Connecting);
        ImageView bluesimg = (ImageView) findViewById(R.id.connecteddeviceimage);
        bluesimg.setVisibility(View.GONE);

        setEverConnectToEgg();
        //当前在连接，不能再尝试长时间没有连接上蓝牙后执行的动作。
        mHandler.removeCallbacks(locationEnableRunnable);
        mHandler.removeCallbacks(showBuyUrlRunnable);
    }

    /**
     * Shows the success text and the connected icon that earlier steps hid.
     */
    private void connectedPeripheral() {
        TextView infoText = (TextView) findViewById(R.id.connectdeviceinfo);
        infoText.setText(R.string.KeyConnectOthersSuc);
        ImageView bluesimg = (ImageView) findViewById(R.id.connecteddeviceimage);
        bluesimg.setVisibility(View.VISIBLE);
    }

    /**
     * service接收到广播，不实际连接蓝牙设备。
     */
    private final BroadcastReceiver mBLEUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // ACTION_BLE_NOT_SUPPORTED is matched first only so it is consumed without any action.
            if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_NOT_SUPPORTED".equals(action)) {
                // 不支持BLE时不做处理
            } else if("com.cyvelin.smartegg.bluetooth.ACTION_BLE_NOT_OPEN".equals(action)){
                Logger.t(TAG).d("Device connect actvity receive message ACTION_BLE_NOT_OPEN");
                checkBlueToothEnable();
            }  else if("com.cyvelin.smartegg.bluetooth.ACTION_BLE_LOCATION_IS_DISABLED".equals(action)){
                Logger.t(TAG).d("Device connect actvity receive message ACTION_BLE_LOCATION_IS_DISABLED");
                checkLocationPermission();
            } else if("com.cyvelin.smartegg.bluetooth.ACTION_BLE_BEGIN_CONNECT".equals(action)){
                Logger.t(TAG).d("Device connect actvity receive message ACTION_BLE_BEGIN_CONNECT");
                connectPeripheral();
            } else if("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_DEVICE".equals(action)){//连接成功，开始数据交互
                Logger.t(TAG).d("Device connect actvity receive message ACTION_BLE_CONNECTED_DEVICE");
                connectedPeripheral();
            } else if("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_TO_MY_DEVICE".equals(action)){
                Logger.t(TAG).d("Device connect actvity receive message ACTION_BLE_CONNECTED_TO_MY_DEVICE");
                // switchToMainActivity finishes this activity, but the check-list request still
                // runs afterwards, and its callbacks can arrive after the finish.
                switchToMainActivity();
                requestFileCheckList();
            } else if("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_TO_OTHERS_DEVICE".equals(action)){
                Logger.t(TAG).d("Device connect actvity receive message ACTION_BLE_CONNECTED_TO_OTHERS_DEVICE");
                // These extras are forwarded to MainActivity as showPopupAddress and
                // showPopupUserId; either may be null if the sender left it out.
                String connectedDeviceAddress = intent.getStringExtra("other_device_address");
                String userID = intent.getStringExtra("other_device_userId");
                switchToMainActivity(connectedDeviceAddress, userID);
                requestFileCheckList();//自己去检收
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; unregistering a receiver that was never registered
        // would throw.
        unregisterReceiver(mBLEUpdateReceiver);
        try{
            // Dismisses any open location tip as the activity is destroyed; errors are ignored.
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }catch (Exception e){

        }
    }

    /**
     * Non-null while the system Bluetooth-enable dialog is pending.
     */
    private Intent mRequestBleEnableIntent = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is only logged; clearing the intent lets a later ACTION_BLE_NOT_OPEN ask
        // again.
        if (requestCode == REQUEST_FOR_BLE_ENABLE_CODE) {
            Logger.t(TAG).d("蓝牙请求开启结果"+resultCode);
            mRequestBleEnableIntent = null;
        } else if (requestCode == REQUEST_FOR_LOCATION_ENABLE_CODE) {
            Logger.t(TAG).d("位置请求开启结果"+resultCode);
            // The link is hidden whatever the user did in settings, and it is not posted again.
            text_location_enable.setVisibility(View.GONE);
        }
    }

    private static final int REQUEST_FINE_LOCATION = 0;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any result for this code clears the pending flag. An empty result array (cancelled) or a
        // denial returns early without calling super; a grant, or any other request code, goes on
        // to super.
        if(requestCode == REQUEST_FINE_LOCATION){
            isRequestingLocationPermission = false;
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Used when the connected device belongs to another user, so MainActivity can show a popup
     * about it. Finishing keeps Back from returning here.
     */
    private void switchToMainActivity(String StationAddress, String userID) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("showPopupAddress", StationAddress);
        intent.putExtra("showPopupUserId", userID);
        startActivity(intent);
        finish();
    }

    private void switchToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 申请检查文件
     */
    private void requestFileCheckList() {
        // The list is requested for the current RunConstant.user_id.
        FileCheckListParamsModel params = new FileCheckListParamsModel(RunConstant.user_id);
        FileCheckListApiService service = new FileCheckListApiService(params);
        service.send(new SDCallback() {

            @Override
            public void onFailure(Exception e) {
                // checkNetWork comes from the base activity and is called on any transport
                // failure.
                checkNetWork();//网络失败。
            }

            @Override
            public void onResponse(final SDBaseModel model) {
                // Only the error handling is moved to the UI thread; the parsing below runs at
                // once on the callback's own thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dealWithThingForHttpRequirErrorInfo(model);
                    }
                });
                FileCheckListModelObject object = (FileCheckListModelObject) model;
                // The fields are used only when rescode is 0; any other code leaves the blacklist,
                // script and image settings as they were.
                if (object.getRescode() == 0) {
                    String blacklist_url = object.getSnb_file();
                    if (!TextUtils.isEmpty(blacklist_url)) {
                        // Stored globally before checkIsBlack because that method reads the URL
                        // from RunConstant rather than taking a parameter.
                        RunConstant.blacklist_url = blacklist_url;
                        checkIsBlack();//根据snb_file地址检查黑名单
                    }

                    IrFileModelObject ir_file  = object.getIr_file();
                    //检查更新js文件
                    JsUtils.getUtils(getApplicationContext()).checkoutCanDownLoadjsfile(ir_file.getLatest_ver(), ir_file.getUrl());
                    String imgUrl = object.getIcon_url();//图片网址前面一样部分
                    if (!TextUtils.isEmpty(imgUrl)) {
                        // The shared image base path is replaced only when the server sends a
                        // non-empty value.
                        ImageLoader.IMG_PATH = imgUrl;
                    }
                }
            }
        });
    }

    /**
     * 访问黑名单
     */
    private void checkIsBlack() {
        // Fetches the blacklist from the URL stored by requestFileCheckList.
        BlackListApiService service = new BlackListApiService(RunConstant.blacklist_url);
        service.send(new SDCallback() {

            @Override
            public void onFailure(Exception e) {
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel model) {
                BlackListModelObject listBlack = (BlackListModelObject) model;
                List<String> list_sn = listBlack.getSn();
                List<String> list_acc = listBlack.getAcc();

                // With no service instance the serial stays empty, so the device only matches an
                // empty entry in the list.
                String SerialNumber = "";
                if (AIBLEService.instance != null) {
                    SerialNumber = AIBLEService.instance.getSerialNumber();
                }

                // Both loops run to the end with no break, and any single match flags the user.
                // For example, serial "A1" in the sn list, or the current user_id in the acc list,
                // sets isBlack even when the other list has no match.
                boolean isBlack = false;
                for (String sn : list_sn) {
                    if (SerialNumber.equals(sn)) {
                        isBlack = true;
                    }
                }
                for (String acc : list_acc) {
                    if (RunConstant.user_id.equals(acc)) {
                        isBlack = true;
                    }
                }
                // The verdict is always written, so an earlier true is reset to false once both
                // lists no longer match.
                if (isBlack) {
                    AIBLEService.instance.setBlack(true);
                } else {
                    AIBLEService.instance.setBlack(false);
                }
            }
        });
    }

    /**
     * 上传用户设备
     */
    private void upload_userDevice_info() {

        String devicesBrand = Build.MODEL;
        // Fields are joined by "||" in the order brand, model, SDK level, app version code, for
        // example "Google||Pixel||28||12".
        final String sys_info = Build.BRAND + "||" + devicesBrand + "||" + Build.VERSION.SDK_INT + "||" + PhoneUtils.getVersionCode(this);

        UploadUserDeviceParamsModel params = new UploadUserDeviceParamsModel();
        // The platform is sent as the string "1" along with the stored token and current user id.
        params.setPlatform("1");
        params.setSys_info(sys_info);
        params.setToken(LocalConstant.getInstance(this).getToken());
        params.setUser_id(RunConstant.user_id);

        UploadUserDeviceApiService service = new UploadUserDeviceApiService(params);
        service.send(new SDCallback() {

            @Override
            public void onFailure(Exception e) {
                checkNetWork();
            }

            // A successful upload needs no follow-up, so the response is ignored.
            @Override
            public void onResponse(SDBaseModel model) {
            }
        });
    }

    @TargetApi(19)
    private boolean isLocationEnable() {
        // LOCATION_MODE needs API 19, hence the annotation; a missing setting is treated as
        // location disabled.
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Passed to LocalConstant.setAutoLogin in initView.
     */
    boolean autoLogin = true;

    /**
     * Assigned in initView; layout_buy is revealed by showBuyUrlRunnable and text_location_enable
     * by locationEnableRunnable.
     */
    LinearLayout layout_buy;
    TextView text_buy;
    TextView text_location_enable;
}
