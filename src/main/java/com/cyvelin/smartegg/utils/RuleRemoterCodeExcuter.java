/*
 * Turns a remote's stored air-conditioner key table into infrared commands for automation rules.
 * Each entry point runs the remote's data through JsUtils.getAirJsonFrom. It then picks the first
 * supported mode, wind speed and wind direction from fixed preference lists, and collects the
 * supported temperatures from 16 to 30. The excute methods send one command right away. The
 * code-generation methods build a queue of RuleExcuteTask entries (power off, then cold and heat
 * at every temperature) and drain it one entry per Handler message. The last sent or generated
 * state lives in shared instance fields that getRuleStatus reads back, and the task list and
 * mContext are shared by all queue methods.
 */
package com.cyvelin.smartegg.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.RuleAirStatus;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.RuleAirStatusDBHelp;
import com.cyvelin.smartegg.temperature.SDtemperatureManager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Used through the getInstance singleton, so the task queue, the Handler and the last-status
 * fields are shared by every caller.
 */
public class RuleRemoterCodeExcuter {

	    /**
	     * Top-level group keys in the air-conditioner JSON. Each group is an object whose own keys
	     * name what the remote supports, and the code only checks whether a key is present, never
	     * its value.
	     */
	    private static final String AIRCON_MANUAL_TEMPERATURE_GROUP_KEY = "tp";
	    private static final String AIRCON_MANUAL_POWER_GROUP_KEY = "pw";
	    private static final String AIRCON_MANUAL_MODE_GROUP_KEY = "md";
	    private static final String AIRCON_MANUAL_WINDDIRECT_GROUP_KEY = "wd";
	    private static final String AIRCON_MANUAL_WINDSPE_GROUP_KEY = "ws";

	    /**
	     * Power values written into RuleAirStatus: off is used for the power-off command, on for
	     * every other command.
	     */
	    private static final String AIRCON_MANUAL_POWER_ON_KEY = "on";
	    private static final String AIRCON_MANUAL_POWER_OFF_KEY = "off";

	    public static final String AIRCON_MANUAL_MODE_COLD_KEY = "cold";
	    public static final String AIRCON_MANUAL_MODE_HEAT_KEY = "heat";
	    private static final String AIRCON_MANUAL_MODE_DRY_KEY = "dry";
	    private static final String AIRCON_MANUAL_MODE_FAN_KEY = "fan";

	    /**
	     * Wind-direction keys; the lists built below try the auto variants before the manual ones,
	     * so autowd wins over wd1 when a remote lists both.
	     */
	    private static final String AIRCON_MANUAL_WIND_MANUAL_1_KEY = "wd1";
	    private static final String AIRCON_MANUAL_WIND_MANUAL_2_KEY = "wd2";
	    private static final String AIRCON_MANUAL_WIND_MANUAL_3_KEY = "wd3";
	    private static final String AIRCON_MANUAL_WIND_MANUAL_4_KEY = "wd4";
	    private static final String AIRCON_MANUAL_WIND_AUTO_KEY = "autowd";
	    private static final String AIRCON_MANUAL_WIND_AUTO_1_KEY = "autowd1";
	    private static final String AIRCON_MANUAL_WIND_AUTO_2_KEY = "autowd2";
	    private static final String AIRCON_MANUAL_WIND_AUTO_3_KEY = "autowd3";
	    /**
	     * Wind-speed keys; the lists built below try autows first, then the numbered speeds in
	     * ascending order.
	     */
	    private static final String AIRCON_MANUAL_WS_1_KEY = "ws1";
	    private static final String AIRCON_MANUAL_WS_2_KEY = "ws2";
	    private static final String AIRCON_MANUAL_WS_3_KEY = "ws3";
	    private static final String AIRCON_MANUAL_WS_AUTO_KEY = "autows";

	    private final static String TAG = "RuleRemoterCodeExcuter";

	    /**
	     * Creates the instance on first call without locking. The Handler field is therefore bound
	     * to the Looper of the thread making that first call, and that thread must have a Looper
	     * or construction throws.
	     */
	    public static RuleRemoterCodeExcuter getInstance() {

	        if (instance == null) {
	            instance = new RuleRemoterCodeExcuter();
	        }
	        return instance;
	    }

	    public static RuleRemoterCodeExcuter instance;
	    /**
	     * Set only by generateCodesAsyn and then used by saveCode and the 0x02 handler; queue
	     * methods that run before any generateCodesAsyn call see it as null.
	     */
	    Context mContext;

	    public RuleRemoterCodeExcuter() {

	    }

	    /**
	     * Last state sent or generated, overwritten by excute, excuteForTestMode and
	     * generateCodesAsyn and read by getRuleStatus; power_model starts as on, the rest as empty
	     * strings.
	     */
	    String temperature_string = "";
	    String power_model = AIRCON_MANUAL_POWER_ON_KEY;
	    String model = "";
	    String windle = "";
	    String other = "";



