/*
 * Lists SortModel names under letter headers. A row shows its sort letters as a header only when
 * it is the first item in the list with those exact letters. Both helpers compare whole
 * sort-letter strings, so items that share letters must be next to each other to appear under one
 * header.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyvelin.api.R;
import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.view.SortModel;

import java.util.List;

public class SortAdapter extends BaseAdapter<SortModel> {

    public SortAdapter(Context context, List<SortModel> list) {
        super(context, list);
    }

    @Override
    public void handleItem(ViewHolder holder, int position, SortModel object) {
        TextView title = holder.get(R.id.title);
        TextView catalog = holder.get(com.aicotech.aicoupdate.R.id.catalog);

        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(getSectionForPosition(position))) {
            // With sort letters A, A, B, position 1 maps back to position 0, so only positions 0
            // and 2 show a header.
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(object.getSortLetters());
        } else {
            catalog.setVisibility(View.GONE);
        }

        title.setText(object.getName());
    }

    /**
     * Despite its name, this returns the full sort-letter string at a list position, not a section
     * number.
     */
    public String getSectionForPosition(int type) {
        return list.get(type).getSortLetters();
    }

    /**
     * A linear scan for the first item whose sort letters equal the given string exactly, case
     * included; it returns -1 when none match.
     */
    public int getPositionForSection(String cast) {
        for (int i = 0; i < getCount(); i++) {
            String aliens = list.get(i).getSortLetters();
            if (aliens.equals(cast)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     */
    private String getAlpha(String str) {
        // Takes the first character after trimming and upper-cases it, so the input needs at least
        // one non-space character; anything outside A to Z maps to "#".
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public int getItemLayoutId() {
        return com.aicotech.aicoupdate.R.layout.item;
    }

}
