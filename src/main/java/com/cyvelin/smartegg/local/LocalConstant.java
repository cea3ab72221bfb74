/*
 * Keeps the app's settings in one private SharedPreferences file named "settings", reached through
 * a process-wide singleton. Callers read and write login state, user options, first-run markers
 * and per-device values through typed getter and setter pairs. Each setter puts one value through
 * a shared Editor and commits it at once. Each getter reads the same key and falls back to the
 * initial value of a matching field, and no setter changes those fields. The egg-name methods keep
 * a JSON array of mac/name pairs in one string, plus an in-memory map built on the first lookup.
 */
package com.cyvelin.smartegg.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.cyvelin.smartegg.bluetooth.v2.AIBLEConstants;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.widget.WidgetConstant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Obtained only through getInstance, so every caller shares one preferences handle and one Editor.
 */
public class LocalConstant {

	/**
	 * Declared volatile so the double-checked locking in getInstance never hands another thread a
	 * half-built object.
	 */
	private static volatile LocalConstant instance;

	/**
	 * Every getter reads this file, so every key below shares one namespace and two methods that
	 * use the same key string see each other's values.
	 */
	private SharedPreferences mPreferences;
	/**
	 * Created once and reused by every setter; each setter's commit writes whatever is pending in
	 * this Editor at that moment.
	 */
	private SharedPreferences.Editor mEditor;
	private Context mContext;

	/**
	 * From here down, every field except deviceNameMap keeps its initial value and serves only as
	 * a getter fallback; for example, getKeys returns 1 until setKeys has stored a value.
	 */
	private int Keys = 1;

	private int Language = 0;

	private String userId = "";

	private String token = "";

	private String username = "";

	private boolean isCTemp = true;

	/**
	 * Left at false, so hasUserLogin reports false until setAutoLogin(true) has been committed.
	 */
	private boolean autoLogin;

	private long last_timestamp_for_notification = 0;

	private int addNumber = 0;

	private int deleteNumber;

	private int backKey = 0;

	// 节电模式
	private boolean isPowerSaveing = true;
	/**
	 * Fallbacks for getIsRespiration and getIsReCall; both are true until the user turns them off.
	 */
	private boolean isRespiration = true;
	private boolean isReCall = true;

	// 国籍
	private String nation = "86";

	// 国籍
	private String nationName = "中国";

	// 上一次同步时间
	private String lastSyncTime = "0";

	// 最后一次更新的版本.
	private String revision = "";

	/**
	 * Fallback for getRecallRemoteID, so a user with no stored recall remote gets an empty string.
	 */
	private String recallRemoteID = "";

	// 首次学码
	private boolean isStudyGot = true;

	private boolean firstUse = true;

	/**
	 * These first-use markers are ints with a fallback of 0; the getters return whatever number
	 * was last stored and never interpret it.
	 */
	private int isFirstEggInfo = 0;

	private int isFirstRemoterAir = 0;

	private int isFirstRemoterTv = 0;

	private int isFirstRemoterTvTouch = 0;

	private int isFirstRemoter = 0;

	private int isFirstScene = 0;

	private int isFirstTimer = 0;

	private int matchTimes = 0;

	/**
	 * Despite its name this is a field, the fallback 0 for getIsFirstAddScene.
	 */
	private int getIsFirstAddScene = 0;

	private int isAddFirstSceneKey = 0;

	private boolean isAlarmOpen = true;

	private String last_firmware_version = "";

	private boolean isChecked = false;

	/**
	 * Fallback for getIsBeaconMsgChecked, which reads the same "isChecked" key as getIsChecked.
	 */
	private boolean isBeaconMsgChecked=false;

	private String download_firmware_version = "";

	// 208
	private boolean clearDb_208 = false;

	private long updatecsvLastTime = 0;

	// 静音模式
	private boolean muteMode = true;

	private boolean remoteAfterScene = true;

	private String eggNameMap = "";

	private String sceneString = "";

	private int lastAriconTempreture = 0;

	private String lastAriconTempretureInfo = "";

	private boolean isRuleAirActivity = false;

	private String usedTempretureStr = "";

	private boolean touchMode = false;
	
	private boolean setting_check_msg= false;
	
	private boolean isWidgetEnable=false;

	/**
	 * Fallback of 3 that getUserSeekbarValue returns for any key the caller has never written.
	 */
	private int seekBarProgress = 3;

