/*
 * Programs timers on the Bluetooth device through AIBLEService and reports the outcome to a
 * caller's Handler as 100 (success) or 101 (failure). sendRunTimerInfoWithTimer sends runTimer
 * directly, and its result goes through tHandler. On failure, tHandler calls
 * sendTimeAgainWithAllProcess, which looks up the code or scene the timer targets, queues IR
 * codes, registers the timer with addTimer and then runs it. The isRunning flag, the caller's
 * handler, the last timer and run flag, the failure count and temp are shared by all of these
 * paths. Call setTemp before a resend that may need an echo code.
 */
package com.cyvelin.smartegg.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.bluetooth.EchoUtils;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEUserCallback;
import com.cyvelin.smartegg.bluetooth.v2.AIBLEConstants;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.database.Timer;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;

import java.util.HashMap;
import java.util.List;

public class TimerSendManager {

	/**
	 * Lazily created singleton with no synchronization; the Context passed on the first getManager
	 * call is the one kept.
	 */
	public static TimerSendManager tsm;
	
	private boolean isrun = true;
	Timer currentControllerTimer;
	private int sendCount = 0;
	public Handler setTimeHandler;
	public static final int SETTIMESUCESS = 100;
	public static final int SETTIMEFAILD = 101;
	private Context timerContext;
	
	public TimerSendManager(Context context){
		this.timerContext = context;
	}
	
	/**
	 * 获取单例
	 * @param context
	 * @return
	 */
	public static TimerSendManager getManager(Context context){
		if(TimerSendManager.tsm == null){
			TimerSendManager.tsm = new TimerSendManager(context);
		}
		return TimerSendManager.tsm;
	}
	
	/**
	 * In-flight guard for both runTimer paths. Sends are ignored while it is set, and only the
	 * runTimer callbacks clear it.
	 */
	private boolean isRunning = false;
	
