/*
 * Grid adapter that shows one gray key icon per Code in the given list, reusing cell views through
 * a holder. Each cell loads the image named by the code's icon, adding ".png" when missing. When
 * no image is found, it renders the localized key name as text into a blank bitmap instead.
 */
package com.cyvelin.smartegg.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.aicotech.aicoupdate.R;

import java.util.List;
import java.util.Vector;

public class KeySelectGridViewAdapter extends BaseAdapter {
	List<Code> mlist;
	Context context;
	private Vector<Integer> mImageIds = new Vector<Integer>();
	private Vector<Boolean> mImage_bs = new Vector<Boolean>();
	private int lastPosition = -1;

	public KeySelectGridViewAdapter(List<Code> data, Context context) {
		mlist = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {

		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position serves as the id, so ids follow list order rather than the codes
		// themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Hodler hodler;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.griditem_key, null);
			hodler = new Hodler();
			hodler.im = (ImageView) convertView.findViewById(R.id.itemImage);
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}
		Code code = mlist.get(position);
		String imageName = code.getIcon();
		// For example "power" becomes "power.png", while a name already ending in png is kept as
		// is.
		if(!imageName.endsWith("png")){
			imageName = imageName + ".png";
		}

		String keyName = RunConstant.localeNameOfCode(context, code);

		Bitmap bitmap =  ImageLoader.loadKeyIcon(imageName, keyName);

        // Sometimes, the image isn't available, we just need to draw the key name
        if (bitmap == null) {
            // Fallback canvas of 300x300 transparent pixels; the text wraps within 250 px and is
            // drawn offset by (50, 70).
            bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Clear background
            canvas.drawColor(Color.TRANSPARENT);

            TextPaint textPaint = new TextPaint();
            textPaint.setColor (Color.GRAY);
            textPaint.setTextSize(DisplayUtil.sp2px(context, 25));
            textPaint.setTextAlign (Paint.Align.LEFT);
            // Names longer than 14 characters keep their first 14 plus "...", so a 20-character
            // name becomes 17 characters.
            int charCounter = 14;
            if (keyName.length() > charCounter) {
                keyName = keyName.substring(0, charCounter) + "...";
            }

            StaticLayout layout = new StaticLayout (keyName, textPaint, 250, Layout.Alignment.ALIGN_NORMAL, 1, 1, true);
            canvas.save();
            canvas.translate (50, 70);
            layout.draw(canvas);
            canvas.restore();
        }

		// Every icon, loaded or drawn, is recolored to the same gray through PngUtils.
		int color =  Color.rgb(133,133,133);
		Bitmap coloredBitmap = PngUtils.changeColor(bitmap, color);
		hodler.im.setImageBitmap(coloredBitmap);
		return convertView;
	}

	class Hodler {
		ImageView im;
	}
}
