/*
 * Static holder for the widget's list of Remoter records and the broadcast names it uses.
 * getRemoters serves a cached list keyed by the logged-in user id, fetching it through
 * RemoteHelper when nothing is cached or the user changes. reloadRemoters always refetches.
 * notifyWidgetDataChanged refetches first and then asks WidgetProvider to refresh widgets,
 * collection data and the notification, so those updates see the new list. scheduleRSSIUpdateAlarm
 * sets up a timed broadcast to WidgetProvider.
 */
package com.cyvelin.smartegg.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.utils.RemoteHelper;

import java.util.ArrayList;
import java.util.List;

public class WidgetConstant {
    public static final String INTENT_EXTRA_USER_REMOTE_ID = "com.cyvelin.smartEgg.widget.userremote.id";
    public static final String ACTION_WIDGET_REMOTER = "com.cyvelin.smartEgg.widget.remoter";
    static long currentUserRemoterId;
    static int currentIndex = 0;
    /**
     * User id the cached remoters belong to; empty when no user is logged in.
     */
    static String curUserId = "";

    private static List<Remoter> remoters;

    static List<Remoter> getRemoters(Context context){
        if (hasUserLogin(context)) {    //已登录
            String userId = LocalConstant.getInstance(context).getUserId();
            // Refetch when nothing is cached yet or when the logged-in user differs from the one
            // the cache was built for.
            if (remoters == null || !userId.equals(curUserId)) {
                curUserId =userId;
                remoters = new RemoteHelper().setContext(context).getUserRemotes(userId);
            }
            return remoters;
        } else {    //未登录
            // When logged out, a fresh empty list is returned and the cache itself is left in
            // place.
            curUserId = "";
            return new ArrayList<>();
        }

    }

    private static boolean hasUserLogin(Context context) {
        return LocalConstant.getInstance(context).hasUserLogin();
    }

    public static void reloadRemoters(Context context) {
        if (hasUserLogin(context)) {
            String userId = LocalConstant.getInstance(context).getUserId();
            curUserId = userId;

            List<Remoter> list = new RemoteHelper().setContext(context).getUserRemotes(userId);
            remoters=list;
        } else {
            curUserId="";
            // Leaves an empty, non-null cache with an empty owner id, so the next logged-in
            // getRemoters sees a different id and refetches.
            remoters=new ArrayList<>();
        }
    }

    static void clearRemoters() {
        if (remoters != null) {
            // The list is emptied in place before the reference is dropped, so any caller still
            // holding it also sees it empty.
            remoters.clear();
            remoters=null;
        }
    }


    public static void notifyWidgetDataChanged(Context context) {
        // The reload comes first so the widget updates below read the fresh list.
        reloadRemoters(context);
        WidgetProvider.updateAllWidgets(context);
        WidgetProvider.updateCollectionData(context);
        WidgetProvider.updateNotification();
    }

    public static void scheduleRSSIUpdateAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //设置广播接收意图
        Intent broadcastIntent = new Intent(context,WidgetProvider.class);
        //设置广播执行动作对应的值
        broadcastIntent.setAction("com.cyvelin.smartEgg.RSSI_ACTION");
        //设置广播意图发送的时间，本例为广播创建之后的5秒后（亦即第一次广播发生的时间）
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Every 5000 ms, with the first broadcast 5 s from now on the wall clock;
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for the same broadcast.
        long rssiInterval = 5000L;
        long firstTime = System.currentTimeMillis()+ rssiInterval;
        alarmManager.setRepeating(AlarmManager.RTC,firstTime,rssiInterval,pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //19
            alarmManager.setWindow(AlarmManager.RTC,System.currentTimeMillis() + rssiInterval,rssiInterval,pendingIntent);
        } else{
            alarmManager.setRepeating(AlarmManager.RTC,firstTime,rssiInterval,pendingIntent);
        }
    }

}
