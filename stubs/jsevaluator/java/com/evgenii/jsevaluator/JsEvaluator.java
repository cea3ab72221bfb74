/*
 * A small working stand-in for the jsevaluator library (com.evgenii.jsevaluator), written from the
 * project's callers: loads the script into a Rhino scope (org.mozilla:rhino), calls the named
 * function with the given arguments, and hands the result as text to the callback on the main
 * looper. A script error is logged and no result is delivered.
 */
package com.evgenii.jsevaluator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evgenii.jsevaluator.interfaces.JsCallback;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JsEvaluator {

    private static final String TAG = "JsEvaluator";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsEvaluator(Context context) {
    }

    public void callFunction(String jsCode, final JsCallback resultCallback, String name, Object... args) {
        final String result;
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            // Interpreted mode: Android cannot load classes Rhino would generate.
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            cx.evaluateString(scope, jsCode, name + ".js", 1, null);
            Object function = scope.get(name, scope);
            if (!(function instanceof Function)) {
                Log.e(TAG, "no function " + name + " in the script");
                return;
            }
            Object[] jsArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                jsArgs[i] = org.mozilla.javascript.Context.javaToJS(args[i], scope);
            }
            Object value = ((Function) function).call(cx, scope, scope, jsArgs);
            result = org.mozilla.javascript.Context.toString(value);
        } catch (RuntimeException e) {
            Log.e(TAG, "script failed: " + e.getMessage());
            return;
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                resultCallback.onResult(result);
            }
        });
    }
}
