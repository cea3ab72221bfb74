/*
 * Builds and edits a user's custom combined remote from keys picked from other remoters, then
 * saves it locally or to the server. InitData turns the user's stored CustomCode records into Code
 * objects in list_current_codes, and changeListToShow turns that list into list_show_codes: four
 * sections, each opened by a header row with group -1 to -4, shown in a DragSortListView. Clicks,
 * double clicks, drags (handler message 5) and keys returned from CustomChoseRemoteActivity change
 * each Code's group and order and rebuild the display list. saveOrUpdate walks list_show_codes to
 * write CustomCode records, and message 2 then refreshes the remoter list and finishes.
 */
package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.add_custom_remoter.AddCustomRemoterApiService;
import com.cyvelin.smartegg.add_custom_remoter.AddCustomRemoterModelObject;
import com.cyvelin.smartegg.add_custom_remoter.AddCustomRemoterParamsModel;
import com.cyvelin.smartegg.add_custom_remoter.CustomRemoterCodeKeyParamsModel;
import com.cyvelin.smartegg.add_custom_remoter.CustomRemoterCodeModelObject;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.CustomCode;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.CustomCodeDbHelp;
import com.cyvelin.smartegg.dbhelp.DataBaseHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.downloadRemoters.RemoteRuleModelObject;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.temperature.SDtemperatureManager;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.JsUtils;
import com.cyvelin.smartegg.utils.RemoteCodeSendManager;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.cyvelin.smartegg.utils.RuleRemoterCodeExcuter;
import com.cyvelin.smartegg.view.dslv.DragSortController;
import com.cyvelin.smartegg.view.dslv.DragSortListView;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 组合按键的制作，管理都在该类中进行
 */
public class CustomRemoteActivity extends BaseActivity {

    public static CustomRemoteActivity instance = null;

    /**
     * Created in setContent over list_show_codes; every rebuild of that list is pushed to it with
     * setData.
     */
    private CustomDragLVAdapter adapter;

    private Button btn_add;

    /**
     * Request code for CustomChoseRemoteActivity, checked in onActivityResult before the returned
     * "data" extra is read.
     */
    public static final int CHOSE_CUSTOM_REMOTER_REQUEST_CODE = 200;

    // 空调遥控器的设备 id
    private static final long DEVICE_ID_AIRCON = 4L;

    /**
     * Root view, used as the anchor of the blacklist dialog shown by isBlack.
     */
    private View parent;

    /**
     * Rebuilt by each saveOrUpdate call; changeId later rewrites the temporary negative ids of
     * these same objects with server ids.
     */
    List<CustomCode> selectedKeys = new ArrayList<CustomCode>();

    String id;

    private ImageView img;

    private LinearLayout keyList;

    /**
     * Every key of the combined remote, in no display order; each Code's group (1 to 4) decides
     * its section.
     */
    private List<Code> list_current_codes = new ArrayList<Code>();
    /**
     * Display order: each section is a header row followed by its keys, and this list is shared
     * with the adapter.
     */
    private List<Code> list_show_codes = new ArrayList<Code>();

    public static String TAG = "CustomRemoteActivity";

    /**
     * Overwritten for each aircon record in InitData; the "tp" object of its data holds the manual
     * temperatures keyed by code id.
     */
    private RemoteRuleModelObject remoterRule;
    private List<String> air_num_list;
    private String AIRCON_MANUAL_TEMPERATURE_GROUP_KEY = "tp";


    /**
     * Milliseconds the click thread waits for a second click before treating the first one as a
     * single click.
     */
    private static final int DOUBLE_CLICK_TIME = 500;
    /**
     * True while no click is pending; written on the UI thread and read by the click thread, hence
     * volatile.
     */
    private volatile boolean waitDouble = true;

    private TextView title_study;

    private LinearLayout ll_main;

