/*
 * Lists the current user's scenes and returns the tapped scene's name and id to the caller with
 * RESULT_OK. The returned data travels on the launching intent. The list loaded from ScenceDBHelp
 * is both shown by ChooseSceneAdapter and indexed by click position, so the two stay in step.
 */
package com.cyvelin.smartegg.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvelin.smartegg.adapter.ChooseSceneAdapter;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择场景
 *
 */
public class ChoseSceneActivity extends BaseActivity{
	/**
	 * Replaced in initView by the database list, which the adapter and the click listener then
	 * share.
	 */
	public List<Scene> sceneList = new ArrayList<Scene>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_scene_list);
        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66,213,145));
		initView();
	}

	private void initView() {
		ListView rListview = (ListView) findViewById(R.id.lv_scene_chose);
		ImageView sceneBack = (ImageView) findViewById(R.id.iv_timer_scene_back);
		sceneBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChoseSceneActivity.this.finish();
			}
		});
		sceneList = ScenceDBHelp.getHelp(this).getSceneList(RunConstant.user_id);
		rListview.setAdapter(new ChooseSceneAdapter(this, sceneList));
		rListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Scene scene = sceneList.get(position);
				String sceneName =  scene.getName();
				Long sceneId = scene.getId();
				// Putting the extras on the launching intent returns them alongside whatever the
				// caller originally sent.
				Intent intent = getIntent() ;
				intent.putExtra("sceneName", sceneName) ;
				intent.putExtra("sceneId", sceneId);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}
