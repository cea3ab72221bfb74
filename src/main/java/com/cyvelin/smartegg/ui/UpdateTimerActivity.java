/*
 * Loads the stored timer named by the "currentTargetId" extra, shows its time on two cyclic
 * wheels, its repeat days and its target, and lets the user change each before saving. Repeat
 * days, remoter keys and scenes are picked in child activities, and onActivityResult writes their
 * results straight into the timer object and the labels. Saving checks the Bluetooth service,
 * writes the wheel time into the timer, asks for a name and colour in a dialog, then sends the
 * update to the server. On success the timer is stored locally, resent through TimerSendManager
 * and the screen closes. One Handler built in initView carries results back from the dialog, the
 * sender and the API callback.
 */
package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.Timer;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;
import com.cyvelin.smartegg.dialog.UniSaveDialog;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.update_timer.UpdateTimerApiService;
import com.cyvelin.smartegg.update_timer.UpdateTimerModelObject;
import com.cyvelin.smartegg.update_timer.UpdateTimerParamsModel;
import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.utils.TimerSendManager;
import com.cyvelin.smartegg.utils.WeekInfo;
import com.cyvelin.smartegg.view.NumericWheelAdapter;
import com.cyvelin.smartegg.view.WheelView;
import com.aicotech.aicoupdate.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UpdateTimerActivity extends BaseActivity {

	/**
	 * Request codes that tell onActivityResult which child screen answered.
	 */
	private static final int REPET_REQUSET = 11;
	private static final int CHOSE_REMOTER_REQUSET = 12;
	private static final int CHOSE_SCENE_REQUSET = 13;

	private WheelView hour, mins;
	private Calendar c = null;

	UniSaveDialog dialog;
	private ImageView iv_timer_save;
	private Timer timer;
	private ImageView timer_back;

	/**
	 * Order matters: Sunday first with tag "7", then Monday to Saturday with tags "1" to "6".
	 * updateWeeksByTimer relies on it, mapping tag n (1 to 6) to index n and tag 7 to index 0.
	 */
	private List<WeekInfo> mWeeks;

	private TextView tv_week;

	private String chosedWeeks = "";

	private String sceneName = "";
	private long sceneId;

	/** 红外余控器ID */
	private String ControllerID = "";
	/** 红外余控器名字 */
	private String remoterName = "";

	/**
	 * Value from the remoter picker; -999 marks a chosen state and is replaced by the mapped
	 * keyValue before it becomes the target id.
	 */
	private long eventCode;

	private TextView tv_remoter;
	private TextView tv_scene;
	private View parent;

	private ImageView iv_remoter_name;
	private ImageView iv_scene_name;
	private boolean isCopy = false;
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_timer_edit);
		
		setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
		
		mWeeks = new ArrayList<WeekInfo>();
		mWeeks.add(new WeekInfo(getString(R.string.keyEverySunday), false, "7"));
		mWeeks.add(new WeekInfo(getString(R.string.KeyEveryMonday), false, "1"));
		mWeeks.add(new WeekInfo(getString(R.string.KeyEveryTuesday), false, "2"));
		mWeeks.add(new WeekInfo(getString(R.string.KeyEveryWednesday), false, "3"));
		mWeeks.add(new WeekInfo(getString(R.string.KeyEveryThursday), false, "4"));
		mWeeks.add(new WeekInfo(getString(R.string.KeyEveryFriday), false, "5"));
		mWeeks.add(new WeekInfo(getString(R.string.KeyEverySaturday), false, "6"));
		
		Intent intent = getIntent();
		long userTimerID = intent.getLongExtra("currentTargetId", 0);
		// The timer loaded here is the one object every later step edits in place and finally
		// uploads.
		timer = TimerDBHelp.getHelp(getApplicationContext()).getTimerByuserTimerID(userTimerID);
		initView();
	}
	
	private void initView() {
		RelativeLayout rl_repet = (RelativeLayout) findViewById(R.id.layout_repet);
		parent = findViewById(R.id.main);
		rl_repet.setOnClickListener(listener);

		RelativeLayout rl_chose_remoter = (RelativeLayout) findViewById(R.id.layout_chose_remoter);
		rl_chose_remoter.setOnClickListener(listener);
		RelativeLayout rl_chose_scene = (RelativeLayout) findViewById(R.id.layout_chose_scene);
		rl_chose_scene.setOnClickListener(listener);

		tv_remoter = (TextView) findViewById(R.id.tv_remoter);
		tv_scene = (TextView) findViewById(R.id.tv_scene);

		iv_remoter_name = (ImageView) findViewById(R.id.iv_remoter_name);
		iv_scene_name = (ImageView) findViewById(R.id.iv_scene_name);

		timer_back = (ImageView) findViewById(R.id.timer_back);
		timer_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdateTimerActivity.this.finish();
			}
		});
		
		// 取得设备时间
		AIBLEService.instance.updateDeviceTime();
		
		tv_week = (TextView) findViewById(R.id.tv_week);

		iv_timer_save = (ImageView) findViewById(R.id.iv_time_save);
		iv_timer_save.setOnClickListener(listener);

		hour = (WheelView) findViewById(R.id.hour);
		initHour();
		mins = (WheelView) findViewById(R.id.mins);
		initMins();

		c = Calendar.getInstance();

		// exec_time is read as "HH:mm"; for example "07:30" puts the hour wheel on item 7 and the
		// minute wheel on item 30.
		String exec_time = timer.getExec_time();
		String hourStr = "";
		String minStr = "";
		String arr[] = exec_time.split(":");
		hourStr = arr[0];
		minStr = arr[1];
		hour.setCurrentItem(Integer.parseInt(hourStr));
		mins.setCurrentItem(Integer.parseInt(minStr));

		hour.setVisibleItems(7);
		mins.setVisibleItems(7);

		// what 1 refreshes the timer list if it is showing, 40002 and 43005 show their messages,
		// and what 2 closes this screen. The same handler is passed to the save dialog and to
		// TimerSendManager.
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					if (TimerListFragment.instance != null)
						TimerListFragment.instance.refresh();
					break;
				case 40002:
					showMessageShort(R.string.KeyUserTokenExpired);
					break;
				case 43005:
					showMessageShort(R.string.KeyTimerCountsReachLimits);
					break;
				case 2:
					UpdateTimerActivity.this.finish();
				}
			};
		};

		// weak deals line.......................start

		String exec_day = timer.getExec_day();

		// An empty exec_day leaves every day unselected and tv_week with its layout text.
		if (exec_day == null || exec_day.equalsIgnoreCase("")) {

		} else {
			updateWeeksByTimer();
			StringBuffer sb = null;
			StringBuffer sbTag = null;
			for (WeekInfo w : mWeeks) {
				if (w.isSelect()) {
					if (sb == null) {
						sb = new StringBuffer(w.getName());
						sbTag = new StringBuffer(w.getTag());
					} else {
						sb.append(", " + w.getName());
						sbTag.append("," + w.getTag());
					}
				}
			}

			// The label is built by AppTool from the timer itself, not from the names gathered
			// above.
			tv_week.setText(AppTool.getTimerWeakDay(timer, this));
		}

		short target_type = timer.getTarget_type();

		// For type 3 the key label comes from target_id: 0 gives "eco", 100 gives "off", any other
		// value uses the timer name with "Timer" removed, so "Timer 24" gives " 24".
		if (target_type == 3) {// 余控器某按键

			long target_id = timer.getTarget_id();
			String tempTargetName = "";

			if (target_id == 0) {
				tempTargetName = "eco";
			} else if (target_id == 100) {
				tempTargetName = "off";
			} else {
				tempTargetName += timer.getName().replace("Timer", "");
			}

			Remoter remoter = RemoterDBHelp.getHelp(getApplicationContext())
					.getWithUserRemoterId(timer.getUser_remoter_id() + "");
			if (remoter != null) {

				tv_remoter.setText(remoter.getName() + " " + tempTargetName);
			}
			iv_remoter_name.setVisibility(View.VISIBLE);
			iv_scene_name.setVisibility(View.GONE);

		} else if (target_type == 2) {// 一键执行的场景

			tv_scene.setText(timer.getName());
			iv_remoter_name.setVisibility(View.GONE);
			iv_scene_name.setVisibility(View.VISIBLE);
		} else {

			// Types 0 and 1 look up the stored code by target id and remoter id; any other type
			// value leaves both labels and icons as the layout set them.
			Code code;
			if (target_type == 0 || target_type == 1) {
				String codeScene = "";
				code = CodeDBHelp.gethelp(getApplicationContext()).getByCodeIDAndUserRemoterID(timer.getTarget_id(),
						timer.getUser_remoter_id());
				if (code == null) {
					// With no matching code, target id -111 is shown as the remoter name followed
					// by "Eco".
					if (timer.getTarget_id() == -111) {
						// 余控器eco
						Remoter remoter = RemoterDBHelp.getHelp(getApplicationContext())
								.getWithUserRemoterId(timer.getUser_remoter_id() + "");
						if (remoter != null) {

							tv_remoter.setText(remoter.getName() + " " + "Eco");
						}
					}

				} else {
					codeScene = RunConstant.localeNameOfCode(this, code);
					Remoter remoter = RemoterDBHelp.getHelp(getApplicationContext()).loadRemoter(code.getRemoter_id());
					if (remoter != null)
						tv_remoter.setText(remoter.getName() + " " + codeScene);

				}
				iv_remoter_name.setVisibility(View.VISIBLE);
				iv_scene_name.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Initializes hour wheel
	 */
	private void initHour() {
		// Values 0 to 23 shown as two digits; cyclic, so scrolling past 23 wraps to 00.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
		numericWheelAdapter.setLabel(" ");
		numericWheelAdapter.LeftOrRight("left");
		hour.setViewAdapter(numericWheelAdapter);
		hour.setCyclic(true);
	}

	/**
	 * Initializes mins wheel
	 */
	private void initMins() {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
		numericWheelAdapter.setLabel(" ");
		numericWheelAdapter.LeftOrRight("right");
		mins.setViewAdapter(numericWheelAdapter);
		mins.setCyclic(true);
	}

	/**
	 * One listener serves the repeat row, the save button and the remoter and scene rows, told
	 * apart by view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_repet:

				Intent intent = new Intent(UpdateTimerActivity.this, WeekSelectActivity.class);
				// The picker starts from the current selection; the list travels as a Serializable
				// extra, so the picker edits its own copy and only its result extras come back.
				intent.putExtra("weeks", (ArrayList<WeekInfo>) mWeeks);
				intent.putExtra("isFromUpdata", true);
				UpdateTimerActivity.this.startActivityForResult(intent, REPET_REQUSET);

				break;
			// Save proceeds only with a repeat label, Bluetooth on, a device serial number, and
			// either a remoter or a scene label filled.
			case R.id.iv_time_save:
				if (tv_week.getText().toString().length() < 1)
					return;
				if(!AIBLEService.instance.isBLEOn()){
					showMessageShort(R.string.Key_BLE_Closed);
					return ;
				}
				if (!TextUtils.isEmpty(AIBLEService.instance.getSerialNumber())) {

					if (tv_remoter.getText().toString().length() < 1 && tv_scene.getText().toString().length() < 1) {
						showMessageShort(R.string.KeyTimerSelTimerOrScene);
						return;
					}

					// mScheduleHr holds the minute wheel and mScheduleMin the hour wheel; the
					// string puts the hour first, so hour 7 and minute 5 give "07:05", hour 14 and
					// minute 30 give "14:30".
					int mScheduleHr = mins.getCurrentItem();
					int mScheduleMin = hour.getCurrentItem();

					if (mins.getCurrentItem() < 10) {

						if (mScheduleMin < 10) {
							timer.setExec_time("0" + mScheduleMin + ":0" + mScheduleHr);
						} else {
							timer.setExec_time(mScheduleMin + ":0" + mScheduleHr);
						}
					} else {
						if (mScheduleMin < 10) {
							timer.setExec_time("0" + mScheduleMin + ":" + mScheduleHr);
						} else {
							timer.setExec_time(mScheduleMin + ":" + mScheduleHr);
						}
					}

					// The stored user id is parsed as a double and truncated, so "42.0" becomes
					// 42.
					timer.setUser_id((long) Double.parseDouble(RunConstant.user_id));

					String name = timer.getName();

					timer.setName(name);

					// Nothing is sent yet; the upload starts from the dialog's positive button.
					createDialog();

				} else {
					showMessageShort(R.string.Key_BLE_Disconnected);
				}
				break;

			case R.id.layout_chose_remoter:
				Intent intent_chose_remoter = new Intent(UpdateTimerActivity.this, ChoseRemoterActivity.class);
				startActivityForResult(intent_chose_remoter, CHOSE_REMOTER_REQUSET);
				break;

			case R.id.layout_chose_scene:
				Intent intent_chose_scene = new Intent(UpdateTimerActivity.this, ChoseSceneActivity.class);
				startActivityForResult(intent_chose_scene, CHOSE_SCENE_REQUSET);
				break;
			default:
				break;
			}
		}
	};

	Handler mHandler;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// sbTag is the comma-joined tag list, or "" when no day was picked; re-running
		// updateWeeksByTimer keeps mWeeks in step so the picker reopens with the same days.
		if (requestCode == REPET_REQUSET && resultCode == RESULT_OK) {

			Bundle bun = data.getExtras();
			this.chosedWeeks = bun.getString("chosedWeeks");
			String sbTag = data.getStringExtra("sbTag");
			timer.setExec_day(sbTag);
			updateWeeksByTimer();
			tv_week.setText(AppTool.getTimerWeakDay(timer, this));

		} else if (requestCode == CHOSE_REMOTER_REQUSET && resultCode == RESULT_OK) {

			// ControllerID must parse as a long further down or this result throws.
			ControllerID = data.getStringExtra("ControllerID");
			eventCode = data.getLongExtra("eventCode", 0);
			remoterName = data.getStringExtra("remoterName");
			String scuName = data.getStringExtra("keyName");
			String keyValue = data.getStringExtra("keyValue");

			timer.setUser_remoter_id(Long.parseLong(ControllerID));
			isCopy = data.getBooleanExtra("isCopy", false);

			// A chosen state maps keyValue "off" to 100, "eco" to 0, and anything else to its
			// number, so "26" gives 26; initView decodes type 3 with the same values.
			if (eventCode == -999) { // 指定状态。
				timer.setTarget_type((short) 3);
				if ("off".equals(keyValue)) {
					eventCode = 100;
				} else if ("eco".equals(keyValue)) {
					eventCode = 0;
				} else {
					eventCode = Integer.parseInt(keyValue);
				}

				timer.setTarget_id(eventCode);
				timer.setName(getResources().getString(R.string.KeyTimer) + " " + scuName);
				tv_remoter.setText(remoterName);
				tv_scene.setText("");
			} else {

				// Otherwise the event code itself is the target id, type 1 when the picker flagged
				// a copy, else type 0.
				if (isCopy) {
					timer.setTarget_type((short) 1);
				} else {
					timer.setTarget_type((short) 0);
				}

				tv_remoter.setText(remoterName);
				timer.setTarget_id(eventCode);
				timer.setName(getResources().getString(R.string.KeyTimer) + " " + scuName);
				// Only one of the remoter and scene labels stays filled, and the save check reads
				// them.
				tv_scene.setText("");
			}

			iv_remoter_name.setVisibility(View.VISIBLE);
			iv_scene_name.setVisibility(View.GONE);

		} else if (requestCode == CHOSE_SCENE_REQUSET && resultCode == RESULT_OK) {

			// A scene result switches the timer to type 2 with the scene id as target, and clears
			// the remoter label.
			sceneName = data.getStringExtra("sceneName");
			sceneId = data.getLongExtra("sceneId", 0);
			tv_scene.setText(sceneName);
			timer.setName(getResources().getString(R.string.KeyTimer) + " " + sceneName);
			timer.setTarget_id(sceneId);
			timer.setTarget_type((short) 2);
			tv_remoter.setText("");
			iv_remoter_name.setVisibility(View.GONE);
			iv_scene_name.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 更新 所有timer的api
	 */

	public void UpdateUserTimer(final Timer tm) {
		// The request takes every field from tm except the controller id, read from the timer
		// field; both are the same object when called from createDialog.
		String token = LocalConstant.getInstance(UpdateTimerActivity.this).getToken();
		String user_id = tm.getUser_id() + "";
		String user_timer_id = tm.getId() + "";
		String tmName = tm.getName();
		String target_id = tm.getTarget_id() + "";
		String target_type = tm.getTarget_type() + "";

		String controller_id = timer.getUser_remoter_id() + "";
		String unitID = AIBLEService.instance.getSerialNumber();

		String exec_time = tm.getExec_time();
		String exec_day = tm.getExec_day();

		// Loop type 1 for an empty exec_day, 2 otherwise; exec_day must not be null here.
		if (exec_day.length() == 0) {
			tm.setLoop_type((short) 1);
		} else {
			tm.setLoop_type((short) 2);
		}

		short loop_type = tm.getLoop_type();

		String Color = tm.getColor() + "";

		UpdateTimerParamsModel timerMode = new UpdateTimerParamsModel(user_id, token, user_timer_id, tmName, target_id,
				target_type, controller_id, loop_type + "", exec_time, exec_day, Color);
		// The progress indicator stays up until the callback answers.
		showProgress();
		new UpdateTimerApiService(timerMode).Send(new SDCallback() {

			@Override
			public void onResponse(SDBaseModel model) {
				dismissProgress();
				final UpdateTimerModelObject object = (UpdateTimerModelObject) model;

				int rescode = object.getRescode();

				// On success the server's timer id and updated_at replace tm's values; both must
				// parse as longs.
				if (rescode == 0) {
					tm.setId(Long.parseLong(object.user_timer_id));
					tm.setLast_modify_time(Long.parseLong(object.updated_at));
					tm.setRunstatus(true);

					Date today = new Date();
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					String todayDate = format.format(today);

					Calendar yes = Calendar.getInstance();
					yes.add(Calendar.DAY_OF_YEAR, 1);
					Date tomorr = yes.getTime();
					String yesDate = format.format(tomorr);

					SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
					String todayTime = format1.format(today);

					Calendar todayTimeCalender = Calendar.getInstance();
					Calendar timerTimeCalender = Calendar.getInstance();
					try {
						todayTimeCalender.setTime(format1.parse(todayTime));
						timerTimeCalender.setTime(format1.parse(tm.getExec_time()));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Only the HH:mm parts are compared: now 08:30 with exec 09:00 stores today's
					// date, while exec 08:30 or 08:00 stores tomorrow's.
					if (todayTimeCalender.compareTo(timerTimeCalender) == -1) {

						tm.setChange_status_time(todayDate);

					} else {
						tm.setChange_status_time(yesDate);

					}

					// The server revision is kept so later requests can use it.
					LocalConstant.getInstance(UpdateTimerActivity.this.getApplicationContext())
							.setRevision(object.revision);

					new TimerDBHelp(UpdateTimerActivity.this).updateTimer(tm);

					// The resend runs on the UI thread and gets mHandler so the sender can post
					// back to this screen.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							TimerSendManager.getManager(UpdateTimerActivity.this).setTemp(
									(int) LocalConstant.getInstance(UpdateTimerActivity.this).getAircon_temptur());
							TimerSendManager.getManager(UpdateTimerActivity.this).sendTimeAgainWithAllProcess(tm, true,
									mHandler);
						}
					});

					// Message 1 refreshes the timer list if it is showing; the activity finishes
					// right after.
					mHandler.sendEmptyMessage(1);
					finish();
					dismissProgress();
				} else if (rescode == 43005) {

					mHandler.sendEmptyMessage(rescode);
					dismissProgress();

				} else if (rescode == 40002) {

					mHandler.sendEmptyMessage(rescode);
					dismissProgress();
				} else {
					// Any other result code posts 2, which closes the screen without storing the
					// timer.
					mHandler.sendEmptyMessage(2);
					dismissProgress();
				}
			}

			@Override
			public void onFailure(Exception e) {
				dismissProgress();

				// A network failure only hides progress and checks the connection; the timer is
				// neither stored nor resent.
				checkNetWork();
			}
		});
	}

	private void createDialog() {
		// The dialog is built once and reused; name and colour are reset from the timer on every
		// show, so the initial colour 3 is overwritten below.
		if (dialog == null) {
			dialog = new UniSaveDialog(this, mHandler);
			dialog.setSelectedColor(3);
			dialog.setName(timer.getName());
		}
		dialog.setTitle(this, R.string.Key_Timer_SetName, R.string.KeyNameTheTimer);
		dialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

		dialog.setSelectedColor(timer.getColor());
		dialog.setName(timer.getName());

		dialog.setNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = dialog.getName();
				float color = dialog.getColor();
				dialog.dismiss();
				// A blank name keeps the timer's current name, while the colour is always taken
				// from the dialog.
				if (name == null || name.equalsIgnoreCase("")) {
				} else {
					timer.setName(name);
					dialog.setName("");
				}
				timer.setColor(color);
				timer.getColor();

				UpdateUserTimer(timer);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back just finishes; edits held in the timer object are not stored.
		finish();
	};

	/**
	 * Clears every day, then marks those in exec_day; for example "7,1,3" selects Sunday, Monday
	 * and Wednesday.
	 */
	private void updateWeeksByTimer() {
		for (WeekInfo w : mWeeks)
			w.setSelect(false);

		String exec_day = timer.getExec_day();
		if (exec_day == null || exec_day.equalsIgnoreCase("")) {
			return;
		}
		String[] day = exec_day.split(",");
		for (int i = 0; i < day.length; i++) {
			if(Integer.parseInt(day[i])==7){
				mWeeks.get(0).setSelect(true);
			}else{
				mWeeks.get(Integer.parseInt(day[i])).setSelect(true);
			}
		}
	}
}
