/*
 * Shows the signed-in user's remoters in a list and turns taps on its rows into screens or
 * infrared power commands. When there are at least two real remoters, a combination entry with no
 * database row is put at index 0, and hasAddCustomerRemoter tells the click handlers and the
 * adapter that position 0 means that entry. A single tap opens the remote's screen and raises its
 * use count. A double tap sends power codes directly, toggling an on/off status kept in
 * LocalConstant under the key remoter id + "status". initView must run before refresh or
 * changeLanguage, because those reuse the views, list and adapter it creates.
 */
package com.cyvelin.smartegg.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvelin.smartegg.adapter.RemoterAdapter;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.CustomCode;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.RuleAirStatus;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.CustomCodeDbHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.RuleAirStatusDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.temperature.SDtemperatureManager;
import com.cyvelin.smartegg.utils.RecordUtil;
import com.cyvelin.smartegg.utils.RemoteCodeSendManager;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.cyvelin.smartegg.utils.RuleRemoterCodeExcuter;
import com.cyvelin.smartegg.utils.UIUnit;
import com.cyvelin.smartegg.view.ClickCountListener;
import com.cyvelin.smartegg.view.SwipeMenuLayout;
import com.cyvelin.smartegg.widget.WidgetConstant;
import com.cyvelin.smartegg.widget.WidgetProvider;
import com.aicotech.aicoupdate.R;
import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;

public class RemoterListFragment extends Fragment {

