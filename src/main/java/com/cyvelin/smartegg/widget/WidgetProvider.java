/*
 * Runs a home-screen widget that shows the selected remoter, a grid of its buttons and a
 * battery/signal image, and turns taps on the widget into infrared sends through the Bluetooth
 * service. onUpdate rebuilds every widget instance from WidgetConstant's cached remoter list and
 * its shared currentIndex. Header and grid taps come back to onReceive as broadcasts, and
 * onReceive dispatches on the action string. Left and right taps move currentIndex and then
 * trigger a full update. Grid taps resolve a Code by id, hand it to RemoteCodeSendManager, and
 * record on/off state and air-conditioner temperature in LocalConstant.
 */
package com.cyvelin.smartegg.widget;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.bluetooth.EchoUtils;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.temperature.SDtemperatureManager;
import com.cyvelin.smartegg.ui.IndexActivity;
import com.cyvelin.smartegg.utils.AppManagerUtil;
import com.cyvelin.smartegg.utils.Log;
import com.cyvelin.smartegg.utils.RemoteCodeSendManager;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.cyvelin.smartegg.utils.RuleRemoterCodeExcuter;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * A broadcast receiver may get a new instance for each broadcast, so this class keeps no instance
 * state; everything shared lives in WidgetConstant's static fields and AIBLEService.instance.
 */
public class WidgetProvider extends AppWidgetProvider {
    private static final String TAG = "AICO-WidgetProvider";
    /**
     * Action of the grid's PendingIntent template; onReceive reads CODE_ID,
     * INTENT_EXTRA_CODE_KEY_VALUE and the user remoter id extra from the merged item intent.
     */
    public static final String COLLECTION_VIEW_ACTION = "com.cyvelin.smartEgg.COLLECTION_VIEW_ACTION";
    public static final String COLLECTION_VIEW_EXTRA = "com.cyvelin.smartEgg.COLLECTION_VIEW_EXTRA";
    public static final String DISCONNECT_ACTION = "com.cyvelin.smartEgg.DISCONNECT_ACTION";
    public static final String BT_LEFT_ACTION="com.cyvelin.smartEgg.BT_LEFT_ACTION";
    public static final String BT_RIGHT_ACTION="com.cyvelin.smartEgg.BT_RIGHT_ACTION";
    public static final String LOGO_ACTION="com.cyvelin.smartEgg.LOGO_ACTION";
    /**
     * onReceive leaves this action out of its service-start check, so a periodic tick by itself
     * never starts the service.
     */
    public static final String RSSI_ACTION="com.cyvelin.smartEgg.RSSI_ACTION";

    /**
     * Broadcast carrying a user_remoter_id extra; onReceive makes that remoter current if it is in
     * the cached list.
     */
    public static final String REMOTE_USING = "com.cyvelin.update.remote.using";

    /**
     * For virtual air-conditioner codes this holds "eco", "off" or a temperature written as text.
     */
    public static final String INTENT_EXTRA_CODE_KEY_VALUE = "com.cyvelin.smartEgg.widget.code.keyvalue";
    /**
     * A negative id selects a virtual air-conditioner code or a stored code found under the
     * negated id; a non-negative id is looked up directly.
     */
    public static final String CODE_ID = "com.cyvelin.smartEgg.CODE_ID";
    public static final String EGG_CODE_ID = "com.cyvelin.smartEgg.EGG_CODE_ID";


