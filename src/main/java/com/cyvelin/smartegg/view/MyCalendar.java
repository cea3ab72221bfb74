package com.cyvelin.smartegg.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aicotech.aicoupdate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Day strip of one month, shown in the activity's list view (R.id.list): one cell per day with the
 * weekday and the day number, seven cells to a screen width. The cell of the selected day of the
 * month is marked; tapping a cell marks it and passes its date to IKBAgendaEvent.onDateSelect.
 */
public class MyCalendar {

    public interface IKBAgendaEvent {
        void onDateSelect(Date date);
    }

    private final Activity activity;
    private final IKBAgendaEvent event;
    private int selectedDay;
    private List<Date> days = new ArrayList<Date>();
    private int dayNumberSize = 15;

    /**
     * selectedDay is the day of the month (1 to 31) marked at first.
     */
    public MyCalendar(Activity activity, IKBAgendaEvent event, int selectedDay) {
        this.activity = activity;
        this.event = event;
        this.selectedDay = selectedDay;
    }

    /** The dates shown, in order. */
    public void setListDays(List<Date> days) {
        this.days = days;
    }

    /** Text size of the day numbers, in sp. */
    public void setDayNumberSize(int sp) {
        this.dayNumberSize = sp;
    }

    private static int dayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /** Fills the strip with the days and scrolls the selected one into view. */
    @SuppressWarnings("unchecked")
    public void loadKBCalendar() {
        AdapterView<ListAdapter> list = (AdapterView<ListAdapter>) activity.findViewById(R.id.list);
        final DayAdapter adapter = new DayAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Date date = days.get(position);
                selectedDay = dayOfMonth(date);
                adapter.notifyDataSetChanged();
                event.onDateSelect(date);
            }
        });
        for (int i = 0; i < days.size(); i++) {
            if (dayOfMonth(days.get(i)) == selectedDay) {
                // Three cells before it stay in view, so the selected day sits mid-screen.
                list.setSelection(Math.max(0, i - 3));
                break;
            }
        }
    }

    private class DayAdapter extends BaseAdapter {
        private final SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.getDefault());

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Object getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            float density = activity.getResources().getDisplayMetrics().density;
            LinearLayout cell;
            TextView name;
            TextView number;
            if (convertView instanceof LinearLayout) {
                cell = (LinearLayout) convertView;
                name = (TextView) cell.getChildAt(0);
                number = (TextView) cell.getChildAt(1);
            } else {
                cell = new LinearLayout(activity);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER);
                cell.setMinimumWidth(activity.getResources().getDisplayMetrics().widthPixels / 7);
                cell.setPadding(0, (int) (6 * density), 0, (int) (6 * density));
                name = new TextView(activity);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                name.setTextColor(Color.rgb(153, 153, 153));
                name.setGravity(Gravity.CENTER);
                number = new TextView(activity);
                number.setGravity(Gravity.CENTER);
                int size = (int) (32 * density);
                cell.addView(name);
                cell.addView(number, new LinearLayout.LayoutParams(size, size));
            }
            Date date = days.get(position);
            int day = dayOfMonth(date);
            name.setText(weekday.format(date));
            number.setText(String.valueOf(day));
            number.setTextSize(TypedValue.COMPLEX_UNIT_SP, dayNumberSize);
            if (day == selectedDay) {
                GradientDrawable mark = new GradientDrawable();
                mark.setShape(GradientDrawable.OVAL);
                mark.setColor(Color.rgb(66, 213, 145));
                number.setBackground(mark);
                number.setTextColor(Color.WHITE);
            } else {
                number.setBackground(null);
                number.setTextColor(Color.rgb(51, 51, 51));
            }
            return cell;
        }
    }
}
