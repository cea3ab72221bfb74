/*
 * Runs the app's Bluetooth LE link to its device as an Android service. initialize creates one
 * AIBLEManager, hands it the private managerDelegate, loads per-user settings into static fields
 * and starts automatic scan-and-connect. The delegate is how the manager calls back into the
 * service: it ranks scanned devices by signal and connection history, decides whether the
 * connected device may be controlled by the local user, turns state changes into broadcasts and
 * EventBus events, and on a new serial number asks the server for name, calibration and blacklist
 * status. The public methods are thin wrappers over the manager and its client command manager, so
 * none of them may run before initialize. On Android 8 and later the service runs in the
 * foreground with a custom notification showing the active device, its battery and signal, and the
 * current remoter.
 */
package com.cyvelin.smartegg.application;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.cyvelin.smartegg.access_products.ProductAccessApiService;
import com.cyvelin.smartegg.access_products.ProductAccessModelObject;
import com.cyvelin.smartegg.access_products.ProductAccessParamsModel;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.blaicklist.BlackListApiService;
import com.cyvelin.smartegg.blaicklist.BlackListModelObject;
import com.cyvelin.smartegg.bluetooth.BleLocalConstant;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEDiscoveryListener;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEIRLearnedListener;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEManagerDelegate;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEUserCallback;
import com.cyvelin.smartegg.bluetooth.v2.AIBLEActiveDeviceAttributes;
import com.cyvelin.smartegg.bluetooth.v2.AIBLEConstants;
import com.cyvelin.smartegg.bluetooth.v2.AIBLEManager;
import com.cyvelin.smartegg.bluetooth.v2.AIBLEScanManager;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.messageEvent.BLEDeviceMessageEvent;
import com.cyvelin.smartegg.ui.IndexActivity;
import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.utils.MultiLanguageUtil;
import com.cyvelin.smartegg.utils.PhoneUtils;
import com.cyvelin.smartegg.widget.DrawChargeRssiUtil;
import com.cyvelin.smartegg.widget.WidgetHelper;
import com.cyvelin.smartegg.widget.WidgetProvider;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AIBLEService extends Service {
    private static final String TAG = "AIBLEService";
    /**
     * Guards initialize so that a repeated call returns false instead of building a second manager
     * and starting a second auto scan.
     */
    boolean hasInitialized = false;

    /**
     * Set in initialize; the notification view code and the blacklist callback reach the service
     * through it, and it reads null until the first initialize.
     */
    public static AIBLEService instance;

    /**
     * Loaded per user in initializeStaticProperties. It splits the auto-connect ranking between
     * history and signal: each step adds 40 to the address-weight base and takes 40 from the
     * RSSI-weight base, so 0 turns address weight off and 10 leaves RSSI on its fallback base of
     * 40.
     */
    public static int seekBarPercent = 3;

    public static String latestHardwareVersion = "";

    public static String binDownloadUrl = "";

    /**
     * Loaded from BleLocalConstant when the service initializes.
     */
    public static String lastConnectedMac = "";

    public static int willSaveBlu_baseTemperature = 26;

    /**
     * Holds -99 until the delegate receives the optimal-temperature attribute, then the Integer
     * value the manager sent.
     */
    public static int egg_bage_temperature = -99;

    // mapping table of power voltage and it's percentage
    // the top is not reachable
    private static Float[] powerVArr = new Float[] {
            3.2f,       //100% 上面是超过这个值时显示100%
            3.1f,       //100%
            3.0f,       //95%
            2.9f,       //90%
            2.8f,       //85%
            2.75f,      //80%
            2.7f,       //75%
            2.65f,      //65%
            2.6f,       //55%
            2.55f,      //45%
            2.5f,       //35%
            2.45f,      //25%
            2.4f,       //15%
            2.35f,      //10%
            2.3f,       //5%
            2.25f,      //3%
            2.2f};     //0% 这里还是显示3%,下面归零是不可达区域

    /**
     * Paired by index with powerVArr; both hold 17 entries. getBattery's search and interpolation
     * depend on the voltages staying in descending order and on the two arrays keeping the same
     * length.
     */
    private static Integer[] powerVPercentArr = new Integer[] {
            100,
            100,
            95,
            90,
            85,
            80,
            75,
            65,
            55,
            45,
            35,
            25,
            15,
            10,
            5,
            3,
            0};

    /**
     * Created once in initialize; every facade method dereferences it without a null check.
     */
    private AIBLEManager manager;
    /**
     * Assigned only in setForegroundService, so it stays null until that runs.
     */
    private NotificationManager notificationManager;
    /**
     * Rebuilt by every createContentView; setupRemoteViews and the setup*Action methods fill the
     * current instance.
     */
    private RemoteViews remoteViews;

    /**
     * Fetched in createContentView before setupAction runs, because setupCodeAction reads its ids
     * and key value into the click intent.
     */
    private Code showCode;

    /**
     * 设备连接优先级最高
     */
    public static final int DEVICE_CONNECT_PRIORITY_MAX = 10;


    public static final String ACTION_BLE_BEGIN_SCAN = "com.cyvelin.smartegg.bluetooth.ACTION_BLE_BEGIN_SCAN";
    public static final String ACTION_BLE_BEGIN_CONNECT = "com.cyvelin.smartegg.bluetooth.ACTION_BLE_BEGIN_CONNECT";
    public static final String ACTION_BLE_CONNECTED_DEVICE = "com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_DEVICE";
    public static final String ACTION_BLE_CONNECTED_TO_MY_DEVICE = "com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_TO_MY_DEVICE";
    public static final String ACTION_BLE_CONNECTED_TO_NEW_DEVICE = "com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_TO_NEW_DEVICE";
    public static final String ACTION_BLE_CONNECTED_TO_OTHERS_DEVICE = "com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_TO_OTHERS_DEVICE";
    public static final String ACTION_BLE_DISCONNECTED_DEVICE = "com.cyvelin.smartegg.bluetooth.ACTION_BLE_DISCONNECTED_DEVICE";
    public static final String ACTION_BLE_NOT_SUPPORTED = "com.cyvelin.smartegg.bluetooth.ACTION_BLE_NOT_SUPPORTED";
    public static final String ACTION_BLE_NOT_OPEN = "com.cyvelin.smartegg.bluetooth.ACTION_BLE_NOT_OPEN";
    public static final String ACTION_BLE_LOCATION_IS_DISABLED = "com.cyvelin.smartegg.bluetooth.ACTION_BLE_LOCATION_IS_DISABLED";



    /**
     * Created lazily by getPublicDeviceCodeRunCache.
     */
    private Map<String,String> publicDeviceCodeRunCache;
    /**
     * Maps a device address to the user id that was logged into it; filled by
     * userLoginToOthersDevice and canDeviceBeControlled, then read and cleared in
     * onSerialNumberChange.
     */
    private Map<String,String> disableTimersOfDevices;

    public static final String TIMER_RELATED_ITEM_TYPE_SCENE = "00";
    public static final String TIMER_RELATED_ITEM_TYPE_REMOTE = "01";


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.t(TAG).d("[AIBLEService] onCreate() executed");

        // Because initialize runs here, scanning begins as soon as the service is created, whether
        // it was started or only bound.
        initialize();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.t(TAG).d("[AIBLEService] onStartCommand() executed");

        // A service started with startForegroundService on Android 8+ must call startForeground
        // promptly; this does so on every start command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForegroundService();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.t(TAG).d("[AIBLEService] onDestroy() executed");

        // Hands shutdown to the manager through userStop; the notification is not cancelled here.
        closeService();
    }


    private String receivedBLEAction = "";
    /**
     * One binder instance is returned to every client, each getting the same service object.
     */
    private final IBinder mBinder = new LocalBinder();
    @Override
    public IBinder onBind(Intent intent) {
        Logger.t(TAG).d("[AIBLEService] onBind: myTid:"+android.os.Process.myTid()+" | thread:"+ Thread.currentThread() +"| thread group"+Thread.currentThread().getThreadGroup());
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    /**
     * Order matters: the delegate is attached before autoScanAndConnect so the first scan results
     * reach autoConnectedDevice, and the static properties are loaded first because the weights
     * read seekBarPercent. Returns true only on the first call.
     */
    public boolean initialize() {
        Logger.t(TAG).d("AIBLEService go to initialize:" + hasInitialized);
        if (hasInitialized) {
            return false;
        }
        hasInitialized = true;
        instance = this;
        manager = new AIBLEManager(getApplicationContext());
        manager.setManagerDelegate(managerDelegate);
        initializeStaticProperties();
        // 最主要的目的
        autoScanAndConnect();
        return true;
    }

    public void initializeStaticProperties() {
        lastConnectedMac = BleLocalConstant.getInstance(getApplicationContext()).getLastConnectedMac();
        // The user id is stored before the seek bar lookup because that lookup is keyed by
        // RunConstant.user_id.
        RunConstant.user_id = LocalConstant.getInstance(getApplicationContext()).getUserId();
        seekBarPercent = LocalConstant.getInstance(getApplicationContext()).getUserSeekbarValue(RunConstant.user_id);
    }


    private static final String NOTIFICATION_CHANNEL_NAME = "AICO Service";
    private static final String NOTIFICATION_CHANNEL_ID = "aico_service_channel";
    private static final String NOTIFICATION_GROUP = "aico_service_group";
    private static final String BLE_THREAD_NAME = "com.cyvelin.smartegg.ble.request.thread2";


    @TargetApi(26)
    private void setForegroundService(){
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        // 注册通道，注册后除非卸载再安装否则不改变
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The channel must exist before startForeground posts a notification on
            // NOTIFICATION_CHANNEL_ID.
            notificationManager.createNotificationChannel(channel);
        }

        // Notification id 1 is shared with setupNotificationView, so later refreshes replace this
        // notification instead of adding another.
        startForeground(1, composeNotification());
    }


    /**
     * Rebuilds the whole notification and reposts it under id 1. Before setForegroundService has
     * run, notificationManager is null, so notify throws; the catch block logs that case and any
     * other failure.
     */
    public void setupNotificationView() {
        try {
            Notification notification = composeNotification();
            if (notification != null)
                notificationManager.notify(1, notification);
        } catch (Exception ex) {
            Logger.t(TAG).d("setupNotificationView: exception " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private Notification composeNotification() {
        // Each call builds a fresh RemoteViews, so stale click intents or images from an earlier
        // notification are not carried over.
        RemoteViews contentView = createContentView();
        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.egg_logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon))
                .setGroup(NOTIFICATION_GROUP)
                .setCustomContentView(contentView)
                .build();

    }


    private RemoteViews createContentView() {
        // showCode must be fetched before setupAction, since setupCodeAction reads it into the
        // code-button intent.
        remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
        showCode = WidgetHelper.getInstance().fetchCode(this);
        setupRemoteViews();
        setupAction();
        return remoteViews;
    }

    private void setupRemoteViews() {
        // Guards against the static instance being null when the view is built before initialize
        // has set it.
        if (AIBLEService.instance != null)
            remoteViews.setTextViewText(R.id.textEggName, AIBLEService.instance.getActiveDeviceName(this));

        // getBattery returns -1 when the device reports no battery reading, and that value is
        // passed on to the drawing utility unchanged.
        remoteViews.setImageViewBitmap(R.id.imageChargeRssi, DrawChargeRssiUtil.getInstance(this).drawCurrentState(getBattery(), getRssi()));

        Remoter curRemoter = WidgetHelper.getInstance().getCurrentRemoter();
        if (curRemoter != null) {
            Bitmap bitmap = AppTool.drawCircle(this, curRemoter.getColor());
            remoteViews.setImageViewBitmap(R.id.imageCircle, bitmap);
            remoteViews.setTextViewText(R.id.textRemoterName, curRemoter.getName());
            remoteViews.setImageViewResource(R.id.imageRemoterIcon, AppTool.getResId(curRemoter.getIcon(), this));
            remoteViews.setImageViewResource(R.id.imageCode, WidgetHelper.getInstance().getIconResId());
            remoteViews.setImageViewResource(R.id.imageLeft, R.mipmap.icon_left);
            remoteViews.setImageViewResource(R.id.imageRight, R.mipmap.icon_right);
        } else {
            // With no current remoter, the remoter views are blanked: a null bitmap, empty text
            // and resource id -1 for every icon.
            remoteViews.setImageViewBitmap(R.id.imageCircle, null);
            remoteViews.setTextViewText(R.id.textRemoterName, "");
            remoteViews.setImageViewResource(R.id.imageRemoterIcon, -1);
            remoteViews.setImageViewResource(R.id.imageCode, -1);
            remoteViews.setImageViewResource(R.id.imageLeft, -1);
            remoteViews.setImageViewResource(R.id.imageRight, -1);
        }
    }

    private void setupAction() {
        setupEggAction();
        setupLeftAction();
        setupRightAction();
        setupCodeAction();
    }

    private void setupEggAction() {
        Intent intent = new Intent(this, IndexActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing IndexActivity at the top of the task
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        remoteViews.setOnClickPendingIntent(R.id.layoutEgg, PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void setupCodeAction() {
        Intent intent = new Intent(this, WidgetProvider.class);
        intent.setAction("com.cyvelin.smartEgg.COLLECTION_VIEW_ACTION");
        intent.putExtra("com.cyvelin.smartEgg.widget.userremote.id", showCode.getUser_remoter_id());
        intent.putExtra("com.cyvelin.smartEgg.widget.code.keyvalue", showCode.getKey_value());
        intent.putExtra("com.cyvelin.smartEgg.CODE_ID", showCode.getCode_id());
        // Request code 1 keeps this broadcast apart from the left and right ones, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
        // rebuilt notification sends the newly fetched code.
        remoteViews.setOnClickPendingIntent(R.id.layoutCode, PendingIntent.getBroadcast(this, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void setupLeftAction() {
        Intent intent = new Intent(this, WidgetProvider.class);
        intent.setAction("com.cyvelin.smartEgg.BT_LEFT_ACTION");
        // Left and right both use request code 0, but their actions differ, so Android treats them
        // as two separate PendingIntents.
        remoteViews.setOnClickPendingIntent(R.id.layoutLeft, PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void setupRightAction() {
        Intent intent = new Intent(this, WidgetProvider.class);
        intent.setAction("com.cyvelin.smartEgg.BT_RIGHT_ACTION");
        remoteViews.setOnClickPendingIntent(R.id.layoutRight, PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /*
     * User and App kill the service will trigger this method
     * */
    public void closeService() {
        // Called from onDestroy; also public so other code can stop the manager while the service
        // stays alive.
        manager.userStop();
    }

    public void beginService() {
        manager.userStart();
    }

    public void closeServiceFromWidget() {
        // Stops the manager only when the application object has not set its static instance, so
        // the widget does not stop a connection the app is still using.
        if (SmartEggApplicationClass.instance == null) {
            closeService();
        }
    }


    public void setBlack(boolean isBlack) {
        // The flag lives on the active device's attributes, so it is set per connected device;
        // checkIsBlack sets it after each serial-number lookup.
        manager.getActiveDeviceAttributes().setBlack(isBlack);
    }

    public boolean getBlack() {
        return manager.getActiveDeviceAttributes().getBlack();
    }


    /**
     * 获取address权重
     *
     * @param deviceListStr 已连接的设备地址列表（以逗号分隔）
     * @param address       新发现的设备地址
     * @return Double
     */
    double getAddressWeight(String deviceListStr, String address) {
        // A seek bar value of 0 turns history off entirely, so every address scores 0.
        double weight = 0;
        if (seekBarPercent == 0) {
            return weight;
        }
        // Example: seekBarPercent 3 gives basic 120.
        double basic = seekBarPercent * 40;

        int ordinal = -1;

        if (deviceListStr != null && !deviceListStr.isEmpty()) {
            String[] deviceArr = deviceListStr.split(",");
            for (int i = 0; i < deviceArr.length; i++) {
                if (deviceArr[i].equals(address)) {
                    ordinal = i;
                    break;
                }
            }
        }

        // Earlier positions in the stored list score higher by 0.2 × basic per step. With basic
        // 120, index 0 gives 5 × 120 = 600 and index 1 gives 4.8 × 120 = 576. An address not in
        // the list, or an empty or null list, scores 0.
        if (ordinal >= 0) {
            weight = (5 - ordinal * 0.2) * basic;
        }

        return weight;
    }


    /**
     * 获取RSSI权重
     *
     * @param rssi int
     * @return Double
     */
    double getRssiWeight(int rssi) {
        double weight = 0;
        float base = 40;

        float maxSeekBarPercent = 10;
        // The base shrinks as seekBarPercent grows: seekBarPercent 3 gives (10 − 3) × 40 = 280,
        // and at 10 the base would be 0, so it falls back to 40.
        float basic = (maxSeekBarPercent - seekBarPercent) * base;
        if (basic == 0) {
            basic = base;
        }

        // The bands meet at -60 (both give 2 × basic). With basic 280: -30 gives 2.5 × 280 = 700,
        // -70 gives 1.5 × 280 = 420, -100 gives 0, and anything below -100 stays 0.
        if (rssi >= -60) {
            weight = (3 + rssi / 60.0) * basic;
        } else if (rssi >= -80) {
            weight = (5 + rssi / 20.0) * basic;
        } else if (rssi >= -100) {
            weight = (5 + rssi / 20.0) * basic;
        }
        return weight;
    }

    /**
     * 连接到托管的设备状态回调
     *
     * @param mac 设备地址
     */
    private void onConnectedMyDevice(String mac) {
        // The address is persisted as a successful connection to one of the user's devices before
        // receivers are told, so a receiver reading BleLocalConstant sees it.
        BleLocalConstant.getInstance(getApplicationContext()).connectSucceedToMySmartEgg(mac);
        broadcastUpdateConnectedMyDevice(mac);
    }

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private void broadcastUpdateConnectedMyDevice(final String deviceAddress) {
        final Intent intent = new Intent(ACTION_BLE_CONNECTED_TO_MY_DEVICE);
        intent.putExtra("device_address", deviceAddress);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, Map<String, String> params) {
        final Intent intent = new Intent(action);
        // A null map sends the action with no extras.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        sendBroadcast(intent);
    }


    /*-------------------------
    ===================================================================================
    =============================API TO AICOApplicationClass==========================
    ===================================================================================

    -------------------------*/
    public void manualScan(boolean scanOrNot) {
        manager.enterManualModeScan(scanOrNot);
    }

    public void manualConnectTo(String mac) {
        // Drops whatever device is active and connects to the given address, bypassing the
        // weighted auto choice.
        manager.forceStopActiveDeviceAndConnectTo(mac);
    }

    public void autoScanAndConnect() {
        manager.autoScanAndConnect();
    }

    public void stopActiveDeviceAndReAutoConnect() {
        manager.forceStopActiveDeviceAndReAutoConnect();
    }

    public void stopOthersDeviceAndReAutoConnect(String mac) {
        // The address is recorded as a failed attempt on someone else's device before the manager
        // is told to drop it and reconnect automatically.
        BleLocalConstant.getInstance(getApplicationContext()).connectFailedToOthersSmartEgg(mac);
        manager.forceStopDeviceAndReAutoConnect(mac);
    }

    public void disconnectDevice(String mac) {
        manager.disconnectDevice(mac);
    }

    //当登录了当前的EGG后，用户直接登录上去
    public void userLoginToOthersDevice(String mac, String log_user_id) {
        // Acts only when the given address is the active device; for any other address nothing is
        // logged in or recorded.
        if (manager.getActiveDevice() == null || !manager.getActiveDevice().getAddress().equals(mac))
            return;
        manager.userLoginToOthersDevice(mac, log_user_id);
        //标记相关的device的timer是不可操作的
        getDisableTimersOfDevices().put(mac, log_user_id);

        // After logging in, the device is treated as the user's own: its address is persisted and
        // the "connected to my device" broadcast goes out.
        onConnectedMyDevice(mac);

    }

    public void updateDeviceTime() {
        manager.getClientCommandManager().pushPeripheralTime();
    }

    public void addIrCode(String codeId, String key_value) {
        manager.getClientCommandManager().pushRedCode(codeId, key_value, null);
    }



    /**
     * Lazily creates the map on first access so callers never see null.
     */
    private Map<String, String> getPublicDeviceCodeRunCache() {
        if (this.publicDeviceCodeRunCache == null) {
            publicDeviceCodeRunCache = new HashMap<>();
        }
        return publicDeviceCodeRunCache;
    }



    /**
     * Lazily created; onSerialNumberChange reads the field directly and skips the work while it is
     * still null.
     */
    private Map<String,String> getDisableTimersOfDevices(){
        if(disableTimersOfDevices==null){
            disableTimersOfDevices = new HashMap<>();
        }
        return disableTimersOfDevices;
    }




    public void setEcoTemperature(int value) {
        manager.getClientCommandManager().pushDeviceOptimalTemperature(value);
    }



    public void getTemperatureRecordDays(AIBLEUserCallback cb){
        manager.getClientCommandManager().pullTemperatureRecordDays(cb);
    }

    public void getRecordTemperature(int index, AIBLEUserCallback cb){
        manager.getClientCommandManager().pullRecordTemperature(index,cb);
    }



    /**
     * When the caller passes no callback, a default one handles the result: a valid run vibrates
     * unless long-touch send mode is on, and an invalid run pushes the code to the device and runs
     * it again through addIrCodeAndRun. A callback passed by the caller gets neither the vibration
     * nor the retry.
     */
    public void runIrCode(final String actualCodeRunId, final String key_value, AIBLEUserCallback cb){
        AIBLEUserCallback realCb = cb;
        if (cb == null) {
            realCb = new AIBLEUserCallback() {
                @Override
                public void onResult(boolean isSuccess, HashMap map) {
                    if (isSuccess && map!=null) {
                        boolean runValid = (Boolean)map.get(AIBLEConstants.RESULT_KEY_OP_STATUS);
                        if (runValid) {
                            if(!RunConstant.longTouchSendMode) {
                                PhoneUtils.Vibrate(getApplicationContext(), 200, LocalConstant.getInstance(getApplicationContext()).getKeys());
                            }
                        }else{
                            // The device reported the code as not runnable, so it is added and
                            // then run again.
                            addIrCodeAndRun(actualCodeRunId, key_value);
                        }
                    }
                }
            };
        }

        manager.getClientCommandManager().runRedCode(actualCodeRunId, key_value, realCb);
    }

    private void addIrCodeAndRun(final String actualCodeRunId, final String key_value){
        // The push is issued before the run so the device is sent the code before being asked to
        // execute it.
        this.addIrCode(actualCodeRunId,key_value);
        // This callback never calls addIrCodeAndRun again, so an invalid result leads to at most
        // one retry.
        this.runIrCode(actualCodeRunId, key_value, new AIBLEUserCallback() {
            @Override
            public void onResult(boolean isSuccess, HashMap map) {
                if (isSuccess) {
                    boolean runValid = (Boolean)map.get(AIBLEConstants.RESULT_KEY_OP_STATUS);
                    if (runValid && !RunConstant.longTouchSendMode) {
                        PhoneUtils.Vibrate(getApplicationContext(), 200, LocalConstant.getInstance(getApplicationContext()).getKeys());
                    }
                }
            }
        });
    }


    public void addIrCode(Code codeObj) {
        if(codeObj==null){
            return;
        }

        // The id sent is egg_code_id, turned into its decimal string; a null Code is ignored
        // above.
        String codeIdRun = "" + codeObj.getEgg_code_id();
        this.addIrCode(codeIdRun, codeObj.getKey_value());
    }

    public void runIrCodeContinues(String actualCodeRunId, String codeKey, int timesLeft, AIBLEUserCallback cb){
        AIBLEUserCallback realCb = cb;
        if (cb == null) {
            // Unlike runIrCode, this default callback vibrates whatever the long-touch send mode
            // is, and it never retries.
            realCb = new AIBLEUserCallback() {
                @Override
                public void onResult(boolean isSuccess, HashMap map) {
                    if (isSuccess && map!=null) {
                        boolean runValid = (Boolean)map.get(AIBLEConstants.RESULT_KEY_OP_STATUS);
                        if (runValid) {
                            PhoneUtils.Vibrate(getApplicationContext(), 200, LocalConstant.getInstance(getApplicationContext()).getKeys());
                        }
                    }
                }
            };
        }

        manager.getClientCommandManager().runRedCodeContinues(actualCodeRunId, codeKey,timesLeft,realCb);

    }


    public void stopRunIrCodeContinues(){
        manager.getClientCommandManager().stopRunRedCodeContinues();
    }

    public void beginRemoteSelfLearn(int timerWithSecondLeft,AIBLEUserCallback cb){
        manager.getClientCommandManager().beginIrLearn(timerWithSecondLeft,cb);
    }


    public void requestSelfLearnedIrCode(int currentCountValue,AIBLEUserCallback cb){
        manager.getClientCommandManager().requestLearnedCode(currentCountValue, cb);
    }

    public void stopRemoteSelfLearn(){
        manager.getClientCommandManager().cancelIrLearn();
    }




    public void addScene(String jsonScenesString, String sceneName, AIBLEUserCallback cb) {
        manager.getClientCommandManager().pushScene(jsonScenesString, sceneName,cb);
    }


    public void runScene(String jsonScenesStringRun, String perfect_scene_detail, final AIBLEUserCallback userCb) {

        // Wraps the caller's callback so a successful run vibrates first; the caller's callback,
        // if any, then receives the same result.
        AIBLEUserCallback cb = new AIBLEUserCallback(){

            @Override
            public void onResult( boolean isSuccess, HashMap map) {
                if(isSuccess){
                    PhoneUtils.Vibrate(getApplicationContext(), 200, LocalConstant.getInstance(getApplicationContext()).getKeys());
                }

                if(userCb!=null){
                    userCb.onResult(isSuccess,map);
                }
            }
        };


        manager.getClientCommandManager().runScene(jsonScenesStringRun, perfect_scene_detail,cb);
    }

    public void deleteScene(String jsonScenesStringDel) {
        manager.getClientCommandManager().deleteScene(jsonScenesStringDel);
    }

    public void addTimer(String jsonTimerString, String timerName, String date_time, String related_id, String timerItemType) {
        manager.getClientCommandManager().pushTimer(jsonTimerString, timerName, date_time, related_id, timerItemType);
    }

    public void deleteTimer(String jsonTimerStringDel) {
        manager.getClientCommandManager().deleteTimer(jsonTimerStringDel);
    }

    public void runTimer(String timerServerId,  String related_code_string, String timerItemType, boolean isOpen,AIBLEUserCallback cb) {
        manager.getClientCommandManager().runTimer(timerServerId, related_code_string, timerItemType,isOpen,cb);
    }

    public void registerBLEDiscoveryListener(AIBLEDiscoveryListener dlistener){
        manager.setDiscoveryListener(dlistener);
    }

    public void registerIrLearnListener(AIBLEIRLearnedListener cbl){
        // The IR-learned listener is registered under server command key 1.
        manager.registerServerCommandListener(1,cbl);
    }

    public boolean isBLEOn(){
        return manager.isBluetoothIsOn();
    }

    public boolean isLocationEnabled(){
        return manager.isLocationEnabledForScanning_byOsServices();
    }

    public boolean hasActiveDevice(){
        return manager.hasConnectedDevice();
    }

    public boolean hasMyActiveDevice(){
        return manager.hasMyConnectedDevice();
    }

    public boolean isMyDevice(){
        // Compares the current user id with the owner id stored on the active device's attributes.
        return RunConstant.user_id.equals(getDeviceOwner());
    }

    /*
    *
    * get the currentActiveDevice
    * */
    public String getDeviceAddress() {
        return manager.getActiveDeviceAttributes().getDeviceAddress();
    }

    public boolean isNewEgg() {
        // The attributes object is fetched and discarded; the answer comes from the static
        // isNewEgg on AIBLEActiveDeviceAttributes.
        manager.getActiveDeviceAttributes();
        return AIBLEActiveDeviceAttributes.isNewEgg();
    }

    public boolean isActiveDevicePublic(){
        return manager.getActiveDeviceAttributes().isPublicDevice();
    }

    public boolean isOthersPublicDevice(){
        // True only for a public device whose owner id differs from the current user's.
        return this.isActiveDevicePublic() && !this.getDeviceOwner().equals(RunConstant.user_id);
    }

    public String getSerialNumber(){
        AIBLEActiveDeviceAttributes atts = manager.getActiveDeviceAttributes();
        return atts.getSerialNumber();
    }

    public String getFirmwareVersion(){
        AIBLEActiveDeviceAttributes atts = manager.getActiveDeviceAttributes();
        return atts.getFirmwareVersion();
    }

    public String getFirmwareDisplayVersion(){
        AIBLEActiveDeviceAttributes atts = manager.getActiveDeviceAttributes();
        return atts.getFirmwareDisplayVersion();
    }

    public String getDeviceOwner(){
        AIBLEActiveDeviceAttributes atts = manager.getActiveDeviceAttributes();
        return atts.getUserId();
    }



    public int getRssi(){
        AIBLEActiveDeviceAttributes atts = manager.getActiveDeviceAttributes();
        return atts.getRssi();
    }

    public int getBattery() {
        AIBLEActiveDeviceAttributes atts = manager.getActiveDeviceAttributes();
        int rawPower = atts.getBattery();
        // A negative raw reading is passed on as -1, so callers can tell "no reading" apart from
        // 0%.
        if (rawPower < 0) {
            return -1;
        }

        // The raw value is scaled by 0.033 to volts; for example raw 85 gives about 2.805 V.
        float V = rawPower * 0.033f;
        float lowerV = 0;
        Integer lowerPercent = null;
        float upperV = 0;
        Integer upperPercent = null;

        // 记录电压区间 注意数组是降序排列数组，
        // 举例：3.15 区间是 3.1 ~ 3.2 区间内融合百分比的公式为  (3.15 - 3.1)/(3.2 - 3.1) * (100 - 95) + 95
        for (int i = 0; i < powerVArr.length; i++) {
            if (V >= powerVArr[i]) {
                upperV = powerVArr[i];
                upperPercent = powerVPercentArr[i];
                break;
            } else {
                lowerV = powerVArr[i];
                lowerPercent = powerVPercentArr[i];
            }
        }

        try {
            float percent = 0;
            // Interpolating 2.805 V gives (0.005/0.1) × (90 − 85) + 85 = 85.25. A voltage at or
            // above 3.2 matches the first entry, so only upper is set and the result is 100. A
            // voltage below 2.2 never matches, so only lower (2.2, 0%) is set and the result is 0.
            // Raw 0 therefore reports 0%.
            if (upperPercent != null && lowerPercent != null) {
                percent = ((V - upperV)/(lowerV - upperV)) * (lowerPercent - upperPercent) + upperPercent;
            } else if (upperPercent != null) {
                // this should not possible
                percent = upperPercent;
            } else if (lowerPercent != null) {
                percent = lowerPercent;
            }

            // Clamped to 0..100 before truncating to int, so 85.25 becomes 85.
            if (percent < 0) {
                percent = 0;
            } else if (percent > 100) {
                percent = 100;
            }
            rawPower = (int)percent;
        } catch (Exception e) {
            // 如果异常，使用 电压 进行计算百分比
            rawPower = (int)(((V*3.3f - 230)/0.9f));
        }

        return rawPower;
    }



    public int getTemperature(){
        AIBLEActiveDeviceAttributes atts = manager.getActiveDeviceAttributes();
        return atts.getTemperature();
    }


    /**
     * Returns the calibration offset stored on the active device's attributes;
     * onSerialNumberChange sets it from the server's checksum.
     */
    public int getTemperatureCheckSum(){
        AIBLEActiveDeviceAttributes atts = manager.getActiveDeviceAttributes();
        return atts.checknum;
    }


    /**
     * Adds the calibration offset to the raw reading; for example, 25 with offset -2 gives 23.
     */
    public int getRefinedTemperature(){
        return this.getTemperature() + this.getTemperatureCheckSum();
    }



    public void setTemperatureCheckSum(int check_num){
        AIBLEActiveDeviceAttributes atts = manager.getActiveDeviceAttributes();
        atts.checknum = check_num;
    }



    public String getActiveDeviceName(Context ctx) {
        AIBLEActiveDeviceAttributes atts = manager.getActiveDeviceAttributes();

        // The stored connected_name is passed through MultiLanguageUtil with the given context
        // before display.
        return MultiLanguageUtil.getSmartEgg(ctx,atts.connected_name);
    }

    public void userChangeDeviceName(String newName) {
        AIBLEActiveDeviceAttributes atts = manager.getActiveDeviceAttributes();
        // Only the in-memory attributes and the locally saved name for this address are updated;
        // no client command is sent here.
        atts.connected_name = newName;

        String mac = atts.getDeviceAddress();
        saveEggNameLocal(mac, newName);
    }

    public void userChangeDevicePublic(boolean newPublicFlag){
        // Sent with no callback, so the caller gets no result for this push.
        manager.getClientCommandManager().pushPublicFlag(newPublicFlag, null);
    }

    public void userChangeDeviceIndicatorLight(boolean newLightFlag) {
        manager.getClientCommandManager().pushIndicatorLightStatus(newLightFlag);
    }

    public void userChangeDeviceConnectVoice(boolean newConnectVoiceFlag) {
        manager.getClientCommandManager().pushSoundStatus(newConnectVoiceFlag);
    }

    public void userChangeDevicePowerSavingMode(boolean newPowerMode) {
        manager.getClientCommandManager().pushSavePowerInterval(newPowerMode);
    }

    public void userChangeDeviceCleanRedcodeSceneTimer(){
        manager.getClientCommandManager().cleanRedCodeSceneAndTimer();
    }




    private void onRssiChange() {
        // EventBus code 1 marks an RSSI change, 2 a battery change, 3 a new serial number and 0
        // updated server info; subscribers tell these apart by that code.
        EventBus.getDefault().post(new BLEDeviceMessageEvent(1));
    }

    private void onBatteryChange() {
        EventBus.getDefault().post(new BLEDeviceMessageEvent(2));
    }

    /**
     * When the device reports a connect-voice state that differs from the locally saved alarm
     * setting, the local setting is pushed back, so the phone's preference wins.
     */
    private void onConnectVoiceChange() {
        LocalConstant lc = LocalConstant.getInstance(getApplicationContext());
        //状态一致
        boolean isAlarmOpen = lc.getIsAlarmOpen();
        AIBLEActiveDeviceAttributes att = manager.getActiveDeviceAttributes();
        if (att.isConnectVoiceOpen() != isAlarmOpen) {
            userChangeDeviceConnectVoice(isAlarmOpen);
        }
    }

    /**
     * Same rule as for the voice setting: a differing light state on the device is overwritten
     * with the locally saved preference.
     */
    private void onIndicatorLightChange() {
        LocalConstant lc = LocalConstant.getInstance(getApplicationContext());
        //状态一致
        boolean isRespiration = lc.getIsRespiration();
        AIBLEActiveDeviceAttributes att = manager.getActiveDeviceAttributes();
        if (isRespiration != att.isIndicatorLightOn()) {
            userChangeDeviceIndicatorLight(isRespiration);
        }
    }

    private void onSerialNumberChange() {


        //按SN去请求服务器获取设备信息，并经过网路返回后更新到本地的LocalConstant里
        String sn = manager.getActiveDeviceAttributes().getSerialNumber();
        // The firmware version is sent along with the serial number in the product access request.
        String firmwareV = this.getFirmwareVersion();

        //mark the timers of the other user publish device to be inactive
        if (this.disableTimersOfDevices != null &&
                this.disableTimersOfDevices.size() > 0) {
            // Only entries logged in by the current local user and matching the active address
            // have their timers disabled in the database; the map is then cleared, so other
            // entries are dropped without effect.
            String myUserId = LocalConstant.getInstance(getApplicationContext()).getUserId();
            for (Map.Entry<String, String> entry : this.disableTimersOfDevices.entrySet()) {
                String mac = entry.getKey();
                String log_userId = entry.getValue();
                if(myUserId.equals(log_userId)) {
                    if(mac.equals(this.getDeviceAddress())) {
                        TimerDBHelp.getHelp(getApplicationContext()).disableTimerList(log_userId, this.getSerialNumber());
                    }
                }
            }
            // Cleared here, so each recorded login disables timers at most once.
            this.disableTimersOfDevices.clear();
        }

        //内容发生了改变 (sticky: MainActivity usually registers after the serial has come)
        EventBus.getDefault().postSticky(new BLEDeviceMessageEvent(3));

        //如果sn为空直接返回
        if (TextUtils.isEmpty(sn)) return;

        // The address is captured before the network call, so the returned name is saved under the
        // device that was active when the request was made.
        final String mac = manager.getActiveDeviceAttributes().getDeviceAddress();

        ProductAccessParamsModel model = new ProductAccessParamsModel(sn, RunConstant.user_id, firmwareV);
        ProductAccessApiService service = new ProductAccessApiService(model);
        service.Send(new SDCallback() {

            @Override
            public void onResponse(SDBaseModel baseModel) {
                ProductAccessModelObject accessModelObject = (ProductAccessModelObject) baseModel;
                // Only rescode 0 with a product body updates anything. An empty server name falls
                // back to the default device name.
                if (accessModelObject.getRescode() == 0) {
                    try {
                        if (accessModelObject.product != null) {
                            AIBLEActiveDeviceAttributes att = manager.getActiveDeviceAttributes();
                            //修改名称
                            String nickName = AIBLEConstants.DEVICE_DEFAULT_NAME;
                            if (!TextUtils.isEmpty(accessModelObject.product.name)) {
                                nickName = accessModelObject.product.name;
                            }
                            att.connected_name = nickName;

                            saveEggNameLocal(mac, nickName);

                            //修改校准值
                            Double d = Double.parseDouble(accessModelObject.product.checksum);
                            int checkSum = d.intValue();
                            att.checknum = checkSum;
                            EventBus.getDefault().post(new BLEDeviceMessageEvent(0));
                        }
                    } catch (Exception e) {
                        String errorMessage = e.getMessage();
                        Logger.t("sander").d("error is " + errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Exception ex) {

            }
        });

        // Runs only for a non-empty serial number, because the empty case returned earlier.
        this.checkIsBlack();

    }

    private void checkIsBlack(){
         new BlackListApiService(RunConstant.blacklist_url).send(new SDCallback() {
            @Override
            public void onResponse(SDBaseModel model) {
                boolean is_black = false;
                BlackListModelObject result = (BlackListModelObject) model;
                // A device is blacklisted when its serial number appears in the sn list or the
                // current user id appears in the account list; either match sets the flag true,
                // and neither sets it false.
                List<String> blackSnList = result.getSn();
                List<String> blackAccountList = result.getAcc();
                String sn_display = "";
                if (AIBLEService.instance != null) {
                    sn_display = AIBLEService.instance.getSerialNumber();
                }

                //检查sn
                for (String sn_item : blackSnList) {
                    if (sn_display.equals(sn_item)) {
                        is_black = true;
                        break;
                    }
                }

                for (String acc : blackAccountList) {
                    if (RunConstant.user_id.equals(acc)) {
                        is_black = true;
                    }
                }
                if (is_black) {
                    AIBLEService.instance.setBlack(true);
                } else {
                    AIBLEService.instance.setBlack(false);
                }
            }
            @Override
            public void onFailure(Exception ex) {

            }
        });
    }


    /**
     * Names are stored locally per device address; bleManagerConnectedToDevice reads them back
     * through findNameByDeviceAddress.
     */
    public void saveEggNameLocal(String mac, String eggNickName) {
        LocalConstant localConstant = LocalConstant.getInstance(getApplicationContext());
        localConstant.saveEggName(mac, eggNickName);
    }



    /*
    *
    * a private implementation of AIBLEManager Delegate
    *
    * */
    private AIBLEManagerDelegate managerDelegate = new AIBLEManagerDelegate() {

        // picks the scanned device with the highest combined RSSI and history weight
        @Override
        public AIBLEScanManager.AIBLEScanDevice autoConnectedDevice(List<AIBLEScanManager.AIBLEScanDevice> scanDeviceList) {
            // An empty scan list yields null.
            if (!scanDeviceList.isEmpty()) {
                AIBLEScanManager.AIBLEScanDevice targetDevice = scanDeviceList.get(0);
                // maxWeight starts at 0 and only a strictly greater weight replaces the target, so
                // ties keep the earlier device, and when every weight is 0 the first scanned
                // device is returned.
                double maxWeight = 0;
                Iterator deviceIterator = scanDeviceList.iterator();
                AIBLEScanManager.AIBLEScanDevice curDevice = scanDeviceList.get(0);
                String deviceListStr = BleLocalConstant.getInstance(getApplicationContext()).getDeviceList();
                while(deviceIterator.hasNext()){
                    curDevice = (AIBLEScanManager.AIBLEScanDevice)deviceIterator.next();
                    // Example with seekBarPercent 3: a device first in the history list averaging
                    // -70 dBm scores 420 + 600 = 1020, beating an unknown device at -30 dBm with
                    // 700 + 0.
                    double deviceWeight = getRssiWeight(curDevice.getAverageRssi()) + getAddressWeight(deviceListStr, curDevice.getAddress());
                    Logger.t(TAG).d("Device:" + curDevice.getAddress() + " | weight:" + deviceWeight + " : deviceListStr："+deviceListStr+" | getAverageRssi:" + curDevice.getAverageRssi()+" | getRssiWeight："+getRssiWeight(curDevice.getAverageRssi())+" "+getAddressWeight(deviceListStr, curDevice.getAddress()) );
                    if (deviceWeight > maxWeight) { // 权重最大的
                        targetDevice = curDevice;
                        maxWeight = deviceWeight;
                    }
                }
                return targetDevice;
            }
            return null;
        }



        @Override
        public List<String> myAutoConnectedDevices() {
            // Returns null instead of an empty list when no history is stored; otherwise it
            // returns the comma-separated addresses in their stored order as a fixed-size list.
            String deviceList = BleLocalConstant.getInstance(getApplicationContext()).getDeviceList();
            if (deviceList == null || deviceList.isEmpty()) {
                return null;
            }
            return Arrays.asList(deviceList.split(","));
        }

        @Override
        public boolean canDeviceBeControlled(String mac, String log_userId,boolean bleIsOn) {
            // Publicity is read from the active device's attributes, not looked up by the mac
            // argument. A public device can always be controlled.
            boolean canUse = true;
            /*
            *  1.mac equals(macLHS) but not my userId
            *  2.It is public
            *
            * */
            if (!isActiveDevicePublic()) {
                String my_user_id = LocalConstant.getInstance(getApplicationContext()).getUserId();
                // A non-empty owner id other than "0" means someone owns the device, and only that
                // same user may control it.
                if (!TextUtils.isEmpty(log_userId)&&!log_userId.equals("0")) {
                    if(!my_user_id.equals(log_userId)) {
                        canUse = false;
                    }
                }else{
                    // No owner yet: when the local user has a real id, the device is logged into
                    // with that id and its address is recorded. Timers are disabled using the
                    // empty or "0" owner id together with the active serial number.
                    if(!TextUtils.isEmpty(my_user_id) && !my_user_id.equals("0")) {
                        // device has no owner yet: log in with the local account and disable its timers
                        manager.userLoginToOthersDevice(mac,my_user_id);
                        getDisableTimersOfDevices().put(mac, my_user_id);
                        TimerDBHelp.getHelp(getApplicationContext()).disableTimerList(log_userId,getSerialNumber());
                    }
                }

            }
            if (canUse) {
                // Accepted devices are persisted and announced as the user's own, then reported
                // true to the manager.
                onConnectedMyDevice(mac);
                return true;
            } else {
                // Rejected devices are announced with the foreign address and owner id as extras,
                // and false is returned to the manager.
                HashMap params = new HashMap();
                params.put("other_device_address", mac);
                params.put("other_device_userId", log_userId);
                broadcastUpdate(ACTION_BLE_CONNECTED_TO_OTHERS_DEVICE, params);
                return false;
            }
        }

        @Override
        public void bleManagerBeginToScan() {
            Logger.t(TAG).d("[AIBLEService]蓝牙开始扫描");
            // receivedBLEAction keeps the latest of scan, connect, connected, disconnected and
            // not-supported; the not-open and location-disabled callbacks below do not update it.
            receivedBLEAction = ACTION_BLE_BEGIN_SCAN;
            broadcastUpdate(ACTION_BLE_BEGIN_SCAN);
        }


        @Override
        public void bleManagerBeginToConnect(String mac) {
            Logger.t(TAG).d("[AIBLEService]蓝牙开始连接" + mac);
            receivedBLEAction = ACTION_BLE_BEGIN_CONNECT;
            broadcastUpdate(ACTION_BLE_BEGIN_CONNECT);
        }

        @Override
        public void bleManagerConnectedToDevice(String mac) {
            Logger.t(TAG).d("[AIBLEService]蓝牙成功连接" + mac);
            receivedBLEAction = ACTION_BLE_CONNECTED_DEVICE;
            AIBLEActiveDeviceAttributes att = manager.getActiveDeviceAttributes();
            // The locally saved name is set before the broadcast, so receivers that call
            // getActiveDeviceName get the stored name.
            String deviceName = LocalConstant.getInstance(getApplicationContext()).findNameByDeviceAddress(mac);
            att.connected_name = deviceName;

            broadcastUpdate(ACTION_BLE_CONNECTED_DEVICE);
        }

        @Override
        public void bleManagerDisconnectedToDevice(String mac) {
            Logger.t(TAG).d("[AIBLEService]蓝牙断开连接" + mac);
            receivedBLEAction = ACTION_BLE_DISCONNECTED_DEVICE;
            broadcastUpdate(ACTION_BLE_DISCONNECTED_DEVICE);
        }

        @Override
        public List extraDeviceTaskAfterConnected() {
            List result = null;
            boolean isPowerSaving = LocalConstant.getInstance(getApplicationContext()).getIsPowerSaving();
            // Returns null, so no extra post-connection tasks are handed to the manager.
            return result;
        }

        @Override
        public void bleActiveAttributesChanged(String serverKey, Object serverObject) {
            String serverKeyForRssi = AIBLEConstants.DEVICE_ATT_KEY_RSSI;
            String serverKeyForBattery = AIBLEConstants.DEVICE_ATT_KEY_BATTERY;
            String serverKeyForConnectVoice = AIBLEConstants.DEVICE_ATT_KEY_CONNECT_VOICE;
            String serverKeyForIndicatorLight = AIBLEConstants.DEVICE_ATT_KEY_INDICATOR_LIGHT_STATUS;
            String serverKeyForSerialNumber = AIBLEConstants.DEVICE_ATT_KEY_SERIALNUMBER;
            // Routes each attribute key to its handler; keys not listed here are ignored.
            if (serverKey.equals(serverKeyForRssi)) {
                onRssiChange();
            } else if (serverKey.equals(serverKeyForBattery)) {
                onBatteryChange();
            } else if (serverKey.equals(serverKeyForConnectVoice)) {
                onConnectVoiceChange();
            } else if (serverKey.equals(serverKeyForIndicatorLight)) {
                onIndicatorLightChange();
            } else if (serverKey.equals(serverKeyForSerialNumber)) {
                onSerialNumberChange();
            } else if (serverKey.equals(AIBLEConstants.DEVICE_ATT_KEY_OPTIMAL_TEMPERATURE)) {
                // The optimal temperature is unboxed from the manager's object into the static
                // egg_bage_temperature.
                egg_bage_temperature = (Integer) serverObject;
            }
        }

        @Override
        public void bleIsNotSupported() {
            Logger.t(TAG).d("蓝牙不支持");
            receivedBLEAction = ACTION_BLE_NOT_SUPPORTED;
            broadcastUpdate(ACTION_BLE_NOT_SUPPORTED);
        }

        @Override
        public boolean beforeBeginToScan(){
            // Returns true unconditionally.
            return true;
        }

        @Override
        public void bleIsNotOpen() {
            Logger.t(TAG).d("蓝牙未打开");
            // Only broadcasts; receivedBLEAction keeps its earlier value.
            broadcastUpdate(ACTION_BLE_NOT_OPEN);
        }


        @Override
        public void bleIsOpen() {

        }


        // 位置权限（定位功能）没开
        @Override
        public void locationPermissionIsDisabledForBLE() {
            Logger.t(TAG).d("蓝牙需要开启位置功能");
            broadcastUpdate(ACTION_BLE_LOCATION_IS_DISABLED);
        }

    };



    /**
     * Lets clients in the same process get the service object directly from the binder returned by
     * onBind.
     */
    public class LocalBinder extends Binder{
        public AIBLEService getService(){
            return AIBLEService.this;
        }
    }
}
