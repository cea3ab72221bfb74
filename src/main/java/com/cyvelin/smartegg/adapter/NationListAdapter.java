/*
 * Lists countries, each with a flag drawable from the nation_image asset folder, its name and a
 * "+"-prefixed dialing code. The code is hidden when it is "0". Two helpers map between list
 * positions and the first character of each item's sort letters. One returns that character's
 * value for a position, and the other finds the first position whose upper-cased first character
 * matches.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.view.dslv.NationSortModel;
import com.aicotech.aicoupdate.R;

import java.util.List;

public class NationListAdapter extends BaseAdapter<NationSortModel> {
    private Context mContext;

    public NationListAdapter(Context c, List<NationSortModel> list) {
        super(c, list);
        mContext = c;
    }

    @Override
    public void handleItem(ViewHolder holder, int position, NationSortModel object) {
        ImageView img = holder.get(R.id.img_nation);
        TextView name = holder.get(R.id.tv_nation_name);
        TextView code = holder.get(R.id.tv_nation_code);
        // The flag is looked up by the item's image name inside the nation_image asset folder.
        Drawable image = ImageLoader.getDrawableFromAsset(mContext, "nation_image", object.getImageName());
        img.setImageDrawable(image);

        name.setText(object.getName());
        String codeNum = object.getCode();
        // A code of "0" is made INVISIBLE rather than GONE, so the row keeps the space the code
        // would take.
        if (codeNum.equals("0")) {
            code.setVisibility(View.INVISIBLE);
        } else {
            code.setVisibility(View.VISIBLE);
            code.setText("+" + object.getCode());
        }
    }

    /**
     * Despite the parameter name, this takes a list position and returns the char value of the
     * first sort letter, for example 'A' gives 65; the letter is not upper-cased here.
     */
    public int getSectionForPosition(int section) {
        return list.get(section).getSortLetters().charAt(0);
    }

    /**
     * A linear scan that returns the first position whose upper-cased first sort character equals
     * the given char value, or -1 when no item matches.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.nation_item;
    }

}
