/*
 * Runs the infrared key-learning screen. The user picks a key, the connected device is told to
 * learn it under a temporary id, and the learned code is fetched back and stored as a Code in
 * studyedKeys, which KeyListAdapter draws. Listener callbacks, server callbacks, timer tasks and
 * dialogs post message codes to mHandler, and handleMessage carries out each step on the main
 * thread. For category 4 (air conditioner) the learned code is matched to a protocol instead, and
 * the server is asked which remoters use it. studyedKeys stays sorted with four negative-group
 * header rows, so every change goes through listAjdusted.
 */
package com.cyvelin.smartegg.ui;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.BidiFormatter;
import android.text.Html;
import android.text.Layout.Alignment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.bluetooth.SDunZipAlgorithmData;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEIRLearnedListener;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEUserCallback;
import com.cyvelin.smartegg.bluetooth.v2.AIBLEConstants;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.EggIdGenerator;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dialog.KeyGridDialog;
import com.cyvelin.smartegg.dialog.StudyRemoterSaveDialog;
import com.cyvelin.smartegg.download_by_protocol_and_brand.DownloadByProtocolAndBrandApiService;
import com.cyvelin.smartegg.download_by_protocol_and_brand.DownloadByProtocolAndBrandParamsModel;
import com.cyvelin.smartegg.download_by_protocol_and_brand.RemoterIdsModeObject;
import com.cyvelin.smartegg.get_commmon_key.GetCommonKeyApiService;
import com.cyvelin.smartegg.get_commmon_key.GetCommonKeyObject;
import com.cyvelin.smartegg.get_commmon_key.GetCommonKeyParamModel;
import com.cyvelin.smartegg.get_commmon_key.KeyObject;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.ndk.NdkUtils;
import com.cyvelin.smartegg.pair.PairModelObject;
import com.cyvelin.smartegg.pair.PairRemoterApiService;
import com.cyvelin.smartegg.pair.PairRemoterModelObject;
import com.cyvelin.smartegg.pair.PairRemoterParamsModel;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.Log;
import com.cyvelin.smartegg.utils.MultiLanguageUtil;
import com.cyvelin.smartegg.utils.PngUtils;
import com.cyvelin.smartegg.utils.RemoteCodeSendManager;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.cyvelin.smartegg.view.CustomProgressDialog;
import com.aicotech.aicoupdate.R;
import com.airbnb.lottie.LottieAnimationView;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Learned keys, the key catalogue fetched page by page, and the wait, rename and delete popups are
 * instance state shared by the handler, the list listeners and the network callbacks.
 */
public class StudyRemoterActivity extends BaseActivity {
	
	/**
	 * Filled from the "brand_id" extra in onCreate and passed on as "brand_name" when the test
	 * screen opens.
	 */
	private String brandName = "";
	
	/**
	 * Next catalogue page to request. GetDataTask calls getKeys and then increments it, so the
	 * first request uses page 1, which is the only one that shows the progress dialog.
	 */
	private int page = 1;
	PopupWindow backDialog;
	/**
	 * Message codes handled by mHandler. Callbacks from the learn listener, network requests,
	 * timer tasks and the tap thread post these so the work itself runs on the main thread.
	 */
	private static final int MESSAGE_WHAT_RE_LEARN_IR_CODE = 12;
	private static final int MESSAGE_WHAT_CHECK_ICON_TASK_EXECUTE = 1;
	/**
	 * Public, so code outside this class that holds mHandler can post this code.
	 */
	public static final int MESSAGE_WHAT_BEGIN_STUDY_FROM_ICON_CHOOSE = 4;
	private static final int MESSAGE_WHAT_REQUEST_CODE_COMPLETE = 2;
	private static final int MESSAGE_WHAT_REQUEST_CODE_FAILURE = 3;
	
	RelativeLayout layout_bottom; 
	private static final int MESSAGE_WHAT_GOT_LEARNED_IR_CODE = 7;
	private static final int MESSAGE_WHAT_REQUEST_IR_CODE = 6;
	private static final int MESSAGE_WHAT_CODE_DELETE = 41;
	private static final int MESSAGE_WHAT_BEGIN_STUDY_FROM_STUDY_LIST = 8;
	private static final int MESSAGE_WHAT_SHOW_DELETE_CONFIRM_DIALOG = 9;
	
	/**
	 * Window in milliseconds for a second tap on a row: one tap sends the row's code, two taps
	 * inside the window open the delete confirmation instead.
	 */
	private static final int DOUBLE_CLICK_TIME = 500;
	private static final int MESSAGE_WHAT_SET_DATA_TO_KEY_GRID = 22;
	public static final int MESSAGE_WHAT_KEY_GRID_DIALOG_DISMISS = 204;
	
	/**
	 * True while no tap is pending. It is volatile because the tap-timer thread reads and resets
	 * it while the main thread clears or sets it.
	 */
	private volatile boolean  waitDouble = true;
	
	private Handler mHandler;
	
	/**
	 * Set to the running activity in initView so other screens can reach it.
	 */
	public static StudyRemoterActivity instance = null;
	long id;
	long user_remoter_id;
	ListView key_list;
	RelativeLayout layout_test;
	/**
	 * Key catalogue from the server. When learning starts from the icon grid, study_key_index
	 * indexes this list.
	 */
	List<KeyObject> keys;
	List<PairModelObject> pairKeys;
	
	LottieAnimationView animationView;
	
	public KeyGridDialog keyGridDialog;
	
	StudyRemoterSaveDialog saveDialog;
	LinearLayout layout_data,layout_index;
	Button btn_add;
	private TextView title_study;
	PopupWindow confirmDialog;
	public static final int MESSAGE_WHAT_SHOW_PROGRESS = 21;
	
	EditText edit_name;
	/**
	 * Learned keys in display order, mixed with four header Codes whose group is -1 to -4. Tap and
	 * long-press handlers ignore any entry with a negative group.
	 */
	List<Code> studyedKeys;
	
	/**
	 * Temporary id under which the device learns the current key. The same value goes to
	 * beginStudy, to a relearn after failure, to getCodeFromEgg, and onto the resulting Code.
	 */
	int start_id = 0;
	/**
	 * Index of the key being learned. It points into keys when isLearnFromIconChoose is true, and
	 * into studyedKeys, header rows included, otherwise.
	 */
	int study_key_index = 0;
	int delete_index;
	boolean hasStudyKey = false;
	/**
	 * Icons that already have a learned Code. They tell a relearn of an existing key from a new
	 * one, and deletion removes from this list as well.
	 */
	List<String> learnedCodeIcons = new ArrayList<String>();
	private View parent;
	private static final int MESSAGE_WHAT_PAIR_REMOTER_TASK_EXECUTE = 201;
	private static final int MESSAGE_WHAT_GO_TO_AIRCON = 202;
 	private CustomProgressDialog proDialog;
 	private static final String TAG = "StudyRemoterActivity";
 	PopupWindow waitDialog;
 	/**
 	 * Remoter ids returned for a matched protocol, comma-separated. One id goes straight to the
 	 * aircon test; several start the pairing request.
 	 */
 	String remoterId = "";
 	/**
 	 * Number of pairing results; it appears in the multiple-match dialog text.
 	 */
 	private int remoterSize;
 	private static final int MESSAGE_WHAT_SHOW_MULTIPLE_MATCH_DIALOG = 300;
 	private static final int MESSAGE_WHAT_WAIT_DIALOG_DISMISS = 203;

	PopupWindow renameDialog;

	/**
	 * Shared timer for wait-popup timeouts. Each buildWaitDialog schedules one task on it, and
	 * onDestroy cancels the timer.
	 */
	Timer timer = new Timer();

