/*
 * Renders each Notification as a row with a title, a month-day date, shortened content and an
 * unread indicator. Read items use lighter grey text (0x66) and hide the indicator. Unread items
 * use darker text (0x33) and show it.
 */
package com.cyvelin.smartegg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.base.BaseAdapter;
import com.cyvelin.smartegg.adapter.base.ViewHolder;
import com.cyvelin.smartegg.database.Notification;
import com.aicotech.aicoupdate.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoteAdapter extends BaseAdapter<Notification> {

    public NoteAdapter(Context context, List<Notification> list) {
        super(context, list);
    }

    @Override
    public void handleItem(ViewHolder holder, int position, Notification object) {
        TextView name = holder.get(R.id.txt_title);
        TextView time = holder.get(R.id.txt_time);
        TextView content = holder.get(R.id.txt_content);
        TextView indicator = holder.get(R.id.txt_indicator);

        // Colours and indicator visibility are set in both branches so that a reused row does not
        // keep the previous item's read state.
        if (object.getIsread()) {
            name.setTextColor(Color.rgb(0x66, 0x66, 0x66));
            time.setTextColor(Color.rgb(0x66, 0x66, 0x66));
            indicator.setVisibility(View.INVISIBLE);
        } else {
            name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            time.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            indicator.setVisibility(View.VISIBLE);
        }

        name.setText(object.getTitle());

        // created_at is parsed as seconds since the epoch; if parsing throws, the value stays 0
        // and the row shows the epoch's month and day.
        long created_at = 0;
        try {
            created_at = Long.valueOf(object.getCreated_at());
        } catch (Exception e) {
        }
        // The MM-dd pattern drops the year and time and formats in the device's default time zone;
        // the seconds are multiplied by 1000 because Date takes milliseconds.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd");//设置日期格式
        time.setText(df.format(new Date(created_at * 1000)));

        String contentStr = object.getContent();
        // Content over 60 characters keeps its first 60 plus "..", so the shown text is at most 62
        // characters.
        if (contentStr.length() > 60)
            contentStr = contentStr.substring(0, 60) + "..";

        content.setText(contentStr);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.note_item;
    }

}
