/*
 * Feeds an expandable list of remoters used by AddSceneActivity. Each group row shows a remoter's
 * name, colour circle, icon and expand indicator. The group's only child view is a grid of that
 * remoter's codes, built by AddSceneActivity.buildGrid. handleChildView chooses the code source
 * from the device type and the remoter's stored data. getChild returns the remoter's whole code
 * list from CodeDBHelp rather than a single code.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.base.BaseExpandableListAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.ui.AddSceneActivity;
import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.cyvelin.smartegg.view.CircleView;
import com.aicotech.aicoupdate.R;

import java.util.List;

public class RemoterListAdapter extends BaseExpandableListAdapter<Remoter> {

    private Context mContext;
    /**
     * The activity that builds child grids; children cannot be rendered without it.
     */
    private AddSceneActivity activity;

    public RemoterListAdapter(Context context, AddSceneActivity activity, List<Remoter> list) {
        super(context, list);
        this.mContext = context;
        this.activity = activity;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Remoter data = list.get(groupPosition);
        // Returns the full code list of the group's remoter, looked up by its primary key as a
        // string.
        return CodeDBHelp.gethelp(mContext).getCodesWithRemoterPk("" + data.getId());
    }

    @Override
    public void handleGroupView(ViewHolder holder, int groupPosition, Remoter object, boolean isExpanded) {
        TextView name = holder.get(R.id.name);
        CircleView circle = holder.get(R.id.circle);
        ImageView cate = holder.get(R.id.cate);
        ImageView indicatorImage = holder.get(R.id.indicator);

        name.setText(object.getName());
        circle.setColor(AppTool.getBackGroupColor(object.getColor()), AppTool.getBorderColor(object.getColor()));

        if (!TextUtils.isEmpty(object.getIcon())) {
            cate.setImageResource(AppTool.getResId(object.getIcon(), mContext));
        } else {
            cate.setImageDrawable(null);
        }

        // Collapsed and expanded groups use different indicator images, and both cases are set
        // because group views are reused.
        if (!isExpanded) {
            indicatorImage.setImageResource(R.mipmap.shape_aico_icon);
        } else {
            indicatorImage.setImageResource(R.mipmap.iconfont_xiala);
        }
    }

    @Override
    public View handleChildView(int groupPosition, int childPosition, boolean isLastChild) {

        // Only child position 0 produces a view; any other child position returns null.
        if (childPosition == 0) {
            Remoter remoter = list.get(groupPosition);
            // The device type id is looked up from the remoter's icon name; a value of 4 takes the
            // branch that uses rule-built or temperature-filtered codes.
            long type_id = DeviceDBHelp.gethelp(mContext).getDeviceIDByIcon(remoter.getIcon());
            if (type_id == 4) {

                String data = remoter.getData();
                // Stored data counts only when it is non-empty and not the literal string "null";
                // in that case RemoteHelper builds every virtual code from it.
                if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
                    RemoteHelper helper = new RemoteHelper(remoter);
                    List<Code> codes = helper.airconRuleAllVirtualCodes();

                    return activity.buildGrid(remoter.getUser_remoter_id(), codes, remoter.getColor());
                }

                // Without usable data, codes come from the database filtered for scene or timer
                // use, passing the BLE service's refined temperature.
                List<Code> codes = CodeDBHelp.gethelp(mContext).getCodesForSceneOrTimerbyRemoterPK(remoter.getId(), "" + type_id, AIBLEService.instance.getRefinedTemperature());

                return activity.buildGrid(remoter.getUser_remoter_id(), codes, remoter.getColor());

            } else {

                // Any other device type uses every stored code, sorted by group order before the
                // grid is built.
                List<Code> codes = CodeDBHelp.gethelp(mContext).getCodesWithRemoterPk("" + remoter.getId());

                RemoteHelper.sortRemoteCodesByGroupOrder(codes, true);
                return activity.buildGrid(remoter.getUser_remoter_id(), codes, remoter.getColor());
            }
        }

        return null;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.remoter_list_item1;
    }

}