    /**
     * Only logs the provider's declared sizes and the old and new size options before deferring to
     * the base class; the layout is not changed on resize.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        Logger.t(TAG).d("WidgetProvider:onAppWidgetOptionsChanged info:"+info.minWidth+" | "+info.minResizeWidth+"|"+info.minHeight+" | "+info.minResizeHeight);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        Logger.t(TAG).d("WidgetProvider:getAppWidgetOptions bundle:"+minWidth+" | "+ maxWidth+" | "+minHeight+" | "+maxHeight+" |  \n newOptions:"+newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)+"|"+
                newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)+"|"+
                newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)+"|"+
                newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)+"|");
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * The list is reloaded first so setupRemoteInfo clamps currentIndex against fresh data.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.t(TAG).d("WidgetProvider->onUpdate  appWidgetIds："+appWidgetIds+" | "+this);
        /**查询遥控器**/
        WidgetConstant.reloadRemoters(context.getApplicationContext());
        // Computed once outside the loop, because currentIndex is shared: every instance shows the
        // same remoter.
        Remoter remoter=setupRemoteInfo(context);
        for (int appWidgetId : appWidgetIds) {
            // A complete RemoteViews is built for each id, because updateAppWidget replaces the
            // whole view, unlike partiallyUpdateAppWidget.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
            /**设置**/
            setupHeaderSection(context,remoter, appWidgetId,rv);
            setupGridCollection(context, appWidgetId, rv);
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
        /** 启动定时器**/
        WidgetConstant.scheduleRSSIUpdateAlarm(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Alarm scheduling runs for every broadcast, RSSI_ACTION included, and before any case below
     * can return early. appWidgetIds is fetched up front because several cases update all
     * instances of this provider at once.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
         /** 启动定时器，定时更新信号和电量**/
        WidgetConstant.scheduleRSSIUpdateAlarm(context);

        String action = intent.getAction();
        AppWidgetManager widget = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        int[] appWidgetIds = widget.getAppWidgetIds(componentName);
        Log.d(TAG,"GridWidgetProvider onReceive : "+action+" | context:"+context+" | this:"+this);
        /**确保服务已启动*/
        if(LocalConstant.getInstance(context).getWidgetEnable() && ! AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action) && ! AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) && !RSSI_ACTION.equals(action) ){
            // Only runs when the widget flag is set and the action is not enable, update or the
            // RSSI tick; startService also requires a non-empty remoter list and a service that is
            // not already running.
            startService(context);
        }

