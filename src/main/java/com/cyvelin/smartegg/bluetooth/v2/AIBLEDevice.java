/*
 * Wraps one BluetoothDevice and its GATT connection, and tracks connection progress as numeric
 * states in an AIBLEDeviceState. connect() opens the GATT with the manager's shared callback.
 * onConnected records state 16 and posts service discovery to the main thread. loadServicesFrom
 * then caches the general and battery characteristics, and onBusinessLogicConnected records state
 * 32 and starts the manager's read task plus a once-a-second RSSI poll. disconnect, close and
 * onDisConnected reset the state and stop polling, and all timed work goes through the manager's
 * main-thread handler.
 */
package com.cyvelin.smartegg.bluetooth.v2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import com.cyvelin.smartegg.bluetooth.bluetooth.AIBLEDeviceState;
import com.cyvelin.smartegg.bluetooth.general.CustomObjectNull;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.UUID;

public class AIBLEDevice implements CustomObjectNull {
    public static final String TAG = "AIBLEManager";
    /**
     * Sentinel meaning no RSSI has been read yet; hasReadRssi compares against it and close()
     * restores it.
     */
    private static final int INVALID_RSSI = Integer.MAX_VALUE;

    private final AIBLEManager m_manager;
    private BluetoothGatt m_gatt;
    private BluetoothDevice m_nativeDevice;
    private int m_rssi = INVALID_RSSI;

    /**
     * Service UUID string to (characteristic UUID string to characteristic). It is filled only by
     * loadServicesFrom and cleared on disconnect or close, so lookups return null until discovery
     * has been loaded again.
     */
    private HashMap<String, HashMap<String, BluetoothGattCharacteristic>> mServices;

    // flag for identify which BLE connection a gatt belong to.
    // it's set when BLE Connection enter state CONNECTED.
    public String bleConnectionIdentifier;

    // Bluetooth Connect Status;
    public AIBLEDeviceState mConnectStatus;

    public AIBLEDevice(AIBLEManager manager, BluetoothDevice device) {
        m_manager = manager;
        m_nativeDevice = device;
        mConnectStatus = new AIBLEDeviceState();
    }

    public AIBLEManager getManager() {
        if (isNull()) {
            return AIBLEManager.s_instance;
        }
        return m_manager;
    }

    public void onBusinessLogicConnected() {
        Logger.t(AIBLEDevice.TAG).i("[onBusinessLogicConnected] address:" + getAddress());
        // Must come before startReadRssiTask, which returns at once unless state 32 is present.
        mConnectStatus.didEnter(32);
        m_manager.getClientCommandManager().beginDeviceReadTask();
        startReadRssiTask();
    }

    public void updateStatusOnConnected() {
        mConnectStatus.didEnter(16);
        // Address, a dash and the current epoch milliseconds, so each new connection to the same
        // device gets a distinct tag; onDisConnected clears it to an empty string.
        bleConnectionIdentifier = getAddress() + "-" + System.currentTimeMillis();
        readRemoteRssi();
    }

