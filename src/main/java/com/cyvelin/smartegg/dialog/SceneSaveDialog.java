/*
 * Builds a full-screen popup in which the user names a scene, picks one of seven colors and picks
 * one of 32 icons. The icon choice lives in icon_index (1 to 32) and is kept in step with the
 * BitmapScrollPicker (positions 0 to 31) by the arrow buttons, the picker's selection callback and
 * setIcon. Arrow clicks and picker selections refill the name field unless setName has been
 * called. The color choice lives in color and is mirrored by the preview circle and by the
 * selected state of the swatches. getName, getIcon and getColor expose the choices, and the
 * listener given to setSaveListener runs only when the trimmed name is non-empty.
 */
package com.cyvelin.smartegg.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.temperature.SceneIconManager;
import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.utils.DisplayUtil;
import com.cyvelin.smartegg.view.BitmapScrollPicker;
import com.cyvelin.smartegg.view.CircleView;
import com.cyvelin.smartegg.view.ScrollPickerView;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class SceneSaveDialog extends PopupWindow {
	Context mContext;
	private View conentView;
	
	private TextView tv_main_title;
	private TextView tv_sub_title;
	private TextView tv_cancel;
	private TextView tv_done;

	/**
	 * Selected swatch index, kept as a float and cast to int only to pick the swatch to mark. The
	 * constructor replaces the 1.0 start value with 3.
	 */
	float color = 1.0f;
	CircleView selected;
	
	EditText edit_name;
	/**
	 * Set only by setName; while it is true, icon changes leave the name field alone.
	 */
	private boolean hasName;
	
	 CircleView color1;
	 CircleView color2;
	 CircleView color3;
	 CircleView color4;
	 CircleView color5;
	 ImageView scene_icon;
	 BitmapScrollPicker scroll_picker;
	 Handler mHandler;
	 Handler handler;

	private static String[] scenes = new String[]{};
	
	 /**
	  * Maps each swatch id to its index, so color1 is 0 and color7 is 6.
	  */
	 View.OnClickListener colorListener = new View.OnClickListener() {
						
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.color1 :
				setSelectedColor(0);
				break;
			case R.id.color2 :
				setSelectedColor(1);
				break;
			case R.id.color3 :
				setSelectedColor(2);
				break;
			case R.id.color4 :
				setSelectedColor(3);
				break;
			case R.id.color5 :
				setSelectedColor(4);
				break;
			case R.id.color6 :
				setSelectedColor(5);
				break;
			case R.id.color7 :
				setSelectedColor(6);
				break;
			}

		}
	};
	 
	 CircleView color6;
	 CircleView color7;
	 
	public SceneSaveDialog(Context context, Handler handler) {
		super(context);
		this.mContext=context;
		this.mHandler=handler;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.scene_save_dialog, null);
		tv_main_title 	= (TextView)conentView.findViewById(R.id.tv_main_title);
		tv_sub_title 	= (TextView)conentView.findViewById(R.id.tv_sub_title);
		tv_cancel 		= (TextView)conentView.findViewById(R.id.tv_cancel);
		tv_done 		= (TextView)conentView.findViewById(R.id.tv_done);

		
		selected	=(CircleView) conentView.findViewById(R.id.selected);
		edit_name 	= (EditText)conentView.findViewById(R.id.name);
		
		// All seven swatches must be found before setSelectedColor(3) below, because reset touches
		// every one of them.
		color1 	= (CircleView) conentView.findViewById(R.id.color1);
		color2	= (CircleView) conentView.findViewById(R.id.color2);
		color3	= (CircleView) conentView.findViewById(R.id.color3);
		color4	= (CircleView) conentView.findViewById(R.id.color4);
		color5	= (CircleView) conentView.findViewById(R.id.color5);
		color6	= (CircleView) conentView.findViewById(R.id.color6);
		color7	= (CircleView) conentView.findViewById(R.id.color7);
		
		color1	.setColor(AppTool.getBackGroupColor(0),AppTool.getBorderColor(0));
		color2	.setColor(AppTool.getBackGroupColor(1),AppTool.getBorderColor(1));
		color3	.setColor(AppTool.getBackGroupColor(2),AppTool.getBorderColor(2));
		color4	.setColor(AppTool.getBackGroupColor(3),AppTool.getBorderColor(3));
		color5	.setColor(AppTool.getBackGroupColor(4),AppTool.getBorderColor(4));
		color6	.setColor(AppTool.getBackGroupColor(5),AppTool.getBorderColor(5));
		color7	.setColor(AppTool.getBackGroupColor(6),AppTool.getBorderColor(6));
		
		scene_icon = (ImageView) conentView.findViewById(R.id.scene_icon);
		
		// Starts on index 3, the fourth swatch; this also paints the preview circle.
		setSelectedColor(3);
		
		color1.setOnClickListener(colorListener);
		color2.setOnClickListener(colorListener);
		color3.setOnClickListener(colorListener);
		color4.setOnClickListener(colorListener);
		color5.setOnClickListener(colorListener);
		color6.setOnClickListener(colorListener);
		color7.setOnClickListener(colorListener);
		
		RelativeLayout cancel = (RelativeLayout)conentView.findViewById(R.id.layout_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		ImageView image_left = (ImageView) conentView.findViewById(R.id.image_left);
		ImageView image_right = (ImageView) conentView.findViewById(R.id.image_right);
		
		image_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Wraps to the left: at icon 1 the index becomes 33 and the decrement below turns
				// it into 32; otherwise it drops by one. The picker scrolls by one item with a
				// positive offset to match.
				if(icon_index == 1){
					icon_index = 33;
				}
				icon_index --;
				scroll_picker.autoScrollTo(scroll_picker.getItemSize(), 150, ScrollPickerView.sAutoScrollInterpolator, false);
				updateName();
			}
		});
		
		image_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Wraps to the right: at 32 the index becomes 0 and the increment below turns it
				// into 1.
				if(icon_index == 32){
					icon_index = 0;
				}
				icon_index ++;
				scroll_picker.autoScrollTo( -scroll_picker.getItemSize(), 150, ScrollPickerView.sAutoScrollInterpolator, false);
				updateName();
			}
		});
		
		LinearLayout pickerList = (LinearLayout) conentView.findViewById(R.id.list);
		scroll_picker = (BitmapScrollPicker)conentView.findViewById(R.id.scroll_picker);
		List<Bitmap> data = new ArrayList<Bitmap>();
		// Loads icon_scene_1.png through icon_scene_32.png in order, so list position p holds icon
		// p+1, which is the mapping onSelected and setIcon depend on.
		for(int i = 1 ; i <= 32; i ++){
			data.add( scaleBitmap(BitmapFactory.decodeResource(mContext.getResources(),AppTool.getResId("icon_scene_" + i + ".png", mContext))));
		}
		
		scroll_picker.setData(data);

		scroll_picker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
			
			@Override
			public void onSelected(ScrollPickerView view, int position) {
				// Positions are 0-based and icons are 1-based, so position 0 selects icon 1.
				icon_index = position + 1; 
				
				updateName();
				
			}
		});

		this.setContentView(conentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// PopupWindow needs a non-null background, together with setFocusable(true), for outside
		// touches and the back key to dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);

		initData();
	}

	
	/**
	 * Runs after every arrow click or picker selection. It looks up the icon under its upper-case
	 * file name through SceneIconManager. Unless hasName is set, it then replaces the name with
	 * LocalConstant's scene string and puts the cursor at the end.
	 */
	private void updateName(){
		SceneIconManager.getManager(mContext).getFeltSceneIconInfo("ICON_SCENE_" + icon_index + ".png");
		
		// keep a name the caller has set
		if(!hasName){
			edit_name.setText(LocalConstant.getInstance(mContext).getSceneString());
			edit_name.setSelection(edit_name.getText().toString().length());
		}
	}
	
	public void setHandler(Handler handler){
		mHandler = handler;
	}
	
	/**
	 * Only obtains the SceneIconManager instance for this context; the constructor calls it once
	 * at the end.
	 */
	public void initData() {
		SceneIconManager.getManager(mContext);
	}
		
	/**
	 * Takes string resource ids for the two titles. The cancel and done labels are always set to
	 * the fixed KeyCancel and KeyDone strings.
	 */
	public void setTitle(Context context,int title,int subtitle){
		this.tv_main_title.setText(context.getResources().getString(title));
		this.tv_sub_title.setText(context.getResources().getString(subtitle));
		this.tv_cancel.setText(context.getResources().getString(R.string.KeyCancel));
		this.tv_done.setText(context.getResources().getString(R.string.KeyDone));
	}
	
	/**
	 * Current icon number, 1 to 32, from which getIcon builds the file name.
	 */
	int icon_index = 1;
	
	/**
	 * Expects a non-null name such as icon_scene_7.png. A match sets icon_index and selects picker
	 * position index-1. With no match, icon_index keeps its last value, while scene_icon still
	 * shows the resource named by icon.
	 */
	public void setIcon(String icon){
		Logger.t("scene").d(icon);
		for(int i = 1 ; i <= 32 ; i++){
			if(icon.equals("icon_scene_" + i + ".png")){
				icon_index = i;
				break;
			}
		}
		
		scroll_picker.setSelectedPosition(icon_index-1);
		scene_icon.setImageResource(AppTool.getResId(icon, mContext));	
	}
	
	/**
	 * Always lower case: icon_index 7 gives icon_scene_7.png.
	 */
	public String getIcon(){
		return "icon_scene_" + icon_index + ".png";
	}
	
	/**
	 * Wraps the listener so that a blank or spaces-only name focuses the name field and stops
	 * there. Each call replaces the previous save handler.
	 */
	public void setSaveListener(final View.OnClickListener listener){
		RelativeLayout save = (RelativeLayout)this.conentView.findViewById(R.id.layout_save);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(edit_name.getText().toString().trim())){
					edit_name.requestFocus();
					return;
				}
				
				listener.onClick(v);
			}
		});
	}
	
	/**
	 * Stores the index, repaints the preview circle, clears every swatch and marks the one for
	 * (int)color. Fractions are truncated, so 2.7 marks color3; values outside 0 to 6 leave no
	 * swatch marked.
	 */
	public void setSelectedColor(float color){
		this.color = color;
		selected.setColor(AppTool.getBackGroupColor(color),AppTool.getBorderColor(color));
		
		reset();
		
		switch ((int)color) {
		
		case 0 :
			color1.setSelected(true);
			break;
		case 1 :
			color2.setSelected(true);
			break;
		case 2 :
			color3.setSelected(true);
			break;
		case 3 :
			color4.setSelected(true);
			break;
		case 4 :
			color5.setSelected(true);
			break;
		case 5 :
			color6.setSelected(true);
			break;
		case 6 :
			color7.setSelected(true);
			break;

		default:
			break;
		}

	}
	
	public float getColor(){
		return color;
	}
	
	/**
	 * Marks the name as supplied by the caller, so later icon changes do not overwrite it. name
	 * must be non-null because its length places the cursor.
	 */
	public void setName(String name){
		hasName=true;
		edit_name.setText(name);
		edit_name.setSelection(name.length());
	}
	
	public String getName(){
		return edit_name.getText().toString().trim();
	}
	
	private void reset(){
		color1.setSelected(false);
		color2.setSelected(false);
		color3.setSelected(false);
		color4.setSelected(false);
		color5.setSelected(false);
		color6.setSelected(false);
		color7.setSelected(false);
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Only when the name is blank: fills in the default scene string and shows the current
		// icon before the window appears; a non-blank name is kept.
		if (TextUtils.isEmpty(edit_name.getText().toString().trim())) {
			SceneIconManager.getManager(mContext).getFeltSceneIconInfo("ICON_SCENE_1.png");
			edit_name.setText(LocalConstant.getInstance(mContext).getSceneString());
			scene_icon.setImageResource(AppTool.getResId("icon_scene_" + icon_index + ".png", mContext));
		}

		super.showAtLocation(parent, gravity, x, y);
	}
	

	// scales the bitmap uniformly to fit a 30dp square
	private Bitmap scaleBitmap(Bitmap bitmap) { 
		// Scales by the smaller of the two ratios, which keeps the aspect ratio. If dip2px gives
		// 60 px and the source is 120x90, the ratios are 0.5 and about 0.667, so 0.5 is used and
		// the result is 60x45.
		Bitmap newBitmap = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = DisplayUtil.dip2px(mContext, 30);
        int newHeight = DisplayUtil.dip2px(mContext, 30);
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        scaleWidth = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
        scaleHeight = scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,true);
        return newBitmap;
    } 
}
