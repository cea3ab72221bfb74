/*
 * Builds the sync summary the app sends for the current user: for each kind of user data
 * (remoters, scenes, timers, copied remoters, beacons) it reads the local rows through that kind's
 * DB helper and joins them into one comma-separated string of "id:modifyTime" pairs.
 * getsyncUserInfo reads the user id from the shared static RunConstant.user_id, calls each builder
 * with it and stores the five strings in a SyncUserInfoParamsModel. Each builder is independent,
 * so their call order does not matter.
 */
package com.cyvelin.smartegg.transform;

import android.content.Context;

import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Beacon;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.database.Timer;
import com.cyvelin.smartegg.dbhelp.BeaconDbHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;
import com.cyvelin.smartegg.sync_download.SyncUserInfoParamsModel;

import java.util.List;

/**同步用户信息*/
public class SyncUserInfoTransformDB {
	//用户遥控器同步信息
	public static String getRemoterSyncInfo(Context con,String userid){
		 RemoterDBHelp dbhelp = RemoterDBHelp.getHelp(con);
		 List<Remoter> downRemoterList = dbhelp.getDownRemoterList(userid);
		 
		 String downRemoterInfo="";
		 for (int i = 0; i < downRemoterList.size(); i++) {
			 Remoter remoter = downRemoterList.get(i);
			 // Each entry pairs the user remoter id, not the row id, with its last modify time;
			 // for ids 5 and 9 with times 100 and 200 the result is "5:100,9:200".
			 String p =remoter.getUser_remoter_id()+":"+remoter.getLast_modify_time();
	
			 // The comma is added only before entries after the first, so there is no leading or
			 // trailing separator, and an empty list yields the empty string.
			 if(i==0){
				 downRemoterInfo+=p;
			 }else{
				 downRemoterInfo+=","+p;
			 }
		 }
		return downRemoterInfo;
	}
	//用户情景同步信息
	public static String getSceneSyncInfo(Context con,String userid){
		String downSceneInfo="";
		ScenceDBHelp dbhelp = ScenceDBHelp.getHelp(con);
		List<Scene> scenelist = dbhelp.getSceneList(userid);
		for(int i = 0;i<scenelist.size();i++){
			Scene s = scenelist.get(i);
			// Scenes are keyed by their own id.
			String p =s.getId()+":"+s.getLast_modify_time();
			if(i==0){
				downSceneInfo+=p;
			}else{
				downSceneInfo+=","+p;
			}
		}
		return downSceneInfo;
	}
	//用户定时器同步信息
	public static String getTimerSyncInfo(Context con,String userid){
		TimerDBHelp dbhelp = TimerDBHelp.getHelp(con);
		List<Timer> allTimerList = dbhelp.getAllTimerList(userid);
		String timerid_modify_string="";
		for(int i=0;i<allTimerList.size();i++){
			 Timer timer = allTimerList.get(i);
			 String result=timer.getId()+":"+timer.getLast_modify_time();
			 if(i==0){
				 timerid_modify_string+=result;
			 }else{
				 timerid_modify_string+=","+result;
			 }
		 }
		 return timerid_modify_string;
	}
	
	//用户beacon同步信息
		private static String getBeaconSyncInfo(Context con,String userid){
			BeaconDbHelp dbhelp = BeaconDbHelp.getHelp(con);
			String timerid_modify_string="";
			List<Beacon> beaconByUserId = dbhelp.getBeaconByUserId(userid);
			for(int i=0;i<beaconByUserId.size();i++){
				Beacon beacon = beaconByUserId.get(i);
				// Beacons use update_at as their timestamp instead of a last modify time.
				String result=beacon.getId()+":"+beacon.getUpdate_at();
				 if(i==0){
					 timerid_modify_string+=result;
				 }else{
					 timerid_modify_string+=","+result;
				 }
			}
			return timerid_modify_string;
		
		}
	
	

	//用户拷贝遥控器同步信息
	public static String getCopyRemoterSyncInfo(Context con,String userid){
		 RemoterDBHelp dbhelp = RemoterDBHelp.getHelp(con);
		 // Same format as the downloaded remoter string, but built from the study remoter list.
		 List<Remoter> downRemoterList = dbhelp.getStudyRemoterList(userid);
		 
		 String downRemoterInfo="";
		 for (int i = 0; i < downRemoterList.size(); i++) {
			 Remoter remoter = downRemoterList.get(i);
			 String p =remoter.getUser_remoter_id()+":"+remoter.getLast_modify_time();
				 if(i==0){
					 downRemoterInfo+=p;
				 }else{
					 downRemoterInfo+=","+p;
				 }
		
		 }
		return downRemoterInfo;
	}
	/**
	 * 获取同步用户信息
	 * @param con
	 * @return
	 */
	public static SyncUserInfoParamsModel getsyncUserInfo(Context con){
				SyncUserInfoParamsModel model = new SyncUserInfoParamsModel();
				
				// The user id comes from shared static state, so it has to be set before this
				// runs.
				String userid=RunConstant.user_id;
				
				model.user_remoter = getRemoterSyncInfo(con,userid);
				model.user_scene = getSceneSyncInfo(con,userid);
				model.user_timer = getTimerSyncInfo(con,userid);
				model.user_copy_remoter = getCopyRemoterSyncInfo(con,userid);
				// The private beacon builder is reached only through this call.
				model.user_beacon = getBeaconSyncInfo(con,userid);
				return model;
	}
	

}
