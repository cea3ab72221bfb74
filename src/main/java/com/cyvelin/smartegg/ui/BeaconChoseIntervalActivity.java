package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aicotech.aicoupdate.R;

/**
 * Cool-down picker of BeaconSetActivity and UpdateBeaconActivity. The current text comes in as
 * "selected_time"; the tapped text goes back as "selectedTime". Each text is the number directly
 * followed by the unit label, the form the callers show and parse back into minutes.
 */
public class BeaconChoseIntervalActivity extends BaseActivity {

	/** The offered pauses, in minutes. */
	private static final int[] MINUTES = {10, 30, 60, 120, 240, 480, 720, 1440};
	private String[] choices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_beacon_interval);
		setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
		setBack();
		choices = new String[MINUTES.length];
		for (int i = 0; i < MINUTES.length; i++) {
			int time = MINUTES[i];
			if (time / 60 == 0) {
				choices[i] = time + getString(R.string.KeyIbeaconCoolDownCellMin);
			} else if (time / 60 > 1) {
				choices[i] = time / 60 + getString(R.string.KeyIbeaconCoolDownCellHours);
			} else {
				choices[i] = time / 60 + getString(R.string.KeyIbeaconCoolDownCellHour);
			}
		}
		ListView listView = (ListView) findViewById(R.id.lv_choices);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, choices));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		String selected = getIntent().getStringExtra("selected_time");
		for (int i = 0; i < choices.length; i++) {
			if (choices[i].equals(selected)) {
				listView.setItemChecked(i, true);
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = getIntent();
				intent.putExtra("selectedTime", choices[position]);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
