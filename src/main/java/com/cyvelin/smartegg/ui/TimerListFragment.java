/*
 * Shows the timers for the connected device in a list, lets the user add one, and switches a timer
 * on or off by sending it to the device. initView builds the views, loads timers through
 * TimerDBHelp for the current user and the service's serial number, and wires the add buttons, the
 * swipe-close touch handler and the item toggle. refresh reloads the same data later and hands it
 * to the adapter. Both recompute, in memory, the on state of enabled single-shot timers from their
 * stored date and time of day. The static instance lets other screens reach the live fragment, and
 * changeLanguage and refresh expect initView to have run first.
 */
package com.cyvelin.smartegg.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyvelin.smartegg.adapter.TimerAdapter;
import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.bluetooth.TranslateUtil;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Timer;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.utils.TimerSendManager;
import com.cyvelin.smartegg.view.SwipeMenuLayout;
import com.aicotech.aicoupdate.R;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.liuguangqiang.cookie.CookieBar;
import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : 定时页面
 */
public class TimerListFragment extends Fragment {

    /**
     * Footer row holding a second add button; it replaces btn_add once the list has five or more
     * timers, so the button stays reachable below a long list.
     */
    View add_footer;
    Button btn_add_footer;
    // 声明 定时列表
    private List<Timer> timerList = new ArrayList<>();
    ListView listView;
    Button btn_add;
    LottieAnimationView animationView;
    /**
     * Created once in initView over timerList; refresh later passes the reloaded list through
     * updateList and changeLanguage notifies it, so both need initView to have run.
     */
    private TimerAdapter timerAdapter;
    // 实例
    public static TimerListFragment instance;
    /**
     * Maps an animation asset name to the folder its images load from; only the "timer.json" entry
     * is read, when the Lottie view is set up in initView.
     */
    private final Map<String, String> assetFolders = new HashMap<String, String>() {{
        put("timer.json", "Images/WeAccept");
        put("scene.json", "Images/WeAccept");
        put("location.json", "Images/WeAccept");
        put("match.json", "Images/WeAccept");
    }};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the root element are not resolved
        // against a container.
        View rootView = inflater.inflate(R.layout.timer_list, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when the static still points at this fragment, so a newer fragment that has
        // already set itself in initView is not wiped when an older one is destroyed.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 初始化界面
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initView(View v) {
        // Set when the views are built, so the static refers to the fragment whose views were
        // inflated most recently.
        instance = this;

        listView = v.findViewById(R.id.timer_list);
        // Without a running service the list stays the empty list from the field initializer, so
        // the empty view is shown.
        if (AIBLEService.instance != null) {
            // 从数据库中 获取定时
            timerList = TimerDBHelp.getHelp(getContext()).getuseFulTimerList(RunConstant.user_id, AIBLEService.instance.getSerialNumber());
        }
        // An empty exec_day marks a single-shot timer. For each enabled one, the stored
        // change_status_time date is compared with today: a later date keeps it on, the same date
        // keeps it on only while the current time of day is before exec_time, and an earlier date
        // leaves the status as loaded. Changes are made on the list objects only and are not
        // written back to the database here.
        for (int i = 0; i < timerList.size(); i++) {
            // 单次定时的判断
            if (timerList.get(i).getExec_day().length() == 0) {
                if (timerList.get(i).getRunstatus()) {
                    final String timer_time = timerList.get(i).getExec_time();
                    Date date = new Date();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String nowdate = simpleDateFormat.format(date);
                    Calendar cal_1 = Calendar.getInstance();
                    Calendar cal_2 = Calendar.getInstance();
                    try {
                        // Today is formatted and parsed back so cal_1 holds today's midnight,
                        // making the comparison with the stored date a pure day comparison. On a
                        // parse failure the exception is only printed and the calendar keeps the
                        // instant from getInstance.
                        cal_1.setTime(simpleDateFormat.parse(nowdate));
                        cal_2.setTime(simpleDateFormat.parse(timerList.get(i).getChange_status_time()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Calendar.compareTo returns -1, 0 or 1, so the -1 test means today is before
                    // the stored date.
                    int result = cal_1.compareTo(cal_2);
                    if (result == -1) {
                        // nowdate<timer.getChange_status_time
                        timerList.get(i).setRunstatus(true);
                    } else if (result == 0) {
                        // Both times go through "HH:mm", so they land on the same epoch day and
                        // only hours and minutes are compared. Example: now 08:30 and exec_time
                        // 09:00 gives -1 and the timer stays on; at 09:00 or later the result is 0
                        // or 1 and it is shown as off.
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm");
                        String timedate = simpleDateFormat1.format(date);
                        Calendar now = Calendar.getInstance();
                        Calendar alarm = Calendar.getInstance();
                        try {
                            now.setTime(simpleDateFormat1.parse(timedate));
                            alarm.setTime(simpleDateFormat1.parse(timer_time));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (now.compareTo(alarm) == -1) {
                            timerList.get(i).setRunstatus(true);
                        } else {
                            timerList.get(i).setRunstatus(false);
                        }

                    }
                }
            }
        }

        RelativeLayout layout_empty = v.findViewById(R.id.layout_empty);
        listView.setEmptyView(layout_empty);
        // The footer is inflated hidden and added below the list; its visibility is switched later
        // by the timer count.
        add_footer = getActivity().getLayoutInflater().inflate(R.layout.add_timer_footer, null);
        add_footer.setVisibility(View.INVISIBLE);
        btn_add_footer = add_footer.findViewById(R.id.btn_add_footer);
        AIBLEService aibleService2 = AIBLEService.instance;
        // In public mode a device whose owner is not the current user gets the grey background on
        // the add buttons, and each click handler below returns early under the same condition.
        if (RunConstant.isPublic() && !aibleService2.getDeviceOwner().equals(RunConstant.user_id)) {
            btn_add_footer.setBackgroundResource(R.drawable.rect_e5_d9d9d9);
        }
        btn_add_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AIBLEService aibleService = AIBLEService.instance;
                if (RunConstant.isPublic() && !aibleService.getDeviceOwner().equals(RunConstant.user_id)) {
                    return;
                }
                // A stored user id of "0" opens the register dialog instead of the add screen.
                if (LocalConstant.getInstance(getContext()).getUserId().equals("0")) {
                    MainActivity.instance.show_register_dialog();
                    return;
                }
                // The footer button counts every timer from getTimerList, not only the list shown,
                // and opens the limit dialog instead of AddTimerActivity at 20 or more; the top
                // button below has no such count check.
                int timerCount = TimerDBHelp.getHelp(getContext()).getTimerList(RunConstant.user_id, AIBLEService.instance.getSerialNumber()).size();
                if (timerCount >= 20) {
                    MainActivity.instance.showReachLimitDialog(getResources().getString(R.string.KeyTimerCountsReachLimits));
                } else {
                    Intent intent = new Intent(getActivity(), AddTimerActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Passing false for isSelectable keeps the footer row from being picked as a list item.
        listView.addFooterView(add_footer, null, false);
        animationView = v.findViewById(R.id.animation_view);
        // The animation loops without end; the composition loads asynchronously and is attached in
        // the callback, while resumeAnimation is called right away.
        animationView.setRepeatCount(ValueAnimator.INFINITE);
        animationView.setImageAssetsFolder(assetFolders.get("timer.json"));
        LottieComposition.Factory.fromAssetFileName(getContext(), "timer.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(@Nullable LottieComposition composition) {
                animationView.setComposition(composition);
            }
        });
        animationView.resumeAnimation();
        btn_add = v.findViewById(R.id.btn_add);
        AIBLEService aibleService = AIBLEService.instance;
        if (RunConstant.isPublic() && !aibleService.getDeviceOwner().equals(RunConstant.user_id)) {
            btn_add.setBackgroundResource(R.drawable.rect_e5_d9d9d9);
        }
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AIBLEService aibleService = AIBLEService.instance;
                if (RunConstant.isPublic() && !aibleService.getDeviceOwner().equals(RunConstant.user_id)) {
                    return;
                }
                if (LocalConstant.getInstance(getContext()).getUserId().equals("0")) {
                    MainActivity.instance.show_register_dialog();
                    return;
                }
                Intent intent = new Intent(getActivity(), AddTimerActivity.class);
                startActivity(intent);
            }
        });
        Logger.t("sd").d("获取到 定时数据 " + timerList.size() + "个");
        // 定时数量较多时 改用列表底部的添加按钮
        if (timerList.size() >= 5) {
            // Example: with 5 loaded timers the top button is hidden and the footer shown; with 4
            // the reverse. INVISIBLE keeps the hidden button's space in the layout.
            btn_add.setVisibility(View.INVISIBLE);
            add_footer.setVisibility(View.VISIBLE);
            AIBLEService aibleService1 = AIBLEService.instance;
            if (RunConstant.isPublic() && !aibleService1.getDeviceOwner().equals(RunConstant.user_id)) {
                btn_add_footer.setBackgroundResource(R.drawable.rect_e5_d9d9d9);
            }
        } else {
            btn_add.setVisibility(View.VISIBLE);
            add_footer.setVisibility(View.INVISIBLE);
        }
        // The adapter receives the same list object the item click handler indexes by position, so
        // a reported position maps to the matching timerList entry.
        timerAdapter = new TimerAdapter(getContext(), timerList);
        listView.setAdapter(timerAdapter);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closes whichever swipe menu SwipeMenuLayout has cached when the list is touched;
                // returning false lets the list still scroll and deliver the click.
                if (SwipeMenuLayout.getViewCache() != null) {
                    SwipeMenuLayout swipeMenuLayout = SwipeMenuLayout.getViewCache();
                    swipeMenuLayout.smoothClose();
                }
                return false;
            }
        });
        timerAdapter.setItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                AIBLEService aibleService = AIBLEService.instance;
                if (RunConstant.isPublic() && !aibleService.getDeviceOwner().equals(RunConstant.user_id)) {
                    return;
                }
                // The timer is captured before the asynchronous send, so the handler updates the
                // object that was clicked even if refresh replaces timerList meanwhile. Only the
                // disable path calls setTemp with the stored temperature, cast to int, before
                // sending.
                final Timer finalTimer = timerList.get(position);
                //对定时进行 开关处理
                if (finalTimer.getRunstatus()) {
                    // 发送 数据 更新定时开关状态
                    TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(timerList.get(position).getRun_timer_id().toString()).substring(0, 2) + "00");
                    //发送数据
                    TimerSendManager.getManager(getContext()).setTemp((int) LocalConstant.getInstance(getContext()).getAircon_temptur());
                    // The timer state, list and database change only when the handler receives
                    // what == SETTIMESUCESS. Any other message leaves the timer as it was.
                    TimerSendManager.getManager(getContext()).sendRunTimerInfoWithTimer(timerList.get(position), false, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // On success the confirmation bar comes first, then the timer is
                            // marked off, the list redrawn and the row saved; the getActivity
                            // check skips only the bar when the fragment is detached.
                            if (msg.what == TimerSendManager.SETTIMESUCESS) {
                                if (getActivity() != null) {
                                    new CookieBar.Builder(getActivity())
                                            .setMessage(getResources().getString(R.string.KeyTimerdisabled))
                                            .setBackgroundColor(R.color.startBackground)
                                            .setDuration(1500L)
                                            .setLayoutGravity(Gravity.TOP)
                                            .show();
                                }
                                finalTimer.setRunstatus(false);
                                timerAdapter.notifyDataSetChanged();
                                //同步数据到数据库
                                TimerDBHelp.getHelp(getContext()).updateTimer(finalTimer);
                            }
                        }
                    });
                } else if (!finalTimer.getRunstatus()) {
                    // 发送 数据
                    TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(timerList.get(position).getRun_timer_id().toString()).substring(0, 2) + "01");
                    // Enabling sends the timer with true; the new date for change_status_time is
                    // worked out only after the device confirms.
                    TimerSendManager.getManager(getContext()).sendRunTimerInfoWithTimer(timerList.get(position), true, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == TimerSendManager.SETTIMESUCESS) {
                                // 更新定时开关状态
                                finalTimer.setRunstatus(true);
                                timerAdapter.notifyDataSetChanged();
                                // 同步数据到数据库
                                Date date1 = new Date();
                                // The new change_status_time decides how the load pass in initView
                                // and refresh treats this timer: it is today if exec_time is still
                                // ahead, otherwise tomorrow. Example: enabled at 21:00 for 07:00
                                // stores tomorrow, so the next load sees a later date and keeps it
                                // on; enabled at 06:00 stores today and it shows as off from
                                // 07:00.
                                SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyy-MM-dd");
                                String nowdate1 = simpleDateFormat3.format(date1);
                                Calendar next = Calendar.getInstance();
                                // Adding one DAY_OF_YEAR rolls over month and year ends, so 31
                                // December gives 1 January of the next year.
                                next.add(Calendar.DAY_OF_YEAR, 1);
                                String tomorrow = simpleDateFormat3.format(next.getTime());
                                SimpleDateFormat simpleDateFormat31 = new SimpleDateFormat("HH:mm");
                                String timedate1 = simpleDateFormat31.format(date1);
                                Calendar now = Calendar.getInstance();
                                Calendar alarm = Calendar.getInstance();
                                try {
                                    // Parsed with "HH:mm" so only time of day is compared; a parse
                                    // failure is printed and leaves the calendar at the current
                                    // instant.
                                    now.setTime(simpleDateFormat31.parse(timedate1));
                                    alarm.setTime(simpleDateFormat31.parse(finalTimer.getExec_time()));
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }
                                if (now.compareTo(alarm) == -1) {
                                    finalTimer.setChange_status_time(nowdate1);
                                } else {
                                    finalTimer.setChange_status_time(tomorrow);
                                }
                                // The database row is saved before the confirmation bar, which is
                                // skipped when the fragment has no activity.
                                TimerDBHelp.getHelp(getContext()).updateTimer(finalTimer);
                                if (getActivity() != null) {
                                    new CookieBar.Builder(getActivity())
                                            .setMessage(getResources().getString(R.string.KeyTimerenabled))
                                            .setBackgroundColor(R.color.startBackground)
                                            .setDuration(1500L)
                                            .setLayoutGravity(Gravity.TOP)
                                            .show();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 根据语言更改文字显示
     */
    public void changeLanguage() {
        // Text is set only while attached so getResources has a context; the adapter is notified
        // either way so its rows are rebuilt.
        if (getActivity() != null) {
            if (isAdded()) {
                String str = getResources().getString(R.string.KeyAddTimer);
                // The label goes to both add buttons, since refresh may swap which one is shown.
                btn_add.setText(str);
                btn_add_footer.setText(str);
            }
        }
        // Needs timerAdapter from initView.
        timerAdapter.notifyDataSetChanged();

    }
    /**
     * 更新 定时 列表显示
     */

    public void refresh() {
        // The old list is emptied before the field is pointed at a freshly loaded list; the null
        // branch is replaced at once by the database result.
        if (timerList != null) {
            timerList.clear();
        } else {
            timerList = new ArrayList<Timer>();
        }
        // AIBLEService.instance is read without the null check initView uses, so refresh expects
        // the service to be running.
        timerList = TimerDBHelp.getHelp(getContext()).getuseFulTimerList(RunConstant.user_id, AIBLEService.instance.getSerialNumber());
        // Same single-shot pass as in initView: a later stored date keeps the timer on, the same
        // date keeps it on only before exec_time, and the result stays in memory only.
        for (int i = 0; i < timerList.size(); i++) {
            // 单次定时的判断
            if (timerList.get(i).getExec_day().length() == 0) {
                if (timerList.get(i).getRunstatus()) {
                    final String timer_time = timerList.get(i).getExec_time();
                    Date date = new Date();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String nowdate = simpleDateFormat.format(date);
                    Calendar cal_1 = Calendar.getInstance();
                    Calendar cal_2 = Calendar.getInstance();
                    try {
                        cal_1.setTime(simpleDateFormat.parse(nowdate));
                        cal_2.setTime(simpleDateFormat.parse(timerList.get(i).getChange_status_time()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    int result = cal_1.compareTo(cal_2);
                    // Logs the day comparison, -1, 0 or 1, for each enabled single-shot timer.
                    Logger.t("result").e("" + result);
                    if (result == -1) {
                        // nowdate<timer.getChange_status_time
                        timerList.get(i).setRunstatus(true);
                    } else if (result == 0) {
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm");
                        String timedate = simpleDateFormat1.format(date);
                        Calendar now = Calendar.getInstance();
                        Calendar alarm = Calendar.getInstance();
                        try {
                            now.setTime(simpleDateFormat1.parse(timedate));
                            alarm.setTime(simpleDateFormat1.parse(timer_time));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (now.compareTo(alarm) == -1) {
                            timerList.get(i).setRunstatus(true);
                        } else {
                            timerList.get(i).setRunstatus(false);
                        }

                    }
                }
            }
        }
        // 定时数量较多时 改用列表底部的添加按钮
        if (timerList.size() >= 5) {
            // Same five-timer threshold as initView; the grey footer background is reapplied for a
            // public device owned by someone else.
            btn_add.setVisibility(View.INVISIBLE);
            add_footer.setVisibility(View.VISIBLE);
            AIBLEService aibleService = AIBLEService.instance;
            if (RunConstant.isPublic() && !aibleService.getDeviceOwner().equals(RunConstant.user_id)) {
                btn_add_footer.setBackgroundResource(R.drawable.rect_e5_d9d9d9);
            }
        } else {
            btn_add.setVisibility(View.VISIBLE);
            add_footer.setVisibility(View.INVISIBLE);
        }
        // The adapter is given the new list object, since the field now points at a different list
        // than the one passed at construction.
        timerAdapter.updateList(timerList);
        //如果定时列表至少有1项 则显示帮助页面 包括 场景和定时说明
        if (timerList.size() >= 1) {
            // Any loaded timer triggers MainActivity's help overlay for scenes and timers, so
            // MainActivity.instance must be set.
            MainActivity.instance.showHelpSceneAndTimer(2000);
        }
    }
}
