/*
 * Keeps one BLE device as the active device. It scans, opens tentative GATT connections to up to
 * three remembered addresses and to already-connected devices whose name matches the default name,
 * and at the end of each scan window makes one of them active. After that it sends characteristic
 * reads and writes strictly one at a time through a request queue. Connection, scan and timeout
 * bookkeeping run on the main looper, while every GATT callback is re-posted to a dedicated
 * HandlerThread that owns curBLERequest, the request queue and the char1 notification hold. The
 * active device goes from connected to services discovered to descriptor written before queued
 * requests are sent. Outcomes reach the app through AIBLEManagerDelegate, which callers are
 * expected to set first because several posted runnables call it directly.
 */
package com.cyvelin.smartegg.bluetooth.v2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cyvelin.smartegg.bluetooth.bluetooth.AIBLEManagerState;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEDiscoveryListener;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEIRLearnedListener;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEListener;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEManagerDelegate;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 业务管理者BLEManager
 */
public final class AIBLEManager {
    private static final String TAG = "AIBLEManager";
    /**
     * Lazily returns the shared instance, building one from the context on the first call; because
     * the constructor itself assigns s_instance, the value seen here is whichever manager was
     * constructed last.
     */
    private static AIBLEManager get(Context context) {
        return (s_instance == null) ? (s_instance = new AIBLEManager(context)) : s_instance;
    }

    /**
     * Assigned inside every constructor call, so constructing a second manager replaces the
     * reference that get() hands out.
     */
    public static AIBLEManager s_instance;



//======================================================================
    //************************* 1.常量设置 *************************

    private final static int DEFAULT_CONNECT_TIME = 15000;//连接超时

    /**
     * What code of the main-thread message armed by startConnectTimeTickOn with the device address
     * as obj; if nothing removes it within DEFAULT_CONNECT_TIME (15000 ms), the main handler
     * disconnects that address.
     */
    private final static int MSG_ON_MAIN_CONNECT_TIMEOUT = 6;//消息-连接

    /**
     * Scan window lengths in milliseconds: an auto scan window lasts PERIODIC_SCAN_TIME, and is
     * cut to at most SCAN_TIME_AFTER_FOUND after an address is first seen, or to at most
     * SCAN_TIME_AFTER_CONNECTED after a tentative connection succeeds.
     */
    private final static long SCAN_TIME_AFTER_CONNECTED = 1000;
    private final static long SCAN_TIME_AFTER_FOUND = 2 * 1000;
    private final static long PERIODIC_SCAN_TIME = 5000;
    /**
     * Main-thread message that ends a scan window; whether it is still queued is also used as the
     * sign that a window is running, both in autoScanAndConnect and in
     * tryToRedoStopScanAndConnectTask.
     */
    private final static int MSG_ON_MAIN_STOP_SCAN_AUTO_CONNECT = 200;

    /**
     * BLE-thread message whose obj is the request being timed; it fails the request only while
     * that request is still curBLERequest, so a late message for a finished request just retries
     * the queue.
     */
    private final static int MSG_ON_BLE_REQUEST_TIMEOUT = 100;
    /**
     * runOnBleThread compares the current thread's name with this string to decide between posting
     * and running inline, so no other thread may carry this name.
     */
    private final static String BLE_THREAD_NAME = "com.cyvelin.smartegg.ble.request.thread";

    /**
     * While a multi-packet acknowledgement is outstanding, tryToSendRequest holds back; this
     * message lifts that hold after RECEIVE_CHAR1_NOTIFY_TIMEOUT (500 ms) if no write confirmation
     * arrives.
     */
    private final static int MSG_ON_BLE_CHAR1_NOTIFY_TIMEOUT = 101;
    private final static int RECEIVE_CHAR1_NOTIFY_TIMEOUT = 500;
    /**
     * Each sent request, and each intermediate multi-packet notification, re-arms a timer of this
     * length on the BLE thread.
     */
    private final static int RECEIVE_REQUEST_TIME = 1000;

    //======================================================================
    //************************* 2.全局变量 ******************************

    /** 管理状态 */
    private AIBLEManagerState m_managerState;
    /** 上下文 */
    private final Context m_context;
    /** 蓝牙设备管理器 */
    private BluetoothManager m_manager;
    /** 蓝牙适配器 */
    private BluetoothAdapter m_adaptor;
    /** 主线程Handler */
    Handler m_mainThreadHandler;

    /** 扫描设备管理器 */
    private AIBLEScanManager m_scanManager;

    /**
     * Holds listeners keyed by server command id; onReceiveServerCommand reads id 1 back from
     * here.
     */
    private AIBLEServerCommandManager m_commandManager = new AIBLEServerCommandManager();

    /** 上/下行命令处理管理器 */
    private AIBLEClientCommandManager m_clientCommandManager = new AIBLEClientCommandManager(this);

    /** 注册函数管理器 */
    private AIBLEManagerListener m_managerListener;

    /** 事件监听接口 */
    private AIBLEDiscoveryListener m_discoveryListener;

    /** 代理回调接口 */
    private AIBLEManagerDelegate m_managerDelegate;

    /** 当前激活状态的设备 */
    private AIBLEDevice activeDevice;

    /** 设备属性: 只是属于activedevice, 每次改变时将属性的owner设置为新的activeDevice中 */
    private AIBLEActiveDeviceAttributes m_activeDeviceAttributes;

    /** 独立线程Handler */
    private Handler mBleHandler;

    /** 独立线程Handler线程 */
    private HandlerThread mBleThread;

    /** 正在通知状态:针对char1通知 */
    private boolean inNotificationChar1;

