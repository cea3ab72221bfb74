/*
 * Binds each WeekInfo to a selectweeks_item row, showing its name and turning its select flag into
 * the image's selected state.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.utils.WeekInfo;
import com.aicotech.aicoupdate.R;

import java.util.List;

public class WeekAdapter extends BaseAdapter<WeekInfo> {

    public WeekAdapter(Context context, List<WeekInfo> datas) {
        super(context, datas);
    }

    @Override
    public void handleItem(ViewHolder holder, int position, WeekInfo item) {
        TextView tvShow = holder.get(R.id.tvShow);
        ImageView imgShow = holder.get(R.id.imgShow);
        tvShow.setText(item.getName());
        // The flag is set on every bind, so a recycled row never keeps the selected state of an
        // earlier item.
        imgShow.setSelected(item.isSelect());
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.selectweeks_item;
    }
}
