/*
 * Shows each RemoterTagModelObject as a single line of text in the text_item layout.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.widget.TextView;

import com.cyvelin.api.R;
import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.search_remoters.RemoterTagModelObject;

import java.util.List;

public class ModelTagAdapter extends BaseAdapter<RemoterTagModelObject> {

    public ModelTagAdapter(Context context, List<RemoterTagModelObject> list) {
        super(context, list);
    }

    @Override
    public void handleItem(ViewHolder holder, int position, RemoterTagModelObject object) {
        TextView title = holder.get(R.id.title);
        // Only the English name is bound here, whatever the device locale.
        title.setText(object.getName_en());
    }

    @Override
    public int getItemLayoutId() {
        return com.aicotech.aicoupdate.R.layout.text_item;
    }

}