	/**
	 * Fallbacks for the TV hint flags; most are stored under key names ending in "1", and the
	 * gesture flag is stored under "isHasTvGestureShow".
	 */
	boolean isHasTvOutShow = false;
	boolean isHasTvInnerShow = false;
	boolean isHasTvCentreShow = false;
	boolean isHasTvTouchInnerShow = false;
	boolean isHasTvTouchCentreShow = false;
	boolean isHasTvNameShow = false;
	boolean isHasTvNumShow = false;
	boolean isHasTvgestureShow = false;
	/**
	 * Shared fallback for every remote in getIsSecondInnerCode, so an unseen remote id reads as
	 * false.
	 */
	boolean isSecondInnerCode = false;
	
	
	boolean isPhoneRefuse = true;
	boolean isStorage = true;

	boolean isIftttOn = false;
	
	boolean isIftttFirstOn = true;
	
	/**
	 * Name cache keyed by device address, null until the first findNameByDeviceAddress call;
	 * saveEggName writes into it only after that call has created it.
	 */
	ArrayMap<String, String> deviceNameMap = null;

	private LocalConstant(Context context) {
		// Keeps the application context rather than the caller's, so the long-lived singleton does
		// not hold an Activity alive.
		this.mContext = context.getApplicationContext();
		mPreferences = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
	}

	/**
	 * The context is used only when the instance is first created; on later calls the argument is
	 * ignored and the existing instance is returned.
	 */
	public static LocalConstant getInstance(Context context) {
		if (instance == null) {
			synchronized (LocalConstant.class) {
				if (instance == null) {
					instance = new LocalConstant(context);
				}
			}
		}
		return instance;
	}

	public void setAutoLogin(boolean isAutoLogin) {
		mEditor.putBoolean("isAutoLogin", isAutoLogin);
		mEditor.commit();
	}

	/**
	 * 是否自动登录.默认注册用户登录.
	 * 
	 * @return
	 */
	public boolean hasUserLogin() {
		// Reads the flag written by setAutoLogin and the account methods, which all clear it.
		return mPreferences.getBoolean("isAutoLogin", autoLogin);
	}

	public void setIsHasTvgestureShow(boolean isHasTvgestureShow) {
		mEditor.putBoolean("isHasTvGestureShow", isHasTvgestureShow);
		mEditor.commit();
	}

	public boolean getIsHasTvgestureShow() {
		return mPreferences.getBoolean("isHasTvGestureShow", isHasTvgestureShow);
	}

	/**
	 * The key is the prefix followed by the remote id, so remote "12" is stored under
	 * "isSecondInnerCode12" and each remote keeps its own flag.
	 */
	public void setIsSecondInnerCode(String remoteid, boolean isSecondInnerCode) {
		mEditor.putBoolean("isSecondInnerCode" + remoteid, isSecondInnerCode);
		mEditor.commit();
	}

	public boolean getIsSecondInnerCode(String remoteid) {
		return mPreferences.getBoolean("isSecondInnerCode" + remoteid, isSecondInnerCode);
	}

	public void setIsHasTvOutShow(boolean isHasTvOutShow) {
		mEditor.putBoolean("isHasTvOutShow1", isHasTvOutShow);
		mEditor.commit();
	}

	public boolean getIsHasTvOutShow() {
		return mPreferences.getBoolean("isHasTvOutShow1", isHasTvOutShow);
	}

	public void setIsHasTvInnerShow(boolean isHasTvInnerShow) {
		mEditor.putBoolean("isHasTvInnerShow1", isHasTvInnerShow);
		mEditor.commit();
	}

	public boolean getIsHasTvInnerShow() {
		return mPreferences.getBoolean("isHasTvInnerShow1", isHasTvInnerShow);
	}

	public void setIsHasTvCentreShow(boolean isHasTvCentreShow) {
		mEditor.putBoolean("isHasTvCentreShow1", isHasTvCentreShow);
		mEditor.commit();
	}

	public boolean getIsHasTvCentreShow() {
		return mPreferences.getBoolean("isHasTvCentreShow1", isHasTvCentreShow);
	}

	public void setIsHasTvNameShow(boolean isHasTvNameShow) {
		mEditor.putBoolean("isHasTvNameShow1", isHasTvNameShow);
		mEditor.commit();
	}

	public boolean getIsHasTvNameShow() {
		return mPreferences.getBoolean("isHasTvNameShow1", isHasTvNameShow);
	}

