/*
 * Lets the user pick a start hour and an end hour, or an all-day mode, and returns them to the
 * launching activity. The caller passes "startTime" and "endTime" strings whose text before the
 * first colon is the hour. Those hours set two cyclic 0–23 wheels, and equal strings turn the
 * all-day toggle on. Moving a wheel rewrites selectedStart or selectedEnd as a zero-padded "HH:00"
 * string and updates its row label, and the all-day toggle copies the end value into the start.
 * Save puts both strings on the intent as "start_Time" and "end_Time" with RESULT_OK.
 */
package com.cyvelin.smartegg.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyvelin.smartegg.view.NumericWheelAdapter;
import com.cyvelin.smartegg.view.OnWheelChangedListener;
import com.cyvelin.smartegg.view.WheelView;
import com.aicotech.aicoupdate.R;

public class BeaconTimeSetActivity extends BaseActivity implements OnClickListener,OnCheckedChangeListener {
	private ToggleButton swb_all_day;
	private WheelView starTime, endTime;
	/**
	 * Values returned on save, in "HH:00" form. They start as the incoming extras and are
	 * rewritten by the wheels and by the all-day toggle.
	 */
	private String selectedStart, selectedEnd;
	private RelativeLayout layout_start_setting, layout_end;
	private LinearLayout ll_time_start, ll_time_end;
	private TextView tv_start, tv_end;

