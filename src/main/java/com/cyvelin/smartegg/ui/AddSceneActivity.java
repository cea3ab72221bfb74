/*
 * Lets the user build or edit a scene, which is an ordered set of remote keys. Keys are picked
 * from an expandable list of the user's remotes and collected in a key view. The scene is then
 * sent through an add or update API service and stored in the local database. Grid taps add a key
 * with a short flying animation. The key view, the circle animation view and the save and test
 * flows all report back through one Handler, whose message codes drive progress, one-time guides
 * and closing the screen. A scene id extra in the intent switches the screen into edit mode.
 */
package com.cyvelin.smartegg.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.adapter.KeyGridAdapter;
import com.cyvelin.smartegg.adapter.RemoterListAdapter;
import com.cyvelin.smartegg.add_scene.AddSceneApiService;
import com.cyvelin.smartegg.add_scene.AddSceneModelObject;
import com.cyvelin.smartegg.add_scene.AddSceneParamsModel;
import com.cyvelin.smartegg.add_scene.SceneItemParamsModel;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.dialog.SceneSaveDialog;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.update_scene.UpdateSceneApiService;
import com.cyvelin.smartegg.update_scene.UpdateSceneModelObject;
import com.cyvelin.smartegg.update_scene.UpdateSceneParamsModel;
import com.cyvelin.smartegg.utils.DisplayUtil;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.cyvelin.smartegg.utils.RuleRemoterCodeExcuter;
import com.cyvelin.smartegg.utils.SceneSendManager;
import com.cyvelin.smartegg.view.AddSceneView;
import com.cyvelin.smartegg.view.ProgressButton;
import com.cyvelin.smartegg.view.SceneKeyView;
import com.aicotech.aicoupdate.R;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

import java.util.ArrayList;
import java.util.List;

public class AddSceneActivity extends BaseActivity {

	/**
	 * Used three times: as the grid's column count, as the divisor for the grid's row count, and
	 * as the divisor for the square cell size.
	 */
	private final static int GRIDVIEW_COLUMN_NUMBER = 4;
	
	private LinearLayout ll_data;
	private RelativeLayout ll_main;
	private LayoutInflater myInflater;
	
