/*
 * A small stand-in for the Fabric SDK (io.fabric.sdk.android), written from the project's callers:
 * the base of a kit that Fabric.with starts. Crash reporting is a service that is not rebuilt
 * here.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /** Called once, by the first Fabric.with that names this kit. */
    protected abstract void onStart(Context context);
}
