/*
 * Backs a drag-sortable list of codes split into four groups, where each group starts with a
 * header row whose group is the negative of the group number. The constructor counts the group 1
 * and 2 rows, getView builds every row from scratch with sizes scaled from a 720-pixel design
 * width, and drop decides whether a drag may move a row and then changes its group. Moves into or
 * out of group 3 are mirrored in a second list, list_code3, whose size drop uses as the boundary
 * between groups 3 and 4. getCode records the selected index that setCodeKey later writes to, so
 * getCode must be called first.
 */
package com.cyvelin.smartegg.view.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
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
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.materialanimatedswitch.Utils;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.PngUtils;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DropListener so that the drag list calls drop with the old and new positions once a
 * drag ends.
 */
public class DrogLVAdapter extends BaseAdapter implements DragSortListView.DropListener{
	private Context mContext;
	/**
	 * Rows in group 1 or its header (-1), counted once in the constructor.
	 */
	int Group1Length = 0;
	/**
	 * Rows in group 2 or its header (-2); intsertList2 adds one for each key it moves into group
	 * 2.
	 */
	int Group2Length = 0;
	/**
	 * Index last passed to getCode; setCodeKey edits the row at this index.
	 */
	int curStudyCodeIndex = 0;
	private List<Code> list;
	private List<Code> list_code3;
	/**
	 * Row width in pixels; every size in getView is a design value for a 720-wide layout,
	 * multiplied by sw/720.
	 */
	private int sw;
	/**
	 * Told in getView which child id acts as the drag handle.
	 */
	private DragSortController mController;

	
	public DrogLVAdapter(Context mContext, int sw, List<Code> list, List<Code> list_code3,DragSortController dragController){
		this.list = list;
		this.mContext = mContext;
		this.sw = sw;
		this.list_code3 = list_code3;
		this.mController = dragController;
		for(Code kd : list){
			if(kd.getCode_group() == 1 || kd.getCode_group() == -1){
				Group1Length++;
			}else if(kd.getCode_group() == 2 || kd.getCode_group() == -2){
				Group2Length++;
			}
		}
	}
	
	/**
	 * Counts the group 1 and 2 rows plus their headers, so when the list is ordered by group this
	 * is the index just past group 2; drop uses it as the boundary between group 2 and group 3.
	 */
	public int getGroup2Count() {
		return Group1Length + Group2Length;
	}
	
	/**
	 * Adds a fixed 3 to the number of rows in groups 1, 2 and 3; header rows have negative groups
	 * and so are not counted.
	 */
	public int getGroup3Count() {
		int group3Length = 0;
		for(Code kd : list){
			if(kd.getCode_group() == 1 || kd.getCode_group() == 2 || kd.getCode_group() == 3){
				group3Length++;
			}
		}
		return 3 + group3Length;
	}
	
	
	
