/*
 * A small stand-in for the Facebook login SDK (com.facebook), written from the project's callers.
 * Facebook sign-in is a service that is not rebuilt here: the stand-in signs in one local identity
 * with a generated token. The outcome of a login.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
