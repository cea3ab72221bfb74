package com.cyvelin.smartegg.ui;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.add_custom_remoter.AddCustomRemoterApiService;
import com.cyvelin.smartegg.add_custom_remoter.AddCustomRemoterParamsModel;
import com.cyvelin.smartegg.add_custom_remoter.CustomRemoterCodeKeyParamsModel;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.application.SmartEggApplicationClass;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.CustomCode;
import com.cyvelin.smartegg.database.Device;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CustomCodeDbHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.device_categories.DeviceCategoriesApiService;
import com.cyvelin.smartegg.device_categories.DeviceCategoriesModelObject;
import com.cyvelin.smartegg.device_categories.DeviceCategoriesParamsModel;
import com.cyvelin.smartegg.device_categories.DeviceModelObject;
import com.cyvelin.smartegg.dialog.BleDeviceListDialog;
import com.cyvelin.smartegg.initusers.IrfileModelObject;
import com.cyvelin.smartegg.initusers.UserinitApiService;
import com.cyvelin.smartegg.initusers.UserinitModelObject;
import com.cyvelin.smartegg.initusers.UserinitParamsModel;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.transform.TransformAPiDB;
import com.cyvelin.smartegg.update_products.ProductsUpdateApiService;
import com.cyvelin.smartegg.update_products.ProductsUpdateParamsModel;
import com.cyvelin.smartegg.utils.JsUtils;
import com.cyvelin.smartegg.utils.PhoneUtils;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.cyvelin.smartegg.utils.UIUnit;
import com.cyvelin.smartegg.view.ChargeRssiView;
import com.cyvelin.smartegg.view.NumericWheelAdapter;
import com.cyvelin.smartegg.view.WheelView;
import com.aicotech.aicoupdate.R;
import java.util.List;

public class MainActivity extends FragmentActivity{

	/**
	 * Kept parallel to texts: the same index gives a tab's icon and its label.
	 */
	private int[] imageButton = new int[] 
			{ R.drawable.btn_remoter_selector,R.drawable.btn_scene_selector,
				R.drawable.btn_timer_selector, R.drawable.btn_beacon_selector };
	
	/**
	 * showMenu compares this against "tag1" and "tag4" to choose which menu entries appear.
	 */
	private String currentTagId = "tag1";
	
	
	Handler mHandler;
	
	public static MainActivity instance;
	View parent;

	private WheelView adjust;
	
	private int [] texts = new int[] { R.string.KeyRemote,R.string.KeyScene, R.string.KeyTimer,R.string.KeyAutomation};
	
	private PopupWindow adjustDialog;
	ChargeRssiView statusView;
	private TextView text_1;
	View view;
	
	private BleDeviceListDialog bleDeviceListDialog;


	/**
	 * While the device list dialog is showing, the user is choosing a device, so the current one
	 * is disconnected and a manual scan starts. In every other case the service reconnects on its
	 * own.
	 */
	private void stopOthersDevice(String mac) {
		if(bleDeviceListDialog!=null){
			if(bleDeviceListDialog.isShowing()){
				AIBLEService.instance.disconnectDevice(mac);
				AIBLEService.instance.manualScan(true);
			}else{
				AIBLEService.instance.stopOthersDeviceAndReAutoConnect(mac);
			}
		}else{
			AIBLEService.instance.stopOthersDeviceAndReAutoConnect(mac);
		}
	}

