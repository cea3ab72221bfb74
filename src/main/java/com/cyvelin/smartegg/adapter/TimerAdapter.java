/*
 * Binds each Timer to a swipeable list row showing its name, day text, type text, coloured circle
 * and on/off icon. When RunConstant.isPublic() is true and the device owner from
 * AIBLEService.instance differs from RunConstant.user_id, the row's text and circle are greyed and
 * the menu button does nothing. Clicks go three ways: the content area goes to the listener from
 * setItemClickListener, and the menu button and delete label go to MainActivity.instance.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Timer;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.view.CircleView;
import com.cyvelin.smartegg.view.SwipeMenuLayout;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.util.List;

public class TimerAdapter extends BaseAdapter<Timer> {
    private Context mContext;
    /**
     * Must be set through setItemClickListener before any row's content is tapped, since the
     * content click calls it directly.
     */
    private OnItemClickListener listener;

    public TimerAdapter(Context context, List<Timer> datas) {
        super(context, datas);
        this.mContext = context;
    }

    @Override
    public void handleItem(ViewHolder holder, final int position, final Timer timer) {
        // These lookups go through the holder's per-row cache, so rebinding a recycled row does
        // not search the view tree again.
        TextView name = holder.get(R.id.name);
        CircleView circle = holder.get(R.id.circle);
        TextView weakdays = holder.get(R.id.weakdays);
        TextView timeType = holder.get(R.id.timetype);
        RelativeLayout rlmenu = holder.get(R.id.timer_menu);
        ImageView iv_status = holder.get(R.id.iv_status);
        RelativeLayout layout_content = holder.get(R.id.layout_content);
        TextView tv_delete = holder.get(R.id.tv_delete);

        tv_delete.setText(mContext.getResources().getString(R.string.Key_Delete));
        // The icon follows runstatus on every bind, whether or not the owner test greys the row.
        if (timer.getRunstatus())
            iv_status.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_timer_on));
        else
            iv_status.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_timer_off));


        AIBLEService instace = AIBLEService.instance;
        // Both branches run on every bind because rows are recycled: a row greyed for one timer
        // must be restored when it shows another.
        if (RunConstant.isPublic() && !instace.getDeviceOwner().equals(RunConstant.user_id)) {
            setTextGrey(name, true);
            setTextGrey(weakdays, true);
            setTextGrey(timeType, true);
        } else {
            setTextGrey(name, false);
            setTextGrey(weakdays, false);
            setTextGrey(timeType, false);
        }

        name.setText(AppTool.getTimerName(timer));
        // Uses the same owner test as the text: non-owners get a fixed grey fill and border, and
        // owners get colours derived from the timer's color value.
        if (RunConstant.isPublic() && !instace.getDeviceOwner().equals(RunConstant.user_id))
            circle.setColor(Color.rgb(221, 221, 221),
                    Color.rgb(187, 187, 187));
        else
            circle.setColor(AppTool.getBackGroupColor(timer.getColor()),
                    AppTool.getBorderColor(timer.getColor()));
        weakdays.setText(AppTool.getTimerWeakDay(timer, mContext));
        // If getTimerType throws, the error is logged under the "ex" tag and timeType keeps
        // whatever text it already had.
        try {
            timeType.setText(AppTool.getTimerType(timer, mContext) + "");
        } catch (Exception ex) {
            Logger.t("ex").e(ex.toString());
        }

        rlmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner test is repeated here, so it uses the state at the moment of the tap
                // rather than at bind time.
                AIBLEService instance = AIBLEService.instance;
                if (RunConstant.isPublic() && !instance.getDeviceOwner().equals(RunConstant.user_id)) {
                    return;
                }
                MainActivity.instance.showMenu(timer.getId(), timer.getRun_timer_id());
            }
        });

        layout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound.
                listener.onItemClick(v, position);
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's root view must be a SwipeMenuLayout, or the cast throws
                // ClassCastException; the swipe menu is closed once the delete has been requested.
                MainActivity.instance.menuDelete(timer.getId(), timer.getRun_timer_id());
                ((SwipeMenuLayout) holder.getView()).smoothClose();
            }
        });
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.timer_list_item;
    }

    /**
     * Greys the text, or restores the colours the view had when it was first bound.
     */
    private static void setTextGrey(TextView view, boolean grey) {
        // R.id.name is only a tag slot here. The first call stores the view's colours before any
        // grey is applied, so later calls on a recycled view restore the layout's own colours.
        Object original = view.getTag(R.id.name);
        if (original == null) {
            original = view.getTextColors();
            view.setTag(R.id.name, original);
        }
        if (grey)
            view.setTextColor(Color.rgb(204, 204, 204));
        else
            view.setTextColor((ColorStateList) original);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