	public void setIsHasTvNumShow(boolean isHasTvNumShow) {
		mEditor.putBoolean("isHasTvNumShow1", isHasTvNumShow);
		mEditor.commit();
	}

	public boolean getIsHasTvNumShow() {
		return mPreferences.getBoolean("isHasTvNumShow1", isHasTvNumShow);
	}
	
	public void setWidgetEnable(boolean isWidgetEnable){
		mEditor.putBoolean("isWidgetEnable", isWidgetEnable);
		mEditor.commit();
	}
	
	public boolean getWidgetEnable(){
		return mPreferences.getBoolean("isWidgetEnable", isWidgetEnable);
	}

	/**
	 * Here the egg id comes before the suffix, so egg "A1" uses the key "A1isRuleAirActivity".
	 */
	public void setIsRuleAirActivity(boolean isRuleAir, String eggid) {
		mEditor.putBoolean(eggid + "isRuleAirActivity", isRuleAir);
		mEditor.commit();
	}

	public boolean getIsRuleAirActivity(String eggid) {
		return mPreferences.getBoolean(eggid + "isRuleAirActivity", isRuleAirActivity);
	}

	public void setFirstUse(boolean isFirstUse) {
		mEditor.putBoolean("firstUse", isFirstUse);
		mEditor.commit();
	}

	public boolean getFirstUse() {
		return mPreferences.getBoolean("firstUse", firstUse);
	}

	/**
	 * 设置是否是第一次进入
	 * 
	 * @param isFrist
	 */

	public void setFirstStudy(boolean isFrist) {
		mEditor.putBoolean("FirstStudy", isFrist);
		mEditor.commit();
	}

	public boolean getFirstStudy() {
		return mPreferences.getBoolean("FirstStudy", isStudyGot);
	}

	/**
	 * 设置用户ID
	 * 
	 * @param UserID
	 */
	public void setUserId(String UserID) {
		mEditor.putString("UserID", UserID);
		mEditor.commit();
	}

	/**
	 * 获得用户ID
	 * 
	 * @return UserID
	 */
	public String getUserId() {
		return mPreferences.getString("UserID", userId);
	}

	/**
	 * "0" marks an unregistered account. After gotoRegisterUser stores "0", this returns false; on
	 * a fresh install the stored value falls back to "", which is not "0", so it returns true.
	 */
	public boolean isRegisterAccount() {
		return !getUserId().equals("0");
	}

	/**
	 * 设置令牌
	 * 
	 * @param mToken
	 */
	public void setToken(String mToken) {
		mEditor.putString("token", mToken);
		mEditor.commit();
	}

	/**
	 * 获得令牌
	 * 
	 * @return token
	 */
	public String getToken() {
		return mPreferences.getString("token", token);
	}

	/**
	 * 设置用户名
	 * 
	 * @param Username
	 */
	public void setUsername(String Username) {
		mEditor.putString("username", Username);
		mEditor.commit();
	}

	public String getUsername() {
		return mPreferences.getString("username", username);
	}

	/****
	 * 注销当前账号而去注册一个空账号
	 */

	public void gotoRegisterUser() {
		// Does the same steps as expireLoginUser: it clears auto-login, sets the user id to "0",
		// and empties the token and revision. Each setter commits synchronously before the widget
		// is notified, so the widget reads the new values.
		setAutoLogin(false);
		setUserId("0");
		setToken("");
		setRevision("");
		//更新widget
		WidgetConstant.notifyWidgetDataChanged(mContext);
	}
	

	/**
	 * 退出登陆
	 */
	public void logoutUser() {
		// Unlike the other two account methods, this one leaves the stored user id in place, so
		// isRegisterAccount keeps its earlier answer.
		setAutoLogin(false);
		setToken("");
		setRevision("");
		//更新widget
		WidgetConstant.notifyWidgetDataChanged(mContext);
	}

	/**
	 * 不自动登录.
	 */
	public void expireLoginUser() {
		// Sets the user id to "0", so isRegisterAccount returns false afterwards.
		setAutoLogin(false);
		setUserId("0");
		setToken("");
		setRevision("");
		//更新widget
		WidgetConstant.notifyWidgetDataChanged(mContext);
	}

	/**
	 * 设置按键个数
	 * 
	 * @param Keys
	 */

	public void setKeys(int Keys) {
		mEditor.putInt("Keys", Keys);
		mEditor.commit();
	}

	public int getKeys() {
		return mPreferences.getInt("Keys", Keys);
	}

