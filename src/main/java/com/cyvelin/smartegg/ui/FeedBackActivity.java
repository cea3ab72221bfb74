/*
 * Collects a feedback message and sends it through FeedbackApiService, optionally tied to one of
 * the user's saved remotes or to a brand passed in by the caller. onCreate reads the "brandname"
 * extra and the user's remote list before building the views, because setContent and the picker
 * depend on both. In a "jp" locale a web form replaces the native form. Submitting posts message 1
 * to mHandler to show progress. A response posts 2, which closes the activity, while a failure or
 * a thrown exception posts 3, which only hides the progress.
 */
package com.cyvelin.smartegg.ui;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.LoopWheelView.LoopView;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.feedback.FeedbackApiService;
import com.cyvelin.smartegg.feedback.FeedbackParamsModel;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.utils.AppManagerUtil;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity {
	
	EditText text_content;
	TextView text_controller;	
	private RelativeLayout back;
	private View parent;
	PopupWindow remoteDialog;
	private List<Remoter> mList;
	/**
	 * Set only when a remote is confirmed in the picker; while null it is sent as an empty id.
	 */
	Long controller_id;
	
	String brandName = ""; 	//外观厂商
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
		InitData();
		setContent();		
	}
	private void InitData() {
		brandName = getIntent().getStringExtra("brandname");		
		mList = RemoterDBHelp.getHelp(this).getRemoterList(RunConstant.user_id);
	}
	
	private void setContent(){
		parent = findViewById(R.id.main);
		// This local LinearLayout shares the field's name but only has its visibility toggled; the
		// field itself is assigned the EditText further down.
		LinearLayout text_content = (LinearLayout)findViewById(R.id.layout_content);	
		WebView webView = (WebView)findViewById(R.id.webview);
		String locale = AppManagerUtil.getSystemLocaleCountry();
		if (locale.equalsIgnoreCase("jp")) {
			text_content.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			webView.loadUrl("https://cwfb.f.msgs.jp/webapp/form/21530_cwfb_8/index.do?referrer=file");
		}else {
			text_content.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}
		this.text_content = (EditText)findViewById(R.id.text_content);
		back = (RelativeLayout)findViewById(R.id.layout_back);
		
		back.setOnClickListener(new View.OnClickListener() {            
			@Override
            public void onClick(View arg0) {                    
                    FeedBackActivity.this.finish();
            }
    });
		
		text_controller = (TextView)findViewById(R.id.text_controll);
		// When a brand is given, the remote label is fixed to that brand and the picker below
		// stays disabled.
		if(!TextUtils.isEmpty(brandName)){			
			text_controller.setText(brandName);	
			this.text_content.setHint(getResources().getString(R.string.KeyNoRemoteFeedBack));
		}
		
		text_controller.setOnClickListener(new View.OnClickListener() {            
			@Override
            public void onClick(View arg0) {
				if(!TextUtils.isEmpty(brandName)){
					return;
				}
				// The picker popup is built on the first tap and reused afterwards.
				if(remoteDialog == null) showDialogControl();
				remoteDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
				
            }
    	});
		
		Button btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = FeedBackActivity.this.text_content.getText().toString();
				// Blank input sends nothing and shows no progress.
				if(content.isEmpty()){
					return;
				}
				mHandler.sendEmptyMessage(1);
				try {
					String remote_id = "";
					if(!TextUtils.isEmpty(brandName)){
						// With a brand, the text is tagged and prefixed with the brand name and no
						// remote id is sent. Without one, the selected remote's id is sent, or an
						// empty string if none was picked.
						content = "[FEEDBACK_REMOTE_NO_DATA] "+brandName+":"+FeedBackActivity.this.text_content.getText().toString();
					}else{
						remote_id = controller_id == null ? "" : controller_id+"";
						content = FeedBackActivity.this.text_content.getText().toString();
					}
					FeedbackParamsModel model = new FeedbackParamsModel(RunConstant.user_id, LocalConstant.getInstance(FeedBackActivity.this).getToken(),remote_id,content);
					(new FeedbackApiService(model)).Send(new SDCallback() {
						
						@Override
						public void onResponse(SDBaseModel obj) {
							mHandler.sendEmptyMessage(2);
						}
						
						@Override
						public void onFailure(Exception exception) {
							mHandler.sendEmptyMessage(3);
							// A failure hides the progress and runs checkNetWork but keeps the
							// activity open, so the typed text stays for another attempt.
							checkNetWork();
							return;
						}
					});
				} catch (Exception e) {
					// Catches errors thrown while building or starting the request, so the
					// progress dialog is not left showing.
					mHandler.sendEmptyMessage(3);
				}
				
				
			}
		});
		
		
	}
	
	private void showDialogControl(){		
		View popupWindowView = getLayoutInflater().inflate(R.layout.setting_feedback_dialog, null);
		Button feedback_done = (Button)popupWindowView.findViewById(R.id.feedback_done);
		LoopView loopView = (LoopView)popupWindowView.findViewById(R.id.loopView);
		final List<String> list = new ArrayList<String>();
        // Picker entries follow mList order, so the wheel's selected index also indexes mList for
        // the name and the id.
        for(int i=0; i < mList.size(); i++){
        	list.add(mList.get(i).getName());
        }
        
        // With no saved remotes the wheel gets no items, and Done then only closes the popup.
        if(list != null && list.size() >0 ){
        	loopView.setNotLoop();
			loopView.setItems(list);
        }        
        feedback_done.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				if(remoteDialog != null){
					remoteDialog.dismiss();
					if(list != null && list.size() >0 ){
						text_controller.setText(mList.get(loopView.getSelectedItem()).getName());
						controller_id = mList.get(loopView.getSelectedItem()).getUser_remoter_id(); 
				 	} 
				}				
			}
		});
        
        
        // Tapping the full-screen popup background dismisses it without changing the selection.
        popupWindowView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(remoteDialog != null) remoteDialog.dismiss();				
			}
		});
			
		remoteDialog = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		remoteDialog.setOutsideTouchable(true);
		remoteDialog.setFocusable(true);
		//创建一个PopupWindow  
	    //参数1：contentView 指定PopupWindow的内容  
	    //参数2：width 指定PopupWindow的width  
	    //参数3：height 指定PopupWindow的height  
		remoteDialog.setBackgroundDrawable(new BitmapDrawable());
	}
	
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				showProgress();
				break;
			case 2:
				dismissProgress();
				FeedBackActivity.this.finish();
				break;
			// Case 3 hides the progress but leaves the activity open.
			case 3:
				dismissProgress();
			default:
				break;
			}
		};
	};

}
