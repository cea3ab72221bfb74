package com.cyvelin.smartegg.ui;
import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.application.ApplicationConstant;
import com.cyvelin.smartegg.bluetooth.FirmwareUpdateService;
import com.cyvelin.smartegg.bluetooth.TranslateUtil;
import com.cyvelin.smartegg.bluetooth.v2.AIUtils;
import com.cyvelin.smartegg.check_version.CheckversionApiService;
import com.cyvelin.smartegg.check_version.CheckversionModelObject;
import com.cyvelin.smartegg.check_version.CheckversionParamsModel;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.dbhelp.BeaconDbHelp;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;
import com.cyvelin.smartegg.firmware_update.FirmwareUpdateApiService;
import com.cyvelin.smartegg.firmware_update.FirmwareUpdateModelObject;
import com.cyvelin.smartegg.firmware_update.FirmwareUpdateParamsModel;
import com.cyvelin.smartegg.get_temperature.TemperatureApiService;
import com.cyvelin.smartegg.get_temperature.TemperatureModelObject;
import com.cyvelin.smartegg.get_temperature.TemperatureParamsModel;
import com.cyvelin.smartegg.httptool.AicoHttpTool;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.temperature.SDtemperatureManager;
import com.cyvelin.smartegg.utils.AppManagerUtil;
import com.cyvelin.smartegg.utils.RemoteCodeSendManager;
import com.cyvelin.smartegg.view.CustomProgressDialog;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.io.File;

public class MainActivity extends FragmentActivity  {


    private String download_url = "";
    private boolean isMute = false; // 是不是静音状态


    // User Data Sync
    private boolean checkUserDataSyncFinished = false;

    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    String firmware_version = "";

    private AlertDialog dialog;


    RelativeLayout layout_name,layout_temp;
    PopupWindow confirmDialog;
    Handler mHandler;
    View parent;
    FrameLayout maincontent;
    private float tempX,tempY,titleX,titleY,renameX,renameY;

    CustomProgressDialog progressDialog;

    PopupWindow showHelpDialog;