	// 保存推送消息最后的时间戳
	public void setLast_timestamp_for_notification(long last_timestamp_for_notification) {
		mEditor.putLong("last_timestamp_for_notification", last_timestamp_for_notification);
		mEditor.commit();
	}

	public long getLast_timestamp_for_notification() {
		return mPreferences.getLong("last_timestamp_for_notification", last_timestamp_for_notification);
	}

	/**
	 * 设置国籍
	 */
	public void setNation(String nation) {
		mEditor.putString("nation", nation);
		mEditor.commit();
	}

	public String getNation() {
		return mPreferences.getString("nation", nation);
	}

	public void setNationName(String nationName) {
		mEditor.putString("nationName", nationName);
		mEditor.commit();
	}

	public String getNationName() {
		return mPreferences.getString("nationName", nationName);
	}

	// 节电模式
	public boolean getIsPowerSaving() {
		// Stored under "isPower"; power saving reads as on (true) until it is set.
		return mPreferences.getBoolean("isPower", isPowerSaveing);
	}

	public void setPowerSaveing(boolean isPowerSaving) {
		mEditor.putBoolean("isPower", isPowerSaving);
		mEditor.commit();
	}

	public boolean getMuteMode() {
		return mPreferences.getBoolean("mutemode", muteMode);
	}

	public void setMuteMode(boolean muteMode) {
		mEditor.putBoolean("mutemode", muteMode);
		mEditor.commit();
	}

	// 执行情景模式后对应的遥控器是否执行
	public boolean getRemoteAfterScene() {
		return mPreferences.getBoolean("remoteAfterScene", remoteAfterScene);
	}

	public void setRemoteAfterScene(boolean remoteAfterScene) {
		mEditor.putBoolean("remoteAfterScene", remoteAfterScene);
		mEditor.commit();
	}

	/*
	 * 模拟呼吸灯
	 */

	public void setRespiration(boolean isRespiration) {
		mEditor.putBoolean("isRespiration", isRespiration);
		mEditor.commit();
	}

	public boolean getIsRespiration() {
		return mPreferences.getBoolean("isRespiration", isRespiration);
	}

	/*
	 * 快捷模式回拨
	 */

	public boolean getIsReCall() {
		return mPreferences.getBoolean("isReCall", isReCall);
	}

	public void setReCall(boolean isReCall) {
		mEditor.putBoolean("isReCall", isReCall);
		mEditor.commit();
	}

	/*
	 * 设置默认显示语言
	 */

	public int getCurrentLanguage() {
		return mPreferences.getInt("Language", Language);
	}

	public void setCurrentLanguage(int language) {
		mEditor.putInt("Language", language);
		mEditor.commit();
	}

	public void setAlarmOpen(boolean isAlarmOpen) {
		mEditor.putBoolean("isAlarmOpen", isAlarmOpen);
		mEditor.commit();
	}

	/**
	 * Writes the "isChecked" key that setChecked also writes, so either setter changes what both
	 * getIsBeaconMsgChecked and getIsChecked return.
	 */
	public void setBeaconMsgChecked(boolean isChecked) {
		mEditor.putBoolean("isChecked", isChecked);
		mEditor.commit();
	}
	
	/**
	 * Reads the same key as getIsChecked; both fall back to false, so the two getters always
	 * agree.
	 */
	public boolean getIsBeaconMsgChecked() {
		return mPreferences.getBoolean("isChecked", isBeaconMsgChecked);
	}

	public boolean getIsChecked() {
		return mPreferences.getBoolean("isChecked", isChecked);
	}

	public void setChecked(boolean isChecked) {
		mEditor.putBoolean("isChecked", isChecked);
		mEditor.commit();
	}
	
	public boolean getSettingMsgIsChecked() {
		// Uses its own key "Setting_isChecked", which is separate from the shared "isChecked" flag
		// above.
		return mPreferences.getBoolean("Setting_isChecked", setting_check_msg);
	}

	public void setSettingMsgChecked(boolean setting_check_msg) {
		mEditor.putBoolean("Setting_isChecked", setting_check_msg);
		mEditor.commit();
	}

	public boolean getIsAlarmOpen() {
		return mPreferences.getBoolean("isAlarmOpen", isAlarmOpen);
	}

	/**
	 * 是否是摄氏度.
	 * 
	 * @param isCTemp
	 */
	public void setIsCTempreture(boolean isCTemp) {
		mEditor.putBoolean("isCTemp", isCTemp);
		mEditor.commit();
	}