	/**
	 * Moves the first row whose code id equals the given one into group 2 and increments
	 * Group2Length; rows without an id are skipped, and if nothing matches the list is only
	 * refreshed.
	 */
	public void intsertList2(Code key_value){
		for(Code kd : list){
			if(kd.getCode_id() != null){
				if(kd.getCode_id().equals(key_value.getCode_id())){
					kd.setCode_group((short) 2);
					Group2Length++;
					break;
				}
			}else{
				continue;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Inserts the key into list_code3 at the given index, marks it as group 3, and marks the first
	 * matching row of the main list as group 3 too.
	 */
	public void insertList3(int position,Code key_value){
		list_code3.add(position,key_value);
		list_code3.get(position).setCode_group((short)3);
		for(Code kd : list){
			if(kd.getCode_id() == list_code3.get(position).getCode_id()){
				kd.setCode_group((short)3);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Marks the matching row and the key as group 3 and appends the key to the end of list_code3.
	 */
	public void removeList4(Code key_value){
		for(Code kd : list){
			if(kd.getCode_id() == key_value.getCode_id()){
				kd.setCode_group((short)3);
				break;
			}
		}
		key_value.setCode_group((short)3);
		list_code3.add(key_value);
		notifyDataSetChanged();
	}
	
	/**
	 * Marks the matching row and the key as group 4 and takes the key out of list_code3.
	 */
	public void removeList3(Code key_value){
		for(Code kd : list){
			if(kd.getCode_id() == key_value.getCode_id()){
				kd.setCode_group((short)4);
				break;
			}
		}
		key_value.setCode_group((short)4);
		list_code3.remove(key_value);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public int getViewTypeCount() {
		return list.size();
	}
	
	@Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
		// Builds a fresh row on every call without reading convertView; ll is the returned outer
		// row and ly is the coloured strip inside it.
		Code key_value = list.get(position);
        LinearLayout ll = new LinearLayout(mContext);
        LinearLayout ly = new LinearLayout(mContext);
        Holder holder = new Holder();
        holder.im_icon = new ImageView(mContext);  
        // With sw at 1080, 90*1080/720 gives a 135-pixel square icon and 30*1080/720 a 45-pixel
        // left margin.
        LinearLayout.LayoutParams lp1= new LinearLayout.LayoutParams(90*sw/720, 90*sw/720);  
        lp1.setMargins(30*sw/720, 0, 0, 0); 
        holder.tv_name = new TextView (mContext);
        holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35*sw/720);
        holder.tv_name.setTextColor(Color.BLACK);
        holder.tv_name.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        String user_code_name = RunConstant.localeNameOfCode(mContext,key_value);
		holder.tv_name.setText(user_code_name);
        LinearLayout.LayoutParams lp2= new LinearLayout.LayoutParams(460*sw/720, 90*sw/720);  
        
        holder.im_drag = new ImageView(mContext);
        // This fixed id 3 is passed to the drag controller below as the drag handle id.
        holder.im_drag.setId(3);
        LinearLayout.LayoutParams lp3= new LinearLayout.LayoutParams(70*sw/720, 70*sw/720);  
        lp3.setMargins(20*sw/720, 10*sw/720, 0, 0);
	 
	  
        // Negative groups are header rows: a strip 40/720 of the width high that holds only a
        // title, with a background colour for each group.
        if(key_value.getCode_group() == -1){
    		LinearLayout.LayoutParams lp36= new LinearLayout.LayoutParams(sw, 40*sw/720);  
	    	ll.addView(ly,lp36);
	    	TextView title = new TextView(mContext);
	    	title.setText(mContext.getResources().getString(R.string.KeyFixedKeys));
	    	title.setTextColor(Color.BLACK);
	    	title.setPadding(Utils.dpToPx(10, mContext.getResources()),0,0,0);
	    	ly.addView(title);
	    	ly.setBackgroundColor(Color.rgb(245, 222, 201));
	    }else if(key_value.getCode_group() == -2){
	    	LinearLayout.LayoutParams lp36= new LinearLayout.LayoutParams(sw, 40*sw/720);  
	    	ll.addView(ly,lp36);
	    	TextView title = new TextView(mContext);
	    	title.setText(mContext.getResources().getString(R.string.KeyFixedKeys));
	    	title.setTextColor(Color.BLACK);
	    	title.setPadding(Utils.dpToPx(10, mContext.getResources()),0,0,0);
	    	ly.addView(title);
	    	ly.setBackgroundColor(Color.rgb(250, 247, 175));
	    }else if(key_value.getCode_group() == -3){
	    	LinearLayout.LayoutParams lp36= new LinearLayout.LayoutParams(sw, 40*sw/720);  
	    	ll.addView(ly,lp36);
	    	TextView title = new TextView(mContext);
	    	title.setText(mContext.getResources().getString(R.string.keyDisplayedKeys));
	    	title.setTextColor(Color.BLACK);
	    	title.setPadding(Utils.dpToPx(10, mContext.getResources()),0,0,0);
	    	ly.addView(title);
	    	ly.setBackgroundColor(Color.rgb(168, 211, 183));
	    }else if(key_value.getCode_group() == -4){
	    	LinearLayout.LayoutParams lp36= new LinearLayout.LayoutParams(sw, 40*sw/720);  
	    	ll.addView(ly,lp36);
	    	TextView title = new TextView(mContext);
	    	title.setText(mContext.getResources().getString(R.string.KeyDiscardedKey));
	    	title.setTextColor(Color.BLACK);
	    	title.setPadding(Utils.dpToPx(10, mContext.getResources()),0,0,0);
	    	ly.addView(title);
	    	ly.setBackgroundColor(Color.rgb(194, 194, 194));
	    }else{
	    	// Ordinary rows are 90/720 of the width high and hold the icon and name, plus a drag
	    	// handle for every group except 1 and 2.
	    	LinearLayout.LayoutParams lp36= new LinearLayout.LayoutParams(sw, 90*sw/720);  
	    	ll.addView(ly,lp36);
	    	lp2.setMargins(20*sw/720, 0, 0, 0);
	    	
	    	String text = RunConstant.localeNameOfCode(mContext,key_value);
        	Bitmap bmp = ImageLoader.loadKeyIcon(list.get(position).getIcon(), text);
			// When there is no stored icon, the name is drawn in gray onto a 300x300 transparent
			// bitmap, cut to 14 characters plus "..." and wrapped at 250 pixels, starting 50
			// pixels in from the left and 70 down.
			if(bmp == null){
				int width = 300;
		        int height = 300;
		        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		        Canvas canvas = new Canvas(bmp);
		        canvas.drawColor(Color.TRANSPARENT);

		        TextPaint textPaint = new TextPaint();
		        textPaint.setColor(Color.GRAY);
		        textPaint.setTextSize(mContext.getResources().getDimension(R.dimen.font_size_3));
		        textPaint.setTextAlign(Paint.Align.LEFT);
		        String wholeStr = text;
		        if(text.length()>14) wholeStr = text.substring(0,14)+"...";
		        StaticLayout sl = new StaticLayout(wholeStr, textPaint, 250, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
		        canvas.save();
		        canvas.translate(50, 70);
		        sl.draw(canvas);
		        canvas.restore();
			}
			// The icon is tinted gray here, and is tinted red instead further down when the send
			// method is "1".
			holder.im_icon.setBackground(new BitmapDrawable(PngUtils.changeColor(bmp, Color.rgb(133, 133, 133))));
	        ly.addView(holder.im_icon, lp1);
	        ly.addView(holder.tv_name, lp2); 
	        // Groups 1 and 2 get no drag handle, so their rows cannot be picked up; group 1 rows
	        // and rows with order 40 share the darker colour.
	        if(key_value.getCode_group() == 1||key_value.getCode_group() == 2){
	        	if(key_value.getCode_group() == 1||key_value.getCode_order() == 40){
	        		ly.setBackgroundColor(Color.rgb(245, 239, 225));
	        	}else{
		        	ly.setBackgroundColor(Color.rgb(250, 249, 230));
	        	}
	        }else{
	        	if(key_value.getCode_group() == 3){
		        	ly.setBackgroundColor(Color.rgb(215, 238, 222));
		        }else{
		        	ly.setBackgroundColor(Color.rgb(231, 231, 231));
		        }
	        	// Group 3, group 4 and any other non-header group get the drag handle.
	        	holder.im_drag.setBackgroundResource(R.drawable.san);
	        	ly.addView(holder.im_drag,lp3);
	        }
			// Send method "1", which setCodeKey sets, turns both the icon and the name red.
			if("1".equals(key_value.getSend_method())){
				holder.im_icon.setBackground(new BitmapDrawable(mContext.getResources(),PngUtils.changeColor(bmp, Color.rgb(255, 0, 0))));
				holder.tv_name.setTextColor(Color.RED);
			}
	    }
        ll.setTag(holder);
        // This is registered again on every call, always with the same id 3.
        mController.setDragHandleId(holder.im_drag.getId());
        
        return ll;  
    }  
	
	class Holder{
		ImageView im_icon;
		TextView tv_name;
		ImageView im_drag;
	}
	
	
	
	/**
	 * Plain list edits with no refresh; drop pairs remove with insert and then refreshes through
	 * the group methods.
	 */
	public void remove(Code key_value){
		list.remove(key_value);
	}
	public void insert(Code key_value,int position){
		list.add(position, key_value);
	}
	
	/**
	 * Writes the captured value into the row last selected through getCode, forces send method
	 * "1", clears egg_code_id and keeps the given id as the test id, then redraws so the row turns
	 * red.
	 */
	public void setCodeKey(int egg_code_id,String keyValue) {
		Code key_value = list.get(curStudyCodeIndex);
		if(!"1".equals(key_value.getSend_method())){
			key_value.setSend_method("1");
		}
		key_value.setIs_copy(true);
		key_value.setKey_value(keyValue);
		key_value.setEgg_code_id(null);
		key_value.setTestEggCodeId(egg_code_id);
		notifyDataSetChanged();
	}
	
	/**
	 * Stores the position for setCodeKey even when it returns null for a header row.
	 */
	public Code getCode(int position){
		this.curStudyCodeIndex = position;
		Code key_value = list.get(position);
		if(key_value.getCode_group() != -1 && key_value.getCode_group() != -2 && key_value.getCode_group() != -3 && key_value.getCode_group() != -4 ){
			return key_value;
		}else{
			return null;
		}
	}
	

	@Override
	public void drop(int from, int to) {
		Logger.d("sander", "droped " + from +","+ to +",count "+getCount());
		Code key_value = list.get(from);
		int count = getGroup2Count();
		boolean isNum10To13 = isNum10To13(key_value.getCode_order());
		// Rows of groups 1 and 2 never move, and nothing may be dropped at the top position.
		if(key_value.getCode_group() == 1||key_value.getCode_group() == 2){
			return;
		}else if(to == 0){
			return ;
		}else if((to <= count && !isNum10To13)||(isNum10To13&&(to > count || to < Group1Length))) return ;
		// Removing before inserting makes to index the list without the moved row.
		remove(key_value);
		insert(key_value, to);
		// Keys with order 60 to 62 leave list_code3 and join group 2.
		if(isNum10To13) {
			list_code3.remove(key_value);
			intsertList2(key_value);
		}else{
			// Example: groups 1 and 2 hold 9 rows and list_code3 holds 6. Moving from 20 to 12
			// gives position 3, so the key enters list_code3 at 3. Moving from 12 to 20 gives 11,
			// and the key goes to group 4. list_code3 starts with the group 3 header row, so its
			// size is the position of the group 4 header.
			int position = to - count;
			if(position <= list_code3.size() && from - count >= list_code3.size())	{
				insertList3(position, key_value);
			}else if(position >= list_code3.size() && from - count <= list_code3.size()){
				removeList3(key_value);
			}else{
				// Otherwise the key stays on the same side of the group 3/4 boundary, and only a
				// redraw is done.
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Before returning the list, resets each order 60 to 62 row to the group stored in the
	 * database whenever the two differ; all other rows keep their in-memory group.
	 */
	public List<Code> getList() {
		for(Code key_value : list){
			if(key_value.getCode_id() != null){
				Code findKeyValue = CodeDBHelp.gethelp(mContext).getByCodeIDAndUserRemoterID(key_value.getCode_id(),key_value.getUser_remoter_id());
				if(findKeyValue != null && !key_value.getCode_group().equals(findKeyValue.getCode_group())){
					if(isNum10To13(key_value.getCode_order())){
						key_value.setCode_group(findKeyValue.getCode_group());
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Collects the group 3 rows from the main list in list order, not from list_code3.
	 */
	public List<Code> getList3() {
		List<Code> list3 = new ArrayList<>();
		int size = list.size();
		for(int i =0; i < size; i++){
			if(list.get(i).getCode_group() == 3){
				list3.add(list.get(i));
			}
		}
		return list3;
	}
	
	/**
	 * True for orders 60 to 62 inclusive.
	 */
	private boolean isNum10To13(short num){
		if(num >= 60 && num  <= 62){
			return true;
		}else{
			return false;
		}
	}
	
}
