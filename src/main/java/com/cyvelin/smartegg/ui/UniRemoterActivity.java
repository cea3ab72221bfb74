/*
 * Shows one infrared remote control on screen and runs the flows around it, chosen by the "mode"
 * intent extra: official test of a downloaded remote ("test"), test of a user-learned remote
 * ("study_test"), the combined custom remote ("custom"), or a normal saved remote for any other
 * value, including none. initView wires the buttons and starts DownDataTask. Its getRemoter fills
 * the shared codes and groupCodes lists from the server, the intent or the local database, then
 * posts message 4 so initData lays the keys out on the main thread. Key presses and background
 * results mostly pass through mHandler, which sends IR codes through RemoteCodeSendManager, saves
 * remotes and steps the help tooltips. Learning a missing channel key runs showStudyDialog,
 * buildWaitDialog and beginStudy; the BLE listener then triggers getCodeFromEgg and
 * updateUserLearnedKeys.
 */
package com.cyvelin.smartegg.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.BidiFormatter;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.add_copy_remoter.AddCopyRemoterApiService;
import com.cyvelin.smartegg.add_copy_remoter.AddCopyRemoterModelObject;
import com.cyvelin.smartegg.add_copy_remoter.AddCopyRemoterParamsModel;
import com.cyvelin.smartegg.add_copy_remoter.CopyRemoterCodeKeyParamsModel;
import com.cyvelin.smartegg.add_copy_remoter.UserCopyRemoterCodeModelObject;
import com.cyvelin.smartegg.add_custom_key.AddCustomKeyApiService;
import com.cyvelin.smartegg.add_custom_key.AddCustomKeyModelObject;
import com.cyvelin.smartegg.add_custom_key.AddCustomKeyParamsModel;
import com.cyvelin.smartegg.add_custom_key.CustomCodeKeyParamsModel;
import com.cyvelin.smartegg.add_remoter.AddRemoterApiService;
import com.cyvelin.smartegg.add_remoter.AddRemoterModelObject;
import com.cyvelin.smartegg.add_remoter.AddRemoterParamsModel;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEIRLearnedListener;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEUserCallback;
import com.cyvelin.smartegg.bluetooth.v2.AIBLEConstants;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.CustomCode;
import com.cyvelin.smartegg.database.Device;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.CustomCodeDbHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.EggIdGenerator;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dialog.RemotersDialog;
import com.cyvelin.smartegg.dialog.StudyRemoterSaveDialog;
import com.cyvelin.smartegg.downloadRemoters.DownloadRemotersApiService;
import com.cyvelin.smartegg.downloadRemoters.DownloadRemotersModelObject;
import com.cyvelin.smartegg.downloadRemoters.DownloadRemotersParamsModel;
import com.cyvelin.smartegg.downloadRemoters.RemoteRuleModelObject;
import com.cyvelin.smartegg.downloadRemoters.RemoterCodeModelObject;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.model.NumKey;
import com.cyvelin.smartegg.temperature.SDtemperatureManager;
import com.cyvelin.smartegg.transform.TransformAPiDB;
import com.cyvelin.smartegg.update_copy_remoter.UpdateCopyRemoterApiService;
import com.cyvelin.smartegg.update_copy_remoter.UpdateCopyRemoterModelObject;
import com.cyvelin.smartegg.update_copy_remoter.UpdateCopyRemoterParamsModel;
import com.cyvelin.smartegg.utils.DisplayUtil;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.JsUtils;
import com.cyvelin.smartegg.utils.MultiLanguageUtil;
import com.cyvelin.smartegg.utils.RecordUtil;
import com.cyvelin.smartegg.utils.RemoteCodeSendManager;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.cyvelin.smartegg.utils.RuleRemoterCodeExcuter;
import com.cyvelin.smartegg.utils.UIUnit;
import com.cyvelin.smartegg.view.ChannelNumKeyAdapter;
import com.cyvelin.smartegg.view.NumberKeyView;
import com.cyvelin.smartegg.view.RemoterView;
import com.aicotech.aicoupdate.R;
import com.airbnb.lottie.LottieAnimationView;
import com.liuguangqiang.cookie.CookieBar;
import com.orhanobut.logger.Logger;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UniRemoterActivity extends BaseActivity {
	/**
	 * Private message ids for mHandler. 0x15 reads the learned code from the device, 0x16 restarts
	 * learning after a failed attempt, and 0x17 closes the learning wait dialog. They share one
	 * switch with the plain numbered messages 1-19, so a new id must not collide with those
	 * numbers (0x15 is 21, 0x19 is 25).
	 */
	private static final int MESSAGE_WHAT_REQUEST_IR_CODE = 0x15;
	private static final int MESSAGE_WHAT_BEGIN_LEARN_IR_CODE = 0x16;
	private static final int MESSAGE_WHAT_HIDE_WAIT_DIALOG = 0x17;
	/**
	 * Public so that other classes holding mHandler can post them: single send (11), repeated send
	 * while a key is held (14, 15) and stop (16). mHandler is passed to RemoterView,
	 * RemotersDialog and ChannelNumKeyAdapter.
	 */
	public static final int HANDLER_MESSAGE_ID_RUN_IR_CODE = 11;
	public static final int HANDLER_MESSAGE_ID_CONTINUES_RUN_IR_CODE = 14;
	public static final int HANDLER_MESSAGE_ID_ONLY_CONTINUES_RUN_IR_CODE = 15;
	public static final int HANDLER_MESSAGE_ID_STOP_CONTINUES_RUN_IR_CODE = 16;

	private static final int MESSAGE_WHAT_HIDE_PROGRESS = 0x19;
	/**
	 * Matched against the "mode" intent extra. A null or unknown value selects the normal
	 * saved-remote behaviour in every branch below.
	 */
	public static final String UserLearnRemoteTestMode = "study_test";
	public static final String CustomRemoteUseMode = "custom";
	public static final String OfficialRemoteTestMode = "test";
	PopupWindow backDialog, channelDialog, MsgDialog;
	public float scale_pixel;
	public int screenHeight;
	public int screenWidth;
	public int statusBarHeight;
	StudyRemoterSaveDialog saveDialog;
	private LinearLayout ll_data;
	LinearLayout dialog;
	RelativeLayout channel_layout;
	RelativeLayout key_poweroff, key_poweron, key_return, key_channel;
	private RelativeLayout ll_main;
	ImageView body_image, wheel_image, image_mode, image_help;
	ImageView image4, img_save;
	private FrameLayout ll;
	/**
	 * Window coordinates of the help markers. onWindowFocusChanged fills them and showHelp reads
	 * them; until the window first gains focus they stay 0.
	 */
	private float numberX, numberY, switchX, switchY, helpX, helpY;
	PopupWindow remotersDialog;
	RemoterView remoterView;
	private ChannelNumKeyAdapter channelNumKeyAdapter;
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private String brandName = "";

	private LayoutInflater myInflater;
	/**
	 * Help marker points taken from RemoterView. All except wheel have RemoterView's window offset
	 * added in onWindowFocusChanged. They are null until that method runs, so a walkthrough step
	 * that reads them needs focus to have happened first.
	 */
	double[] wheel, out, inner, innerSilde, innerTap, centry;

	TextView text_poweroff, text_poweron, text_return;
	/**
	 * codes holds every key of the current remote; getRemoter fills it and initData sorts it.
	 * groupCodes holds group 3 keys (and group 4 for downloaded remotes), whose ids are saved with
	 * the remote. oldCodes holds the database keys of an edited learned remote while
	 * saveOrUpdateCopyRemote runs.
	 */
	List<Code> codes, groupCodes, oldCodes;
	private PopupWindow waitDialog;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remoter);
		setStatusBarColor(findViewById(R.id.statusBarBackground),Color.rgb(44,48,66));

		// Screen size and status-bar height are stored in fields. The ll_main/ll_data container is
		// attached to uniremoter_content, but that frame is set GONE, so what the user sees is the
		// RemoterView from the layout.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取手机分辨率
		statusBarHeight = getStatusBarHeight();
		screenHeight = dm.heightPixels;// 高
		screenWidth = dm.widthPixels;// 宽
		myInflater=LayoutInflater.from(this);
        ll_main=new RelativeLayout(this);
		ll_main.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
        ll_data = new LinearLayout(this);
		RelativeLayout.LayoutParams ll_data_lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
        ll_data.setBackgroundColor(Color.rgb(246, 246, 246));
        ll_data.setOrientation(LinearLayout.VERTICAL);
		ll_main.addView(ll_data, ll_data_lp);
        ll = (FrameLayout) findViewById(R.id.uniremoter_content);
        ll.addView(ll_main);
        ll.setVisibility(View.GONE);
        // initView runs after setContentView because it looks up layout views and reads the launch
        // intent.
        initView();
	}


	private boolean hasShow =false;
	/**
	 * Builds the full-screen notice used in official test mode but does not show it; message 19
	 * shows it. Every ✓ in the string resource is replaced by an img tag whose source is the
	 * checkbox resource id, so Html.fromHtml draws a checkbox icon inline.
	 */
	private void showMsgDialog() {
		final View view = getLayoutInflater().inflate(R.layout.download_remote, null);

		TextView tv_mymsg = (TextView) view.findViewById(R.id.tv_mymsg);
		// The text size is captured here so the inline icon can be scaled to match the text
		// height.
		final float mymsg_txt_size=tv_mymsg.getTextSize();
		//将"✓"添加成ImageGetter用以显示成CheckBox的样子
		String keyTestShow = getResources().getString(R.string.keyTestAlertMessageshow);
		String tk = keyTestShow.replace("\u2713", "<img src='" + R.mipmap.checkbox_normal + "'>");
		Html.ImageGetter  imagegetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// The img source is the resource id written into the tag above, parsed back to an
				// int. The bounds scale the icon to the text height and keep its aspect ratio. For
				// example, 42px text with a 48x24 drawable gives a width of 42/24*48 = 84 and a
				// height of 42. Errors while sizing are ignored, and the drawable is returned as
				// it is.
				int id = Integer.parseInt(source);
				Drawable drawable = ResourcesCompat.getDrawable(getResources(), id, null);
				try{
					drawable.setBounds(0, 0, (int) (mymsg_txt_size / drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth()),
							(int)mymsg_txt_size);
				}catch (Exception e){

				}
				return drawable;
			}
		};

		// The three-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24; older
		// platforms use the two-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			tv_mymsg.setText(Html.fromHtml(tk, Html.FROM_HTML_MODE_LEGACY, imagegetter, null));
		} else {
			tv_mymsg.setText(Html.fromHtml(tk, imagegetter, null));
		}

		Button btn_msg = (Button) view.findViewById(R.id.btn_msg);
		// The check box flips the persisted LocalConstant checked flag. While that flag is set,
		// initView no longer schedules this notice on later official tests.
		final ImageView checkBox=(ImageView) view.findViewById(com.cyvelin.api.R.id.checkbox);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LocalConstant.getInstance(UniRemoterActivity.this).getIsChecked()) {
					checkBox.setImageResource(R.drawable.unselectedtickbutton);
					LocalConstant.getInstance(UniRemoterActivity.this).setChecked(false);
				} else {
					checkBox.setImageResource(R.drawable.selectedtickbutton);
					LocalConstant.getInstance(UniRemoterActivity.this).setChecked(true);
				}
			}
		});
		btn_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MsgDialog != null) {
					MsgDialog.dismiss();
				}
			}
		});

		// The popup is focusable so the back key reaches it. Setting a background drawable lets
		// back presses and outside touches dismiss it.
		MsgDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		MsgDialog.setFocusable(true);
		MsgDialog.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * remoter_id arrives as a string and must parse as a long in the normal and official-save
	 * paths. user_remoter_id and update_at come from the add-remoter response. For guests,
	 * user_remoter_id starts at "-1" and saveRemoter then searches for a free negative value.
	 */
	String mode = "", remoter_id = "", user_remoter_id = "", update_at = "",
			remoter_name = "";
	/**
	 * Maps each key's local id string to the server id returned by the copy-remote APIs.
	 * saveOrUpdateCopyRemote reads it to set each key's code_id.
	 */
	Map<String, String> idMaps = new HashMap<String, String>();
	/**
	 * Local primary key of the learned remote being tested, read from the "study_id" extra. A
	 * value of 0 means the remote is new, so saving creates it instead of updating it.
	 */
	long id;
	/**
	 * Temporary device slot reserved for the current learning session. The learned-code reply must
	 * carry the same id, or it is ignored.
	 */
	private int start_id;
	private View parent;
	/**
	 * The virtual channel key the user chose to learn. getCodeFromEgg writes the learned value
	 * into this same object, which is also an element of codes.
	 */
	private Code studyCode;
	int test_egg_start_id = 400;
	boolean privateConfirm = true;

	/**
	 * 初始化界面
	 */
	public void initView() {
		// The launch extras are read first because every branch below depends on mode and
		// remoter_id. A missing "mode" leaves mode null, which selects the normal-remote branch.
		// getExtras() must be non-null for brand_name to be read.
		remoter_id = getIntent().getStringExtra("remoter_id");
		mode = getIntent().getStringExtra("mode");
		brandName = getIntent().getExtras().getString("brand_name","");
		image_mode = (ImageView) findViewById(R.id.image_mode);
		image_help = (ImageView) findViewById(R.id.image_help);
		image4 = (ImageView) findViewById(R.id.image4);

		key_poweroff = (RelativeLayout) findViewById(R.id.key_poweroff_layout);
		key_poweron = (RelativeLayout) findViewById(R.id.key_poweron_layout);
		key_return = (RelativeLayout) findViewById(R.id.key_return_layout);
		key_channel = (RelativeLayout) findViewById(R.id.channel_layout);
		img_save = (ImageView) findViewById(R.id.img_save);

		// All fixed keys start hidden. initData reveals each one only when codes contains a
		// matching key.
		key_poweroff.setVisibility(View.GONE);
		key_poweron.setVisibility(View.GONE);
		key_return.setVisibility(View.GONE);
		key_channel.setVisibility(View.GONE);
		parent = findViewById(R.id.main);
		channel_layout = (RelativeLayout) findViewById(R.id.channel);
		// The number pad is built on the first tap and then reused, so it reflects codes as they
		// were at that tap. After learning, updateChannelDialog patches its data in place.
		channel_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (channelDialog == null){
					buildChannelDialog();
				}
				channelDialog
						.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}
		});

		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		ImageView back = (ImageView) findViewById(R.id.remoter_back);
		back.setColorFilter(getResources().getColor(R.color.white));
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An official test asks for confirmation before leaving. Other modes release
				// RemoterView's inner long click and then finish without a result.
				if (OfficialRemoteTestMode.equals(mode)) {
					showBackDialog();
				} else {
					if (remoterView != null) {
						remoterView.realseInnerLongClick();
					}
					finish();
				}
			}
		});

		final RelativeLayout layout_help = (RelativeLayout) findViewById(R.id.layout_help);
		layout_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shows help for the current input style: message 18 builds the gesture
				// walkthrough (showHelp id 11) in touch mode, and message 17 the press walkthrough
				// (id 4) otherwise. Both pass isTv false, so the stored TV already-shown flags are
				// neither checked nor updated.
				if (remoterView != null) {
					boolean isTouchMode = LocalConstant.getInstance(
							UniRemoterActivity.this).getTouchMode(
							remoter_id);
					if (isTouchMode) {
						mHandler.sendEmptyMessage(18);
					} else {
						mHandler.sendEmptyMessage(17);
					}
				}
			}
		});

		final RelativeLayout layout_mode = (RelativeLayout) findViewById(R.id.layout_mode);
		layout_mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Touch mode is stored per remoter_id. Switching from touch to press shows the
				// press walkthrough with the TV flags honoured, and marks the first-remote flag
				// done only once all five TV steps have been recorded. Switching to touch shows
				// the gesture walkthrough only while the first-touch flag is still 0.
				if (remoterView != null) {
					boolean isTouchMode = LocalConstant.getInstance(UniRemoterActivity.this).getTouchMode(remoter_id);

					if (isTouchMode) {
						if (showHelpDialog == null) {
							showHelp(4, true);
						}
						if (showHelpDialog != null) {
							showHelpDialog.showAtLocation(parent,
									Gravity.CENTER, 0, 0);
						}
						if (LocalConstant.getInstance(UniRemoterActivity.this)
								.getIsHasTvOutShow()
								&& LocalConstant.getInstance(
								UniRemoterActivity.this)
								.getIsHasTvInnerShow()
								&& LocalConstant.getInstance(
								UniRemoterActivity.this)
								.getIsHasTvNameShow()
								&& LocalConstant.getInstance(
								UniRemoterActivity.this)
								.getIsHasTvNumShow()
								&& LocalConstant.getInstance(
								UniRemoterActivity.this)
								.getIsHasTvCentreShow()) {
							LocalConstant.getInstance(UniRemoterActivity.this)
									.setIsFirstRemoterTv(1);
						}
					} else {
						if (LocalConstant.getInstance(UniRemoterActivity.this).getIsFirstRemoterTvTouch() == 0) {
							if (showHelpDialog == null) {
								showHelp(11, true);
							}
							if (showHelpDialog != null) {
								showHelpDialog.showAtLocation(parent,
										Gravity.CENTER, 0, 0);
							}
							LocalConstant.getInstance(UniRemoterActivity.this)
									.setIsFirstRemoterTvTouch(1);
						}
					}
					// changeMode receives the new mode. The icon follows the same mapping as in
					// initView: touch mode shows switch_press and press mode shows switch_gesture.
					remoterView.changeMode(!isTouchMode, false);
					LocalConstant.getInstance(UniRemoterActivity.this)
							.setTouchMode(remoter_id, !isTouchMode);
					if (isTouchMode) {
						image_mode.setImageResource(R.mipmap.switch_gesture);
					} else {
						image_mode.setImageResource(R.mipmap.switch_press);
					}
				}
			}
		});

		TextView tv = (TextView) findViewById(R.id.tv_remoter_title);
		// Fresh lists are created before DownDataTask fills them. The learned-remote test path
		// later replaces codes with the list from the intent.
		codes = new ArrayList<>();
		groupCodes = new ArrayList<>();
		// Testing a user-learned remote: the save button opens StudyRemoterSaveDialog, and the
		// help and mode buttons are hidden.
		if (UserLearnRemoteTestMode.equals(mode)) {
			isCanRecoding = false;
			RelativeLayout layout_save = (RelativeLayout) findViewById(R.id.layout_save);

			tv.setText(R.string.KeyRemoterTest);
			setSave(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A second tap within one second is ignored. The save dialog is created once
					// and kept. For an existing learned remote (id > 0) it is prefilled from the
					// database; otherwise it gets the intent's brand name and color 0.
					if (isFastDoubleClick()) {
						return;
					}
					if (saveDialog == null) {
						saveDialog = new StudyRemoterSaveDialog(
								UniRemoterActivity.this);

						if (id > 0) {
							Remoter remoter = RemoterDBHelp.getHelp(
									getApplicationContext()).loadRemoter(id);
							saveDialog.setName(remoter.getName());
							saveDialog.setSelectedColor(remoter.getColor());
							saveDialog.setTag(remoter.getRemark());
						} else {
							if(!TextUtils.isEmpty(brandName)){
								saveDialog.setBrand(brandName);
							}
							saveDialog.setSelectedColor(0f);
						}

						saveDialog
								.setPositiveButton(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										saveOrUpdateCopyRemote();
									}
								});
					}
					// The title is set on every show, not only when the dialog is created.
					saveDialog.setTitle(
							UniRemoterActivity.this,
							R.string.KeyNamedController,
							R.string.KeyNameTheRemote);
					saveDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				}
			});
			layout_help.setVisibility(View.GONE);
			layout_mode.setVisibility(View.GONE);
		} else if (OfficialRemoteTestMode.equals(mode)) {
			isCanRecoding = false;
			// Unless the notice's check box flag is set in LocalConstant, message 19 shows the
			// notice one second after the screen opens.
			if (!LocalConstant.getInstance(UniRemoterActivity.this)
					.getIsChecked())
				mHandler.sendEmptyMessageDelayed(19, 1000);
			layout_help.setVisibility(View.GONE);
			layout_mode.setVisibility(View.GONE);

			tv.setText(R.string.KeyRemoterTest);
			setSave(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (isFastDoubleClick()) {
						return;
					}
					// The key list for the server is the groupCodes ids joined by commas. For
					// example, ids 12, 15 and 30 give "12,15,30".
					remoter_name = RunConstant.brand_name;
					StringBuilder keys = new StringBuilder();
					for (int i = 0; i < groupCodes.size(); i++) {
						keys.append("" + groupCodes.get(i).getCode_id());
						if (i != groupCodes.size() - 1) {
							keys.append(",");
						}
					}
					// Guests (user id "0") save only locally. A remote whose remoter_id is already
					// in the local list, or the demo player remote, gets message 10 instead.
					// Otherwise user_remoter_id is seeded with "-1", and message 9 runs
					// saveRemoter, which steps down to a free negative id.
					if (LocalConstant.getInstance(
							UniRemoterActivity.this).getUserId().equals("0")) {
                        RemoterDBHelp remoterDBHelp=RemoterDBHelp.getHelp(UniRemoterActivity.this);
                        List<Remoter> remoters=remoterDBHelp.getRemoterList(RunConstant.user_id);
                        boolean isExist=false;
                        for(Remoter remoter:remoters){
                            if(remoter.getRemoter_id().longValue()==(Long.parseLong(remoter_id))){
                                isExist=true;
                                break;
                            }
                        }
                        if(isExist){
							mHandler.sendEmptyMessage(10);
							return;
						}if(remoter_id.equals(RemoteHelper.DEMO_PLAYER_REMOTE_ID+"")){
							mHandler.sendEmptyMessage(10);
							return;
						}
						showProgress();
						user_remoter_id="-1";
						mHandler.sendEmptyMessage(9);
					} else {
						// Signed-in users register the remote on the server first. Rescode 0
						// stores the returned user_remoter_id, update time and revision, then
						// continues with message 9. 43006 is handled like the local duplicate case
						// (message 10), and any other code only hides the progress (message 3).
						// The error-info handler is queued on the UI thread separately from the
						// mHandler message.
						AddRemoterParamsModel params = new AddRemoterParamsModel(
								"" + RunConstant.user_id,
								LocalConstant.getInstance(
										UniRemoterActivity.this).getToken(),
								remoter_id, remoter_name, "3", keys.toString());
						showProgress();
						new AddRemoterApiService(params)
								.Send(new SDCallback() {

									@Override
									public void onFailure(Exception e) {
										mHandler.sendEmptyMessage(3);
										checkNetWork();
									}

									@Override
									public void onResponse(
											final SDBaseModel responseModel) {
										final AddRemoterModelObject model = (AddRemoterModelObject) responseModel;
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												dealWithThingForHttpRequirErrorInfo(responseModel);
											}
										});
										if (model.getRescode() == 0) {
											user_remoter_id = model.user_remoter_id;
											update_at = model.updated_at;
											LocalConstant
													.getInstance(
															getApplicationContext())
													.setRevision(model.revision);
											mHandler.sendEmptyMessage(9);

										} else if (model.getRescode() == 43006) {
											mHandler.sendEmptyMessage(10);
										} else {
											mHandler.sendEmptyMessage(3);

										}
									}

								});
					}
				}

			});
		} else if (CustomRemoteUseMode.equals(mode)) {
			((RelativeLayout) findViewById(R.id.layout_save)).setVisibility(View.GONE);
			tv.setText(R.string.KeyCombinationRemote);

		} else {
			((RelativeLayout) findViewById(R.id.layout_save)).setVisibility(View.GONE);
			// Normal remote: the title is the saved name, or empty when the remote or its name is
			// missing. remoter_id must parse as a long here.
			Remoter remoter = RemoterDBHelp.getHelp(UniRemoterActivity.this).loadRemoter(Long.parseLong(remoter_id));
			if (remoter != null) {
				if (TextUtils.isEmpty(remoter.getName()))
					tv.setText("");
				else
					tv.setText(remoter.getName());
			} else {
				tv.setText("");
			}
			// The title opens the list of the user's remotes; picking one switches to it (message 8).
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buildRemotersDialog();
					remotersDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				}
			});
		}

		// The initial mode is restored from the per-remote setting; the second changeMode argument
		// is true here and false on later toggles. setHandler hands the view mHandler together
		// with remoter_id and mode.
		remoterView = (RemoterView) findViewById(R.id.remoter_view);
		boolean isTouchMode = LocalConstant.getInstance(UniRemoterActivity.this).getTouchMode(remoter_id);
		remoterView.changeMode(isTouchMode, true);
		if (isTouchMode) {
			image_mode.setImageResource(R.mipmap.switch_press);
		} else {
			image_mode.setImageResource(R.mipmap.switch_gesture);
		}

		remoterView.setHandler(mHandler, remoter_id, mode);

		((RelativeLayout) findViewById(R.id.key_poweroff))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Sends the first key that is either group 1 order 1, or group 1 order 0
						// with an English name reading POWEROFF after upper-casing and removing
						// spaces (for example "Power off"). If nothing matches, the tap does
						// nothing. The send goes through message 11, so runIrCode applies the
						// blacklist, virtual-key and mode rules.
						for (Code code : codes) {
							if ((code.getCode_group().shortValue() == 1 && code
									.getCode_order().shortValue() == 1)
									|| (code.getCode_group().shortValue() == 1
											&& code.getCode_order()
													.shortValue() == 0 && "POWEROFF"
												.equals(code.getEn_name()
														.toUpperCase()
														.replace(" ", "")))) {
								Message message = new Message();
								message.what = HANDLER_MESSAGE_ID_RUN_IR_CODE;
								message.obj = code;
								mHandler.sendMessage(message);
								break;
							}
						}

					}

				});
		((RelativeLayout) findViewById(R.id.key_poweron))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Sends the first group 1 order 0 key through message 11.
						for (Code code : codes) {
							if (code.getCode_group().shortValue() == 1
									&& code.getCode_order().shortValue() == 0) {
								Message message = new Message();
								message.what = HANDLER_MESSAGE_ID_RUN_IR_CODE;
								message.obj = code;
								mHandler.sendMessage(message);
								break;
							}
						}
					}
				});
		((RelativeLayout) findViewById(R.id.key_return))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Sends the first key named exactly EXIT that is in group 2, or any EXIT
						// key when in custom mode. initData decides visibility by order 40
						// instead, so the button can appear without a matching EXIT key.
						for (Code code : codes) {
							if ((code.getCode_group().shortValue() == 2 && code
									.getEn_name().equals("EXIT"))
									|| (code.getEn_name().equals("EXIT") && CustomRemoteUseMode
											.equals(mode))) {
								Message message = new Message();
								message.what = HANDLER_MESSAGE_ID_RUN_IR_CODE;
								message.obj = code;
								mHandler.sendMessage(message);
								break;
							}
						}
					}
				});

		text_poweroff = (TextView) findViewById(R.id.text_poweroff);
		text_poweron = (TextView) findViewById(R.id.text_poweron);
		text_return = (TextView) findViewById(R.id.text_return);

		// Loading starts only after every listener is wired. onPreExecute shows the progress, and
		// one of messages 3, 4 or 5 hides it again.
		new DownDataTask().execute("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The BLE learn listener is registered in every mode except learned-remote testing. It is
		// removed again in onStop and onDestroy, so a stopped screen stops receiving learn events.
		if (!UserLearnRemoteTestMode.equals(mode)) {
			loadBLE();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!UserLearnRemoteTestMode.equals(mode)) {
			unloadBLE();
		}
	}

	private void loadBLE() {
		// If the BLE service is not up yet, registration is tried once more after 500 ms. If it is
		// still absent, nothing is registered until the next onResume.
		if (AIBLEService.instance != null) {
			registerIrLearnListener();
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (AIBLEService.instance != null) {
						registerIrLearnListener();
					}
				}
			}, 500);
		}
	}

	private void unloadBLE() {
		if (AIBLEService.instance != null) {
			AIBLEService.instance.registerIrLearnListener(null);
		}
	}

	/**
	 * Learning results arrive here. Success posts 0x15 so getCodeFromEgg reads the code stored in
	 * start_id. Failure posts 0x16, which calls beginStudy again and so restarts learning while
	 * the wait dialog is still open.
	 */
	private void registerIrLearnListener() {
		AIBLEService.instance
				.registerIrLearnListener(new AIBLEIRLearnedListener() {

					@Override
					public void onEvent(AIBLEIRLearnedListener.IrLearnedEvent event) {
						if (event.result) {
							mHandler.sendEmptyMessage(MESSAGE_WHAT_REQUEST_IR_CODE);
						} else {
							mHandler.sendEmptyMessage(MESSAGE_WHAT_BEGIN_LEARN_IR_CODE);
						}
					}
				});
	}

	/**
	 * Returns true when the BLE service reports the blacklist state, and shows the blacklist tip
	 * in that case. Without a service it returns false, so sending goes ahead.
	 */
	private boolean isBlack() {
		if (AIBLEService.instance != null) {
			boolean isBlack = AIBLEService.instance.getBlack();
			if (isBlack) {
				show_blacklist_tip_dialog(parent);
			}
			return isBlack;// 加入黑名单
		}
		return false;
	}

	public void buildRemotersDialog(){
		remotersDialog = new RemotersDialog(this,mHandler);
	}

	/**
	 * Builds the number-pad popup from codes. Ten placeholders for digits 0-9 (orders 50-59) are
	 * replaced by real group 2 keys, three extra slots are appended when keys with orders 60-62
	 * exist, and digit 0 is then moved. Taps on virtual keys offer learning; taps on real keys
	 * send.
	 */
	public void buildChannelDialog() {
		final View view = getLayoutInflater().inflate(R.layout.channel, null);
		RelativeLayout close = (RelativeLayout) view.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (channelDialog != null) {
					channelDialog.dismiss();
				}
			}
		});
		RecyclerView recyclerView = (RecyclerView) view
				.findViewById(R.id.recycler_view);
		channelNumKeyAdapter = new ChannelNumKeyAdapter(mHandler);
		GridLayoutManager gridManager = new GridLayoutManager(this, 3);
		recyclerView.setLayoutManager(gridManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(channelNumKeyAdapter);
		channelNumKeyAdapter
				.setListener(new ChannelNumKeyAdapter.OnItemClickListener() {

					@Override
					public void onClick(NumberKeyView view, String num) {
						// view.clicked() runs first. A virtual key offers learning only for normal
						// remotes (mode null), picking the first code with the same English name.
						// A real, enabled key sends that first matching code through message 11.
						view.clicked();
						if (view.isVirtual()) {
							if (mode == null) {
								Iterator<Code> iterator = codes.iterator();
								while (iterator.hasNext()) {
									Code code = iterator.next();
									if (num.equals(code.getEn_name())) {
										studyCode = code;
										showStudyDialog(num);
										break;
									}
								}
							}
						} else {
							if (!view.isDisabled()) {
								Iterator<Code> iterator = codes.iterator();
								while (iterator.hasNext()) {
									Code code = iterator.next();
									if (num.equals(code.getEn_name())) {
										Message message = new Message();
										message.obj = code;
										message.what = HANDLER_MESSAGE_ID_RUN_IR_CODE;
										mHandler.sendMessage(message);
										break;
									}
								}
							}
						}
					}
				});

		// Until digit 0 is removed below, the list index equals code order minus 50. For example,
		// order 53 ("3") sits at index 3 and order 61 at index 11.
		final List<NumKey> numKeys = new ArrayList<NumKey>();
		boolean onlyThreeDigit = false;
		boolean has60Code = false;
		boolean has61Or62Code = false;
		boolean has606162Code = false;
		int i = 0;
		// Placeholders "0" to "9" carry orders 50 to 59 and have their first flag set to true. Any
		// that no real key replaces keep that flag.
		int code_id = 50;
		while (i <= 9) {
			numKeys.add(new NumKey("" + i, true, false, code_id));
			i++;
			code_id++;
		}

		// init num keys
		Iterator<Code> iterator = codes.iterator();
		while (iterator.hasNext()) {
			Code code = iterator.next();
			if (code.getCode_group().shortValue() == 2) {
				short code_order = code.getCode_order();
				// A real digit key replaces its placeholder with both flags false and keeps its
				// own English name as the label.
				if (code_order >= 50 && code_order <= 59) {
					numKeys.set(code_order - 50, new NumKey(code.getEn_name(),
							false, false, code_order));
				}else if (code_order >= 60 && code_order <= 62) {
					// The first key with order 60-62 appends three empty NumKeys (indices 10-12)
					// once; each key then fills index order-50. A key with a stored value becomes
					// a normal key. A key without a value is added with its third flag true only
					// when RunConstant.language is 9 outside official test mode; otherwise its
					// slot stays empty.
					if (!has606162Code) {
						for (int j=0;j<=2;j++){
							numKeys.add(new NumKey());
						}
						has606162Code = true;
					}
					int preValue;

					if (code_order == 60) {
						has60Code = true;
					} else {
						has61Or62Code = true;
					}
					preValue = code_order - 50;

					if (!TextUtils.isEmpty(code.getKey_value())) {
						numKeys.set(preValue, new NumKey(
								code.getEn_name(), false, false,
								code_order));
					} else {
						if (RunConstant.language == 9
								&& !OfficialRemoteTestMode.equals(mode)) {
							numKeys.set(preValue, new NumKey(
									code.getEn_name(), false, true,
									code_order));
						}
					}
				}
			}
		}

		// Removing digit 0 from the front shifts 1-9 to indices 0-8 and the extra slots to 9-11.
		NumKey key0 = numKeys.get(0);
		numKeys.remove(key0);

		// When key0.disable is false: for language 9 remotes that have 61 or 62 but no 60, 0 takes
		// the order-60 slot at index 9. Otherwise the extras are dropped if all three are empty, 0
		// is appended, and the last cell spans all three columns. Example: only orders 50-59 give
		// rows 1-2-3, 4-5-6, 7-8-9, then 0 across the fourth row.
		if (!key0.disable) {
			if (RunConstant.language == 9 && !has60Code && has61Or62Code
					&& !UniRemoterActivity.OfficialRemoteTestMode.equals(mode)) {
				numKeys.set(9, key0);
			} else {
				if (numKeys.size() > 9) {
					NumKey num9 = numKeys.get(9);
					if (num9.num == null) {
						NumKey num10 = numKeys.get(10);
						if (num10.num == null) {
							NumKey num11 = numKeys.get(11);
							if (num11.num == null) {
								while (9 <= numKeys.size() - 1) {
									numKeys.remove(9);
								}
							}
						}
					}
				}
				numKeys.add(key0);
				gridManager
						.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
							@Override
							public int getSpanSize(int position) {
								return position == numKeys.size() - 1 ? 3 : 1;
							}
						});
				recyclerView.setLayoutManager(gridManager);
			}
		} else if (has60Code && !has61Or62Code) {
			// With 0 disabled, an order-60 key without 61/62 also makes the last cell span the
			// full row.
			gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return position == numKeys.size() - 1 ? 3 : 1;
				}
			});
			recyclerView.setLayoutManager(gridManager);
		}

		// The second argument is true for language 9 remotes without an order-60 key and false
		// otherwise; onlyThreeDigit is not changed anywhere above.
		channelNumKeyAdapter
				.setData(numKeys,
						RunConstant.language == 9 && !has60Code ? true
								: onlyThreeDigit);

		// Full-width popup that wraps its content height, uses the bottom slide animation and is
		// focusable so back presses reach it.
		channelDialog = new PopupWindow(view,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置动画
		channelDialog.setFocusable(true);
		channelDialog.setAnimationStyle(R.style.AnimBottom);
		channelDialog.setFocusable(true);
	}

	private void sortNumKeys(List<NumKey> numKeys) {
		Collections.sort(numKeys, new Comparator<NumKey>() {

			@Override
			public int compare(NumKey lhs, NumKey rhs) {
				return lhs.order - rhs.order;
			}
		});
	}

	/**
	 * Runs on the main thread through message 4 after getRemoter. It sorts codes by order, labels
	 * and reveals the fixed keys, records the mute key globally, hands the codes to RemoterView
	 * and records the volume keys. Labels depend on the locale name from
	 * RunConstant.localeNameOfCode.
	 */
	public void initData() {
		Collections.sort(codes, new SortListControlCodes());
		for (Code code : codes) {
			String nameOfCode = RunConstant.localeNameOfCode(this,
					code.getCn_name(), code.getEn_name());

			// Power labels are re-capitalised word by word unless RunConstant.language is 1. For
			// example, "POWER ON" becomes "Power On".
			if (code.getCode_group().shortValue() == 1 && code.getCode_order().shortValue() == 1) {
				if (RunConstant.language != 1)
					nameOfCode = getPowerKey(nameOfCode);
				text_poweroff.setText(nameOfCode);
			}
			if (code.getCode_group().shortValue() == 1 && code.getCode_order().shortValue() == 0) {
				if (RunConstant.language != 1)
					nameOfCode = getPowerKey(nameOfCode);
				text_poweron.setText(nameOfCode);
			}
			// The return key is the group 1 order 40 key on custom remotes and the group 2 order
			// 40 key elsewhere.
			if (CustomRemoteUseMode.equals(mode)) {
				if (code.getCode_group().shortValue() == 1 && code.getCode_order().shortValue() == 40) {
					text_return.setText(upperCase(nameOfCode));
				}
			} else {
				if (code.getCode_group().shortValue() == 2 && code.getCode_order().shortValue() == 40) {
					text_return.setText(upperCase(nameOfCode));
				}
			}
			if (code.getCode_group().shortValue() == 1 && code.getCode_order().shortValue() == 1) {
				key_poweroff.setVisibility(View.VISIBLE);
			}
			if (code.getCode_group().shortValue() == 1 && code.getCode_order().shortValue() == 0) {
				key_poweron.setVisibility(View.VISIBLE);
			}
			if (CustomRemoteUseMode.equals(mode)) {
				if (code.getCode_group().shortValue() == 1 && code.getCode_order().shortValue() == 40) {
					key_return.setVisibility(View.VISIBLE);
				}
			} else {
				if (code.getCode_group().shortValue() == 2 && code.getCode_order().shortValue() == 40) {
					key_return.setVisibility(View.VISIBLE);
				}
			}
			// Any key with order 50-62, in any group, reveals the channel button.
			if (code.getCode_order().shortValue() >= 50 && code.getCode_order().shortValue() <= 62) {
				key_channel.setVisibility(View.VISIBLE);
			}
			// RunConstant.muteCode is global state. The last mute key in this list replaces any
			// value set earlier.
			if (MultiLanguageUtil.isMute(code.getIcon())) {
				RunConstant.muteCode = code;
			}
		}
		// Official tests outside category 4 download missing icons in the background and post
		// message 7, which hides the progress and gives RemoterView the codes. Every other case
		// passes the codes directly.
		if (OfficialRemoteTestMode.equals(mode)) {
			if (RunConstant.category_id != 4) {
				new DownIconTask().execute();
				mHandler.sendEmptyMessage(7);
			} else {
				remoterView.setData(codes);
			}
		} else {
			remoterView.setData(codes);
		}
		if (UserLearnRemoteTestMode.equals(mode)) {
			img_save.setImageDrawable(getResources().getDrawable(
					R.mipmap.save3));
		}
		// Must run after codes is final, because the hardware volume buttons use the keys found
		// here.
		setVolumeCode();
	}

	/**
	 * Capitalises each of one or two space-separated words: "power off" becomes "Power Off". A
	 * name with three or more words yields an empty string.
	 */
	private String getPowerKey(String name) {
		String nameOfCode = "";
		String[] array = name.split(" ");
		if (array.length == 1) {
			nameOfCode = upperCase(array[0]);
		} else if (array.length == 2) {
			nameOfCode = upperCase(array[0]) + " " + upperCase(array[1]);
		}
		return nameOfCode;
	}

	/**
	 * Sorts ascending by code order. Collections.sort is stable, so keys with equal orders keep
	 * their loaded order.
	 */
	class SortListControlCodes implements Comparator<Code> {

		@Override
		public int compare(Code lhs, Code rhs) {
			return lhs.getCode_order().compareTo(rhs.getCode_order());
		}

	}

	/**
	 * Keeps the last VOL- and VOL+ keys, found by exact English name, for the hardware volume
	 * buttons. The continue only skips the VOL+ test for a key already identified as VOL-.
	 */
	private void setVolumeCode() {
		Iterator<Code> iterator = codes.iterator();
		while (iterator.hasNext()) {
			Code code = iterator.next();
			if (code.getEn_name().equals("VOL-")) {
				voiceDownCode = code;
				continue;
			}
			if (code.getEn_name().equals("VOL+")) {
				voiceUpCode = code;
			}
		}
	}

	/**
	 * 下载遥控cods
	 */
	class DownDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		// 在这里进行后台操作
		@Override
		protected String doInBackground(String... params) {
			// getRemoter runs off the main thread. Every branch reports back through mHandler (4
			// on success, 3 or 5 on failure), so onPostExecute has nothing to do.
			getRemoter();
			return null;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	public void getRemoter() {
		// Official test: the codes come from a downloaded remote, either reused from
		// RunConstant.downloadedRemoter when RunConstant.downloadRemoterId equals remoter_id, or
		// requested again from the server.
		if (OfficialRemoteTestMode.equals(mode)) {
			// Both ids must be non-empty and equal for the held model to be reused. Otherwise a
			// fresh request is made below.
			if (!TextUtils.isEmpty(remoter_id)
					&& !TextUtils.isEmpty(RunConstant.downloadRemoterId)
					&& remoter_id.equals(RunConstant.downloadRemoterId)) {
				DownloadRemotersModelObject model = RunConstant.downloadedRemoter;
				if (model.getRescode() == 0) {
					for (RemoterCodeModelObject remoterCodeModelObject : model.code_bases) {
						// the demo remote leaves out these keys for guest users
						if (remoter_id.equals(RemoteHelper.DEMO_PLAYER_REMOTE_ID+"")&&LocalConstant
								.getInstance(this).getUserId().equals("0")) {
							String name_en = remoterCodeModelObject.getName_en();
							if(name_en.equals("POWER")||name_en.equals("EXIT")||
									name_en.equals("INPUT SOURCE")||name_en.equals("SETTING")||
									name_en.equals("CALENDAR")||name_en.equals("MUSIC")){
								continue;
							}
						}
						// Each API key becomes a Code bound to remoter_id. Groups 3 and 4 also go
						// into groupCodes, whose ids the official save joins into code_base_ids.
						Code code = TransformAPiDB.transformCodeApiModelToDB(remoterCodeModelObject, remoter_id);
						codes.add(code);
						if (code.getCode_group().shortValue() == 3
								|| code.getCode_group().shortValue() == 4) {
							groupCodes.add(code);
						}
					}
					mHandler.sendEmptyMessage(4);
				} else {
					mHandler.sendEmptyMessage(5);
				}
			} else {
				// The request carries the connected device's serial number, or "" when the BLE
				// service is absent.
				String serialNumber = null;
				AIBLEService service = AIBLEService.instance;
				if (service != null) {
					serialNumber = service.getSerialNumber();
				} else {
					serialNumber = "";
				}
				DownloadRemotersParamsModel params = new DownloadRemotersParamsModel(
						remoter_id, serialNumber);
				new DownloadRemotersApiService(params)
						.Send(new SDCallback() {

							@Override
							public void onFailure(Exception e) {
								mHandler.sendEmptyMessage(3);
								checkNetWork();
							}

							@Override
							public void onResponse(
									final SDBaseModel responseModel) {
								DownloadRemotersModelObject model = (DownloadRemotersModelObject) responseModel;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dealWithThingForHttpRequirErrorInfo(responseModel);
									}
								});
								if (model.getRescode() == 0) {
									for (RemoterCodeModelObject remoterCodeModelObject : model.code_bases) {
										if (remoter_id.equals(RemoteHelper.DEMO_PLAYER_REMOTE_ID+"")&&LocalConstant
												.getInstance(
														UniRemoterActivity.this).getUserId().equals("0")) {
											String name_en = remoterCodeModelObject.getName_en();
											if(name_en.equals("POWER")||name_en.equals("EXIT")||
													name_en.equals("INPUT SOURCE")||name_en.equals("SETTING")||
													name_en.equals("CALENDAR")||name_en.equals("MUSIC")){
												continue;
											}
										}
										Code code = TransformAPiDB
												.transformCodeApiModelToDB(
														remoterCodeModelObject,
														remoter_id);
										codes.add(code);

										if (code.getCode_group()
												.shortValue() == 3
												|| code.getCode_group().shortValue() == 4) {
											groupCodes.add(code);
										}
									}
									mHandler.sendEmptyMessage(4);

								} else {
									mHandler.sendEmptyMessage(5);
								}
							}

						});
			}

		} else if (UserLearnRemoteTestMode.equals(mode)) {
			// Learned-remote test: the key list arrives serialised in the intent and replaces
			// codes; groupCodes stays empty in this mode.
			codes = (List<Code>) getIntent().getSerializableExtra("data");
			id = getIntent().getLongExtra("study_id", 0);
			mHandler.sendEmptyMessage(4);
		} else if (CustomRemoteUseMode.equals(mode)) {
			// Custom remote: codes is rebuilt from the user's CustomCode entries, each pointing at
			// a saved remote by user remoter id. Entries whose remote no longer exists are deleted
			// from the database and skipped; errors during that delete are ignored.
			int i = 0;
			CustomCodeDbHelp help = CustomCodeDbHelp
					.gethelp(UniRemoterActivity.this);
			List<CustomCode> keys = help.getCodesByUserId(RunConstant.user_id);

			if (codes == null) {
				codes = new ArrayList<>();
			} else {
				codes.clear();
			}
			if (keys != null) {
				for (CustomCode customCode : keys) {

					Remoter remoter = RemoterDBHelp.getHelp(
							getApplicationContext()).getWithUserRemoterId(
							"" + customCode.getRemoter_id());

					if (remoter == null) {
						try {
							Logger.t("sander").d("按键对应的遥控器删除了，案件也删除 " + customCode.getCode_id());
							CustomCodeDbHelp.gethelp(getApplicationContext()).delete(customCode);
						}catch (Exception exception){

						}
						continue;
					}

					//气空调处理，将设定的温度关联
					if(customCode.getCode_type().equals("Aircon")&&!TextUtils.isEmpty(remoter.getData())){
						//add power key or eco key
						if(customCode.getCode_id()==100){
							// Aircon entries with rule data become virtual keys (key_value
							// "virtual") that runIrCode turns into a rule-based send: code id 100
							// gives a virtual power-off key and id 0 a virtual eco key. remoter_id
							// is set to the user remoter id so runIrCode can look the remote up
							// again.
							Code powerKey=RemoteCodeSendManager.getVirtualPowerOffKey();
							powerKey.setCode_group(customCode.getCode_group());
							powerKey.setCode_order(customCode.getCode_order());
							powerKey.setIs_copy(false);
							powerKey.setUser_remoter_id(remoter.getUser_remoter_id());
							powerKey.setTempName(remoter.getName());
							powerKey.setRemoter_id(remoter.getUser_remoter_id());
							powerKey.setKey_value("virtual");
							codes.add(powerKey);
						}else if(customCode.getCode_id()==0){
							Code code=RemoteCodeSendManager.getVirtualEcoKey();
							code.setCode_group(customCode.getCode_group());
							code.setCode_order(customCode.getCode_order());
							code.setIs_copy(false);
							code.setUser_remoter_id(remoter.getUser_remoter_id());
							code.setTempName(remoter.getName());
							code.setRemoter_id(remoter.getUser_remoter_id());
							code.setKey_value("virtual");
							codes.add(code);
						}

						// remoterRule and air_num_list are fields that each aircon entry
						// overwrites, so after the loop they hold the data of the last aircon
						// entry.
						remoterRule = new RemoteRuleModelObject();
						remoterRule.ir_header=remoter.getIr_header();
						remoterRule.data = JsUtils.getAirJsonFrom(remoter.getData());
						//init temp
						air_num_list = new ArrayList<String>();
						List<Integer> ss = new ArrayList<Integer>();
						for (int i1 = 16; i1 <= 30; i1++) {
							ss.add(i1);
						}
						// A temperature key is added only when the rule JSON's "tp" object
						// contains this code id. It is labelled through
						// getTemperatureWithtemModel, so id 24 shows as "24℃" in Celsius mode. A
						// JSON error skips only this temperature key.
						try {
							JSONObject json = new JSONObject(remoterRule.data);
							if (json.has(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY) &&
									json.getJSONObject(AIRCON_MANUAL_TEMPERATURE_GROUP_KEY).has(customCode.getCode_id()+"")
									) {
								Code dbcode = new Code();
								air_num_list.add(customCode.getCode_id()+"");
								dbcode.setCode_group(customCode.getCode_group());
								dbcode.setCode_order(customCode.getCode_order());
								String cNode = getTemperatureWithtemModel(customCode.getCode_id()+"");

								dbcode.setIcon("c-"+customCode.getCode_id()+"-a");
								dbcode.setCn_name(cNode);
								dbcode.setEn_name(cNode);
								dbcode.setIs_copy(false);
								dbcode.setCode_id(customCode.getCode_id());
								dbcode.setUser_remoter_id(remoter.getUser_remoter_id());
								dbcode.setTempName(remoter.getName());
								dbcode.setRemoter_id(remoter.getUser_remoter_id());
								dbcode.setKey_value("virtual");
								codes.add(dbcode);
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}else{
						// Other keys are loaded by code id and user remoter id, with order and
						// group overridden by the custom layout; keys that are not found are
						// skipped.
						Code dBcode = CodeDBHelp.gethelp(this)
								.getByCodeIDAndUserRemoterID(customCode.getCode_id(),
										customCode.getRemoter_id());
						if (dBcode != null) {
							dBcode.setCode_order(customCode.getCode_order());
							dBcode.setCode_group(customCode.getCode_group());
							codes.add(dBcode);
						}
					}
				}
			}

			// Only group 3 keys go into groupCodes in the custom and normal paths.
			for (i = 0; i < codes.size(); i++) {
				Code code = codes.get(i);

				Logger.t("sander")
						.d("遥控器中 CodeID = " + code.getCode_id());

				if (code.getCode_group().shortValue() == 3) {
					groupCodes.add(code);
				}
			}

			mHandler.sendEmptyMessage(4);
		} else {
			// Normal saved remote: codes come from the local database for this remoter_id, and the
			// remote's aircon check is passed through to the query.
			Remoter findedRemoter = RemoterDBHelp
					.getHelp(getApplicationContext())
					.getRemoterWithID(remoter_id);
			if (findedRemoter == null)
				finish();

		    boolean isAir = new RemoteHelper(findedRemoter).setContext(getApplicationContext()).isAirRemoter();

			codes = CodeDBHelp
					.gethelp(getApplicationContext())
					.getCodesForRemoteWithUserRemoterInfo(
							remoter_id,isAir);
			Logger.t("sander").d("获取的到 " + remoter_id + " 遥控器按键数目 " + codes.size());
			for (int i = 0; i < codes.size(); i++) {
				Code code = codes.get(i);

				Logger.t("sander")
						.d("遥控器中 CodeID = " + code.getCode_id());

				if (code.getCode_group().shortValue() == 3) {
					groupCodes.add(code);
				}
			}
			mHandler.sendEmptyMessage(4);
		}
	}


	/**
	 * The volume buttons send the remote's VOL+ or VOL- key instead of changing the phone volume,
	 * and are consumed even when the remote has no such key. When blacklisted, the method returns
	 * false without sending. All other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int KeyCode,KeyEvent event){
		switch (KeyCode){
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (voiceUpCode!=null){
					if (isBlack()) {
						return false;
					}
					RemoteCodeSendManager.sendIrCode(voiceUpCode,null);
					volumeSet();
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (voiceDownCode!=null){
					if (isBlack()) {
						return false;
					}
					RemoteCodeSendManager.sendIrCode(voiceDownCode,null);
					volumeSet();
				}
				return true;
		}
		return super.onKeyDown(KeyCode, event);
	}


	class DownIconTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		// 在这里进行后台操作
		@Override
		protected String doInBackground(String... params) {
			// Downloads the icon of each code that ImageLoader does not already have. Message 7,
			// posted by initData, hides the progress this task showed.
			Context context = UniRemoterActivity.this.getApplicationContext();
			for (Code code : codes) {

				String iconName = code.getIcon();
				if (!ImageLoader.bitmapExist(iconName)) {
					ImageLoader.loadIconfromWeb(context, iconName);
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The learn listener is removed here as well as in onStop, in every mode that registered
		// it.
		if (!UserLearnRemoteTestMode.equals(mode)) {
			unloadBLE();
		}
		if (MsgDialog != null) {
			MsgDialog.dismiss();
			MsgDialog = null;
		}

		if(remotersDialog!=null){
			remotersDialog=null;
		}
		// For normal remotes, when the recall setting is on, this remote's id is stored as the
		// recall remote id.
		if (!UserLearnRemoteTestMode.equals(mode) && !OfficialRemoteTestMode.equals(mode)
				&& !CustomRemoteUseMode.equals(mode)) {
			if (LocalConstant.getInstance(this).getIsReCall()) {
				LocalConstant.getInstance(this).setRecallRemoteID(remoter_id);
			}
		}
	}

	/**
	 * Builds the full-screen walkthrough popup in showHelpDialog, which the caller shows, and
	 * shows its first tooltip. Id 4 is the press walkthrough: switch tip, wheel (5), inner keys
	 * (6), centre (7), key names (8), number pad (9), skipping steps the remote lacks. Id 11 is
	 * the gesture walkthrough: slide, tap (12), centre hold (13). Each tap advances index[0], and
	 * the popup closes after the last step.
	 */
	public void showHelp(int id, final boolean isTv) {
		final ToolTipsManager mToolTipsManager = new ToolTipsManager();
		final RelativeLayout convertView = (RelativeLayout) myInflater
				.inflate(R.layout.guide_layout, null);
		showHelpDialog = new PopupWindow(convertView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		showHelpDialog.setClippingEnabled(false);
		showHelpDialog.setFocusable(true);
		showHelpDialog.setOutsideTouchable(true);
		final ImageView body_image = (ImageView) convertView
				.findViewById(R.id.body_image);
		final ImageView wheel_image = (ImageView) convertView
				.findViewById(R.id.wheel_image);
		final ImageView slide_image = (ImageView) convertView
				.findViewById(R.id.slide_image);
		TextView tv_next = (TextView) convertView.findViewById(R.id.tv_next);

		boolean isHasOut = false, isHasInner = false, isHasCentre = false, isHasName = false, isHasNum = false, isTouchMode = false;
		int code_num = 0;
		// The inner keys (and the centre) exist when group 2 has orders 11-14 or 21-24; the centre
		// alone exists for orders 10 or 20. The outer wheel needs at least seven group 3 order-0
		// keys, so six such keys give no wheel step.
		for (Code code : codes) {
			if ((code.getCode_group().shortValue() == 2
					&& 11 <= code.getCode_order().shortValue() && code
					.getCode_order().shortValue() <= 14)
					|| (code.getCode_group().shortValue() == 2
					&& 21 <= code.getCode_order().shortValue() && code
					.getCode_order().shortValue() <= 24)) {
				isHasInner = true;
				isHasCentre = true;
			}
			if ((code.getCode_group().shortValue() == 2 && code.getCode_order()
					.shortValue() == 10)
					|| (code.getCode_group().shortValue() == 2 && code
					.getCode_order().shortValue() == 20)) {
				isHasCentre = true;
			}
			if (code.getCode_group().shortValue() == 3
					&& code.getCode_order().shortValue() == 0) {
				code_num++;
			}
			if (code_num >= 7) {
				isHasOut = true;
			}
		}
		isHasName = isHasOut || isHasInner || isHasCentre;
		// The number step follows the channel button's visibility, so it appears only after
		// initData has shown that button.
		isHasNum = key_channel.isShown();

		// For TV walkthroughs, steps already recorded in LocalConstant are dropped, and the
		// gesture-switch tip shows until it is recorded. Without isTv, the switch tip always comes
		// first.
		if (isTv) {
			if (LocalConstant.getInstance(this).getIsHasTvOutShow()) {
				isHasOut = false;
			}
			if (LocalConstant.getInstance(this).getIsHasTvInnerShow()) {
				isHasInner = false;
			}
			if (LocalConstant.getInstance(this).getIsHasTvNameShow()) {
				isHasName = false;
			}
			if (LocalConstant.getInstance(this).getIsHasTvNumShow()) {
				isHasNum = false;
			}
			if (LocalConstant.getInstance(this).getIsHasTvCentreShow()) {
				isHasCentre = false;
			}
			isTouchMode = LocalConstant.getInstance(this).getIsHasTvgestureShow();
			isTouchMode = !isTouchMode;
		} else {
			isTouchMode = true;
		}
		// A one-element array lets the click listener and the posted runnables advance the current
		// step.
		final int index[] = {id};
		if (id == 4) {
			mToolTipsManager.findAndDismiss(body_image);
			mToolTipsManager.findAndDismiss(wheel_image);
			mToolTipsManager.findAndDismiss(slide_image);
			// While the switch tip is pending, only that tip is shown now, and index[0] stays 4.
			// The first tap then picks the next available step.
			if (isTouchMode) {
				body_image.setVisibility(View.VISIBLE);
				body_image.setX(switchX);
				body_image.setY(switchY);
				// Posted so the tooltip is built after convertView is attached and laid out.
				convertView.post(new Runnable() {
					@Override
					public void run() {
						// 给咱们的view 弄一个 Tooltip
						ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, convertView,
								getResources().getString(R.string.KeySwitchGestureControl), ToolTip.POSITION_BELOW);
						builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
						// RunConstant.language 6 mirrors the tooltip's alignment and gravity to
						// the left.
						if (RunConstant.language == 6) {
							builder.setAlign(ToolTip.ALIGN_LEFT);
							builder.setGravity(ToolTip.GRAVITY_LEFT);
						} else {
							builder.setAlign(ToolTip.ALIGN_RIGHT);
							builder.setGravity(ToolTip.GRAVITY_RIGHT);
						}
						mToolTipsManager.show(builder.build());
					}
				});
				if (isTv)
					LocalConstant.getInstance(this).setIsHasTvgestureShow(true);
			} else {
				// Without the switch tip, the first available step is shown immediately and
				// index[0] is set to it, so the next tap continues after that step.
				if (isHasOut) {
					body_image.setVisibility(View.GONE);
					wheel_image.setVisibility(View.VISIBLE);
					wheel_image.setX((float) wheel[0]);
					wheel_image.setY((float) wheel[1]);
					convertView.post(new Runnable() {
						@Override
						public void run() {
							ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), wheel_image, convertView,
									getResources().getString(R.string.KeyRotateMoreKeys), ToolTip.POSITION_RIGHT_TO);
							builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
							if (RunConstant.language == 6) {
								builder.setAlign(ToolTip.ALIGN_LEFT);
								builder.setGravity(ToolTip.GRAVITY_LEFT);
							} else {
								builder.setAlign(ToolTip.ALIGN_RIGHT);
								builder.setGravity(ToolTip.GRAVITY_RIGHT);
							}
							mToolTipsManager.show(builder.build());
						}
					});
					if (isTv)
						LocalConstant.getInstance(this).setIsHasTvOutShow(true);
					index[0] = 5;
				} else if (isHasInner) {
					if (isTv) {
						LocalConstant.getInstance(this).setIsHasTvCentreShow(
								true);
						LocalConstant.getInstance(this).setIsHasTvInnerShow(
								true);
					}
					body_image.setVisibility(View.VISIBLE);

					wheel_image.setVisibility(View.GONE);
					// The marker is shifted 10dp up and left from the ring point, which makes the
					// point fall near its centre.
					int width = DisplayUtil.dip2px(UniRemoterActivity.this,
							10);
					body_image.setX((float) inner[0] - width);
					body_image.setY((float) inner[1] - width);
					convertView.post(new Runnable() {
						@Override
						public void run() {
							ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, convertView,
									getResources().getString(R.string.KeyLongPressSendIR), ToolTip.POSITION_BELOW);
							builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
							builder.setAlign(ToolTip.ALIGN_CENTER);
							builder.setGravity(ToolTip.GRAVITY_CENTER);
							mToolTipsManager.show(builder.build());
						}
					});
					index[0] = 6;
				} else if (isHasCentre) {
					if (isTv)
						LocalConstant.getInstance(this).setIsHasTvCentreShow(
								true);
					body_image.setVisibility(View.VISIBLE);
					int width = DisplayUtil.dip2px(UniRemoterActivity.this,
							10);
					body_image.setX((float) centry[0] - width);
					body_image.setY((float) centry[1] - width);
					convertView.post(new Runnable() {
						@Override
						public void run() {
							ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, convertView,
									getResources().getString(R.string.KeyHoldToSwapKeys), ToolTip.POSITION_BELOW);
							builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
							builder.setAlign(ToolTip.ALIGN_CENTER);
							builder.setGravity(ToolTip.GRAVITY_CENTER);
							mToolTipsManager.show(builder.build());
						}
					});
					index[0] = 7;
				} else if (isHasName) {
					if (isTv)
						LocalConstant.getInstance(this).setIsHasTvNameShow(true);
					convertView.post(new Runnable() {
						@Override
						public void run() {
							body_image.setX((float) out[0]);
							body_image.setY((float) out[1]);
							ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, convertView,
									getResources().getString(R.string.KeyDisplayKeyName), ToolTip.POSITION_ABOVE);
							builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
							builder.setAlign(ToolTip.ALIGN_LEFT);
							builder.setGravity(ToolTip.GRAVITY_CENTER);
							mToolTipsManager.show(builder.build());
						}
					});
					index[0] = 8;
				} else if (isHasNum) {
					if (isTv)
						LocalConstant.getInstance(this)
								.setIsHasTvNumShow(true);
					body_image.setX(numberX);
					body_image.setY(numberY);
					convertView.post(new Runnable() {
						@Override
						public void run() {
							ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, convertView,
									getResources().getString(R.string.KeyTapForNumericKeys), ToolTip.POSITION_ABOVE);
							builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
							if (RunConstant.language == 6) {
								builder.setAlign(ToolTip.ALIGN_LEFT);
							} else {
								builder.setAlign(ToolTip.ALIGN_RIGHT);
							}
							builder.setGravity(ToolTip.GRAVITY_CENTER);
							mToolTipsManager.show(builder.build());
						}
					});
					index[0] = 9;
				} else {
					// No step is left to show. The popup is dropped here, which is why callers
					// check showHelpDialog for null after calling showHelp.
					if (showHelpDialog != null) {
						showHelpDialog.dismiss();
					}
					showHelpDialog = null;
				}
			}
		} else if (id == 11) {
			// The gesture walkthrough starts with the slide tip at the 135-degree inner point,
			// with the marker offset by 15dp.
			slide_image.setVisibility(View.VISIBLE);
			int width = DisplayUtil.dip2px(UniRemoterActivity.this, 15);
			slide_image.setX((float) innerSilde[0] - width);
			slide_image.setY((float) innerSilde[1] - width);
			convertView.post(new Runnable() {
				@Override
				public void run() {
					ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), slide_image, convertView,
							getResources().getString(R.string.KeyGestureSlide), ToolTip.POSITION_BELOW);
					builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
					if (RunConstant.language == 6) {
						builder.setAlign(ToolTip.ALIGN_RIGHT);
					} else {
						builder.setAlign(ToolTip.ALIGN_LEFT);
					}
					builder.setGravity(ToolTip.GRAVITY_LEFT);
					mToolTipsManager.show(builder.build());
				}
			});
		}
		// the listener sees the flags as they are after the auto-shown adjustments
		final boolean hasOut = isHasOut;
		final boolean hasInner = isHasInner;
		final boolean hasCentre = isHasCentre;
		final boolean hasName = isHasName;
		final boolean hasNum = isHasNum;
		// Each tap dismisses the current tooltips and shows the step that follows index[0], using
		// the same order as the first-step selection above. parientView keeps the tapped view for
		// the posted runnables.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parientView = (ViewGroup) v;
				mToolTipsManager.findAndDismiss(body_image);
				mToolTipsManager.findAndDismiss(wheel_image);
				mToolTipsManager.findAndDismiss(slide_image);
				if (index[0] == 4) {
					if (hasOut) {
						if (isTv)
							LocalConstant.getInstance(
									UniRemoterActivity.this)
									.setIsHasTvOutShow(true);
						body_image.setVisibility(View.GONE);
						wheel_image.setVisibility(View.VISIBLE);
						wheel_image.setX((float) wheel[0]);
						wheel_image.setY((float) wheel[1]);
						// Here index[0] becomes 5 only when the posted runnable runs. The other
						// steps set it immediately.
						parientView.post(new Runnable() {
							@Override
							public void run() {
								ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), wheel_image, parientView,
										getResources().getString(R.string.KeyRotateMoreKeys), ToolTip.POSITION_RIGHT_TO);
								builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
								if (RunConstant.language == 6) {
									builder.setAlign(ToolTip.ALIGN_LEFT);
									builder.setGravity(ToolTip.GRAVITY_LEFT);
								} else {
									builder.setAlign(ToolTip.ALIGN_RIGHT);
									builder.setGravity(ToolTip.GRAVITY_RIGHT);
								}
								mToolTipsManager.show(builder.build());
								index[0] = 5;
							}
						});
					} else if (hasInner) {
						if (isTv) {
							LocalConstant.getInstance(
									UniRemoterActivity.this)
									.setIsHasTvCentreShow(true);
							LocalConstant.getInstance(
									UniRemoterActivity.this)
									.setIsHasTvInnerShow(true);
						}
						body_image.setVisibility(View.VISIBLE);
						wheel_image.setVisibility(View.GONE);
						int width = DisplayUtil.dip2px(
								UniRemoterActivity.this, 10);
						body_image.setX((float) inner[0] - width);
						body_image.setY((float) inner[1] - width);
						ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, parientView,
								getResources().getString(R.string.KeyLongPressSendIR), ToolTip.POSITION_BELOW);
						builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
						builder.setAlign(ToolTip.ALIGN_CENTER);
						builder.setGravity(ToolTip.GRAVITY_CENTER);
						mToolTipsManager.show(builder.build());
						index[0] = 6;
					} else if (hasCentre) {
						if (isTv)
							LocalConstant.getInstance(
									UniRemoterActivity.this)
									.setIsHasTvCentreShow(true);
						body_image.setVisibility(View.VISIBLE);
						wheel_image.setVisibility(View.GONE);
						int width = DisplayUtil.dip2px(
								UniRemoterActivity.this, 10);
						body_image.setX((float) centry[0] - width);
						body_image.setY((float) centry[1] - width);
						ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, parientView,
								getResources().getString(R.string.KeyHoldToSwapKeys), ToolTip.POSITION_BELOW);
						builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
						builder.setAlign(ToolTip.ALIGN_CENTER);
						builder.setGravity(ToolTip.GRAVITY_CENTER);
						mToolTipsManager.show(builder.build());
						index[0] = 7;
					} else if (hasName) {
						if (isTv)
							LocalConstant.getInstance(
									UniRemoterActivity.this)
									.setIsHasTvNameShow(true);
						body_image.setVisibility(View.VISIBLE);
						wheel_image.setVisibility(View.GONE);
						body_image.setX((float) out[0]);
						body_image.setY((float) out[1]);
						ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, parientView,
								getResources().getString(R.string.KeyDisplayKeyName), ToolTip.POSITION_ABOVE);
						builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
						builder.setAlign(ToolTip.ALIGN_LEFT);
						builder.setAlign(ToolTip.ALIGN_LEFT);
						builder.setGravity(ToolTip.GRAVITY_CENTER);
						mToolTipsManager.show(builder.build());
						index[0] = 8;
					} else if (hasNum) {
						if (isTv)
							LocalConstant.getInstance(
									UniRemoterActivity.this)
									.setIsHasTvNumShow(true);
						body_image.setVisibility(View.VISIBLE);
						wheel_image.setVisibility(View.GONE);
						body_image.setX(numberX);
						body_image.setY(numberY);
						ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, parientView,
								getResources().getString(R.string.KeyTapForNumericKeys), ToolTip.POSITION_ABOVE);
						builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
						if (RunConstant.language == 6) {
							builder.setAlign(ToolTip.ALIGN_LEFT);
						} else {
							builder.setAlign(ToolTip.ALIGN_RIGHT);
						}
						builder.setGravity(ToolTip.GRAVITY_CENTER);
						mToolTipsManager.show(builder.build());
						mToolTipsManager.show(builder.build());
						index[0] = 9;
					} else {
						if (showHelpDialog != null) {
							showHelpDialog.dismiss();
						}
						showHelpDialog = null;
					}
				} else if (index[0] == 5) {
					if (hasInner) {
						if (isTv) {
							LocalConstant.getInstance(
									UniRemoterActivity.this)
									.setIsHasTvCentreShow(true);
							LocalConstant.getInstance(
									UniRemoterActivity.this)
									.setIsHasTvInnerShow(true);
						}
						body_image.setVisibility(View.VISIBLE);
						wheel_image.setVisibility(View.GONE);
						int width = DisplayUtil.dip2px(
								UniRemoterActivity.this, 10);
						body_image.setX((float) inner[0] - width);
						body_image.setY((float) inner[1] - width);
						ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, parientView,
								getResources().getString(R.string.KeyLongPressSendIR), ToolTip.POSITION_BELOW);
						builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
						builder.setAlign(ToolTip.ALIGN_CENTER);
						builder.setGravity(ToolTip.GRAVITY_CENTER);
						mToolTipsManager.show(builder.build());
						index[0] = 6;
					} else if (hasCentre) {
						if (isTv)
							LocalConstant.getInstance(
									UniRemoterActivity.this)
									.setIsHasTvCentreShow(true);
						body_image.setVisibility(View.VISIBLE);
						wheel_image.setVisibility(View.GONE);
						int width = DisplayUtil.dip2px(
								UniRemoterActivity.this, 10);
						body_image.setX((float) centry[0] - width);
						body_image.setY((float) centry[1] - width);
						ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, parientView,
								getResources().getString(R.string.KeyHoldToSwapKeys), ToolTip.POSITION_BELOW);
						builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
						builder.setAlign(ToolTip.ALIGN_CENTER);
						if (RunConstant.language == 6) {
							builder.setGravity(ToolTip.GRAVITY_LEFT);
						} else {
							builder.setGravity(ToolTip.GRAVITY_RIGHT);
						}
						mToolTipsManager.show(builder.build());
						index[0] = 7;
					} else if (hasName) {
						if (isTv)
							LocalConstant.getInstance(
									UniRemoterActivity.this)
									.setIsHasTvNameShow(true);
						body_image.setVisibility(View.VISIBLE);
						wheel_image.setVisibility(View.GONE);
						body_image.setX((float) out[0]);
						body_image.setY((float) out[1]);
						ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, parientView,
								getResources().getString(R.string.KeyDisplayKeyName), ToolTip.POSITION_ABOVE);
						builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
						builder.setAlign(ToolTip.ALIGN_LEFT);
						builder.setGravity(ToolTip.GRAVITY_CENTER);
						mToolTipsManager.show(builder.build());
						index[0] = 8;
					} else if (hasNum) {
						if (isTv)
							LocalConstant.getInstance(
									UniRemoterActivity.this)
									.setIsHasTvNumShow(true);
						body_image.setVisibility(View.VISIBLE);
						wheel_image.setVisibility(View.GONE);
						body_image.setX(numberX);
						body_image.setY(numberY);
						ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, parientView,
								getResources().getString(R.string.KeyTapForNumericKeys), ToolTip.POSITION_ABOVE);
						builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
						if (RunConstant.language == 6) {
							builder.setAlign(ToolTip.ALIGN_LEFT);
						} else {
							builder.setAlign(ToolTip.ALIGN_RIGHT);
						}
						builder.setGravity(ToolTip.GRAVITY_CENTER);
						mToolTipsManager.show(builder.build());
						index[0] = 9;
					} else {
						if (showHelpDialog != null) {
							showHelpDialog.dismiss();
						}
						showHelpDialog = null;
					}
				} else if (index[0] == 6) {
					if (hasCentre) {
						if (isTv)
							LocalConstant.getInstance(
									UniRemoterActivity.this)
									.setIsHasTvCentreShow(true);
						body_image.setVisibility(View.VISIBLE);
						wheel_image.setVisibility(View.GONE);
						int width = DisplayUtil.dip2px(
								UniRemoterActivity.this, 10);
						body_image.setX((float) centry[0] - width);
						body_image.setY((float) centry[1] - width);
						ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, parientView,
								getResources().getString(R.string.KeyHoldToSwapKeys), ToolTip.POSITION_BELOW);
						builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
						builder.setAlign(ToolTip.ALIGN_CENTER);
						builder.setGravity(ToolTip.GRAVITY_CENTER);
						mToolTipsManager.show(builder.build());
						index[0] = 7;
					} else if (hasName) {
						if (isTv)
							LocalConstant.getInstance(
									UniRemoterActivity.this)
									.setIsHasTvNameShow(true);
						body_image.setVisibility(View.VISIBLE);
						wheel_image.setVisibility(View.GONE);
						body_image.setX((float) out[0]);
						body_image.setY((float) out[1]);
						ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, parientView,
								getResources().getString(R.string.KeyDisplayKeyName), ToolTip.POSITION_ABOVE);
						builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
						builder.setAlign(ToolTip.ALIGN_LEFT);
						builder.setGravity(ToolTip.GRAVITY_CENTER);
						mToolTipsManager.show(builder.build());
						index[0] = 8;
					} else if (hasNum) {
						if (isTv)
							LocalConstant.getInstance(
									UniRemoterActivity.this)
									.setIsHasTvNumShow(true);
						body_image.setVisibility(View.VISIBLE);
						wheel_image.setVisibility(View.GONE);
						body_image.setX(numberX);
						body_image.setY(numberY);
						ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, parientView,
								getResources().getString(R.string.KeyTapForNumericKeys), ToolTip.POSITION_ABOVE);
						builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
						if (RunConstant.language == 6) {
							builder.setAlign(ToolTip.ALIGN_LEFT);
						} else {
							builder.setAlign(ToolTip.ALIGN_RIGHT);
						}
						builder.setGravity(ToolTip.GRAVITY_CENTER);
						mToolTipsManager.show(builder.build());
						index[0] = 9;
					} else {
						if (showHelpDialog != null) {
							showHelpDialog.dismiss();
						}
						showHelpDialog = null;
					}
				} else if (index[0] == 7) {
					if (hasName) {
						if (isTv)
							LocalConstant.getInstance(
									UniRemoterActivity.this)
									.setIsHasTvNameShow(true);
						body_image.setVisibility(View.VISIBLE);
						wheel_image.setVisibility(View.GONE);
						body_image.setX((float) out[0]);
						body_image.setY((float) out[1]);
						ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, parientView,
								getResources().getString(R.string.KeyDisplayKeyName), ToolTip.POSITION_ABOVE);
						builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
						builder.setAlign(ToolTip.ALIGN_LEFT);
						builder.setGravity(ToolTip.GRAVITY_CENTER);
						mToolTipsManager.show(builder.build());
						index[0] = 8;
					} else if (hasNum) {
						if (isTv)
							LocalConstant.getInstance(
									UniRemoterActivity.this)
									.setIsHasTvNumShow(true);
						body_image.setVisibility(View.VISIBLE);
						wheel_image.setVisibility(View.GONE);
						body_image.setX(numberX);
						body_image.setY(numberY);
						ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, parientView,
								getResources().getString(R.string.KeyTapForNumericKeys), ToolTip.POSITION_ABOVE);
						builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
						if (RunConstant.language == 6) {
							builder.setAlign(ToolTip.ALIGN_LEFT);
						} else {
							builder.setAlign(ToolTip.ALIGN_RIGHT);
						}
						builder.setGravity(ToolTip.GRAVITY_CENTER);
						mToolTipsManager.show(builder.build());
						index[0] = 9;
					} else {
						if (showHelpDialog != null) {
							showHelpDialog.dismiss();
						}
						showHelpDialog = null;
					}
				} else if (index[0] == 8) {
					if (hasNum) {
						if (isTv)
							LocalConstant.getInstance(
									UniRemoterActivity.this)
									.setIsHasTvNumShow(true);
						body_image.setVisibility(View.VISIBLE);
						wheel_image.setVisibility(View.GONE);
						body_image.setX(numberX);
						body_image.setY(numberY);
						ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, parientView,
								getResources().getString(R.string.KeyTapForNumericKeys), ToolTip.POSITION_ABOVE);
						builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
						if (RunConstant.language == 6) {
							builder.setAlign(ToolTip.ALIGN_LEFT);
						} else {
							builder.setAlign(ToolTip.ALIGN_RIGHT);
						}
						builder.setGravity(ToolTip.GRAVITY_CENTER);
						mToolTipsManager.show(builder.build());
					} else {
						if (showHelpDialog != null) {
							showHelpDialog.dismiss();
						}
						showHelpDialog = null;
					}
					// From step 8, index[0] becomes 9 even when there is no number step, so the
					// next tap closes the walkthrough.
					index[0] = 9;
				} else if (index[0] == 9) {
					if (showHelpDialog != null) {
						showHelpDialog.dismiss();
					}
					showHelpDialog = null;
				} else if (index[0] == 11) {
					// Gesture walkthrough, step two: the tap tip at the 235-degree inner point.
					// index[0] moves to 12 inside the posted runnable.
					body_image.setVisibility(View.VISIBLE);
					slide_image.setVisibility(View.GONE);
					int width = DisplayUtil.dip2px(
							UniRemoterActivity.this, 10);
					body_image.setX((float) innerTap[0] - width);
					body_image.setY((float) innerTap[1] - width);
					parientView.post(new Runnable() {
						@Override
						public void run() {
							ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, parientView,
									getResources().getString(R.string.KeyExecuteMiddleKeys), ToolTip.POSITION_BELOW);
							builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
							builder.setAlign(ToolTip.ALIGN_CENTER);
							builder.setGravity(ToolTip.GRAVITY_CENTER);
							mToolTipsManager.show(builder.build());
							index[0] = 12;
						}
					});
				} else if (index[0] == 12) {
					body_image.setVisibility(View.VISIBLE);
					slide_image.setVisibility(View.GONE);
					int width = DisplayUtil.dip2px(
							UniRemoterActivity.this, 10);
					body_image.setX((float) centry[0] - width);
					body_image.setY((float) centry[1] - width);
					ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image, parientView,
							getResources().getString(R.string.KeyHoldToSwapKeys), ToolTip.POSITION_BELOW);
					builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
					builder.setAlign(ToolTip.ALIGN_CENTER);
					builder.setGravity(ToolTip.GRAVITY_CENTER);
					mToolTipsManager.show(builder.build());
					index[0] = 13;
				} else if (index[0] == 13) {
					if (showHelpDialog != null) {
						showHelpDialog.dismiss();
					}
					showHelpDialog = null;
				}
			}
		});
	}

	/**
	 * navDate is a Celsius value in a decimal string. In Fahrenheit mode it is converted and
	 * truncated: "26" gives 26*1.8+32 = 78.8, shown as "78℉". Celsius mode gives "26℃". Fahrenheit
	 * mode needs a numeric string, because parseInt throws otherwise.
	 */
	public String getTemperatureWithtemModel(String navDate) {
		String dateTemp = "";
		if(ImageLoader.isCTempreture){
			dateTemp = navDate+"\u2103";
		}else{
			int fahrenheit = (int)((Integer.parseInt(navDate)*1.8)+32d);
			dateTemp = fahrenheit+"\u2109";
		}
		return dateTemp;
	}

	/**
	 * Makes the first character upper case and the rest lower case: "VOL+" becomes "Vol+". The
	 * text must be non-empty, because substring(0, 1) throws on "".
	 */
	public String upperCase(String text) {
		return text.substring(0, 1).toUpperCase()
				+ text.substring(1).toLowerCase();
	}

	/**
	 * Recomputes the help marker positions on every focus change. Then, only for normal remotes
	 * and at most once per activity (hasShow), it opens the first-run walkthrough.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		int[] l1 = new int[2];
		int[] l2 = new int[2];
		int[] l3 = new int[2];
		int[] l4 = new int[2];
		image_mode.getLocationInWindow(l1);
		image_help.getLocationInWindow(l2);
		channel_layout.getLocationInWindow(l3);
		remoterView.getLocationInWindow(l4);
		switchX = l1[0];
		switchY = l1[1];
		helpX = l2[0];
		helpY = l2[1];
		numberX = l3[0];
		numberY = l3[1];
		// Markers are 20dp wide and centred in their button: x += (width - 20dp) / 2. For example,
		// a 120px button with 20dp = 40px adds 40px.
		int width = DisplayUtil.dip2px(this, 20);
		switchX += (image_mode.getWidth() - width) / 2.0F;
		switchY += (image_mode.getHeight() - width) / 2.0F;
		numberX += (channel_layout.getWidth() - width) / 2.0F;
		numberY += (channel_layout.getHeight() - width) / 2.0F;
		// The angles pick points on RemoterView's rings. Every point except wheel then gets
		// RemoterView's window offset l4 added.
		wheel = remoterView.getDoubleByAngle(45);
		out = remoterView.getOutByAngle(235);
		inner = remoterView.getinnerByAngle(90);
		innerSilde = remoterView.getinnerByAngle(135);
		innerTap = remoterView.getinnerByAngle(235);
		centry = remoterView.getCentryByAngle();

		inner[0] += l4[0];
		inner[1] += l4[1];
		innerSilde[0] += l4[0];
		innerSilde[1] += l4[1];
		innerTap[0] += l4[0];
		innerTap[1] += l4[1];
		out[0] += l4[0];
		out[1] += l4[1];
		centry[0] += l4[0];
		centry[1] += l4[1];
		if (hasFocus && !UserLearnRemoteTestMode.equals(mode)
				&& !OfficialRemoteTestMode.equals(mode)
				&& !CustomRemoteUseMode.equals(mode)) {
			if(hasShow)
				return;
			if (remoterView != null) {
				boolean isTouchMode = LocalConstant.getInstance(this)
						.getTouchMode(remoter_id);
				// Touch mode shows the gesture walkthrough only while the first-touch flag is 0.
				// Press mode shows the press walkthrough while the first-remote flag is 0, and
				// sets that flag only once all five TV steps are recorded.
				if (isTouchMode) {
					if (LocalConstant.getInstance(UniRemoterActivity.this).getIsFirstRemoterTvTouch() == 0) {
						if (showHelpDialog == null) {
							showHelp(11, true);
						}
						if (showHelpDialog != null) {
							showHelpDialog.showAtLocation(parent,
									Gravity.CENTER, 0, 0);
						}
						LocalConstant.getInstance(UniRemoterActivity.this)
								.setIsFirstRemoterTvTouch(1);
						hasShow = true;
					}
				} else {
					if (LocalConstant.getInstance(this).getIsFirstRemoterTv() == 0) {
						if (showHelpDialog == null) {
							showHelp(4, true);
						}
						if (showHelpDialog != null) {
							showHelpDialog.showAtLocation(parent,
									Gravity.CENTER, 0, 0);
						}
						if (LocalConstant.getInstance(
								UniRemoterActivity.this)
								.getIsHasTvOutShow()
								&& LocalConstant.getInstance(
								UniRemoterActivity.this)
								.getIsHasTvInnerShow()
								&& LocalConstant.getInstance(
								UniRemoterActivity.this)
								.getIsHasTvNameShow()
								&& LocalConstant.getInstance(
								UniRemoterActivity.this)
								.getIsHasTvNumShow()
								&& LocalConstant.getInstance(
								UniRemoterActivity.this)
								.getIsHasTvCentreShow()) {
							LocalConstant.getInstance(UniRemoterActivity.this)
									.setIsFirstRemoterTv(1);
						}
						hasShow = true;
					}
				}
			}
		}
	}


	/**
	 * Confirmation shown when leaving an official test. Confirming releases RemoterView's inner
	 * long click and finishes with result -1 (RESULT_OK) and the launch intent. Each call inflates
	 * a new popup.
	 */
	private void showBackDialog() {
		final View view = getLayoutInflater().inflate(R.layout.back_dialog,
				null);
		RelativeLayout layout_back_cancel = (RelativeLayout) view
				.findViewById(R.id.layout_back_cancel);
		RelativeLayout layout_back_ok = (RelativeLayout) view
				.findViewById(R.id.layout_back_ok);

		backDialog = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		backDialog.setFocusable(true);
		backDialog.setBackgroundDrawable(new BitmapDrawable());
		backDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		layout_back_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (backDialog != null) {
					backDialog.dismiss();
				}
			}

		});
		layout_back_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (backDialog != null) {
					backDialog.dismiss();
				}
				if (remoterView != null) {
					remoterView.realseInnerLongClick();
				}
				setResult(-1, getIntent());
				finish();
			}

		});
	}

	private PopupWindow studyDialog;

	/**
	 * Reuses the back_dialog layout with the learn prompt and yes/no texts. Confirming starts
	 * learning for the key named code_name.
	 */
	private void showStudyDialog(final String code_name) {
		final View view = getLayoutInflater().inflate(R.layout.back_dialog,
				null);
		((TextView) view.findViewById(R.id.tv_title_confirm))
				.setText(getResources().getString(R.string.KeyLearnCodeTip));
		((TextView) view.findViewById(R.id.back_dialog_ok_text_view))
				.setText(getResources().getString(R.string.KeyYes));
		((TextView) view.findViewById(R.id.back_dialog_no_text_view))
				.setText(getResources().getString(R.string.KeyNo));
		RelativeLayout layout_back_cancel = (RelativeLayout) view
				.findViewById(R.id.layout_back_cancel);
		RelativeLayout layout_back_ok = (RelativeLayout) view
				.findViewById(R.id.layout_back_ok);

		studyDialog = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		studyDialog.setFocusable(true);
		studyDialog.setBackgroundDrawable(new BitmapDrawable());
		studyDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		layout_back_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (studyDialog != null) {
					studyDialog.dismiss();
				}
			}
		});
		layout_back_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (studyDialog != null) {
					studyDialog.dismiss();
				}
				// Learning needs Bluetooth on and a connected device, shown by a non-empty serial
				// number. Otherwise a message explains which one is missing.
				if (AIBLEService.instance == null || !AIBLEService.instance.isBLEOn()) {
					showCookieBarMessage(R.string.Key_BLE_Closed);
					return;
				}
				if (TextUtils
						.isEmpty(AIBLEService.instance.getSerialNumber())) {
					showCookieBarMessage(R.string.Key_BLE_Disconnected);
					return;
				}
				// Learning is allowed when the active device is not public or is owned by the
				// current user; otherwise the public-mode tip is shown.
				if (AIBLEService.instance != null
						&& !AIBLEService.instance.isActiveDevicePublic()
						|| AIBLEService.instance.getDeviceOwner().equals(
								RunConstant.user_id)) {
					buildWaitDialog(code_name);
					// Reserves a free temporary learning slot. getCodeFromEgg only accepts a reply
					// whose id matches start_id.
					start_id = EggIdGenerator.getInstance().getAvailableTempStudyId();
					beginStudy(start_id);
				} else {
					showPublicModeTip();
				}

			}

		});
	}

	private PopupWindow showPublicModeTipDialog;

	/**
	 * Reuses the charge_low_dialog layout with the public-mode text; OK only dismisses it.
	 */
	public void showPublicModeTip() {
		View view = getLayoutInflater().inflate(R.layout.charge_low_dialog,
				null);
		LinearLayout layout_charge_ok = (LinearLayout) view
				.findViewById(R.id.layout_charge_ok);
		((TextView) view.findViewById(R.id.tv_title_charge))
				.setText(getResources().getString(R.string.KeyPublicModeTips));
		showPublicModeTipDialog = new PopupWindow(view,LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		showPublicModeTipDialog.setFocusable(true);
		showPublicModeTipDialog.setBackgroundDrawable(new BitmapDrawable());
		showPublicModeTipDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		layout_charge_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (showPublicModeTipDialog != null) {
					showPublicModeTipDialog.dismiss();
				}

			}
		});
	}

	/**
	 * Shows the learning wait popup. Any dismissal, whether by timeout, tap or getCodeFromEgg,
	 * runs the dismiss listener, which stops learning and cancels the timer.
	 */
	void buildWaitDialog(final String name) {

		// After 30 s the timer posts 0x17, which dismisses the popup and so ends learning.
		final Timer timer = new Timer();
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MESSAGE_WHAT_HIDE_WAIT_DIALOG);
			}
		};
		timer.schedule(task, 30000);

		View view = getLayoutInflater().inflate(R.layout.study_wait, null);
		RelativeLayout main = (RelativeLayout) view.findViewById(R.id.main);
		LottieAnimationView animationView = (LottieAnimationView) view
				.findViewById(R.id.animation_view);

		final String learnMethodText = getResources().getString(
				R.string.Key_Remote_Learn_Method);

		String learnMethod = getResources().getString(
				R.string.Key_Remote_Learn_Method2);
		CharSequence learnMethodSpanned = learnMethod;
		// Highlights the key name in the second text. The formatted name starts where "%1$" sat,
		// because the text before the placeholder is unchanged. The span covers the bidi-wrapped
		// name, whose direction marks count in its length. Without a placeholder, the template is
		// shown as it is.
		int startIndex = learnMethod.indexOf("%1$");
		if (startIndex != -1) {
			String bidiWrapper = BidiFormatter.getInstance().unicodeWrap(name);
			int endIndex = startIndex + bidiWrapper.length();
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(String.format(learnMethod, bidiWrapper));
			builder.setSpan(
					new ForegroundColorSpan(Color.parseColor("#D5A40B")),
					startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			learnMethodSpanned = builder;
		}
		final TextView tv_study_wait = (TextView) view
				.findViewById(R.id.tv_study_wait);
		final CharSequence finalLearnMethodSpanned = learnMethodSpanned;
		// At each animation start and repeat, the method text appears, and after 3.5 s it is
		// replaced by the text with the highlighted key name.
		animationView.addAnimatorListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				tv_study_wait.setText(learnMethodText);
				tv_study_wait.postDelayed(new Runnable() {

					@Override
					public void run() {
						tv_study_wait.setText(finalLearnMethodSpanned);
					}
				}, 3500);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
				tv_study_wait.setText(learnMethodText);
				tv_study_wait.postDelayed(new Runnable() {

					@Override
					public void run() {
						tv_study_wait.setText(finalLearnMethodSpanned);
					}
				}, 3500);
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		// A tap anywhere on the popup cancels the timeout and dismisses it.
		main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				task.cancel();
				waitDialog.dismiss();
			}
		});
		waitDialog = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// cancelStudy runs for every dismissal path, including a successful read.
		waitDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				cancelStudy();
				task.cancel();
				timer.cancel();
			}
		});
		waitDialog.setFocusable(true);
		waitDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Created in a field initializer with the no-argument Handler constructor, so it is bound to
	 * the thread that creates the activity, the main thread, and every case below runs there.
	 * Background callbacks use it to reach the UI.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// 1 is forwarded to RemoterView.nextRound with arg1.
			case 1:
				remoterView.nextRound(msg.arg1);
				break;
			// 3, 5 and 13 only hide the progress after a failed request or an error response.
			case 3: {
				dismissProgress();
			}
				break;
			// 4 follows a successful getRemoter: hide the progress, then lay out the keys.
			case 4: {
				dismissProgress();
				initData();
			}
				break;
			case 5: {
				dismissProgress();
			}
				break;
			// 7 follows icon loading for official tests: RemoterView gets the codes only when the
			// list is non-empty.
			case 7: {
				dismissProgress();
				if (codes != null) {
					if (codes.size() > 0) {
						remoterView.setData(codes);
					}
				}
			}
				break;
			// 8 switches to another saved remote. It finishes this screen and starts the activity
			// UIUnit picks for that remote, with the remote's local id as remoter_id.
			case 8: {
				finish();
				Remoter remoterDb = (Remoter) msg.obj;
				Intent intent = UIUnit.remoteViewControllerByRemoteInfo(getApplicationContext(), remoterDb);
				intent.putExtra("remoter_id", remoterDb.getId() + "");
				startActivity(intent);
			}
				break;
			// 9 follows an accepted official test. It saves the remote locally, raises the add
			// counter by one, refreshes the remote list, and finishes every add-remote flow
			// activity still open.
			case 9: {
				dismissProgress();
				saveRemoter();
				int addNumber = LocalConstant.getInstance(UniRemoterActivity.this).getAddNumber();
				LocalConstant.getInstance(UniRemoterActivity.this).setAddNumber(addNumber+1);
				RemoterListFragment.instance.refresh();
				finish();
				if (MatchRemoterActivity.instance != null) {
					MatchRemoterActivity.instance.finish();
				}
				if (AddRemoterHelpActivity.instance != null) {
					AddRemoterHelpActivity.instance.finish();
				}
				if (DeviceListActivity.instance != null) {
					DeviceListActivity.instance.finish();
				}
				if (BrandListActivity.instance != null) {
					BrandListActivity.instance.finish();
				}
				if (StudyRemoterHelpActivity.instance != null) {
					StudyRemoterHelpActivity.instance.finish();
				}
				if (StudyRemoterActivity.instance != null) {
					StudyRemoterActivity.instance.finish();
				}
				if (ModelListActivity.instance != null) {
					ModelListActivity.instance.finish();
				}
				if (MatchHelpActivity.instance != null) {
					MatchHelpActivity.instance.finish();
				}
				if (GlobalSearchActivity.instance != null) {
					GlobalSearchActivity.instance.finish();
				}
				if (ModelTagListActivity.instance != null) {
					ModelTagListActivity.instance.finish();
				}
			}
				break;
			// 10 reports that the remote already exists, in a top CookieBar shown for 1.5 s.
			case 10: {
				dismissProgress();
				new CookieBar.Builder(UniRemoterActivity.this)
						.setMessage(getResources().getString(R.string.KeyRemotecontrolalreadyexists))
						.setBackgroundColor(R.color.startBackground)
						.setDuration(1500)
						.setLayoutGravity(Gravity.TOP)
						.show();
			}
				break;
			case HANDLER_MESSAGE_ID_RUN_IR_CODE: {
				Code code = (Code) msg.obj;
				runIrCode(code);
			}
				break;
			// 12 follows saving a learned remote. It closes the save dialog, refreshes the remote
			// list and finishes the add and learn flow activities together with this one.
			case 12: {
				dismissProgress();
				saveDialog.dismiss();
				RemoterListFragment.instance.refresh();

				if (AddRemoterHelpActivity.instance != null) {
					AddRemoterHelpActivity.instance.finish();
				}
				if (DeviceListActivity.instance != null) {
					DeviceListActivity.instance.finish();
				}
				if (BrandListActivity.instance != null) {
					BrandListActivity.instance.finish();
				}
				if (ModelListActivity.instance != null) {
					ModelListActivity.instance.finish();
				}
				if (MatchHelpActivity.instance != null) {
					MatchHelpActivity.instance.finish();
				}
				if (StudyRemoterHelpActivity.instance != null) {
					StudyRemoterHelpActivity.instance.finish();
				}
				if (StudyRemoterActivity.instance != null) {
					StudyRemoterActivity.instance.finish();
				}
				if (MatchRemoterActivity.instance != null) {
					MatchRemoterActivity.instance.finish();
				}
				if (ModelTagListActivity.instance != null) {
					ModelTagListActivity.instance.finish();
				}
				finish();
			}
				break;
			case 13: {
				dismissProgress();
			}
				break;
			// 14 and 15 both start repeated sending of the code in msg.obj.
			case HANDLER_MESSAGE_ID_CONTINUES_RUN_IR_CODE: {
				Code code = (Code) msg.obj;
				runIrCodeContinues(code);
			}
				break;
			case HANDLER_MESSAGE_ID_ONLY_CONTINUES_RUN_IR_CODE: {
				Code code = (Code) msg.obj;
				runIrCodeContinues(code);
			}
				break;
			case HANDLER_MESSAGE_ID_STOP_CONTINUES_RUN_IR_CODE: {
				stopRunIrCodeContinues();
			}
				break;
			// 17 and 18 build the walkthrough when none exists, then show it unless the activity
			// is finishing.
			case 17:
				if (showHelpDialog == null) {
					showHelp(4, false);
				}
				if (parent != null && !isFinishing()) {
					showHelpDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
				}
				break;
			case 18:
				if (showHelpDialog == null) {
					showHelp(11, false);
				}
				if (parent != null && !isFinishing()) {
					showHelpDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
				}
				break;
			// 19 shows the official-test notice only the first time, while MsgDialog is still
			// null.
			case 19:
				if (MsgDialog == null) {
					showMsgDialog();
					if (parent != null && !isFinishing()) {
						MsgDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
					}
				}
				break;
			// 0x15 reads the learned code from the slot reserved in start_id.
			case MESSAGE_WHAT_REQUEST_IR_CODE: {
				getCodeFromEgg(start_id);
			}
				break;
			case MESSAGE_WHAT_BEGIN_LEARN_IR_CODE: {
				beginStudy(start_id);
			}
				break;
			case MESSAGE_WHAT_HIDE_WAIT_DIALOG: {
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
			}
				break;
			case MESSAGE_WHAT_HIDE_PROGRESS:
				dismissProgress();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Diff lists for updating a learned remote. saveOrUpdateCopyRemote clears and rebuilds them on
	 * every save.
	 */
	List<Code> createdCodes = new ArrayList<Code>();
	List<Code> updatedCodes = new ArrayList<Code>();
	List<Code> deleteCodes = new ArrayList<Code>();

	/**
	 * Saves the learned remote with the name, tag and color from saveDialog; an empty key list
	 * does nothing. New remotes (id 0) are created and existing ones are updated, locally for
	 * guests or through the copy-remote APIs. Success posts 12, and a server error posts 13.
	 */
	void saveOrUpdateCopyRemote() {
		createdCodes.clear();
		updatedCodes.clear();
		deleteCodes.clear();
		// A new learned remote.
		if (id == 0) {
			final String newName = saveDialog.getName();
			final String tag = saveDialog.getTag();
			final float color = saveDialog.getColor();
			if (codes == null || codes.size() == 0) {
				return;
			}
			// Guests pick the first unused negative user remoter id, counting down from -1. If -1
			// and -2 exist, -3 is used. The keys lose their ids so they are inserted as new rows.
			if (LocalConstant.getInstance(UniRemoterActivity.this).getUserId().equals("0")) {
				showProgress();
				user_remoter_id = "-1";
				while (RemoterDBHelp.getHelp(this).isExsit(user_remoter_id)) {
					user_remoter_id = (Long.parseLong(user_remoter_id) - 1)+"";
				}
				Remoter remoter = new Remoter();
				remoter.setIs_copy(true);
				remoter.setRemoter_id(Long.parseLong(user_remoter_id));
				remoter.setUser_remoter_id(Long.parseLong(user_remoter_id));
				remoter.setName(newName);
				remoter.setColor(color);
				remoter.setRemark(tag);
				remoter.setUser_id(Long.parseLong(RunConstant.user_id));
				remoter.setBrand_id(RunConstant.brand_id);
				remoter.setIcon(DeviceDBHelp.gethelp(getApplicationContext()).getIconByDeviceID(RunConstant.category_id));
				long newId = RemoterDBHelp.getHelp(getApplicationContext())
						.updateRemoter(remoter);
				for (Code code : codes) {
					code.setRemoter_id(newId);
					code.setUser_remoter_id(Long.parseLong(user_remoter_id));
					code.setId(null);
				}
				CodeDBHelp.gethelp(getApplicationContext()).updateCodes(codes);
				mHandler.sendEmptyMessage(12);
			} else {
				// Each key is sent with its local id (getId) and its 0-based position. The reply's
				// keys map local_id to server id in idMaps, which then sets each key's code_id
				// before the local save.
				AddCopyRemoterParamsModel params = new AddCopyRemoterParamsModel(
						RunConstant.user_id + "", LocalConstant.getInstance(this).getToken(),
						newName, color + "", RunConstant.category_id + "", "",
						tag);
				for (int i = 0; i < codes.size(); i++) {
					Code code = codes.get(i);
					CopyRemoterCodeKeyParamsModel _tem = new CopyRemoterCodeKeyParamsModel(
							code.getId() + "",
							RunConstant.localeNameOfCode(UniRemoterActivity.this, code),
							code.getKey_value(), i + "", code.getIcon(),
							code.getCode_order() + "", code.getCode_group()
									+ "");
					params.addCopyRemoterCode(_tem);
				}
				params.addCopyRemoterCodeFinish();
				showProgress();
				new AddCopyRemoterApiService(params).Send(new SDCallback() {

					@Override
					public void onFailure(Exception e) {
						mHandler.sendEmptyMessage(3);
						checkNetWork();
					}

					@Override
					public void onResponse(final SDBaseModel responseModel) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dealWithThingForHttpRequirErrorInfo(responseModel);
							}
						});
						AddCopyRemoterModelObject model = (AddCopyRemoterModelObject) responseModel;
						if (model.getRescode() == 0) {
							for (UserCopyRemoterCodeModelObject keyModelObject : model.keys) {
								idMaps.put(keyModelObject.local_id,
										keyModelObject.id);
							}
							user_remoter_id = model.user_copy_remoter.id;
							Remoter remoter = new Remoter();
							remoter.setIs_copy(true);
							remoter.setRemoter_id(Long
									.parseLong(user_remoter_id));
							remoter.setUser_remoter_id(Long
									.parseLong(user_remoter_id));
							remoter.setName(newName);
							remoter.setColor(color);
							remoter.setRemark(tag);
							remoter.setUser_id(Long
									.parseLong(RunConstant.user_id));
							remoter.setBrand_id(RunConstant.brand_id);
							remoter.setLast_modify_time(Long
									.parseLong(model.user_copy_remoter.updated_at));
							remoter.setIcon(DeviceDBHelp
									.gethelp(getApplicationContext())
									.getIconByDeviceID(RunConstant.category_id));
							long newId = RemoterDBHelp.getHelp(
									getApplicationContext()).updateRemoter(
									remoter);
							for (Code code : codes) {
								code.setCode_id(Long.parseLong(idMaps.get(code
										.getId() + "")));
								code.setRemoter_id(newId);
								code.setUser_remoter_id(Long
										.parseLong(user_remoter_id));
								code.setId(null);
							}
							CodeDBHelp.gethelp(getApplicationContext())
									.updateCodes(codes);
							LocalConstant.getInstance(getApplicationContext())
									.setRevision(model.revision);
							mHandler.sendEmptyMessage(12);

						} else {
							mHandler.sendEmptyMessage(13);
						}
					}

				});
			}
		} else {
			// Update path: the remote is found by the intent's user_remoter_id, and its stored
			// remark is put back into the dialog before the values are read.
			long remoter_id = getIntent().getLongExtra("user_remoter_id", 0);
			final Remoter db = RemoterDBHelp.getHelp(
					getApplicationContext()).getWithStudyUserRemoterId(
					remoter_id + "");
			String tagurl = db.getRemark();
			if (!TextUtils.isEmpty(tagurl)) {
				saveDialog.setTag(tagurl);
			}
			final String newName = saveDialog.getName();
			final String tag = saveDialog.getTag();
			final float color = saveDialog.getColor();
			if (codes == null || codes.size() == 0) {
				return;
			}
			// Keys are matched to the old ones by icon through existIn, which also copies the new
			// names onto the old key. A match goes to updatedCodes with the new value, no match
			// goes to createdCodes, and old keys missing from codes go to deleteCodes. Old keys
			// with a device code id whose value changed are collected for rewriting.
			oldCodes = CodeDBHelp.gethelp(getApplicationContext()).getCodesWithRemoterPk(id + "");
			final List<Code> keyValueOfCodeRunIdChangedCodes = new ArrayList<Code>();
			for (Code newCode : codes) {
				Code old = existIn(oldCodes, newCode, true);
                if(old!=null){
                    if(old.getEgg_code_id()!=null&&old.getKey_value()!=null&&!old.getKey_value().equals(newCode.getKey_value())){
                        keyValueOfCodeRunIdChangedCodes.add(old);
                    }
                    old.setKey_value(newCode.getKey_value());
                    updatedCodes.add(old);
                }else{
                    createdCodes.add(newCode);
                }
			}
			for (Code old : oldCodes) {
				if (existIn(codes, old, false) == null) {
					deleteCodes.add(old);
				}
			}
			// Guests rewrite everything locally: the remote's name, color and tag are updated, all
			// its keys are deleted, and codes is inserted fresh with cleared ids.
			if (LocalConstant.getInstance(UniRemoterActivity.this).getUserId().equals("0")) {
					showProgress();
					Remoter remoter = RemoterDBHelp.getHelp(getApplicationContext()).loadRemoter(id);
					remoter.setName(newName);
					remoter.setColor(color);
					remoter.setRemark(tag);
					RemoterDBHelp.getHelp(getApplicationContext()).updateRemoter(remoter);
					CodeDBHelp.gethelp(getApplicationContext()).deleteByRemoterId(remoter.getId());
					for (Code code : codes) {
						code.setId(null);
						code.setRemoter_id(remoter.getId());
						code.setUser_remoter_id(remoter.getUser_remoter_id());
					}
					CodeDBHelp.gethelp(getApplicationContext()).updateCodes(codes);
					mHandler.sendEmptyMessage(12);
			} else {
				UpdateCopyRemoterParamsModel params = new UpdateCopyRemoterParamsModel(
						RunConstant.user_id + "", LocalConstant.getInstance(this).getToken(),
						remoter_id + "", newName, color + "");
				// n numbers the keys from 1, across the created keys and then the updated ones, so
				// 2 created and 3 updated keys get 1-2 and 3-5. Created keys send their local id,
				// updated keys their server code_id, and deletions only the code_id.
				int n = 0;
				for (int i = 0; i < createdCodes.size(); i++) {
					n++;
					Code code = createdCodes.get(i);
					CopyRemoterCodeKeyParamsModel _tem = new CopyRemoterCodeKeyParamsModel(
							code.getId() + "",
							RunConstant.localeNameOfCode(UniRemoterActivity.this, code),
							code.getKey_value(), n + "", code.getIcon(),
							code.getCode_order() + "", code.getCode_group()
									+ "");
					params.addCreateCopyCode(_tem);
				}
				for (int i = 0; i < updatedCodes.size(); i++) {
					n++;
					Code code = updatedCodes.get(i);
					CopyRemoterCodeKeyParamsModel _tem = new CopyRemoterCodeKeyParamsModel(
							code.getCode_id() + "",
							RunConstant.localeNameOfCode(UniRemoterActivity.this, code),
							code.getKey_value(), n + "", code.getIcon(),
							code.getCode_order() + "", code.getCode_group()
									+ "");
					params.addUpdateCopyCode(_tem);
				}
				for (Code code : deleteCodes) {
					params.addDeleteCopyCodeID(code.getCode_id() + "");
				}
				params.addkeyDataFinish();
				showProgress();
				new UpdateCopyRemoterApiService(params).Send(new SDCallback() {

					@Override
					public void onFailure(Exception e) {
						mHandler.sendEmptyMessage(3);
						checkNetWork();
					}

					@Override
					public void onResponse(final SDBaseModel responseModel) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dealWithThingForHttpRequirErrorInfo(responseModel);
							}
						});
						UpdateCopyRemoterModelObject model = (UpdateCopyRemoterModelObject) responseModel;
						if (model.getRescode() == 0) {
							for (UserCopyRemoterCodeModelObject keyModelObject : model.create_keys) {
								idMaps.put(keyModelObject.local_id,
										keyModelObject.id);
							}
							// On success, all local keys of the remote are deleted and oldCodes is
							// saved again. oldCodes holds the updated objects plus the created
							// keys with their server ids. It still contains the keys marked for
							// deletion, which are removed by id afterwards.
							Remoter remoter = RemoterDBHelp.getHelp(
									getApplicationContext()).loadRemoter(id);
							remoter.setLast_modify_time(Long
									.parseLong(model.updated_at));
							remoter.setName(newName);
							remoter.setRemark(tag);
							remoter.setColor(color);
							RemoterDBHelp.getHelp(getApplicationContext())
									.updateRemoter(remoter);
							CodeDBHelp.gethelp(getApplicationContext())
									.deleteByRemoterId(remoter.getId());
							for (Code code : createdCodes) {
								code.setCode_id(Long.parseLong(idMaps.get(code
										.getId() + "")));
								code.setRemoter_id(remoter.getId());
								code.setUser_remoter_id(remoter
										.getUser_remoter_id());
								code.setId(null);
								oldCodes.add(code);
							}
                            // Keys whose value changed and that have a device code id get the new
                            // value written to the device under that id.
                            for(Code code:keyValueOfCodeRunIdChangedCodes){
                                if(code.getEgg_code_id()!=null)
                                    RemoteCodeSendManager.doAddCodeIrBy(code.getEgg_code_id()+"",code.getKey_value(),null);
                            }
							CodeDBHelp.gethelp(getApplicationContext())
									.updateCodes(oldCodes);
							for (Code code : deleteCodes) {
								CodeDBHelp.gethelp(getApplicationContext())
										.deleteById(code.getId());
							}
							LocalConstant.getInstance(getApplicationContext())
									.setRevision(model.revision);
							mHandler.sendEmptyMessage(12);

						} else {
							mHandler.sendEmptyMessage(13);
						}
					}

				});
			}
		}
	}

	/**
	 * Returns the first key in list with the same icon as code, or null; the icon serves as the
	 * key's identity. With isUpdateName set, the matched old key takes code's Chinese and English
	 * names. Entries in list must have a non-null icon.
	 */
	Code existIn(List<Code> list, Code code, boolean isUpdateName) {
		if (code == null)
			return null;
		for (Code old : list) {
			if (old.getIcon().equals(code.getIcon())) {
				if (isUpdateName) {
					old.setCn_name(code.getCn_name());
					old.setEn_name(code.getEn_name());
				}
				return old;
			}
		}
		return null;
	}

	/**
	 * Stores the remote accepted in an official test on the main thread (message 9). code_base_ids
	 * is the groupCodes ids joined by commas; color is 3 and is_copy false. Guests step
	 * user_remoter_id down from "-1" until unused, so a taken -1 gives -2. Signed-in users use the
	 * server's id and update time. The codes are then bound to the new row.
	 */
	void saveRemoter() {
		showProgress();
		StringBuilder strCodes = new StringBuilder();
		for (int i = 0; i < groupCodes.size(); i++) {
			strCodes.append("" + groupCodes.get(i).getCode_id());
			if (i != groupCodes.size() - 1) {
				strCodes.append(",");
			}
		}
		Remoter remoter = new Remoter();
		if (LocalConstant.getInstance(this).getUserId()
				.equals("0")) {
			RemoterDBHelp remoterDBHelp = RemoterDBHelp.getHelp(this);
			while (remoterDBHelp.isExsit(user_remoter_id)) {
				user_remoter_id =(Long.parseLong(user_remoter_id)-1)+"";
			}
			remoter.setUser_remoter_id(Long.parseLong(user_remoter_id));
		} else {
			remoter.setUser_remoter_id(Long.parseLong(user_remoter_id));
		}
		remoter.setRemoter_id(Long.parseLong(remoter_id));
		remoter.setColor(3f);
		remoter.setBrand_id(RunConstant.brand_id);
		remoter.setName(remoter_name);
		remoter.setIs_copy(false);
		remoter.setCode_base_ids(strCodes.toString());
		if (!LocalConstant.getInstance(this).getUserId()
				.equals("0")) {
			remoter.setLast_modify_time(Long.parseLong(update_at));
		}
		Device device = DeviceDBHelp.gethelp(getApplicationContext()).getDeviceByDeviceID(RunConstant.category_id+"");
		if(device!=null){
			remoter.setIcon(device.getIcon());
		}
		remoter.setUser_id(Long.parseLong(RunConstant.user_id));
		long newId = RemoterDBHelp.getHelp(getApplicationContext())
				.updateRemoter(remoter);
		for (Code code : codes) {
			code.setRemoter_id(newId);
			code.setUser_remoter_id(Long.parseLong(user_remoter_id));
		}
		CodeDBHelp.gethelp(getApplicationContext()).updateCodes(codes);
		dismissProgress();
	}

	private static long lastClickTime;

	/**
	 * Returns true for a tap within 1000 ms of the last accepted tap. Only accepted taps update
	 * lastClickTime, which is static and shared by all instances. A clock that moves backwards
	 * (timeD <= 0) counts as accepted.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * remoterRule is the rule data of the last aircon entry handled in getRemoter. "tp" is the key
	 * of the manual-temperature object in that data.
	 */
	private RemoteRuleModelObject remoterRule;
	private String AIRCON_MANUAL_TEMPERATURE_GROUP_KEY="tp";
	private List<String> air_num_list;

	/**
	 * Sends one key press. The blacklist blocks it first. Virtual aircon keys go through the rule
	 * executor, and other keys through the sender that matches the mode. The volume keys are
	 * published afterwards.
	 */
	private void runIrCode(Code code) {
		if (isBlack()) {
			return;
		}
		// Channel-input keys also open the number pad, and the key itself is still sent below.
		if (isChannelEdit(code.getEn_name())) {
			if (channelDialog == null) {
				buildChannelDialog();
			}
			channelDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
		// Virtual keys turn their code id into a value for the rule executor: 100 gives -1, 0
		// gives the stored eco temperature, and any other id is the temperature itself, so id 24
		// sends 24.
		if(!TextUtils.isEmpty(code.getKey_value())&&code.getKey_value().equals("virtual")){
			int temValue;
			if(Integer.parseInt(code.getCode_id()+"")==100)
				temValue=-1;
			else if(Integer.parseInt(code.getCode_id()+"")==0){
				temValue= SDtemperatureManager.getManager(getApplicationContext()).getEcoTemperature();
			}else{
				temValue=Integer.parseInt(code.getCode_id()+"");
			}
			// For virtual keys, remoter_id holds the user remoter id, as set in getRemoter, so the
			// remote is looked up by that id.
			Remoter remoter=RemoterDBHelp.getHelp(getApplicationContext()).getWithUserRemoterId(code.getRemoter_id()+"");

			RuleRemoterCodeExcuter.getInstance().excute(getApplicationContext(),remoter,temValue);
		}else{
			if(code!=null){
				// Test modes use their own send calls. Custom and normal remotes also record the
				// press with RecordUtil.
				if (UserLearnRemoteTestMode.equals(mode)) {
					RemoteCodeSendManager.sendUserLearnIrCode(code,null);
				} else if (OfficialRemoteTestMode.equals(mode)) {
					RemoteCodeSendManager.sendTestIrCode(code,null);
				} else if (CustomRemoteUseMode.equals(mode)) {
					RemoteCodeSendManager.sendIrCode(code,null);
					RecordUtil.recodingRemoterCode(code);
				}else {
					RemoteCodeSendManager.sendIrCode(code,null);
					RecordUtil.recodingRemoterCode(code);
				}
			}

		}
		// Runs after every send, so the first press publishes this remote's volume keys.
		volumeSet();
	}


	/**
	 * Virtual keys never repeat; only runIrCode handles them. The other keys repeat through the
	 * sender for the current mode until message 16 stops them.
	 */
	private void runIrCodeContinues(Code code) {
		if (isBlack()) {
			return;
		}
		if(!TextUtils.isEmpty(code.getKey_value())&&
				code.getKey_value().equals("virtual")
				){
			return;
		}
		if (code != null) {
			if (UserLearnRemoteTestMode.equals(mode)) {
				RemoteCodeSendManager.sendUserLearnIrCodeContinues(code,null);
			} else if (OfficialRemoteTestMode.equals(mode)) {
				RemoteCodeSendManager.sendTestIrCodeContinues(code,null);
			} else if (CustomRemoteUseMode.equals(mode)) {
				RemoteCodeSendManager.sendIrCodeContinues(code,null);
			} else {
				RemoteCodeSendManager.sendIrCodeContinues(code,null);
			}
		}
		volumeSet();
	}

	private void stopRunIrCodeContinues() {
		RemoteCodeSendManager.stopSendIrCodeContinues();
	}

	/**
	 * Requires AIBLEService.instance to be non-null. key_id is the temporary slot from
	 * EggIdGenerator.
	 */
	public void beginStudy(int key_id) {
		AIBLEService.instance.beginRemoteSelfLearn(key_id, null);
	}

	public void cancelStudy() {
		if (AIBLEService.instance != null) {
			AIBLEService.instance.stopRemoteSelfLearn();
		}
	}

	/**
	 * Asks the device for the code learned in key_id. A successful reply with a matching id
	 * updates studyCode: is_copy true, the learned string as key_value, the egg code id cleared
	 * and the test id set. It then saves and uploads the key.
	 */
	public void getCodeFromEgg(final int key_id) {
		showProgress();
		AIBLEService.instance
				.requestSelfLearnedIrCode(
						key_id,
						new AIBLEUserCallback() {

							@Override
							public void onResult(boolean result,
									HashMap userInfo) {
								if (result) {
									int codeid = (Integer) userInfo
											.get(AIBLEConstants.RESULT_KEY_OP_LEARNED_IR_CODE_ID);
									int codecrc = (Integer) userInfo
											.get(AIBLEConstants.RESULT_KEY_OP_LEARNED_IR_CODE_CRC);
									String codeIr = (String) userInfo
											.get(AIBLEConstants.RESULT_KEY_OP_LEARNED_IR_CODE);
									// A reply carrying another slot id is ignored, and nothing is
									// saved.
									if (codeid == key_id) {

										studyCode.setIs_copy(true);
										studyCode.setKey_value(codeIr);
										studyCode.setEgg_code_id(null);
										studyCode.setTestEggCodeId(codeid);

                                        updateUserLearnedKeys();
									}
								}
								// The wait dialog is closed whatever the outcome, and its dismiss
								// listener stops learning.
								waitDialog.dismiss();
								dismissProgress();
							}
						});
	}

	/**
	 * Persists the newly learned key. With a null remoter_id nothing happens.
	 */
	private void updateUserLearnedKeys() {
		if(remoter_id==null)return;
		// Guests save all codes locally and refresh the number pad on the UI thread.
		if (LocalConstant.getInstance(this).getUserId().equals("0")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CodeDBHelp.gethelp(
                                getApplicationContext())
                                .updateCodes(codes);
                        updateChannelDialog();
                    }
                });
		} else {
			// Signed-in users upload the learned value under the remote's user remoter id. Only on
			// rescode 0 is the revision stored, codes saved and the pad refreshed. Progress is
			// hidden through 0x19 on every outcome.
			Remoter remoter = RemoterDBHelp.getHelp(getApplicationContext()).loadRemoter(Long.parseLong(remoter_id));
			AddCustomKeyParamsModel params = new AddCustomKeyParamsModel(
					RunConstant.user_id, LocalConstant.getInstance(this).getToken(), remoter.getUser_remoter_id()+"");
			params.addCustomKey(
					new CustomCodeKeyParamsModel(studyCode
							.getCode_id() + "", studyCode.getKey_value()));
			params.addKey_data_finish();
			new AddCustomKeyApiService(params).Send(new SDCallback() {

                @Override
				public void onFailure(Exception e) {
                    mHandler.sendEmptyMessage(MESSAGE_WHAT_HIDE_PROGRESS);
                    checkNetWork();
				}

				@Override
				public void onResponse(final SDBaseModel responseModel) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dealWithThingForHttpRequirErrorInfo(responseModel);
						}
					});
					if (responseModel.getRescode() == 0) {
						AddCustomKeyModelObject model = (AddCustomKeyModelObject) responseModel;
						LocalConstant
								.getInstance(getApplicationContext())
								.setRevision(model.revision);
						CodeDBHelp.gethelp(getApplicationContext()).updateCodes(codes);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateChannelDialog();
							}
						});
					}

                    mHandler.sendEmptyMessage(MESSAGE_WHAT_HIDE_PROGRESS);
				}
			});
		}
	}

	/**
	 * Marks the pad key whose label equals the learned key's English name as enabled and not
	 * virtual, then resets the adapter's data.
	 */
	private void updateChannelDialog() {
		List<NumKey> numKeys = channelNumKeyAdapter.getData();
		Iterator<NumKey> iterator = numKeys.iterator();
		while (iterator.hasNext()) {
			NumKey numKey = iterator.next();
			if (TextUtils.equals(numKey.num, studyCode.getEn_name())) {
				numKey.disable = false;
				numKey.virtualNum = false;
				channelNumKeyAdapter.setData(numKeys);
				break;
			}
		}
	}

	/**
	 * Exact English names of the channel-input keys that open the number pad in runIrCode.
	 */
	private boolean isChannelEdit(String en_name) {
		return "CHANNEL EDIT".equals(en_name) || "-/--".equals(en_name)
				|| "CH NUMBER INPUT".equals(en_name)
				|| "10 KEYS".equals(en_name) || "3 DIGIT INPUT".equals(en_name);
	}

	/**
	 * Hardware back follows the same rules as the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		if (OfficialRemoteTestMode.equals(mode)) {
			showBackDialog();
		} else {
			if (remoterView != null) {
				remoterView.realseInnerLongClick();
			}
			finish();
		}
	}

	/**
	 * Becomes true after the first send, so this screen publishes its volume keys to RunConstant
	 * only once.
	 */
	private boolean volumnCodeRecognized =false;
	private Code voiceUpCode;
	private Code voiceDownCode;

	/**
	 * Copies this remote's VOL+ and VOL- keys into global RunConstant fields on the first call;
	 * later calls do nothing.
	 */
	private void volumeSet() {
		if (!volumnCodeRecognized) {
			volumnCodeRecognized = true;
			RunConstant.voiceDownCode = voiceDownCode;
			RunConstant.voiceUpCode = voiceUpCode;
		}
	}


	/**
	 * Null until showHelp builds a walkthrough. The closing steps set it back to null, so the next
	 * help request builds a fresh one.
	 */
	PopupWindow showHelpDialog;

	/**
	 * The tapped walkthrough view, kept so that posted runnables can attach tooltips to it.
	 */
	private ViewGroup parientView;
}