	// 标识学习的按键是从图标列表学习的（MESSAGE_WHAT_BEGIN_STUDY_FROM_ICON_CHOOSE）还是从列表学习（MESSAGE_WHAT_BEGIN_STUDY_FROM_STUDY_LIST）
	private boolean isLearnFromIconChoose = true;
	/**
	 * First Code whose icon matches the key chosen from the grid, looked up when learning starts.
	 * For keys that get user names, its saved name becomes the default.
	 */
	private Code studyedIconCode = null;
	/**
	 * Receives the device's learn result. Success asks for the learned code through
	 * MESSAGE_WHAT_REQUEST_IR_CODE; failure restarts learning with the same start_id through
	 * MESSAGE_WHAT_RE_LEARN_IR_CODE.
	 */
	private AIBLEIRLearnedListener irLearnListener = new AIBLEIRLearnedListener() {
		@Override
		public void onEvent(IrLearnedEvent event) {
			Logger.t(TAG).d("[AIBLEIRLearnedListener] irLearnListener:" + event.result);
			if (event.result) {
				mHandler.sendEmptyMessage(MESSAGE_WHAT_REQUEST_IR_CODE);
			}else {
				mHandler.sendEmptyMessage(MESSAGE_WHAT_RE_LEARN_IR_CODE);
			}
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study);
        
        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
        
        brandName = getIntent().getStringExtra("brand_id");
        String remoter_name = getIntent().getStringExtra("remoter_name");
    	keys = new ArrayList<KeyObject>();
    	EggIdGenerator.getInstance().clearTempStudyIds();
        initView();
        
    	TextView title = (TextView)findViewById(com.cyvelin.api.R.id.title);
    	
    	// Without a "remoter_name" extra, the title falls back to the current category name.
    	if(remoter_name == null){
    		title.setText(RunConstant.category_name);
    	}else {
    		title.setText(remoter_name);
		}
        RelativeLayout layout_back = (RelativeLayout)findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prepareGoBack();
			}
		});
        // Category 4 only changes the hint text and skips initData. No saved codes load, no
        // catalogue is fetched, and studyedKeys stays empty with no header rows.
        if(RunConstant.category_id == 4){//空调
        	TextView tv_text_note = (TextView)findViewById(R.id.text_note);
        	tv_text_note.setText(getResources().getString(R.string.KeyLongPressRecognizeFailed));
        }else {
        	initData();
		}
        
    }
   
    /**
     * Asks for confirmation once studyedKeys has more than four entries; with the headers present,
     * that means at least one learned key. Otherwise it leaves at once and clears the air study
     * flag.
     */
    private void prepareGoBack() {
		if(studyedKeys.size() > 4){
			showBackDialog();
		}else {
			finish();
                   RunConstant.isAirStudyMode = false;
		}
	}
    
    /**
     * Full-screen popup asking whether to leave. Confirming finishes the activity; cancelling only
     * closes the popup.
     */
    private void showBackDialog() {
		 View menuView = getLayoutInflater().inflate(R.layout.back_dialog, null);
		 RelativeLayout layout_back_cancel = (RelativeLayout)menuView.findViewById(R.id.layout_back_cancel);
		 RelativeLayout layout_back_ok = (RelativeLayout)menuView.findViewById(R.id.layout_back_ok);
		 backDialog = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
		 LayoutParams.MATCH_PARENT);
		 backDialog.setFocusable(true); 
		 backDialog.setBackgroundDrawable(new BitmapDrawable());
		 backDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		 layout_back_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (backDialog != null) backDialog.dismiss();
			}
		});
		 layout_back_ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (backDialog != null) backDialog.dismiss();
					finish();
				}
			});
	}

	/**
	 * Builds the views, the handler, the list and its listeners. initData needs layout_test,
	 * btn_add, keyGridDialog and studyedKeys from here, so this must run first.
	 */
	@SuppressLint("HandlerLeak")
    public void initView(){
    	instance = this;
    	parent = findViewById(R.id.main);
    	// Turns study mode on for the rest of the app; onDestroy turns it off again.
    	RunConstant.isStudyMode = true;
    	layout_bottom = (RelativeLayout)findViewById(R.id.layout_bottom);
    	btn_add = (Button)findViewById(R.id.btn_add);
    	title_study = (TextView)findViewById(R.id.title_study);
    	title_study.setText(getResources().getString(R.string.KeyModifyLearnKeyTips));
    	layout_index = (LinearLayout)findViewById(R.id.layout_index);
    	
    	LocalConstant.getInstance(getApplicationContext()).setFirstStudy(false);
    	btn_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Category 4 learns a single Power key right away under a fresh temporary id.
				// Other categories open the icon grid so the user picks the key.
				if(RunConstant.category_id == 4){//空调添加红外码
					start_id = EggIdGenerator.getInstance().getAvailableTempStudyId();
					
					List<Remoter> remoters = RemoterDBHelp.getHelp(getApplicationContext()).getStudyRemoterList(RunConstant.user_id);
					boolean first = LocalConstant.getInstance(getApplicationContext()).getFirstStudy();
					// If no study remoters are saved and the first-study flag is set, only the
					// wait popup appears. Otherwise learning starts first and the popup follows.
					if(remoters.size() == 0 && first){
						buildWaitDialog("Power");
					}else {
						beginStudy(start_id);
						buildWaitDialog("Power");
					}
					
				}else {//普通遥控器
					// Reuses the grid dialog made in initView and creates one only if it is
					// missing.
					if(keyGridDialog == null){
						keyGridDialog = new KeyGridDialog(StudyRemoterActivity.this,mHandler);
					}
					 keyGridDialog.setTitle(StudyRemoterActivity.this, R.string.KeyLearnRemoteCodeSelect);
					 keyGridDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

					 // Dims the window while the grid is open; the dismiss listener set in
					 // dimMenuDialog restores it.
					 dimMenuDialog();
				}
				
				
					
			}
		});
    	
    	mHandler = new Handler()
		{
				@Override
	    	public void handleMessage(Message msg)
	    	{
		    	 switch (msg.what)
		    	 {
		    	 	// Code 31 shows the progress dialog, the same as MESSAGE_WHAT_SHOW_PROGRESS.
		    	 	case 31:
		    	 		showProgress();
		    	 		break;
		    	 	case MESSAGE_WHAT_SHOW_MULTIPLE_MATCH_DIALOG:
		    	 		dismissProgress();
		    	 		show_multiple_match_dialog();
		            	break;
		    	 	// Exactly one matched remoter: opens the aircon screen in test mode with that
		    	 	// id and closes this screen.
		    	 	case MESSAGE_WHAT_GO_TO_AIRCON:
		    	 		{
		    	 			Intent intent = new Intent(StudyRemoterActivity.this,AirconActivity.class);
			    	 		intent.putExtra("remoter_id", remoterId);
			            	intent.putExtra("mode", "test");
			            	startActivity(intent);
			        		finish();
		    	 		}
		    	 		
		    	 		break;
		    	 	// Several matched remoters: getMyDataTask starts the pairing request, and its
		    	 	// success posts MESSAGE_WHAT_SHOW_MULTIPLE_MATCH_DIALOG.
		    	 	case MESSAGE_WHAT_PAIR_REMOTER_TASK_EXECUTE:
		    	 		new getMyDataTask().execute("");
		    	 		break;
		    	 	case MESSAGE_WHAT_WAIT_DIALOG_DISMISS://等待超时后关闭
		    	 		// Dismissing the wait popup also fires its dismiss listener, which stops
		    	 		// learning on the device.
		    	 		if(waitDialog != null){
		    	 			waitDialog.dismiss();
		    	 		}
		    	 		break;
		    	 	
					case MESSAGE_WHAT_SHOW_PROGRESS:
						showProgress();
						break;
					// Learning failed: starts again under the same start_id and leaves the wait
					// popup as it is.
					case MESSAGE_WHAT_RE_LEARN_IR_CODE:
						beginStudy(start_id);
						break;
					// Code 5 closes the wait popup and appends a Code copied from the first
					// catalogue entry. It needs waitDialog set and keys non-empty; listAjdusted
					// then re-sorts the list and re-adds the headers.
					case 5:
						{
							waitDialog.dismiss();
							Code newCode = new Code();
							newCode.setIcon(keys.get(0).getIcon());
							newCode.setCn_name(keys.get(0).getName_cn());
							newCode.setEn_name(keys.get(0).getName_en());
							newCode.setCode_group((short)keys.get(0).getGroup());
							newCode.setCode_order((short)keys.get(0).getOrder());
							studyedKeys.add(newCode);
							listAjdusted();
							((BaseAdapter)key_list.getAdapter()).notifyDataSetChanged();
						}
						break;
		    		 case MESSAGE_WHAT_GOT_LEARNED_IR_CODE:
		    			 {
		    				 // msg.obj holds the learned code as a hex string, posted by
		    				 // getCodeFromEgg.
		    				 String hexString = (String)msg.obj;
		    				 if(RunConstant.category_id == 4){
		    					 // Air-conditioner path: the string is converted, its first eight
		    					 // characters are dropped, and each remaining pair of hex digits
		    					 // is packed into one byte. For example, "3F" gives 3*16+15 = 63.
		    					 String deStr = SDunZipAlgorithmData.id_deStringChange(hexString.toLowerCase()).substring(8);
		    					 byte[] brcm_ir_code = new byte[deStr.length() / 2];
		    					 for (int i = 0; i < brcm_ir_code.length; i++){
		    						 char high = deStr.charAt(i * 2);
		    						 char low = deStr.charAt(i * 2 + 1);
		    						 int high2 = getValue(high) * 16 + getValue(low);
		    						 brcm_ir_code[i] = (byte) high2;
		    					 }
		    					 // The native matcher looks up a protocol for the raw bytes. An
		    					 // empty name means no match, so the failure dialog appears;
		    					 // otherwise remoters for that protocol are requested.
		    					 String matchr = NdkUtils.getProtocol(brcm_ir_code,brcm_ir_code.length).getName();
		    					 if(TextUtils.isEmpty(matchr)){
		    						 show_match_dialog();
		    					 }else {
		    						 downLoadRemoter(matchr);
		    					 }
		    					
		    				 }else {
		    					 // Learning started from the icon grid. Keys in groups 1 and 2 and
		    					 // mute keys keep their catalogue name; any other key gets its
		    					 // name from the user in the rename popup.
		    					 if(isLearnFromIconChoose){
		    						 KeyObject key = keys.get(study_key_index);
			    					 if (key.getGroup() == 1 || key.getGroup() == 2 || MultiLanguageUtil.isMute(key.getIcon())) {
			    						 boolean orderExisted = false;
			    						 Code studyedCode = null;
			    						 // One pass finds two things: studyedCode, an already
			    						 // learned Code with this icon, and orderExisted, whether
			    						 // any Code already sits at this key's group and order.
			    						 // The loop stops once both are known. Header rows never
			    						 // match the slot test because their group is negative.
			    						 for (Code code : studyedKeys) {
			    							 if (code.getIcon() != null && code.getIcon().equals(key.getIcon()) && learnedCodeIcons.contains(key.getIcon())){
			    								 if (orderExisted) {
				    								 studyedCode = code;
				    								 break;
			    								 }
			    								 studyedCode = code;
			    							 }
			    							 if ((short)key.getGroup() == code.getCode_group() && (short)key.getOrder() == code.getCode_order()) {
			    								 if (studyedCode != null) {
				    								 orderExisted = true;
				    								 break;
			    								 }
			    								 orderExisted = true;
			    							 }
			    						 }
			    						 // The icon has not been learned before, so a new Code is
			    						 // added. If the slot is taken, the Code goes to group 3
			    						 // so two keys never share a group-1/2 position. For
			    						 // example, a second key with group 1 and order 5 lands in
			    						 // group 3, order 5.
			    						 if (studyedCode == null) {
			    							 studyedCode = new Code();
				    						 studyedCode.setId(key.getId());
				    						 studyedCode.setEn_name(key.getName_en());
				    						 studyedCode.setCn_name(key.getName_cn());
				    						 studyedCode.setIcon(key.getIcon());
				    						 if (orderExisted) studyedCode.setCode_group((short)3);
				    						 else studyedCode.setCode_group((short)key.getGroup());
				    						 studyedCode.setCode_order((short)key.getOrder());
				    						 studyedCode.setIs_copy(true);
				    						 studyedCode.setCode_id((long)start_id);
				    						 studyedKeys.add(studyedCode);
					    					 listAjdusted();
					    					 if(keyGridDialog != null){
					    						 keyGridDialog.addIcon(key.getIcon());
					    					 }
			    						 }
										 // Whether reused or new, the Code takes the temporary id
										 // and the hex string, so relearning an icon replaces its
										 // code instead of adding a row.
										 if (studyedCode != null) {
											 studyedCode.setTestEggCodeId(start_id);
											 studyedCode.setKey_value(hexString);
										 }
										 // The contains check keeps each icon in learnedCodeIcons
										 // only once. After that, the list view replaces the start
										 // layout, the test button appears and the bottom bar
										 // switches to its white style.
										 if(!learnedCodeIcons.contains(key.getIcon()))learnedCodeIcons.add(key.getIcon());
										 layout_data.setVisibility(View.VISIBLE);
										 layout_index.setVisibility(View.GONE);
										 layout_test.setVisibility(View.VISIBLE);
										 btn_add.setText(getString(R.string.KeyAddKey));
										 ((BaseAdapter)key_list.getAdapter()).notifyDataSetChanged();
										 setLayoutIndexVisible(false);
		    						 }else {

			    						 //弹出一个重命名对话框
			    						String name = studyedIconCode != null ?
												RunConstant.localeNameOfCopyCode(studyedIconCode.getCn_name(), studyedIconCode.getEn_name()) :
												RunConstant.localeNameOfCode(StudyRemoterActivity.this, key.getName_cn(), key.getName_en());
				    					// The default name is the saved name of the Code found
				    					// when learning began, or else the catalogue name in the
				    					// current locale. The Save action is attached only after
				    					// the popup is shown.
				    					showRenameDialog(name, key.getIcon());
				    					if (renameDialog == null) return;
										RelativeLayout layout_save = (RelativeLayout)renameDialog.getContentView().findViewById(R.id.layout_save);
					    					layout_save.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													// An empty name is ignored and the popup stays open.
													if (TextUtils.isEmpty(edit_name.getText().toString())) return;
													if(renameDialog != null){
														renameDialog.dismiss();
														renameDialog = null;
													}
													Code studyedCode= null;
													String newName = edit_name.getText().toString();
													// If the icon was learned before, the first real
													// Code (positive group) with that icon is renamed
													// and relearned. Otherwise a new Code is added in
													// the key's own group, without the slot check used
													// for groups 1 and 2.
													if (learnedCodeIcons.contains(key.getIcon())) {
														for (Code code : studyedKeys) {
															if (code.getCode_group() > 0 && code.getIcon().equals(key.getIcon())) {
																studyedCode = code;
																studyedCode.setEn_name(newName);
																studyedCode.setCn_name(newName);
																break;
															}
														}
													}else {
														studyedCode = new Code();
														studyedCode.setId(key.getId());
														studyedCode.setEn_name(newName);
														studyedCode.setCn_name(newName);
														studyedCode.setIcon(key.getIcon());
														studyedCode.setCode_group((short)key.getGroup());
														studyedCode.setCode_order((short)key.getOrder());
														studyedCode.setIs_copy(true);
														studyedCode.setCode_id((long)start_id);
														studyedKeys.add(studyedCode);
														listAjdusted();
														if(keyGridDialog != null){
															keyGridDialog.addIcon(key.getIcon());
														}
													}
													if (studyedCode != null) {
														studyedCode.setTestEggCodeId(start_id);
														studyedCode.setKey_value(hexString);
													}
													if(!learnedCodeIcons.contains(key.getIcon()))learnedCodeIcons.add(key.getIcon());
													layout_data.setVisibility(View.VISIBLE);
													layout_index.setVisibility(View.GONE);
													layout_test.setVisibility(View.VISIBLE);
													btn_add.setText(getString(R.string.KeyAddKey));
													if(renameDialog != null){
														renameDialog.dismiss();
														renameDialog = null;
													}
													((BaseAdapter)key_list.getAdapter()).notifyDataSetChanged();
													setLayoutIndexVisible(false);
												}
											});
			    					 }
		    					 }else{
		    						 // Learning started from a list row. study_key_index points
		    						 // into studyedKeys, and that Code is updated in place, so no
		    						 // row is added.
		    						 Code studyedCode = studyedKeys.get(study_key_index);
		    						 if (studyedCode == null) return;
		    						 // Keys in groups 1 and 2 and mute keys take the new code
		    						 // directly. Others go through the rename popup, and nothing
		    						 // is stored unless Save is pressed with a non-empty name.
		    						 if (studyedCode.getCode_group() == 1 || studyedCode.getCode_group() == 2 || MultiLanguageUtil.isMute(studyedCode.getIcon())) {
		    							 studyedCode.setTestEggCodeId(start_id);
		    							 studyedCode.setKey_value(hexString);
		    							 ((BaseAdapter)key_list.getAdapter()).notifyDataSetChanged();
		    						 }else {
		    							 showRenameDialog(RunConstant.localeNameOfCopyCode(studyedCode.getCn_name(), studyedCode.getEn_name()), studyedCode.getIcon());
		    							 if (renameDialog == null) return;
										RelativeLayout layout_save = (RelativeLayout)renameDialog.getContentView().findViewById(R.id.layout_save);
			    						 layout_save.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												if (TextUtils.isEmpty(edit_name.getText().toString())) return;
												if(renameDialog != null){
													renameDialog.dismiss();
													renameDialog = null;
												}
												String newName = edit_name.getText().toString();
												studyedCode.setEn_name(newName);
												studyedCode.setCn_name(newName);
												studyedCode.setTestEggCodeId(start_id);
												studyedCode.setKey_value(hexString);
												((BaseAdapter)key_list.getAdapter()).notifyDataSetChanged();
											}
										});
		    						 }
								}
							   // Records that at least one key has been learned on this screen.
							   if(!hasStudyKey){
								   hasStudyKey = true;
							   }
							   break;
		    				 }
		    				
		    			 }
		    			 break;
		    		case MESSAGE_WHAT_REQUEST_IR_CODE:
		    			getCodeFromEgg(start_id);
		    			break;
		    		// msg.arg1 indexes keys, and msg.obj supplies the default name shown in the
		    		// wait popup.
		    		case MESSAGE_WHAT_BEGIN_STUDY_FROM_ICON_CHOOSE:
		    			isLearnFromIconChoose = true;
		    			study_key_index = msg.arg1;
						{
							KeyObject key = keys.get(study_key_index);
							studyedIconCode = null;
							// The first Code with the same icon becomes studyedIconCode. Its saved
							// name replaces the default only for keys outside groups 1 and 2 that
							// are not mute, because those keep catalogue names.
							for (Code code : studyedKeys) {
								if (code.getIcon() != null && code.getIcon().equals(key.getIcon())) {
									studyedIconCode = code;
									break;
								}
							}
							String name;
							if (studyedIconCode != null && key.getGroup() != 1 && key.getGroup() != 2 && !MultiLanguageUtil.isMute(key.getIcon())) {
								name = RunConstant.localeNameOfCopyCode(studyedIconCode.getCn_name(), studyedIconCode.getEn_name());
							}else {
								name = msg.obj.toString();
							}
							keyGridDialog.dismiss();
							// Each learn from the grid gets a fresh temporary id. A relearn from
							// the list reuses the row's id instead.
							start_id = EggIdGenerator.getInstance().getAvailableTempStudyId();
							List<Remoter> remoterRecords = RemoterDBHelp.getHelp(getApplicationContext()).getStudyRemoterList(RunConstant.user_id);
							boolean first = LocalConstant.getInstance(getApplicationContext()).getFirstStudy();
							if (remoterRecords.size() == 0 && first) {
								buildWaitDialog(name);
							}else {
								beginStudy(start_id);
								buildWaitDialog(name);
							}
						}
		    			break;
		    		// Long press on a row relearns that Code. It reuses the row's temporary id
		    		// when one exists, so the device stores the new code under the same id.
		    		case MESSAGE_WHAT_BEGIN_STUDY_FROM_STUDY_LIST:
		    			isLearnFromIconChoose = false;
		    			study_key_index = msg.arg1;
		    			Integer tempId = studyedKeys.get(study_key_index).getTestEggCodeId();
		    			if (tempId == null) start_id = EggIdGenerator.getInstance().getAvailableTempStudyId();
		    			else start_id = tempId;
		    			Code studyedCode = studyedKeys.get(study_key_index);
		    			String name = RunConstant.localeNameOfCopyCode(studyedCode.getCn_name(), studyedCode.getEn_name());
		    			List<Remoter> remoterRecords = RemoterDBHelp.getHelp(getApplicationContext()).getStudyRemoterList(RunConstant.user_id);
						boolean first = LocalConstant.getInstance(getApplicationContext()).getFirstStudy();
						// Same choice as the grid path, but skipping the start of learning also
						// requires the row to be outside groups 1 and 2.
						if (remoterRecords.size() == 0 && first && studyedKeys.get(study_key_index).getCode_group() != 1 && studyedKeys.get(study_key_index).getCode_group() != 2) {
							buildWaitDialog(name);
						}else {
							beginStudy(start_id);
							buildWaitDialog(name);
						}
						break;
		    		// Double tap on a row stores the index and asks for confirmation before
		    		// deleting.
		    		case MESSAGE_WHAT_SHOW_DELETE_CONFIRM_DIALOG:
		    			delete_index = msg.arg1;
		    			showDeleteConfirmDialog(delete_index);
		    			break;
		    		// msg.arg1 is the row index captured at the double tap. The row's icon is
		    		// removed from the grid dialog and from learnedCodeIcons before the row
		    		// itself, and then the headers are rebuilt.
		    		case MESSAGE_WHAT_CODE_DELETE:
		    			int index = msg.arg1;
		    			int code_id = Integer.parseInt(String.valueOf(studyedKeys.get(index).getCode_id()));
		    			keyGridDialog.removeIcon(studyedKeys.get(index).getIcon());
		    			learnedCodeIcons.remove(studyedKeys.get(index).getIcon());
		    			studyedKeys.remove(index);
		    			listAjdusted();
		    			((BaseAdapter)key_list.getAdapter()).notifyDataSetChanged();
		    			// Four entries left means only the headers remain, so the screen returns
		    			// to its start layout with the test button hidden.
		    			if(studyedKeys == null || studyedKeys.size() == 4){
		    				layout_test.setVisibility(View.GONE);
		    				layout_data.setVisibility(View.GONE);
		    				layout_index.setVisibility(View.VISIBLE);
		    				setLayoutIndexVisible(true);
		    			}
		    			break;
		    		
			    	// The first catalogue page has arrived; it is handed to the grid through
			    	// MESSAGE_WHAT_SET_DATA_TO_KEY_GRID.
			    	case MESSAGE_WHAT_CHECK_ICON_TASK_EXECUTE:
			    		dismissProgress();
			    		
			    		List<String> iconUrl = new ArrayList<String>();
			    		for(KeyObject model:keys){
			    			iconUrl.add(model.getIcon());
			    		}
			    		
						mHandler.sendEmptyMessage(MESSAGE_WHAT_SET_DATA_TO_KEY_GRID);
	
		               break;
		            case MESSAGE_WHAT_KEY_GRID_DIALOG_DISMISS:
                        if(keyGridDialog != null) {
                            keyGridDialog.dismiss();
                        }
                        break;
		            case MESSAGE_WHAT_SET_DATA_TO_KEY_GRID:
		            	dismissProgress();
		            	if(keys != null) keyGridDialog.setData(keys);
		            	break;

		            // The server returned a nonzero result code, so the grid is refreshed with
		            // what it already holds.
		            case MESSAGE_WHAT_REQUEST_CODE_COMPLETE:
		            	dismissProgress();
		            	keyGridDialog.refreshGridView();
		                Log.e("sam", "没有新数据 " );
		            	break;
		               
		            case MESSAGE_WHAT_REQUEST_CODE_FAILURE:
		            	dismissProgress();
		            	break;	
						// Code 10 closes the save dialog and refreshes the remoter list when an
						// existing remoter was edited (id != 0). It then finishes each screen of
						// the add-remoter flow that is still open, through its static instance,
						// and finally this one.
						case 10:
							dismissProgress();
							saveDialog.dismiss();
							if(id != 0){
								RemoterListFragment.instance.refresh();
							}
			            	if(MatchRemoterActivity.instance != null){
			        			MatchRemoterActivity.instance.finish();
			        		}
			            	if(AddRemoterHelpActivity.instance != null){
			            		AddRemoterHelpActivity.instance.finish();
			        		}
							if(DeviceListActivity.instance != null){
			            		DeviceListActivity.instance.finish();
			        		}
							if(BrandListActivity.instance != null){
								BrandListActivity.instance.finish();
			        		}
							if(ModelListActivity.instance != null){
								ModelListActivity.instance.finish();
			        		}
							if(MatchHelpActivity.instance != null){
								MatchHelpActivity.instance.finish();
			        		}
			            	finish();
			            	break;
						// Code 11 only closes the progress dialog.
						case 11:
							dismissProgress();
							int status = 0;
			            	if(id < 0){
			            		status = -1;
			            	}else if(id == 0){
			            		status = 0;
			            	}else if(id > 0){
			            		status = 1;
			            	}
			            	
			            	
		               break;
		            
		            }
	    	}
			
		};
		
		// The grid dialog is created after mHandler so it receives a non-null handler.
		keyGridDialog = new KeyGridDialog(StudyRemoterActivity.this,mHandler);
		layout_data = (LinearLayout)findViewById(R.id.layout_main);
    	key_list = (ListView)findViewById(R.id.key_list);
    	// initData fills this list later, so it must exist before the adapter is attached.
    	if(studyedKeys == null){
    		studyedKeys = new ArrayList<Code>();
    	}
    	
    	key_list.setAdapter(new KeyListAdapter());
    	// A single tap on a learned row sends its code. A second tap within DOUBLE_CLICK_TIME
    	// turns the pair into a delete request instead.
    	key_list.setOnItemClickListener(new OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> arg0, View arg1, final int index,
    				long arg3) {

    			// Header rows ignore taps.
    			if(studyedKeys.get(index).getCode_group() < 0) return;

		        // First tap: clears the flag and starts a thread that waits 500 ms. If no second
		        // tap has reset the flag in the meantime, the thread sets it again and sends the
		        // row's code from that thread.
		        if (waitDouble) {  
	                waitDouble = false;  
	                new Thread(){  
	                    @Override  
	                    public void run() {   
	                    	try {  
                                sleep(DOUBLE_CLICK_TIME);//延时0.5s执行  
                                if(!waitDouble){
	                            	waitDouble = true; 
									// Sending is skipped when isBlack shows its tip instead.
									if(isBlack())return;

									RemoteCodeSendManager.sendUserLearnIrCode(studyedKeys.get(index),null);
								
                                }  
                                
                                
                            } catch (InterruptedException e) {  
                                e.printStackTrace();  
                            }  
	                    }  
	                }.start();  
    			 }else {  
    				 // Second tap inside the window: setting the flag tells the waiting thread not
    				 // to send, and the delete confirmation is requested through the handler.
    				 waitDouble = true; 
					Message msg = new Message();
					msg.what = MESSAGE_WHAT_SHOW_DELETE_CONFIRM_DIALOG;
					msg.arg1 = index;
					mHandler.sendMessage(msg);
                     
                     
                 }   
    			
    			
    		}
    		
    	});
    	
    	// Long press starts a relearn of the row. Returning true consumes the event, so no tap is
    	// delivered as well.
    	key_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int index, long arg3) {
				if(studyedKeys.get(index).getCode_group() < 0) return false;
				Message msg = new Message();
				msg.what = MESSAGE_WHAT_BEGIN_STUDY_FROM_STUDY_LIST;
				msg.arg1 = index;
				mHandler.sendMessage(msg);
				return true;
			}
    		
		});
    	
    	
    	layout_data.setVisibility(View.GONE);
    	
    	layout_test = (RelativeLayout)findViewById(R.id.layout_test);
    	// Test button: copies the real rows, skipping headers, into a Serializable list. It then
    	// opens the remote screen in "study_test" mode with the study id, the user remoter id and
    	// the brand name.
    	layout_test.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Code> keysList = new ArrayList<Code>();
				for(Code code:studyedKeys){
					if(code.getCode_group() < 0) continue;
						if(code.getCode_group() == 1&&code.getCode_order() == 40){//万能的power转变成其它按键
							// This changes the Code objects inside studyedKeys. On the next
							// listAjdusted, sortList moves group 2, order 40 back into group 1.
							code.setCode_group((short)2);
						}
						keysList.add(code);
				}
		    	Intent intent = new Intent(StudyRemoterActivity.this,UniRemoterActivity.class);
		    	intent.putExtra("mode", "study_test");
		    	intent.putExtra("data", (Serializable)keysList);
		    	intent.putExtra("study_id", id);
		    	intent.putExtra("user_remoter_id", user_remoter_id);
		    	intent.putExtra("brand_name", brandName);
		    	startActivity(intent);
		    	
			}
		});
    	
        
    }
	/**
	 * Builds the rename popup: fills the name field with the cursor at its end and shows the key
	 * icon tinted grey. The caller then attaches the Save action to layout_save. name must be
	 * non-null for setSelection.
	 */
	private void showRenameDialog(String name, String iconName) {
		View menuView = getLayoutInflater().inflate(R.layout.study_rename_dialog, null);
		Bitmap icon = ImageLoader.loadKeyIcon(iconName,name);
		edit_name = (EditText)menuView.findViewById(R.id.name);
		edit_name.setText(name);
		edit_name.setSelection(name.length());
		ImageView study_icon = (ImageView) menuView.findViewById(R.id.study_icon);
		study_icon.setImageDrawable(new BitmapDrawable(PngUtils.changeColor(icon, Color.rgb(133, 133, 133))));
		renameDialog = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		renameDialog.setFocusable(true);
		renameDialog.setBackgroundDrawable(new BitmapDrawable());
		renameDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		
	}
	/**
	 * Returns true when the service's getBlack() reports true, after posting the tip dialog with
	 * runOnUiThread; that lets the tap thread call it too.
	 */
	private boolean isBlack()
	{
		if (AIBLEService.instance != null && AIBLEService.instance.getBlack() == true) {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					show_blacklist_tip_dialog(parent);
				}
			});
			return true;
		}
		return false;
	}
    /**
     * The popup is a final local, so each confirmation dismisses its own instance. Delete posts
     * MESSAGE_WHAT_CODE_DELETE with code_index instead of removing the row here.
     */
    public void showDeleteConfirmDialog(final int code_index)
    {
    	View menuView = getLayoutInflater().inflate(R.layout.delete_confirm_dialog, null);
    	RelativeLayout layout_confirm_cancel = (RelativeLayout)menuView.findViewById(R.id.layout_confirm_cancel);
    	RelativeLayout layout_confirm_delete = (RelativeLayout)menuView.findViewById(R.id.layout_confirm_delete);
    	
    	final PopupWindow confirmDialog = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    	confirmDialog.setFocusable(true);
    	confirmDialog.setBackgroundDrawable(new BitmapDrawable());
    	confirmDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    	
    	layout_confirm_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (confirmDialog != null) {
					confirmDialog.dismiss();
				}
			}
		});
    	
    	layout_confirm_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (confirmDialog != null) {
					confirmDialog.dismiss();
				}
				Message msg = new Message();
            	msg.what = MESSAGE_WHAT_CODE_DELETE;
            	msg.arg1 = code_index;
            	mHandler.sendMessage(msg);
			}
		});
    }
    class Holder
    {
    	ImageView im_icon;
    	TextView tv_name;
    }
    /**
     * Adapter over studyedKeys. The item id is the position, and every row is built fresh instead
     * of being recycled from convertView.
     */
    class KeyListAdapter extends BaseAdapter
	{
		public int getCount()
	    {
		    return studyedKeys.size();
	    }

	    public long getItemId(int position)
	    {
	    	return position;
	    }

	    public Object getItem(int position)
	    {
	    	return studyedKeys.get(position);
	    }
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	
	    	final Code code = studyedKeys.get(position);
	    	boolean hasGroup1 = false;
	    	boolean hasGroup2 = false;
	    	boolean hasGroup3 = false;
	    	boolean hasGroup4 = false;
	    	// Records which groups have real rows. A header is drawn only when its group is
	    	// non-empty; an empty group's header becomes an empty row.
	    	for(Code key:studyedKeys){
	    		if(key.getCode_group() == 1){
	    			hasGroup1 = true;
	    		}else if(key.getCode_group() == 2){
	    			hasGroup2 = true;
	    		}else if(key.getCode_group() == 3){
	    			hasGroup3 = true;
	    		}else if(key.getCode_group() == 4){
	    			hasGroup4 = true;
	    		}
	    	}
	    	
	    	LinearLayout main = new LinearLayout(getApplicationContext());
	    	LinearLayout layout = new LinearLayout(getApplicationContext());
	    	Holder holder = new Holder();
	    	holder.im_icon = new ImageView(getApplicationContext());
	    	// Sizes scale from a 720-pixel design width: on a 1080-pixel screen the 90 px icon
	    	// becomes 90*1080/720 = 135 px. Multiplying before dividing keeps integer rounding
	    	// small.
	    	LayoutParams params = new LayoutParams(90*screenWidth/720,90*screenWidth/720);
	    	params.setMargins(30*screenWidth/720, 0, 0, 0);
	    	holder.tv_name = new TextView(getApplicationContext());
	    	holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35*screenWidth/720);
	    	holder.tv_name.setTextColor(Color.BLACK);
	    	holder.tv_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			String name;
			// Groups 1 and 2 and mute keys show the localized catalogue name; other rows show the
			// user's copy name.
			if(code.getCode_group() == 1 || code.getCode_group() == 2 || MultiLanguageUtil.isMute(code.getIcon())) {
				name = RunConstant.localeNameOfCode(parent.getContext(),code);
			}else {
				name = RunConstant.localeNameOfCopyCode(code.getCn_name(), code.getEn_name());
			}
	    	holder.tv_name.setText(name);
	    	LayoutParams layoutParams1 = new LayoutParams(300*screenWidth/720,90*screenWidth/720);
	    	LayoutParams layoutParams2 = new LayoutParams(70*screenWidth/720, 70*screenWidth/720);
	    	layoutParams2.setMargins(screenWidth * 180/720, 10*screenWidth/720, 0,0);
	    	// Headers -1 and -2 both use the fixed-keys title with different background colours.
	    	// Headers -3 and -4 use the displayed-keys and discarded-key titles.
	    	if(code.getCode_group() == -1 && hasGroup1){
				LayoutParams layoutParams = new LayoutParams(screenWidth,40*screenWidth/720);
				main.addView(layout,layoutParams);
	    		TextView tv = new TextView(getApplicationContext());
				tv.setText(getResources().getString(R.string.KeyFixedKeys));
				tv.setTextColor(android.graphics.Color.BLACK);
				layout.addView(tv);
				layout.setBackgroundColor(Color.rgb(245, 222, 201));
			}else if(code.getCode_group() == -2 && hasGroup2){
				LayoutParams layoutParams = new LayoutParams(screenWidth,40*screenWidth/720);
				main.addView(layout,layoutParams);
				TextView tv = new TextView(getApplicationContext());
				tv.setText(getResources().getString(R.string.KeyFixedKeys));
				tv.setTextColor(android.graphics.Color.BLACK);
				layout.addView(tv);
				layout.setBackgroundColor(Color.rgb(250, 247, 175));
			}else if(code.getCode_group() == -3 && hasGroup3){
				LayoutParams layoutParams = new LayoutParams(screenWidth,40*screenWidth/720);
				main.addView(layout,layoutParams);
				TextView tv = new TextView(getApplicationContext());
				tv.setText(getResources().getString(R.string.keyDisplayedKeys));
				tv.setTextColor(android.graphics.Color.BLACK);
				layout.addView(tv);
				layout.setBackgroundColor(Color.rgb(168, 211, 183));
			}else if(code.getCode_group() == -4 && hasGroup4){
				LayoutParams layoutParams = new LayoutParams(screenWidth,40*screenWidth/720);
				main.addView(layout,layoutParams);
				TextView tv = new TextView(getApplicationContext());
				tv.setText(getResources().getString(R.string.KeyDiscardedKey));
				tv.setTextColor(android.graphics.Color.BLACK);
				layout.addView(tv);
				layout.setBackgroundColor(Color.rgb(194, 194, 194));
			}else if(code.getCode_group() == 1 || code.getCode_group() == 2){
				LayoutParams layoutParams = new LayoutParams(screenWidth,90*screenWidth/720);
				main.addView(layout,layoutParams);
				if(code.getCode_group() == 1){
					layout.setBackgroundColor(Color.rgb(245, 239, 225));
				}else {
					layout.setBackgroundColor(Color.rgb(250, 249, 230));
				}
		    	layoutParams1.setMargins(screenWidth * 20/720, 0, 0,0 );
				final Bitmap aicon = ImageLoader.loadKeyIcon(studyedKeys.get(position).getIcon(),name);//原图
				Bitmap icon = aicon;
				// No icon was found, so the name is drawn in grey on a transparent 300x300 bitmap,
				// cut to 14 characters plus an ellipsis. For example, "Volume Up Extra" becomes
				// "Volume Up Extr...".
				if(aicon == null){
					icon = Bitmap.createBitmap(300, 300, Config.ARGB_8888);
		        	Canvas canvas = new Canvas(icon);  
		        	canvas.drawColor(Color.TRANSPARENT);  
		        	TextPaint textPaint = new TextPaint();  
		        	textPaint.setColor(Color.GRAY);  
		        	textPaint.setTextSize(getResources().getDimension(R.dimen.font_size_3));
		        	textPaint.setTextAlign(Paint.Align.LEFT);  
		        	String newName;
		        	if(name.length() > 14){
		        		newName = name.substring(0, 14)+"...";
		        	}else {
		        		newName= name;
		        	}
		        	StaticLayout layout2 = new StaticLayout(  
		        	newName, textPaint, 250 ,Alignment.ALIGN_NORMAL , 1.0F , 1.0F , true);  
		        	canvas.save();  
		        	canvas.translate(50, 70); //从50,70这个坐标开始写入文本  
		        	layout2.draw(canvas);  
		        	canvas.restore();  
				}
				holder.im_icon.setBackground(new BitmapDrawable(PngUtils.changeColor(icon, Color.rgb(133, 133, 133))));
				layout.addView(holder.im_icon,params);
				
				layout.addView(holder.tv_name,layoutParams1);
				
			}else if(code.getCode_group() == 3 || code.getCode_group() == 4){
				LayoutParams layoutParams = new LayoutParams(screenWidth,90*screenWidth/720);
				main.addView(layout,layoutParams);
				if(code.getCode_group() == 3){
					layout.setBackgroundColor(Color.rgb(215, 238, 222));
				}else {
					layout.setBackgroundColor(Color.rgb(231, 231, 231));
				}
		    	layoutParams1.setMargins(screenWidth * 20/720, 0, 0,0 );
				final Bitmap aicon = ImageLoader.loadKeyIcon(studyedKeys.get(position).getIcon(),name);//原图
				Bitmap icon = aicon;
				if(aicon == null){
					icon = Bitmap.createBitmap(250, 250, Config.ARGB_8888);
		        	Canvas canvas = new Canvas(icon);  
		        	canvas.drawColor(Color.TRANSPARENT);  
		        	TextPaint textPaint = new TextPaint();  
		        	textPaint.setColor(Color.GRAY);  
		        	textPaint.setTextSize(getResources().getDimension(R.dimen.font_size_3));
		        	textPaint.setTextAlign(Paint.Align.LEFT);  
		        	String newName;
		        	if(name.length() > 14){
		        		newName = name.substring(0, 14)+"...";
		        	}else {
		        		newName= name;
		        	}
		        	StaticLayout layout2 = new StaticLayout(  
		        	newName, textPaint, 250 ,Alignment.ALIGN_NORMAL , 1.0F , 1.0F , true);  
		        	canvas.save();  
		        	canvas.translate(50, 70); //从50,70这个坐标开始写入文本  
		        	layout2.draw(canvas);  
		        	canvas.restore();  
				}
				holder.im_icon.setBackground(new BitmapDrawable(PngUtils.changeColor(icon, Color.rgb(133, 133, 133))));
				layout.addView(holder.im_icon,params);
				
				layout.addView(holder.tv_name,layoutParams1);
			}
	    	    
	    	main.setTag(holder);
	        return main;
	    }
	}
    /**
     * Loads one catalogue page. onPreExecute shows progress only for page 1, and doInBackground
     * sends the request through getKeys and then advances page.
     */
    public class GetDataTask extends AsyncTask<String, Integer, String> {  
    	  
        @Override  
        protected void onPreExecute() { 
        	Log.e("page", page+"");
        	if(page == 1){
        		showProgress();
        	}
        }  
        @Override  
        protected String doInBackground(String... params) {  
        	getKeys(); 
        	page++;
        	return page+"";  
        }  
   
        @Override  
        protected void onPostExecute(String result) {  
        	dismissProgress();
        } 
        @Override  
        protected void onCancelled() {  
        } 
           
    } 
    /**
     * Headers are removed before sorting and added back afterwards, because addListHeader computes
     * insertion points from group counts of a sorted list with no headers.
     */
    void listAjdusted(){
    	removeListHeader();
		sortList();
		addListHeader();
    }
    
    /**
     * Sorts by code group, then by code order, after moving group 2, order 40 into group 1. Ties
     * compare equal, and Collections.sort keeps their earlier relative order.
     */
    private void sortList(){
    	for(Code m:studyedKeys){
			if(m.getCode_group() == 2 && m.getCode_order() ==40){// 分组2中序号40的按键归入分组1
				m.setCode_group((short)1);
			}
		}
		Collections.sort(studyedKeys, new Comparator<Code>() 
   	    {  
   	        public int compare(Code lhs, Code rhs) {  
   	        	if(lhs.getCode_group() < rhs.getCode_group()){
   	        		return -1 ;
   	        	}else if(lhs.getCode_group() == rhs.getCode_group()){
   	        		if(lhs.getCode_order() < rhs.getCode_order()){
   	        			return -1;
   	        		}else if(lhs.getCode_order() == rhs.getCode_order()){
   	        			return 0;
   	        		}else {
   	        			return 1;
   	        		}
   	        	}else {
   	        		return 1;
   	        	}
   	        }  
   	    }); 
    }
    /**
     * Inserts one header before each group. It assumes the list is sorted and every real row is in
     * groups 1 to 4. Each insertion shifts later rows by one, hence the +1, +2 and +3. For
     * example, groups [1,1,2,4] give counts 2, 1 and 0 and headers at 0, 3, 5 and 6:
     * [-1,1,1,-2,2,-3,-4,4].
     */
    void addListHeader(){
    	int group1 = 0;
		int group2 = 0;
		int group3 = 0;
		for(int i = 0;i < studyedKeys.size();i++){
			if(studyedKeys.get(i).getCode_group() == 1){
				group1++;
			}else if(studyedKeys.get(i).getCode_group() == 2){
				group2++;
			}else if(studyedKeys.get(i).getCode_group() == 3){
				group3++;
			}
		}
		Code code1 = new Code();
		code1.setCn_name("");
		code1.setCode_group((short)-1);
		studyedKeys.add(0, code1);//第一组
		
		Code code2 = new Code();
		code2.setCn_name("");
		code2.setCode_group((short)-2);
		studyedKeys.add(group1 + 1,code2);//第二组

		Code code3 = new Code();
		code3.setCn_name("");
		code3.setCode_group((short)-3);

		studyedKeys.add(group1 + group2 + 2,code3);//第三组

		Code code4 = new Code();
		code4.setCn_name("");
		code4.setCode_group((short)-4);

		studyedKeys.add(group1 + group2 + group3 + 3,code4);//第四组
    }
	/**
	 * Drops every row with a negative group, meaning the headers, through the iterator so removal
	 * during the walk is allowed.
	 */
	void removeListHeader(){
		Iterator<Code> iterator = studyedKeys.iterator();
		while(iterator.hasNext()){
			Code model = iterator.next();
			if(model.getCode_group() < 0){
				iterator.remove();
			}
		}
	}
	/**
	 * With an "id" extra, loads that saved remoter and its codes for editing; without it, only
	 * headers are added. In both cases the first catalogue page is fetched next.
	 */
	void initData(){
		String remoterIdExtra = getIntent().getStringExtra("id");
		if(!TextUtils.isEmpty(remoterIdExtra)){
			// The "id" extra must be numeric, or Long.parseLong throws.
			id = Long.parseLong(remoterIdExtra);
			Remoter remoter = RemoterDBHelp.getHelp(getApplicationContext()).loadRemoter(id);
			user_remoter_id = remoter.getUser_remoter_id();
			boolean isAirRemoter = new RemoteHelper(remoter).setContext(getApplicationContext()).isAirRemoter();
			List<Code> remoterCodes = CodeDBHelp.gethelp(getApplicationContext()).getCodesForRemoteWithUserRemoterInfo(""+remoter.getId(), isAirRemoter);
			if(remoterCodes != null && remoterCodes.size() > 0){
				layout_test.setVisibility(View.VISIBLE);
				btn_add.setText(getString(R.string.KeyAddKey));
			}
			for(Code code:remoterCodes){
				if(code.getCode_group() == 2 && code.getCode_order() == 40){
					code.setCode_group((short)1);
				}
				// Each saved icon is marked as learned and added to the grid, so relearning it
				// reuses the existing row.
				learnedCodeIcons.add(code.getIcon());
				if(keyGridDialog != null){
					keyGridDialog.addIcon(code.getIcon());
				}
			}
			studyedKeys.addAll(remoterCodes);
			hasStudyKey = true;
			layout_data.setVisibility(View.VISIBLE);
			layout_index.setVisibility(View.GONE);
			setLayoutIndexVisible(false);
			// The category comes from the device that matches the remoter's icon, and GetDataTask,
			// started just below, requests keys for it.
			RunConstant.category_id = DeviceDBHelp.gethelp(getApplicationContext()).getDeviceIDByIcon(remoter.getIcon());
		}
		listAjdusted();
		new GetDataTask().execute("");
	}
	/**
	 * true applies the start-screen colours to the bottom bar and add button; false applies the
	 * white style used once keys exist.
	 */
	private void setLayoutIndexVisible(boolean visible){
		if(visible){
			layout_bottom.setBackgroundColor(getResources().getColor(R.color.startBackground));
			btn_add.setBackgroundResource(R.drawable.btn_study_ready_selector);
			btn_add.setTextColor(getResources().getColor(R.color.startBackground));
		}else {
			layout_bottom.setBackgroundColor(Color.WHITE);
			btn_add.setBackgroundResource(R.drawable.rect_e5_elelel);
			btn_add.setTextColor(Color.WHITE);
		}
	}
	// 请求要学习的Key
	void getKeys()
	{
		// The request uses the current category and page. On failure it posts
		// MESSAGE_WHAT_REQUEST_CODE_FAILURE and checks the network.
		GetCommonKeyParamModel httpReq = new GetCommonKeyParamModel(RunConstant.category_id, page);
		GetCommonKeyApiService service = new GetCommonKeyApiService(httpReq);
		service.Send(new SDCallback(){

			@Override
			public void onFailure(Exception ex)
			{
				mHandler.sendEmptyMessage(MESSAGE_WHAT_REQUEST_CODE_FAILURE);
				checkNetWork();
			}

			@Override
			public void onResponse(SDBaseModel model)
			{
				final GetCommonKeyObject obj = (GetCommonKeyObject) model;
				if (obj.getRescode() == 0) {
					if (keys == null) keys = new ArrayList<KeyObject>();
					if(obj.key_attrs != null && obj.key_attrs.size() > 0) {
						// The first non-empty page replaces the empty keys list and reaches the
						// grid through the handler.
						if (keys.size() == 0 ){
							keys = obj.key_attrs;
							mHandler.sendEmptyMessage(MESSAGE_WHAT_CHECK_ICON_TASK_EXECUTE);
						}else{
							runOnUiThread(new Runnable(){
								@Override
								public void run() 
								{
									keyGridDialog.setKeys(obj.key_attrs,page);
								}
							});
						}
					}else{
                        // An empty page resets keys and refreshes the grid.
                        keys = new ArrayList<KeyObject>();
						runOnUiThread(new Runnable(){
							@Override
							public void run() 
							{
								keyGridDialog.refreshGridView();
							}
						});
					}

				}else{
					// A nonzero result code ends up as a grid refresh through
					// MESSAGE_WHAT_REQUEST_CODE_COMPLETE.
					mHandler.sendEmptyMessage(MESSAGE_WHAT_REQUEST_CODE_COMPLETE);
				}
			}

		});
	}
	
	
	/**
	 * Shows the full-screen wait popup while the device learns. A 30 s timer task posts
	 * MESSAGE_WHAT_WAIT_DIALOG_DISMISS, and tapping the popup cancels the task and dismisses it.
	 * Any dismissal runs cancelStudy and cancels the task, so learning stops together with the
	 * popup.
	 */
	void buildWaitDialog(String name)
	{
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MESSAGE_WHAT_WAIT_DIALOG_DISMISS);
			}
		};

		timer.schedule(task,30000);
		View menuView = getLayoutInflater().inflate(R.layout.study_wait, null);
    	RelativeLayout main = (RelativeLayout) menuView.findViewById(R.id.main);
    	animationView = (LottieAnimationView) menuView.findViewById(R.id.animation_view);
		
		String preTip = "";
		String aftertip = "";

		final CharSequence firstText;
		CharSequence afterText;
		// Category 4 shows its own second tip; the first tip is the same for every category.
		if(RunConstant.category_id == 4){
			preTip = getResources().getString(R.string.Key_Remote_Learn_Method);
			firstText = preTip;
			aftertip = getResources().getString(R.string.KeyAirconLearnMethod2);
			afterText = aftertip;
		}else{
			preTip = getResources().getString(R.string.Key_Remote_Learn_Method);
			firstText = preTip;
			aftertip = getResources().getString(R.string.Key_Remote_Learn_Method2);
			afterText = aftertip;
		}
		
		int index;
		// Highlights the key name inside the second tip. The name replaces the placeholder
		// starting at the placeholder's own index, so the span runs from there for the wrapped
		// name's length. For example, a placeholder at index 6 and a wrapped name of 7 characters
		// colour 6 to 13. This holds only while no other format argument comes before it.
		index = aftertip.indexOf("%1$");
		if (index != -1) {
			SpannableStringBuilder  builder = new SpannableStringBuilder();
			String safeString = BidiFormatter.getInstance().unicodeWrap(name);
			int endIndex = index + safeString.length();
			builder.append(String.format(aftertip,safeString));
			builder.setSpan( 
					new ForegroundColorSpan(Color.parseColor("#D5A40B")), 
					index,endIndex,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
			afterText = builder;

		}
		final CharSequence secondText = afterText;
		final TextView tv_study_wait = (TextView)menuView.findViewById(R.id.tv_study_wait);
		// On each start and each repeat of the animation, the first tip appears, then the second
		// after 3.5 s.
		animationView.addAnimatorListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				tv_study_wait.setText(firstText);
				tv_study_wait.postDelayed(new Runnable() {
					@Override
					public void run() {
						tv_study_wait.setText(secondText);
					}
				},3500);
			}

			@Override
			public void onAnimationEnd(Animator animator) {

			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {
				tv_study_wait.setText(firstText);
				tv_study_wait.postDelayed(new Runnable() {
					@Override
					public void run() {
						tv_study_wait.setText(secondText);
					}
				},3500);
			}
		});
		
		main.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				task.cancel();
				waitDialog.dismiss();
			}
		});
		waitDialog = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		waitDialog.setFocusable(true);
		// This listener also runs when the timeout, a tap, getCodeFromEgg or onDestroy closes the
		// popup.
		waitDialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				cancelStudy();
				task.cancel();
				
			}
		});
		waitDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Asks the device to learn under Id and does nothing when the service is not running. The
	 * result arrives later through irLearnListener.
	 */
	public void beginStudy(int Id)
	{
		if(AIBLEService.instance != null) {
			AIBLEService.instance.beginRemoteSelfLearn(Id,null);
		}
	}
	/**
	 * Stops learning on the device if the service is running; the wait popup's dismiss listener
	 * calls this.
	 */
	public void cancelStudy()
	{
		if(AIBLEService.instance != null) {
			AIBLEService.instance.stopRemoteSelfLearn();
		}
	}
	/**
	 * Shows progress and asks the device for the code learned under id. On success the hex string
	 * is posted as MESSAGE_WHAT_GOT_LEARNED_IR_CODE. In every case the wait popup closes, which
	 * also stops learning through its listener, and progress is dismissed. Unlike beginStudy, this
	 * requires AIBLEService.instance to be set.
	 */
	public void getCodeFromEgg(int id)
	{
		Logger.t(TAG).d("[getCodeFromEgg] codeId:" + id);
		showProgress();
		AIBLEService.instance.requestSelfLearnedIrCode(id, new AIBLEUserCallback() {
			@Override
			public void onResult(boolean b, HashMap hashMap) {
				if(b){
					final int code_id = (Integer)hashMap.get(AIBLEConstants.RESULT_KEY_OP_LEARNED_IR_CODE_ID);
					final int code_crc = (Integer)hashMap.get(AIBLEConstants.RESULT_KEY_OP_LEARNED_IR_CODE_CRC);
					final String hexString = (String)hashMap.get(AIBLEConstants.RESULT_KEY_OP_LEARNED_IR_CODE);
					Message msg = new Message();
					msg.what = MESSAGE_WHAT_GOT_LEARNED_IR_CODE;
					msg.obj = hexString;
					mHandler.sendMessage(msg);
					
				}
				if(waitDialog != null){
					waitDialog.dismiss();
				}
				dismissProgress();
			}
		});
		
	}
    /**
     * Registers the learn listener each time the screen resumes. onPause clears it, so learn
     * results are handled only while this screen is in front.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
		loadBLE();
    }

    protected void onStart() {
		super.onStart();
	}
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Clears the learn listener when the screen leaves the foreground.
	 */
	protected void onPause (){
		super.onPause();
		unloadBLE();
	}

	private void loadBLE() {
		AIBLEService.instance.registerIrLearnListener(irLearnListener);
	}

	private void unloadBLE() {
		AIBLEService.instance.registerIrLearnListener(null);
	}

	/**
	 * If the wait popup is still showing, learning is pending, so the device is told to stop. Then
	 * the popup, timer and progress are released and study mode is cleared.
	 */
	@Override
    protected void onDestroy()
    {
         super.onDestroy();
				 if (waitDialog != null && waitDialog.isShowing()) {
					 cancelStudy();
				 }
			   if(waitDialog != null){
				   	waitDialog.dismiss();
			   }
				 timer.cancel();
        dismissProgress();
		   RunConstant.isStudyMode = false;
    }

	/**
	 * proDialog is dismissed first. Back then closes the base class's progressDialog if it is
	 * showing, and only otherwise goes through prepareGoBack.
	 */
	@Override
	public void onBackPressed() {
		dismissProgress();
		if(progressDialog != null && progressDialog.isShowing()){
        	progressDialog.dismiss();
        	
        }else{
        	prepareGoBack();
        }
	}
 /**
  * Asks the server for remoters that use protocol Mtype, sending the device serial number, or an
  * empty string without the service. An empty id list sends the user to manual matching, one id
  * goes to the aircon test, and several go to pairing.
  */
 private void downLoadRemoter(String Mtype)
 {
	 Logger.t(TAG).d("[downLoadRemoter] name:" + Mtype);
	 String tk = AIBLEService.instance != null ? AIBLEService.instance.getSerialNumber():"";
	 DownloadByProtocolAndBrandParamsModel httpReq = new DownloadByProtocolAndBrandParamsModel(Mtype,tk);
	 showProgress();
	
	 DownloadByProtocolAndBrandApiService apiService = new DownloadByProtocolAndBrandApiService(httpReq);
	 apiService.Send(new SDCallback(){
		@Override
		public void onFailure(Exception ex) {
			mHandler.sendEmptyMessage(MESSAGE_WHAT_REQUEST_CODE_FAILURE);
			checkNetWork();
		}

		@Override
		public void onResponse(SDBaseModel model) {
			RemoterIdsModeObject result = (RemoterIdsModeObject) model;

			if(result.getRescode() == 0){
				remoterId = result.remoter_ids;
				if(!TextUtils.isEmpty(remoterId)){
					// A comma means more than one remoter id came back.
					if(remoterId.contains(",")){
						mHandler.sendEmptyMessage(MESSAGE_WHAT_PAIR_REMOTER_TASK_EXECUTE);
					}else {
						RunConstant.isAirStudyMode = true;
						mHandler.sendEmptyMessage(MESSAGE_WHAT_GO_TO_AIRCON);
					}
					
				}else {
					RunConstant.isAirStudyMode = true;
					Intent intent = new Intent(StudyRemoterActivity.this,MatchRemoterActivity.class);
					intent.putExtra("remoter_id", remoterId);
					startActivity(intent);
					finish();
				}
			}
		}
		  
	 });
}
/**
 * Reuses the low-charge dialog layout to report that no protocol matched.
 */