	public boolean getIsCTempreture() {
		return mPreferences.getBoolean("isCTemp", isCTemp);
	}

	/**
	 * 是否是触屏模式.
	 * 
	 * @param touchMode
	 */
	public void setTouchMode(String eggId, boolean touchMode) {
		// Stored per egg under "touch" followed by the egg id, so each egg keeps its own touch
		// mode.
		mEditor.putBoolean("touch" + eggId, touchMode);
		mEditor.commit();
	}

	/**
	 * An egg that has never been set reads as false, the touchMode fallback.
	 */
	public boolean getTouchMode(String eggId) {
		return mPreferences.getBoolean("touch" + eggId, touchMode);
	}

	/**
	 * 新版是否已删除208
	 * 
	 * @param clearDb_208
	 */

	public void setClearDb208(boolean clearDb_208) {
		mEditor.putBoolean("ClearDb208", clearDb_208);
		mEditor.commit();
	}

	public boolean getClearDb208() {
		return mPreferences.getBoolean("ClearDb208", clearDb_208);
	}

	/**
	 * 最后同步时间.
	 * 
	 * @param Synctime
	 */

	public void setLastSyncTime(String Synctime) {
		mEditor.putString("lastSyncTime", Synctime);
		mEditor.commit();
	}

	public String getLastSyncTime() {
		return mPreferences.getString("lastSyncTime", lastSyncTime);
	}

	/**
	 * 更新revision
	 * 
	 * @param new_revision
	 */

	public void setRevision(String new_revision) {
		// Stored under "new_revision"; the three account methods clear it to an empty string.
		mEditor.putString("new_revision", new_revision);
		mEditor.commit();
	}

	public String getRevision() {
		return mPreferences.getString("new_revision", revision);
	}

	/**
	 * 遥控器是否首次使用
	 * 
	 * @param isFirstRemoter
	 */

	public void setIsFirstRemoter(int isFirstRemoter) {
		// The stored key names end in "1", so a setter and its getter must keep using exactly the
		// same string.
		mEditor.putInt("FirstRemoter1", isFirstRemoter);
		mEditor.commit();
	}

	public int getIsFirstRemoter() {
		return mPreferences.getInt("FirstRemoter1", isFirstRemoter);
	}

	/**
	 * 情景是否首次使用
	 * 
	 * @param isFirstScene
	 */

	public void setIsFirstScene(int isFirstScene) {
		mEditor.putInt("FirstScene1", isFirstScene);
		mEditor.commit();
	}

	public int getIsFirstScene() {
		return mPreferences.getInt("FirstScene1", isFirstScene);
	}

	/**
	 * 定时器是否首次使用
	 * 
	 * @param isFirstTimer
	 */

	public void setIsFirstTimer(int isFirstTimer) {
		mEditor.putInt("FirstTimer1", isFirstTimer);
		mEditor.commit();
	}

	public int getIsFirstTimer() {
		return mPreferences.getInt("FirstTimer1", isFirstTimer);
	}

	public void setMatchTimes(int matchTimes) {
		mEditor.putInt("matchTimes", matchTimes);
		mEditor.commit();
	}

	public int getMatchTimes() {
		return mPreferences.getInt("matchTimes", matchTimes);
	}

	/**
	 * 小电视是否首次使用
	 * 
	 * @param isFirstRemoterTv
	 */

	public void setIsFirstRemoterTv(int isFirstRemoterTv) {
		mEditor.putInt("FirstRemoterT1", isFirstRemoterTv);
		mEditor.commit();
	}

	public int getIsFirstRemoterTv() {
		return mPreferences.getInt("FirstRemoterT1", isFirstRemoterTv);
	}

	/**
	 * 小电视是否首次使用
	 * 
	 * @param isFirstRemoterTvTouch
	 */

	public void setIsFirstRemoterTvTouch(int isFirstRemoterTvTouch) {
		mEditor.putInt("FirstRemoterTvT1", isFirstRemoterTvTouch);
		mEditor.commit();
	}

	public int getIsFirstRemoterTvTouch() {
		return mPreferences.getInt("FirstRemoterTvT1", isFirstRemoterTvTouch);
	}

	/**
	 * 空调是否首次使用
	 * 
	 * @param isFirstRemoterAir
	 */
	public void setIsFirstRemoterAir(int isFirstRemoterAir) {
		mEditor.putInt("FirstRemoterAir1", isFirstRemoterAir);
		mEditor.commit();
	}

