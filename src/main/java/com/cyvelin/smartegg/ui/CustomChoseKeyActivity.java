/*
 * Shows a remoter's keys in a grid where each tap toggles a selection mark instead of returning a
 * key. initGridData loads the codes for the remoter primary key and records a false entry in
 * mSelectMap for each position, keyed by the position as a string. initView gives the same list
 * and map to KeyGridAdapter, and the click listener flips map entries and asks the adapter to
 * redraw. For device id 4, the list is replaced by codes matched to the current refined
 * temperature.
 */
package com.cyvelin.smartegg.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.KeyGridAdapter;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 展示遥控命令
 *
 */
public class CustomChoseKeyActivity extends BaseActivity{
	private GridView gird_key;
	private List<Code> list_code = new ArrayList<Code>();
	private KeyGridAdapter adapter;

	private TextView key_title_brand,key_title_type;
	List<Code> mCodes ;
	/**
	 * Keys are grid positions written as decimal strings ("0", "1", …); the adapter holds this
	 * same map instance.
	 */
	private Map<String, Boolean> mSelectMap = new HashMap<String, Boolean>();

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
        mCodes = new ArrayList<Code>();
        mCodes = CodeDBHelp.gethelp(CustomChoseKeyActivity.this).getCodesWithRemoterPk(remoterID );
		for (int i = 0; i < mCodes.size(); i++) {
			// Null entries are skipped, and a negative user remoter id is replaced with the
			// controller id from the intent.
			if (mCodes.get(i) != null && mCodes.get(i).getUser_remoter_id() < 0) {
				mCodes.get(i).setUser_remoter_id(Long.parseLong(controllerID));
			}
			mSelectMap.put(i + "", false);
		}
        // For devices other than 4, codes are sorted by code id in descending order; for example,
        // ids 3, 7, 5 become 7, 5, 3.
        if (mCodes != null && device_id != 4) {
            Collections.sort(mCodes, new Comparator<Code>() {

                @Override
                public int compare(final Code code1, final Code code2) {
                    final Long order1 = code1.getCode_id();
                    final Long order2 = code2.getCode_id();

                    return order2.compareTo(order1);
                }

            });
        }


		// Device 4 replaces the list with temperature-matched codes, and the map is filled again
		// for the new list's positions.
		if (device_id == 4) {
			mCodes = CodeDBHelp.gethelp(CustomChoseKeyActivity.this).getCodesForSceneOrTimerbyRemoterPK(Long.parseLong(remoterID), device_id+"", AIBLEService.instance.getRefinedTemperature());
			for (int i = 0; i < mCodes.size(); i++) {
				mSelectMap.put(i + "", false);
			}
		}
	}

	private ImageView key_back_timer;
	private void initView() {
		String remoterID = getIntent().getStringExtra("remoterID");
		String name = getIntent().getStringExtra("name");
		String device_type = getIntent().getStringExtra("decice_type");
		String controllerID = getIntent().getStringExtra("ControllerID");
		long device_id = getIntent().getLongExtra("device_id", 0);


		initGridData(remoterID, controllerID, device_id);

		gird_key = (GridView) findViewById(R.id.gridview_key);
		key_back_timer = (ImageView) findViewById(R.id.key_back_timer);
        key_back_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		gird_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// toggle the selection state of the tapped key
				if (mSelectMap.get(position + "")) {
					mSelectMap.put(position + "", false);
				} else {
					mSelectMap.put(position + "", true);
				}
				// The adapter gets the updated map and then redraws so the new selection marks
				// appear.
				adapter.setSelected(mSelectMap);
				adapter.notifyDataSetChanged();
			}});

		key_title_brand = (TextView) findViewById(R.id.key_title_brand);
		key_title_brand.setText(name);
		key_title_type = (TextView) findViewById(R.id.key_title_type);
		key_title_type.setText(device_type);

		// Unlike ChoseKeyActivity, the adapter is given the selection map, which drives its
		// selected-state display.
		adapter = new KeyGridAdapter(CustomChoseKeyActivity.this, mCodes, mSelectMap);
		gird_key.setAdapter(adapter);
	}
}
