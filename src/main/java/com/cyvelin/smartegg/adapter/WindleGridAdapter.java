/*
 * Binds each WindleObject to a grid cell and picks its drawables by resource name through
 * AppTool.getResId with mContext. A selected item gets the light background, an icon name with
 * "light" appended and a visible hook mark. An unselected item gets the plain background and icon,
 * and the hook is hidden.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.model.WindleObject;
import com.cyvelin.smartegg.utils.AppTool;
import com.aicotech.aicoupdate.R;

import java.util.List;

public class WindleGridAdapter extends BaseAdapter<WindleObject> {
    private Context mContext;

    public WindleGridAdapter(Context context, List<WindleObject> datas) {
        super(context, datas);
        this.mContext = context;
    }

    @Override
    public void handleItem(ViewHolder holder, int position, WindleObject item) {
        ImageView layout_backgroupImageView = holder.get(R.id.layout_backgroupImageView);
        ImageView layout_windel_icon_view = holder.get(R.id.layout_windel_icon_view);
        ImageView hookmodellayout = holder.get(R.id.hookmodellayout);
        TextView layoutshowtext = holder.get(R.id.layoutshowtext);
        layoutshowtext.setText(item.showText);

        // A local copy, so the item's own iconImageName is never changed; for example "fan" is
        // looked up as "fanlight" when the item is selected.
        String iconImagename = item.iconImageName;
        if (item.isSelected) {
            layout_backgroupImageView.setImageResource(AppTool.getResId("oval_air_bg_light", mContext));
            iconImagename = iconImagename + "light";
            hookmodellayout.setVisibility(View.VISIBLE);
        } else {
            layout_backgroupImageView.setImageResource(AppTool.getResId("oval_air_bg", mContext));
            // GONE rather than INVISIBLE, so the hook takes no space in the cell.
            hookmodellayout.setVisibility(View.GONE);
        }

        layout_windel_icon_view.setImageResource(AppTool.getResId(iconImagename, mContext));
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.windle_air_item;
    }
}
