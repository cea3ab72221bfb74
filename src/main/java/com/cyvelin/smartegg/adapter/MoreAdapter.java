/*
 * Binds each MoreObject to a row that shows its name, plus a check mark that is visible only when
 * isHook is true.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.model.MoreObject;
import com.aicotech.aicoupdate.R;

import java.util.List;

public class MoreAdapter extends BaseAdapter<MoreObject> {

    public MoreAdapter(Context context, List<MoreObject> list) {
        super(context, list);
    }

    @Override
    public void handleItem(ViewHolder holder, int position, MoreObject object) {
        TextView text = holder.get(R.id.nameTextView);
        ImageView hook = holder.get(R.id.hookImageView);
        text.setText(object.name);

        // Visibility is set in both branches because a reused row would otherwise keep the mark
        // from its previous item.
        if (object.isHook) {
            hook.setVisibility(View.VISIBLE);
        } else {
            hook.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.air_more_item;
    }

}