public void show_match_dialog(){

   	View menuView = getLayoutInflater().inflate(R.layout.charge_low_dialog, null);
   	LinearLayout layout_charge_ok = (LinearLayout)menuView.findViewById(R.id.layout_charge_ok); 
   	TextView tv_title_charge = (TextView)menuView.findViewById(R.id.tv_title_charge);
   	tv_title_charge.setText(getResources().getString(R.string.KeyAirconLearnFailed));
   	confirmDialog = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
   	confirmDialog.setFocusable(true);
   	confirmDialog.setBackgroundDrawable(new BitmapDrawable());
   	confirmDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
   	layout_charge_ok.setOnClickListener(new OnClickListener() {
   	     @Override
   	     public void onClick(View arg0) {
   	      if (confirmDialog != null) confirmDialog.dismiss();
   	     }
   	    });
}
/**
 * Same layout, showing how many remoters matched. OK closes any open match screen and opens a new
 * one for remoterId.
 */
public void show_multiple_match_dialog(){

   	View menuView = getLayoutInflater().inflate(R.layout.charge_low_dialog, null);
   	LinearLayout layout_charge_ok = (LinearLayout)menuView.findViewById(R.id.layout_charge_ok); 
   	TextView tv_title_charge = (TextView)menuView.findViewById(R.id.tv_title_charge);
   	tv_title_charge.setText(Html.fromHtml(String.format(getResources().getString(R.string.KeyAirconLearnRecognized), remoterSize+"")));
   	confirmDialog = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
   	confirmDialog.setFocusable(true);
   	confirmDialog.setBackgroundDrawable(new BitmapDrawable());
   	confirmDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
   	layout_charge_ok.setOnClickListener(new OnClickListener() {
   	     @Override
   	     public void onClick(View arg0) {
   	    	 if (confirmDialog != null) {
					confirmDialog.dismiss();
					RunConstant.isAirStudyMode = true;
					if(MatchRemoterActivity.instance != null){
						MatchRemoterActivity.instance.finish();
					}
					Intent intent = new Intent(StudyRemoterActivity.this,MatchRemoterActivity.class);
					intent.putExtra("remoter_id", remoterId);
					startActivity(intent);
				}
   	     }
   	    });
}	
/**
 * Dims this window to 70% while the key grid is shown. The grid's dismiss listener, replaced on
 * every call, restores full opacity.
 */
