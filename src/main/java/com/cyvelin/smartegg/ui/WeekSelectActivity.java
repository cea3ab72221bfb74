/*
 * Shows seven weekday rows that toggle on tap and returns the chosen days to the caller. When
 * "isFromUpdata" is set it starts from the caller's "weeks" list; otherwise it builds a fresh
 * list, Sunday first with tag "7", none selected. The back row builds the result: "chosedWeeks"
 * holds the selected names joined by ", " and "sbTag" their tags joined by ",", both in list
 * order.
 */
package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyvelin.smartegg.adapter.WeekAdapter;
import com.cyvelin.smartegg.utils.WeekInfo;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WeekSelectActivity extends BaseActivity {
	private RelativeLayout back;
	private ListView listView;
	private List<WeekInfo> data;
	private WeekAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectweeks);
		
		setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));

		boolean isUpdata = getIntent().getBooleanExtra("isFromUpdata", false);

		if (isUpdata) {
			// Unchecked cast; the caller must pass a list of WeekInfo under "weeks".
			data = (List<WeekInfo>) getIntent().getSerializableExtra("weeks");

		} else {
			data = new ArrayList<WeekInfo>();
			data.add(new WeekInfo(getString(R.string.keyEverySunday), false, "7"));
			data.add(new WeekInfo(getString(R.string.KeyEveryMonday), false, "1"));
			data.add(new WeekInfo(getString(R.string.KeyEveryTuesday), false, "2"));
			data.add(new WeekInfo(getString(R.string.KeyEveryWednesday), false, "3"));
			data.add(new WeekInfo(getString(R.string.KeyEveryThursday), false, "4"));
			data.add(new WeekInfo(getString(R.string.KeyEveryFriday), false, "5"));
			data.add(new WeekInfo(getString(R.string.KeyEverySaturday), false, "6"));
		}
		initView();
		fillAdapter();
	}

	/**
	 * The first call creates the adapter, later calls hand it the list again.
	 */
	private void fillAdapter() {
		if (adapter == null)
		{
			adapter = new WeekAdapter(this, data);
			listView.setAdapter(adapter);
		}
		else
		{
			adapter.updateList(data);
		}
	}

	private void initView() {

		listView = (ListView) findViewById(R.id.lv_week_chose);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Toggles the row in place and redraws; nothing is returned until the back row is
				// tapped.
				WeekInfo w = data.get(position);
				boolean s = !w.isSelect();
				w.setSelect(s);
				
				adapter.notifyDataSetChanged();
			}
		});

		back = (RelativeLayout) findViewById(R.id.layout_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuffer sb = null;
				StringBuffer sbTag = null;
				Iterator<WeekInfo> iterator = data.iterator();
				while (iterator.hasNext()) {
					WeekInfo w = iterator.next();
					if (w.isSelect()) {
						if (sb == null) {
							sb = new StringBuffer(w.getName());
							sbTag = new StringBuffer(w.getTag());
						} else {
							sb.append(", " + w.getName());
							sbTag.append("," + w.getTag());
						}
					}
				}
				// With nothing selected the one-time label and an empty tag string are returned,
				// which UpdateTimerActivity stores as an empty exec_day; Monday and Friday
				// selected give sbTag "1,5".
				if (sb == null) {

					// The launching intent is reused as the result, so it also carries the extras
					// it was started with.
					Intent intent = getIntent();
					intent.putExtra("chosedWeeks", getResources().getString(R.string.KeyTimerRunDaysOneTime));
					intent.putExtra("sbTag", "");
					setResult(RESULT_OK, intent);
					finish();

				} else {

					Intent intent = getIntent();
					intent.putExtra("chosedWeeks", sb.toString());
					intent.putExtra("sbTag", sbTag.toString());
					setResult(RESULT_OK, intent);

					finish();
				}

			}
		});
	}
}