	private boolean checked = false;
	/**
	 * Raw incoming extras and their parsed hours. The hours double as wheel item indexes because
	 * the adapter counts from 0, so hour 8 selects item 8, shown as "08 : 00".
	 */
	private String start,end;
	private int start_time, end_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeset);
		setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
	    // Both extras must be present, since formartTime and the equality check in initView
	    // dereference them.
	    start = getIntent().getStringExtra("startTime");
	    end = getIntent().getStringExtra("endTime");

		start_time=formartTime(start);
		selectedStart=start;
		selectedEnd=end;
		end_time=formartTime(end);
		initView();
	}

	/**
	 * Takes the integer before the first colon, so "08:00" splits to ["08","00"] and yields 8. A
	 * string made only of colons splits to an empty array and yields 0. A first part that is not a
	 * plain integer makes parseInt throw.
	 */
	private int formartTime(String start) {
		String[] sPlit = start.split(":");
		int timeNumber=0;
		if (sPlit.length>0) {
			timeNumber=Integer.parseInt(sPlit[0]);
		}
		return timeNumber;
	}

	private void initView() {
		// 设置头部的视图（返回，保存）
		setBack();
		setSave(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the launching intent, so the result carries the caller's extras plus the
				// two new keys.
				Intent intent = getIntent();
				intent.putExtra("start_Time", selectedStart);
				intent.putExtra("end_Time", selectedEnd);
                setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
		swb_all_day = (ToggleButton) findViewById(R.id.swb_all_day);
		swb_all_day.setOnCheckedChangeListener(this);
		//设置开始的时间
		starTime = (WheelView) findViewById(R.id.beacon_time_start);
		starTime.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String timeStart;
				// Pads single digits, so 7 is shown as "07 : 00" and stored as "07:00", while 15
				// becomes "15 : 00" and "15:00". The stored form has no spaces, so formartTime can
				// parse it again on the next launch.
				if (newValue < 10) {
					timeStart = "0" + newValue + " : 00";
					selectedStart = "0" + newValue + ":00";
				} else {
					timeStart = newValue + " : 00";
					selectedStart = newValue + ":00";
				}
				tv_start.setText(timeStart);
				 // Forces left-to-right so the hour reads the same under right-to-left locales.
				 tv_start.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				 tv_start.setTextDirection(View.TEXT_DIRECTION_LTR);
			}
		});
		// 设置结束的时间
		endTime = (WheelView) findViewById(R.id.endTime);
		endTime.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String timeEnd;
				if (newValue < 10) {
					timeEnd = "0" + newValue + " : 00";
					selectedEnd = "0" + newValue + ":00";
				} else {
					timeEnd = newValue + " : 00";
					selectedEnd = newValue + ":00";
				}
				tv_end.setText(timeEnd);
				 tv_end.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				 tv_end.setTextDirection(View.TEXT_DIRECTION_LTR);
			}
		});
		// These views must be found before the toggle is set below, because a checked-state change
		// fires onCheckedChanged, which changes their visibility.
		layout_start_setting = (RelativeLayout) findViewById(R.id.layout_start_setting);
		layout_start_setting.setOnClickListener(this);
		layout_end = (RelativeLayout) findViewById(R.id.layout_end);
		layout_end.setOnClickListener(this);
		ll_time_start = (LinearLayout) findViewById(R.id.ll_time_start);
		ll_time_end = (LinearLayout) findViewById(R.id.ll_time_end);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		if (start.equals(end)) {
			swb_all_day.setChecked(true);
		} else {
			tv_start.setText(start);
			tv_end.setText(end);
			swb_all_day.setChecked(false);
		}
		// 初始化时间数据
		initTime();

		// Runs after tv_start and tv_end are assigned, because the changing listeners write into
		// those labels if moving the wheel notifies them.
		starTime.setCurrentItem(start_time);
		starTime.setVisibleItems(7); // 显示的数量
		endTime.setCurrentItem(end_time);
		endTime.setVisibleItems(7); // 显示的数量
	}

	/*
	 * 初始化时间
	 */
	private void initTime() {
		// One adapter for hours 0–23 is shared by both wheels. Cyclic scrolling lets 23 wrap round
		// to 0.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 0, 23, "%02d : 00");
		numericWheelAdapter.setLabel(" ");
		numericWheelAdapter.LeftOrRight("center");
		starTime.setViewAdapter(numericWheelAdapter);
		starTime.setCyclic(true);
		endTime.setViewAdapter(numericWheelAdapter);
		endTime.setCyclic(true);
	}

	@Override
	/*
	 * 点击事件回调
	 */
	public void onClick(View v) {
		// Each row toggles its own picker and first closes the other, so at most one picker is
		// open. The open row's label takes the startBackground colour, and a closed row's label
		// returns to black.
		switch (v.getId()) {
		case R.id.layout_start_setting:
			if (ll_time_end.isShown()) {
				ll_time_end.setVisibility(View.GONE);
				tv_end.setTextColor(getResources().getColor(R.color.black));
			}
			if (ll_time_start.isShown()) {
				ll_time_start.setVisibility(View.GONE);
				tv_start.setTextColor(getResources().getColor(R.color.black));
			} else {
				ll_time_start.setVisibility(View.VISIBLE);
				tv_start.setTextColor(getResources().getColor(R.color.startBackground));
			}
			break;
		case R.id.layout_end:
			if (ll_time_start.isShown()) {
				ll_time_start.setVisibility(View.GONE);
				tv_start.setTextColor(getResources().getColor(R.color.black));
			}
			if (ll_time_end.isShown()) {
				ll_time_end.setVisibility(View.GONE);
				tv_end.setTextColor(getResources().getColor(R.color.black));
			} else {
				ll_time_end.setVisibility(View.VISIBLE);
				tv_end.setTextColor(getResources().getColor(R.color.startBackground));
			}
			break;
		default:
			break;
		}
	}

	/***
	 * 选择按钮回调
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.swb_all_day:
			if (isChecked) {
				checked = true;
				// All-day stores the end time as the start too, so the saved values compare equal
				// and reopen as all-day. Unchecking only shows the rows again, and selectedStart
				// keeps the copied value until the start wheel moves.
				selectedStart=selectedEnd;
				layout_start_setting.setVisibility(View.GONE);
				layout_end.setVisibility(View.GONE);
				ll_time_start.setVisibility(View.GONE);
				ll_time_end.setVisibility(View.GONE);

			} else {
				checked = false;
				layout_start_setting.setVisibility(View.VISIBLE);
				layout_end.setVisibility(View.VISIBLE);
			}
			break;
		}

	}
}
