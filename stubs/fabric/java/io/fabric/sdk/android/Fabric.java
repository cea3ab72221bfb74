/*
 * A small stand-in for the Fabric SDK (io.fabric.sdk.android), written from the project's callers:
 * Fabric.with sets up the single Fabric instance and starts its kits once; later calls return the
 * same instance. Nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
            for (Kit kit : singleton.kits) {
                kit.onStart(context.getApplicationContext());
            }
        }
        return singleton;
    }
}
