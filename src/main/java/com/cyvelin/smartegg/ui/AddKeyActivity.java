/*
 * Lets the user rearrange, test and re-teach the keys of one stored remote, then save its name,
 * colour and key layout. InitData loads the remote's codes from the local database and splits them
 * into four sections, each headed by an empty placeholder code. setContent must run after it,
 * because it hands those lists to the drag-sort adapter. Taps send or move a key; a long press
 * starts IR learning over BLE, whose events reach mHandler through irLearnListener (attached only
 * between onStart and onStop) and end in getCodeFromEgg writing the learned code into the adapter.
 * saveOrUpdate writes a guest's changes locally at once; for other users it may update the remote
 * on the server, then uploads learned keys through updateUserLearnedKeys before writing the
 * database and closing.
 */
package com.cyvelin.smartegg.ui;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.BidiFormatter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelin.smartegg.add_custom_key.AddCustomKeyApiService;
import com.cyvelin.smartegg.add_custom_key.AddCustomKeyModelObject;
import com.cyvelin.smartegg.add_custom_key.AddCustomKeyParamsModel;
import com.cyvelin.smartegg.add_custom_key.CustomCodeKeyParamsModel;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEIRLearnedListener;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEUserCallback;
import com.cyvelin.smartegg.bluetooth.v2.AIBLEConstants;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.EggIdGenerator;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dialog.UniSaveDialog;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.update_remoter.UpdateRemoterApiService;
import com.cyvelin.smartegg.update_remoter.UpdateRemoterModelObject;
import com.cyvelin.smartegg.update_remoter.UpdateRemoterParamsModel;
import com.cyvelin.smartegg.utils.RemoteCodeSendManager;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.cyvelin.smartegg.view.dslv.DragSortController;
import com.cyvelin.smartegg.view.dslv.DragSortListView;
import com.cyvelin.smartegg.view.dslv.DrogLVAdapter;
import com.aicotech.aicoupdate.R;
import com.airbnb.lottie.LottieAnimationView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AddKeyActivity extends BaseActivity {
    /**
     * Milliseconds the tap sleeper thread waits; a second tap inside this window turns the pair
     * into a move instead of a send.
     */
    private static final int DOUBLE_CLICK_TIME = 500;
    /**
     * Message what values handled by mHandler; 203 hides the learning wait popup and is posted by
     * the 30-second timer task that buildWaitDialog schedules.
     */
    private static final int MESSAGE_WHAT_HIDE_WAIT_DIALOG = 203;
    private static final int MESSAGE_WHAT_GO_TO_REMOTER_LIST = 1;
    private static final int MESSAGE_WHAT_HIDE_PROGRESS = 3;
    private static final int MESSAGE_WHAT_REQUEST_IR_CODE = 6;
    private static final int MESSAGE_WHAT_BEGIN_LEARN_IR_CODE = 12;
    private static final int MESSAGE_WHAT_SHOW_PROGRESS = 13;
    private DrogLVAdapter adapter;
    private LinearLayout ll_main;
    String remoter_name;
    String id;
    long lastClickTime;
    long lastClickId;
    UniSaveDialog saveDialog;
    PopupWindow showStudyDialog;
    private View parent;
    /**
     * The remote's codes as loaded from the database and sorted by group order; filterGroupData
     * spreads them over the four section lists below.
     */
    private List<Code> list_control_code = new ArrayList<>();
    /**
     * Section lists 1 to 4; InitData starts each one with a placeholder code whose group is the
     * negative of its section number.
     */
    private List<Code> list_control_code1 = new ArrayList<>();
    private List<Code> list_control_code2 = new ArrayList<>();
    private List<Code> list_control_code3 = new ArrayList<>();
    private List<Code> list_control_code4 = new ArrayList<>();
    /**
     * Sections 1, 2, 3 and 4 joined in that order; this is the list the adapter shows and
     * reorders.
     */
    private List<Code> list_control_codes = new ArrayList<>();
    /**
     * Replaced by the stored remote's colour in InitData.
     */
    float currentColor = 0.5f;
    private int size;
    PopupWindow waitDialog;
    /**
     * Learning slot shared by a long press, beginStudy and the handler's fetch and retry messages;
     * it holds either the code's stored test slot or a temporary one from EggIdGenerator.
     */
    int start_id = 0;
    /**
     * True when no tap is pending. The first tap clears it and a sleeper thread reads it after
     * DOUBLE_CLICK_TIME, so it is volatile to be seen across the UI thread and that thread.
     */
    private volatile boolean waitDouble = true;
    /**
     * One timer serves every wait-popup timeout; each long press schedules a new task, and
     * onDestroy cancels the timer for good.
     */
    Timer timer = new Timer();
    LottieAnimationView animationView;
    /**
     * Adapter position of the last long-pressed key; getCodeFromEgg checks that a code is still
     * found there.
     */
    int currentIndex;
    /**
     * The "id" extra must be a decimal string, since it is parsed as the remote's row id here and
     * in every later load. InitData has to run before setContent, because setContent passes the
     * lists InitData fills to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_key);
        setStatusBarColor(findViewById(R.id.statusBarBackground),Color.rgb(66,213,145));
        ll_main = (LinearLayout) findViewById(R.id.layout_main);
        remoter_name = getIntent().getStringExtra("remoter_name");
        id = getIntent().getStringExtra("id");
        TextView tvTitle=(TextView) findViewById(com.cyvelin.api.R.id.title);
        tvTitle.setText(remoter_name);
        parent=findViewById(R.id.main);
        setBack();
        setSave(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save dialog is built once, pre-filled with the stored remote's name and
                // colour, and reused on later presses; only its title is set on each press.
                if (saveDialog == null) {
                    saveDialog = new UniSaveDialog(getApplicationContext(), mHandler);
                    Remoter remoter1 = RemoterDBHelp.getHelp(getApplicationContext()).loadRemoter(Long.parseLong(id));
                    saveDialog.setName(remoter1.getName());
                    saveDialog.setSelectedColor(remoter1.getColor());
                    saveDialog.setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The show message is queued on mHandler, so it is handled after this
                            // click returns, while saveOrUpdate starts right away.
                            mHandler.sendEmptyMessage(MESSAGE_WHAT_SHOW_PROGRESS);
                            saveOrUpdate();
                        }
                    });

                }
                saveDialog.setTitle(AddKeyActivity.this, R.string.KeyNamedController, R.string.KeyNameTheRemote);
                saveDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            }
        });
        InitData();
        setContent();
        // Remove all temp study IDs when entering this activity.
        EggIdGenerator.getInstance().clearTempStudyIds();
    }

    /**
     * The IR learning listener is attached only while the activity is started; onStop detaches it,
     * so learn events that arrive in the background are not handled here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadBLE();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unloadBLE();
    }


    /**
     * Reads the new name and colour from saveDialog, so it may only run after that dialog exists.
     * A guest (user id "0") writes the adapter's codes and the remote straight to the database and
     * closes; any other user goes through the server.
     */
    public void saveOrUpdate() {
        Remoter remoter = RemoterDBHelp.getHelp(getApplicationContext()).loadRemoter(Long.parseLong(id));
        String new_name = saveDialog.getName();
        float new_color = saveDialog.getColor();
        if(LocalConstant.getInstance(this).getUserId().equals("0")) {
            List<Code> codes=adapter.getList();
            CodeDBHelp.gethelp(getApplicationContext()).updateCodes(codes);
            remoter.setColor(new_color);
            remoter.setName(new_name);
            RemoterDBHelp.getHelp(getApplicationContext()).updateRemoter(remoter);
            mHandler.sendEmptyMessage(MESSAGE_WHAT_GO_TO_REMOTER_LIST);
        }
        else {
            // Builds the comma-separated ids of section-3 codes in their current list order, e.g.
            // group-3 codes with ids 12, 7 and 30 give "12,7,30"; the section placeholder has
            // group -3 and is skipped.
            StringBuilder codeBuilder=new StringBuilder();
            List<Code> codes=adapter.getList();
            int size=codes.size();
            Code code;
            for(int i=0;i<size;i++){
                code=codes.get(i);
                if(code.getCode_group()==3){
                    // A comma is added only after something has been written, so the string never
                    // starts with a separator.
                    if(!"".equals(codeBuilder.toString())){
                        codeBuilder.append(",");
                    }
                    codeBuilder.append(""+code.getCode_id());
                }
            }
            String new_codes=codeBuilder.toString();
            // With name, colour and id list all unchanged, the remote update call is skipped and
            // only the learned keys are uploaded. The colour check is exact float equality.
            if(new_name.equals(remoter.getName()) && new_color==remoter.getColor() && remoter.getCode_base_ids().equals(new_codes)){
                showProgress();
                updateUserLearnedKeys();

            }else {
                UpdateRemoterParamsModel updateRemoterParamsModel = new UpdateRemoterParamsModel(RunConstant.user_id, LocalConstant.getInstance(getApplicationContext()).getToken(), remoter.getUser_remoter_id() + "", new_name, "" + new_color, new_codes);
                // Personalize is set to "1" when the key id list is the same and only the name or
                // colour differs.
                if(remoter.getCode_base_ids().equals(new_codes)) {
                    updateRemoterParamsModel.setPersonalize("1");
                }
                showProgress();
                new UpdateRemoterApiService(updateRemoterParamsModel).Send(new SDCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mHandler.sendEmptyMessage(MESSAGE_WHAT_HIDE_PROGRESS);
                        checkNetWork();
                    }

                    @Override
                    public void onResponse(final SDBaseModel baseModel) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealWithThingForHttpRequirErrorInfo(baseModel);
                            }
                        });
                        if (baseModel.getRescode() == 0) {
                            UpdateRemoterModelObject updateRemoterModelObject = (UpdateRemoterModelObject) baseModel;
                            remoter.setName(new_name);
                            remoter.setColor(new_color);
                            // updated_at must be a decimal long string, or Long.parseLong throws
                            // inside this callback.
                            remoter.setLast_modify_time(Long.parseLong(updateRemoterModelObject.updated_at));
                            remoter.setCode_base_ids(new_codes);
                            LocalConstant.getInstance(getApplicationContext()).setRevision(updateRemoterModelObject.revision);
                            RemoterDBHelp.getHelp(getApplicationContext()).updateRemoter(remoter);
                            updateUserLearnedKeys();
                        }else {
                            mHandler.sendEmptyMessage(MESSAGE_WHAT_HIDE_PROGRESS);
                        }
                    }
                });
            }
        }
    }
    /**
     * Reloads the remote from the database, so it sees what saveOrUpdate just wrote, and sends
     * every code whose send_method is "1" as a custom key of code id and key value. Codes and
     * remote are written locally, and the activity closed, only after the server answers with
     * rescode 0.
     */
    private void updateUserLearnedKeys() {
        final Remoter remoter = RemoterDBHelp.getHelp(getApplicationContext()).loadRemoter(Long.parseLong(id));
        AddCustomKeyParamsModel addCustomKeyParamsModel = new AddCustomKeyParamsModel(RunConstant.user_id, LocalConstant.getInstance(this).getToken(), remoter.getUser_remoter_id() + "");
        final List<Code> codes = adapter.getList();
        for (Code code : codes) {
            if (code.getSend_method() != null && "1".equals(code.getSend_method())) {
                CustomCodeKeyParamsModel customCodeKeyParamsModel = new CustomCodeKeyParamsModel(code.getCode_id() + "",code.getKey_value());
                addCustomKeyParamsModel.addCustomKey(customCodeKeyParamsModel);
            }
        }
        // Called once, after the loop has added every custom key.
        addCustomKeyParamsModel.addKey_data_finish();
        new AddCustomKeyApiService(addCustomKeyParamsModel).Send(new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                mHandler.sendEmptyMessage(MESSAGE_WHAT_HIDE_PROGRESS);
                checkNetWork();
            }

            @Override
            public void onResponse(final SDBaseModel baseModel) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dealWithThingForHttpRequirErrorInfo(baseModel);
                    }
                });
                if (baseModel.getRescode() == 0) {
                    AddCustomKeyModelObject addCustomKeyModelObject = (AddCustomKeyModelObject) baseModel;
                    LocalConstant.getInstance(getApplicationContext()).setRevision(addCustomKeyModelObject.revision);
                    CodeDBHelp.gethelp(getApplicationContext()).updateCodes(codes);
                    RemoterDBHelp.getHelp(getApplicationContext()).updateRemoter(remoter);
                    mHandler.sendEmptyMessage(MESSAGE_WHAT_GO_TO_REMOTER_LIST);
                }
                // Hide is posted on every response; on success it is queued after the close
                // message.
                mHandler.sendEmptyMessage(MESSAGE_WHAT_HIDE_PROGRESS);
            }
        });
    }
    /**
     * Builds a vertical layout under ll_main that holds a centred tip text and the drag-sort list.
     * Taps and long presses on that list drive sending, moving and learning.
     */
    private void setContent() {
        LinearLayout ll=new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams param00=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        ll_main.addView(ll, param00);

        RelativeLayout rl=new RelativeLayout(this);
        LinearLayout.LayoutParams param01=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.addView(rl,param01);
        TextView tv=new TextView(this);
        tv.setText(R.string.KeyModifyOfficialKeyTips);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(10,10,10,10);
        tv.setTextColor(Color.rgb(102,102,102));
        RelativeLayout.LayoutParams param02=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        param02.addRule(RelativeLayout.CENTER_VERTICAL);
        param02.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addView(tv, param02);

        final DragSortListView dslv=new DragSortListView(this,null);
        dslv.setVerticalScrollBarEnabled(false);
        dslv.setDragEnabled(true);
        DragSortController dragSortController = new DragSortController(dslv);
        size=list_control_code3.size();
        // The adapter receives the combined list and the section-3 list separately; size is
        // section 3's length including its placeholder, so it is at least 1.
        adapter=new DrogLVAdapter(this,screenWidth,list_control_codes,list_control_code3,dragSortController);
        dslv.setAdapter(adapter);

        dragSortController.setDragInitMode(1);
        // The same controller serves as the list's float view manager and touch listener, so drags
        // are started and drawn through it.
        dslv.setFloatViewManager(dragSortController);
        dslv.setOnTouchListener(dragSortController);
        dslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                final int  finalPosition=position;
                final Code code = adapter.getCode(position);
                if (code != null) {
                    // First tap clears waitDouble and starts a sleeper; a second tap before it
                    // wakes sets waitDouble back to true, so the sleeper sends nothing. Example:
                    // tap at 0 ms, second tap at 300 ms, the sleeper wakes at 500 ms, finds true
                    // and returns. The second tap may land on a different key, and that key is the
                    // one moved.
                    if(waitDouble){
                        waitDouble=false;
                        // Single tap sends the code unless a second tap arrives within DOUBLE_CLICK_TIME
                        new Thread(){
                            @Override
                            public void run() {
                                try {
                                    sleep(DOUBLE_CLICK_TIME);
                                    if(!waitDouble){
                                        waitDouble=true;
                                        // The code is looked up again by position after the sleep,
                                        // since the list may have changed meanwhile; a blacklisted
                                        // device or a missing code sends nothing.
                                        if(isBlack()){
                                            return;
                                        }

                                        final Code code=adapter.getCode(finalPosition);
                                        if(code==null) {
                                            return;
                                        }

                                        if (code.getIs_copy()) {
                                            // Learned key. Send IR code using the user learn method.
                                            RemoteCodeSendManager.sendUserLearnIrCode(code, null);
                                        } else {
                                            // For pre-defined official key. Send IR code using normal method.
                                            RemoteCodeSendManager.sendIrCode(code, null);
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }else{
                        // Second tap moves the key with adapter.drop. Keys with code_order 60 to
                        // 62 target index getGroup2Count, others in group 3 target the last
                        // position, and others in group 4 target getGroup3Count; any other key
                        // stays.
                        waitDouble=true;
                        if(isNum10To13(code.getCode_order())){
                            adapter.drop(position,adapter.getGroup2Count());
                            return;
                        }
                        if(code.getCode_group()==3){
                            adapter.drop(position,adapter.getCount()-1);
                        }else if(code.getCode_group()==4){
                            adapter.drop(position,adapter.getGroup3Count());
                        }
                    }
                } else {
                    Logger.t("sander").d("get code is null");
                }
            }
        });

        dslv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, final int position, long id) {
                // Learning needs BLE on, a serial number, and either a non-public device or one
                // owned by the current user; && binds tighter than ||, so ownership alone is
                // enough. Failing the last check shows the public-mode tip popup.
                if (AIBLEService.instance == null || !AIBLEService.instance.isBLEOn()) {
                    showCookieBarMessage(R.string.Key_BLE_Closed);
                } else if (TextUtils.isEmpty(AIBLEService.instance.getSerialNumber())) {
                    showCookieBarMessage(R.string.Key_BLE_Disconnected);
                } else if(AIBLEService.instance != null && !AIBLEService.instance.isActiveDevicePublic() || AIBLEService.instance.getDeviceOwner().equals(RunConstant.user_id)){
                    final Code code = adapter.getCode(position);
                    if(code==null) return false;
                    // Kept for getCodeFromEgg, which checks this position when the learned code
                    // arrives.
                    currentIndex=position;
                    String name = RunConstant.localeNameOfCode(AddKeyActivity.this, code);
                    buildWaitDialog(name);
                    waitDialog.showAtLocation(parent, Gravity.BOTTOM, 0,0);
                    // A code with a stored test slot reuses it; otherwise a free temporary slot is
                    // taken from EggIdGenerator, whose temporary slots onCreate clears each time
                    // the activity is created.
                    Integer codeId = code.getTestEggCodeId();
                    if(codeId == null) {
                        start_id = EggIdGenerator.getInstance().getAvailableTempStudyId();
                    } else {
                        start_id = codeId;
                    }
                    beginStudy(start_id);
                }else{
                    show_study_dialog();
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });


        ll.addView(dslv,new LinearLayout.LayoutParams(screenWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    //检测黑名单
    private boolean isBlack() {
        // Runs on the tap sleeper thread; the blacklist tip is posted to the UI thread, and true
        // tells the caller not to send.
        if(AIBLEService.instance != null && AIBLEService.instance.getBlack()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show_blacklist_tip_dialog(parent);
                }
            });
            return true;
        }else{
            return false;
        }

    }

    /**
     * Loads the remote and its codes (the query differs for air remoters), sorts them by group
     * order and takes the remote's colour. Each section list is seeded with a placeholder code
     * that has an empty name and a negative group before filterGroupData appends the real codes.
     */
    private void InitData() {
        try {
            Remoter remoter = RemoterDBHelp.getHelp(this.getApplicationContext()).loadRemoter(Long.parseLong(id));
            boolean isAirRemoter = new RemoteHelper(remoter).setContext(getApplicationContext()).isAirRemoter();
            list_control_code = CodeDBHelp.gethelp(getApplicationContext())
                    .getCodesForRemoteWithUserRemoterInfo("" + id, isAirRemoter);
            RemoteHelper.sortRemoteCodesByGroupOrder(list_control_code, false);
            currentColor = remoter.getColor();
            Code code1 = new Code();//空1
            code1.setCn_name("");
            code1.setCode_group((short) -1);
            this.list_control_code1.add(code1);
            Code code2 = new Code();//空2
            code2.setCn_name("");
            code2.setCode_group((short) -2);
            this.list_control_code2.add(code2);
            Code code3=new Code();//空3
            code3.setCn_name("");
            code3.setCode_group((short)-3);
            this.list_control_code3.add(code3);
            Code code4=new Code();//空4
            code4.setCn_name("");
            code4.setCode_group((short)-4);
            this.list_control_code4.add(code4);
            filterGroupData(list_control_code);
        } catch (Exception e) {
            e.getMessage().toLowerCase();
        }
    }
    /**
     * Both use AIBLEService.instance without a null check, so the service must exist by onStart;
     * registering null detaches the listener.
     */
    private void loadBLE() {
        AIBLEService.instance.registerIrLearnListener(irLearnListener);
    }

    private void unloadBLE() {
        AIBLEService.instance.registerIrLearnListener(null);
    }

    /**
     * Sorts each code into one section list by its group, then joins the sections into
     * list_control_codes.
     */
    private void filterGroupData(List<Code> list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Code code=list.get(i);
            if (list.get(i).getCode_group() == 1) {
                this.list_control_code1.add(list.get(i));
            } else if (list.get(i).getCode_group() == 2) {
                short code_order=code.getCode_order();
                // Group 2 codes with order 40 go to section 1. Those with order 60 to 62 and no
                // key value go to section 4 and get group 4 set on the Code object itself, e.g. a
                // group-2 code with order 61 and a null key value ends up in section 4 with group
                // 4. All other group 2 codes stay in section 2.
                if(code_order==40){
                    this.list_control_code1.add(code);
                }else if(isNum10To13(code_order) && list.get(i).getKey_value()==null){
                    code.setCode_group((short)4);
                    this.list_control_code4.add(code);
                }else {
                    this.list_control_code2.add(code);
                }
            }else if(list.get(i).getCode_group()==4){
                this.list_control_code4.add(list.get(i));
            } else if (list.get(i).getCode_group() == 3) {
                this.list_control_code3.add(list.get(i));
            }
        }
        // Sections are joined 1, 2, 3, 4, so each placeholder sits at the start of its section in
        // the shown list.
        list_control_codes.addAll(list_control_code1);
        list_control_codes.addAll(list_control_code2);
        list_control_codes.addAll(list_control_code3);
        list_control_codes.addAll(list_control_code4);
    }


    /**
     * Created while the activity is constructed, so its messages run on the UI thread; network and
     * BLE callbacks and timer tasks use it to reach the UI.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Closing needs RemoterListFragment.instance to be non-null and saveDialog to
                // exist, which holds when saving started from that dialog.
                case MESSAGE_WHAT_GO_TO_REMOTER_LIST:
                    dismissProgress();
                    saveDialog.dismiss();
                    RemoterListFragment.instance.refresh();
                    finish();
                    break;
                case MESSAGE_WHAT_HIDE_PROGRESS:
                    dismissProgress();
                    break;
                // Posted when the device reports a finished learn; the code stored in start_id is
                // fetched.
                case MESSAGE_WHAT_REQUEST_IR_CODE:
                    getCodeFromEgg(start_id);
                    break;
                case MESSAGE_WHAT_SHOW_PROGRESS:
                    showProgress();
                    break;
                // Posted when a learn attempt fails; learning restarts on the same start_id.
                case MESSAGE_WHAT_BEGIN_LEARN_IR_CODE:
                    beginStudy(start_id);
                    break;
                case MESSAGE_WHAT_HIDE_WAIT_DIALOG:
                    if(waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Asks the device for the code learned into startId. Data is read only when the callback's
     * first argument is true, and the adapter is updated only if the returned id equals startId,
     * so an answer for another slot is dropped. The wait popup and progress are then dismissed,
     * which also stops learning through the popup's dismiss listener; if no code is at
     * currentIndex the callback returns before that.
     */
    public void getCodeFromEgg(int startId) {
        showProgress();
        AIBLEService.instance.requestSelfLearnedIrCode(startId, new AIBLEUserCallback() {
            @Override
            public void onResult(boolean err, HashMap data) {
                if (err) {
                    final int studyId = (Integer) data.get(AIBLEConstants.RESULT_KEY_OP_LEARNED_IR_CODE_ID);
                    final int studyCRC = (Integer) data.get(AIBLEConstants.RESULT_KEY_OP_LEARNED_IR_CODE_CRC);
                    final String studyCode = (String) data.get(AIBLEConstants.RESULT_KEY_OP_LEARNED_IR_CODE);
                    final Code code = adapter.getCode(currentIndex);
                    if(code==null)
                        return;
                    if (studyId == startId) {
                        adapter.setCodeKey(studyId, studyCode);
                    }
                }
                waitDialog.dismiss();
                dismissProgress();
            }
        });
    }

    //显示等待学习对话框

    void buildWaitDialog(String name){
        // Builds and shows the full-screen learning popup. A 30-second task posts the hide
        // message, so an unanswered learn closes itself; tapping the background or any other
        // dismissal cancels that task.
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MESSAGE_WHAT_HIDE_WAIT_DIALOG);
            }
        };
        timer.schedule(timerTask,30000);
        View contentView=getLayoutInflater().inflate(R.layout.study_wait,null);
        RelativeLayout relativeLayout = (RelativeLayout)contentView.findViewById(R.id.main);
        animationView=(LottieAnimationView) contentView.findViewById(R.id.animation_view);
        final String firstStr=getResources().getString(R.string.Key_Remote_Learn_Method);
        String secondStr=getResources().getString(R.string.Key_Remote_Learn_Method2);

        CharSequence secondStr1=secondStr;
        // When the second text has a %1$ placeholder, the bidi-wrapped key name is formatted in
        // and coloured. The span starts at the placeholder index and runs the wrapped name's
        // length, e.g. "Aim at %1$s" with name "Power" and no marks added gives indexes 7 to 12.
        // The indexes assume the text before the placeholder keeps its length when formatted.
        int indexOfPlaceHolder = secondStr.indexOf("%1$");
        if(indexOfPlaceHolder != -1) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            secondStr1 = ssb;
            BidiFormatter bidiFormatter = BidiFormatter.getInstance();
            CharSequence wrappedSpan = bidiFormatter.unicodeWrap(name);
            int startIndex= indexOfPlaceHolder;
            int endIndex=startIndex+wrappedSpan.length();
            ssb.append(String.format(secondStr,wrappedSpan));
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#D5A40B"));
            ssb.setSpan(foregroundColorSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        final TextView tv_study_wait=(TextView) contentView.findViewById(R.id.tv_study_wait);
        final CharSequence finalSecondStr = secondStr1;
        // On start and on every repeat of the animation the first text is shown, replaced by the
        // second 3.5 seconds later.
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                tv_study_wait.setText(firstStr);
                tv_study_wait.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_study_wait.setText(finalSecondStr);
                    }
                },3500);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                tv_study_wait.setText(firstStr);
                tv_study_wait.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_study_wait.setText(finalSecondStr);
                    }
                },3500);
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerTask.cancel();
                waitDialog.dismiss();
            }
        });
        waitDialog=new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Every way the popup closes stops learning on the device and cancels its timeout task.
        waitDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cancelStudy();
                timerTask.cancel();
            }
        });
        waitDialog.showAtLocation(parent, Gravity.BOTTOM, 0,0);
    }
    /**
     * Starts learning into slot id with no callback; the outcome arrives through irLearnListener.
     */
    public void beginStudy(int id) {
        AIBLEService.instance.beginRemoteSelfLearn(id, null);
    }

    public void cancelStudy(){
        if(AIBLEService.instance != null){
            AIBLEService.instance.stopRemoteSelfLearn();
        }
    }

    /**
     * Forwards each learn event to mHandler so it is handled on the UI thread: success fetches the
     * learned code, failure restarts learning.
     */
    private AIBLEIRLearnedListener irLearnListener = new AIBLEIRLearnedListener() {
        @Override
        public void onEvent(IrLearnedEvent event) {
            if (event.result) {
                mHandler.sendEmptyMessage(MESSAGE_WHAT_REQUEST_IR_CODE);
            } else {
                mHandler.sendEmptyMessage(MESSAGE_WHAT_BEGIN_LEARN_IR_CODE);
            }
        }
    };
    /**
     * Detaches the listener, stops learning if the public-mode popup is showing, and closes the
     * wait popup, whose listener also stops learning. The timer is cancelled last and cannot
     * schedule tasks afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unloadBLE();
        if(showStudyDialog!=null &&showStudyDialog.isShowing()){
            cancelStudy();
            showStudyDialog.dismiss();
        }
        if(waitDialog!=null && waitDialog.isShowing()){
            waitDialog.dismiss();
        }
        timer.cancel();


    }

    /**
     * Finishes without saving, so unsaved reordering and learned codes held in the adapter are
     * dropped.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Reuses the charge_low_dialog layout to show the public-mode tip; being focusable with a
     * background drawable lets it close on the back key or an outside touch as well as its OK
     * area.
     */
    public void show_study_dialog() {
        View convertView = getLayoutInflater().inflate(R.layout.charge_low_dialog, null);
        LinearLayout layout_charge_ok = (LinearLayout) convertView.findViewById(R.id.layout_charge_ok);
        TextView textView=(TextView) convertView.findViewById(R.id.tv_title_charge);
        textView.setText(getResources().getString(R.string.KeyPublicModeTips));
        showStudyDialog = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        showStudyDialog.setFocusable(true);
        showStudyDialog.setBackgroundDrawable(new BitmapDrawable());
        showStudyDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        layout_charge_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showStudyDialog != null)
                    showStudyDialog.dismiss();
            }
        });
    }
    private void failureToast(){
        Toast.makeText(getApplicationContext(), "learning failure", Toast.LENGTH_LONG).show();
    }
    /**
     * True only for code_order 60, 61 and 62.
     */
    private boolean isNum10To13(short code_order){
        return code_order>=60 && code_order<=62;
    }

    private final Map<String, String> assetFolders = new HashMap<String, String>(){{
        put("study.json", "Images/WeAccept");
    }};

}
