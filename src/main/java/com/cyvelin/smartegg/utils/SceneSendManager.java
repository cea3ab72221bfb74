/*
 * Turns a stored scene, a JSON array of key presses on remoters, into the hex scene key that
 * AIBLEService sends to the egg, runs the scene, and records the on/off and temperature state the
 * scene leaves behind in local storage. If running fails, sendSceneAgainWithAllProcess first
 * executes the air-con rule code tasks. syncSceneToSmartEgg then queues the needed IR codes
 * through RemoteCodeSendManager and re-adds the scene after a 2-second wait, and its callback runs
 * the scene once more. All methods share the static application context SceneContext and the echo
 * temperature in temp. CreateSceneDataWithJsonInfo is the one encoder used both for running and
 * for adding scenes. Entries with code_base_type "2" are handled as air-con rule remoters, and
 * remoters whose device id is 4 get extra handling for negative code ids.
 */
package com.cyvelin.smartegg.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.bluetooth.CrcUtils;
import com.cyvelin.smartegg.bluetooth.EchoUtils;
import com.cyvelin.smartegg.bluetooth.TranslateUtil;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEUserCallback;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.RuleAirStatus;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.RuleAirStatusDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.temperature.SDtemperatureManager;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as one process-wide instance through getManager; the context it works with is static, so
 * every instance shares it.
 */
public class SceneSendManager {

    private static String TAG = "SceneSendManager";

    /**
     * Application context used by every DB helper and LocalConstant call; each constructor call
     * replaces it, and getApplicationContext keeps it from holding on to an activity.
     */
    private static Context SceneContext;

    public static int ecoTempreture = 25;

    public SceneSendManager(Context context) {
        SceneContext = context.getApplicationContext();
    }

    public static SceneSendManager ssm;

    /**
     * Creates the instance on the first call only; contexts passed on later calls are ignored.
     */
    public static SceneSendManager getManager(Context context) {
        if (ssm == null) {
            ssm = new SceneSendManager(context);
        }
        return ssm;

    }

    /**
     * Echo temperature given to CreateSceneDataWithJsonInfo and EchoUtils.getEchoCode when a
     * device-4 power-off key or code -111 is replaced by an echo code; it stays 0 until
     * setEchoTemp is called.
     */
    int temp;

    public void setEchoTemp(int temp) {
        this.temp = temp;
    }

    /**
     * Scene last handed to a sendRunScenedWithScene overload; onlySendRunSceneWithScene clears it.
     */
    private Scene currentScene = null;

    /**
     * runScene answers asynchronously, so updateRemoterState runs as soon as the request is sent,
     * without waiting for the result. On failure the scene's codes are synced to the egg again and
     * the scene is run once more, with no further retry.
     */
    public void sendRunScenedWithScene(Scene scene) {
        if (scene == null) {
            return;
        }
        // Stored as the current scene. A later call replaces it, and onlySendRunSceneWithScene
        // sets it back to null; the retry resends the scene passed in here.
        currentScene = scene;
        // The egg knows the scene by run_scene_id, while the key is encoded from the local scene
        // content by getsceneKey.
        String runSceneId = scene.getRun_scene_id().toString();
        String sceneKey = getsceneKey(scene);
        AIBLEService.instance.runScene(runSceneId, sceneKey, new AIBLEUserCallback() {
            @Override
            public void onResult(boolean success, HashMap resultCode) {
                if (!success) {
                    // onSucess is reached only after the rule code tasks report success and
                    // syncSceneToSmartEgg has added the scene again, so a failure in that path
                    // ends without a second run.
                    sendSceneAgainWithAllProcess(scene, new SyncSceneResultCallback() {
                        @Override
                        public void onSucess() {
                            onlySendRunSceneWithScene(scene);
                        }
                    });
                }
            }
        });

        updateRemoterState(scene);
    }

