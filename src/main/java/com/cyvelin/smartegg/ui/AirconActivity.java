/*
 * Screen for one air-conditioner remote: it loads the remote's IR codes and optional rule data,
 * shows them on an AirconView temperature wheel, and sends power-off or temperature commands. In
 * "test" mode the codes come from a download (or a cached download in RunConstant), and a save
 * button stores the remote locally or through AddRemoterApiService. Otherwise the codes come from
 * the local database. Control runs through mHandler: background loading, API callbacks and the
 * wheel post numbered messages, and the handler refreshes the UI, saves, or finishes the add flow.
 * initView must create mHandler before DownDataTask starts, and initData runs only after message 4
 * reports that codes are loaded.
 */
package com.cyvelin.smartegg.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.add_remoter.AddRemoterApiService;
import com.cyvelin.smartegg.add_remoter.AddRemoterModelObject;
import com.cyvelin.smartegg.add_remoter.AddRemoterParamsModel;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Device;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.RuleAirStatus;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dialog.StudyRemoterSaveDialog;
import com.cyvelin.smartegg.downloadRemoters.DownloadRemotersApiService;
import com.cyvelin.smartegg.downloadRemoters.DownloadRemotersModelObject;
import com.cyvelin.smartegg.downloadRemoters.DownloadRemotersParamsModel;
import com.cyvelin.smartegg.downloadRemoters.RemoteRuleModelObject;
import com.cyvelin.smartegg.downloadRemoters.RemoterCodeModelObject;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.temperature.SDtemperatureManager;
import com.cyvelin.smartegg.transform.TransformAPiDB;
import com.cyvelin.smartegg.utils.DisplayUtil;
import com.cyvelin.smartegg.utils.JsUtils;
import com.cyvelin.smartegg.utils.Log;
import com.cyvelin.smartegg.utils.RecordUtil;
import com.cyvelin.smartegg.utils.RemoteCodeSendManager;
import com.cyvelin.smartegg.utils.RuleRemoterCodeExcuter;
import com.cyvelin.smartegg.utils.UIUnit;
import com.cyvelin.smartegg.view.AirconView;
import com.aicotech.aicoupdate.R;
import com.liuguangqiang.cookie.CookieBar;
import com.orhanobut.logger.Logger;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 空调界面
 */
public class AirconActivity extends BaseActivity {


    /**
     * 空调界面主布局
     */
    private FrameLayout  ll;
    private LayoutInflater myInflater;
    Handler mHandler;
    private LinearLayout ll_data;
    private RelativeLayout ll_main;

    int test_egg_start_id = 400;
    /**
     * Read from the intent extra "mode"; each branch compares it with "test", which picks the
     * download path, the save button, test IR sending and the back confirmation.
     */
    String mode;
    /**
     * Set from the save dialog's name in study mode or from RunConstant.brand_name otherwise;
     * saveRemoter and the add API both use it.
     */
    String remoter_name = "";
    /**
     * Kept as a string but passed to Long.parseLong in several places, so it must be numeric; it
     * is also the key and key prefix for per-remote values in LocalConstant.
     */
    String remoter_id = "";
    /**
     * Starts as the intent extra, then is replaced by the database value in getRemoter, by the add
     * API response, or by "-1" for a local user, which saveRemoter then lowers until it is unused.
     */
    String user_remoter_id = "";
    /**
     * Filled from the add API response and parsed as a long in saveRemoter, but only for signed-in
     * users.
     */
    String update_at = "";
    /**
     * -1 means no colour was chosen; saveRemoter uses the value when it is >= 0 and resets it to
     * -1, otherwise it stores 3.0F.
     */
    float remoter_color = -1;

    /**
     * Screen metrics filled in onCreate from the default display.
     */
    public int statusBarHeight;
    public int screenHeight;
    public int screenWidth;
    public List<Bitmap> bitmaps = new ArrayList<>();
    private ViewGroup parientView;

    /**
     * Emptied in initView; test mode appends downloaded codes to it, while the non-test path
     * replaces it with the list read from the database. initData sorts it by code order.
     */
    List<Code> codes;
    /**
     * Only getRemoter's non-test branch assigns it, so it stays null in test mode; that is why
     * power and runTemperatureCode check it before reading its data.
     */
    Remoter remoter;
    /**
     * Rule header and data: taken from the download response in test mode, or built from the
     * stored remote when it has a rule; power and runTemperatureCode treat non-empty data as a
     * rule remote.
     */
    private RemoteRuleModelObject remoterRule;
    /**
     * Created on the first study-mode save click and reused afterwards, so its positive-button
     * listener is attached only once.
     */
    StudyRemoterSaveDialog saveDialog;
    /**
     * Screen position of the wheel point at 45 degrees, filled by onWindowFocusChanged; showHelp
     * places the guide image there, so the guide must not be built before focus arrives.
     */
    double[] wheel;
    /**
     * Wheel centre from AirconView plus the view's window offset, filled in onWindowFocusChanged;
     * showHelp places the second guide image there.
     */
    double [] centry;
    /**
     * Rule air-conditioner state: replaced in initView by the intent extras (null when absent),
     * overwritten after each rule temperature command, reset by power, and forwarded to
     * RuleAirConditioningActivity by the switch button.
     */
    private String ruleTemp="";
    private  String ruleMode="";
    private  String rulePower="off";//未设置默认off
    private String ruleOthers = "";
    private String ruleWindlespeed = "";

    //空调背景布局
    private AirconView air_view;
    /**
     * Root view R.id.main, the anchor for the help, save and back popups and for the blacklist
     * tip.
     */
    private View parent;
    /**
     * Button leading to the rule screen; it is shown only for a remote with rule header and data,
     * and never in test mode.
     */
    RelativeLayout Layout_swich;
    TextView tv_aircon,key_text;
    PopupWindow showHelpDialog,backDialog,remotersDialog;
    /**
     * mHandler answers this code with runTemperatureCode(0, true); the 0 is ignored because eco
     * mode reads its own temperature.
     */
    public static final int MSG_WHAT_RUN_ECO_TEMPERATURE_CODE = 11;

