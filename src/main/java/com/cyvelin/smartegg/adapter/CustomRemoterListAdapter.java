/*
 * Shows remoters as expandable groups in the custom remote chooser; each group shows a name, color
 * and expand indicator. Child 0 of a group is a grid of codes that the hosting activity builds.
 * For an air conditioner with rule data, the grid holds generated power-off, ECO and
 * manual-temperature codes. For an air conditioner without data, codes are read from the database
 * at the service's refined temperature. Other devices use their stored codes, sorted by group and
 * order.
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
import com.cyvelin.smartegg.downloadRemoters.RemoteRuleModelObject;
import com.cyvelin.smartegg.ui.CustomChoseRemoteActivity;
import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.JsUtils;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.cyvelin.smartegg.view.CircleView;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomRemoterListAdapter extends BaseExpandableListAdapter<Remoter> {
    /**
     * Key of the manual-temperature group inside the air-conditioner rule JSON. Its entries are
     * keyed by temperature strings such as "16".
     */
    private String AIRCON_MANUAL_TEMPERATURE_GROUP_KEY = "tp";

    private Context mContext;
    private CustomChoseRemoteActivity activity;
    /**
     * Rebuilt on every air-conditioner child bind; only its converted data string is read back
     * here.
     */
    private RemoteRuleModelObject remoterRule;

    public CustomRemoterListAdapter(Context context, CustomChoseRemoteActivity activity, List<Remoter> list) {
        super(context, list);
        this.mContext = context;
        this.activity = activity;
    }

    /**
     * Returns the whole code list for the group's remoter rather than a single child, and the
     * child index is ignored.
     */
    @Override
    public Object getChild(int parent, int child) {
        return CodeDBHelp.gethelp(mContext).getCodesWithRemoterPk("" + list.get(parent).getId());
    }

    @Override
    public void handleGroupView(final ViewHolder holder, final int parent, final Remoter remoter, final boolean isExpanded) {
        TextView name = (TextView) holder.get(R.id.name);
        CircleView circle = (CircleView) holder.get(R.id.circle);
        ImageView cate = (ImageView) holder.get(R.id.cate);
        ImageView indicator = (ImageView) holder.get(R.id.indicator);

        name.setText(remoter.getName());
        circle.setColor(AppTool.getBackGroupColor(remoter.getColor()), AppTool.getBorderColor(remoter.getColor()));
        // Unlike the choice adapters, the icon name is used without lower-casing, and an empty or
        // null icon clears the image.
        if (!TextUtils.isEmpty(remoter.getIcon())) {
            cate.setImageResource(AppTool.getResId(remoter.getIcon(), mContext));
        } else {
            cate.setImageDrawable(null);
        }

        if (!isExpanded) {
            indicator.setImageResource(R.mipmap.shape_aico_icon);
        } else {
            indicator.setImageResource(R.mipmap.iconfont_xiala);
        }

    }

    @Override
    public View handleChildView(int parent, int child, boolean isLast) {
        // Only child 0 builds the grid; any other child index returns null.
        if (child == 0) {
            Remoter remoter = list.get(parent);
            List<Code> codes;
            // The device category is looked up from the remoter's icon name.
            long deviceID = DeviceDBHelp.gethelp(mContext).getDeviceIDByIcon(remoter.getIcon());
            // device id 4 is the air conditioner
            if (deviceID == 4L && !TextUtils.isEmpty(remoter.getData())) {
                codes = new ArrayList<>();
                RemoteHelper helper = new RemoteHelper(remoter);
                Code poweroff = helper.serverSidePowerOffCodeOfRuleAircon();
                poweroff.setTempName(remoter.getName());
                codes.add(poweroff);
                Code ECO = helper.serverSideECOCodeOfRuleAircon();
                ECO.setTempName(remoter.getName());
                codes.add(ECO);
                remoterRule = new RemoteRuleModelObject();
                remoterRule.ir_header = remoter.getIr_header();
                // The stored data is converted to air-conditioner JSON. If it cannot be parsed,
                // the error is printed and the grid is built with only the power-off and ECO
                // codes.
                remoterRule.data = JsUtils.getAirJsonFrom(remoter.getData());
                try {
                    JSONObject jsonObject = new JSONObject(remoterRule.data);
                    if (jsonObject.has(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY)) {
                        JSONObject temData = jsonObject.getJSONObject(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY);
                        // Example: if the group has the keys "16" and "25", two codes are added
                        // with code_id 16 and 25 and icons c-16-a and c-25-a. Temperatures that
                        // are absent are skipped.
                        for (int i = 16; i <= 30; i++) {
                            Code tmpCode = new Code();
                            if (temData.has("" + i)) {
                                // Each generated temperature code goes in code group 2 at order 0,
                                // and the remoter's user_remoter_id serves as both the user
                                // remoter id and the remoter id.
                                tmpCode.setCode_group((short) 2);
                                tmpCode.setCode_order((short) 0);
                                String name = getTemperatureWithTemModel("" + i);
                                tmpCode.setIcon("c-" + i + "-a");
                                tmpCode.setCn_name(name);
                                tmpCode.setEn_name(name);
                                tmpCode.setIs_copy(false);
                                tmpCode.setCode_id((long) i);
                                tmpCode.setUser_remoter_id(remoter.getUser_remoter_id());
                                tmpCode.setTempName(remoter.getName());
                                tmpCode.setRemoter_id(remoter.getUser_remoter_id());
                                codes.add(tmpCode);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return activity.buildGrid(remoter.getUser_remoter_id(), remoter.getName(), codes, remoter.getColor());
            } else if (deviceID == 4L) {
                codes = CodeDBHelp.gethelp(mContext).getCodesForSceneOrTimerbyRemoterPK(remoter.getId(), "" + deviceID, AIBLEService.instance.getRefinedTemperature());
            } else {
                codes = CodeDBHelp.gethelp(mContext).getCodesWithRemoterPk("" + remoter.getId());
                // Stored codes are sorted in place by group and order before the grid is built.
                RemoteHelper.sortRemoteCodesByGroupOrder(codes, true);
            }
            return activity.buildGrid(remoter.getUser_remoter_id(), remoter.getName(), codes, remoter.getColor());
        }
        return null;
    }

    /**
     * Formats a Celsius number string for display. With ImageLoader.isCTempreture set it appends
     * ℃; otherwise it converts to Fahrenheit and truncates. For example, "25" gives 25 × 1.8 + 32
     * = 77.0, which becomes "77℉", and "17" gives 62.6, which becomes "62℉". A non-numeric string
     * throws NumberFormatException in the Fahrenheit branch.
     */
    public String getTemperatureWithTemModel(String tempreture) {
        if (ImageLoader.isCTempreture) {
            tempreture += "\u2103";
            // ℃
        } else {
            tempreture = (int) ((Integer.parseInt(tempreture) * 1.8) + 32) + "\u2109";
            // ℉
        }
        return tempreture;
    }


    @Override
    public int getItemLayoutId() {
        return R.layout.remoter_list_item1;
    }
}
