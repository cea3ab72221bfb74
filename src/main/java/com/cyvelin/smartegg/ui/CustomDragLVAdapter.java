/*
 * Builds the rows of a drag-sortable list of remote-control keys and moves a key between groups
 * when its row is dropped. Each Code carries a group number: -1 to -4 mark section header rows,
 * and 1 to 4 mark key rows whose layout and background follow the group. getView builds every row
 * from scratch, sizing it against a 720-pixel-wide reference. drop counts the groups in the shared
 * data list to find which section a drop position falls in, then changeGroup rewrites the key's
 * group and moves it within that same list, which is mutated in place until setData swaps in
 * another.
 */
package com.cyvelin.smartegg.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.materialanimatedswitch.Utils;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.PngUtils;
import com.cyvelin.smartegg.view.dslv.DragSortController;
import com.cyvelin.smartegg.view.dslv.DragSortListView;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.util.List;

public class  CustomDragLVAdapter extends BaseAdapter
        implements DragSortListView.DropListener{
    private List<Code> data;
    /**
     * Width in pixels that all sizes are scaled against: each dimension is written as n*sw/720, so
     * with sw=1080 a value of 100 becomes 150.
     */
    private int sw;
    private Context mContext;


    /**
     * Given the drag handle view id on every getView call.
     */
    private DragSortController mController;
    private Handler mHandler;

    public CustomDragLVAdapter(Context context, int sw,
                               List<Code> data, DragSortController controller,
                               Handler handler){
        this.data=data;
        this.mContext=context;
        this.sw=sw;
        this.mController=controller;
        this.mHandler=handler;
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getViewTypeCount() {
        return data.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Ignores convertView and builds a new row on every call. Header groups -1 to -4 get one
     * labelled strip 40/720 of sw tall. Key groups 1 to 4 get an icon, the name and a drag handle
     * on a strip 90/720 tall. Any other group value yields an empty LinearLayout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Code dic=data.get(position);
        LinearLayout customView=new LinearLayout(mContext);
        LinearLayout liContainer=new LinearLayout(mContext);
        liContainer.setOrientation(LinearLayout.HORIZONTAL);

        ViewHolder holder = new ViewHolder();
        holder.im_icon=new ImageView(mContext);
        LinearLayout.LayoutParams iParams=new LinearLayout.LayoutParams(sw*100/720,sw*90/720);
        iParams.setMargins(sw*30/720, 0, 0, 0);

        holder.tv_name=new TextView(mContext);
        holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,sw*30/720);
        holder.tv_name.setTextColor(Color.BLACK);
        holder.tv_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // When isAirIcon returns a positive number for the name, that number replaces the name as
        // a temperature. Example: 26 with Fahrenheit selected becomes (int)(26*1.8+32) = (int)78.8
        // = 78, shown as 78℉.
        String name = RunConstant.localeNameOfCode(mContext, dic);
        if(name!=null) {
            int value=ImageLoader.isAirIcon(name);
            if(value>0){

                if(!ImageLoader.isCTempreture){
                    value= (int) (value*1.8+32);
                }

                name=ImageLoader.isCTempreture? value+"℃" :value+"℉";

            }
            // A non-empty temp name is appended in parentheses after the name or temperature.
            if (!TextUtils.isEmpty(data.get(position).getTempName())) {
                name+="("+data.get(position).getTempName()+")";
            }
            holder.tv_name.setText(name);
        }
        // Together with the icon (margin 30 plus width 100), this name margin of 20 and the handle
        // (margin 20 plus width 70), a key row fills 700/720 of sw.
        LinearLayout.LayoutParams nameParams=new LinearLayout.LayoutParams(sw*460/720,sw*90/720);

        holder.im_drag=new ImageView(mContext);
        // fixed id used as the drag handle of the list controller
        holder.im_drag.setId(3);

        LinearLayout.LayoutParams dParams=new LinearLayout.LayoutParams(sw*70/720,sw*70/720);
        dParams.setMargins(sw*20/720, sw*10/720, 0, 0);



        // The four header rows differ only in label and background colour. They get no icon or
        // handle, yet the controller is still given the handle id at the end.
        if(dic.getCode_group()==-1)
        {
            LinearLayout.LayoutParams llParams=new LinearLayout.LayoutParams(sw,sw*40/720);
            customView.addView(liContainer,llParams);
            TextView textView=new TextView(mContext);
            textView.setText(R.string.KeyFixedKeys);
            textView.setTextColor(Color.BLACK);
            textView.setPadding(Utils.dpToPx(10,mContext.getResources()), 0, 0, 0);
            liContainer.addView(textView);
            liContainer.setBackgroundColor(Color.rgb(245,222,201));
        }else if(dic.getCode_group()==-2)
        {
            LinearLayout.LayoutParams llParams=new LinearLayout.LayoutParams(sw,sw*40/720);
            customView.addView(liContainer,llParams);
            TextView textView=new TextView(mContext);
            textView.setText(R.string.KeyFixedKeys);
            textView.setTextColor(Color.BLACK);
            textView.setPadding(Utils.dpToPx(10,mContext.getResources()), 0, 0, 0);
            liContainer.addView(textView);
            liContainer.setBackgroundColor(Color.rgb(250,247,175));
        }
        else if(dic.getCode_group()==-3)
        {
            LinearLayout.LayoutParams llParams=new LinearLayout.LayoutParams(sw,sw*40/720);
            customView.addView(liContainer,llParams);
            TextView textView=new TextView(mContext);
            textView.setText(R.string.keyDisplayedKeys);
            textView.setTextColor(Color.BLACK);
            textView.setPadding(Utils.dpToPx(10,mContext.getResources()), 0, 0, 0);
            liContainer.addView(textView);
            liContainer.setBackgroundColor(Color.rgb(168,211,183));
        }else if(dic.getCode_group()==-4){
            LinearLayout.LayoutParams llParams=new LinearLayout.LayoutParams(sw,sw*40/720);
            customView.addView(liContainer,llParams);
            TextView textView=new TextView(mContext);
            textView.setText(R.string.KeyDiscardedKey);
            textView.setTextColor(Color.BLACK);
            textView.setPadding(Utils.dpToPx(10,mContext.getResources()), 0, 0, 0);
            liContainer.addView(textView);
            liContainer.setBackgroundColor(Color.rgb(194,194,194));

        }else if(dic.getCode_group()==1||dic.getCode_group()==2){

            LinearLayout.LayoutParams llParams=new LinearLayout.LayoutParams(sw,sw*90/720);
            customView.addView(liContainer,llParams);
            nameParams.setMargins(sw*20/720, 0, 0, 0);

            String keyName = RunConstant.localeNameOfCode(mContext, dic);
            Bitmap bitmap = ImageLoader.loadKeyIcon(dic.getIcon(), keyName);
            // With no stored icon, the key name is drawn in gray onto a blank 300x300 bitmap,
            // wrapped at 250 px and shifted to (50, 70). Names longer than 14 characters are first
            // cut to 14 plus "...".
            if(bitmap==null){
                bitmap = Bitmap.createBitmap(150* 2, 150* 2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.TRANSPARENT);

                TextPaint paint = new TextPaint();
                paint.setColor(Color.GRAY);
                paint.setTextSize(mContext.getResources().getDimension(R.dimen.font_size_3));
                paint.setTextAlign(Paint.Align.LEFT);
                if (keyName.length() > 14) {
                    keyName = keyName.substring(0, 14)+ "...";
                }
                StaticLayout layout = new StaticLayout(keyName, paint, 250, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
                canvas.save();
                int x = 250 / 5;

                int y = 70;
                canvas.translate(x, y);
                layout.draw(canvas);
                canvas.restore();
            }

            // Every icon, loaded or drawn, passes through PngUtils.changeColor with the same gray
            // before it is shown.
            bitmap = PngUtils.changeColor(bitmap, Color.rgb(133,133,133));

            holder.im_icon.setBackground(new BitmapDrawable(bitmap));
            liContainer.addView(holder.im_icon,iParams);
            liContainer.addView(holder.tv_name, nameParams);
            holder.im_drag.setBackgroundResource(R.drawable.san);
            liContainer.addView(holder.im_drag,dParams);
            if(dic.getCode_group()==1){
                liContainer.setBackgroundColor(Color.rgb(245,239,225));
            }else if(dic.getCode_group()==2){
                liContainer.setBackgroundColor(Color.rgb(250,249,230));
            }
        }else if(dic.getCode_group()==3||dic.getCode_group()==4){
            LinearLayout.LayoutParams llParams=new LinearLayout.LayoutParams(sw,sw*90/720);
            customView.addView(liContainer,llParams);
            nameParams.setMargins(sw*20/720, 0, 0, 0);

            String keyName = RunConstant.localeNameOfCode(mContext, dic);
            Bitmap bitmap = ImageLoader.loadKeyIcon(dic.getIcon(), keyName);
            // Same text fallback as groups 1 and 2, but drawn on a 250x250 bitmap, which matches
            // the 250 px wrap width.
            if(bitmap==null){
                bitmap = Bitmap.createBitmap(250* 1, 250* 1, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.TRANSPARENT);

                TextPaint paint = new TextPaint();
                paint.setColor(Color.GRAY);
                paint.setTextSize(mContext.getResources().getDimension(R.dimen.font_size_3));
                paint.setTextAlign(Paint.Align.LEFT);
                if (keyName.length() > 14) {
                    keyName = keyName.substring(0, 14)+ "...";
                }
                StaticLayout layout = new StaticLayout(keyName, paint, 250, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
                canvas.save();
                int x = 250 / 5;

                int y = 70;
                canvas.translate(x, y);
                layout.draw(canvas);
                canvas.restore();
            }
            bitmap = PngUtils.changeColor(bitmap, Color.rgb(133,133,133));

            holder.im_icon.setBackground(new BitmapDrawable(bitmap));
            liContainer.addView(holder.im_icon,iParams);
            liContainer.addView(holder.tv_name, nameParams);
            holder.im_drag.setBackgroundResource(R.drawable.san);
            liContainer.addView(holder.im_drag,dParams);

            if(dic.getCode_group()==3){
                liContainer.setBackgroundColor(Color.rgb(215,238,222));
            }else if(dic.getCode_group()==4){
                liContainer.setBackgroundColor(Color.rgb(231,231,231));
            }
        }

        customView.setTag(holder);
        // Runs once per row built, always with the id 3 set above.
        mController.setDragHandleId(holder.im_drag.getId());
        return customView;
    }

    /**
     * Each of the group 1, 2 and 3 counts starts at 1 to include its header row, so the section
     * boundaries are fixedCount, fixedCount+recommendCount, and that sum plus showCount. Example:
     * 2 fixed, 1 recommended and 3 shown keys give 3, 5 and 9. With headers at 0, 3, 5 and 9, a
     * group 1 key dropped at 9 or later goes to group 4, and one dropped at 5 to 8 goes to group
     * 3. A drop that matches no rule leaves data unchanged.
     */
    @Override
    public void drop(int startPosition, int endPosition) {
        int fixedCount=1;
        int recommendCount=1;
        int showCount=1;
        boolean isCont=false;
        boolean isExists=false;
        // While counting, it also notes whether group 1 already holds a power-on key (isCont) or a
        // power-off key (isExists). The fixed range accepts a key only as a power key of a kind
        // not already there.
        for(Code dic : data){
            switch (dic.getCode_group()) {
                case 1:
                    fixedCount++;

                    if(isPowerOn(dic.getEn_name())){
                        isCont=true;
                    }

                    if(isPowerOff(dic.getEn_name())){
                        isExists=true;
                    }
                    break;
                case 2:
                    recommendCount++;
                    break;
                case 3:
                    showCount++;
                    break;
            }
        }

        // startPosition indexes data as it was before the drop, since changeGroup is the only
        // place the list changes.
        Code currentDic=data.get(startPosition);

        if(currentDic.getCode_group()==1){
            if(endPosition>=(fixedCount + recommendCount + showCount)){
                //移到无用按键组
                changeGroup(currentDic, endPosition, 4);
            }else if( endPosition>= (fixedCount+recommendCount)){
                //移到显示按键组
                changeGroup(currentDic, endPosition, 3);
            }
        } else if(currentDic.getCode_group()==2) {

            // A group 2 key can only move into the group 4 range; any other position leaves it
            // where it was.
            if(endPosition>=(fixedCount + recommendCount + showCount)){
                changeGroup(currentDic, endPosition, 4);
            }
        }else if(currentDic.getCode_group()==3){
            if(endPosition>=(fixedCount+recommendCount+showCount)){
                //移到无用按键组
                changeGroup(currentDic, endPosition, 4);
            }else if(endPosition>(fixedCount+recommendCount)){
                // Inside the group 3 range the key keeps its group, but it is still moved to
                // endPosition.
                changeGroup(currentDic, endPosition, 3);
            }else if(endPosition<fixedCount&&endPosition>0){
                //移到固定按键组,仅当固定按键组中还没有同类开关按键时
                if(isPowerOn(currentDic.getEn_name())&& !isCont){
                    changeGroup(currentDic, endPosition, 1);
                }
                if(isPowerOff(currentDic.getEn_name())&& !isExists){
                    changeGroup(currentDic, endPosition, 1);
                }
            }
        }else if(currentDic.getCode_group()==4){
            // The test here is >, so a drop exactly on the boundary falls through to the checks
            // below, where the group 3 range includes that position.
            if(endPosition>(fixedCount+recommendCount+showCount)){
                changeGroup(currentDic, endPosition, 4);
                return;
            }
            // Picks the record that decides where the key may return. A key whose key_value is
            // "virtual" uses itself; any other key is reloaded by code id and user remoter id. For
            // a virtual key the record is the dragged one, still in group 4, so unless the device
            // is id 4 no rule below matches.
            Code dic=null;
            if(!TextUtils.isEmpty(currentDic.getKey_value())&& currentDic.getKey_value().equals("virtual")){
                Logger.t("dev_tag").d("虚拟按键");
                dic = currentDic;
            }else{
                dic = CodeDBHelp.gethelp(mContext).
                        getByCodeIDAndUserRemoterID(currentDic.getCode_id(),currentDic.getUser_remoter_id());
            }


            // Without an owning remoter the drop is ignored.
            Remoter remoter = RemoterDBHelp.getHelp(mContext).getWithUserRemoterId(dic.getUser_remoter_id() + "");
            if (null==remoter) {
                return;
            }
            // For device id 4 the target is chosen by name: POWEROFF (spaces ignored) maps to
            // group 1 and any other key to group 3. Other devices use the group stored in the
            // record.
            long deviceID = DeviceDBHelp.gethelp(mContext).getDeviceIDByIcon(remoter.getIcon());
            short code_group = 0;
            if (deviceID == 4L) {
                if (dic.getEn_name().replace(" ", "").equals("POWEROFF")) {
                    code_group = 1;
                }else{
                    code_group = 3;
                }
            }else{
                code_group = dic.getCode_group();
            }

            // Groups 1 and 3 may both land in the group 3 range. Only group 1 may also land in the
            // fixed range, and only as a power key of a kind not already there.
            if(code_group==1||code_group==3){
                //移到固定按键组或者显示按键组
                if(code_group==1){
                    //当移到fixedCount中且中间没有已存在按键时
                    if(endPosition<=fixedCount&&endPosition>0){
                        if(isPowerOn(currentDic.getEn_name())&&!isCont){
                            changeGroup(currentDic, endPosition, 1);
                        }
                        if(isPowerOff(currentDic.getEn_name())&&!isExists){
                            changeGroup(currentDic, endPosition, 1);
                        }
                    }
                }
                // The group 3 range runs from just after fixedCount+recommendCount up to and
                // including the sum of all three counts.
                if(endPosition>(fixedCount+recommendCount) &&endPosition<=(fixedCount+recommendCount+showCount)){
                    changeGroup(currentDic, endPosition, 3);
                }
            }else if(code_group==2){
                // A group 2 key may only return inside the recommended range, from just after
                // fixedCount up to fixedCount+recommendCount.
                if(endPosition>fixedCount&&endPosition<=(fixedCount+recommendCount)){
                    changeGroup(currentDic, endPosition, 2);
                }
            }
        }
    }
    /**
     * Sets the new group, then removes the first element equal to dic and reinserts it, so
     * Position indexes the list without the key. Example: moving index 2 to 5 in a 7-item list
     * removes it first, then inserts at 5 of the remaining 6. The list must support remove and
     * add.
     */
    private void changeGroup(Code dic,int Position,int code_group){
        dic.setCode_group((short)code_group);
        data.remove(dic);
        data.add(Position, dic);
        notifyDataSetChanged();
    }

    /**
     * True when the name with all spaces removed is POWEROFF. name must not be null.
     */
    private boolean isPowerOff(String name){
        String currentName=name.replace(" ","");
        if(currentName.equals("POWEROFF")){
            return true;
        }
        return false;
    }

    /**
     * Spaces are stripped for the POWERON check, but POWER must match exactly, so "POWER ON"
     * counts while " POWER" does not.
     */
    private boolean isPowerOn(String name){
        String currentName=name.replace(" ","");
        if(currentName.equals("POWERON")){
            return true;
        }

        if(name.equals("POWER")){
            return true;
        }
        return false;
    }

    /**
     * Replaces the list reference, so later drops mutate the new list.
     */
    public void setData(List<Code> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Returns null for the four header groups so callers get only real keys.
     */
    public Code getCode(int pos){
        Code dic=data.get(pos);
        if(dic.getCode_group()==-1||dic.getCode_group()==-2||
                dic.getCode_group()==-3||
                dic.getCode_group()==-4){
            return null;
        }else{
            return dic;
        }
    }

    /**
     * Filled once per row in getView and attached as that row's tag; never read back, since
     * convertView is ignored.
     */
    class ViewHolder{
        TextView tv_name;
        ImageView im_icon;
        ImageView im_drag;
    }
}
