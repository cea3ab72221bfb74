package com.cyvelin.smartegg.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.application.ApplicationConstant;
import com.cyvelin.smartegg.beacon.BeaconManager;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Beacon;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.dbhelp.BeaconDbHelp;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.EggIdGenerator;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;
import com.cyvelin.smartegg.dialog.UniSaveDialog;
import com.cyvelin.smartegg.httptool.AicoHttpTool;
import com.cyvelin.smartegg.httptool.FileCallBack;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.utils.DisplayUtil;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.cyvelin.smartegg.utils.RuleRemoterCodeExcuter;
import com.cyvelin.smartegg.utils.SENotificationCenter;
import com.cyvelin.smartegg.utils.SceneSendManager;
import com.cyvelin.smartegg.view.ChargeRssiView;
import com.aicotech.aicoupdate.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.liuguangqiang.cookie.CookieBar;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.HttpHandler;

public class MainActivity extends FragmentActivity {
	ChargeRssiView statusView;
	FrameLayout maincontent;
	Handler mHandler;
	TextView title;
	PopupWindow statusDialog;
	public static MainActivity instance;
	UniSaveDialog remoterRenameDialog;
	UniSaveDialog timerRenameDialog;
	PopupWindow showHelpDialog;
	List<Scene> mSceneList = new ArrayList<Scene>();
	View parent;
	String lastPercent ="";
	private String filePath;
	private HttpHandler<File> httpHandler;
	private ProgressDialog m_pDialog;
	private String download_url = "";
	String firmware_version = "";
	// Tab标签
	private FragmentTabHost fragmentTabHost;
	// 文本
	private int[] texts ={R.string.KeyRemote, R.string.KeyScene,R.string.KeyTimer, R.string.KeyAutomation};
	// 标签tagIds
	private String[] tagIds ={ "tag1", "tag2", "tag3", "tag4" };
	// 当前
	private String currentTagId ="tag1";
	class StartUpTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			try{
				List<Integer> ids = CodeDBHelp.gethelp(getApplicationContext()).getEggIds();
				EggIdGenerator.getInstance().init(ids);
				checkSoftwareVersion();
				get_temperature();	
				getFirmwareVersion();
				if(LocalConstant.getInstance(MainActivity.this).isRegisterAccount()){
					initUser();
				}
			}catch(Exception ex){
			}
			return null;
		}
	}
	class SyncDataTask extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... params) {
			updateData();
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
	// Fragment
	private Class[] fragmentArray ={ RemoterListFragment.class,SceneListFragment.class, TimerListFragment.class, BeaconListFragment.class} ;
	private View[] tagViews =new View[4];
	@SuppressLint("HandlerLeak") 
	public void initView()
	{		
		instance = this;
		// 找到TabHost对象
		fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// 绑定
		fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.maincontent);
		for (int i = 0; i < texts.length; i++) {
			// 创建Tab标签
			tagViews[i] = getTabItemView(i);
			TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(tagIds[i]).setIndicator(tagViews[i]);
			// 给标签tab添加对应的Fragment样式
			fragmentTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		maincontent =(FrameLayout) findViewById(R.id.maincontent);
		title = (TextView) findViewById(com.cyvelin.api.R.id.title);
		updateUIWithTitle();
		fragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// 选中的tag
				currentTagId = tabId;
				for (int i = 0; i < tagIds.length; i++) {
					if(currentTagId.equals(tagIds[i])){
						// 更新字体颜色
						((TextView) tagViews[i].findViewById(com.cyvelin.api.R.id.text)).setTextColor(Color.rgb(66, 213, 146));												
						if(i == 0){
							List<Remoter> list = RemoterDBHelp.getHelp(MainActivity.this).getRemoterList(RunConstant.user_id);
							if((list.size()>1 || (list.size()==1 && list.get(0).getRemoter_id().longValue() != RemoteHelper.DEMO_PLAYER_REMOTE_ID)) && LocalConstant.getInstance(MainActivity.this).getIsFirstRemoter() == 0){
								if(showHelpDialog == null){
									showHelp(i);
								}
								showHelpDialog.showAtLocation(parent, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0, 0);
								LocalConstant.getInstance(MainActivity.this).setIsFirstRemoter(1);
							}
						}else if(i == 1){
							int offset = LocalConstant.getInstance(MainActivity.this).getIsFirstScene();
							int count = 1;
							List<Scene> scenceList = ScenceDBHelp.getHelp(MainActivity.this).getSceneList(RunConstant.user_id);
							if(scenceList.size()>=count && offset == 0){
								if(showHelpDialog == null){
									showHelp(i);
								}
								showHelpDialog.showAtLocation(parent, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0, 0);
								LocalConstant.getInstance(MainActivity.this).setIsFirstScene(1);
							}
						}else if(i == 2){
							int offset = LocalConstant.getInstance(MainActivity.this).getIsFirstTimer();
							int count = 1;
							String username = RunConstant.user_id;
							List<?> timeList = TimerDBHelp.getHelp(MainActivity.this.getApplicationContext()).getuseFulTimerList(username,AIBLEService.instance.getSerialNumber());
							if(timeList.size()>=count && offset == 0){
								if(showHelpDialog == null){
									showHelp(i);
								}
								showHelpDialog.showAtLocation(parent, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0, 0);
								LocalConstant.getInstance(MainActivity.this).setIsFirstTimer(1);										
							}
						}
					}else{
						((TextView) tagViews[i].findViewById(com.cyvelin.api.R.id.text)).setTextColor(Color.rgb(153, 153, 153));
					}
				}
			}
		});
		findViewById(R.id.layout_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean isActiving = AIBLEService.instance != null && AIBLEService.instance.isActiveDevicePublic();
				if("tag1".equals(currentTagId)){ //add for remoter
					int remoterLng = RemoterDBHelp.getHelp(MainActivity.this).getRemoterList(RunConstant.user_id).size();
					if(LocalConstant.getInstance(MainActivity.this).getUserId().equals("0")){
						remoterLng-=1;
						int anonymousDownRemoter = RemoterDBHelp.getHelp(MainActivity.this).getDownRemoterList(RunConstant.user_id).size();
						if(LocalConstant.getInstance(MainActivity.this).getDeleteNumber()+anonymousDownRemoter<10 && anonymousDownRemoter< 6 || remoterLng-anonymousDownRemoter<10){
							Intent intent = new Intent(MainActivity.this, DeviceListActivity.class);
							startActivity(intent);
						}else{
							showReachLimitDialog(getResources().getString(R.string.KeyAnonymousUserRemoteCountsReachLimits));
						}
					}else{
						if(remoterLng>=25){
							showReachLimitDialog(getResources().getString(R.string.KeyRemoteCountsReachLimits));
						}else{
							Intent intent = new Intent(MainActivity.this, DeviceListActivity.class);
							startActivity(intent);
						}
					}
				}else if("tag2".equals(currentTagId)){ //add for scene
					AIBLEService service = AIBLEService.instance;	
					if(isActiving && service != null && !service.getDeviceOwner().equals(RunConstant.user_id)){
						return;
					}
					if(LocalConstant.getInstance(MainActivity.this.getApplicationContext()).getUserId().equals("0")){
						instance.show_register_dialog();
						return;
					}
					List<Scene> mSceneList = ScenceDBHelp.getHelp(MainActivity.this).getSceneList(RunConstant.user_id);
					int maxCount = 20;
					if(mSceneList.size()>=maxCount){
						showReachLimitDialog(getResources().getString(R.string.KeySceneCountsReachLimits));
					}else{
						Intent intent = new Intent(MainActivity.this, AddSceneActivity.class);
						startActivity(intent);
					}				
				}else if("tag3".equals(currentTagId)){  //add for timer
					AIBLEService service = AIBLEService.instance;
					if(isActiving && service != null && !service.getDeviceOwner().equals(RunConstant.user_id)){
						return;
					}
					if(LocalConstant.getInstance(MainActivity.this.getApplicationContext()).getUserId().equals("0")){
						instance.show_register_dialog();
						return;
					}
					String serial = "";
					if(service != null){
						serial = AIBLEService.instance.getSerialNumber();
					}
					List<?> timerList = TimerDBHelp.getHelp(MainActivity.this.getApplicationContext()).getTimerList(RunConstant.user_id, serial);
					int maxCount = 20;
					if(timerList.size()>=maxCount){
						showReachLimitDialog(getResources().getString(R.string.KeyTimerCountsReachLimits));
					}else{
						Intent intent = new Intent(MainActivity.this, AddTimerActivity.class);
						startActivity(intent);
					}		
				}else if("tag4".equals(currentTagId)){  //add for beacon
					AIBLEService service = AIBLEService.instance;
					if(isActiving && service != null && !service.getDeviceOwner().equals(RunConstant.user_id)){
						return;
					}
					if(LocalConstant.getInstance(MainActivity.this.getApplicationContext()).getUserId().equals("0")){
						instance.show_register_dialog();
						return;
					}
					String serial = "";
					if(service != null){
						serial = AIBLEService.instance.getSerialNumber();
					}
					List<Scene> showSceneList = new ArrayList<>();
					mSceneList = ScenceDBHelp.getHelp(MainActivity.this).getSceneList(RunConstant.user_id);
					if(mSceneList.size()>0){
						for (int i = 0; i < mSceneList.size(); i++) {
							if(BeaconDbHelp.getHelp(MainActivity.this).getBeaconBySceneIdAndImei(mSceneList.get(i).getId(), serial) != null){
								showSceneList.add(mSceneList.get(i));
							}
						}
					}
					int maxCount = 3;
					if(showSceneList.size()>=maxCount){
						showReachLimitDialog(getResources().getString(R.string.KeyIbeaconCountsReachLimits));
					}else{
						Intent intent = new Intent(MainActivity.this, BeaconChooseSceneActivity.class);
						startActivity(intent);
					}				
				}
			}
		});		
		findViewById(R.id.layout_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this,SettingActivity.class);
				startActivity(intent);	
			}
		});
		findViewById(R.id.layout_status).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(statusDialog == null){
					buildStatusDialog();
				}
				int[] arrayOfInt = new int[2];
				RelativeLayout layout_status = (RelativeLayout) findViewById(R.id.layout_status);
				layout_status.getLocationOnScreen(arrayOfInt);
				int width = DisplayUtil.getUnmeasuredViewWidth(statusDialog.getContentView());
				int x = arrayOfInt[0]+(int)(layout_status.getWidth()*0.5-width*0.68);
				int y = arrayOfInt[1]+layout_status.getHeight();
				statusDialog.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
				updateEggStatus();
				if(LocalConstant.getInstance(MainActivity.this).getIsFirstEggInfo() == 0){
					Message message = new Message();
					message.what = 2017;
					mHandler.sendMessageDelayed(message, 500);
				}
			}
		});		
		parent = findViewById(R.id.main);
		mHandler =new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2: {
					onlyDismissCheckAccountDialog();
					break;
				}
				case 6: {
					ImageLoader.init(getApplicationContext());
					break;
				}
				case 8: {
					updateUIWithTitle();
					break;
				}
				case 110: {
					String remoterId = (String) msg.obj;
					stopOthersDevice(remoterId);
					onlyDismissCheckAccountDialog();
					break;
				}
				case 402: {
					mHandler.postDelayed(new Runnable() {
						public void run() {
							getEggInfo();									
						}
					}, 1000);
					break;
				}
				case 1001: {
					dealWithThingForHttpRequirErrorInfo(null);
					break;
				}
				case 1002: {
					showProgress();
					break;
				}
				case 1003: {
					dismissProgress();					
					checkNetWork();
					break;
				}
				case 1004: {
					runOnUiThread(new Runnable() {   
						public void run() {
							SDBaseModel model = (SDBaseModel) msg.obj;
							dealWithThingForHttpRequirErrorInfo(model);
						}   
					});	

					break;
				}
				case 1500: {
					String serilnumber = "";
					if(AIBLEService.instance != null){
						serilnumber = AIBLEService.instance.getSerialNumber();
					}
					BeaconManager.getInstance().loadBeacon(BeaconDbHelp.getHelp(getApplicationContext()).getBeaconRunStatus(RunConstant.user_id,serilnumber));
					if(BeaconListFragment.instance != null){
						BeaconListFragment.instance.refresh();
					}										
					dismissProgress();
					break;
				}
				case 1998: {
					try {
						Remoter resultRemoter = RemoterDBHelp.getHelp(getApplicationContext()).getWithUserRemoterId(msg.obj.toString());
						RuleRemoterCodeExcuter excuter = new RuleRemoterCodeExcuter();
						excuter.getCodesAsyn(getApplicationContext(), resultRemoter);
					} catch (Exception ex) {
					}
					break;
				}
				case 10: {
					dismissProgress();					
					RemoterListFragment.instance.refresh();
					remoterRenameDialog.dismiss();
					break;
				}
				case 11: {
					dismissProgress();
					SceneListFragment.instance.refresh();
					break;
				}
				case 12: {
					dismissProgress();
					TimerListFragment.instance.refresh();
					timerRenameDialog.dismiss();
					break;
				}
				case 13: {
					dismissProgress();
					break;
				}
				case 2000: {
					if(showHelpDialog == null){
						showHelp(0);
					}
					showHelpDialog.showAtLocation(parent, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0, 0);
					break;
				}
				case 101:  {
					if(isBlack()){
						return;
					}

					Beacon shark = (Beacon) msg.obj;
					String sceenid = shark.getScene_id().toString();
					Scene scenec = ScenceDBHelp.getHelp(getApplicationContext()).getSceneWithUserSceneID(sceenid,RunConstant.user_id);
					if(scenec != null){
						BeaconDbHelp.getHelp(getApplicationContext()).updateBeacon(shark);
						SceneSendManager.getManager(getApplicationContext()).setEchoTemp((int)LocalConstant.getInstance(getApplicationContext()).getAircon_temptur());
						SceneSendManager.getManager(getApplicationContext()).sendRunScenedWithScene(scenec);
						String content = getResources().getString(R.string.Key_Scene_RunScene);
						String name = scenec.getName();
						if(name==null){
							name = "";
						}
						content = String.format(content,name);

						SENotificationCenter.showNotification(getApplicationContext(),name,Html.fromHtml(content));

						if (MainActivity.this != null) {
							JSONArray array = JSON.parseArray(scenec.getContent());
							// 各步骤间隔之和，结束后再打开最后一个遥控器
							int averageTime = 0;
							for (int i = 0; i < array.size(); i++) {
								String time = ((JSONObject)array.get(i)).getString("gap_time");
								averageTime+=Integer.parseInt(time);
							}
							String remoterId = ((JSONObject)array.get(array.size()-1)).getString("relation_remoter_id");
							if(LocalConstant.getInstance(getApplicationContext()).getRemoteAfterScene()){
								final String realRemoterId = remoterId;
								mHandler.postDelayed(new Runnable() {
									public void run() {
										showUpRemoteActivity(realRemoterId);						
									}
								}, averageTime*1000);
							}
						}
					}
					break;
				}
				case 5501: {
					RemoterListFragment.instance.refresh();
					LocalConstant.getInstance(MainActivity.this).setCustomGroup3Ids("");
					break;
				}
				case 501:{					
					new AlertDialog.Builder(MainActivity.this).setTitle(getResources().getString(R.string.KeyAppUpdate))
					.setMessage(getResources().getString(R.string.KeyGetNew))
					.setPositiveButton(getResources().getString(R.string.KeyDownloadNew), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {	
							try {
								String url = download_url;
								File destDir = new File(getUploadMediaPath());
								if(!destDir.exists())
									destDir.mkdirs();
								filePath = destDir.getAbsolutePath() + "/aico.apk";
								m_pDialog.show();
								httpHandler = new AicoHttpTool(getApplicationContext(), new FileCallBack() {
									@Override
									public void onSuccess(String t) {
										if (m_pDialog.isShowing())
											m_pDialog.dismiss();
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setDataAndType(Uri.fromFile(new File(filePath)),
												"application/vnd.android.package-archive");
										startActivity(intent);
										finish();
										System.exit(0);
									}
									@Override
									public void onLoading(long total, long current) {
										m_pDialog.setProgress((int) (((float)current/total) * 100));	
									}
									@Override
									public void onFailure(String strMsg) {
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.KeyDownloadFailed), Toast.LENGTH_SHORT).show();
										if (m_pDialog.isShowing())
											m_pDialog.dismiss();
									}
								}).downLoadAPK(url, filePath);										
							} catch (Exception ex) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.KeyDownloadFailed),
										Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton(getResources().getString(R.string.KeyCancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (m_pDialog.isShowing())
								m_pDialog.dismiss();
						}
					})
					.setCancelable(false).show();		
					break;

				}
				case 900:{
					AIBLEService service = AIBLEService.instance;
					String version = null;
					if(service!=null){
						version = service.getFirmwareVersion();
					}
					if (version !=null&& !version.equals(AIBLEService.latestHardwareVersion)){
						getServiceBinFileWithModelobject(AIBLEService.latestHardwareVersion, AIBLEService.binDownloadUrl);
					}
					break;
				}

				case 502:{//软件升级
					new AlertDialog.Builder(MainActivity.this).setTitle(getResources().getString(R.string.KeyAppUpdate))
					.setMessage(getResources().getString(R.string.KeyGetNew))
					.setPositiveButton(getResources().getString(R.string.KeyOk), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {	
							try {
								String url = download_url;
								File destDir = new File(getUploadMediaPath());
								if(!destDir.exists())
									destDir.mkdirs();
								filePath = destDir.getAbsolutePath() + "/aico.apk";	
								String cancel = "Cancel";
								m_pDialog.setButton(cancel,new DialogInterface.OnClickListener (){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if(httpHandler!=null){
											httpHandler.cancel(true);
										}
										finish();
										System.exit(0);
									}
								});
								m_pDialog.show();
								httpHandler = new AicoHttpTool(getApplicationContext(), new FileCallBack() {
									@Override
									public void onSuccess(String t) {
										if (m_pDialog.isShowing())
											m_pDialog.dismiss();
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setDataAndType(Uri.fromFile(new File(filePath)),
												"application/vnd.android.package-archive");
										startActivity(intent);
										finish();
										System.exit(0);
									}
									@Override
									public void onLoading(long total, long current) {
										m_pDialog.setProgress((int) (((float)current/total) * 100));	
									}
									@Override
									public void onFailure(String strMsg) {
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.KeyDownloadFailed), Toast.LENGTH_SHORT).show();
										if (m_pDialog.isShowing())
											m_pDialog.dismiss();
									}
								}).downLoadAPK(url, filePath);										
							} catch (Exception ex) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.KeyDownloadFailed),
										Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton(getResources().getString(R.string.KeyCancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (m_pDialog.isShowing())
								m_pDialog.dismiss();
							finish();
						}
					})
					.setCancelable(false).show();
					break;
				}
				case 3201:{
					Logger.t("egglog").d("蓝牙升级完毕准备显示确认框");
					mHandler.sendEmptyMessage(2001);
					LocalConstant.getInstance(getApplicationContext()).setLast_firmware_version(firmware_version);
					break;
				}
				case 3202:{
					Logger.t("egglog").d("成功下载蓝牙bin文件 "  + firmware_version);
					LocalConstant.getInstance(getApplicationContext()).setDownload_firmware_version(firmware_version);
					break;
				}
				case 2003:{
					if(ApplicationConstant.SHOW_FIRMWARE_UPDATE_PROGRESS){
						String valueString =  msg.obj.toString();
						DecimalFormat df = new DecimalFormat("0.00");//设置保留位数
						valueString = df.format(Float.parseFloat(valueString));
						if(lastPercent.equals(valueString)){
							return;
						}
						lastPercent = valueString;
						Toast.makeText(MainActivity.this, lastPercent, Toast.LENGTH_SHORT).show();
					}

					break;
				}
				case 2001:{
					eggUpdated_dialog();
					break;
				}
				case 1005:{
					CookieBar.Builder builder = new CookieBar.Builder(MainActivity.this)
					.setMessage(getResources().getString(R.string.KeySynchronizationCompleted))
					.setBackgroundColor(R.color.startBackground)
					.setDuration(1500L)
					.setLayoutGravity(Gravity.TOP);
					builder.show();
					break;
				}
				case 2017:{
					if(showHelpDialog == null){
						showHelp(3);
					}
					showHelpDialog.showAtLocation(parent, Gravity.CENTER|Gravity.CENTER_VERTICAL, 0, 0);
					LocalConstant.getInstance(MainActivity.this).setIsFirstEggInfo(1);
					break;
				}
				default:
					break;
				}
			}
		};	
		statusView = (ChargeRssiView) findViewById(R.id.statusView);
		updateDeviceStatusView(false);
		new StartUpTask().execute("");
		String userId = LocalConstant.getInstance(this).getUserId();
		if(!userId.equals("0")){
			new SyncDataTask().execute("");
		}
		else{
			fetchDevicesFromServer();
		}
		registerItentFilter();
		if(AIBLEService.instance!=null){
			if(AIBLEService.instance.hasMyActiveDevice()){
				recallLastRemote();
			}
			if(AIBLEService.instance.hasActiveDevice()){
				updateUIWithTitle();
				updateDeviceStatusView(true);
			}
		}
	}
}
