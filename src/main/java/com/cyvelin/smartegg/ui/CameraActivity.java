/*
 * Runs a countdown timer screen that sends one infrared key of a remoter when the count reaches
 * zero. On create, a background task loads the remoter's codes, either from the local database or,
 * in "test" mode, from a cached or freshly requested download. initData then picks the key to
 * fire. The user sets the seconds with preset buttons or by dragging on a dial image, and a
 * start/pause button drives a Handler loop that ticks once per second. In test mode a save button
 * registers the remoter, locally for user "0" or through the add API, and then stores it with its
 * codes before closing the earlier add-flow screens.
 */
package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.add_remoter.AddRemoterApiService;
import com.cyvelin.smartegg.add_remoter.AddRemoterModelObject;
import com.cyvelin.smartegg.add_remoter.AddRemoterParamsModel;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Device;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dialog.RemotersDialog;
import com.cyvelin.smartegg.downloadRemoters.DownloadRemotersApiService;
import com.cyvelin.smartegg.downloadRemoters.DownloadRemotersModelObject;
import com.cyvelin.smartegg.downloadRemoters.DownloadRemotersParamsModel;
import com.cyvelin.smartegg.downloadRemoters.RemoterCodeModelObject;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.transform.TransformAPiDB;
import com.cyvelin.smartegg.utils.RecordUtil;
import com.cyvelin.smartegg.utils.RemoteCodeSendManager;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.cyvelin.smartegg.utils.UIUnit;
import com.cyvelin.smartegg.view.OvalView;
import com.aicotech.aicoupdate.R;
import com.liuguangqiang.cookie.CookieBar;

