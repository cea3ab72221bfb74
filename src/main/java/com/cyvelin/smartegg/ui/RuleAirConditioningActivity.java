/*
 * Lets the user edit an air-conditioner rule (power, mode, fan speed, wind direction, temperature)
 * for one stored remote and sends the matching IR code after each change. onCreate runs initData
 * first, which reads the Intent extras, loads the remote from the database and parses its JSON
 * data into lists of the supported modes, speeds, directions and temperatures. initView then binds
 * those lists to grids, a list and a wheel, and builds rule_status from the extras, from the saved
 * row or from defaults. Every user change updates the shared rule_status, posts a redraw to
 * rule_handler and calls runruleCode, which saves and sends. isFirstRun absorbs the one
 * runruleCode call caused by syncing the power switch at startup.
 */
package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyvelin.smartegg.adapter.ModelGridAdapter;
import com.cyvelin.smartegg.adapter.MoreAdapter;
import com.cyvelin.smartegg.adapter.WindleGridAdapter;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.RuleAirStatus;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.RuleAirStatusDBHelp;
import com.cyvelin.smartegg.dialog.RemotersDialog;
import com.cyvelin.smartegg.downloadRemoters.RemoteRuleModelObject;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.model.ModelObject;
import com.cyvelin.smartegg.model.MoreObject;
import com.cyvelin.smartegg.model.WindleObject;
import com.cyvelin.smartegg.temperature.SDtemperatureManager;
import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.JsUtils;
import com.cyvelin.smartegg.utils.Log;
import com.cyvelin.smartegg.utils.RemoteCodeSendManager;
import com.cyvelin.smartegg.utils.UIUnit;
import com.aicotech.aicoupdate.R;
import com.liuguangqiang.cookie.CookieBar;
import com.orhanobut.logger.Logger;
import com.sander.wheelview.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RuleAirConditioningActivity extends BaseActivity{

	private ToggleButton power_switch;
	PopupWindow remotersDialog;
	/**
	 * Tab highlight flags for the mode, wind-speed and "more" panels; onSelectmodel sets one and
	 * changeOtherSelectedModel clears the other two, so at most one is true after a tab click.
	 */
	private boolean isSelectedModel;
	private boolean isSelectedWindelVocity;
	private boolean isSelectedMore;
	private ImageView modelImageView;
	private TextView modelTextView;
	private ImageView windevocityImageView;
	private TextView windevocityTextView;
	private ImageView moreImageView;
	private TextView moreTextView;
	private GridView gridView;
	private ModelGridAdapter adapter;
	private List<ModelObject>modelList;
	private List<WindleObject> windleList;
	private WindleGridAdapter windleAdapter;
	private GridView windleVocityGridView;
	private List<MoreObject>moreList;
	private MoreAdapter moreAdapter;
	private ListView moreListView;
	private TextView text_off;
	private TextView text_on;

	public int screenHeight;
	public int screenWidth;
	public int statusBarHeight;
	public float scale_pixel;
	/**
	 * Created by setuphandle at the end of initView and handed to RemotersDialog; on what == 8 it
	 * opens the controller screen for the Remoter in msg.obj and closes this one.
	 */
	Handler mHandler;
	
	private WheelView selected_air_view;
	/**
	 * Celsius temperature strings from the remote's "tp" group, in ascending order within 16–30;
	 * the wheel items are built in the same order, so a wheel position indexes this list directly.
	 */
	private List<String> air_num_list;
	private List<Code> air_remoter_list;
    /**
     * The single rule state that every handler edits, that the redraw methods read, and that
     * runruleCode saves and sends.
     */
    private RuleAirStatus rule_status;
    private LinearLayout ll_data;
    private RelativeLayout ll_main;
    private LayoutInflater myInflater;
	
    TextView tv_aircon;
    private TextView temperatureTextView;
    private TextView rule_air_info_textView;
    private Remoter user_remoter;
    private RemoteRuleModelObject remoterRule;
    /**
     * Remote id from the "remoter_id" extra; it is used for the database lookups and as the prefix
     * of the LocalConstant keys ("rule" and "status" suffixes).
     */
    private String remoter_key_id;
    private String userRemoteId = "";

    /**
     * Celsius string shown in temperatureTextView; the value from initData is replaced in initView
     * by the saved or default rule temperature.
     */
    private String currentSelectedTemperature;
    
    private FrameLayout ll;
    /**
     * These initial values are replaced by getStringExtra in initData, which gives null for any
     * missing extra; initView checks them with TextUtils.isEmpty, which treats null as empty.
     */
    private String ruleTemp = "", ruleMode = "", rulePower = "off", ruleOthers = "", ruleWindlespeed = "";
    
    /**
     * what codes for rule_handler: Manual redraws the whole rule, Status redraws only the
     * selections and the summary text.
     */
    private final int display_aircon_Manual = 3209;
    private final int display_aircon_Status = 3210;
    private Map<String, String> rule_info = new HashMap<>();
    private View parent;
	/**
	 * initData must run before initView because initView reads the lists and the remote that
	 * initData fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_rule_air_conditioning);
		 setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(44, 48, 66));
		 DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 statusBarHeight = getStatusBarHeight();
		 screenHeight = dm.heightPixels;
		 screenWidth = dm.widthPixels;
		 myInflater = LayoutInflater.from(this);
		 //set main view
			ll_main = new RelativeLayout(this);
			ll_main.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ll_data = new LinearLayout(this);
			RelativeLayout.LayoutParams lp_data = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ll_data.setBackgroundColor(Color.rgb(246, 246, 246));
			ll_data.setOrientation(LinearLayout.VERTICAL);
			ll_main.addView(ll_data, lp_data);
			ll = (FrameLayout) findViewById(R.id.layout_rule_air_center);
			ll.addView(ll_main);
			ll.setVisibility(View.GONE);
		//back
			setBack();
		 initData();
		 initView();
	}

	public void setuphandle(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 8){
					Remoter mRemoter = (Remoter)msg.obj;
					Intent intent2 = UIUnit.remoteViewControllerByRemoteInfo(getApplicationContext(), mRemoter);
					intent2.putExtra("remoter_id", ""+mRemoter.getId());
					startActivity(intent2);
					finish();
					
				}
					super.handleMessage(msg);
			}
		};
	}

	
	/**
	 * Converts a Celsius string for display using the global unit flag. Fahrenheit is computed as
	 * C * 1.8 + 32 and truncated, so "26" gives 78.8, which is shown as "78℉". In Fahrenheit mode
	 * a non-numeric input such as "-" throws NumberFormatException.
	 */
	public String getTemperatureWithtemModel(String temp) {
		String ret = "";
		if (ImageLoader.isCTempreture) {
			ret = temp + "℃";
		} else {
			int temNum =Integer.parseInt(temp);
			temNum =(int) ( temNum * 1.8 + 32);
			ret = temNum+"℉";
		}
		return ret;
	}
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Records in LocalConstant that this rule screen is showing for userRemoteId.
		LocalConstant.getInstance(this).setIsRuleAirActivity(true, userRemoteId);
		Log.e("sam", LocalConstant.getInstance(this).getIsRuleAirActivity(userRemoteId)+userRemoteId+"userRemoteId");
	}
	
	
	TextView key_text;
	
	public void initView(){
		tv_aircon = (TextView)findViewById(R.id.tv_aircon);
		 if (user_remoter != null) {
			 tv_aircon.setText(user_remoter.getName());
		 }
		 
		 temperatureTextView = (TextView)findViewById(R.id.layout_showtemperature);
		 
		 rule_air_info_textView = (TextView)findViewById(R.id.layout_showrunairinfo);
		 
		 
        isSelectedModel = false;
        isSelectedWindelVocity = false;
        isSelectedMore = false;
        parent= findViewById(R.id.main);
        ((ImageView)findViewById(R.id.aircon_back)).setColorFilter(getResources().getColor(R.color.white));
		((RelativeLayout)findViewById(R.id.layout_switch_air)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_air = new Intent(RuleAirConditioningActivity.this, AirconActivity.class);
				intent_air.putExtra("remoter_id", ""+remoter_key_id);
				intent_air.putExtra("userRemoteId", userRemoteId);
				if(!power_switch.isChecked()){
					intent_air.putExtra("rulePower", rule_status.getPower());
					intent_air.putExtra("ruleMode", "1");
					intent_air.putExtra("ruleTemp", "-");
					intent_air.putExtra("ruleOthers", "");
					intent_air.putExtra("ruleWindlespeed", "");
					LocalConstant.getInstance(RuleAirConditioningActivity.this).setLastAriconTempreture(0, remoter_key_id);
					LocalConstant.getInstance(getApplicationContext()).setLastAriconTempretureInfo("", remoter_key_id+"rule");
				}else{
					intent_air.putExtra("rulePower", rule_status.getPower());
					intent_air.putExtra("ruleMode", rule_status.getModel());
					intent_air.putExtra("ruleTemp", rule_status.getTemperature());
					intent_air.putExtra("ruleOthers", rule_status.getOthers());
					intent_air.putExtra("ruleWindlespeed", rule_status.getWindlespeed());
					// A brace-delimited text built by concatenation; the keys and values are not
					// quoted, so it is plain text shaped like JSON.
					String ruleInfo = "{ruleTemp:"+rule_status.getTemperature()+",ruleMode:"+rule_status.getModel()+",rulePower:"+rule_status.getPower()+",ruleOthers:"+rule_status.getOthers()+",ruleWindlespeed:"+rule_status.getWindlespeed()+"}";
					// If the rule temperature is not an integer, the stored temperature is left
					// unchanged and only the info string below is written.
					try {
						int tempreture = Integer.parseInt(rule_status.getTemperature());
						LocalConstant.getInstance(RuleAirConditioningActivity.this).setLastAriconTempreture(tempreture, remoter_key_id);  
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					LocalConstant.getInstance(getApplicationContext()).setLastAriconTempretureInfo(ruleInfo, remoter_key_id+"rule");
				}
				startActivity(intent_air);
				finish();
			}
		});
		
        modelImageView = (ImageView)findViewById(R.id.rule_air_model);
        modelTextView = (TextView)findViewById(R.id.action_air_model);
        findViewById(R.id.action_layout_model_view).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSelectmodel(0);
			}
		});
        
        windevocityImageView = (ImageView)findViewById(R.id.rule_air_widvelocity);
        windevocityTextView = (TextView)findViewById(R.id.action_air_windvelocity);
        findViewById(R.id.action_layout_windleVocity_view).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSelectmodel(1);
			}
		});
        
        moreImageView = (ImageView)findViewById(R.id.rule_air_more);
        moreTextView = (TextView)findViewById(R.id.action_air_more);
        findViewById(R.id.action_layout_more_view).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSelectmodel(2);
			}
		});
        

        selected_air_view = (WheelView)findViewById(R.id.wheelviewlayout);
        // Each Celsius entry becomes a display string in the current unit, so "20" shows as "68℉"
        // in Fahrenheit mode; positions stay aligned with air_num_list.
        List<String> items = new ArrayList<String>();
        for (String item : air_num_list) {
        	item = getTemperatureWithtemModel(""+item); 
            items.add(item);
        }
        
        selected_air_view.setItems(items);
        selected_air_view.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override public void onWheelItemChanged(WheelView wheelView, int position){
            }

            @Override
            public void onWheelItemSelected(WheelView wheelView, int position) {
                Logger.t("sander").d("我选择了第 " + position);
                // Maps the wheel position back to the Celsius string, so rule_status always holds
                // Celsius whatever unit is displayed.
                String selectedItem = "" + air_num_list.get(position);
                getTemperatureWithtemModel(""+selectedItem);
                currentSelectedTemperature = selectedItem;
                rule_status.setTemperature(selectedItem);
                // This stores only the bare temperature under the same "rule" key that other
                // handlers fill with the full info string.
                LocalConstant.getInstance(getApplicationContext()).setLastAriconTempretureInfo(selectedItem, remoter_key_id+"rule");
                displayRuleCurrentTemperature();
                // Posting to rule_handler redraws the mode, wind and other labels in a later
                // message; the temperature text is updated directly in the line before.
                rule_handler.sendEmptyMessage(display_aircon_Status);
                runruleCode();
            }
        });
        
        //my model view
        gridView = (GridView)findViewById(R.id.airmodel_list);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ModelGridAdapter(this, modelList);
        gridView.setAdapter(adapter);
        // A mode tap marks the tapped cell as the only selected one, stores its mode key in
        // rule_status, redraws and sends.
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            	Logger.t("sander").d("on item click " + position);
            	onSelected(position);
            	ModelObject modelObj = modelList.get(position);
            	rule_status.setModel(modelObj.modelaction);
            	rule_handler.sendEmptyMessage(display_aircon_Status);
            	runruleCode();
            }
        });
        
        //my windle view 
        windleVocityGridView = (GridView)findViewById(R.id.air_windlevocity_list);
        windleVocityGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        windleAdapter = new WindleGridAdapter(this, windleList);
        windleVocityGridView.setAdapter(windleAdapter);
        // A wind-speed tap works the same way and stores the item's key ("autows", "ws1" and so
        // on) as the wind speed.
        windleVocityGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            	onSelectedForWindle(position);
            	WindleObject modelObj = windleList.get(position);
            	rule_status.setWindlespeed(modelObj._model);
            	rule_handler.sendEmptyMessage(display_aircon_Status);
            	runruleCode();
            }
        });
        
        //my more view 
        moreListView = (ListView)findViewById(R.id.layout_more_list);
        moreAdapter = new MoreAdapter(this, moreList);
        moreListView.setAdapter(moreAdapter);
        // The "more" list holds the wind-direction items from the "wd" group; a tap stores the
        // item's key in the others field.
        moreListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            	onSelectedForOthers(position);
            	MoreObject modelObj = moreList.get(position);
            	rule_status.setOthers(modelObj._model);
            	rule_handler.sendEmptyMessage(display_aircon_Status);
            	runruleCode();
            }
        });
        

        power_switch = (ToggleButton)findViewById(R.id.powerswitchpin);
        text_on = (TextView)findViewById(R.id.text_on);
        text_off = (TextView)findViewById(R.id.text_off);
        // The switch starts unchecked with the "off" label; displayRulePower later brings it in
        // line with the loaded rule.
        power_switch.setActivated(false);
        textOff();
        power_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Without an active device the toggle is put back, a top message shows for 1000
				// ms, and the stored temperature and info are cleared; nothing is sent and
				// rule_status is not changed.
				if(AIBLEService.instance.hasMyActiveDevice()==false){
					power_switch.setChecked(!isChecked);
					textOff();
					new CookieBar.Builder(RuleAirConditioningActivity.this)
					.setMessage(getResources().getString(R.string.Key_BLE_Disconnected))
					.setBackgroundColor(R.color.startBackground)
					.setDuration(1000L)
					.setLayoutGravity(Gravity.TOP)
					.show();
					LocalConstant.getInstance(RuleAirConditioningActivity.this).setLastAriconTempreture(0, remoter_key_id);
					LocalConstant.getInstance(getApplicationContext()).setLastAriconTempretureInfo("", remoter_key_id+"rule");
				}else {
					// Programmatic toggles from displayRulePower also arrive here, so this branch
					// runs during startup as well as on user taps.
					if(isChecked){
						textOn();
						rule_status.setPower(AIRCON_MANUAL_POWER_ON_KEY);
						String ruleInfo = "{ruleTemp:"+rule_status.getTemperature()+",ruleMode:"+rule_status.getModel()+",rulePower:"+rule_status.getPower()+",ruleOthers:"+rule_status.getOthers()+",ruleWindlespeed:"+rule_status.getWindlespeed()+"}";
						LocalConstant.getInstance(getApplicationContext()).setLastAriconTempretureInfo(ruleInfo, remoter_key_id+"rule");
						LocalConstant.getInstance(getApplicationContext()).setLastRemoteStatus("on", remoter_key_id+"status");
					} else {
                        textOff();
						LocalConstant.getInstance(RuleAirConditioningActivity.this).setLastAriconTempreture(0, remoter_key_id);
						LocalConstant.getInstance(getApplicationContext()).setLastAriconTempretureInfo("", remoter_key_id+"rule");
                        rule_status.setPower(AIRCON_MANUAL_POWER_OFF_KEY);
                        LocalConstant.getInstance(getApplicationContext()).setLastRemoteStatus("off", remoter_key_id+"status");
					}
					// Both power branches end here, so each accepted toggle saves and sends unless
					// isFirstRun absorbs it.
					runruleCode();
				}
			}
		});
        
        // This looks up the same remote as user_remoter; its remote id is the key of the saved
        // rule row.
        RemoterDBHelp help = RemoterDBHelp.getHelp(getApplicationContext());
        Remoter userRemoter = help.getRemoterWithID(remoter_key_id);
        
        // A concrete temperature in the extras (not empty and not the "-" that the switch button
        // sends when power is off) means the state comes from the extras. Any empty fan speed or
        // other falls back to the first supported item. An empty mode is chosen from the room
        // reading.
        if(!TextUtils.isEmpty(ruleTemp) && !"-".equals(ruleTemp)){
        	rule_status = new RuleAirStatus();
        	if(TextUtils.isEmpty(ruleWindlespeed)){
        		if(windleList.size()>0){
            		rule_status.setWindlespeed(windleList.get(0)._model);
            	}
        	}else{
        		rule_status.setWindlespeed(ruleWindlespeed);
        	}
        	
        	if(TextUtils.isEmpty(ruleOthers)){
        		if(moreList.size()>0){
            		rule_status.setOthers(moreList.get(0)._model);
            	}
        	}else {
        		rule_status.setOthers(ruleOthers);
			}
        	
        	if(TextUtils.isEmpty(ruleMode)){
        		// The eco temperature is raised to at least 16, then compared with the device's
        		// refined reading. Eco 14 gives a threshold of 16, so a reading of 12 chooses heat
        		// and a reading of 20 chooses cold.
        		int eco_t = SDtemperatureManager.getManager(getApplicationContext()).getEcoTemperature();
            	int t = eco_t<16?16:eco_t;
            	if(AIBLEService.instance.getRefinedTemperature() <  t){
            		rule_status.setModel(AIRCON_MANUAL_MODE_HEAT_KEY);
            	} else {
            		rule_status.setModel(AIRCON_MANUAL_MODE_COLD_KEY);
            	}
        	}else{
        		rule_status.setModel(ruleMode);
        	}
        	
        	rule_status.setPower(rulePower);
        	rule_status.setTemperature(ruleTemp);
        	rule_status.setRemoter_id(userRemoter.getRemoter_id()+"");
        	
        }else {
        	// Otherwise the saved rule row for this remote is loaded; it is null if none was
        	// stored.
        	rule_status = RuleAirStatusDBHelp.getDBHelp(getApplicationContext()).getRuleStatusByRemoterID(userRemoter.getRemoter_id()+"");
		}
        
        // No rule yet: build defaults with power off, the clamped eco temperature, heat or cold by
        // the same comparison, and the first fan and direction items. The defaults are saved at
        // once, so later visits take the database path.
        if(rule_status == null){
        	Logger.t("sander").d("走这里是第一次进入rule_air");
        	int eco_t = SDtemperatureManager.getManager(getApplicationContext()).getEcoTemperature();
        	if (eco_t < 16) {
        		eco_t = 16;
			}
        	currentSelectedTemperature = eco_t+"";
        	rule_status = new RuleAirStatus();
        	rule_status.setTemperature(eco_t+"");
        	rule_status.setPower(AIRCON_MANUAL_POWER_OFF_KEY);
        	if(AIBLEService.instance.getRefinedTemperature() <  eco_t){
        		rule_status.setModel(AIRCON_MANUAL_MODE_HEAT_KEY);
        	} else {
        		rule_status.setModel(AIRCON_MANUAL_MODE_COLD_KEY);
        	}
        	
        	if(windleList.size()>0){
        		rule_status.setWindlespeed(windleList.get(0)._model);
        	}
        	if(moreList.size()>0){
        		rule_status.setOthers(moreList.get(0)._model);
        	}
        	
        	rule_status.setRemoter_id(userRemoter.getRemoter_id()+"");
        	RuleAirStatusDBHelp.getDBHelp(getApplicationContext()).updateRuleStatus(rule_status);
        }else {
        	 Logger.t("sander").d("已经获取到rule");
        	 currentSelectedTemperature  = rule_status.getTemperature();
        }
        
        // Drawing the rule may toggle the power switch, which runs its listener; isFirstRun keeps
        // that toggle from sending a code.
        displayRuleAirStatus(rule_status);
        setuphandle();
        
        // Opens the mode tab. The flags were reset to false above, so the mode grid is shown and
        // the other two tabs are drawn unhighlighted.
        onSelectmodel(0);
    }
	
	
	private void textOff() {
		text_off.setVisibility(View.VISIBLE);
		text_on.setVisibility(View.GONE);
	}

	private void textOn() {
		text_off.setVisibility(View.GONE);
		text_on.setVisibility(View.VISIBLE);
	}
	
	/**
	 * mHandler must already exist here; it is created by setuphandle at the end of initView.
	 */
	public void buildRemotersDialog(){
		 remotersDialog = new RemotersDialog(this, mHandler);
	 }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Clears and redraws the two tabs that are not currentIndex; any index other than 0, 1 or 2
	 * changes nothing.
	 */
	public void changeOtherSelectedModel(int currentIndex){
		switch (currentIndex) {
		case 0:
			isSelectedWindelVocity = false;
			selectedAirWindleVocity();
            isSelectedMore = false;
            selectedAirMore();
			break;
		case 1:
			isSelectedModel = false;
			selectedAirModel();
			isSelectedMore = false;
            selectedAirMore();
			break;

		case 2:
			isSelectedModel = false;
			selectedAirModel();
			isSelectedWindelVocity = false;
            selectedAirWindleVocity();
            break;
		default:
			break;
		}
	}
	
	/**
	 * The icon is looked up by resource name: the "_light" variant with green text when the tab is
	 * selected, the plain one with white text otherwise. The same pattern is used for the two
	 * methods below.
	 */
	public void selectedAirModel(){
		if(isSelectedModel){
			modelImageView.setImageResource(AppTool.getResId("rule_air_model_light", getApplicationContext()));
			modelTextView.setTextColor(Color.rgb(66,213,146));
		} else {
			modelImageView.setImageResource(AppTool.getResId("rule_air_model", getApplicationContext()));
			modelTextView.setTextColor(Color.rgb(255,255,255));
		}
	}
	
	public void selectedAirWindleVocity(){
		if(isSelectedWindelVocity){
			windevocityImageView.setImageResource(AppTool.getResId("rule_air_windvelocity_light", getApplicationContext()));
			windevocityTextView.setTextColor(Color.rgb(66,213,146));
		} else {
			windevocityImageView.setImageResource(AppTool.getResId("rule_air_windvelocity", getApplicationContext()));
			windevocityTextView.setTextColor(Color.rgb(255,255,255));
		}
	}
	
	public void selectedAirMore(){
		if (isSelectedMore) {
			moreImageView.setImageResource(AppTool.getResId("rule_air_more_light", getApplicationContext()));
			moreTextView.setTextColor(Color.rgb(66,213,146));
		} else {
			moreImageView.setImageResource(AppTool.getResId("rule_air_more", getApplicationContext()));
			moreTextView.setTextColor(Color.rgb(255,255,255));
		}
	}
	
	/**
	 * The panel is switched only when the tab was not already selected, so tapping the active tab
	 * just redraws the highlights; indexes other than 0–2 are ignored.
	 */
	public void onSelectmodel(int currentIndex){
		if (currentIndex == 0) {
			//0代表model
			if (!isSelectedModel) {
                isSelectedModel = true;
                onSelectedAirModelToDone(currentIndex);
            }
			selectedAirModel();
			changeOtherSelectedModel(currentIndex);
		}else if(currentIndex == 1){
			//1代表风速
			if (!isSelectedWindelVocity) {
				isSelectedWindelVocity = true;
                onSelectedAirModelToDone(currentIndex);
            }
			selectedAirWindleVocity();
            changeOtherSelectedModel(currentIndex);
		}else if(currentIndex == 2){
			//2代表more
			if (!isSelectedMore) {
                isSelectedMore = true;
                onSelectedAirModelToDone(currentIndex);
            }
			selectedAirMore();
            changeOtherSelectedModel(currentIndex);
		}
	}
	
	/**
	 * Shows exactly one of the three panels for index 0, 1 or 2 and leaves all three as they are
	 * for any other value.
	 */
	public void onSelectedAirModelToDone(int currentIndex){
		switch (currentIndex) {
		case 0:
			gridView.setVisibility(View.VISIBLE);
			windleVocityGridView.setVisibility(View.GONE);
			moreListView.setVisibility(View.GONE);
			break;
		case 1:
			gridView.setVisibility(View.GONE);
			windleVocityGridView.setVisibility(View.VISIBLE);
			moreListView.setVisibility(View.GONE);
			break;

		case 2:
			gridView.setVisibility(View.GONE);
			windleVocityGridView.setVisibility(View.GONE);
			moreListView.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Single selection: only the item at index is marked, so an index outside the list clears
	 * every mark. The adapter is then told to redraw. The two methods below do the same for the
	 * wind and direction lists.
	 */
	public void onSelected(int index){
		for (int i = 0; i < modelList.size(); i++) {
			ModelObject modelObj = modelList.get(i);
			if (i == index) {
				modelObj.isSelected = true;
			}else {
				modelObj.isSelected = false;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	public void onSelectedForWindle(int index){
		for (int i = 0; i < windleList.size(); i++) {
			WindleObject modelObj = windleList.get(i);
			if(i == index){
				modelObj.isSelected = true;
			}else{
				modelObj.isSelected = false;
			}
		}
		windleAdapter.notifyDataSetChanged();
	}
	
	public void onSelectedForOthers(int index){
		for (int i = 0; i < moreList.size(); i++) {
			MoreObject modelObj = moreList.get(i);
			if(i == index){
				modelObj.isHook = true;
			}else{
				modelObj.isHook = false;
			}
		}
		moreAdapter.notifyDataSetChanged();
	}
	
	
	
	/**
	 * Created when the activity is constructed, so it runs on the main thread; the redraws happen
	 * in a later message, after the click handler that posted it has returned.
	 */
	Handler rule_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == display_aircon_Manual){
				displayRuleAirStatus(rule_status);
			}else if(msg.what == display_aircon_Status){
				// Status redraws only the selections and the summary line; the wheel and the power
				// switch are not touched.
				String model = rule_status.getModel();
				String wind = rule_status.getWindlespeed();
				String other = rule_status.getOthers();
				
				ModelObject modelObj = displayRuleModel(model);
				WindleObject winObj = displayRuleWindle(wind);
				MoreObject moreObj = displayRuleOthers(other);
				
				displayRuleAirInfo(modelObj, winObj, moreObj);
			}
		}
	};
	
	/**
	 * Redraws every part of the rule in a fixed order; displayRulePower can fire the switch
	 * listener, so it must come after the temperature is set.
	 */
	public void displayRuleAirStatus(RuleAirStatus rule){
		String temperature = rule.getTemperature();
		String power = rule.getPower();
		String model = rule.getModel();
		String wind = rule.getWindlespeed();
		String other = rule.getOthers();
		displayRuleTemperature(temperature);
		displayRuleCurrentTemperature();
		displayRulePower(power);
		
		ModelObject modelObj = displayRuleModel(model);
		WindleObject winObj = displayRuleWindle(wind);
		MoreObject moreObj = displayRuleOthers(other);
		
		displayRuleAirInfo(modelObj, winObj, moreObj);
	}
	
	/**
	 * Shows currentSelectedTemperature and not the rule's own temperature, so callers must set
	 * that field first.
	 */
	public void displayRuleCurrentTemperature(){
		String temStr = getTemperatureWithtemModel(currentSelectedTemperature);
        Logger.t("sander").d("currentTemperature " + temStr);
        temperatureTextView.setText(temStr);
	}
	
	/**
	 * Joins the texts of the matched parts with "/" and skips null parts: mode text A, wind text B
	 * and no matching other give "A/B", and three nulls leave the label empty.
	 */
	public void displayRuleAirInfo(ModelObject modelObj, WindleObject winObj, MoreObject moreObj){
		String everyInfo = "";
		if (modelObj != null) {
			 String modelMsg = modelObj.action_info_text;
			 everyInfo = modelMsg;
		}
		if (winObj != null) {
			String winMsg = winObj.showText;
			
			if (!everyInfo.equals("")) {
				everyInfo = everyInfo + "/";
			}
			everyInfo = everyInfo + winMsg;
		}
		if (moreObj != null) {
			String moreMsg = moreObj.name;
			if (!everyInfo.equals("")) {
				everyInfo = everyInfo + "/";
			}
			everyInfo = everyInfo + moreMsg;
		}
		rule_air_info_textView.setText(everyInfo);
	}
	
	/**
	 * Moves the wheel to the matching Celsius entry. A temperature not in the list, such as "31"
	 * when the list ends at "30", selects index 0 instead.
	 */
	public void displayRuleTemperature(String temperature){
		int index = -1;
		for (int i = 0; i < air_num_list.size(); i++) {
			String tem = air_num_list.get(i);
			if (tem.equals(temperature)) {
				index = i;
				break;
			}
		}
		Logger.t("sander").d("display temperature " + temperature + " index = " + index);
		if(index>=0)
		{
			selected_air_view.selectIndex(index);
		} else {
			selected_air_view.selectIndex(0);
		}
	}
	
	/**
	 * Finds the mode by key, marks it selected as a side effect and returns it; an unknown or null
	 * key returns null and leaves the current marks unchanged. The wind and others lookups below
	 * follow the same pattern.
	 */
	public ModelObject displayRuleModel(String model){
		int index = -1;
		for (int i = 0; i < modelList.size(); i++) {
			ModelObject modelObj = modelList.get(i);
			if (modelObj.modelaction.equals(model)) {
				index = i;
				break;
			}
		}
		Logger.t("sander").d("display model " + model + " index = " + index);
		if (index>=0) {
			onSelected(index);
			return modelList.get(index);
		}
		return null;
	}
	
	public WindleObject displayRuleWindle(String wins){
		int index = -1;
		for (int i = 0; i < windleList.size(); i++) {
			WindleObject winObj = windleList.get(i);
			if (winObj._model.equals(wins)) {
				index = i;
				break;
			}
		}
		Logger.t("sander").d("display windle " + wins + " index = " + index);
		if (index>=0) {
			onSelectedForWindle(index);
			return windleList.get(index);
		}
		return null;
	}
	
	public MoreObject displayRuleOthers(String others){
		int i = -1;
		for (int j = 0; j < moreList.size(); j++) {
			MoreObject winObj = moreList.get(j);
			if (winObj._model.equals(others)) {
				i = j;
				break;
			}
		}
		Logger.t("sander").d("display other " + others + " index = " + i);
		if (i>=0) {
			onSelectedForOthers(i);
			return moreList.get(i);
		}
		return null;
	}
	/**
	 * True until the first power sync or the first runruleCode call, whichever clears it first;
	 * while true, runruleCode sends nothing.
	 */
	private boolean isFirstRun = true;
	/**
	 * toggle() runs the switch listener, which calls runruleCode and uses up isFirstRun. When no
	 * toggle is needed the flag is cleared here instead. A power value other than "on" or "off"
	 * leaves both the switch and the flag unchanged.
	 */
	public void displayRulePower(String power){
		boolean status = power_switch.isChecked();
		if (power.equals(AIRCON_MANUAL_POWER_ON_KEY)) {
				if(status == false){
					//开
					power_switch.toggle();
				}else {
					isFirstRun = false;
				}
				
		}else if(power.equals(AIRCON_MANUAL_POWER_OFF_KEY)){
			if(status == true){
				//关
				Logger.t("sander").d("power status = " + status);
				power_switch.toggle();
			}else{
				isFirstRun = false;
			}
		}
	}
	
	
	/**
	 * Apart from the one call that clears isFirstRun, every call saves rule_status and sends the
	 * IR code built from the rule, the remote's ids, its ir_header and its JSON data, unless the
	 * service reports the blacklist state.
	 */
	public void runruleCode(){
		if(isFirstRun){
			isFirstRun = false;
		}else{
			if(isBlack() == false){
				RuleAirStatusDBHelp.getDBHelp(getApplicationContext()).updateRuleStatus(rule_status);
				RemoteCodeSendManager.sendRuleAirconIrCode(rule_status, user_remoter.getUser_remoter_id(), user_remoter.getRemoter_id(), remoterRule.ir_header, remoterRule.data, null);
			}
		}
	}
	
	/**
	 * Shows the blacklist tip on the main view and returns true when the service reports it; a
	 * null service instance counts as not blacklisted.
	 */
	private boolean isBlack(){
		if(AIBLEService.instance != null && AIBLEService.instance.getBlack()){
			show_blacklist_tip_dialog(parent);
			return true;
		}
		return false;
	}
	
	/**
	 * Power values stored in rule_status and compared in displayRulePower.
	 */
	private String AIRCON_MANUAL_POWER_ON_KEY = "on";
	private String AIRCON_MANUAL_POWER_OFF_KEY = "off";

	/**
	 * Mode keys looked up inside the "md" group; their order in initData sets the order of the
	 * mode grid.
	 */
	private String AIRCON_MANUAL_MODE_COLD_KEY = "cold";
	private String AIRCON_MANUAL_MODE_DRY_KEY = "dry";
	private String AIRCON_MANUAL_MODE_FAN_KEY = "fan";
	private String AIRCON_MANUAL_MODE_HEAT_KEY = "heat";

	private String AIRCON_MANUAL_WIND_AUTO_KEY  = "autowd";
	private String AIRCON_MANUAL_WIND_AUTO_1_KEY  = "autowd1";
	private String AIRCON_MANUAL_WIND_AUTO_2_KEY  = "autowd2";
	private String AIRCON_MANUAL_WIND_AUTO_3_KEY  = "autowd3";
	private String AIRCON_MANUAL_WIND_MANUAL_1_KEY  = "wd1";
	private String AIRCON_MANUAL_WIND_MANUAL_2_KEY  = "wd2";
	private String AIRCON_MANUAL_WIND_MANUAL_3_KEY  = "wd3";
	private String AIRCON_MANUAL_WIND_MANUAL_4_KEY  = "wd4";
	/**
	 * Fan-speed keys looked up inside the "ws" group.
	 */
	private String AIRCON_MANUAL_WS_AUTO_KEY = "autows";
	private String AIRCON_MANUAL_WS_1_KEY  = "ws1";
	private String AIRCON_MANUAL_WS_2_KEY = "ws2";
	private String AIRCON_MANUAL_WS_3_KEY = "ws3";
	/**
	 * Group names of the top-level objects in the remote's JSON data.
	 */
	private String AIRCON_MANUAL_POWER_GROUP_KEY = "pw";
	private String AIRCON_MANUAL_MODE_GROUP_KEY = "md";
	private String AIRCON_MANUAL_WINDDIRECT_GROUP_KEY = "wd";
	private String AIRCON_MANUAL_WINDSPE_GROUP_KEY = "ws";
	private String AIRCON_MANUAL_TEMPERATURE_GROUP_KEY = "tp";

	/**
	 * The key lists fix the display order, so the panels follow these lists whatever the order in
	 * the JSON. Only keys present in the remote's data become items.
	 */
	public void initData(){
		List<String> modeKeyList = new ArrayList<String>();
		modeKeyList.add(AIRCON_MANUAL_MODE_HEAT_KEY);
		modeKeyList.add(AIRCON_MANUAL_MODE_COLD_KEY);
		modeKeyList.add(AIRCON_MANUAL_MODE_DRY_KEY);
		modeKeyList.add(AIRCON_MANUAL_MODE_FAN_KEY);

		List<String> winspeList = new ArrayList<String>();
		winspeList.add(AIRCON_MANUAL_WS_AUTO_KEY);
		winspeList.add(AIRCON_MANUAL_WS_1_KEY);
		winspeList.add(AIRCON_MANUAL_WS_2_KEY);
		winspeList.add(AIRCON_MANUAL_WS_3_KEY);

		List<String> itemlist = new ArrayList<String>();
		itemlist.add(AIRCON_MANUAL_WIND_AUTO_KEY);
		itemlist.add(AIRCON_MANUAL_WIND_AUTO_1_KEY);
		itemlist.add(AIRCON_MANUAL_WIND_AUTO_2_KEY);
		itemlist.add(AIRCON_MANUAL_WIND_AUTO_3_KEY);
		itemlist.add(AIRCON_MANUAL_WIND_MANUAL_1_KEY);
		itemlist.add(AIRCON_MANUAL_WIND_MANUAL_2_KEY);
		itemlist.add(AIRCON_MANUAL_WIND_MANUAL_3_KEY);
		itemlist.add(AIRCON_MANUAL_WIND_MANUAL_4_KEY);
		
	   // This is the first value of the displayed temperature; initView replaces it with the
	   // rule's temperature.
	   if(AIBLEService.instance!=null) {
            currentSelectedTemperature = AIBLEService.instance.getRefinedTemperature()+"";
        }
       
		remoter_key_id = getIntent().getStringExtra("remoter_id");
		userRemoteId = getIntent().getStringExtra("userRemoteId");
		Log.e("sam","userRemoteId: "+userRemoteId);
		ruleTemp = getIntent().getStringExtra("ruleTemp");
		ruleMode = getIntent().getStringExtra("ruleMode");
		rulePower = getIntent().getStringExtra("rulePower");
		ruleOthers = getIntent().getStringExtra("ruleOthers");
		ruleWindlespeed = getIntent().getStringExtra("ruleWindlespeed");
		
		// The remote must exist in the database; its ir_header and converted JSON data are kept in
		// remoterRule for sending codes.
		user_remoter = RemoterDBHelp.getHelp(getApplicationContext()).getRemoterWithID(remoter_key_id);
		remoterRule = new RemoteRuleModelObject();
		remoterRule.ir_header = user_remoter.getIr_header();
		remoterRule.data = JsUtils.getAirJsonFrom(user_remoter.getData());
		Logger.t("sander").d(remoterRule.data);
		
		air_num_list = new ArrayList<String>();
		List<Integer> temList = new ArrayList<Integer>();
		// The candidate temperatures are 16 to 30 inclusive. A "tp" group with keys "16", "18" and
		// "30" gives air_num_list ["16", "18", "30"].
		for (int i = 16; i <= 30; i++) {
			temList.add(i);
		}
		
		modelList = new ArrayList<ModelObject>();
		windleList = new ArrayList<WindleObject>();
		moreList = new ArrayList<MoreObject>();
		
		// Any parse failure is only printed, which leaves the lists filled up to the failing group
		// and the later groups empty.
		try {
			JSONObject ob = new JSONObject(remoterRule.data);
			if (ob.has(AIRCON_MANUAL_MODE_GROUP_KEY)) {
				JSONObject modelObj = ob.getJSONObject(AIRCON_MANUAL_MODE_GROUP_KEY);
				for (int i = 0; i < modeKeyList.size(); i++) {
					String model = modeKeyList.get(i);
					if (modelObj.has(model)) {
						insertCodeModel(model);
					}
				}
			}
			
			if (ob.has(AIRCON_MANUAL_WINDSPE_GROUP_KEY)) {
				JSONObject windleObj = ob.getJSONObject(AIRCON_MANUAL_WINDSPE_GROUP_KEY);
				for (int i = 0; i < winspeList.size(); i++) {
					String model = winspeList.get(i);
					if (windleObj.has(model)) {
						insertCodeWindsp(model);
					}
				}
			}
			
			// The "wd" group feeds moreList, so the "more" panel lists wind-direction items.
			if (ob.has(AIRCON_MANUAL_WINDDIRECT_GROUP_KEY)) {
				JSONObject moreObj = ob.getJSONObject(AIRCON_MANUAL_WINDDIRECT_GROUP_KEY);
				for (int i = 0; i < itemlist.size(); i++) {
					String model = itemlist.get(i);
					if (moreObj.has(model)) {
						insertCodeMore(model);
					}
				}
			}
			
			if (ob.has(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY)) {
				JSONObject temObj = ob.getJSONObject(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY);
				for (int i = 0; i < temList.size(); i++) {
					int tem = temList.get(i);
					if (temObj.has(""+tem)) {
						air_num_list.add(""+tem);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		for (int i = 0; i < modelList.size(); i++) {
			ModelObject obj = modelList.get(i);
			Logger.t("sander").d("model -> " + obj.action_info_text);
		}
		
		for (int i = 0; i < windleList.size(); i++) {
			WindleObject obj = windleList.get(i);
			Logger.t("sander").d("windle -> " + obj._model);
		}
		
		for (int i = 0; i < moreList.size(); i++) {
			MoreObject obj = moreList.get(i);
			Logger.t("sander").d("more -> " + obj.name);
		}
		
		for (int i = 0; i < air_num_list.size(); i++) {
			String obj = air_num_list.get(i);
			Logger.t("sander").d("air -> " + obj);
		}
	}
	
	/**
	 * Appends a mode item only if no item with the same key exists, so duplicate keys are dropped;
	 * the empty-list branch just skips the search. insertCodeMore and insertCodeWindsp do the same
	 * for their lists.
	 */
	public void insertCodeModel(String model){
		if(modelList.size() != 0){
			int index = -1;
			for (int i = 0; i < modelList.size(); i++) {
				ModelObject modelObj = modelList.get(i);
				if (modelObj.modelaction.equals(model)) {
					index = i;
					break;
				}
			}
			if(index<0){
				ModelObject modelObj = new ModelObject(this, model);
				modelList.add(modelObj);
			}
		}else{
			ModelObject modelObj = new ModelObject(this, model);
			modelList.add(modelObj);
		}
	}
	
	public void insertCodeMore(String more){
		if(moreList.size() != 0){
			int index = -1;
			for (int i = 0; i < moreList.size(); i++) {
				MoreObject moreObj = moreList.get(i);
				if (moreObj._model.equals(more)) {
					index = i;
					break;
				}
			}
			if(index<0){
				MoreObject modelObj = new MoreObject(this, more);
				moreList.add(modelObj);
			}
		}else{
			MoreObject modelObj = new MoreObject(this, more);
			moreList.add(modelObj);
		}
	}
	
	public void insertCodeWindsp(String winds){
		if(windleList.size() != 0){
			int index = -1;
			for (int i = 0; i < windleList.size(); i++) {
				WindleObject winObj = windleList.get(i);
				if (winObj._model.equals(winds)) {
					index = i;
					break;
				}
			}
			Logger.t("sander").d("windle index = " + index);
			if(index<0){
				WindleObject winObj = new WindleObject(this, winds);
				windleList.add(winObj);
			}
		}else{
			WindleObject winObj = new WindleObject(this, winds);
			windleList.add(winObj);
		}
	}

	
	@Override
	protected void onStart() {
		super.onStart();
	}

	
}