    /**
     * Views are looked up before InitData because setContent and changeListToShow use ll_main, img
     * and title_study.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_add);
        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));

        parent = findViewById(R.id.main);
        ll_main = (LinearLayout) findViewById(R.id.layout_main);

        img = (ImageView) findViewById(R.id.key_list);
        title_study = (TextView) findViewById(R.id.title_study);
        title_study.setText(R.string.KeyUseComposedRemoteSpecification);

        setBack();

        btn_add = (Button) findViewById(R.id.btn_add);
        // Opens the key chooser; the chosen keys come back through onActivityResult.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomRemoteActivity.this, CustomChoseRemoteActivity.class);
                startActivityForResult(intent, CHOSE_CUSTOM_REMOTER_REQUEST_CODE);
            }
        });

        setSave(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOrUpdate();
            }
        });

        // Loads the stored keys and builds the list view; it must run last in onCreate.
        InitData();
    }

    /**
     * Converts list_show_codes into CustomCode records in display order, skipping the four header
     * rows. Known records keep the id found by getId. New ones get temporary ids -1, -2, ... so
     * the server reply can be matched back in changeId. The ids of group 3 keys are also joined
     * into a comma string, which changeListToShow later reads to restore that section's order. For
     * example, group 3 rows with code ids 7 and then 12 give "7,12".
     */
    public void saveOrUpdate() {
        showProgress();
        selectedKeys.clear();
        List<CustomCode> alls = CustomCodeDbHelp.gethelp(this).getCodesByUserId(RunConstant.user_id);
        StringBuilder custom_group3_ids = new StringBuilder();
        int init_id = -1;
        for (int i = 0; i < list_show_codes.size(); i++) {
            Code code = list_show_codes.get(i);
            Short group = code.getCode_group();
            // Header rows built by changeListToShow carry groups -1 to -4 and have no key behind
            // them.
            if (group == -1 || group == -2 || group == -3 || group == -4) {
                continue;
            }

            CustomCode customCode = new CustomCode();
            customCode.setCode_id(code.getCode_id());
            customCode.setCode_group(code.getCode_group());
            customCode.setCode_order(code.getCode_order());
            customCode.setUser_id(Long.parseLong(RunConstant.user_id));
            customCode.setRemoter_id(code.getUser_remoter_id());
            customCode.setTempName(code.getTempName());

            Remoter r1 = RemoterDBHelp.getHelp(getApplicationContext()).getWithUserRemoterId(customCode.getRemoter_id() + "");
            long deviceid = RemoterDBHelp.getHelp(DataBaseHelp.context).getDeviceIdWithRemoterByRemoterID(customCode.getRemoter_id() + "");
            // An aircon remoter that has rule data stores the key as "Aircon". A key at group 1
            // order 0 is moved to order 1, the slot that isCodePowerOff checks.
            if (deviceid == DEVICE_ID_AIRCON && !TextUtils.isEmpty(r1.getData())) {
                customCode.setCode_type("Aircon");
                if (customCode.getCode_group() == 1 && customCode.getCode_order() == 0) {
                    customCode.setCode_order((short) 1);
                }
            } else {
                if (code.getIs_copy())
                    customCode.setCode_type("UserCopyKey");
                else
                    customCode.setCode_type("Key");
            }

            selectedKeys.add(customCode);

            // -99999 is the sentinel getId returns when no stored record has this code id and
            // remoter id.
            long id = getId(alls, code.getCode_id(), customCode.getRemoter_id());

            // Each new key takes the next free negative id, so the first two new keys get -1 and
            // -2 and never collide with server ids.
            if (id == -99999L) {
                customCode.setId((long) init_id);
                init_id--;
            } else {
                customCode.setId(id);
            }

            // Keys are appended in display order, so a drag order inside section 3 is what gets
            // stored.
            if (group == 3) {
                if (!TextUtils.isEmpty(custom_group3_ids.toString())) {
                    custom_group3_ids.append(",");
                }
                custom_group3_ids.append(code.getCode_id() + "");
            }
        }

        final String group3_ids = custom_group3_ids.toString();

        List<CustomCode> usedCodes = selectedKeys;
        // With user id "0" the records go only to the local database and no request is sent.
        if (LocalConstant.getInstance(this).getUserId().equals("0")) {
            for (CustomCode customCode : usedCodes) {
                CustomCodeDbHelp.gethelp(this).saveOrUpdate(customCode);
            }
            LocalConstant.getInstance(this).setCustomGroup3Ids(group3_ids);
            dismissProgress();
            // Message 2 refreshes the remoter list fragment and finishes this screen.
            mHandler.sendEmptyMessage(2);
        } else {
            // One key entry is added per record, and addCodeToCurrentCode...
            // addCustomRemoterCodeFinish is called only after the last one has been added.
            AddCustomRemoterParamsModel params = new AddCustomRemoterParamsModel(RunConstant.user_id, LocalConstant.getInstance(this).getToken());

            for (CustomCode customCode : usedCodes) {

                CustomRemoterCodeKeyParamsModel key = new CustomRemoterCodeKeyParamsModel(
                        customCode.getId() + "",
                        customCode.getCode_id() + "",
                        customCode.getCode_group() + "",

                        customCode.getCode_order() + "",
                        customCode.getCode_type() + "",
                        customCode.getRemoter_id() + "");

                params.addCustomRemoterCode(key);
            }

            params.addCustomRemoterCodeFinish();

            AddCustomRemoterApiService service = new AddCustomRemoterApiService(params);

            service.send(new SDCallback() {
                @Override
                public void onFailure(Exception e) {
                    dismissProgress();
                    checkNetWork();
                }

                @Override
                public void onResponse(final SDBaseModel model) {
                    // A null model or result code 40002 is passed to the shared error handler on
                    // the main thread, and the local records are left unchanged.
                    if (model == null || model.getRescode() == 40002) {
                        dismissProgress();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealWithThingForHttpRequirErrorInfo(model);
                            }
                        });
                        return;
                    }
                    dismissProgress();

                    AddCustomRemoterModelObject object = (AddCustomRemoterModelObject) model;

                    // On success the group 3 order is stored first, then changeId swaps in server
                    // ids and saves the records.
                    LocalConstant.getInstance(CustomRemoteActivity.this).setCustomGroup3Ids(group3_ids);

                    changeId(object);

                    mHandler.sendEmptyMessage(2);
                }
            });
        }
    }

    /**
     * Linear search of the stored records. The first one with the same code id and an equal,
     * non-null remoter id gives its id. A null list or no match gives -99999.
     */
    long getId(List<CustomCode> alls, long _codeid, Long _remoterid) {
        if (alls == null) {
            return -99999;
        }
        for (CustomCode code : alls) {
            if (code.getCode_id() == _codeid && code.getRemoter_id() != null && code.getRemoter_id().equals(_remoterid)) {
                return code.getId();
            }
        }

        return -99999;
    }

    /**
     * First pass: each record with a negative temporary id takes the server id of the create_keys
     * entry whose local_id is the same text. For example, id -1 matches local_id "-1", and the id
     * "523" from the server becomes 523. Second pass: each record with a positive id is written
     * with saveOrUpdate. Records whose temporary id found no match keep a negative id and are not
     * written, and any exception ends both passes silently.
     */
    private void changeId(AddCustomRemoterModelObject object) {
        try {
            for (CustomCode code : selectedKeys) {
                if (code.getId() < 0) {
                    for (CustomRemoterCodeModelObject obj : object.create_keys) {
                        if (String.valueOf(code.getId()).equals(obj.local_id)) {
                            code.setId(Long.parseLong(obj.id));
                            break;
                        }
                    }
                }
            }

            for (CustomCode code : selectedKeys) {
                if (code.getId() > 0) {
                    if (CustomCodeDbHelp.gethelp(this).getById(code.getId()) != null) {
                        CustomCodeDbHelp.gethelp(this).saveOrUpdate(code);
                    } else {
                        CustomCodeDbHelp.gethelp(this).saveOrUpdate(code);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * keyList has to exist before changeListToShow runs, because that method sets its visibility.
     * list_show_codes is filled before the adapter is created so the adapter starts with the full
     * list. The adapter also receives mHandler, whose message 5 reorders rows through drop.
     */
    private void setContent() {
        keyList = new LinearLayout(this);
        keyList.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        ll_main.addView(keyList, lParams);

        changeListToShow();

        DragSortListView keyListView = new DragSortListView(this, null);
        keyListView.setVerticalScrollBarEnabled(false);
        keyListView.setDragEnabled(true);
        DragSortController controller = new DragSortController(keyListView);

        adapter = new CustomDragLVAdapter(this, screenWidth, list_show_codes, controller, mHandler);
        keyListView.setAdapter(adapter);
        controller.setDragInitMode(DragSortController.ON_DRAG);
        keyListView.setFloatViewManager(controller);
        keyListView.setOnTouchListener(controller);

        keyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Code cc = adapter.getCode(position);

                if (cc == null) {
                    Logger.t("sander").d("get code is null");
                    return;
                }

                // The first click clears waitDouble and starts a thread that sleeps
                // DOUBLE_CLICK_TIME. A second click within 500 ms sets waitDouble back to true on
                // the UI thread and runs the double-click action, so the thread wakes, sees true
                // and sends nothing. Otherwise the thread resets the flag and sends the key.
                if (waitDouble) {
                    waitDouble = false;
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(DOUBLE_CLICK_TIME);
                                if (waitDouble) {
                                    return;
                                } else {
                                    waitDouble = true;
                                }
                                if (isBlack()) {
                                    return;
                                }

                                // 发送
                                if (!TextUtils.isEmpty(cc.getKey_value()) && cc.getKey_value().equals("virtual")) {
                                    int code_id = Integer.parseInt(cc.getCode_id() + "");

                                    final Remoter remoter = RemoterDBHelp.getHelp(getApplicationContext()).getWithUserRemoterId(cc.getRemoter_id() + "");
                                    int temperature = -1;
                                    if (code_id != 100) {

                                        if (code_id == 0) {
                                            temperature = SDtemperatureManager.getManager(getApplicationContext()).getEcoTemperature();
                                        } else {
                                            temperature = code_id;
                                        }
                                    }

                                    final int finalTemp = temperature;
                                    // The executor call is moved onto the UI thread because this
                                    // code runs on the click thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            RuleRemoterCodeExcuter.getInstance().excute(getApplicationContext(), remoter, finalTemp);
                                        }
                                    });

                                } else {
                                    Remoter remoter = RemoterDBHelp.getHelp(getApplicationContext()).getWithUserRemoterId(cc.getUser_remoter_id() + "");
                                    // For aircon remoters, POWEROFF is matched with spaces
                                    // removed, so "POWER OFF" counts. Without rule data it is sent
                                    // as a learned code. With rule data it goes to runTemperature
                                    // with -1.
                                    if (DeviceDBHelp.gethelp(getApplicationContext()).getDeviceIDByIcon(remoter.getIcon()) == DEVICE_ID_AIRCON) {

                                        int temperature = -1;
                                        if (cc.getEn_name().replace(" ", "").equals("POWEROFF")) {// 关机的情况
                                            if (TextUtils.isEmpty(remoter.getData())) {
                                                sendCode(remoter, cc);
                                                return;
                                            }
                                        } else if ("Eco".equals(cc.getEn_name())) {
                                            temperature = SDtemperatureManager.getManager(getApplicationContext()).getEcoTemperature();
                                            // The eco temperature is clamped to at least 16 before
                                            // it is sent.
                                            if (temperature < 16)
                                                temperature = 16;
                                        } else {
                                            temperature = ImageLoader.isAirIcon(cc.getIcon());
                                        }

                                        runTemperature(remoter, temperature);
                                    } else {
                                        sendCode(remoter, cc);
                                    }
                                }

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }.start();
                } else {
                    // On a double click, keys in groups 1 to 3 go to adapter.drop with the last
                    // row as the target, and keys in group 4 go through restore.
                    waitDouble = true;
                    if (cc.getCode_group() < 4) {
                        adapter.drop(position, adapter.getCount() - 1);
                    } else if (cc.getCode_group() == 4) {
                        restore(position);
                    }
                }
            }
        });

        LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        keyList.addView(keyListView, lP);

        // Only the four header rows means no keys, so the list stays hidden until changeListToShow
        // finds more than four rows.
        if (list_show_codes.size() <= 4) {
            keyList.setVisibility(View.GONE);
        }
    }

    /**
     * When the BLE service reports a blacklist, the dialog is posted to the UI thread and true
     * makes the click thread skip sending.
     */
    private boolean isBlack() {
        if (AIBLEService.instance != null && AIBLEService.instance.getBlack()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show_blacklist_tip_dialog(parent);
                }
            });
            return true;

        }
        return false;
    }

    /**
     * Looks up the remoter's codes by its primary key and sends the first one with the same code
     * id. If there is no such code, nothing is sent.
     */
    private void sendCode(Remoter remoter, Code cc) {
        List<Code> codes = getCodes(remoter.getId() + "");
        for (Code code : codes) {
            // 是同一个按键就发送
            if (code.getCode_id().equals(cc.getCode_id())) {
                RemoteCodeSendManager.sendIrCode(code, null);
                return;
            }
        }
    }

    /**
     * Without rule data, a learned code named "mode-temperature-wind" is picked. Heat mode "h" or
     * cool mode "c" comes from the season check. An odd temperature is rounded up for heat and
     * down for cool. The wind level comes from the gap between the room and target temperatures: a
     * gap of 1 gives l, 2 to 3 gives m, 4 or more gives s, and 0 gives none.
     */
    private void runTemperature(final Remoter r, int temperature) {
        if (TextUtils.isEmpty(r.getData())) {

            int optimumTem = SDtemperatureManager.getManager(this).optimumTemperatureForCityTemp();
            int currentTem = getCurrentTemperature();
            // The gap uses the target before rounding, and getCurrentTemperature returns 0 when
            // the BLE service is absent.
            int num_chazhi = currentTem - temperature;

            String ir_temModel;
            if (SDtemperatureManager.airconHotModeInCurrentSeason(optimumTem, currentTem, temperature)) {
                ir_temModel = "h";
            } else {
                ir_temModel = "c";
            }

            if (temperature % 2 == 1) {// 显示为奇数时候
                if (ir_temModel.equals("h")) {
                    temperature = temperature + 1;
                } else {
                    temperature = temperature - 1;
                }
            }
            // 判断风速，发送对应码
            String fear = ir_temModel + "-" + temperature;

            String wind = "";
            if (Math.abs(num_chazhi) < 2 && Math.abs(num_chazhi) > 0) {
                wind = "l";
            } else if (Math.abs(num_chazhi) >= 2 && Math.abs(num_chazhi) < 4) {
                wind = "m";
            } else if (Math.abs(num_chazhi) >= 4) {
                wind = "s";
            }

            // Example: room 29, target 25, cool. The gap is 4, giving "s", and 25 rounds down to
            // 24. The code named "c-24-s" or "c-24-a" is searched for, matched against the
            // lower-cased English name, and the first match is sent.
            final String wind_control = fear + "-" + wind;

            final String wind_control_auto = fear + "-a";

            List<Code> codes = getCodes(r.getId() + "");
            for (Code code : codes) {
                String codeType = code.getEn_name().toLowerCase();
                if (codeType.equals(wind_control) || codeType.equals(wind_control_auto)) {
                    RemoteCodeSendManager.sendIrCode(code, null);
                    return;
                }
            }
        } else {

            // With rule data, the executor computes the signal itself on the UI thread from the
            // remoter and the temperature.
            final int finalTemp = temperature;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RuleRemoterCodeExcuter.getInstance().excute(getApplicationContext(), r, finalTemp);
                }
            });

        }
    }

    /**
     * Codes are read by the remoter's primary key, not by the user remoter id used elsewhere.
     */
    private List<Code> getCodes(String remoter_id) {
        return CodeDBHelp.gethelp(getApplicationContext()).getCodesWithRemoterPk(remoter_id);
    }

    /**
     * Refined temperature from the running BLE service, or 0 when the service instance is null.
     */
    public int getCurrentTemperature() {
        AIBLEService myService = AIBLEService.instance;
        if (myService != null)
            return myService.getRefinedTemperature();
        else
            return 0;

    }

    /**
     * Rebuilds list_current_codes from the current user's stored records. A record whose remoter
     * no longer exists is deleted and skipped. Aircon records on a remoter with rule data become
     * virtual keys with key_value "virtual". Other records load the stored Code and take the saved
     * group and order. setContent runs once all records are processed.
     */
    private void InitData() {
        List<CustomCode> alls = CustomCodeDbHelp.gethelp(this).getCodesByUserId(RunConstant.user_id);

        for (CustomCode ccc : alls) {

            Code code = new Code();

            Remoter remoter = RemoterDBHelp.getHelp(getApplicationContext()).getWithUserRemoterId(ccc.getRemoter_id() + "");

            if (remoter == null) {
            	
            	// try catch 避免删除出错时程序崩溃
            	try {
            		 Logger.t("sander").d("按键对应的遥控器删除了，案件也删除 " + ccc.getCode_id());

                     CustomCodeDbHelp.gethelp(getApplicationContext()).delete(ccc);
            		
				} catch (Exception e) {
				}
               
               
                continue;
            }

            if (ccc.getCode_type().equals("Aircon") && !TextUtils.isEmpty(remoter.getData())) {

                // Power-off and eco ids are compared with the RemoteHelper constants and replaced
                // by the virtual key objects from RemoteCodeSendManager. Each one takes the saved
                // group, order and record id.
                if (ccc.getCode_id() == RemoteHelper.CS_RULE_AIRCON_VIRTUAL_POWEROFF_CODE_ID) {// 关机

                    Code c = RemoteCodeSendManager.getVirtualPowerOffKey();
                    c.setCode_group(ccc.getCode_group());
                    c.setCode_order(ccc.getCode_order());
                    c.setIs_copy(false);
                    c.setId(ccc.getId());
                    c.setUser_remoter_id(remoter.getUser_remoter_id());
                    c.setTempName(remoter.getName());
                    c.setRemoter_id(remoter.getUser_remoter_id());
                    c.setKey_value("virtual");
                    list_current_codes.add(c);

                } else if (ccc.getCode_id() == RemoteHelper.CS_RULE_AIRCON_VIRTUAL_ECO_CODE_ID) {
                    Code c = RemoteCodeSendManager.getVirtualEcoKey();
                    c.setCode_group(ccc.getCode_group());
                    c.setCode_order(ccc.getCode_order());
                    c.setIs_copy(false);
                    c.setId(ccc.getId());
                    c.setUser_remoter_id(remoter.getUser_remoter_id());
                    c.setTempName(remoter.getName());
                    c.setRemoter_id(remoter.getUser_remoter_id());
                    c.setKey_value("virtual");
                    list_current_codes.add(c);
                }

                remoterRule = new RemoteRuleModelObject();
                remoterRule.ir_header = remoter.getIr_header();
                remoterRule.data = JsUtils.getAirJsonFrom(remoter.getData());

                air_num_list = new ArrayList<String>();
                List<Integer> tpList = new ArrayList<Integer>();
                for (int j = 16; j <= 30; j++)
                    tpList.add(j);

                // A code id that appears as a key of the rule data's "tp" object becomes a
                // temperature key. For code id 26 the icon is "c-26-a" and the name is "26℃", or
                // "78℉" in Fahrenheit mode. A JSON error is only logged, and no key is added for
                // that record.
                try {
                    JSONObject obj = new JSONObject(remoterRule.data);
                    if (obj.has(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY)) {
                        JSONObject object = obj.getJSONObject(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY);

                        if (object.has("" + ccc.getCode_id())) {
                            Code c = new Code();

                            air_num_list.add(ccc.getCode_id() + "");

                            c.setCode_group(ccc.getCode_group());
                            c.setCode_order(ccc.getCode_order());

                            String icon_en_temp = getTemperatureWithtemModel(ccc.getCode_id() + "");
                            c.setIcon("c-" + ccc.getCode_id() + "-a");
                            c.setCn_name(icon_en_temp);
                            c.setEn_name(icon_en_temp);

                            c.setIs_copy(false);
                            c.setId(ccc.getId());
                            c.setCode_id(ccc.getCode_id());
                            c.setUser_remoter_id(remoter.getUser_remoter_id());
                            c.setTempName(remoter.getName());
                            c.setRemoter_id(remoter.getUser_remoter_id());
                            c.setKey_value("virtual");
                            list_current_codes.add(c);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Looked up by code id and user remoter id. A null result means the stored key is
                // simply not shown.
                code = CodeDBHelp.gethelp(this).getByCodeIDAndUserRemoterID(ccc.getCode_id(), ccc.getRemoter_id());
                if (code != null) {
                    code.setCode_order(ccc.getCode_order());
                    code.setCode_group(ccc.getCode_group());

                    Remoter rrr = RemoterDBHelp.getHelp(CustomRemoteActivity.this).getRemoterWithID(code.getRemoter_id() + "");
                    if (rrr != null)
                        code.setTempName(rrr.getName());

                    list_current_codes.add(code);
                }
            }

        }

        setContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Leaves without saving, so every change made since the screen opened is dropped.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Runs on the main thread because mHandler is created with the activity. Message 2 refreshes
     * the remoter list and finishes. Message 5 moves a row from arg1 to arg2 and redraws only if
     * drop accepted the move. Message 1 closes the progress dialog and finishes.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    RemoterListFragment.instance.refresh();
                    finish();
                    break;

                case 13:
                    break;

                case 5:
                    int from = msg.arg1;
                    int to = msg.arg2;
                    if (drop(from, to)) {
                        adapter.setData(list_show_codes);
                    }
                    break;
                case 1:
                    dismissProgress();
                    finish();
                    break;
                default:
                    break;
            }

        }
    }

    MyHandler mHandler = new MyHandler();

    /**
     * Group sizes start at 1 to count each section's header row, so group1 + group2 is the index
     * of the section 3 header. Any move whose target lies in sections 1 or 2 is refused. A target
     * at or after the section 4 header sets group 4, and an earlier target sets group 3. Example:
     * 2, 1 and 2 keys in groups 1 to 3 put the section 3 header at index 5 and the section 4
     * header at 8. A target of 4 is refused, 6 gives group 3, and 8 gives group 4.
     */
    public boolean drop(int from, int to) {
        Logger.t(TAG).d("drop " + from + " to " + to);
        int group1 = 1;
        int group2 = 1;
        int group3 = 1;
        int group4 = 1;
        for (Code c : list_current_codes) {
            switch (c.getCode_group()) {
                case 1:
                    group1++;
                    break;
                case 2:
                    group2++;
                    break;
                case 3:
                    group3++;
                    break;
                case 4:
                    group4++;
                    break;
            }
        }

        Logger.t(TAG).d(group1 + "," + group2 + "," + group3 + "," + group4);

        if (from < group1 + group2 && to < group1 + group2) {
            return false;
        }

        if (to < group1 + group2) {
            return false;
        }

        // The displayed Code objects are the same ones held in list_current_codes, so the group
        // set here also changes what later counts and rebuilds see.
        Code code = list_show_codes.get(from);
        list_show_codes.remove(code);

        if (to >= group1 + group2 + group3) {
            code.setCode_group((short) 4);
        } else if (to >= group1 + group2) {
            code.setCode_group((short) 3);
        }
        list_show_codes.add(to, code);

        return true;
    }

    /**
     * Brings a group 4 key back toward its default slot. A virtual key is its own source. Any
     * other key reloads its stored Code to recover the original group and order. If that slot is
     * taken, the key is sent to group 3 instead. The chosen group and order are then copied onto
     * the displayed object, and the list is rebuilt.
     */
    private void restore(int selectedPosition) {
        Logger.t("sander").d("restore " + selectedPosition);
        Code deleted = null;
        Code to_be_restore = new Code();
        Code restore = new Code();
        deleted = list_show_codes.get(selectedPosition);

        if (!TextUtils.isEmpty(deleted.getKey_value()) && deleted.getKey_value().equals("virtual")) {// 虚拟按键
            Logger.t("sander").d("虚拟按键");
            restore = deleted;
        } else {
            restore = CodeDBHelp.gethelp(this).getByCodeIDAndUserRemoterID(deleted.getCode_id(), deleted.getUser_remoter_id());
            if (restore == null) {
                return;
            }
        }

        Remoter r1 = RemoterDBHelp.getHelp(getApplicationContext()).getWithUserRemoterId(restore.getUser_remoter_id() + "");
        if (r1 == null) {
            return;
        }

        long deviceId = DeviceDBHelp.gethelp(getApplicationContext()).getDeviceIDByIcon(r1.getIcon());
        // -100 marks a non-aircon remoter. 1 is aircon power-off and 2 is any other aircon key,
        // and they pick the branch below.
        int r1_isOff = -100;// 空调遥控器时，1是关机，2是其他按键
        if (deviceId == DEVICE_ID_AIRCON) {
            if (!restore.getEn_name().replace(" ", "").equals("POWEROFF")) {// 不是关机
                r1_isOff = 2;
            } else {
                r1_isOff = 1;
            }
        }

        // For an aircon key, any current key in the power-off slot counts as a clash, whatever its
        // remoter. For other keys, a clash is the same group and order, or both this key and an
        // aircon key being in the power-off slot.
        if (restore.getCode_group() == 1 || r1_isOff == 1) {
            boolean has = false;
            for (Code code : list_current_codes) {

                Remoter r0 = RemoterDBHelp.getHelp(getApplicationContext()).getWithUserRemoterId(code.getUser_remoter_id() + "");
                long deviceId0 = DeviceDBHelp.gethelp(getApplicationContext()).getDeviceIDByIcon(r0.getIcon());

                if (deviceId == DEVICE_ID_AIRCON) {

                    if (deviceId0 == DEVICE_ID_AIRCON) {// 两个都是空调遥控器
                        if (isCodePowerOff(code)) {
                            has = true;
                            break;
                        }
                    } else {
                        if (isCodePowerOff(code)) {
                            has = true;
                            break;
                        }
                    }
                } else {
                    if (isCodePowerOff(restore) && deviceId0 == DEVICE_ID_AIRCON) {
                        if (isCodePowerOff(code)) {
                            has = true;
                            break;
                        }
                    }

                    int groupNum = code.getCode_group() - restore.getCode_group();
                    int orderNum = code.getCode_order() - restore.getCode_order();
                    if (groupNum == 0 && orderNum == 0) {
                        has = true;
                        break;
                    }
                }
            }

            if (has) {
                restore.setCode_group((short) 3);
            } else {

                if (deviceId == DEVICE_ID_AIRCON) {
                    if (restore.getEn_name().replace(" ", "").equals("POWEROFF")) {// 关机
                        restore.setCode_group((short) 1);
                        restore.setCode_order((short) 1);
                    }
                }
            }
        } else if (restore.getCode_group() == 2 || r1_isOff == 2) {

            if (deviceId == DEVICE_ID_AIRCON) {
                restore.setCode_group((short) 3);
                restore.setCode_order((short) 0);
            } else {
                boolean has = false;
                for (Code code : list_current_codes) {
                    int groupNum = code.getCode_group() - restore.getCode_group();
                    int orderNum = code.getCode_order() - restore.getCode_order();
                    if (groupNum == 0 && orderNum == 0) {
                        has = true;
                        break;
                    }
                }

                if (has) {
                    // 有同样的数，只能看看2组其他能容下的位置有没容下
                    if ((restore.getCode_order() >= 10 && restore.getCode_order() <= 14)
                            || (restore.getCode_order() >= 20 && restore.getCode_order() <= 24)) {

                        int order = chooseOrderCanReplaceInGroup2(restore.getCode_order());
                        if (order < 0) {
                            restore.setCode_group((short) 3);
                        } else {
                            restore.setCode_order((short) order);
                        }
                    } else {
                        restore.setCode_group((short) 3);

                    }
                }
            }

        }

        // restore may be a fresh object from the database, so only its group and order are copied
        // onto the row that is displayed.
        deleted.setCode_group(restore.getCode_group());
        deleted.setCode_order(restore.getCode_order());

        changeListToShow();
        adapter.setData(list_show_codes);
    }

    /**
     * Group 1 order 1 is the power-off slot used by saveOrUpdate, onActivityResult and restore.
     */
    private boolean isCodePowerOff(Code code) {
        return code.getCode_group() == 1 && code.getCode_order() == 1;
    }

    /**
     * Rebuilds list_show_codes as header and keys for each of groups 1 to 4. Groups 1, 2 and 4
     * keep list_current_codes order. Group 3 follows the saved id string, and any group 3 ids
     * missing from it are appended. Example: saved "7,12" with group 3 ids 12, 7 and 30 gives the
     * order 7, 12, 30. Saved ids that have no code are skipped.
     */
    private void changeListToShow() {
        if (list_show_codes == null) {
            list_show_codes = new ArrayList<Code>();
        } else {
            list_show_codes.clear();
        }

        List<Code> showlist1 = new ArrayList<Code>();
        List<Code> showlist2 = new ArrayList<Code>();
        List<Code> showlist3 = new ArrayList<Code>();
        List<Code> showlist4 = new ArrayList<Code>();

        Map<String, Code> map = new HashMap<String, Code>();

        Code in = new Code();
        in.setCn_name("");
        in.setCode_group((short) -1);
        showlist1.add(in);

        Code in2 = new Code();
        in2.setCn_name("");
        in2.setCode_group((short) -2);
        showlist2.add(in2);

        Code in3 = new Code();
        in3.setCn_name("");
        in3.setCode_group((short) -3);
        showlist3.add(in3);

        Code in4 = new Code();
        in4.setCn_name("");
        in4.setCode_group((short) -4);
        showlist4.add(in4);

        String group3Ids = LocalConstant.getInstance(this).getCustomGroup3Ids();

        StringBuilder group3IdsSb = new StringBuilder(group3Ids);

        for (Code code : list_current_codes) {

            switch (code.getCode_group()) {
                case 1:
                    showlist1.add(code);
                    break;

                case 2:
                    showlist2.add(code);
                    break;

                case 3:
                    if (!TextUtils.isEmpty(group3IdsSb.toString())) {
                        String[] ids = group3IdsSb.toString().split(",");
                        boolean has = false;
                        for (String str : ids) {
                            if (TextUtils.isEmpty(str)) {
                                return;
                            }
                            if (str.equals(code.getCode_id() + "")) {
                                has = true;
                                break;
                            }
                        }

                        if (!has) {
                            group3IdsSb.append("," + code.getCode_id() + "");
                        }
                    } else {
                        group3IdsSb.append(code.getCode_id() + "");
                    }

                    map.put(code.getCode_id() + "", code);
                    break;

                case 4:
                    showlist4.add(code);
                    break;
            }
        }

        // 按保存的顺序取出第3组
        if (!TextUtils.isEmpty(group3IdsSb.toString())) {
            String[] ids = group3IdsSb.toString().split(",");
            for (String s : ids) {
                Code code = map.get(s);
                if (code != null) {
                    showlist3.add(code);

                    map.remove(s);
                }
            }
        }

        int size = showlist1.size();
        for (int i = 0; i < size; i++) {
            list_show_codes.add(showlist1.get(i));
        }

        size = showlist2.size();
        for (int i = 0; i < size; i++) {
            list_show_codes.add(showlist2.get(i));
        }

        size = showlist3.size();
        for (int i = 0; i < size; i++) {
            list_show_codes.add(showlist3.get(i));
        }

        size = showlist4.size();
        for (int i = 0; i < size; i++) {
            list_show_codes.add(showlist4.get(i));
        }

        // More than four rows means at least one key exists, so the empty-state image is hidden,
        // the tip text changes and the list is shown.
        if (list_show_codes.size() > 4) {
            img.setVisibility(View.GONE);
            title_study.setText(R.string.KeyModifyComposeKeyTips);
            keyList.setVisibility(View.VISIBLE);
        }
    }

    /* 选择新加按键 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Chosen keys already present, with the same code id and remoter id, are removed first,
        // with at most one removal for each current key. Aircon Eco is set to group 2 order 0 and
        // POWEROFF to the power-off slot. Because order 0 lies outside the ranges accepted by
        // addCodeToCurrentCode, Eco ends up in group 3.
        if ((requestCode == CHOSE_CUSTOM_REMOTER_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            List<Code> ll = new ArrayList<Code>();
            ll = (List<Code>) data.getSerializableExtra("data");

            if (list_current_codes.size() > 0) {
                for (int j = 0; j < list_current_codes.size(); j++) {
                    if (list_current_codes.get(j).getCode_group() > 0) {
                        for (int k = 0; k < ll.size(); k++) {
                            if (ll.get(k).getCode_id().equals(list_current_codes.get(j).getCode_id())
                                    && ll.get(k).getRemoter_id().equals(list_current_codes.get(j).getRemoter_id())) {
                                ll.remove(ll.get(k));
                                break;
                            }
                        }
                    }
                }

                for (int i = 0; i < ll.size(); i++) {
                    Code c = ll.get(i);

                    Remoter r = RemoterDBHelp.getHelp(getApplicationContext()).getWithUserRemoterId(c.getUser_remoter_id() + "");

                    if (DeviceDBHelp.gethelp(getApplicationContext()).getDeviceIDByIcon(r.getIcon()) == DEVICE_ID_AIRCON) {

                        if (c.getEn_name().equals("Eco")) {
                            c.setCode_group((short) 2);
                            c.setCode_order((short) 0);
                        }

                        if (c.getEn_name().replace(" ", "").equals("POWEROFF")) {
                            c.setCode_group((short) 1);
                            c.setCode_order((short) 1);
                        }
                    }
                    addCodeToCurrentCode(c);
                }

                changeListToShow();
                adapter.setData(list_show_codes);

            } else {
                int size = ll.size();
                for (int i = 0; i < size; i++) {
                    Code c = ll.get(i);

                    Remoter r = RemoterDBHelp.getHelp(getApplicationContext()).getWithUserRemoterId(c.getUser_remoter_id() + "");

                    if (DeviceDBHelp.gethelp(getApplicationContext()).getDeviceIDByIcon(r.getIcon()) == DEVICE_ID_AIRCON) {

                        if (c.getEn_name().equals("Eco")) {
                            c.setCode_group((short) 2);
                            c.setCode_order((short) 0);
                        }

                        if (c.getEn_name().replace(" ", "").equals("POWEROFF")) {
                            c.setCode_group((short) 1);
                            c.setCode_order((short) 1);
                        }
                    }
                    addCodeToCurrentCode(c);
                }

                changeListToShow();
                adapter.setData(list_show_codes);
            }
        }
    }

    /**
     * Adds a key to list_current_codes and demotes it to group 3 on a slot clash. The clash rules
     * for group 1 are the same as in restore. Group 2 keeps orders 10–14, 20–24 and 50–62. A taken
     * order 10–14 or 20–24 first tries its paired order. Groups 3 and 4 are added unchanged, and
     * keys with any other group value are not added at all.
     */
    public void addCodeToCurrentCode(Code code) {
        Logger.t(TAG).d("新加按键 " + code.getCode_group() + "," + code.getCode_order());
        Remoter r = RemoterDBHelp.getHelp(getApplicationContext()).getWithUserRemoterId(code.getUser_remoter_id() + "");
        long deviceId = DeviceDBHelp.gethelp(getApplicationContext()).getDeviceIDByIcon(r.getIcon());

        if (code.getCode_group() == 1) {
            boolean has = false;
            for (Code c : list_current_codes) {
                Remoter r1 = RemoterDBHelp.getHelp(getApplicationContext()).getWithUserRemoterId(c .getUser_remoter_id() + "");
                long deviceId1 = DeviceDBHelp.gethelp(getApplicationContext()).getDeviceIDByIcon(r1.getIcon());
                if (deviceId == DEVICE_ID_AIRCON) {
                    if (deviceId1 == DEVICE_ID_AIRCON) {// 两个都是空调遥控器
                        if (isCodePowerOff(c)) {
                            has = true;
                            break;
                        }
                    } else {
                        if (isCodePowerOff(c)) {
                            has = true;
                            break;
                        }
                    }
                } else {
                    if (isCodePowerOff(code) && deviceId1 == DEVICE_ID_AIRCON) {// 非空调遥控器
                        if (isCodePowerOff(c)) {
                            has = true;
                            break;
                        }
                    }

                    int groupNum = c.getCode_group() - code.getCode_group();
                    int orderNum = c.getCode_order() - code.getCode_order();
                    if (groupNum == 0 && orderNum == 0) {
                        has = true;
                        break;
                    }
                }

            }

            if (has) {
                code.setCode_group((short) 3);
                list_current_codes.add(code);
            } else {
                list_current_codes.add(code);
            }
        } else if (code.getCode_group() == 2) {
            boolean has = false;
            for (Code c : list_current_codes) {
                int groupNum = c.getCode_group() - code.getCode_group();
                int orderNum = c.getCode_order() - code.getCode_order();
                if (groupNum == 0 && orderNum == 0) {
                    has = true;
                    break;
                }
            }

            if (has) {
                if ((code.getCode_order() >= 10 && code.getCode_order() <= 14)
                        || (code.getCode_order() >= 20 && code.getCode_order() <= 24)) {
                    int order = chooseOrderCanReplaceInGroup2(code.getCode_order());
                    Logger.t(TAG).d("从group2 找到空缺的坑 " + order);
                    if (order < 0) {
                        code.setCode_group((short) 3);
                        list_current_codes.add(code);
                        return;
                    }

                    code.setCode_order((short) order);
                    list_current_codes.add(code);
                } else {
                    code.setCode_group((short) 3);
                    list_current_codes.add(code);
                }

            } else {
                if (code.getCode_order() >= 10 && code.getCode_order() < 15) {
                    list_current_codes.add(code);
                } else if (code.getCode_order() >= 20 && code.getCode_order() < 25) {
                    list_current_codes.add(code);
                } else if (code.getCode_order() >= 50 && code.getCode_order() < 63) {
                    list_current_codes.add(code);
                } else {
                    code.setCode_group((short) 3);
                    list_current_codes.add(code);
                }
            }
        } else if (code.getCode_group() == 3) {
            list_current_codes.add(code);
        } else if (code.getCode_group() == 4) {
            list_current_codes.add(code);
        }

    }

    /**
     * Maps a group 2 order to its column pair, 10+n and 20+n for n = order % 10 from 0 to 4, and
     * returns the first one that no group 2 key holds, or -1 if both are taken. Example: target 22
     * gives n = 2 and candidates 12 and 22, so 12 is returned if it is free. Callers pass only
     * 10–14 or 20–24; any other n leaves both candidates at 0.
     */
    public int chooseOrderCanReplaceInGroup2(int target) {
        int has[] = {0, 0};
        int orderNum[] = {0, 0};

        int realTarget = target % 10;
        if (realTarget == 0) {
            orderNum[0] = 10;
            orderNum[1] = 20;
        }

        if (realTarget == 1) {
            orderNum[0] = 11;
            orderNum[1] = 21;
        }

        if (realTarget == 2) {
            orderNum[0] = 12;
            orderNum[1] = 22;
        }

        if (realTarget == 3) {
            orderNum[0] = 13;
            orderNum[1] = 23;
        }

        if (realTarget == 4) {
            orderNum[0] = 14;
            orderNum[1] = 24;
        }

        for (Code c : list_current_codes) {
            if (c.getCode_group() == 2) {
                int num0 = c.getCode_order() - orderNum[0];
                if (num0 == 0) {
                    has[0] = 1;
                }

                int num1 = c.getCode_order() - orderNum[1];
                if (num1 == 0) {
                    has[1] = 1;
                }
            }
        }

        for (int i = 0; i < 2; i++) {
            if (has[i] == 0) {
                return orderNum[i];
            }
        }

        return -1;
    }

    /**
     * Formats a Celsius temperature given as text. In Celsius mode it appends ℃. Otherwise it
     * converts with 32 + C × 1.8 and truncates, so "26" gives 78.8 and then "78℉". Text that is
     * not a number throws in Fahrenheit mode.
     */
    public String getTemperatureWithtemModel(String tem) {
        String newTem = "";

        if (ImageLoader.isCTempreture) {
            newTem = tem + "℃";
        } else {
            int temunm = Integer.parseInt(tem);
            double fahrenheit = 32 + temunm * 1.8;
            String add = "℉";
            newTem = (int) fahrenheit + add;
        }
        return newTem;
    }

}
