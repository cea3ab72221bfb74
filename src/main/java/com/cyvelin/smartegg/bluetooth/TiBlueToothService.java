/*
 * Runs the Android service that owns the app's single BluetoothGatt connection and passes GATT
 * reads, writes and notification settings through a request queue. Callers build bleRequest
 * objects and add them to procQueue under a shared lock. A worker thread started in initialize
 * drains that queue one request at a time. For blocking requests the worker issues the GATT call
 * and spins until a GattCallback clears the blocking flag, while the caller spins on
 * pollForStatusofRequest. The callbacks also forward connection, discovery, notification and
 * battery events to listeners, BluetoothConnectManager, BluetoothUtils and BlueToothConfig, and
 * send broadcast intents. initialize must run before any queued call, because it creates both
 * queues and sets the static instance.
 */
package com.cyvelin.smartegg.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cyvelin.smartegg.utils.ElectricityCompute;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TiBlueToothService extends Service {
    static final String TAG = "TiBlueToothService";
    /**
     * Shared limit. While a request is current, executeQueue raises its curTimeout by 10 on each
     * pass and marks it timed out once curTimeout passes this value, which takes 21 passes of
     * about 10 ms each.
     */
    public static final int GATT_TIMEOUT = 200;
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBtAdapter = null;
    private BluetoothGatt mBluetoothGatt = null;
    private String mBluetoothDeviceAddress = "";
    /**
     * True while the worker thread waits inside a sendBlocking* call for the matching GATT
     * callback. unlockBlockingThread clears it, and checkGatt refuses new operations while it is
     * set.
     */
    private volatile boolean blocking = false;
    /**
     * GATT status code from the last callback that released a blocking wait; the sendBlocking*
     * methods return it.
     */
    private volatile int lastGattStatus = 0;
    /**
     * The one blocking request the worker is serving. The queue does not advance until
     * pollForStatusofRequest or the timeout in executeQueue sets this back to null.
     */
    private volatile bleRequest curBleRequest = null;
    /**
     * Pending requests in arrival order, guarded by lock; stays null until initialize runs.
     */
    private volatile LinkedList<bleRequest> procQueue;
    /**
     * Non-blocking writes already sent and waiting for their read or write callback, which finds
     * them by characteristic reference.
     */
    private volatile LinkedList<bleRequest> nonBlockQueue;

    boolean hasInitialized = false;
    public boolean isScaningBle = false;
    /**
     * Guards procQueue, nonBlockQueue and curBleRequest across the worker thread, caller threads
     * and GATT callbacks.
     */
    private final Lock lock = new ReentrantLock();
    boolean isCancelPair = false;
    private static final int STATE_UNPAIR = 0;
    private static final int STATE_PAIRING = 1;
    private static final int STATE_PAIRED = 2;
    /**
     * Written only by the bond-state branch of blePairReceiver.
     */
    private int mPairState = STATE_UNPAIR;
    /**
     * Set by connect and connectAfterPair; blePairReceiver confirms pairing requests only for this
     * address.
     */
    private volatile String mPairingAddress = null;
    /**
     * Set in onDestroy to end the worker loop started by initialize.
     */
    private volatile boolean mQueueWorkerStopped = false;

    /**
     * One queued GATT operation. status is volatile because the worker thread writes it while the
     * caller thread polls it.
     */
    public class bleRequest {
        public volatile bleRequestStatus status;
        public BluetoothGattCharacteristic characteristic;
        public boolean notifyenable;
        /**
         * timeout is set to GATT_TIMEOUT when zero; curTimeout is the age counter executeQueue
         * raises while the request is current.
         */
        public int timeout, curTimeout;
        public int id;
        public bleRequestOperation operation;
    }

    /**
     * A bleRequest starts as not_queued, becomes processing when sent, then ends as done, timeout
     * or failed; no_such_request is only an answer from pollForStatusofRequest.
     */
    public enum bleRequestStatus{
        not_queued, queued, processing, timeout, done, no_such_request, failed
    }

    /**
     * The Blocking kinds run one at a time through curBleRequest, and wr is tracked in
     * nonBlockQueue; nsBlocking sets notification on or off.
     */
    public enum bleRequestOperation{
        wrBlocking, wr, rdBlocking, rd, nsBlocking
    }

    /**
     * Set by initialize; the static getters return null before that.
     */
    private static TiBlueToothService mThis = null;
    Handler mHandler = null;

    public static final String ACTION_GATT_CONNECTED = "com.aicotech.smartegg.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.aicotech.smartegg.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.aicotech.smartegg.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_NOTIFY = "com.aicotech.smartegg.ACTION_DATA_NOTIFY";
    public static final String ACTION_DATA_WRITE = "com.aicotech.smartegg.ACTION_DATA_WRITE";
    public static final String ACTION_DATA_READ = "com.aicotech.smartegg.ACTION_DATA_READ";
    public static final String ACTION_DATA_RSSI = "com.aicotech.smartegg.ACTION_RSSI";
    public static final String EXTRA_DATA = "com.aicotech.smartegg.EXTRA_DATA";
    public static final String EXTRA_UUID = "com.aicotech.smartegg.EXTRA_UUID";
    public static final String EXTRA_STATUS = "com.aicotech.smartegg.EXTRA_STATUS";
    public static final String EXTRA_ADDRESS = "com.aicotech.smartegg.EXTRA_ADDRESS";


    /**
     * Copy-on-write, so GATT callbacks can iterate over it while other threads register or
     * unregister.
     */
    List<BleStateListener> bleStateListeners = new CopyOnWriteArrayList<>();

    /**
     * Registering the same listener twice has no effect.
     */
    public void register(BleStateListener bleStateListener) {
        if (!bleStateListeners.contains(bleStateListener)) {
            bleStateListeners.add(bleStateListener);
        }
    }

    /**
     * A null listener is ignored.
     */
    public void unregister(BleStateListener bleStateListener) {
        if (bleStateListener == null) {
            return;
        }

        if (bleStateListeners.contains(bleStateListener)) {
            bleStateListeners.remove(bleStateListener);
        }
    }

    public BluetoothAdapter getBleAdapter() {
        return mBtAdapter;
    }

    /**
     * Turns on notifications for SmartEgg.Channel_1 directly on the GATT object, outside the
     * request queue and the blocking flag. It then writes the enable value to the client
     * characteristic configuration descriptor, and the reply arrives in onDescriptorWrite. Does
     * nothing without a GATT object or when Channel_1 is unset.
     */
    public void enableNotify() {
        if (mBluetoothGatt == null) return;

        if (SmartEgg.Channel_1 != null) {
            mBluetoothGatt.setCharacteristicNotification(SmartEgg.Channel_1, true);
            BluetoothGattDescriptor descriptor = SmartEgg.Channel_1.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * Unqueued variant that goes through the static getBtGatt rather than the field, so mThis must
     * already be set. If the characteristic has no configuration descriptor, only the local
     * notification flag changes.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled, String extra) {
        getBtGatt().setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor == null) return;
        // Writes the value that matches the flag
        descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        getBtGatt().writeDescriptor(descriptor);
    }

    /**
     * Handles the pairing, discovery and bond broadcasts registered in initialize.
     */
    private BroadcastReceiver blePairReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                try {
                    // Confirms pairing only for the device this service is connecting to; requests
                    // from other devices are left alone.
                    if (device != null && device.getAddress().equals(mPairingAddress)) {
                        ClsUtils.BtSetPairingConfirmation(device.getClass(), device);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Found devices are ignored here
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Copies the system bond state into mPairState.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        mPairState = STATE_PAIRING;
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        mPairState = STATE_PAIRED;
                        break;
                    case BluetoothDevice.BOND_NONE:
                        mPairState = STATE_UNPAIR;
                        break;
                    default:
                        break;
                }
            }
        }
    };


    /**
     * These callbacks run on a binder thread, not on the worker. They release the worker's
     * blocking wait, settle nonBlockQueue entries and forward events.
     */
    public BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int currentConnectFeedbackStatus,
                                            final int newState) {
            // A null field means disconnect or close already dropped the connection, so late
            // events stop here before any listener hears them.
            if(mBluetoothGatt == null){
                return;
            }

            // Listeners get the raw new state before any handling below.
            for (BleStateListener listener : bleStateListeners) {
                listener.onStateChange(newState);
            }

            BluetoothDevice device = gatt.getDevice();
            String address = device.getAddress();

            BlueToothConfig.currentConnectFeedbackStatus = currentConnectFeedbackStatus;
            Log.d("BluetoothConnectManager", "conn state change: " + address + ",state:" + newState + ",status:"
                    + currentConnectFeedbackStatus);
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    try {
                        mBluetoothDeviceAddress = address;
                        BlueToothConfig.connected_address = address;
                        BlueToothConfig.connected_name = device.getName();

                        broadcastUpdate(ACTION_GATT_CONNECTED, address,currentConnectFeedbackStatus);
                        BluetoothConnectManager.getInstance().connected();
                        try {
                            // Waits 600 ms on the callback thread between the connected event and
                            // service discovery.
                            Thread.sleep(600);
                        } catch (Exception e) {
                        }

                        // The result arrives in onServicesDiscovered.
                        gatt.discoverServices();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:

                    try {
                        BluetoothConnectManager.getInstance().disconnected();

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Only stores the value; nothing is broadcast for RSSI here.
            BlueToothConfig.setRssi(rssi);
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            // BluetoothConnectManager.serviceFound is called only when the main service has
            // exactly 15 characteristics, the same count as the channels writeData maps. The
            // battery characteristic is stored whenever the second service exists, whatever the
            // result of that check.
            BluetoothGattService service = gatt.getService(SmartEgg.SERVER_ID);
            if (service != null){
                if (service.getCharacteristics().size() == 15){
                    Log.d(TAG,"service discoveryed success");
                    BluetoothConnectManager.getInstance().serviceFound();
                }
            }
            BluetoothGattService serviceBatterye = gatt.getService(SmartEgg.SERVER_ID_2);
            if (serviceBatterye != null) {
                SmartEgg.Channel_battery = serviceBatterye.getCharacteristic(SmartEgg.CH2_1);
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            Log.d(TAG,"onCharacteristicChanged success");
            try {
                // Every notification payload goes to BluetoothUtils, and exceptions from it are
                // caught so the callback returns normally.
                byte[] data = characteristic.getValue();
                BluetoothUtils.getInstance().onCharacteristicChanged(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic
                characteristic, final int status) {
            // Releases the worker if it waits in sendBlockingReadRequest, passing the status
            // through lastGattStatus.
            if (blocking) {
                unlockBlockingThread(status);
            }

            // Marks done and removes the first non-blocking entry whose characteristic is this
            // same object, so at most one entry is settled per callback.
            if(nonBlockQueue.size() > 0){
                lock.lock();
                for (int i = 0; i < nonBlockQueue.size(); i++) {
                    bleRequest r = nonBlockQueue.get(i);
                    if (r.characteristic == characteristic) {
                        r.status = bleRequestStatus.done;
                        nonBlockQueue.remove(i);
                        break;
                    }
                }
                lock.unlock();
            }

            // On success the first byte is taken as a battery reading, converted to a percentage
            // and clamped to 0..100; a result of -5 stores 0 and 120 stores 100.
            if (status == 0) {
                byte data = characteristic.getValue()[0];
                int chargeValue = ElectricityCompute.getCompute().getshowElectricityPercentage(data,
                        BlueToothConfig.isNewEgg);
                BlueToothConfig.charge = chargeValue < 0 ? 0 : chargeValue;
                BlueToothConfig.charge = BlueToothConfig.charge <= 100 ? BlueToothConfig.charge
                        : 100;
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG,"onCharacteristicWrite status "+status);

            if (blocking) {
                unlockBlockingThread(status);
            }

            // Uses the same matching as onCharacteristicRead: one entry per callback, compared by
            // reference.
            if(nonBlockQueue.size() > 0){
                lock.lock();
                for (int i = 0; i < nonBlockQueue.size(); i++) {
                    bleRequest r = nonBlockQueue.get(i);
                    if (r.characteristic == characteristic) {
                        r.status = bleRequestStatus.done;
                        nonBlockQueue.remove(i);
                        break;
                    }
                }
                lock.unlock();
            }

            // Broadcasts the UUID, the bytes the characteristic now holds and the status.
            broadcastUpdate(ACTION_DATA_WRITE, characteristic, status);
        }

        @Override
        public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int
                status) {
            if (blocking) {
                unlockBlockingThread(status);
            }

            unlockBlockingThread(status);
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int
                status) {
            Log.d(TAG,"onDescriptorWrite status "+status);

            // Releases a waiting sendBlockingNotifySetting. A successful write also reports
            // notifySuccess whether or not a request was waiting, so descriptor writes from
            // enableNotify reach it too.
            if (blocking) {unlockBlockingThread(status);}

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG,"notifyed success");
                BluetoothConnectManager.getInstance().notifySuccess();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG,"service bind");
        return binder;

    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG,"service unbind");
        // Unbinding closes the GATT object and drops the handler; the worker thread and the
        // receiver stay until onDestroy.
        close();
        return super.onUnbind(intent);
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Lets clients in the same process call getService and use the service's methods directly.
     */
    public class LocalBinder extends Binder {
        public TiBlueToothService getService() {
            return TiBlueToothService.this;
        }
    }

    /**
     * Later calls return true at once. Must run before any queued request, since it creates both
     * queues and starts the worker that drains them.
     */
    public boolean initialize() {
        Log.d(TAG,"initialize");
        if(hasInitialized){
            return true;
        }
        hasInitialized = true;

        mThis = this;

        if (mHandler == null) {
            mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                }

            };
        }

        IntentFilter blepairFilter = new IntentFilter();
        blepairFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        blepairFilter.addAction(BluetoothDevice.ACTION_FOUND);
        blepairFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        blepairFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Highest priority, so this receiver is placed ahead of lower-priority receivers for
        // ordered broadcasts such as pairing requests.
        blepairFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(blePairReceiver, blepairFilter);

        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBtAdapter = mBluetoothManager.getAdapter();
        if (mBtAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        Log.d(TAG,"TiBlueToothService has get bleadapter");

        // The GATT callbacks read nonBlockQueue, so no connection should be opened before this
        // point.
        procQueue = new LinkedList<bleRequest>();
        nonBlockQueue = new LinkedList<bleRequest>();

        // Worker thread that drains the request queue
        new Thread() {
            public void run() {
                // Each pass handles at most one request through executeQueue, then sleeps 0 ms
                // plus 100000 ns, that is 0.1 ms.
                while (!mQueueWorkerStopped) {
                    executeQueue();
                    try{
                        Thread.sleep(0, 100000);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        return true;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ": " + intent);
        // A started service initializes here; a client that only binds must call initialize
        // itself.
        initialize();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Stops the worker after its current pass; nothing waits for the thread to finish.
        mQueueWorkerStopped = true;

        unregisterReceiver(blePairReceiver);

        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Queues a blocking read and spins until the worker reports on it: 0 for done, -3 for timeout,
     * -4 for failed. The loop polls without sleeping and keeps going on no_such_request or
     * processing.
     */
    public int readCharacteristic(BluetoothGattCharacteristic characteristic) {

        bleRequest br = new bleRequest();
        br.status = bleRequestStatus.not_queued;
        br.characteristic = characteristic;
        br.operation = bleRequestOperation.rdBlocking;
        addRequestToQueue(br);
        while(true){
            bleRequestStatus st = pollForStatusofRequest(br);
            if(st == bleRequestStatus.done)
                return 0;
            if(st == bleRequestStatus.timeout)
                return -3;
            if(st == bleRequestStatus.failed)
                return -4;
        }
    }

    /**
     * Wraps the byte in a one-element array and stores it in the characteristic, then takes the
     * same queued blocking path as readCharacteristic.
     */
    public int writeCharacteristic(final BluetoothGattCharacteristic characteristic,byte data) {
        byte[] datas = {data};
        characteristic.setValue(datas);
        bleRequest br = new bleRequest();
        br.status = bleRequestStatus.not_queued;
        br.characteristic = characteristic;
        br.operation = bleRequestOperation.wrBlocking;
        addRequestToQueue(br);
        while (true) {
            bleRequestStatus st = pollForStatusofRequest(br);
            if (st == bleRequestStatus.done)
                return 0;
            if (st == bleRequestStatus.timeout)
                return -3;
            if (st == bleRequestStatus.failed)
                return -4;
        }
    }

    /**
     * The value goes onto the shared characteristic object before queueing. Another write to the
     * same characteristic that is made before the worker sends this one replaces these bytes.
     */
    public int writeCharacteristic(final BluetoothGattCharacteristic characteristic,byte[] datas) {
        characteristic.setValue(datas);
        bleRequest br = new bleRequest();
        br.status = bleRequestStatus.not_queued;
        br.characteristic = characteristic;
        br.operation = bleRequestOperation.wrBlocking;
        addRequestToQueue(br);
        while (true){
            bleRequestStatus st = pollForStatusofRequest(br);
            if (st == bleRequestStatus.done)
                return 0;
            if (st == bleRequestStatus.timeout)
                return -3;
            if (st == bleRequestStatus.failed)
                return -4;
        }
    }

    /**
     * Maps channels 1 to 15 to the SmartEgg characteristic of that number; any other number, or a
     * channel not yet set, returns -1 without queueing. For example, writeData(3, v) sets v on
     * Channel_3 and returns the result of writeCharacteristic_1.
     */
    public int writeData(int channel, byte[] value) {
        BluetoothGattCharacteristic characteristic = null;
        switch (channel) {
            case 1:
                characteristic = SmartEgg.Channel_1;
                break;
            case 2:
                characteristic = SmartEgg.Channel_2;
                break;
            case 3:
                characteristic = SmartEgg.Channel_3;
                break;
            case 4:
                characteristic = SmartEgg.Channel_4;
                break;
            case 5:
                characteristic = SmartEgg.Channel_5;
                break;
            case 6:
                characteristic = SmartEgg.Channel_6;
                break;
            case 7:
                characteristic = SmartEgg.Channel_7;
                break;
            case 8:
                characteristic = SmartEgg.Channel_8;
                break;
            case 9:
                characteristic = SmartEgg.Channel_9;
                break;
            case 10:
                characteristic = SmartEgg.Channel_10;
                break;
            case 11:
                characteristic = SmartEgg.Channel_11;
                break;
            case 12:
                characteristic = SmartEgg.Channel_12;
                break;
            case 13:
                characteristic = SmartEgg.Channel_13;
                break;
            case 14:
                characteristic = SmartEgg.Channel_14;
                break;
            case 15:
                characteristic = SmartEgg.Channel_15;
                break;
        }

        if (characteristic != null) {
            characteristic.setValue(value);
            return writeCharacteristic(characteristic);
        } else {
            return -1;
        }

    }

    /**
     * Delegates to writeCharacteristic_1, which also gives up on its own time limit.
     */
    public int writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        return writeCharacteristic_1(characteristic);
    }

    /**
     * Writes straight through the GATT object, bypassing the queue and the blocking flag.
     */
    public void writeCharacteristic_2(final BluetoothGattCharacteristic characteristic) {
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Unlike the other blocking calls, it pauses about 10 ms between polls and adds 30 per pause.
     * After the 11th pause curtimo is 330, which is over 300, so it returns -3 even if the request
     * is still queued or running.
     */
    public int writeCharacteristic_1(final BluetoothGattCharacteristic characteristic) {

        bleRequest br = new bleRequest();
        br.status = bleRequestStatus.not_queued;
        br.characteristic = characteristic;
        br.operation = bleRequestOperation.wrBlocking;
        addRequestToQueue(br);
        int curtimo = 0;
        while (true) {
            bleRequestStatus st = pollForStatusofRequest(br);
            if (st == bleRequestStatus.done) {
                return 0;
            } else if (st == bleRequestStatus.timeout) {
                return -3;
            } else if (st == bleRequestStatus.failed) {
                return -4;
            } else {
                waitIdle(10);
                curtimo += 30;
                if (curtimo > 300) {
                    return -3;
                }
            }
        }
    }


    /**
     * Queues a wr request and returns true at once. The worker sends it later, and the write or
     * read callback marks it done.
     */
    public boolean writeCharacteristicNonBlock(final BluetoothGattCharacteristic characteristic) {

        bleRequest br = new bleRequest();
        br.status = bleRequestStatus.not_queued;
        br.characteristic = characteristic;
        br.operation = bleRequestOperation.wr;
        addRequestToQueue(br);
        return true;
    }

    public int getNumServices() {
        if(mBluetoothGatt == null) return 0;
        return mBluetoothGatt.getServices().size();
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        if(mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();
    }

    /**
     * Queued, blocking counterpart of the three-argument overload, with the same return codes as
     * readCharacteristic.
     */
    public int setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {

        bleRequest br = new bleRequest();

        br.status = bleRequestStatus.not_queued;
        br.characteristic = characteristic;
        br.operation = bleRequestOperation.nsBlocking;
        br.notifyenable = enabled;
        addRequestToQueue(br);
        while (true) {
            bleRequestStatus st = pollForStatusofRequest(br);
            if (st == bleRequestStatus.done)
                return 0;
            if (st == bleRequestStatus.timeout)
                return -3;
            if (st == bleRequestStatus.failed)
                return -4;
        }
    }


    /**
     * Checks the locally held descriptor value, not the device. Also returns false while a
     * blocking operation runs, because checkGatt fails then.
     */
    public boolean isNotificationEnabled(BluetoothGattCharacteristic ch) {
        if (ch == null) return false;
        if (!checkGatt()) return false;

        BluetoothGattDescriptor clientConfig = ch.getDescriptor(GattInfo
                .CLIENT_CHARACTERISTIC_CONFIG);
        if (clientConfig == null) return false;

        return Arrays.equals(clientConfig.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

    }


    public boolean requestConnectionPriority(int connectionPriority) {
        return true;
    }


    /**
     * Acts only when the system reports this device as GATT-disconnected; any other state returns
     * false. For the same address with a GATT object kept, it retries that object's connect. If
     * that fails, it drops the object and opens a new one with autoConnect false.
     */
    public boolean connect(final String address) {
        if (mBtAdapter == null || address == null) {
            Log.w("BluetoothConnectManager", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        mBtAdapter.cancelDiscovery();
        // Recorded before connecting so blePairReceiver accepts a pairing request raised during
        // the connect.
        mPairingAddress = address;

        final BluetoothDevice mBTdevice = mBtAdapter.getRemoteDevice(address);

        if (mBluetoothManager.getConnectionState(mBTdevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_DISCONNECTED) {
            if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                    && mBluetoothGatt != null) {
                Log.d("BluetoothConnectManager", "Re-use GATT connection");
                if (mBluetoothGatt.connect()) {
                    return true;
                } else {
                    Log.w("BluetoothConnectManager", "GATT re-connect failed.");
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt = null;
                }
            }
        } else {
            return false;
        }

        if (mBTdevice == null) {
            Log.w("BluetoothConnectManager", "Device not found.  Unable to connect.");
            return false;
        }

        mBluetoothGatt = mBTdevice.connectGatt(this, false, mGattCallbacks);
        return true;
    }

    /**
     * Opens a new connection only when no GATT object is held; if one is present it returns false
     * and leaves it alone.
     */
    public boolean connectAfterPair(final String address) {
        Log.d("BluetoothConnectManager" , "connect after pair:"+address);
        if (mBtAdapter == null || TextUtils.isEmpty(address)) {
            Log.w("BluetoothConnectManager",
                    "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        mPairingAddress = address;
        BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
        if (mBluetoothGatt == null) {
            mBluetoothGatt = device.connectGatt(this, false, mGattCallbacks);
        } else {
            return false;
        }
        if (mBluetoothGatt == null) {
            return false;
        }
        return true;
    }


    /**
     * Listeners hear DISCONNECTED at once. Closing and nulling the GATT object makes
     * onConnectionStateChange drop any later events from the system.
     */
    public void disconnect() {
        for (BleStateListener listener : bleStateListeners) {
            listener.onStateChange(BluetoothProfile.STATE_DISCONNECTED);
        }

        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }

        Intent intent = new Intent();
        intent.setAction("com.cyvelin.smartEgg.DISCONNECT_ACTION");
        sendBroadcast(intent);
    }

    /**
     * Called from onUnbind. Removes pending handler messages and releases the GATT object,
     * ignoring any exception from close.
     */
    public void close() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mBluetoothGatt != null) {
            try {
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Counts every GATT-connected device the manager reports, not only this connection, but
     * returns 0 when this service holds no GATT object.
     */
    public int numConnectedDevices() {
        if (mBluetoothGatt != null)
            return mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT).size();
        else
            return 0;
    }

    /**
     * Depends on initialize having set mThis.
     */
    public static BluetoothGatt getBtGatt() {
        return mThis.mBluetoothGatt;
    }

    public static TiBlueToothService getInstance() {
        return mThis;
    }

    /**
     * Sleeps about i milliseconds in 1 ms steps; an interrupt is printed and the loop continues.
     */
    public void waitIdle(int i) {
        while (i-- > 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Looks up a public no-argument method named refresh by reflection and returns its result, or
     * false when the lookup or the call throws.
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt){
        try {
            Method refresh = gatt.getClass().getMethod("refresh", new Class[0]);
            if (refresh != null) {
                return ((Boolean) refresh.invoke(gatt, new Object[0])).booleanValue();
            }
        }catch (Exception e) {
            Log.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * Ids go up by one from the last queued request and restart at 0 when the queue is empty. With
     * ids 4 and 5 queued, the new request gets 6.
     */
    public boolean addRequestToQueue(bleRequest br){
        lock.lock();
        if(procQueue.peekLast() != null)
            br.id = procQueue.peekLast().id + 1;
        else{
            br.id = 0;
        }
        procQueue.add(br);
        lock.unlock();
        return true;
    }

    /**
     * Compares by reference with the current request, so a request still in procQueue answers
     * no_such_request. A done or timeout answer also clears curBleRequest, which lets the worker
     * take the next request.
     */
    public bleRequestStatus pollForStatusofRequest(bleRequest br){
        lock.lock();
            if(br == curBleRequest){
                bleRequestStatus returnStatus = curBleRequest.status;
                if(returnStatus == bleRequestStatus.done)
                    curBleRequest = null;
                if(returnStatus == bleRequestStatus.timeout)
                    curBleRequest = null;
                lock.unlock();
                return returnStatus;
            } else {
                lock.unlock();
                return bleRequestStatus.no_such_request;
            }
    }

    /**
     * Runs on the worker thread and holds the lock the whole time, including during the
     * sendBlocking* waits. Callers polling for status therefore wait for the lock until the GATT
     * call returns.
     */
    private void executeQueue() {
        lock.lock();
        // While a request is current, each pass ages it by 10 and sleeps 10 ms under the lock.
        // Once past GATT_TIMEOUT it is marked timeout and released.
        if (curBleRequest != null) {
            Log.d(TAG,"executeQueue, curBleRequest running");
            try{
                curBleRequest.curTimeout += 10;
                if(curBleRequest.curTimeout > GATT_TIMEOUT) {
                    curBleRequest.status = bleRequestStatus.timeout;
                    curBleRequest = null;
                }
                Thread.sleep(10, 0);
            }
            catch(Exception e){
                e.printStackTrace();
            }
            lock.unlock();
            return;
        }

        if(procQueue == null) {
            lock.unlock();
            return;
        }

        if(procQueue.size() == 0){
            lock.unlock();
            return;
        }

        // Takes only the head of the queue; later requests wait for later passes.
        bleRequest br = procQueue.removeFirst();
        switch (br.operation) {
            case rd:
                break;
            case rdBlocking: {
                // Only rdBlocking resets curTimeout; the other blocking kinds rely on a new
                // request starting at 0.
                if (br.timeout == 0) br.timeout = GATT_TIMEOUT;
                br.curTimeout = 0;
                curBleRequest = br;
                if (sendBlockingReadRequest(br) == -2)
                    Log.d(TAG,"executeQueue rdBlocking: error, BLE was busy or device disconnected");
            }
            break;
            case wr: {
                // Recorded before sending so the callback can find it.
                nonBlockQueue.add(br);
                sendNonBlockingWriteRequest(br);
            }
            break;
            case wrBlocking: {
                if (br.timeout == 0)
                    br.timeout = GATT_TIMEOUT;
                curBleRequest = br;
                if (sendBlockingWriteRequest(br) == -2)
                    Log.d(TAG, "executeQueue wrBlocking: error, BLE was busy or device disconnected");
            }
            break;
            case nsBlocking: {
                if (br.timeout == 0)
                    br.timeout = GATT_TIMEOUT;
                curBleRequest = br;
                if (sendBlockingNotifySetting(br) == -2)
                    Log.d(TAG, "executeQueue nsBlocking: error, BLE was busy or device disconnected");
            }
            break;
            default:
                break;
        }
        lock.unlock();
    }

    /**
     * Each send method marks the request processing first, then failed with -2 if checkGatt
     * refuses.
     */
    public int sendNonBlockingReadRequest(bleRequest br) {
        br.status = bleRequestStatus.processing;
        if (!checkGatt()) {
            br.status = bleRequestStatus.failed;
            return -2;
        }


        mBluetoothGatt.readCharacteristic(br.characteristic);
        return 0;
    }

    public int sendNonBlockingWriteRequest(bleRequest br) {
        br.status = bleRequestStatus.processing;
        if (!checkGatt()) {
            br.status = bleRequestStatus.failed;
            return -2;
        }

        mBluetoothGatt.writeCharacteristic(br.characteristic);
        return 0;
    }

    /**
     * Issues the read, then spins in 1 ms steps until a callback clears blocking. After 201 steps,
     * about 200 ms, it marks timeout and returns -1. Otherwise it marks done whatever status the
     * callback reported and returns that status.
     */
    public int sendBlockingReadRequest(bleRequest br) {
        br.status = bleRequestStatus.processing;
        if (!checkGatt()) {
            br.status = bleRequestStatus.failed;
            return -2;
        }

        int timeout = 0;
        mBluetoothGatt.readCharacteristic(br.characteristic);
        blocking = true;

        while (blocking) {
            timeout++;
            waitIdle(1);

            if (timeout > 200) {
                blocking = false;
                br.status = bleRequestStatus.timeout;
                return -1;
            }
        }

        br.status = bleRequestStatus.done;
        return lastGattStatus;
    }

    public int sendBlockingWriteRequest(bleRequest br) {
        br.status = bleRequestStatus.processing;
        if (!checkGatt()) {
            br.status = bleRequestStatus.failed;
            return -2;
        }

        int timeout = 0;

        mBluetoothGatt.writeCharacteristic(br.characteristic);
        blocking = true;

        while (blocking) {
            timeout++;
            waitIdle(1);

            if (timeout > 200) {
                blocking = false;
                br.status = bleRequestStatus.timeout;
                return -1;
            }
        }

        br.status = bleRequestStatus.done;
        return lastGattStatus;
    }

    /**
     * Fails with -1 on a null characteristic, and with -3 when local notification setup fails or
     * the descriptor is missing. Otherwise it writes the enable or disable value and waits in the
     * same way as sendBlockingReadRequest.
     */
    public int sendBlockingNotifySetting(bleRequest br) {
        br.status = bleRequestStatus.processing;
        if (br.characteristic == null) { br.status = bleRequestStatus.failed; return -1; }

        if (!checkGatt()) { br.status = bleRequestStatus.failed; return -2; }

        boolean success = mBluetoothGatt.setCharacteristicNotification(br.characteristic, br.notifyenable);
        if (!success) { br.status = bleRequestStatus.failed; return -3; }

        BluetoothGattDescriptor clientConfig = br.characteristic.getDescriptor(GattInfo
                .CLIENT_CHARACTERISTIC_CONFIG);
        if (clientConfig == null) { br.status = bleRequestStatus.failed; return -3; }

        if (br.notifyenable) {
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }

        // The reply arrives in onDescriptorWrite, which clears blocking.
        mBluetoothGatt.writeDescriptor(clientConfig);

        int timeout = 0;
        blocking = true;

        while (blocking) {
            timeout++;
            waitIdle(1);
            if (timeout > 200) {
                blocking = false;
                br.status = bleRequestStatus.timeout;
                return -1;
            }
        }

        br.status = bleRequestStatus.done;
        return lastGattStatus;
    }

    /**
     * Also false while a blocking wait runs, so the send methods never start a second operation
     * during one.
     */
    public boolean checkGatt() {
        if (mBtAdapter == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        if (mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothGatt not initialized");
            return false;
        }
        if (blocking) {
            Log.d(TAG, "Cannot start operation : Blocked");
            return false;
        }
        return true;
    }

    /**
     * The status is stored before blocking is cleared, so the waiting thread reads the new value
     * once its loop ends.
     */
    private void unlockBlockingThread(int status) {
        lastGattStatus = status;
        blocking = false;
    }

    /**
     * Sends the characteristic's UUID, its current bytes and the status as extras.
     */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic, final int status) {
        final Intent intent = new Intent(action);


        intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
        intent.putExtra(EXTRA_DATA, characteristic.getValue());
        intent.putExtra(EXTRA_STATUS, status);
        sendBroadcast(intent);
    }

    /**
     * Connection-level broadcast that carries the device address and status.
     */
    private void broadcastUpdate(final String action, String device, int status) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ADDRESS, device);
        intent.putExtra(EXTRA_STATUS, status);
        sendBroadcast(intent);
    }
}
