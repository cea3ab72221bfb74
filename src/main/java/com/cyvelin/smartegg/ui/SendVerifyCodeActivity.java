/*
 * Runs the phone-verification step of sign-up. A button requests an SMS captcha for the mobile
 * number passed in the intent and starts a countdown, and finishing the six-digit field sends the
 * entered code for checking. Network callbacks mostly post numbered messages to mHandler, whose
 * switch takes the next step. The flow is: send code, verify (5), register, then either upload
 * locally stored remotes (11) or finish (12). Finishing saves the session and opens the device
 * connection screen. Registration stores the server token, id and username in RunConstant fields,
 * which jumpNext later copies into LocalConstant.
 */
package com.cyvelin.smartegg.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.cyvelin.smartegg.SendCaptcha.SendCaptchaApiService;
import com.cyvelin.smartegg.SendCaptcha.SendCaptchaModelObject;
import com.cyvelin.smartegg.SendCaptcha.SendCaptchaParamsModel;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.register.RegisterUsersApiService;
import com.cyvelin.smartegg.register.RegisterUsersModelObject;
import com.cyvelin.smartegg.register.RegisterUsersParamsModel;
import com.cyvelin.smartegg.syn_remoter.SynAllRemoterModelObject;
import com.cyvelin.smartegg.syn_remoter.SynAllRemoterParamsModel;
import com.cyvelin.smartegg.syn_remoter.SynCopyRemoterCodeKeyParamsModel;
import com.cyvelin.smartegg.syn_remoter.SynCopyRemoterParamsMode;
import com.cyvelin.smartegg.syn_remoter.SynRemoterApiService;
import com.cyvelin.smartegg.syn_remoter.SynRemoterParamsMode;
import com.cyvelin.smartegg.syn_remoter.SynUserCopyRemoterCodeModelObject;
import com.cyvelin.smartegg.syn_remoter.SynUserCopyRemotersModelObject;
import com.cyvelin.smartegg.syn_remoter.SynUserRemotersModelObject;
import com.cyvelin.smartegg.utils.AppManagerUtil;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.cyvelin.smartegg.verify_captcha.VerifycaptchaApiService;
import com.cyvelin.smartegg.verify_captcha.VerifycaptchaModelObject;
import com.cyvelin.smartegg.verify_captcha.VerifycaptchaParamsModel;
import com.cyvelin.smartegg.view.dslv.VerifyCodeEditText;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mobile and password fields come from the launching intent and are reused by sendCode, the
 * verification request and submitRegister.
 */
