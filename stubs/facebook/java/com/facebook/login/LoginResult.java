/*
 * A small stand-in for the Facebook login SDK (com.facebook), written from the project's callers.
 * Facebook sign-in is a service that is not rebuilt here: the stand-in signs in one local identity
 * with a generated token. The result of a login (the new token is the current one).
 */
package com.facebook.login;

public class LoginResult {
}