	Handler mHandler;
	AddSceneView circleAnimation;
	ExpandableListView remoterList;
	View parent;
	PopupWindow confirmDialog;
	SceneKeyView sceneKeyView;
	/**
	 * Zero means a new scene. A positive value comes from the intent extra and makes saveOrUpdate
	 * send an update instead of an add.
	 */
	long scene_id = 0;
	public int screenHeight;
	public int screenWidth;
	public int statusBarHeight;
	public List<Bitmap> bitmaps = new ArrayList<>();
	private final static int MESSAGE_WHAT_ID_TEST_SCENE = 6;
	private RemoterListAdapter remoterListAdapter;
	List<Remoter> remoters;
	PopupWindow showHelpDialog;
	private FrameLayout ll;
	/**
	 * Screen points of the first and second keys in the key view. They are refreshed by message
	 * 2017 right before showHelp reads them to place the guide arrows and images.
	 */
	float[] firstPosition;
	float[] secondPosition;
	SceneSaveDialog saveDialog;
	private KeyGridAdapter keyGridAdapter;
	private ViewGroup parientView;
	private ProgressButton btn_test;
	/**
	 * Index of the single expanded remote group, or -1 when every group is collapsed.
	 */
	private int mCurrentPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_scene);
		setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(44,48,66));
		
		// Screen size and status bar height are read once here and kept in public fields.
		DisplayMetrics metric = new DisplayMetrics();//定义一个DisplayMetrics 对象
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		statusBarHeight = getStatusBarHeight();
		screenHeight = metric.heightPixels;
		screenWidth = metric.widthPixels;
		myInflater = LayoutInflater.from(this);
		// A full-size help container is built in code and added to the scene_helpcontent frame. It
		// starts hidden (GONE).
		ll_main = new RelativeLayout(this);
		ll_main.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ll_data = new LinearLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ll_data.setBackgroundColor(Color.rgb(246, 246, 246));
		ll_data.setOrientation(LinearLayout.VERTICAL);
		
		ll_main.addView(ll_data, params);
		
		ll = (FrameLayout) findViewById(R.id.scene_helpcontent);
		ll.addView(ll_main);
		ll.setVisibility(View.GONE);
		initView();
	}
	
	void initView(){
		circleAnimation = (AddSceneView) findViewById(R.id.circle_animation);
		
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		ImageView iv_back = (ImageView) findViewById(R.id.addscene_back);
		iv_back.setColorFilter(getResources().getColor(R.color.white));
		layout_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setResult(RESULT_OK, getIntent());
                finish(); 
            }
        });
		// Null removes the default expand arrow from the group rows.
		remoterList = (ExpandableListView) findViewById(R.id.remoter_list);
		remoterList.setGroupIndicator(null);

		// Loads every remote of the current user from the local database. The adapter is given
		// this list once, so remotes added later do not appear until the screen is recreated.
		remoters = RemoterDBHelp.getHelp(getApplicationContext()).getRemoterList(""+RunConstant.user_id);			
		remoterListAdapter = new RemoterListAdapter(this,this, remoters);
		remoterList.setAdapter(remoterListAdapter);
		// Keeps at most one group open, like an accordion. Tapping the open group closes it, and
		// tapping another group closes the old one and opens the new one. Returning true in every
		// branch consumes the click, so the list's own toggle never runs on top of this.
		remoterList.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if (mCurrentPosition == -1) {
					remoterList.expandGroup(groupPosition);
					mCurrentPosition = groupPosition;
					remoterList.setSelectedGroup(groupPosition);
				} else {
					if (mCurrentPosition == groupPosition) {
						remoterList.collapseGroup(mCurrentPosition);
						mCurrentPosition = -1;
						return true;
					}
					remoterList.collapseGroup(mCurrentPosition);
					remoterList.expandGroup(groupPosition);
					remoterList.setSelectedGroup(groupPosition);
					mCurrentPosition = groupPosition;
				}
				return true;
			}
		});
		sceneKeyView = (SceneKeyView) findViewById(R.id.sceneKeyView);

		parent = findViewById(R.id.main);

		saveDialog = new SceneSaveDialog(getApplicationContext(), mHandler);
		saveDialog.setTitle(AddSceneActivity.this, R.string.KeyNamedScene, R.string.KeyNameTheScene);
		saveDialog.setSelectedColor(3.0F);
		// Save closes the dialog first and then starts the network save with the name, color and
		// icon the dialog holds.
		saveDialog.setSaveListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (saveDialog != null) {
					saveDialog.dismiss();
				}
				saveOrUpdate();
			}
		});

		// Message codes: 1 and 4 are add and update success, which refresh the scene list and
		// close the screen. 2 and 5 are a non-zero server rescode, and 3 is a network failure; all
		// three only hide the progress indicator. The codes this class does not post itself act
		// only on the views or the progress indicator.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 8: {
					sceneKeyView.invalidate();
				}
					break;

				case 3: {
					dismissProgress();
				}
					break;

				case 2: {
					dismissProgress();
				}
					break;

				case 1: {
					dismissProgress();
					SceneListFragment.instance.refresh();
					setResult(RESULT_OK, getIntent());
					finish();
				}
					break;

				// 更新场景

				case 4: {
					dismissProgress();
					SceneListFragment.instance.refresh();
					finish();
				}
					break;

				case 5: {
					dismissProgress();
				}
					break;

				case 7: {
					dismissProgress();
					sceneKeyView.clear();
				}
					break;

				case 9: {
					showProgress();
				}
					break;

				// Runs the stored code of the remote in msg.obj at key index msg.arg1. Any
				// exception is swallowed so a bad key cannot end the handler.
				case 10: {
					try {
						int index = msg.arg1;
						Remoter remoter = (Remoter) msg.obj;

						RuleRemoterCodeExcuter.getInstance().excute(
								getApplicationContext(), remoter, index);
					} catch (Exception e) {

					}

				}
					break;

				// Testing is refused while the BLE service reports the blacklist flag. An empty
				// scene does nothing, so the button animation only runs while keys are actually
				// being played.
				case MESSAGE_WHAT_ID_TEST_SCENE:
					if(isBlack()){
						return;
					}
					if (!sceneKeyView.isEmpty()) {
						sceneKeyView.test();
						btn_test.setAnimation(sceneKeyView.getTotalTime());
					}
					
					break;
				// Sent after a key is added and when an existing scene is loaded. It picks at most
				// one first-time guide. With one key it shows guide 3 until that flag is set. With
				// two or more keys it shows the full guide 4 if neither flag is set (and sets
				// both), or only guide 6 if just the scene flag is unset.
				case 2017://添加按键
					
					if(sceneKeyView.getData().size()==1)
					{
						firstPosition = sceneKeyView.getFirstPosition();
						//第一次添加场景中的第一个按键
						if( LocalConstant.getInstance(AddSceneActivity.this).getIsAddFirstSceneKey()==0) {						
							showHelp(3);	
							LocalConstant.getInstance(AddSceneActivity.this).setIsAddFirstSceneKey(1);
						}
											
					}
					else if(sceneKeyView.getData().size()>=2)
					{
						firstPosition = sceneKeyView.getFirstPosition();
						secondPosition = sceneKeyView.getSecondPosition();
						//添加场景中的两个按键
						if(LocalConstant.getInstance(AddSceneActivity.this).getIsFirstAddScene()==0
								&&LocalConstant.getInstance(AddSceneActivity.this).getIsAddFirstSceneKey()==0) {
							showHelp(4);
							LocalConstant.getInstance(AddSceneActivity.this).setIsFirstAddScene(1);
							LocalConstant.getInstance(AddSceneActivity.this).setIsAddFirstSceneKey(1);
						}
						else if(LocalConstant.getInstance(AddSceneActivity.this).getIsFirstAddScene()==0){
							showHelp(6);
							LocalConstant.getInstance(AddSceneActivity.this).setIsFirstAddScene(1);
						}
					}
					break;
				case 2018:
					circleAnimation.setVisibility(View.GONE);
					break;
				case 2019:
					// Posted 180 ms after a grid tap, which is after the 100 ms animation and the
					// delayed add.
					sceneKeyView.judgeMove();
						break;
				case 2020:
					circleAnimation.invalidate();
						break;
				
				};

			}
		};

		sceneKeyView.setHandler(mHandler);
		circleAnimation.setHandler(mHandler);

		// An empty key view gets a short message instead of the save dialog, so saveOrUpdate is
		// normally reached with at least one key.
		setSave(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sceneKeyView.isEmpty()) {
					showMessageShort(R.string.Key_EditScene_NoKeyAdded);
				} else {
					saveDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				}
			}
		});

		// The extra is a string, so Long.parseLong throws if it is not numeric. The loaded scene
		// also fills the save dialog's name, color and icon, so saving an edit keeps them unless
		// the user changes them.
		if (getIntent().hasExtra("scene_id")) {
			scene_id = Long.parseLong(getIntent().getStringExtra("scene_id"));
			Scene scene = ScenceDBHelp.getHelp(getApplicationContext())
					.getSceneWithSceneID("" + scene_id);
			sceneKeyView.setData(scene);
			saveDialog.setName(scene.getName());
			saveDialog.setSelectedColor(scene.getColor());
			saveDialog.setIcon(scene.getIcon());
			// Both branches post the same message, so loaded scenes with one or more keys also go
			// through the guide logic in case 2017. An empty scene posts nothing.
			if (sceneKeyView.getData().size() == 1) {
				Message msg = mHandler.obtainMessage();
				msg.what = 2017;
				mHandler.sendMessage(msg);
			}

			else if (sceneKeyView.getData().size() >= 2) {
				Message msg = mHandler.obtainMessage();
				msg.what = 2017;
				mHandler.sendMessage(msg);
			}
		}

		btn_test = (ProgressButton) findViewById(R.id.btn_test);
		btn_test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mHandler.sendEmptyMessage(MESSAGE_WHAT_ID_TEST_SCENE);
			}
		});
	}

	//判断是否在黑名单
	private boolean isBlack(){
		if(AIBLEService.instance!=null && AIBLEService.instance.getBlack()==true){
			show_blacklist_tip_dialog(parent);
			return true;
		}
		return false;
	}
    
	/**
	 * Edit mode (scene_id > 0) reloads the stored scene, overwrites its fields and sends an
	 * update. Otherwise it builds a new Scene for the current user and sends an add. In both paths
	 * the items are appended one by one and addSceneItemFinish is called after the loop, before
	 * Send. View work is routed through runOnUiThread or mHandler.
	 */
	public void saveOrUpdate() {

		if (sceneKeyView.isEmpty()) {
			return;
		}

		// scene edit
		if (scene_id > 0) {
			
			// The database copy is reused, so fields not touched here keep their stored values
			// when updateScene writes it back.
			final Scene scene = ScenceDBHelp.getHelp(getApplicationContext())
					.getSceneWithSceneID("" + scene_id);
			scene.setName(saveDialog.getName());
			scene.setColor(saveDialog.getColor());
			scene.setIcon(saveDialog.getIcon());
			scene.setContent(sceneKeyView.getJsonContent());

			List<SceneItemParamsModel> items = sceneKeyView.getData();
			UpdateSceneParamsModel params = new UpdateSceneParamsModel(RunConstant.user_id, LocalConstant.getInstance(AddSceneActivity.this).getToken(), ""+scene.getId(), scene.getName(), scene.getIcon(), ""+scene.getColor());
			for(SceneItemParamsModel item : items){
				params.addSceneitem(item);
			}
			params.addSceneItemFinish();
			
			showProgress();
			new UpdateSceneApiService(params).Send(new SDCallback() {
				@Override
				public void onFailure(Exception error) {
					mHandler.sendEmptyMessage(3);
					checkNetWork();
				}

				@Override
				public void onResponse(SDBaseModel result) {
					AddSceneActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// Error information in every response is handled on the UI thread. The
							// rescode check below then decides success separately.
							dealWithThingForHttpRequirErrorInfo(result);
						}
					});
					
					final UpdateSceneModelObject resultObject = (UpdateSceneModelObject) result;
					// Only rescode 0 stores the new revision and the server's updated_at as the
					// last modify time. It then saves the scene locally and sends it again to the
					// device, so the local copy changes only after the server accepts the edit.
					if (resultObject.getRescode() == 0) {
						LocalConstant.getInstance(getApplicationContext()).setRevision(((UpdateSceneModelObject) result).revision);
						scene.setLast_modify_time(Long.parseLong(resultObject.updated_at));
						ScenceDBHelp.getHelp(AddSceneActivity.this.getApplication())
								.updateScene(scene);

						SceneSendManager.getManager(getApplicationContext()).checkRelatedAirconCodes(scene);
						AddSceneActivity.this.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								SceneSendManager.getManager(getApplicationContext()).sendSceneAgainWithAllProcess(scene, null);
							}
						});
						
						mHandler.sendEmptyMessage(4);

					} else {
						mHandler.sendEmptyMessage(5);
					}
				}
			});
		} else {
			// The id is not known yet. It is set from user_scene_id in the response before the
			// scene is written to the database.
			final Scene scene = new Scene();
			scene.setColor(saveDialog.getColor());
			scene.setName(saveDialog.getName());
			scene.setIcon(saveDialog.getIcon());
			scene.setUser_id(Long.parseLong(RunConstant.user_id));
			scene.setContent(sceneKeyView.getJsonContent());
			List<SceneItemParamsModel> items = sceneKeyView.getData();
			AddSceneParamsModel params = new AddSceneParamsModel(RunConstant.user_id, LocalConstant.getInstance(AddSceneActivity.this).getToken(), scene.getName(), scene.getIcon(), ""+scene.getColor());
			for(SceneItemParamsModel item : items){
				params.addSceneItem(item);
			}
			params.addSceneItemFinish();
			
			showProgress();
			new AddSceneApiService(params).Send(new SDCallback() {

				@Override
				public void onFailure(Exception error) {
					mHandler.sendEmptyMessage(3);
					checkNetWork();
				}

				@Override
				public void onResponse(SDBaseModel result) {
					AddSceneActivity.this.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							dealWithThingForHttpRequirErrorInfo(result);
						}
					});
					final AddSceneModelObject resultObject = (AddSceneModelObject) result;
					if (resultObject.getRescode() == 0) {
						scene.setId(Long.parseLong(resultObject.user_scene_id));
						// The run scene id is looked up by the new server id and the user id, and
						// stored on the scene before addScene.
						long run_scene_id = ScenceDBHelp.getHelp(getApplicationContext()).getrunSceneID(""+scene.getId(), RunConstant.user_id);
						scene.setRun_scene_id(run_scene_id);
						scene.setLast_modify_time(Long.parseLong(resultObject.updated_at));
						ScenceDBHelp.getHelp(getApplicationContext()).addScene(
								scene);
						
						LocalConstant.getInstance(getApplicationContext()).setRevision(((AddSceneModelObject) result).revision);											

						SceneSendManager.getManager(getApplicationContext()).checkRelatedAirconCodes(scene);
						AddSceneActivity.this.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								SceneSendManager.getManager(getApplicationContext()).sendSceneAgainWithAllProcess(scene, null);
							}
						});
						
						// Code 1 also sets RESULT_OK before finishing, unlike code 4 on the update
						// path.
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				}
			});
		}
	}
	
	/**
	 * Builds a 4-column grid of the launchable keys for one remote. Codes with an empty key value
	 * are dropped unless the remote is an air conditioner remote. Every kept Code is tagged with
	 * user_remoter_id. The height fits all rows, so the grid does not scroll inside the list. The
	 * keyGridAdapter field is replaced on every call.
	 */
	public View buildGrid(final long user_remoter_id, final List<Code> codes_models, final float color) {
		GridView gv = new GridView(getApplicationContext());
		
		final List<Code> newCodes = new ArrayList<>();
		Remoter remoter = RemoterDBHelp.getHelp(AddSceneActivity.this).getWithUserRemoterId(""+user_remoter_id);
		RemoteHelper remoteHelper = new RemoteHelper(remoter).setContext(getApplicationContext());
		boolean isAir = remoteHelper.isAirRemoter();
		for(int i = 0; i < codes_models.size(); i++){
			Code model = codes_models.get(i);
			if(TextUtils.isEmpty(model.getKey_value()) && !isAir){
				continue;
			}	
			model.setUser_remoter_id(user_remoter_id);
			newCodes.add(model);
		}
		// i adds one row for a partly filled last row. For example, 9 keys give 9/4 = 2, plus 1,
		// plus 1 = 4 rows, while 8 keys give 3 rows. With a 1080 px wide screen the cell is 270
		// px, so 4 rows make the grid 1080 px tall.
		int i = 0;
    	if(newCodes.size() % GRIDVIEW_COLUMN_NUMBER>0){
    		i = 1;
    	}
    	// one extra row is always reserved below the keys
    	int row = newCodes.size() / GRIDVIEW_COLUMN_NUMBER + 1 + i;

		gv.setNumColumns(GRIDVIEW_COLUMN_NUMBER);
		keyGridAdapter = new KeyGridAdapter(AddSceneActivity.this, newCodes, null);
		gv.setAdapter(keyGridAdapter);
		
		int cell_size = (int) (DisplayUtil.getScreenWidth(getApplicationContext())/GRIDVIEW_COLUMN_NUMBER);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				cell_size * row);
		gv.setLayoutParams(params);
		
		gv.setOnItemClickListener(new LaunchKeyOnItemClickListener(newCodes, color));
		return gv;
	}

	/**
	 * Holds the filtered codes and the color of one grid, so a tap position maps to the same list
	 * the adapter shows.
	 */
	private class LaunchKeyOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		List<Code> newCodes;
		float color;
		private LaunchKeyOnItemClickListener(List<Code> newCodes, float color) {
			this.newCodes = newCodes;
			this.color = color;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, final View view,
				final int position, long arg3) {
			// Taps are ignored while a test run is playing.
			if (sceneKeyView.isTest()) {
				return;
			}
			// A scene holds at most 20 keys. The showing check keeps a second limit popup from
			// opening while one is shown.
			if (sceneKeyView.getItemsSize() >= 20) {
				if (confirmDialog == null || !confirmDialog.isShowing()) {
					show_key_reachTop_dialog();
				}
				
			} else {
				// add1 registers the key first so getItemPosition(-99) can return where it will be
				// drawn. The flying circle then travels from the tapped cell's screen point to
				// that spot in 100 ms.
				sceneKeyView.add1(newCodes.get(position), 1, color);
				float[] location = sceneKeyView.getItemPosition(-99);
				int[] point = new int[2];
				view.getLocationOnScreen(point);
				
				circleAnimation.setVisibility(View.VISIBLE);
				circleAnimation.add(newCodes.get(position), color);
				Animation a = new TranslateAnimation(point[0], location[0], point[1], location[1]);
				a.setDuration(100);
				a.setFillAfter(false);
				circleAnimation.startAnimation(a);

				// The second add runs on a new thread after the 100 ms animation length has
				// passed.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
							sceneKeyView.add(newCodes.get(position), 1, color);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
				
				mHandler.sendEmptyMessageDelayed(2019, 180);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Matches the back button in the layout, returning RESULT_OK with the original intent. It
		// also hides any progress indicator left from a save.
		dismissProgress();
		setResult(RESULT_OK, getIntent());
		finish();
	}
	
	//显示帮助信息
	public void showHelp(int index) {

		//定义提示框
		final ToolTipsManager mToolTipsManager = new ToolTipsManager();
		final RelativeLayout convertView = (RelativeLayout) myInflater.inflate(R.layout.guide_addscene, null);
		dismissHelpDialog();
		showHelpDialog = new PopupWindow(convertView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		showHelpDialog.setFocusable(true);
		showHelpDialog.setOutsideTouchable(true);
		final ImageView body_image = (ImageView) convertView.findViewById(R.id.body_image);
		final ImageView body_image1 = (ImageView) convertView.findViewById(R.id.body_image1);
		final ImageView single_arrow_image = (ImageView) convertView.findViewById(R.id.single_arrow_image);
		final ImageView double_arrow_image = (ImageView) convertView.findViewById(R.id.double_arrow_image);
		final ImageView down_arrow_image = (ImageView) convertView.findViewById(R.id.down_arrow_image);
		final TextView tv_next = (TextView) convertView.findViewById(R.id.tv_next);
		final int[] finalIndex = {index};
		if(index==3) {

			body_image.setVisibility(View.VISIBLE);
			down_arrow_image.setVisibility(View.VISIBLE);
			
			down_arrow_image.setX(firstPosition[0]);
			down_arrow_image.setY(firstPosition[1]);
			body_image.setX(firstPosition[0]);
			body_image.setY(firstPosition[1]);

            // Posting waits until the popup's views are laid out, so the tooltip anchors to
            // body_image after it has been moved.
            convertView.post(new Runnable() {
                @Override
                public void run() {
                    ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, convertView, getResources().getString(R.string.KeyGuideSceneItemRemove), ToolTip.POSITION_RIGHT_TO);
                    builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
                    builder.setAlign(ToolTip.ALIGN_LEFT);
                    builder.setGravity(ToolTip.GRAVITY_LEFT);
                    ToolTip mToolTip = builder.build();
                    mToolTipsManager.show(mToolTip);
                }
            });			
		}
		else if(index==4) {

			body_image.setVisibility(View.VISIBLE);
			down_arrow_image.setVisibility(View.VISIBLE);

			down_arrow_image.setX(firstPosition[0]);
			down_arrow_image.setY(firstPosition[1]);
			body_image.setX(firstPosition[0]);
			body_image.setY(firstPosition[1]);
            convertView.post(new Runnable() {
                @Override
                public void run() {
                    ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, convertView,getResources().getString(R.string.KeyGuideSceneItemRemove), ToolTip.POSITION_RIGHT_TO);
                    builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
                    builder.setAlign(ToolTip.ALIGN_LEFT);
                    builder.setGravity(ToolTip.GRAVITY_LEFT);
                    ToolTip mToolTip = builder.build();
                    mToolTipsManager.show(mToolTip);
                }
            });				
			finalIndex[0] = 5;
		}
		else if(index==6) {

			down_arrow_image.setVisibility(View.GONE);
			body_image.setVisibility(View.VISIBLE);
			single_arrow_image.setVisibility(View.VISIBLE);
			single_arrow_image.setX(firstPosition[0]);
			single_arrow_image.setY(firstPosition[1]);
			body_image.setX(secondPosition[0]);
			body_image.setY(secondPosition[1]);
			convertView.post(new Runnable() {
                @Override
                public void run() {
                    ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, convertView, getResources().getString(R.string.KeyChangeKeySequence), ToolTip.POSITION_BELOW);
                    builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
                    builder.setAlign(ToolTip.ALIGN_RIGHT);
                    builder.setGravity(ToolTip.GRAVITY_LEFT);
                    ToolTip mToolTip = builder.build();
                    mToolTipsManager.show(mToolTip);
                }
            });
		}

		
		convertView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				parientView = (ViewGroup) v;
				mToolTipsManager.findAndDismiss(body_image);
				// Step 6 moves to two images and a double arrow for the interval hint and sets
				// step 7. The next tap then dismisses the guide.
				if(finalIndex[0]==6) {
					down_arrow_image.setVisibility(View.GONE);
					body_image.setVisibility(View.VISIBLE);
					body_image1.setVisibility(View.VISIBLE);
					single_arrow_image.setVisibility(View.GONE);
					double_arrow_image.setVisibility(View.VISIBLE);

					double_arrow_image.setX(firstPosition[0]);
					double_arrow_image.setY(firstPosition[1]);
					body_image.setX(firstPosition[0]-50);
					body_image.setY(firstPosition[1]);
					body_image1.setX(secondPosition[0]);
					body_image1.setY(secondPosition[1]);	
					ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, convertView,getResources().getString(R.string.KeyAdjustTimeInterval), ToolTip.POSITION_BELOW);
					builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
					builder.setAlign(ToolTip.ALIGN_LEFT);
					builder.setGravity(ToolTip.GRAVITY_LEFT);
					ToolTip mToolTip1 = builder.build();
					mToolTipsManager.show(mToolTip1);


					finalIndex[0] = 7;	
				}

				else if(finalIndex[0]==5){
					down_arrow_image.setVisibility(View.GONE);
					body_image.setVisibility(View.VISIBLE);
					single_arrow_image.setVisibility(View.VISIBLE);
					single_arrow_image.setX(firstPosition[0]);
					single_arrow_image.setY(firstPosition[1]);
					body_image.setX(secondPosition[0]);
					body_image.setY(secondPosition[1]);
                    convertView.post(new Runnable() {
                        @Override
                        public void run() {
                            ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, convertView, getResources().getString(R.string.KeyChangeKeySequence), ToolTip.POSITION_BELOW);
                            builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
                            builder.setAlign(ToolTip.ALIGN_RIGHT);
                            builder.setGravity(ToolTip.GRAVITY_LEFT);
                            ToolTip mToolTip = builder.build();
                            mToolTipsManager.show(mToolTip);
                        }
                    });
					
					finalIndex[0] = 6;	
				}

				else if(finalIndex[0]==7||finalIndex[0]==3)  {
					dismissHelpDialog();
				}										
				}
			});
		showHelpDialog.showAtLocation(parent, Gravity.CENTER,0,0);
	}
	//dismiss help popup
	private void dismissHelpDialog(){
		if(showHelpDialog != null){
			showHelpDialog.dismiss();
			showHelpDialog = null;
		}
	}
	/**
	 * Shows a full-screen notice that the scene has reached its key limit. It reuses the charge
	 * dialog layout with a different title. The OK tap dismisses it and clears confirmDialog, so
	 * the next tap at the limit opens it again.
	 */
	public void show_key_reachTop_dialog() {

    	View v = getLayoutInflater().inflate(R.layout.charge_low_dialog, null);

    	LinearLayout layout_ok = (LinearLayout) v.findViewById(R.id.layout_charge_ok);
        TextView text = (TextView)v.findViewById(R.id.tv_title_charge);
        text.setText(getResources().getString(R.string.KeySceneKeysReachLimits));
        
        confirmDialog = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        confirmDialog.setFocusable(true);
        // A background drawable is set on the popup alongside focusable.
        confirmDialog.setBackgroundDrawable(new BitmapDrawable());
        confirmDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0 );
        
        layout_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(confirmDialog!=null){
					confirmDialog.dismiss();
					confirmDialog = null;
				}
			}
		});
    }
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The key view may not have been set up if onCreate stopped early, so it is checked before
		// setItemsData is called.
		if (sceneKeyView != null) {
			sceneKeyView.setItemsData();
		}
	}
}
