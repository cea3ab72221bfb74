/*
 * Binds beacons to swipeable scene-style rows. Each row's name, circle colors and category icon
 * come from the Scene at the same position in a parallel list. The run-status icon and the menu
 * and delete actions use the Beacon itself. In public mode, when the device owner differs from
 * RunConstant.user_id, rows are greyed out, the menu click does nothing and the beacon icon stays
 * icon_beacon_1.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Beacon;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.view.CircleView;
import com.cyvelin.smartegg.view.SwipeMenuLayout;
import com.aicotech.aicoupdate.R;

import java.util.List;

public class BeaconAdapter extends BaseAdapter<Beacon> {

    /**
     * Parallel to the beacon list: the scene at index i describes the beacon at index i, so both
     * lists must keep the same length and order.
     */
    private List<Scene> beaconSceneList;
    private Context mContext;

    public BeaconAdapter(Context context, List<Beacon> list, List<Scene> beaconSceneList) {
        super(context, list);
        this.mContext = context;
        this.beaconSceneList = beaconSceneList;
    }

    /**
     * Both lists must be replaced together, or positions would pair beacons with the wrong scenes.
     */
    public void updateList(List<Beacon> list, List<Scene> beaconSceneList) {
        this.beaconSceneList = beaconSceneList;
        super.updateList(list);
    }

    @Override
    public void handleItem(final ViewHolder holder, final int position, final Beacon beacon) {
        TextView name = (TextView) holder.get(R.id.name);
        CircleView circle = (CircleView) holder.get(R.id.circle);
        ImageView cate = (ImageView) holder.get(R.id.cate);
        RelativeLayout menu = (RelativeLayout) holder.get(R.id.menu);
        ImageView fav = (ImageView) holder.get(R.id.beacon);
        RelativeLayout layout_content = (RelativeLayout) holder.get(R.id.layout_content);
        TextView tv_delete = (TextView) holder.get(R.id.tv_delete);

        tv_delete.setText(mContext.getResources().getString(R.string.Key_Delete));

        // Indexes the scene list by the beacon's position, so a shorter scene list throws
        // IndexOutOfBoundsException here.
        Scene scene = beaconSceneList.get(position);
        AIBLEService service = AIBLEService.instance;

        // The public-mode owner check is repeated for the text color, the circle colors, the menu
        // click and the beacon icon. Each check compares the service's device owner with
        // RunConstant.user_id.
        if (RunConstant.isPublic() && !service.getDeviceOwner().equals(RunConstant.user_id)) {

            name.setTextColor(Color.rgb(204, 204, 204));
        } else {
            name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        }
        name.setText(scene.getName());

        if (RunConstant.isPublic() && !service.getDeviceOwner().equals(RunConstant.user_id)) {

            circle.setColor(Color.rgb(221, 221, 221), Color.rgb(187, 187, 187));
        } else {
            circle.setColor(AppTool.getBackGroupColor(scene.getColor()), AppTool.getBorderColor(scene.getColor()));
        }
        // The icon name is lower-cased before it is resolved to a drawable resource id.
        int id = AppTool.getResId(scene.getIcon().toLowerCase(), mContext);
        cate.setImageResource(id);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AIBLEService service = AIBLEService.instance;

                // Non-owners in public mode get no menu. Otherwise the beacon's user_beacon_id is
                // passed as both arguments to showMenu.
                if (RunConstant.isPublic() && !service.getDeviceOwner().equals(RunConstant.user_id)) {

                } else {
                    MainActivity.instance.showMenu(beacon.getUser_beacon_id(), beacon.getUser_beacon_id());
                }
            }
        });

        // icon_beacon_2 appears only when the beacon's run status is true and the user is not a
        // non-owner in public mode.
        if (RunConstant.isPublic() && !service.getDeviceOwner().equals(RunConstant.user_id)) {

            fav.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_beacon_1));
        } else {
            if (beacon.getRun_status()) {
                fav.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_beacon_2));

            } else {
                fav.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_beacon_1));

            }
        }
        layout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the click with the row position. setItemClickListener must have been
                // called before any row is tapped, since listener is used without a null check.
                listener.onItemClick(v, position);
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes through the main activity, then closes the swipe menu on the row's root
                // view, which must be a SwipeMenuLayout for the cast to succeed.
                MainActivity.instance.menuDelete(beacon.getUser_beacon_id(), beacon.getUser_beacon_id());
                SwipeMenuLayout vg = (SwipeMenuLayout) holder.getView();
                vg.smoothClose();
            }
        });
    }

    private OnItemClickListener listener;

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.scene_list_item;
    }
}
