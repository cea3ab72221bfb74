/*
 * A small stand-in for the Facebook login SDK (com.facebook), written from the project's callers.
 * Facebook sign-in is a service that is not rebuilt here: the stand-in signs in one local identity
 * with a generated token. The stand-in signs in without an activity round trip, so no activity
 * result ever belongs to it.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** True when the result was a login result handled here; never the case with the stand-in. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
