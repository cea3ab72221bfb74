/*
 * A small stand-in for the Crashlytics kit (com.crashlytics.android), written from the project's
 * callers. Crash reporting is a service that is not rebuilt here: starting the kit only notes in
 * the log that crashes stay in the platform's own log; nothing is collected or uploaded.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    @Override
    protected void onStart(Context context) {
        Log.i("Crashlytics", "stand-in kit started for " + context.getPackageName()
                + ": crashes are not reported anywhere but the log");
    }
}
