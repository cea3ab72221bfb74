/*
 * Full-screen popup that lists Bluetooth devices and lets the user choose one to connect to
 * manually through AIBLEService. While it is open, automatic connection gives way to a manual
 * scan. Discovery events feed the list, and a click on a list entry reaches mHandler, which starts
 * a connection and a 5-second timeout. A connection broadcast or the OK button dismisses the
 * popup. Dismissal stops the scan, unregisters the receiver and, if no own device is active,
 * restarts automatic scan-and-connect. Two option rows store a seek-bar value of 0 or 10 in
 * LocalConstant and AIBLEService.seekBarPercent.
 */
package com.cyvelin.smartegg.dialog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.bluetooth.DeviceBean;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEDiscoveryListener;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.view.BleDeviceListView;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

public class BleDeviceListDialog extends PopupWindow {

	private static final String TAG = "BleDeviceListDialog";
	private View contentView;
	private Context mContext;
	private BleDeviceListView listView;
	
	private LinearLayout layoutDistance, layoutHistory;
	private TextView textDistance, textHistory;
	private ImageView imageView, imageDistance, imageHistory;
	private Button btnOK;
	public final static int MESSAGE_WHAT_CLICK_TO_CONNECT = 0x15;
	private final static int MESSAGE_WHAT_CONNECT_FAILED_BY_TIMEOUT = 0x16;
	private final static int MESSAGE_WHAT_CONNECTED_TO_DEVICE = 0x17;
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public BleDeviceListDialog(Context context) {
		// The order matters: initDialog creates the views that bindListener and initData use.
		// Field initializers have already run at this point, so mHandler and timeoutRunner exist
		// when initDialog passes the handler on.
		super(context);
		this.mContext = context;
		initDialog();
		bindListener();
		initData();
		initBro();
	}


