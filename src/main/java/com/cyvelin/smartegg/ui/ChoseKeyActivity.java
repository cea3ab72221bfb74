/*
 * Shows one remoter's keys in a grid and returns the tapped key to the caller. initView reads the
 * remoter primary key, controller id, names and device id from the launching intent, loads the
 * Remoter record, and then initGridData fills mCodes. Both the KeyGridAdapter and the click
 * listener use that one list, so grid positions match list indexes. For device id 4 (marked as air
 * conditioner), codes come from the remoter's rule data or, failing that, from the database by
 * current temperature. Other devices use stored codes, with empty ones removed and the rest sorted
 * by group order.
 */
package com.cyvelin.smartegg.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.KeyGridAdapter;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

public class ChoseKeyActivity extends BaseActivity{
	private GridView gird_key;
	private List<Code> list_code = new ArrayList<>();
	private KeyGridAdapter adapter;
	private TextView key_title_brand,key_title_type;
	/**
	 * This same list instance is given to the adapter and indexed by the click listener.
	 */
	List<Code> mCodes ;
	/**
	 * Stays null if loading fails, in which case isCopy falls back to false.
	 */
	Remoter remoter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remoter_grid);
        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66,213,145));
		initView();
	}

	private void initGridData(String remoterID, String controllerID, long device_id){
		if (list_code.size() > 0 && list_code != null) {
			list_code.clear();
		}
        mCodes = new ArrayList<>();
		if (device_id == 4) {
			// air conditioner: use virtual codes from the rule data when present
			Remoter mremoter = RemoterDBHelp.getHelp(getApplicationContext()).getWithUserRemoterId(controllerID);
			// Rule data counts as absent when it is empty or the literal text "null"; the fallback
			// asks the database for codes matching this device id and AIBLEService's refined
			// temperature.
			if(!TextUtils.isEmpty(mremoter.getData()) && !"null".equals(mremoter.getData())){
				mCodes.clear();
				RemoteHelper helper = new RemoteHelper(mremoter);
				List<Code> codes = helper.airconRuleAllVirtualCodes();
				mCodes.addAll(codes);
			} else {
				mCodes = CodeDBHelp.gethelp(ChoseKeyActivity.this).getCodesForSceneOrTimerbyRemoterPK(Long.parseLong(remoterID), device_id+"", AIBLEService.instance.getRefinedTemperature());
			}
		} else {
			// Removing an element shifts the later ones left, so i is stepped back to re-examine
			// the same index: with [A, empty, B], removing index 1 moves B there and i returns to
			// 1.
			mCodes = CodeDBHelp.gethelp(ChoseKeyActivity.this).getCodesWithRemoterPk(remoterID );
			for (int i = 0; i < mCodes.size(); i++) {
				Code code = mCodes.get(i);
				if (code == null || TextUtils.isEmpty(code.getKey_value())) {
					mCodes.remove(code);
					i--;
				} else {
					// A negative user remoter id is replaced with the controller id parsed from
					// the intent.
					if (code.getUser_remoter_id() < 0) {
						code.setUser_remoter_id(Long.parseLong(controllerID));
					}
				}
			}
			// Codes are ordered by RemoteHelper's group ordering before the adapter shows them.
			RemoteHelper.sortRemoteCodesByGroupOrder(mCodes, true);
		}
	}

	private void initView() {
		String remoterID = getIntent().getStringExtra("remoterID");
		String name = getIntent().getStringExtra("name");
		String device_type = getIntent().getStringExtra("decice_type");
		String controllerID = getIntent().getStringExtra("ControllerID");
		long deviceId = getIntent().getLongExtra("device_id", 0);

		// A non-numeric id or a load error is caught and printed, leaving remoter null.
		try{
			remoter = RemoterDBHelp.getHelp(this).loadRemoter(Long.parseLong(remoterID));
		}catch (Exception e){
			e.printStackTrace();
		}

		initGridData(remoterID, controllerID, deviceId);

		gird_key = (GridView) findViewById(R.id.gridview_key);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gird_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Code mode = mCodes.get(position);
                String keyPressName = RunConstant.localeNameOfCode(ChoseKeyActivity.this, mode);
                String keyPressValue = mode.getKey_value();
                Long eventCode = mode.getCode_id();
                String eventCodeIcon = mode.getIcon();

                boolean isCopy = false;
                if (remoter != null) {
                    isCopy = remoter.getIs_copy();
                }

                // Reusing the launching intent returns its original extras along with the chosen
                // key's data.
                Intent intnt = getIntent();
                intnt.putExtra("isCopy", isCopy);
                intnt.putExtra("eventCode", eventCode);
                intnt.putExtra("keyName", keyPressName);
                intnt.putExtra("keyValue", keyPressValue);
                setResult(Activity.RESULT_OK, intnt);
                finish();
			}});

		key_title_brand = (TextView) findViewById(R.id.key_title_brand);
		key_title_brand.setText(name);
		key_title_type = (TextView) findViewById(R.id.key_title_type);
		key_title_type.setText(device_type);

		adapter = new KeyGridAdapter(ChoseKeyActivity.this, mCodes, null);
		gird_key.setAdapter(adapter);
	}
}
