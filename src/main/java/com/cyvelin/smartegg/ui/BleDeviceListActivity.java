/*
 * Lists nearby BLE devices, connects to a requested one, and stores a two-position seek-bar
 * setting per user. On creation the activity adds the service's active device, starts a manual
 * scan, and passes each discovery event, with its locally saved name and RSSI, to
 * BleDeviceListView. mHandler is handed to that view. A what-1 message carrying an address stops
 * scanning, starts a connection and arms a 5-second timeout. A connected-device broadcast cancels
 * the timeout and closes the screen, while the timeout shows a toast and resumes scanning. The
 * seek bar snaps to 0 or 100, saves 0 or 10, and on release shows one of two lazily built hint
 * popups.
 */
package com.cyvelin.smartegg.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.bluetooth.DeviceBean;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEDiscoveryListener;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.utils.DisplayUtil;
import com.cyvelin.smartegg.view.BleDeviceListView;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

public class BleDeviceListActivity extends BaseActivity {
    /**
     * Message codes for mHandler. Code 1, the connect request, is used as a literal.
     */
    public static final int MESSAGE_TYPE_CONNECT_FAILED_BY_TIMEOUT = 2;
    public static final int MESSAGE_TYPE_CONNECTED_TO_DEVICE = 3;
    private static final String TAG = "BleDeviceListActivity";
    PopupWindow seekBarDialogLeft;
    PopupWindow seekBarDialogRight;
    BleDeviceListView view;
    View parent;
    private SeekBar seekBar;
    /**
     * Routes connect requests, the timeout and the connected broadcast through one handler, so
     * they are processed one at a time on the thread that created the activity.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {//尝试连接指定设备
                    // obj must be non-null, because its string form is used as the device address.
                    String realAddress = msg.obj.toString();
                    connect(realAddress);
                    break;
                }
                case MESSAGE_TYPE_CONNECT_FAILED_BY_TIMEOUT: {//连接设备时超时
                    Toast.makeText(getApplicationContext(), R.string.KeyConnectOthersFailed, Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    // Scanning resumes after a failed attempt, so the list keeps receiving
                    // discoveries.
                    AIBLEService.instance.manualScan(true);
                    break;
                }
                case MESSAGE_TYPE_CONNECTED_TO_DEVICE: {//连接上设备
                    // Cancels the pending timeout, so a late timeoutRunner cannot report failure
                    // after the connection succeeded.
                    mHandler.removeCallbacks(timeoutRunner);
                    dismissDialog();
                    finish();
                    break;
                }
            }
        }
    };

    /**
     * Stops scanning before connecting. Removing any pending timeout first keeps a single 5000 ms
     * timer, so a second request restarts the clock instead of stacking two timeouts.
     */
    void connect(String deviceAddress){
        AIBLEService.instance.manualScan(false);
        AIBLEService.instance.manualConnectTo(deviceAddress);

        mHandler.removeCallbacks(timeoutRunner);
        mHandler.postDelayed(timeoutRunner, 5000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ble_list);
        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
        //设置返回按钮，返回到上一页面
        setBack();
        //初始化界面
        initView();

    }

