/*
 * Logs remote-control code events as CSV rows through RecodeCodeManager, then checks whether a day
 * has passed since the last upload. If it has, it uploads the user's CSV on a new thread and
 * deletes the file afterward. The last-upload time lives in LocalConstant.
 */
package com.cyvelin.smartegg.utils;

import com.cyvelin.smartegg.api.HttpUrl;
import com.cyvelin.smartegg.application.SmartEggApplicationClass;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.updatecsvFile.UpdateCsvLogApiService;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordUtil {

	/**
	 * Records the code with flag 2, then checks whether an upload is due.
	 */
	public static void recodingRemoterCode(long remoterId, int code_id) {
		RecodeCodeManager.wirteCSV(RunConstant.user_id,""+code_id,""+remoterId,2);
		tryUpdatecsvLog();

	}
	public static void recodingRemoterCode(Code code) {
		long remoter_id = code.getRemoter_id();
		Remoter remoterWithID = RemoterDBHelp.getHelp(SmartEggApplicationClass.instance).getRemoterWithID(""+remoter_id);
		if(remoterWithID!=null){
			Logger.d("记录按键事件");
			// Sets the row's last field: 1 when is_copy is unset, 0 when it is true, 1 when it is
			// false and the code is in group 1; false with any other group writes nothing.
			if(remoterWithID.getIs_copy()==null){
				RecodeCodeManager.wirteCSV(RunConstant.user_id,""+code.getCode_id(),""+remoterWithID.getUser_remoter_id(),1);
				tryUpdatecsvLog();
			}else if(remoterWithID.getIs_copy()){
				RecodeCodeManager.wirteCSV(RunConstant.user_id,""+code.getCode_id(),""+remoterWithID.getUser_remoter_id(),0);
				tryUpdatecsvLog();
			}else if(code.getCode_group()==1){
				RecodeCodeManager.wirteCSV(RunConstant.user_id,""+code.getCode_id(),""+remoterWithID.getUser_remoter_id(),1);
				tryUpdatecsvLog();				
			}
		}
	}
	public static void tryUpdatecsvLog() {
		long currentTime = System.currentTimeMillis();  
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年-MM月dd日-HH时mm分ss秒");  
		Date date = new Date(currentTime);  
		System.out.println(simpleDateFormat.format(date));
		long updatecsvLastTime = LocalConstant.getInstance(SmartEggApplicationClass.instance).getUpdatecsvLastTime();
		Logger.t("sander").d("-->"+currentTime+" > "+updatecsvLastTime);
		// 1000*60*60*24 is 86,400,000 ms, one day. The new time is saved before the file check, so
		// the next attempt waits a full day whatever happens here.
		if((currentTime-updatecsvLastTime)>1000*60*60*24){
		Logger.t("sander").d("大于一天");
			LocalConstant.getInstance(SmartEggApplicationClass.instance).setUpdatecsvLastTime(currentTime);
			final String userid = RunConstant.user_id;
			final File recodeFile = RecodeCodeManager.getLogfile(userid);
			if (recodeFile == null) {
				return;
			}
			final String updateFileUrlString = HttpUrl.SpliceRequestString("log_upload");
			final String token = LocalConstant.getInstance(SmartEggApplicationClass.instance).getToken();
			// The upload runs off the calling thread, and the file is deleted only after
			// updateFile returns, so rows are cleared once they have been sent.
			new Thread(){
				@Override
				public void run() {
					UpdateCsvLogApiService.updateFile(recodeFile, updateFileUrlString, userid,token);
					RecodeCodeManager.deleteFile(userid);
				}
			}.start();

		}
	}
}
