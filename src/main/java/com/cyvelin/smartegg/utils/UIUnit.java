/*
 * Chooses which Activity an Intent opens for a remote control. remoteViewControllerByRemoteInfo
 * first resolves the device id from the remoter's icon. Device 4 goes to airconViewController,
 * keyed by user remoter id. Every other device goes to remoteViewController, keyed by remoter id.
 * Only the Intents built by airconViewController carry the "userRemoteId" extra.
 */
package com.cyvelin.smartegg.utils;

import android.content.Context;
import android.content.Intent;

import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.ui.AirconActivity;
import com.cyvelin.smartegg.ui.CameraActivity;
import com.cyvelin.smartegg.ui.RuleAirConditioningActivity;
import com.cyvelin.smartegg.ui.UniRemoterActivity;

public class UIUnit {
	/**
	 * 遥控器进入窗口
	 * @param context
	 * @param remoteId
	 * @param deviceId
	 * @return
	 */
	public static  Intent remoteViewController(Context context , String remoteId , long deviceId ){
		Intent intent;
		// Device 4 opens AirconActivity with no extra, device 22 depends on the camera check, and
		// any other id opens UniRemoterActivity.
		if(deviceId == 4){
			intent = new Intent(context , AirconActivity.class);
		}else if (deviceId == 22){
			//摄像头
			Remoter remoter = RemoterDBHelp.getHelp(context).getRemoterWithID(remoteId);
			boolean cameraCanUse = false;
			
			// For a stored remoter, copied or not, the camera screen opens only when
			// checkoutCameraIsCanUse passes for remoteId. When no remoter is stored, RunConstant
			// decides instead.
			if (remoter != null){
				if (remoter.getIs_copy() != null && remoter.getIs_copy()){
					cameraCanUse = CodeDBHelp.gethelp(context).checkoutCameraIsCanUse(remoteId + "");
					if (cameraCanUse){
						intent = new Intent(context , CameraActivity.class);
					}else{
						intent = new Intent(context , UniRemoterActivity.class);
					}
				}else{
					//新建摄像头
					cameraCanUse = CodeDBHelp.gethelp(context).checkoutCameraIsCanUse(remoteId + "");
					if (cameraCanUse){
						intent = new Intent(context , CameraActivity.class);
					}else{
						intent = new Intent(context , UniRemoterActivity.class);
					}
				}
			}else{
				cameraCanUse = RunConstant.hasValidatedCameraWithRemote(remoteId);
				if (cameraCanUse){
					intent = new Intent(context , CameraActivity.class);
				}else{
					intent = new Intent(context , UniRemoterActivity.class);
				}
			}
		}else{
			intent = new Intent(context , UniRemoterActivity.class);
		}
		return intent;
	}
	
	public static Intent remoteViewControllerByRemoteInfo(Context context , Remoter r){
		long deviceId = DeviceDBHelp.gethelp(context).getDeviceIDByIcon(r.getIcon());
		Intent intent;
		if(deviceId == 4){
			intent = airconViewController(context , r.getUser_remoter_id()+"");
		}else{
			intent = remoteViewController(context , r.getId()+"" , deviceId);
		}
		return intent;
	}
	
	public static Intent airconViewController(Context context,String userRemoteId){
		Log.e("devtag","remoteViewController");
		
		Log.e("devtag",LocalConstant.getInstance(context).getIsRuleAirActivity(userRemoteId) + userRemoteId);
		
		Intent intent;
		// A per-user-remoter flag stored in LocalConstant selects the rule-based screen, and
		// either branch passes the same id as its extra.
		if(LocalConstant.getInstance(context).getIsRuleAirActivity(userRemoteId)){
			intent = new Intent(context , RuleAirConditioningActivity.class);
			intent.putExtra("userRemoteId", userRemoteId);
			
		}else{
			intent = new Intent(context , AirconActivity.class);
			intent.putExtra("userRemoteId", userRemoteId);
		}
		return intent;
	}
}
