/*
 * Lets the user pick a near, middle or far distance level and returns it as the activity result on
 * save. The choice can be made by tapping one of three labels or by touching a ring of the round
 * image. The level starts from the "distance_mode" extra and lives in distance, which nearClick,
 * middleClick and farClicked update together with the image and label colours. A background thread
 * reads the beacon RSSI every three seconds and posts message 1 to mHandler, which slides the
 * phone image further the weaker the signal is. The thread loops while isRun is true; onPause
 * clears the flag, and onResume starts a new thread once the old one has ended.
 */
package com.cyvelin.smartegg.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartegg.beacon.BeaconManager;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

public class DistanceSetActivity extends BaseActivity{	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distance_set);
		setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
		// Defaults to 1 (near) when the extra is absent; a value outside 1 to 3 leaves distance at
		// 0 with no label highlighted.
		this.distance_mode = this.getIntent().getIntExtra("distance_mode", 1);
		initView();
	}

	TextView text_1;
	TextView text_2;
	TextView text_3;
	ImageView image_distance;
	ImageView image_phone;
	List<ImageView> images = new ArrayList<ImageView>();
	Thread mThread = null;
	private int distance;
	private int distance_mode;
	private int rssi;
	private volatile boolean isRun = true;
	private Runnable mPoll;
	@SuppressLint("ClickableViewAccessibility")
	private void initView () {		
		text_1 = (TextView)findViewById(R.id.text_1);
		text_2 = (TextView)findViewById(R.id.text_2);
		text_3 = (TextView)findViewById(R.id.text_3);
		image_distance = (ImageView)findViewById(R.id.image_distance);
		image_phone = (ImageView)findViewById(R.id.image_phone);
		this.setSave(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent= DistanceSetActivity.this.getIntent();
				// The chosen level goes back under the key "distanceMode" in the same intent that
				// started this activity.
				intent.putExtra("distanceMode", distance);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		this.setBack();
		text_1.setText(getString(R.string.KeyIbeaconDistanceNear));
		text_2.setText(getString(R.string.KeyIbeaconDistanceMiddle));
		text_3.setText(getString(R.string.KeyIbeaconDistanceFar));
		
		if(distance_mode == 1){
			distance = 1;
			text_1.setTextColor(Color.rgb(85, 173, 113));
			image_distance.setImageResource(R.mipmap.distance_near);
			text_2.setTextColor(Color.BLACK);
			text_3.setTextColor(Color.BLACK);
		}
		if(distance_mode == 2){
			distance = 2;
			text_2.setTextColor(Color.rgb(85, 173, 113));
			image_distance.setImageResource(R.mipmap.distance_middle);
			text_1.setTextColor(Color.BLACK);
			text_3.setTextColor(Color.BLACK);
		}
		if(distance_mode == 3){
			distance = 3;
			text_3.setTextColor(Color.rgb(85, 173, 113));
			image_distance.setImageResource(R.mipmap.distance_far);
			text_1.setTextColor(Color.BLACK);
			text_2.setTextColor(Color.BLACK);
		}
		
	    
		text_1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				nearClick();
			}
		});
		text_2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				middleClick();
			}
		});
		text_3.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				farClicked();
			}

		});
		// Pick the distance level from how far the touch is from the centre of the image
		image_distance.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					int rawx = (int) event.getRawX();
					int rawy = (int) event.getRawY();
					int loc[] = new int[2];
					image_distance.getLocationOnScreen(loc);
					int x = loc[0];
					int y = loc[1];
					// Half the image width serves as the radius on both axes, so the centre is
					// taken at (x+R, y+R). With a 300 px wide image R is 150: a touch within 50 px
					// of the centre selects near, within 100 px middle, within 150 px far, and a
					// touch farther out changes nothing.
					int R = (image_distance.getRight() - image_distance.getLeft())/2;
					int dx = Math.abs(x+R - rawx);
					int dy = Math.abs(y+R - rawy);
					int abs = (int) Math.sqrt(Math.pow(dx, 2)+Math.pow(dy, 2));
					if(abs <= R/3){						
						nearClick();						
					}else if(abs<= 2*R/3){
						middleClick();
					}else if(abs <= R){
						farClicked();
					}
					
					
				}
				// Returning true consumes every touch event, not only ACTION_DOWN.
				return true;
			}
		});
		
		
		mPoll = new Runnable() {			
			@Override
			public void run() {
				// isRun is volatile so the change made on the UI thread in onPause is seen here;
				// the flag is only checked after each sleep, so a stopped thread can linger for up
				// to three seconds.
				while(isRun){	
					rssi = BeaconManager.getInstance().getRssi();
					// rssi is written on this thread but only read in handleMessage, which runs on
					// the UI thread and does the view work.
					mHandler.sendEmptyMessage(1);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		mThread = new Thread(mPoll);
		mThread.start();
	}
	private void farClicked() {
		image_distance.setImageResource(R.mipmap.distance_far);
		distance = 3;
		text_1.setTextColor(Color.BLACK);
		text_2.setTextColor(Color.BLACK);
		text_3.setTextColor(Color.rgb(85, 173, 113));
	}

	private void middleClick() {
		image_distance.setImageResource(R.mipmap.distance_middle);
		distance = 2;
		text_1.setTextColor(Color.BLACK);
		text_2.setTextColor(Color.rgb(85, 173, 113));
		text_3.setTextColor(Color.BLACK);
	}

	private void nearClick() {
		image_distance.setImageResource(R.mipmap.distance_near);
		distance = 1;
		text_1.setTextColor(Color.rgb(85, 173, 113));
		text_2.setTextColor(Color.BLACK);
		text_3.setTextColor(Color.BLACK);
	}
	
	private Handler mHandler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					// A reading of -70 lies between -80 and -65 and slides the phone 100 px right,
					// while -90 slides it 200 px. Exactly -80, anything from -65 upward and
					// non-negative readings move nothing. setFillAfter keeps the phone at the end
					// position.
					if(rssi<0){
						if(rssi >-80 && rssi <-65){
							Animation animation =new TranslateAnimation(0.1f,100f, 0, 0);
							animation.setDuration(800);//设置动画持续时间  
					        animation.setFillAfter(true);
					        image_phone.startAnimation(animation);							
						}else if(rssi < -80){
							Animation animation =new TranslateAnimation(0.1f,200f, 0, 0);
							animation.setDuration(800);//设置动画持续时间  
					        animation.setFillAfter(true);
					        image_phone.startAnimation(animation);
						}
					}
					break;
				
			}
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
		isRun = false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		isRun = true;
		// If the old thread is still sleeping when the activity resumes, it sees isRun true again
		// and keeps polling, so no second thread is started.
		if (mThread != null && !mThread.isAlive()) {
			mThread = new Thread(mPoll);
			mThread.start();
		}
	}
	
}
