/*
 * Callback reporting success or failure with a raw HashMap of parameters.
 */
package com.cyvelin.smartegg.bluetooth.callback;

import java.util.HashMap;

public interface AIBLEUserCallback{
    void onResult(boolean isOk, HashMap parameters);
}