        // A null action matches no case and goes straight to super.onReceive.
        if (action == null){

        }else {
            switch (action) {
                // Grid tap. Nothing is sent while the service reports getBlack() as true.
                case COLLECTION_VIEW_ACTION: {
                    if(AIBLEService.instance!=null) {
                        if (AIBLEService.instance.getBlack()) {
                            return;
                        }
                    }
                    int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    int viewIndex = intent.getIntExtra(COLLECTION_VIEW_EXTRA, 0);
                    long userRemoterId = intent.getLongExtra("com.cyvelin.smartEgg.widget.userremote.id", -1);
                    // The user remoter id is rebroadcast before the device checks, so listeners
                    // hear about the tap even when no device is connected.
                    if (userRemoterId != -1) {
                        Intent broadIntent = new Intent();
                        broadIntent.setAction("com.cyvelin.smartEgg.widget.remoter");
                        broadIntent.putExtra("com.cyvelin.smartEgg.widget.userremote.id", userRemoterId);
                        context.sendBroadcast(broadIntent);
                    }
                    String codeKeyValue =intent.getStringExtra(INTENT_EXTRA_CODE_KEY_VALUE);
                    // Defaults to 0, which takes the non-negative branch and looks up code id 0.
                    long code_id=intent.getLongExtra(CODE_ID,0);

                    // Without a service the tap is dropped. With a service but no active device, a
                    // scan-and-connect starts and this tap is still dropped, not queued.
                    if(AIBLEService.instance==null){
                        return;
                    }
                    if(!AIBLEService.instance.hasActiveDevice()){
                        AIBLEService.instance.autoScanAndConnect();
                        return;
                    }
                    Context appContext = context.getApplicationContext();
                    /**记录温度**/
                    if(code_id<0){
                        // Rule-based air conditioner. "eco" sends the stored eco temperature,
                        // raised to at least 16 (eco 14 sends 16, eco 24 sends 24). "off" powers
                        // off and records temperature 0. Any other key must parse as a positive
                        // integer or nothing is sent.
                        if(code_id == RemoteHelper.AIRCON_RULE_VIRTUAL_CODE_ID){
                            Remoter remoter = RemoterDBHelp.getHelp(appContext).getWithUserRemoterId(""+userRemoterId);
                            int  tempriture = 0;
                            if("eco".equals(codeKeyValue)){
                                int shengneng =  SDtemperatureManager.getManager(appContext).getEcoTemperature();
                                tempriture = shengneng>16?shengneng:16;
                                RuleRemoterCodeExcuter.getInstance().excute(appContext,remoter,tempriture);

                                //记录遥控器开关状态
                                updateRemoteStatus(appContext,remoter,"on");
                                //记录空调温度
                                updateAirconTemperature(context,tempriture,remoter);

                            } else if("off".equals(codeKeyValue)){
                                RuleRemoterCodeExcuter.getInstance().excuteRuleAirconPowerOff(appContext,remoter);
                                //记录遥控器开关状态
                                updateRemoteStatus(appContext,remoter,"off");
                                //记录空调温度
                                updateAirconTemperature(context,0,remoter);


                            } else {
                                try{
                                    // A null or non-numeric key leaves tempriture at 0, so the
                                    // check below skips the send.
                                    tempriture = Integer.parseInt(codeKeyValue);
                                }catch (Exception e){}
                                if(tempriture>0){
                                  RuleRemoterCodeExcuter.getInstance().excute(appContext,remoter,tempriture);
                                    //记录遥控器开关状态
                                    updateRemoteStatus(appContext,remoter,"on");
                                    //记录空调温度
                                    updateAirconTemperature(context,tempriture,remoter);
                                }
                            }
                        } else if(code_id == RemoteHelper.AIRCON_VIRTUAL_CODE_ID){
                            // Non-rule air conditioner: EchoUtils builds a Code for the
                            // temperature, and eco is not raised to 16 here. A parse failure, or a
                            // null result from EchoUtils, means nothing is sent or recorded.
                            int tempriture = 0;
                            Code echoCode = null;
                            if ("eco".equals(codeKeyValue)) {
                                tempriture = SDtemperatureManager.getManager(appContext).getEcoTemperature();
                                echoCode = EchoUtils.getEchoCode(appContext,userRemoterId,tempriture);
                            } else {
                                try {
                                    tempriture = Integer.parseInt(codeKeyValue);
                                    echoCode = EchoUtils.getEchoCode(appContext,userRemoterId,tempriture);
                                } catch (Exception e) {
                                    echoCode = null;
                                }
                            }
                            if (echoCode != null) {
                                RemoteCodeSendManager.sendIrCode(echoCode, null);
                                // The Remoter is only looked up after a send, to record its state.
                                Remoter remoter = RemoterDBHelp.getHelp(context).getWithUserRemoterId("" + userRemoterId);
                                //记录遥控器开关状态
                                updateRemoteStatus(appContext,remoter,"on");
                                //记录空调温度
                                updateAirconTemperature(context,tempriture,remoter);

                            }
                        } else{
                            // Any other negative id is first looked up as given.
                            Code codea = CodeDBHelp.gethelp(appContext).getByCodeIDAndUserRemoterID(code_id, userRemoterId);
                            if (codea != null) {
                                // A found code in group 1, order 0 is replaced by an echo code at
                                // the eco temperature. Any other found code causes a lookup under
                                // the negated id (-42 becomes 42), and that code is sent instead
                                // of the one found.
                                if(codea.getCode_group()==1 && codea.getCode_order()==0){
                                    Code echoCode = EchoUtils.getEchoCode(appContext,userRemoterId,SDtemperatureManager.getManager(appContext).getEcoTemperature());
                                    if (echoCode != null) {
                                        RemoteCodeSendManager.sendIrCode(echoCode, null);
                                        checkCodeAndUpdateRemoteStatus(appContext,userRemoterId,echoCode);
                                    }
                                } else{
                                    Code codedel = CodeDBHelp.gethelp(appContext).getByCodeIDAndUserRemoterID(0 - code_id, userRemoterId);
                                    if (codedel != null) {
                                        RemoteCodeSendManager.sendIrCode(codedel, null);
                                        checkCodeAndUpdateRemoteStatus(appContext,userRemoterId,codedel);
                                    }
                                }
                            } else {
                                // No code under the negative id: the code stored under the
                                // positive id is sent. The temperature parsed from its English
                                // name is recorded against that code's remoter id before the
                                // power-state check.
                                Code codedel = CodeDBHelp.gethelp(appContext).getByCodeIDAndUserRemoterID(0 - code_id, userRemoterId);
                                if (codedel != null) {
                                    RemoteCodeSendManager.sendIrCode(codedel, null);
                                    //记录空调温度
                                    int temperature = new RemoteHelper().extractTemperatureFromCodeName(codedel.getEn_name());
                                    LocalConstant.getInstance(appContext).setLastAriconTempreture(temperature, "" + codedel.getRemoter_id());
                                    checkCodeAndUpdateRemoteStatus(appContext,userRemoterId,codedel);
                                }
                            }
                        }

                    } else{
                        // A non-negative id is sent when found; a missing code is ignored.
                        Code codea = CodeDBHelp.gethelp(appContext).getByCodeIDAndUserRemoterID(code_id, userRemoterId);
                        if (codea != null) {
                            RemoteCodeSendManager.sendIrCode(codea, null);
                            checkCodeAndUpdateRemoteStatus(appContext,userRemoterId,codea);
                        }
                    }
                    // Runs after every branch above, even when nothing was sent, but not after the
                    // early returns.
                    updateNotification();
                }
                break;
                // Redraws only the battery/signal image with 0 and -100, the same values
                // getBattery and getRssi return without a service; partiallyUpdateAppWidget leaves
                // the rest of each widget unchanged.
                case DISCONNECT_ACTION: {
                    RemoteViews earth = new RemoteViews(context.getPackageName(), R.layout.widget);
                    earth.setImageViewBitmap(R.id.img_chargerssi, DrawChargeRssiUtil.getInstance(context).drawCurrentState(0, -100));
                    widget.partiallyUpdateAppWidget(appWidgetIds, earth);
                    updateNotification();
                }
                break;
                // size stays -1 only for a null list, so an empty list still passes the check.
                // With index 0 and size 0 the index becomes -1, which setupRemoteInfo later clamps
                // back to 0. With 3 remoters, 2 goes to 1 and 0 wraps to 2.
                case BT_LEFT_ACTION: {
                    List<Remoter> remoters = WidgetConstant.getRemoters(context.getApplicationContext());
                    int size = -1;
                    if (remoters != null) {
                        size = remoters.size();
                    }
                    if (size >= 0) {
                        if (WidgetConstant.currentIndex != 0) {
                            WidgetConstant.currentIndex--;
                        } else {
                            WidgetConstant.currentIndex = (size - 1);
                        }
                        // updateAllWidgets goes through onUpdate, which redraws the header title
                        // from the new index; updateCollectionData makes the grid reload its
                        // items.
                        updateAllWidgets(context);
                        updateCollectionData(context);
                        updateNotification();
                    }

                }
                break;
                // With 3 remoters, 1 goes to 2 and 2 wraps to 0. With an empty list size1 - 1 is
                // -1, so the index resets to 0.
                case BT_RIGHT_ACTION: {
                    List<Remoter> remoters1 = WidgetConstant.getRemoters(context.getApplicationContext());
                    int size1 = -1;
                    if (remoters1 != null) {
                        size1 = remoters1.size();
                    }
                    if (size1 >= 0) {
                        if (WidgetConstant.currentIndex < (size1 - 1)) {
                            WidgetConstant.currentIndex++;
                        } else {
                            WidgetConstant.currentIndex = 0;
                        }
                        updateAllWidgets(context);
                        updateCollectionData(context);
                        updateNotification();
                    }
                }
                break;
                // getRunningTasks(100) is scanned for a task whose top or base activity has a
                // fixed package name. The last match's task id is moved to the front; with no
                // match, IndexActivity starts in a new task, which a non-activity context
                // requires.
                case LOGO_ACTION: {
                    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    boolean isAppRunning = false;
                    List<ActivityManager.RunningTaskInfo> list = null;
                    int id = 0;
                    if (manager != null) {
                        list = manager.getRunningTasks(100);
                        for (ActivityManager.RunningTaskInfo info : list) {
                            if (info.topActivity.getPackageName().equals("com.aicotech.aicoupdate") || info.baseActivity.getPackageName().equals("com.aicotech.aicoupdate")) {
                                isAppRunning = true;
                                id = info.id;
                            }
                        }
                    }
                    if (isAppRunning) {
                        manager.moveTaskToFront(id, 0);
                    } else {
                        Intent i = new Intent(context, IndexActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        context.startActivity(i);
                    }

                }
                break;
                // Periodic tick: only the battery/signal image is redrawn, from the service's
                // current values.
                case RSSI_ACTION:
                {
                    RemoteViews earth = new RemoteViews(context.getPackageName(), R.layout.widget);
                    setupSmartEgg(context,earth);
                    widget.partiallyUpdateAppWidget(appWidgetIds, earth);
                    updateNotification();
                }
                break;
                // Only positive ids are used, and the first remoter with a matching user remoter
                // id becomes current. Unlike the left and right taps, this updates the title and
                // the grid in place rather than running onUpdate, so currentUserRemoterId must be
                // set here directly.
                case REMOTE_USING: {
                    Log.e("test", "remote using");
                    long userRemoterId = intent.getLongExtra("user_remoter_id", -1);
                    Log.d(TAG,"GridWidgetProvider onReceive : "+intent.getAction()+" | userRemoterId:"+userRemoterId);
                    if(userRemoterId>0){
                        List<Remoter> remoters=WidgetConstant.getRemoters(context.getApplicationContext());
                        Log.d(TAG,"GridWidgetProvider | remoters:"+remoters);
                        if(remoters==null){
                            break;
                        }
                        int index=-1;
                        for(int i=0;i<remoters.size();i++){
                            if(remoters.get(i).getUser_remoter_id().longValue()==userRemoterId){
                                index=i;
                                break;
                            }
                        }
                        if(index>=0){
                            WidgetConstant.currentIndex=index;
                            RemoteViews earth = new RemoteViews(context.getPackageName(), R.layout.widget);
                            earth.setTextViewText(R.id.tv_head,remoters.get(WidgetConstant.currentIndex).getName());
                            WidgetConstant.currentUserRemoterId=remoters.get(WidgetConstant.currentIndex).getUser_remoter_id();
                            widget.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.gridview);

                            widget.partiallyUpdateAppWidget(appWidgetIds, earth);
                            updateNotification();
                        }
                    }
                }
                break;
                // Screen-off is received but needs no widget change.
                case Intent.ACTION_SCREEN_OFF:
                    break;

            }
        }
        // The base class routes the standard widget actions, including the update broadcast from
        // updateAllWidgets, to onUpdate, onEnabled and the other callbacks. The early returns
        // above skip this call only for the grid tap action.
        super.onReceive(context, intent);
    }

    /***
     * 记录遥控器的开关状态
     * @param remote 遥控器
     */
    private void updateRemoteStatus(Context  context,Remoter remote,String remoteStatus){
        // Null remoters are ignored. The key is the remoter's database id with "status" appended,
        // so id 7 is stored under "7status".
        if(remote != null){
            //开机状态表示
          LocalConstant.getInstance(context).setLastRemoteStatus(remoteStatus,remote.getId()+"status");
        }
    }

    /***
     * 记录遥控器空调的最新温度
     * @param remote 遥控器
     */
    private  void updateAirconTemperature(Context  context,int temperature,Remoter remote){
        // The device type is found through the remoter's icon. The temperature is stored under the
        // remoter's database id as text only when that device is an air conditioner. Callers pass
        // 0 after power-off.
        if(remote==null){
            return;
        }

        DeviceDBHelp devicehelp = DeviceDBHelp.gethelp(context);
        long deviceid = devicehelp.getDeviceIDByIcon(remote.getIcon());
        /**空调温度记录**/
        boolean is_air_con = devicehelp.isAircon(deviceid);
       if(is_air_con){
           LocalConstant.getInstance(context).setLastAriconTempreture(temperature,remote.getId()+"");
     }

    }

    /**
     * Infers power state from which power button was sent. With two power codes, group 1 order 0
     * means on and order 1 means off. With one power code on an air conditioner, group 1 order 0
     * is taken as off and the temperature is reset to 0. Other counts, or no remoter for the id,
     * record nothing.
     */
    private void checkCodeAndUpdateRemoteStatus(Context context,long user_remoter_id,Code code){
        Remoter remoter = RemoterDBHelp.getHelp(context).getWithUserRemoterId(""+user_remoter_id);
        if(remoter!=null){
            List<Code> powerCode=CodeDBHelp.gethelp(context).getPowerCodeWithRemoterPk(remoter.getId()+"",false);
            if(powerCode.size()==2){
                if(code.getCode_group()==1 && code.getCode_order()==0){
                    updateRemoteStatus(context,remoter,"on");

                }
                if(code.getCode_group()==1 && code.getCode_order()==1){
                    updateRemoteStatus(context,remoter,"off");
                }
            }else if(powerCode.size()==1){
                DeviceDBHelp devicehelp = DeviceDBHelp.gethelp(context);
                long deviceid = devicehelp.getDeviceIDByIcon(remoter.getIcon());
                /**空调的遥控组合**/
                boolean is_air_con = devicehelp.isAircon(deviceid);
                if(is_air_con){
                    if(code.getCode_group()==1 && code.getCode_order()==0){
                        updateRemoteStatus(context,remoter,"off");
                        updateAirconTemperature(context,0,remoter);//重置温度
                    }

                }
            }
        }
    }

    /**
     * Only logs; no state in this class is kept per widget id.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Logger.d(TAG, "widget deleted");
    }

    /**
     * Runs when the first instance is placed: it resets the selection, loads the remoters and sets
     * the flag that lets onReceive start the service.
     */
    @Override
    public void onEnabled(Context context) {
        WidgetConstant.currentIndex=0;
        WidgetConstant.reloadRemoters(context.getApplicationContext());
        LocalConstant.getInstance(context).setWidgetEnable( true);

    }

    /**
     * Runs when the last instance is removed; clearing the flag stops onReceive from starting the
     * service again.
     */
    @Override
    public void onDisabled(Context context) {
        Logger.t(TAG).d("widget disabled");
        WidgetConstant.clearRemoters();
        LocalConstant.getInstance(context).setWidgetEnable(false);
    }

    private void startService(Context context) {

        List<Remoter> remoters=WidgetConstant.getRemoters(context);
        if (!AppManagerUtil.isServiceRunning(context,AIBLEService.class.getName()) && remoters.size()!=0) {
            Intent intent = new Intent(context, AIBLEService.class);

            // From API 26 a service started from the background must be started as a foreground
            // service, and the service then has to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= 26) {

                context.startForegroundService(intent);
            } else {
                context.startService(new Intent(intent));
            }
        }
    }

    private void stopService(Context context) {

        if (AppManagerUtil.isServiceRunning(context,AIBLEService.class.getName())) {
            Intent intent = new Intent(context, AIBLEService.class);
            context.getApplicationContext().stopService(intent);
        }
    }

    /**
     * Static so other components can refresh the notification; does nothing when the service
     * instance is absent.
     */
    public static void updateNotification() {
        if (AIBLEService.instance != null) {
            AIBLEService.instance.setupNotificationView();
        }
    }


    /**
     * 设置广播集合
     */
    private void setupGridCollection(Context context, int appWidgetId, RemoteViews rv) {
        // The grid's items are supplied by WidgetService through setRemoteAdapter, with the widget
        // id passed in its intent.
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        rv.setRemoteAdapter(R.id.gridview, intent);
        // 设置响应 GridView 的 PendingIntent 模板
        // 内含每个 item 的数据
        Intent gridIntent = new Intent(context, WidgetProvider.class);
        gridIntent.setAction(WidgetProvider.COLLECTION_VIEW_ACTION);
        gridIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // With request code 0 and FLAG_UPDATE_CURRENT, all instances share one PendingIntent
        // because extras do not make intents distinct; the last call's EXTRA_APPWIDGET_ID replaces
        // earlier ones.
        final PendingIntent gridPendingIntent = PendingIntent.getBroadcast(context, 0, gridIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Each item's fill-in intent is merged into this template, which is how per-item extras
        // reach onReceive.
        rv.setPendingIntentTemplate(R.id.gridview, gridPendingIntent);
    }

    private void setupHeaderSection(Context context,Remoter remoter, int appWidgetId,RemoteViews rv) {
        setupLogoAction(context, appWidgetId,rv);
        setupLeftAction(context, appWidgetId,rv);
        setupHeaderTitle(rv, remoter);
        setupRightAction(context, appWidgetId,rv);
        setupSmartEgg(context,rv);
    }

    /**
     * 显示电量和信号
     */
    private void setupSmartEgg(Context context,RemoteViews rv){
        // Also used by RSSI_ACTION for partial updates, so this image can change without
        // rebuilding the header.
        rv.setImageViewBitmap(R.id.img_chargerssi, DrawChargeRssiUtil.getInstance(context).drawCurrentState(getBattery(), getRssi()));
    }

    private void setupLogoAction(Context context, int appWidgetId,RemoteViews rv) {
        Intent launchIntent = new Intent(context, WidgetProvider.class).setAction(LOGO_ACTION);
        launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Shares the request code and flag pattern of the grid template; these intents stay
        // separate from each other only because their actions differ.
        rv.setOnClickPendingIntent(R.id.logo, PendingIntent.getBroadcast(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }


    private void setupRightAction(Context context, int appWidgetId,RemoteViews rv) {
        Intent launchIntent = new Intent(context, WidgetProvider.class).setAction(BT_RIGHT_ACTION);
        launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        rv.setOnClickPendingIntent(R.id.tv_right, PendingIntent.getBroadcast(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void setupLeftAction(Context context, int appWidgetId,RemoteViews rv) {
        Intent launchIntent = new Intent(context, WidgetProvider.class).setAction(BT_LEFT_ACTION);
        launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        rv.setOnClickPendingIntent(R.id.tv_left, PendingIntent.getBroadcast(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * currentIndex is clamped before use: index 5 with 3 remoters becomes 2. With an empty list
     * the first check gives -1 and the second gives 0.
     */
    private Remoter setupRemoteInfo(Context context) {
        List<Remoter> remoterList = WidgetConstant.getRemoters(context.getApplicationContext());
        if (WidgetConstant.currentIndex >= remoterList.size()) {
            WidgetConstant.currentIndex = remoterList.size() - 1;
        }
        if (WidgetConstant.currentIndex < 0) {
            WidgetConstant.currentIndex = 0;
        }
        Remoter remoter = null;
        if (remoterList.size() > 0) {
            remoter = remoterList.get(WidgetConstant.currentIndex);
            WidgetConstant.currentUserRemoterId = remoter.getUser_remoter_id();
        } else {
            // 0 marks that no remoter is selected.
            WidgetConstant.currentUserRemoterId = 0L;
        }
        return remoter;
    }

    private void setupHeaderTitle(RemoteViews rv, Remoter remoter) {
        if (remoter != null) {
            rv.setTextViewText(R.id.tv_head, remoter.getName());
        } else {
            // Clears any stale title when there are no remoters.
            rv.setTextViewText(R.id.tv_head, "");
        }
    }

    private void closeBleService() {
        if (AIBLEService.instance != null) {
            AIBLEService.instance.closeServiceFromWidget();
        }
    }

    private int getBattery() {
        if (AIBLEService.instance != null) {
            return AIBLEService.instance.getBattery();
        } else {
            return 0;
        }
    }

    private int getRssi() {
        if (AIBLEService.instance != null) {
            return AIBLEService.instance.getRssi();
        } else {
            // -100 is the value drawn when no service exists, matching DISCONNECT_ACTION.
            return -100;
        }
    }

    private void runIrCode(Code code) {
        RemoteCodeSendManager.sendIrCode(code, null);
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE with all ids back to this provider; super.onReceive routes it
     * to onUpdate, and onReceive's service check skips this action.
     */
    public static void updateAllWidgets(Context context) {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, getWidgetIds(context));
        context.sendBroadcast(intent);
    }

    /**
     * Makes every instance's grid adapter reload, for use after the selected remoter changes.
     */
    public static void updateCollectionData(Context context) {
        AppWidgetManager widget = AppWidgetManager.getInstance(context);
        widget.notifyAppWidgetViewDataChanged(getWidgetIds(context), R.id.gridview);
    }

    public static int[] getWidgetIds(Context context) {
        // A null context gives an empty array, so callers can pass it on without checking.
        if (context == null) {
            return new int[0];
        }
        AppWidgetManager widget = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        return widget.getAppWidgetIds(componentName);
    }
}