private void dimMenuDialog() {
	
    // 设置遥控背景变暗
	WindowManager.LayoutParams lp = getWindow().getAttributes();     
	lp.alpha = 0.7f;     
	getWindow().setAttributes(lp); 
	keyGridDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				 // 当PopupWindow消失时,恢复其为原来的颜色  
				  WindowManager.LayoutParams lp = getWindow().getAttributes();  
				  lp.alpha = 1.0f;  
				  getWindow().setAttributes(lp);  
				
			}
		});
	
}
/**
 * Shows at most one progress dialog. A call while one exists does nothing, so the message is not
 * updated.
 */
@Override
public void showProgress(String msg) {			
	if(proDialog != null){
		return;
	}
	proDialog = CustomProgressDialog.createDialog(this);	
	proDialog.setMessage(msg);
	proDialog.show();	
}
@Override
public void dismissProgress() {		
	if(proDialog != null){
		proDialog.dismiss();
		proDialog = null;
	}
}
/**
 * Skips when the activity is finishing or a dialog is already showing. The key listener swallows
 * Back, so the user cannot close progress that way.
 */
@Override
public void showProgress() {
	if(this == null || isFinishing()){
		return;
	}
	if(proDialog != null){
		return;
	}

      proDialog = CustomProgressDialog.createDialog(this);
      proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
              return keyCode == KeyEvent.KEYCODE_BACK;
          }
      });
	proDialog.show();	
}
/**
 * Requires proDialog to exist, meaning showProgress has run and nothing has dismissed it since.
 */
