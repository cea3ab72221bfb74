/*
 * Binds each Remoter to a swipeable row with a name, a coloured circle, a category icon, a menu
 * button and a delete action revealed by swiping. When hasAddCustomerRemoter is true, position 0
 * is handled specially: its swipe is disabled and its menu passes -999 for both ids. Row taps go
 * through ClickCountListener to the callback set by setClickListener, carrying the row position.
 * Menu and delete actions call the static MainActivity.instance. A remote with the fixed demo
 * name, shown while the stored user id is "0", gets no swipe and an invisible menu.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.view.CircleView;
import com.cyvelin.smartegg.view.ClickCountListener;
import com.cyvelin.smartegg.view.SwipeMenuLayout;
import com.aicotech.aicoupdate.R;

import java.util.List;

public class RemoterAdapter extends BaseAdapter<Remoter> {

    /**
     * True when row 0 is the special entry; hasAddCustomerRemoter(boolean) changes it, and the
     * change applies from the next bind.
     */
    private boolean hasAddCustomerRemoter;
    private Context mContext;

    public RemoterAdapter(Context context, boolean hasAddCustomerRemoter, List<Remoter> list) {
        super(context, list);
        this.mContext = context;
        this.hasAddCustomerRemoter = hasAddCustomerRemoter;
    }

    public void hasAddCustomerRemoter(boolean yes) {
        this.hasAddCustomerRemoter = yes;
    }

    @Override
    public void handleItem(ViewHolder holder, int position, final Remoter remoter) {
        final SwipeMenuLayout swipe_menu_layout = holder.get(R.id.swipe_menu_layout);

        // Swipe is enabled or disabled on every bind because the reused layout would otherwise
        // keep its last setting.
        if ((hasAddCustomerRemoter && position == 0) ||
                isDemoPlayer(remoter.getName())) {
            swipe_menu_layout.setSwipeEnable(false);
        }else{
            swipe_menu_layout.setSwipeEnable(true);
        }
        TextView name = holder.get(R.id.name);
        CircleView circle = holder.get(R.id.circle);
        ImageView cate = holder.get(R.id.cate);
        RelativeLayout menu = holder.get(R.id.menu);
        RelativeLayout layout_content = holder.get(R.id.layout_content);
        TextView tv_delete = holder.get(R.id.tv_delete);
        tv_delete.setText(mContext.getResources().getString(R.string.Key_Delete));

        name.setText(remoter.getName());

        circle.setColor(AppTool.getBackGroupColor(remoter.getColor()), AppTool.getBorderColor(remoter.getColor()));

        // Icon names are resolved to drawable ids by name; an empty icon clears the image so a
        // reused row does not show the previous one.
        if (!TextUtils.isEmpty(remoter.getIcon())) {
            cate.setImageResource(AppTool.getResId(remoter.getIcon(), mContext));
        } else {
            cate.setImageDrawable(null);
        }

        // The menu is made INVISIBLE rather than GONE for the demo remote, so the row keeps its
        // layout.
        if (isDemoPlayer(remoter.getName())) {
            menu.setVisibility(View.INVISIBLE);
        } else
            menu.setVisibility(View.VISIBLE);

        menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For the special entry at position 0, showMenu receives -999 for both ids instead
                // of a remoter's ids.
                if (hasAddCustomerRemoter && position == 0) {
                    MainActivity.instance.showMenu(-999, -999);
                } else {
                    MainActivity.instance.showMenu(remoter.getId(), remoter.getUser_remoter_id());
                }
            }
        });

        // Both callbacks ignore the listener's index and pass the adapter position;
        // setClickListener must have been called before the first tap.
        layout_content.setOnClickListener(new ClickCountListener(new ClickCountListener.ClickCallBack() {
            @Override
            public void singleClick(View v, int index) {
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
                // After asking the activity to delete the remoter, the row's swipe menu slides
                // shut.
                MainActivity.instance.menuDelete(remoter.getId(), remoter.getUser_remoter_id());
                swipe_menu_layout.smoothClose();
            }
        });
    }

    private boolean isDemoPlayer(String name) {
        // True only when the stored user id is "0" and the name equals the fixed demo name; a null
        // name gives false.
        return LocalConstant.getInstance(mContext).getUserId().equals("0") && null != name && name.equals("AICO Demo Player");
    }

    private ClickCountListener.ClickCallBack callBack;

    /**
     * Receives the row's single and double taps, each with the row position.
     */
    public void setClickListener(ClickCountListener.ClickCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.remoter_list_item;
    }

}
