/*
 * Starts a firmware update for the connected device as soon as the screen opens. onCreate posts
 * message 1 to mHandler, which passes the latest version and download URL held in AIBLEService to
 * getServiceBinFileWithModelobject. FirmwareUpdateService replies through handler codes: 3201
 * stores the version as last flashed and 3202 stores it as downloaded. Those stored versions
 * decide what the next run does.
 */
package com.cyvelin.smartegg.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.bluetooth.FirmwareUpdateService;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.view.CircleProgress;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

public class FirmwareUpdateActicity extends BaseActivity {
	CircleProgress circle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firmware_update);
		setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
		initView();
	}

	public void initView(){
		circle = (CircleProgress)findViewById(R.id.circle);
		mHandler.sendEmptyMessage(1);
	}
	

	public  Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 1:
					getServiceBinFileWithModelobject(AIBLEService.latestHardwareVersion,AIBLEService.binDownloadUrl);
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * If the downloaded bin file matches the given version, it is flashed from the local file.
	 * Then, if the last flashed version differs, the server is asked whether an update is available.
	 */
	private void getServiceBinFileWithModelobject(final String firmware_version, String url) {
		
		String download_firmware_version = LocalConstant.getInstance(getApplicationContext()).getDownload_firmware_version();
		
		Logger.t("sander").d("已经成功下载了bin文件 ->"+download_firmware_version);
		if(download_firmware_version.equals(firmware_version)){
			try {
				FirmwareUpdateService.GetFirmwareService(getApplicationContext(), new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if(msg.what == 3201){
							LocalConstant.getInstance(getApplicationContext()).setLast_firmware_version(firmware_version);
							Toast.makeText(getApplicationContext(), "Hardware update to "+firmware_version, Toast.LENGTH_LONG).show();
						}
						super.handleMessage(msg);
					}
				}).GetLocalbinFile();
			} catch (Exception e) {
				Logger.t("sander").e(e, "Local bin update failed for version " + firmware_version);
			}
		}
		
		String old_firmware_version = LocalConstant.getInstance(getApplicationContext()).getLast_firmware_version();
		// An empty stored version counts as "0", so on a first run any target such as "1.2"
		// triggers the server check.
		if(old_firmware_version.equals("")) old_firmware_version = "0";
		Logger.t("sander").d("判断要不要更新 old = "+old_firmware_version+"  new="+firmware_version);
		// Both steps can run in one call. If "1.2" is downloaded and targeted but "1.1" was last
		// flashed, the local flash starts and the server check still runs. The 3201 reply is
		// queued to a handler on this main thread, so the stored value is still "1.1" at this
		// point.
		if(!old_firmware_version.equals(firmware_version)){
			FirmwareUpdateService.GetFirmwareService(getApplicationContext(), new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == 3201){
						LocalConstant.getInstance(getApplicationContext()).setLast_firmware_version(firmware_version);
					}else if (msg.what == 3202) {
						Logger.t("sander").d("成功下载蓝牙bin文件 "+firmware_version);
						LocalConstant.getInstance(getApplicationContext()).setDownload_firmware_version(firmware_version);
					}
					super.handleMessage(msg);
				}
			}).CheckServiceISCanUpdate(firmware_version,url);
			Logger.t("sander").d("蓝牙的版本 version = "+firmware_version+"  蓝牙新版本获取的url = "+url);
		}
	}

}