@Override
public void setMessage(String string) {
	proDialog.setMessage(string);
	
}
/**
 * Pairing request for the current category, brand and remoterId. Success stores the results,
 * records their count and posts the multiple-match dialog.
 */
void getData(){
	showProgress();
	PairRemoterParamsModel httpReq = new PairRemoterParamsModel(""+RunConstant.category_id,""+RunConstant.brand_id,"1", remoterId,"");
	PairRemoterApiService apiService = new PairRemoterApiService(httpReq);
	apiService.Send(new SDCallback(){
	    @Override
	    public void onFailure(Exception ex)
	    {	
	    	mHandler.sendEmptyMessage(MESSAGE_WHAT_REQUEST_CODE_FAILURE);
	        checkNetWork();
	    }

	    @Override
	    public void onResponse(SDBaseModel model) {
	    	PairRemoterModelObject result = (PairRemoterModelObject)model;
	    	if(result.getRescode() == 0){
	    		pairKeys= result.result;
	    		remoterSize = pairKeys.size();
	    		mHandler.sendEmptyMessage(MESSAGE_WHAT_SHOW_MULTIPLE_MATCH_DIALOG);
	    	}
	    }
	   });
}
/**
 * Shows progress, then calls getData from a background thread. The outcome arrives through
 * getData's callback, not through onPostExecute.
 */
