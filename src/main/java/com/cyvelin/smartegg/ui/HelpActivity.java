package com.cyvelin.smartegg.ui;

import android.graphics.Color;
import android.os.Bundle;

import com.aicotech.aicoupdate.R;

/**
 * The help page of Settings: how to use the app.
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_help);
		setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
		setBack();
	}
}
