/*
 * Lists nearby BLE devices reported by the shared AIBLEService and connects to the one the user
 * taps. A tap posts message 1 to mHandler, which shows a dialog and calls connect. connect stops
 * the service scan, arms timeoutRunner for 5 seconds and asks the service to connect. A
 * connected-device broadcast then posts message 3 to close the screen, or the timeout posts
 * message 2 to report failure and resume scanning. onStart turns scanning and the discovery
 * listener on, and onStop and onDestroy turn them off.
 */
package com.cyvelin.smartegg.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.bluetooth.DeviceBean;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEDiscoveryListener;
import com.cyvelin.smartegg.local.LocalConstant;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class BlueToothListActivity extends BaseActivity  {
	private RelativeLayout back;
	ListView mListView;
	/**
	 * Set only by message 3; timeoutRunner reads it to decide whether the 5-second wait ended in
	 * failure.
	 */
	boolean hasConnect = false;
	BluetoothDeviceAdapter adapter;
	// 审请蓝牙
	private BluetoothAdapter mBluetoothAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluethooth_list);
		setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
		final BluetoothManager mBluetoothManager =
				(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();

		initView();
		initData();
	}

	private void initData() {
		adapter = new BluetoothDeviceAdapter(this, mHandler);
		mListView.setAdapter(adapter);
		// A tap never connects directly: name and address are packed into a map and posted as
		// message 1, so the dialog and connect run from mHandler. If reading the item throws, the
		// exception is swallowed and nothing is sent.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
			                        int position, long id) {
				try {
					DeviceBean bean = adapter.getItem(position);
					Map stmap = new HashMap();
					stmap.put("name", bean.getName());
					stmap.put("address", bean.getMacAddr());
					Message msg = new Message();
					msg.obj = stmap;
					msg.what = 1;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
				}

			}
		});
		AIBLEService.instance.manualScan(true);
		registerReceiver(mBLEUpdateReceiver, makeBLEIntentFilter());
	}


	/**
	 * Points to the live activity. It is set in initView and cleared in onDestroy only while it
	 * still refers to this instance, so destroying an older instance does not clear a newer one.
	 */
	public static BlueToothListActivity instance = null ;


	private void initView() {
		instance = this;
		mListView = (ListView) findViewById(R.id.lv_bluetooth);
		back = (RelativeLayout) findViewById(R.id.layout_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the pending timeout keeps message 2 from showing a toast and restarting the
		// scan after the screen is gone.
		mHandler.removeCallbacks(timeoutRunner);
		unregisterReceiver(mBLEUpdateReceiver);
		if (instance == this) {
			instance = null;
		}
		AIBLEService.instance.registerBLEDiscoveryListener(null);

		AIBLEService.instance.manualScan(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Passing null detaches discoveryListener so scan results stop reaching the adapter;
		// onStart registers it again.
		AIBLEService.instance.registerBLEDiscoveryListener(null);
		AIBLEService.instance.manualScan(false);

	}

	private static final String TAG = "BlueToothListActivity";
	public static final int MESSAGE_TYPE_CONNECTED_TO_DEVICE = 3 ;

	/**
	 * Each discovery event adds or refreshes one row. The shown name comes from LocalConstant's
	 * lookup by address, not from the event, and a repeated address only updates its rssi.
	 */
	private AIBLEDiscoveryListener discoveryListener = new AIBLEDiscoveryListener() {
		@Override
		public void onEvent(DiscoveryEvent event) {
			String address = event.getDeviceAddress();
			int rssi = event.getRssi();
			Logger.t(TAG ).v("[AIBLEService]扫描到设备：" + address + " | rssi:" + rssi);
		String	name = LocalConstant.getInstance(getApplicationContext()).findNameByDeviceAddress(address);
			adapter.addDevice(name,address, rssi);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		AIBLEService.instance.manualScan(true);
		AIBLEService.instance.registerBLEDiscoveryListener(discoveryListener);
	}

	/**
	 * Created on the thread that builds the activity, so every case runs on that looper: 1
	 * connects, 2 reports a timeout failure, 3 closes after a successful connection.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Map map = (Map) msg.obj;
					String name = (String) map.get("name");
					String address = (String) map.get("address");
					showDialog();
					connect(name, address);

					break;
				case 2:

					Toast.makeText(
							getApplicationContext(),
							R.string.KeyConnectOthersFailed,
							Toast.LENGTH_SHORT).show();

					dismissDialog();
					// connect stopped the service scan, so it is restarted here to let the user
					// pick again.
					AIBLEService.instance.manualScan(true);

					break;

				case MESSAGE_TYPE_CONNECTED_TO_DEVICE: {
					hasConnect = true;
					dismissDialog();
					finish();

				}

				default:
					break;

			}
		}
	};

	// 回调
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		// Rows are added through runOnUiThread because the adapter backs the ListView. A device is
		// shown only if its name is non-empty and equals "Smart Egg" and rssi is at least -100;
		// for example, rssi -101 is dropped.
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
		                     byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (!"".equals(device.getName()) && rssi >= -100 && device.getName() != null) {
						// 如果设备等于指定的 名字 则显示
						if ("Smart Egg".equals(device.getName())) {
							adapter.addDevice(device.getName(),
									device.getAddress(), rssi);
							adapter.notifyDataSetChanged();

						}
					}
				}
			});
		}
	};


	/**
	 * Starts a platform LE scan with mLeScanCallback and schedules its own stop 5000 ms later
	 * through mHandler; calling it with false stops the scan at once.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scanLeDevice(false);
				}
			}, 5000);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}


	/**
	 * Posted 5 seconds after each connect; if message 3 has not set hasConnect by then, it posts
	 * message 2.
	 */
	Runnable timeoutRunner = new Runnable() {
		@Override
		public void run() {
			if (!hasConnect) {
				mHandler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * 连接指定mac 的设备
	 *
	 * @param name
	 * @param address
	 */
	@SuppressWarnings("deprecation")

	void connect(String name, String address) {

		AIBLEService.instance.manualScan(false);

		// Removing first means a second tap restarts the 5-second window instead of leaving two
		// timeouts pending.
		mHandler.removeCallbacks(timeoutRunner);
		mHandler.postDelayed(timeoutRunner, 5000);
		AIBLEService.instance.manualConnectTo(address);

	}




	private IntentFilter makeBLEIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_DEVICE");
		return intentFilter;
	}

	private final BroadcastReceiver mBLEUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_DEVICE".equals(action)) {
				mHandler.sendEmptyMessage(MESSAGE_TYPE_CONNECTED_TO_DEVICE);
			}
		}
	};


}