class getMyDataTask extends AsyncTask<String, Integer, String> {  
    
    @Override  
    protected void onPreExecute() { 
    	showProgress();
    }  
    @Override  
    protected String doInBackground(String... params) {  
    	getData();
    	
    	
    	return null;  
    }  
  

    @Override  
    protected void onProgressUpdate(Integer... values) {  
    	super.onProgressUpdate(values);
       dismissProgress();
    }  
  
    
    @Override  
    protected void onPostExecute(String result) {  
    	
    } 
    @Override  
    protected void onCancelled() {  
    } 
    
} 
    /**
     * The lifecycle and key overrides below only log and call the superclass.
     */
    @Override
    protected void onRestart() {
    super.onRestart();
    Log.e("sam","SonRestart");
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    Log.e("sam","onSaveInstanceState");
    super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    Log.e("sam","onRestoreInstanceState");
    super.onRestoreInstanceState(savedInstanceState);
    Log.e("sam","onRestoreInstanceState");
    }
    @Override
    public void close() {
    super.close();
    Log.e("sam","Sclose");
    }
    @Override
    public void onStateNotSaved() {
    super.onStateNotSaved();
    Log.e("sam","onStateNotSaved");
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    Log.e("SAM", "onKeyDown");
    return super.onKeyDown(keyCode, event);
    }
    public void openOptionsMenu() {
    super.openOptionsMenu();
    }
    public boolean moveTaskToBack(boolean nonRoot) {
    return super.moveTaskToBack(nonRoot);
    }
    /**
     * Value of one hex digit: uppercase A to F give 10 to 15, and any other character is treated
     * as a decimal digit through h - '0', so '7' gives 7.
     */
    int getValue(char h){
    	 switch(h){
		  case 'A' : return 10;
		  case 'B' : return 11;
		  case 'C' : return 12;
		  case 'D' : return 13;
		  case 'E' : return 14;
		  case 'F' : return 15;
		  default:  return h-'0';
	      }
   }
}
