/*
 * Builds a full-screen popup form for saving a learned remote with a name, a brand, a model and a
 * color. As the user types, the name and brand fields switch between two background drawables
 * depending on whether the trimmed text is blank. The save button installed by setPositiveButton
 * forwards to the caller only when both name and brand are non-blank. Brand and model travel
 * together as one dash-joined tag through setTag and getTag. By default the seven swatches call
 * setSelectedColor, which repaints only the preview circle.
 */
package com.cyvelin.smartegg.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.view.CircleView;
import com.aicotech.aicoupdate.R;

public class StudyRemoterSaveDialog extends PopupWindow {
	Context mContext;
	private View conentView;
	/**
	 * Selected swatch index. It stays 1.0 until a swatch is clicked or setSelectedColor is called,
	 * since the constructor sets no starting color.
	 */
	private float color = 1.0f;

	CircleView selected;
	private TextView tv_main_title;
	private TextView tv_sub_title;
	private TextView tv_cancel;
	private TextView tv_done;
	
	EditText et_name;
	EditText et_brand;
	EditText et_model;
	
	CircleView color1;
	CircleView color2;
	CircleView color3;
	CircleView color4;
	CircleView color5;
	CircleView color6;
	CircleView color7;

	/**
	 * Maps swatch ids to indices 0 to 6; setSelectedColorButton can replace it on all seven
	 * swatches.
	 */
	View.OnClickListener colorListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.color1:
				setSelectedColor(0);
				break;
			case R.id.color2:
				setSelectedColor(1);
				break;
			case R.id.color3:
				setSelectedColor(2);
				break;
			case R.id.color4:
				setSelectedColor(3);
				break;
			case R.id.color5:
				setSelectedColor(4);
				break;
			case R.id.color6:
				setSelectedColor(5);
				break;
			case R.id.color7:
				setSelectedColor(6);
				break;
			}

		}
	};


	public StudyRemoterSaveDialog(Context context) {
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.study_remoter_save_dialog, null);
		
		tv_main_title 	= (TextView)conentView.findViewById(R.id.tv_main_title);
		tv_sub_title 	= (TextView)conentView.findViewById(R.id.tv_sub_title);
		tv_cancel 		= (TextView)conentView.findViewById(R.id.tv_cancel);
		tv_done 		= (TextView)conentView.findViewById(R.id.tv_done);

		
		et_name		= (EditText) conentView.findViewById(R.id.et_name);
		
		// Appends an example after the hint from the layout. The cast requires that hint to be a
		// String.
		String name = (String) et_name.getHint();
		et_name.setHint(name + ":Living Room TV");
		// beforeTextChanged sets the background from the text before the edit, and onTextChanged
		// then calls checkName on the new text, so the background that remains matches the text
		// after the change.
		et_name.addTextChangedListener(new TextWatcher() {
			

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				checkName();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if(et_name.getText().toString().trim().length() > 0){
					et_name.setBackgroundResource(R.drawable.rect_ffffff_5);
				}else{
					et_name.setBackgroundResource(R.drawable.rect_ffffff_6);
				}
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		et_brand	= (EditText) conentView.findViewById(R.id.et_brand);
		
		String brand = (String) et_brand.getHint();
		et_brand.setHint(brand + ":Acme");
		// Same two-step background update as the name field, done here through checkBrandname.
		et_brand.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				checkBrandname();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if(et_brand.getText().toString().trim().length() > 0){
					et_brand.setBackgroundResource(R.drawable.rect_ffffff_5);
				}else{
					et_brand.setBackgroundResource(R.drawable.rect_ffffff_6);
				}
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		
		et_model	= (EditText) conentView.findViewById(R.id.et_model);
		
		// The model field has no watcher and the save check does not require it.
		String model = (String) et_model.getHint();
		et_model.setHint(model+":ACEG-03");
		

		selected = (CircleView) conentView.findViewById(R.id.selected);

		color1 = (CircleView) conentView.findViewById(R.id.color1);
		color2 = (CircleView) conentView.findViewById(R.id.color2);
		color3 = (CircleView) conentView.findViewById(R.id.color3);
		color4 = (CircleView) conentView.findViewById(R.id.color4);
		color5 = (CircleView) conentView.findViewById(R.id.color5);
		color6 = (CircleView) conentView.findViewById(R.id.color6);
		color7 = (CircleView) conentView.findViewById(R.id.color7);

		color1.setColor(AppTool.getBackGroupColor(0), AppTool.getBorderColor(0));
		color2.setColor(AppTool.getBackGroupColor(1), AppTool.getBorderColor(1));
		color3.setColor(AppTool.getBackGroupColor(2), AppTool.getBorderColor(2));
		color4.setColor(AppTool.getBackGroupColor(3), AppTool.getBorderColor(3));
		color5.setColor(AppTool.getBackGroupColor(4), AppTool.getBorderColor(4));
		color6.setColor(AppTool.getBackGroupColor(5), AppTool.getBorderColor(5));
		color7.setColor(AppTool.getBackGroupColor(6), AppTool.getBorderColor(6));

		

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
		

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(conentView);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);

		initData();
	}

	
	// tag format: "<brand>-<model>"
	public void setTag(String tag) {
		// A null or empty tag leaves both fields unchanged. Only the first two dash-separated
		// parts are used: X-Y sets brand X and model Y, X alone sets only the brand, and X-Y-Z
		// sets brand X and model Y.
		if (TextUtils.isEmpty(tag)) {
			return;
		}
		
		String[] tags = tag.split("-");
		if(tags.length>0){
			et_brand.setText(tags[0]);
		}
		if(tags.length>1){
			et_model.setText(tags[1]);
		}

	}
	
	
	/**
	 * Checks the name first, then the brand. The first one that is blank after trimming gets focus
	 * and the listener is skipped.
	 */
	public void setPositiveButton(final View.OnClickListener listener) {
		RelativeLayout save = (RelativeLayout)this.conentView.findViewById(R.id.layout_save);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(TextUtils.isEmpty(et_name.getText().toString().trim())){
					et_name.requestFocus();
					return;
				}
				if(TextUtils.isEmpty(et_brand.getText().toString().trim())){
					et_brand.requestFocus();
					return;
				}
				
				listener.onClick(v);
			}
		});

	}

	
	/**
	 * Replaces the built-in dismiss handler, so the caller's listener must dismiss the popup
	 * itself if it should close.
	 */
	public void setNegativeButton(final View.OnClickListener listener) {
		RelativeLayout cancel = (RelativeLayout)this.conentView.findViewById(R.id.layout_cancel);
		cancel.setOnClickListener(listener);
	}


	/**
	 * Replaces colorListener on every swatch, so clicks no longer call setSelectedColor unless the
	 * new listener does.
	 */
	public void setSelectedColorButton(final View.OnClickListener listener) {
		color1.setOnClickListener(listener);
		color2.setOnClickListener(listener);
		color3.setOnClickListener(listener);
		color4.setOnClickListener(listener);
		color5.setOnClickListener(listener);
		color6.setOnClickListener(listener);
		color7.setOnClickListener(listener);
	}
	
	/**
	 * Stores the index and repaints only the preview circle; no swatch is marked selected. Focus
	 * on the preview circle is cleared before the repaint and requested after it.
	 */
	public void setSelectedColor(float color) {
		this.color = color;
		selected.clearFocus();
		selected.setColor(AppTool.getBackGroupColor(color), AppTool.getBorderColor(color));
		selected.requestFocus();
	}

	

	public void initData() {

	}

	/**
	 * The cancel and done labels are always the fixed KeyCancel and KeyDone strings.
	 */
	public void setTitle(Context context, int main_title_res, int sub_title_res) {
		this.tv_main_title.setText(context.getResources().getString(main_title_res));
		this.tv_sub_title.setText(context.getResources().getString(sub_title_res));
		this.tv_cancel.setText(context.getResources().getString(R.string.KeyCancel));
		this.tv_done.setText(context.getResources().getString(R.string.KeyDone));
	}
	

	/**
	 * Returned untrimmed, although the save check trims.
	 */
	public String getName() {
		return et_name.getText().toString();
	}
	
	/**
	 * The dash is always present: brand B with an empty model gives B-. Passing the result back to
	 * setTag restores both fields only when neither one contains a dash.
	 */
	public String getTag() {
		return et_brand.getText().toString()+"-"+et_model.getText().toString();
	}
	
	public void setName(String name) {
		et_name.setText(name);
	}
	
	public void setBrand(String brand) {
		et_brand.setText(brand);
	}
	
	public String getBrand() {
		return et_brand.getText().toString();
	}
	
	/**
	 * Boxed copy of the stored index, or 1.0 if no color was chosen.
	 */
	public Float getColor() {
		return Float.valueOf(color);
	}
	
	/**
	 * Uses rect_ffffff_5 for non-blank text and rect_ffffff_6 for blank or spaces-only text.
	 */
	public void checkBrandname(){
		if(et_brand.getText().toString().trim().length() > 0){
			et_brand.setBackgroundResource(R.drawable.rect_ffffff_5);
		}else{
			et_brand.setBackgroundResource(R.drawable.rect_ffffff_6);
		}
	}
	/**
	 * Same rule as checkBrandname, applied to the name field.
	 */
	public void checkName(){
		if(et_name.getText().toString().trim().length() > 0){
			et_name.setBackgroundResource(R.drawable.rect_ffffff_5);
		}else{
			et_name.setBackgroundResource(R.drawable.rect_ffffff_6);
		}
	}
	
}