import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends BaseActivity {
    static String TAG = "CameraActivity";

    private ImageView image_back;
    private ImageView image_point;
    private ImageButton button;
    /**
     * True while the countdown is running; message 6 stops rescheduling itself once this is false,
     * excuteKey refuses to send, and the dial ignores touches.
     */
    boolean isGo = false;
    private TextView text_time;
    private TextView testView;

    private TextView text_time_1;
    private TextView text_time_2;
    private TextView text_time_3;

    private TextView text_1;
    private TextView text_2;

    private RelativeLayout layout_time;

    RelativeLayout layout_time_0;
    RelativeLayout layout_time_5;
    RelativeLayout layout_time_10;

    OvalView ovalView;

    /**
     * preTime keeps the value curTime had before the last setTime call; curTime is the seconds
     * left on the dial, 0 to 59 when set by touch.
     */
    int preTime = 0;
    int curTime = 0;

    private View parent;
    PopupWindow backDialog;
    PopupWindow remotersDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);

        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(44, 48, 66));

        initView();

        setView();

        //点击左上角退出
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        ImageView camera_back = (ImageView) findViewById(R.id.camera_back);
        camera_back.setColorFilter(getResources().getColor(R.color.white));
        layout_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Test mode asks for confirmation before leaving, the same rule onBackPressed
                // applies to the back key.
                if ("test".equals(mode)) {
                    showBackDialog();
                } else {
                    finish();
                }

            }
        });
    }

    /**
     * Either "test" or another value from the launching intent; it decides where codes come from,
     * which send method is used and whether the save button is shown.
     */
    private String mode = "";
    private List<Code> codes = new ArrayList<Code>();
    /**
     * Key fired when the countdown reaches zero; chosen by initData and left null if no code
     * matches, in which case nothing is sent.
     */
    private Code targetKey = null;
    String remoter_id = "";
    String user_remoter_id = "";
    String update_at = "";
    String remoter_name = "";

    void initView() {
        Intent intent = getIntent();
        // remoter_id must be a numeric string, because both branches below and saveRemoter pass it
        // to Long.parseLong, which throws otherwise.
        mode = intent.getStringExtra("mode");
        remoter_id = intent.getStringExtra("remoter_id");

        parent = findViewById(R.id.main);

        TextView tv_remoter_title = (TextView) findViewById(R.id.tv_remoter_title);

        if ("test".equals(mode)) {
            isCanRecoding = false;
            tv_remoter_title.setText(R.string.KeyRemoterTest);
            setSave(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    remoter_name = RunConstant.brand_name;
                    // User id "0" takes the local path with no server call: a stored remoter with
                    // the same remoter_id means a duplicate (message 10), otherwise a provisional
                    // user_remoter_id of -1 goes to message 9, and saveRemoter moves it down to a
                    // free value.
                    if (LocalConstant.getInstance(CameraActivity.this).getUserId().equals("0")) {
                        List<Remoter> reremoters = new ArrayList<Remoter>();
                        reremoters = RemoterDBHelp.getHelp(CameraActivity.this).getRemoterList(RunConstant.user_id);
                        for (Remoter remoter : reremoters) {
                            if (remoter.getRemoter_id() == Long.parseLong(remoter_id)) {
                                mHandler.sendEmptyMessage(10);
                                return;
                            }
                        }

                        user_remoter_id = "-1";
                        mHandler.sendEmptyMessage(9);
                    } else {
                        // Logged-in path: the add API returns the server's user_remoter_id, update
                        // time and revision, all of which saveRemoter and later syncs rely on, so
                        // they are stored before message 9 is posted.
                        final AddRemoterParamsModel paramsModel = new AddRemoterParamsModel("" + RunConstant.user_id,
                                LocalConstant.getInstance(CameraActivity.this).getToken(), remoter_id, remoter_name, "3", ""
                                );
                        showProgress();
                        new AddRemoterApiService(paramsModel).Send(new SDCallback() {

                            @Override
                            public void onResponse(SDBaseModel searchObject) {
                                final AddRemoterModelObject addRemoterModelObject = (AddRemoterModelObject) searchObject;
                                if (addRemoterModelObject.getRescode() == 0) {
                                    user_remoter_id = addRemoterModelObject.user_remoter_id;
                                    update_at = addRemoterModelObject.updated_at;
                                    LocalConstant localConstant = LocalConstant.getInstance(getApplicationContext());
                                    localConstant.setRevision(addRemoterModelObject.revision);
                                    mHandler.sendEmptyMessage(9);
                                } else {
                                    // A non-zero rescode is treated the same as a local duplicate
                                    // and shows the "already exists" bar.
                                    mHandler.sendEmptyMessage(10);
                                }
                            }

                            @Override
                            public void onFailure(Exception exception) {
                                // A network failure only dismisses the progress dialog; nothing is
                                // saved.
                                mHandler.sendEmptyMessage(3);
                                checkNetWork();
                            }
                        });
                    }




                }
            });
        } else {
            // Outside test mode the remoter is already stored, so saving is hidden and the title
            // comes from the database record.
            RelativeLayout layout_save = (RelativeLayout) findViewById(R.id.layout_save);
            layout_save.setVisibility(View.GONE);

            Remoter remoter = RemoterDBHelp.getHelp(this).loadRemoter(Long.parseLong(remoter_id));
            String title = remoter.getName();
            tv_remoter_title.setText(title);
        }
    }

    public void buildRemotersDialog() {
        remotersDialog = new RemotersDialog(CameraActivity.this, mHandler);
    }

    /**
     * The UI-thread Handler that joins the background loading, network callbacks, timer and
     * dialog; each message number stands for one outcome.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                showDialog();
                break;
            // Message 3 is posted on network failure and message 5 on a non-zero rescode; both
            // only close the progress dialog shown by DownDataTask.
            case 3:
                dismissProgress();
                break;
            // Codes are loaded, so the target key can be picked.
            case 4:
                dismissProgress();
                initData();
                break;
            case 5:
                dismissProgress();
                break;
            // One countdown tick. For example, starting from 12 the ticks go 11, 10 (highlight the
            // 10 preset), down to 5 (highlight 5) and then 0. At 0 the key is sent and the timer
            // stops. Starting at 0 sends at once without decrementing.
            case 6:
                if (!isGo) {
                    return;
                }
                if (curTime > 0) {
                    curTime--;
                    if (curTime == 10) {
                        selectedTime(layout_time_10, text_time_3);
                    } else if (curTime == 5) {
                        selectedTime(layout_time_5, text_time_2);
                    } else if (curTime == 0) {
                        selectedTime(layout_time_0, text_time_1);
                    } else {
                        selectedTime(null, null);
                    }
                    setTime(curTime);
                }
                if (curTime == 0) {
                    // excuteKey runs before isGo is cleared because it returns early when isGo is
                    // false.
                    excuteKey();
                    isGo = false;
                    button.setBackgroundResource(R.drawable.camera_start_btn);
                }
                if (!isGo) {
                    return;
                }
                // Re-posting only while isGo is true keeps a single chain of ticks; pausing or
                // destroying the screen ends it at the next message.
                mHandler.sendEmptyMessageDelayed(6, 1000);
                break;
            case 8:
                Remoter remoter = (Remoter) msg.obj;
                Intent intent = UIUnit.remoteViewControllerByRemoteInfo(getApplicationContext(), remoter);
                intent.putExtra("remoter_id", "" + remoter.getId());
                CameraActivity.this.startActivity(intent);
                CameraActivity.this.finish();
                break;
            // Save succeeded. After the remoter and codes are written, the add counter goes up and
            // the list is refreshed. Every earlier add-flow screen still open is finished through
            // its static instance, so the user returns to the list.
            case 9:

                dismissProgress();
                saveRemoter();

                int addNumber = LocalConstant.getInstance(getApplicationContext()).getAddNumber();
                LocalConstant.getInstance(getApplicationContext()).setAddNumber(addNumber + 1);

                RemoterListFragment.instance.refresh();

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

                CameraActivity.this.finish();

                break;
            // Shown both for a local duplicate and for a rejected add request.
            case 10:
                dismissProgress();
                new CookieBar.Builder(CameraActivity.this).setMessage(getResources().getString(R.string.KeyRemotecontrolalreadyexists))
                        .setBackgroundColor(R.color.startBackground).setDuration(1000)
                        .setLayoutGravity(Gravity.TOP)
                        .show();
                break;
            // Sends the Code carried in msg.obj, after recording it, unless the device is
            // blacklisted; test mode uses the test send path.
            case 11:
            	if(isBlack()){
            		return;
            	}
                Code code = (Code) msg.obj;
                RecordUtil.recodingRemoterCode(code);
                if (!"test".equals(mode)) {
                    RemoteCodeSendManager.sendIrCode(code, null);
                } else {
                    RemoteCodeSendManager.sendTestIrCode(code, null);
                }
                break;
            }
        }
    };

    long oldTime = 0;

    /**
     * Binds the timer views and their listeners, highlights the 0 preset and starts loading codes
     * in the background.
     */
    void setView() {
        text_1 = (TextView) findViewById(R.id.text_1);
        text_2 = (TextView) findViewById(R.id.text_2);

        text_time_1 = (TextView) findViewById(R.id.text_time_1);
        text_time_2 = (TextView) findViewById(R.id.text_time_2);
        text_time_3 = (TextView) findViewById(R.id.text_time_3);

        image_back = (ImageView) findViewById(R.id.image1);
        image_point = (ImageView) findViewById(R.id.image3);
        int x = (int) image_back.getX();
        int rx = image_back.getWidth() / 2;
        int y = (int) image_back.getY();
        int ry = image_back.getHeight() / 2;

        button = (ImageButton) findViewById(R.id.button);

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

            }
        }, 500);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isGo) {
                    isGo = false;
                    button.setBackgroundResource(R.drawable.camera_start_btn);
                } else {
                    isGo = true;
                    button.setBackgroundResource(R.drawable.camera_pause_btn);
                    // Any queued tick is removed before starting so two tick chains never run at
                    // once.
                    mHandler.removeMessages(6);
                    mHandler.sendEmptyMessage(6);
                }
            }
        });

        ovalView = (OvalView) findViewById(R.id.ovalView);

        layout_time_0 = (RelativeLayout) findViewById(R.id.layout_time_0);
        layout_time_5 = (RelativeLayout) findViewById(R.id.layout_time_5);
        layout_time_10 = (RelativeLayout) findViewById(R.id.layout_time_10);

        // Each preset both highlights itself and sets the dial to its number of seconds.
        layout_time_0.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedTime(layout_time_0, text_time_1);
                setTime(0);
            }
        });

        layout_time_5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedTime(layout_time_5, text_time_2);
                setTime(5);
            }
        });

        layout_time_10.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedTime(layout_time_10, text_time_3);
                setTime(10);
            }
        });

        image_back.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false while running leaves the touch unconsumed, so the dial cannot be
                // changed during a countdown.
                if (isGo) {
                    return false;
                }
                switch ((event.getAction())) {
                case MotionEvent.ACTION_MOVE:
                    long currentTime = System.currentTimeMillis();
                    // Move events less than 200 ms after the last handled one are swallowed, which
                    // limits how often the dial is redrawn.
                    if (currentTime - oldTime < 200) {
                        return true;
                    }
                    oldTime = currentTime;
                    float x = event.getX();
                    float y = event.getY();
                    int width = image_back.getWidth();
                    int height = image_back.getHeight();
                    // angle of the touch point around the dial centre, one second per 6 degrees
                    x = x - width / 2;
                    y = y - height / 2;
                    double t1 = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
                    // This converts asin from radians to degrees, giving -90 to 90. The branches
                    // below map it to 0 to 360, clockwise from the top in screen coordinates.
                    // Touching right of centre gives 90, so 15 s. Straight below gives 180 - 0 =
                    // 180, so 30 s. Left gives 360 - 90 = 270, so 45 s.
                    double t2 = 180 / (Math.PI / Math.asin(x / t1));
                    if (y > 0) {
                        t2 = 180 - t2;
                    } else if (x < 0) {
                        t2 = 360 + t2;
                    }

                    // Integer division of the angle by 6 gives whole seconds, 0 to 59; only 0, 5
                    // and 10 match a preset highlight.
                    int i = (int) (t2 / 6);
                    if (i == 10) {
                        selectedTime(layout_time_10, text_time_3);
                    } else if (i == 5) {
                        selectedTime(layout_time_5, text_time_2);
                    } else if (i == 0) {
                        selectedTime(layout_time_0, text_time_1);
                    } else {
                        selectedTime(null, null);
                    }
                    setTime(i);
                    break;
                default:
                    break;
                }
                return true;
            }
        });
        selectedTime(layout_time_0, text_time_1);

        DownDataTask downDataTask = new DownDataTask();
        downDataTask.execute("");

    }
	
	/**
	 * When the BLE service reports the device as blacklisted, shows the blacklist tip and returns
	 * true so the caller skips sending.
	 */
	private boolean isBlack() {
    	if(AIBLEService.instance != null && AIBLEService.instance.getBlack()){
    		show_blacklist_tip_dialog(parent);
    		return true;
    	}
    	return false;
	}

    /**
     * The oval is drawn at 6 degrees per second, so 10 s gives a 60-degree arc, matching the
     * angle-to-seconds rule of the dial touch.
     */
    void setTime(int time) {
        preTime = curTime;
        curTime = time;
        text_2.setText(curTime + " s");
        ovalView.setAngle((curTime) * 6);
    }

    /**
     * Runs on the DownDataTask worker thread and appends to codes. Every path ends by posting
     * message 4 on success, or 5 or 3 otherwise, which closes the progress dialog.
     */
    public void getRemoter() {

        if ("test".equals(mode)) {
            // A remoter downloaded earlier with the same id is reused from RunConstant instead of
            // being requested again.
            if (!TextUtils.isEmpty(remoter_id) && !TextUtils.isEmpty(RunConstant.downloadRemoterId)
                    && remoter_id.equals(RunConstant.downloadRemoterId)) {
                DownloadRemotersModelObject downloadedRemoter = RunConstant.downloadedRemoter;
                if (downloadedRemoter.getRescode() == 0) {
                    for (RemoterCodeModelObject remoterCodeModelObject : downloadedRemoter.code_bases) {
                        Code code = TransformAPiDB.transformCodeApiModelToDB(remoterCodeModelObject, remoter_id);
                        codes.add(code);
                    }
                    mHandler.sendEmptyMessage(4);
                } else {
                    mHandler.sendEmptyMessage(5);
                }
            } else {
                // The serial number is sent empty when the BLE service has no instance.
                String serial = "";
                if (null != AIBLEService.instance) {
                    serial = AIBLEService.instance.getSerialNumber();
                }
                final DownloadRemotersParamsModel downloadRemotersParamsModel = new DownloadRemotersParamsModel(remoter_id, serial);

                new DownloadRemotersApiService(downloadRemotersParamsModel).Send(new SDCallback() {
                    @Override
                    public void onResponse(final SDBaseModel searchObject) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Error details in the response are handled on the UI thread,
                                // while the codes are read on the callback's own thread.
                                dealWithThingForHttpRequirErrorInfo(searchObject);
                            }
                        });
                        final DownloadRemotersModelObject downloadRemotersModelObject = (DownloadRemotersModelObject) searchObject;

                        if (downloadRemotersModelObject.getRescode() == 0) {
                            for (RemoterCodeModelObject remoterCodeModelObject : downloadRemotersModelObject.code_bases) {
                                Code code = TransformAPiDB.transformCodeApiModelToDB(remoterCodeModelObject, remoter_id);
                                codes.add(code);
                            }
                            mHandler.sendEmptyMessage(4);
                        } else {
                            mHandler.sendEmptyMessage(5);
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        mHandler.sendEmptyMessage(3);
                        checkNetWork();
                    }
                });
            }

        } else {
            // Stored remoters read their codes from the database; whether it is an air remoter
            // changes which codes are returned.
            Remoter remoter = RemoterDBHelp.getHelp(this).loadRemoter(Long.parseLong(remoter_id));

            RemoteHelper helper = new RemoteHelper(remoter);
            codes = CodeDBHelp.gethelp(getApplicationContext()).getCodesForRemoteWithUserRemoterInfo(remoter_id,
                    helper.setContext(getApplicationContext()).isAirRemoter());
            mHandler.sendEmptyMessage(4);
        }

    }

    /**
     * Runs from message 9 after a successful add; it relies on user_remoter_id, and for logged-in
     * users update_at, set by the save click.
     */
    void saveRemoter() {
        Remoter remoter = new Remoter();
        if (LocalConstant.getInstance(CameraActivity.this).getUserId().equals("0")) {

            // Local ids count downward from -1 until unused; if -1 and -2 exist, the remoter gets
            // -3.
            while (RemoterDBHelp.getHelp(this).isExsit(user_remoter_id)) {
                user_remoter_id = "" + (Long.parseLong(user_remoter_id) - 1);
            }

            remoter.setUser_remoter_id(Long.parseLong(user_remoter_id));
        } else {
            remoter.setUser_remoter_id(Long.parseLong(user_remoter_id));
        }
        remoter.setIs_copy(false);
        remoter.setRemoter_id(Long.parseLong(remoter_id));
        remoter.setColor(3);
        remoter.setBrand_id(RunConstant.brand_id);
        remoter.setName(remoter_name);
        // Only logged-in users have an update time from the server; for user "0" update_at is
        // empty and would not parse.
        if (!LocalConstant.getInstance(CameraActivity.this).getUserId().equals("0")) {
            remoter.setLast_modify_time(Long.parseLong(update_at));
        }
        // The icon is copied from the device category chosen earlier in the add flow, if that
        // device is stored.
        Device device = DeviceDBHelp.gethelp(getApplicationContext()).getDeviceByDeviceID(RunConstant.category_id + "");
        if (device != null) {
            remoter.setIcon(device.getIcon());
        }
        remoter.setUser_id(Long.parseLong(RunConstant.user_id));

        // The returned row id becomes each code's remoter_id, so the codes must be written after
        // the remoter.
        long _remoter_id = RemoterDBHelp.getHelp(getApplicationContext()).updateRemoter(remoter);

        for (Code code : codes) {
            code.setRemoter_id(_remoter_id);
            code.setUser_remoter_id(Long.parseLong(user_remoter_id));
        }
        CodeDBHelp.gethelp(getApplicationContext()).updateCodes(codes);
    }

    /**
     * Picks the first code with group 2 and order 10 as the timer's key; later matches are
     * ignored.
     */
    public void initData() {
        if (codes == null) {
            return;
        }
        for (int i = 0; i < codes.size(); i++) {
            Code code = codes.get(i);
            if (code.getCode_group() == 2 && code.getCode_order() == 10) {
                targetKey = code;
                break;
            }
        }
    }

    /**
     * The check on isGo prevents sending after a pause. Exceptions from sending are caught so that
     * they do not escape the Handler's tick.
     */
    void excuteKey() {
        if (!isGo) {
            return;
        }
        try {
            if (targetKey != null) {
                if (!"test".equals(mode)) {
                    RemoteCodeSendManager.sendIrCode(targetKey, null);
                } else {
                    RemoteCodeSendManager.sendTestIrCode(targetKey, null);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing isGo ends the tick chain, since the next queued message 6 returns at once.
        isGo = false;
        if (!"test".equals(mode)) {
            // For stored remoters with the recall option on, this remoter is remembered as the one
            // to recall.
            if (LocalConstant.getInstance(CameraActivity.this).getIsReCall()) {
                LocalConstant.getInstance(CameraActivity.this).setRecallRemoteID(remoter_id);
            }
        }
    }

    /**
     * Full-screen confirmation popup used only in test mode; confirming returns RESULT_OK with the
     * launching intent and closes the screen.
     */
    private void showBackDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.back_dialog, null);
        RelativeLayout layout_back_cancel = (RelativeLayout) layout.findViewById(R.id.layout_back_cancel);
        RelativeLayout layout_back_ok = (RelativeLayout) layout.findViewById(R.id.layout_back_ok);

        backDialog = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        backDialog.setFocusable(true);

        backDialog.setBackgroundDrawable(new BitmapDrawable());
        backDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        layout_back_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (backDialog != null) {
                    backDialog.dismiss();
                }
            }
        });

        layout_back_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (backDialog != null) {
                    backDialog.dismiss();
                }
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    /**
     * Moves the highlight: the previous preset is reset to white, then the given one is
     * highlighted, or nothing when null is passed. layout_time and text_time are always set or
     * cleared together, so text_time is non-null whenever layout_time is.
     */
    private void selectedTime(RelativeLayout layout_time, TextView text_time) {
        if (this.layout_time != null) {
            this.layout_time.setBackground(null);
            this.text_time.setTextColor(Color.WHITE);
        }
        if (layout_time != null) {
            this.layout_time = layout_time;
            this.text_time = text_time;
            this.layout_time.setBackgroundColor(Color.argb(110, 242, 242, 242));
            this.text_time.setTextColor(getResources().getColor(R.color.limegreen));
        } else {
            this.layout_time = null;
            this.text_time = null;
        }
    }

    @Override
    public void onBackPressed() {
        if ("test".equals(mode)) {
            showBackDialog();
        } else {
            finish();
        }
    }

    /**
     * Loads codes off the UI thread. onPreExecute shows the progress dialog on the UI thread, and
     * the Handler messages posted by getRemoter dismiss it, so onPostExecute has nothing to do.
     */
    class DownDataTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            getRemoter();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

}
