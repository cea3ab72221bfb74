package com.cyvelin.smartegg.ui;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.database.Timer;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;
import com.cyvelin.smartegg.dialog.BleDeviceListDialog;
import com.cyvelin.smartegg.dialog.SceneSaveDialog;
import com.cyvelin.smartegg.dialog.UniSaveDialog;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.update_copy_remoter.UpdateCopyRemoterApiService;
import com.cyvelin.smartegg.update_copy_remoter.UpdateCopyRemoterModelObject;
import com.cyvelin.smartegg.update_copy_remoter.UpdateCopyRemoterParamsModel;
import com.cyvelin.smartegg.update_remoter.UpdateRemoterApiService;
import com.cyvelin.smartegg.update_remoter.UpdateRemoterModelObject;
import com.cyvelin.smartegg.update_remoter.UpdateRemoterParamsModel;
import com.cyvelin.smartegg.update_scene.UpdateSceneApiService;
import com.cyvelin.smartegg.update_scene.UpdateSceneModelObject;
import com.cyvelin.smartegg.update_scene.UpdateSceneParamsModel;
import com.cyvelin.smartegg.update_timer.UpdateTimerApiService;
import com.cyvelin.smartegg.update_timer.UpdateTimerModelObject;
import com.cyvelin.smartegg.update_timer.UpdateTimerParamsModel;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

public class MainActivity extends FragmentActivity{
    public static MainActivity instance;
    View view;
    View parent;
    private PopupWindow adjustDialog;
    private BleDeviceListDialog bleDeviceListDialog;
    RelativeLayout layout_name,layout_temp;
    PopupWindow statusDialog;
    Handler mHandler;
    PopupWindow renameDialog,menuDialog;
    UniSaveDialog remoterRenameDialog;
    UniSaveDialog timerRenameDialog;
    SceneSaveDialog sceneRenameDialog;
    CountDownTimer timer;
    private TextView text_1;
    long currentTargetId = 0;
    long currentTargetSelfId = 0;
    /**
     * Defaults to the remoter tab, so the menu shows remoter actions until another tag is chosen.
     */
    private String currentTagId = "tag1";

    private String rssiStrenthText(int rssi){
    	int a = Math.abs(rssi);
    	// Thresholds apply to the absolute value: below 65 is strong, 65 to 79 is middle, 80 and
    	// above is weak. For example, -70 gives 70, which is middle.
    	if(a<65)return getString(R.string.KeyRSSIStrong);
    	else if(a>=65&&a<80)return getString(R.string.KeyRSSIMiddle);
    	else return getString(R.string.keyRSSIWeak);
    	
    }

    private void updateEggRssiOnStatusPop() {
        if(statusDialog != null)
        {
            View view = statusDialog.getContentView();
            TextView text_2 = (TextView) view.findViewById(R.id.text_2);
            TextView text_3 = (TextView) view.findViewById(R.id.text_3);
            AIBLEService aibleService = AIBLEService.instance;
            int a = Math.abs(aibleService.getRssi());
            if (a < 65) {
                text_2.setText(getString(R.string.KeyRSSIStrong));
            } else if (a > 65 && a < 80) {
                text_2.setText(getString(R.string.KeyRSSIMiddle));
            } else {
                text_2.setText(getString(R.string.keyRSSIWeak));
            }
            text_2.setText(rssiStrenthText(aibleService.getRssi()));
            int battery = aibleService.getBattery();
            // A negative battery value is shown as 0%, for example -1 becomes "0%".
            text_3.setText((battery < 0 ? 0 : battery) + "%");
        }
    }
    
