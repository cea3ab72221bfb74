package com.cyvelin.smartegg.ui;

import android.graphics.Color;
import android.os.Bundle;

import com.aicotech.aicoupdate.R;

/**
 * The IFTTT page of Settings: how voice and web commands reach the egg.
 */
public class IftttLoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_ifttt_login);
		setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
		setBack();
	}
}