	    /**
	     * Copies the shared fields into a new RuleAirStatus without a remoter id. After
	     * generateCodesAsyn this is the last heat entry queued, e.g. heat, on, 30 when 30 is the
	     * highest supported temperature.
	     */
	    public RuleAirStatus getRuleStatus() {

	        RuleAirStatus status = new RuleAirStatus();
	        status.setModel(model);
	        status.setOthers(other);
	        status.setPower(this.power_model);
	        status.setTemperature(this.temperature_string);
	        status.setWindlespeed(windle);
	        return status;
	    }



	    /**
	     * Same decision rules as excute, but the header and raw data are passed in directly and
	     * the remote is named by a string id for isHotModel. Wind speed here also accepts ws3, and
	     * the result is only sent as a test code, neither saved nor tagged with a remoter id.
	     */
	    public boolean excuteForTestMode(Context mcontext, String ir_header, String jsonData, String remoter_id, int tempreture) {

	            Logger.t("sander").d("excute test rule tempreture " + tempreture);


	        // The reduced JSON string is both parsed here and handed unchanged to the sender at
	        // the end.
	        String data = JsUtils.getAirJsonFrom(jsonData);


	        List<String> modes = new ArrayList<>();
	        modes.add(AIRCON_MANUAL_MODE_COLD_KEY);
	        modes.add(AIRCON_MANUAL_MODE_DRY_KEY);
	        modes.add(AIRCON_MANUAL_MODE_HEAT_KEY);
	        modes.add(AIRCON_MANUAL_MODE_FAN_KEY);

	        List<String> wss = new ArrayList<>();
	        wss.add(AIRCON_MANUAL_WS_AUTO_KEY);
	        wss.add(AIRCON_MANUAL_WS_1_KEY);
	        wss.add(AIRCON_MANUAL_WS_2_KEY);
	        wss.add(AIRCON_MANUAL_WS_3_KEY);

	        List<String> others = new ArrayList<>();
	        others.add(AIRCON_MANUAL_WIND_AUTO_KEY);
	        others.add(AIRCON_MANUAL_WIND_AUTO_1_KEY);
	        others.add(AIRCON_MANUAL_WIND_AUTO_2_KEY);
	        others.add(AIRCON_MANUAL_WIND_AUTO_3_KEY);
	        others.add(AIRCON_MANUAL_WIND_MANUAL_1_KEY);
	        others.add(AIRCON_MANUAL_WIND_MANUAL_2_KEY);
	        others.add(AIRCON_MANUAL_WIND_MANUAL_3_KEY);
	        others.add(AIRCON_MANUAL_WIND_MANUAL_4_KEY);

	        List<Integer> temps = new ArrayList<>();

	        String md = "";
	        String wsk = "";
	        String wdk = "";

	        try {

	            JSONObject dataJSONObject = new JSONObject(data);

	            if (dataJSONObject.has(AIRCON_MANUAL_MODE_GROUP_KEY)) {
	                JSONObject modeJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_MODE_GROUP_KEY);

	                // Keeps the first mode in cold, dry, heat, fan order that the remote lists,
	                // e.g. a remote with only fan and heat gives heat; md stays empty if none
	                // match.
	                for (int j = 0; j < modes.size(); j++) {
	                    String mode = modes.get(j);
	                    if (modeJSONObject.has(mode)) {
	                        md = mode;
	                        break;
	                    }
	                }
	            }

	            if (dataJSONObject.has(AIRCON_MANUAL_WINDSPE_GROUP_KEY)) {
	                JSONObject wsJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_WINDSPE_GROUP_KEY);

	                for (int j = 0; j < wss.size(); j++) {
	                    String mode = wss.get(j);
	                    if (wsJSONObject.has(mode)) {
	                        wsk = mode;
	                        break;
	                    }
	                }
	            }
	            if (dataJSONObject.has(AIRCON_MANUAL_WINDDIRECT_GROUP_KEY)) {
	                JSONObject wdJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_WINDDIRECT_GROUP_KEY);

