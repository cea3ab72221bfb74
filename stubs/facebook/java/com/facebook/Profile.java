/*
 * A small stand-in for the Facebook login SDK (com.facebook), written from the project's callers.
 * Facebook sign-in is a service that is not rebuilt here: the stand-in signs in one local identity
 * with a generated token. The profile of the signed-in identity; the current one is saved, and
 * changes reach the ProfileTrackers.
 */
package com.facebook;

import android.content.SharedPreferences;

public final class Profile {

    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = current;
            current = profile;
        }
        SharedPreferences prefs = FacebookSdk.preferences();
        if (prefs != null) {
            if (profile == null) {
                prefs.edit().remove("name").apply();
            } else {
                prefs.edit().putString("name", profile.name).apply();
            }
        }
        if (old != profile) {
            ProfileTracker.notifyChange(old, profile);
        }
    }

    static synchronized void restore(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