    private void checkSoftwareVersion() {
        CheckversionParamsModel pm = new CheckversionParamsModel();
        CheckversionApiService service = new CheckversionApiService(pm);
        service.Send(new SDCallback() {

            @Override
            public void onFailure(Exception ex) {
                checkNetWork();
            }


            @Override
            public void onResponse(SDBaseModel obj) {
                final CheckversionModelObject model = (CheckversionModelObject) obj;
                int error_no = model.getRescode();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });


                if (error_no == 0) {
                    // The server version must be a numeric string, or parseInt throws inside this
                    // callback. Only a version above the installed versionCode sends a message:
                    // 501 when force is "0", otherwise 502.
                    int new_version_code = Integer.parseInt(model.getVersion());
                    download_url = model.getAddress();

                    // new code
                    if (new_version_code > getVersionCode(getApplicationContext())) {

                        if (model.getForce().equalsIgnoreCase("0")) {
                            mHandler.sendEmptyMessage(501);
                        } else {
                            mHandler.sendEmptyMessage(502);
                        }

                    }


                }


            }

        });
    }

    /**
     * Returns 0 when the package lookup fails, so any positive server version then counts as
     * newer.
     */
    protected static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = pi.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public void get_temperature() {

        TemperatureParamsModel pm = new TemperatureParamsModel();
        TemperatureApiService service = new TemperatureApiService(pm);
        service.Send(new SDCallback() {

            @Override
            public void onFailure(Exception ex) {
                Logger.t("sd").d(ex.toString());

                checkNetWork();

            }

            @Override
            public void onResponse(final SDBaseModel obj) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dealWithThingForHttpRequirErrorInfo(obj);
                    }
                });


                // This check runs on the callback thread, while the error handling above is queued
                // to the UI thread. The two are not ordered against each other.
                int rescode = obj.getRescode();
                if(rescode==0) {
                    TemperatureModelObject model = (TemperatureModelObject) obj;

                    // Integer.valueOf throws if the temperature or humidity string is not numeric,
                    // and the shared values are then left unchanged.
                    RunConstant.temperature_current = Integer.valueOf(model.temperature);
                    RunConstant.humidity = Integer.valueOf(model.humidity);
                    SDtemperatureManager.getManager(getApplicationContext()).getFeltTemperature(model.temperature, model.humidity);
                }

            }

        });
    }


    public String getUploadMediaPath() {

        // The directory under external storage is created if missing, which needs the
        // write-storage permission. The mkdirs result is not checked.
        File f = new File(Environment.getExternalStorageDirectory()
                + "/aico/");
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    public void mute() {

        // Muting is a no-op unless mute mode is on. A denied phone-state permission turns mute
        // mode off.
        if(!RunConstant.mute_mode)
            return;


        if(RunConstant.muteCode != null) {
            RemoteCodeSendManager.sendIrCode(RunConstant.muteCode,null);
            // isMute only flips when a mute code is actually sent. It tracks the assumed state,
            // not a confirmed one.
            isMute = !isMute;
        }

    }

    public void getFirmwareVersion(){

        FirmwareUpdateParamsModel pm = new FirmwareUpdateParamsModel();
        FirmwareUpdateApiService service = new FirmwareUpdateApiService(pm);
        service.Send(new SDCallback() {

            @Override
            public void onFailure(Exception ex) {
                checkNetWork();


            }



            @Override
            public void onResponse(final SDBaseModel obj) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dealWithThingForHttpRequirErrorInfo(obj);
                    }
                });

                // The cast happens before the rescode check, so a response of another model type
                // fails even when rescode is non-zero.
                final FirmwareUpdateModelObject model = (FirmwareUpdateModelObject) obj;

                int rescode = obj.getRescode();
                if(rescode==0) {

                    // The results go into static fields before message 900 is sent, so the handler
                    // reads the new values.
                    AIBLEService.latestHardwareVersion = model.getLatest_ver();
                    AIBLEService.binDownloadUrl = model.getFirmware_url();
                    mHandler.sendEmptyMessage(900);

                }

            }

        });

    }

    // 服务器返回 蓝牙bin文件的version的最新版本 和具体的下载的url
    private void getServiceBinFileWithModelobject(String latestServiceHardwareVersion, String url) {


        // The server version is stored before the early return, so it is kept even when the device
        // firmware version is still empty.
        firmware_version = latestServiceHardwareVersion;

        if(TextUtils.isEmpty(AIBLEService.instance.getFirmwareVersion()))
            return;


        String local_version = LocalConstant.getInstance(getApplicationContext()).getDownload_firmware_version();// 本地已经下载的bin文件的版本
        Logger.t("sander").d("已经成功下载了bin文件 ->" +local_version);
        // 检测本地有莫有已经下载 好了蓝牙的bin文件 不对版本比较 直接更新进内部的更新流程
        if (local_version.equals(firmware_version)) {

            try {
                // Exceptions while loading the local bin file are swallowed, and no prompt or
                // download follows.
                FirmwareUpdateService.GetFirmwareService(getApplicationContext(), mHandler).GetLocalbinFile(firmware_version);
            } catch(Exception e) {}

        }else { // 这里还要判断下，本地已经通知过的蓝牙版本的固件是不是和这次的一致 如果和上次弹出升级的版本一致 则不再重复弹出
            String old = LocalConstant.getInstance(getApplicationContext()).getLast_firmware_version();
            // An empty stored version is compared as "0". A download is only started for a version
            // different from the last one recorded.
            if (old.equals("")) old = "0";
            Logger.t("sander").d("判断要不要更新 old = " + old + "  new="+firmware_version);

            if(!old.equals(firmware_version)) {

                // 下载并更新
                FirmwareUpdateService.GetFirmwareService(getApplicationContext(), mHandler).CheckServiceISCanUpdate(firmware_version, url);
                Logger.t("sander").d("蓝牙的版本 version = " + firmware_version + "  蓝牙新版本获取的url = "+ url);
            }

        }

    }

    public void eggUpdated_dialog() {

        View showHelp = getLayoutInflater().inflate(R.layout.charge_low_dialog, null);
        LinearLayout ll_ok = (LinearLayout) showHelp.findViewById(R.id.layout_charge_ok);
        TextView content = (TextView) showHelp.findViewById(R.id.tv_title_charge);
        content.setText(getResources().getString(R.string.KeyFirmwareRestartToUpgrade));

        confirmDialog = new PopupWindow(showHelp, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        confirmDialog.setFocusable(true);
        // A background drawable is set so the focusable popup can be dismissed by back and outside
        // touches on older platform versions.
        confirmDialog.setBackgroundDrawable(new BitmapDrawable());

        // showAtLocation needs an attached window, so the popup is silently not shown when parent
        // has no window token.
        if(parent!=null && parent.getWindowToken()!=null)
            confirmDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        ll_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    // Both branches run the same update check with argument 1; only the dismiss
                    // differs.
                    FirmwareUpdateService.GetFirmwareService(null, null).checkHardwareIfCanUdpatamodel(1);
                } else {
                    FirmwareUpdateService.GetFirmwareService(null,null).checkHardwareIfCanUdpatamodel(1);
                }
            }
        });

    }



    public void updateData() {
        // One-time wipe of the local tables, guarded by a persisted flag. The flag is written
        // last, so if any clear throws, the wipe runs again next time.
        if(!LocalConstant.getInstance(MainActivity.this).getClearDb208()) {
            TimerDBHelp.getHelp(MainActivity.this).clear();
            ScenceDBHelp.getHelp(MainActivity.this).clear();
            RemoterDBHelp.getHelp(MainActivity.this).clear();
            CodeDBHelp.gethelp(MainActivity.this).clear();
            BeaconDbHelp.getHelp(MainActivity.this).clear();
            LocalConstant.getInstance(MainActivity.this).setRevision("");
            LocalConstant.getInstance(MainActivity.this).setClearDb208(true); //只用在208升级过程中清一次本地db
        }

        AicoHttpTool.getHttpTool(getApplicationContext()).syncUserData(getApplicationContext(),
                new AicoHttpTool.SEUserDataSyncCallback() {


                    @Override
                    public void onBeginCheckUserDataSync() {
                    }

                    @Override
                    public void onCheckUserDataSyncFinished(boolean success) {

                        if (!success) {
                            if(mHandler!= null)
                                mHandler.sendEmptyMessage(13);
                            checkNetWork();
                        }
                        else {
                            // This flag is read and then cleared in onFinished, so it only affects
                            // the sync run that set it.
                            checkUserDataSyncFinished = true;
                        }
                    }

                    @Override
                    public void onBeginSyncUserData() {
                        // onBeginSyncUserData uses mHandler without a null check, unlike the other
                        // callbacks here.
                        mHandler.sendEmptyMessage(1002);

                    }

                    @Override
                    public void onResponseCheck(SDBaseModel rsp) {
                        if(mHandler== null)
                            return;
                        Message message = new Message();
                        message.obj = rsp;
                        message.what = 1004;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onFinished(boolean success) {
                        if(mHandler!= null)
                            mHandler.sendEmptyMessage(1003);
                        // Message 1005 goes out only when the sync succeeded and the check
                        // callback did not report success in this run. The flag is reset right
                        // after, so each sync starts again from false.
                        if (success &&!checkUserDataSyncFinished) {
                            if (mHandler != null)
                                mHandler.sendEmptyMessage(1005);
                        }
                        checkUserDataSyncFinished = false;

                        AppManagerUtil.updateResourcesLocale(MainActivity.this);

                    }
                }, mHandler);
    }

    public void showProgress() {
        // At most one progress dialog exists. Further calls do nothing until dismissProgress
        // clears the reference.
        if (progressDialog != null)
            return;
        progressDialog = CustomProgressDialog.createDialog(this);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        Logger.t("dialog").d("dismiss dialog " + progressDialog);
        if (progressDialog != null) {
            // Dismiss is skipped while the activity is finishing, but the reference is always
            // cleared so a later showProgress can create a new dialog.
            if (progressDialog.isShowing() && !isFinishing())
                progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Screen positions are read here because views are laid out once the window has focus. A null
     * view leaves its coordinates at 0.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        int [] location = new int[2];
        int [] rename = new int[2];
        int [] title = new int[2];
        if(layout_temp!=null)
            layout_temp.getLocationOnScreen(location);
        if(layout_name!=null)
            layout_name.getLocationOnScreen(rename);
        if(maincontent!=null)
            maincontent.getLocationOnScreen(title);
        tempX = location[0];
        tempY = location[1];
        renameX = rename[0];
        renameY = rename[1];
        titleX = title[0];
        titleY = title[1];



        // This runs on every focus change, so the storage check and the permission request repeat
        // each time the window regains focus.
        checkExternalStorage();

        requestPermission();
    }


    public void showHelpSceneAndTimer(int index) {


        if(index==0){

            // Each help popup is shown only once: the persisted flag goes to 1 after the first
            // display. Indexes other than 0, 1000 and 2000 do nothing.
            if (LocalConstant.getInstance(this).getIsFirstRemoter() == 0){
                if(showHelpDialog==null)
                    showHelp(0);
                showHelpDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                LocalConstant.getInstance(this).setIsFirstRemoter(1);
            }
            
        }else if(index == 1000){
            if (LocalConstant.getInstance(this).getIsFirstScene() == 0){
                if(showHelpDialog ==null)
                    showHelp(1);
                showHelpDialog .showAtLocation(parent, Gravity.CENTER, 0, 0);
                LocalConstant.getInstance(this).setIsFirstScene(1);
            }
        }else if(index == 2000){
            if (LocalConstant.getInstance(this).getIsFirstTimer() == 0){
                if(showHelpDialog ==null)
                    showHelp(2);
                 showHelpDialog .showAtLocation(parent, Gravity.CENTER, 0, 0);
                LocalConstant.getInstance(this).setIsFirstTimer(1);
            }
        }


    }

    PopupWindow phoneDialog;
    PopupWindow reachLimitDialog;
    /**
     * shows a full-screen dialog with the given text and an OK button
     * @param s the text shown in the dialog
     */
    public void showReachLimitDialog(String s) {
        View showHelp = getLayoutInflater().inflate(R.layout.reach_limit_dialog, null);
        TextView ok = (TextView) showHelp.findViewById(R.id.ok);
        TextView textView = (TextView) showHelp.findViewById(R.id.content);
        textView.setText(s);
        // Every call builds a new full-screen popup and replaces the field, and OK dismisses only
        // the one in the field.
        reachLimitDialog = new PopupWindow(showHelp, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        reachLimitDialog.setFocusable(true);
        reachLimitDialog.setBackgroundDrawable(new BitmapDrawable());

        if(parent!=null && parent.getWindowToken()!=null)
            reachLimitDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(reachLimitDialog !=null){
                    reachLimitDialog.dismiss();
                    reachLimitDialog=null;
                }

            }
        });
    }



    private IntentFilter makeBLEIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_NOT_SUPPORTED");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_NOT_OPEN");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_LOCATION_IS_DISABLED");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_BEGIN_CONNECT");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_DEVICE");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_TO_MY_DEVICE");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_CONNECTED_TO_OTHERS_DEVICE");
        intentFilter.addAction("com.cyvelin.smartegg.bluetooth.ACTION_BLE_BEGIN_SCAN");
        return intentFilter;
    }
    private Intent mRequestBleEnableIntent = null;
    /**
     * This code is matched in onActivityResult to clear the pending enable intent.
     */
    private static int REQUEST_FOR_BLE_ENABLE_CODE =1;


    public void checkBlueToothEnable(){
        if(ApplicationConstant.BLE_ENABLE){
            if(AIBLEService.instance!=null&& !AIBLEService.instance.isBLEOn()){
                updateUIWithSearch();
                // A non-null intent means an enable request is still pending. It is cleared in
                // onActivityResult, so repeated calls do not stack enable dialogs.
                if(mRequestBleEnableIntent == null ){
                    mRequestBleEnableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(mRequestBleEnableIntent,REQUEST_FOR_BLE_ENABLE_CODE);
                }
            }
        }
    }
    private boolean isRequestingLocationPermission = false;
    public void checkLocationPermission(){
        if (Build.VERSION.SDK_INT >= 23) {
            // Only one location request is in flight at a time. The flag is cleared when the
            // result for request code 0 arrives.
            if(isRequestingLocationPermission)
                return;
            else {
                int checkLocationPermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                if(PackageManager.PERMISSION_GRANTED!=checkLocationPermission){
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // The rationale toast is informational only; the permission request still
                        // goes ahead.
                        Toast.makeText(MainActivity.this,
                                "Access coarse location permission is needed by Bluetooth",
                                Toast.LENGTH_LONG).show();
                    }
                    isRequestingLocationPermission= true;
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            0);
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 123 is the app-settings screen. On return the storage permission is checked
        // again, and the tip dialog comes back while it is still denied.
        if(requestCode == REQUEST_FOR_BLE_ENABLE_CODE){
            Logger.t("MainActivity").d("蓝牙请求开启结果"+resultCode);
            mRequestBleEnableIntent = null;
        }else if(requestCode == 123){
            // 从应用设置界面返回
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionChecker.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    // 弹出对话窗，告诉用户这个应用权限不可用呢，去应用设置界面开启权限吧~
                    showDialogTipUserGoToAppSettting();
                }else {
                    if (dialog!= null && dialog.isShowing()) dialog.dismiss();
                }
            }
        }
    }




    private void showDialogTipUserGoToAppSettting() {

        // The dialog cannot be cancelled by back or outside touch; the user must choose one of the
        // buttons.
        dialog = new AlertDialog.Builder(this).setTitle("存储权限不可用").setMessage("请在-应用设置-权限-中，允许AICO使用存储权限来保存用户数据")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        goToAppSetting();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).show();
    }

    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // The request code must stay 123 to match the branch in onActivityResult.
        startActivityForResult(intent, 123);
    }

    private void setPhoneFlag(boolean flag) {
        LocalConstant.getInstance(this).setPhoneRefuse(flag);
    }

    private boolean getPhoneFlag() {
        return LocalConstant.getInstance(this).getPhoneRefuse();
    }

    private void setStorageFlag(boolean flag) {
        LocalConstant.getInstance(this).setPhoneRefuse(flag);
    }

    private boolean getStorageFlag() {
        return LocalConstant.getInstance(this).getPhoneRefuse();
    }

    private boolean isRequestingPhonePermission = false;
    private void requestPermission() {
        if(AIUtils.DeviceUtils.isMarshmallow()){
            // The phone permission check is skipped below Marshmallow, where runtime permissions
            // do not apply.
            if(isRequestingPhonePermission) return;

            if(RunConstant.mute_mode){
                int phoneCheckPermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE);
                if(PackageManager.PERMISSION_GRANTED != phoneCheckPermission) {
                    // The phone permission dialog is only offered while the stored refuse flag is
                    // true, and it is built at most once per activity.
                    if (!getPhoneFlag()) return;
                    if(phoneDialog==null)showDialogTipUserRequestPhonePermission();
                }
            }

        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 0:
                // Request code 0 is the location request. Scanning restarts only if it was
                // granted.
                isRequestingLocationPermission = false;
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(AIBLEService.instance!=null)AIBLEService.instance.autoScanAndConnect();

                }
                break;
            case 321:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        setStorageFlag(false);
                    }
                    break;
                }
            // A phone-state denial turns mute mode off both in storage and in memory, which makes
            // mute() return early from then on.
            case 111:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        setPhoneFlag(false);
                        LocalConstant.getInstance(getApplication()).setMuteMode(false);
                        RunConstant.mute_mode = false;
                    }
                }
                break;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true with no volume code set still consumes the key. Returning false when
            // isBlack() is true leaves the key unhandled by this activity.
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if(RunConstant.voiceUpCode != null) {
                    if(isBlack())
                        return false;
                    RemoteCodeSendManager.sendIrCode(RunConstant.voiceUpCode,null);
                }
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if(RunConstant.voiceDownCode != null) {
                    if(isBlack())
                        return false;
                    RemoteCodeSendManager.sendIrCode(RunConstant.voiceDownCode,null);
                }
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void checkNetWork(){
        if(!TranslateUtil.checkNetworkStatus(getApplicationContext())) {
           // Posted through parent so the network settings prompt appears on the UI thread, since
           // callers are network callbacks. Parent must be set before this runs.
           parent.post(new Runnable() {
               @Override
               public void run() {
                   showNetworkSetting();
               }
           });
        }
    }


}
