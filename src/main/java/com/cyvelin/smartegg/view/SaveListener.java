/*
 * A click listener type with no extra methods, usable wherever View.OnClickListener is.
 */
package com.cyvelin.smartegg.view;

import android.view.View;

public interface SaveListener extends View.OnClickListener {
}
