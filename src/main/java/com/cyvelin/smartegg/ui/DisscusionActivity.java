/*
 * Shows a static screen with the green status bar and a back control; it reads no extras and
 * returns no result.
 */
package com.cyvelin.smartegg.ui;

import android.graphics.Color;
import android.os.Bundle;

import com.aicotech.aicoupdate.R;

/**
 * The discussion page of Settings.
 */
public class DisscusionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before findViewById below, which finds nothing until the layout is set.
		setContentView(R.layout.screen_discussion);
		setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
		setBack();
	}
}
