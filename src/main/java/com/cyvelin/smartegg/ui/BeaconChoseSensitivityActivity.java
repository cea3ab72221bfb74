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
 * Sensitivity picker of BeaconSetActivity and UpdateBeaconActivity. The current label comes in as
 * "selectedSensitivity"; the tapped label goes back under the same key, and the callers map it to
 * a mode (high 3, medium 2, low 1).
 */
public class BeaconChoseSensitivityActivity extends BaseActivity {

	private String[] choices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_beacon_sensitivity);
		setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
		setBack();
		choices = new String[]{getString(R.string.Key_ibeacon_High), getString(R.string.Key_ibeacon_medium),
				getString(R.string.Key_ibeacon_low)};
		ListView listView = (ListView) findViewById(R.id.lv_choices);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, choices));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		String selected = getIntent().getStringExtra("selectedSensitivity");
		for (int i = 0; i < choices.length; i++) {
			if (choices[i].equals(selected)) {
				listView.setItemChecked(i, true);
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = getIntent();
				intent.putExtra("selectedSensitivity", choices[position]);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
