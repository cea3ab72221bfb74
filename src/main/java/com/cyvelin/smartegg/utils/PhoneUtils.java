package com.cyvelin.smartegg.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

/**
 * Key feedback and the app's version code.
 */
public class PhoneUtils {

    /**
     * Gives the feedback chosen in the settings (LocalConstant "Keys"): 1 vibrates for the given
     * milliseconds, 2 plays the notification sound, 3 (silent) does nothing.
     */
    public static void Vibrate(Context context, long milliseconds, int keys) {
        if (keys == 1) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(milliseconds);
            }
        } else if (keys == 2) {
            Ringtone ringtone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        }
    }

    /**
     * The versionCode of the installed app, or 0 if the package is not found.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
