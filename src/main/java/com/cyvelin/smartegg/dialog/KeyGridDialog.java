/*
 * Shows a full-screen popup with a pull-up grid of remote keys and reports taps to the handler
 * given at construction. setData must run first: it sorts the keys, builds a normal and a
 * highlighted bitmap for each key at the same index, and creates the adapter. setKeys later
 * appends the keys fetched when the user pulls up for more. The swb_study toggle, flipped by the
 * switch itself or by a long press on the grid, sets isBtnChecked, which chooses between icon
 * bitmaps and text labels. Keys whose icon was passed to addIcon are drawn as learned.
 */
package com.cyvelin.smartegg.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.get_commmon_key.KeyObject;
import com.cyvelin.smartegg.ui.StudyRemoterActivity;
import com.cyvelin.smartegg.utils.DisplayUtil;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.PngUtils;
import com.aicotech.aicoupdate.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.views.PtrGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KeyGridDialog extends PopupWindow {
    TextView tv_title;
    Context mContext;
    PtrClassicFrameLayout rotate_header_list_view_frame;

    /**
     * Ends the pull-to-load indicator; setKeys calls this after appending a fetched page.
     */
    public void refreshGridView(){


        rotate_header_list_view_frame.refreshComplete();
    }

    PtrGridView grid;
    ToggleButton swb_study;
    Handler mHandler;
    public KeyGridDialog(Context context, Handler h) {
        super(context);
        mContext = context;
        mHandler = h;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

        conentView = inflater.inflate(R.layout.key_grid, null);
        LinearLayout layout = (LinearLayout)conentView.findViewById(R.id.layout);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // The content height follows the screen width: if 75dp converts to 225 px, a 1080 px-wide
        // screen gives a 1305 px-tall layout.
        params.height = dm.widthPixels + DisplayUtil.dip2px(mContext,75f);
        layout.setLayoutParams(params);

        tv_title = (TextView)conentView.findViewById(R.id.tv_title);

        rotate_header_list_view_frame = (PtrClassicFrameLayout) conentView.findViewById(R.id.fragment_ptr_home_ptr_frame);
        grid = (PtrGridView)conentView.findViewById(R.id.key_grid);

        rotate_header_list_view_frame.setLastUpdateTimeRelateObject(this);

        rotate_header_list_view_frame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                // Pulling up starts a GetDataTask on the running StudyRemoterActivity instance;
                // setKeys is the method here that appends keys and ends the pull indicator.
                StudyRemoterActivity.instance.new GetDataTask().execute("");

            }

            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {

            }
        });

        grid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The toggle flips only for an ACTION_DOWN whose event time is more than 160 ms
                // after its down time. Returning false leaves the event to the grid, so clicks and
                // long clicks still fire. swb_study is assigned later in the constructor, before
                // any touch can arrive.
                if (event.getEventTime() - event.getDownTime() > 160 && event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (swb_study.isChecked()) {
                        swb_study.setChecked(false);

                    }else{
                        swb_study.setChecked(true);

                    }
                }

                return false;
            }
        });

        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // setChecked also fires the change listener below, which sets isBtnChecked and
                // refreshes the adapter in the same way. Returning true consumes the long press,
                // so no item click follows it.
                if (swb_study.isChecked()) {
                    swb_study.setChecked(false);
                    isBtnChecked=false;
                    adapter.notifyDataSetChanged();
                }else{
                    swb_study.setChecked(true);
                    isBtnChecked=true;
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Message 4 carries the tapped position in arg1 and the key's name in the current
                // locale in obj.
                Message msg = new Message();
                msg.what = 4;
                msg.arg1 = position;
                msg.obj = RunConstant.localeNameOfCode(context,keys.get(position).getName_cn(),keys.get(position).getName_en());
                mHandler.sendMessage(msg);
            }
        });



        swb_study = (ToggleButton)conentView.findViewById(R.id.swb_study);
        swb_study.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isBtnChecked mirrors the toggle. keys is non-null only once setData has run, and
                // setData also creates the adapter, so the check keeps these calls off a null
                // adapter.
                if (isChecked == false) {
                    isBtnChecked=false;
                    if(keys!=null) {
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    isBtnChecked = true;
                    if(keys!=null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setContentView(conentView);
        // Lets the popup extend past the screen edges.
        setClippingEnabled(false);
        conentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap on the root view, outside any child that handles clicks, dismisses the
                // dialog through the activity.
                mHandler.sendEmptyMessage(StudyRemoterActivity.MESSAGE_WHAT_KEY_GRID_DIALOG_DISMISS);
            }
        });
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
    }

    public void setTitle(Context mContext,int resId){
            tv_title.setText(mContext.getResources().getString(resId));
    }
    /**
     * Starts true, so icon bitmaps show until the toggle is turned off.
     */
    Boolean isBtnChecked=true;

    List<Bitmap> selectBitmaps;
    List<Bitmap> bitmaps;
    List<KeyObject>keys;
    List<KeyObject>keyNames;
    List<String>hasLearnedKeyIcons;
    KeyGridAdapter adapter = null;
    List<Bitmap> bitmapsNames;
    List<Bitmap> selectBitmapsNames;
    private boolean isFirst = true;
    /**
     * Keeps the passed list itself, sorting it in place, and setKeys later appends to that same
     * list; null becomes a new empty list. Each key adds one entry to bitmaps and one to
     * selectBitmaps in sorted order, so a bitmap's index matches its key's position in the
     * adapter. With no keys the adapter is created but not attached; setKeys attaches it once keys
     * arrive.
     */
    public void setData(List<KeyObject> keys){

        this.keys=keys;
        this.keyNames=keys;
        if(this.keys == null){
            this.keys = new ArrayList<KeyObject>();
        }

        sortList();
        if(bitmaps == null){
            bitmaps = new ArrayList<Bitmap>();
        }
        if(selectBitmaps == null){
            selectBitmaps = new ArrayList<Bitmap>();
        }
        if(bitmapsNames == null){
            bitmapsNames = new ArrayList<Bitmap>();
        }
        if(selectBitmapsNames == null){
            selectBitmapsNames = new ArrayList<Bitmap>();
        }
        for(KeyObject k:this.keys){
            addBitmap(k.getName_cn(),k.getName_en(),k.getIcon());
        }
         adapter = new KeyGridAdapter();
        if(this.keys.size()>0) {
            grid.setAdapter(adapter);
        }

    }

    /**
     * Moves any key with group 2 and order 40 into group 1, then sorts ascending by group and,
     * within a group, by order. For example, keys (2,5), (1,10) and (2,40) end up as (1,10),
     * (1,40), (2,5). Collections.sort is stable, so keys with equal group and order keep their
     * incoming order.
     */
    private void sortList() {
        for (KeyObject key:keys) {
            if (key.getGroup() == 2 && key.getOrder() ==40) {
                key.setGroup(1);
            }
        }
        Collections.sort(keys, new Comparator<KeyObject>() {
            @Override
            public int compare(KeyObject lhs, KeyObject rhs) {

                if (lhs.getGroup() < rhs.getGroup()) {
                    return -1;
                } else if (lhs.getGroup() == rhs.getGroup()) {
                    if (lhs.getOrder() < rhs.getOrder()) {
                        return -1;
                    } else if (lhs.getOrder() == rhs.getOrder()) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Marks an icon as learned and ignores duplicates, so a single removeIcon call unmarks it. The
     * grid is redrawn only if an adapter is attached.
     */
    public void addIcon(String icon){
        if(hasLearnedKeyIcons == null){
            hasLearnedKeyIcons = new ArrayList<String>();
        }

        if(!hasLearnedKeyIcons.contains(icon)){
            hasLearnedKeyIcons.add(icon);
            if(grid.getAdapter() != null){
                ((BaseAdapter)grid.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Does nothing if the list was never created or does not hold the icon.
     */
    public void removeIcon(String icon){
        if(hasLearnedKeyIcons != null && hasLearnedKeyIcons.contains(icon)){

            hasLearnedKeyIcons.remove(icon);
            if(grid.getAdapter() != null){
                ((BaseAdapter)grid.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends each key to the list set by setData and adds its bitmaps in the same order, so
     * setData must have run first; select is not read. A null or empty list changes nothing and
     * does not call refreshGridView.
     */
    public void setKeys(List<KeyObject> keys,int select){
        if(keys!=null&&keys.size()>0){
            for(KeyObject k:keys){

                this.keys.add(k);
                addBitmap(k.getName_cn(),k.getName_en(),k.getIcon());
            }
            if(grid.getAdapter() == null){
                grid.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();

            refreshGridView();
        }

    }

    /**
     * A loaded icon is tinted gray (133,133,133) for the normal bitmap and green (66,213,145) for
     * the learned one. Without an icon, both entries are a text rendering of the name. Keys must
     * be added in list order, because the adapter reads these lists by position.
     */
    private void addBitmap(String cn,String en,String icon){
        String name = RunConstant.localeNameOfCode(mContext,cn,en);
        Bitmap bm = ImageLoader.loadKeyIcon(icon,name);
        if (bm!=null) {
            bitmaps.add(PngUtils.changeColor(bm, Color.rgb(133, 133, 133)));
            selectBitmaps.add(PngUtils.changeColor(bm, Color.rgb(66, 213, 145)));

        } else {
            bitmaps.add(ImageLoader.drawText(mContext, name, mContext.getResources().getDimension(R.dimen.font_size_3)));
            selectBitmaps.add(ImageLoader.drawText(mContext, name, mContext.getResources().getDimension(R.dimen.font_size_3)));
        }
    }


    /**
     * Serves keys by position and draws each cell either from the prebuilt bitmap lists or from
     * text rendered on demand.
     */
    class KeyGridAdapter extends BaseAdapter {



        @Override
        public int getCount() {
            return keys.size();
        }

        @Override
        public Object getItem(int position) {
            return keys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.key_grid_item, null);
                holder = new Holder();
                LinearLayout ly = (LinearLayout) convertView;
                // The icon view id comes from com.cyvelin.api.R, not the app's R.
                holder.icon_image = (ImageView)ly.findViewById(com.cyvelin.api.R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (Holder)convertView.getTag();
            }

            KeyObject key = keys.get(position);
            // A learned key shows the green bitmap when isBtnChecked is true and otherwise its
            // name in gray text. Other keys show the gray bitmap or text in rgb(133,133,133).
            if(hasLearnedKeyIcons != null&&hasLearnedKeyIcons.contains(key.getIcon())){
                    if(isBtnChecked) {
                        holder.icon_image.setImageDrawable(new BitmapDrawable(selectBitmaps.get(position)));
                    }else {
                        String name= RunConstant.localeNameOfCode(mContext,key.getName_cn(),key.getName_en());


                    // Names longer than 15 characters are cut to their first 12 plus "...", which
                    // is 15 in all; a 20-character name is shortened this way, while one of
                    // exactly 15 is kept whole.
                    if (name.length()>15)
                        name = name.substring(0,12)+"...";
                        Bitmap bm =ImageLoader.defaultSizeOfIconForKeyText(name,Color.GRAY);
                        holder.icon_image.setImageDrawable(new BitmapDrawable(null,bm));
                }
            }else {
                    if(isBtnChecked) {
                        holder.icon_image.setImageDrawable(new BitmapDrawable(bitmaps.get(position)));
                    }else {
                            String name= RunConstant.localeNameOfCode(mContext,key.getName_cn(),key.getName_en());

                           if (name.length()>15)
                            name = name.substring(0,12)+"...";
                        Bitmap bm=ImageLoader.defaultSizeOfIconForKeyText(name,Color.rgb(133, 133, 133));
                        holder.icon_image.setImageDrawable(new BitmapDrawable(null,bm));
                }
            }
            return convertView;
        }

    }
    /**
     * Caches the cell's icon view in the view tag so recycled cells skip findViewById; icon_name
     * is not assigned here.
     */
    class Holder{
        public ImageView icon_image;
        public TextView icon_name;
    }
    private View conentView;
}
