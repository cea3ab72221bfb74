/*
 * Lets the user set up a beacon trigger for one scene: proximity distance, sensitivity, cooldown
 * interval and a daily active time window. Each setting row opens a chooser activity with its own
 * request code. onActivityResult writes the chosen value into the shared mode fields and refreshes
 * that row's label. Save reads those fields through getBeacon and posts them with
 * AddBeaconApiService. On success the beacon is stored locally and BeaconManager is reloaded;
 * mHandler then refreshes the list and closes the screen. A full-screen help popup appears when
 * the window first gains focus unless the user has opted out of it.
 */
package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.add_beacon.AddBeaconApiService;
import com.cyvelin.smartegg.add_beacon.AddBeaconModelObject;
import com.cyvelin.smartegg.add_beacon.AddBeaconParamsModel;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.beacon.BeaconManager;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Beacon;
import com.cyvelin.smartegg.dbhelp.BeaconDbHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

public class BeaconSetActivity extends BaseActivity{
	
    /**
     * Request codes that route onActivityResult; initData launches the distance chooser with the
     * literal 8001, which equals DISTANCE_CODE.
     */
    private static final int DISTANCE_CODE=8001;
    private static final int TIME_CODE=8002;
    private static final int INTERVAL_CODE=8003;
    private static final int SENSITIVITY_CODE=8004;
	private LayoutInflater myInflater;
	private TextView btn_complete;
	private String sense;
	/**
	 * Sensitivity level as mapped in onActivityResult: 3 is high, 2 medium and 1 low.
	 */
	private int sense_mode;
	/**
	 * Start and end of the daily active window as time strings; when they are equal the label
	 * shows the all-day text instead of a range.
	 */
	String circle_time1="08:00";
	String circle_time2="22:00";

    /**
     * Distance level as rendered in the labels: 1 is near, 2 middle and 3 far.
     */
    private int distance_mode;

	/**
	 * Cooldown in minutes. Hour choices are multiplied by 60 in onActivityResult, so the default
	 * 240 means four hours.
	 */
	private int time;
	/**
	 * Parsed from the "ID" string extra; a missing or non-numeric extra makes Integer.parseInt
	 * throw and onCreate fails.
	 */
	long scene_id;
	TextView text_sense;
	TextView text_time;
	TextView text_circle;
	TextView text_dis;
	RelativeLayout layout_distance;
	RelativeLayout layout_sense;
	RelativeLayout layout_time;
	RelativeLayout layout_circle;