    /** GATT回调 */
    private final BleServiceGattCallback mGattCallback = new BleServiceGattCallback() {
        // Runs on the BLE thread when the active GATT reports connected, and also directly on the
        // main thread from autoConnectBestMatchedDeviceFromScan. Without a GATT handle the
        // connection cannot go on, so the pending connect timeout is fired at once instead of
        // waiting the full 15 s.
        @Override
        protected void onMainDeviceConnected() {
            if (activeDevice == null) {
                return;
            }
            if (activeDevice.getBluetoothGatt() == null) {
                timeoutConnectTickNow(activeDevice.getAddress());
                return;
            }
            // The address is copied before posting because activeDevice may be replaced or nulled
            // before the runnable runs on the main thread.
            activeDevice.onConnected();
            final String deviceAddress = activeDevice.getAddress();
            m_mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    m_managerDelegate.bleManagerConnectedToDevice(deviceAddress);
                }
            });
        }

        @Override
        protected void onMainDeviceDisconnected() {
            // The local copy is taken first and the field is then nulled, so later callbacks for
            // this GATT no longer match isActiveBluetoothGatt.
            final AIBLEDevice disconnectedDevice = activeDevice;
            if (disconnectedDevice == null) {
                return;
            }
            final String deviceAddress = disconnectedDevice.getAddress();
            disconnectedDevice.onDisConnected();
            activeDevice = null;
            m_activeDeviceAttributes.clear();
            // Only waiting requests are failed here; curBLERequest is left to its own timeout
            // message, which fails it and then finds the queue empty.
            clearRequestQueue();
            // With no scan running, checkBLERuntimeState queues autoScanAndConnect, which is how a
            // dropped active connection leads to a reconnect attempt.
            checkBLERuntimeState();
            m_mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    m_managerDelegate.bleManagerDisconnectedToDevice(deviceAddress);
                }
            });
        }

        // On success the device loads its services and enables notifications; the resulting
        // descriptor write arrives in onDescriptorWrite, which marks the device ready. If loading
        // fails, the GATT cache is refreshed and discovery is started again from the main thread,
        // so a device whose services never load keeps coming back to this branch.
        @Override
        protected void onActiveDeviceServicesDiscovered(final BluetoothGatt gatt) {
            if (activeDevice == null) {
                return;
            }
            if (activeDevice.loadServicesFrom(gatt)) {
                if (!activeDevice.enableGeneralNotify(true)) {
                    Logger.t(TAG).d("enable notify failed!!!");
                } else {
                    Logger.t(TAG).d("enable notify succeed!!!");
                }
            } else {
                Logger.t(TAG).w("load service failed!!!");
                // refresh cache and discover services again
                AIBLETools.refreshGatt(gatt);
                m_mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        gatt.discoverServices();
                    }
                });
            }
        }

        @Override
        protected void onActiveDeviceServicesDiscoverFailed() {
            Logger.t(TAG).w("[onActiveDeviceServicesDiscoverFailed] scan service failed");
            // A failed discovery status drops the active device and starts a new auto scan window.
            forceStopActiveDeviceAndReAutoConnect();
        }

        // Reached only after a descriptor write on the active GATT, and this is where the connect
        // timer is cancelled, so a link that connects but never finishes enabling notifications is
        // still cut off after 15 s; beginInitialTask then starts the client's first commands.
        @Override
        protected void onActiveDeviceReadyForRequest() {
            stopConnectTimeTickOn(activeDevice.getAddress());
            activeDevice.onReadyForSendRequest();
            m_clientCommandManager.beginInitialTask();
        }
    };

    //=========================请求列表管理============================

    /* 数据流交互规则：
     *
     * 请求和响应一一对应
     *
     * 管理者作用：
     * 1.保证所有请求在BLE独立线程发起
     * 2.保证当前发送的请求为同一个
     * 3.可以进行统一的超时管理
     * 4.可以进行统一的下发和传送下发命令
     *
     * 规则：
     * 1. 确认上一次请求处理完成并且没有被取消，才会发送下一个命令, 要检查curBLERequest
     * 2. 当传入请求时，首先判断当前是否有数据流处理完成，若有正在处理的数据流则加入请求队列.
     * 3. 连接断开时重置状态
     * 4. 连接成功初始化
     */
    /** 正在处理的请求 */
    private AIBLERequest curBLERequest;
    /** 请求列表 */
    private final Queue<AIBLERequest> mRequestQueue = new LinkedList<AIBLERequest>();
    /** 推迟的请求列表 */

    private final Queue<AIBLERequest> mPendingRequestQueue = new LinkedList<AIBLERequest>();

    //=======================扫描自动连接-管理===============================
    /** 蓝牙开启时间 */
    private long m_timeTurnedOn = 0;
    // when in manual mode, don't autoconnect
    private boolean inManualScanMode = false;
    /**
     * Tentative connections opened during an auto scan, keyed by address; they are never the
     * active device, and when a choice is made at the end of a window every entry other than the
     * chosen one is closed.
     */
    private final HashMap<String, AIBLEDevice> mAutoConnectingDeviceMap = new HashMap<String, AIBLEDevice>();


    //======================================================================
    //************************* 3.构造函数 *****************************

    public AIBLEManager(Context context) {
        // after default values are initialized
        s_instance = this;
        /** 管理状态 */
        m_managerState = new AIBLEManagerState();
        /** 上下文 */
        m_context = context.getApplicationContext();
        /** 主线程Handler */
        m_mainThreadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the main looper. A connect timeout disconnects the address only if it is
                // still the active device's (see disconnectDevice(String)), and
                // checkBLERuntimeState may then restart scanning; the end of a scan window stops
                // the scan and picks a device.
                if (msg.what == MSG_ON_MAIN_CONNECT_TIMEOUT) {
                    String deviceAddress = (String) msg.obj;
                    Logger.t(TAG).w("!!!!connect to " + deviceAddress + " time out");
                    disconnectDevice(deviceAddress);
                    checkBLERuntimeState();
                } else if (msg.what == MSG_ON_MAIN_STOP_SCAN_AUTO_CONNECT) {
                    autoStopScan();
                    autoConnectBestMatchedDeviceFromScan();
                }
            }
        };
        /** 蓝牙设备管理器 */
        m_manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        /** 蓝牙适配器 */
        m_adaptor = m_manager.getAdapter();

        /** 扫描设备管理器 */
        m_scanManager = new AIBLEScanManager(this);

        /** 注册函数管理器 */
        m_managerListener = new AIBLEManagerListener(this);

        // auto-start if possible
        if( isBluetoothIsOn() )
        {
            // State 2 is entered only when the adapter is already on at construction, and the next
            // block stamps m_timeTurnedOn only while that state holds.
            m_managerState.didEnter(2);
        }

        if (m_timeTurnedOn == 0
                && m_managerState.containState(2)) {
            // case where bluetooth should enabled and on
            m_timeTurnedOn = System.currentTimeMillis();
        }
        // Request-queue work and all GATT callbacks run on this looper thread, so curBLERequest,
        // mRequestQueue and inNotificationChar1 are handled there without extra locking.
        mBleThread = new HandlerThread(BLE_THREAD_NAME);
        mBleThread.start();
        mBleHandler = new Handler(mBleThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                Logger.t(TAG).d("[mBleHandler][handleMessage] 消息： " + msg.what + "  线程： " +Thread.currentThread().getName());

                if(msg.what == MSG_ON_BLE_REQUEST_TIMEOUT)
                {
                    Logger.t(TAG).w("[mBleHandler][handleMessage] MSG_REQUEST_TIMEOUT消息： " + msg.what);
                    // Comparing obj with curBLERequest guards against a timeout that was queued
                    // for an earlier request which has since completed.
                    if(msg.obj == curBLERequest && curBLERequest  != null)
                    {
                        curBLERequest.completeWithError();
                        //主动处理内部状态
                        curBLERequest = null;
                    }
                    // Called on both paths so the queue moves on whether or not a request actually
                    // timed out.
                    tryToSendRequest();
                }
		        else if (msg.what == MSG_ON_BLE_CHAR1_NOTIFY_TIMEOUT) {
                    // multi-pkg cant receive response
                    inNotificationChar1 = false;
                }
                msg.obj = null;
            }
        };
        m_activeDeviceAttributes = new AIBLEActiveDeviceAttributes(this);

    }

    /**
     * stop by user
     */
    public void userStop() {
        // clear and stop
        this.m_managerState.resetTo(32);
        // Flag 32 makes bleIsOpen ignore adapter-on events until userStart clears it; clear() then
        // tears down every connection and queue.
        clear();
    }

    /**
     * start from user stop
     */
    public void userStart() {
        // Only lifts the user-stop flag; scanning resumes on the next autoScanAndConnect or
        // bleIsOpen call.
        this.m_managerState.didExit(32);
    }

    /**
     * turn off ble system
     */
    public void clear() {
        // The char1 hold is dropped first so that later requests are not blocked by an
        // acknowledgement that will never be confirmed.
        inNotificationChar1 = false;
        m_scanManager.clear();
        // after scan stop, clear
        m_timeTurnedOn = 0;
        // Removing all BLE-thread messages cancels pending timeouts and runnables, including
        // callback work already posted; the cleanup runnable below is posted after this line, so
        // it still runs.
        mBleHandler.removeCallbacksAndMessages(null);
        if(activeDevice != null)
        {
            AIBLEDevice managedDevice = activeDevice;
            // activeDevice is nulled before the disconnect, so the resulting disconnect callback
            // no longer matches the active GATT and onMainDeviceDisconnected does not run for it.
            activeDevice = null;
            managedDevice.disconnect();
            managedDevice.close();
            stopAllConnectTimeTickOn();
        }
        m_mainThreadHandler.removeMessages(MSG_ON_MAIN_STOP_SCAN_AUTO_CONNECT);
        // Each tentative auto-connect device is closed on the main thread, and the map is emptied
        // right after.
        for (AIBLEDevice autoConnectingDevice : mAutoConnectingDeviceMap.values()) {
            closeDevice(autoConnectingDevice);
        }
        mAutoConnectingDeviceMap.clear();
        // Queue cleanup runs on the BLE thread because that thread owns the queues; the in-flight
        // request is failed here too, since its timeout message was just removed and would
        // otherwise never fire.
        runOnBleThread(new Runnable() {
            @Override
            public void run() {
                clearRequestQueue();
                synchronized (mPendingRequestQueue)
                {
                    mPendingRequestQueue.clear();
                }
                if (curBLERequest  != null)
                {
                    curBLERequest.completeWithError();
                    curBLERequest = null;
                }
            }
        });
        m_activeDeviceAttributes.clear();
    }

    /**
     * Every waiting request is failed through completeWithError before it is dropped, so its
     * sender always receives an outcome.
     */
    private void clearRequestQueue(){
        while (!mRequestQueue.isEmpty()) {
            mRequestQueue.poll().completeWithError();
        }
        mRequestQueue.clear();
    }

    /**
     * Removes any queued copy before posting, so at most one message of this code is pending; the
     * scan-window logic relies on that single message.
     */
    private void repostDelayedMessageOnMainThread(int msg, long delayMillis)
    {
        m_mainThreadHandler.removeMessages(msg);
        m_mainThreadHandler.sendEmptyMessageDelayed(msg, delayMillis);
    }

    /**
     * Can only shorten a running window, never extend it. Example: a window starts at 0 with its
     * end at 5000; a call at 1000 asking for 2000 sees 4000 left, so the end moves to 3000 and the
     * stop message is re-posted for 2000 ms; a later call at 1500 asking for 2500 sees 1500 left
     * and changes nothing.
     */
    private void tryToRedoStopScanAndConnectTask(final long leftScanTime)
    {
        m_mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // when message finished, don't redo
                if (!m_mainThreadHandler.hasMessages(MSG_ON_MAIN_STOP_SCAN_AUTO_CONNECT)) {
                    return;
                }

                long currentTime = System.currentTimeMillis();
                long lastLeftScanTime = autoScanAndConnectEndTime - currentTime;
                if( leftScanTime < lastLeftScanTime )
                {
                    autoScanAndConnectEndTime = currentTime + leftScanTime;
                    // redo message
                    repostDelayedMessageOnMainThread(MSG_ON_MAIN_STOP_SCAN_AUTO_CONNECT, leftScanTime);
                }
            }
        });
    }

    /**
     * Example: a tentative connection succeeds 4500 ms into a 5000 ms window; leftScanTime is 500
     * and min(1000, 500) is 500, so the window ends at most 500 ms from now.
     */
    private void autoConnectingDeviceConnected(String deviceAddress)
    {
        long hasScanTime = System.currentTimeMillis() - autoScanAndConnectBeginTime;
        long leftScanTime = PERIODIC_SCAN_TIME - hasScanTime;
        long connectedScanTime = Math.min(SCAN_TIME_AFTER_CONNECTED, leftScanTime);
        tryToRedoStopScanAndConnectTask(connectedScanTime);
    }

    //======================================================================
    //************************* 4.外部接口 *****************************

    //======================================================================
    //========================扫描管理==============================

    private long autoScanAndConnectBeginTime = 0;
    /**
     * Wall-clock end of the current window; tryToRedoStopScanAndConnectTask compares the requested
     * time against it to decide whether a shorter window applies.
     */
    private long autoScanAndConnectEndTime = 0;

    /**
     * 扫描连接指定设备，循环调用，扫描超时便停止扫描
     */
    public void autoScanAndConnect(){
        // This check only logs; scanning continues even when a location condition is missing.
        showScanWarningIfNeeded();

        // The delegate can veto each scan attempt; with no delegate set, the scan always proceeds.
        if (m_managerDelegate != null) {
            if (!m_managerDelegate.beforeBeginToScan()) {
                return;
            }
        }

        // Starting the scan is skipped if one is already running, but the window logic below still
        // runs.
        if (!isInScan()) {
            // if not in scan, then start it
            boolean scanStartedSuccessfully = m_scanManager.startScan(true);
            if (scanStartedSuccessfully) {
                Logger.t(TAG).e("[SCAN FROM autoScanAndConnect]: Started suc");
            } else {
                Logger.t(TAG).e("[SCAN FROM autoScanAndConnect]: Started failed");
            }
            if (scanStartedSuccessfully && m_managerDelegate != null) {
                m_mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_managerDelegate.bleManagerBeginToScan();
                    }
                });
            }
        }

        // A new window opens only when none is pending, so repeated calls during a window neither
        // extend it nor reopen tentative connections; autoConnectMyDevices runs once per window.
        if (!m_mainThreadHandler.hasMessages(MSG_ON_MAIN_STOP_SCAN_AUTO_CONNECT)) {
            autoScanAndConnectBeginTime = System.currentTimeMillis();
            autoScanAndConnectEndTime = autoScanAndConnectBeginTime + PERIODIC_SCAN_TIME;
            repostDelayedMessageOnMainThread(MSG_ON_MAIN_STOP_SCAN_AUTO_CONNECT, PERIODIC_SCAN_TIME);

            autoConnectMyDevices();
        }
    }

    /**
     * In manual mode the scan is left on for the user when an auto window ends; the device choice
     * after it still takes place.
     */
    private void autoStopScan(){
        if (!this.inManualScanMode) {
            m_scanManager.startScan(false);
        }
    }


    /**
     * Switches the scan directly and controls whether autoStopScan may stop it; turning manual
     * mode off stops the scan even while an auto window is still pending.
     */
    public void enterManualModeScan(boolean enable){
        if (enable) {
            this.inManualScanMode = true;
            m_scanManager.startScan(true);
        } else {
            this.inManualScanMode = false;
            m_scanManager.startScan(false);
        }
    }

    /**
     * Used for tentative auto connections; unlike connectToMainDevice it neither makes the device
     * active nor arms the connect timer.
     */
    public void connectTo(final AIBLEDevice bleDevice)
    {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Logger.t(TAG).d("[CONNECTING]Going to connect device:" + bleDevice.getAddress());
                bleDevice.connect();
            }
        });
    }

    /**
     * Does nothing if a device is already active, so callers must drop the old one first, as
     * forceStopActiveDeviceAndConnectTo does. Otherwise the device is made active before
     * connecting, so its GATT callbacks match, and a 15 s connect timer is armed.
     */
    private void connectToMainDevice(final AIBLEDevice connectToDevice)
    {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if( activeDevice != null){
                    return;
                }
                activeDeviceIsTargeted(connectToDevice);

                Logger.t(TAG).d("Going to connect active device:" + connectToDevice.getAddress());
                connectToDevice.connect();
                startConnectTimeTickOn(connectToDevice.getAddress());
                m_managerDelegate.bleManagerBeginToConnect(connectToDevice.getAddress());
            }
        });
    }

    /**
     * Only the active device can be dropped by address; any other address is logged and false is
     * returned. The field is nulled before the GATT disconnect, so the later callback skips
     * onMainDeviceDisconnected: on this path the delegate gets no disconnected event and the
     * request queue is not cleared.
     */
    public boolean disconnectDevice(String address)
    {
        Logger.t(TAG).d("Going to disconnect device:" + address);
        // A missing adapter or address means there is nothing to disconnect.
        if( m_adaptor == null || address == null)
        {
            return false;
        }
        if( activeDevice != null && address.equals(activeDevice.getAddress()) )
        {
            AIBLEDevice disconnectDevice = activeDevice;
            activeDevice = null;
            // clear attributes and stop everything
            m_activeDeviceAttributes.clear();
            stopConnectTimeTickOn(disconnectDevice.getAddress());

            disconnectDevice(disconnectDevice);
            return true;
        }else{
            Logger.t(TAG).w("[disconnectDevice] unmanageable device:" + address);
            return false;
        }
    }

    /**
     * Queues the GATT disconnect on the main thread; the result is false on every path, including
     * after the disconnect has been queued.
     */
    public boolean disconnectDevice(final AIBLEDevice disconnectDevice)
    {
        if( disconnectDevice == null){
            return false;
        }
        Logger.t(TAG).d("Going to disconnect AIBLEDevice:" + disconnectDevice.getAddress());

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                disconnectDevice.disconnect();
                Logger.t(TAG).d("disconnected device:" + disconnectDevice.getAddress());
            }
        });

        return false;
    }

    /**
     * Releases the device's connection with close() on the main thread; as with disconnectDevice,
     * the result is false on every path.
     */
    private boolean closeDevice(final AIBLEDevice closeDevice)
    {
        if( closeDevice == null){
            return false;
        }
        Logger.t(TAG).d("Going to close AIBLEDevice:" + closeDevice.getAddress());

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                closeDevice.close();
                Logger.t(TAG).d("close device:" + closeDevice.getAddress());
            }
        });

        return false;
    }

    /**
     * Dropping the active device by address produces no onMainDeviceDisconnected, so a new
     * autoScanAndConnect is queued here explicitly.
     */
    public void forceStopActiveDeviceAndReAutoConnect()
    {
        if( activeDevice != null) {
            disconnectDevice(activeDevice.getAddress());
        }
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                autoScanAndConnect();
            }
        });
    }


    /**
     * Disconnects only if the address is the active device's (see disconnectDevice(String)); the
     * scan restart is queued either way.
     */
    public void forceStopDeviceAndReAutoConnect(String OtherSmartEggMAC)
    {
        if( OtherSmartEggMAC != null) {
            disconnectDevice(OtherSmartEggMAC);
        }
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                autoScanAndConnect();
            }
        });
    }

    /**
     * getRemoteDevice throws IllegalArgumentException for a malformed address. Nothing happens if
     * the address already belongs to the active device; otherwise that device is dropped and a new
     * AIBLEDevice is connected as the main device from the main thread.
     */
    public void forceStopActiveDeviceAndConnectTo(String sharedDeviceAddress)
    {
        final BluetoothDevice device = m_adaptor.getRemoteDevice(sharedDeviceAddress);

        if( device == null) return;

        if( activeDevice != null) {
            if( activeDevice.getAddress().equals(sharedDeviceAddress) ){
                return;
            }else{
                disconnectDevice(activeDevice.getAddress());
            }
        }

        final AIBLEManager curManager = this;
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                AIBLEDevice bleDevice = new AIBLEDevice(curManager, device);
                connectToMainDevice(bleDevice);
            }
        });
    }

    /**
     * Acts only when the address matches the active device. The user id is pushed on the main
     * thread after the address is checked again, while the login state change and user-data
     * clearing run on the calling thread, so the push runs first only when this is called on the
     * main thread.
     */
    public void userLoginToOthersDevice(final String deviceAddress, final String userId)
    {
        if( getActiveDevice() != null && getActiveDevice().getAddress().equals(deviceAddress) ){
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if( activeDevice != null && activeDevice.getAddress().equals(deviceAddress)){
                        m_clientCommandManager.pushUserId(userId);
                    }
                }
            });
            // active device into login state
            getActiveDevice().onBusinessLogicConnected();
            // clear attributes and stop everything
            getClientCommandManager().clearUserData();
        }
    }

    /**
     * The address is stored as obj so that stopConnectTimeTickOn and timeoutConnectTickNow can
     * target this device's timer; Handler matches obj by identity, so they only find it when given
     * the same String instance.
     */
    private void startConnectTimeTickOn(String deviceAddress)
    {
        Message msg = m_mainThreadHandler.obtainMessage(MSG_ON_MAIN_CONNECT_TIMEOUT, deviceAddress);
        m_mainThreadHandler.sendMessageDelayed(msg, DEFAULT_CONNECT_TIME);
    }

    protected void stopConnectTimeTickOn(String deviceAddress)
    {
        m_mainThreadHandler.removeMessages(MSG_ON_MAIN_CONNECT_TIMEOUT, deviceAddress);
    }

    /**
     * Fires the timeout at once, but only when one is pending for that address; with none pending
     * the call has no effect.
     */
    protected void timeoutConnectTickNow(final String deviceAddress)
    {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (m_mainThreadHandler.hasMessages(MSG_ON_MAIN_CONNECT_TIMEOUT, deviceAddress)) {
                    m_mainThreadHandler.removeMessages(MSG_ON_MAIN_CONNECT_TIMEOUT, deviceAddress);
                    Message msg = m_mainThreadHandler.obtainMessage(MSG_ON_MAIN_CONNECT_TIMEOUT, deviceAddress);
                    m_mainThreadHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Removes connect timers for every address, whatever their obj.
     */
    protected void stopAllConnectTimeTickOn()
    {
        m_mainThreadHandler.removeMessages(MSG_ON_MAIN_CONNECT_TIMEOUT);
    }

//======================================================================
//************************* 6.消息处理服务 *****************************
    //=======================CHAR 超时处理=========================

    private void resetChar1NotifyTimeoutWatcher()
    {
        // Any pending copy is removed first so that only one release timer exists; each new
        // multi-packet acknowledgement restarts the 500 ms wait.
        stopChar1NotifyTimeoutWatcher();
        Message requestTimeout = mBleHandler.obtainMessage(MSG_ON_BLE_CHAR1_NOTIFY_TIMEOUT);
        mBleHandler.sendMessageDelayed(requestTimeout, RECEIVE_CHAR1_NOTIFY_TIMEOUT);
    }

    private void stopChar1NotifyTimeoutWatcher()
    {
        mBleHandler.removeMessages(MSG_ON_BLE_CHAR1_NOTIFY_TIMEOUT);
    }

//===========================请求超时处理==========================

    private void stopRequestTimeoutWatcher()
    {
        // Matches the message carrying curBLERequest, so it must run before that field changes;
        // completeCurRequest calls it before nulling the field.
        mBleHandler.removeMessages(MSG_ON_BLE_REQUEST_TIMEOUT, curBLERequest);
    }

    private void resetRequestTimeoutWatcher()
    {
        // Replacing the timer means a multi-packet response keeps its request alive as long as
        // packets arrive less than 1000 ms apart.
        stopRequestTimeoutWatcher();

        Message requestTimeout = mBleHandler.obtainMessage(MSG_ON_BLE_REQUEST_TIMEOUT, curBLERequest);
        mBleHandler.sendMessageDelayed(requestTimeout, RECEIVE_REQUEST_TIME);
    }

    /**
     * Called after a matched response has been handed to curBLERequest. A complete request cancels
     * its timer, frees the slot and lets the next one go; a request whose current round is done
     * but which still has data to send is sent again for the next part. In any other state nothing
     * happens, and the running timer keeps waiting for further responses.
     */
    private void completeCurRequest()
    {
        if( curBLERequest.isRequestCompleted() )
        {
            stopRequestTimeoutWatcher();
            curBLERequest = null;

            Logger.t(TAG).d("[completeCurRequest] : finished cur ble request");
            tryToSendRequest();
        }else if(curBLERequest.isRequestSendAndReceiveCompleted() &&
                 !curBLERequest.isAllDataSent() ){
            Logger.t(TAG).d("[completeCurRequest] : continues send cur request");
            internalSendBLERequest(curBLERequest);
        }
    }

    //==========================命令请求队列发送处理=============================


    private void tryToSendRequest()
    {
        // Runs on the BLE thread. Nothing is sent while a char1 acknowledgement is outstanding or
        // another request is in flight, which keeps exactly one request on the link;
        // onCharacteristicWrite or the 500 ms timer calls this again once the hold ends.
        runOnBleThread(new Runnable() {
            @Override
            public void run() {
                if(inNotificationChar1) return;
                if(curBLERequest != null) return;
                curBLERequest = mRequestQueue.poll();
                if(curBLERequest == null) return;

                Logger.t(TAG).d("[TryToSendRequest] "+ curBLERequest);
                internalSendBLERequest(curBLERequest);
            }
        });
    }

    /**
     * Checks in order that the request targets the current active device, that the device holds
     * state flag 16 and, for user commands, state flag 32, and then starts the read or write. Any
     * failure fails the current request and calls tryToSendRequest, which on this thread runs
     * inline, so a queue of failing requests is drained one after another. Success sets the
     * request state to 2 and starts its 1000 ms timer.
     */
    private void internalSendBLERequest(AIBLERequest bLERequest)
    {
        if( bLERequest == null) {
            return;
        }
        boolean ok = (bLERequest.bleDevice == activeDevice);
        if( !ok ){
            Logger.t(TAG).d("[internalSendBLERequest] bLERequest.bleDevice != activeDevice");
        }

        if( ok )
        {
            ok = (activeDevice != null && activeDevice.mConnectStatus.containState(16));
        }
        if( !ok ){
            Logger.t(TAG).d("[internalSendBLERequest]activeDevice != null && activeDevice.mConnectStatus.containState(DEVICE_STATE_CONNECTED)");
        }

        if( ok && bLERequest.userCommand )
        {
            ok = (activeDevice != null && activeDevice.mConnectStatus.containState(32));
        }
        if( !ok ){
            Logger.t(TAG).d("[internalSendBLERequest]activeDevice != null && activeDevice.mConnectStatus.containState(DEVICE_STATE_READYFORUSER)");
        }

        if( ok )
        {
            // Switches on curBLERequest.type; both callers pass curBLERequest itself, so this is
            // the same request as bLERequest.
            switch(curBLERequest.type)
            {
                case READ: ok = doReadCharacteristicRequest(bLERequest); break;
                case WRITE: ok = doWriteCharacteristicRequest(bLERequest); break;
                // Other types leave ok true without any GATT operation, so such a request counts
                // as sent and then waits for a response or its timeout.
                default: break;
            }
        }

        if( !ok )
        {
            Logger.t(TAG).d("final send failed....");
        }

        if( ok )
        {
            Logger.t(TAG).d("[TryToSendRequest] : sent successfully");

            curBLERequest.resetRequestStateTo(2);
            resetRequestTimeoutWatcher();
        }else{

            Logger.t(TAG).d("[TryToSendRequest] : sent failed");

            if( this.curBLERequest != null ) {

                this.curBLERequest.completeWithError();
                this.curBLERequest = null;
            }
            // recursive call
            tryToSendRequest();
        }
    }

    /**
     * Returns false when the request has no device or the characteristic is not among the device's
     * active services; otherwise returns whether the GATT read was started, and the answer comes
     * back in onCharacteristicRead.
     */
    private boolean doReadCharacteristicRequest(AIBLERequest FinalRequest)
    {
        AIBLEDevice connectedDevice = FinalRequest.bleDevice;
        if( connectedDevice == null) {
            return false;
        }

        BluetoothGattCharacteristic targetCharacteristic =
                connectedDevice.activeCharacteristicOnService(FinalRequest.serviceIdentifier, FinalRequest.characteristicIdentifier);

        if( targetCharacteristic == null ) {
            return false;
        }

        return connectedDevice.readCharacteristic(targetCharacteristic);
    }

    /**
     * Also requires flag 16 on the request's own device. getWroteValue is called again for every
     * continuation round that completeCurRequest starts, and its bytes are set on the
     * characteristic just before the write.
     */
    private boolean doWriteCharacteristicRequest(AIBLERequest FinalRequest)
    {
        AIBLEDevice connectedDevice = FinalRequest.bleDevice;
        if( connectedDevice == null) {
            return false;
        }

        if( !(connectedDevice.mConnectStatus.containState(16) ) )
        {

            return false;
        }

        BluetoothGattCharacteristic targetCharacteristic =
                connectedDevice.activeCharacteristicOnService(FinalRequest.serviceIdentifier, FinalRequest.characteristicIdentifier);

        if( targetCharacteristic == null ) {
            return false;
        }

        targetCharacteristic.setValue(FinalRequest.getWroteValue());

        AIBLETools.printCharData(TAG, "[doWriteCharacteristicRequest] char uuid: "+targetCharacteristic.getUuid()+" (char WriteType:" + targetCharacteristic.getWriteType() +") | data:", targetCharacteristic.getValue());

        return connectedDevice.writeCharacteristic(targetCharacteristic);
    }

    /**
     * Callable from any thread: the device checks run on the caller and the queue insert on the
     * BLE thread. true means accepted into the queue, not sent; a null device or one without flag
     * 16 is refused with false and the request is never queued or completed.
     */
    public boolean enqueue(final AIBLERequest bLERequest)
    {
        AIBLEDevice connectedDevice = bLERequest.bleDevice;

        Log.d(TAG, "[enqueue ble request] device:" + connectedDevice);
        if( connectedDevice == null) {
            return false;
        }

        Log.d(TAG, "[enqueue ble request] device is ready for request?:" + connectedDevice.mConnectStatus.containState(16));
        if( !(connectedDevice.mConnectStatus.containState(16) ) )
        {
            return false;
        }

        runOnBleThread(new Runnable() {
            @Override
            public void run() {
                mRequestQueue.add(bLERequest);
                tryToSendRequest();
            }
        });
        return true;
    }

    //======================================================================
    //************************* 7.服务响应命令 ***************************

    private void onReceiveServerCommand(int commandId, byte[] data)
    {
        // Only command id 1 is handled. Its result is true when data is present and
        // getUIntValue(data, 5, 1) equals 1. The listener registered for id 1 receives the event
        // on the main thread and must implement AIBLEIRLearnedListener, otherwise the cast throws
        // ClassCastException.
        if(commandId == 1)
        {
            final boolean finalResult = (data != null && AIBLETools.getUIntValue(data, 5, 1) == 1);
            final AIBLEIRLearnedListener irLearnStatusListener = (AIBLEIRLearnedListener) m_commandManager.getServerCommandListener(commandId);
            if(irLearnStatusListener != null)
            {
                m_mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if( irLearnStatusListener != null )
                        {
                            irLearnStatusListener.onEvent(AIBLEIRLearnedListener.IrLearnedEvent.newEvent(finalResult));
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores one listener per command id in m_commandManager; onReceiveServerCommand reads id 1
     * back.
     */
    public void registerServerCommandListener(Integer commandId, AIBLEListener m_serverCommandListener)
    {
        m_commandManager.setServerCommandListener(commandId, m_serverCommandListener);
    }

    //======================================================================
    //************************* 8.检查手机蓝牙状态 ***************************

    public final boolean checkBLERuntimeState(){
        // A connected device (flag 24) or a running scan that has results counts as fine. A
        // running scan with no results checks the adapter, location permission and BLE support in
        // turn and reports the first failure to the delegate on the main thread; with no scan
        // running, a new one is queued. Every path returns true.
        if(hasConnectedDevice()){
            return true;
        }

        if(isInScan()) {
            if(hasScanResults()){
                return true;
            }
            if(isBluetoothIsOn()){
                if(isLocationEnabledForScanning_byRuntimePermissions()){
                    if(isBleSupported())
                        return true;
                    else
                        m_mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                m_managerDelegate.bleIsNotSupported();
                            }
                        });
                }else{
                    m_mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            m_managerDelegate.locationPermissionIsDisabledForBLE();
                        }
                    });
                }
            }else{
                m_mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_managerDelegate.bleIsNotOpen();
                    }
                });
            }
        }else{
            // restart scan
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    autoScanAndConnect();
                }
            });
        }

        return true;
    }

    public final boolean checkBLEForUse(){
        // Checks BLE support, adapter power and location permission in that order, reporting only
        // the first failing check to the delegate; returns true only when all three pass.
        if(isBleSupported()){//蓝牙支持
            if(isBluetoothIsOn()){
                if(isLocationEnabledForScanning_byRuntimePermissions()){
                    return true;
                }else{
                    m_mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            m_managerDelegate.locationPermissionIsDisabledForBLE();
                        }
                    });
                }
            }else{
                m_mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_managerDelegate.bleIsNotOpen();
                    }
                });
            }
        }else{
            m_mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    m_managerDelegate.bleIsNotSupported();
                }
            });
        }

        return false;
    }

    public void bleIsOpen()
    {
        // Ignored while the user-stop flag 32 is set; otherwise the delegate is told and auto
        // scanning starts again.
        if( m_managerState.containState(32)) return;

        m_mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                m_managerDelegate.bleIsOpen();
            }
        });
        autoScanAndConnect();
    }

    public void bleIsClosed()
    {
        // The state is reset to 1 before teardown, and checkBLEForUse then reports the first
        // failing check to the delegate.
        m_managerState.resetTo(1);
        clear();
        checkBLEForUse();
    }

    private boolean isActiveBluetoothGatt(BluetoothGatt gatt)
    {
        // Every GATT callback uses this to decide whether it concerns the active device; with no
        // active device the answer is always false.
        return activeDevice != null && activeDevice.isBluetoothGatt(gatt);
    }

    public final boolean hasConnectedDevice()
    {
        return (activeDevice != null && activeDevice.mConnectStatus.containState(24) );
    }

    public final boolean hasMyConnectedDevice()
    {
        return ( activeDevice != null && activeDevice.mConnectStatus.containState(32) );
    }

    public final boolean isInScan() {
        return m_managerState.containState(4);
    }

    /**
     * Used by checkBLERuntimeState: a running scan that has found any device is not reported as a
     * problem.
     */
    private final boolean hasScanResults() {
        return this.m_scanManager.getAllScanDevice().size() != 0;
    }

    public final boolean isBluetoothIsOn() {
        // A missing adapter counts as off.
        return m_adaptor != null && m_adaptor.isEnabled();
    }

    public final boolean isBleSupported() {
        return m_context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public final boolean isLocationEnabledForScanning_byOsServices() {
        return AIUtils.DeviceUtils.isLocationEnabledForScanning_byOsServices(getApplicationContext());
    }

    public final boolean isLocationEnabledForScanning_byRuntimePermissions() {
        return AIUtils.DeviceUtils.isLocationEnabledForScanning_byRuntimePermissions(getApplicationContext());
    }

    public final boolean isLocationEnabledForScanning_byManifestPermissions() {
        return AIUtils.DeviceUtils.isLocationEnabledForScanning_byManifestPermissions(getApplicationContext());
    }

    public final boolean isLocationEnabledForScanning() {
        return AIUtils.DeviceUtils.isLocationEnabledForScanning(getApplicationContext());
    }

    //======================================================================
    //************************* 9.Getter ****************************

    public  AIBLEActiveDeviceAttributes getActiveDeviceAttributes() { return m_activeDeviceAttributes; }

    public AIBLEClientCommandManager getClientCommandManager(){ return m_clientCommandManager; }

    public AIBLEDevice getActiveDevice() {
        return activeDevice;
    }

    /**
     * All handlers in this one callback sort GATTs by comparing them with activeDevice or looking
     * them up in the tentative map, so the same instance serves every device.
     */
    public BluetoothGattCallback getGattCallback(){return mGattCallback;}

    /** application context */
    public final Context getApplicationContext() {
        return this.m_context;
    }

    /** bluetooth adaptor */
    public final BluetoothAdapter getNativeAdapter() {
        return this.m_adaptor;
    }

    /** discovery observer */
    public final AIBLEDiscoveryListener getDiscoveryListener() {
        return this.m_discoveryListener;
    }

    /**
     * app delegate
     */
    public AIBLEManagerDelegate getManagerDelegate(){return m_managerDelegate;}

    //======================================================================
    //************************* 10.Setter ****************************
    /** Listeners */
    public final void setDiscoveryListener(AIBLEDiscoveryListener discoveryListener) {
        this.m_discoveryListener = discoveryListener;
    }

    /**
     * app delegate
     */
    public void setManagerDelegate(AIBLEManagerDelegate managerDelegate){this.m_managerDelegate = managerDelegate;}

    //======================================================================
    //************************* 11.BleScanManager回调 *****************************

    void onScanStarted() {
        // These scan callbacks from AIBLEScanManager keep flag 4 in step with the scanner;
        // isInScan reads it, and both failure and stop clear it.
        this.m_managerState.didEnter(4);
    }

    void onScanFailed() {
        m_managerState.didExit(4);
    }

    void onScanStopped() {
        m_managerState.didExit(4);
    }

    /**
     * Only the first sighting of an address (scanCount 1) shortens the window. Example: seen 1000
     * ms into a 5000 ms window, 4000 ms remain and min(2000, 4000) is 2000, so the window ends
     * 2000 ms from now; seen at 4200 ms, 800 ms remain, which is no shorter than the current end,
     * so nothing changes.
     */
    void onScanFoundNewDevice(String address, int scanCount)
    {
        Logger.t(TAG).e("[SCAN DEVICE][onScanFoundNewDevice]: first found:" + address);
        if (scanCount == 1) {
            long hasScanTime = System.currentTimeMillis() - autoScanAndConnectBeginTime;
            long leftScanTime = PERIODIC_SCAN_TIME - hasScanTime;
            long foundScanTime = Math.min(SCAN_TIME_AFTER_FOUND, leftScanTime);
            tryToRedoStopScanAndConnectTask(foundScanTime);
        }
    }

    /**
     * Opens tentative connections to at most the first three addresses the delegate lists, then to
     * devices already connected under the GATT server profile whose name equals
     * AIBLEConstants.DEVICE_DEFAULT_NAME ignoring case, with no limit on that second group.
     * Addresses already in the map are skipped, and nothing happens without a delegate.
     */
    private void autoConnectMyDevices()
    {
        if (m_managerDelegate != null) {
            List<String> autoConnectingDevices = m_managerDelegate.myAutoConnectedDevices();
            if (autoConnectingDevices != null && autoConnectingDevices.size() > 0) {
                for (int index = 0; index < autoConnectingDevices.size() && index < 3; ++index) {
                    String address = autoConnectingDevices.get(index);
                    if (!mAutoConnectingDeviceMap.containsKey(address)) {
                        // getRemoteDevice throws IllegalArgumentException for a malformed address,
                        // so the delegate's list has to hold valid addresses.
                        BluetoothDevice foundDevice = m_adaptor.getRemoteDevice(address);
                        AIBLEDevice newDevice = new AIBLEDevice(this, foundDevice);
                        connectTo(newDevice);

                        mAutoConnectingDeviceMap.put(foundDevice.getAddress(), newDevice);
                    }
                }
            }

            if (m_manager != null && m_adaptor != null) {
                List<BluetoothDevice> connectedDevicesOfMine = m_manager.getConnectedDevices(BluetoothProfile.GATT_SERVER);
                if (connectedDevicesOfMine != null) {
                    for (BluetoothDevice device : connectedDevicesOfMine) {
                        if (device.getName() != null && AIBLEConstants.DEVICE_DEFAULT_NAME.toLowerCase().equals(device.getName().toLowerCase())) {
                            Logger.t(TAG).e("[autoConnectMyDevices] found connected device:" + device.getAddress());
                            if (!mAutoConnectingDeviceMap.containsKey(device.getAddress())) {
                                AIBLEDevice newDevice = new AIBLEDevice(this, device);
                                mAutoConnectingDeviceMap.put(newDevice.getAddress(), newDevice);

                                connectTo(newDevice);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread at the end of a scan window. Tentative devices that are already
     * connected are merged into the scan results with their read RSSI, so they compete with
     * devices only seen by the scan. The delegate picks the winner when one is set; otherwise the
     * highest average RSSI wins.
     */
    private void autoConnectBestMatchedDeviceFromScan()
    {
        HashMap<String, AIBLEScanManager.AIBLEScanDevice> autoScanDevices = this.m_scanManager.getAllScanDevice();

        Iterator<HashMap.Entry<String, AIBLEDevice>> iterator = mAutoConnectingDeviceMap.entrySet().iterator();
        while( iterator.hasNext() )
        {
            HashMap.Entry<String, AIBLEDevice> entry = iterator.next();
            AIBLEDevice connectedDevice = entry.getValue();
            if( connectedDevice.isConnected() )
            {
                AIBLEScanManager.AIBLEScanDevice existDevice = autoScanDevices.get(entry.getKey());
                // Fallback RSSI for a connected device that has no reading yet. Example: entered
                // at -70 against a scanned device averaging -80, it wins the default comparison in
                // either iteration order.
                int rssiFromDevice = -70;
                if( connectedDevice.hasReadRssi() ){
                    rssiFromDevice = connectedDevice.getRssi();
                }
                if( existDevice == null )
                {
                    existDevice = new AIBLEScanManager.AIBLEScanDevice(connectedDevice.getBluetoothDevice(),rssiFromDevice);
                    autoScanDevices.put(connectedDevice.getAddress(), existDevice);
                }else{
                    existDevice.addToRssiLog(rssiFromDevice);
                }
            }
        }

        AIBLEScanManager.AIBLEScanDevice chosenDevice = null;

        if( m_managerDelegate != null )
        {
            ArrayList<AIBLEScanManager.AIBLEScanDevice>  autoScanDeviceList = new ArrayList<AIBLEScanManager.AIBLEScanDevice>(autoScanDevices.values());
            chosenDevice = m_managerDelegate.autoConnectedDevice(autoScanDeviceList);
        }else {
            if (!autoScanDevices.isEmpty())
            {
                Collection<AIBLEScanManager.AIBLEScanDevice> scanDevices = autoScanDevices.values();
                // pick the device with the strongest average RSSI
                for( AIBLEScanManager.AIBLEScanDevice scanDevice : scanDevices )
                {
                    // With strict less-than the earlier device wins a tie, and which one comes
                    // earlier depends on HashMap order.
                    if( chosenDevice == null || chosenDevice.getAverageRssi() < scanDevice.getAverageRssi() ){
                        chosenDevice = scanDevice;
                    }
                }
            }
        }

        if( chosenDevice  != null ) {
            Logger.t(TAG).e("[autoConnectBestMatchedDeviceFromScan]: best mathced device:" + chosenDevice.getAddress());

            // Works on a copy so the field can be cleared at once; the winner is removed from the
            // copy so it is not closed together with the rest.
            HashMap<String, AIBLEDevice> remainAutoConnectingDeviceMap = new HashMap<String, AIBLEDevice>();
            remainAutoConnectingDeviceMap.putAll(mAutoConnectingDeviceMap);

            mAutoConnectingDeviceMap.clear();
            //found best device
            AIBLEDevice bestChosenDevice = remainAutoConnectingDeviceMap.get(chosenDevice.getAddress());
            //found connected device in auto connecting queue
            if( bestChosenDevice != null )
            {
                AIBLEDevice removeDevice = bestChosenDevice;
                // remove!!! not to close
                remainAutoConnectingDeviceMap.remove(removeDevice.getAddress());
            }

            // close remain connected devices
            for( HashMap.Entry<String, AIBLEDevice> entry : remainAutoConnectingDeviceMap.entrySet() )
            {
                closeDevice(entry.getValue());
            }
            remainAutoConnectingDeviceMap.clear();

            // A winner that is already connected becomes active directly: onMainDeviceConnected is
            // called here on the main thread rather than from a GATT callback, and the connect
            // timer is armed so the notification handshake must finish within 15 s. Otherwise any
            // tentative entry for it is closed and a fresh AIBLEDevice is connected as the main
            // device.
            if( bestChosenDevice != null && bestChosenDevice.isConnected()) {
                activeDeviceIsTargeted(bestChosenDevice);

                mGattCallback.onMainDeviceConnected();
                final String deviceAddress = bestChosenDevice.getAddress();
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        startConnectTimeTickOn(deviceAddress);
                    }
                });
            }else{
                if (bestChosenDevice != null) {
                    closeDevice(bestChosenDevice);
                }

                // Built from the scan entry's BluetoothDevice, so a device that was only seen by
                // the scan can also be connected.
                AIBLEDevice newDevice = new AIBLEDevice(this, chosenDevice.getDevice());
                connectToMainDevice(newDevice);
            }
        }else{
            //rescan
            m_mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoScanAndConnect();
                }
            }, 200);
        }
    }

    /**
     * Clears the previous device's attributes and binds them to the new address, so the attributes
     * always describe the active device.
     */
    private void activeDeviceIsTargeted(AIBLEDevice newActiveDevice)
    {
        activeDevice = newActiveDevice;
        // reset
        m_activeDeviceAttributes.clear();
        m_activeDeviceAttributes.setDeviceAddress(activeDevice.getAddress());
    }

    //======================================================================
    //************************* 12.内部类 ****************************

    /**
     * BLE callback
     */
    protected abstract class BleServiceGattCallback extends BluetoothGattCallback {
        /**
         * Like every override here, it hands its work to the BLE thread. A connect goes to the
         * active device when the GATT matches, else to a tentative device, whose success may
         * shorten the scan window, and an unknown GATT is disconnected. A disconnect cancels the
         * connect timer, is routed the same way, and the GATT is then refreshed and closed whoever
         * owned it.
         */
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            Logger.t(TAG).e("[onConnectionStateChange] GATT server.gatt:"+gatt+ " | address:" + gatt.getDevice().getAddress() + " | status:" + status + "| " + "newState:" + newState);
            mBleHandler.post(new Runnable() {
                @Override
                public void run() {
                // status is not consulted; only newState decides the branch.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    String connectGATTDeviceAddress = gatt.getDevice().getAddress();
                    Logger.t(TAG).d("[CONNECTED][onConnectionStateChange]Connected to GATT address:" + connectGATTDeviceAddress);

                    //force connected ....
                    if (activeDevice != null && activeDevice.getBluetoothGatt() == null &&
                            activeDevice.getAddress().equals(connectGATTDeviceAddress))
                    {
                        // Within this branch the active device has no GATT yet, so existGatt is
                        // null and the callback's gatt is adopted, which lets
                        // isActiveBluetoothGatt match just below.
                        BluetoothGatt existGatt = activeDevice.getBluetoothGatt();

                        if( existGatt != gatt )
                        {
                            if( existGatt != null ) {
                                existGatt.disconnect();
                            }
                            activeDevice.setBluetoothGatt(gatt);
                        }
                    }
                    if (isActiveBluetoothGatt(gatt)) {
                        Logger.t(TAG).d("[CONNECTED][onConnectionStateChange]Connected device is Main device");
                        onMainDeviceConnected();
                    }else{
                        AIBLEDevice connectedAutoConnectDevice = mAutoConnectingDeviceMap.get(connectGATTDeviceAddress);
                        if( connectedAutoConnectDevice != null )
                        {
                            Logger.t(TAG).d("[CONNECTED][onConnectionStateChange]Connected device is auto connecting device");
                            connectedAutoConnectDevice.updateStatusOnConnected();
                            autoConnectingDeviceConnected(connectGATTDeviceAddress);
                        }else{
                            Logger.t(TAG).d("[CONNECTED][onConnectionStateChange]Connected device is unknown device");
                            gatt.disconnect();
                        }
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Logger.t(TAG).d("[onConnectionStateChange]Disconnected to GATT server. gatt:" + gatt + "| activeDevice:" + ( activeDevice != null? activeDevice.getBluetoothGatt() + " activeDeviceAddress:" + activeDevice.getAddress():"") + " | gatt address:" + gatt.getDevice().getAddress());
                    stopConnectTimeTickOn(gatt.getDevice().getAddress());

                    if (isActiveBluetoothGatt(gatt)) {
                        Logger.t(TAG).d("[DISCONNECTED][onConnectionStateChange]Disconnected device is unknown device:");
                        onMainDeviceDisconnected();
                    }else{
                        AIBLEDevice disconnectedAutoConnectDevice = mAutoConnectingDeviceMap.get(gatt.getDevice().getAddress());
                        if( disconnectedAutoConnectDevice != null ){
                            Logger.t(TAG).d("[DISCONNECTED][onConnectionStateChange]Disconnected device is auto connecting device");
                            disconnectedAutoConnectDevice.onDisConnected();
                        }else{
                            Logger.t(TAG).d("[DISCONNECTED][onConnectionStateChange]Disconnected device is unknown device");
                        }

                    }

                    //close and release connection
                    AIBLETools.refreshGatt(gatt);

                    try {
                        gatt.close();
                    } catch (Exception e1) {
                        // The Gatt Device must have been lost.
                    }
                }
                }
            });
        }

        /**
         * Hooks for subclasses; these default bodies do nothing, and mGattCallback overrides all
         * five of them.
         */
        protected void onActiveDeviceServicesDiscovered(BluetoothGatt gatt){

        }

        protected void onActiveDeviceServicesDiscoverFailed(){

        }

        protected void onActiveDeviceReadyForRequest(){

        }

        protected void onMainDeviceConnected(){

        }

        protected void onMainDeviceDisconnected(){

        }

        /**
         * Results for any GATT other than the active one are only logged; a status other than
         * GATT_SUCCESS counts as failure and leads to a new auto scan.
         */
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {

            mBleHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(activeDevice == null )
                    {
                        Logger.t(TAG).w("onServicesDiscovered: " + gatt + " | current gatt:null");
                        return;
                    }

                    Logger.t(TAG).d("onServicesDiscovered gatt: " + gatt +" | current gatt:"+activeDevice.getBluetoothGatt() + " | status:" + status);
                    Logger.t(TAG).d("onServicesDiscovered: myTid:" +android.os.Process.myTid() + " | thread:" + Thread.currentThread() + "| thread group" + Thread.currentThread().getThreadGroup());
                    if (isActiveBluetoothGatt(gatt)) {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            onActiveDeviceServicesDiscovered(gatt);
                        } else {
                            onActiveDeviceServicesDiscoverFailed();
                        }
                    }else{
                        Logger.t(TAG).w("onServicesDiscovered: " + gatt + " | current gatt:" + ((activeDevice != null)?activeDevice.getBluetoothGatt():""));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // The bytes are copied on the callback thread before posting, so the request receives
            // this callback's value even if the shared characteristic changes before the BLE
            // thread runs.
            final byte[] readData = characteristic.getValue();

            AIBLEDevice currentDevice = activeDevice;
            AIBLETools.printCharData(TAG, "[onCharacteristicRead] gatt: "+gatt+" | current gatt:"+(currentDevice != null ? currentDevice.getBluetoothGatt() : "null")+" | char value:", readData);

            //this requirement is about response at the same gatt
            mBleHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(activeDevice == null || !isActiveBluetoothGatt(gatt) ){
                        Logger.t(TAG).w("onCharacteristicRead: " + gatt + " | current gatt:null");
                        return;
                    }
                    // A read is accepted only if curBLERequest confirms the device, the GATT's
                    // address and the characteristic UUID; anything else is logged and dropped.
                    boolean matchedRequest = curBLERequest != null ?
                            curBLERequest.verifyCorrectResponseOnCurRequest(activeDevice, gatt.getDevice().getAddress(),
                                                                            characteristic.getUuid().toString()) : false;
                    if (matchedRequest) {
                        curBLERequest.onCharacteristicRead(gatt, characteristic, readData, status);
                        completeCurRequest();
                    }else{
                        Logger.t(TAG).w("onCharacteristicRead: " + gatt + " | Unknown characteristic read response");
                    }
                }
            });
        }

        /**
         * A write on the char1 UUID while the hold is active counts as confirmation of the
         * multi-packet acknowledgement: the hold is lifted, its timer cancelled and the queue
         * retried, and the write is not passed to curBLERequest. Other writes on the active GATT
         * go to the current request only if it confirms device, address and UUID.
         */
        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {

            mBleHandler.post(new Runnable() {
                @Override
                public void run() {
                    if( inNotificationChar1 && characteristic.getUuid().toString().equals("0000fff1-0000-1000-8000-00805f9b34fb") )
                    {
                        Logger.t(TAG).w("[onCharacteristicWrite]: on Char1 notification write");
                        inNotificationChar1 = false;
                        stopChar1NotifyTimeoutWatcher();
                        tryToSendRequest();
                    } else if(activeDevice == null || !isActiveBluetoothGatt(gatt) ){
                        Logger.t(TAG).w("[onCharacteristicWrite]: " + gatt + " | current gatt:null");
                    } else {
                        AIBLETools.printCharData(TAG, "[onCharacteristicWrite gatt]: "+ gatt + " | current gatt:" + activeDevice.getBluetoothGatt() +" | status:" + status + " | value", characteristic.getValue());

                        boolean matchedRequest = curBLERequest != null ?
                                curBLERequest.verifyCorrectResponseOnCurRequest(activeDevice, gatt.getDevice().getAddress(),
                                        characteristic.getUuid().toString()) : false;
                        if (matchedRequest) {
                            curBLERequest.onCharacteristicWrite(gatt, characteristic, status);
                            completeCurRequest();
                        } else {
                            Logger.t(TAG).w("onCharacteristicWrite: " + gatt + " | Unknown characteristic write response");
                        }
                    }

                }
            });
        }

        /**
         * The first byte (rspNumerator) decides the handling: 129 or more is a multi-packet
         * response, for which an acknowledgement is sent up to three times and requests are held
         * until its write is confirmed or 500 ms pass. A value of 255 together with the expected
         * version, type and message bytes is a command sent by the device; anything else goes to
         * the current request.
         */
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final byte[] notifiedData = characteristic.getValue();

            Log.d(TAG,"[onCharacteristicChanged]: gatt"+gatt + " | current gatt:" + ((activeDevice != null)?activeDevice.getBluetoothGatt().toString():"null"));
            AIBLETools.printCharData(TAG, "[onCharacteristicChanged] response data:", notifiedData);

            mBleHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(activeDevice == null || !isActiveBluetoothGatt(gatt) ){
                        Logger.t(TAG).w("[onCharacteristicChanged] gatt: "+gatt.toString() + " | current gatt:null");
                    } else {
                        AIBLETools.printCharData(TAG, "[onCharacteristicChanged] gatt: "+gatt.toString() + " | current gatt:" + activeDevice.getBluetoothGatt().toString() +" | char value:", notifiedData);

                        //  多包通知
                        int rspNumerator = AIBLETools.getUIntValue(notifiedData,0,1);
                        if (rspNumerator >= 129 && activeDevice != null) {
                            boolean sentOk = false;
                            for (int i = 0; i < 3; ++i) {
                                sentOk = activeDevice.notifyGattServer();
                                Logger.t(TAG).d("onCharacteristicChanged | 多包 通知是否发送成功：" + sentOk);
                                if (sentOk) {
                                    //when notification send up, start into notification state
                                    inNotificationChar1 = true;
                                    resetChar1NotifyTimeoutWatcher();
                                    break;
                                } else {
                                    try {
                                        // The sleep blocks the BLE thread, so three failed
                                        // attempts delay other queued callbacks by about 15 ms.
                                        Thread.sleep(5);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }

                        //服务器主动通知
                        int versionCode = AIBLETools.getUIntValue(notifiedData,1,1);
                        int typeID = AIBLETools.getUIntValue(notifiedData,2,1);
                        int messageID = AIBLETools.getUIntValue(notifiedData,3,1);
                        // Example: bytes 255, 7, 5, 255 when isNewEgg() is true, or 255, 6, 5, 5
                        // when it is false, go to onReceiveServerCommand; other packets starting
                        // with 255 fall through to the request path but do not re-arm its timer,
                        // since that test stops below 255.
                        if( rspNumerator == 255 &&
                                ( (AIBLEActiveDeviceAttributes.isNewEgg()  && versionCode == 7 && typeID == 5 && messageID == 255) ||
                                 (!AIBLEActiveDeviceAttributes.isNewEgg()  && versionCode == 6 && typeID == 5 && messageID == 5) ) )
                        {
                            onReceiveServerCommand(1, notifiedData);
                        }else{
                            // Unlike reads and writes, a notification is offered to the current
                            // request without any UUID check; intermediate packets (129 to 254)
                            // re-arm the 1000 ms timer before the request sees them.
                            boolean matchedRequest = curBLERequest != null;
                            if (matchedRequest) {
                                if( rspNumerator >= 129 && rspNumerator < 255 )
                                    resetRequestTimeoutWatcher();
                                curBLERequest.onCharacteristicChanged(gatt, characteristic, notifiedData);
                                completeCurRequest();
                            }else{
                                AIBLETools.printCharData(TAG, "[onCharacteristicChanged] gatt: "+gatt + " | Unknown characteristic changed response -> ", notifiedData);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Any descriptor write on the active GATT marks the device ready for requests, whatever
         * its UUID or status; the UUID test only adds a log line.
         */
        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            Logger.t(TAG).d("onDescriptorWrite. " +
                    "gatt:"+gatt + "| activeDevice:" + ((activeDevice != null)?activeDevice.getBluetoothGatt():"null") + " | status:"+status);
            
            mBleHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isActiveBluetoothGatt(gatt)) {
                        //停止连接超时判断管理计算.也就是 握手 完成才是有效连接。
                        if( "00002902-0000-1000-8000-00805f9b34fb".equals(descriptor.getUuid().toString()) )
                        {
                            Logger.t(TAG).d("onDescriptorWrite. gatt:" + gatt + "|" + activeDevice.getBluetoothGatt() + " | device is ready for request");
                        }
                        onActiveDeviceReadyForRequest();
                    }
                }
            });
        }

        /**
         * Failed RSSI reads are dropped; a successful value goes to the active device's attributes
         * or to the matching tentative device, where autoConnectBestMatchedDeviceFromScan reads
         * it.
         */
        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int currentRssi, final int currentStatus) {
            mBleHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (currentStatus == BluetoothGatt.GATT_SUCCESS) {
                        if (isActiveBluetoothGatt(gatt)) {
                            getActiveDeviceAttributes().setRssi(currentRssi);
                        } else {
                            AIBLEDevice autoConnectingDevice = mAutoConnectingDeviceMap.get(gatt.getDevice().getAddress());
                            if( autoConnectingDevice != null )
                            {
                                autoConnectingDevice.setRssi(currentRssi);
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Work already on the BLE thread runs inline and keeps its order relative to the caller; from
     * any other thread it is queued behind earlier BLE work.
     */
    private void runOnBleThread(Runnable runnable)
    {
        if (!Thread.currentThread().getName().equals(BLE_THREAD_NAME)) {
            mBleHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Runs inline on the main thread and posts otherwise, so callers on other threads cannot
     * assume the runnable has run when this returns.
     */
    void runOnUIThread(Runnable runnable)
    {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            m_mainThreadHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    //=========================工具处理===================================
    private void showScanWarningIfNeeded()
    {
        // Only logs which of the three location conditions (manifest permission, runtime
        // permission, OS location service) is missing.
        if( !isLocationEnabledForScanning() )
        {
            String manifestPermissionState = isLocationEnabledForScanning_byManifestPermissions()? "enabled":"disabled";
            String runtimePermissionState = isLocationEnabledForScanning_byRuntimePermissions()?"enabled":"disabled";
            String osServicesState = isLocationEnabledForScanning_byOsServices() ? "enabled" : "disabled";
            Logger.w
                    (
                            AIBLEManager.class.getSimpleName() + "As of Android M, in order for low energy scan results to return " +
                                    "you must have the following:\n" +
                                    "(A) android.permission.ACCESS_COARSE_LOCATION or android.permission.ACCESS_FINE_LOCATION in your AndroidManifest.xml.\n" +
                                    "(B) Runtime permissions for aforementioned location permissions as described at https://developer.android.com/training/permissions/requesting.html.\n" +
                                    "(C) Location services enabled, the same as if you go to OS settings App and enable Location.\n" +
                                    "It looks like (A) is " + manifestPermissionState +
                                    ", (B) is " + runtimePermissionState +
                                    ", and (C) is " + osServicesState +
                                    ".\n" +
                                    "Various methods like BleManager.isLocationEnabledForScanning*() overloads and BleManager.turnOnLocationWithIntent*() " +
                                    "overloads can help with this painful process.\n" +
                                    "Good luck!"
                    );
        }
    }

}
