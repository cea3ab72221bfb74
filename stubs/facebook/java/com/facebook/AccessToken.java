/*
 * A small stand-in for the Facebook login SDK (com.facebook), written from the project's callers.
 * Facebook sign-in is a service that is not rebuilt here: the stand-in signs in one local identity
 * with a generated token. A token belongs to the local identity and lasts 60 days; the current one
 * is saved, and changes reach the AccessTokenTrackers.
 */
package com.facebook;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.UUID;

public final class AccessToken {

    private static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    /** A new token with a generated value for userId. */
    public static AccessToken issue(String userId) {
        return new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId,
                new Date(System.currentTimeMillis() + LIFETIME_MS));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = token;
        }
        SharedPreferences prefs = FacebookSdk.preferences();
        if (prefs != null) {
            if (token == null) {
                prefs.edit().remove("token").remove("user_id").remove("expires").apply();
            } else {
                prefs.edit().putString("token", token.token).putString("user_id", token.userId)
                        .putLong("expires", token.expires.getTime()).apply();
            }
        }
        if (old != token) {
            AccessTokenTracker.notifyChange(old, token);
        }
    }

    static synchronized void restore(AccessToken token) {
        current = token;
    }

    /** On the main looper, replaces the current token (if any) with a fresh one for the same user. */
    public static void refreshCurrentAccessTokenAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = getCurrentAccessToken();
                if (token != null) {
                    setCurrentAccessToken(issue(token.userId));
                }
            }
        });
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