    /**
     * Walks every scene entry and stores the status each one leaves: air-con rule remoters in
     * RuleAirStatus and LocalConstant, device-4 remoters in LocalConstant, others through
     * recordNonAirconState. Entries whose relation_remoter_id matches no stored remoter are
     * skipped. Only JSONException is caught, so a non-numeric code_base_id throws out of this
     * method.
     */
    public void updateRemoterState(Scene scene) {

        String media = scene.getContent();
        JSONArray content = null;

        try {
            content = new JSONArray(media);
            for (int s = 0; s < content.length(); s++) {
                JSONObject tempObj = content.optJSONObject(s);

                String code_base_type = tempObj.optString("code_base_type");
                String code_base_id = tempObj.optString("code_base_id");
                long relatedRemoterID = tempObj.optLong("relation_remoter_id");

                // optLong gives 0 when relation_remoter_id is missing, and that id is then looked
                // up like any other.
                Remoter needUpdateRemoter = RemoterDBHelp.getHelp(SceneContext).getWithUserRemoterId(relatedRemoterID + "");

                if (needUpdateRemoter != null) {
                    String remoterID = needUpdateRemoter.getRemoter_id() + "";

                    // Type "2" entries hold the action in code_base_id: "100" means power off, "0"
                    // means the eco temperature from SDtemperatureManager, and any other value is
                    // the target temperature itself, e.g. "26" stores power on at 26.
                    if ("2".equals(code_base_type)) {
                        //如果是空调遥控器
                        RuleAirStatus ruleAirStatus = RuleAirStatusDBHelp.getDBHelp(SceneContext).getRuleStatusByRemoterID(remoterID);

                        // A remoter seen for the first time gets a new status row;
                        // updateRuleStatus stores it in both cases.
                        if (ruleAirStatus == null) {
                            ruleAirStatus = new RuleAirStatus();
                            ruleAirStatus.setRemoter_id(remoterID);
                        }

                        if ("100".equals(code_base_id)) {
                            //如果是关
                            ruleAirStatus.setPower("off");
                            // Off stores temperature 0 in LocalConstant but leaves the temperature
                            // held in RuleAirStatus unchanged.
                            updateTemperatureAndStatus(needUpdateRemoter.getId(), "off", 0);
                        } else {
                            int temperature;
                            if ("0".equals(code_base_id)) {
                                temperature = SDtemperatureManager.getManager(SceneContext).getEcoTemperature();
                            } else {
                                temperature = Integer.parseInt(code_base_id);
                            }
                            ruleAirStatus.setTemperature(temperature + "");
                            updateTemperatureAndStatus(needUpdateRemoter.getId(), "on", temperature);
                        }
                        RuleAirStatusDBHelp.getDBHelp(SceneContext).updateRuleStatus(ruleAirStatus);

                    } else {
                        //普通按键
                        int codeID = Integer.parseInt(code_base_id);

                        // A negative code id with no stored code is looked up again by its
                        // absolute value, e.g. -12 falls back to 12.
                        Code keyCode = CodeDBHelp.gethelp(SceneContext).getByCodeIDAndUserRemoterID(codeID, relatedRemoterID);
                        if (keyCode == null && codeID < 0) {
                            keyCode = CodeDBHelp.gethelp(SceneContext).getByCodeIDAndUserRemoterID(codeID * (-1), relatedRemoterID);
                        }
                        if (keyCode != null) {
                            // The device id is resolved from the remoter's icon; device 4 is
                            // tracked like an air-con, with on/off and temperature.
                            long deviceID = DeviceDBHelp.gethelp(SceneContext).getDeviceIDByIcon(needUpdateRemoter.getIcon());
                            short codeGroup = keyCode.getCode_group();
                            short codeOrder = keyCode.getCode_order();

                            if (deviceID == 4L) {
                                // Here group 1, order 0 counts as power off and every other key
                                // counts as on.
                                if (codeGroup == 1 && codeOrder == 0) {
                                    //如果这个指令是关
                                    updateTemperatureAndStatus(needUpdateRemoter.getId(), "off", 0);
                                } else {
                                    //如果这个指令是开

                                    int temperature = 0;
                                    String name = keyCode.getEn_name();

                                    // The temperature is the middle part of an en_name with
                                    // exactly three '-'-separated parts, e.g. "a-26-b" gives 26;
                                    // other names store 0, and a non-numeric middle part throws.
                                    String[] nameArray = name.split("-");

                                    if (nameArray.length == 3) {
                                        //从名字中获取到温度
                                        temperature = Integer.parseInt(nameArray[1]);
                                    }

                                    updateTemperatureAndStatus(needUpdateRemoter.getId(), "on", temperature);
                                }
                            } else {
                                //如果不是空调遥控器
                                //其他的遥控器，音量减，音量加，开关机
                                recordNonAirconState(needUpdateRemoter, keyCode);
                            }
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //如果设备是空调遥控器，就把switch和temperature存起来
    }

    public void recordNonAirconState(Remoter remoter, Code code) {
        // Codes are loaded by the remoter's primary key (getId), not by the user remoter id used
        // by the scene entries.
        List<Code> currentCodeSet = CodeDBHelp.gethelp(SceneContext).getAllCodesWithRemoterPk(remoter.getId() + "");

        //音乐音量减小 音量增大的code对象
        for (Code temp : currentCodeSet) {
            // Caches this remoter's volume keys in static RunConstant fields; if several codes
            // share a name, the last one in the list wins, and a remoter without them leaves the
            // earlier values in place.
            if (temp.getEn_name().equals("VOL-")) {
                RunConstant.voiceDownCode = temp;
            } else if (temp.getEn_name().equals("VOL+")) {
                RunConstant.voiceUpCode = temp;
            }
        }

        //判断这个遥控器是否有关机操作
        boolean isHaveOnOffKeys = CodeDBHelp.gethelp(SceneContext).hasPowerOnAndOffCode(currentCodeSet);
        // Status is recorded only for remoters that have power on and off codes, and only for
        // group-1 keys: order 1 stores "off", order 0 stores "on", and any other order changes
        // nothing.
        if (isHaveOnOffKeys) {
            //如果可以设置开关机
            //是否是系列按键
            short codeGroup = code.getCode_group();
            if (codeGroup == 1) {
                //如果是系列键
                //查看是不是关机键
                short codeOrder = code.getCode_order();
                if (codeOrder == 1) {
                    //如果是关机键
                    LocalConstant.getInstance(SceneContext).setLastRemoteStatus("off", remoter.getId() + "status");
                } else if (codeOrder == 0) {
                    //如果不是关机键
                    LocalConstant.getInstance(SceneContext).setLastRemoteStatus("on", remoter.getId() + "status");
                }
            }
        }
    }

    /**
     * Both values go under keys built from the remoter primary key: status under id + "status",
     * temperature under the bare id.
     */
    private void updateTemperatureAndStatus(long recordRemoterID, String status, int temperature) {
        LocalConstant.getInstance(SceneContext).setLastRemoteStatus(status, recordRemoterID + "status");
        LocalConstant.getInstance(SceneContext).setLastAriconTempreture(temperature, recordRemoterID + "");
    }

    /**
     * 启动场景
     *
     * @param scene
     */
    public void sendRunScenedWithScene(Scene scene, AIBLEUserCallback callback) {
        if (scene == null) {
            return;
        }
        currentScene = scene;
        String runSceneId = scene.getRun_scene_id().toString();
        String sceneKey = getsceneKey(scene);
        // Unlike the single-argument overload, this passes runScene's success flag and result map
        // on to callback. The callback runs right after the retry is started, so on failure it
        // reports false even if the retry later succeeds.
        AIBLEService.instance.runScene(runSceneId, sceneKey, new AIBLEUserCallback() {
            @Override
            public void onResult(boolean success, HashMap resultCode) {
                if (!success) {
                    sendSceneAgainWithAllProcess(scene, new SyncSceneResultCallback() {
                        @Override
                        public void onSucess() {
                            onlySendRunSceneWithScene(scene);
                        }
                    });
                }
                if (callback != null) {
                    callback.onResult(success, resultCode);
                }
            }
        });

        updateRemoterState(scene);
    }

    /**
     * Runs the scene without a result callback, so a failure here is not retried; the retry path
     * uses this as its last step.
     */
    public void onlySendRunSceneWithScene(Scene scene) {
        if (scene == null) {
            return;
        }
        String runSceneId = scene.getRun_scene_id().toString();
        String sceneKey = getsceneKey(scene);
        AIBLEService.instance.runScene(runSceneId, sceneKey, null);
        currentScene = null;
    }

    /**
     * Returns true when no entry before currentPosition has the same relation_remoter_id, so the
     * full air-con code list is queued only at a remoter's first entry. Example: remoter ids [7,
     * 9, 7] give true at positions 0 and 1 and false at 2. On a JSON error it logs and returns
     * true.
     */
    boolean checkoutisWillAddAllCodeListForAirCode(JSONArray allData, int currentPosition) {
        boolean willGetAllCodeForRemoter = true;
        //是否是该遥控器在场景中的第一个按键
        try {
            JSONObject json = allData.getJSONObject(currentPosition);
            String remoterIDStr = json.getString("relation_remoter_id");
            // Entries at or after currentPosition are passed over; only earlier ones are compared.
            for (int a = 0; a < allData.length(); a++) {
                if (a < currentPosition) {
                    JSONObject temp = allData.getJSONObject(a);
                    if (remoterIDStr.equals(temp.getString("relation_remoter_id"))) {
                        willGetAllCodeForRemoter = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.t("sander").d("sander", "error = " + e.toString());
        }
        return willGetAllCodeForRemoter;
    }

    /**
     * For each distinct remoter-and-code pair, type "2" entries start an asynchronous code fetch
     * for their rule remoter, and negative codes on device-4 remoters get their special codes
     * inserted. The first malformed entry stops the loop, and the error is only logged.
     */
    public void checkRelatedAirconCodes(Scene scene) {
        if (scene == null) {
            return;
        }
        try {
            String media = scene.getContent();
            JSONArray content = new JSONArray(media);
            //查询空调相关
            Set allRemoterID = new HashSet();
            for (int a = 0; a < content.length(); a++) {
                JSONObject recordCode = content.getJSONObject(a);
                String codeID = recordCode.getString("code_base_id");
                String deviceId = recordCode.getString("code_base_type");
                String relation_remoter_id = recordCode.getString("relation_remoter_id");

                // Pairs remoter and code, e.g. remoter 7 with code 26 gives "7*26", so repeated
                // presses of one key are handled once while different keys of one remoter are each
                // handled.
                String staticKey = relation_remoter_id + "*" + codeID;

                if (allRemoterID.contains(staticKey)) {
                    continue;
                } else {
                    allRemoterID.add(staticKey);
                }
                long codeIDNumber = Long.parseLong(codeID);

                //ac中获取空调遥控器操控的码
                if ("2".equals(deviceId)) {
                    Remoter ruleRemoter = RemoterDBHelp.getHelp(SceneContext).getWithUserRemoterId(relation_remoter_id);
                    new RuleRemoterCodeExcuter().getCodesAsyn(SceneContext, ruleRemoter);
                } else {
                    if (RemoterDBHelp.getHelp(SceneContext).getDeviceIdWithRemoterByRemoterID(relation_remoter_id) == 4L) {
                        if (codeIDNumber < 0) {
                            Remoter needUpdateRemoter = RemoterDBHelp.getHelp(SceneContext).getWithUserRemoterId(relation_remoter_id);
                            RemoterDBHelp.getHelp(SceneContext).insertSpecialCodeforAirRemoteControll(needUpdateRemoter, AIBLEService.instance.isNewEgg());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.t("sander_error").e(e.getMessage());
        }
    }

    //针对普通控制方式传输的  空调指令的直接控制然后所有情景内按键的传输 情景无需组包
    public void sendSceneAgainWithAllProcess(Scene scene, SyncSceneResultCallback callback) {
        if (scene == null) {
            return;
        }
        try {
            String media = scene.getContent();
            JSONArray content = new JSONArray(media);
            // Rule code tasks for every type "2" remoter are gathered first and run together; only
            // when the executor reports success is the scene synced to the egg. Entries of other
            // types are left to syncSceneToSmartEgg. If parsing fails, the error is logged and
            // callback never runs.
            RuleRemoterCodeExcuter ruleRemoterCodeExcuter = new RuleRemoterCodeExcuter();
            ruleRemoterCodeExcuter.beforeCodeGeneratedTask();
            //空调遥控器放入的集合
            Set allRemoterID = new HashSet();
            for (int a = 0; a < content.length(); a++) {
                JSONObject json = content.getJSONObject(a);
                String deviceId = json.getString("code_base_type");
                String remoterIDStr = json.getString("relation_remoter_id");
                Log.d(RuleRemoterCodeExcuter.class.getSimpleName(), "场景检查按键：" + json);
                //ac中获取
                if ("2".equals(deviceId)) {
                    String currentRemoterIDStr = remoterIDStr + "";
                    // Deduplication here is by remoter id alone, because generateCodeTasks works
                    // on the whole remoter whatever key the entry holds.
                    if (allRemoterID.size() == 0 || !allRemoterID.contains(currentRemoterIDStr)) {
                        //需要执行该操作
                        allRemoterID.add(currentRemoterIDStr);
                    } else {
                        Log.d(RuleRemoterCodeExcuter.class.getSimpleName(), "重复按键");
                        //如果集合中已存在则跳过
                        continue;
                    }
                    Remoter ruleRemoter = RemoterDBHelp.getHelp(SceneContext).getWithUserRemoterId(remoterIDStr);
                    List result = ruleRemoterCodeExcuter.generateCodeTasks(ruleRemoter);
                    Log.d(RuleRemoterCodeExcuter.class.getSimpleName(), "重复按键" + ruleRemoter.getRemoter_id() + "  |  " + result + "\n, taskExcutor:" + ruleRemoterCodeExcuter);
                    ruleRemoterCodeExcuter.appendCodeTasks(result);
                }
            }
            ruleRemoterCodeExcuter.excuteCodeTasks(new RuleRemoterCodeExcuter.RuleRemoterCodeExecutorResult() {
                @Override
                public void onSuccess() {
                    syncSceneToSmartEgg(scene, callback);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Queues every IR code the scene needs through RemoteCodeSendManager.addIrCode. Then, on a
     * background thread, it waits 2 s, builds the scene key and adds the scene to the egg under
     * its run_scene_id before calling callback. Each remoter-and-code pair is queued only once.
     */
    private void syncSceneToSmartEgg(Scene scene, SyncSceneResultCallback callback) {
        if (scene == null) {
            return;
        }
        //是否为新系统的蛋
        boolean isNewEgg = false;

        try {
            // The firmware version is read as a plain integer: "132" or higher counts as new, e.g.
            // "131" gives false, and an empty or non-numeric string leaves false. This flag feeds
            // only the EcoUtils calls; the other branches ask AIBLEService.isNewEgg() instead.
            String versionStr = AIBLEService.instance.getFirmwareVersion();
            if (!TextUtils.isEmpty(versionStr)) {
                int version = Integer.parseInt(versionStr);

                if (version >= 132) {
                    isNewEgg = true;
                }
            }
        } catch (Exception e) {

        }


        // Parsed outside the try, so a non-numeric run_scene_id throws to the caller before
        // anything is queued.
        final int sceneid = Integer.parseInt(scene.getRun_scene_id().toString());
        final boolean finalIsNewEgg = isNewEgg;

        String media = scene.getContent();
        final JSONArray content;

        try {
            content = new JSONArray(media);
            JSONArray airRemoterPowerLists = new JSONArray();
            //空调遥控器放入的集合
            Set allRemoterID = new HashSet();
            for (int a = 0; a < content.length(); a++) {
                JSONObject json = content.getJSONObject(a);
                String codeID = json.getString("code_base_id");
                String deviceId = json.getString("code_base_type");
                String remoterIDStr = json.getString("relation_remoter_id");

                String staticKey = remoterIDStr + "*" + codeID;
                //判断是否有谁重复了，如果重复了直接跳过
                if (allRemoterID.size() == 0 || !allRemoterID.contains(staticKey)) {
                    //需要执行该操作
                    allRemoterID.add(staticKey);
                } else {
                    //如果集合中已存在则跳过
                    continue;
                }
                long codeIDNumber = Long.parseLong(codeID);

                //ac中获取
                if ("2".equals(deviceId)) {
                    // For type "2", 100 picks the power code, 0 the eco code and a positive value
                    // the code for that temperature; the eco and temperature cases first refresh
                    // the eco codes on the egg and locally. A negative value leaves keyCode null,
                    // which is still passed to addIrCode.
                    Remoter ruleRemoter = RemoterDBHelp.getHelp(SceneContext).getWithUserRemoterId(remoterIDStr);
                    Code keyCode = null;
                    if (codeIDNumber == 100L) {
                        keyCode = CodeDBHelp.gethelp(SceneContext).getRulePowerCodeWithRemoterPk(ruleRemoter.getId() + "");
                    } else if (codeIDNumber == 0L) {
                        EcoUtils.getInstance().updateTemperatureCodesInEcoModeToEgg(SceneContext, ruleRemoter, finalIsNewEgg);
                        EcoUtils.getInstance().updateAirconEcoCodes(SceneContext, ruleRemoter);
                        keyCode = CodeDBHelp.gethelp(SceneContext).getRuleEcoCodeWithRemoterPk(ruleRemoter.getId() + "");
                    } else if (codeIDNumber > 0) {
                        EcoUtils.getInstance().updateTemperatureCodesInEcoModeToEgg(SceneContext, ruleRemoter, finalIsNewEgg);
                        EcoUtils.getInstance().updateAirconEcoCodes(SceneContext, ruleRemoter);
                        keyCode = CodeDBHelp.gethelp(SceneContext).getRuleCodeWithRemoterPkAndTempreture(ruleRemoter.getId() + "", codeIDNumber + "");
                    }
                    Logger.t(TAG).d("普通空调按键：添加的按键：" + keyCode);
                    RemoteCodeSendManager.addIrCode(keyCode);
                } else {
                    // Device-4 remoters get the series handling below; codes of any other device
                    // are looked up directly by code id and user remoter id.
                    long deviceID = RemoterDBHelp.getHelp(SceneContext).getDeviceIdWithRemoterByRemoterID(remoterIDStr);
                    if (deviceID == 4L) {
                        if (codeIDNumber < 0) {
                            // Special codes are inserted first, then the code to queue is chosen
                            // in this order: the stored eco-model code, the code derived from the
                            // positive id's name, and last the positive-id code itself.
                            Remoter needUpdateRemoter = RemoterDBHelp.getHelp(SceneContext).getWithUserRemoterId(remoterIDStr);

                            RemoterDBHelp.getHelp(SceneContext).insertSpecialCodeforAirRemoteControll(needUpdateRemoter, AIBLEService.instance.isNewEgg());
                            //查看codeID是否是直接跟随数据
                            Code checkoutCode = CodeDBHelp.gethelp(SceneContext).getEcoModelCode(remoterIDStr, codeID);

                            // On new eggs, when an eco-model or derived code exists, a remoter's
                            // first entry also queues the remoter's whole air-con code list and
                            // inserts the special codes again; the eco-model code is then looked
                            // up again after that insert.
                            if (AIBLEService.instance.isNewEgg()) {
                                //如果是新系统
                                if (checkoutCode != null) {
                                    //查询之前是否已经执行过完整的空调遥控器码
                                    if (checkoutisWillAddAllCodeListForAirCode(content, a)) {
                                        List<Code> subAllCodeListForAirRemoteController = RemoterDBHelp.getHelp(SceneContext).getCodeListForAirRemoteControllbyRemoterID(remoterIDStr);
                                        for (Code temp : subAllCodeListForAirRemoteController) {
                                            RemoteCodeSendManager.addIrCode(temp);
                                        }
                                        //插入特殊的处理开头
                                        RemoterDBHelp.getHelp(SceneContext).insertSpecialCodeforAirRemoteControll(needUpdateRemoter, AIBLEService.instance.isNewEgg());
                                    }
                                    checkoutCode = CodeDBHelp.gethelp(SceneContext).getEcoModelCode(remoterIDStr, codeID);
                                } else {
                                    Code keyCode = CodeDBHelp.gethelp(SceneContext).getByCodeIDAndUserRemoterID(-codeIDNumber, needUpdateRemoter.getUser_remoter_id());

                                    Code special = keyCode == null ? null : RemoterDBHelp.getHelp(SceneContext).getAirModel_TeperatureFromCodeNameWithCode(keyCode);

                                    if (special != null) {
                                        if (checkoutisWillAddAllCodeListForAirCode(content, a)) {
                                            List<Code> subAllCodeListForAirRemoteController = RemoterDBHelp.getHelp(SceneContext).getCodeListForAirRemoteControllbyRemoterID(remoterIDStr);
                                            for (Code temp : subAllCodeListForAirRemoteController) {
                                                RemoteCodeSendManager.addIrCode(temp);
                                            }
                                            //插入特殊的处理开头
                                            RemoterDBHelp.getHelp(SceneContext).insertSpecialCodeforAirRemoteControll(needUpdateRemoter, AIBLEService.instance.isNewEgg());
                                        }
                                        checkoutCode = CodeDBHelp.gethelp(SceneContext).getEcoModelCode(remoterIDStr, codeID);
                                    } else {
                                        // In this fallback the code at the positive id is used,
                                        // but a group-1 order-0 key and the id -111 are both
                                        // replaced by the echo code for the current temp; -111
                                        // gets the echo code even when a code exists at 111.
                                        checkoutCode = CodeDBHelp.gethelp(SceneContext).getByCodeIDAndUserRemoterID(-codeIDNumber, needUpdateRemoter.getUser_remoter_id());
                                        if (checkoutCode != null) {
                                            if (checkoutCode.getCode_group() == 1 && checkoutCode.getCode_order() == 0) {
                                                checkoutCode = EchoUtils.getEchoCode(SceneContext, Long.valueOf(remoterIDStr), temp);
                                            }
                                        }

                                        if (codeIDNumber == -111L) {
                                            checkoutCode = EchoUtils.getEchoCode(SceneContext, Long.valueOf(remoterIDStr), temp);
                                        }
                                    }
                                }
                            } else {
                                // Older eggs skip the eco-model and derived codes and go straight
                                // to the same fallback as above.
                                checkoutCode = CodeDBHelp.gethelp(SceneContext).getByCodeIDAndUserRemoterID(-codeIDNumber, needUpdateRemoter.getUser_remoter_id());
                                if (checkoutCode != null) {
                                    if (checkoutCode.getCode_group() == 1 && checkoutCode.getCode_order() == 0) {
                                        checkoutCode = EchoUtils.getEchoCode(SceneContext, Long.valueOf(remoterIDStr), temp);
                                    }
                                }

                                if (codeIDNumber == -111L) {
                                    checkoutCode = EchoUtils.getEchoCode(SceneContext, Long.valueOf(remoterIDStr), temp);
                                }
                            }
                            // The chosen code is queued even when the lookups found nothing.
                            RemoteCodeSendManager.addIrCode(checkoutCode);
                        } else {
                            //如果只是空调遥控器
                            Code keyCode = CodeDBHelp.gethelp(SceneContext).getByCodeIDAndUserRemoterID(codeIDNumber, Long.parseLong(remoterIDStr));
                            RemoteCodeSendManager.addIrCode(keyCode);
                        }
                    } else {
                        //其他遥控器
                        Code keyCode = CodeDBHelp.gethelp(SceneContext).getByCodeIDAndUserRemoterID(codeIDNumber, Long.parseLong(remoterIDStr));
                        RemoteCodeSendManager.addIrCode(keyCode);
                    }
                }
            }
            //接下来就是发送这个码列表
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The 2-second sleep delays addScene after the IR codes were queued; an
                        // interruption cuts it short and the scene is added anyway.
                        Thread.sleep(2000);
                    } catch (Exception e) {

                    }
                    //根据当前关键信息查找类型
                    String mediaKey = CreateSceneDataWithJsonInfo(SceneContext, content, temp);
                    String sceneIDStr = sceneid + "";
                    // Single-digit ids are zero-padded, e.g. 5 becomes "05"; ids with two or more
                    // digits are unchanged.
                    if (sceneIDStr.length() < 2) {
                        sceneIDStr = "0" + sceneIDStr;
                    }
                    AIBLEService.instance.addScene(sceneIDStr, mediaKey, null);
                    // callback runs whatever addScene does, since addScene is given no callback of
                    // its own.
                    if (callback != null) {
                        callback.onSucess();
                    }
                }
            }.start();
        } catch (Exception e) {
            Logger.t(TAG).e(e, "syncSceneToSmartEgg failed for scene " + sceneid);
        }
    }

    /**
     * Encodes the scene content with CreateSceneDataWithJsonInfo and the current temp; a null
     * scene or content that is not a JSON array gives "".
     */
    public String getsceneKey(Scene scene) {
        if (scene == null) {
            return "";
        }
        String sceneidStr = scene.getId().toString();
        int sceneid = Integer.parseInt(sceneidStr);
        String media = scene.getContent();
        JSONArray content = null;
        try {
            content = new JSONArray(media);
            String mediaKey = CreateSceneDataWithJsonInfo(SceneContext, content, temp);
            return mediaKey;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The zero-padded run_scene_id goes through TranslateUtil.getIntToHex, only the first two hex
     * characters are kept, and their first converted byte is the id byte. New eggs then get the
     * low 8 bits of the scene key's CRC, e.g. a CRC of 0x1A2B adds 0x2B; older eggs get the id
     * byte alone.
     */
    private byte[] getRunSceneIDData(Scene scene) {
        int sceneid = Integer.parseInt(scene.getRun_scene_id().toString());
        String sceneIDStr = sceneid + "";
        if (sceneIDStr.length() < 2) {
            sceneIDStr = "0" + sceneIDStr;
        }
        String sceneKey = getsceneKey(scene);
        int crcForCode = CrcUtils.getCRCForCode(sceneKey);
        String sceneidHex = TranslateUtil.getIntToHex(sceneIDStr);
        sceneidHex = sceneidHex.substring(0, 2);

        byte[] sceneIDData = TranslateUtil.getStringToByte(sceneidHex);

        byte[] resultData;

        //如果是新系统
        if (AIBLEService.instance.isNewEgg()) {
            resultData = new byte[2];
            resultData[0] = sceneIDData[0];
            resultData[1] = (byte) crcForCode;
        } else {
            resultData = new byte[]{sceneIDData[0]};
        }
        return resultData;
    }

    /**
     * 创建传送的情景数据
     *
     * @param content
     * @param temperature
     * @return
     */
    public static String CreateSceneDataWithJsonInfo(Context context, JSONArray content, int temperature) {
        // For each entry in order, the hex of the resolved code's egg_code_id is appended, or
        // nothing when there is no code or egg id, followed by a gap. Codes are looked up mostly
        // as in syncSceneToSmartEgg but without deduplication, so repeated keys appear again. Any
        // exception, such as a missing gap_time, stops the loop and the partial string built so
        // far is returned.
        StringBuffer temp = new StringBuffer();
        try {
            for (int s = 0; s < content.length(); s++) {
                JSONObject tempObj = content.getJSONObject(s);

                String codeID = tempObj.getString("code_base_id");
                String deviceId = tempObj.getString("code_base_type");
                long codeText = Long.parseLong(codeID);

                String remoterID = tempObj.getString("relation_remoter_id");
                long remoterIDNumber = Long.parseLong(remoterID);
                // Type "2" values map 100, 0 and positive values to the power, eco and temperature
                // codes; a negative value appends no code.
                if ("2".equals(deviceId)) {
                    //ac中获取空调遥控器的码
                    Remoter ruleRemoter = RemoterDBHelp.getHelp(context).getWithUserRemoterId(remoterID);
                    Code keyCode = null;
                    if (codeText == 100) {
                        keyCode = CodeDBHelp.gethelp(context).getRulePowerCodeWithRemoterPk(ruleRemoter.getId() + "");
                    } else if (codeText == 0) {
                        keyCode = CodeDBHelp.gethelp(context).getRuleEcoCodeWithRemoterPk(ruleRemoter.getId() + "");
                    } else if (codeText > 0) {
                        keyCode = CodeDBHelp.gethelp(context).getRuleCodeWithRemoterPkAndTempreture(ruleRemoter.getId() + "", codeText + "");
                    }
                    //如果数据库中含有这个code
                    if (keyCode != null) {
                        Logger.t("sander").d("获取执行id " + keyCode.getEgg_code_id());
                        if (keyCode.getEgg_code_id() != null) {
                            String hexStr = TranslateUtil.getIntToHex(keyCode.getEgg_code_id() + "");
                            temp.append(hexStr + "");
                        }
                    }
                } else {
                    long codeID_Long = Long.valueOf(codeID);
                    //如果只是空调遥控器
                    if (RemoterDBHelp.getHelp(context).getDeviceIdWithRemoterByRemoterID(remoterID) == 4L) {
                        //针对系列的特别处理
                        if (codeID_Long < 0) {
                            Code temp2 = CodeDBHelp.gethelp(context).getEcoModelCode(remoterID, codeID);
                            // New eggs prefer the eco-model code. Without one, the code derived
                            // from the positive-id code's name is used, and only when that is
                            // missing does the positive-id code or the echo code serve.
                            if (AIBLEService.instance.isNewEgg()) {
                                //如果是新系统
                                if (temp2 == null) {
                                    Code keyCode = CodeDBHelp.gethelp(context).getByCodeIDAndUserRemoterID(-codeID_Long, remoterIDNumber);
                                    // If no code exists at the positive id, keyCode is null here
                                    // and no special code is looked up.
                                    if (keyCode != null) {
                                        Logger.t("sander").d("这个值 codeID " + keyCode.getCode_id() + " name " + keyCode.getEn_name());
                                    }

                                    Code special = keyCode == null ? null : RemoterDBHelp.getHelp(context).getAirModel_TeperatureFromCodeNameWithCode(keyCode);

                                    temp2 = special;
                                    if (special == null) {
                                        //获取
                                        temp2 = CodeDBHelp.gethelp(context).getByCodeIDAndUserRemoterID(-codeID_Long, remoterIDNumber);
                                        //如果是关机按键
                                        if (temp2 != null) {
                                            if (temp2.getCode_group() == 1 && temp2.getCode_order() == 0) {
                                                temp2 = EchoUtils.getEchoCode(context, Long.valueOf(remoterID), temperature);
                                            }
                                        }

                                        if (codeID_Long == -111L) {
                                            temp2 = EchoUtils.getEchoCode(context, Long.valueOf(remoterID), temperature);
                                        }
                                    }
                                }
                            } else {
                                temp2 = CodeDBHelp.gethelp(context).getByCodeIDAndUserRemoterID(-codeID_Long, remoterIDNumber);
                                //如果是关机按键
                                if (temp2 != null) {
                                    if (temp2.getCode_group() == 1 && temp2.getCode_order() == 0) {
                                        temp2 = EchoUtils.getEchoCode(context, Long.valueOf(remoterID), temperature);
                                    }
                                }

                                if (codeID_Long == -111L) {
                                    temp2 = EchoUtils.getEchoCode(context, Long.valueOf(remoterID), temperature);
                                }
                            }
                            if (temp2 != null && temp2.getEgg_code_id() != null) {
                                String hexStr = TranslateUtil.getIntToHex(temp2.getEgg_code_id() + "");
                                temp.append(hexStr + "");
                            }
                        } else {
                            // Non-negative device-4 codes are used as stored, with no series
                            // handling.
                            Code tempCode = CodeDBHelp.gethelp(context).getByCodeIDAndUserRemoterID(codeID_Long, remoterIDNumber);
                            if (tempCode != null && tempCode.getEgg_code_id() != null) {
                                String hexStr = TranslateUtil.getIntToHex(tempCode.getEgg_code_id() + "");
                                temp.append(hexStr + "");
                            }
                        }
                    } else {
                        //其他遥控器的码
                        Code keyCode = CodeDBHelp.gethelp(context).getByCodeIDAndUserRemoterID(codeID_Long, remoterIDNumber);
                        if (keyCode != null && keyCode.getEgg_code_id() != null) {
                            String hexStr = TranslateUtil.getIntToHex(keyCode.getEgg_code_id() + "");
                            temp.append(hexStr + "");
                        }
                    }
                }
                // The gap after each code comes from the previous entry: the first entry gets
                // getIntToHex("5"), and entry s gets entry s-1's gap_time times 5, e.g. gap_time
                // "3" gives getIntToHex("15"). A gap is appended even when the entry produced no
                // code.
                String gap = "";
                if (s == 0) {
                    gap = TranslateUtil.getIntToHex("5");
                } else {
                    int gaptime = 0;
                    JSONObject lastJson = content.getJSONObject(s - 1);
                    gaptime = Integer.valueOf(lastJson.getString("gap_time"));
                    gap = TranslateUtil.getIntToHex("" + gaptime * 5);
                }
                temp.append(gap);
            }
        } catch (Exception e) {
            Logger.t("sander_error").d(e.toString());
        }
        return temp.toString();
    }

    /**
     * Notified once syncSceneToSmartEgg has called addScene for the scene.
     */
    public interface SyncSceneResultCallback {
        void onSucess();
    }
}
