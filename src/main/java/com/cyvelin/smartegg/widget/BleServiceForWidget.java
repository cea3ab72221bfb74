/*
 * Android service that loops a bundled audio resource and keeps itself running. On API 26+,
 * onCreate briefly enters the foreground, and it always prepares a looping MediaPlayer. Each
 * onStartCommand starts playback on a new thread and returns START_STICKY. onDestroy releases the
 * player and starts the service again whenever LocalConstant reports the widget as enabled.
 * Clients that bind get a LocalBinder that hands back this instance.
 */
package com.cyvelin.smartegg.widget;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.cyvelin.smartegg.local.LocalConstant;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

public class BleServiceForWidget extends Service {
    public BleServiceForWidget() {

    }

    private final static String TAG = BleServiceForWidget.class.getSimpleName();
    private final IBinder binder = new LocalBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.t(TAG).d("BleServiceForWidget->onCreate");
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForegroundService();
        }

        // create returns null if the resource cannot be prepared, so every later use of
        // mMediaPlayer checks for null.
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.silent);
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void setForegroundService() {
        String channelId = "aico_service_channel";
        String channelName = "AICO Service";
        // IMPORTANCE_NONE keeps notifications on this channel from being shown to the user.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this,channelId).build();
        // Foreground is entered with an empty notification and left at once, which removes it;
        // this gives the restarted service the startForeground call that startForegroundService in
        // onDestroy requires.
        startForeground(1,notification);
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.t(TAG).d("BleServiceForWidget->onStartCommand");
        // Playback starts off the calling thread; repeated start commands call start again on the
        // same player.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startPlayMusic();
            }
        }).start();
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private MediaPlayer mMediaPlayer;

    private void startPlayMusic() {
        if (mMediaPlayer != null) {
            Logger.d(TAG, "启动后台播放音乐");
            mMediaPlayer.start();// 开始播放
        }
    }

    private void stopPlayMusic() {
        if (mMediaPlayer != null) {
            Logger.d(TAG, "关闭后台播放音乐");
            mMediaPlayer.stop();
            mMediaPlayer.release();
            // Nulling the field turns later startPlayMusic and stopPlayMusic calls into no-ops.
            mMediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        Logger.t(TAG).d("bleserviceforwidget onDestroy");
        // The player is released before the restart check, so the new instance builds its own in
        // onCreate.
        stopPlayMusic();
        LocalConstant lc = LocalConstant.getInstance(getApplicationContext());
        if (lc.getWidgetEnable()) {
            Intent intent1 = new Intent(this, BleServiceForWidget.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26+ the restart must go through startForegroundService;
                // setForegroundService in onCreate supplies the matching startForeground.
                startForegroundService(intent1);
            } else {
                startService(new Intent(intent1));
            }
        }
        super.onDestroy();
    }

    public class LocalBinder extends Binder {
        /**
         * Lets a bound client in the same process call the service's methods directly.
         */
        public BleServiceForWidget getService() {
            return BleServiceForWidget.this;
        }
    }
}
