/*
 * Lists the beacons tied to the current user's scenes on the connected device, lets the user
 * switch each one's run state, and opens the scene chooser to add a new one. loadBeaconData fills
 * two index-aligned lists, beacons and their scenes, which initView hands to BeaconAdapter and
 * refresh passes again after reloading. Other code reaches this fragment through the static
 * instance set in initView, so refresh and changeLanguage only work after the view has been
 * created. Toggling a row writes the beacon to the database and reloads BeaconManager with the
 * beacons still marked as running.
 */
package com.cyvelin.smartegg.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyvelin.smartegg.adapter.BeaconAdapter;
import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.beacon.BeaconManager;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Beacon;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.dbhelp.BeaconDbHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.view.SwipeMenuLayout;
import com.aicotech.aicoupdate.R;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconListFragment extends Fragment {

    /**
     * Holds every scene of the current user from the last load, including scenes with no beacon on
     * this device.
     */
    private List<Scene> mSceneList = new ArrayList<>();
    private List<Beacon> beaconList;

    /**
     * Kept parallel to beaconList: entry i is the scene that beacon i belongs to, so both must
     * always be filled and cleared together.
     */
    private List<Scene> beaconSceneList;

    Button btn_add;
    Button btn_add_footer;
    ListView listView;
    View add_footer;
    LottieAnimationView animationView;

    /**
     * Assigned in initView, so it stays null until the first view is built.
     */
    public static BeaconListFragment instance;


    /**
     * All four keys map to the same image folder, and only the location.json entry is read, when
     * the animation is set up.
     */
    private final Map<String, String> assetFolders = new HashMap<String, String>() {{
        put("timer.json", "Images/WeAccept");
        put("scene.json", "Images/WeAccept");
        put("location.json", "Images/WeAccept");
        put("match.json", "Images/WeAccept");
    }};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not taken from the
        // container.
        View view = inflater.inflate(R.layout.scene_list, null);
        initView(view);
        return view;
    }
    private BeaconAdapter adapter;

    @SuppressLint("ClickableViewAccessibility")
    private void initView(View view) {
        instance = this;
        // Data must be loaded first, because the button visibility and the adapter below read
        // beaconList right away.
        loadBeaconData();

        listView = (ListView) view.findViewById(R.id.scene_list);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_empty);
        listView.setEmptyView(layout);

        // The footer starts hidden and is shown only when eight or more beacons are listed.
        add_footer = getActivity().getLayoutInflater().inflate(R.layout.add_beacon_footer, null);
        add_footer.setVisibility(View.INVISIBLE);

        btn_add_footer = add_footer.findViewById(R.id.btn_add_footer);
        btn_add_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the scene list's size, which always equals the beacon count because both
                // lists are filled in pairs; three or more shows the limit dialog. Unlike btn_add,
                // this path does not check the owner or the login state.
                if (beaconSceneList.size() >= 3) {
                    MainActivity.instance.showReachLimitDialog(getResources().getString(R.string.KeyIbeaconCountsReachLimits));
                } else {
                    Intent intent = new Intent(getActivity(), BeaconChooseSceneActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Passing false makes the footer unselectable, so taps on it never reach the item click
        // listener.
        listView.addFooterView(add_footer, null, false);

        animationView = view.findViewById(R.id.animation_view);
        //设置循环 (-1 = infinite)
        animationView.setRepeatCount(-1);
        //设置asset下面的文件加，为了下面设置图片的时候使用
        animationView.setImageAssetsFolder(assetFolders.get("location.json"));
        //加载json 动画文件
        LottieComposition.Factory.fromAssetFileName(getContext(), "location.json", new OnCompositionLoadedListener() {
            //监听数据动画加载完成
            @Override
            public void onCompositionLoaded(LottieComposition com) {
                animationView.setComposition(com);
            }
        });

        // The composition loads in a callback, so this resume can run before any composition has
        // been set.
        animationView.resumeAnimation();

        btn_add = view.findViewById(R.id.btn_add);
        AIBLEService instance = AIBLEService.instance;
        // On a public device that belongs to another user, the button is only greyed out here; the
        // click handler below makes it do nothing.
        if (RunConstant.isPublic() && !instance.getDeviceOwner().equals(RunConstant.user_id)) {
            btn_add.setBackgroundResource(R.drawable.rect_e5_d9d9d9);
        }
        btn_add.setText(getString(R.string.KeyAddAutomation));
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AIBLEService instance = AIBLEService.instance;
                if (RunConstant.isPublic() && !instance.getDeviceOwner().equals(RunConstant.user_id)) {
                    return;
                }
                String user_id = LocalConstant.getInstance(getContext()).getUserId();
                // A stored id of "0" means no one is logged in, so the user is asked to register
                // before adding.
                if (user_id.equals("0")) {
                    MainActivity.instance.show_register_dialog();
                    return;
                }
                if (beaconList.size() >= 3) {
                    MainActivity.instance.showReachLimitDialog(getResources().getString(R.string.KeyIbeaconCountsReachLimits));
                    return;
                }
                Intent intent = new Intent(getActivity(), BeaconChooseSceneActivity.class);
                startActivity(intent);
            }
        });

        // Eight or more beacons move the add button into the list footer and hide the fixed
        // button; the footer gets the same greyed style for non-owners on public devices.
        if (beaconList.size() >= 8) {
            btn_add.setVisibility(View.INVISIBLE);
            add_footer.setVisibility(View.VISIBLE);
            if (RunConstant.isPublic() && !instance.getDeviceOwner().equals(RunConstant.user_id)) {
                btn_add_footer.setBackgroundResource(R.drawable.rect_e5_d9d9d9);
            }
        } else {
            btn_add.setVisibility(View.VISIBLE);
            add_footer.setVisibility(View.INVISIBLE);
        }

        adapter = new BeaconAdapter(getContext(), beaconList, beaconSceneList);
        listView.setAdapter(adapter);

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closes any open swipe menu when the list is touched. Returning false lets the
                // ListView still handle scrolling and clicks.
                if (SwipeMenuLayout.getViewCache() != null)
                    SwipeMenuLayout.getViewCache().smoothClose();
                return false;
            }
        });

        adapter.setItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AIBLEService instance = AIBLEService.instance;
                if (RunConstant.isPublic() && !instance.getDeviceOwner().equals(RunConstant.user_id)) {
                    return;
                }
                // The position maps straight to beaconList because the footer is not selectable
                // and the list has no header.
                Beacon beacon = beaconList.get(position);
                if (beacon.getRun_status()) {
                    beacon.setRun_status(false);
                    BeaconDbHelp.getHelp(getContext()).updateBeacon(beacon);
                    String imei = AIBLEService.instance.getSerialNumber();
                    // This local list shadows the field. It holds only the running beacons for
                    // this user and device serial, and it is passed to BeaconManager so that
                    // manager matches the new state.
                    List<Beacon> beaconList = BeaconDbHelp.getHelp(getContext()).getBeaconRunStatus(RunConstant.user_id, imei);
                    BeaconManager.getInstance().loadBeacon(beaconList);
                } else {
                    beacon.setRun_status(true);
                    BeaconDbHelp.getHelp(getContext()).updateBeacon(beacon);
                    String imei = AIBLEService.instance.getSerialNumber();
                    List<Beacon> beaconList = BeaconDbHelp.getHelp(getContext()).getBeaconRunStatus(RunConstant.user_id, imei);
                    BeaconManager.getInstance().loadBeacon(beaconList);
                }
                // Redraws the rows to show the changed run flag, which was set on the same object
                // the adapter holds.
                adapter.notifyDataSetChanged();
            }
        });
    }


    public void changeLanguage() {
        // Returns early when the fragment is not attached, since getResources needs an attached
        // fragment.
        if (getActivity() == null || !isAdded())
            return;
        String btn_txt = getResources().getString(R.string.KeyAddAutomation);
        // Only the add button that is currently shown gets the new text.
        if (btn_add.getVisibility() == View.VISIBLE)
            btn_add.setText(btn_txt);
        else
            btn_add_footer.setText(btn_txt);
    }


    /**
     * Repeats the eight-beacon footer rule from initView after reloading, then sends the refreshed
     * lists to the adapter.
     */
    public void refresh() {
        loadBeaconData();
        if (beaconList.size() >= 8) {
            btn_add.setVisibility(View.INVISIBLE);
            add_footer.setVisibility(View.VISIBLE);
            if (RunConstant.isPublic() && !AIBLEService.instance.getDeviceOwner().equals(RunConstant.user_id))
                btn_add_footer.setBackgroundResource(R.drawable.rect_e5_d9d9d9);
        } else {
            btn_add.setVisibility(View.VISIBLE);
            add_footer.setVisibility(View.INVISIBLE);
        }
        adapter.updateList(beaconList, beaconSceneList);
    }


    private void loadBeaconData() {
        // The existing lists are cleared rather than replaced, so the list objects the adapter got
        // at creation stay the same objects.
        if (beaconList != null) {
            beaconList.clear();
            beaconSceneList.clear();
        } else {
            beaconList = new ArrayList<>();
            beaconSceneList = new ArrayList<>();
        }
        if (mSceneList != null) {
            mSceneList.clear();
        }
        // mSceneList is cleared first but then replaced by the list the database returns.
        mSceneList = ScenceDBHelp.getHelp(getContext()).getSceneList(RunConstant.user_id);
        if (mSceneList.size() > 0) {
            for (int i = 0; i < mSceneList.size(); i++) {
                String imei = AIBLEService.instance.getSerialNumber();
                // The device serial does not change inside the loop; scenes with no beacon for it
                // are skipped. For example, with scenes A, B and C where only B has a beacon, both
                // lists end up with one entry, B.
                Beacon beacon = BeaconDbHelp.getHelp(getContext()).getBeaconBySceneIdAndImei(mSceneList.get(i).getId(), imei);

                if (beacon != null) {
                    beaconList.add(beacon);
                    beaconSceneList.add(mSceneList.get(i));
                }
            }
        }
    }
}
