package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvelin.smartegg.adapter.ChooseSceneAdapter;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of a new automation: the user's scenes; a tapped scene opens BeaconSetActivity with
 * its id. This screen stays open behind it, and BeaconSetActivity closes it through instance once
 * the automation is saved.
 */
public class BeaconChooseSceneActivity extends BaseActivity {

	public static BeaconChooseSceneActivity instance = null;
	public List<Scene> sceneList = new ArrayList<Scene>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_beacon_choose_scene);
		setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
		instance = this;
		setBack();
		ListView listView = (ListView) findViewById(R.id.lv_beacon_scene);
		sceneList = ScenceDBHelp.getHelp(this).getSceneList(RunConstant.user_id);
		listView.setAdapter(new ChooseSceneAdapter(this, sceneList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// BeaconSetActivity parses "ID" from a decimal string.
				Intent intent = new Intent(BeaconChooseSceneActivity.this, BeaconSetActivity.class);
				intent.putExtra("ID", String.valueOf(sceneList.get(position).getId()));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
