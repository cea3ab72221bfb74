/*
 * Runs the app's main screen: a four-tab host for remoters, scenes, timers and automations, plus
 * many popup windows for item menus, renames, deletes, device status, account checks and
 * permission prompts. onCreate builds the views, then initView wires the tabs and buttons and
 * creates one Handler. That Handler's integer message codes (10, 101, 501, 1005 and others) carry
 * results from network callbacks and background tasks back to the UI thread. Device state comes in
 * three ways: sticky EventBus events, two broadcast receivers, and direct reads of the
 * AIBLEService singleton. Most server edits follow one path: show progress, send through an
 * ApiService, check rescode 0, update the local database and stored revision, then post a Handler
 * code that refreshes a list fragment.
 */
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
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TabHost;
import android.widget.Toast;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.ApplicationConstant;
import com.cyvelin.smartegg.beacon.BeaconManager;
import com.cyvelin.smartegg.database.Beacon;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.BeaconDbHelp;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.EggIdGenerator;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;
import com.cyvelin.smartegg.httptool.AicoHttpTool;
import com.cyvelin.smartegg.httptool.FileCallBack;
import com.cyvelin.smartegg.utils.DisplayUtil;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.cyvelin.smartegg.utils.RuleRemoterCodeExcuter;
import com.cyvelin.smartegg.utils.SENotificationCenter;
import com.cyvelin.smartegg.utils.SceneSendManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.liuguangqiang.cookie.CookieBar;
import java.text.DecimalFormat;
import android.app.PendingIntent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import com.cyvelin.smartegg.add_custom_remoter.AddCustomRemoterApiService;
import com.cyvelin.smartegg.add_custom_remoter.AddCustomRemoterParamsModel;
import com.cyvelin.smartegg.add_custom_remoter.CustomRemoterCodeKeyParamsModel;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.database.CustomCode;
import com.cyvelin.smartegg.database.Device;
import com.cyvelin.smartegg.dbhelp.CustomCodeDbHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.device_categories.DeviceCategoriesApiService;
import com.cyvelin.smartegg.device_categories.DeviceCategoriesModelObject;
import com.cyvelin.smartegg.device_categories.DeviceCategoriesParamsModel;
import com.cyvelin.smartegg.device_categories.DeviceModelObject;
import com.cyvelin.smartegg.initusers.IrfileModelObject;
import com.cyvelin.smartegg.initusers.UserinitApiService;
import com.cyvelin.smartegg.initusers.UserinitModelObject;
import com.cyvelin.smartegg.initusers.UserinitParamsModel;
import com.cyvelin.smartegg.transform.TransformAPiDB;
import com.cyvelin.smartegg.update_products.ProductsUpdateApiService;
import com.cyvelin.smartegg.update_products.ProductsUpdateParamsModel;
import com.cyvelin.smartegg.utils.JsUtils;
import com.cyvelin.smartegg.utils.PhoneUtils;
import com.cyvelin.smartegg.utils.UIUnit;
import com.cyvelin.smartegg.view.NumericWheelAdapter;
import com.cyvelin.smartegg.database.Timer;
import com.cyvelin.smartegg.update_copy_remoter.UpdateCopyRemoterApiService;
import com.cyvelin.smartegg.update_copy_remoter.UpdateCopyRemoterModelObject;
import com.cyvelin.smartegg.update_copy_remoter.UpdateCopyRemoterParamsModel;
import com.cyvelin.smartegg.update_remoter.UpdateRemoterApiService;
import com.cyvelin.smartegg.update_remoter.UpdateRemoterModelObject;
import com.cyvelin.smartegg.update_remoter.UpdateRemoterParamsModel;
import com.cyvelin.smartegg.update_scene.UpdateSceneApiService;
import com.cyvelin.smartegg.update_scene.UpdateSceneModelObject;
import com.cyvelin.smartegg.update_scene.UpdateSceneParamsModel;
import com.cyvelin.smartegg.update_timer.UpdateTimerApiService;
import com.cyvelin.smartegg.update_timer.UpdateTimerModelObject;
import com.cyvelin.smartegg.update_timer.UpdateTimerParamsModel;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.dbhelp.DataBaseHelp;
import com.cyvelin.smartegg.delete_beacon.DeleteBeaconApiService;
import com.cyvelin.smartegg.delete_beacon.DeleteBeaconModelObject;
import com.cyvelin.smartegg.delete_beacon.DeleteBeaconParamsModel;
import com.cyvelin.smartegg.delete_copy_remoter.DeleteCopyRemoterApiService;
import com.cyvelin.smartegg.delete_copy_remoter.DeleteCopyRemoterModelObject;
import com.cyvelin.smartegg.delete_copy_remoter.DeleteCopyRemoterParamsModel;
import com.cyvelin.smartegg.delete_remoter.DeleteRemoterApiService;
import com.cyvelin.smartegg.delete_remoter.DeleteRemoterModelObject;
import com.cyvelin.smartegg.delete_remoter.DeleteRemoterParamsModel;
import com.cyvelin.smartegg.delete_scene.DeleteSceneApiService;
import com.cyvelin.smartegg.delete_scene.DeleteSceneModelObject;
import com.cyvelin.smartegg.delete_scene.DeleteSceneParamsModel;
import com.cyvelin.smartegg.delete_timer.DeleteTimerApiService;
import com.cyvelin.smartegg.delete_timer.DeleteTimerModelObject;
import com.cyvelin.smartegg.delete_timer.DeleteTimerParamsModel;
import com.cyvelin.smartegg.utils.RemoteCodeSendManager;
import java.util.TimerTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup.LayoutParams;
import com.cyvelin.smartegg.get_login.GetLoginApiService;
import com.cyvelin.smartegg.get_login.GetLoginModelObject;
import com.cyvelin.smartegg.get_login.GetLoginParamsObject;
import com.cyvelin.smartegg.switch_verify.SwitchVerifyUserApiService;
import com.cyvelin.smartegg.switch_verify.SwitchVerifyUserModelObject;
import com.cyvelin.smartegg.switch_verify.SwitchVerifyUserParamsModel;
import com.cyvelin.smartegg.utils.Log;
import com.cyvelin.smartegg.view.HProgressView;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import com.cyvelin.smartegg.bluetooth.FirmwareUpdateService;
import com.cyvelin.smartegg.bluetooth.TranslateUtil;
import com.cyvelin.smartegg.check_version.CheckversionApiService;
import com.cyvelin.smartegg.check_version.CheckversionModelObject;
import com.cyvelin.smartegg.check_version.CheckversionParamsModel;
import com.cyvelin.smartegg.firmware_update.FirmwareUpdateApiService;
import com.cyvelin.smartegg.firmware_update.FirmwareUpdateModelObject;
import com.cyvelin.smartegg.firmware_update.FirmwareUpdateParamsModel;
import com.cyvelin.smartegg.get_temperature.TemperatureApiService;
import com.cyvelin.smartegg.get_temperature.TemperatureModelObject;
import com.cyvelin.smartegg.get_temperature.TemperatureParamsModel;
import com.cyvelin.smartegg.temperature.SDtemperatureManager;
import com.cyvelin.smartegg.application.WebSocketService;

/**
 * 主界面
 * 
 */
public class MainActivity extends FragmentActivity {

    private final static String TAG = "MainActivity";

    /**
     * Same value as the literal 110 used elsewhere in this class. dismissCheckAccountDialog posts
     * 110 with a 60-second delay, and the Handler answers it by dropping the other user's device
     * and closing the account dialog.
     */
    private final static int MESSAGE_WHAT_DISMISS_CHECK_ACCOUNT_DIALOG = 110;
    /**
     * Sent from the sync callback in updateData when the check step fails, so the progress spinner
     * started by code 1002 does not stay up.
     */
    private static final int MESSAGE_WHAT_DISMISS_PROGRESS = 13;
    /**
     * The Handler answers this code only by closing the account-check dialog. The delete calls
     * post it when the server returns a code that is neither 0 nor 43001.
     */
    private static final int MESSAGE_WHAT_DISMISS_CHECK_USER_ACCOUNT = 2;
    /**
     * The Handler answers this code by running ImageLoader.init again with the application
     * context.
     */
    private static final int MESSAGE_WHAT_IMAGE_INITIAL_LOAD = 6;
    /**
     * Written as 1000 + 5 so it lines up with the other 100x sync codes. The Handler shows a short
     * "sync completed" banner at the top of the screen.
     */
    private static final int MESSAGE_WHAT_SYNC_FINISHED = 1000 + 5;
    /**
     * Evaluates to 2017, the code the status button posts 500 ms after opening the status popup
     * for the first time, to show the temperature/rename guide.
     */
    private static final int MESSAGE_WHAT_SHOW_EGG_STATUS_HELP = 2000 + 17;
    /**
     * Posted from the rename network callback, which may run off the UI thread, so the title
     * TextView is only touched inside the Handler.
     */
    private static final int MESSAGE_WHAT_UPDATE_TITLE = 8;

    /**
     * The location permission request in checkLocationPermission passes a literal 0, and
     * onRequestPermissionsResult matches it in case 0.
     */
    private final static int REQUEST_FINE_LOCATION = 0;
    /**
     * Passed to startActivityForResult for the system Bluetooth-enable prompt; onActivityResult
     * compares against it to clear mRequestBleEnableIntent.
     */
    private static int REQUEST_FOR_BLE_ENABLE_CODE = 1;
    /**
     * Set in initView and read by fragments and by listeners inside this class, for example
     * instance.show_register_dialog(). It stays null on the restore path in onCreate, which
     * returns before initView.
     */
    public static MainActivity instance;
    /**
     * Flag for the press-twice-to-exit logic in exitBy2Click. A java.util.Timer clears it 2
     * seconds after the first press.
     */
    static private Boolean isExit = false;
    /**
     * Created in initView on the main thread, so its messages run on the UI thread. It is null
     * before initView, which is why the updateData callbacks test it before sending.
     */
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
    /**
     * Non-null only while a spinner is up. showProgress returns early when it is set, so nested
     * requests share one spinner, and dismissProgress nulls it so the next showProgress builds a
     * new one.
     */
    CustomProgressDialog progressDialog;
    /**
     * Created lazily from the status popup's signal row and reused after that. stopOthersDevice
     * checks whether it is showing to choose between a plain disconnect with rescan and a stop
     * with auto-reconnect.
     */
    private BleDeviceListDialog bleDeviceListDialog;
    private AlertDialog dialog;
    /**
     * Address of the device the account dialog is for. A later popup for a different address
     * disconnects this one first, and the login lookup drops its reply when the address has
     * changed in the meantime.
     */
    String deviceAddressOnCheckAccountDialog;
    /**
     * Full login name returned by the server. The dialog shows only a masked form, so Save sends
     * this value when set and falls back to the typed text when it is null.
     */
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
    /**
     * renameX through titleY hold screen coordinates captured in onWindowFocusChanged. showHelp
     * uses them to place the pointer image that tooltips anchor to; they stay 0 until the views
     * they come from exist.
     */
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

    /**
     * Scene list reloaded by the automation branch of the add button before counting scenes that
     * already have a beacon for this device.
     */
    List<Scene> mSceneList = new ArrayList<>();
    /**
     * Set by showMenu and menuDelete before the popups open. Local lookups use it (loadRemoter,
     * getSceneWithSceneID, getTimerByuserTimerID, beacon and timer deletes), and so do the rename
     * and edit screens opened from the menu.
     */
    long currentTargetId = 0;
    /**
     * Second id passed with the target. Remoter deletes send it to the server and use it to find
     * linked scenes and timers. Timer deletes pass it to AIBLEService.deleteTimer.
     */
    long currentTargetSelfId = 0;
    PopupWindow tokenInvalidDialog;
    /**
     * Last firmware progress text shown; Handler case 2003 skips a toast when the newly formatted
     * value equals this one.
     */
    String lastPercent = "";
    TextView title;
    private TextView text_1;
    /**
     * texts, tagIds, imageButton, fragmentArray and tagViews are parallel arrays indexed by tab
     * position 0 to 3. They must keep the same length and order, because initView and
     * changeLanguage loop over texts.length and index the others with the same i.
     */
    private int[] texts = {R.string.KeyRemote, R.string.KeyScene,
            R.string.KeyTimer, R.string.KeyAutomation};
    /**
     * 选项卡标签
     */
    private String[] tagIds = {"tag1", "tag2", "tag3",
            "tag4"};
    /**
     * Tag of the selected tab, updated by the tab-change listener. The add button, menu, rename,
     * edit and delete handlers all branch on it, so they act on the list that is on screen.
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

    /**
     * Drives the 60-second progress bar on the account-check dialog. It is cancelled and restarted
     * whenever the timeout is reset, and cancelled in onlyDismissCheckAccountDialog.
     */
    CountDownTimer timer;

    /**
     * Filled by checkSoftwareVersion before it posts 501 or 502; the update dialogs download from
     * this address.
     */
    private String download_url = "";
    /**
     * Remoter picked from the home-screen widget while this activity was paused. 0 means none;
     * onResume opens it and resets it to 0 so it opens once.
     */
    private long userRemoterIdFromWidget = 0;
    /**
     * Horizontal download progress dialog built in onCreate; the APK download callbacks set its
     * percentage.
     */
    private ProgressDialog m_pDialog;
    /**
     * Handle of the running APK download, kept so the progress dialog's button can cancel it.
     */
    private HttpHandler<File> httpHandler;
    private String filePath;
    private int progress = 0;
    /**
     * Tracks whether the last mute() call left the target muted. The phone-state receiver uses it
     * so that a call start sends the mute code once and the call end sends it once more.
     */
    private boolean isMute = false;
    /**
     * Set true when the check phase of the user-data sync succeeds. onFinished reads it to decide
     * whether to show the completion banner, then resets it.
     */
    private boolean checkUserDataSyncFinished = false;
    /**
     * True between onServiceConnected and onServiceDisconnected or unbind. unbindWebSocketService
     * unbinds only when it is set.
     */
    private boolean mBound = false;
    /**
     * Connection for the WebSocket service binding; it only logs and tracks mBound.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.t(TAG).d("onServiceConnected" + className);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.t(TAG).d("onServiceDisconnected" + name);
            mBound = false;
        }
    };

    /**
     * Widget broadcast receiver. It is registered in onPause and unregistered in onResume, so it
     * listens only while another screen is in front.
     */
    private BroadcastReceiver mWidgetReceiver;

    /**
     * Non-null while a Bluetooth-enable request is pending. checkBlueToothEnable skips a new
     * request while it is set, and onActivityResult clears it.
     */
    private Intent mRequestBleEnableIntent = null;
    /**
     * The three isRequesting flags stop the same permission request from being launched again. The
     * checks run on every window focus change, and a permission dialog itself changes focus.
     */
    private boolean isRequestingLocationPermission = false;
    private boolean isRequestingStoragePermission = false;
    private boolean isRequestingPhonePermission = false;