	@SuppressWarnings("deprecation")
	private void show_blacklist_tip_dialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.charge_low_dialog, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_charge_ok);
		TextView textView = (TextView) view.findViewById(R.id.tv_title_charge);
		textView.setText(getResources().getString(R.string.KeyBusinessError_50001));
		blackListTipDialog = new PopupWindow(view,android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT);
		blackListTipDialog .setFocusable(true);
		// The background drawable is what lets a focusable PopupWindow react to back presses and
		// outside touches.
		blackListTipDialog .setBackgroundDrawable(new BitmapDrawable());
		blackListTipDialog .showAtLocation(parent, android.view.Gravity.BOTTOM,0, 0);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(blackListTipDialog!=null){
					blackListTipDialog .dismiss();
				}
			}
		});
	}

	
    private void updateDeviceStatusView(boolean dis){
    	if(AIBLEService.instance == null){
    		return;
    	}
    	// When disconnected, fixed values replace the live RSSI and battery readings.
    	if(statusView!=null){
    		if(dis){
    			statusView.setStatus(-100, -2);
    		}else{
    			statusView.setStatus(AIBLEService.instance.getRssi(),  AIBLEService.instance.getBattery());
    		}
    		statusView.invalidate();
    	}
    }


	PopupWindow blackListTipDialog;

	private void fetchDevicesFromServer(){
		DeviceCategoriesParamsModel model = new DeviceCategoriesParamsModel("0");
		new DeviceCategoriesApiService(model).Send(new SDCallback() {			
			@Override
			public void onResponse(SDBaseModel model) {
				// Error display is posted to the UI thread, while the device rows are written on
				// the callback thread. Rows are written only when rescode is 0.
				final DeviceCategoriesModelObject object = (DeviceCategoriesModelObject)model;				
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						dealWithThingForHttpRequirErrorInfo(model);						
					}
				});				
				if(object.getRescode() ==0){
					int len = object.getDevice_categories().size();
					for(int i =0;i<len ;i++){
						DeviceModelObject devices = object.getDevice_categories().get(i);
						Device device = TransformAPiDB.transformApiModelToDBModel(devices);
						DeviceDBHelp.gethelp(MainActivity.this).updateOneDeviceInfo(device);						
					}
				}				
			}			
			@Override
			public void onFailure(Exception e) {
				checkNetWork();
			}
		});
	}
	
	private void registerItentFilter(){
		//注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("com.cyvelin.smartegg.firmware_update");
		// Priority only affects ordered broadcasts; the max value puts this receiver first among
		// them.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(bleChangeReceiver, filter);
		
		registerReceiver(mBLEUpdateReceiver, makeBLEIntentFilter());
		
	}
	
	
	private void recallLastRemote(){
		if(SmartEggApplicationClass.instance!=null){
			String id = LocalConstant.getInstance(MainActivity.this).getRecallRemoteID();
			if(LocalConstant.getInstance(MainActivity.this).getIsReCall()&& !TextUtils.isEmpty(id)){
				// The stored id must parse as a long; parseLong throws on any other text. The demo
				// player remote is reopened only in public builds.
				Long remoteId = Long.parseLong(id);
				if(remoteId.longValue()==RemoteHelper.DEMO_PLAYER_REMOTE_ID&&!RunConstant.isPublic())
					return;
				Remoter remoter = RemoterDBHelp.getHelp(MainActivity.this).loadRemoter(remoteId);
				if(remoter!=null){
					Intent intent =UIUnit.remoteViewControllerByRemoteInfo(getApplicationContext(), remoter);
					intent.putExtra("remoter_id", id);
					startActivity(intent);
				}
			}
		}
	}
	
	private void initUser(){
		String revision = LocalConstant.getInstance(MainActivity.this).getRevision();
		String brand = Build.BRAND;
		String model = Build.MODEL;
		String version = "" + Build.VERSION.SDK_INT;
		String build = "" + PhoneUtils.getVersionCode(MainActivity.this);		
		// Example: "Google||Pixel||23||45" for brand, model, SDK level and app version code.
		String sys_info = brand +"||"+ model +"||"+ version +"||"+ build;//手机品牌、型号、android 版本、软件版本号
		UserinitParamsModel params = new UserinitParamsModel();
		params.setRevision(revision);
		params.setNation(RunConstant.nation_code);	
		params.setPlatform("1");
		params.setSys_info(sys_info);
		params.setToken(LocalConstant.getInstance(MainActivity.this).getToken());
		params.setUser_id(RunConstant.user_id);
		UserinitApiService service = new UserinitApiService(params);
		service.Send(new SDCallback() {		
			@Override
			public void onResponse(SDBaseModel model) {
				final UserinitModelObject object = (UserinitModelObject)model;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dealWithThingForHttpRequirErrorInfo(model);						
					}
				});
				// Only a rescode of 0 is read. The JS utility decides from latest_ver whether the
				// IR file at url is downloaded.
				if(object.getRescode()==0){
					IrfileModelObject file = object.ir_file;
					JsUtils utils =JsUtils.getUtils(getApplicationContext());
					utils.checkoutCanDownLoadjsfile(file.latest_ver,file.url);					
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				checkNetWork();
			}
		});
		
	}
	
	public PendingIntent getDefalutIntent(int flags) {
		// Request code 1 with an empty Intent; flags are passed through unchanged.
		PendingIntent pendingIntent= PendingIntent.getActivity(this, 1, new Intent(), flags);
		return pendingIntent;
	}
	 
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The index must be 0 to 3, since imageButton and texts each hold four entries. Tab 0 starts
	 * highlighted. The inflated view is also kept in the view field, so it always holds the last
	 * tab built.
	 */
	private View getTabItemView(int index) {

		view = View.inflate(this, R.layout.tabcontent, null);
		ImageView img = ((ImageView) view.findViewById(com.cyvelin.api.R.id.image));
		TextView text = ((TextView) view.findViewById(com.cyvelin.api.R.id.text));
		if(index==0){
			text.setTextColor(Color.rgb(66, 213, 146));			
		}else{
			text.setTextColor(Color.rgb(153, 153, 153));
		}
		img.setImageResource(imageButton[index]);
		text.setText(texts[index]);
		return view;
	}

	PopupWindow menuDialog;
	long currentTargetId = 0;

	long currentTargetSelfId= 0;

	PopupWindow confirmDialog;
	

	public void showMenu(long targetId,long targetSelfId) {	
		currentTargetId = targetId;
		currentTargetSelfId = targetSelfId;
		buildMenuDialog();
		if("tag1".equals(currentTagId)){
			View menuView = menuDialog.getContentView();
			Button editBtn = (Button) menuView.findViewById(R.id.menu_edit);
			// -999 marks the combined-keys entry. It gets an edit button that opens
			// CustomRemoteActivity and a delete that wipes all of the user's custom codes, and
			// rename is hidden.
			if (targetId == -999L) {
				Button rename =(Button) menuView.findViewById(R.id.menu_rename);
				View v =menuView.findViewById(R.id.view1);
				rename.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);
				editBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this, CustomRemoteActivity.class);
						startActivity(intent);
						menuDialog.dismiss();
					}
				});	
				
				Button delBtn = (Button) menuView.findViewById(R.id.menu_delete);
				delBtn.setText(getResources().getString(R.string.KeyDeleteComposeKeys));
				delBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						menuDialog.dismiss();
						LayoutInflater inflater = getLayoutInflater();
						View view = inflater.inflate(R.layout.delete_confirm_dialog, null);
						RelativeLayout layout_confirm_cancel = (RelativeLayout) view.findViewById(R.id.layout_confirm_cancel);
						RelativeLayout layout_confirm_delete = (RelativeLayout) view.findViewById(R.id.layout_confirm_delete);
						confirmDialog = new PopupWindow(view,android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT);
						confirmDialog .setFocusable(true);
						confirmDialog .setBackgroundDrawable(new BitmapDrawable());
						confirmDialog .showAtLocation(parent, android.view.Gravity.BOTTOM,0, 0);
						layout_confirm_cancel.setOnClickListener(new OnClickListener() {		
							@Override
							public void onClick(View v) {
								if(confirmDialog!=null){
									confirmDialog .dismiss();
								}
							}
						});
						layout_confirm_delete.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(confirmDialog!=null){
									confirmDialog .dismiss();
								}
								// User id "0" means the codes are only deleted locally. Otherwise
								// every code for the user is uploaded with group 99 first, and the
								// local rows are deleted only after the server replies.
								if (LocalConstant.getInstance(MainActivity.this).getUserId().equals("0")) {
									CustomCodeDbHelp.gethelp(MainActivity.this).deleteByUserId(RunConstant.user_id);
									mHandler.sendEmptyMessage(5501);
								} else {
									List<CustomCode> list = CustomCodeDbHelp.gethelp(MainActivity.this).getCodesByUserId(RunConstant.user_id);
									AddCustomRemoterParamsModel addCustomRemoterParamsModel = new AddCustomRemoterParamsModel(RunConstant.user_id, LocalConstant.getInstance(MainActivity.this).getToken());
									for (CustomCode customCode : list) {
										// The group is changed on the loaded objects only; nothing
										// here writes them back before the local rows are deleted.
										customCode.setCode_group((short) 99);
										CustomRemoterCodeKeyParamsModel customRemoterCodeKeyParamsModel = new CustomRemoterCodeKeyParamsModel(customCode.getId() + "", customCode.getCode_id() + "", customCode.getCode_group() + "", customCode.getCode_order()+"",customCode.getCode_type() + "", customCode.getRemoter_id() + "");
										addCustomRemoterParamsModel.addCustomRemoterCode(customRemoterCodeKeyParamsModel);
									}
									addCustomRemoterParamsModel.addCustomRemoterCodeFinish();
									showProgress();
									AddCustomRemoterApiService addCustomRemoterApiService = new AddCustomRemoterApiService(addCustomRemoterParamsModel);
									addCustomRemoterApiService.send(new SDCallback() {
										
										@Override
										public void onResponse(SDBaseModel model) {
											dismissProgress();
											// A null reply or rescode 40002 keeps the local codes.
											// Any other rescode deletes them and notifies the
											// handler.
											if(model==null)return;
											if (model.getRescode() == 40002) {
											} else {
												CustomCodeDbHelp.gethelp(MainActivity.this).deleteByUserId(RunConstant.user_id);
												mHandler.sendEmptyMessage(5501);
											}
										}
										
										@Override
										public void onFailure(Exception e) {
											dismissProgress();
											checkNetWork();
										}
									});
									
								}
							}
						});
					}
				});
			} else if(currentTargetId > 0){
				// If the remoter no longer exists, return before anything is shown or the window
				// is dimmed.
				Remoter remoter =  RemoterDBHelp.getHelp(MainActivity.this.getApplicationContext()).loadRemoter(currentTargetId);
				if(remoter == null){
					return;
				}
				long deviceId = DeviceDBHelp.gethelp(MainActivity.this.getApplicationContext()).getDeviceIDByIcon(remoter.getIcon());
				View v =menuView.findViewById(R.id.view2);
				// Devices whose icon maps to device id 4 get no edit entry, and the separator is
				// hidden with it.
				if(deviceId == 4){
					 editBtn.setVisibility(View.GONE);
					 v.setVisibility(View.GONE);
				}else{
					editBtn.setVisibility(View.VISIBLE);
					v.setVisibility(View.VISIBLE);
				}
			}
		}else if("tag4".equals(currentTagId)){
			View menuView = menuDialog.getContentView();
			Button rename =(Button) menuView.findViewById(R.id.menu_rename);
			View v =menuView.findViewById(R.id.view1);
			rename.setVisibility(View.GONE);
			v.setVisibility(View.GONE);		
		}
		
		if(!MainActivity.this.isFinishing()){
			menuDialog.showAtLocation(parent, android.view.Gravity.BOTTOM, 0, 0);
		}
		
		// Dims the activity while the menu is up. The dismiss listener restores alpha to 1, so
		// both must stay paired.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		menuDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				 WindowManager.LayoutParams lp = getWindow().getAttributes();
		         lp.alpha = 1f;
		         getWindow().setAttributes(lp);			
			}
		});	
	}
	
	 PopupWindow statusDialog;	
	 public void buildStatusDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.egg_status_dialog, null);
		// Wraps its content and, unlike the full-screen dialogs, closes on an outside touch.
		statusDialog = new PopupWindow(view, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		statusDialog.setFocusable(true);
		statusDialog.setOutsideTouchable(true);
		statusDialog.setBackgroundDrawable(new BitmapDrawable());		
	}
	
	
	PopupWindow renameDialog;

	 private void initAdjust() {
		NumericWheelAdapter numericWheelAdapter ;
		if(LocalConstant.getInstance(MainActivity.this).getIsCTempreture()){
			// Both units cover -20 to 39, 60 items, which matches the +20 index shift used when
			// reading and saving. The Fahrenheit adapter only adds an "f" suffix and does no
			// conversion.
			numericWheelAdapter= new NumericWheelAdapter(this, -20,39);
		}else{
			numericWheelAdapter= new NumericWheelAdapter(this, -20,39,null,"f");
		}	
		numericWheelAdapter.setLabel(" ");
		numericWheelAdapter.LeftOrRight("center");
		adjust.setViewAdapter(numericWheelAdapter);
		adjust.setCyclic(true);
	}
	
	public void adjustTemperatureDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.adjust_dialog, null);
		RelativeLayout layout_cacncel = (RelativeLayout) view.findViewById(R.id.layout_cancel);
		RelativeLayout layout_save = (RelativeLayout) view.findViewById(R.id.layout_save);
		TextView tv_tem_title = (TextView) view.findViewById(R.id.tv_tem_title);
		adjust = (WheelView) view.findViewById(R.id.adjust_wheel);
		initAdjust();
		final AIBLEService bleService = AIBLEService.instance;
		if(LocalConstant.getInstance(getApplicationContext()).getIsCTempreture()){
			tv_tem_title.setText(getResources().getString(R.string.KeySetCurrentTemperature)+"("+"\u2103"+")");
			// Shows the raw reading plus the stored offset, shifted by 20 into the wheel index.
			// Raw 22 with offset 3 selects index 45, which shows 25. This branch and the
			// Fahrenheit one use the same formula and range; only the title symbol differs.
			adjust.setCurrentItem((int) (bleService.getTemperature() + bleService.getTemperatureCheckSum()+20));
		}else{
			tv_tem_title.setText(getResources().getString(R.string.KeySetCurrentTemperature)+"("+"\u2109"+")");
			adjust.setCurrentItem((int) (bleService.getTemperature() + bleService.getTemperatureCheckSum()+20));
		}
	
		adjust.setVisibleItems(7);
		layout_cacncel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adjustDialog!=null){
					adjustDialog.dismiss();
				}
			}
		});
		layout_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final AIBLEService bleService = AIBLEService.instance;
				// The offset is derived from the raw reading at save time, not the one taken when
				// the dialog opened.
				final int checkSum  = adjust.getCurrentItem()-20 - (bleService.getTemperature());
				ProductsUpdateParamsModel productsUpdateParamsModel = new ProductsUpdateParamsModel(bleService.getSerialNumber(),
																						RunConstant.user_id,bleService.getActiveDeviceName(MainActivity.this),""+checkSum,
																							LocalConstant.getInstance(MainActivity.this).getToken());
				// The new offset is stored locally only when the server returns rescode 0. The
				// dialog is dismissed below without waiting for the reply.
				new ProductsUpdateApiService(productsUpdateParamsModel).Send(new SDCallback() {					
					@Override
					public void onResponse(SDBaseModel model) {
						runOnUiThread(new Runnable() {
							@SuppressLint("SetTextI18n")
							@Override
							public void run() {
								dealWithThingForHttpRequirErrorInfo(model);
								if(model.getRescode()==0){
									bleService.setTemperatureCheckSum(checkSum);
									if(LocalConstant.getInstance(getApplicationContext()).getIsCTempreture()){
										text_1.setText((bleService.getTemperature()+bleService.getTemperatureCheckSum()) + "\u2103");
									}else{
										text_1.setText((bleService.getTemperature()+bleService.getTemperatureCheckSum()) + "\u2109");
									}
								}
							}
						});						
					}
					
					@Override
					public void onFailure(Exception e) {
						checkNetWork();						
					}
				});
				if(adjustDialog!=null){
					adjustDialog.dismiss();
				}
			}
		});
		// Built but not shown here; the caller has to show adjustDialog.
		adjustDialog = new PopupWindow(view,android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT);
		adjustDialog .setFocusable(true);
		adjustDialog .setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void buildRenameDialog(){
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.rename_dialog, null);
		RelativeLayout layout_cacncel = (RelativeLayout) view.findViewById(R.id.layout_cancel);
		RelativeLayout layout_save = (RelativeLayout) view.findViewById(R.id.layout_save);
		final EditText edit_name = (EditText) view.findViewById(R.id.edit_name);
		// Prefilled with the current name, with the cursor placed at its end.
		edit_name.setText(AIBLEService.instance.getActiveDeviceName(this));
		edit_name.setSelection(edit_name.getText().toString().length());
		layout_cacncel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(renameDialog!=null){
					renameDialog.dismiss();
				}
			}
		});
		layout_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eggRename();
			}
		});			
		renameDialog = new PopupWindow(view,android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT);
		renameDialog .setFocusable(true);
		renameDialog .setBackgroundDrawable(new BitmapDrawable());
	}
	
	PopupWindow checkAccountDialog;
	public void buildCheckAccountDialog(){
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.check_account_dialog, null);
		checkAccountDialog = new PopupWindow(view, android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT);
		checkAccountDialog.setFocusable(true);
		checkAccountDialog.setOutsideTouchable(false);				
		// Any dismissal, including by code, makes the BLE service drop the active device and
		// reconnect automatically.
		checkAccountDialog.setOnDismissListener(new OnDismissListener() {		
			@Override
			public void onDismiss() {
				AIBLEService.instance.stopActiveDeviceAndReAutoConnect();		
			}
		});
		// Unclipped, so the full-screen popup may extend over the status bar area.
		checkAccountDialog.setClippingEnabled(false);				
	}
	

	public void eggRename(){
		if(renameDialog!=null){
			final EditText edit_name = (EditText) renameDialog.getContentView().findViewById(R.id.edit_name);
			// Blank or whitespace-only names are ignored, and the dialog stays open.
			if(TextUtils.isEmpty(edit_name.getText().toString().trim())){
				return;
			}
			final AIBLEService bleService = AIBLEService.instance;
			final String newName = edit_name.getText().toString().trim();					
			// Sends the current temperature offset unchanged, so this request only changes the
			// name.
			ProductsUpdateParamsModel productsUpdateParamsModel = new ProductsUpdateParamsModel(bleService.getSerialNumber(),
																								RunConstant.user_id,newName,""+bleService.getTemperatureCheckSum(),
																										    LocalConstant.getInstance(MainActivity.this).getToken());
			new ProductsUpdateApiService(productsUpdateParamsModel).Send(new SDCallback() {					
				@Override
				public void onResponse(SDBaseModel model) {					
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							dealWithThingForHttpRequirErrorInfo(model);		
						}
					});
					// The local name changes only on rescode 0. The UI update goes through message
					// 8 to the handler instead of being made on the callback thread.
					if(model.getRescode()==0){
						AIBLEService.instance.userChangeDeviceName(newName);
						mHandler.sendEmptyMessage(8);
					}
				}
				
				@Override
				public void onFailure(Exception e) {
					String name = AIBLEService.instance.getActiveDeviceName(MainActivity.this);
					edit_name.setText(name);
					edit_name.setSelection(name.length());
					checkNetWork();
				}
			});			
			// Dismissed at once, before the server replies. A failed request resets the field to
			// the stored name.
			renameDialog.dismiss();				
		}
	};


}
