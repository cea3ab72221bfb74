package com.cyvelin.smartegg.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.local.LocalConstant;

import java.util.List;
import java.util.Locale;

/**
 * The app's language and the system's locale, and whether a service is running.
 * Language codes are the ones SettingActivity stores: 1 Chinese (simplified), 2 English,
 * 3 French, 4 German, 5 Italian, 6 Arabic, 7 Spanish, 8 Thai, 9 Japanese, 10 Korean;
 * 0 (never chosen) follows the system locale.
 */
public class AppManagerUtil {

    private static final Locale[] LANGUAGE_LOCALES = {
            null,
            Locale.SIMPLIFIED_CHINESE,
            Locale.ENGLISH,
            Locale.FRENCH,
            Locale.GERMAN,
            Locale.ITALIAN,
            new Locale("ar"),
            new Locale("es"),
            new Locale("th"),
            Locale.JAPANESE,
            Locale.KOREAN
    };

    /**
     * The locale of the phone's settings, not the one the app applied to its resources.
     */
    public static Locale defaultLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }

    public static String getSystemLocaleCountry() {
        return defaultLocale().getCountry();
    }

    /**
     * The locale the given context's resources use now.
     */
    public static Locale ResourcesLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Applies the chosen language (or the system locale when none was chosen) to the context's
     * resources in place and returns the context. With no chosen language, RunConstant.language
     * takes the code of the system language (English for a language the app has no code for).
     */
    public static Context updateResourcesLocale(Context context) {
        int language = LocalConstant.getInstance(context).getCurrentLanguage();
        Locale locale;
        if (language > 0 && language < LANGUAGE_LOCALES.length) {
            locale = LANGUAGE_LOCALES[language];
        } else {
            locale = defaultLocale();
            RunConstant.language = 2;
            for (int i = 1; i < LANGUAGE_LOCALES.length; i++) {
                if (LANGUAGE_LOCALES[i].getLanguage().equals(locale.getLanguage())) {
                    RunConstant.language = i;
                    break;
                }
            }
        }
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