    public void updateEggStatus() {
        // This does nothing until the status popup exists. Each call looks up the views again and
        // replaces all three click listeners.
        if(statusDialog != null){
            View view = statusDialog.getContentView();
            layout_temp = (RelativeLayout) view.findViewById(R.id.relayout_temp);
            text_1 = (TextView) view.findViewById(R.id.text_1);
            TextView text_2 = (TextView) view.findViewById(R.id.text_2);
            final TextView text_3 = (TextView) view.findViewById(R.id.text_3);
            TextView text_4 = (TextView) view.findViewById(R.id.text_4);
            layout_name = (RelativeLayout) view.findViewById(R.id.layout_name);
            RelativeLayout layout_signal = (RelativeLayout) view.findViewById(R.id.layout_signal);
    		// Listeners capture the service instance that is current at this call.
    		final AIBLEService bleService = AIBLEService.instance;
            // With Bluetooth off, the value fields are cleared and only the closed message is
            // shown.
            if(!bleService.isBLEOn()) {
            	text_1.setText("");
            	text_2.setText("");
            	text_3.setText("");
            	text_4.setText(getResources().getString(R.string.Key_BLE_Closed));
            }else{
	            if(LocalConstant.getInstance(getApplicationContext()).getIsCTempreture()){
	            	// The shown temperature is the raw reading plus the check-sum offset, in whole
	            	// degrees Celsius.
	            	text_1.setText((bleService.getTemperature()+bleService.getTemperatureCheckSum())+"℃");
	            }
	        	else {
	        		// Integer arithmetic multiplies before dividing, so only the final division
	        		// truncates toward zero: 25 gives 225/5+32 = 77, 21 gives 189/5+32 = 37+32 =
	        		// 69 (not 69.8), and -3 gives -27/5+32 = -5+32 = 27.
	        		int temperature = (bleService.getTemperature()+bleService.getTemperatureCheckSum())*9/5+32;
	        		text_1.setText(temperature+"℉");
	            }
	
	            int battery = bleService.getBattery();
	            text_3.setText((battery<0?0:battery)+"%");
	            text_4.setText(bleService.getActiveDeviceName(this));
	            updateEggRssiOnStatusPop();
            }
            layout_signal.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Taps do nothing while Bluetooth is off. The device list dialog is created
                	// once and then refreshed through updateView on later taps.
                	if(!bleService.isBLEOn()) return ;
                    statusDialog.dismiss();
                    if (bleDeviceListDialog == null) {
                        bleDeviceListDialog = new BleDeviceListDialog(MainActivity.this);
                    } else {
                        bleDeviceListDialog.updateView(MainActivity.this);
                    }
                    // Popups are shown only while the activity has an anchor view and is not
                    // finishing.
                    if (parent != null && !isFinishing()) {
                        bleDeviceListDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                    }
                }
            });
            layout_temp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(canNotClick(bleService)) return ;
                    // Without a signed-in account (user id "0"), the register dialog is shown
                    // instead of the adjust dialog.
                    if(LocalConstant.getInstance(MainActivity.this).getUserId().equals("0")){
                        MainActivity.instance.show_register_dialog();
                        return ;
                    }
                    adjustTemperatureDialog();
                    statusDialog.dismiss();
                    // adjustDialog must be non-null after adjustTemperatureDialog returns, or this
                    // throws.
                    adjustDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
            });
            layout_name.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	if(canNotClick(bleService)) return ;
                    if(LocalConstant.getInstance(MainActivity.this).getUserId().equals("0")){
                        MainActivity.instance.show_register_dialog();
                        return ;
                    }
                    if(renameDialog == null) {
                        buildRenameDialog();
                    } else {
                        EditText edit_name = (EditText) renameDialog.getContentView().findViewById(R.id.edit_name) ;
                        edit_name.setText(AIBLEService.instance.getActiveDeviceName(MainActivity.this));
                        edit_name.setSelection(edit_name.getText().toString().length());
                    }
                    statusDialog.dismiss();
                    if (parent != null && !isFinishing()) {
                        renameDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                    }
                }
            });
        }

    }
    
    private boolean canNotClick(AIBLEService bleService) {
		// True when Bluetooth is off or no device is active; temperature and name taps are ignored
		// in either case.
		return !bleService.isBLEOn() || !bleService.hasActiveDevice();
	}

	/**
     * Builds the edit / rename / delete menu for the current target.
     */
    public void buildMenuDialog() {
        // The field is overwritten at the end of this method, so a popup still showing must be
        // closed now or nothing would hold a reference to dismiss it.
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        View view = this.getLayoutInflater().inflate(R.layout.uni_menu, null);
        Button menu_edit = (Button) view.findViewById(R.id.menu_edit);
        Logger.t("currentTagId").d("" + currentTagId);
        // tag1 is remoters, tag2 scenes, tag3 timers and tag4 the automation item; any other tag
        // leaves the layout's default edit text.
        if ("tag1".equals(currentTagId)) {
            menu_edit.setText(R.string.KeyEditKeys);
        } else if ("tag2".equals(currentTagId)) {
            menu_edit.setText(R.string.KeyEditScene);
        } else if ("tag3".equals(currentTagId)) {
            menu_edit.setText(R.string.KeyEditTimer);
        } else if ("tag4".equals(currentTagId)) {
            menu_edit.setText(R.string.KeyEditAutomation);
        }
        Button menu_rename = (Button) view.findViewById(R.id.menu_rename);
        Button menu_delete = (Button) view.findViewById(R.id.menu_delete);
        Button menu_cancel = (Button) view.findViewById(R.id.menu_cancel);

        // Tapping anywhere on the full-screen background closes the menu.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
            }
        });

        menu_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuDialog != null) {
                    menuDialog.dismiss();
                }
            }
        });

        menu_rename.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if("tag1".equals(currentTagId)) {
                    remoterRenameDialog = new UniSaveDialog(MainActivity.this, mHandler);
                    final Remoter r = RemoterDBHelp.getHelp(getApplicationContext())
                            .loadRemoter(currentTargetId);
                    remoterRenameDialog.setTitle(MainActivity.this, R.string.KeyNamedController, R.string.KeyNameTheRemote);
                    remoterRenameDialog.setName(r.getName());
                    remoterRenameDialog.setSelectedColor(r.getColor());

                    remoterRenameDialog.setPositiveButton(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A null is_copy flag is treated as false.
							Boolean is_copy = r.getIs_copy()==null?false:r.getIs_copy();
							final String new_name = remoterRenameDialog.getName();
							final float new_color = remoterRenameDialog.getColor();
							if(is_copy){
					    		// User id "0" means no signed-in account, so the rename is applied
					    		// only to the local database and no request is sent.
					    		if(LocalConstant.getInstance(MainActivity.this).getUserId().equals("0")){
					    			r.setName(new_name);
					    			r.setColor(new_color);
						    		RemoterDBHelp.getHelp(getApplicationContext()).updateRemoter(r);
						    		// Message 10 is sent after every remoter rename, whether it
						    		// was saved locally only or confirmed by the server.
						    		mHandler.sendEmptyMessage(10);
					    		}
			            		else{
			                    	UpdateCopyRemoterParamsModel params = 
			                    			new UpdateCopyRemoterParamsModel(RunConstant.user_id , 
			                    					LocalConstant.getInstance(MainActivity.this).getToken(),
			                    					""+r.getUser_remoter_id(),
			                    					new_name,""+new_color);
			                    	// Copy remoters are updated through the copy endpoint, which
			                    	// takes no code base ids.
			                    	params.setPersonalize("1");
			                    	showProgress();
			                    	new UpdateCopyRemoterApiService(params).Send(new SDCallback() {
										@Override
										public void onFailure(Exception e) {
											checkNetWork();
										}
										@Override
										public void onResponse(final SDBaseModel model) {
											// Server error info is handled on the UI thread, while
											// the database write below runs on the callback's own
											// thread and only when rescode is 0.
											runOnUiThread(new Runnable() {
												public void run() {
													dealWithThingForHttpRequirErrorInfo(model);
												}
											});
											// The cast runs before the rescode check, so the
											// response object must be an
											// UpdateCopyRemoterModelObject even when the request
											// failed.
											UpdateCopyRemoterModelObject mo = (UpdateCopyRemoterModelObject) model;
											if(model.getRescode() == 0){
												r.setName(new_name);
												r.setColor(new_color);
								        		RemoterDBHelp.getHelp(getApplicationContext()).updateRemoter(r);
								    			// After a successful server update, the stored
								    			// revision is replaced with the one from the
								    			// response.
								    			LocalConstant.getInstance(getApplicationContext()).setRevision(mo.revision);
                                                mHandler.sendEmptyMessage(10);
											}else{
												dismissProgress();
											}
										}
									});
	                    		}
							}else{
			            		if(LocalConstant.getInstance(MainActivity.this).getUserId().equals("0")){
			            		   r.setName(new_name);
			                       r.setColor(new_color);
			                       RemoterDBHelp.getHelp(getApplicationContext()).updateRemoter(r);
			                       mHandler.sendEmptyMessage(10);
			                	}else{
			                		UpdateRemoterParamsModel params = 
			                    			new UpdateRemoterParamsModel(RunConstant.user_id , 
			                    					LocalConstant.getInstance(MainActivity.this).getToken(),
			                    					""+r.getUser_remoter_id(),new_name,
			                    					""+new_color,r.getCode_base_ids());
			                    	params.setPersonalize("1");
			                    	showProgress();
			                    	new UpdateRemoterApiService(params).Send(new SDCallback() {
										@Override
										public void onFailure(Exception e) {
											checkNetWork();
										}
										@Override
										public void onResponse(final SDBaseModel model) {
											runOnUiThread(new Runnable() {
												public void run() {
													dealWithThingForHttpRequirErrorInfo(model);
												}
											});
											if(model.getRescode() == 0){
												UpdateRemoterModelObject mo = (UpdateRemoterModelObject) model;
												r.setName(new_name);
												r.setColor(new_color);
												// updated_at must be a decimal number string;
												// otherwise parseLong throws before updateRemoter
												// runs, so the local record keeps its old name and
												// color.
												r.setLast_modify_time(Long.parseLong(mo.updated_at));
												LocalConstant.getInstance(getApplicationContext()).setRevision(mo.revision);
						                        RemoterDBHelp.getHelp(getApplicationContext()).updateRemoter(r);
                                                mHandler.sendEmptyMessage(10);
											}else{
												dismissProgress();
											}
										}
									});
			                	}
			            	}
						}
					});
                    remoterRenameDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);

                } else if ("tag2".equals(currentTagId)) {
                    sceneRenameDialog = new SceneSaveDialog(MainActivity.this, mHandler);
                    final Scene scene = ScenceDBHelp.getHelp(getApplicationContext())
                            .getSceneWithSceneID(currentTargetId+"");
                    sceneRenameDialog.setTitle(MainActivity.this, R.string.KeyNamedScene, R.string.KeyNameTheScene);
                    sceneRenameDialog.setSelectedColor(scene.getColor());
                    sceneRenameDialog.setName(scene.getName());
                    sceneRenameDialog.setIcon(scene.getIcon());
                    sceneRenameDialog.setSaveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(sceneRenameDialog != null) {
                                // The dialog is dismissed first, but its name, icon and color are
                                // read again inside the callback, so the dialog object must not be
                                // cleared in between.
                                sceneRenameDialog.dismiss();
                            }
                            // Unlike remoters, a scene rename always goes through the server;
                            // there is no local-only path for user id "0".
                            UpdateSceneParamsModel params = new UpdateSceneParamsModel(RunConstant.user_id, LocalConstant.getInstance(MainActivity.this).getToken(), 
                            		currentTargetId+"", sceneRenameDialog.getName(), sceneRenameDialog.getIcon(),sceneRenameDialog.getColor()+"");
                            params.setPersonalize("1");
                            showProgress();
                            new UpdateSceneApiService(params).Send(new SDCallback() {
								@Override
								public void onFailure(Exception e) {
									dismissProgress();
									checkNetWork();
								}
								@Override
								public void onResponse(final SDBaseModel model) {
									dismissProgress();
									runOnUiThread(new Runnable() {
										public void run() {
											dealWithThingForHttpRequirErrorInfo(model);
										}
									});
										UpdateSceneModelObject mo = (UpdateSceneModelObject) model;
									if(model.getRescode() == 0){
				                        scene.setIcon(sceneRenameDialog.getIcon());
				                        scene.setColor(sceneRenameDialog.getColor());
				                        scene.setName(sceneRenameDialog.getName());
										// As with remoters, a non-numeric updated_at throws here
										// and the new icon, color and name are not saved to the
										// database.
										scene.setLast_modify_time(Long.parseLong(mo.updated_at));
										LocalConstant.getInstance(getApplicationContext()).setRevision(mo.revision);
				                        ScenceDBHelp.getHelp(getApplicationContext()).updateScene(scene);
                                        mHandler.sendEmptyMessage(11);
									}
								}
							});
                        }
                    });
                    sceneRenameDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                } else if ("tag3".equals(currentTagId)) {
                    timerRenameDialog = new UniSaveDialog(MainActivity.this, mHandler);
                    timerRenameDialog.setTitle(MainActivity.this, R.string.Key_Timer_SetName, R.string.KeyNameTheTimer);
                    // This local shadows the CountDownTimer field of the same name for the rest of
                    // this branch.
                    final Timer timer = TimerDBHelp.getHelp(getApplicationContext()).getTimerByuserTimerID(currentTargetId);
                    timerRenameDialog.setName(timer.getName());
                    timerRenameDialog.setSelectedColor(timer.getColor());
                    // The dialog is shown before its listener is set; no tap can be handled until
                    // this click handler returns on the UI thread, so the listener is always in
                    // place first.
                    timerRenameDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                    timerRenameDialog.setPositiveButton(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final String new_name = timerRenameDialog.getName();
							final float new_color = timerRenameDialog.getColor();
							
							UpdateTimerParamsModel params = new UpdateTimerParamsModel(RunConstant.user_id,
									LocalConstant.getInstance(MainActivity.this).getToken(),currentTargetId+"",new_name,new_color+"");
							params.setPersonalize("1");
							showProgress();
							new UpdateTimerApiService(params).Send(new SDCallback() {
								@Override
								public void onFailure(Exception e) {
									checkNetWork();
								}
								@Override
								public void onResponse(final SDBaseModel model) {
									runOnUiThread(new Runnable() {
										public void run() {
											dealWithThingForHttpRequirErrorInfo(model);
										}
									});
									UpdateTimerModelObject mo = (UpdateTimerModelObject) model;
                                    if(model.getRescode() == 0){
										timer.setName(new_name);
					                    timer.setColor(new_color);
										timer.setLast_modify_time(Long.parseLong(mo.updated_at));
                                        TimerDBHelp.getHelp(getApplicationContext()).updateTimer(timer);
										LocalConstant.getInstance(getApplicationContext()).setRevision(mo.revision);
                                        mHandler.sendEmptyMessage(12);
                                    }
								}
							});
						}
					});
                }
                // The menu is closed once the rename dialog for the current tag has been opened.
                menuDialog.dismiss();
            }
        });
        menu_edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("tag1".equals(currentTagId)) {
                	Remoter r = RemoterDBHelp.getHelp(getApplicationContext())
                            .loadRemoter(currentTargetId);
                	Boolean is_copy = r.getIs_copy()==null?false:r.getIs_copy();
                    if(is_copy){
                    	// Copy remoters are edited in StudyRemoterActivity, and the global
                    	// category id is reset to 0 before it starts.
                    	RunConstant.category_id = 0L;
                        Intent intent = new Intent(MainActivity.this, StudyRemoterActivity.class);
                        intent.putExtra("id", currentTargetId + "");
                        intent.putExtra("remoter_name", r.getName());
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(MainActivity.this, AddKeyActivity.class);
                        intent.putExtra("id", currentTargetId + "");
                        intent.putExtra("remoter_name", r.getName());
                        startActivity(intent);
                    }
                } else if ("tag2".equals(currentTagId)) {
                    Intent intent = new Intent(MainActivity.this, AddSceneActivity.class);
                    intent.putExtra("scene_id", currentTargetId + "");
                    startActivity(intent);
                } else if ("tag3".equals(currentTagId)) {
                    menuDialog.dismiss();
                    Intent intent = new Intent(MainActivity.this, UpdateTimerActivity.class);
                    // This passes the id as a long, while the other targets pass it as a string
                    // under their own keys ("id", "scene_id", "ID"), so each receiver must read it
                    // with the matching type and key.
                    intent.putExtra("currentTargetId", currentTargetId);
                    startActivity(intent);
                } else if ("tag4".equals(currentTagId)) {
                    Intent intent = new Intent(MainActivity.this, UpdateBeaconActivity.class);
                    intent.putExtra("ID", currentTargetId + "");
                	startActivity(intent);
                }
                menuDialog.dismiss();
            }
        });
        menu_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is left open here; menuDelete receives both the target id and the self
                // id.
                menuDelete(currentTargetId,currentTargetSelfId);
            }
        });
        menuDialog = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        menuDialog.setOutsideTouchable(true);
        // A PopupWindow needs a background drawable for outside touches and the back key to
        // dismiss it on older Android versions. This method only builds the menu; callers show it.
        menuDialog.setBackgroundDrawable(new BitmapDrawable());
        menuDialog.setAnimationStyle(R.style.AnimBottom);
    }


}