    /**
     * Wraps the base context with the stored locale before any resources load, so strings and
     * layouts come out in the chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppManagerUtil.updateResourcesLocale(newBase));
    }

    /**
     * Storage permission list used by checkExternalStorage, startRequestPermission and the
     * return-from-settings check; only index 0 is read.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onResume() {
        super.onResume();

        // Undoes the registration made in onPause; this receiver is meant to be live only while
        // the activity is paused.
        if (mWidgetReceiver != null) {
            unregisterReceiver(mWidgetReceiver);
            mWidgetReceiver = null;
        }

        // A widget selection recorded while paused is opened now. The extra defaults to -1, which
        // this > 0 test ignores.
        if (userRemoterIdFromWidget > 0) {
            showUpRemoteActivity("" + userRemoterIdFromWidget);
            userRemoterIdFromWidget = 0;
        }

        // Re-enables the tab bar that onPause disabled.
        if (fragmentTabHost != null)
            fragmentTabHost.getTabWidget().setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // remember a remoter picked from the widget while paused; it is opened in onResume
        if (mWidgetReceiver == null) {
            // The receiver object is created once and reused across pause cycles; only its
            // registration changes.
            mWidgetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Ignores widget broadcasts unless the application reports this activity as
                    // current, so a remoter is not queued while another screen of the app is open.
                    if ("com.cyvelin.smartEgg.widget.remoter".equals(intent.getAction())
                            && SmartEggApplicationClass.instance
                            .getCurrentActivity() == MainActivity.this) {
                        userRemoterIdFromWidget = intent.getLongExtra("com.cyvelin.smartEgg.widget.userremote.id", -1);
                    }
                }
            };
        }

        // Registers on every pause; the matching unregister happens in onResume or onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvelin.smartEgg.widget.remoter");
        registerReceiver(mWidgetReceiver, filter);

        if (fragmentTabHost != null)
            fragmentTabHost.getTabWidget().setEnabled(false);
    }

    /**
     * Called from onWindowFocusChanged on each focus gain, and only on Marshmallow and later. It
     * stops when a request is already running, when the stored flag from getStorageFlag is false
     * (set after a denial), or when the prompt popup backDialog already exists.
     */
    public void checkExternalStorage() {
        if (AIUtils.DeviceUtils.isMarshmallow()) {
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
        // Reuses the generic back_dialog layout with the cancel row hidden, so the only action is
        // OK, which launches the system request.
        View view = getLayoutInflater().inflate(R.layout.back_dialog, null);
        RelativeLayout layout_back = (RelativeLayout) view.findViewById(R.id.layout_back_cancel);
        layout_back.setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_title_confirm))
                .setText(getResources().getString(R.string.KeyStoragePermission));
        RelativeLayout layout_ok = (RelativeLayout) view.findViewById(R.id.layout_back_ok);
        // -1 for both sizes is MATCH_PARENT, so the prompt covers the whole window.
        backDialog = new PopupWindow(view, -1, -1);
        backDialog.setFocusable(true);
        // An empty BitmapDrawable background lets the focusable popup handle the back key and
        // outside touches.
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
                if (backDialog != null) {
                    // Requests first, then dismisses and clears backDialog, so a later
                    // checkExternalStorage call is free to prompt again if permission is still
                    // missing.
                    startRequestPermission();
                    backDialog.dismiss();
                    backDialog = null;
                }
            }
        });
        // Anchored on the root view at the bottom; because the popup is full size, the gravity
        // only fixes where it starts.
        backDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 提示用户获取访问手机状态权限
     */
    private void showDialogTipUserRequestPhonePermission() {
        // Same layout as the storage prompt but for READ_PHONE_STATE. Granting it lets the
        // phone-state receiver see calls for the mute feature.
        View view = getLayoutInflater().inflate(R.layout.back_dialog, null);
        RelativeLayout layout_back = (RelativeLayout) view.findViewById(R.id.layout_back_cancel);
        layout_back.setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_title_confirm))
                .setText(getResources().getString(R.string.KeyPhonePermission));
        RelativeLayout layout_ok = (RelativeLayout) view.findViewById(R.id.layout_back_ok);
        // Unlike the storage prompt, this one is shown before its click listeners are attached;
        // both listeners null phoneDialog so requestPermission can build it again later.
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
                    // Request code 111 matches the case in onRequestPermissionsResult that turns
                    // mute mode off when the user denies.
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 111);
                    isRequestingPhonePermission = true;
                }
            }
        });
    }

    private void startRequestPermission() {
        // Request code 321 matches the storage case in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 321);
        isRequestingStoragePermission = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On a restore after process death, the shared singletons this screen depends on may not
        // be set up, so control goes back to the index screen with a fresh task.
        super.onCreate(savedInstanceState);

        // restored after process death: restart from the index screen instead
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, IndexActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }

        // The image loader must be ready before the layout inflates views that load images.
        ImageLoader.init(getApplicationContext());
        setContentView(R.layout.main);

        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));

        // Binds the WebSocket service only when the getIsIftttOn setting is on, and otherwise
        // releases any earlier binding.
        if (LocalConstant.getInstance(getApplicationContext()).getIsIftttOn()) {
            bindWebSocketService();
        } else {
            unbindWebSocketService();
        }

        // Screen size is stored in public fields; showHelp uses screenWidth to centre the guide
        // pointer.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        myInflater = LayoutInflater.from(this);

        // Builds a full-size grey container and adds it to menu_center, which is then hidden;
        // nothing in this class shows it again.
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

        ll.addView(ll_main);
        ll.setVisibility(View.GONE);

        // Download progress dialog: horizontal, determinate, not cancelable by back. Its button
        // cancels the running download; the forced-update path replaces this button with one that
        // also exits.
        m_pDialog = new ProgressDialog(this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_pDialog.setTitle(getResources().getString(R.string.KeyDownloadProgress));
        m_pDialog.setProgress(0);
        m_pDialog.setIndeterminate(false);
        m_pDialog.setCancelable(false);
        m_pDialog.setButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (httpHandler != null) {
                    httpHandler.cancel(true);
                }
            }
        });

        // initView must run before the intent is read, because showAccountVerifyPopup needs
        // mHandler, parent and the title view that initView sets.
        initView();

        Intent intent = getIntent();
        if (intent != null) {
            String deviceAddress = intent.getStringExtra("showPopupAddress");
            String userId = intent.getStringExtra("showPopupUserId");
            // Both extras are needed to open the account-verification popup at launch; otherwise
            // the plain BLE start-up task runs.
            if (!TextUtils.isEmpty(deviceAddress) && !TextUtils.isEmpty(userId)) {
                showAccountVerifyPopup(deviceAddress, userId);
            } else {
                doInitalBLEDeviceTask();
            }
        }

        // Registered last, so a sticky BLEDeviceMessageEvent delivered at once finds title and
        // statusView already set.
        EventBus.getDefault().register(this);
    }

    /**
     * 处理event事件的回调方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(BLEDeviceMessageEvent event) {
        // messageType picks the update: 0 refreshes the title, 1 is a signal-strength change, 3
        // starts beacon monitoring, and 2 is a battery reading.
        if (event.messageType == 0) {
            title.setText(AIBLEService.instance.getActiveDeviceName(MainActivity.this));
        } else if (event.messageType == 1) {
            // RSSI update, refreshed at most every 2 seconds
            long currentTime = System.currentTimeMillis();
            // Throttles redraws to one per 2 seconds. Events at 10 000 ms, 11 500 ms and 12 001
            // ms: the first and third redraw, the middle one is dropped.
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
            // A charge above 10 clears both warning flags for this serial, so the warnings can
            // show again on the next discharge. A reading of exactly 10 matches none of the three
            // branches and changes nothing.
            if (battery > 10) {
                if(LocalConstant.getInstance(MainActivity.this).getHasShowChargeLow1(serialNumber)){
                    LocalConstant.getInstance(MainActivity.this).setHasShowChargeLow1(serialNumber, false);
                }
                if(LocalConstant.getInstance(MainActivity.this).getHasShowChargeLow2(serialNumber)){
                    LocalConstant.getInstance(MainActivity.this).setHasShowChargeLow2(serialNumber, false);
                }
                return;
            }
            // Each warning shows once per device until the charge recovers. For example, 8 shows
            // the first warning, 4 shows the second, another 4 shows nothing, and 11 resets both.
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
        // The title has three states: BLE off, an active device's name, or "Searching...". It is
        // blank when the service does not exist yet.
        if (title != null) {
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

        // Keeps an open status popup in step with the title.
        if (statusDialog != null && statusDialog.isShowing())
            updateEggStatus();
    }

    /**
     * Used when BLE is off or a scan starts: besides the title, it draws the status icon in its
     * disconnected form.
     */
    private void updateUIWithSearch() {
        updateUIWithTitle();

        updateDeviceStatusView(true);
    }

    /**
     * Handles two unrelated broadcasts: phone-call state for the auto-mute feature, and
     * firmware-update progress.
     */
    private BroadcastReceiver bleChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String currentAction = intent.getAction();
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(currentAction)) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                Logger.t("telephone").d("---ACTION_PHONE_STATE_CHANGED state：" + state);
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                    // previousPhoneState drops repeated broadcasts for the same state. Ringing
                    // then off-hook is still a change, but the isMute check stops a second mute.
                    // So RINGING mutes, OFFHOOK does nothing, and IDLE unmutes.
                    if(!previousPhoneState.equals(state)){
                        previousPhoneState = state;
                        //当前正在通话
                        if (!isMute) {
                            mute();
                        }
                    }
                } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                    if(!previousPhoneState.equals(state)){
                        previousPhoneState = state;
                        //通话结束
                        if (isMute) {
                            mute();
                        }
                    }
                }
            }

            // Sends the percent string to Handler case 2003, which formats it to two decimals and
            // toasts it when it changed.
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
    /**
     * Time of the last signal redraw, used by the 2-second throttle in onMessageEvent.
     */
    private long lastRSSIReceivedTime = 0;
    /**
     * Starts empty, so the first phone state received counts as a change.
     */
    private String previousPhoneState = "";
    /**
     * Handles the BLE service actions listed in makeBLEIntentFilter; an action added there needs a
     * branch here to have any effect.
     */
    private final BroadcastReceiver mBLEUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_NOT_SUPPORTED".equals(action)) {
                // nothing to do
            } else if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_NOT_OPEN".equals(action)) {
                Logger.t(TAG).d("[MainActivity]Device connect actvity receive message ACTION_BLE_NOT_OPEN");

                updateUIWithSearch();
            } else if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_LOCATION_IS_DISABLED".equals(action)) {
                Logger.t(TAG).d("[MainActivity]Device connect actvity receive message ACTION_BLE_LOCATION_IS_DISABLED");

                // The service reports that location is off; on Marshmallow and later, scanning
                // also needs the coarse-location permission, so that is requested here.
                checkLocationPermission();
            } else if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_BEGIN_CONNECT".equals(action)) {
                Logger.t(TAG).d("[MainActivity]Device connect actvity receive message ACTION_BLE_BEGIN_CONNECT");
            } else if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_DEVICE".equals(action)) {
                Logger.t(TAG).d("[MainActivity]Device connect actvity receive message ACTION_BLE_CONNECTED_DEVICE");

                updateUIWithTitle();

            } else if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_TO_MY_DEVICE".equals(action)) {
                Logger.t(TAG).d("[MainActivity]Device connect actvity receive message ACTION_BLE_CONNECTED_TO_MY_DEVICE");
                intent.getStringExtra("device_address");

                // Connected to the user's own device, so any open account-check dialog closes
                // without triggering its reconnect listener.
                onlyDismissCheckAccountDialog();
            } else if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_TO_OTHERS_DEVICE".equals(action)) {
                Logger.t(TAG).d("[MainActivity]Device connect actvity receive message ACTION_BLE_CONNECTED_TO_OTHERS_DEVICE");
                String otherDeviceAddress = intent.getStringExtra("other_device_address");
                String userId = intent.getStringExtra("other_device_userId");

                // Connected to a device registered to another user: the user must confirm that
                // account's password before using it.
                showAccountVerifyPopup(otherDeviceAddress, userId);
            } else if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_BEGIN_SCAN".equals(action)) {
                updateUIWithSearch();
            }
        }
    };

    public void setStatusBarColor(View statusBar, int color) {
        // RunConstant.haveNavgationBar picks the layout style. With it, KitKat and later only get
        // a translucent status bar and a coloured spacer. Without it, Lollipop and later take the
        // full transparent-bars path.
        if (RunConstant.haveNavgationBar) {
            // On KitKat, FLAG_TRANSLUCENT_STATUS lets content draw under the status bar, so the
            // spacer view is sized to the bar's height and painted to supply the colour.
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
        // Reads the platform's status_bar_height dimension. It returns 0 when that resource id is
        // not found, which leaves the spacer collapsed.
        int result = 0;
        //获取状态栏高度的资源id
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

	// Tab标签
	// 文本
	// 标签tagIds
	// 当前
	// Fragment
	@SuppressLint("HandlerLeak") 
	public void initView()
	{		
		// Wires the whole screen. It builds one tab per entry in the parallel arrays, sets the
		// tab-change, add, settings and status listeners, and creates the message Handler. It then
		// starts the start-up and sync tasks, registers the receivers, and reopens the last
		// remoter when the user's own device is connected. Parts of this depend on order: the
		// Handler must exist before the receivers and tasks that post to it.
		instance = this;
		// 找到TabHost对象
		fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// 绑定
		fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.maincontent);
		// One loop per tab: the indicator view is kept in tagViews so the tab-change listener can
		// recolour its text later.
		for (int i = 0; i < texts.length; i++) {
			// 创建Tab标签
			tagViews[i] = getTabItemView(i);
			TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(tagIds[i]).setIndicator(tagViews[i]);
			// 给标签tab添加对应的Fragment样式
			fragmentTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		// maincontent is the fragment container; onWindowFocusChanged reads its position to place
		// the first-run guides.
		maincontent =(FrameLayout) findViewById(R.id.maincontent);
		title = (TextView) findViewById(com.cyvelin.api.R.id.title);
		updateUIWithTitle();
		fragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// 选中的tag
				currentTagId = tabId;
				// Recolours every tab text green for the selected tab and grey for the others. On
				// the selected tab it may show a one-time guide, which is recorded with the
				// getIsFirst... flags.
				for (int i = 0; i < tagIds.length; i++) {
					if(currentTagId.equals(tagIds[i])){
						// 更新字体颜色
						((TextView) tagViews[i].findViewById(com.cyvelin.api.R.id.text)).setTextColor(Color.rgb(66, 213, 146));												
						if(i == 0){
							List<Remoter> list = RemoterDBHelp.getHelp(MainActivity.this).getRemoterList(RunConstant.user_id);
							// The remoter guide needs more than one remoter, or exactly one that
							// is not the demo player. With only the demo remoter, no guide shows.
							if((list.size()>1 || (list.size()==1 && list.get(0).getRemoter_id().longValue() != RemoteHelper.DEMO_PLAYER_REMOTE_ID)) && LocalConstant.getInstance(MainActivity.this).getIsFirstRemoter() == 0){
								// showHelpDialog is built lazily and cleared by its own final tap,
								// so a new one is built after each use.
								if(showHelpDialog == null){
									showHelp(i);
								}
								showHelpDialog.showAtLocation(parent, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0, 0);
								LocalConstant.getInstance(MainActivity.this).setIsFirstRemoter(1);
							}
						}else if(i == 1){
							int offset = LocalConstant.getInstance(MainActivity.this).getIsFirstScene();
							int count = 1;
							List<Scene> scenceList = ScenceDBHelp.getHelp(MainActivity.this).getSceneList(RunConstant.user_id);
							if(scenceList.size()>=count && offset == 0){
								if(showHelpDialog == null){
									showHelp(i);
								}
								showHelpDialog.showAtLocation(parent, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0, 0);
								LocalConstant.getInstance(MainActivity.this).setIsFirstScene(1);
							}
						}else if(i == 2){
							int offset = LocalConstant.getInstance(MainActivity.this).getIsFirstTimer();
							int count = 1;
							String username = RunConstant.user_id;
							// Timers are counted per device serial; this reads
							// AIBLEService.instance directly.
							List<?> timeList = TimerDBHelp.getHelp(MainActivity.this.getApplicationContext()).getuseFulTimerList(username,AIBLEService.instance.getSerialNumber());
							if(timeList.size()>=count && offset == 0){
								if(showHelpDialog == null){
									showHelp(i);
								}
								showHelpDialog.showAtLocation(parent, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0, 0);
								LocalConstant.getInstance(MainActivity.this).setIsFirstTimer(1);										
							}
						}
					}else{
						((TextView) tagViews[i].findViewById(com.cyvelin.api.R.id.text)).setTextColor(Color.rgb(153, 153, 153));
					}
				}
			}
		});
		findViewById(R.id.layout_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// True when the connected device is marked public. The scene, timer and automation
				// branches then refuse adds unless the current user owns that device.
				boolean isActiving = AIBLEService.instance != null && AIBLEService.instance.isActiveDevicePublic();
				if("tag1".equals(currentTagId)){ //add for remoter
					int remoterLng = RemoterDBHelp.getHelp(MainActivity.this).getRemoterList(RunConstant.user_id).size();
					// User id "0" is the anonymous account. Its total is reduced by one before the
					// limits are applied. Because && binds tighter than ||, adding is allowed when
					// (deleted + downloaded < 10 and downloaded < 6) or (total - downloaded < 10).
					// Example: deleted 3, downloaded 4, total 8 becomes 7: 3+4 < 10 and 4 < 6, so
					// it is allowed. Deleted 6, downloaded 6, total 17 becomes 16: 12 < 10 fails
					// and 16-6 < 10 fails, so the limit dialog shows.
					if(LocalConstant.getInstance(MainActivity.this).getUserId().equals("0")){
						remoterLng-=1;
						int anonymousDownRemoter = RemoterDBHelp.getHelp(MainActivity.this).getDownRemoterList(RunConstant.user_id).size();
						if(LocalConstant.getInstance(MainActivity.this).getDeleteNumber()+anonymousDownRemoter<10 && anonymousDownRemoter< 6 || remoterLng-anonymousDownRemoter<10){
							Intent intent = new Intent(MainActivity.this, DeviceListActivity.class);
							startActivity(intent);
						}else{
							showReachLimitDialog(getResources().getString(R.string.KeyAnonymousUserRemoteCountsReachLimits));
						}
					}else{
						// Registered accounts are capped at 25 remoters.
						if(remoterLng>=25){
							showReachLimitDialog(getResources().getString(R.string.KeyRemoteCountsReachLimits));
						}else{
							Intent intent = new Intent(MainActivity.this, DeviceListActivity.class);
							startActivity(intent);
						}
					}
				}else if("tag2".equals(currentTagId)){ //add for scene
					AIBLEService service = AIBLEService.instance;	
					if(isActiving && service != null && !service.getDeviceOwner().equals(RunConstant.user_id)){
						return;
					}
					// Scenes, timers and automations need a registered account; anonymous users
					// get the register prompt instead.
					if(LocalConstant.getInstance(MainActivity.this.getApplicationContext()).getUserId().equals("0")){
						instance.show_register_dialog();
						return;
					}
					List<Scene> mSceneList = ScenceDBHelp.getHelp(MainActivity.this).getSceneList(RunConstant.user_id);
					// At most 20 scenes per user.
					int maxCount = 20;
					if(mSceneList.size()>=maxCount){
						showReachLimitDialog(getResources().getString(R.string.KeySceneCountsReachLimits));
					}else{
						Intent intent = new Intent(MainActivity.this, AddSceneActivity.class);
						startActivity(intent);
					}				
				}else if("tag3".equals(currentTagId)){  //add for timer
					AIBLEService service = AIBLEService.instance;
					if(isActiving && service != null && !service.getDeviceOwner().equals(RunConstant.user_id)){
						return;
					}
					if(LocalConstant.getInstance(MainActivity.this.getApplicationContext()).getUserId().equals("0")){
						instance.show_register_dialog();
						return;
					}
					// With no BLE service the serial stays empty, so timers are counted for an
					// empty serial.
					String serial = "";
					if(service != null){
						serial = AIBLEService.instance.getSerialNumber();
					}
					List<?> timerList = TimerDBHelp.getHelp(MainActivity.this.getApplicationContext()).getTimerList(RunConstant.user_id, serial);
					int maxCount = 20;
					if(timerList.size()>=maxCount){
						showReachLimitDialog(getResources().getString(R.string.KeyTimerCountsReachLimits));
					}else{
						Intent intent = new Intent(MainActivity.this, AddTimerActivity.class);
						startActivity(intent);
					}		
				}else if("tag4".equals(currentTagId)){  //add for beacon
					AIBLEService service = AIBLEService.instance;
					if(isActiving && service != null && !service.getDeviceOwner().equals(RunConstant.user_id)){
						return;
					}
					if(LocalConstant.getInstance(MainActivity.this.getApplicationContext()).getUserId().equals("0")){
						instance.show_register_dialog();
						return;
					}
					String serial = "";
					if(service != null){
						serial = AIBLEService.instance.getSerialNumber();
					}
					// Counts scenes that already have a beacon for this device's serial; at most 3
					// such automations are allowed.
					List<Scene> showSceneList = new ArrayList<>();
					mSceneList = ScenceDBHelp.getHelp(MainActivity.this).getSceneList(RunConstant.user_id);
					if(mSceneList.size()>0){
						for (int i = 0; i < mSceneList.size(); i++) {
							if(BeaconDbHelp.getHelp(MainActivity.this).getBeaconBySceneIdAndImei(mSceneList.get(i).getId(), serial) != null){
								showSceneList.add(mSceneList.get(i));
							}
						}
					}
					int maxCount = 3;
					if(showSceneList.size()>=maxCount){
						showReachLimitDialog(getResources().getString(R.string.KeyIbeaconCountsReachLimits));
					}else{
						Intent intent = new Intent(MainActivity.this, BeaconChooseSceneActivity.class);
						startActivity(intent);
					}				
				}
			}
		});		
		findViewById(R.id.layout_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this,SettingActivity.class);
				startActivity(intent);	
			}
		});
		findViewById(R.id.layout_status).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status popup is built once and reused; updateEggStatus refills its contents
				// each time it opens.
				if(statusDialog == null){
					buildStatusDialog();
				}
				int[] location = new int[2];
				RelativeLayout layout_status = (RelativeLayout) findViewById(R.id.layout_status);
				layout_status.getLocationOnScreen(location);
				int width = DisplayUtil.getUnmeasuredViewWidth(statusDialog.getContentView());
				// Places the popup under the status button and offsets it left by 68% of its own
				// width. Example: button at x 900 with width 100 and popup width 400 gives 900 +
				// (50 - 272) = 678.
				int x = location[0]+(int)(layout_status.getWidth()*0.5-width*0.68);
				int y = location[1]+layout_status.getHeight();
				statusDialog.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
				updateEggStatus();
				// The first time the popup opens, the temperature guide (code 2017) is queued 500
				// ms later, after the popup has appeared.
				if(LocalConstant.getInstance(MainActivity.this).getIsFirstEggInfo() == 0){
					Message message = new Message();
					message.what = 2017;
					mHandler.sendMessageDelayed(message, 500);
				}
			}
		});		
		// parent is the anchor for nearly every popup in this class; popups shown before this line
		// would have no anchor.
		parent = findViewById(R.id.main);
		// Central dispatcher for results from background callbacks. Some cases use named constants
		// and others bare integers; the two spell different codes except 110.
		mHandler =new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_WHAT_DISMISS_CHECK_USER_ACCOUNT: {
					onlyDismissCheckAccountDialog();
					break;
				}
				case MESSAGE_WHAT_IMAGE_INITIAL_LOAD: {
					ImageLoader.init(getApplicationContext());
					break;
				}
				case MESSAGE_WHAT_UPDATE_TITLE: {
					updateUIWithTitle();
					break;
				}
				// The account dialog's 60-second timeout ran out without a successful check: drop
				// the other user's device, whose address is in obj, and close the dialog.
				case 110: {
					String remoterId = (String) msg.obj;
					stopOthersDevice(remoterId);
					onlyDismissCheckAccountDialog();
					break;
				}
				// Code 402 re-runs getEggInfo after 1 second. getEggInfo posts 402 again while the
				// serial is still empty, which makes a once-per-second poll.
				case 402: {
					mHandler.postDelayed(new Runnable() {
						public void run() {
							getEggInfo();									
						}
					}, 1000);
					break;
				}
				// A null model is what dealWithThingForHttpRequirErrorInfo treats as an expired
				// token, so this shows the re-login popup.
				case 1001: {
					dealWithThingForHttpRequirErrorInfo(null);
					break;
				}
				case 1002: {
					showProgress();
					break;
				}
				// End of a user-data sync: hide the spinner, then warn if the network is down.
				case 1003: {
					dismissProgress();					
					checkNetWork();
					break;
				}
				// obj carries the sync response; a rescode of 40002 shows the token-expired popup.
				case 1004: {
					runOnUiThread(new Runnable() {   
						public void run() {
							SDBaseModel model = (SDBaseModel) msg.obj;
							dealWithThingForHttpRequirErrorInfo(model);
						}   
					});	

					break;
				}
				// After a beacon delete: reload the running beacons for this user and device,
				// refresh the automation list and hide the spinner.
				case 1500: {
					String serilnumber = "";
					if(AIBLEService.instance != null){
						serilnumber = AIBLEService.instance.getSerialNumber();
					}
					BeaconManager.getInstance().loadBeacon(BeaconDbHelp.getHelp(getApplicationContext()).getBeaconRunStatus(RunConstant.user_id,serilnumber));
					if(BeaconListFragment.instance != null){
						BeaconListFragment.instance.refresh();
					}										
					dismissProgress();
					break;
				}
				// obj is a user remoter id; its codes are fetched asynchronously. A failure here,
				// including a missing remoter, is silently ignored.
				case 1998: {
					try {
						Remoter resultRemoter = RemoterDBHelp.getHelp(getApplicationContext()).getWithUserRemoterId(msg.obj.toString());
						RuleRemoterCodeExcuter excuter = new RuleRemoterCodeExcuter();
						excuter.getCodesAsyn(getApplicationContext(), resultRemoter);
					} catch (Exception ex) {
					}
					break;
				}
				// Remoter rename succeeded: codes 10, 11 and 12 refresh the remoter, scene or
				// timer list and close the matching rename dialog. The scene dialog closes itself
				// before its request is sent.
				case 10: {
					dismissProgress();					
					RemoterListFragment.instance.refresh();
					remoterRenameDialog.dismiss();
					break;
				}
				case 11: {
					dismissProgress();
					SceneListFragment.instance.refresh();
					break;
				}
				case 12: {
					dismissProgress();
					TimerListFragment.instance.refresh();
					timerRenameDialog.dismiss();
					break;
				}
				case MESSAGE_WHAT_DISMISS_PROGRESS: {
					dismissProgress();
					break;
				}
				case 2000: {
					if(showHelpDialog == null){
						showHelp(0);
					}
					showHelpDialog.showAtLocation(parent, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0, 0);
					break;
				}
				// A beacon fired; obj is the Beacon. Nothing runs for a blacklisted device.
				// Otherwise its scene is looked up for the current user; when found, the beacon
				// row is updated, the scene is sent with the stored air-conditioner temperature,
				// and a notification is shown.
				case 101:  {
					if(isBlack()){
						return;
					}

					Beacon shark = (Beacon) msg.obj;
					String sceenid = shark.getScene_id().toString();
					Scene scenec = ScenceDBHelp.getHelp(getApplicationContext()).getSceneWithUserSceneID(sceenid,RunConstant.user_id);
					if(scenec != null){
						BeaconDbHelp.getHelp(getApplicationContext()).updateBeacon(shark);
						SceneSendManager.getManager(getApplicationContext()).setEchoTemp((int)LocalConstant.getInstance(getApplicationContext()).getAircon_temptur());
						SceneSendManager.getManager(getApplicationContext()).sendRunScenedWithScene(scenec);
						String content = getResources().getString(R.string.Key_Scene_RunScene);
						String name = scenec.getName();
						if(name==null){
							name = "";
						}
						content = String.format(content,name);

						SENotificationCenter.showNotification(getApplicationContext(),name,Html.fromHtml(content));

						if (MainActivity.this != null) {
							// The content is a JSON array of steps with gap_time in seconds. When
							// the remote-after-scene setting is on, the last step's remoter opens
							// after the sum of all gaps. Example: gaps "2", "3", "1" open that
							// remoter after 6 s.
							JSONArray array = JSON.parseArray(scenec.getContent());
							// 各步骤间隔之和，结束后再打开最后一个遥控器
							int averageTime = 0;
							for (int i = 0; i < array.size(); i++) {
								String time = ((JSONObject)array.get(i)).getString("gap_time");
								averageTime+=Integer.parseInt(time);
							}
							String remoterId = ((JSONObject)array.get(array.size()-1)).getString("relation_remoter_id");
							if(LocalConstant.getInstance(getApplicationContext()).getRemoteAfterScene()){
								final String realRemoterId = remoterId;
								mHandler.postDelayed(new Runnable() {
									public void run() {
										showUpRemoteActivity(realRemoterId);						
									}
								}, averageTime*1000);
							}
						}
					}
					break;
				}
				case 5501: {
					RemoterListFragment.instance.refresh();
					LocalConstant.getInstance(MainActivity.this).setCustomGroup3Ids("");
					break;
				}
				// Optional update (force "0"). Download opens the progress dialog, saves the APK
				// under the app's external folder, then starts the package installer and ends the
				// process.
				case 501:{					
					new AlertDialog.Builder(MainActivity.this).setTitle(getResources().getString(R.string.KeyAppUpdate))
					.setMessage(getResources().getString(R.string.KeyGetNew))
					.setPositiveButton(getResources().getString(R.string.KeyDownloadNew), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {	
							try {
								String url = download_url;
								File destDir = new File(getUploadMediaPath());
								if(!destDir.exists())
									destDir.mkdirs();
								filePath = destDir.getAbsolutePath() + "/aico.apk";
								m_pDialog.show();
								httpHandler = new AicoHttpTool(getApplicationContext(), new FileCallBack() {
									@Override
									public void onSuccess(String t) {
										if (m_pDialog.isShowing())
											m_pDialog.dismiss();
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setDataAndType(Uri.fromFile(new File(filePath)),
												"application/vnd.android.package-archive");
										startActivity(intent);
										finish();
										System.exit(0);
									}
									@Override
									public void onLoading(long total, long current) {
										// Percentage from bytes: 512 of 2048 gives 0.25 * 100 =
										// 25.
										m_pDialog.setProgress((int) (((float)current/total) * 100));	
									}
									@Override
									public void onFailure(String strMsg) {
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.KeyDownloadFailed), Toast.LENGTH_SHORT).show();
										if (m_pDialog.isShowing())
											m_pDialog.dismiss();
									}
								}).downLoadAPK(url, filePath);										
							} catch (Exception ex) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.KeyDownloadFailed),
										Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton(getResources().getString(R.string.KeyCancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (m_pDialog.isShowing())
								m_pDialog.dismiss();
						}
					})
					.setCancelable(false).show();		
					break;

				}
				// Code 900 follows getFirmwareVersion. The firmware check runs only when a device
				// version is known and differs from the server's latest.
				case 900:{
					AIBLEService service = AIBLEService.instance;
					String version = null;
					if(service!=null){
						version = service.getFirmwareVersion();
					}
					if (version !=null&& !version.equals(AIBLEService.latestHardwareVersion)){
						getServiceBinFileWithModelobject(AIBLEService.latestHardwareVersion, AIBLEService.binDownloadUrl);
					}
					break;
				}

				// Forced update (force not "0"). The progress button is replaced with one that
				// cancels and exits, and the prompt's Cancel also closes this activity.
				case 502:{//软件升级
					new AlertDialog.Builder(MainActivity.this).setTitle(getResources().getString(R.string.KeyAppUpdate))
					.setMessage(getResources().getString(R.string.KeyGetNew))
					.setPositiveButton(getResources().getString(R.string.KeyOk), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {	
							try {
								String url = download_url;
								File destDir = new File(getUploadMediaPath());
								if(!destDir.exists())
									destDir.mkdirs();
								filePath = destDir.getAbsolutePath() + "/aico.apk";	
								String cancel = "Cancel";
								m_pDialog.setButton(cancel,new DialogInterface.OnClickListener (){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if(httpHandler!=null){
											httpHandler.cancel(true);
										}
										finish();
										System.exit(0);
									}
								});
								m_pDialog.show();
								httpHandler = new AicoHttpTool(getApplicationContext(), new FileCallBack() {
									@Override
									public void onSuccess(String t) {
										if (m_pDialog.isShowing())
											m_pDialog.dismiss();
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setDataAndType(Uri.fromFile(new File(filePath)),
												"application/vnd.android.package-archive");
										startActivity(intent);
										finish();
										System.exit(0);
									}
									@Override
									public void onLoading(long total, long current) {
										m_pDialog.setProgress((int) (((float)current/total) * 100));	
									}
									@Override
									public void onFailure(String strMsg) {
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.KeyDownloadFailed), Toast.LENGTH_SHORT).show();
										if (m_pDialog.isShowing())
											m_pDialog.dismiss();
									}
								}).downLoadAPK(url, filePath);										
							} catch (Exception ex) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.KeyDownloadFailed),
										Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton(getResources().getString(R.string.KeyCancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (m_pDialog.isShowing())
								m_pDialog.dismiss();
							finish();
						}
					})
					.setCancelable(false).show();
					break;
				}
				// The device finished flashing: show the restart prompt (2001) and store this
				// version as the last one announced, which stops getServiceBinFileWithModelobject
				// from offering it again.
				case 3201:{
					Logger.t("egglog").d("蓝牙升级完毕准备显示确认框");
					mHandler.sendEmptyMessage(2001);
					LocalConstant.getInstance(getApplicationContext()).setLast_firmware_version(firmware_version);
					break;
				}
				// The new firmware file finished downloading; its version is stored so the next
				// check loads the local file instead of downloading again.
				case 3202:{
					Logger.t("egglog").d("成功下载蓝牙bin文件 "  + firmware_version);
					LocalConstant.getInstance(getApplicationContext()).setDownload_firmware_version(firmware_version);
					break;
				}
				// Shown only when SHOW_FIRMWARE_UPDATE_PROGRESS is on. "37.456" formats to
				// "37.46", and a value equal to the last one shown is skipped, so progress toasts
				// only when the second decimal changes.
				case 2003:{
					if(ApplicationConstant.SHOW_FIRMWARE_UPDATE_PROGRESS){
						String valueString =  msg.obj.toString();
						DecimalFormat df = new DecimalFormat("0.00");//设置保留位数
						valueString = df.format(Float.parseFloat(valueString));
						if(lastPercent.equals(valueString)){
							return;
						}
						lastPercent = valueString;
						Toast.makeText(MainActivity.this, lastPercent, Toast.LENGTH_SHORT).show();
					}

					break;
				}
				case 2001:{
					eggUpdated_dialog();
					break;
				}
				case 1005:{
					CookieBar.Builder builder = new CookieBar.Builder(MainActivity.this)
					.setMessage(getResources().getString(R.string.KeySynchronizationCompleted))
					.setBackgroundColor(R.color.startBackground)
					.setDuration(1500L)
					.setLayoutGravity(Gravity.TOP);
					builder.show();
					break;
				}
				case 2017:{
					if(showHelpDialog == null){
						showHelp(3);
					}
					showHelpDialog.showAtLocation(parent, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0, 0);
					LocalConstant.getInstance(MainActivity.this).setIsFirstEggInfo(1);
					break;
				}
				default:
					break;
				}
			}
		};	
		// Draws signal strength and battery; updateDeviceStatusView repaints it.
		statusView = (ChargeRssiView) findViewById(R.id.statusView);
		updateDeviceStatusView(false);
		// Start-up network checks (app version, weather, firmware, IR script update) run off the
		// UI thread.
		new StartUpTask().execute("");
		String userId = LocalConstant.getInstance(this).getUserId();
		// Registered users sync their whole data set. The anonymous user ("0") only refreshes the
		// device category list.
		if(!userId.equals("0")){
			new SyncDataTask().execute("");
		}
		else{
			fetchDevicesFromServer();
		}
		// Receivers are registered only now, because the firmware receiver posts to mHandler,
		// which exists from this point.
		registerItentFilter();
		if(AIBLEService.instance!=null){
			// Reopens the remembered remoter only when connected to the user's own device.
			if(AIBLEService.instance.hasMyActiveDevice()){
				recallLastRemote();
			}
			if(AIBLEService.instance.hasActiveDevice()){
				updateUIWithTitle();
				updateDeviceStatusView(true);
			}
		}
	}

	
	
	
	

	
	
	


	private void stopOthersDevice(String mac) {
		// While the device list popup is open, the other user's device is only disconnected and a
		// manual scan restarts, so the list stays in charge. Otherwise the service stops that
		// device and reconnects on its own.
		if(bleDeviceListDialog!=null){
			if(bleDeviceListDialog.isShowing()){
				AIBLEService.instance.disconnectDevice(mac);
				AIBLEService.instance.manualScan(true);
			}else{
				AIBLEService.instance.stopOthersDeviceAndReAutoConnect(mac);
			}
		}else{
			AIBLEService.instance.stopOthersDeviceAndReAutoConnect(mac);
		}
	}

	@SuppressWarnings("deprecation")
	private void show_blacklist_tip_dialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.charge_low_dialog, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_charge_ok);
		TextView textView = (TextView) view.findViewById(R.id.tv_title_charge);
		textView.setText(getResources().getString(R.string.KeyBusinessError_50001));
		blackListTipDialog = new PopupWindow(view,android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT);
		blackListTipDialog .setFocusable(true);
		blackListTipDialog .setBackgroundDrawable(new BitmapDrawable());
		blackListTipDialog .showAtLocation(parent, android.view.Gravity.BOTTOM,0, 0);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(blackListTipDialog!=null){
					blackListTipDialog .dismiss();
				}
			}
		});
	}

	
    private void updateDeviceStatusView(boolean dis){
    	// dis true draws the disconnected placeholder (-100 signal, -2 battery); false draws the
    	// service's current readings. Nothing is drawn before the service exists.
    	if(AIBLEService.instance == null){
    		return;
    	}
    	if(statusView!=null){
    		if(dis){
    			statusView.setStatus(-100, -2);
    		}else{
    			statusView.setStatus(AIBLEService.instance.getRssi(),  AIBLEService.instance.getBattery());
    		}
    		statusView.invalidate();
    	}
    }



	private void fetchDevicesFromServer(){
		// Asks for categories under parent "0" and stores each returned device model locally. The
		// database writes run on the callback's thread; only the error popup is moved to the UI
		// thread.
		DeviceCategoriesParamsModel model = new DeviceCategoriesParamsModel("0");
		new DeviceCategoriesApiService(model).Send(new SDCallback() {			
			@Override
			public void onResponse(SDBaseModel model) {
				final DeviceCategoriesModelObject object = (DeviceCategoriesModelObject)model;				
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						dealWithThingForHttpRequirErrorInfo(model);						
					}
				});				
				if(object.getRescode() ==0){
					int len = object.getDevice_categories().size();
					for(int i =0;i<len ;i++){
						DeviceModelObject devices = object.getDevice_categories().get(i);
						Device device = TransformAPiDB.transformApiModelToDBModel(devices);
						DeviceDBHelp.gethelp(MainActivity.this).updateOneDeviceInfo(device);						
					}
				}				
			}			
			@Override
			public void onFailure(Exception e) {
				checkNetWork();
			}
		});
	}
	
	private void registerItentFilter(){
		//注册广播
		IntentFilter filter = new IntentFilter();
		// One receiver takes outgoing-call, phone-state and firmware-progress broadcasts. It is
		// given the highest priority, which only matters for ordered broadcasts.
		filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("com.cyvelin.smartegg.firmware_update");
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(bleChangeReceiver, filter);
		
		registerReceiver(mBLEUpdateReceiver, makeBLEIntentFilter());
		
	}
	
	
	private void recallLastRemote(){
		// Reopens the remoter the user last used when the re-call setting is on. The demo player
		// remote is skipped unless the app runs in public mode.
		if(SmartEggApplicationClass.instance!=null){
			String id = LocalConstant.getInstance(MainActivity.this).getRecallRemoteID();
			if(LocalConstant.getInstance(MainActivity.this).getIsReCall()&& !TextUtils.isEmpty(id)){
				// The stored id must be numeric; parseLong throws on anything else.
				Long remoteId = Long.parseLong(id);
				if(remoteId.longValue()==RemoteHelper.DEMO_PLAYER_REMOTE_ID&&!RunConstant.isPublic())
					return;
				Remoter remoter = RemoterDBHelp.getHelp(MainActivity.this).loadRemoter(remoteId);
				if(remoter!=null){
					Intent intent =UIUnit.remoteViewControllerByRemoteInfo(getApplicationContext(), remoter);
					intent.putExtra("remoter_id", id);
					startActivity(intent);
				}
			}
		}
	}
	
	private void initUser(){
		// Reports this install to the server. sys_info joins brand, model, SDK level and app
		// version code with "||", for example "BrandA||ModelB||28||57". On success, the IR script
		// file version and address from the reply go to JsUtils, which decides whether to
		// download.
		String revision = LocalConstant.getInstance(MainActivity.this).getRevision();
		String brand = Build.BRAND;
		String model = Build.MODEL;
		String version = "" + Build.VERSION.SDK_INT;
		String build = "" + PhoneUtils.getVersionCode(MainActivity.this);		
		String sys_info = brand +"||"+ model +"||"+ version +"||"+ build;//手机品牌、型号、android 版本、软件版本号
		UserinitParamsModel params = new UserinitParamsModel();
		params.setRevision(revision);
		params.setNation(RunConstant.nation_code);	
		params.setPlatform("1");
		params.setSys_info(sys_info);
		params.setToken(LocalConstant.getInstance(MainActivity.this).getToken());
		params.setUser_id(RunConstant.user_id);
		UserinitApiService service = new UserinitApiService(params);
		service.Send(new SDCallback() {		
			@Override
			public void onResponse(SDBaseModel model) {
				final UserinitModelObject object = (UserinitModelObject)model;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dealWithThingForHttpRequirErrorInfo(model);						
					}
				});
				if(object.getRescode()==0){
					IrfileModelObject file = object.ir_file;
					JsUtils utils =JsUtils.getUtils(getApplicationContext());
					utils.checkoutCanDownLoadjsfile(file.latest_ver,file.url);					
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				checkNetWork();
			}
		});
		
	}
	
	public PendingIntent getDefalutIntent(int flags) {
		// PendingIntent for an empty Intent with request code 1, using the caller's flags.
		PendingIntent pendingIntent= PendingIntent.getActivity(this, 1, new Intent(), flags);
		return pendingIntent;
	}
	 
	@Override
	public void onStart() {
		super.onStart();
	}

	private View getTabItemView(int index) {

		// Builds one tab indicator. Index 0 starts green because it is the tab selected at launch;
		// the others start grey until the tab-change listener recolours them.
		view = View.inflate(this, R.layout.tabcontent, null);
		ImageView img = ((ImageView) view.findViewById(com.cyvelin.api.R.id.image));
		TextView text = ((TextView) view.findViewById(com.cyvelin.api.R.id.text));
		if(index==0){
			text.setTextColor(Color.rgb(66, 213, 146));			
		}else{
			text.setTextColor(Color.rgb(153, 153, 153));
		}
		img.setImageResource(imageButton[index]);
		text.setText(texts[index]);
		return view;
	}



	

	public void showMenu(long targetId,long targetSelfId) {	
		// Records the target for the popup's listeners, then builds a fresh menu. Remoter id -999
		// is the compose-keys entry: rename is hidden, edit opens CustomRemoteActivity, and delete
		// removes the custom codes. The window dims to 70% while the menu is up and returns to
		// full brightness when it closes.
		currentTargetId = targetId;
		currentTargetSelfId = targetSelfId;
		buildMenuDialog();
		if("tag1".equals(currentTagId)){
			View menuView = menuDialog.getContentView();
			Button editBtn = (Button) menuView.findViewById(R.id.menu_edit);
			if (targetId == -999L) {
				Button rename =(Button) menuView.findViewById(R.id.menu_rename);
				View v =menuView.findViewById(R.id.view1);
				rename.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);
				editBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this, CustomRemoteActivity.class);
						startActivity(intent);
						menuDialog.dismiss();
					}
				});	
				
				Button delBtn = (Button) menuView.findViewById(R.id.menu_delete);
				delBtn.setText(getResources().getString(R.string.KeyDeleteComposeKeys));
				delBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						menuDialog.dismiss();
						LayoutInflater inflater = getLayoutInflater();
						View view = inflater.inflate(R.layout.delete_confirm_dialog, null);
						RelativeLayout layout_confirm_cancel = (RelativeLayout) view.findViewById(R.id.layout_confirm_cancel);
						RelativeLayout layout_confirm_delete = (RelativeLayout) view.findViewById(R.id.layout_confirm_delete);
						confirmDialog = new PopupWindow(view,android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT);
						confirmDialog .setFocusable(true);
						confirmDialog .setBackgroundDrawable(new BitmapDrawable());
						confirmDialog .showAtLocation(parent, android.view.Gravity.BOTTOM,0, 0);
						layout_confirm_cancel.setOnClickListener(new OnClickListener() {		
							@Override
							public void onClick(View v) {
								if(confirmDialog!=null){
									confirmDialog .dismiss();
								}
							}
						});
						layout_confirm_delete.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(confirmDialog!=null){
									confirmDialog .dismiss();
								}
								// The anonymous user deletes the custom codes locally only. A
								// registered user first uploads each code with group 99, then
								// deletes locally unless the server answers 40002.
								if (LocalConstant.getInstance(MainActivity.this).getUserId().equals("0")) {
									CustomCodeDbHelp.gethelp(MainActivity.this).deleteByUserId(RunConstant.user_id);
									mHandler.sendEmptyMessage(5501);
								} else {
									List<CustomCode> list = CustomCodeDbHelp.gethelp(MainActivity.this).getCodesByUserId(RunConstant.user_id);
									AddCustomRemoterParamsModel addCustomRemoterParamsModel = new AddCustomRemoterParamsModel(RunConstant.user_id, LocalConstant.getInstance(MainActivity.this).getToken());
									for (CustomCode customCode : list) {
										customCode.setCode_group((short) 99);
										CustomRemoterCodeKeyParamsModel customRemoterCodeKeyParamsModel = new CustomRemoterCodeKeyParamsModel(customCode.getId() + "", customCode.getCode_id() + "", customCode.getCode_group() + "", customCode.getCode_order()+"",customCode.getCode_type() + "", customCode.getRemoter_id() + "");
										addCustomRemoterParamsModel.addCustomRemoterCode(customRemoterCodeKeyParamsModel);
									}
									addCustomRemoterParamsModel.addCustomRemoterCodeFinish();
									showProgress();
									AddCustomRemoterApiService addCustomRemoterApiService = new AddCustomRemoterApiService(addCustomRemoterParamsModel);
									addCustomRemoterApiService.send(new SDCallback() {
										
										@Override
										public void onResponse(SDBaseModel model) {
											dismissProgress();
											// Progress is already hidden; a null response just
											// stops here.
											if(model==null)return;
											if (model.getRescode() == 40002) {
											} else {
												CustomCodeDbHelp.gethelp(MainActivity.this).deleteByUserId(RunConstant.user_id);
												mHandler.sendEmptyMessage(5501);
											}
										}
										
										@Override
										public void onFailure(Exception e) {
											dismissProgress();
											checkNetWork();
										}
									});
									
								}
							}
						});
					}
				});
			} else if(currentTargetId > 0){
				Remoter remoter =  RemoterDBHelp.getHelp(MainActivity.this.getApplicationContext()).loadRemoter(currentTargetId);
				if(remoter == null){
					return;
				}
				// Remoters whose icon maps to device id 4 have no key editor, so the edit button
				// and its divider are hidden.
				long deviceId = DeviceDBHelp.gethelp(MainActivity.this.getApplicationContext()).getDeviceIDByIcon(remoter.getIcon());
				View v =menuView.findViewById(R.id.view2);
				if(deviceId == 4){
					 editBtn.setVisibility(View.GONE);
					 v.setVisibility(View.GONE);
				}else{
					editBtn.setVisibility(View.VISIBLE);
					v.setVisibility(View.VISIBLE);
				}
			}
		}else if("tag4".equals(currentTagId)){
			View menuView = menuDialog.getContentView();
			Button rename =(Button) menuView.findViewById(R.id.menu_rename);
			View v =menuView.findViewById(R.id.view1);
			rename.setVisibility(View.GONE);
			v.setVisibility(View.GONE);		
		}
		
		// Skips showing while the activity is finishing; the dim and dismiss listener below still
		// apply.
		if(!MainActivity.this.isFinishing()){
			menuDialog.showAtLocation(parent, android.view.Gravity.BOTTOM, 0, 0);
		}
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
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
	
	 public void buildStatusDialog() {
		// Wrap-content popup that closes on an outside touch. It is filled by updateEggStatus, not
		// here.
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.egg_status_dialog, null);
		statusDialog = new PopupWindow(view, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		statusDialog.setFocusable(true);
		statusDialog.setOutsideTouchable(true);
		statusDialog.setBackgroundDrawable(new BitmapDrawable());		
	}
	
	

	 private void initAdjust() {
		// Both adapters cover -20 to 39, which is 60 items, so item index = value + 20; the
		// Fahrenheit one passes a "f" argument. The wheel is cyclic, so scrolling past 39 wraps to
		// -20.
		NumericWheelAdapter numericWheelAdapter ;
		if(LocalConstant.getInstance(MainActivity.this).getIsCTempreture()){
			numericWheelAdapter= new NumericWheelAdapter(this, -20,39);
		}else{
			numericWheelAdapter= new NumericWheelAdapter(this, -20,39,null,"f");
		}	
		numericWheelAdapter.setLabel(" ");
		numericWheelAdapter.LeftOrRight("center");
		adjust.setViewAdapter(numericWheelAdapter);
		adjust.setCyclic(true);
	}
	
	public void adjustTemperatureDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.adjust_dialog, null);
		RelativeLayout layout_cacncel = (RelativeLayout) view.findViewById(R.id.layout_cancel);
		RelativeLayout layout_save = (RelativeLayout) view.findViewById(R.id.layout_save);
		TextView tv_tem_title = (TextView) view.findViewById(R.id.tv_tem_title);
		adjust = (WheelView) view.findViewById(R.id.adjust_wheel);
		initAdjust();
		final AIBLEService bleService = AIBLEService.instance;
		if(LocalConstant.getInstance(getApplicationContext()).getIsCTempreture()){
			tv_tem_title.setText(getResources().getString(R.string.KeySetCurrentTemperature)+"("+"\u2103"+")");
			// Opens at the displayed temperature, the raw reading plus the stored offset. Example:
			// raw 23 and offset -2 give 21, which is item 41. Both units use the same index.
			adjust.setCurrentItem(bleService.getTemperature() + bleService.getTemperatureCheckSum()+20);
		}else{
			tv_tem_title.setText(getResources().getString(R.string.KeySetCurrentTemperature)+"("+"\u2109"+")");
			adjust.setCurrentItem(bleService.getTemperature() + bleService.getTemperatureCheckSum()+20);
		}
	
		adjust.setVisibleItems(7);
		layout_cacncel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adjustDialog!=null){
					adjustDialog.dismiss();
				}
			}
		});
		layout_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final AIBLEService bleService = AIBLEService.instance;
				// New offset = chosen value - raw reading. Example: item 45 is 25, and with raw 23
				// the offset sent to the server is 2. It is stored locally only after the server
				// answers 0.
				final int checkSum  = adjust.getCurrentItem()-20 - (bleService.getTemperature());
				ProductsUpdateParamsModel productsUpdateParamsModel = new ProductsUpdateParamsModel(bleService.getSerialNumber(),
																						RunConstant.user_id,bleService.getActiveDeviceName(MainActivity.this),""+checkSum,
																							LocalConstant.getInstance(MainActivity.this).getToken());
				new ProductsUpdateApiService(productsUpdateParamsModel).Send(new SDCallback() {					
					@Override
					public void onResponse(SDBaseModel model) {
						runOnUiThread(new Runnable() {
							@SuppressLint("SetTextI18n")
							@Override
							public void run() {
								dealWithThingForHttpRequirErrorInfo(model);
								if(model.getRescode()==0){
									bleService.setTemperatureCheckSum(checkSum);
									if(LocalConstant.getInstance(getApplicationContext()).getIsCTempreture()){
										text_1.setText((bleService.getTemperature()+bleService.getTemperatureCheckSum()) + "\u2103");
									}else{
										// Integer Fahrenheit: (21 * 9) / 5 + 32 = 189 / 5 + 32 =
										// 37 + 32 = 69, because the division truncates.
										text_1.setText(((bleService.getTemperature()+bleService.getTemperatureCheckSum())*9/5+32) + "\u2109");
									}
								}
							}
						});						
					}
					
					@Override
					public void onFailure(Exception e) {
						checkNetWork();						
					}
				});
				// The dialog closes right after sending, without waiting for the reply.
				if(adjustDialog!=null){
					adjustDialog.dismiss();
				}
			}
		});
		adjustDialog = new PopupWindow(view,android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT);
		adjustDialog .setFocusable(true);
		adjustDialog .setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void buildRenameDialog(){
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.rename_dialog, null);
		RelativeLayout layout_cacncel = (RelativeLayout) view.findViewById(R.id.layout_cancel);
		RelativeLayout layout_save = (RelativeLayout) view.findViewById(R.id.layout_save);
		final EditText edit_name = (EditText) view.findViewById(R.id.edit_name);
		// Pre-fills the device's current name with the cursor at the end; the status popup's name
		// row refreshes this text each time it reuses the dialog.
		edit_name.setText(AIBLEService.instance.getActiveDeviceName(this));
		edit_name.setSelection(edit_name.getText().toString().length());
		layout_cacncel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(renameDialog!=null){
					renameDialog.dismiss();
				}
			}
		});
		layout_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eggRename();
			}
		});			
		renameDialog = new PopupWindow(view,android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT);
		renameDialog .setFocusable(true);
		renameDialog .setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void buildCheckAccountDialog(){
		// Full-screen account-check popup, not closed by outside touches. Any dismiss that goes
		// through its listener stops the active device and lets the service reconnect on its own.
		// onlyDismissCheckAccountDialog clears the listener first to avoid that.
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.check_account_dialog, null);
		checkAccountDialog = new PopupWindow(view, android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT);
		checkAccountDialog.setFocusable(true);
		checkAccountDialog.setOutsideTouchable(false);				
		checkAccountDialog.setOnDismissListener(new OnDismissListener() {		
			@Override
			public void onDismiss() {
				AIBLEService.instance.stopActiveDeviceAndReAutoConnect();		
			}
		});
		checkAccountDialog.setClippingEnabled(false);				
	}
	

	public void eggRename(){
		if(renameDialog!=null){
			// A name that is blank after trimming is ignored. The request carries the serial,
			// user, new name, current temperature offset and token. The popup closes at once; on
			// rescode 0 the service takes the new name and the title refreshes through the
			// Handler.
			final EditText edit_name = (EditText) renameDialog.getContentView().findViewById(R.id.edit_name);
			if(TextUtils.isEmpty(edit_name.getText().toString().trim())){
				return;
			}
			final AIBLEService bleService = AIBLEService.instance;
			final String newName = edit_name.getText().toString().trim();					
			ProductsUpdateParamsModel productsUpdateParamsModel = new ProductsUpdateParamsModel(bleService.getSerialNumber(),
																								RunConstant.user_id,newName,""+bleService.getTemperatureCheckSum(),
																										    LocalConstant.getInstance(MainActivity.this).getToken());
			new ProductsUpdateApiService(productsUpdateParamsModel).Send(new SDCallback() {					
				@Override
				public void onResponse(SDBaseModel model) {					
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							dealWithThingForHttpRequirErrorInfo(model);		
						}
					});
					if(model.getRescode()==0){
						AIBLEService.instance.userChangeDeviceName(newName);
						mHandler.sendEmptyMessage(MESSAGE_WHAT_UPDATE_TITLE);
					}
				}
				
				@Override
				public void onFailure(Exception e) {
					// On network failure the field goes back to the device's current name, so the
					// reused dialog does not show the rejected text.
					String name = AIBLEService.instance.getActiveDeviceName(MainActivity.this);
					edit_name.setText(name);
					edit_name.setSelection(name.length());
					checkNetWork();
				}
			});			
			renameDialog.dismiss();				
		}
	};



    private String rssiStrenthText(int rssi){
    	// Buckets by absolute dBm: below 65 is strong, 65 to 79 middle, 80 and up weak. Example:
    	// -70 is middle.
    	int a = Math.abs(rssi);
    	if(a<65)return getString(R.string.KeyRSSIStrong);
    	else if(a>=65&&a<80)return getString(R.string.KeyRSSIMiddle);
    	else return getString(R.string.keyRSSIWeak);
    	
    }

    private void updateEggRssiOnStatusPop() {
        // Fills only the signal and battery rows; the final signal text comes from
        // rssiStrenthText. A negative battery reading shows as 0%.
        if(statusDialog != null)
        {
            View view = statusDialog.getContentView();
            TextView text_2 = (TextView) view.findViewById(R.id.text_2);
            TextView text_3 = (TextView) view.findViewById(R.id.text_3);
            AIBLEService aibleService = AIBLEService.instance;
            int a = Math.abs(aibleService.getRssi());
            if (a < 65) {
                text_2.setText(getString(R.string.KeyRSSIStrong));
            } else if (a > 65 && a < 80) {
                text_2.setText(getString(R.string.KeyRSSIMiddle));
            } else {
                text_2.setText(getString(R.string.keyRSSIWeak));
            }
            text_2.setText(rssiStrenthText(aibleService.getRssi()));
            int battery = aibleService.getBattery();
            text_3.setText((battery < 0 ? 0 : battery) + "%");
        }
    }
    
    public void updateEggStatus() {
        // Refills the status popup and re-attaches its row listeners on each call. It also caches
        // layout_temp and layout_name, which onWindowFocusChanged reads to place the guides.
        if(statusDialog != null){
            View view = statusDialog.getContentView();
            layout_temp = (RelativeLayout) view.findViewById(R.id.relayout_temp);
            text_1 = (TextView) view.findViewById(R.id.text_1);
            TextView text_2 = (TextView) view.findViewById(R.id.text_2);
            final TextView text_3 = (TextView) view.findViewById(R.id.text_3);
            TextView text_4 = (TextView) view.findViewById(R.id.text_4);
            layout_name = (RelativeLayout) view.findViewById(R.id.layout_name);
            RelativeLayout layout_signal = (RelativeLayout) view.findViewById(R.id.layout_signal);
    		final AIBLEService bleService = AIBLEService.instance;
            // With BLE off, the value rows are blanked and the name row shows the closed message.
            if(!bleService.isBLEOn()) {
            	text_1.setText("");
            	text_2.setText("");
            	text_3.setText("");
            	text_4.setText(getResources().getString(R.string.Key_BLE_Closed));
            }else{
	            if(LocalConstant.getInstance(getApplicationContext()).getIsCTempreture()){
	            	text_1.setText((bleService.getTemperature()+bleService.getTemperatureCheckSum())+"℃");
	            }
	        	else {
	        		// Same integer Fahrenheit conversion as the temperature dialog, applied to
	        		// reading plus offset.
	        		int temperature = (bleService.getTemperature()+bleService.getTemperatureCheckSum())*9/5+32;
	        		text_1.setText(temperature+"℉");
	            }
	
	            int battery = bleService.getBattery();
	            text_3.setText((battery<0?0:battery)+"%");
	            text_4.setText(bleService.getActiveDeviceName(this));
	            updateEggRssiOnStatusPop();
            }
            layout_signal.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	// The signal row opens the BLE device list, reusing the dialog and refreshing
                	// it after the first time.
                	if(!bleService.isBLEOn()) return ;
                    statusDialog.dismiss();
                    if (bleDeviceListDialog == null) {
                        bleDeviceListDialog = new BleDeviceListDialog(MainActivity.this);
                    } else {
                        bleDeviceListDialog.updateView(MainActivity.this);
                    }
                    if (parent != null && !isFinishing()) {
                        bleDeviceListDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                    }
                }
            });
            layout_temp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Temperature and name edits need BLE on, an active device and a registered
                    // account. Each tap builds a new temperature dialog.
                    if(canNotClick(bleService)) return ;
                    if(LocalConstant.getInstance(MainActivity.this).getUserId().equals("0")){
                        MainActivity.instance.show_register_dialog();
                        return ;
                    }
                    adjustTemperatureDialog();
                    statusDialog.dismiss();
                    adjustDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
            });
            layout_name.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	if(canNotClick(bleService)) return ;
                    if(LocalConstant.getInstance(MainActivity.this).getUserId().equals("0")){
                        MainActivity.instance.show_register_dialog();
                        return ;
                    }
                    // The rename popup is built on first use; later taps only refresh its text
                    // with the device's current name.
                    if(renameDialog == null) {
                        buildRenameDialog();
                    } else {
                        EditText edit_name = (EditText) renameDialog.getContentView().findViewById(R.id.edit_name) ;
                        edit_name.setText(AIBLEService.instance.getActiveDeviceName(MainActivity.this));
                        edit_name.setSelection(edit_name.getText().toString().length());
                    }
                    statusDialog.dismiss();
                    if (parent != null && !isFinishing()) {
                        renameDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                    }
                }
            });
        }

    }
    
    private boolean canNotClick(AIBLEService bleService) {
		// True when BLE is off or no device is active; the temperature and rename rows do nothing
		// then.
		return !bleService.isBLEOn() || !bleService.hasActiveDevice();
	}

	/**
     * Builds the edit / rename / delete menu for the current target.
     */
    public void buildMenuDialog() {
        // A new menu popup is built on each call. An open one is dismissed first so the old window
        // does not stay on screen behind the new one.
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        View view = this.getLayoutInflater().inflate(R.layout.uni_menu, null);
        Button menu_edit = (Button) view.findViewById(R.id.menu_edit);
        Logger.t("currentTagId").d("" + currentTagId);
        if ("tag1".equals(currentTagId)) {
            menu_edit.setText(R.string.KeyEditKeys);
        } else if ("tag2".equals(currentTagId)) {
            menu_edit.setText(R.string.KeyEditScene);
        } else if ("tag3".equals(currentTagId)) {
            menu_edit.setText(R.string.KeyEditTimer);
        } else if ("tag4".equals(currentTagId)) {
            menu_edit.setText(R.string.KeyEditAutomation);
        }
        Button menu_rename = (Button) view.findViewById(R.id.menu_rename);
        Button menu_delete = (Button) view.findViewById(R.id.menu_delete);
        Button menu_cancel = (Button) view.findViewById(R.id.menu_cancel);

        // Tapping the dimmed backdrop closes the menu.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
            }
        });

        menu_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuDialog != null) {
                    menuDialog.dismiss();
                }
            }
        });

        menu_rename.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remoter rename. Shared copies and normal remoters use different update
                // endpoints, and the anonymous user only updates the local row. Code 10 refreshes
                // the list once the row is saved.
                if("tag1".equals(currentTagId)) {
                    remoterRenameDialog = new UniSaveDialog(MainActivity.this, mHandler);
                    final Remoter r = RemoterDBHelp.getHelp(getApplicationContext())
                            .loadRemoter(currentTargetId);
                    remoterRenameDialog.setTitle(MainActivity.this, R.string.KeyNamedController, R.string.KeyNameTheRemote);
                    remoterRenameDialog.setName(r.getName());
                    remoterRenameDialog.setSelectedColor(r.getColor());

                    remoterRenameDialog.setPositiveButton(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A null is_copy counts as a normal remoter.
							Boolean is_copy = r.getIs_copy()==null?false:r.getIs_copy();
							final String new_name = remoterRenameDialog.getName();
							final float new_color = remoterRenameDialog.getColor();
							if(is_copy){
					    		if(LocalConstant.getInstance(MainActivity.this).getUserId().equals("0")){
					    			r.setName(new_name);
					    			r.setColor(new_color);
						    		RemoterDBHelp.getHelp(getApplicationContext()).updateRemoter(r);
						    		mHandler.sendEmptyMessage(10);
					    		}
			            		else{
			                    	UpdateCopyRemoterParamsModel params = 
			                    			new UpdateCopyRemoterParamsModel(RunConstant.user_id , 
			                    					LocalConstant.getInstance(MainActivity.this).getToken(),
			                    					""+r.getUser_remoter_id(),
			                    					new_name,""+new_color);
			                    	params.setPersonalize("1");
			                    	showProgress();
			                    	new UpdateCopyRemoterApiService(params).Send(new SDCallback() {
										@Override
										public void onFailure(Exception e) {
											dismissProgress();
											checkNetWork();
										}
										@Override
										public void onResponse(final SDBaseModel model) {
											runOnUiThread(new Runnable() {
												public void run() {
													dealWithThingForHttpRequirErrorInfo(model);
												}
											});
											UpdateCopyRemoterModelObject mo = (UpdateCopyRemoterModelObject) model;
											if(model.getRescode() == 0){
												r.setName(new_name);
												r.setColor(new_color);
								        		RemoterDBHelp.getHelp(getApplicationContext()).updateRemoter(r);
								    			LocalConstant.getInstance(getApplicationContext()).setRevision(mo.revision);
                                                mHandler.sendEmptyMessage(10);
											}else{
												dismissProgress();
											}
										}
									});
	                    		}
							}else{
			            		if(LocalConstant.getInstance(MainActivity.this).getUserId().equals("0")){
			            		   r.setName(new_name);
			                       r.setColor(new_color);
			                       RemoterDBHelp.getHelp(getApplicationContext()).updateRemoter(r);
			                       mHandler.sendEmptyMessage(10);
			                	}else{
			                		UpdateRemoterParamsModel params = 
			                    			new UpdateRemoterParamsModel(RunConstant.user_id , 
			                    					LocalConstant.getInstance(MainActivity.this).getToken(),
			                    					""+r.getUser_remoter_id(),new_name,
			                    					""+new_color,r.getCode_base_ids());
			                    	params.setPersonalize("1");
			                    	showProgress();
			                    	new UpdateRemoterApiService(params).Send(new SDCallback() {
										@Override
										public void onFailure(Exception e) {
											dismissProgress();
											checkNetWork();
										}
										@Override
										public void onResponse(final SDBaseModel model) {
											runOnUiThread(new Runnable() {
												public void run() {
													dealWithThingForHttpRequirErrorInfo(model);
												}
											});
											if(model.getRescode() == 0){
												UpdateRemoterModelObject mo = (UpdateRemoterModelObject) model;
												r.setName(new_name);
												r.setColor(new_color);
												// updated_at must be a numeric string; it becomes
												// the local last-modified time together with the new
												// revision.
												r.setLast_modify_time(Long.parseLong(mo.updated_at));
												LocalConstant.getInstance(getApplicationContext()).setRevision(mo.revision);
						                        RemoterDBHelp.getHelp(getApplicationContext()).updateRemoter(r);
                                                mHandler.sendEmptyMessage(10);
											}else{
												dismissProgress();
											}
										}
									});
			                	}
			            	}
						}
					});
                    remoterRenameDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);

                } else if ("tag2".equals(currentTagId)) {
                    // Scene rename: the dialog closes before sending, and on rescode 0 the name,
                    // icon, colour, time and revision are saved locally, then code 11 refreshes
                    // the list.
                    sceneRenameDialog = new SceneSaveDialog(MainActivity.this, mHandler);
                    final Scene scene = ScenceDBHelp.getHelp(getApplicationContext())
                            .getSceneWithSceneID(currentTargetId+"");
                    sceneRenameDialog.setTitle(MainActivity.this, R.string.KeyNamedScene, R.string.KeyNameTheScene);
                    sceneRenameDialog.setSelectedColor(scene.getColor());
                    sceneRenameDialog.setName(scene.getName());
                    sceneRenameDialog.setIcon(scene.getIcon());
                    sceneRenameDialog.setSaveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(sceneRenameDialog != null) {
                                sceneRenameDialog.dismiss();
                            }
                            UpdateSceneParamsModel params = new UpdateSceneParamsModel(RunConstant.user_id, LocalConstant.getInstance(MainActivity.this).getToken(), 
                            		currentTargetId+"", sceneRenameDialog.getName(), sceneRenameDialog.getIcon(),sceneRenameDialog.getColor()+"");
                            params.setPersonalize("1");
                            showProgress();
                            new UpdateSceneApiService(params).Send(new SDCallback() {
								@Override
								public void onFailure(Exception e) {
									dismissProgress();
									checkNetWork();
								}
								@Override
								public void onResponse(final SDBaseModel model) {
									dismissProgress();
									runOnUiThread(new Runnable() {
										public void run() {
											dealWithThingForHttpRequirErrorInfo(model);
										}
									});
										UpdateSceneModelObject mo = (UpdateSceneModelObject) model;
									if(model.getRescode() == 0){
				                        scene.setIcon(sceneRenameDialog.getIcon());
				                        scene.setColor(sceneRenameDialog.getColor());
				                        scene.setName(sceneRenameDialog.getName());
										scene.setLast_modify_time(Long.parseLong(mo.updated_at));
										LocalConstant.getInstance(getApplicationContext()).setRevision(mo.revision);
				                        ScenceDBHelp.getHelp(getApplicationContext()).updateScene(scene);
                                        mHandler.sendEmptyMessage(11);
									}
								}
							});
                        }
                    });
                    sceneRenameDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                } else if ("tag3".equals(currentTagId)) {
                    // Timer rename: the same pattern, ending in code 12, which also closes this
                    // dialog.
                    timerRenameDialog = new UniSaveDialog(MainActivity.this, mHandler);
                    timerRenameDialog.setTitle(MainActivity.this, R.string.Key_Timer_SetName, R.string.KeyNameTheTimer);
                    final Timer timer = TimerDBHelp.getHelp(getApplicationContext()).getTimerByuserTimerID(currentTargetId);
                    timerRenameDialog.setName(timer.getName());
                    timerRenameDialog.setSelectedColor(timer.getColor());
                    timerRenameDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                    timerRenameDialog.setPositiveButton(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final String new_name = timerRenameDialog.getName();
							final float new_color = timerRenameDialog.getColor();
							
							UpdateTimerParamsModel params = new UpdateTimerParamsModel(RunConstant.user_id,
									LocalConstant.getInstance(MainActivity.this).getToken(),currentTargetId+"",new_name,new_color+"");
							params.setPersonalize("1");
							showProgress();
							new UpdateTimerApiService(params).Send(new SDCallback() {
								@Override
								public void onFailure(Exception e) {
									dismissProgress();
									checkNetWork();
								}
								@Override
								public void onResponse(final SDBaseModel model) {
									runOnUiThread(new Runnable() {
										public void run() {
											dealWithThingForHttpRequirErrorInfo(model);
										}
									});
									UpdateTimerModelObject mo = (UpdateTimerModelObject) model;
                                    if(model.getRescode() == 0){
										timer.setName(new_name);
					                    timer.setColor(new_color);
										timer.setLast_modify_time(Long.parseLong(mo.updated_at));
                                        TimerDBHelp.getHelp(getApplicationContext()).updateTimer(timer);
										LocalConstant.getInstance(getApplicationContext()).setRevision(mo.revision);
                                        mHandler.sendEmptyMessage(12);
                                    }else{
                                        dismissProgress();
                                    }
								}
							});
						}
					});
                }
                menuDialog.dismiss();
            }
        });
        menu_edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared-copy remoters open the learning editor with category_id reset to 0;
                // normal remoters open the key editor. Both receive the target id as a string.
                if ("tag1".equals(currentTagId)) {
                	Remoter r = RemoterDBHelp.getHelp(getApplicationContext())
                            .loadRemoter(currentTargetId);
                	Boolean is_copy = r.getIs_copy()==null?false:r.getIs_copy();
                    if(is_copy){
                    	RunConstant.category_id = 0L;
                        Intent intent = new Intent(MainActivity.this, StudyRemoterActivity.class);
                        intent.putExtra("id", currentTargetId + "");
                        intent.putExtra("remoter_name", r.getName());
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(MainActivity.this, AddKeyActivity.class);
                        intent.putExtra("id", currentTargetId + "");
                        intent.putExtra("remoter_name", r.getName());
                        startActivity(intent);
                    }
                } else if ("tag2".equals(currentTagId)) {
                    Intent intent = new Intent(MainActivity.this, AddSceneActivity.class);
                    intent.putExtra("scene_id", currentTargetId + "");
                    startActivity(intent);
                } else if ("tag3".equals(currentTagId)) {
                    // Edit screens take the target id under different extra names per tab: "id",
                    // "scene_id", "currentTargetId" (as a long) and "ID".
                    menuDialog.dismiss();
                    Intent intent = new Intent(MainActivity.this, UpdateTimerActivity.class);
                    intent.putExtra("currentTargetId", currentTargetId);
                    startActivity(intent);
                } else if ("tag4".equals(currentTagId)) {
                    Intent intent = new Intent(MainActivity.this, UpdateBeaconActivity.class);
                    intent.putExtra("ID", currentTargetId + "");
                	startActivity(intent);
                }
                menuDialog.dismiss();
            }
        });
        menu_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete goes through menuDelete, which closes this menu and opens the
                // confirmation.
                menuDelete(currentTargetId,currentTargetSelfId);
            }
        });
        menuDialog = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        menuDialog.setOutsideTouchable(true);
        menuDialog.setBackgroundDrawable(new BitmapDrawable());
        menuDialog.setAnimationStyle(R.style.AnimBottom);
    }
















    // 记录当前 tag

    /**
     * Menu delete.
     *
     * @param targetId      the target id
     * @param run_target_id the target's own id
     */
    public void menuDelete(long targetId, long run_target_id) {
        // Asks for confirmation, then deletes the current target by tab. A remoter may need a
        // second confirmation when scenes or timers depend on it. A scene does when a timer or
        // beacon depends on it. Timers and automations go straight to their server calls.
        currentTargetId = targetId;
        currentTargetSelfId = run_target_id;
        if (menuDialog != null) menuDialog.dismiss();

        // This local view named parent hides the field, so the popup is anchored with this.parent.
        View parent = getLayoutInflater().inflate(R.layout.delete_confirm_dialog, null);
        RelativeLayout btnCancel = parent.findViewById(R.id.layout_confirm_cancel);
        RelativeLayout btnDelete = parent.findViewById(R.id.layout_confirm_delete);
        confirmDialog = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        confirmDialog.setFocusable(true);
        confirmDialog.setBackgroundDrawable(new BitmapDrawable());
        confirmDialog.showAtLocation(this.parent, Gravity.BOTTOM, 0, 0);

        // 取消
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
        // 确认删除
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) confirmDialog.dismiss();
                if ("tag1".equals(currentTagId)) {
                    Remoter r = RemoterDBHelp.getHelp(getApplicationContext()).loadRemoter(currentTargetId);
                    if (r == null) return;
                    // Clears the volume-key codes when they belong to this remoter, so the volume
                    // keys stop sending them.
                    if (RunConstant.voiceDownCode != null && RunConstant.voiceUpCode != null) {
                        voiceCodeDelete("" + r.getId());
                    }

                    // 查找关联的场景和定时器
                    List<Long> scenelist = ScenceDBHelp.getHelp(getApplicationContext()).checkehasSceneWhenDeleteControll(RunConstant.user_id, "" + currentTargetSelfId);
                    // The timer list first holds timers that target this remoter, then adds timers
                    // that target any of the linked scenes.
                    List<Timer> timerList = TimerDBHelp.getHelp(getApplicationContext()).checkhasTimerWhenDeleteController("" + currentTargetSelfId, "" + RunConstant.user_id);
                    timerList.addAll(TimerDBHelp.getHelp(getApplicationContext()).checkHasTimerWhenDeleteSceneList(scenelist, "" + RunConstant.user_id));
                    if (scenelist.size() > 0 || timerList.size() > 0) {
                        // 弹出确认框
                        View parent = getLayoutInflater().inflate(R.layout.delete_confirm_dialog, null);
                        RelativeLayout btnCancel = parent.findViewById(R.id.layout_confirm_cancel);
                        RelativeLayout btnDelete = parent.findViewById(R.id.layout_confirm_delete);
                        TextView description = parent.findViewById(R.id.tv_title_confirm);
                        TextView delete = parent.findViewById(R.id.tv_btn_delete);
                        description.setText(getString(R.string.KeySureDeleteAlarmAndScene));
                        delete.setText(getString(R.string.KeyConfirmDeletion));
                        confirmDialog = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        confirmDialog.setFocusable(true);
                        confirmDialog.setBackgroundDrawable(new BitmapDrawable());
                        confirmDialog.showAtLocation(MainActivity.this.parent, Gravity.BOTTOM, 0, 0);

                        // 取消
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                }
                            }
                        });
                        // 确认删除
                        btnDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (confirmDialog != null) confirmDialog.dismiss();


                                // 将需要删除的场景， 先删除
                                showAlertToDeleteControllerLinkSceneOrtime(scenelist, timerList);
                                boolean is_copy;
                                if (r.getIs_copy() == null) is_copy = false;
                                else is_copy = r.getIs_copy();

                                // The anonymous user deletes only locally; the counters change in
                                // updateRemoterAfterDelete.
                                if (LocalConstant.getInstance(MainActivity.this).getUserId().equals("0")) {
                                    // 更新状态
                                    updateRemoterAfterDelete();
                                    // 回到列表
                                    RemoterListFragment.instance.refresh();
                                } else {

                                    deleteRemoterFromServer(is_copy);
                                }


                            }
                        });
                    } else {
                        // 直接删除
                        boolean is_copy;
                        if (r.getIs_copy() == null) is_copy = false;
                        else is_copy = r.getIs_copy();
                        if (LocalConstant.getInstance(MainActivity.this).getUserId().equals("0")) {
                            // 更新状态
                            updateRemoterAfterDelete();
                            // 回到列表
                            RemoterListFragment.instance.refresh();
                        } else {
                            deleteRemoterFromServer(is_copy);
                        }
                    }


                } else if ("tag2".equals(currentTagId)) {
                    Scene scene = ScenceDBHelp.getHelp(getApplicationContext()).getSceneWithSceneID("" + currentTargetId);
                    if (scene == null) return;
                    long sceneId = scene.getId();
                    // A timer is linked when its target_id equals this scene's id; a beacon is
                    // found by scene id.
                    List<Timer> linkTimerLsit = new ArrayList<>();
                    List<Timer> timerList = TimerDBHelp.getHelp(getApplicationContext()).getAllTimerList(RunConstant.user_id);

                    // 判断是否有关联的timer或beacon，如果有则提示，没有则直接删除
                    Beacon deleteBeacon = BeaconDbHelp.getHelp(getApplicationContext()).getBeaconBySceneId(sceneId);
                    // When timers exist but none target this scene and there is no beacon, the
                    // inner else deletes without a second prompt.
                    if ((timerList != null && timerList.size() > 0) || (deleteBeacon != null)) {
                        for (int i = 0; i < timerList.size(); i++) {
                            if (sceneId == timerList.get(i).getTarget_id()) {
                                linkTimerLsit.add(timerList.get(i));
                            }
                        }
                        if (linkTimerLsit.size() > 0 || deleteBeacon != null) {
                            View parent = getLayoutInflater().inflate(R.layout.delete_confirm_dialog, null);
                            RelativeLayout btnCancel = parent.findViewById(R.id.layout_confirm_cancel);
                            RelativeLayout btnDelete = parent.findViewById(R.id.layout_confirm_delete);
                            TextView description = parent.findViewById(R.id.tv_title_confirm);
                            TextView delete = parent.findViewById(R.id.tv_btn_delete);
                            description.setText(getString(R.string.KeySureDeleteScene));
                            delete.setText(getString(R.string.KeyConfirmDeletion));
                            confirmDialog = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            confirmDialog.setFocusable(true);
                            confirmDialog.setBackgroundDrawable(new BitmapDrawable());
                            confirmDialog.showAtLocation(MainActivity.this.parent, Gravity.BOTTOM, 0, 0);

                            // 取消
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (confirmDialog != null) {
                                        confirmDialog.dismiss();
                                    }
                                }
                            });
                            // 确认删除
                            btnDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (confirmDialog != null) confirmDialog.dismiss();


                                    if (linkTimerLsit.size() > 0) {
                                        // Confirmed: linked timers go first, then the beacon, then
                                        // the scene through the server.
                                        deleteLocalTimer(linkTimerLsit);
                                    }
                                    deleteLocalBeacon(scene.getId());
                                    deleteSceneFromServer(scene);


                                }
                            });
                        } else {
                            deleteLocalBeacon(scene.getId());
                            deleteSceneFromServer(scene);
                        }
                    } else {
                        deleteLocalBeacon(scene.getId());
                        deleteSceneFromServer(scene);
                    }

                } else if ("tag3".equals(currentTagId)) {
                    // 定时器
                    Logger.t("currentTargetId").e("" + currentTargetId);

                    // Timers need no linked-item check; the server call also removes the local row
                    // and the device copy.
                    deleteTimerFromServer(currentTargetId, currentTargetSelfId);

                } else if ("tag4".equals(currentTagId)) {
                    // 智能场景
                    deleteBeaconScene(currentTargetId);
                }
            }
        });


    }


    /**
     * Updates local data and counters after a remoter is deleted.
     */
    private void updateRemoterAfterDelete() {
        // Removes the remoter locally and moves the counters: deletes + 1 and adds - 1, so 3 and 5
        // become 4 and 4. The anonymous add limit in initView reads the delete count.
        RemoteCodeSendManager.deleteRemoteAtLocalByRemoterId(DataBaseHelp.context, currentTargetId);
        int delete_number = LocalConstant.getInstance(getApplicationContext()).getDeleteNumber();
        int CURRENT_DELETE_NUMBER = delete_number + 1;
        LocalConstant.getInstance(getApplicationContext()).setDeleteNumer(CURRENT_DELETE_NUMBER);

        // 更新 add_number
        int CURRENT_ADD_NUMBER;
        int add_number = LocalConstant.getInstance(getApplicationContext()).getAddNumber();
        CURRENT_ADD_NUMBER = add_number - 1;
        LocalConstant.getInstance(getApplicationContext()).setAddNumber(CURRENT_ADD_NUMBER);
    }


    /**
     * Clears the voice codes if they belong to the given remoter.
     *
     * @param string the remoter primary key
     */
    private void voiceCodeDelete(String string) {

        // Needs both RunConstant voice codes non-null, which the caller checks. If any code of
        // this remoter is one of them, both are cleared.
        List<Code> codeList = CodeDBHelp.gethelp(getApplicationContext()).getCodesWithRemoterPk(string);
        for (int i = 0; i < codeList.size(); i++) {
            Long codePK = codeList.get(i).getId();
            if (codePK != null && (codePK.equals(RunConstant.voiceDownCode.getId()) || codePK.equals(RunConstant.voiceUpCode.getId()))) {
                RunConstant.voiceDownCode = null;
                RunConstant.voiceUpCode = null;
                break;
            }
        }

    }



    /**
     * delete Beacon Scene
     *
     * @param beaconId the beacon id
     */
    public void deleteBeaconScene(long beaconId) {
        // Deletes an automation on the server. On rescode 0 the local beacon row goes and code
        // 1500 reloads the running beacons and refreshes the list.
        String token = LocalConstant.getInstance(MainActivity.this).getToken();
        DeleteBeaconParamsModel paramsModel = new DeleteBeaconParamsModel(RunConstant.user_id, token, "" + beaconId);
        showProgress();
        DeleteBeaconApiService apiService = new DeleteBeaconApiService(paramsModel);
        apiService.send(new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                dismissProgress();
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel model) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        dealWithThingForHttpRequirErrorInfo(model);
                    }
                });
                if (((DeleteBeaconModelObject) model).getRescode() == 0) {
                    BeaconDbHelp.getHelp(getApplicationContext()).deleteByUserBeaconId("" + beaconId);
                    // 同步服务devicelist
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(1500);
                        }
                    });
                }
            }
        });
    }

    private void showAlertToDeleteControllerLinkSceneOrtime(List<Long> list, List<Timer> timerList) {

        // Shows no dialog: for each linked scene it deletes the beacon, the local row and the
        // device copy, then deletes the given timers the same way.
        for (int i = 0; i < list.size(); i++) {
            long sceneId = list.get(i);
            deleteLocalBeacon(sceneId);
            Scene scene = ScenceDBHelp.getHelp(getApplicationContext()).getSceneWithSceneID("" + sceneId);
            ScenceDBHelp.getHelp(getApplicationContext()).deleteByID(sceneId);
            AIBLEService.instance.deleteScene(scene.getRun_scene_id().toString());

        }

        deleteLocalTimer(timerList);

    }

    private void deleteLocalTimer(List<Timer> deletelist) {

        // Each timer is removed from the database and from the device by its run id.
        for (int i = 0; i < deletelist.size(); i++) {
            TimerDBHelp.getHelp(getApplicationContext()).delete(deletelist.get(i).getId());
            AIBLEService.instance.deleteTimer("" + deletelist.get(i).getRun_timer_id());
        }

    }

    private void deleteLocalBeacon(long sceneId) {
        // 直接删除
        Beacon deleteBeacon = BeaconDbHelp.getHelp(getApplicationContext()).getBeaconBySceneId(sceneId);
        if (deleteBeacon != null) {

            BeaconDbHelp.getHelp(getApplicationContext()).deleteByUserBeaconId("" + deleteBeacon.getUser_beacon_id());
        }


    }


    @Override
    public void onBackPressed() {
        // The back key does nothing while a spinner is up. Otherwise it goes to the home screen,
        // leaving this activity running instead of closing it.
        if (progressDialog != null && progressDialog.isShowing()) {

        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }

    }

    private void exitBy2Click() {
        // The first press sets isExit for 2 seconds on a timer thread. A second press within that
        // window finishes and ends the app.
        java.util.Timer tExit = null;
        if (isExit == false) {
            isExit = true; // 准备退出
            tExit = new java.util.Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 2秒后取消退出状态
        } else {
            finish();
            SmartEggApplicationClass.instance.suicide();
        }
    }


    /**
     * delete remoter on server, then update local data
     *
     * @param is_copy the is copy
     */
    void deleteRemoterFromServer(boolean is_copy) {
        // Normal and shared-copy remoters use different delete endpoints with the same handling. 0
        // updates the revision and counters and refreshes the list. 43001 deletes only the local
        // copy. Any other code posts 2, which closes the account dialog.
        showProgress();
        if (!is_copy) {
            String token = LocalConstant.getInstance(MainActivity.this).getToken();

            DeleteRemoterParamsModel paramsModel = new DeleteRemoterParamsModel("" + RunConstant.user_id, token, "" + currentTargetSelfId);
            DeleteRemoterApiService deleteRemoterApiService = new DeleteRemoterApiService(paramsModel);
            deleteRemoterApiService.Send(new SDCallback() {
                @Override
                public void onFailure(Exception e) {
                    dismissProgress();
                    checkNetWork();
                }

                @Override
                public void onResponse(SDBaseModel model) {
                    dismissProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealWithThingForHttpRequirErrorInfo(model);
                        }
                    });
                    DeleteRemoterModelObject modelObject = (DeleteRemoterModelObject) model;
                    if (model.getRescode() == 0) {
                        // 更新本地revision
                        LocalConstant.getInstance(getApplicationContext()).setRevision(modelObject.revision);
                        updateRemoterAfterDelete();
                        // 刷新
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RemoterListFragment.instance.refresh();
                            }
                        });

                    } else if (model.getRescode() == 43001) {// 43001:not exist remoter.delete local remoter
                        RemoteCodeSendManager.deleteRemoteAtLocalByRemoterId(DataBaseHelp.context, currentTargetId);
                    } else {
                        mHandler.sendEmptyMessage(MESSAGE_WHAT_DISMISS_CHECK_USER_ACCOUNT);
                    }

                }

            });
        } else// 共享码中的遥控器
        {
            String token = LocalConstant.getInstance(MainActivity.this).getToken();
            DeleteCopyRemoterParamsModel paramsModel = new DeleteCopyRemoterParamsModel("" + RunConstant.user_id, token, "" + currentTargetSelfId);
            DeleteCopyRemoterApiService deleteCopyRemoterApiService = new DeleteCopyRemoterApiService(paramsModel);
            deleteCopyRemoterApiService.Send(new SDCallback() {
                @Override
                public void onFailure(Exception e) {
                    mHandler.sendEmptyMessage(3);
                    dismissProgress();
                    checkNetWork();
                }

                @Override
                public void onResponse(SDBaseModel model) {
                    dismissProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealWithThingForHttpRequirErrorInfo(model);
                        }
                    });

                    if (model.getRescode() == 0) {
                        DeleteCopyRemoterModelObject modelObject = (DeleteCopyRemoterModelObject) model;
                        // 更新本地revision
                        LocalConstant.getInstance(getApplicationContext()).setRevision(modelObject.revision);
                        mHandler.sendEmptyMessage(1);
                        updateRemoterAfterDelete();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RemoterListFragment.instance.refresh();
                            }
                        });

                    } else if (model.getRescode() == 43001) {// 43001:not exist remoter.delete local remoter
                        RemoteCodeSendManager.deleteRemoteAtLocalByRemoterId(DataBaseHelp.context, currentTargetId);
                    } else {
                        mHandler.sendEmptyMessage(MESSAGE_WHAT_DISMISS_CHECK_USER_ACCOUNT);
                    }
                }

            });
        }
    }

    /**
     * delete timer on server, then delete it locally
     *
     * @param timerId             the timer id
     * @param currentTargetSelfId the run timer id
     */
    private void deleteTimerFromServer(long timerId, long currentTargetSelfId) {
        // The currentTargetSelfId parameter hides the field of the same name. On rescode 0 the
        // local row and the device copy are removed and the timer list refreshes.
        String token = LocalConstant.getInstance(MainActivity.this).getToken();
        DeleteTimerParamsModel paramsModel = new DeleteTimerParamsModel("" + RunConstant.user_id, token, "" + timerId);
        showProgress();
        DeleteTimerApiService deleteTimerServer = new DeleteTimerApiService(paramsModel);
        deleteTimerServer.Send(new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                mHandler.sendEmptyMessage(3);
                dismissProgress();
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel model) {
                Logger.t("model").e("" + model.getRescode());
                dismissProgress();
                DeleteTimerModelObject modelObject = (DeleteTimerModelObject) model;
                if (model.getRescode() == 0) {
                    // 更新本地revision
                    LocalConstant.getInstance(getApplicationContext()).setRevision(
                            modelObject.revision);
                    mHandler.sendEmptyMessage(1);

                    TimerDBHelp.getHelp(getApplicationContext()).delete(timerId);
                    AIBLEService.instance.deleteTimer("" + currentTargetSelfId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 刷新
                            if (TimerListFragment.instance != null)
                                TimerListFragment.instance.refresh();
                        }
                    });
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(MESSAGE_WHAT_DISMISS_CHECK_USER_ACCOUNT);
                }

            }

        });
    }

    private void deleteSceneFromServer(Scene scene) {
        // The server delete uses the scene's own id. On success the revision is stored, and the
        // local row and the device copy (by run scene id) are removed.
        String token = LocalConstant.getInstance(MainActivity.this).getToken();
        DeleteSceneParamsModel paramsModel = new DeleteSceneParamsModel(RunConstant.user_id, token, "" + scene.getId());
        showProgress();
        DeleteSceneApiService deleteSceneServer = new DeleteSceneApiService(paramsModel);
        deleteSceneServer.Send(new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                dismissProgress();
                mHandler.sendEmptyMessage(3);
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel model) {
                DeleteSceneModelObject modelObject = (DeleteSceneModelObject) model;
                dismissProgress();
                if (modelObject.getRescode() == 0) {
                    // 更新本地revision
                    LocalConstant.getInstance(getApplicationContext()).setRevision(modelObject.revision);
                    mHandler.sendEmptyMessage(1);
                    ScenceDBHelp.getHelp(getApplicationContext()).deleteByID(scene.getId());
                    AIBLEService.instance.deleteScene(scene.getRun_scene_id().toString());
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // 刷新
                            if (SceneListFragment.instance != null)
                                SceneListFragment.instance.refresh();
                        }
                    });
                } else {
                    mHandler.sendEmptyMessage(MESSAGE_WHAT_DISMISS_CHECK_USER_ACCOUNT);
                }
            }

        });
    }


    private void resetServerTemp()
    {
        // 温度湿度重置
        RunConstant.humidity = 0;
        RunConstant.temperature_current = 0;
    }

    private String showedAccountName(String account)
    {
        // Masks an account name. Emails keep the first 2 characters plus 6 stars. Language 6 puts
        // the last 3 characters, 4 stars, then the first 3. Others show the first 3, 4 stars and
        // the last 3, so "5551234567" becomes "555****567". Non-empty input needs at least 2
        // characters (email) or 3, or substring throws.
        String showedName = "";
        if (!TextUtils.isEmpty(account))
        {
            int length = account.length();
            if (account.contains("@"))
            {
                showedName = account.substring(0, 2) + "******";
            }
            else if (RunConstant.language == 6)
            {
                showedName = account.substring(length - 3) + "****"
                        + account.substring(0, 3);
            }
            else
            {
                showedName = account.substring(0, 3) + "****"
                        + account.substring(length - 3);
            }
        }
        return showedName;
    }

    private void onlyDismissCheckAccountDialog()
    {
        // Closes the account dialog without side effects. It removes the pending timeout, clears
        // the dismiss listener so the device is not reset, and cancels the countdown.
        mHandler.removeMessages(110);
        if (checkAccountDialog != null && checkAccountDialog.isShowing()
                && !isFinishing())
        {
            checkAccountDialog.setOnDismissListener(null);
            checkAccountDialog.dismiss();
        }

        if (timer != null)
        {
            timer.cancel();
        }
    }

	public void showAccountDialog(final String deviceAddress, String loginName)
	{
        // Replaces any open account dialog and builds a new one. dismissCheckAccountDialog here
        // starts the 60-second timeout rather than closing anything.
        onlyDismissCheckAccountDialog();

        buildCheckAccountDialog();
        dismissCheckAccountDialog(deviceAddress);
        final String accountName = showedAccountName(loginName);
		((EditText)checkAccountDialog.getContentView().findViewById(R.id.edit_account)).setText(accountName);
		final EditText edit_password = (EditText)checkAccountDialog.getContentView().findViewById(R.id.edit_password);
        RelativeLayout layout_cancel = (RelativeLayout)checkAccountDialog.getContentView().findViewById(R.id.layout_cancel);
        RelativeLayout layout_save = (RelativeLayout)checkAccountDialog.getContentView().findViewById(R.id.layout_save);

        edit_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit of the password restarts the timeout and the progress bar.
                dismissCheckAccountDialog(deviceAddress);
            }
        });

        layout_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel drops the other user's device and closes the dialog, posted to the
                // Handler.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        stopOthersDevice(deviceAddress);
                        onlyDismissCheckAccountDialog();
                    }
                });
            }
        });

        layout_save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(checkAccountDialog == null) {
                    return;
                }
                EditText edit_account = (EditText)checkAccountDialog.getContentView().findViewById(R.id.edit_account);
                String account;
                // The field shows a masked name, so the full login from the server is sent when
                // known.
                if(loginNameOnCheckAccountDialog == null) {
                    account = edit_account.getText().toString().trim();
                } else {
                    account = loginNameOnCheckAccountDialog;
                }
                String password = edit_password.getText().toString();
                SwitchVerifyUserParamsModel paramsModel = new SwitchVerifyUserParamsModel(account, password, RunConstant.nation_code);
                showProgress();
                // The server checks the account and password. On 0 the service logs the user in to
                // this device; otherwise the device is dropped. Both paths close the dialog and
                // show a banner.
                new SwitchVerifyUserApiService(paramsModel).Send(new SDCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                dismissProgress();
                                stopOthersDevice(deviceAddress);
                            }
                        });
                        checkNetWork();
                    }
                    @Override
                    public void onResponse(SDBaseModel model) {
                        SwitchVerifyUserModelObject modelObject = (SwitchVerifyUserModelObject) model;
                        if (modelObject.getRescode() == 0) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    onlyDismissCheckAccountDialog();
                                    AIBLEService.instance.userLoginToOthersDevice(deviceAddress, RunConstant.user_id);
                                    showConnectionResult(getResources().getString(R.string.KeyConnectOthersSuc));
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    onlyDismissCheckAccountDialog();
                                    stopOthersDevice(deviceAddress);
                                    showConnectionResult(getResources().getString(R.string.KeyConnectOthersFailed));
                                }
                            });
                        }
                    }
                });
            }
        });

		if(parent != null)
        {
            // Posted so the popup is shown only after the root view is attached and laid out.
            parent.post(new Runnable() {
                @Override
                public void run()
                {
                    if(checkAccountDialog != null && parent != null && !isFinishing())
                    {
                        checkAccountDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                    }
                }
            });
		}

        final HProgressView h_progress_view = (HProgressView)checkAccountDialog.getContentView().findViewById(R.id.h_progress_view);
        // Ticks every 100 ms; progress is the fraction of 60 s left, so 30 000 ms gives 0.5.
        timer = new CountDownTimer(60 * 1000, 100)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                float progress = millisUntilFinished / (60 * 1000f);
                if (h_progress_view != null)
                {
                    h_progress_view.setProgress(progress);
                }
            }

            @Override
            public void onFinish()
            {

            }
        };
        timer.start();
	}

    private void progressUpdateTask()
    {
        HProgressView h_progress_view = (HProgressView)checkAccountDialog.getContentView().findViewById(R.id.h_progress_view);
        progress = 0;
        if (timer != null)
        {
            timer.start();
        }
    }

	
	private void dismissCheckAccountDialog(String deviceAddress)
	{
		mHandler.removeMessages(110);
		if (timer != null)
		{
			timer.cancel();
		}
		progressUpdateTask();
		Message msg = new Message();
		msg.what = 110;
		msg.obj = deviceAddress;
		mHandler.sendMessageDelayed(msg, 60 * 1000);
	}

    private void showConnectionResult(String result)
    {
        // One-and-a-half-second banner at the top of the screen.
        new CookieBar.Builder(this)
                .setMessage(result)
                .setBackgroundColor(R.color.startBackground)
                .setDuration(1500)
                .setLayoutGravity(Gravity.TOP)
                .show();

    }

	private void showAccountVerifyPopup(final String deviceAddress, String loginName)
    {
		if (deviceAddressOnCheckAccountDialog != null && !deviceAddress.equals(deviceAddressOnCheckAccountDialog))
		{
			AIBLEService.instance.disconnectDevice(deviceAddressOnCheckAccountDialog);
		}
		deviceAddressOnCheckAccountDialog = deviceAddress;
		loginNameOnCheckAccountDialog = null;
		String iniLoginName = "";
		showAccountDialog(deviceAddress, iniLoginName);
		GetLoginParamsObject paramsObject = new GetLoginParamsObject(loginName);
        new GetLoginApiService(paramsObject).Send(new SDCallback() {
			@Override
			public void onFailure(Exception e) {
				checkNetWork();
			}

			@Override
			public void onResponse(SDBaseModel model) {
				final GetLoginModelObject loginModel = (GetLoginModelObject) model;
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dealWithThingForHttpRequirErrorInfo(model);
                    }
                });

                if(loginModel.getRescode() == 0) {
                    if(loginModel.getLogin() != null && !TextUtils.isEmpty(loginModel.getLogin())) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if(checkAccountDialog != null) {
                                    if(deviceAddressOnCheckAccountDialog.equals(deviceAddress)) {
                                        ((EditText)checkAccountDialog.getContentView().findViewById(R.id.edit_account)).setText(showedAccountName(loginModel.getLogin()));
                                        loginNameOnCheckAccountDialog = loginModel.getLogin();
                                    }
                                }
                            }
                        });
                    }
                }
			}
		});
	}

    public void getEggInfo() {
        // With BLE support on: while the serial is empty it posts 402, which calls back after a
        // second. Once known, an anonymous user's remoter list refreshes.
        if(!ApplicationConstant.BLE_ENABLE)
        {
            return;
        }

        if(TextUtils.isEmpty(AIBLEService.instance.getSerialNumber())) {
            mHandler.sendEmptyMessage(402);
        } else {
            if(LocalConstant.getInstance(this).getUserId().equals("0")) {
                RemoterListFragment.instance.refresh();
            }
        }
    }

	public void startBeacon()
	{
        if(!ApplicationConstant.BLE_ENABLE)
        {
            return;
        }

		String eggid = AIBLEService.instance.getSerialNumber();
		BeaconManager.getInstance().setHandler(mHandler);
		BeaconManager.getInstance().loadBeacon(BeaconDbHelp.getHelp(getApplicationContext()).getBeaconRunStatus(RunConstant.user_id, eggid));
		BeaconManager.getInstance().start();
	}




    public void showHelp(int index)
    {
        ToolTipsManager mToolTipsManager = new ToolTipsManager();
        RelativeLayout convertView = (RelativeLayout) myInflater.inflate(R.layout.guide_egginfo, null);
        showHelpDialog = new PopupWindow(convertView, -1, -1);
        showHelpDialog.setFocusable(true);
        showHelpDialog.setOutsideTouchable(true);
        showHelpDialog.setClippingEnabled(false);

        final ImageView body_image = (ImageView) convertView.findViewById(R.id.body_image);
        TextView tv_next = (TextView) convertView.findViewById(R.id.tv_next);

        if(index == 0) {
            body_image.setVisibility(View.VISIBLE);
            // The pointer sits at the screen centre just below the content top. Example: titleX 0
            // and screenWidth 1080 give x = 540 minus 10 dp.
            body_image.setX(titleX + screenWidth / 2 - DisplayUtil.dip2px(this, 10));
            body_image.setY(titleY + DisplayUtil.dip2px(this, 15));

            // Posted so the tooltip is built after the pointer is laid out at its new position.
            convertView.post(new Runnable() {
                @Override
                public void run() {
                    ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image,
                            convertView, getResources().getString(R.string.KeyTurnOnOffDevice), ToolTip.POSITION_BELOW);
                    builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
                    builder.setAlign(ToolTip.ALIGN_CENTER);
                    builder.setGravity(ToolTip.GRAVITY_CENTER);
                    mToolTipsManager.show(builder.build());
                }
            });
        } else if(index == 1) {
            body_image.setVisibility(View.VISIBLE);
            body_image.setX(titleX + screenWidth / 2 - DisplayUtil.dip2px(this, 10));
            body_image.setY(titleY + DisplayUtil.dip2px(this, 15));

            convertView.post(new Runnable() {
                @Override
                public void run() {
                    ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image,
                            convertView, getResources().getString(R.string.KeyExecuteScene), ToolTip.POSITION_BELOW);
                    builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
                    builder.setAlign(ToolTip.ALIGN_CENTER);
                    builder.setGravity(ToolTip.GRAVITY_CENTER);
                    mToolTipsManager.show(builder.build());
                }
            });
        } else if(index == 3) {
            body_image.setVisibility(View.VISIBLE);
            body_image.setX(tempX + DisplayUtil.dip2px(this, 90));
            body_image.setY(tempY + DisplayUtil.dip2px(this, 15));
            convertView.post(new Runnable() {
                @Override
                public void run() {
                    ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image,
                            convertView, getResources().getString(R.string.KeySetEnvironmentalTemp), ToolTip.POSITION_BELOW);
                    builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
                    builder.setAlign(ToolTip.ALIGN_RIGHT);
                    builder.setGravity(ToolTip.GRAVITY_CENTER);
                    mToolTipsManager.show(builder.build());
                }
            });
        } else if(index == 2){
            body_image.setVisibility(View.VISIBLE);
            body_image.setX(titleX + screenWidth / 2 - DisplayUtil.dip2px(this, 10));
            body_image.setY(titleY + DisplayUtil.dip2px(this, 30));

            convertView.post(new Runnable() {
                @Override
                public void run() {
                    ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image,
                            convertView, getResources().getString(R.string.KeyToggleTimer), ToolTip.POSITION_BELOW);
                    builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
                    builder.setAlign(ToolTip.ALIGN_CENTER);
                    builder.setGravity(ToolTip.GRAVITY_CENTER);
                    mToolTipsManager.show(builder.build());
                }
            });
        }

        // A one-element array lets the click listener change the step from 3 to 4 inside the
        // anonymous class.
        final int[] finalIndex = {index};
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mToolTipsManager.findAndDismiss(body_image);
                if (finalIndex[0] == 3) {
                    body_image.setX(renameX + DisplayUtil.dip2px(MainActivity.this, 90));
                    body_image.setY(renameY + DisplayUtil.dip2px(MainActivity.this, 15));
                    ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image,
                            convertView, getResources().getString(R.string.KeyRenameDevice), ToolTip.POSITION_BELOW);
                    builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
                    builder.setAlign(ToolTip.ALIGN_CENTER);
                    builder.setGravity(ToolTip.GRAVITY_CENTER);
                    mToolTipsManager.show(builder.build());
                    finalIndex[0] = 4;
                } else {
                    if (showHelpDialog != null) {
                        showHelpDialog.dismiss();
                    }
                    showHelpDialog = null;
                }
            }
        });
    }

    public void dealWithThingForHttpRequirErrorInfo(SDBaseModel model){
        // Only a null model or rescode 40002 does anything here: the token-expired popup. Its OK
        // clears the stored login and returns to the index screen.
        if(model == null ||  model.getRescode() == 40002) {
            dismissProgress();
            View contentView = getLayoutInflater().inflate(
                    R.layout.charge_low_dialog, null);
            LinearLayout layout_charge_ok = (LinearLayout) contentView
                    .findViewById(R.id.layout_charge_ok);
            //设置内容
            TextView tv_title_charge = (TextView) contentView.findViewById(R.id.tv_title_charge);
            tv_title_charge.setText(getResources().getString(R.string.KeyUserTokenExpired));
            tokenInvalidDialog = new PopupWindow(contentView,
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            tokenInvalidDialog.setFocusable(true);
            tokenInvalidDialog.setBackgroundDrawable(new BitmapDrawable());
            View rootView = findViewById(R.id.main);
            // Shown only when the root view has a window token; showing a popup on a detached
            // window fails.
            if (rootView != null && rootView.getWindowToken() != null) {
                tokenInvalidDialog.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }

            layout_charge_ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    tokenInvalidDialog.dismiss();
                    LocalConstant.getInstance(getApplicationContext()).expireLoginUser();
                    MainActivity.instance.finish();
                    Intent intent = new Intent(MainActivity.this, IndexActivity.class);
                    startActivity(intent);
                    MainActivity.this.finish();
                }
            });
        }
    }
	public void low_charge_dialog() {
		// Shares confirmDialog with the delete and firmware prompts, so no warning shows while one
		// of them is up.
		if(confirmDialog != null && confirmDialog.isShowing()) {
			return;
		}
        View contentView = getLayoutInflater().inflate(
                R.layout.charge_low_dialog, null);
        LinearLayout layout_charge_ok = (LinearLayout) contentView
                .findViewById(R.id.layout_charge_ok);
        confirmDialog = new PopupWindow(contentView,
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        confirmDialog.setFocusable(true);
        confirmDialog.setBackgroundDrawable(new BitmapDrawable());
        confirmDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        layout_charge_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
	}

    public void show_register_dialog() {
        // Offered to the anonymous user. Register marks the account as going to registration,
        // opens the register screen and closes this one.
        View contentView = getLayoutInflater().inflate(R.layout.visitor_register_dialog, null);
        RelativeLayout layout_confirm_register = (RelativeLayout) contentView.findViewById(R.id.layout_confirm_register);
        RelativeLayout layout_confirm_cancel = (RelativeLayout) contentView.findViewById(R.id.layout_confirm_cancel);
        registerDialog = new PopupWindow(contentView,
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        registerDialog.setFocusable(true);
        registerDialog.setBackgroundDrawable(new BitmapDrawable());
        if(!isFinishing())
        {
            registerDialog.showAtLocation(parent, Gravity.BOTTOM,
                    0, 0);
        }
        layout_confirm_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (registerDialog != null) {
                    registerDialog.dismiss();
                }
            }
        });

        layout_confirm_register.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LocalConstant.getInstance(getApplicationContext()).gotoRegisterUser();
                Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                startActivity(intent);
                MainActivity.this.finish();
            }
        });
    }
    @Override
    protected void onDestroy()
    {
        // Unregisters from EventBus and clears the weather cache, then releases receivers,
        // services and popups.
        super.onDestroy();
        Log.e("sam", "main onDestroy");

        EventBus.getDefault().unregister(this);

        resetServerTemp();

        // All releases share one try, so an exception stops the ones after it; the catch only
        // prints the trace.
        try
        {
            unregisterReceiver(mBLEUpdateReceiver);
            unregisterReceiver(bleChangeReceiver);

            if(mWidgetReceiver != null)
            {
                unregisterReceiver(mWidgetReceiver);
                mWidgetReceiver = null;
            }

            AIBLEService.instance.closeService();
            BeaconManager.getInstance().stop();
            if (statusDialog != null)
            {
                statusDialog.dismiss();
                statusDialog = null;
            }
            if (registerDialog != null)
            {
                registerDialog.dismiss();
                registerDialog = null;
            }
            if(progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if(phoneDialog != null)
            {
                phoneDialog.dismiss();
                phoneDialog = null;
            }
            if(networkStatusDialog != null)
            {
                networkStatusDialog.dismiss();
                networkStatusDialog = null;
            }

            if(mServiceConnection != null) {
                unbindWebSocketService();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void changeLanguage()
    {
        // Reapplies the locale, relabels the tabs and title, and rebuilds the status, menu and
        // rename popups so they inflate with the new strings. It then asks each list fragment that
        // exists to relabel itself.
        AppManagerUtil.updateResourcesLocale(getBaseContext());
        for (int i = 0; i < texts.length; i++)
        {
            View textView = tagViews[i];
            ((TextView)textView.findViewById(com.cyvelin.api.R.id.text)).setText(texts[i]);
        }

        updateUIWithTitle();

        buildStatusDialog();

        buildMenuDialog();

        buildRenameDialog();

        if (RemoterListFragment.instance != null)
        {
            RemoterListFragment.instance.changeLanguage();
        }

        if (SceneListFragment.instance != null)
        {
            SceneListFragment.instance.changeLanguage();
        }

        if (TimerListFragment.instance != null)
        {
            TimerListFragment.instance.changeLanguage();
        }

        if (BeaconListFragment.instance != null)
        {
            BeaconListFragment.instance.changeLanguage();
        }
    }




    // User Data Sync









    private void checkSoftwareVersion() {
        // The server version is parsed as an int and compared with this build's versionCode.
        // Example: server "58" and installed 57 prompt; force "0" posts the optional dialog (501),
        // anything else the forced one (502).
        CheckversionParamsModel pm = new CheckversionParamsModel();
        CheckversionApiService service = new CheckversionApiService(pm);
        service.Send(new SDCallback() {

            @Override
            public void onFailure(Exception ex) {
                checkNetWork();
            }


            @Override
            public void onResponse(SDBaseModel obj) {
                final CheckversionModelObject model = (CheckversionModelObject) obj;
                int error_no = model.getRescode();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });


                if (error_no == 0) {
                    int new_version_code = Integer.parseInt(model.getVersion());
                    download_url = model.getAddress();

                    // new code
                    if (new_version_code > getVersionCode(getApplicationContext())) {

                        if (model.getForce().equalsIgnoreCase("0")) {
                            mHandler.sendEmptyMessage(501);
                        } else {
                            mHandler.sendEmptyMessage(502);
                        }

                    }


                }


            }

        });
    }

    protected static int getVersionCode(Context context) {
        // Returns 0 when the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = pi.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public void get_temperature() {

        // On success the temperature and humidity strings are parsed into RunConstant and passed
        // to the felt-temperature manager.
        TemperatureParamsModel pm = new TemperatureParamsModel();
        TemperatureApiService service = new TemperatureApiService(pm);
        service.Send(new SDCallback() {

            @Override
            public void onFailure(Exception ex) {
                Logger.t("sd").d(ex.toString());

                checkNetWork();

            }

            @Override
            public void onResponse(final SDBaseModel obj) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dealWithThingForHttpRequirErrorInfo(obj);
                    }
                });


                int rescode = obj.getRescode();
                if(rescode==0) {
                    TemperatureModelObject model = (TemperatureModelObject) obj;

                    RunConstant.temperature_current = Integer.valueOf(model.temperature);
                    RunConstant.humidity = Integer.valueOf(model.humidity);
                    SDtemperatureManager.getManager(getApplicationContext()).getFeltTemperature(model.temperature, model.humidity);
                }

            }

        });
    }


    public String getUploadMediaPath() {

        File f = new File(Environment.getExternalStorageDirectory()
                + "/aico/");
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    public void mute() {

        if(!RunConstant.mute_mode)
            return;


        if(RunConstant.muteCode != null) {
            RemoteCodeSendManager.sendIrCode(RunConstant.muteCode,null);
            isMute = !isMute;
        }

    }

    public void getFirmwareVersion(){

        // Stores the latest firmware version and its download address in static AIBLEService
        // fields, then posts 900 to compare them with the device.
        FirmwareUpdateParamsModel pm = new FirmwareUpdateParamsModel();
        FirmwareUpdateApiService service = new FirmwareUpdateApiService(pm);
        service.Send(new SDCallback() {

            @Override
            public void onFailure(Exception ex) {
                checkNetWork();


            }



            @Override
            public void onResponse(final SDBaseModel obj) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dealWithThingForHttpRequirErrorInfo(obj);
                    }
                });

                final FirmwareUpdateModelObject model = (FirmwareUpdateModelObject) obj;

                int rescode = obj.getRescode();
                if(rescode==0) {

                    AIBLEService.latestHardwareVersion = model.getLatest_ver();
                    AIBLEService.binDownloadUrl = model.getFirmware_url();
                    mHandler.sendEmptyMessage(900);

                }

            }

        });

    }

    // 服务器返回 蓝牙bin文件的version的最新版本 和具体的下载的url
    private void getServiceBinFileWithModelobject(String latestServiceHardwareVersion, String url) {


        // Records the target version for codes 3201 and 3202. It stops when the device version is
        // unknown. If this version was already downloaded, the local file is loaded. Otherwise it
        // downloads and updates unless this version was already announced.
        firmware_version = latestServiceHardwareVersion;

        if(TextUtils.isEmpty(AIBLEService.instance.getFirmwareVersion()))
            return;


        String local_version = LocalConstant.getInstance(getApplicationContext()).getDownload_firmware_version();// 本地已经下载的bin文件的版本
        Logger.t("sander").d("已经成功下载了bin文件 ->" +local_version);
        // 检测本地有莫有已经下载 好了蓝牙的bin文件 不对版本比较 直接更新进内部的更新流程
        if (local_version.equals(firmware_version)) {

            // A failure loading the local file falls back to a fresh download.
            try {
                // If loading the local bin file throws, the bin file is downloaded again.
                FirmwareUpdateService.GetFirmwareService(getApplicationContext(), mHandler).GetLocalbinFile(firmware_version);
            } catch(Exception e) {
                FirmwareUpdateService.GetFirmwareService(getApplicationContext(), mHandler).CheckServiceISCanUpdate(firmware_version, url);
            }

        }else { // 这里还要判断下，本地已经通知过的蓝牙版本的固件是不是和这次的一致 如果和上次弹出升级的版本一致 则不再重复弹出
            String old = LocalConstant.getInstance(getApplicationContext()).getLast_firmware_version();
            // An empty stored value becomes "0", so a real server version always differs from it
            // and the download goes ahead.
            if (old.equals("")) old = "0";
            Logger.t("sander").d("判断要不要更新 old = " + old + "  new="+firmware_version);

            if(!old.equals(firmware_version)) {

                // 下载并更新
                FirmwareUpdateService.GetFirmwareService(getApplicationContext(), mHandler).CheckServiceISCanUpdate(firmware_version, url);
                Logger.t("sander").d("蓝牙的版本 version = " + firmware_version + "  蓝牙新版本获取的url = "+ url);
            }

        }

    }

    public void eggUpdated_dialog() {

        View showHelp = getLayoutInflater().inflate(R.layout.charge_low_dialog, null);
        LinearLayout ll_ok = (LinearLayout) showHelp.findViewById(R.id.layout_charge_ok);
        TextView content = (TextView) showHelp.findViewById(R.id.tv_title_charge);
        content.setText(getResources().getString(R.string.KeyFirmwareRestartToUpgrade));

        confirmDialog = new PopupWindow(showHelp, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        confirmDialog.setFocusable(true);
        confirmDialog.setBackgroundDrawable(new BitmapDrawable());

        if(parent!=null && parent.getWindowToken()!=null)
            confirmDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        ll_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    FirmwareUpdateService.GetFirmwareService(null, null).checkHardwareIfCanUdpatamodel(1);
                } else {
                    FirmwareUpdateService.GetFirmwareService(null,null).checkHardwareIfCanUdpatamodel(1);
                }
            }
        });

    }



    public void updateData() {
        // Runs on the SyncDataTask thread. A one-time local wipe guarded by getClearDb208 clears
        // timers, scenes, remoters, codes, beacons and the revision. Then the sync runs, and its
        // callbacks map to Handler codes 13, 1002, 1004, 1003 and 1005.
        if(!LocalConstant.getInstance(MainActivity.this).getClearDb208()) {
            TimerDBHelp.getHelp(MainActivity.this).clear();
            ScenceDBHelp.getHelp(MainActivity.this).clear();
            RemoterDBHelp.getHelp(MainActivity.this).clear();
            CodeDBHelp.gethelp(MainActivity.this).clear();
            BeaconDbHelp.getHelp(MainActivity.this).clear();
            LocalConstant.getInstance(MainActivity.this).setRevision("");
            LocalConstant.getInstance(MainActivity.this).setClearDb208(true); //只用在208升级过程中清一次本地db
        }

        AicoHttpTool.getHttpTool(getApplicationContext()).syncUserData(getApplicationContext(),
                new AicoHttpTool.SEUserDataSyncCallback() {


                    @Override
                    public void onBeginCheckUserDataSync() {
                    }

                    @Override
                    public void onCheckUserDataSyncFinished(boolean success) {

                        if (!success) {
                            if(mHandler!= null)
                                mHandler.sendEmptyMessage(MESSAGE_WHAT_DISMISS_PROGRESS);
                            checkNetWork();
                        }
                        else {
                            checkUserDataSyncFinished = true;
                        }
                    }

                    @Override
                    public void onBeginSyncUserData() {
                        mHandler.sendEmptyMessage(1002);

                    }

                    @Override
                    public void onResponseCheck(SDBaseModel rsp) {
                        if(mHandler== null)
                            return;
                        Message message = new Message();
                        message.obj = rsp;
                        message.what = 1004;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onFinished(boolean success) {
                        if(mHandler!= null)
                            mHandler.sendEmptyMessage(1003);
                        // The banner shows only when the sync succeeded and the check phase did
                        // not set the flag; the flag is cleared afterwards for the next sync.
                        if (success &&!checkUserDataSyncFinished) {
                            if (mHandler != null)
                                mHandler.sendEmptyMessage(1005);
                        }
                        checkUserDataSyncFinished = false;

                        AppManagerUtil.updateResourcesLocale(MainActivity.this);

                    }
                }, mHandler);
    }

    public void showProgress() {
        // Only one spinner exists at a time; it is not shown while the activity is finishing.
        if (progressDialog != null)
            return;
        progressDialog = CustomProgressDialog.createDialog(this);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        // Nulls the reference even when the dialog was not showing, so the next showProgress
        // builds a new one.
        Logger.t("dialog").d("dismiss dialog " + progressDialog);
        if (progressDialog != null) {
            if (progressDialog.isShowing() && !isFinishing())
                progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reads the on-screen positions of the temperature row, name row and content area for the
        // guides; any view not yet created leaves 0s. Then both permission checks run on each
        // focus change.
        int [] location = new int[2];
        int [] rename = new int[2];
        int [] title = new int[2];
        if(layout_temp!=null)
            layout_temp.getLocationOnScreen(location);
        if(layout_name!=null)
            layout_name.getLocationOnScreen(rename);
        if(maincontent!=null)
            maincontent.getLocationOnScreen(title);
        tempX = location[0];
        tempY = location[1];
        renameX = rename[0];
        renameY = rename[1];
        titleX = title[0];
        titleY = title[1];



        checkExternalStorage();

        requestPermission();
    }


    public void showHelpSceneAndTimer(int index) {


        // Codes 0, 1000 and 2000 map to remoter, scene and timer guides, each shown once per
        // install.
        if(index==0){

            if (LocalConstant.getInstance(this).getIsFirstRemoter() == 0){
                if(showHelpDialog==null)
                    showHelp(0);
                showHelpDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                LocalConstant.getInstance(this).setIsFirstRemoter(1);
            }
            
        }else if(index == 1000){
            if (LocalConstant.getInstance(this).getIsFirstScene() == 0){
                if(showHelpDialog ==null)
                    showHelp(1);
                showHelpDialog .showAtLocation(parent, Gravity.CENTER, 0, 0);
                LocalConstant.getInstance(this).setIsFirstScene(1);
            }
        }else if(index == 2000){
            if (LocalConstant.getInstance(this).getIsFirstTimer() == 0){
                if(showHelpDialog ==null)
                    showHelp(2);
                 showHelpDialog .showAtLocation(parent, Gravity.CENTER, 0, 0);
                LocalConstant.getInstance(this).setIsFirstTimer(1);
            }
        }


    }

    /**
     * shows a full-screen dialog with the given text and an OK button
     * @param s the text shown in the dialog
     */
    public void showReachLimitDialog(String s) {
        // Shown only when the anchor is attached. OK clears the reference, so each call builds a
        // new popup.
        View showHelp = getLayoutInflater().inflate(R.layout.reach_limit_dialog, null);
        TextView ok = (TextView) showHelp.findViewById(R.id.ok);
        TextView textView = (TextView) showHelp.findViewById(R.id.content);
        textView.setText(s);
        reachLimitDialog = new PopupWindow(showHelp, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        reachLimitDialog.setFocusable(true);
        reachLimitDialog.setBackgroundDrawable(new BitmapDrawable());

        if(parent!=null && parent.getWindowToken()!=null)
            reachLimitDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(reachLimitDialog !=null){
                    reachLimitDialog.dismiss();
                    reachLimitDialog=null;
                }

            }
        });
    }



    private IntentFilter makeBLEIntentFilter() {
        // Must list the same actions that mBLEUpdateReceiver branches on.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_NOT_SUPPORTED");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_NOT_OPEN");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_LOCATION_IS_DISABLED");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_BEGIN_CONNECT");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_DEVICE");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_TO_MY_DEVICE");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_TO_OTHERS_DEVICE");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_BEGIN_SCAN");
        return intentFilter;
    }


    public void checkBlueToothEnable(){
        // When BLE is off, the title and icon go to the off state and at most one system enable
        // request is launched at a time.
        if(ApplicationConstant.BLE_ENABLE){
            if(AIBLEService.instance!=null&& !AIBLEService.instance.isBLEOn()){
                updateUIWithSearch();
                if(mRequestBleEnableIntent == null ){
                    mRequestBleEnableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(mRequestBleEnableIntent,REQUEST_FOR_BLE_ENABLE_CODE);
                }
            }
        }
    }
    public void checkLocationPermission(){
        // Request code 0; the toast explains the need when the system says a rationale should be
        // shown.
        if (Build.VERSION.SDK_INT >= 23) {
            if(isRequestingLocationPermission)
                return;
            else {
                int checkLocationPermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                if(PackageManager.PERMISSION_GRANTED!=checkLocationPermission){
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        Toast.makeText(MainActivity.this,
                                "Access coarse location permission is needed by Bluetooth",
                                Toast.LENGTH_LONG).show();
                    }
                    isRequestingLocationPermission= true;
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            0);
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Clears the pending Bluetooth request whatever the result, so a later check can ask
        // again.
        if(requestCode == REQUEST_FOR_BLE_ENABLE_CODE){
            Logger.t("MainActivity").d("蓝牙请求开启结果"+resultCode);
            mRequestBleEnableIntent = null;
        }else if(requestCode == 123){
            // 从应用设置界面返回
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Code 123 is the return from app settings: still denied reopens the settings
                // prompt, granted closes it.
                if (PermissionChecker.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    // 弹出对话窗，告诉用户这个应用权限不可用呢，去应用设置界面开启权限吧~
                    showDialogTipUserGoToAppSettting();
                }else {
                    if (dialog!= null && dialog.isShowing()) dialog.dismiss();
                }
            }
        }
    }




    private void showDialogTipUserGoToAppSettting() {

        // Cancel only closes the dialog; nothing asks again in that flow.
        dialog = new AlertDialog.Builder(this).setTitle("存储权限不可用").setMessage("请在-应用设置-权限-中，允许AICO使用存储权限来保存用户数据")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        goToAppSetting();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).show();
    }

    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Opens this app's settings page; the result comes back as request code 123.
        startActivityForResult(intent, 123);
    }

    private void setPhoneFlag(boolean flag) {
        LocalConstant.getInstance(this).setPhoneRefuse(flag);
    }

    private boolean getPhoneFlag() {
        return LocalConstant.getInstance(this).getPhoneRefuse();
    }

    private void setStorageFlag(boolean flag) {
        LocalConstant.getInstance(this).setPhoneRefuse(flag);
    }

    private boolean getStorageFlag() {
        return LocalConstant.getInstance(this).getPhoneRefuse();
    }

    private void requestPermission() {
        // The phone permission matters only for mute mode; once the stored refusal flag is false,
        // no prompt shows.
        if(AIUtils.DeviceUtils.isMarshmallow()){
            if(isRequestingPhonePermission) return;

            if(RunConstant.mute_mode){
                int phoneCheckPermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE);
                if(PackageManager.PERMISSION_GRANTED != phoneCheckPermission) {
                    if (!getPhoneFlag()) return;
                    if(phoneDialog==null)showDialogTipUserRequestPhonePermission();
                }
            }

        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 0:
                isRequestingLocationPermission = false;
                // When granted, scanning starts at once.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(AIBLEService.instance!=null)AIBLEService.instance.autoScanAndConnect();

                }
                break;
            case 321:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        setStorageFlag(false);
                    }
                    break;
                }
            case 111:
                if (Build.VERSION.SDK_INT >= 23) {
                    // A denied phone permission turns mute mode off both in storage and in memory,
                    // so requestPermission stops asking.
                    if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        setPhoneFlag(false);
                        LocalConstant.getInstance(getApplication()).setMuteMode(false);
                        RunConstant.mute_mode = false;
                    }
                }
                break;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys send the IR volume codes when set and return true even with no code, so the
        // system volume does not change. On a blacklisted device they return false after showing
        // the notice.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if(RunConstant.voiceUpCode != null) {
                    if(isBlack())
                        return false;
                    RemoteCodeSendManager.sendIrCode(RunConstant.voiceUpCode,null);
                }
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if(RunConstant.voiceDownCode != null) {
                    if(isBlack())
                        return false;
                    RemoteCodeSendManager.sendIrCode(RunConstant.voiceDownCode,null);
                }
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void checkNetWork(){
        // Posted through parent, so network callbacks on other threads can call it.
        if(!TranslateUtil.checkNetworkStatus(getApplicationContext())) {
           parent.post(new Runnable() {
               @Override
               public void run() {
                   showNetworkSetting();
               }
           });
        }
    }





	private boolean isBlack() {
		// Returns true for a blacklisted device and shows the notice unless it is already showing.
		if (AIBLEService.instance != null && AIBLEService.instance.getBlack()) {
			if (blackListTipDialog == null) {
				show_blacklist_tip_dialog();
			} else {
				if (!blackListTipDialog.isShowing())
					show_blacklist_tip_dialog();

			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns at once while a dialog is showing, so at most one network dialog is shown.
	 */
	public void showNetworkSetting() {
		// OK dismisses and nulls the reference, so the next call builds a new popup.
		if (networkStatusDialog != null && networkStatusDialog.isShowing())
			return;

		View popupWindow = getLayoutInflater().inflate(
				R.layout.charge_low_dialog, null);
		final LinearLayout layout = (LinearLayout) popupWindow
				.findViewById(R.id.layout_charge_ok);
		TextView tv_title_charge = (TextView) popupWindow
				.findViewById(R.id.tv_title_charge);
		tv_title_charge.setText(getResources().getString(R.string.KeyConnect));
		networkStatusDialog = new PopupWindow(popupWindow,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		networkStatusDialog.setFocusable(true);
		networkStatusDialog.setBackgroundDrawable(new BitmapDrawable());
		View layoutmain = findViewById(R.id.main);
		if (layoutmain != null && !isFinishing() && networkStatusDialog != null) {
			networkStatusDialog
					.showAtLocation(layoutmain, Gravity.BOTTOM, 0, 0);
		}

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (networkStatusDialog != null) {
					networkStatusDialog.dismiss();
					networkStatusDialog = null;
				}
			}
		});
	}

	private void doInitalBLEDeviceTask() {

	}

	@Override
	protected void onRestart() {

		super.onRestart();
		Log.e("sam", "onRestart");
	}

	@Override
	public void onAttachedToWindow() {
		// An IllegalStateException from attaching is logged instead of crashing.
		try {
			super.onAttachedToWindow();
		} catch (IllegalStateException e) {
			Logger.t("MainActivity").d("onAttachedToWindow" + e.getMessage());
		}
	}

	public void showUpRemoteActivity(String deviceId) {
		// Only while this activity is current. The lookup uses the user remoter id, but the extra
		// sent to the remote screen is the local id.
		if (SmartEggApplicationClass.instance != null
				&& SmartEggApplicationClass.instance.getCurrentActivity() == this) {
			Remoter info = RemoterDBHelp.getHelp(getApplicationContext())
					.getWithUserRemoterId(deviceId);
			if (info != null) {
				Intent i = UIUnit.remoteViewControllerByRemoteInfo(
						getApplicationContext(), info);
				i.putExtra("remoter_id", "" + info.getId());
				startActivity(i);
			}
		}
	}

	class StartUpTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Background start-up: seeds the egg id generator from stored code ids, then fires the
			// version, weather and firmware checks, plus initUser for registered accounts. Any
			// exception is ignored.
			try {
				List<Integer> eggIds = CodeDBHelp.gethelp(
						getApplicationContext()).getEggIds();
				EggIdGenerator.getInstance().init(eggIds);
				checkSoftwareVersion();
				get_temperature();
				getFirmwareVersion();
				if (LocalConstant.getInstance(MainActivity.this)
						.isRegisterAccount()) {
					initUser();
				}

			} catch (Exception e) {

			}
			return null;
		}

	}

	class SyncDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs the whole user-data sync off the UI thread.
			updateData();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPreExecute() {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("sam", "onStop");
	}

	public boolean bindWebSocketService() {
		// BIND_AUTO_CREATE starts the service if needed; mBound is set only when
		// onServiceConnected fires.
		return bindService(new Intent(getApplicationContext(),
				WebSocketService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

	}

	public void unbindWebSocketService() {
		try {
			// Unbinds only after a connection was reported; errors are printed, not thrown.
			if (mBound) {
				unbindService(mServiceConnection);
				mBound = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
