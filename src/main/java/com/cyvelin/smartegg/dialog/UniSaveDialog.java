/*
 * Full-screen popup for entering a name and picking one of seven colour swatches. Clicking a
 * swatch goes through colorListener, which maps its view id to an index from 0 to 6.
 * setSelectedColor then stores that index in color and repaints the preview circle. Callers set
 * titles and button listeners after construction, and read the result back through getName and
 * getColor.
 */
package com.cyvelin.smartegg.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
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

public class UniSaveDialog extends PopupWindow
{
	Context mContext;
	EditText et_name;
	/**
	 * Preview circle repainted by setSelectedColor; no click listener is attached to it here.
	 */
	CircleView selected;
	private TextView main_title, tv_cancel, tv_done, sub_title;
	private View conentView;
	/**
	 * Swatch n shows the AppTool colours for index n-1, so color1 is index 0 and color7 is index
	 * 6.
	 */
	CircleView color1, color2, color3, color4, color5, color6, color7;
	
	public UniSaveDialog(final Context context, Handler handler)
	{
		super(context);
		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.uni_save_dialog, null);

		et_name = (EditText) conentView.findViewById(R.id.et_name);
		selected = (CircleView) conentView.findViewById(R.id.selected);
		
		main_title = (TextView) conentView.findViewById(R.id.main_title);
		tv_cancel = (TextView) conentView.findViewById(R.id.tv_cancel);
		tv_done = (TextView) conentView.findViewById(R.id.tv_done);
		

		sub_title = (TextView) conentView.findViewById(R.id.sub_title);
		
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
		// colorListener is a field initializer, which runs before this constructor body, so it is
		// already non-null here.
		color1.setOnClickListener(colorListener);
		color2.setOnClickListener(colorListener);
		color3.setOnClickListener(colorListener);
		color4.setOnClickListener(colorListener);
		color5.setOnClickListener(colorListener);
		color6.setOnClickListener(colorListener);
		color7.setOnClickListener(colorListener);
		
		RelativeLayout layout_cancel = (RelativeLayout) conentView.findViewById(R.id.layout_cancel);
		// Default cancel action only dismisses. setNegativeButton replaces this listener, and
		// after that dismissing is left to the caller's listener.
		layout_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss(); 
			}
		});
		
		// Preselects index 3, the fourth swatch. This overrides the field's initial 1F, because
		// field initializers run before the constructor body, so getColor returns 3.0 until a
		// swatch is clicked.
		setSelectedColor(3F);
		
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		this.setContentView(conentView);
		this.setBackgroundDrawable(new BitmapDrawable());
		// Focusable lets the EditText take keyboard input while the popup is shown.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		
		initData();
	}
	
	/**
	 * Both ids must be string resources, since getString throws Resources.NotFoundException
	 * otherwise. Each call also resets the button labels to KeyCancel and KeyDone.
	 */
	public void setTitle( Context context, int mainTitle, int subTitle )
	{
		main_title.setText(context.getResources().getString(mainTitle));
		sub_title.setText(context.getResources().getString(subTitle));
		tv_cancel.setText(context.getResources().getString(R.string.KeyCancel));
		tv_done.setText(context.getResources().getString(R.string.KeyDone));
	}
	
	/**
	 * The constructor gives layout_save no listener, so this is the only save action.
	 */
	public void setPositiveButton( View.OnClickListener btnClickListener )
	{
		RelativeLayout layout_save = (RelativeLayout) conentView.findViewById(R.id.layout_save);
		layout_save.setOnClickListener(btnClickListener);
	}
	
	public void setNegativeButton( View.OnClickListener btnClickListener )
	{
		RelativeLayout layout_cancel = (RelativeLayout) conentView.findViewById(R.id.layout_cancel);
		layout_cancel.setOnClickListener(btnClickListener);
	}
	
	/**
	 * Replaces colorListener on all seven swatches. After this, clicks no longer update the
	 * preview or color unless the new listener calls setSelectedColor itself.
	 */
	public void setSelectedColorButton( View.OnClickListener btnClickListener )
	{
		color1.setOnClickListener(btnClickListener);
		color2.setOnClickListener(btnClickListener);
		color3.setOnClickListener(btnClickListener);
		color4.setOnClickListener(btnClickListener);
		color5.setOnClickListener(btnClickListener);
		color6.setOnClickListener(btnClickListener);
		color7.setOnClickListener(btnClickListener);
	}
	
	View.OnClickListener colorListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// Example: tapping color5 calls setSelectedColor(4F). Unlisted ids change nothing.
			switch (v.getId()) {
			case R.id.color1:
				setSelectedColor(0F);
				break;
				
			case R.id.color2:
				setSelectedColor(1F);
				break;

			case R.id.color3:
				setSelectedColor(2F);
				break;

			case R.id.color4:
				setSelectedColor(3F);
				break;

			case R.id.color5:
				setSelectedColor(4F);
				break;

			case R.id.color6:
				setSelectedColor(5F);
				break;

			case R.id.color7:
				setSelectedColor(6F);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Selected swatch index held as a float. The swatches give 0 to 6, but setSelectedColor stores
	 * any value it receives.
	 */
	private float color = 1F;
	/**
	 * Stores c before repainting so getColor always matches the preview.
	 */
	public void setSelectedColor( float c )
	{
		color = c;
		selected.clearFocus();
		selected.setColor(AppTool.getBackGroupColor(c), AppTool.getBorderColor(c));
		selected.requestFocus();
	}

	public void initData()
	{
		
	}
	
	public String getName()
	{
		return et_name.getText().toString();
	}

	public void setName( String name )
	{
		et_name.setText(name);
	}
	
	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Float getColor()
	{
		return color;
	}
}
