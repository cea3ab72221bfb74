/*
 * Binds scenes to choice rows showing a name, a color circle and a category icon. The scene's
 * single color value yields both the circle fill and the border. Its icon name is lower-cased
 * before lookup as a drawable resource id.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.view.CircleView;
import com.aicotech.aicoupdate.R;

import java.util.List;

public class ChooseSceneAdapter extends BaseAdapter<Scene> {

    private Context mContext;

    public ChooseSceneAdapter(Context context, List<Scene> list) {
        super(context, list);
        this.mContext = context;
    }

    @Override
    public void handleItem(final ViewHolder holder, final int position, final Scene scene) {
        TextView name = (TextView) holder.get(R.id.name);
        CircleView circle = (CircleView) holder.get(R.id.circle);
        ImageView cate = (ImageView) holder.get(R.id.cate);

        name.setText(scene.getName());
        circle.setColor(AppTool.getBackGroupColor(scene.getColor()), AppTool.getBorderColor(scene.getColor()));
        int id = AppTool.getResId(scene.getIcon().toLowerCase(), mContext);
        cate.setImageResource(id);
    }

    @Override
    public int getItemLayoutId() {
        // Inflated for every row, so this layout must provide views with the name, circle and cate
        // ids that handleItem looks up.
        return R.layout.choose_scene_item;
    }
}
