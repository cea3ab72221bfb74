/*
 * A small stand-in for the Facebook login SDK (com.facebook), written from the project's callers.
 * Facebook sign-in is a service that is not rebuilt here: the stand-in signs in one local identity
 * with a generated token. Tells a tracking object about changes of the current profile, on the
 * main looper; tracking starts when it is made.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    private static final List<ProfileTracker> TRACKING = new ArrayList<>();

    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        synchronized (TRACKING) {
            if (!TRACKING.contains(this)) {
                TRACKING.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (TRACKING) {
            TRACKING.remove(this);
        }
    }

    static void notifyChange(final Profile oldProfile, final Profile newProfile) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<ProfileTracker> trackers;
                synchronized (TRACKING) {
                    trackers = new ArrayList<>(TRACKING);
                }
                for (ProfileTracker tracker : trackers) {
                    tracker.onCurrentProfileChanged(oldProfile, newProfile);
                }
            }
        });
    }
}
