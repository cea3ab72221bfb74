/*
 * Shows the signed-in user's scenes from the local database in a list and lets a double-click on a
 * row run that scene on the device. It shows one of two add buttons depending on how many scenes
 * there are, and limits adding in public mode to the device owner. After a scene runs, it can open
 * the related remoter screen once the scene's total gap time has passed. The static instance, the
 * scene list and the views are set in initView, which must run before refresh or changeLanguage
 * touch them.
 */
package com.cyvelin.smartegg.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import com.cyvelin.smartegg.adapter.SceneAdapter;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.application.SmartEggApplicationClass;
import com.cyvelin.smartegg.beacon.BeaconManager;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.dbhelp.BeaconDbHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.temperature.SDtemperatureManager;
import com.cyvelin.smartegg.utils.SceneSendManager;
import com.cyvelin.smartegg.utils.UIUnit;
import com.cyvelin.smartegg.view.ClickCountListener;
import com.cyvelin.smartegg.view.SwipeMenuLayout;
import com.aicotech.aicoupdate.R;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneListFragment extends Fragment {
    /**
     * Set in initView and cleared in onDestroy, so other screens can reach the fragment that
     * currently has views.
     */
    public static SceneListFragment instance;
    /**
     * The same list object is given to the adapter in initView; refresh swaps in a new list and
     * pushes it with updateList.
     */
    public List<Scene> sceneList = new ArrayList<>();

    Button btn_add, btn_add_footer;
    ListView listView;
    SceneAdapter adapter;
    View add_footer, parent;
    PopupWindow blackListTipDialog;
    LottieAnimationView animationView;

    int lastClickPosition = -1;

    /**
     * Posts the delayed remoter launch after a scene; created with no Looper argument, so it uses
     * the Looper of the thread that builds the fragment.
     */
    Handler mHandler = new Handler();


    /**
     * Maps each Lottie file to its image folder; only the "scene.json" entry is looked up in this
     * class.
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
        View view = inflater.inflate(R.layout.scene_list, null);
        initView(view);
        // The base temperature is sent each time the view is built, after initView has wired the
        // views.
        SDtemperatureManager.getManager(getContext()).sendbaseTemperature();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points here, so a newer fragment that already registered
        // itself is not wiped out.
        if (instance == this) {
            instance = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initView(View view) {
        instance = this;
        parent = view.findViewById(R.id.main);


        listView = (ListView) view.findViewById(R.id.scene_list);
        // Scenes are read for RunConstant.user_id, the same key that refresh uses later.
        sceneList = ScenceDBHelp.getHelp(getContext()).getSceneList(RunConstant.user_id);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_empty);
        listView.setEmptyView(layout);

        add_footer = getActivity().getLayoutInflater().inflate(R.layout.add_scene_footer, null);
        // The footer starts hidden and is shown below only once there are 8 or more scenes.
        add_footer.setVisibility(View.INVISIBLE);
        btn_add_footer = (Button) add_footer.findViewById(R.id.btn_add_footer);
        btn_add_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AIBLEService aiService = AIBLEService.instance;
                // In public mode, a user who is not the device owner gets no response at all when
                // tapping add.
                if (RunConstant.isPublic()) {
                    if (!aiService.getDeviceOwner().equals(RunConstant.user_id)) {
                        return;
                    }
                }
                // A user id of "0" means no account, so the register dialog is shown instead of
                // the add screen.
                if (LocalConstant.getInstance(getContext()).getUserId().equals("0")) {
                    MainActivity.instance.show_register_dialog();
                    return;
                }
                // Only the footer button checks the 20-scene cap, because the header button is
                // invisible from 8 scenes on and cannot be clicked. The count is read fresh from
                // the database, not from sceneList.
                if (
                        ScenceDBHelp.getHelp(getContext()).getSceneList(RunConstant.user_id).size() >= 20) {
                    MainActivity.instance.showReachLimitDialog(
                            getResources().getString(R.string.KeySceneCountsReachLimits));
                    return;
                }
                Intent intent = new Intent(getActivity(), AddSceneActivity.class);
                startActivity(intent);
            }
        });

        // Added before setAdapter further down, with isSelectable false so the footer row itself
        // takes no list clicks.
        listView.addFooterView(add_footer, null, false);

        Context context = getContext();
        animationView = (LottieAnimationView) view.findViewById(R.id.animation_view);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.setImageAssetsFolder(assetFolders.get("scene.json"));
        // The composition loads asynchronously and is attached in the callback; with an infinite
        // repeat count it then loops.
        LottieComposition.Factory.fromAssetFileName(context, "scene.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(@Nullable LottieComposition composition) {
                animationView.setComposition(composition);
            }
        });
        animationView.resumeAnimation();

        btn_add = (Button) view.findViewById(R.id.btn_add);

        AIBLEService aiService = AIBLEService.instance;
        if (RunConstant.isPublic()) {
            if (!aiService.getDeviceOwner().equals(RunConstant.user_id)) {
                // Non-owners in public mode see a greyed button. The click handler below also
                // blocks them.
                btn_add.setBackgroundResource(R.drawable.rect_e5_d9d9d9);
            }
        }
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AIBLEService aiService = AIBLEService.instance;
                if (RunConstant.isPublic()) {
                    if (!aiService.getDeviceOwner().equals(RunConstant.user_id)) {
                        return;
                    }
                }
                if (LocalConstant.getInstance(getContext()).getUserId().equals("0")) {
                    MainActivity.instance.show_register_dialog();
                    return;
                }
                Intent intent = new Intent(getActivity(), AddSceneActivity.class);
                startActivity(intent);
            }
        });

        // 在最大行数以下，不显示底部的加号按钮（添加场景按钮使用头部的），超过最大行，不显示头部的加号按钮（添加场景按钮使用footer中的）
        if (sceneList.size() >= 8) {
            btn_add.setVisibility(View.INVISIBLE);
            add_footer.setVisibility(View.VISIBLE);
            if (RunConstant.isPublic()) {
                if (!aiService.getDeviceOwner().equals(RunConstant.user_id)) {
                    btn_add_footer.setBackgroundResource(R.drawable.rect_e5_d9d9d9);
                }
            }
        } else {
            btn_add.setVisibility(View.VISIBLE);
            add_footer.setVisibility(View.INVISIBLE);
        }

        adapter = new SceneAdapter(getContext(), sceneList);
        listView.setAdapter(adapter);


        // Any open swipe menu is closed on the first touch. Returning false lets the list still
        // scroll and deliver clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SwipeMenuLayout mViewCache = SwipeMenuLayout.getViewCache();
                if (mViewCache != null) {
                    mViewCache.smoothClose();
                }

                return false;
            }
        });

        adapter.setClickListener(new ClickCountListener.ClickCallBack() {
            @Override
            public void singleClick(View view, int position) {
            }

            @Override
            public void doubleClick(View view, int position) {
                // A scene's content is a JSON array of steps whose gap_time values are whole
                // seconds. For gap_times "2" and "3", all_time is 5 and the remoter opens 5000 ms
                // later.
                JSONArray array = JSON.parseArray(sceneList.get(position).getContent());
                int all_time = 0;
                for (int i = 0; i < array.size(); i++) {
                    int time = Integer.parseInt(array.getJSONObject(i).getString("gap_time"));
                    all_time = all_time + time;
                }

                // The last step carries relation_remoter_id, which is read only if the
                // remote-after-scene setting is on.
                JSONObject mainJSON = array.getJSONObject(array.size() - 1);

                // Parsing and summing happen before the blacklist and owner checks, so a blocked
                // user still pays for the parse.
                if (isBlack()) {
                    return;
                }

                if (RunConstant.isPublic() && !AIBLEService.instance.getDeviceOwner().equals(RunConstant.user_id)) {
                    return;
                }

                // runScene repeats the owner check, so it also stays guarded when called from
                // elsewhere.
                runScene(position);

                if (LocalConstant.getInstance(getActivity()).getRemoteAfterScene()) {

                    String userRemoterId = mainJSON.getString("relation_remoter_id");

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed task may fire after the fragment has left its activity;
                            // it then does nothing.
                            if (SmartEggApplicationClass.instance == null || getActivity() == null) {
                                return;
                            }
                            // The remoter screen opens only when the main activity is the one in
                            // front, so it does not cover another screen the user moved to.
                            if(SmartEggApplicationClass.instance.getCurrentActivity() == MainActivity.instance) {
                                Remoter remoter = RemoterDBHelp.getHelp(getContext()).getWithUserRemoterId(userRemoterId);
                                if (remoter != null) {
                                    Intent intent = UIUnit.remoteViewControllerByRemoteInfo(getContext(), remoter);
                                    // The remoter's id is passed as a string extra.
                                    intent.putExtra("remoter_id", "" + remoter.getId());
                                    startActivity(intent);
                                }
                            }
                        }
                    }, all_time * 1000);
                }

                if (AIBLEService.instance.hasMyActiveDevice()) {
                    // The row shakes only when the service reports an active device of the user's.
                    shakeAnimation(view);
                }
            }
        });
    }

    /**
     * Moves the view 0 to 8 to 0 pixels along X. CycleInterpolator(3) repeats this three times
     * within 300 ms.
     */
    private void shakeAnimation(View view) {
        // 创建一个 ObjectAnimator 对象，动画效果是 View 对象的 translationX 属性
        ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(view, "translationX", 0,8,0);
        // 设置差值器
        mObjectAnimator.setInterpolator(new CycleInterpolator(3));
        // 设置动画时间
        mObjectAnimator.setDuration(300);
        // 开始动画
        mObjectAnimator.start();
    }

    /**
     * Returns true, and shows the tip unless it is already on screen, only when the service exists
     * and reports the user as blacklisted. A missing service counts as not blacklisted.
     */
    private boolean isBlack() {
        if (AIBLEService.instance != null) {
            if (AIBLEService.instance.getBlack()) {
                if (blackListTipDialog == null) {
                    show_blacklist_tip_dialog();
                } else {
                    if (!blackListTipDialog.isShowing()) {
                        show_blacklist_tip_dialog();
                    }
                }
                return true;
            } else {
                return false; //未拉黑,执行双击命令
            }
        } else {
            return false; //未拉黑,执行双击命令
        }
    }
    /*
     * 拉黑提示
     * */
    private void show_blacklist_tip_dialog() {
        // Reuses the charge dialog layout with the blacklist error text as its title. A new
        // full-screen popup is built on each call and stored in blackListTipDialog.
        View layout = getLayoutInflater().inflate(R.layout.charge_low_dialog, null);
        LinearLayout layout_charge = (LinearLayout) layout
                .findViewById(R.id.layout_charge_ok);
        TextView tv_title_clarge = (TextView) layout
                .findViewById(R.id.tv_title_charge);
        tv_title_clarge.setText(getResources().getString(R.string.KeyBusinessError_50001));
        blackListTipDialog = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        blackListTipDialog.setFocusable(true);
        // PopupWindow needs a background drawable so that, being focusable, it can be dismissed
        // with the back key.
        blackListTipDialog.setBackgroundDrawable(new BitmapDrawable());
        blackListTipDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        // The OK area closes the popup; the stored reference is kept, and isBlack checks isShowing
        // on it later.
        layout_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blackListTipDialog != null) {
                    blackListTipDialog.dismiss();
                }
            }
        });
    }
    public void changeLanguage() {
        // Skipped when detached, because getResources would throw. Both add buttons get the new
        // text.
        if (getActivity() != null && isAdded()) {
            String add = getResources().getString(R.string.KeyAddScene);
            btn_add.setText(add);
            btn_add_footer.setText(add);
        }
    }

    public void runScene(int position) {

        // Same public-mode owner check as the add buttons; non-owners send nothing.
        AIBLEService aiService = AIBLEService.instance;

        if (RunConstant.isPublic()) {
            if (!aiService.getDeviceOwner().equals(RunConstant.user_id)) {
                return;
            }
        }
        // The echo temperature, the stored air-conditioner temperature cut to an int, is set
        // before the scene is sent.
        SceneSendManager.getManager(getContext()).setEchoTemp((int) LocalConstant.getInstance(getContext()).getAircon_temptur());
        SceneSendManager.getManager(getContext()).sendRunScenedWithScene(sceneList.get(position));
        lastClickPosition = -1;


    }


    public void refresh() {
        if (sceneList != null) {
            // Clearing empties the old list object that the adapter may still hold, before the
            // reference is replaced below.
            sceneList.clear();
        } else {
            sceneList = new ArrayList<>();
        }

        sceneList = ScenceDBHelp.getHelp(getContext()).getSceneList(RunConstant.user_id);

        // 在最大行数以下，不显示底部的加号按钮（添加场景按钮使用头部的），超过最大行，不显示头部的加号按钮（添加场景按钮使用footer中的）
        if (sceneList.size() >= 8) {
            btn_add.setVisibility(View.INVISIBLE);
            add_footer.setVisibility(View.VISIBLE);
            AIBLEService aiService = AIBLEService.instance;
            if (RunConstant.isPublic()) {
                if (!aiService.getDeviceOwner().equals(RunConstant.user_id)) {
                    btn_add_footer.setBackgroundResource(R.drawable.rect_e5_d9d9d9);
                }
            }
        } else {
            btn_add.setVisibility(View.VISIBLE);
            add_footer.setVisibility(View.INVISIBLE);
        }

        adapter.updateList(sceneList);
        // The help prompt for scenes and timers is asked for only once at least one scene exists.
        if (sceneList.size() >= 1) {
            MainActivity.instance.showHelpSceneAndTimer(1000);
        }
        // Beacon run status is loaded for the current user and the service's device serial number
        // after every refresh.
        BeaconManager.getInstance().loadBeacon(BeaconDbHelp.getHelp(getActivity()).getBeaconRunStatus(RunConstant.user_id, AIBLEService.instance.getSerialNumber()));
    }

}
