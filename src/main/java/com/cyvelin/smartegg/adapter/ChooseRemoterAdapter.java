/*
 * Binds remoters to list rows showing a name, a colored circle and an icon. The circle's fill and
 * border colors are both derived from the remoter's single color value. The icon name is
 * lower-cased before it is resolved to a drawable resource id.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.view.CircleView;
import com.aicotech.aicoupdate.R;

import java.util.List;

public class ChooseRemoterAdapter extends BaseAdapter<Remoter> {

    private Context mContext;

    public ChooseRemoterAdapter(Context context, List<Remoter> list) {
        super(context, list);
        this.mContext = context;
    }

    @Override
    public void handleItem(final ViewHolder holder, final int position, final Remoter remoter) {
        TextView name = (TextView) holder.get(R.id.name);
        CircleView circle = (CircleView) holder.get(R.id.circle);
        ImageView cate = (ImageView) holder.get(R.id.cate);

        name.setText(remoter.getName());
        circle.setColor(AppTool.getBackGroupColor(remoter.getColor()), AppTool.getBorderColor(remoter.getColor()));
        cate.setImageResource(AppTool.getResId(remoter.getIcon().toLowerCase(), mContext));
    }

    @Override
    public int getItemLayoutId() {
        // Rows use remoter_list_item2, which must contain the name, circle and cate views looked
        // up in handleItem.
        return R.layout.remoter_list_item2;
    }
}