	/**
	 * 发送命令timer
	 * @param t
	 * @param isRun
	 * @param handler { 该handler有两个属性值，100 成功，101 失败 }
	 */
	public void sendRunTimerInfoWithTimer(Timer t, boolean isRun,Handler handler){
		// A second call during a send returns silently, so its handler never gets a result.
		if (isRunning)return;
		isRunning = true;
		this.setTimeHandler = handler;
		
		// The timer and run flag are stored so tHandler can resend with the same arguments; the
		// count restarts for each new request.
		this.sendCount = 0;
		this.currentControllerTimer = t;
		this.isrun = isRun;
		
		AIBLEService.instance.runTimer(t.getRun_timer_id().toString(), t.getExec_day(), t.getExec_time(), isRun, new AIBLEUserCallback(){

			@Override
			public void onResult(boolean success, HashMap result) {
				if (success && (Boolean)result.get(AIBLEConstants.RESULT_KEY_OP_STATUS)){
					// Results go through tHandler rather than straight to the caller so that
					// failures can be counted and retried.
					tHandler.sendEmptyMessage(SETTIMESUCESS);
					isRunning = false;
				}else{
					tHandler.sendEmptyMessage(SETTIMEFAILD);
					isRunning = false;
				}
			}
			
		});
	}
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs this
	 * manager, so handleMessage runs there.
	 */
	Handler tHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETTIMESUCESS:
				if(setTimeHandler != null)
				setTimeHandler.sendEmptyMessage(SETTIMESUCESS);
				break;
			case SETTIMEFAILD:
				// The first failure makes sendCount 1 and triggers a full resend. 101 reaches the
				// caller from here once sendCount reaches 3, and only sendRunTimerInfoWithTimer ever
				// posts 101 here; a failed resend posts 101 to the caller directly.
				sendCount++;
				if(sendCount < 3){
					sendTimeAgainWithAllProcess(currentControllerTimer, isrun, null);
				}else{
					if(setTimeHandler != null)
					setTimeHandler.sendEmptyMessage(SETTIMEFAILD);
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Same in-flight guard as sendRunTimerInfoWithTimer, but a failure goes straight to the caller's
	 * handler, so it cannot start another retry round.
	 */
	private void runTimerToBluWithoutFailedCheck(boolean isRun2,Timer t){
		if (isRunning)return;
		isRunning = true;
		AIBLEService.instance.runTimer(t.getRun_timer_id().toString(), t.getExec_day(), t.getExec_time(), isRun2, new AIBLEUserCallback(){

			@Override
			public void onResult(boolean success, HashMap result) {
				if (success && (Boolean)result.get(AIBLEConstants.RESULT_KEY_OP_STATUS)){
					tHandler.sendEmptyMessage(SETTIMESUCESS);
				}else if(setTimeHandler != null){
					setTimeHandler.sendEmptyMessage(SETTIMEFAILD);
				}
				isRunning = false;
			}
			
		});
		// Requested right after runTimer is issued, without waiting for its callback, and skipped
		// when the guard returns early.
		AIBLEService.instance.updateDeviceTime();
	}
	
	
	/**
	 * 发送定时器信息并带流程，定时器失败后再次发送
	 * @param t
	 */
	public void sendTimeAgainWithAllProcess(Timer t,final boolean isRun2,Handler failedhandler){
		// The handler is replaced only when one is given, so the internal retry, which passes
		// null, keeps reporting to the original caller.
		if(failedhandler != null)
			this.setTimeHandler = failedhandler;
		
		// Target types "0" and "1" send a remote code, "2" a scene and "3" a rule code; any other
		// value sends nothing and reports nothing.
		String target_type = t.getTarget_type() + "";
		String run_number = t.getRun_timer_id() + "";
		if(t.getRun_timer_id() < 10){
			run_number = "0" + run_number;
		}
		
		// Set only when the firmware version parses as an integer of at least 132, e.g. "140"
		// gives true; "131", empty or non-numeric gives false. It is read only by the type "3"
		// path.
		boolean isUpgradeApi = false;//是否是新版
		try {
			String ver = AIBLEService.instance.getFirmwareVersion();
			if (!TextUtils.isEmpty(ver) && Integer.parseInt(ver) >= 132){
				isUpgradeApi = true;
			}
		} catch (Exception e1) {
		}
		
		if(target_type.equals("0") || target_type.equals("1") ){
			String target_pk  = t.getUser_remoter_id()+"";
			long deviceId = RemoterDBHelp.getHelp(timerContext).getDeviceIdWithRemoterByRemoterID(target_pk);
			long tId = t.getTarget_id();
			Code c = null;

			// Only device id 4 with a negative target id takes this path. The stored code id is
			// then the negation, so tId -5 looks up code 5.
			if (deviceId == 4){
				if (tId < 0){
					Remoter airConController = RemoterDBHelp.getHelp(timerContext).getWithUserRemoterId(target_pk);
					RemoterDBHelp.getHelp(timerContext).insertSpecialCodeforAirRemoteControll(airConController, AIBLEService.instance.isNewEgg());
					
					// If an eco code exists on the new-egg path, all of the remoter's codes are
					// queued, the special codes are reinserted, and the eco code is read again
					// into c.
					Code ecoC = CodeDBHelp.gethelp(timerContext).getEcoModelCode(target_pk, tId+"");

					if (AIBLEService.instance.isNewEgg()){//新Egg才有这个功能
						if (ecoC != null){
							List<Code> airConCodes = RemoterDBHelp.getHelp(timerContext).getCodeListForAirRemoteControllbyRemoterID(target_pk);
							for(Code item : airConCodes){
								RemoteCodeSendManager.addIrCode(item);
							}
							RemoterDBHelp.getHelp(timerContext).insertSpecialCodeforAirRemoteControll(airConController, AIBLEService.instance.isNewEgg());
							c = CodeDBHelp.gethelp(timerContext).getEcoModelCode(target_pk, tId+"");
						}else{
							Code confirmC = CodeDBHelp.gethelp(timerContext).getByCodeIDAndUserRemoterID(-tId, t.getUser_remoter_id());
							Object modelChangeTemper = confirmC == null ? null : RemoterDBHelp.getHelp(timerContext).getAirModel_TeperatureFromCodeNameWithCode(confirmC);
							if (modelChangeTemper != null){
								List<Code> airConCodes = RemoterDBHelp.getHelp(timerContext).getCodeListForAirRemoteControllbyRemoterID(target_pk);
								for(Code item : airConCodes){
									RemoteCodeSendManager.addIrCode(item);
								}
								RemoterDBHelp.getHelp(timerContext).insertSpecialCodeforAirRemoteControll(airConController, AIBLEService.instance.isNewEgg());
								
								c = CodeDBHelp.gethelp(timerContext).getEcoModelCode(target_pk, tId+"");
							}else{
								c = CodeDBHelp.gethelp(timerContext).getByCodeIDAndUserRemoterID(-tId, t.getUser_remoter_id());
								// A code in group 1 with order 0 is replaced by an echo code built
								// from temp. tId -111 is always replaced, so temp must have been
								// set by setTemp.
								if(c != null && (c.getCode_group() == 1 && c.getCode_order() == 0)){
									c = EchoUtils.getEchoCode(timerContext, Long.valueOf(target_pk), temp);
								}
								
								if (tId == -111){//定时eco 要匹配实时温度
									c = EchoUtils.getEchoCode(timerContext, Long.valueOf(target_pk), temp);
								}
							}
						}
					}else{
						c = CodeDBHelp.gethelp(timerContext).getByCodeIDAndUserRemoterID(-tId, t.getUser_remoter_id());
						if(c != null && (c.getCode_group() == 1 && c.getCode_order() == 0)){
							c = EchoUtils.getEchoCode(timerContext, Long.valueOf(target_pk), temp);
						}
						
						if (tId == -111){//定时eco 要匹配实时温度
							c = EchoUtils.getEchoCode(timerContext, Long.valueOf(target_pk), temp);
						}
					}
				}else{
					c = CodeDBHelp.gethelp(timerContext).getByCodeIDAndUserRemoterID(tId, t.getUser_remoter_id());
				}
			}else{
				c = CodeDBHelp.gethelp(timerContext).getByCodeIDAndUserRemoterID(tId, t.getUser_remoter_id());
			}

			// The timer is added and run only when a code was found; otherwise no handler is
			// notified.
			RemoteCodeSendManager.addIrCode(c);
			if(c != null){
				// addTimer must go out before runTimer so that the device has the timer entry to
				// run.
				SpliceTimeCode(timerContext , t , c);
				runTimerToBluWithoutFailedCheck(isRun2,t);
			}
			
		}else if(target_type.equals("2")){
			/** 场景定时器 **/
			String sid = t.getTarget_id()+"";
			final Scene s = ScenceDBHelp.getHelp(timerContext).getSceneWithSceneID(sid);
			
			// The scene manager receives temp before sending. The timer is added and run only from
			// onSucess, so if the scene send fails, nothing is reported here.
			SceneSendManager.getManager(timerContext).setEchoTemp(temp);
			SceneSendManager.getManager(timerContext).sendSceneAgainWithAllProcess(s, new SceneSendManager.SyncSceneResultCallback() {
				
				@Override
				public void onSucess() {
					SpliceTimeScene(timerContext , t);
					runTimerToBluWithoutFailedCheck(isRun2,t);
				}
			});
			
		}else if(target_type.equals("3")){
			/** 规则定时器 **/
			String target_pk  = t.getUser_remoter_id()+"";
			long tId = t.getTarget_id();
			
			Remoter r = RemoterDBHelp.getHelp(timerContext).getWithUserRemoterId(target_pk);
			// The asynchronous code fetch is started without waiting; the lookups below read
			// whatever is stored in the database at that moment.
			new RuleRemoterCodeExcuter().getCodesAsyn(timerContext,r);
			
			Code c = null;
			// 100 selects the power code and 0 the eco code; any other positive value is a
			// temperature. Because 100 is checked first, it never reaches the temperature branch.
			// A negative value leaves c null, so nothing is sent.
			if(tId == 100){
				String powerCodeName = "" + r.getId();
				c = CodeDBHelp.gethelp(timerContext).getRulePowerCodeWithRemoterPk(powerCodeName);
				RemoteCodeSendManager.addIrCode(c);
			}else if(tId == 0){
				EcoUtils.getInstance().updateTemperatureCodesInEcoModeToEgg(timerContext, r, isUpgradeApi);
				EcoUtils.getInstance().updateAirconEcoCodes(timerContext, r);
				String ecoCodeName = "" + r.getId();
				c = CodeDBHelp.gethelp(timerContext).getRuleEcoCodeWithRemoterPk(ecoCodeName);
				RemoteCodeSendManager.addIrCode(c);
			}else if(tId > 0){
				String powerCodeName = "" + r.getId();
				EcoUtils.getInstance().updateTemperatureCodesInEcoModeToEgg(timerContext, r, isUpgradeApi);
				EcoUtils.getInstance().updateAirconEcoCodes(timerContext, r);
				c = CodeDBHelp.gethelp(timerContext).getRuleCodeWithRemoterPkAndTempreture(powerCodeName , tId+"");
				RemoteCodeSendManager.addIrCode(c);
			}
			
			if(c != null){
				SpliceTimeCode(timerContext , t , c);
				runTimerToBluWithoutFailedCheck(isRun2,t);
			}
		}
	}

	/**
	 * Defaults to 0 until setTemp is called, and is read by the echo-code and scene paths.
	 */
	int temp;
	public void setTemp(int temp) {
		this.temp = temp;
	}
	
	/**
	 * 清除所有的定时器
	 */
	public void cleanAllTimes(){
		// Issues 20 delete requests for timer ids "0" to "19" without waiting for any result.
		for(int index = 0; index < 20; index++){
			AIBLEService.instance.deleteTimer(index+"");
		}
	}
	
	
	/**
	 * 创建蓝牙命令
	 * @param context
	 * @param timer
	 * @param c
	 */
	private void SpliceTimeCode(Context context , Timer timer , Code c){
		if(c == null)return;
		// The code's egg id is the timer target, with "01" as the last argument, while scene
		// timers pass "00".
		AIBLEService.instance.addTimer(timer.getRun_timer_id()+"", timer.getExec_day(), timer.getExec_time(), c.getEgg_code_id()+"","01");
	}
	
	/**
	 * 创建场景蓝牙命令
	 * @param context
	 * @param t
	 */
	public static void SpliceTimeScene(Context context , Timer t){
		String sid = t.getTarget_id()+"";
		Scene s = ScenceDBHelp.getHelp(context).getSceneWithSceneID(sid);
		// If the scene id is not found in the database, no timer is added.
		if(s == null)return;
		AIBLEService.instance.addTimer(t.getRun_timer_id()+"", t.getExec_day(), t.getExec_time(), s.getRun_scene_id()+"", "00");
	}
}
