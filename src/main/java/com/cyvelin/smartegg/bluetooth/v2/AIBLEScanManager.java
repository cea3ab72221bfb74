/*
 * Runs Bluetooth LE discovery through the adapter held by the given manager, choosing the legacy
 * LeScanCallback path before Lollipop and the BluetoothLeScanner path from Lollipop on. Single and
 * batched scan results both go through addDevice while entryLock is held. addDevice filters them
 * by name and RSSI and records a short RSSI history per device address. It reports each new
 * address and each accepted reading back to the manager and its discovery listener.
 * startScan(true) empties the map only once the platform scan has started, while clear() stops
 * scanning before emptying it.
 */
package com.cyvelin.smartegg.bluetooth.v2;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Process;

import com.cyvelin.smartegg.bluetooth.callback.AIBLEDiscoveryListener;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 蓝牙扫描管理
 */
public class AIBLEScanManager {
    static final String TAG = "AIBLEManager";

    private final AIBLEManager m_bleManager;
    /**
     * Keyed by device address and touched only while entryLock is held, since scan callbacks and
     * the public methods may run on different threads.
     */
    private final HashMap<String, AIBLEScanDevice> mScanDeviceMap = new HashMap<>();
    private final Object entryLock = new Object();

    public AIBLEScanManager(AIBLEManager manager) {
        m_bleManager = manager;
        // The legacy callback exists only before Lollipop; on newer releases it stays null and the
        // ScanCallback is built on first start instead.
        if (!AIUtils.DeviceUtils.isLollipop()) {
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, byte[] bytes) {
                    deviceFound(bluetoothDevice, rssi);
                }
            };
        }
    }

    /**
     * Goes through the full stop path, so the manager's onScanStopped fires before the map is
     * emptied.
     */
    public void clear() {
        startScan(false);
        synchronized (entryLock) {
            mScanDeviceMap.clear();
        }
    }

    private boolean isBleScanReady() {
        return m_bleManager.isBluetoothIsOn() && m_bleManager.isLocationEnabledForScanning();
    }

    /**
     * For enable=false this always returns true. For enable=true it returns false without calling
     * onScanFailed when checkBLEForUse fails, and false with onScanFailed when the platform start
     * fails.
     */
    public boolean startScan(boolean enable) {
        if (enable) {
            if (!m_bleManager.checkBLEForUse()) {
                return false;
            }
        }
        boolean started;

        if (enable) {
            if (!AIUtils.DeviceUtils.isLollipop()) {
                started = startLeScan(mLeScanCallback);
                if(!started) Logger.t(TAG).d("-------启动扫描失败-----");
            } else {
                started = startLOLLIPOPLeScan();
                if(!started) Logger.t(TAG).d("-------启动扫描(高版本)失败-----");
            }
            // Clearing only after a successful start keeps the earlier results readable when a
            // start attempt fails.
            if (started) {
                synchronized (entryLock) {
                    mScanDeviceMap.clear();
                }
                m_bleManager.onScanStarted();
            } else {
                m_bleManager.onScanFailed();
            }
        } else {
            // onScanStopped is reported before the platform scan is actually stopped, and stopping
            // reports success even if the stop call throws.
            Logger.t(TAG).d("-------结束扫描蓝牙-----");
            m_bleManager.onScanStopped();
            if (!AIUtils.DeviceUtils.isLollipop()) {
                stopLeScan(mLeScanCallback);
            } else {
                stopScan();
            }
            started = true;
        }

        return started;
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = null;

    @Deprecated
    private boolean startLeScan(BluetoothAdapter.LeScanCallback leScanCallback) {
        Logger.t(TAG).d("-------开始扫描蓝牙(低版本)-----");
        return m_bleManager.getNativeAdapter().startLeScan(leScanCallback);
    }

    @Deprecated
    private void stopLeScan(BluetoothAdapter.LeScanCallback leScanCallback) {
        Logger.t(TAG).d("-------结束扫描蓝牙(低版本)-----");
        // Any exception from the legacy stop is swallowed without logging.
        try {
            m_bleManager.getNativeAdapter().stopLeScan(leScanCallback);
        }catch (Exception e){
        }
    }

    /**
     * Built once on the first start and reused, so stopScan hands the scanner the same instance it
     * registered; on the legacy path it stays null and stopScan does nothing.
     */
    ScanCallback mScanCallback = null;


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean startLOLLIPOPLeScan() {
        Logger.t(TAG).d("-------开始扫描蓝牙(高版本)-----");
        BluetoothLeScanner leScanner = getBluetoothLeScanner();
        if (leScanner != null) {
            if (mScanCallback == null) {
                mScanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        deviceFound(result.getDevice(), result.getRssi());
                    }

                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {
                        batchDeviceFound(results);
                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        Logger.t(TAG).e("-------开始扫描蓝牙(高版本)错误-----" + "errorCode:" + errorCode);

                        // Disable Bluetooth
                        if(errorCode != 1) {
                            // For any error code other than 1, failure is reported and the adapter
                            // is power-cycled: it is disabled here, and a background thread
                            // re-enables it once the state reads STATE_OFF.
                            m_bleManager.onScanFailed();
                            if (m_bleManager.getNativeAdapter() != null) {
                                m_bleManager.getNativeAdapter().disable();

                                // Wait for Bluetooth is off Successfully
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Polls every 500 ms with no limit; an interrupt is only
                                        // printed and polling goes on, so the thread ends only
                                        // after STATE_OFF is seen.
                                        for (; ; ) {
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            if (m_bleManager.getNativeAdapter().getState() == BluetoothAdapter.STATE_OFF) {
                                                m_bleManager.m_mainThreadHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        m_bleManager.getNativeAdapter().enable();
                                                    }
                                                });
                                                break;
                                            }
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                };
            }
            // An exception from startScan is logged and the method returns false, as it does for a
            // missing scanner.
            try{
                // A null filter list reports every advertiser, and low-latency mode asks for the
                // fastest discovery.
                leScanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), mScanCallback);
            }catch(Exception e){
                Logger.t(TAG).d("start scan exception:" + e.toString());
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopScan() {
        // With no ScanCallback ever created there is nothing registered to stop, so this returns
        // at once.
        if (mScanCallback != null) {
            BluetoothLeScanner leScanner = getBluetoothLeScanner();
            if (leScanner != null) {
                try {
                    leScanner.stopScan(mScanCallback);
                }catch(Exception e){
                    Logger.t(TAG).d("stop scan exception:" + e.toString());
                }
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private BluetoothLeScanner getBluetoothLeScanner() {
        // A null adapter yields a null scanner, which makes a start return false and a stop do
        // nothing.
        return m_bleManager.getNativeAdapter() != null ? m_bleManager.getNativeAdapter().getBluetoothLeScanner() : null;
    }

    private void deviceFound(final BluetoothDevice bluetoothDevice, final int rssi) {
        synchronized (entryLock) {
            addDevice(bluetoothDevice, rssi);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void batchDeviceFound(final List<ScanResult> scanResults) {
        Logger.t(TAG).d("batchDeviceFound: myTid:" + Process.myTid() + " | thread:" + Thread.currentThread() + "| thread group" + Thread.currentThread().getThreadGroup());
        synchronized (entryLock) {
            for (ScanResult result : scanResults) {
                addDevice(result.getDevice(), result.getRssi());
            }
        }
    }

    /**
     * Callers must hold entryLock. Devices without an address or with a null or empty name are
     * dropped first.
     */
    private final void addDevice(final BluetoothDevice bluetoothDevice, final int rssi) {
        String deviceName = bluetoothDevice.getName();
        String deviceAddr = bluetoothDevice.getAddress();
        if (deviceAddr == null || deviceName == null || "".equals(deviceName)) {
            return;
        }

        // 忽略信号过弱的设备
        if (rssi <= -100) {
            return;
        }

        // Only names equal to DEVICE_DEFAULT_NAME, ignoring case, are tracked; other named devices
        // are skipped without any callback.
        if (AIBLEConstants.DEVICE_DEFAULT_NAME.toLowerCase().equals(deviceName.toLowerCase())) {
            final AIBLEScanDevice scanDevice = mScanDeviceMap.get(deviceAddr);
            if (scanDevice != null) {
                scanDevice.addToRssiLog(rssi);
            } else {
                // On a first sighting the entry is created, and the manager gets the address with
                // the new map size, e.g. 3 after the third distinct address.
                AIBLEScanDevice newDeviceResult = new AIBLEScanDevice(bluetoothDevice, rssi);
                mScanDeviceMap.put(deviceAddr, newDeviceResult);

                /* delegate */
                m_bleManager.onScanFoundNewDevice(deviceAddr, mScanDeviceMap.size());
            }
            // The listener fires for every accepted reading, new or repeated, and gets the raw
            // RSSI, not the average.
            if (m_bleManager.getDiscoveryListener() != null) {
                m_bleManager.getDiscoveryListener().onEvent(AIBLEDiscoveryListener.DiscoveryEvent.newEvent(deviceAddr, rssi));
            }
        }
    }

    /**
     * The copy is shallow: it shares the AIBLEScanDevice objects, so their RSSI logs keep changing
     * after it is returned.
     */
    public HashMap<String, AIBLEScanDevice> getAllScanDevice() {
        HashMap<String, AIBLEScanDevice> copy = new HashMap<>();
        synchronized (entryLock) {
            copy.putAll(mScanDeviceMap);
        }
        return copy;
    }

    /**
     * Holds one device with a rolling window of its latest RSSI readings, guarded by the list's
     * own monitor.
     */
    public static class AIBLEScanDevice {
        private final BluetoothDevice mDevice;
        private LinkedList<Integer> mRssiLog = new LinkedList<>();

        public AIBLEScanDevice(final BluetoothDevice device, int rssi) {
            this.mDevice = device;
            addToRssiLog(rssi);
        }

        static final int MAX_RSSI_LOG_SIZE = 5;

        /**
         * A sixth reading drops the oldest; after -60, -62, -64, -66, -68, -70 the log holds -62
         * through -70.
         */
        public void addToRssiLog(final int rssi) {
            synchronized (mRssiLog) {
                if (mRssiLog.size() >= MAX_RSSI_LOG_SIZE) {
                    mRssiLog.removeFirst();
                }

                mRssiLog.add(rssi);
            }
        }

        /**
         * Integer division truncates toward zero, so readings -60 and -63 give -123/2 = -61. An
         * empty log gives 0, though the constructor always adds one reading.
         */
        public int getAverageRssi() {
            int sum = 0;
            int count;
            synchronized (mRssiLog) {
                count = mRssiLog.size();
                for (Iterator<Integer> iterator = mRssiLog.iterator(); iterator.hasNext(); ) {
                    int t = iterator.next();
                    sum += t;
                }
            }
            if (count > 0) {
                return sum / count;
            }
            return 0;
        }

        public String getAddress() {
            return mDevice.getAddress();
        }

        public BluetoothDevice getDevice() {
            return mDevice;
        }

        @Override
        public String toString() {
            return getClass().getName() + ", mAddress:" + getAddress() + ", avRssi:" + getAverageRssi();
        }
    }
}
