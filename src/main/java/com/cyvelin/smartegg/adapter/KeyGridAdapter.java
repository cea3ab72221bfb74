/*
 * Binds each Code to a grid cell. It loads the key's icon bitmap; when no icon is found, it draws
 * the localized key name as grey text on a transparent 300x300 bitmap. Both kinds of icon are
 * recoloured through PngUtils before being shown. An optional selection map, replaceable through
 * setSelected, decides whether each cell's mark is shown and whether it is selected, and a null
 * map hides every mark. handleItem and getItemLayoutId fill in the BaseAdapter hooks, while
 * BaseAdapter holds the list.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cyvelin.api.R;
import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.PngUtils;

import java.util.List;
import java.util.Map;

public class KeyGridAdapter extends BaseAdapter<Code> {

    private Context mContext;
    /**
     * Keys are the user remoter id, the literal "ss", then the code id, so remoter 12 with code 34
     * is "12ss34"; null means no selection marks.
     */
    private Map<String, Boolean> selectMap;

    public KeyGridAdapter(Context context, List<Code> list, Map<String, Boolean> map) {
        super(context, list);
        this.mContext = context;
        this.selectMap = map;
    }

    @Override
    public void handleItem(ViewHolder holder, int position, Code object) {
        ImageView icon = (ImageView) holder.get(R.id.icon);
        ImageView select = (ImageView) holder.get(com.aicotech.aicoupdate.R.id.imgShow);

        // The localized name is used both as the lookup key for the icon and as the fallback text
        // when no icon is found.
        String codeName = RunConstant.localeNameOfCode(mContext, object);

        Bitmap controlIcon = ImageLoader.loadKeyIcon(object.getIcon(), codeName);

        if (controlIcon == null) {
            //create the text bitmap.
            controlIcon = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_4444);
            Canvas finalCanvas = new Canvas(controlIcon);
            finalCanvas.drawColor(Color.TRANSPARENT);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(mContext.getResources().getDimension(com.aicotech.aicoupdate.R.dimen.font_size_2));
            textPaint.setTextAlign(Paint.Align.LEFT);

            // A null or empty name becomes "" so that length() and StaticLayout below get a
            // non-null string.
            if (TextUtils.isEmpty(codeName)) {
                codeName = "";
            }

            // Names over 14 characters keep their first 14 plus "...", so a 20-character name
            // becomes 17 characters.
            if (codeName.length() > 14)
                codeName = codeName.substring(0, 14) + "...";

            //create a StaticLayout for text.
            StaticLayout textLayout = new StaticLayout(codeName, textPaint, 250, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, true);
            // save and restore bracket the translate so that the 50,70 offset applies only while
            // the text layout draws.
            finalCanvas.save();
            finalCanvas.translate(50, 70); // position of the text.
            textLayout.draw(finalCanvas);
            finalCanvas.restore();
        }

        // Loaded icons and drawn fallbacks go through the same recolour, so every cell ends up in
        // the grey 133,133,133.
        Bitmap finalBitmap = PngUtils.changeColor(controlIcon, Color.rgb(133, 133, 133));

        icon.setImageBitmap(finalBitmap);

        if (selectMap != null) {
            select.setVisibility(View.VISIBLE);
            // The key must be built exactly as the map's owner built it, for example "12ss34".
            boolean state = selectMap.get(object.getUser_remoter_id() + "ss" + object.getCode_id());
            if (state)
                select.setSelected(true);
            else
                select.setSelected(false);
        } else {
            select.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the selection map; passing null hides all marks the next time cells are bound.
     */
    public void setSelected(Map<String, Boolean> map) {
        this.selectMap = map;
    }

    @Override
    public int getItemLayoutId() {
        return com.aicotech.aicoupdate.R.layout.key_grid_item;
    }

}