    /**
     * Builds a RelativeLayout holding a vertical LinearLayout, adds it hidden to the air_center
     * frame, then hands everything else to initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aircon);
        View view = findViewById(R.id.statusBarBackground); //状态栏
        // Colours the status-bar strip to match the screen header.
        setStatusBarColor(view, Color.rgb(44, 48, 66)); //设置状态栏背景
        DisplayMetrics dm = new DisplayMetrics();
        // Screen size is read before any view is measured, so it comes from the display metrics
        // rather than from a layout.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        statusBarHeight = getStatusBarHeight();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        myInflater = LayoutInflater.from(this);
        ll_main = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ll_main.setLayoutParams(lp);
        ll_data = new LinearLayout(this);

        ll_main.addView(ll_data, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ll_data.setBackgroundColor(Color.rgb(246, 246, 246));
        ll_data.setOrientation(LinearLayout.VERTICAL);
        ll = (FrameLayout) findViewById(R.id.air_center);
        ll.addView(ll_main);
        // The frame that holds the programmatic layout stays hidden; the visible controls come
        // from the XML layout.
        ll.setVisibility(View.GONE);

        initView();
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        ImageView aircon_back = (ImageView)findViewById(R.id.aircon_back);
        aircon_back.setColorFilter(getResources().getColor(R.color.white));
        // In test mode the header back button asks for confirmation before leaving; otherwise it
        // closes at once, the same rule onBackPressed applies.
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ("test".equals(mode)) {
                    showBackDialog();
                } else {
                    finish();
                }
            }
        });
    }


    /**
     * 处理空调界面ui数据
     */
    public  void initData() {

        // 排序
        Collections.sort(codes, new SortListControlCodes());

        // Test mode and rule remotes get the localized "POWER OFF" label; other remotes take the
        // name of the code in group 1 with order 0, the same key power() sends, and keep the old
        // label when no such code exists.
        if("test".equals(mode)
                || isAirconRemoteHasRule(remoter)) {
            key_text.setText(upperCase(RunConstant.localeNameOfCode(this,"POWER OFF","POWER OFF")));
        }else {
            for (Code code : codes) {
                if (code.getCode_group() == 1) {
                    if (code.getCode_order() == 0) {
                        key_text.setText(upperCase(RunConstant.localeNameOfCode(this,code.getCn_name(),code.getEn_name())));
                        break;
                    }
                }
            }
        }
        // Visibility is set again here because remoter is null when initView first checks it and
        // only getRemoter loads it.
        if (isAirconRemoteHasRule(remoter)&&!("test".equals(mode))) {
            Layout_swich.setVisibility(View.VISIBLE);
        } else {
            Layout_swich.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the intent extras, creates mHandler, wires AirconView and the buttons, then starts
     * DownDataTask. The handler has to exist before air_view gets it and before the background
     * load can post messages.
     */
    @SuppressLint("HandlerLeak")
    public void initView() {
        mode = getIntent().getStringExtra("mode");
        remoter_id = getIntent().getStringExtra("remoter_id");
        ruleTemp = getIntent().getStringExtra("ruleTemp");
        ruleMode = getIntent().getStringExtra("ruleMode");
        rulePower =getIntent().getStringExtra("rulePower");
        ruleOthers =getIntent().getStringExtra("ruleOthers");
        ruleWindlespeed = getIntent().getStringExtra("ruleWindlespeed");
        user_remoter_id = getIntent().getStringExtra("userRemoteId");

        air_view = (AirconView) findViewById(R.id.aircon_view);
        air_view.setData(null);
        // Created on the main thread during onCreate, so every message (from the background task,
        // API callbacks or AirconView) is handled on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WHAT_RUN_ECO_TEMPERATURE_CODE: {

                        // Eco request: the temperature comes from SDtemperatureManager inside
                        // runTemperatureCode, not from the message.
                        AirconActivity.this.runTemperatureCode(0,true);

                        break;
                    }
                    case 1: {

                        break;
                    }
                    case 2: {
                        // The selected temperature arrives in arg1; the two-argument call records
                        // it in the usage history before sending it.
                        int temperature = msg.arg1;
                        runTemperatureCode(temperature,false);
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("{");
                        stringBuilder.append("ruleTemp:").append(ruleTemp).append(",");
                        stringBuilder.append("ruleMode:").append(ruleMode).append(",");
                        stringBuilder.append("rulePower:").append(rulePower).append(",");
                        stringBuilder.append("ruleOthers:").append(ruleOthers).append(",");
                        stringBuilder.append("ruleWindlespeed:").append(ruleWindlespeed).append("}");
                        Logger.t("sd").d("选择的温度值 + "+temperature);
                        break;
                    }
                    case 8: {
                        // Opens the controller screen UIUnit picks for this Remoter and closes
                        // this one.
                        Remoter remoter = (Remoter) msg.obj;
                        Intent intent = UIUnit.remoteViewControllerByRemoteInfo(getApplicationContext(), remoter);
                        intent.putExtra("remoter_id", remoter.getId() + "");
                        startActivity(intent);
                        finish();
                        break;
                    }
                    case 9: {
                        // Posted once the save checks pass: saves the remote on the UI thread and
                        // raises the stored add counter by one.
                        showProgress();
                        saveRemoter();
                        int mNumber = LocalConstant.getInstance(getApplicationContext()).getAddNumber();
                        LocalConstant.getInstance(getApplicationContext()).setAddNumber(++mNumber);
                        break;
                    }
                    case 10: {
                        dismissProgress();
                        // Sent when the remote already exists, locally or through API code 43006:
                        // it closes the progress and shows a short top banner.
                        new CookieBar.Builder(AirconActivity.this)
                                .setMessage(getResources().getString(R.string.KeyRemotecontrolalreadyexists)).setBackgroundColor(R.color.startBackground).setDuration(1000L).setLayoutGravity(Gravity.TOP).show();
                        break;
                    }
                    case 999: {
                        // Sent by saveRemoter for a remote with rule data. Code generation starts
                        // asynchronously and is not awaited: message 100 follows after a fixed
                        // 7000 ms, whether or not generation has finished.
                        Remoter local_remoter = (Remoter) msg.obj;

                        RuleRemoterCodeExcuter excuter = new RuleRemoterCodeExcuter();
                        excuter.getCodesAsyn(getApplicationContext(), local_remoter);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mHandler.sendEmptyMessage(100);
                            }
                        }, 7000);
                        break;
                    }
                    case 100: {
                        // Ends the add or study flow: it clears the study flag, refreshes the
                        // remote list, finishes each add, match or search screen whose static
                        // instance is set, and then finishes itself.
                        dismissProgress();

                        RunConstant.isAirStudyMode = false;
                        RemoterListFragment.instance.refresh();
                        if (MatchRemoterActivity.instance != null) {
                            MatchRemoterActivity.instance.finish();
                        }
                        if (AddRemoterHelpActivity.instance != null) {
                            AddRemoterHelpActivity.instance.finish();
                        }
                        if (DeviceListActivity.instance != null) {
                            DeviceListActivity.instance.finish();
                        }
                        if (BrandListActivity.instance != null) {
                            BrandListActivity.instance.finish();
                        }
                        if (StudyRemoterHelpActivity.instance != null){
                            StudyRemoterHelpActivity.instance.finish();
                        }
                        if (StudyRemoterActivity.instance != null ){
                            StudyRemoterActivity.instance.finish();
                        }
                        if (ModelListActivity.instance != null ){
                            ModelListActivity.instance.finish();
                        }
                        if (MatchHelpActivity.instance != null) {
                            MatchHelpActivity.instance.finish();
                        }
                        if (GlobalSearchActivity.instance != null){
                            GlobalSearchActivity.instance.finish();
                        }
                        if (ModelTagListActivity.instance != null){
                            ModelTagListActivity.instance.finish();
                        }
                        if (AddAirconHelpActivity.instance != null){
                            AddAirconHelpActivity.instance.finish();
                        }
                        AirconActivity.this.finish();
                        break;
                    }
                    // Message 5 follows a download whose rescode is not 0, and message 3 follows a
                    // failed request or an unexpected rescode; both only close the progress
                    // indicator.
                    case 5: {
                        dismissProgress();
                        break;
                    }
                    case 3: {
                        dismissProgress();
                        break;
                    }
                    // Codes are ready: close the progress and build the UI data.
                    case 4: {
                        dismissProgress();
                        initData();
                        break;
                    }
                    // The add API answered 40002; the message is forwarded with that same number.
                    case 40002: {
                        showMessageShort(R.string.KeyUserTokenExpired);
                        break;
                    }
                    // Sent by getRemoter with the number of packed temperature codes (0 when
                    // none); if RuleRemoterCodeExcuter says that count is not complete, the codes
                    // are generated again in the background.
                    case 99: {

                        if (AirconActivity.this.remoter != null) {


                            Integer codeCount = (Integer) msg.obj;
                            boolean generated = RuleRemoterCodeExcuter.getInstance().checkCodesGenerated(remoter, codeCount);
                            if (!generated) {
                                RuleRemoterCodeExcuter excuter = new RuleRemoterCodeExcuter();
                                excuter.getCodesAsyn(getApplicationContext(), remoter);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        // Without a rule temperature the view gets the plain handler. "-" (the value that marks
        // power off, as power() reads it) also clears the view data first. Any other value
        // restores the wheel with the given temperature and mode.
        if (!TextUtils.isEmpty(ruleTemp)) {
            if ("-".equals(ruleTemp)) {
                air_view.setData(null);
                air_view.setHandler(mHandler, remoter_id);
            } else {
                air_view.setRuleHandler(mHandler, remoter_id, ruleTemp, ruleMode);
            }
        } else {
            air_view.setHandler(mHandler, remoter_id);
        }
        // Emptied before DownDataTask starts, so the test path can append to it.
        codes = new ArrayList<Code>();
        parent = findViewById(R.id.main);
        RelativeLayout layout_help_air = (RelativeLayout) findViewById(R.id.layout_help_air);
        // The help popup is built lazily the first time it is needed; showHelp nulls it after its
        // last step, so a later click builds a new one.
        layout_help_air.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (showHelpDialog == null) {
                            showHelp(3);
                        }
                        if (parent != null && !isFinishing()){

                            showHelpDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                        }
                    }
                });
            }
        });

        Layout_swich = (RelativeLayout) findViewById(R.id.layout_switch_air);
        if ("test".equals(mode)){
            isCanRecoding = false;
        }

        // remoter has not been loaded yet, so this check is false and the switch starts hidden;
        // initData sets its final visibility.
        if (isAirconRemoteHasRule(remoter) && !("test".equals(mode))){
            Layout_swich.setVisibility(View.VISIBLE);
        }else{
            Layout_swich.setVisibility(View.GONE);
        }
        // Passes the current rule state to RuleAirConditioningActivity and closes this screen, so
        // only one of the two remote screens stays open.
        Layout_swich.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AirconActivity.this,RuleAirConditioningActivity.class);
                intent.putExtra("remoter_id",remoter_id+"");
                intent.putExtra("userRemoteId",user_remoter_id);
                intent.putExtra("rulePower",rulePower);
                intent.putExtra("ruleMode",ruleMode);
                intent.putExtra("ruleTemp",ruleTemp);
                intent.putExtra("ruleOthers",ruleOthers);
                intent.putExtra("ruleWindlespeed",ruleWindlespeed);
                startActivity(intent);
                finish();
            }
        });
        tv_aircon = (TextView) findViewById(R.id.tv_aircon);
        // Outside test mode there is no save button, and the title is the stored remote's name;
        // loadRemoter must find remoter_id, since its result is used without a null check.
        if (!("test".equals(mode))) {
            RelativeLayout save_btn = (RelativeLayout) findViewById(R.id.layout_save);
            save_btn.setVisibility(View.GONE);

            Remoter remoter_api = RemoterDBHelp.getHelp(AirconActivity.this).loadRemoter(Long.parseLong(remoter_id));
            tv_aircon.setText(remoter_api.getName());
        } else {
            final boolean isStudyMode = RunConstant.isAirStudyMode;
            tv_aircon.setText(R.string.KeyRemoterTest);
            RelativeLayout layout_help_aircon = (RelativeLayout) findViewById(R.id.layout_help_air);
            layout_help_aircon.setVisibility(View.GONE);
            // Study mode asks for a name and colour through StudyRemoterSaveDialog. Otherwise the
            // brand name and colour "3" are used at once. Both paths then take the same local or
            // API route.
            setSave(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (RunConstant.isAirStudyMode) {
                        if (saveDialog == null) {
                            saveDialog = new StudyRemoterSaveDialog(AirconActivity.this);
                            saveDialog.setPositiveButton(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            saveDialog.dismiss();
                                            remoter_name = saveDialog.getName();
                                            float check = saveDialog.getColor();
                                            remoter_color = check;


                                            // User id "0" saves without the server: a remote
                                            // already in the local list with the same remoter_id
                                            // leads to message 10, otherwise user_remoter_id
                                            // becomes "-1" and message 9 saves it.
                                            if (LocalConstant.getInstance(AirconActivity.this).getUserId().equals("0")) {
                                                boolean hasRemote = false;
                                                List<Remoter> remoters = new ArrayList<Remoter>();
                                                remoters = RemoterDBHelp.getHelp(AirconActivity.this).getRemoterList(RunConstant.user_id);
                                                for (Remoter remoter : remoters) {
                                                    if (remoter.getRemoter_id() == Long.parseLong(remoter_id)) {
                                                        hasRemote = true;
                                                        break;
                                                    }
                                                }
                                                if (hasRemote) {
                                                    mHandler.sendEmptyMessage(10);
                                                } else {
                                                    user_remoter_id = "-1";
                                                    mHandler.sendEmptyMessage(9);
                                                }

                                            } else {
                                                // A signed-in user registers the remote through the
                                                // API with the chosen colour; the result is handled
                                                // through mHandler messages, so UI work stays on the
                                                // main thread.
                                                AddRemoterParamsModel params = new AddRemoterParamsModel(RunConstant.user_id + "", LocalConstant.getInstance(AirconActivity.this).getToken(), remoter_id, remoter_name, check + "", "");
                                                showProgress();
                                                new AddRemoterApiService(params).Send(new SDCallback() {
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        mHandler.sendEmptyMessage(3);
                                                        checkNetWork();
                                                    }

                                                    @Override
                                                    public void onResponse(final SDBaseModel baseModule) {
                                                        // Generic error handling is sent to the UI thread,
                                                        // while the rescode checks below run on the
                                                        // callback's own thread and report back only through
                                                        // mHandler.
                                                        AirconActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dealWithThingForHttpRequirErrorInfo(baseModule);
                                                            }
                                                        });
                                                        AddRemoterModelObject object = (AddRemoterModelObject) baseModule;
                                                        // Rescode 0 keeps the server's user_remoter_id,
                                                        // update time and revision, then saves through
                                                        // message 9; 43006 leads to message 10, 40002 to the
                                                        // token-expired message, and anything else to 3.
                                                        if (object.getRescode() == 0) {
                                                            user_remoter_id = object.user_remoter_id;
                                                            update_at = object.updated_at;
                                                            LocalConstant.getInstance(getApplicationContext()).setRevision(object.revision);
                                                            mHandler.sendEmptyMessage(9);
                                                        } else if (object.getRescode() == 43006) {
                                                            mHandler.sendEmptyMessage(10);
                                                        } else if (object.getRescode() == 40002) {
                                                            mHandler.sendEmptyMessage(object.getRescode());
                                                        } else {
                                                            mHandler.sendEmptyMessage(3);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                        }
                        // The colour choice is reset to 0 each time the dialog opens.
                        saveDialog.setSelectedColor(0.0F);
                        saveDialog.setTitle(AirconActivity.this,
                                R.string.KeyNamedController, R.string.KeyNameTheRemote);
                        saveDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                    } else {
                        remoter_name = RunConstant.brand_name;
                        if (LocalConstant.getInstance(AirconActivity.this).getUserId().equals("0")) {
                            boolean hasRemote = false;
                            List<Remoter> remoters = new ArrayList<Remoter>();
                            remoters = RemoterDBHelp.getHelp(AirconActivity.this).getRemoterList(RunConstant.user_id);
                            for (Remoter remoter : remoters) {
                                if (remoter.getRemoter_id() == Long.parseLong(remoter_id)) {
                                    hasRemote = true;
                                    break;
                                }
                            }
                            if (hasRemote) {
                                mHandler.sendEmptyMessage(10);
                            } else {
                                user_remoter_id = "-1";
                                mHandler.sendEmptyMessage(9);
                            }

                        } else {
                            // Colour "3" here matches the 3.0F that saveRemoter stores when no
                            // colour was chosen.
                            AddRemoterParamsModel params = new AddRemoterParamsModel(RunConstant.user_id + "", LocalConstant.getInstance(AirconActivity.this).getToken(), remoter_id, remoter_name, "3", "");
                            showProgress();
                            new AddRemoterApiService(params).Send(new SDCallback() {
                                @Override
                                public void onFailure(Exception e) {
                                    mHandler.sendEmptyMessage(3);
                                    checkNetWork();
                                }

                                @Override
                                public void onResponse(final SDBaseModel baseModule) {
                                    AirconActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dealWithThingForHttpRequirErrorInfo(baseModule);
                                        }
                                    });
                                    AddRemoterModelObject object = (AddRemoterModelObject) baseModule;
                                    if (object.getRescode() == 0) {
                                        user_remoter_id = object.user_remoter_id;
                                        update_at = object.updated_at;
                                        LocalConstant.getInstance(getApplicationContext()).setRevision(object.revision);
                                        mHandler.sendEmptyMessage(9);
                                    } else if (object.getRescode() == 43006) {
                                        mHandler.sendEmptyMessage(10);
                                    } else if (object.getRescode() == 40002) {
                                        mHandler.sendEmptyMessage(object.getRescode());
                                    } else {
                                        mHandler.sendEmptyMessage(3);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
        // Assigned before the background load starts, so initData (run only through message 4)
        // always finds it.
        key_text = (TextView)findViewById(R.id.key_text);
        RelativeLayout layout_power = (RelativeLayout) findViewById(R.id.layout_power);
        // The power key sends nothing while the device is blacklisted; isBlack shows the tip
        // instead.
        layout_power.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                //进入黑名单，遥控失效
                if (isBlack()) {
                    return;
                }
                power();
            }
        });
        tv_aircon = (TextView) findViewById(R.id.tv_aircon);
        // onPreExecute shows the progress on the UI thread, then getRemoter runs in the
        // background; the progress closes when message 3, 4 or 5 arrives.
        new DownDataTask().execute("");
    }

    /**
     * Sends power-off and marks the remote off. A remote counts as a rule remote when remoterRule
     * has data or the stored data is neither empty nor "null". Plain remotes send the group 1,
     * order 0 code; rule remotes go through RuleRemoterCodeExcuter. Every path ends by storing
     * status "off" and switching the view off, even when no code was sent.
     */
    void power() {
        boolean has_rule = (remoterRule!=null) && !TextUtils.isEmpty(remoterRule.data);
        if (remoter!=null && !TextUtils.isEmpty(remoter.getData()) && !"null".equals(remoter.getData())) { has_rule = true;}
        if (!has_rule) {
            Log.e("sam", "----官方-----");
            Code code = null;
            for (Code tmp : codes) {
                if (tmp.getCode_group() == 1)
                    if (tmp.getCode_order() == 0) {
                        code = tmp;
                        break;
                    }
            }
            // With no power key nothing is sent or reset, but the status is still stored as "off"
            // below.
            if (code != null) {
                RecordUtil.recodingRemoterCode(code);
                LocalConstant.getInstance(this).setLastAriconTempreture(0, remoter_id);
                LocalConstant.getInstance(getApplicationContext()).setLastAriconTempretureInfo("", remoter_id+"rule");

                // Only power and mode are cleared; ruleTemp keeps the last temperature.
                rulePower = "off";//temperature 还保存之前mode
                ruleMode = "";

                if ("test".equals(mode)) {
                    RemoteCodeSendManager.sendTestIrCode(code, null);
                } else {
                    RemoteCodeSendManager.sendIrCode(code, null);
                }
            }
        } else {

            String m_temperature = air_view.getCurrentSelectedTemperature();
            // In test mode -1 is passed when the wheel already shows off and the negated
            // temperature otherwise (26 becomes -26); outside test mode both cases send the rule
            // power-off command.
            if ("-".equals(m_temperature)) { //已经处于关的状态

                if ("test".equals(mode)) {
                    RuleRemoterCodeExcuter.getInstance().excuteForTestMode(getApplicationContext(),remoterRule.ir_header,remoterRule.data,remoter_id,-1);
                }else {
                    Code code = new Code();
                    for (Code tmp : codes) {
                        if (tmp.getCode_group() == 1)
                            if (tmp.getCode_order() == 0) {
                                code = tmp;
                                break;
                            }
                    }
                    // With no stored codes, a fresh Code with id 100, group 1, order 0 and the
                    // remote's ids is built so that RecordUtil still gets a power key to record.
                    if (codes.size() == 0) {
                        code.setCode_id(100L);
                        code.setCode_group((short) 1);
                        code.setCode_order((short) 0);
                        code.setRemoter_id(remoter.getId());
                        code.setUser_remoter_id(remoter.getUser_remoter_id());
                    }
                    RecordUtil.recodingRemoterCode(code);
                    Log.e("sam", "---------");
                    RuleRemoterCodeExcuter.getInstance().excuteRuleAirconPowerOff(getApplicationContext(), remoter);
                }


            } else {//此时空调是开的
                Log.e("sam", "----不是关-----");
                // Any value other than "-" is expected to be a whole number such as "26".
                int temperature = Integer.parseInt(m_temperature);

                if ("test".equals(mode)) {
                    RuleRemoterCodeExcuter.getInstance().excuteForTestMode(getApplicationContext(),remoterRule.ir_header,remoterRule.data,remoter_id,0 - temperature);
                }else {
                    Code code = new Code();
                    for (Code tmp : codes) {
                        if (tmp.getCode_group() == 1)
                            if (tmp.getCode_order() == 0) {
                                code = tmp;
                                break;
                            }
                    }
                    if (codes.size() == 0) {
                        code.setCode_id(100L);
                        code.setCode_group((short) 1);
                        code.setCode_order((short) 0);
                        code.setRemoter_id(remoter.getId());
                        code.setUser_remoter_id(remoter.getUser_remoter_id());
                    }
                    RecordUtil.recodingRemoterCode(code);
                    RuleRemoterCodeExcuter.getInstance().excuteRuleAirconPowerOff(getApplicationContext(), remoter);

                    rulePower = "off";//temperature 还保存之前mode
                    ruleMode = "";
                    LocalConstant.getInstance(this).setLastAriconTempreture(0, remoter_id);
                    LocalConstant.getInstance(getApplicationContext()).setLastAriconTempretureInfo("", remoter_id+"rule");
                }


            }
        }
        // The key is the remote id followed by "status", e.g. remoter_id "12" gives "12status";
        // runTemperatureCode stores "on" under the same key.
        LocalConstant.getInstance(getApplicationContext()).setLastRemoteStatus("off", remoter_id + "status");
        air_view.powerOff();
    }

    /**
     * Reads the blacklist flag from the running AIBLEService; when it is set, the tip is shown and
     * callers return without sending. Without a service the device counts as not blacklisted.
     */
    private boolean isBlack() {
        AIBLEService service = AIBLEService.instance;
        if (service != null && service.getBlack()) {
            show_blacklist_tip_dialog(parent);
            return true;
        }
        return false;
    }

    /**
     * Runs getRemoter off the UI thread; results come back only through mHandler, so onPostExecute
     * has nothing to do and the String result stays null.
     */
    class DownDataTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... arg0) {
            getRemoter();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }
    }

    /**
     * Called from message 9 on the UI thread. It builds a Remoter from the current fields and
     * stores it, links every code in codes to the new row id and saves them. Rule remotes then go
     * through message 999 (code generation); other remotes get the special air codes inserted and
     * finish through message 100.
     */
    void saveRemoter() {
        Remoter save_remoter = new Remoter();
        save_remoter.setRemoter_id(Long.parseLong(remoter_id));
        if (LocalConstant.getInstance(this).getUserId().equals("0")) {
            // A local user's ids count down until one is free: starting at "-1", if -1 and -2 are
            // taken, -3 is used.
            while (RemoterDBHelp.getHelp(AirconActivity.this).isExsit(user_remoter_id)) {
                user_remoter_id = (Long.parseLong(user_remoter_id) - 1) + "";
            }
            save_remoter.setUser_remoter_id(Long.parseLong(user_remoter_id));
        } else {
            save_remoter.setUser_remoter_id(Long.parseLong(user_remoter_id));
        }
        if (remoter_color >= 0) {
            save_remoter.setColor(remoter_color);
            remoter_color = -1;
        } else {
            save_remoter.setColor(3.0F);
        }
        save_remoter.setBrand_id(RunConstant.brand_id);
        save_remoter.setName(remoter_name);
        save_remoter.setIs_copy(false);
        // Rule header and data are copied only when a rule was downloaded; this decides below
        // which of the two finishing paths runs.
        if (remoterRule!=null) {
            save_remoter.setIr_header(remoterRule.ir_header);
            save_remoter.setData(remoterRule.data);
        }
        // Only signed-in users have update_at from the API response, so only they get a
        // last-modify time.
        if (!LocalConstant.getInstance(this).getUserId().equals("0"))
            save_remoter.setLast_modify_time(Long.parseLong(update_at));

        // The icon comes from the device row for RunConstant.category_id, when one exists.
        Device device = DeviceDBHelp.gethelp(getApplicationContext()).getDeviceByDeviceID(RunConstant.category_id + "");
        if (device != null) {
            save_remoter.setIcon(device.getIcon());
        }
        save_remoter.setUser_id(Long.parseLong(RunConstant.user_id));
        // The id returned by updateRemoter becomes the remoter_id of every code, so the codes
        // point to this stored row.
        final long _id = RemoterDBHelp.getHelp(getApplicationContext()).updateRemoter(save_remoter);
        //codes存储
        for (Code code : codes) {
            code.setRemoter_id(_id);
            code.setUser_remoter_id(Long.parseLong(user_remoter_id));
        }
        CodeDBHelp.gethelp(getApplicationContext()).updateCodes(codes);
        if (save_remoter != null) {
            // The same emptiness and "null" test power() uses decides whether this counts as a
            // rule remote.
            if (!TextUtils.isEmpty(save_remoter.getData())&& !"null".equals(save_remoter.getData())) { //Data
                Message msg = new Message();
                msg.what = 999;
                msg.obj = save_remoter;
                mHandler.sendMessage(msg);
            } else {
                AIBLEService service = AIBLEService.instance;
                // The flag tells insertSpecialCodeforAirRemoteControll whether the connected
                // device is a new one; without a running service it is false.
                RemoterDBHelp.getHelp(getApplicationContext()).insertSpecialCodeforAirRemoteControll(save_remoter,service != null && service.isNewEgg());
                mHandler.sendEmptyMessage(100);
            }
        }
    }


    /**
     * Runs on DownDataTask's background thread. In test mode it fills codes and remoterRule from a
     * cached or fresh download and posts 4 or 5. Otherwise it reads the remote and its codes from
     * the database, builds remoterRule when the remote has a rule, and posts 99 and then 4.
     */
    public void getRemoter() {

        if ("test".equals(mode)) {

            // A download already held in RunConstant for this same remoter_id is reused instead of
            // requesting it again.
            if (!TextUtils.isEmpty(remoter_id)
                  &&!TextUtils.isEmpty(RunConstant.downloadRemoterId)
                    && remoter_id.equals(RunConstant.downloadRemoterId)) {

                DownloadRemotersModelObject mon = RunConstant.downloadedRemoter;
                remoterRule = mon.rule;
                if (mon.getRescode() == 0) {
                    for (RemoterCodeModelObject code_model : mon.code_bases) {
                        Code code = TransformAPiDB.transformCodeApiModelToDB(code_model, remoter_id);
                        codes.add(code);
                    }
                    mHandler.sendEmptyMessage(4);
                } else {
                    mHandler.sendEmptyMessage(5);
                }

            } else {
                String serialNumber = "";
                // The serial number is sent only when AIBLEService is running; otherwise it is an
                // empty string.
                if (AIBLEService.instance != null) {
                    serialNumber = AIBLEService.instance.getSerialNumber();
                }
                DownloadRemotersParamsModel params = new DownloadRemotersParamsModel(remoter_id, serialNumber);
                new DownloadRemotersApiService(params).Send(new SDCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mHandler.sendEmptyMessage(3);
                        checkNetWork();
                    }

                    @Override
                    public void onResponse(final SDBaseModel baseModule) {
                        AirconActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealWithThingForHttpRequirErrorInfo(baseModule);
                            }
                        });
                        DownloadRemotersModelObject mon = (DownloadRemotersModelObject) baseModule;
                        // remoterRule is set from the response even when rescode is not 0; codes
                        // are converted and added only on rescode 0.
                        remoterRule = mon.rule;
                        if (mon.getRescode() == 0) {
                            for (RemoterCodeModelObject code_model : mon.code_bases) {
                                Code code = TransformAPiDB.transformCodeApiModelToDB(code_model, remoter_id);
                                codes.add(code);
                            }
                            mHandler.sendEmptyMessage(4);
                        } else {
                            mHandler.sendEmptyMessage(5);
                        }
                    }
                });
            }

        } else {

            remoter = RemoterDBHelp.getHelp(getApplicationContext()).getRemoterWithID(remoter_id);
            // The stored remote's user id replaces the intent extra from here on.
            user_remoter_id = remoter.getUser_remoter_id() + "";
            codes = CodeDBHelp.gethelp(getApplicationContext()).getCodesWithRemoterPk(remoter_id);
            Logger.t("sander").d("得到的空调按键数量 = " + codes.size());
            Remoter local_remoter = RemoterDBHelp.getHelp(getApplicationContext()).getRemoterWithID(remoter_id);
            Logger.t("sander").d("header "+local_remoter.getIr_header()+ ",data "+local_remoter.getData());
            if (isAirconRemoteHasRule(remoter)) {
                Logger.t("sander").d("air remoter "+local_remoter.getIr_header());
                remoterRule = new RemoteRuleModelObject();
                remoterRule.ir_header = local_remoter.getIr_header();
                // The stored data goes through JsUtils.getAirJsonFrom before it is used as rule
                // data, while the header is used as stored.
                remoterRule.data = JsUtils.getAirJsonFrom(local_remoter.getData());
            }

            List<Code> v = CodeDBHelp.gethelp(getApplicationContext()).getRulePackedTempretureCodes(remoter.getId() + "");
            Message m = new Message();
            m.what = 99;
            // The count becomes the object of message 99 (0 when the query returns null or
            // nothing). It is posted before 4, so the check runs before initData.
            if ( v != null && v.size() != 0) {
                m.obj = v.size();
            } else {
                m.obj = 0;
            }
            mHandler.sendMessage(m);
            mHandler.sendEmptyMessage(4);
        }
    }


    /**
     * Shared entry for wheel and eco requests. It stops while blacklisted, picks the eco
     * temperature or records the chosen one in the usage history, stores the last temperature and
     * status "on", and then sends through the one-argument overload.
     */
    public void runTemperatureCode(int temperature,boolean eco) {
        if (isBlack()) {
            return;
        }

        if (eco) {
            temperature = SDtemperatureManager.getManager(getApplicationContext()).getEcoTemperature();
            // The eco value is raised to at least 16, e.g. 14 becomes 16, before it is shown and
            // sent.
            if (temperature < 16) {
                temperature = 16;
            }
            air_view.updateCenterEcoInfo("" + temperature);
        } else {
            // 记录最近使用过的温度，最多保留50个
            String str = LocalConstant.getInstance(this).getUsedTempretureStr();
            Logger.t("sander").d("used tempreture string is "+str);
            // Splitting an empty string gives one empty entry, so the isEmpty check below keeps a
            // blank first item out of the list.
            String[] array = str.split(",");
            String flurry_str = "";
            if (array.length < 50) {
                if (TextUtils.isEmpty(str)) {
                    flurry_str = temperature + "";
                } else {
                    flurry_str = str + "," + temperature;
                }
            } else if (array.length == 50) {
                int i = 1;
                for (; i < array.length; i++) {
                    flurry_str += array[i] + ",";
                }
                flurry_str += temperature;
            }
            LocalConstant.getInstance(getApplicationContext()).setUsedTempretureStr(flurry_str);
        }
        LocalConstant.getInstance(getApplicationContext()).setLastAriconTempreture(temperature, remoter_id);
        LocalConstant.getInstance(getApplicationContext()).setLastRemoteStatus("on",remoter_id+"status");

        //需要修改遥控器温度状态
        runTemperatureCode(temperature);
    }

    /**
     * Sends the command for a temperature. Rule remotes go through RuleRemoterCodeExcuter, and
     * outside test mode the resulting status is copied into the rule fields. Other remotes pick a
     * stored code by building its English name from mode, temperature and fan speed.
     */
    public void runTemperatureCode(int temperature) {
        boolean has_rule = (remoterRule != null) && !TextUtils.isEmpty(remoterRule.data);

        if (remoter!=null && !TextUtils.isEmpty(remoter.getData()) && !"null".equals(remoter.getData())) { has_rule = true;}
        //需要根据温度值来 动态算一下是 高中低温还是自动
        if (!has_rule) {

            // The name has the form mode-temperature-speed. Example: cooling from room 28 to
            // target 25 gives delta 3; 25 is odd, so it becomes 24, and the names "c-24-m" and
            // "c-24-a" are tried.
            String model = SDtemperatureManager.getManager(this).isHotModel(remoter_id, temperature) ? "h" : "c";
            // Without a running AIBLEService this is 0, so delta is minus the target, e.g. -25,
            // which selects the "s" speed.
            int inTemperature = getCurrentTemperature();
            int delta = inTemperature - temperature;
            String optimal = model + "-";
            //奇数修正为偶数
            if (temperature % 2 == 1) {
                if (model.equals("h")) {
                    temperature = temperature + 1;
                } else {
                    temperature = temperature - 1;
                }
            }
            optimal += temperature;

            String speed = "";
            // A |delta| of 1 gives "l", 2 to 3 gives "m", and 4 or more gives "s"; 0 leaves the
            // speed empty, so only the "-a" name can realistically match.
            if (Math.abs(delta) < 2 && Math.abs(delta) > 0) {
                speed = "l";
            } else if (Math.abs(delta) >= 2 && Math.abs(delta) < 4) {
                speed = "m";
            } else if (Math.abs(delta) >= 4) {
                speed = "s";
            }
            String name = optimal + "-" + speed;
            String auto_name = optimal + "-a";
            // The first code whose lowercased English name matches either the speed name or the
            // auto name is sent, in list order. Only outside test mode is the send also recorded
            // with the user remote id.
            for (Code code : codes) {
                //匹配指定风速或自动模式的按键
                if (code.getEn_name().toLowerCase().equals(name) || code.getEn_name().toLowerCase().equals(auto_name)) {
                    if (!"test".equals(mode)) {
                        RemoteCodeSendManager.sendIrCode(code, null);
                        RecordUtil.recodingRemoterCode(remoter.getUser_remoter_id().longValue(), temperature);
                    } else {
                        RemoteCodeSendManager.sendTestIrCode(code, null);
                    }
                    break;
                }
            }
        } else {
            if (!"test".equals(mode)) {
                RuleRemoterCodeExcuter.getInstance().excute(getApplicationContext(), remoter, temperature);

                // The rule status after sending is copied into the rule fields, so the switch
                // button and a later power-off start from it.
                RuleAirStatus ruleAirStatus = RuleRemoterCodeExcuter.getInstance().getRuleStatus();
                ruleTemp = ruleAirStatus.getTemperature();
                rulePower = ruleAirStatus.getPower();
                ruleMode = ruleAirStatus.getModel();
                ruleOthers = ruleAirStatus.getOthers();
                ruleWindlespeed = ruleAirStatus.getWindlespeed();

            } else {
                RuleRemoterCodeExcuter.getInstance().excuteForTestMode(getApplicationContext(),remoterRule.ir_header,remoterRule.data,remoter_id,temperature);
            }
        }
    }

    /**
     * Room temperature reported by the BLE service, or 0 when the service is not running.
     */
    public int getCurrentTemperature() {
        AIBLEService service = AIBLEService.instance;
        if (service != null) {
            return service.getRefinedTemperature();
        }else {
            return 0;
        }
    }

    /**
     * Orders codes by code_order alone, ascending; group is ignored.
     */
    class SortListControlCodes implements Comparator<Code> {
        @Override
        public int compare(Code info1, Code info2) {

            return info1.getCode_order().compareTo(info2.getCode_order());
        }
    }

    /**
     * When the recall option is on, a real remote (never a test one) is stored as the one to
     * recall on leaving.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!"test".equals(mode)) {
            if (LocalConstant.getInstance(this).getIsReCall()) {
                LocalConstant.getInstance(this).setRecallRemoteID(remoter_id);
            }
        }
    }


    /**
     * Builds the full-screen guide popup. For index 3 it shows the wheel image at the wheel point
     * with a rotate tooltip. The first tap moves to the centre image with the ECO tooltip, and the
     * next tap closes the popup and clears showHelpDialog. Other index values only attach the tap
     * handler.
     */
    public void showHelp(int index) {
        final ToolTipsManager mToolTipsManager = new ToolTipsManager();
        final RelativeLayout convertView = (RelativeLayout) myInflater.inflate(R.layout.guide_aircon, null);
        showHelpDialog = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        showHelpDialog.setFocusable(true);
        showHelpDialog.setOutsideTouchable(true);
        showHelpDialog.setClippingEnabled(false);
        final ImageView body_image = (ImageView) convertView.findViewById(R.id.body_image);
        final ImageView wheel_image = (ImageView) convertView.findViewById(R.id.wheel_image);
        final TextView tv_next = (TextView) convertView.findViewById(R.id.tv_next);
        if (index == 3) {
            wheel_image.setVisibility(View.VISIBLE);
            wheel_image.setX((float) wheel[0]);
            wheel_image.setY((float) wheel[1]);
            // The tooltip is posted so it is measured against the guide view only after that view
            // is laid out.
            convertView.post(new Runnable() {
                @Override
                public void run() {
                    ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), wheel_image, convertView, getResources().getString(R.string.KeyRotateToAdjustTemp), ToolTip.POSITION_RIGHT_TO);
                    builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
                    builder.setAlign(ToolTip.ALIGN_CENTER);
                    builder.setGravity(ToolTip.GRAVITY_CENTER);
                    ToolTip toolTip = builder.build();
                    mToolTipsManager.show(toolTip);
                }
            });

        }
        // A one-element array, so the click listener can move the guide from step 3 to step 4.
        final   int[] finalIndex = {index};

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parientView = (ViewGroup) v;
                mToolTipsManager.findAndDismiss(body_image);
                mToolTipsManager.findAndDismiss(wheel_image);
                if (finalIndex[0] == 3) {
                    body_image.setVisibility(View.VISIBLE);
                    wheel_image.setVisibility(View.GONE);
                    // The centre image is shifted up and left by 10 dp from the wheel centre.
                    int value = DisplayUtil.dip2px(AirconActivity.this, 10.0F);
                    body_image.setX((float)centry[0] -value);
                    body_image.setY((float)centry[1] -value);
                    mToolTipsManager.findAndDismiss(wheel_image);
                    parientView.post(new Runnable() {
                        @Override
                        public void run() {
                            ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, parientView, getResources().getString(R.string.KeySmartECOMode), ToolTip.POSITION_BELOW);
                            builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
                            builder.setAlign(ToolTip.ALIGN_CENTER);
                            builder.setGravity(ToolTip.GRAVITY_CENTER);
                            ToolTip toolTip = builder.build();
                            mToolTipsManager.show(toolTip);
                            // The step advances only after the ECO tooltip is shown, so a tap
                            // before that still runs the step 3 branch.
                            finalIndex[0] = 4;
                        }
                    });
                } else if (finalIndex[0] == 4) {
                    if (showHelpDialog != null) {
                        showHelpDialog.dismiss();
                    }
                    // Nulled so the next help request builds a new guide starting at step 3.
                    showHelpDialog = null;
                }
            }
        });
    }


    /**
     * Recomputes the guide coordinates each time focus changes, because the view has its size and
     * window position only after layout. On the first focus gain of a first visit (stored flag 0),
     * it shows the guide and sets the flag to 1.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        int[] location = new int[2];
        // The wheel point is already in the form showHelp uses; the centre point is turned into
        // window coordinates by adding the view's window offset below.
        wheel = air_view.getDoubleByAngle(45);
        centry = air_view.getCentryByAngle();
        air_view.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
        centry[0] += location[0];
        centry[1] += location[1];

        if (hasFocus && LocalConstant.getInstance(this).getIsFirstRemoterAir() == 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (showHelpDialog == null) {
                        showHelp(3);
                    }
                    showHelpDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                    LocalConstant.getInstance(AirconActivity.this).setIsFirstRemoterAir(1);
                }
            });

        }
    }




    /**
     * Confirmation popup for leaving test mode: cancel only closes the popup, while OK returns
     * RESULT_OK with the original intent and finishes.
     */
    private void showBackDialog() {
        View popupView = getLayoutInflater().inflate(R.layout.back_dialog, null);
        RelativeLayout layout_back_cancel = (RelativeLayout) popupView.findViewById(R.id.layout_back_cancel);
        RelativeLayout layout_back_ok = (RelativeLayout) popupView.findViewById(R.id.layout_back_ok);
        backDialog = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backDialog.setFocusable(true);
        backDialog.setBackgroundDrawable(new BitmapDrawable());
        backDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        layout_back_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backDialog != null) {
                    backDialog.dismiss();
                }
            }
        });
        layout_back_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backDialog != null) {
                    backDialog.dismiss();
                }
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });

    }

    /**
     * Capitalises each space-separated word and lowercases the rest, adding a trailing space:
     * "POWER OFF" gives "Power Off ". Each word must be non-empty, since two adjacent spaces make
     * substring(0, 1) throw.
     */
    public String upperCase(String str) {
        StringBuilder builder = new StringBuilder();
        String[] array = str.split(" ");
        for (String arr : array) {
            builder.append(arr.substring(0, 1).toUpperCase());
            builder.append(arr.substring(1).toLowerCase());
            builder.append(" ");
        }
        return builder.toString();
    }
    
    /**
     * Only checks that the header and data are non-null. power() and runTemperatureCode instead
     * also reject empty data and the string "null".
     */
    private static boolean isAirconRemoteHasRule(Remoter remoter) {
        return remoter !=null && remoter.getIr_header() != null && remoter.getData() != null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Clears the rule-air-activity flag for the user_remoter_id value held at this moment;
        // that is the intent extra unless getRemoter has already replaced it.
        super.onResume();
        Log.e("sam","onResume");
        LocalConstant.getInstance(this).setIsRuleAirActivity(false,user_remoter_id);
        Log.e("sam",LocalConstant.getInstance(this).getIsRuleAirActivity(user_remoter_id)+user_remoter_id+"userRemoteId");
        Log.e("sam","onResume");
    }

    /**
     * Mirrors the header back button: test mode asks before leaving, other modes close at once.
     */
    @Override
    public void onBackPressed() {
        if ("test".equals(mode)) {
            showBackDialog();
        } else {
            finish();
        }
    }

}
