/*
 * Shows a 400dp-tall popup listing the current user's saved remoters, read from the database. Each
 * row shows the remoter's name, a colored circle and a category icon. Tapping a row sends message
 * 8 with that Remoter to the current handler, and the close area dismisses the popup.
 */
package com.cyvelin.smartegg.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.utils.DisplayUtil;
import com.cyvelin.smartegg.view.CircleView;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

public class RemotersDialog extends PopupWindow {
    Context mContext;
    ListView list;
    Handler mHandler ;
    private View conentView;
    public RemotersDialog(Context context,Handler h) {
        super(context);
        mContext = context;
        mHandler = h;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

        conentView = inflater.inflate(R.layout.remoter_dialog_list, null);
        list =(ListView)conentView.findViewById(R.id.remoter_list);
        RelativeLayout close = (RelativeLayout)conentView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses directly, without notifying the handler.
                dismiss();
            }
        });
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(DisplayUtil.dip2px(mContext,400));
        this.setContentView(conentView);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        initData();
    }
            /**
             * The row listener reads mHandler when a row is tapped, so later taps go to the new
             * handler.
             */
            public void setHandler(Handler h){
                mHandler = h;
            }
    /**
     * Loads the remoters for RunConstant.user_id, replacing the list, and attaches a fresh adapter
     * and click listener. The constructor calls it once; calling it again reloads the rows.
     */
    public void initData(){

        remoters = new ArrayList<Remoter>();
        RemoterDBHelp help = RemoterDBHelp.getHelp(mContext);
        remoters = help.getRemoterList(RunConstant.user_id);
        ListAdapter adapter = new ListAdapter();
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes remoters directly, which matches the rows because the adapter
                // reads the same list.
                Remoter remoter = remoters.get(position);
                Message msg = new Message();
                msg.what=8;
                msg.obj = remoter;
                mHandler.sendMessage(msg);

            }
        });
    }

    /**
     * Set by initData; the adapter and the click listener both read it by position.
     */
    List<Remoter> remoters;

    class ListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return remoters.size();
        }

        @Override
        public Object getItem(int position) {
            return remoters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.remoter_dialog_list_item, null);
                holder = new Holder();
                LinearLayout ll = (LinearLayout)convertView;
                holder.name = (TextView)ll.findViewById(R.id.name);
                holder.circle = (CircleView)ll.findViewById(R.id.circle);
                holder.cate = (ImageView)ll.findViewById(R.id.cate);
                convertView.setTag(holder);
            } else {
                holder= (Holder)convertView.getTag();
            }
            holder.name.setText(remoters.get(position).getName());
            // The fill and border colors are both derived from the remoter's single color value,
            // and the category image is a resource id looked up from its icon name.
            holder.circle.setColor(AppTool.getBackGroupColor(remoters.get(position).getColor()), AppTool.getBorderColor(remoters.get(position).getColor()));
            holder.cate.setImageResource(AppTool.getResId(remoters.get(position).getIcon(),mContext));
            return convertView;
        }
    }


    /**
     * Caches the row's views in the tag so recycled rows skip the lookups.
     */
    class Holder{
        TextView name;
        CircleView circle;
        ImageView cate;
    }

}
