/*
 * A small stand-in for Google sign-in (com.google.android.gms), written from the project's
 * callers. Google Play services are not rebuilt here. The sign-in API entry.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    private Auth() {
    }
}
