package com.cyvelin.smartegg.ui;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.application.ApplicationConstant;
import com.cyvelin.smartegg.beacon.BeaconManager;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.dbhelp.BeaconDbHelp;
import com.cyvelin.smartegg.get_login.GetLoginApiService;
import com.cyvelin.smartegg.get_login.GetLoginModelObject;
import com.cyvelin.smartegg.get_login.GetLoginParamsObject;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.switch_verify.SwitchVerifyUserApiService;
import com.cyvelin.smartegg.switch_verify.SwitchVerifyUserModelObject;
import com.cyvelin.smartegg.switch_verify.SwitchVerifyUserParamsModel;
import com.cyvelin.smartegg.utils.AppManagerUtil;
import com.cyvelin.smartegg.utils.DisplayUtil;
import com.cyvelin.smartegg.utils.Log;
import com.cyvelin.smartegg.view.CustomProgressDialog;
import com.cyvelin.smartegg.view.HProgressView;
import com.aicotech.aicoupdate.R;
import com.liuguangqiang.cookie.CookieBar;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 主界面
 * 
 */
public class MainActivity extends FragmentActivity
{

    public static MainActivity instance = null;
    /**
     * Parallel to texts: tab i shows label texts[i], so both hold 4 entries and every view must be
     * set before changeLanguage runs.
     */
    private View[] tagViews = new View[4];
    private int[] texts = {R.string.KeyRemote,
            R.string.KeyScene, R.string.KeyTimer, R.string.KeyAutomation};
    private int progress = 0;
    CountDownTimer timer;
    Handler mHandler;
    private BroadcastReceiver mWidgetReceiver;
    private LayoutInflater myInflater;
    PopupWindow networkStatusDialog;
    View parent;
    PopupWindow phoneDialog;
    CustomProgressDialog progressDialog;
    PopupWindow registerDialog;
    PopupWindow statusDialog;
    PopupWindow tokenInvalidDialog;
    View view;

    private void resetServerTemp()
    {
        // 温度湿度重置
        RunConstant.humidity = 0;
        RunConstant.temperature_current = 0;
    }

    private String showedAccountName(String account)
    {
        String showedName = "";
        if (!TextUtils.isEmpty(account))
        {
            int length = account.length();
            if (account.contains("@"))
            {
                showedName = account.substring(0, 2) + "******";
            }
            else if (RunConstant.language == 6)
            {
                showedName = account.substring(length - 3) + "****"
                        + account.substring(0, 3);
            }
            else
            {
                showedName = account.substring(0, 3) + "****"
                        + account.substring(length - 3);
            }
        }
        return showedName;
    }

    /**
     * Closes the dialog quietly. It drops the pending 110 timeout and clears the dismiss listener
     * so dismiss() does not invoke it, then stops the countdown. dismiss() is skipped while the
     * activity is finishing.
     */
    private void onlyDismissCheckAccountDialog()
    {
        mHandler.removeMessages(110);
        if (checkAccountDialog != null && checkAccountDialog.isShowing()
                && !isFinishing())
        {
            checkAccountDialog.setOnDismissListener(null);
            checkAccountDialog.dismiss();
        }

        if (timer != null)
        {
            timer.cancel();
        }
    }

