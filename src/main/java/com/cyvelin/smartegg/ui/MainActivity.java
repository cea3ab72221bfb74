package com.cyvelin.smartegg.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.application.SmartEggApplicationClass;
import com.cyvelin.smartegg.bluetooth.v2.AIUtils;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.dialog.BleDeviceListDialog;
import com.cyvelin.smartegg.dialog.SceneSaveDialog;
import com.cyvelin.smartegg.dialog.UniSaveDialog;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.messageEvent.BLEDeviceMessageEvent;
import com.cyvelin.smartegg.utils.AppManagerUtil;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.view.ChargeRssiView;
import com.cyvelin.smartegg.view.CustomProgressDialog;
import com.cyvelin.smartegg.view.WheelView;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.HttpHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FragmentActivity {

    private final static String TAG = "MainActivity";

    private final static int MESSAGE_WHAT_DISMISS_CHECK_ACCOUNT_DIALOG = 110;
    private static final int MESSAGE_WHAT_DISMISS_PROGRESS = 13;
    private static final int MESSAGE_WHAT_DISMISS_CHECK_USER_ACCOUNT = 2;
    private static final int MESSAGE_WHAT_IMAGE_INITIAL_LOAD = 6;
    private static final int MESSAGE_WHAT_SYNC_FINISHED = 1000 + 5;
    private static final int MESSAGE_WHAT_SHOW_EGG_STATUS_HELP = 2000 + 17;
    private static final int MESSAGE_WHAT_UPDATE_TITLE = 8;

    private final static int REQUEST_FINE_LOCATION = 0;
    private static int REQUEST_FOR_BLE_ENABLE_CODE = 1;
    public static MainActivity instance;
    static private Boolean isExit = false;
    Handler mHandler;
    PopupWindow menuDialog;
    PopupWindow registerDialog;
    PopupWindow backDialog;
    PopupWindow phoneDialog;
    PopupWindow blackListTipDialog;
    PopupWindow checkAccountDialog;
    PopupWindow networkStatusDialog;
    PopupWindow reachLimitDialog;
    PopupWindow renameDialog;
    PopupWindow statusDialog;
    ChargeRssiView statusView;
    CustomProgressDialog progressDialog;
    private BleDeviceListDialog bleDeviceListDialog;
    private AlertDialog dialog;
    String deviceAddressOnCheckAccountDialog;
    String loginNameOnCheckAccountDialog;
    private LayoutInflater myInflater;
    FrameLayout maincontent;
    private RelativeLayout ll_main;
    private LinearLayout ll_data;
    private WheelView adjust;
    private PopupWindow adjustDialog;
    RelativeLayout layout_temp;
    RelativeLayout layout_name;
    PopupWindow confirmDialog;
    View parent;
    PopupWindow showHelpDialog;
    private FrameLayout ll;
    private FragmentTabHost fragmentTabHost;
    public int screenWidth;
    public int screenHeight;
    View view;
    private float renameX;
    private float renameY;
    private float tempX;
    private float tempY;
    private float titleX;
    private float titleY;
    float start_x;

    UniSaveDialog remoterRenameDialog;
    UniSaveDialog timerRenameDialog;
    SceneSaveDialog sceneRenameDialog;

    List<Scene> mSceneList = new ArrayList<>();
    long currentTargetId = 0;
    long currentTargetSelfId = 0;
    PopupWindow tokenInvalidDialog;
    String lastPercent = "";
    TextView title;
    private TextView text_1;
    /**
     * texts, tagIds, imageButton and fragmentArray are read by the same tab index. All four must
     * keep the same order and length, and that length must match tagViews (4).
     */
    private int[] texts = {R.string.KeyRemote, R.string.KeyScene,
            R.string.KeyTimer, R.string.KeyAutomation};
    /**
     * 选项卡标签
     */
    private String[] tagIds = {"tag1", "tag2", "tag3",
            "tag4"};
    /**
     * This must be one of tagIds. It names the tab selected at start.
     */
    private String currentTagId = "tag1";
    /**
     * 存放图片数组
     */
    private int[] imageButton = {R.drawable.btn_remoter_selector,
            R.drawable.btn_scene_selector, R.drawable.btn_timer_selector,
            R.drawable.btn_beacon_selector};
    /**
     * Tab选项卡的Fragment
     */
    private Class[] fragmentArray = {RemoterListFragment.class,
            SceneListFragment.class, TimerListFragment.class,
            BeaconListFragment.class};
    /**
     * 用于切换背景
     */
    private View[] tagViews = new View[4];

    CountDownTimer timer;

    private String download_url = "";
    private long userRemoterIdFromWidget = 0;
    private ProgressDialog m_pDialog;
    private HttpHandler<File> httpHandler;
    private String filePath;
    private int progress = 0;
    private boolean isMute = false;
    private boolean checkUserDataSyncFinished = false;
    private boolean mBound = false;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.t(TAG).d("onServiceConnected" + className);
            // mBound only mirrors the connection state reported by the service callbacks.
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.t(TAG).d("onServiceDisconnected" + name);
            mBound = false;
        }
    };

    private BroadcastReceiver mWidgetReceiver;

    private Intent mRequestBleEnableIntent = null;
    private boolean isRequestingLocationPermission = false;
    private boolean isRequestingStoragePermission = false;
    private boolean isRequestingPhonePermission = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before attach, so every resource lookup in this activity
        // uses the app's chosen locale.
        super.attachBaseContext(AppManagerUtil.updateResourcesLocale(newBase));
    }

    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onResume() {
        super.onResume();

        // The widget receiver lives only between onPause and onResume. It is unregistered here and
        // nulled, so the next onPause builds and registers a fresh one and no registration is left
        // open.
        if (mWidgetReceiver != null) {
            unregisterReceiver(mWidgetReceiver);
            mWidgetReceiver = null;
        }

        // userRemoterIdFromWidget is 0 when nothing is pending and -1 when the broadcast had no id
        // extra, so only a positive id opens a remoter. It is reset right after, so each widget
        // pick opens the remoter once.
        if (userRemoterIdFromWidget > 0) {
            showUpRemoteActivity("" + userRemoterIdFromWidget);
            userRemoterIdFromWidget = 0;
        }

        if (fragmentTabHost != null)
            fragmentTabHost.getTabWidget().setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // remember a remoter picked from the widget while paused; it is opened in onResume
        if (mWidgetReceiver == null) {
            mWidgetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The id is kept only while this activity is the application's current one, so
                    // a pick made while another screen is on top is not opened when MainActivity
                    // resumes.
                    if ("com.cyvelin.smartEgg.widget.remoter".equals(intent.getAction())
                            && SmartEggApplicationClass.instance
                            .getCurrentActivity() == MainActivity.this) {
                        userRemoterIdFromWidget = intent.getLongExtra("com.cyvelin.smartEgg.widget.userremote.id", -1);
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvelin.smartEgg.widget.remoter");
        registerReceiver(mWidgetReceiver, filter);

        // Tab switching is off while paused and turned back on in onResume.
        if (fragmentTabHost != null)
            fragmentTabHost.getTabWidget().setEnabled(false);
    }

    public void checkExternalStorage() {
        if (AIUtils.DeviceUtils.isMarshmallow()) {
            // The order of these checks matters. A request that is already in flight, a cleared
            // storage flag, or a tip popup that is already shown (backDialog not null) each stops
            // another tip from stacking on top.
            if (isRequestingStoragePermission) {
                return;
            }
            if (PermissionChecker.checkSelfPermission(MainActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                if (!getStorageFlag()) {
                    return;
                }
                if (backDialog != null) {
                    return;
                }
                showDialogTipUserRequestPermission();
            }
        }
    }

    /**
     * 提示用户获取存储权限
     */
    private void showDialogTipUserRequestPermission() {
        View view = getLayoutInflater().inflate(R.layout.back_dialog, null);
        RelativeLayout layout_back = (RelativeLayout) view.findViewById(R.id.layout_back_cancel);
        // Cancel is hidden, so the user can only go on to the system permission request.
        layout_back.setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_title_confirm))
                .setText(getResources().getString(R.string.KeyStoragePermission));
        RelativeLayout layout_ok = (RelativeLayout) view.findViewById(R.id.layout_back_ok);
        // -1, -1 makes the popup fill the screen. The background drawable lets the focusable popup
        // be closed with the back key.
        backDialog = new PopupWindow(view, -1, -1);
        backDialog.setFocusable(true);
        backDialog.setBackgroundDrawable(new BitmapDrawable());
        layout_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backDialog != null) {
                    backDialog.dismiss();
                }
            }
        });
        layout_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // backDialog is set to null only on this path, which lets checkExternalStorage
                // show the tip again later. The cancel button is hidden, so the popup is normally
                // closed through here.
                if (backDialog != null) {
                    startRequestPermission();
                    backDialog.dismiss();
                    backDialog = null;
                }
            }
        });
        backDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 提示用户获取访问手机状态权限
     */
    private void showDialogTipUserRequestPhonePermission() {
        View view = getLayoutInflater().inflate(R.layout.back_dialog, null);
        RelativeLayout layout_back = (RelativeLayout) view.findViewById(R.id.layout_back_cancel);
        layout_back.setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_title_confirm))
                .setText(getResources().getString(R.string.KeyPhonePermission));
        RelativeLayout layout_ok = (RelativeLayout) view.findViewById(R.id.layout_back_ok);
        phoneDialog = new PopupWindow(view, -1, -1);
        phoneDialog.setFocusable(true);
        phoneDialog.setBackgroundDrawable(new BitmapDrawable());
        phoneDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        layout_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneDialog != null) {
                    phoneDialog.dismiss();
                    phoneDialog = null;
                }
            }
        });
        layout_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneDialog != null) {
                    phoneDialog.dismiss();
                    phoneDialog = null;
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 111);
                    isRequestingPhonePermission = true;
                }
            }
        });
    }

    private void startRequestPermission() {
        // Request code 321 is for storage and 111 for phone state. isRequestingStoragePermission
        // is set after the request so checkExternalStorage does not prompt again while it is
        // pending.
        ActivityCompat.requestPermissions(this, permissions, 321);
        isRequestingStoragePermission = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // restored after process death: restart from the index screen instead
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, IndexActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }

        ImageLoader.init(getApplicationContext());
        setContentView(R.layout.main);

        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));

        // The websocket service is bound or unbound to follow the stored IFTTT setting on every
        // fresh create.
        if (LocalConstant.getInstance(getApplicationContext()).getIsIftttOn()) {
            bindWebSocketService();
        } else {
            unbindWebSocketService();
        }

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        myInflater = LayoutInflater.from(this);

        ll_main = new RelativeLayout(this);
        ll_main.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));

        ll_data = new LinearLayout(this);
        RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        ll_data.setBackgroundColor(Color.rgb(246, 246, 246));
        ll_data.setOrientation(LinearLayout.VERTICAL);
        ll_main.addView(ll_data, text_params);

        ll = (FrameLayout) findViewById(R.id.menu_center);

        // The programmatic overlay is attached to menu_center but starts hidden.
        ll.addView(ll_main);
        ll.setVisibility(View.GONE);

        m_pDialog = new ProgressDialog(this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_pDialog.setTitle(getResources().getString(R.string.KeyDownloadProgress));
        m_pDialog.setProgress(0);
        m_pDialog.setIndeterminate(false);
        m_pDialog.setCancelable(false);
        // The empty-label button is the only way out of the non-cancelable download dialog, and it
        // cancels the running download if there is one.
        m_pDialog.setButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (httpHandler != null) {
                    httpHandler.cancel(true);
                }
            }
        });

        initView();

        Intent intent = getIntent();
        if (intent != null) {
            String deviceAddress = intent.getStringExtra("showPopupAddress");
            String userId = intent.getStringExtra("showPopupUserId");
            // Both extras must be non-empty to open account verification. Otherwise the normal BLE
            // start-up task runs. A null intent runs neither.
            if (!TextUtils.isEmpty(deviceAddress) && !TextUtils.isEmpty(userId)) {
                showAccountVerifyPopup(deviceAddress, userId);
            } else {
                doInitalBLEDeviceTask();
            }
        }

        // Registration comes last so that title and the status views are built before any BLE
        // event is delivered to onMessageEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * 处理event事件的回调方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BLEDeviceMessageEvent event) {
        // Message types: 0 refreshes the title, 1 is RSSI, 2 is battery and 3 starts the beacon.
        // Any other type is ignored.
        if (event.messageType == 0) {
            title.setText(AIBLEService.instance.getActiveDeviceName(MainActivity.this));
        } else if (event.messageType == 1) {
            // RSSI update, refreshed at most every 2 seconds
            long currentTime = System.currentTimeMillis();
            // The comparison is strict, so an update arriving exactly 2000 ms after the last
            // accepted one is still dropped. lastRSSIReceivedTime starts at 0, so the first update
            // always passes.
            if (currentTime > lastRSSIReceivedTime + 2000L) {
                lastRSSIReceivedTime = currentTime;

                updateDeviceStatusView(false);
                if (statusDialog != null && statusDialog.isShowing())
                    updateEggRssiOnStatusPop();
            }
        } else if (event.messageType == 3) {
            startBeacon();
        } else if (event.messageType == 2) {
            // battery update: warn once per device below 10% and once more below 5%
            String serialNumber = AIBLEService.instance.getSerialNumber();
            int battery = AIBLEService.instance.getBattery();
            // Above 10 both per-serial flags are cleared, so after charging the device can warn
            // again on its next drop. The method returns here so no warning branch runs.
            if (battery > 10) {
                if(LocalConstant.getInstance(MainActivity.this).getHasShowChargeLow1(serialNumber)){
                    LocalConstant.getInstance(MainActivity.this).setHasShowChargeLow1(serialNumber, false);
                }
                if(LocalConstant.getInstance(MainActivity.this).getHasShowChargeLow2(serialNumber)){
                    LocalConstant.getInstance(MainActivity.this).setHasShowChargeLow2(serialNumber, false);
                }
                return;
            }
            // A reading of exactly 10 matches neither this band nor the reset above, so it shows
            // no warning and keeps both flags as they are. Readings 5 to 9 use flag 1 and readings
            // below 5 use flag 2.
            if (battery >= 5 && battery < 10) {
                if(!LocalConstant.getInstance(MainActivity.this).getHasShowChargeLow1(serialNumber)){
                    low_charge_dialog();
                    LocalConstant.getInstance(MainActivity.this).setHasShowChargeLow1(serialNumber, true);
                }
            } else if (battery < 5) {
                if(!LocalConstant.getInstance(MainActivity.this).getHasShowChargeLow2(serialNumber)){
                    low_charge_dialog();
                    LocalConstant.getInstance(MainActivity.this).setHasShowChargeLow2(serialNumber, true);
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateUIWithTitle() {
        if (title != null) {
            // With no BLE service the title is cleared and the method returns early, so the status
            // popup is not refreshed either. The other branches go on to refresh it when it is
            // showing.
            if (AIBLEService.instance == null) {
                title.setText("");
                return;
            } else if (!AIBLEService.instance.isBLEOn()) {
                title.setText(getResources().getString(R.string.Key_BLE_Closed));
            } else {
                if (AIBLEService.instance.hasActiveDevice())
                    title.setText(AIBLEService.instance.getActiveDeviceName(MainActivity.this));
                else title.setText(getResources().getString(R.string.KeySearching) + "...");
            }
        }

        if (statusDialog != null && statusDialog.isShowing())
            updateEggStatus();
    }

    private void updateUIWithSearch() {
        updateUIWithTitle();

        updateDeviceStatusView(true);
    }

    private BroadcastReceiver bleChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String currentAction = intent.getAction();
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(currentAction)) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                Logger.t("telephone").d("---ACTION_PHONE_STATE_CHANGED state：" + state);
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                    // previousPhoneState starts as "", so the first ringing or off-hook state
                    // always counts as a change. Going from ringing to off-hook is also a change,
                    // but the isMute check stops mute() from running a second time during the same
                    // call.
                    if(!previousPhoneState.equals(state)){
                        previousPhoneState = state;
                        //当前正在通话
                        if (!isMute) {
                            mute();
                        }
                    }
                } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                    // On idle, mute() is called only if isMute is still set, so an idle broadcast
                    // with no call before it leaves the mute state alone.
                    if(!previousPhoneState.equals(state)){
                        previousPhoneState = state;
                        //通话结束
                        if (isMute) {
                            mute();
                        }
                    }
                }
            }

            // The firmware percent is passed to mHandler as message 2003 with the raw string as
            // obj, so the UI is updated on the handler's thread and not inside the receiver.
            if ("com.cyvelin.smartegg.firmware_update".equals(currentAction)) {
                String percentStr = intent.getStringExtra("percent");
                Message msg = new Message();
                msg.what = 2003;
                msg.obj = percentStr;
                mHandler.sendMessage(msg);
            }
        }
    };
    String firmware_version = "";
    private long lastRSSIReceivedTime = 0;
    private String previousPhoneState = "";
    private final BroadcastReceiver mBLEUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // BLE_NOT_SUPPORTED is matched on purpose so it does nothing, rather than falling into
            // the later checks.
            if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_NOT_SUPPORTED".equals(action)) {
                // nothing to do
            } else if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_NOT_OPEN".equals(action)) {
                Logger.t(TAG).d("[MainActivity]Device connect actvity receive message ACTION_BLE_NOT_OPEN");

                updateUIWithSearch();
            } else if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_LOCATION_IS_DISABLED".equals(action)) {
                Logger.t(TAG).d("[MainActivity]Device connect actvity receive message ACTION_BLE_LOCATION_IS_DISABLED");

                checkLocationPermission();
            } else if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_BEGIN_CONNECT".equals(action)) {
                Logger.t(TAG).d("[MainActivity]Device connect actvity receive message ACTION_BLE_BEGIN_CONNECT");
            } else if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_DEVICE".equals(action)) {
                Logger.t(TAG).d("[MainActivity]Device connect actvity receive message ACTION_BLE_CONNECTED_DEVICE");

                updateUIWithTitle();

            } else if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_TO_MY_DEVICE".equals(action)) {
                Logger.t(TAG).d("[MainActivity]Device connect actvity receive message ACTION_BLE_CONNECTED_TO_MY_DEVICE");
                intent.getStringExtra("device_address");

                onlyDismissCheckAccountDialog();
            } else if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_TO_OTHERS_DEVICE".equals(action)) {
                Logger.t(TAG).d("[MainActivity]Device connect actvity receive message ACTION_BLE_CONNECTED_TO_OTHERS_DEVICE");
                String otherDeviceAddress = intent.getStringExtra("other_device_address");
                String userId = intent.getStringExtra("other_device_userId");

                // Another user's device was reached, so the same verification popup used from
                // onCreate is shown with that device's address and user id.
                showAccountVerifyPopup(otherDeviceAddress, userId);
            } else if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_BEGIN_SCAN".equals(action)) {
                updateUIWithSearch();
            }
        }
    };

    public void setStatusBarColor(View statusBar, int color) {
        // With a navigation bar, the translucent-status path is used even on Lollipop and later,
        // so setStatusBarColor_21 runs only when there is no navigation bar.
        if (RunConstant.haveNavgationBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //透明状态栏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                //获取状态栏高度
                int statusBarHeight = getStatusBarHeight();
                //状态栏view的布局参数
                ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                //加上一个状态栏的高度
                layoutParams.height = statusBarHeight + 0;
                //设置颜色
                statusBar.setBackgroundColor(color);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setStatusBarColor_21(statusBar, color);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //透明状态栏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                //获取状态栏高度
                int statusBarHeight = getStatusBarHeight();
                //状态栏view的布局参数
                ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                //加上一个状态栏的高度
                layoutParams.height = statusBarHeight + 0;
                //设置颜色
                statusBar.setBackgroundColor(color);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarColor_21(View statusBar, int color) {
        Window window = getWindow();
        // Translucent flags are cleared and the bars are made transparent while the layout flags
        // let content extend beneath them. The colored placeholder view then shows as the status
        // bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        //状态栏view的布局参数
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        //加上一个状态栏的高度
        layoutParams.height = getStatusBarHeight();
        //设置颜色
        statusBar.setBackgroundColor(color);
    }

    /**
     * 获取状态栏高度的方法
     */
    public int getStatusBarHeight() {
        int result = 0;
        //获取状态栏高度的资源id
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing. In that case the height stays 0
        // and the placeholder view collapses.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