    View parent;
    /**
     * Stays non-null after the help popup is first built, even after it is dismissed, so it also
     * acts as a show-once guard.
     */
    PopupWindow MsgDialog;
	PopupWindow confirmDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beacon_set);
		setStatusBarColor(findViewById(R.id.statusBarBackground),Color.rgb(66,213,145));
		// initView must run before initData: it binds the TextViews and, through useDefault, sets
		// the field values that initData renders.
		initView();
		setBack();
		initData();
	}

  	void initView(){
		useDefault();
		myInflater = getLayoutInflater();
		scene_id =  Integer.parseInt(getIntent().getStringExtra("ID"));;
        parent = findViewById(R.id.main);
		text_sense=(TextView)findViewById(R.id.text_sense);
		text_time=(TextView)findViewById(R.id.text_time);
		text_circle=(TextView)findViewById(R.id.text_circle);
		text_dis=(TextView)findViewById(R.id.text_dis);
		layout_distance=(RelativeLayout)findViewById(R.id.layout_distance);
		layout_sense=(RelativeLayout)findViewById(R.id.layout_sense);
		layout_sense.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BeaconSetActivity.this,BeaconChoseSensitivityActivity.class);
				intent.putExtra("selectedSensitivity",text_sense.getText().toString());
				startActivityForResult(intent, SENSITIVITY_CODE);
				
			}
		});
		layout_time = (RelativeLayout)findViewById(R.id.layout_time);
		layout_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BeaconSetActivity.this,BeaconChoseIntervalActivity.class);
				intent.putExtra("selected_time",text_time.getText().toString());
				startActivityForResult(intent, INTERVAL_CODE);
			}
		});
		layout_circle = (RelativeLayout)findViewById(R.id.layout_circle);
		layout_circle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BeaconSetActivity.this,BeaconTimeSetActivity.class);
				intent.putExtra("startTime",circle_time1);
				intent.putExtra("endTime",circle_time2);
				startActivityForResult(intent, TIME_CODE);
			}
		});
		btn_complete = (TextView)findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//重置
                useDefault();
				// Chooses the unit by integer division. 30 gives 30/60 = 0, shown in minutes; 60
				// gives 1, singular hour; 240 gives 4, plural hours. Any remainder is dropped, so
				// 90 shows as 1 hour.
				if(time/60==0){
					text_time.setText(String.valueOf(time)+getString(R.string.KeyIbeaconCoolDownCellMin));
				}else{
					if(time/60>1){
						text_time.setText(String.valueOf(time/60)+getString(R.string.KeyIbeaconCoolDownCellHours));
					}else{
					text_time.setText(String.valueOf(time/60)+getString(R.string.KeyIbeaconCoolDownCellHour));
				}	
				}

				if(circle_time1.equals(circle_time2)){
					text_circle.setText(R.string.KeyIbeaconWorkDurationAllDayTime);
				}else{
					text_circle.setText(circle_time1+"~"+circle_time2);
					// Forces left-to-right so a range such as "08:00~22:00" is not reordered under
					// a right-to-left locale.
					text_circle.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
					text_circle.setTextDirection(View.TEXT_DIRECTION_LTR);
				}
                if (distance_mode==1) {
					text_dis.setText(getString(R.string.KeyIbeaconDistanceNear));
				}else if (distance_mode==2) {
					text_dis.setText(getString(R.string.KeyIbeaconDistanceMiddle));
				}else if(distance_mode==3){
					text_dis.setText(getString(R.string.KeyIbeaconDistanceFar));
				}
				if(sense_mode==3){
					text_sense.setText(getString(R.string.Key_ibeacon_High));;
				}else if(sense_mode==2){
					text_sense.setText(getString(R.string.Key_ibeacon_medium));;
				}else if(sense_mode==1){
					text_sense.setText(getString(R.string.Key_ibeacon_low));;
				}
		}
		});
		

		 setSave(new OnClickListener() {
			 @Override
			public void onClick(View v) {
				 // Saving needs a connected device serial, because it becomes the beacon's imei
				 // and is part of the request; an empty or null serial only shows the disconnected
				 // message.
				 if(TextUtils.isEmpty(AIBLEService.instance.getSerialNumber())){
					 showMessageShort(R.string.Key_BLE_Disconnected);
					 return;
			 }
				 addBeacon();
			 	}
			});
	}

    void initData(){
		if(time/60==0){
			text_time.setText(String.valueOf(time)+getString(R.string.KeyIbeaconCoolDownCellMin));
		}else{
			if(time/60>1){
				text_time.setText(String.valueOf(time/60)+getString(R.string.KeyIbeaconCoolDownCellHours));
			}else{
				text_time.setText(String.valueOf(time/60)+getString(R.string.KeyIbeaconCoolDownCellHour));
			}
		}
		if(circle_time1.equals(circle_time2)){
			text_circle.setText(R.string.KeyIbeaconWorkDurationAllDayTime);
		}else{
			text_circle.setText(circle_time1+"~"+circle_time2);
			text_circle.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			text_circle.setTextDirection(View.TEXT_DIRECTION_LTR);
		}
		if (distance_mode==1) {
			text_dis.setText(getString(R.string.KeyIbeaconDistanceNear));
		}else if (distance_mode==2) {
			text_dis.setText(getString(R.string.KeyIbeaconDistanceMiddle));
		}else if(distance_mode==3){
			text_dis.setText(getString(R.string.KeyIbeaconDistanceFar));
		}
		if(sense_mode==3){
			text_sense.setText(getString(R.string.Key_ibeacon_High));;
		}else if(sense_mode==2){
			text_sense.setText(getString(R.string.Key_ibeacon_medium));;
		}else if(sense_mode==1){
			text_sense.setText(getString(R.string.Key_ibeacon_low));;
		}

		layout_distance.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BeaconSetActivity.this,DistanceSetActivity.class);
				intent.putExtra("distance_mode",distance_mode);
				startActivityForResult(intent, 8001);
			}
		});
    }

	/**
	 * Builds a new Beacon snapshot of the current field values, marked as running with a last
	 * execution time of 0.
	 */
	public Beacon getBeacon(){
		Beacon b=new Beacon();
		b.setScene_id(scene_id);
		b.setDistance_mode(distance_mode);
		b.setSense_mode(sense_mode);
		b.setStart_time(circle_time1);
		b.setEnd_time(circle_time2);
		b.setCdtime_mode(time);
		b.setLast_exec_time(0L);
		b.setImei(AIBLEService.instance.getSerialNumber());
		b.setRun_status(true);
		Logger.t("serial").e(AIBLEService.instance.getSerialNumber());
		return b;
	}

	public void useDefault(){
		circle_time1="08:00";
		circle_time2="22:00";
		distance_mode=2;
		sense_mode=2;
		time=240;
	}
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with any other code, or without RESULT_OK, are ignored, so the fields and labels
		// keep their previous values.
		if(requestCode==8001 && resultCode == RESULT_OK){
				// Falls back to 0 when the extra is absent; 0 matches no label branch, so text_dis
				// keeps its old text while distance_mode becomes 0.
				distance_mode = data.getIntExtra("distanceMode", 0);
			if (distance_mode==1) {
				text_dis.setText(getString(R.string.KeyIbeaconDistanceNear));
			}else if (distance_mode==2) {
				text_dis.setText(getString(R.string.KeyIbeaconDistanceMiddle));
			}else if(distance_mode==3){
				text_dis.setText(getString(R.string.KeyIbeaconDistanceFar));
			}

		} else if(requestCode == TIME_CODE && resultCode == RESULT_OK){
			   circle_time1 = data.getStringExtra("start_Time");
			   circle_time2 = data.getStringExtra("end_Time");
			if(circle_time1.equals(circle_time2)){
				text_circle.setText(R.string.KeyIbeaconWorkDurationAllDayTime);
			}else{
				text_circle.setText(circle_time1+"~"+circle_time2);
				text_circle.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				text_circle.setTextDirection(View.TEXT_DIRECTION_LTR);
			}
			
		}else if(requestCode == INTERVAL_CODE && resultCode == RESULT_OK){
			// Turns the chosen label back into minutes by parsing the text before the unit label.
			// A minute label keeps the number as it is; a plural or singular hour label multiplies
			// it by 60, so "2" plus the hours unit gives 120. If no unit matches, time keeps its
			// previous value while text_time still shows the new label.
			String  selectedTime = data.getStringExtra("selectedTime");
			if(selectedTime.contains(getString(R.string.KeyIbeaconCoolDownCellMin))){
				time =Integer.parseInt(selectedTime.substring(0, selectedTime.indexOf(getString(R.string.KeyIbeaconCoolDownCellMin))));
			}
			if(selectedTime.contains(getString(R.string.KeyIbeaconCoolDownCellHours))){
				time =Integer.parseInt(selectedTime.substring(0, selectedTime.indexOf(getString(R.string.KeyIbeaconCoolDownCellHours))));
				time=time*60;
			}else if(selectedTime.contains(getString(R.string.KeyIbeaconCoolDownCellHour))){
				time =Integer.parseInt(selectedTime.substring(0, selectedTime.indexOf(getString(R.string.KeyIbeaconCoolDownCellHour))));
				time=time*60;
			}

			text_time.setText(selectedTime);
			}else if (requestCode ==SENSITIVITY_CODE && resultCode == RESULT_OK) {
				  sense= data.getStringExtra("selectedSensitivity");
				// Maps the returned label back to a level by comparing it with the same strings
				// used for display; an unmatched label leaves sense_mode unchanged.
				if(sense.equals(getString(R.string.Key_ibeacon_High))){
					sense_mode = 3;
				}else if(sense.equals(getString(R.string.Key_ibeacon_medium))){
					sense_mode = 2;
				}else if(sense.equals(getString(R.string.Key_ibeacon_low))){
					sense_mode = 1;
				}
				text_sense.setText(sense);
		}

	}

	public void addBeacon() {
		final Beacon beacon = getBeacon();
		String token = LocalConstant.getInstance(this).getToken();
		// Every numeric setting is sent as a decimal string through string concatenation.
		AddBeaconParamsModel model = new AddBeaconParamsModel(RunConstant.user_id, token, AIBLEService.instance.getSerialNumber(), beacon.getScene_id() + "",
				beacon.getDistance_mode() + "", beacon.getStart_time(), beacon.getEnd_time(), beacon.getCdtime_mode() + "", beacon.getSense_mode() + "");

		// The progress indicator is dismissed either in onFailure or by mHandler for the result
		// codes 1, 43008 and 43002.
		showProgress();
		AddBeaconApiService apiService = new AddBeaconApiService(model);
		apiService.Send(new SDCallback() {
			@Override
			public void onFailure(Exception ex) {
				dismissProgress();
				checkNetWork();
			}

			@Override
			public void onResponse(SDBaseModel baseModel) {
				final SDBaseModel finalModel = baseModel;
				// General error handling for the response is posted to the UI thread, while the
				// checks below continue on the thread that runs the callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dealWithThingForHttpRequirErrorInfo(finalModel);
					}
				});

				// Assumes this service always answers with an AddBeaconModelObject; any other type
				// makes the cast throw.
				AddBeaconModelObject model = (AddBeaconModelObject)baseModel;

				if (model.getRescode() == 0) {
					// The server's id is used both as the user beacon id and as the local id, so
					// saveOrUpdate stores the record under the server's key.
					beacon.setUser_beacon_id(Long.parseLong(model.user_beacon_id));
					beacon.setUpdate_at(model.updated_at);
					beacon.setId(Long.parseLong(model.user_beacon_id));
					beacon.setRun_status(true);
					// First run is scheduled 30 seconds ahead: current time plus 30 × 1000 ms.
					beacon.setFirst_exec_time(System.currentTimeMillis()+30*1000);
					BeaconDbHelp.getHelp(getApplicationContext()).saveOrUpdate(beacon);
					// Reloads the manager with the running beacons for this user and serial so
					// that the new beacon takes effect.
					BeaconManager.getInstance().loadBeacon(BeaconDbHelp.getHelp(getApplicationContext()).getBeaconRunStatus(RunConstant.user_id, AIBLEService.instance.getSerialNumber()));
					// UI follow-up goes through mHandler with codes 1 for success, 43008 for the
					// beacon limit and 43002 for a deleted scene.
					mHandler.sendEmptyMessage(1);
				}else if(model.getRescode() == 43008){
					mHandler.sendEmptyMessage(43008);

				}else if(model.getRescode() == 43002){
					mHandler.sendEmptyMessage(43002);
				}
			}
		});


	}
	
	 /**
	  * Created while the activity is being constructed, so it uses the main thread's looper and
	  * its cases run on the UI thread.
	  */
	 Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            int what = msg.what;
	            switch (what) {
	                case 43008:
						dismissProgress();
						showMessageLong(R.string.KeyIbeaconCountsReachLimits);
	                    break;
	                case 43002:
						dismissProgress();
	                	sceneDeleted_dialog();
	                    break;
	                case 1:
					dismissProgress();
	                	// On success it refreshes the beacon list, closes the scene chooser if it
	                	// is still open, then closes this screen.
	                	BeaconListFragment.instance.refresh();
	                	if(BeaconChooseSceneActivity.instance!=null){
                		BeaconChooseSceneActivity.instance.finish();
	                	}
	                	 finish();
	                    break;
	                default:
	                    break;
	            }
	        }
	    };


		/**
		 * Reuses the low-charge dialog layout as a full-screen popup with its title replaced by
		 * the out-of-date message; OK only dismisses it.
		 */
		public void sceneDeleted_dialog(){
			View layout = getLayoutInflater().inflate(R.layout.charge_low_dialog, null);
			LinearLayout layout_ok=(LinearLayout)layout.findViewById(R.id.layout_charge_ok);
			TextView title=(TextView)layout.findViewById(R.id.tv_title_charge); 
			title.setText(getResources().getString(R.string.KeyLocalDatOutOfDate));
			confirmDialog = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			confirmDialog.setFocusable(true); 
			// A background drawable lets the focusable popup respond to outside touches and the
			// back key.
			confirmDialog.setBackgroundDrawable(new BitmapDrawable());
			confirmDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			layout_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(confirmDialog!=null){
						confirmDialog.dismiss();
					}
					
				}
			});
		}
	    /**
	     * On message 0 it shows the help popup, but only if it has not been built before.
	     */
	    private Handler popupHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if(MsgDialog==null){
						showMsgDialog();
						
					}
					break;
				}
				}
				
			};
			
		
			/**
			 * The checkbox toggles the persisted flag that stops the help popup from appearing
			 * again. Its image is set on each tap, not from the stored value when the popup opens.
			 */
			private void showMsgDialog() {
				View view1 = getLayoutInflater().inflate(R.layout.beacon_help,null);
				Button mButton = (Button) view1.findViewById(R.id.btn_complete);
				final ImageView checkbox=(ImageView)view1.findViewById(com.cyvelin.api.R.id.checkbox);
				checkbox.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(LocalConstant.getInstance(BeaconSetActivity.this).getIsBeaconMsgChecked()){
							checkbox.setImageResource(R.drawable.unselectedtickbutton);
							LocalConstant.getInstance(BeaconSetActivity.this).setBeaconMsgChecked(false);
						}else{
							checkbox.setImageResource(R.drawable.selectedtickbutton);
							LocalConstant.getInstance(BeaconSetActivity.this).setBeaconMsgChecked(true);
						}
					}
				});
				mButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						if(MsgDialog!=null){
							MsgDialog.dismiss();
						}
					}
				});
				MsgDialog = new PopupWindow(view1,LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				MsgDialog.setFocusable(true); 
				MsgDialog.setBackgroundDrawable(new BitmapDrawable());
				MsgDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}


			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				super.onWindowFocusChanged(hasFocus);
				if(hasFocus){
						if(!LocalConstant.getInstance(this).getIsBeaconMsgChecked()){
							if(MsgDialog==null){
								showMsgDialog();
							}
						}
				}
			}
}