public class SendVerifyCodeActivity extends BaseActivity {
    Button btn_send;
    String mobile;
    String password;
    private android.os.Handler mHandler;
    /**
     * Seconds left on the resend countdown; it drops by one per tick and goes back to 360 once it
     * reaches 0.
     */
    int time = 360;
    /**
     * Shared field that holds the code rows of a copy remote, filled both while building the
     * upload and while rewriting ids after it.
     */
    List<Code> codes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify);
        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
        // Both extras are read once here and never re-read, so a changed intent later has no
        // effect.
        mobile = getIntent().getStringExtra("mobile");
        password = getIntent().getStringExtra("password");
        setBack();
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Created without a Looper argument, so it binds to the thread running onCreate (the main
        // thread). The network callbacks therefore change views and dialogs only through the
        // messages sent to it.
        mHandler = new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Messages 1 and 3 do nothing here; on network failure the callbacks
                    // themselves call checkNetWork.
                    case 1:
                        //发验证码成功
                        break;
                    case 2:
                        //发验证码失败
                        showMessageShort(R.string.KeyHTTPResponseCode_41004);
                        break;
                    case 3:
                        //网络异常
                        break;
                    case 4:
                        //倒计时逻辑
                        if (time == 0) {
                            btn_send.setText(R.string.KeyGetCaptchaCode);
                            btn_send.setEnabled(true);
                            time = 360;
                        } else {
                            mHandler.postDelayed(countRunable, 1000);
                        }
                        break;
                    case 5:
                        //验证成功，自动注册
                        submitRegister();
                        break;
                    case 6:
                        //验证失败
                        showResultDialog(getResources().getString(R.string.KeyHTTPResponseCode_41005));
                        break;
                    case 11:
                        //验证成功，注册成功，将用户信息传给服务器，需要保持跟服务器一致
                        SynData2Server();
                        break;
                    // Every path after a successful registration ends here: the direct route, a
                    // sync failure, a sync error or a non-zero sync result.
                    case 12:
                        dismissProgress();
                        dismissDialog();
                        jumpNext();
                        break;
                    case 13:
                        showResultDialog(getResources().getString(R.string.Key_Registion_UnknowFailed));
                        break;
                }

            }
        };
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is asynchronous, so the button is disabled and the countdown starts
                // right away, before any response arrives.
                sendCode();
                btn_send.setEnabled(false);
                mHandler.sendEmptyMessage(4);
            }
        });
        final VerifyCodeEditText edit_verifycode = (VerifyCodeEditText) findViewById(R.id.edit_verifycode);
        // Caps the field at six characters, which matches the length check in the click listener
        // below.
        edit_verifycode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        edit_verifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking clears the field only when it already holds six characters; a partial
                // entry is left alone.
                if (TextUtils.isEmpty(edit_verifycode.getText().toString()) || edit_verifycode.getText().toString().length() < 6) {
                    return;// 在输入的时候点击了输入框
                } else {
                    //在非输入状态时点击重新清空
                    edit_verifycode.setText("");
                }

            }
        });
        edit_verifycode.requestFocus();
        //打开虚拟键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        edit_verifycode.setOnInputFinishListener(new VerifyCodeEditText.OnInputFinishListener() {
            @Override
            public void onInputFinish(String s) {
                if (TextUtils.isEmpty(s)) {
                    showMessageShort(R.string.KeyAccountregistered);
                    return;
                }
                // Sends the typed code with the mobile number, RunConstant.nation_code and the
                // string "0" (0 + "" yields "0").
                VerifycaptchaParamsModel verifycaptchaParamsModel = new VerifycaptchaParamsModel(mobile, s, RunConstant.nation_code, 0 + "");
                VerifycaptchaApiService sendCaptchaApiService = new VerifycaptchaApiService(verifycaptchaParamsModel);
                sendCaptchaApiService.Send(new SDCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mHandler.sendEmptyMessage(3);
                        checkNetWork();
                    }

                    @Override
                    public void onResponse(SDBaseModel bm) {

                        VerifycaptchaModelObject bao = (VerifycaptchaModelObject) bm;
                        // These callbacks treat rescode 0 as success and anything else as failure.
                        if (bao.getRescode() == 0) {
                            mHandler.sendEmptyMessage(5);
                        } else {
                            mHandler.sendEmptyMessage(6);
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies the session values set by submitRegister from RunConstant into LocalConstant and
     * turns on auto-login. It then finishes this activity, so Back does not return to the code
     * screen.
     */
    public void jumpNext() {
        LocalConstant.getInstance(getApplicationContext()).setUserId(RunConstant.user_id);
        LocalConstant.getInstance(getApplicationContext()).setAutoLogin(true);
        LocalConstant.getInstance(getApplicationContext()).setToken(RunConstant.token);
        LocalConstant.getInstance(getApplicationContext()).setUsername(RunConstant.username);
        Intent intent = new Intent(SendVerifyCodeActivity.this, DeviceConnectActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs on mHandler's thread through postDelayed, so it can update the button text directly.
     */
    Runnable countRunable = new Runnable() {
        @Override
        public void run() {
            time--;
            btn_send.setText(time + "S");
            mHandler.sendEmptyMessage(4);
        }
    };

    public void sendCode() {
        // The language sent is taken from AppManagerUtil.defaultLocale().
        SendCaptchaParamsModel sendCaptchaParamsModel = new SendCaptchaParamsModel(mobile, 0 + "", RunConstant.nation_code, AppManagerUtil.defaultLocale().getLanguage());
        SendCaptchaApiService sendCaptchaApiService = new SendCaptchaApiService(sendCaptchaParamsModel);
        sendCaptchaApiService.Send(new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                mHandler.sendEmptyMessage(3);
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel bm) {

                SendCaptchaModelObject bao = (SendCaptchaModelObject) bm;
                if (bao.getRescode() == 0) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued countRunable and pending messages so the countdown stops touching the
        // destroyed views.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void verifyCode() {

    }


    /**
     * Clears the stored recall remote id before registering with the mobile and password from the
     * intent.
     */
    public void submitRegister() {
        LocalConstant.getInstance(this).setRecallRemoteID("");
        RegisterUsersParamsModel registerUsersParamsModel = new RegisterUsersParamsModel(mobile, password, RunConstant.nation_code);
        RegisterUsersApiService registerUsersApiService = new RegisterUsersApiService(registerUsersParamsModel);
        // The mobile number is kept in a final local for the callback, which stores it as
        // RunConstant.username.
        final String finalUserName = mobile;
        registerUsersApiService.Send(new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                mHandler.sendEmptyMessage(3);
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel bm) {
                RegisterUsersModelObject bao = (RegisterUsersModelObject) bm;
                if (bao.getRescode() == 0) {
                    RunConstant.token = bao.getToken();
                    RunConstant.user_id = bao.getId();
                    RunConstant.username = finalUserName;
                    // A stored user id of "0" sends the flow to SynData2Server, which uploads the
                    // remotes saved under user "0". Any other stored id skips the upload and goes
                    // straight to message 12.
                    if ("0".equals(LocalConstant.getInstance(getApplicationContext()).getUserId())) {
                        mHandler.sendEmptyMessage(11);
                    } else {
                        mHandler.sendEmptyMessage(12);
                    }

                } else {
                    mHandler.sendEmptyMessage(13);
                }


            }
        });
    }

    /**
     * 将本地保存的用户数据传给服务器
     */

    public void SynData2Server() {
        // The progress indicator shown here is dismissed by message 12.
        showProgress();
        List<Code> codeList = new ArrayList<>();
        // Only remotes stored under user id "0" are collected for upload.
        List<Remoter> remoterList = RemoterDBHelp.getHelp(SendVerifyCodeActivity.this).getRemoterList("0");
        SynAllRemoterParamsModel synAllRemoterParamsModel = new SynAllRemoterParamsModel(RunConstant.user_id, RunConstant.token);
        for (int i = 0, j = remoterList.size(); i < j; i++) {
            // The demo player remote is never uploaded; the id-rewrite step below skips it as
            // well.
            if (remoterList.get(i).getRemoter_id() == RemoteHelper.DEMO_PLAYER_REMOTE_ID) {
                continue;
            }
            SynRemoterParamsMode mode;
            // A null is_copy flag is treated as a single (non-copy) remote.
            if (remoterList.get(i).getIs_copy() != null && remoterList.get(i).getIs_copy()) {
                //表示复制遥控
                //分别获取复制遥控,和单个遥控数据
                SynCopyRemoterParamsMode SynCopyRemoterParamsMode = new SynCopyRemoterParamsMode(
                        remoterList.get(i).getUser_remoter_id() + "",
                        remoterList.get(i).getName(),
                        remoterList.get(i).getColor() + "",
                        DeviceDBHelp.gethelp(getApplicationContext()).getDeviceIDByIcon(remoterList.get(i).getIcon()) + ""
                        , remoterList.get(i).getBrand_id() + ""
                        , ""
                );
                // Code rows are looked up by the remote's local primary key, not by
                // user_remoter_id.
                codes = CodeDBHelp.gethelp(getApplicationContext()).getCodesWithRemoterPk(remoterList.get(i).getId() + "");
                List<SynCopyRemoterCodeKeyParamsModel> synCopyRemoterCodare = new ArrayList<>();
                SynCopyRemoterCodeKeyParamsModel m;
                // key_order is pre-incremented, so keys are numbered "1", "2", "3"… in list order,
                // whatever their code_order.
                int key_order = 0;
                for (int x = 0, y = codes.size(); x < y; x++) {
                    Code code = codes.get(x);
                    m = new SynCopyRemoterCodeKeyParamsModel(
                            code.getId() + "",
                            RunConstant.language == 1 ? code.getCn_name() : code.getEn_name(),
                            code.getKey_value(),
                            ++key_order + "",
                            code.getIcon(),
                            code.getCode_order() + "",
                            code.getCode_group() + "");
                    synCopyRemoterCodare.add(m);
                }
                SynCopyRemoterParamsMode.addSynCopyRemoterCodeFinish(synCopyRemoterCodare);
                synAllRemoterParamsModel.addSynCopyRemoter(SynCopyRemoterParamsMode);
            } else {
                //表示单个遥控

                mode = new SynRemoterParamsMode(remoterList.get(i)
                        .getUser_remoter_id() + "",
                        remoterList.get(i).getRemoter_id() + "",
                        remoterList.get(i).getName(),
                        remoterList.get(i).getColor() + "",
                        remoterList.get(i).getCode_base_ids() == null ? "" : remoterList.get(i).getCode_base_ids());
                synAllRemoterParamsModel.addSynRemoter(mode);
            }
            // Called once after every remote added, whether it is a copy or a single remote.
            synAllRemoterParamsModel.addSynDataFinish();
        }
        SynRemoterApiService synRemoterApiService = new SynRemoterApiService(synAllRemoterParamsModel);
        synRemoterApiService.Send(new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                // A failed upload still moves on to message 12, so the user continues with the
                // local ids left unchanged.
                mHandler.sendEmptyMessage(12);
                checkNetWork();
            }

            @Override
            public void onResponse(final SDBaseModel bm) {
                SynAllRemoterModelObject synMo = (SynAllRemoterModelObject) bm;

                // The error handling runs on the UI thread; the rest of this callback stays on the
                // callback's own thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dealWithThingForHttpRequirErrorInfo(bm);
                    }
                });
                if (synMo.getRescode() == 0) {
                    try {
                        // Storing the new user id means a later registration from this device no
                        // longer sees "0" and skips the upload.
                        LocalConstant.getInstance(getApplicationContext()).setUserId(RunConstant.user_id);
                        LocalConstant.getInstance(SendVerifyCodeActivity.this).setRevision(synMo.revision);
                        //系统返回的数据添加已经增加的数据
                        List<Remoter> remoterList = new ArrayList<>();
                        List<Remoter> remoterListServer = new ArrayList<>();
                        List<Remoter> copyremoterList = new ArrayList<>();
                        // Remotes under user "0" are re-read from the database and split into copy
                        // and single lists for the separate server replies.
                        List<Remoter> RemoterList = RemoterDBHelp.getHelp(SendVerifyCodeActivity.this).getRemoterList("0");
                        for (int i = 0, j = RemoterList.size(); i < j; i++) {
                            if (RemoterList.get(i).getIs_copy() != null && RemoterList.get(i).getIs_copy()) {
                                //表示复制遥控
                                copyremoterList.add(RemoterList.get(i));
                            } else {
                                remoterList.add(RemoterList.get(i));
                            }
                        }
                        //跟据userid获取所有的遥控器控制信息
                        if (synMo.user_remoters.size() > 0) {
                            List<SynUserRemotersModelObject> user_remoters = synMo.user_remoters;

                            // Maps each local id sent to the server to the id the server assigned.
                            Map<String, String> map = new HashMap<>();
                            for (SynUserRemotersModelObject mode : user_remoters) {
                                map.put(mode.local_id, mode.id);
                            }
                            for (int i = 0, j = remoterList.size(); i < j; i++) {
                                if (remoterList.get(i).getUser_remoter_id() != null && remoterList.get(i).getRemoter_id() != RemoteHelper.DEMO_PLAYER_REMOTE_ID) {
                                    // The key is the local user_remoter_id as a string. If local 5
                                    // comes back with local_id "5" and id "1203", the remote's
                                    // user_remoter_id becomes 1203. A missing key makes parseLong
                                    // throw, and the catch below handles it.
                                    remoterList.get(i).setUser_remoter_id(Long.parseLong(map.get("" + remoterList.get(i).getUser_remoter_id())));
                                    remoterList.get(i).setUser_id(Long.parseLong(RunConstant.user_id));
                                    RemoterDBHelp.getHelp(getApplicationContext()).updateRemoter(remoterList.get(i));
                                    //需要添加功能键值方便以后查询，按钮显示
                                    List<Code> codes = CodeDBHelp.gethelp(getApplicationContext()).getCodesWithRemoterPk(remoterList.get(i).getId() + "");
                                    List<Code> codesList = new ArrayList<>();

                                    long uid = remoterList.get(i).getUser_remoter_id();
                                    for (Code c : codes) {
                                        // Each code is deep-cloned, given the new user_remoter_id,
                                        // and then written back in one updateCodes call.
                                        Code rc = (Code) CodeDBHelp.deepClone(c);
                                        rc.setUser_remoter_id(uid);
                                        codesList.add(rc);
                                    }
                                    CodeDBHelp.gethelp(getApplicationContext()).updateCodes(codesList);
                                }
                            }
                        }
                        //复制遥控器
                        if (synMo.user_copy_remoter.size() > 0) {
                            List<SynUserCopyRemotersModelObject> user_copy_remoter = synMo.user_copy_remoter;


                            Map<String, String> map = new HashMap<>();
                            // map1 maps every key's local code id to its server id, taken from all
                            // copy remotes in the reply.
                            Map<String, String> map1 = new HashMap<>();
                            for (SynUserCopyRemotersModelObject mode : user_copy_remoter) {
                                map.put(mode.local_id, mode.id);
                                for (SynUserCopyRemoterCodeModelObject code : mode.keys) {
                                    map1.put(code.local_id, code.id);
                                }
                            }
                            for (int i = 0, j = copyremoterList.size(); i < j; i++) {
                                if (copyremoterList.get(i).getUser_remoter_id() != null) {
                                    copyremoterList.get(i).setUser_remoter_id(Long.parseLong(map.get("" + copyremoterList.get(i).getUser_remoter_id())));
                                    copyremoterList.get(i).setUser_id(Long.parseLong(RunConstant.user_id));
                                    RemoterDBHelp.getHelp(getApplicationContext()).updateRemoter(copyremoterList.get(i));
                                    //需要添加功能键值方便以后查询，按钮显示
                                    codes = CodeDBHelp.gethelp(getApplicationContext()).getCodesWithRemoterPk(copyremoterList.get(i).getId() + "");
                                    for (Code code : codes) {
                                        // The lookup uses the local code id, the first value sent
                                        // for each key in SynCopyRemoterCodeKeyParamsModel.
                                        code.setCode_id(Long.parseLong(map1.get("" + code.getId())));
                                        code.setUser_remoter_id(copyremoterList.get(i).getUser_remoter_id());
                                    }
                                }
                                // Runs for each copy remote, even one whose user_remoter_id is
                                // null, and writes whatever list the codes field holds at that
                                // point.
                                CodeDBHelp.gethelp(getApplicationContext()).updateCodes(codes);
                            }
                        }


                        mHandler.sendEmptyMessage(12);
                    } catch (Exception e) {
                        // Any exception is logged under the tag "sync_error". Updates already
                        // written stay in place, and the flow still finishes with message 12.
                        Logger.t("sync_error").d("error is " + e.getMessage());
                        mHandler.sendEmptyMessage(12);

                    }
                } else {
                    // A non-zero rescode also goes to message 12 without rewriting any local ids.
                    mHandler.sendEmptyMessage(12);
                }
            }
        });
    }

}
