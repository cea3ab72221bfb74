/*
 * Binds each ModelObject to a round button cell showing its text and an icon resolved from a
 * resource name. A selected item gets the light oval background, the icon name with "light"
 * appended and a visible check mark. An unselected item gets the plain oval and has its mark
 * hidden.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.model.ModelObject;
import com.cyvelin.smartegg.utils.AppTool;
import com.aicotech.aicoupdate.R;

import java.util.List;

public class ModelGridAdapter extends BaseAdapter<ModelObject> {

    private Context mContext;

    public ModelGridAdapter(Context context, List<ModelObject> list) {
        super(context, list);
        this.mContext = context;
    }

    @Override
    public void handleItem(ViewHolder holder, int position, ModelObject object) {
        ImageView backgroup = holder.get(R.id.layout_backgroupImageView);
        ImageView icon = holder.get(R.id.layout_windel_icon_view);
        ImageView reselect = holder.get(R.id.hookmodellayout);

        TextView tv = holder.get(R.id.layoutshowtext);
        tv.setText(object.action_info_text);

        // The icon name is derived at bind time, so a selected item looks up a drawable whose name
        // is its image name followed by "light".
        String temp = object.action_info_imagename;
        // Both branches set the background and the mark's visibility, so a reused cell never keeps
        // the previous item's state.
        if (object.isSelected) {
            backgroup.setImageResource(AppTool.getResId("oval_air_bg_light", mContext));
            temp = temp + "light";
            reselect.setVisibility(View.VISIBLE);
        } else {
            backgroup.setImageResource(AppTool.getResId("oval_air_bg", mContext));
            reselect.setVisibility(View.GONE);
        }

        icon.setImageResource(AppTool.getResId(temp, mContext));
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.windle_air_item;
    }

}
