/*
 * A small stand-in for Google sign-in (com.google.android.gms), written from the project's
 * callers. Google Play services are not rebuilt here. An API a client can be built with.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
