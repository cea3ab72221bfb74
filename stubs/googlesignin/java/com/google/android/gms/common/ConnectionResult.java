/*
 * A small stand-in for Google sign-in (com.google.android.gms), written from the project's
 * callers. Google Play services are not rebuilt here. The outcome of a failed connection.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