    /**
     * Set in initView, so it refers to the most recently created view of this fragment, which
     * other code can use to call refresh or changeLanguage.
     */
    public static RemoterListFragment instance;
    View parent;
    ListView remoter_list;
    Button btn_add, btn_add_footer;
    View add_footer;
    List<Remoter> remoters;
    RemoterAdapter adapter;
    /**
     * True only while index 0 of remoters holds the combination entry. Both click handlers use it
     * to decide whether position 0 is a real remoter.
     */
    boolean hasAddCustomerRemoter = false;
    Handler mHandler = new Handler();
    LottieAnimationView animationView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remoter_list, null);
        ButterKnife.bind(this, view);
        initView(view);
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initView(View view) {
        // The view is rebuilt here, so the flag is reset before the combination entry may be added
        // again below.
        instance = this;
        hasAddCustomerRemoter = false;
        parent = view.findViewById(R.id.layout_remote);
        remoter_list = view.findViewById(R.id.remoter_list);
        RelativeLayout layout_empty = view.findViewById(R.id.layout_empty);
        remoter_list.setEmptyView(layout_empty);

        // The footer starts hidden and is passed to addFooterView as not selectable, so tapping it
        // does not reach the adapter's click callbacks. Only its own button reacts.
        add_footer = getActivity().getLayoutInflater().inflate(R.layout.add_remote_footer, null);
        add_footer.setVisibility(View.INVISIBLE);
        btn_add_footer = (Button) add_footer.findViewById(R.id.btn_add_footer);
        btn_add_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDeviceList();
            }
        });
        remoter_list.addFooterView(add_footer, null, false);

        animationView = (LottieAnimationView) view.findViewById(R.id.animation_view);
        animationView.resumeAnimation();

        btn_add = (Button) view.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToDeviceList();
            }
        });

        remoters = new ArrayList<>();
        // Replaces the empty list just created with the user's remoters from the database.
        remoters = RemoterDBHelp.getHelp(getContext()).getRemoterList(RunConstant.user_id);
        // The demo remote is dropped only for user id "0" outside public builds. The loop breaks
        // right after remove, so the for-each iterator never advances over the changed list.
        for (Remoter model : remoters) {
            if (model.getRemoter_id() == RemoteHelper.DEMO_PLAYER_REMOTE_ID && LocalConstant.getInstance(getContext()).getUserId().equals("0") && !RunConstant.isPublic()) {
                remoters.remove(model);
                break;
            }
        }

        // The combination entry needs at least two real remoters. For example, 3 remoters from the
        // database give 4 rows, with the entry first. It has no database id, and updateRemoter
        // never saves it.
        if (!hasAddCustomerRemoter && remoters.size() > 1) {
            Remoter remoter = new Remoter();
            remoter.setName(getResources().getString(R.string.KeyCombinationRemote));
            remoter.setIcon("composeremoter.png");
            remoter.setColor(0);
            remoter.setUser_id(Long.valueOf(RunConstant.user_id));
            remoters.add(0, remoter);
            hasAddCustomerRemoter = true;
        }

        // The count includes the combination entry. So 7 real remoters make 8 rows, which moves
        // the add button into the footer at the end of the list.
        if (remoters.size() >= 8) {
            btn_add.setVisibility(View.INVISIBLE);
            add_footer.setVisibility(View.VISIBLE);
        } else {
            btn_add.setVisibility(View.VISIBLE);
            add_footer.setVisibility(View.INVISIBLE);
        }

        adapter = new RemoterAdapter(getContext(), hasAddCustomerRemoter, remoters);
        remoter_list.setAdapter(adapter);

        // Any touch on the list closes the swipe menu that SwipeMenuLayout has cached as open.
        // Returning false leaves scrolling and clicks to the list.
        remoter_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (SwipeMenuLayout.getViewCache() != null) {
                    SwipeMenuLayout.getViewCache().smoothClose();
                }
                return false;
            }
        });

        adapter.setClickListener(new ClickCountListener.ClickCallBack() {
            @Override
            public void singleClick(View view, int position) {
                // Positions outside the list, such as a stale index after a reload, are ignored.
                if (position < 0 || position >= remoters.size()) return;
                Remoter selectRemoter = remoters.get(position);
                boolean isCombineRemoter = (hasAddCustomerRemoter && position == 0) ? true : false;
                if (isCombineRemoter) {  //自定义遥控器
                    // If the user already has saved custom codes, the universal screen opens in
                    // "custom" mode. Otherwise CustomRemoteActivity opens so the user can create
                    // them.
                    List<CustomCode> codes = CustomCodeDbHelp.gethelp(getActivity()).getCodesByUserId(RunConstant.user_id);
                    if (codes != null && codes.size() != 0) {
                        Intent intent = new Intent(getActivity(), UniRemoterActivity.class);
                        intent.putExtra("mode", "custom");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), CustomRemoteActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // UIUnit picks the screen from the remoter's data. The database id is passed
                    // as a string extra.
                    Intent intent = UIUnit.remoteViewControllerByRemoteInfo(getContext(), selectRemoter);
                    intent.putExtra("remoter_id", "" + selectRemoter.getId());
                    startActivity(intent);

                    //如果桌面widget存在，发送广播，告诉当前遥控器被使用
                    if (getActivity() != null) {
                        Intent broadcastIntent = new Intent(getActivity(), WidgetProvider.class);
                        broadcastIntent.setAction("com.cyvelin.update.remote.using");
                        broadcastIntent.putExtra("user_remoter_id", selectRemoter.getUser_remoter_id());
                        getActivity().sendBroadcast(broadcastIntent);
                    }
                }
                // For the combination entry this call does nothing, so only real remoters gain use
                // counts.
                updateRemoter(selectRemoter, isCombineRemoter);
            }

            @Override
            public void doubleClick(View view, int position) {
                // A blacklisted user gets the tip popup, and nothing is sent.
                if (isBlack()) return;  //黑名单用户不可操作
                Remoter selectmodel = remoters.get(position);
                boolean isCombineRemoter = (hasAddCustomerRemoter && position == 0) ? true : false;//是否组合遥控器（通用遥控器）
                if (isCombineRemoter) {
                    List<CustomCode> mcodes = CustomCodeDbHelp.gethelp(getContext()).getCodesByUserId(RunConstant.user_id);
                    CustomCode powerOn = null;
                    CustomCode powerOff = null;
                    // For the combination entry, custom codes in group 1 with order 0 count as
                    // power off and order 1 as power on. A later match overwrites an earlier one.
                    // The real remoter is then looked up from the power-off code if there is one,
                    // otherwise from the power-on code. With neither code the tap does nothing.
                    for (CustomCode code : mcodes) {
                        short group = code.getCode_group();
                        short order = code.getCode_order();
                        if (group == 1 && order == 0) {
                            powerOff = code;
                        } else if (group == 1 && order == 1) {
                            powerOn = code;
                        }
                    }
                    if (powerOff != null) {
                        Remoter model = RemoterDBHelp.getHelp(getContext()).getWithUserRemoterId("" + powerOff.getRemoter_id());
                        selectmodel = model;
                    } else if (powerOn != null) {
                        Remoter model = RemoterDBHelp.getHelp(getContext()).getWithUserRemoterId("" + powerOn.getRemoter_id());
                        selectmodel = model;
                    } else {
                        return;
                    }
                }
                // The lookup by user remoter id may return null, and a null result ends the tap.
                if (selectmodel == null)
                    return;

                // The device id comes from the remoter's icon. isAc is true only for id 22 and
                // changes which power codes the query returns.
                long deviceId = DeviceDBHelp.gethelp(getContext()).getDeviceIDByIcon(selectmodel.getIcon());
                boolean isAc = deviceId == 22 ? true : false;
                List<Code> powerCodes = CodeDBHelp.gethelp(getContext()).getPowerCodeWithRemoterPk("" + selectmodel.getId(), isAc);
                // The status is "on", "off" or absent. Anything other than "on" counts as off, so
                // the first double tap on a remote with no stored status takes the power-on path.
                String remoterStatus = LocalConstant.getInstance(getContext()).getLastRemoteStatus(selectmodel.getId() + "status");
                // For device id 4 the current status decides the action: "on" means power off
                // here, and any other status runs runTemperatureCode.
                if (deviceId == 4) {
                    if ("on".equals(remoterStatus)) {
                        Code unknownCode = new Code();
                        // With empty or literal "null" rule data, the first power code is sent
                        // directly and RuleAirStatus is set to "off". A row keyed by remoter id is
                        // created if none exists. Without any power code the method returns, and
                        // the stored status stays "on".
                        if (TextUtils.isEmpty(selectmodel.getData()) || "null".equals(selectmodel.getData())) {//原来的关机
                            if (powerCodes.size() == 0) {
                                return;
                            }
                            unknownCode = powerCodes.get(0);
                            RemoteCodeSendManager.sendIrCode(unknownCode, null);
                            RuleAirStatus ruleStatus = RuleAirStatusDBHelp.getDBHelp(getContext()).getRuleStatusByRemoterID("" + selectmodel.getRemoter_id());
                            if (ruleStatus == null) {
                                ruleStatus = new RuleAirStatus();
                                ruleStatus.setRemoter_id("" + selectmodel.getRemoter_id());
                            }
                            ruleStatus.setPower("off");
                            RuleAirStatusDBHelp.getDBHelp(getContext()).updateRuleStatus(ruleStatus);
                        } else {//新的关机
                            // With rule data, RuleRemoterCodeExcuter performs the power off.
                            // unknownCode is used only for recording. If there is no power code, a
                            // Code with id 100, group 1 and order 0 is built from this remoter's
                            // ids.
                            if (powerCodes.size() == 0) {
                                unknownCode.setCode_id((long) 100);
                                unknownCode.setCode_group((short) 1);
                                unknownCode.setCode_order((short) 0);
                                unknownCode.setRemoter_id(selectmodel.getRemoter_id());
                                unknownCode.setUser_remoter_id(selectmodel.getUser_remoter_id());
                            } else {
                                unknownCode = powerCodes.get(0);
                            }
                            RuleRemoterCodeExcuter.getInstance().excuteRuleAirconPowerOff(getContext(), selectmodel);
                        }
                        // Both power-off paths then clear the stored rule info, store temperature
                        // 0 and set the status to "off".
                        RecordUtil.recodingRemoterCode(unknownCode);
                        LocalConstant.getInstance(getContext()).setLastAriconTempretureInfo("", selectmodel.getId() + "rule");
                        //保存空调遥控器的状态
                        LocalConstant.getInstance(getContext()).setLastAriconTempreture(0, "" + selectmodel.getId());
                        LocalConstant.getInstance(getContext()).setLastRemoteStatus("off", selectmodel.getId() + "status");
                    } else {//开机
                        runTemperatureCode(selectmodel);
                    }
                } else {//发送开关机Code
                    // Other devices need at least one power code, or nothing happens.
                    if (powerCodes.size() == 0) return;
                    Code unknownCode = powerCodes.get(0);
                    // With two power codes, the one whose code_order is 1 is treated as power off
                    // and the other as power on. Each press toggles the stored status.
                    if (powerCodes.size() > 1) {
                        Code secondCode = powerCodes.get(1);
                        Code powerOnCode = unknownCode.getCode_order() == 1 ? secondCode : unknownCode;
                        Code powerOffCode = unknownCode.getCode_order() == 1 ? unknownCode : secondCode;
                        if ("on".equals(remoterStatus)) {
                            RemoteCodeSendManager.sendIrCode(powerOffCode, null);
                            LocalConstant.getInstance(getContext()).setLastRemoteStatus("off", selectmodel.getId() + "status");
                            RecordUtil.recodingRemoterCode(powerOffCode);
                        } else {
                            RemoteCodeSendManager.sendIrCode(powerOnCode, null);
                            LocalConstant.getInstance(getContext()).setLastRemoteStatus("on", selectmodel.getId() + "status");
                            RecordUtil.recodingRemoterCode(powerOnCode);
                        }
                    } else {
                        // With a single power code the same code is sent on every tap, and the
                        // stored on/off status is left unchanged.
                        RemoteCodeSendManager.sendIrCode(unknownCode, null);
                        RecordUtil.recodingRemoterCode(unknownCode);
                    }
                    // Only this branch refreshes the global volume codes. Device id 4 keeps
                    // whatever codes were stored before.
                    volumeSet(selectmodel.getId());//存储音量加减code
                }

                // For the combination entry, selectmodel is now the real remoter. isCombineRemoter
                // is still true, though, so its use count does not change.
                updateRemoter(selectmodel, isCombineRemoter);
                // The shake plays only when AIBLEService reports an active device.
                if (AIBLEService.instance != null && AIBLEService.instance.hasMyActiveDevice())
                    shakeAnimation(view);//摇一摇动画
            }
        });
    }

    private void shakeAnimation(View itemView){
        // The offset goes 0→8→0 pixels. CycleInterpolator(3) repeats that swing three times within
        // the 300 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(itemView, "translationX", 0, 8, 0);
        objectAnimator.setInterpolator(new CycleInterpolator(3));
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    private void updateRemoter(Remoter selectedRemoter, boolean isCombineRemoter) {
        if (!isCombineRemoter) {//普通遥控器
            // A null count is stored as 0, not 1. Otherwise the count goes up by one, for example
            // 4 becomes 5.
            selectedRemoter.setUsedCounts(selectedRemoter.getUsedCounts() == null ? 0 : selectedRemoter.getUsedCounts() + 1);
            RemoterDBHelp.getHelp(getContext()).updateRemoter(selectedRemoter);
        }
    }

    private void goToDeviceList() {
        // This count is read from the database, so the combination entry is not included.
        int count = RemoterDBHelp.getHelp(getContext()).getRemoterList(RunConstant.user_id).size();
        String user_id = LocalConstant.getInstance(getContext()).getUserId();
        if (user_id.equals("0")) {
            int offRemoterCounts = RemoterDBHelp.getHelp(getContext()).getDownRemoterList(RunConstant.user_id).size();
            // && binds before ||, so a user with id "0" may add when (deleted + offline < 10 and
            // offline < 6), or when count − offline − 1 < 10. For example, with count 15, offline
            // 6 and deleted 2, the first part fails but 15−6−1 = 8 passes.
            if (LocalConstant.getInstance(getContext()).getDeleteNumber() + offRemoterCounts < 10 && offRemoterCounts < 6 || (count - offRemoterCounts - 1) < 10) {
                startActivity(new Intent(getActivity(), DeviceListActivity.class));
            } else {
                MainActivity.instance.showReachLimitDialog(getResources().getString(R.string.KeyAnonymousUserRemoteCountsReachLimits));
            }
        } else {
            // Other users may add while they have fewer than 25 remoters.
            if (count >= 25) {
                MainActivity.instance.showReachLimitDialog(getResources().getString(R.string.KeyRemoteCountsReachLimits));
            } else {
                startActivity(new Intent(getActivity(), DeviceListActivity.class));
            }
        }
    }

    /**
     * Returns true for blacklisted users. A new popup is shown only when none exists or the last
     * one has closed, so repeated taps do not stack popups.
     */
    private boolean isBlack() {
        if (AIBLEService.instance != null && AIBLEService.instance.getBlack()) {
            if (blackListTipDialog == null) {
                show_blacklist_tip_dialog();
            } else if (!blackListTipDialog.isShowing()) {
                show_blacklist_tip_dialog();
            }
            return true;
        }
        return false;
    }

    public void runTemperatureCode(Remoter model) {
        // The eco temperature is raised to at least 16. The rule path sends this value, and the
        // fallback rounds it first.
        int ec_temperature = SDtemperatureManager.getManager(getContext()).getEcoTemperature(); //eco温度
        if (ec_temperature < 16) {
            ec_temperature = 16;
        }
        boolean hasCodeSend = true;
        // Remoters with rule data go through RuleRemoterCodeExcuter, and the state counts as sent
        // no matter what it does.
        if (model != null && !TextUtils.isEmpty(model.getData()) && !"null".equals(model.getData())) {
            RuleRemoterCodeExcuter.getInstance().excute(getContext(), model, ec_temperature);
        } else {
            //多个匹配率最高的温度码，选择其一。
            int seasonTemperature = SDtemperatureManager.getManager(getContext()).optimumTemperatureForCityTemp(); //城市温度
            // This is 0 when AIBLEService is absent, which makes the delta equal to minus the eco
            // temperature and usually gives the "s" suffix.
            int refinedTemp = getCurrentTemperature(); //空调真实温度
            int refinedDelta = refinedTemp - ec_temperature;
            String modeSymbol = "c";
            boolean hotModeInSeason = SDtemperatureManager.airconHotModeInCurrentSeason(seasonTemperature, refinedTemp, ec_temperature);
            if (hotModeInSeason) {
                modeSymbol = "h";
            }
            // Odd temperatures become even: up one in heat mode, down one in cool mode. For
            // example, 23 becomes 24 with "h" and 22 with "c".
            if (ec_temperature % 2 == 1) {
                if (modeSymbol.equals("h")) {
                    ec_temperature++;
                } else {
                    ec_temperature--;
                }
            }
            // The key name is mode-temperature-suffix. The suffix comes from |refinedTemp − eco|,
            // measured before rounding: 1 gives "l", 2–3 give "m", 4 and above give "s", and 0
            // gives no suffix. For example, a reading of 26 with eco 23 in cool mode gives
            // "c-22-m", with "c-22-a" as the alternative name.
            String codeEnName = modeSymbol + "-" + ec_temperature + "-";
            String symbolStr = "";
            if (Math.abs(refinedDelta) < 2 && Math.abs(refinedDelta) > 0) {
                symbolStr = "l";
            } else if (Math.abs(refinedDelta) >= 2 && Math.abs(refinedDelta) < 4) {
                symbolStr = "m";
            } else if (Math.abs(refinedDelta) >= 4) {
                symbolStr = "s";
            }
            String autoKeyName = codeEnName + "a";
            codeEnName += symbolStr;
            List<Code> codes = CodeDBHelp.gethelp(getContext()).getCodesWithRemoterPk("" + model.getId());
            boolean targetCodeExist = false;
            for (Code code : codes) {
                // Stored names are lowercased before comparing. The first code matching either
                // name is sent and recorded, so the order of the database list decides between
                // them.
                if (code.getEn_name().toLowerCase().equals(codeEnName)
                        || code.getEn_name().toLowerCase().equals(autoKeyName)) {
                    targetCodeExist = true;
                    RemoteCodeSendManager.sendIrCode(code, null);
                    RecordUtil.recodingRemoterCode(model.getUser_remoter_id(), ec_temperature);
                    break;
                }
            }
            // If no code matched, the stored temperature and status are left unchanged.
            hasCodeSend = targetCodeExist;
        }
        if (hasCodeSend) {
            //保存空调遥控器的状态
            LocalConstant.getInstance(getContext()).setLastAriconTempreture(ec_temperature, "" + model.getId());
            LocalConstant.getInstance(getContext()).setLastRemoteStatus("on", model.getId() + "status");
        }
    }

    private void volumeSet(Long remoterId) {
        // The names must match exactly, including case. The last match wins. If nothing matches,
        // the previous codes in RunConstant stay.
        List<Code> codes = CodeDBHelp.gethelp(getContext()).getCodesWithRemoterPk("" + remoterId);
        for (Code modelCode : codes) {
            if (modelCode.getEn_name().equals("VOL-")) {
                RunConstant.voiceDownCode = modelCode;
            } else if (modelCode.getEn_name().equals("VOL+")) {
                RunConstant.voiceUpCode = modelCode;
            }
        }
    }

    public int getCurrentTemperature() {
        // Returns 0 when the BLE service is not running.
        int temprature = 0;
        if (AIBLEService.instance != null) {
            temprature = AIBLEService.instance.getRefinedTemperature();
        }
        return temprature;
    }

    /**
     * Holds the last popup created, so isBlack can check whether it is still showing.
     */
    PopupWindow blackListTipDialog;

    private void show_blacklist_tip_dialog() {

        // The charge_low_dialog layout is reused with its title replaced by the blacklist message.
        // The popup fills the screen and is anchored to the list's root view.
        View contentView = getLayoutInflater().inflate(R.layout.charge_low_dialog, null);
        LinearLayout layout_charge_ok = (LinearLayout) contentView.findViewById(R.id.layout_charge_ok);
        TextView tv_title_charge = (TextView) contentView.findViewById(R.id.tv_title_charge);
        tv_title_charge.setText(getResources().getString(R.string.KeyBusinessError_50001));
        blackListTipDialog = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        blackListTipDialog.setFocusable(true);
        blackListTipDialog.setBackgroundDrawable(new BitmapDrawable());
        blackListTipDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // The OK area is the only control in the layout that closes the popup.
        layout_charge_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (blackListTipDialog != null) {
                    blackListTipDialog.dismiss();
                }
            }
        });
    }

    public void refresh() {
        // The old list is emptied before being replaced, so anything still holding that object
        // sees no rows until updateList delivers the new one.
        if (remoters != null) {
            remoters.clear();
        } else {
            remoters = new ArrayList<>();
        }
        hasAddCustomerRemoter = false;
        // The reload goes through RemoteHelper, not the database helper initView uses, and the
        // combination entry is rebuilt the same way.
        remoters = new RemoteHelper().setContext(getContext()).getUserRemotes(RunConstant.user_id);

        if (!hasAddCustomerRemoter && remoters.size() > 1) {
            Remoter remoter = new Remoter();
            remoter.setName(getResources().getString(R.string.KeyCombinationRemote));
            remoter.setIcon("composeremoter.png");
            remoter.setColor(0);
            remoter.setUser_id(Long.valueOf(RunConstant.user_id));
            remoters.add(0, remoter);
            hasAddCustomerRemoter = true;
        }

        if (remoters.size() >= 8) {
            btn_add.setVisibility(View.INVISIBLE);
            add_footer.setVisibility(View.VISIBLE);
        } else {
            btn_add.setVisibility(View.VISIBLE);
            add_footer.setVisibility(View.INVISIBLE);
        }

        // The adapter gets the flag before the list, so it interprets position 0 correctly when it
        // redraws.
        adapter.hasAddCustomerRemoter(hasAddCustomerRemoter);
        adapter.updateList(remoters);

        // Any visible row, the combination entry included, asks MainActivity to start its help
        // scene.
        if (remoters.size() >= 1) {
            MainActivity.instance.showHelpSceneAndTimer(0);
        }

        //更新遥控器的widget控件
        WidgetConstant.notifyWidgetDataChanged(getActivity());
    }

    public void changeLanguage() {
        if (getActivity() != null && isAdded()) {
            // Only the add control currently visible gets the new text. The hidden one keeps the
            // old language until it is shown and this runs again.
            String addRemote = getResources().getString(R.string.KeyAddRemote);
            if (btn_add.getVisibility() == View.VISIBLE) {
                btn_add.setText(addRemote);
            } else {
                btn_add_footer.setText(addRemote);
            }
        }
        // More than one row means the combination entry exists, because it is added as soon as
        // there are two real remoters and one remoter alone gives one row. So index 0 is safe to
        // rename here.
        if (remoters.size() > 1) {
            remoters.get(0).setName(getResources().getString(R.string.KeyCombinationRemote));
            adapter.notifyDataSetChanged();
        }
    }
}
