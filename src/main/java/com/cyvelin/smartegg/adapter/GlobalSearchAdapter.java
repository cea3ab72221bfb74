/*
 * Binds global search results to rows that show the device category's icon and short name, the
 * brand and the result name. Each row looks up the result's category id in the local device table,
 * which decides only the icon and category name. The brand and label text come from the result in
 * every case.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.api.R;
import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Device;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.global_search.GlobalSearchResultBean;
import com.cyvelin.smartegg.utils.AppTool;

import java.util.List;

public class GlobalSearchAdapter extends BaseAdapter<GlobalSearchResultBean> {

    private Context mContext;

    public GlobalSearchAdapter(Context context, List<GlobalSearchResultBean> data) {
        super(context, data);
        this.mContext = context;
    }

    @Override
    public void handleItem(final ViewHolder holder, final int position, final GlobalSearchResultBean item) {

        // This id comes from com.cyvelin.api.R while the others come from com.aicotech.aicoupdate.R,
        // so each class must define its id.
        ImageView image = (ImageView) holder.get(R.id.icon);
        TextView brandTV = (TextView) holder.get(com.aicotech.aicoupdate.R.id.brand);
        TextView labelTV = (TextView) holder.get(com.aicotech.aicoupdate.R.id.label);
        TextView deviceName = (TextView) holder.get(com.aicotech.aicoupdate.R.id.device_name);

        // The icon and device name are set only when the category id exists in the local database.
        // Otherwise those views are cleared.
        Device device = DeviceDBHelp.gethelp(mContext).getDeviceByDeviceID(item.device_category.id + "");
        if (device != null) {
            image.setImageResource(AppTool.getResId(device.getIcon(), mContext));
            // The short Chinese or English category name comes from the search result, not from
            // the local Device record, which supplies only the icon.
            deviceName.setText(RunConstant.localeNameOfSimpleDevice(mContext, item.device_category.cn_short, item.device_category.en_short));
        } else {
            image.setImageDrawable(null);
            deviceName.setText("");
        }
        // The brand text is picked from the result's cn and en names. item.brand and
        // item.device_category must be non-null, or binding throws.
        brandTV.setText(RunConstant.localeNameOfCode(mContext, item.brand.cn, item.brand.en));
        labelTV.setText(item.name);
    }

    @Override
    public int getItemLayoutId() {
        // This layout must contain the brand, label and device_name views plus the icon view whose
        // id is referenced through the other R class.
        return com.aicotech.aicoupdate.R.layout.global_search_list_item;
    }
}
