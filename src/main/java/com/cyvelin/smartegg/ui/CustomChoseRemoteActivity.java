/*
 * Lets the user pick keys from their saved remoters, one grid per remoter, and returns the picks
 * to the calling screen. initView loads the user's remoters, drops the demo player remote unless
 * the account is registered or the build is public, and shows them in an expandable list where
 * only one group is open at a time. buildGrid makes the tappable key grid for one remoter. Each
 * tap toggles an entry in mSelectMap and adds or removes a matching pair in selectedKeys and
 * sKeys. Save numbers the pairs and returns both lists as the activity result.
 */
package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvelin.smartegg.adapter.CustomRemoterListAdapter;
import com.cyvelin.smartegg.adapter.KeyGridAdapter;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.CustomCode;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.DataBaseHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.utils.DisplayUtil;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.aicotech.aicoupdate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomChoseRemoteActivity extends BaseActivity {
    private RelativeLayout back;
    private ExpandableListView remoter_list;
    private ImageView iv_timer_save;
    List<Remoter> remoters;

    /**
     * Selection flag per key, keyed as user_remoter_id + "ss" + code_id, for example "12ss305".
     * The same map is handed to every KeyGridAdapter, so a key's state persists across buildGrid
     * calls; entries are added but never removed.
     */
    private Map<String, Boolean> mSelectMap = new HashMap<String, Boolean>();
    /**
     * Index of the single expanded group, or -1 when all groups are collapsed.
     */
    private int mCurrentPosition = -1;
    /**
     * Parallel to selectedKeys: index i of both lists describes the same tapped key, so every add
     * and remove must touch both lists together.
     */
    List<Code> sKeys;
    List<CustomCode> selectedKeys;
    public static final int GRID_VIEW_COLUMN_COUNTS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_chose_remoter_list);

        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(0x42, 0xd5, 0x91));
        initView();
    }

    private void initView() {
        remoter_list = (ExpandableListView) findViewById(R.id.lv_remoter_chose);
        remoter_list.setGroupIndicator(null);

        remoters = new ArrayList<>();
        List<Remoter> allRemoters = RemoterDBHelp.getHelp(this).getRemoterList(RunConstant.user_id);
        if (allRemoters != null) {
            for (Remoter remoter : allRemoters) {
                // The demo player remote is kept only for a registered account or a public build;
                // every other remoter is always kept.
                if (remoter.getRemoter_id() == RemoteHelper.DEMO_PLAYER_REMOTE_ID) {
                    //注册账号才能使用Player遥控器
                    if (!LocalConstant.getInstance(this).isRegisterAccount() && RunConstant.isPublic() == false) {
                        continue;
                    } else {
                        remoters.add(remoter);
                    }
                } else {
                    remoters.add(remoter);
                }
            }
        }

        // Only creates the lists when they are still null, so selections already held are not
        // discarded.
        if (selectedKeys == null) {
            selectedKeys = new ArrayList<>();
        }
        if (sKeys == null) {
            sKeys = new ArrayList<>();
        }
        CustomRemoterListAdapter apt = new CustomRemoterListAdapter(CustomChoseRemoteActivity.this, this, remoters);
        remoter_list.setAdapter(apt);
        remoter_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true stops the list's own expand handling, so this code alone decides
                // what is open. Example: group 0 is open and group 2 is tapped, so group 0
                // collapses, group 2 expands and mCurrentPosition becomes 2; tapping group 2 again
                // collapses it and resets the index to -1.
                if (mCurrentPosition == -1) {
                    remoter_list.expandGroup(i);
                    mCurrentPosition = i;
                    remoter_list.setSelectedGroup(i);
                } else if (mCurrentPosition == i) {
                    remoter_list.collapseGroup(mCurrentPosition);
                    mCurrentPosition = -1;
                    return true;
                } else {
                    remoter_list.collapseGroup(mCurrentPosition);
                    remoter_list.expandGroup(i);
                    remoter_list.setSelectedGroup(i);
                    mCurrentPosition = i;
                }
                return true;
            }
        });

        back = (RelativeLayout) findViewById(R.id.layout_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomChoseRemoteActivity.this.finish();
            }
        });

        iv_timer_save = (ImageView) findViewById(R.id.iv_time_save);
        iv_timer_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives both lists matching negative ids in selection order, so three picks get
                // -1, -2 and -3. sKeys.get(i) relies on both lists having the same length.
                int length = selectedKeys.size();
                long m = -1;
                for (int i = 0; i < length; i++) {
                    selectedKeys.get(i).setId(m);
                    sKeys.get(i).setId(m);
                    m--;
                    // keys of group 2 with order 40 are moved into group 1
                    if (selectedKeys.get(i).getCode_group() == 2 && selectedKeys.get(i).getCode_order() == 40) {
                        selectedKeys.get(i).setCode_group((short) 1);
                        sKeys.get(i).setCode_group((short) 1);
                    }
                }
                // The launching intent is reused as the result, carrying the Code list under
                // "data" and the CustomCode list under "selectedKeys".
                Intent intent = getIntent();
                intent.putExtra("data", (Serializable) sKeys);
                intent.putExtra("selectedKeys", (Serializable) selectedKeys);
                setResult(RESULT_OK, intent);
                CustomChoseRemoteActivity.this.finish();
            }
        });

    }

    /**
     * Builds the grid of selectable keys for one remoter. A key is kept when it has a key value,
     * or always when the remoter is an air remoter. Each kept Code from the caller's list is given
     * this user_remoter_id and, if it is new, registered as unselected in mSelectMap.
     */
    public View buildGrid(final long user_remoter_id, final String tempName, final List<Code> keys, float density) {
        final List<Code> newKeys = new ArrayList<>();
        final Remoter remoter = RemoterDBHelp.getHelp(this).getWithUserRemoterId("" + user_remoter_id);
        boolean isAirRemoter = new RemoteHelper(remoter).setContext(getApplicationContext()).isAirRemoter();
        for (int i = 0; i < keys.size(); i++) {
            if (!TextUtils.isEmpty(keys.get(i).getKey_value()) || isAirRemoter) {
                keys.get(i).setUser_remoter_id(user_remoter_id);
                if (!mSelectMap.containsKey((keys.get(i).getUser_remoter_id()) + "ss" + keys.get(i).getCode_id())) {
                    mSelectMap.put(keys.get(i).getUser_remoter_id() + "ss" + keys.get(i).getCode_id(), false);
                }
                newKeys.add(keys.get(i));
            }
        }
        // Row count is size/4 + 1, plus one more row if there is a remainder. So 8 keys give 3
        // rows, 9 keys give 4 rows, and 0 keys still give 1 row.
        int keyss = newKeys.size() / GRID_VIEW_COLUMN_COUNTS + 1;
        if (newKeys.size() % GRID_VIEW_COLUMN_COUNTS > 0) {
            keyss++;
        }

        GridView grid = new GridView(getApplicationContext());
        grid.setNumColumns(GRID_VIEW_COLUMN_COUNTS);

        final KeyGridAdapter adapter = new KeyGridAdapter(this, newKeys, mSelectMap);
        grid.setAdapter(adapter);

        // Each row is a quarter of the screen width tall, so the cells come out roughly square,
        // and the grid is given its full height up front.
        int dpwt = DisplayUtil.getScreenWidth(getApplicationContext()) / GRID_VIEW_COLUMN_COUNTS;
        AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dpwt * keyss);
        grid.setLayoutParams(p);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                long deviceId = RemoterDBHelp.getHelp(DataBaseHelp.context).getDeviceIdWithRemoterByRemoterID(newKeys.get(i).getUser_remoter_id() + "");
                Remoter selectRemoter = RemoterDBHelp.getHelp(getApplicationContext()).getWithUserRemoterId("" + newKeys.get(i).getUser_remoter_id());
                long sssCodeId = newKeys.get(i).getCode_id();
                long net_user_remoter_id = newKeys.get(i).getUser_remoter_id();
                // The get is unboxed directly; an entry for this key always exists because
                // buildGrid registered it.
                if (mSelectMap.get(net_user_remoter_id + "ss" + sssCodeId)) {
                    mSelectMap.put(net_user_remoter_id + "ss" + sssCodeId, false);
                    // Entries are matched by code_id and user_remoter_id. The paired entry at the
                    // same index is removed from both lists.
                    for (int j = 0; j < selectedKeys.size(); j++) {
                        if (selectedKeys.size() > 0) {
                            if (selectedKeys.get(j).getCode_id() == sssCodeId && sKeys.get(j).getUser_remoter_id() == net_user_remoter_id) {
                                selectedKeys.remove(j);
                                sKeys.remove(j);
                            }
                        }
                    }
                } else {
                    mSelectMap.put(net_user_remoter_id + "ss" + sssCodeId, true);
                    CustomCode customCode = new CustomCode();
                    customCode.setCode_id(sssCodeId);
                    customCode.setCode_group(newKeys.get(i).getCode_group());
                    customCode.setCode_order(newKeys.get(i).getCode_order());
                    customCode.setTempName(tempName);
                    // Device id 4 with non-empty remoter data gives "Aircon", a copied key gives
                    // "UserCopyKey", and anything else gives "Key".
                    if (deviceId == 4 && !TextUtils.isEmpty(selectRemoter.getData())) {
                        customCode.setCode_type("Aircon");
                    } else if (newKeys.get(i).getIs_copy()) {
                        customCode.setCode_type("UserCopyKey");
                    } else {
                        customCode.setCode_type("Key");
                    }
                    customCode.setRemoter_id(newKeys.get(i).getUser_remoter_id());
                    selectedKeys.add(customCode);
                    // The grid's own Code object is added to sKeys, so it is shared rather than
                    // copied, and setting tempName here also changes the grid's item.
                    newKeys.get(i).setTempName(tempName);
                    sKeys.add(newKeys.get(i));
                }
                // Hands the updated map back to the adapter and redraws, so the tapped cell shows
                // its new state.
                adapter.setSelected(mSelectMap);
                adapter.notifyDataSetChanged();
            }
        });
        return grid;
    }
}
