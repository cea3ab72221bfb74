/*
 * Binds each Scene to a swipeable row with a name, a coloured circle, an icon and a menu. The row
 * is greyed when the app is in public mode and the BLE device's owner is not the current user.
 * That check is evaluated again at each use: it greys the text, circle and icon, and it makes the
 * menu button do nothing. Row taps reach the callback from setClickListener with the row position.
 * Menu and delete go through MainActivity.instance, passing the scene id as both id arguments.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.utils.PngUtils;
import com.cyvelin.smartegg.view.CircleView;
import com.cyvelin.smartegg.view.ClickCountListener;
import com.cyvelin.smartegg.view.SwipeMenuLayout;
import com.aicotech.aicoupdate.R;

import java.util.List;

public class SceneAdapter extends BaseAdapter<Scene> {

    private Context mContext;

    public SceneAdapter(Context context, List<Scene> list) {
        super(context, list);
        this.mContext = context;
    }

    @Override
    public void handleItem(final ViewHolder holder, final int position, final Scene scene) {
        TextView name = holder.get(R.id.name);
        CircleView circle = holder.get(R.id.circle);
        ImageView cate = holder.get(R.id.cate);
        RelativeLayout menu = holder.get(R.id.menu);
        ImageView beaconImage = holder.get(R.id.beacon);
        RelativeLayout layout_content = holder.get(R.id.layout_content);
        final TextView tv_delete = holder.get(R.id.tv_delete);
        tv_delete.setText(mContext.getResources().getString(R.string.Key_Delete));

        name.setText(scene.getName());

        final AIBLEService bleService = AIBLEService.instance;

        // The layout's original text colours are stored in the view's tag on the first bind, so a
        // reused row that was greyed earlier can get them back.
        if (name.getTag(R.id.name) == null) {
            name.setTag(R.id.name, name.getTextColors());
        }
        // In public mode with another owner, the name turns light grey; otherwise the stored
        // original colours are restored.
        if (RunConstant.isPublic() && ! bleService.getDeviceOwner().equals(RunConstant.user_id)) {
            name.setTextColor(Color.rgb(204, 204, 204));
        } else {
            name.setTextColor((ColorStateList) name.getTag(R.id.name));
        }

        name.setText(scene.getName());

        // Greyed rows use fixed light-grey fill and border colours instead of the colours derived
        // from the scene.
        if (RunConstant.isPublic() && ! bleService.getDeviceOwner().equals(RunConstant.user_id)) {
            //should be grey.
            circle.setColor(Color.rgb(221, 221, 221), Color.rgb(187, 187, 187));
        } else {
            circle.setColor(AppTool.getBackGroupColor(scene.getColor()), AppTool.getBorderColor(scene.getColor()));
        }

        if (RunConstant.isPublic() && ! bleService.getDeviceOwner().equals(RunConstant.user_id)) {
            // For greyed rows the icon is decoded to a bitmap and recoloured; if decoding returns
            // null, the image view is left unchanged. Both branches lower-case the icon name
            // before looking it up.
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), AppTool.getResId(scene.getIcon().toLowerCase(), mContext));
            Bitmap tempBitmap = null;
            if (bitmap != null) {
                tempBitmap = PngUtils.changeColorForPublic(bitmap, Color.rgb(221, 221, 221));
                cate.setImageBitmap(tempBitmap);
            }

        } else {
            cate.setImageResource(AppTool.getResId(scene.getIcon().toLowerCase(), mContext));
        }

        // The beacon image is hidden on every row.
        beaconImage.setVisibility(View.GONE);

        menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Menu taps are ignored while the row would be greyed; the check runs at tap time,
                // so it reflects ownership when tapped, not when bound.
                if (RunConstant.isPublic() && ! bleService.getDeviceOwner().equals(RunConstant.user_id)) {
                    return;
                }
                MainActivity.instance.showMenu(scene.getId(), scene.getId());
            }
        });


        layout_content.setOnClickListener(new ClickCountListener(new ClickCountListener.ClickCallBack() {
            @Override
            public void singleClick(View v, int index) {
                // The adapter position replaces the listener's index; setClickListener must have
                // been called before the first tap.
                callBack.singleClick(v, position);
            }

            @Override
            public void doubleClick(View v, int index) {
                callBack.doubleClick(v, position);
            }
        }));

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast below requires the holder's root view to be a SwipeMenuLayout, which is
                // closed after the delete request.
                MainActivity.instance.menuDelete(scene.getId(), scene.getId());
                ((SwipeMenuLayout)(holder.getView())).smoothClose();
            }
        });
    }

    private ClickCountListener.ClickCallBack callBack;

    public void setClickListener(ClickCountListener.ClickCallBack callBack){
        this.callBack = callBack;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.scene_list_item;
    }

}