	private BroadcastReceiver mReceiver;
	/**
	 * Context the receiver is currently registered on, or null once dismissal has unregistered it.
	 * updateView checks it to decide whether to register again.
	 */
	private Context mReceiverContext;
	private void initBro()
	{
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// Broadcasts that arrive while the popup is hidden are dropped, so a connection
				// made elsewhere does not trigger a dismiss.
				if (!isShowing())
					return;

					/**
					 * 蓝牙连接上了设备
					 */
					if ("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_TO_MY_DEVICE"
							.equals(intent.getAction())) {
						// The broadcast only posts a message, so dismissal and cancelling the
						// timeout happen in mHandler's handleMessage.
						mHandler.sendEmptyMessage(MESSAGE_WHAT_CONNECTED_TO_DEVICE);
					}

			}
		};
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_TO_MY_DEVICE");
		// The receiver is registered on the current mContext. updateView may later replace
		// mContext, but the receiver stays on this one until dismiss.
		mReceiverContext = mContext;
		mContext.registerReceiver(mReceiver, iFilter);
	}
	
	private void initDialog() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(
				R.layout.ble_device_list_dialog, null);
		
		listView = (BleDeviceListView) contentView.findViewById(R.id.listview);
		// The list view gets this handler so that a row click can post
		// MESSAGE_WHAT_CLICK_TO_CONNECT with the device address in msg.obj.
		listView.setHandler(mHandler);
		
		layoutDistance = (LinearLayout) contentView.findViewById(R.id.layout_distance);
		layoutHistory = (LinearLayout) contentView.findViewById(R.id.layout_history);
		textDistance = (TextView) contentView.findViewById(R.id.text_distance);
		textHistory = (TextView) contentView.findViewById(R.id.text_history);
		imageDistance = (ImageView) contentView.findViewById(R.id.image_distance);
		imageHistory = (ImageView) contentView.findViewById(R.id.image_history);
		btnOK = (Button) contentView.findViewById(R.id.btn_ok);

		// Values up to 5 mark the distance option and anything higher marks the history option.
		// The click handlers store exactly 0 or 10, so for example 10 selects history.
		if (AIBLEService.seekBarPercent <= 5) {
			setSelected(imageDistance);
		} else {
			setSelected(imageHistory);
		}
	
		// 设置宽度
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置高度
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	
		// 设置PopupWindow的View
		this.setContentView(contentView);
		this.setClippingEnabled(false);
		// 设置点击返回键PopupWindow消失
		this.setFocusable(true);
		
		// A background drawable is set alongside setFocusable so that back presses and outside
		// touches can dismiss the PopupWindow.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes what initData started: the discovery listener is cleared and the manual
				// scan is stopped. The pending connection timeout is also cancelled so it cannot
				// toast after the popup has closed.
				AIBLEService.instance.registerBLEDiscoveryListener(null);
				AIBLEService.instance.manualScan(false);
				mHandler.removeCallbacks(timeoutRunner);
				setRefreshUI(false);
				if (mReceiverContext != null) {
					// mReceiverContext is cleared after unregistering so that a second dismiss
					// does not unregister twice, and so that updateView knows it must register
					// again.
					mReceiverContext.unregisterReceiver(mReceiver);
					mReceiverContext = null;
				}
				if (!AIBLEService.instance.hasMyActiveDevice()) {
					// 自动管理连接功能启动
					AIBLEService.instance.autoScanAndConnect();
				}
			}
		});
	}
	
	private void bindListener() {
		layoutDistance.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setSelected(imageDistance);
				imageHistory.setImageResource(R.mipmap.icon_unselected);
				// The value is written through LocalConstant and then read back, so
				// AIBLEService.seekBarPercent always matches what was stored for this user.
				LocalConstant.getInstance(mContext).setUserSeekbarValue(RunConstant.user_id, 0);
				AIBLEService.seekBarPercent = LocalConstant.getInstance(mContext).getUserSeekbarValue(RunConstant.user_id);
				
			}
		});
		layoutHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setSelected(imageHistory);
				LocalConstant.getInstance(mContext).setUserSeekbarValue(RunConstant.user_id, 10);
				AIBLEService.seekBarPercent = LocalConstant.getInstance(mContext).getUserSeekbarValue(RunConstant.user_id);

			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
				
			}
		});

	}
	
	private void initData() {
		
		// The list is cleared first because initData runs both in the constructor and on every
		// updateView. Without this, devices from the earlier session would remain.
		listView.clearDevices();

		// The currently connected device is added as a connected entry before any scan results
		// arrive, but only when Bluetooth is on and a device is active.
		if (AIBLEService.instance.isBLEOn() && AIBLEService.instance.hasActiveDevice()) {
			DeviceBean connectedDevice = new DeviceBean();
			connectedDevice.setMacAddr(AIBLEService.instance.getDeviceAddress());
			connectedDevice.setName(AIBLEService.instance
					.getActiveDeviceName(mContext));
			connectedDevice.setRssi(AIBLEService.instance.getRssi());
			connectedDevice.setConnected(true);
			listView.add(connectedDevice);
		}

		// 手动管理连接功能启动
		AIBLEService.instance.manualScan(true);
		AIBLEService.instance.registerBLEDiscoveryListener(new AIBLEDiscoveryListener() {

			@Override
			public void onEvent(DiscoveryEvent event) {
				String device = event.getDeviceAddress();
				int rssi = event.getRssi();
				Logger.t(TAG).v("[AIBLEService]扫描到设备：" + device + " | rssi:" + rssi);
				// Each discovered address is shown with the name saved for it in LocalConstant.
				// Duplicate reports of the same address are left to listView.addDevice.
				String devname = LocalConstant.getInstance(mContext).findNameByDeviceAddress(device);

				listView.addDevice(devname, device, rssi);
			}
		});


	}
	
	/**
	 * Must be called before showing the popup again after a dismiss. It adopts the new context,
	 * reloads the localized texts, registers the receiver again if dismissal removed it, and
	 * rebuilds the list and scan through initData.
	 */
	public void updateView(Context context) {
		mContext = context;
		textDistance.setText(mContext.getResources().getString(R.string.KeyBLEDistanceWeightTip));
		textHistory.setText(mContext.getResources().getString(R.string.KeyBLEHistoryWeightTip));
		btnOK.setText(mContext.getResources().getString(R.string.KeyOk));
		if (mReceiverContext == null) {
			initBro();
		}
		initData();
		setRefreshUI(true);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 点击去连接
			case MESSAGE_WHAT_CLICK_TO_CONNECT:
				// msg.obj carries the device address chosen in the list view; a message without
				// obj would fail here.
				String address = msg.obj.toString();
				connect(address);
				break;
			// 连接蓝牙超时，弹toast提示下，同时继续扫描
			case MESSAGE_WHAT_CONNECT_FAILED_BY_TIMEOUT:
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.KeyConnectOthersFailed),
						Toast.LENGTH_SHORT).show();
				// A timed-out connection restarts the manual scan that connect() stopped, so the
				// list keeps filling.
				AIBLEService.instance.manualScan(true);
				break;
			case MESSAGE_WHAT_CONNECTED_TO_DEVICE:
				mHandler.removeCallbacks(timeoutRunner);
				dismiss();
				// This case has no break and falls into default, which only breaks.
				setRefreshUI(false);
			default:
				break;
			}
		}
	};
	
	private Runnable timeoutRunner = new Runnable() {

		@Override
		public void run() {
			// The timeout only posts a message, so the toast and the new scan run inside
			// handleMessage.
			mHandler.sendEmptyMessage(MESSAGE_WHAT_CONNECT_FAILED_BY_TIMEOUT);
		}
	};
	
	private void setRefreshUI(boolean serving) {
		listView.setRefreshUI(serving);
	}
	/**
	 * Scanning stops before connecting. The timer is removed before it is posted, so a second
	 * click within 5000 ms restarts the window and only one timeout can fire.
	 */
	private void connect(String address) {
		AIBLEService.instance.manualScan(false);
		AIBLEService.instance.manualConnectTo(address);
		mHandler.removeCallbacks(timeoutRunner);
		mHandler.postDelayed(timeoutRunner, 5000);
	}
	/**
	 * Works like a radio button: the previously selected icon is reset, then the given view
	 * becomes selected. On the first call imageView is still null.
	 */
	private void setSelected(ImageView view) {
		if (imageView != null) {
			imageView.setImageResource(R.mipmap.icon_unselected);
		}
		this.imageView = view;
		imageView.setImageResource(R.mipmap.icon_selected);
	}
	
}
