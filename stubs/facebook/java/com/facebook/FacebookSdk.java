/*
 * A small stand-in for the Facebook login SDK (com.facebook), written from the project's callers.
 * Facebook sign-in is a service that is not rebuilt here: the stand-in signs in one local identity
 * with a generated token. sdkInitialize keeps the application context and restores the signed-in
 * token and profile saved in its preferences (again when the application changes).
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public final class FacebookSdk {

    private static Context appContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (appContext == context.getApplicationContext()) {
            return;
        }
        appContext = context.getApplicationContext();
        SharedPreferences prefs = preferences();
        String token = prefs.getString("token", null);
        String userId = prefs.getString("user_id", null);
        boolean saved = token != null && userId != null;
        AccessToken.restore(saved ? new AccessToken(token, userId, new Date(prefs.getLong("expires", 0))) : null);
        Profile.restore(saved ? new Profile(userId, prefs.getString("name", null)) : null);
    }

    /** The saved sign-in, or null before sdkInitialize. */
    static synchronized SharedPreferences preferences() {
        return appContext == null ? null : appContext.getSharedPreferences("com.facebook.standin", Context.MODE_PRIVATE);
    }
}