    public void onConnected() {
        updateStatusOnConnected();
        Logger.t(AIBLEDevice.TAG).i("[onConnected] address:" + getAddress() + " going to discover service");
        // m_gatt is checked when the task runs, because it can be replaced or dropped by doConnect
        // between posting and running.
        m_manager.m_mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(m_gatt != null) m_gatt.discoverServices();
            }
        });
    }

    public void onDisConnected() {
        Logger.t(AIBLEDevice.TAG).i("[onDisConnected] address:" + getAddress());
        // State 2 replaces all earlier states, so containState(32) is false from here on and any
        // RSSI poll already queued stops at its first check.
        mConnectStatus.resetTo(2);
        bleConnectionIdentifier = "";
        if(m_gatt != null) {
            try {
                m_gatt.close();
            } catch (Exception e) {
                // A failing close is only logged, so clearing the services and stopping the poll
                // still happen.
                Logger.t(AIBLEDevice.TAG).e("[onDisConnected] address:" + getAddress() + " exception:" + e);
            }
        }
        if(mServices != null) {
            mServices.clear();
        }
        stopReadRssiTask();
    }

    public void onReadyForSendRequest() {
        Logger.t(AIBLEDevice.TAG).i("[onReadyForSendRequest] address:" + getAddress());
        mConnectStatus.didEnter(16);
    }

    //
    // process rssi;
    //
    private Runnable readRssiTask = new Runnable() {
        @Override
        public void run() {
            startReadRssiTask();
        }
    };

    private void startReadRssiTask() {
        if(!mConnectStatus.containState(32)) return;
        // Only requests a reading; the value arrives later through the GATT callback.
        readRemoteRssi();
        m_manager.m_mainThreadHandler.postDelayed(readRssiTask, 1000);
    }

    private void stopReadRssiTask(){
        // One call cancels the loop because every post uses the same readRssiTask instance.
        m_manager.m_mainThreadHandler.removeCallbacks(readRssiTask);
    }

    //
    // process connect and disconnect;
    //
    public boolean connect() {
        return doConnect(false);
    }

    private boolean doConnect(boolean autoConnect) {
        return doConnect(autoConnect, m_manager.getGattCallback());
    }

    private final boolean doConnect(boolean autoConnect, BluetoothGattCallback callback) {
        // Any previous GATT is closed and dropped first, so the device holds at most one GATT
        // object. A true return only means connectGatt produced an object; the link completes
        // later in the callback.
        mConnectStatus.resetTo(8);
        if(m_gatt != null) {
            m_gatt.close();
            m_gatt = null;
        }
        // From API 23, TRANSPORT_LE forces a Low Energy link so a dual-mode device is not reached
        // over classic Bluetooth.
        if (Build.VERSION.SDK_INT >= 23) {
            m_gatt = m_nativeDevice.connectGatt(m_manager.getApplicationContext(), autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
        } else {
            m_gatt = m_nativeDevice.connectGatt(m_manager.getApplicationContext(), autoConnect, callback);
        }
        return m_gatt != null;
    }

    public final void disconnect() {
        if(m_gatt != null) {
            m_gatt.disconnect();
        }
        // The GATT object is left open here; closing happens in onDisConnected or close().
        mConnectStatus.resetTo(4);
        stopReadRssiTask();
    }

    public void close() {
        if(m_gatt != null) {
            m_gatt.disconnect();
            // Runs AIBLETools.refreshGatt on the still-open GATT, between disconnect and close.
            AIBLETools.refreshGatt(m_gatt);
            m_gatt.close();
        }
        if(mServices != null) {
            mServices.clear();
        }
        m_rssi = INVALID_RSSI;
        stopReadRssiTask();
        mConnectStatus.resetTo(64);
    }

    /**
     * send notify to gatt server through BLE
     * by writing 0x01 to channel 1 of the general service.
     */
    public boolean notifyGattServer(){
        // Returns false until loadServicesFrom has cached the general service with channel 1. True
        // means the unacknowledged write was handed to the stack.
        if(this.mServices == null)
            return false;

        HashMap<String, BluetoothGattCharacteristic> generalService =
                this.mServices.get(AIBLEConstants.GENERAL_SERVICE);
        if(generalService == null)
            return false;

        BluetoothGattCharacteristic characteristic =
                generalService.get(AIBLEConstants.GENERAL_SERVICE_CH1);
        if(characteristic == null)
            return false;
        byte[] value = new byte[1];
        value[0] = (byte)(0x01);
        characteristic.setValue(value);
        return writeCharacteristic(characteristic);
    }

    //
    // process read write function. return fast, do not block;
    //
    public final boolean readCharacteristic(BluetoothGattCharacteristic characteristic){
        // Asynchronous: true only means the read was queued, and the value comes back in the GATT
        // callback.
        if(m_gatt == null || characteristic == null) {
            return false;
        }
        return m_gatt.readCharacteristic(characteristic);
    }

    public final boolean setCharValue(BluetoothGattCharacteristic characteristic, byte[] value){
        if(characteristic != null) {
            // Only stores the bytes locally; writeCharacteristic must follow to send them.
            return characteristic.setValue(value);
        } else {
            return false;
        }
    }

    public final boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if(m_gatt == null || characteristic == null) {
            return false;
        }
        // Overrides the characteristic's write type, so every write from this class goes out
        // without a response.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return m_gatt.writeCharacteristic(characteristic);
    }

    private boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if(m_gatt == null || characteristic == null)
            return false;
        // First enables local delivery, then writes the configuration descriptor so the peripheral
        // starts sending. If the descriptor is absent, only the local result is returned.
        boolean result = m_gatt.setCharacteristicNotification(characteristic, enable);
        if(result) {
            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(AIBLEConstants.NOTIFY_DESCRIPTER_UUID));
            if(clientConfig != null) {
                clientConfig.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                result = m_gatt.writeDescriptor(clientConfig);
            }
        }
        return result;
    }

    public final boolean readRemoteRssi() {
        if(m_gatt == null) {
            return false;
        }
        return m_gatt.readRemoteRssi();
    }

    public final boolean refreshGatt() {
        if(m_gatt != null) {
            AIBLETools.refreshGatt(m_gatt);
        }
        return false;
    }

    /*
     * function that aid AIBLE Tool to make decisions
     */
    public final boolean isGattNull() {
        return m_gatt == null;
    }

    /*
     * function that aid AIBLE Connection to make decisions
     */
    public boolean enableGeneralNotify(boolean enable) {
        // Needs a successful loadServicesFrom first; any missing level of the cache yields false.
        if(mServices == null) return false;
        HashMap<String, BluetoothGattCharacteristic> generalService = mServices.get(AIBLEConstants.GENERAL_SERVICE);
        if(generalService == null) return false;
        BluetoothGattCharacteristic ch1 = generalService.get(AIBLEConstants.GENERAL_SERVICE_CH1);
        if(ch1 == null) return false;
        return setCharacteristicNotification(ch1, enable);
    }

    public boolean loadServicesFrom(BluetoothGatt gatt) {
        // load all services;
        if(m_gatt != gatt) return false;
        if(mServices != null) {
            // The cache is emptied before validation. If only the battery check fails, the general
            // service stays cached while false is returned.
            mServices.clear();
        } else {
            mServices = new HashMap<String, HashMap<String, BluetoothGattCharacteristic>>();
        }
        BluetoothGattService generalService = gatt.getService(UUID.fromString(AIBLEConstants.GENERAL_SERVICE));
        if(generalService != null) {
            HashMap<String, BluetoothGattCharacteristic> generalCharacteristics = new HashMap<String, BluetoothGattCharacteristic>();
            for(BluetoothGattCharacteristic characteristic : generalService.getCharacteristics()) {
                generalCharacteristics.put(characteristic.getUuid().toString(), characteristic);
            }
            // Characteristics with a repeated UUID collapse into one map entry and would lower
            // this count.
            if(generalCharacteristics.size()!=15) return false;
            mServices.put(AIBLEConstants.GENERAL_SERVICE, generalCharacteristics);
            BluetoothGattService batteryService = gatt.getService(UUID.fromString(AIBLEConstants.BATTERY_SERVICE));
            if(batteryService != null) {
                HashMap<String, BluetoothGattCharacteristic> batteryCharacteristics = new HashMap<String, BluetoothGattCharacteristic>();
                for(BluetoothGattCharacteristic characteristic : batteryService.getCharacteristics()) {
                    batteryCharacteristics.put(characteristic.getUuid().toString(), characteristic);
                }
                if(batteryCharacteristics.size()!=1) return false;
                mServices.put(AIBLEConstants.BATTERY_SERVICE, batteryCharacteristics);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isReadyForUser() {
        // Both 16 and 32 must be present; isConnected checks 16 alone.
        return mConnectStatus.containState(32) && mConnectStatus.containState(16);
    }

    public boolean isConnected() {
        return mConnectStatus.containState(16);
    }

    public BluetoothGattCharacteristic activeCharacteristicOnService(String serviceUuid, String characteristicUuid) {
        // Returns null while no GATT exists, before services are loaded, or for an unknown UUID.
        // Keys must be lowercase UUID strings.
        if(m_gatt != null && mServices != null) {
            HashMap<String, BluetoothGattCharacteristic> characteristics = mServices.get(serviceUuid);
            if(characteristics == null) return null;
            return characteristics.get(characteristicUuid);
        }
        return null;
    }

    //
    // getter and setter
    //
    public boolean hasReadRssi() {
        return m_rssi != INVALID_RSSI;
    }
    public final int getRssi() {
        return m_rssi;
    }
    public final void setRssi(int rssi) {
        m_rssi = rssi;
    }

    public BluetoothGatt getBluetoothGatt() {
        return m_gatt;
    }
    public void setBluetoothGatt(BluetoothGatt gatt) {
        m_gatt = gatt;
    }
    public BluetoothDevice getBluetoothDevice() {
        return m_nativeDevice;
    }

    public String getAddress() {
        return m_nativeDevice.getAddress();
    }

    public boolean isBluetoothGatt(BluetoothGatt gatt) {
        // Reference comparison, used to match callback GATT objects to this device.
        return m_gatt == gatt;
    }

    @Override
    public boolean isNull() {
        return this == null;
    }
}
