/*
 * Middle step of picking a remote key. It lists the current user's remoters and, on a tap, finds
 * the device type from the remoter's icon. It then launches ChoseKeyActivity with the remoter id,
 * controller id, name, localized device type and device id. When that screen returns RESULT_OK,
 * onActivityResult adds the remoter chosen here to the key data, returns everything to its own
 * caller and finishes. The controller id and remoter name are kept in fields because
 * onActivityResult needs them after the tap.
 */
package com.cyvelin.smartegg.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyvelin.smartegg.adapter.ChooseRemoterAdapter;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Device;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

public class ChoseRemoterActivity extends BaseActivity{
    private RelativeLayout back;
	/**
	 * Request code that onActivityResult matches to recognise ChoseKeyActivity's result.
	 */
	public static final int KEY_REQUSET = 40;
	List<Remoter> remoters;
    private String  icon="" ;
    /**
     * Set on each tap and read back when the key screen returns.
     */
    private String ControllerID="";
    private Long eventCode;
    private String keyName = "";
    private String remoterName="";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_remoter_list);
        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66,213,145));
        initView();
	}
	
	
	private void initView()
	{
		ListView rListview = (ListView) findViewById(R.id.lv_remoter_chose);
        remoters = new ArrayList<Remoter>();
        remoters = RemoterDBHelp.getHelp(this).getRemoterList(RunConstant.user_id);
        rListview.setAdapter(new ChooseRemoterAdapter(this, remoters));
        back = (RelativeLayout)findViewById(R.id.layout_back);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        rListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	
            	Remoter remoter = remoters.get(position);
                ControllerID = remoter.getUser_remoter_id().toString();
            	long remoterID = remoter.getId();
                remoterName = remoter.getName() ;
                String decice_type = "";
            	// The device id is looked up by the remoter's icon; decice_type stays empty when
            	// no device record matches.
            	long device_id = DeviceDBHelp.gethelp(getApplicationContext()).getDeviceIDByIcon(remoter.getIcon());
                Device device = DeviceDBHelp.gethelp(getApplicationContext()).getDeviceByDeviceID("" + device_id);
                if (device != null) {
                    decice_type = RunConstant.localeNameOfDevice(ChoseRemoterActivity.this, device.getCn_name(), device.getEn_name());
                }

            	Intent intent = new Intent(ChoseRemoterActivity.this, ChoseKeyActivity.class);
            	// Ids go as strings because ChoseKeyActivity reads them with getStringExtra, while
            	// device_id stays a long for getLongExtra; the key "decice_type" must match the
            	// receiver's spelling.
            	intent.putExtra("remoterID", ""+remoterID);
            	intent.putExtra("ControllerID", ""+ControllerID);
            	intent.putExtra("decice_type", decice_type);
            	intent.putExtra("name", remoterName);
            	intent.putExtra("device_id", device_id);
            	startActivityForResult(intent, KEY_REQUSET);
            }
        });
        
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, or a cancelled key screen, are ignored and this list stays open.
		if (requestCode == KEY_REQUSET && resultCode == Activity.RESULT_OK) {
			eventCode = data.getLongExtra("eventCode", 0);
            keyName = data.getStringExtra("keyName");
            String keyValue = data.getStringExtra("keyValue");
            // Joins remoter and key names with a space, for example "Living TV" and "Power" become
            // "Living TV Power".
            String remoterKeyName = remoterName + " " + keyName;
            boolean isCopy = data.getBooleanExtra("isCopy", false);

            // Reuses the launching intent, so the caller also gets back its original extras.
            Intent intent = getIntent();
            intent.putExtra("ControllerID", ControllerID);
            intent.putExtra("keyName", keyName);
            intent.putExtra("remoterName", remoterKeyName);
            intent.putExtra("eventCode", eventCode);
            intent.putExtra("keyValue", keyValue);
            intent.putExtra("isCopy", isCopy);
            setResult(Activity.RESULT_OK, intent);
            finish();
		}
	}

}
