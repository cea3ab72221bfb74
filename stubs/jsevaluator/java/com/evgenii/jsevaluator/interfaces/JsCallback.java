/*
 * A small working stand-in for the jsevaluator library (com.evgenii.jsevaluator), written from the
 * project's callers: receives a script function's result as text.
 */
package com.evgenii.jsevaluator.interfaces;

public interface JsCallback {
    void onResult(String value);
}