	public int getIsFirstRemoterAir() {
		return mPreferences.getInt("FirstRemoterAir1", isFirstRemoterAir);
	}

	/**
	 * 进入详情
	 * 
	 * @param isFirstEggInfo
	 */

	public void setIsFirstEggInfo(int isFirstEggInfo) {
		mEditor.putInt("FirstEggInfo", isFirstEggInfo);
		mEditor.commit();
	}

	public int getIsFirstEggInfo() {
		return mPreferences.getInt("FirstEggInfo", isFirstEggInfo);
	}

	/**
	 * Stored under "FirstAddScene1", read back by getIsFirstAddScene.
	 */
	public void setIsFirstAddScene(int fisrtadd) {
		mEditor.putInt("FirstAddScene1", fisrtadd);
		mEditor.commit();
	}

	public int getIsFirstAddScene() {
		return mPreferences.getInt("FirstAddScene1", getIsFirstAddScene);
	}

	public void setIsAddFirstSceneKey(int fisrtadd) {
		mEditor.putInt("isAddFirstSceneKey", fisrtadd);
		mEditor.commit();
	}

	public int getIsAddFirstSceneKey() {
		return mPreferences.getInt("isAddFirstSceneKey", isAddFirstSceneKey);
	}

	/**
	 * 记录上次的固件版本号 便于判断是否进行对码
	 * 
	 * @param last_firmware_version
	 */

	public void setLast_firmware_version(String last_firmware_version) {
		mEditor.putString("LastFirmwareVersion", last_firmware_version);
		mEditor.commit();
	}

	public String getLast_firmware_version() {
		return mPreferences.getString("LastFirmwareVersion", last_firmware_version);
	}

	/**
	 * 记录下载的固件版本号 便于验证sha1
	 * 
	 * @param download_firmware_version
	 */

	public void setDownload_firmware_version(String download_firmware_version) {
		mEditor.putString("downloadfirmwareversion", download_firmware_version);
		mEditor.commit();
	}

	public String getDownload_firmware_version() {
		return mPreferences.getString("downloadfirmwareversion", download_firmware_version);
	}

	/**
	 * 设置eggnamemap
	 * 
	 * @param eggNameMapStr
	 */
	public void setEggNameMap(String eggNameMapStr) {
		mEditor.putString("eggnamemap", eggNameMapStr);
		mEditor.commit();
	}

	public String getEggNameMap() {
		return mPreferences.getString("eggnamemap", eggNameMap);
	}

