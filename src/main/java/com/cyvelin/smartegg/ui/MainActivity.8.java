package com.cyvelin.smartegg.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.application.SmartEggApplicationClass;
import com.cyvelin.smartegg.application.WebSocketService;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.EggIdGenerator;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.utils.Log;
import com.cyvelin.smartegg.utils.UIUnit;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;
import java.util.List;

public class MainActivity extends FragmentActivity {
	PopupWindow blackListTipDialog;

	PopupWindow networkStatusDialog;

	private boolean mBound = false;

	/**
	 * Returns whether the BLE service reports a blacklist. The tip is shown only if it is not
	 * already visible, so repeated checks never stack dialogs.
	 */
	private boolean isBlack() {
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
	 * Returns at once while a dialog is held. Only the tap handler clears the field, so at most
	 * one network dialog exists until the user taps it.
	 */
	public void showNetworkSetting() {
		if (networkStatusDialog != null)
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
		// A background drawable lets the focusable popup close on an outside touch or back press.
		networkStatusDialog.setBackgroundDrawable(new BitmapDrawable());
		View layoutmain = findViewById(R.id.main);
		// The popup appears only when the root view is found and the activity is not finishing.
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
		// An IllegalStateException from attaching is logged rather than crashing the activity.
		try {
			super.onAttachedToWindow();
		} catch (IllegalStateException e) {
			Logger.t("MainActivity").d("onAttachedToWindow" + e.getMessage());
		}
	}

	/**
	 * Acts only while this activity is the current one. An unknown device id opens nothing.
	 */
	public void showUpRemoteActivity(String deviceId) {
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
			try {
				List<Integer> eggIds = CodeDBHelp.gethelp(
						getApplicationContext()).getEggIds();
				// Seeds the generator with the ids already stored before any other startup step
				// runs.
				EggIdGenerator.getInstance().init(eggIds);
				checkSoftwareVersion();
				get_temperature();
				getFirmwareVersion();
				// Only registered accounts get user initialisation.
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
		return bindService(new Intent(getApplicationContext(),
				WebSocketService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

	}

	public void unbindWebSocketService() {
		try {
			if (mBound) {
				unbindService(mServiceConnection);
				// Cleared so a repeat call does not unbind twice.
				mBound = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
