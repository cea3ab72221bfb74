/*
 * Fills a grid of device categories. Each cell shows the icon resolved from the device's icon name
 * and a label that RunConstant.localeNameOfDevice picks from the Chinese and English names.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Device;
import com.cyvelin.smartegg.utils.AppTool;
import com.aicotech.aicoupdate.R;

import java.util.List;

public class DeviceGridAdapter extends BaseAdapter<Device> {

    private Context mContext;

    public DeviceGridAdapter(Context context, List<Device> data) {
        super(context, data);
        this.mContext = context;
    }

    @Override
    public void handleItem(final ViewHolder holder, final int position, final Device item) {

        ImageView image = (ImageView) holder.get(R.id.icon_image);
        TextView name = (TextView) holder.get(R.id.icon_name);

        // The icon name is passed as stored, without lower-casing.
        image.setImageResource(AppTool.getResId(item.getIcon(), mContext));
        name.setText(RunConstant.localeNameOfDevice(mContext, item.getCn_name(), item.getEn_name()));
    }

    @Override
    public int getItemLayoutId() {
        // Each cell uses category_list_item, which must hold the icon_image and icon_name views.
        return R.layout.category_list_item;
    }
}
