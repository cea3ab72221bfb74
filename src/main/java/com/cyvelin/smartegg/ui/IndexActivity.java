/*
 * Decides at launch whether the user goes straight to device connection or sees the register/login
 * landing screen. onCreate checks the stored username and user id. When either is present, it
 * shows the layout, wires the buttons in initView and starts CheckStatusTask. That task posts
 * message 1 to mHandler, which copies the stored credentials into RunConstant and moves on if a
 * login is recorded. With no stored user, or through the no-account link, saveDemoUserData records
 * user id "0" and seeds a demo remote and its codes before goToDeviceConnectActivity runs.
 */
package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.oauth_login.OauthloginApiService;
import com.cyvelin.smartegg.oauth_login.OauthloginModelObject;
import com.cyvelin.smartegg.oauth_login.OauthloginParamsModel;
import com.cyvelin.smartegg.utils.AES256;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.aicotech.aicoupdate.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class IndexActivity extends BaseActivity {

    final String TAG = "IndexActivity";
    /**
     * Set in initView, so it only points at activities that took the stored-user path. onDestroy
     * clears it only if it still refers to this object, so destroying an older instance leaves a
     * newer one in place.
     */
    public static IndexActivity instance = null;

    private static int versionCode = 0;

    /**
     * Defaults to true and is overwritten from the "isRegister" extra only on the stored-user
     * path, before initView reads it.
     */
    private boolean isRegistered = true;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.t(TAG).e("!!!!!onNewIntent");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that merely brought an existing task to the front finishes this extra instance
        // at once, so no second landing screen is built.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
            return;
        }

        // Either a non-empty username or a non-empty user id counts as a stored user. The demo
        // user has id "0", so after one demo session this branch is taken too.
        if(!LocalConstant.getInstance(getApplicationContext()).getUsername().equals("") || !LocalConstant.getInstance(getApplicationContext()).getUserId().equals("")) {
            isRegistered = getIntent().getBooleanExtra("isRegister",true);
            setContentView(R.layout.index);
            final View statusBar = findViewById(R.id.statusBarBackground);
            setStatusBarColor(statusBar, Color.rgb(66, 213, 145));
            // initView looks views up by id, so it must run after setContentView.
            initView();
            new CheckStatusTask().execute("");
        }else {
            // No stored user yet: continue as the demo user
            saveDemoUserData();
            goToDeviceConnectActivity();
        }
    }

    void initData() {

    }

    void initView() {
        this.instance = this;

        Button regButton = (Button) findViewById(R.id.btn_register);
        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndexActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        Button loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndexActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        TextView btn_noacount = (TextView) findViewById(R.id.btn_noacount);
        // The no-account link is shown when there is no user id, when the intent said the user is
        // not registered, or when the stored user is the demo user "0". Otherwise its visibility
        // stays as the layout defines it.
        if(LocalConstant.getInstance(getApplicationContext()).getUserId().equals("")||!isRegistered||LocalConstant.getInstance(getApplicationContext()).getUserId().equals("0")){
            btn_noacount.setVisibility(View.VISIBLE);
        }
        btn_noacount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDemoUserData();
                goToDeviceConnectActivity();
            }
        });
    }

    /**
     * Writes the demo identity to both RunConstant and persistent storage. The seeding below runs
     * only when no remoter with the demo user-remoter id exists yet, so repeated calls do not
     * duplicate the demo remote. The id check re-reads the value written just above, so it holds
     * here.
     */
    private void saveDemoUserData(){
        RunConstant.user_id = "0";
        RunConstant.username = "";
        LocalConstant.getInstance(getApplicationContext()).setUserId(RunConstant.user_id);
        LocalConstant.getInstance(getApplicationContext()).setUsername(RunConstant.username);

        if(RemoterDBHelp.getHelp(this).getWithUserRemoterId(""+RemoteHelper.DEMO_PLAYER_REMOTE_ID)==null &&
                LocalConstant.getInstance(this).getUserId().equals("0")){
            JSONObject jobj = JSON.parseObject(RemoteHelper.getDemoPlayerRemoteData());
            // The "code_bases" field holds a JSON array as a string, so it is parsed a second
            // time.
            JSONArray jarr = JSON.parseArray(jobj.getString("code_bases"));

            Remoter remote = new Remoter();
            remote.setBrand_id(2418L);
            remote.setName("AICO Demo Player");
            remote.setUser_id(0L);
            remote.setRemoter_id(RemoteHelper.DEMO_PLAYER_REMOTE_ID);
            remote.setUser_remoter_id(RemoteHelper.DEMO_PLAYER_REMOTE_ID);
            remote.setColor(3.0F);
            remote.setId(RemoteHelper.DEMO_PLAYER_REMOTE_ID);
            remote.setBrand_id(2418L);

            // Collects the code ids in array order, separated by commas with none after the last
            // one. For example, ids 5, 7, 9 give "5,7,9", and an empty array gives "".
            StringBuilder sb = new StringBuilder();
            for(int o=0;o<jarr.size();o++){
                JSONObject obj = (JSONObject)jarr.get(o);
                Code code = new Code();
                // These conversions throw NumberFormatException on non-numeric fields, and
                // code_group and code_order must fit in a short.
                code.setCode_id(Long.valueOf(obj.getString("id")));
                sb.append(""+code.getCode_id());
                if(o!=(jarr.size()-1)){
                    sb.append(",");
                }
                code.setCode_group(Short.valueOf(obj.getString("code_group")));
                code.setIs_copy(false);
                code.setEn_name(obj.getString("name_en"));
                code.setCn_name(obj.getString("name_cn"));
                code.setCode_order(Short.valueOf(obj.getString("code_order")));
                code.setIcon(obj.getString("icon"));
                // The IR code is decrypted before being stored on the code.
                String key_value = AES256.aes_decrypt_256(obj.getString("ir_code"));
                code.setKey_value(key_value);
                code.setUser_remoter_id(RemoteHelper.DEMO_PLAYER_REMOTE_ID);
                code.setRemoter_id(RemoteHelper.DEMO_PLAYER_REMOTE_ID);
                CodeDBHelp.gethelp(this).updateCode(code);
            }
            remote.setIcon("STB.png");
            remote.setCode_base_ids(sb.toString());
            // The row id returned here is written back onto every code that is reloaded below,
            // binding the codes to the saved remoter row.
            long rid =RemoterDBHelp.getHelp(this).updateRemoter(remote);
            RemoteHelper rHelper = new RemoteHelper(remote).setContext(getApplicationContext());
            boolean isAirRemote = rHelper.isAirRemoter();
            // Codes are reloaded by the remote's remoter id, with the air-remote flag from
            // RemoteHelper selecting how the lookup is done.
            List<Code> codes= CodeDBHelp.gethelp(getApplicationContext()).getCodesForRemoteWithUserRemoterInfo(String.valueOf(remote.getRemoter_id()), isAirRemote);
            for(int i=0;i<codes.size();i++){
                codes.get(i).setRemoter_id(rid);
                CodeDBHelp.gethelp(this).updateCode(codes.get(i));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    ////////////////////////////////////////////FaceBook/////////////////////////////////////////////////

    public void loginFaceBook(String id, String token) {
        OauthloginParamsModel params = new OauthloginParamsModel(id, "1", "86", token);
        OauthloginApiService service = new OauthloginApiService(params);

        // A failure logs the exception and calls checkNetWork. A response is cast to
        // OauthloginModelObject, so any other model type would throw ClassCastException.
        service.Send(new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                Logger.t("sd_error").d(e.toString());
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel body) {

                final OauthloginModelObject obj = (OauthloginModelObject) body;
                body.getRescode();
            }
        });
    }


    public void initGoogleLogin() {

    }

    // Value of a hex digit character
    int getValue(char start) {
        // Letters are matched in either case: for example '7' gives 7, and both 'c' and 'C' give
        // 12.
        if (start >= '0' && start <= '9') {
            return start - '0';
        } else if (start == 'a' || start == 'A') {
            return 10;
        } else if (start == 'b' || start == 'B') {
            return 11;
        } else if (start == 'c' || start == 'C') {
            return 12;
        } else if (start == 'd' || start == 'D') {
            return 13;
        } else if (start == 'e' || start == 'E') {
            return 14;
        } else if (start == 'f' || start == 'F') {
            return 15;
        } else {
            return start - '0';
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    class CheckStatusTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Crash reporting only for non-debuggable builds
            if ((getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                Fabric.with(getApplicationContext(), new Crashlytics());
            }

            // The handler runs on the main thread, so navigation happens there, after crash
            // reporting has been set up on the background thread.
            mHandler.sendEmptyMessage(1);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onCancelled() {
        }
    }

    public void goToDeviceConnectActivity() {
        Intent intent = new Intent(this, DeviceConnectActivity.class);
        startActivity(intent);
        // Finishing removes the landing screen from the back stack, so Back from device connection
        // does not return here.
        finish();
    }

    /**
     * Created without a Looper argument while the activity is constructed, this handler is bound
     * to the main thread's looper.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // When no login is recorded, nothing happens and the landing screen stays up
                    // for the register, login or no-account choice.
                    if (LocalConstant.getInstance(getApplicationContext()).hasUserLogin()) {
                        RunConstant.user_id = LocalConstant.getInstance(getApplicationContext()).getUserId();
                        // Token and nation code are loaded only for real accounts. For the demo
                        // user "0", RunConstant keeps whatever token and nation code it already
                        // holds.
                        if (!LocalConstant.getInstance(getApplicationContext()).getUserId().equals("0")) {
                            RunConstant.token = LocalConstant.getInstance(getApplicationContext()).getToken();
                            RunConstant.nation_code = LocalConstant.getInstance(getApplicationContext()).getNation();
                        }
                        RunConstant.username = LocalConstant.getInstance(getApplicationContext()).getUsername();
                        goToDeviceConnectActivity();
                    }
                    break;
                }
            }
        }
    };
}
