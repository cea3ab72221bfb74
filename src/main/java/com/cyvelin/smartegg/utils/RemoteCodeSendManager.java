/*
 * Sends infrared codes through the running AIBLEService, either once or as a continuous run, and
 * keeps the database's egg code ids in step with what is loaded onto the device. A code that
 * already has an egg code id is run directly. A code without one gets an id from EggIdGenerator:
 * study ids for copied codes, regular ids otherwise, skipping ids held by scenes and timers. That
 * code is then saved through CodeDBHelp and added to the device before it runs. On another
 * account's shared device, fixed run ids are used instead and the key is re-added each time.
 * Rule-based air conditioner codes are generated by JsUtils.callair, cached in the code table by
 * rule content, and then sent the same way.
 */
package com.cyvelin.smartegg.utils;

import android.content.Context;

import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEUserCallback;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.RuleAirStatus;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.EggIdGenerator;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.RuleAirStatusDBHelp;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * All behaviour lives in static methods, so the instance handed out by getManager carries no state
 * of its own.
 */
public class RemoteCodeSendManager {

    private static final String TAG = "RemoteCodeSendManager";
    /**
     * Fixed run id for learned (copied) codes in test sends and on another account's shared
     * device; it reaches the service as the string "10000".
     */
    private static final int IR_RUN_ID_LEARN_CODE_TEST = 10000;
    /**
     * Fixed run id for official (non-copied) codes in the same situations; it reaches the service
     * as "0".
     */
    private static final int IR_RUN_ID_OFFICIAL_CODE_TEST = 0;

    public static RemoteCodeSendManager remotecodeSendManager;

    public static RemoteCodeSendManager getManager() {

        // Created on the first call and reused afterwards.
        if (remotecodeSendManager == null) {
            remotecodeSendManager = new RemoteCodeSendManager();
        }
        return remotecodeSendManager;
    }


    /**
     * Continuous counterpart of sendUserLearnIrCode: a code that carries a test egg code id runs
     * under that id without any database change, and any other code goes through
     * sendIrCodeContinues and its egg id handling.
     */
    public static void sendUserLearnIrCodeContinues(Code code, AIBLEUserCallback remoteCodeEventCallback) {
        if (AIBLEService.instance == null) {
            return;
        }
        if (code == null) {
            return;
        }

        //如果是测试用的码会有测试蛋Id
        Integer testEggCodeId = code.getTestEggCodeId();
        if (testEggCodeId == null) {
            sendIrCodeContinues(code, remoteCodeEventCallback);

        } else {

            doSendIrCodeContinues(testEggCodeId + "", code.getKey_value(), remoteCodeEventCallback);

        }

    }


    /**
     * Always uses run id "0", even for copied codes, and does not call addIrCode before running,
     * unlike sendTestIrCode(Code, ...).
     */
    public static void sendTestIrCodeContinues(Code code, AIBLEUserCallback remoteCodeEventCallback) {
        if (AIBLEService.instance == null) {
            return;
        }
        if (code == null) {
            return;
        }

        String key_value = code.getKey_value();
        // Every continuous sender in this class passes the same value 4 to runIrCodeContinues.
        AIBLEService.instance.runIrCodeContinues(IR_RUN_ID_OFFICIAL_CODE_TEST + "", key_value, 4, remoteCodeEventCallback);

    }