	/**
	 * save
	 * 
	 * @param deviceAddress
	 * @param eggName
	 */
	public void saveEggName(String deviceAddress, String eggName) {
		// A null address or name stores nothing, so no JSON entry can ever have a null mac or
		// name.
		if (deviceAddress == null || eggName == null) {
			return;
		}
		// The cache is updated first, so a lookup in this session sees the new name even if the
		// JSON write below fails.
		if (deviceNameMap != null) {
			deviceNameMap.put(deviceAddress, eggName);
		}
		try {
			String eggNameMapString = getEggNameMap();
			// An empty or missing stored string is treated as an empty array, so the first save
			// produces [{"name":…,"mac":…}].
			String jsonString = TextUtils.isEmpty(eggNameMapString) ? "[]" : eggNameMapString;
			JSONArray mArray = new JSONArray(jsonString);
			// 定义是否存在，如果存在仅仅改动相应的东西
			boolean isContains = false;
			if (mArray != null && mArray.length() > 0) {
				// The loop does not stop at the first match: every entry whose mac equals the
				// address gets the new name.
				for (int i = 0; i < mArray.length(); i++) {
					JSONObject obj = mArray.getJSONObject(i);
					if (obj.getString("mac").equals(deviceAddress)) {
						isContains = true;
						obj.put("name", eggName);
					}
				}
			}
			// 如果不存在
			if (!isContains) {
				JSONObject obj = new JSONObject();
				obj.put("name", eggName);
				obj.put("mac", deviceAddress);
				mArray.put(obj);
			}
			// The whole array is written back as one string. If parsing fails or an entry lacks
			// "mac", the catch below drops the write and the stored string stays unchanged.
			setEggNameMap(mArray.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * 寻找一个设备的name
	 * 
	 * @param deviceAddress
	 * @return
	 */
	public String findNameByDeviceAddress(String deviceAddress) {
		// A null address returns an empty string, not the default device name.
		if (deviceAddress == null) {
			return "";

		}
		// The cache is built only once, from the stored JSON. If the stored string is empty or
		// invalid, the exception is swallowed, the map stays empty, and later calls do not try to
		// load it again.
		if (deviceNameMap == null) {
			deviceNameMap = new ArrayMap<String, String>();
			String eggMapString = getEggNameMap();
			try {
				JSONArray array = new JSONArray(eggMapString);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						deviceNameMap.put(obj.getString("mac"), obj.getString("name"));
					}
				}
			} catch (Exception e) {
			}
		}
		// Any address missing from the cache gets the shared default name from AIBLEConstants.
		String eggName = deviceNameMap.get(deviceAddress);
		if (eggName == null) {
			return AIBLEConstants.DEVICE_DEFAULT_NAME;
		}
		return eggName;
	}

	// /////////////////////////////计算空调的温度/////////////////////////////////

	/**
	 * 计算空调的温度
	 */
	public float getAircon_temptur() {
		// Averages the comma-separated temperatures stored by setUsedTempretureStr. For
		// "24,26,x,28", the "x" is skipped, giving a sum of 78 over 3 values, so the result is
		// 26.0.
		float sum = 0;
		int num = 0;
		String resultTempretureStr = mPreferences.getString("usedTempretureStr", usedTempretureStr);
		// An empty stored string splits into one empty piece, which fails to parse, so num stays
		// 0.
		String[] tempretureStr = resultTempretureStr.split(",");
		for (int i = 0; i < tempretureStr.length; i++) {
			try {
				// Any piece that Float.parseFloat rejects is ignored, and only the readable values
				// count toward the average.
				float countrunt = Float.parseFloat(tempretureStr[i]);
				sum += countrunt;
				num++;
			} catch (Exception e) {
				continue;
			}
		}
		// With no readable value, the method returns 26 instead of dividing by zero.
		if (num == 0) {
			return 26;
		}
		return sum / num;

	}

	public void setUpdatecsvLastTime(long updatecsvLastTime) {
		mEditor.putLong("updatecsvLastTime", updatecsvLastTime);
		mEditor.commit();
	}

	public long getUpdatecsvLastTime() {
		return mPreferences.getLong("updatecsvLastTime", updatecsvLastTime);
	}

	public void setAddNumber(int addNumber) {
		mEditor.putInt("addNumber", addNumber);
		mEditor.commit();
	}

	public int getAddNumber() {
		return mPreferences.getInt("addNumber", addNumber);
	}

	public void setDeleteNumer(int deleteNumber) {
		mEditor.putInt("deleteNumber", deleteNumber);
		mEditor.commit();
	}

	public int getDeleteNumber() {
		return mPreferences.getInt("deleteNumber", deleteNumber);
	}

	public void setBack(int back) {
		mEditor.putInt("back", back);
		mEditor.commit();
	}

	public int getBack() {
		return mPreferences.getInt("back", backKey);
	}

	public void setSceneString(String sceneString) {
		mEditor.putString("scenestring", sceneString);
		mEditor.commit();
	}

	public String getSceneString() {
		return mPreferences.getString("scenestring", sceneString);
	}

	/*
	 * 设置空调使用的温度
	 */

	public String getUsedTempretureStr() {
		// Returns the raw comma-separated string that getAircon_temptur parses.
		return mPreferences.getString("usedTempretureStr", usedTempretureStr);
	}

	public void setUsedTempretureStr(String tempretureStr) {
		mEditor.putString("usedTempretureStr", tempretureStr);
		mEditor.commit();
	}

	/* -----------空调最近一次温度-------------------- */

	public int getLastAriconTempreture(String remoteid) {
		// Uses the bare remote id as the key. getLastAriconTempretureInfo and the remote-status
		// methods use the same key, so one remote holds only the value from the last of these
		// setters. Reading it back with a getter of another type throws ClassCastException.
		return mPreferences.getInt(remoteid, lastAriconTempreture);
	}

	public void setLastAriconTempreture(int tempreture, String remoteid) {
		mEditor.putInt(remoteid, tempreture);
		mEditor.commit();
	}

	public String getLastAriconTempretureInfo(String remoteid) {
		return mPreferences.getString(remoteid, lastAriconTempretureInfo);
	}

	public void setLastAriconTempretureInfo(String info,String remoteid) {
		mEditor.putString(remoteid, info);
		mEditor.commit();
	}

	public void setLastRemoteStatus(String Status, String remoteId) {
		mEditor.putString(remoteId, Status);
		mEditor.commit();
	}

	/**
	 * 获取遥控器的最近一次状态
	 * 
	 * @param remoteId
	 * @return
	 */

	public String getLastRemoteStatus(String remoteId) {
		// A remote with no stored status reads as "off".
		return mPreferences.getString(remoteId, "off");
	}
	
	public void setLastRemoteMode(String mode, String remoteId) {
		// Adds the suffix "mode" to the remote id, so the mode does not share the bare remote-id
		// key used by the status methods.
		mEditor.putString(remoteId + "mode", mode);
		mEditor.commit();
	}
	
	public String getLastRemoteMode(String remoteId) {
		return mPreferences.getString(remoteId + "mode", "");
	}

	/**
	 * The caller supplies the full key, which shares the file's namespace with every other key
	 * here; unset keys read back as 3.
	 */
	public void setUserSeekbarValue(String key, int value) {
		mEditor.putInt(key, value);
		mEditor.commit();
	}

	public int getUserSeekbarValue(String key) {
		return mPreferences.getInt(key, seekBarProgress);
	}

	public void setRecallRemoteID(String remoteID) {
		// The key starts with whatever RunConstant.user_id holds at the moment of the call, so
		// each user id has its own recall remote, and a getter called while user_id is different
		// will not find the value.
		mEditor.putString(RunConstant.user_id+"recallRemoteId", remoteID);
		mEditor.commit();
	}

	public String getRecallRemoteID() {
		return mPreferences.getString(RunConstant.user_id+"recallRemoteId", recallRemoteID);
	}
	
	public void setPhoneRefuse(boolean refuse){
		mEditor.putBoolean("isPhoneRefuse", refuse);
		mEditor.commit();
	}
	
	
	public boolean getPhoneRefuse(){
		// Both permission flags fall back to true until a value is stored.
		return mPreferences.getBoolean("isPhoneRefuse", isPhoneRefuse);
	}
	
	public void setStorageRefuse(boolean storage){
		mEditor.putBoolean("isStorage", storage);
		mEditor.commit();
	}
	
	public boolean getStorageRefuse(){
		return mPreferences.getBoolean("isStorage", isStorage);
	}
	
	
	public void setIsIftttOn(boolean isIftttOn){
		mEditor.putBoolean("isIftttOn", isIftttOn);
		mEditor.commit();
	}
	
	public boolean getIsIftttOn(){
		return mPreferences.getBoolean("isIftttOn", isIftttOn);
	}
	
	public void setIsIftttFirstOn(boolean isIftttFirstOn){
		mEditor.putBoolean("isIftttFirstOn", isIftttFirstOn);
		mEditor.commit();
	}
	
	public boolean getIsIftttFirstOn(){
		// Falls back to true, so the first read before any set reports that this is the first
		// time.
		return mPreferences.getBoolean("isIftttFirstOn", isIftttFirstOn);
	}
	
	public void setCustomGroup3Ids(String group3Ids){
		mEditor.putString("customGroup3Ids", group3Ids);
		mEditor.commit();
	}
	
	public String getCustomGroup3Ids(){
		// Falls back to an empty string when no custom group ids have been saved.
		return mPreferences.getString("customGroup3Ids", "");
	}
	
	public void setHasShowChargeLow1(String remoteid,boolean show){
		// Each remote keeps two separate low-charge flags, "showChargeLow1" and "showChargeLow2"
		// followed by the remote id, and both read false until set.
		mEditor.putBoolean("showChargeLow1" + remoteid, show);
		mEditor.commit();
	}
	
	public boolean getHasShowChargeLow1(String remoteid){
		return mPreferences.getBoolean("showChargeLow1" + remoteid,false);
	}
	
	public void setHasShowChargeLow2(String remoteid,boolean show){
		mEditor.putBoolean("showChargeLow2" + remoteid, show);
		mEditor.commit();
	}
	
	public boolean getHasShowChargeLow2(String remoteid){
		return mPreferences.getBoolean("showChargeLow2" + remoteid,false);
	}
	
	
	public void setEverConnectToEgg(boolean connected){
		mEditor.putBoolean("everConnectToEgg", connected);
		mEditor.commit();
	}
	
	public boolean isEverConnectToEgg(){
		// Reads false until setEverConnectToEgg(true) has been committed.
		return mPreferences.getBoolean("everConnectToEgg", false);
	}
}
