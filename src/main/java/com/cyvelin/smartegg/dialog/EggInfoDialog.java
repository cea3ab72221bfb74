/*
 * Bottom popup, 400 dp tall, that shows the active egg's RSSI, battery charge, temperature, serial
 * number, firmware version, old or new category and owner, all read from AIBLEService. A Runnable
 * on the caller-supplied Handler refreshes these fields every 500 ms. An attach-state listener
 * starts the polling and stops it, and dismissal also stops it and then sends what=4 to that same
 * handler. The setters only format values into the text views.
 */
package com.cyvelin.smartegg.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.utils.DisplayUtil;
import com.aicotech.aicoupdate.R;

public class EggInfoDialog extends PopupWindow {
	// 上下文
	Context mContext;
	// 定义控件
	Button btn_start;
	
	View conentView;
	/**
	 * Handler owned by the caller. It runs the polling task and receives the dismissal message,
	 * and because the task updates views it has to run on the thread that owns them.
	 */
	Handler mHandler;
	TextView text_rssi, text_tempreture, text_imei, text_version, text_charge, text_category, text_account;
	
	@SuppressWarnings("deprecation")
	public EggInfoDialog(Context c, Handler h) {
		super(c);
		this.mContext = c;
		this.mHandler = h;
		LayoutInflater inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.egg_info_dialog, null);

		text_rssi = (TextView) conentView.findViewById(R.id.text_rssi);
		text_tempreture = (TextView) conentView.findViewById(R.id.text_tempreture);
		text_imei = (TextView) conentView.findViewById(R.id.text_imei);
		text_version = (TextView) conentView.findViewById(R.id.text_version);
		text_charge = (TextView) conentView.findViewById(R.id.text_charge);
		text_category = (TextView) conentView.findViewById(R.id.text_category);
		text_account = (TextView) conentView.findViewById(R.id.text_account);
		btn_start = (Button) conentView.findViewById(R.id.btn_start);
		// 设置SelectPicPopupWindow的View
		this.setContentView(conentView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(DisplayUtil.dip2px(mContext, 400));
		this.setBackgroundDrawable(new BitmapDrawable());
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		
		// Polling starts in the constructor and restarts when the content is attached to a window,
		// so the first refresh comes 500 ms after the popup is created or shown.
		mHandler.postDelayed(task, 500);
		// Removing the task before posting it again keeps a single copy queued when the
		// constructor's post and the attach both happen. For example, if the popup is shown within
		// 500 ms of creation, only one refresh cycle runs.
		conentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

			@Override
			public void onViewAttachedToWindow(View v) {
				mHandler.removeCallbacks(task);
				mHandler.postDelayed(task, 500);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// Detaching from the window cancels the pending refresh, and the check on the
				// window token in the task stops any further rescheduling.
				mHandler.removeCallbacks(task);
			}
		});
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// The refresh is cancelled before what=4 is sent, so the handler does not run
				// another refresh after learning the popup has closed.
				mHandler.removeCallbacks(task);
				mHandler.sendEmptyMessage(4);
			}
		});

		// 取消按钮
		btn_start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * Integer values are turned into text by concatenating them with an empty string.
	 */
	public void setRssi(int value) {
		text_rssi.setText("" + value);
	}

	public void setTempreture(int value) {
		text_tempreture.setText("" + value);
	}

	public void setImei(String value) {
		text_imei.setText(value);
	}

	public void setCharge(int value) {
		text_charge.setText("" + value);
	}

	public void setVersion(String value) {
		text_version.setText(value);
	}

	public void setCategory(String value) {
		text_category.setText(value);
	}

	public void setAccount(String value) {
		text_account.setText(value);
	}
    // 定时刷新设备状态信息
	Runnable task = new Runnable() {
		public void run() {
			AIBLEService service = AIBLEService.instance;
			setRssi(service.getRssi());
			// A negative battery reading is shown as 0; for example -1 becomes "0". getBattery is
			// called twice, so the value shown is the one from the second call.
			setCharge(service.getBattery()<0?0:service.getBattery());
			setTempreture(service.getTemperature());
			setImei(service.getSerialNumber());
			setVersion(service.getFirmwareVersion());
			setCategory(AIBLEService.instance.isNewEgg()?"New":"Old");
			setAccount(service.getDeviceOwner());
			// The task reschedules itself only while the content is attached to a window.
			if (conentView.getWindowToken() != null) {
				mHandler.postDelayed(this, 500);
			}
		}

	};
}
