/*
 * A small stand-in for Google sign-in (com.google.android.gms), written from the project's
 * callers. Google Play services are not rebuilt here. The options of a sign-in (whether the
 * profile is asked for); no sign-in ever runs with them.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean profileRequested;

    private GoogleSignInOptions(boolean profileRequested) {
        this.profileRequested = profileRequested;
    }

    public static final class Builder {
        private boolean profileRequested;

        public Builder(GoogleSignInOptions options) {
            profileRequested = options.profileRequested;
        }

        public Builder requestProfile() {
            profileRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(profileRequested);
        }
    }
}