    /**
     * Continuous version of sendIrCode with the same egg id rules; only the final call differs,
     * using runIrCodeContinues instead of runIrCode.
     */
    public static void sendIrCodeContinues(Code code, AIBLEUserCallback remoteCodeEventCallback) {
        if (AIBLEService.instance == null) {
            return;
        }
        if (code == null) {
            return;
        }
        Integer egg_code_id = code.getEgg_code_id();
        String key_value = code.getKey_value();

        if (AIBLEService.instance.isOthersPublicDevice()) {
        /*当共享者使用公告设备的时候,使用固定的蛋Id(官方码是0, 自学习码是IR_RUN_ID_LEARN_CODE_TEST),
              告诉IsOthersPublicDevice == true(共享者设备的sertvice), 这样就不会去调用库里让蛋跑码的方法
              库里让蛋跑码的方法,键码是存的该设备上的该账户下的所有码,
              当共享者使用公告设备的时候, 存数据的这个账户不是同一个账户
             */
            Integer testEggCodeId = !code.isCopyCode() ? IR_RUN_ID_OFFICIAL_CODE_TEST : IR_RUN_ID_LEARN_CODE_TEST;

            doAddAndSendCodeContinuesBy(testEggCodeId + "", key_value, remoteCodeEventCallback);


        } else {
            // With no egg id yet, the code has not been given a place on the device, so an id is
            // allocated and saved, and the key is added before it runs.
            if (egg_code_id == null) {
                Integer eggDBCodeId;
                if (code.isCopyCode()) {
                    // Copied codes draw from the study id range; ids already used by scenes and
                    // timers are passed in so they are skipped.
                    eggDBCodeId = EggIdGenerator.getInstance().getAvailableStudyId(AppTool.getAllSceneAndTimerEggId());

                } else {
                    eggDBCodeId = EggIdGenerator.getInstance().getAvailableId(
                            AIBLEService.instance.isNewEgg(), AppTool.getAllSceneAndTimerEggId());

                }

                // The id is set on the caller's object first, so that object carries it even if
                // the stored record replaces it below.
                code.setEgg_code_id(eggDBCodeId);/* 给码分配蛋id,保存码 ,更新库 */

                //若库里已有同码Id同遥控器的记录,则把新分配的蛋Id更新到该记录上
                Code byCodeIDAndUserRemoterID = CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext()).getByCodeIDAndUserRemoterID(code.getCode_id(),code.getUser_remoter_id());
                if(byCodeIDAndUserRemoterID != null){
                    // Switching to the stored record means the update keeps that record's other
                    // fields; key_value was read before the switch, so the caller's key is still
                    // the one sent.
                    code = byCodeIDAndUserRemoterID;
                }
                // Set again because code may now point at the stored record, which does not yet
                // hold the new id.
                code.setEgg_code_id(eggDBCodeId);
                CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext()).updateCode(code);

                doAddAndSendCodeContinuesBy(eggDBCodeId + "", key_value, remoteCodeEventCallback);
            } else {
                // A code that already has an egg id is run under that id without being added
                // again.
                doSendIrCodeContinues(egg_code_id + "", key_value, remoteCodeEventCallback);

            }
        }

    }

    /**
     * Unlike doSendIrCodeContinuesBy, this does not check AIBLEService.instance; both callers in
     * this class check it before calling.
     */
    private static void doSendIrCodeContinues(String eggId, String irCode, AIBLEUserCallback remoteCodeEventCallback) {
        AIBLEService.instance.runIrCodeContinues(eggId + "", irCode, 4, remoteCodeEventCallback);

    }


    /**
     * Stops the service's current continuous run; does nothing if the service is not running.
     */
    public static void stopSendIrCodeContinues() {
        if (AIBLEService.instance == null) {
            return;
        }
        AIBLEService.instance.stopRunIrCodeContinues();
    }



    /**
     * 测试规则空调
     *  @param ruleAirStatus
     * @param irHeader
     * @param airKey
     * @param remoteCodeEventCallback
     */
    public static void sendTestRuleAirconIrCode(RuleAirStatus ruleAirStatus, String irHeader, String airKey, AIBLEUserCallback remoteCodeEventCallback) {

        if (AIBLEService.instance == null) {
            return;
        }

        if (ruleAirStatus == null) {
            return;
        }


        // callair builds the key body from the rule state and delivers it later through
        // onResultCode, so the code is only sent once that callback fires.
        JsUtils.getUtils(AIBLEService.instance.getApplicationContext()).callair(
                airKey, ruleAirStatus.getPower(), ruleAirStatus.getModel(), ruleAirStatus.getOthers(),
                ruleAirStatus.getWindlespeed(), ruleAirStatus.getTemperature(), new FinishIrCode() {
                    @Override
                    public void onResultCode(String resultCode) {
                        super.onResultCode(resultCode);

                        // The full key is irHeader followed by the generated body; it is sent as
                        // an official test under run id "0", and the caller's callback is replaced
                        // by null.
                        sendTestIrCode(IR_RUN_ID_OFFICIAL_CODE_TEST + "", irHeader + resultCode, null);

                    }

                }
        );

    }

    /**
     * 发送规则空调码
     * ruleAirStatus 空调规则状态对象
     * remoterId 码所属遥控器id
     * userRemoterId
     * irHeader 码头
     * remoteCodeEventCallback 回调
     */
    public static void sendRuleAirconIrCode(final RuleAirStatus ruleAirStatus, Long userRemoteId, Long remoterId, final String irHeader, final String airKey, final AIBLEUserCallback remoteCodeEventCallback) {

        if (AIBLEService.instance == null) {
            return;
        }

        if (ruleAirStatus == null) {
            return;
        }


        // The rule content string stands for this air state; together with the remoter id it finds
        // a code generated earlier, so the same state is not generated again.
        final String rule_code_content = RuleAirStatusDBHelp.getRuleContent(ruleAirStatus);

        CodeDBHelp codeDBHelp = CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext());
        // The lookup uses the remoter id stored on ruleAirStatus, while a newly built code below
        // is saved with the remoterId parameter.
        Code ruleCode = codeDBHelp.getRuleCode(rule_code_content, ruleAirStatus.getRemoter_id() + "");

        if (ruleCode == null) {

            JsUtils.getUtils(AIBLEService.instance.getApplicationContext()).callair(
                    airKey, ruleAirStatus.getPower(), ruleAirStatus.getModel(), ruleAirStatus.getOthers(),
                    ruleAirStatus.getWindlespeed(), ruleAirStatus.getTemperature(), new FinishIrCode() {
                        @Override
                        public void onResultCode(String resultCode) {
                            super.onResultCode(resultCode);

                            // Checked again because the callback runs later, when the service may
                            // have stopped.
                            if (AIBLEService.instance != null) {

                                String ruleAirKey = irHeader + resultCode;
                                Code code = new Code();
                                code.setRemoter_id(remoterId);
                                code.setUser_remoter_id(userRemoteId);
                                code.setEn_name(rule_code_content);
                                code.setIs_copy(false);
                                code.setKey_value(ruleAirKey);

                                // Because the id is set here, sendIrCode takes its has-id branch
                                // and runs the key with runIrCode without calling addIrCode,
                                // except on another account's shared device.
                                code.setEgg_code_id(EggIdGenerator.getInstance().
                                        getAvailableId(AIBLEService.instance.isNewEgg(), AppTool.getAllSceneAndTimerEggId()));

                                /* 更新库 */
                                CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext()).updateCode(code);
                                // The caller's callback is not passed on; the send reports to
                                // null.
                                sendIrCode(code, null);

                                // Integer.parseInt throws NumberFormatException unless the
                                // temperature string is a whole number; for example, "26" is
                                // recorded as 26.
                                RecordUtil.recodingRemoterCode(userRemoteId, Integer.parseInt(ruleAirStatus.getTemperature()));

                            }
                        }

                    }
            );

        } else {
            String key_value = ruleCode.getKey_value();
            Integer egg_code_id = ruleCode.getEgg_code_id();

            // A cached rule code without an egg id is given one and saved before it is sent.
            if (egg_code_id == null) {

                ruleCode.setEgg_code_id(EggIdGenerator.getInstance().
                        getAvailableId(AIBLEService.instance.isNewEgg(), AppTool.getAllSceneAndTimerEggId()));


                /* 更新库 */
                CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext()).updateCode(ruleCode);
            }
            // The cached code is sent with a null callback, as in the generated branch, and the
            // temperature is recorded the same way.
            sendIrCode(ruleCode, null);
            RecordUtil.recodingRemoterCode(userRemoteId, Integer.parseInt(ruleAirStatus.getTemperature()));
        }


    }


    /**
     * Runs a learned key under the fixed run id "10000", adding it to the device first through
     * sendTestIrCode.
     */
    public static void sendTestLearnedIrCode(String irCode, AIBLEUserCallback remoteCodeEventCallback) {
        Integer eggId = IR_RUN_ID_LEARN_CODE_TEST;

        if (AIBLEService.instance == null) {
            return;
        }
        if (irCode == null) {
            return;
        }
        sendTestIrCode(eggId + "", irCode, remoteCodeEventCallback);

    }


    /**
     * Runs an official key under the fixed run id "0", adding it to the device first.
     */
    public static void sendTestIrCode(String irCode, AIBLEUserCallback remoteCodeEventCallback) {
        String irRunId = IR_RUN_ID_OFFICIAL_CODE_TEST + "";

        if (AIBLEService.instance == null) {
            return;
        }
        if (irCode == null) {
            return;
        }
        sendTestIrCode(irRunId, irCode, remoteCodeEventCallback);

    }



    /**
     * Chooses the test run id from the code type: copied codes use "10000", others use "0".
     * Nothing is written to the database.
     */
    public static void sendTestIrCode(Code code, AIBLEUserCallback remoteCodeEventCallback) {

        if (AIBLEService.instance == null) {
            return;
        }
        if (code == null) {
            return;
        }

        String key_value = code.getKey_value();

        if (code.isCopyCode()) {
            sendTestLearnedIrCode(key_value, remoteCodeEventCallback);
        } else {
            sendTestIrCode(key_value, remoteCodeEventCallback);

        }
    }

    /**
     *测试码
     * @param irCodeRunId
     * @param irCode
     * @param remoteCodeEventCallback
     */
    public static void sendTestIrCode(String irCodeRunId, String irCode, AIBLEUserCallback remoteCodeEventCallback) {
        if (AIBLEService.instance == null) {
            return;
        }
        if (irCodeRunId == null) {
            return;
        }
        if (irCode == null) {
            return;
        }
        Logger.t(TAG).i("Send test ir code:" + irCodeRunId + " | " + irCode);

        doAddAndSendCodeBy(irCodeRunId, irCode, remoteCodeEventCallback);

    }


    /**
     * Single-send counterpart of sendUserLearnIrCodeContinues; code must not be null, because
     * getTestEggCodeId is called before any check.
     */
    public static void sendUserLearnIrCode(Code code, AIBLEUserCallback ircallback) {

        //如果是测试用的码会有测试蛋Id
        Integer testEggCodeId = code.getTestEggCodeId();
        if (testEggCodeId == null) {
            sendIrCode(code, ircallback);

        } else {

            // Runs under the test id without adding the key first.
            doSendIrCodeBy(testEggCodeId + "", code.getKey_value(), ircallback);

        }

    }



    /**
     * Single-send path used by rule air codes and ordinary codes, with the same egg id rules as
     * sendIrCodeContinues but finishing with runIrCode.
     */
    public static void sendIrCode(Code code, AIBLEUserCallback remoteCodeEventCallback) {
        if (AIBLEService.instance == null) {
            return;
        }
        if (code == null) {
            return;
        }
        Logger.t(TAG).i("Send ir code:" + code);
        Integer egg_code_id = code.getEgg_code_id();
        String key_value = code.getKey_value();

        if (AIBLEService.instance.isOthersPublicDevice()) {
       /* 共享者使用公告设备的时候，使用固定的蛋Id（官方码是0，自学习码是IR_RUN_ID_LEARN_CODE_TEST）,
              告诉IsOthersPublicDevice == true（共享者设备的sertvice）,这样就不会去调用库里让蛋跑码的方法
              库里让蛋跑码的方法，键码是存的该设备上的该账户下的所有码，
              当共享者使用公告设备的时候 ，存数据的这个账户不是同一个账户
             */
            Integer testEggCodeId = !code.isCopyCode() ? IR_RUN_ID_OFFICIAL_CODE_TEST : IR_RUN_ID_LEARN_CODE_TEST;

            // Fixed run id chosen from the code type, as in the continuous version: "0" for
            // official codes, "10000" for copied ones.
            doAddAndSendCodeBy(testEggCodeId + "", key_value, remoteCodeEventCallback);


        } else {
            if (egg_code_id == null) {
                Integer eggDBCodeId;
                if (code.isCopyCode()) {
                    eggDBCodeId = EggIdGenerator.getInstance().getAvailableStudyId(AppTool.getAllSceneAndTimerEggId());

                } else {
                    eggDBCodeId = EggIdGenerator.getInstance().getAvailableId(
                            AIBLEService.instance.isNewEgg(), AppTool.getAllSceneAndTimerEggId());

                }
                code.setEgg_code_id(eggDBCodeId);/* 给码分配蛋id,保存码 ,更新库 */

                //若库里已有同码Id同遥控器的记录,则把新分配的蛋Id更新到该记录上
                Code byCodeIDAndUserRemoterID = CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext()).getByCodeIDAndUserRemoterID(code.getCode_id(),code.getUser_remoter_id());
                if(byCodeIDAndUserRemoterID != null){
                    code = byCodeIDAndUserRemoterID;
                }
                code.setEgg_code_id(eggDBCodeId);
                CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext()).updateCode(code);

                doAddAndSendCodeBy(eggDBCodeId + "", key_value, remoteCodeEventCallback);
            } else {
                // A code with an existing egg id is run without being added again.
                doSendIrCodeBy(egg_code_id + "", key_value, remoteCodeEventCallback);

            }
        }

    }

    /**
     * Loads a code onto the device without running it, first giving it an egg id and saving it if
     * it has none; a code that already has an id is passed on unchanged.
     */
    public static void addIrCode(Code code) {
        if (AIBLEService.instance == null) {
            return;
        }
        if (code == null) {
            return;
        }

        Logger.t("sander").d("开始添加红外：" + " "+code);

        if (code.getEgg_code_id() == null) {
            if (code.isCopyCode()) {
                code.setEgg_code_id(EggIdGenerator.getInstance().getAvailableStudyId(AppTool.getAllSceneAndTimerEggId()));
                CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext()).updateCode(code);

            } else {
                code.setEgg_code_id(EggIdGenerator.getInstance().getAvailableId(
                        AIBLEService.instance.isNewEgg(), AppTool.getAllSceneAndTimerEggId()));
                CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext()).updateCode(code);

            }
        }
        // The service receives the whole Code object, unlike the run-id-and-key form of addIrCode
        // used by the helpers below.
        AIBLEService.instance.addIrCode(code);

    }
    public static void doSendIrCodeBy(String irCodeRunId, String irCode, AIBLEUserCallback remoteCodeEventCallback) {

        if (AIBLEService.instance == null) {
            return;
        }
        AIBLEService.instance.runIrCode(irCodeRunId, irCode, remoteCodeEventCallback);
    }

    public static void doSendIrCodeContinuesBy(String irCodeRunId, String irCode, AIBLEUserCallback remoteCodeEventCallback) {

        if (AIBLEService.instance == null) {
            return;
        }
        AIBLEService.instance.runIrCodeContinues(irCodeRunId, irCode, 4, remoteCodeEventCallback);
    }


    /**
     * Adds the key under the run id and then runs it once; the add comes first so the run id
     * refers to this key when it runs.
     */
    public static void doAddAndSendCodeBy(String irCodeRunId, String irCode, AIBLEUserCallback remoteCodeEventCallback) {
        if (AIBLEService.instance == null) {
            return;
        }

        AIBLEService.instance.addIrCode(irCodeRunId, irCode);
        doSendIrCodeBy(irCodeRunId, irCode, remoteCodeEventCallback);

    }
    /**
     * Same add-then-run order as doAddAndSendCodeBy, but the run is continuous.
     */
    public static void doAddAndSendCodeContinuesBy(String irCodeRunId, String irCode, AIBLEUserCallback remoteCodeEventCallback) {
        if (AIBLEService.instance == null) {
            return;
        }

        AIBLEService.instance.addIrCode(irCodeRunId, irCode);
        doSendIrCodeContinuesBy(irCodeRunId, irCode, remoteCodeEventCallback);

    }


    /**
     * Stores the key under the run id without running it.
     */
    public static void doAddCodeIrBy(String irCodeRunId, String irCode, AIBLEUserCallback remoteCodeEventCallback) {
        if (AIBLEService.instance == null) {
            return;
        }
        AIBLEService.instance.addIrCode(irCodeRunId, irCode);

    }


    /**
     * Builds a new virtual power-off code from Code.CodeBuilder on each call.
     */
    public static Code getVirtualPowerOffKey(){
       return  Code.CodeBuilder.virtualPowerOffCodeBuilder().build();
    }

    /**
     * Builds a new virtual eco code on each call, in the same way.
     */
    public static Code getVirtualEcoKey(){
       return  Code.CodeBuilder.virtualEcoCodeBuilder().build();
    }


    // delete the remoter and its codes locally, releasing the codes' egg ids
    public static void deleteRemoteAtLocalByRemoterId(Context context, long remoterId) {
        RemoterDBHelp.getHelp(context).deleteRemoterByID(remoterId);
        // deleteByRemoterId returns the deleted codes so their egg ids can be released; a null
        // list leaves nothing to release.
        List<Code> codes = CodeDBHelp.gethelp(context).deleteByRemoterId(remoterId);
        if (codes != null) {
            for (Code code : codes) {
                // A code that never got an egg id holds nothing to release.
                if (code.getEgg_code_id() != null) {
                    EggIdGenerator.getInstance().removeCodeRunEggId(code.getEgg_code_id());
                }
            }
        }
    }


}
