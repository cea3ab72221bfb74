package com.cyvelin.smartegg.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.utils.AppManagerUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/**
 * The application: a static instance for the screens, the start of the Bluetooth service, the
 * activity that is in front, and the settings loaded once at start.
 */
public class SmartEggApplicationClass extends Application {

    public static SmartEggApplicationClass instance = null;

    // The last resumed activity. It is not cleared in onPause, so it stays while the app is
    // paused or in the background.
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.addLogAdapter(new AndroidLogAdapter());

        LocalConstant local = LocalConstant.getInstance(this);
        if (local.getCurrentLanguage() != 0) {
            RunConstant.language = local.getCurrentLanguage();
        }
        AppManagerUtil.updateResourcesLocale(this);
        RunConstant.mute_mode = local.getMuteMode();
        RunConstant.remoteAfterScene = local.getRemoteAfterScene();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Starts AIBLEService. It calls startForeground itself from API 26, so it is started as a
     * foreground service there.
     */
    public void startBluetoothLeService() {
        Intent intent = new Intent(this, AIBLEService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Exits the application: stops its services and ends the process.
     */
    public void suicide() {
        stopService(new Intent(this, AIBLEService.class));
        stopService(new Intent(this, WebSocketService.class));
        instance = null;
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