    /**
     * 初始化界面
     */
    void initView() {
        parent = findViewById(R.id.blelist);

        ((ImageView) findViewById(R.id.ble_distance)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is built on the first tap and reused afterwards. The offsets of -60 dp
                // and 125 dp are converted to pixels by dip2px.
                if (seekBarDialogLeft == null) {
                    showBleDialogLeft();
                }
                int heightSecond = DisplayUtil.dip2px(getApplicationContext(), 125);
                int widthDistance = DisplayUtil.dip2px(getApplicationContext(), -60);

                seekBarDialogLeft.showAtLocation(parent, Gravity.TOP, widthDistance, heightSecond);

            }
        });
        ((ImageView) findViewById(R.id.ble_history)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Built on first use like the left popup, placed at offsets of 80 dp and 125 dp.
                if (seekBarDialogRight == null) {
                    showBleDialogRight();
                }
                int heightSecond = DisplayUtil.dip2px(getApplicationContext(), 125);
                int widthDistance = DisplayUtil.dip2px(getApplicationContext(), 80);

                seekBarDialogRight.showAtLocation(parent, Gravity.TOP, widthDistance, heightSecond);
            }
        });


        view = (BleDeviceListView) findViewById(R.id.listview);
        // Lets the list view post messages to mHandler.
        view.setHandler(mHandler);
        seekBar = (SeekBar) findViewById(R.id.seekbar_def);
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp());

        // The saved per-user value is 0 or 10, and ">= 5" maps it to an end of the bar: 10 becomes
        // 100 and 0 stays 0. The listener is attached first, so when this setProgress moves the
        // bar, onProgressChanged runs and saves the same value again.
        AIBLEService.seekBarPercent = LocalConstant.getInstance(this)
                .getUserSeekbarValue(RunConstant.user_id);
        seekBar.setProgress(AIBLEService.seekBarPercent >= 5 ? 100 : 0);

        // The already connected device is added, flagged as connected, before any discovery events
        // arrive.
        if (AIBLEService.instance.hasActiveDevice()) {
            DeviceBean dev = new DeviceBean();
            dev.setMacAddr(AIBLEService.instance.getDeviceAddress());
            dev.setName(AIBLEService.instance.getActiveDeviceName(this));
            dev.setRssi(AIBLEService.instance.getRssi());
            dev.setConnected(true);
            view.add(dev);
        }


        // Scanning also starts in onStart. The receiver registered here is paired with
        // unregisterReceiver in onDestroy.
        AIBLEService.instance.manualScan(true);

        registerReceiver(mBLEUpdateReceiver, makeBLEIntentFilter());
    }

    private class OnSeekBarChangeListenerImp implements OnSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // onProgressChanged has already snapped seekBarPercent, so only 10 or 0 is expected
            // here. At 10 the left popup closes and the right one is queued; at 0 the reverse
            // happens. Either popup appears 300 ms after release through popupHandler.
            if (AIBLEService.seekBarPercent == 10) {
                if (seekBarDialogLeft != null && seekBarDialogLeft.isShowing()) {
                    seekBarDialogLeft.dismiss();
                }
                popupHandler.sendEmptyMessageDelayed(0, 300);

            } else if (AIBLEService.seekBarPercent == 0) {
                if (seekBarDialogRight != null && seekBarDialogRight.isShowing()) {
                    seekBarDialogRight.dismiss();
                }
                popupHandler.sendEmptyMessageDelayed(1, 300);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Snaps to the nearer end. Progress 47 gives scale 4, which is saved as 0 and redrawn
            // at 0. Progress 50 gives scale 5, which is saved as 10 and redrawn at 100. The
            // setProgress call re-enters with 0 or 100, and both map to themselves.
            int scale = progress / 10;
            int scaleorg = scale < 5 ? 0 : 10;

            LocalConstant.getInstance(BleDeviceListActivity.this)
                    .setUserSeekbarValue(RunConstant.user_id, scaleorg);
            // Reads the value back from storage, so the shared static field matches exactly what
            // was saved.
            AIBLEService.seekBarPercent = LocalConstant.getInstance(
                    BleDeviceListActivity.this).getUserSeekbarValue(
                    RunConstant.user_id);

            if (scaleorg == 10) {

                seekBar.setProgress(100);

            } else {

                seekBar.setProgress(0);
            }

        }
    }

    Runnable timeoutRunner = new Runnable() {
        @Override
        public void run() {
            // Only posts the failure message, so the toast and the scan restart run through the
            // same handler as the other connection events.
            mHandler.sendEmptyMessage(MESSAGE_TYPE_CONNECT_FAILED_BY_TIMEOUT);//触发连接失败消息
        }

    };

    /**
     * 根据设备address找到name
     */
    public String findName(String DeviceAddress) {
        // Looks up the locally saved name for an address in LocalConstant.
        String DeviceName = LocalConstant.getInstance(getApplicationContext()).findNameByDeviceAddress(DeviceAddress);
        return DeviceName;
    }

    private IntentFilter makeBLEIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // Only the connected-device action is registered, and onReceive still checks the action
        // before reacting.
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_DEVICE");
        return intentFilter;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the listener and stops the scan while the activity is hidden. onStart reverses
        // both, so discovery events reach the list only while the activity is started.
        AIBLEService.instance.registerBLEDiscoveryListener(null);
        AIBLEService.instance.manualScan(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AIBLEService.instance.manualScan(true);
        AIBLEService.instance.registerBLEDiscoveryListener(discoveryListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBLEUpdateReceiver);
        // Repeats the onStop teardown and also drops any pending timeout, so timeoutRunner cannot
        // fire once the activity is destroyed.
        mHandler.removeCallbacks(timeoutRunner);
        AIBLEService.instance.registerBLEDiscoveryListener(null);
        AIBLEService.instance.manualScan(false);
    }

    private AIBLEDiscoveryListener discoveryListener = new AIBLEDiscoveryListener() {
        @Override
        public void onEvent(AIBLEDiscoveryListener.DiscoveryEvent discoveryEvent) {
            String deviceAddress = discoveryEvent.getDeviceAddress();
            int rssi = discoveryEvent.getRssi();

            Logger.t(TAG).v("[AIBLEService]扫描到设备：" + deviceAddress + " | rssi:" + rssi);
            // Each scan result is passed to the list with the name saved locally for its address,
            // along with its RSSI.
            String deviceName = LocalConstant.getInstance(getApplicationContext())
                    .findNameByDeviceAddress(deviceAddress);
            view.addDevice(deviceName, deviceAddress, rssi);
        }
    };

    public void showBleDialogLeft() {
        final View v = getLayoutInflater().inflate(R.layout.seekbar_dialog_left, null);
        seekBarDialogLeft = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        seekBarDialogLeft.setOutsideTouchable(true);
        // An empty BitmapDrawable background is what lets a PopupWindow close when the user
        // touches outside it.
        seekBarDialogLeft.setBackgroundDrawable(new BitmapDrawable());
    }


    /*创建右侧的seekbar提示popupwindow*/
    public void showBleDialogRight() {
        final View v = getLayoutInflater().inflate(R.layout.seekbar_dialog_right, null);
        seekBarDialogRight = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        seekBarDialogRight.setOutsideTouchable(true);
        seekBarDialogRight.setBackgroundDrawable(new BitmapDrawable());
    }


    private Handler popupHandler = new Handler() {
        public void handleMessage(Message msg) {
            // What 0 shows the right popup and what 1 the left. Both use the same horizontal
            // offsets as the tap-opened popups, but sit at 135 dp, 10 dp lower. Each popup is
            // built first if no tap has created it yet.
            switch (msg.what) {
                case 0:

                    if (seekBarDialogRight == null) {
                        showBleDialogRight();
                    }
                    int heightSecond = DisplayUtil.dip2px(getApplicationContext(), 135);
                    int widthDistance = DisplayUtil.dip2px(getApplicationContext(), 80);

                    seekBarDialogRight.showAtLocation(parent, Gravity.TOP, widthDistance, heightSecond);


                    break;

                case 1:

                    if (seekBarDialogLeft == null) {
                        showBleDialogLeft();
                    }
                    int heightSecond2 = DisplayUtil.dip2px(getApplicationContext(), 135);
                    int widthDistance2 = DisplayUtil.dip2px(getApplicationContext(), -60);

                    seekBarDialogLeft.showAtLocation(parent, Gravity.TOP, widthDistance2, heightSecond2);
                    break;
                default:
                    break;
            }
        }
    };

    private final BroadcastReceiver mBLEUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Turns the connected broadcast into a what-3 message, so a successful connection is
            // handled on mHandler alongside the timeout.
            if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_DEVICE".equals(action)) {
                mHandler.sendEmptyMessage(MESSAGE_TYPE_CONNECTED_TO_DEVICE);
            }
        }
    };
}