	                for (int j = 0; j < others.size(); j++) {
	                    String mode = others.get(j);
	                    if (wdJSONObject.has(mode)) {
	                        wdk = mode;
	                        break;
	                    }
	                }
	            }

	            if (dataJSONObject.has(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY)) {

	                JSONObject tpJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY);

	                // Probes every integer key from 16 through 30, so temps comes out ascending
	                // and temps.get(0) is the lowest supported value; keys outside that range are
	                // ignored.
	                for (int i = 16; i <= 30; i++) {
	                    if (tpJSONObject.has("" + i)) {
	                        temps.add(i);
	                    }
	                }

	            }
	        } catch (Exception e) {
	            // A parse failure only logs; values found before it are kept, so unreadable data
	            // usually leaves temps empty and the guard below rejects the call.
	            e.printStackTrace();
	        }

	        // Rejects a positive temperature the remote lacks, e.g. 17 when only 18 to 30 exist,
	        // and -1 when no temperature is known. Zero and other negatives pass; zero then goes
	        // out as "0" with power on.
	        if ((tempreture > 0 && !temps.contains(tempreture)) || (tempreture == -1 && temps.isEmpty())) {
	            return false;
	        }

	        // Resets to a power-on state so nothing from an earlier call carries into this one.
	        temperature_string = "" + tempreture;
	        power_model = AIRCON_MANUAL_POWER_ON_KEY;
	        model = "";
	        windle = "";
	        other = "";

	        // For power on, the mode is only ever heat or cold, as SDtemperatureManager decides
	        // for this remote and temperature.
	        if (SDtemperatureManager.getManager(mcontext).isHotModel(remoter_id, tempreture)) {
	            model = AIRCON_MANUAL_MODE_HEAT_KEY;
	        } else {
	            model = AIRCON_MANUAL_MODE_COLD_KEY;
	        }

	        windle = wsk;
	        other = wdk;

	        // A negative temperature means power off; -1 uses the lowest supported temperature
	        if (tempreture < 0) {
	            // Example: -1 with temps 16 to 30 sends off at "16", while -22 sends off at "22"
	            // without checking temps. The off command uses the remote's first supported mode
	            // md instead of heat or cold.
	            int lastLow = 0 - tempreture;
	            if (lastLow == 1) {
	                temperature_string = temps.get(0) + "";

	            } else {
	                temperature_string = lastLow + "";
	            }

	            power_model = AIRCON_MANUAL_POWER_OFF_KEY;
	            model = md;
	            windle = wsk;
	            other = wdk;
	        }

	        RuleAirStatus status = new RuleAirStatus();
	        status.setModel(model);
	        status.setOthers(other);
	        status.setPower(this.power_model);
	        status.setTemperature(this.temperature_string);
	        status.setWindlespeed(windle);

	        // Sent straight away; nothing is written through RuleAirStatusDBHelp on this path.
	        RemoteCodeSendManager.sendTestRuleAirconIrCode(status, ir_header, data, null);

	        return true;
	    }

	    /**
	     * -1 means power off at the remote's lowest supported temperature, and the call returns
	     * false if the remote lists no temperature at all.
	     */
	    public boolean excuteRuleAirconPowerOff(Context mcontext, Remoter remoter) {

	        return excute(mcontext, remoter, -1, false);
	    }

	    /**
	     * Sends a real command, saving the status, rather than a test one.
	     */
	    public boolean excute(Context mcontext, Remoter remoter, int tempreture) {

	        return excute(mcontext, remoter, tempreture, false);
	    }

	    /**
	     * Returns false when the remote has no data or the temperature fails the guard, and true
	     * once the command is handed to RemoteCodeSendManager. isTestMode chooses between a test
	     * send and a real send that also saves the status.
	     */
	    public boolean excute(Context mcontext, Remoter remoter, int tempreture, boolean isTestMode) {

	        Logger.t("sander").d("sander", "excute rule tempreture " + tempreture);

	        if (remoter == null || TextUtils.isEmpty(remoter.getData())) {
	            return false;
	        }

	        String ir_header = remoter.getIr_header();
	        String data = JsUtils.getAirJsonFrom(remoter.getData());

	        List<String> modes = new ArrayList<>();
	        modes.add(AIRCON_MANUAL_MODE_COLD_KEY);
	        modes.add(AIRCON_MANUAL_MODE_DRY_KEY);
	        modes.add(AIRCON_MANUAL_MODE_HEAT_KEY);
	        modes.add(AIRCON_MANUAL_MODE_FAN_KEY);

	        // Speed preference here is auto, then 1, then 2; a remote that lists only ws3 leaves
	        // wsk empty on this path.
	        List<String> wss = new ArrayList<>();
	        wss.add(AIRCON_MANUAL_WS_AUTO_KEY);
	        wss.add(AIRCON_MANUAL_WS_1_KEY);
	        wss.add(AIRCON_MANUAL_WS_2_KEY);

	        List<String> others = new ArrayList<>();
	        others.add(AIRCON_MANUAL_WIND_AUTO_KEY);
	        others.add(AIRCON_MANUAL_WIND_AUTO_1_KEY);
	        others.add(AIRCON_MANUAL_WIND_AUTO_2_KEY);
	        others.add(AIRCON_MANUAL_WIND_AUTO_3_KEY);
	        others.add(AIRCON_MANUAL_WIND_MANUAL_1_KEY);
	        others.add(AIRCON_MANUAL_WIND_MANUAL_2_KEY);
	        others.add(AIRCON_MANUAL_WIND_MANUAL_3_KEY);
	        others.add(AIRCON_MANUAL_WIND_MANUAL_4_KEY);

	        List<Integer> temps = new ArrayList<>();

	        String md = "";
	        String wsk = "";
	        String wdk = "";

	        try {

	            JSONObject dataJSONObject = new JSONObject(data);

	            if (dataJSONObject.has(AIRCON_MANUAL_MODE_GROUP_KEY)) {
	                JSONObject modeJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_MODE_GROUP_KEY);

	                for (int j = 0; j < modes.size(); j++) {
	                    String mode = modes.get(j);
	                    if (modeJSONObject.has(mode)) {
	                        md = mode;
	                        break;
	                    }
	                }
	            }

	            if (dataJSONObject.has(AIRCON_MANUAL_WINDSPE_GROUP_KEY)) {
	                JSONObject wsJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_WINDSPE_GROUP_KEY);

	                for (int j = 0; j < wss.size(); j++) {
	                    String mode = wss.get(j);
	                    if (wsJSONObject.has(mode)) {
	                        wsk = mode;
	                        break;
	                    }
	                }
	            }
	            if (dataJSONObject.has(AIRCON_MANUAL_WINDDIRECT_GROUP_KEY)) {
	                JSONObject wdJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_WINDDIRECT_GROUP_KEY);

	                for (int j = 0; j < others.size(); j++) {
	                    String mode = others.get(j);
	                    if (wdJSONObject.has(mode)) {
	                        wdk = mode;
	                        break;
	                    }
	                }
	            }

	            if (dataJSONObject.has(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY)) {

	                JSONObject tpJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY);

	                for (int i = 16; i <= 30; i++) {
	                    if (tpJSONObject.has("" + i)) {
	                        temps.add(i);
	                    }
	                }

	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	        if ((tempreture > 0 && !temps.contains(tempreture)) || (tempreture == -1 && temps.isEmpty())) {
	            return false;
	        }

	        temperature_string = "" + tempreture;
	        power_model = AIRCON_MANUAL_POWER_ON_KEY;
	        model = "";
	        windle = "";
	        other = "";

	        // The heat/cold choice is keyed by the remote's getId(), not by getRemoter_id(), which
	        // goes into the status below.
	        if (SDtemperatureManager.getManager(mcontext).isHotModel("" + remoter.getId(), tempreture)) {
	            model = AIRCON_MANUAL_MODE_HEAT_KEY;
	        } else {
	            model = AIRCON_MANUAL_MODE_COLD_KEY;
	        }

	        windle = wsk;
	        other = wdk;

	        // A negative temperature means power off; -1 uses the lowest supported temperature
	        if (tempreture < 0) {
	            int lastLow = 0 - tempreture;
	            if (lastLow == 1) {
	                temperature_string = temps.get(0) + "";

	            } else {
	                temperature_string = lastLow + "";
	            }

	            power_model = AIRCON_MANUAL_POWER_OFF_KEY;
	            model = md;
	            windle = wsk;
	            other = wdk;
	        }

	        RuleAirStatus status = new RuleAirStatus();
	        status.setModel(model);
	        status.setOthers(other);
	        status.setPower(this.power_model);
	        // The remoter id set here is what distinguishes the saved status per remote;
	        // excuteForTestMode leaves it unset.
	        status.setRemoter_id("" + remoter.getRemoter_id());
	        status.setTemperature(this.temperature_string);
	        status.setWindlespeed(windle);

	        if (isTestMode) {
	            RemoteCodeSendManager.sendTestRuleAirconIrCode(status, ir_header, data, null);
	        } else {
	            // The status is written before the code is sent, and the send gets both the user
	            // remoter id and the remoter id.
	            RuleAirStatusDBHelp.getDBHelp(mcontext).updateRuleStatus(status);
	            RemoteCodeSendManager.sendRuleAirconIrCode(status, remoter.getUser_remoter_id(), remoter.getRemoter_id(), ir_header, data, null);
	        }
	        return true;
	    }

	    /**
	     * Stores one generated code unless the same key already exists for that remote; relies on
	     * mContext having been set by generateCodesAsyn.
	     */
	    public void saveCode(Code code) {

	        Log.d(TAG, "准备插入协议按键" + code + " |   class:" + this);
	        // Looks up an existing rule code by en_name and remoter id; only when none is found is
	        // the code passed to updateCode, so a repeated code is skipped.
	        Code code1 = CodeDBHelp.gethelp(mContext).getRuleCode(code.getEn_name(), code.getRemoter_id() + "");

	        if (code1 == null) {

	            Logger.t(TAG).d("插入协议按键" + code.getRemoter_id() + "," + code.getEn_name() + "," + code.getCode_index() + "," + code
	                    .getKey_value());

	            CodeDBHelp.gethelp(mContext).updateCode(code);

	        }
	    }

	    /**
	     * True means no generation is needed: the remote has nothing to generate from, or
	     * codeCount reaches two codes per supported temperature. Example: a remote supporting 16
	     * to 30 has 15 temperatures and needs codeCount of at least 30.
	     */
	    public boolean checkCodesGenerated(Remoter remoter, Integer codeCount) {

	        if (remoter == null || TextUtils.isEmpty(remoter.getData())) {
	            return true;
	        }

	        // Unboxes codeCount, so it must not be null; any count of zero or less is false
	        // whenever the remote has data.
	        if (codeCount <= 0) {
	            return false;
	        }

	        String data = JsUtils.getAirJsonFrom(remoter.getData());

	        List<Integer> temps = new ArrayList<>();

	        try {

	            JSONObject dataJSONObject = new JSONObject(data);

	            if (dataJSONObject.has(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY)) {

	                JSONObject tpJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY);

	                for (int i = 16; i <= 30; i++) {
	                    if (tpJSONObject.has("" + i)) {
	                        temps.add(i);
	                    }
	                }

	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	        // Data with no temperature group gives temps.size() of 0, so any positive codeCount
	        // passes.
	        return codeCount >= temps.size() * 2;
	    }


	    /**
	     * Starts generation with no completion callback, so nothing is notified when the queue
	     * finishes.
	     */
	    public void getCodesAsyn(Context mcontext, Remoter remoter) {

	        this.generateCodesAsyn(mcontext, remoter, null);

	    }

	    /**
	     * Shared FIFO holding code-generation entries, which carry a status, and callback-only
	     * entries, which mark a point to notify. Filled by generateCodesAsyn, appendCodeTasks and
	     * excuteCodeTasks and drained only by mHandler.
	     */
	    List<RuleExcuteTask> tasks = new ArrayList<>();
	    // Tasks are taken from the front of the list; each saved code triggers the next task
	    Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case 0x01:
	                    // The Code arrives as msg.obj; because callTask hands mHandler to
	                    // JsUtils.callairHandler, this case is what moves the queue past a
	                    // generation entry.
	                    Code code = (Code) msg.obj;
	                    saveCode(code);

	                    mHandler.sendEmptyMessage(0x02);

	                    break;
	                case 0x02:

	                    // An empty queue simply stops; any later 0x02 message restarts draining.
	                    if (tasks != null && tasks.size() > 0) {
	                        RuleExcuteTask task = tasks.remove(0);

	                        // A callback entry needs no generation, so the next entry is requested
	                        // at once; a generation entry waits for its 0x01 message.
	                        if (task.callback != null) {
	                            task.callback.onSuccess();

	                            mHandler.sendEmptyMessage(0x02);

	                        } else {

	                            // Passes the field mContext, which only generateCodesAsyn sets.
	                            callTask(mContext, task);
	                        }
	                    }
	                    break;
	            }
	        }
	    };

	    /**
	     * Empties the queue before appendCodeTasks; an entry already removed and handed to
	     * callTask is not affected.
	     */
	    public void beforeCodeGeneratedTask() {

	        if (tasks != null) {
	            tasks.clear();
	        } else {
	            tasks = new ArrayList<>();
	        }
	    }

	    /**
	     * Appends without starting; excuteCodeTasks posts 0x02 to run them. moreTasks must not be
	     * null, so the null return of generateCodeTasks has to be checked first.
	     */
	    public void appendCodeTasks(List<RuleExcuteTask> moreTasks) {
	        if (tasks == null) {
	            tasks = new ArrayList<>();
	        }
	        tasks.addAll(moreTasks);
	    }

	    /**
	     * Builds the same entries as generateCodesAsyn but returns them instead of running them
	     * and leaves the shared state fields untouched. Returns null when the remote has no data
	     * and an empty list when no temperature 16 to 30 is supported. Example: temperatures 16,
	     * 17 and 18 give seven tasks: off at 16, cold at 16, 17, 18, then heat at 16, 17, 18.
	     */
	    public List<RuleExcuteTask> generateCodeTasks(Remoter remoter) {

	        if (remoter == null || TextUtils.isEmpty(remoter.getData())) {
	            return null;
	        }

	        String ir_header = remoter.getIr_header();
	        String data = JsUtils.getAirJsonFrom(remoter.getData());

	        List<String> modes = new ArrayList<>();
	        modes.add(AIRCON_MANUAL_MODE_COLD_KEY);
	        modes.add(AIRCON_MANUAL_MODE_DRY_KEY);
	        modes.add(AIRCON_MANUAL_MODE_HEAT_KEY);
	        modes.add(AIRCON_MANUAL_MODE_FAN_KEY);

	        List<String> wss = new ArrayList<>();
	        wss.add(AIRCON_MANUAL_WS_AUTO_KEY);
	        wss.add(AIRCON_MANUAL_WS_1_KEY);
	        wss.add(AIRCON_MANUAL_WS_2_KEY);

	        List<String> others = new ArrayList<>();
	        others.add(AIRCON_MANUAL_WIND_AUTO_KEY);
	        others.add(AIRCON_MANUAL_WIND_AUTO_1_KEY);
	        others.add(AIRCON_MANUAL_WIND_AUTO_2_KEY);
	        others.add(AIRCON_MANUAL_WIND_AUTO_3_KEY);
	        others.add(AIRCON_MANUAL_WIND_MANUAL_1_KEY);
	        others.add(AIRCON_MANUAL_WIND_MANUAL_2_KEY);
	        others.add(AIRCON_MANUAL_WIND_MANUAL_3_KEY);
	        others.add(AIRCON_MANUAL_WIND_MANUAL_4_KEY);

	        List<Integer> temps = new ArrayList<>();

	        String md = "";
	        String wsk = "";
	        String wdk = "";

	        try {

	            JSONObject dataJSONObject = new JSONObject(data);

	            if (dataJSONObject.has(AIRCON_MANUAL_MODE_GROUP_KEY)) {
	                JSONObject modeJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_MODE_GROUP_KEY);

	                for (int j = 0; j < modes.size(); j++) {
	                    String mode = modes.get(j);
	                    if (modeJSONObject.has(mode)) {
	                        md = mode;
	                        break;
	                    }
	                }
	            }

	            if (dataJSONObject.has(AIRCON_MANUAL_WINDSPE_GROUP_KEY)) {
	                JSONObject wsJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_WINDSPE_GROUP_KEY);

	                for (int j = 0; j < wss.size(); j++) {
	                    String mode = wss.get(j);
	                    if (wsJSONObject.has(mode)) {
	                        wsk = mode;
	                        break;
	                    }
	                }
	            }
	            if (dataJSONObject.has(AIRCON_MANUAL_WINDDIRECT_GROUP_KEY)) {
	                JSONObject wdJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_WINDDIRECT_GROUP_KEY);

	                for (int j = 0; j < others.size(); j++) {
	                    String mode = others.get(j);
	                    if (wdJSONObject.has(mode)) {
	                        wdk = mode;
	                        break;
	                    }
	                }
	            }

	            if (dataJSONObject.has(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY)) {

	                JSONObject tpJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY);

	                for (int i = 16; i <= 30; i++) {
	                    if (tpJSONObject.has("" + i)) {
	                        temps.add(i);
	                    }
	                }

	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        Collections.sort(temps);
	        if (temps.isEmpty()) {
	            return new ArrayList<>();
	        }

	        // Local list; the shared queue field is not touched here.
	        List<RuleExcuteTask> tasks = new ArrayList<>();
	        RuleExcuteTask task;

	        {
	            // The single power-off entry uses the lowest temperature together with the first
	            // supported mode, speed and direction.
	            String temperature = temps.get(0) + "";

	            RuleAirStatus status = new RuleAirStatus();
	            status.setModel(md);
	            status.setOthers(wdk);
	            status.setPower(AIRCON_MANUAL_POWER_OFF_KEY);
	            status.setRemoter_id("" + remoter.getRemoter_id());
	            status.setTemperature(temperature);
	            status.setWindlespeed(wsk);
	            // getRuleContent turns the status into the text kept as cn_name, which callTask
	            // passes to JsUtils.callairHandler.
	            String content = RuleAirStatusDBHelp.getRuleContent(status);

	            task = new RuleExcuteTask();
	            task.status = status;
	            task.cn_name = content;
	            task.data = data;
	            task.header = ir_header;
	            // task.remoter_id holds getId(), while only the status carries getRemoter_id().
	            task.remoter_id = remoter.getId();
	            task.user_remoer_id = remoter.getUser_remoter_id();

	            tasks.add(task);
	        }

	        {
	            for (int temp : temps) {
	                String temperature = "" + temp;

	                RuleAirStatus status = new RuleAirStatus();
	                status.setModel(AIRCON_MANUAL_MODE_COLD_KEY);
	                status.setOthers(wdk);
	                status.setPower(AIRCON_MANUAL_POWER_ON_KEY);
	                status.setRemoter_id("" + remoter.getRemoter_id());
	                status.setTemperature(temperature);
	                status.setWindlespeed(wsk);
	                String content = RuleAirStatusDBHelp.getRuleContent(status);
	                task = new RuleExcuteTask();
	                task.status = status;
	                task.cn_name = content;
	                task.data = data;
	                task.header = ir_header;
	                task.remoter_id = remoter.getId();
	                task.user_remoer_id = remoter.getUser_remoter_id();
	                tasks.add(task);
	            }

	        }

	        {
	            for (int temp : temps) {
	                String temperature = "" + temp;
	                RuleAirStatus status = new RuleAirStatus();
	                status.setModel(AIRCON_MANUAL_MODE_HEAT_KEY);
	                status.setOthers(wdk);
	                status.setPower(AIRCON_MANUAL_POWER_ON_KEY);
	                status.setRemoter_id("" + remoter.getRemoter_id());
	                status.setTemperature(temperature);
	                status.setWindlespeed(wsk);
	                String content = RuleAirStatusDBHelp.getRuleContent(status);

	                task = new RuleExcuteTask();
	                task.status = status;
	                task.cn_name = content;
	                task.data = data;
	                task.header = ir_header;
	                task.remoter_id = remoter.getId();
	                task.user_remoer_id = remoter.getUser_remoter_id();
	                tasks.add(task);
	            }

	        }

	        return tasks;
	    }



	    /**
	     * Rebuilds the shared queue for one remote and starts draining it. Unlike
	     * generateCodeTasks it drives the shared state fields and puts the callback last, so it
	     * fires after every code entry. When the remote has no data or no supported temperature it
	     * returns silently, leaves the old queue as it was and never calls the callback.
	     */
	    private void generateCodesAsyn(Context mcontext, Remoter remoter, RuleRemoterCodeExecutorResult callback) {

	        Logger.t("sander").d("开始生成协议按键");

	        // Stored before the early returns so saveCode and the handler always have this context
	        // once generation has been asked for.
	        this.mContext = mcontext;

	        if (remoter == null || TextUtils.isEmpty(remoter.getData())) {
	            return;
	        }

	        String ir_header = remoter.getIr_header();
	        String data = JsUtils.getAirJsonFrom(remoter.getData());

	        List<String> modes = new ArrayList<>();
	        modes.add(AIRCON_MANUAL_MODE_COLD_KEY);
	        modes.add(AIRCON_MANUAL_MODE_DRY_KEY);
	        modes.add(AIRCON_MANUAL_MODE_HEAT_KEY);
	        modes.add(AIRCON_MANUAL_MODE_FAN_KEY);

	        List<String> wss = new ArrayList<>();
	        wss.add(AIRCON_MANUAL_WS_AUTO_KEY);
	        wss.add(AIRCON_MANUAL_WS_1_KEY);
	        wss.add(AIRCON_MANUAL_WS_2_KEY);

	        List<String> others = new ArrayList<>();
	        others.add(AIRCON_MANUAL_WIND_AUTO_KEY);
	        others.add(AIRCON_MANUAL_WIND_AUTO_1_KEY);
	        others.add(AIRCON_MANUAL_WIND_AUTO_2_KEY);
	        others.add(AIRCON_MANUAL_WIND_AUTO_3_KEY);
	        others.add(AIRCON_MANUAL_WIND_MANUAL_1_KEY);
	        others.add(AIRCON_MANUAL_WIND_MANUAL_2_KEY);
	        others.add(AIRCON_MANUAL_WIND_MANUAL_3_KEY);
	        others.add(AIRCON_MANUAL_WIND_MANUAL_4_KEY);

	        List<Integer> temps = new ArrayList<>();

	        String md = "";
	        String wsk = "";
	        String wdk = "";

	        try {

	            JSONObject dataJSONObject = new JSONObject(data);

	            if (dataJSONObject.has(AIRCON_MANUAL_MODE_GROUP_KEY)) {
	                JSONObject modeJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_MODE_GROUP_KEY);

	                for (int j = 0; j < modes.size(); j++) {
	                    String mode = modes.get(j);
	                    if (modeJSONObject.has(mode)) {
	                        md = mode;
	                        break;
	                    }
	                }
	            }

	            if (dataJSONObject.has(AIRCON_MANUAL_WINDSPE_GROUP_KEY)) {
	                JSONObject wsJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_WINDSPE_GROUP_KEY);

	                for (int j = 0; j < wss.size(); j++) {
	                    String mode = wss.get(j);
	                    if (wsJSONObject.has(mode)) {
	                        wsk = mode;
	                        break;
	                    }
	                }
	            }
	            if (dataJSONObject.has(AIRCON_MANUAL_WINDDIRECT_GROUP_KEY)) {
	                JSONObject wdJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_WINDDIRECT_GROUP_KEY);

	                for (int j = 0; j < others.size(); j++) {
	                    String mode = others.get(j);
	                    if (wdJSONObject.has(mode)) {
	                        wdk = mode;
	                        break;
	                    }
	                }
	            }

	            if (dataJSONObject.has(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY)) {

	                JSONObject tpJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY);

	                for (int i = 16; i <= 30; i++) {
	                    if (tpJSONObject.has("" + i)) {
	                        temps.add(i);
	                    }
	                }

	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	        Collections.sort(temps);

	        if (temps.isEmpty()) {
	            return;
	        }

	        RuleExcuteTask task;

	        // The shared fields are rewritten while entries are built; afterwards they hold the
	        // last heat entry, which getRuleStatus then reports.
	        temperature_string = "";
	        power_model = AIRCON_MANUAL_POWER_ON_KEY;
	        model = md;
	        windle = wsk;
	        other = wdk;

	        // Clears the queue first, dropping pending entries and any callbacks of an earlier run
	        // that had not fired yet.
	        if (tasks != null) {
	            tasks.clear();
	        } else {
	            tasks = new ArrayList<>();
	        }

	        {
	            temperature_string = temps.get(0) + "";
	            model = md;

	            power_model = AIRCON_MANUAL_POWER_OFF_KEY;

	            windle = wsk;
	            other = wdk;

	            RuleAirStatus status = new RuleAirStatus();
	            status.setModel(model);
	            status.setOthers(other);
	            status.setPower(this.power_model);
	            status.setRemoter_id("" + remoter.getRemoter_id());
	            status.setTemperature(this.temperature_string);
	            status.setWindlespeed(windle);
	            String content = RuleAirStatusDBHelp.getRuleContent(status);

	            task = new RuleExcuteTask();
	            task.status = status;
	            task.cn_name = content;
	            task.data = data;
	            task.header = ir_header;
	            task.remoter_id = remoter.getId();
	            task.user_remoer_id = remoter.getUser_remoter_id();

	            tasks.add(task);
	        }

	        temperature_string = "";
	        // Power stays on for every cold and heat entry; speed and direction keep the values
	        // set for the off entry.
	        power_model = AIRCON_MANUAL_POWER_ON_KEY;
	        {
	            for (int temp : temps) {
	                temperature_string = "" + temp;
	                model = AIRCON_MANUAL_MODE_COLD_KEY;

	                RuleAirStatus status = new RuleAirStatus();
	                status.setModel(model);
	                status.setOthers(other);
	                status.setPower(this.power_model);
	                status.setRemoter_id("" + remoter.getRemoter_id());
	                status.setTemperature(this.temperature_string);
	                status.setWindlespeed(windle);
	                String content = RuleAirStatusDBHelp.getRuleContent(status);
	                task = new RuleExcuteTask();
	                task.status = status;
	                task.cn_name = content;
	                task.data = data;
	                task.header = ir_header;
	                task.remoter_id = remoter.getId();
	                task.user_remoer_id = remoter.getUser_remoter_id();
	                tasks.add(task);
	            }

	        }

	        {
	            for (int temp : temps) {
	                temperature_string = "" + temp;
	                model = AIRCON_MANUAL_MODE_HEAT_KEY;
	                RuleAirStatus status = new RuleAirStatus();
	                status.setModel(model);
	                status.setOthers(other);
	                status.setPower(this.power_model);
	                status.setRemoter_id("" + remoter.getRemoter_id());
	                status.setTemperature(this.temperature_string);
	                status.setWindlespeed(windle);
	                String content = RuleAirStatusDBHelp.getRuleContent(status);

	                task = new RuleExcuteTask();
	                task.status = status;
	                task.cn_name = content;
	                task.data = data;
	                task.header = ir_header;
	                task.remoter_id = remoter.getId();
	                task.user_remoer_id = remoter.getUser_remoter_id();
	                tasks.add(task);
	            }

	        }

	        // Appended after every code entry, so onSuccess runs only once the whole queue before
	        // it has drained.
	        if (callback != null) {
	            task = new RuleExcuteTask();
	            task.callback = callback;
	            tasks.add(task);
	        }

	        // Draining happens on the Handler's thread; this method returns before any code is
	        // generated.
	        mHandler.sendEmptyMessage(0x02);

	    }

	    /**
	     * Runs whatever appendCodeTasks queued and adds the callback after it; with a null
	     * callback it only starts draining.
	     */
	    public void excuteCodeTasks(RuleRemoterCodeExecutorResult callback) {

	        if (callback != null) {

	            RuleExcuteTask task = new RuleExcuteTask();
	            task.callback = callback;
	            tasks.add(task);
	        }

	        mHandler.sendEmptyMessage(0x02);
	    }

	    /**
	     * Passes the stored status values, header, ids and cn_name to JsUtils.callairHandler along
	     * with mHandler; the mContext parameter shadows the field of the same name.
	     */
	    public void callTask(Context mContext, RuleExcuteTask task) {

	        JsUtils.getUtils(mContext).callairHandler(task.data, task.status.getPower(), task.status
	                .getModel(), task.status.getOthers(), task.status.getWindlespeed(), task.status.getTemperature(), mHandler, task.header,
	                task.remoter_id, task.user_remoer_id, task.cn_name);
	    }

	    /**
	     * Returns supported temperatures 16 to 30 in ascending order, or an empty list when the
	     * data has no temperature group or fails to parse. remoter must not be null because,
	     * unlike the instance methods, there is no guard here.
	     */
	    public static List<Integer> getAllSupportedTempreture(Remoter remoter) {

	        String data = JsUtils.getAirJsonFrom(remoter.getData());

	        List<Integer> temps = new ArrayList<>();

	        try {

	            JSONObject dataJSONObject = new JSONObject(data);

	            if (dataJSONObject.has(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY)) {

	                JSONObject tpJSONObject = dataJSONObject.getJSONObject(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY);

	                for (int i = 16; i <= 30; i++) {
	                    if (tpJSONObject.has("" + i)) {
	                        temps.add(i);
	                    }
	                }

	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }


	        Collections.sort(temps);

	        return temps;

	    }

	    public boolean excuteForTestMode1(Context mcontext, String ir_header, String data, int tempreture) {

	        return true;
	    }

	    /**
	     * Completion hook stored in a callback-only queue entry; onSuccess runs on the Handler's
	     * thread when that entry reaches the front.
	     */
	    public interface RuleRemoterCodeExecutorResult {
	        void onSuccess();
	    }
}