    PopupWindow checkAccountDialog ;
	String deviceAddressOnCheckAccountDialog ;
	String loginNameOnCheckAccountDialog ;
	public void showAccountDialog(final String deviceAddress, String loginName)
	{
        // Any earlier dialog is closed and a new one is built on each call, so the widgets and
        // listeners below belong only to this device.
        onlyDismissCheckAccountDialog();

        buildCheckAccountDialog();
        // Starts this device's 60-second timeout before the dialog is shown.
        dismissCheckAccountDialog(deviceAddress);
        final String accountName = showedAccountName(loginName);
		((EditText)checkAccountDialog.getContentView().findViewById(R.id.edit_account)).setText(accountName);
		final EditText edit_password = (EditText)checkAccountDialog.getContentView().findViewById(R.id.edit_password);
        RelativeLayout layout_cancel = (RelativeLayout)checkAccountDialog.getContentView().findViewById(R.id.layout_cancel);
        RelativeLayout layout_save = (RelativeLayout)checkAccountDialog.getContentView().findViewById(R.id.layout_save);

        edit_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every password edit calls this, so typing keeps the dialog alive for 60 s after
                // the last change.
                dismissCheckAccountDialog(deviceAddress);
            }
        });

        // Cancel stops the pending connection to this device, then closes the dialog quietly.
        layout_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        stopOthersDevice(deviceAddress);
                        onlyDismissCheckAccountDialog();
                    }
                });
            }
        });

        layout_save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(checkAccountDialog == null) {
                    return;
                }
                EditText edit_account = (EditText)checkAccountDialog.getContentView().findViewById(R.id.edit_account);
                String account;
                // The account field shows only a masked name, so once the server has returned the
                // full login, that login is sent instead of the field text. The trimmed field text
                // is used only when no login has been fetched.
                if(loginNameOnCheckAccountDialog == null) {
                    account = edit_account.getText().toString().trim();
                } else {
                    account = loginNameOnCheckAccountDialog;
                }
                String password = edit_password.getText().toString();
                SwitchVerifyUserParamsModel paramsModel = new SwitchVerifyUserParamsModel(account, password, RunConstant.nation_code);
                showProgress();
                // Both outcomes close the progress indicator. Only rescode 0 logs the current user
                // in to the device; any other code or a failed request stops it.
                new SwitchVerifyUserApiService(paramsModel).Send(new SDCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                dismissProgress();
                                stopOthersDevice(deviceAddress);
                            }
                        });
                        checkNetWork();
                    }
                    @Override
                    public void onResponse(SDBaseModel model) {
                        SwitchVerifyUserModelObject modelObject = (SwitchVerifyUserModelObject) model;
                        if (modelObject.getRescode() == 0) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    onlyDismissCheckAccountDialog();
                                    AIBLEService.instance.userLoginToOthersDevice(deviceAddress, RunConstant.user_id);
                                    showConnectionResult(getResources().getString(R.string.KeyConnectOthersSuc));
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    onlyDismissCheckAccountDialog();
                                    stopOthersDevice(deviceAddress);
                                    showConnectionResult(getResources().getString(R.string.KeyConnectOthersFailed));
                                }
                            });
                        }
                    }
                });
            }
        });

		// Showing is posted to parent, so it runs after parent's pending work. By then the dialog
		// may be gone or the activity finishing, hence the rechecks. With parent null the dialog
		// is never shown, though the timeout still runs.
		if(parent != null)
        {
            parent.post(new Runnable() {
                @Override
                public void run()
                {
                    if(checkAccountDialog != null && parent != null && !isFinishing())
                    {
                        checkAccountDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                    }
                }
            });
		}

        final HProgressView h_progress_view = (HProgressView)checkAccountDialog.getContentView().findViewById(R.id.h_progress_view);
        // A 60 s countdown ticking every 100 ms that only drains the bar. The timeout itself is
        // message 110, and onFinish does nothing.
        timer = new CountDownTimer(60 * 1000, 100)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Fraction of time left, from 1 down to 0; e.g. 45000 ms left gives 0.75.
                float progress = millisUntilFinished / (60 * 1000f);
                if (h_progress_view != null)
                {
                    h_progress_view.setProgress(progress);
                }
            }

            @Override
            public void onFinish()
            {

            }
        };
        timer.start();
	}

    /**
     * Restarts the existing countdown; CountDownTimer.start() always begins again from its full
     * length.
     */
    private void progressUpdateTask()
    {
        HProgressView h_progress_view = (HProgressView)checkAccountDialog.getContentView().findViewById(R.id.h_progress_view);
        progress = 0;
        if (timer != null)
        {
            timer.start();
        }
    }

	
	/**
	 * Despite its name this rearms the dialog's timeout instead of closing it. It drops any
	 * pending message 110, restarts the countdown and posts a new 110 carrying the device address
	 * 60 s later. Each call pushes the deadline back a full minute.
	 */
	private void dismissCheckAccountDialog(String deviceAddress)
	{
		mHandler.removeMessages(110);
		if (timer != null)
		{
			timer.cancel();
		}
		progressUpdateTask();
		Message msg = new Message();
		msg.what = 110;
		msg.obj = deviceAddress;
		mHandler.sendMessageDelayed(msg, 60 * 1000);
	}

    private void showConnectionResult(String result)
    {
        new CookieBar.Builder(this)
                .setMessage(result)
                .setBackgroundColor(R.color.startBackground)
                .setDuration(1500)
                .setLayoutGravity(Gravity.TOP)
                .show();

    }

	private void showAccountVerifyPopup(final String deviceAddress, String loginName)
    {
		// Only one device is checked at a time. A popup for a different address disconnects the
		// device the previous popup was for, and reopening for the same address keeps its
		// connection.
		if (deviceAddressOnCheckAccountDialog != null && !deviceAddress.equals(deviceAddressOnCheckAccountDialog))
		{
			AIBLEService.instance.disconnectDevice(deviceAddressOnCheckAccountDialog);
		}
		deviceAddressOnCheckAccountDialog = deviceAddress;
		// The cached full login is cleared and the dialog opens with an empty name until the
		// lookup below fills it in.
		loginNameOnCheckAccountDialog = null;
		String iniLoginName = "";
		showAccountDialog(deviceAddress, iniLoginName);
		GetLoginParamsObject paramsObject = new GetLoginParamsObject(loginName);
        new GetLoginApiService(paramsObject).Send(new SDCallback() {
			@Override
			public void onFailure(Exception e) {
				checkNetWork();
			}

			@Override
			public void onResponse(SDBaseModel model) {
				final GetLoginModelObject loginModel = (GetLoginModelObject) model;
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The session check is queued to the UI thread, so the login handling
                        // below can run before it.
                        dealWithThingForHttpRequirErrorInfo(model);
                    }
                });

                // The field is filled only for rescode 0 with a non-empty login; otherwise it
                // keeps its empty name and the typed account is used.
                if(loginModel.getRescode() == 0) {
                    if(loginModel.getLogin() != null && !TextUtils.isEmpty(loginModel.getLogin())) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if(checkAccountDialog != null) {
                                    // The lookup may finish after a popup for another device has
                                    // replaced this one. The field and the stored login change
                                    // only if the dialog still belongs to the device that asked.
                                    if(deviceAddressOnCheckAccountDialog.equals(deviceAddress)) {
                                        ((EditText)checkAccountDialog.getContentView().findViewById(R.id.edit_account)).setText(showedAccountName(loginModel.getLogin()));
                                        loginNameOnCheckAccountDialog = loginModel.getLogin();
                                    }
                                }
                            }
                        });
                    }
                }
			}
		});
	}

    /**
     * Does nothing while BLE is disabled. An empty serial number sends message 402 to mHandler;
     * otherwise the remote list is refreshed only when the stored user id is "0".
     */
    public void getEggInfo() {
        if(!ApplicationConstant.BLE_ENABLE)
        {
            return;
        }

        if(TextUtils.isEmpty(AIBLEService.instance.getSerialNumber())) {
            mHandler.sendEmptyMessage(402);
        } else {
            if(LocalConstant.getInstance(this).getUserId().equals("0")) {
                RemoterListFragment.instance.refresh();
            }
        }
    }

	/**
	 * BeaconManager gets mHandler and the stored run status for this user and serial before
	 * start() is called.
	 */
	public void startBeacon()
	{
        if(!ApplicationConstant.BLE_ENABLE)
        {
            return;
        }

		String eggid = AIBLEService.instance.getSerialNumber();
		BeaconManager.getInstance().setHandler(mHandler);
		BeaconManager.getInstance().loadBeacon(BeaconDbHelp.getHelp(getApplicationContext()).getBeaconRunStatus(RunConstant.user_id, eggid));
		BeaconManager.getInstance().start();
	}


    PopupWindow showHelpDialog;

    private float titleX,titleY;
    private float tempX, tempY;
    private float renameX, renameY;
    public int screenWidth;

    /**
     * Builds the guide overlay for one page. Indexes 0, 1 and 2 anchor below the title centre,
     * with 2 lowered by 30 dp instead of 15; index 3 anchors at the temperature position. Any
     * other index adds no tip, and the first tap dismisses the overlay.
     */
    public void showHelp(int index)
    {
        ToolTipsManager mToolTipsManager = new ToolTipsManager();
        RelativeLayout convertView = (RelativeLayout) myInflater.inflate(R.layout.guide_egginfo, null);
        // -1 is MATCH_PARENT for both sizes; with clipping disabled the popup may extend past the
        // screen edges.
        showHelpDialog = new PopupWindow(convertView, -1, -1);
        showHelpDialog.setFocusable(true);
        showHelpDialog.setOutsideTouchable(true);
        showHelpDialog.setClippingEnabled(false);

        final ImageView body_image = (ImageView) convertView.findViewById(R.id.body_image);
        TextView tv_next = (TextView) convertView.findViewById(R.id.tv_next);

        if(index == 0) {
            body_image.setVisibility(View.VISIBLE);
            body_image.setX(titleX + screenWidth / 2 - DisplayUtil.dip2px(this, 10));
            body_image.setY(titleY + DisplayUtil.dip2px(this, 15));

            // Deferred with post so the tip is built after the overlay view is attached and
            // body_image sits at its new position.
            convertView.post(new Runnable() {
                @Override
                public void run() {
                    ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image,
                            convertView, getResources().getString(R.string.KeyTurnOnOffDevice), 1);
                    builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
                    builder.setAlign(0);
                    builder.setGravity(0);
                    mToolTipsManager.show(builder.build());
                }
            });
        } else if(index == 1) {
            body_image.setVisibility(View.VISIBLE);
            body_image.setX(titleX + screenWidth / 2 - DisplayUtil.dip2px(this, 10));
            body_image.setY(titleY + DisplayUtil.dip2px(this, 15));

            convertView.post(new Runnable() {
                @Override
                public void run() {
                    ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image,
                            convertView, getResources().getString(R.string.KeyExecuteScene), 1);
                    builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
                    builder.setAlign(0);
                    builder.setGravity(0);
                    mToolTipsManager.show(builder.build());
                }
            });
        } else if(index == 3) {
            body_image.setVisibility(View.VISIBLE);
            body_image.setX(tempX + DisplayUtil.dip2px(this, 90));
            body_image.setY(tempY + DisplayUtil.dip2px(this, 15));
            convertView.post(new Runnable() {
                @Override
                public void run() {
                    ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image,
                            convertView, getResources().getString(R.string.KeySetEnvironmentalTemp), 1);
                    builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
                    builder.setAlign(2);
                    builder.setGravity(0);
                    mToolTipsManager.show(builder.build());
                }
            });
        } else if(index == 2){
            body_image.setVisibility(View.VISIBLE);
            body_image.setX(titleX + screenWidth / 2 - DisplayUtil.dip2px(this, 10));
            body_image.setY(titleY + DisplayUtil.dip2px(this, 30));

            convertView.post(new Runnable() {
                @Override
                public void run() {
                    ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image,
                            convertView, getResources().getString(R.string.KeyToggleTimer), 1);
                    builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
                    builder.setAlign(0);
                    builder.setGravity(0);
                    mToolTipsManager.show(builder.build());
                }
            });
        }

        // One-element array so the click listener can advance the step, since a captured local
        // must stay effectively final.
        final int[] finalIndex = {index};
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mToolTipsManager.findAndDismiss(body_image);
                // Page 3 has a second tip. The first tap moves the anchor to the rename position
                // and sets step 4, so the next tap closes the overlay.
                if (finalIndex[0] == 3) {
                    body_image.setX(renameX + DisplayUtil.dip2px(MainActivity.this, 90));
                    body_image.setY(renameY + DisplayUtil.dip2px(MainActivity.this, 15));
                    ToolTip.Builder builder = new ToolTip.Builder(getApplicationContext(), body_image,
                            convertView, getResources().getString(R.string.KeyRenameDevice), 1);
                    builder.setBackgroundColor(getResources().getColor(R.color.startBackground1));
                    builder.setAlign(0);
                    builder.setGravity(0);
                    mToolTipsManager.show(builder.build());
                    finalIndex[0] = 4;
                } else {
                    if (showHelpDialog != null) {
                        showHelpDialog.dismiss();
                    }
                    showHelpDialog = null;
                }
            }
        });
    }

    /**
     * Shows the session-expired dialog for a null model or rescode 40002; any other code does
     * nothing. It is shown only when the main root view has a window token, which
     * PopupWindow.showAtLocation needs.
     */
    public void dealWithThingForHttpRequirErrorInfo(SDBaseModel model){
        if(model == null ||  model.getRescode() == 40002) {
            dismissProgress();
            View contentView = getLayoutInflater().inflate(
                    R.layout.charge_low_dialog, null);
            LinearLayout layout_charge_ok = (LinearLayout) contentView
                    .findViewById(R.id.layout_charge_ok);
            //设置内容
            TextView tv_title_charge = (TextView) contentView.findViewById(R.id.tv_title_charge);
            tv_title_charge.setText(getResources().getString(R.string.KeyUserTokenExpired));
            tokenInvalidDialog = new PopupWindow(contentView,
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            tokenInvalidDialog.setFocusable(true);
            tokenInvalidDialog.setBackgroundDrawable(new BitmapDrawable());
            View rootView = findViewById(R.id.main);
            if (rootView != null && rootView.getWindowToken() != null) {
                tokenInvalidDialog.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }

            // Confirming drops the stored login, opens IndexActivity and finishes this activity.
            layout_charge_ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    tokenInvalidDialog.dismiss();
                    LocalConstant.getInstance(getApplicationContext()).expireLoginUser();
                    MainActivity.instance.finish();
                    Intent intent = new Intent(MainActivity.this, IndexActivity.class);
                    startActivity(intent);
                    MainActivity.this.finish();
                }
            });
        }
    }
	PopupWindow confirmDialog;
	public void low_charge_dialog() {
		// Keeps a second dialog from stacking over one already showing.
		if(confirmDialog != null && confirmDialog.isShowing()) {
			return;
		}
        View contentView = getLayoutInflater().inflate(
                R.layout.charge_low_dialog, null);
        LinearLayout layout_charge_ok = (LinearLayout) contentView
                .findViewById(R.id.layout_charge_ok);
        confirmDialog = new PopupWindow(contentView,
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        confirmDialog.setFocusable(true);
        confirmDialog.setBackgroundDrawable(new BitmapDrawable());
        confirmDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        layout_charge_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
	}

    public void show_register_dialog() {
        View contentView = getLayoutInflater().inflate(R.layout.visitor_register_dialog, null);
        RelativeLayout layout_confirm_register = (RelativeLayout) contentView.findViewById(R.id.layout_confirm_register);
        RelativeLayout layout_confirm_cancel = (RelativeLayout) contentView.findViewById(R.id.layout_confirm_cancel);
        registerDialog = new PopupWindow(contentView,
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        registerDialog.setFocusable(true);
        registerDialog.setBackgroundDrawable(new BitmapDrawable());
        // Not shown while the activity is finishing; the button listeners are set either way.
        if(!isFinishing())
        {
            registerDialog.showAtLocation(parent, Gravity.BOTTOM,
                    0, 0);
        }
        layout_confirm_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (registerDialog != null) {
                    registerDialog.dismiss();
                }
            }
        });

        layout_confirm_register.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LocalConstant.getInstance(getApplicationContext()).gotoRegisterUser();
                Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                startActivity(intent);
                MainActivity.this.finish();
            }
        });
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.e("sam", "main onDestroy");

        EventBus.getDefault().unregister(this);

        resetServerTemp();

        // Exceptions are caught and printed, but one that is thrown skips every cleanup step after
        // it. unregisterReceiver throws for a receiver that is not registered.
        try
        {
            unregisterReceiver(mBLEUpdateReceiver);
            unregisterReceiver(bleChangeReceiver);

            if(mWidgetReceiver != null)
            {
                unregisterReceiver(mWidgetReceiver);
                mWidgetReceiver = null;
            }

            AIBLEService.instance.closeService();
            BeaconManager.getInstance().stop();
            if (statusDialog != null)
            {
                statusDialog.dismiss();
                statusDialog = null;
            }
            if (registerDialog != null)
            {
                registerDialog.dismiss();
                registerDialog = null;
            }
            if(progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if(phoneDialog != null)
            {
                phoneDialog.dismiss();
                phoneDialog = null;
            }
            if(networkStatusDialog != null)
            {
                networkStatusDialog.dismiss();
                networkStatusDialog = null;
            }

            if(mServiceConnection != null) {
                unbindWebSocketService();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The locale is switched on the base context first, so every string loaded below, in the tab
     * labels and the rebuilt dialogs, uses the new language. Fragments are updated only when their
     * instance exists.
     */
    public void changeLanguage()
    {
        AppManagerUtil.updateResourcesLocale(getBaseContext());
        for (int i = 0; i < texts.length; i++)
        {
            View textView = tagViews[i];
            ((TextView)textView.findViewById(com.cyvelin.api.R.id.text)).setText(texts[i]);
        }

        updateUIWithTitle();

        buildStatusDialog();

        buildMenuDialog();

        buildRenameDialog();

        if (RemoterListFragment.instance != null)
        {
            RemoterListFragment.instance.changeLanguage();
        }

        if (SceneListFragment.instance != null)
        {
            SceneListFragment.instance.changeLanguage();
        }

        if (TimerListFragment.instance != null)
        {
            TimerListFragment.instance.changeLanguage();
        }

        if (BeaconListFragment.instance != null)
        {
            BeaconListFragment.instance.changeLanguage();
        }
    }
}
