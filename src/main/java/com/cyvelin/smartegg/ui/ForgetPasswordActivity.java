/*
 * Lets the user request a password-reset captcha by phone number or by email, picked with a
 * two-tab header. ShowTab swaps which input is visible, clears the other one and records the tab
 * index, which onSaveInstanceState and onResume reuse. Each keystroke runs checkUsername or
 * checkUserEmail; these set a pass flag and enable or disable the shared send button. A click runs
 * sendCode, whose callback posts messages to mHandler. On success mHandler opens
 * ForgetPasswordSendVerifyCodeActivity with the entered value and finishes, and the static
 * instance lets the reset screen finish this one.
 */
package com.cyvelin.smartegg.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.SendCaptcha.SendCaptchaApiService;
import com.cyvelin.smartegg.SendCaptcha.SendCaptchaModelObject;
import com.cyvelin.smartegg.SendCaptcha.SendCaptchaParamsModel;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.utils.AppManagerUtil;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.LanguageModel;
import com.cyvelin.smartegg.view.dslv.TabLayoutView;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;

public class ForgetPasswordActivity extends BaseActivity {
	TextView tv_code;

	ImageView edit_nation;

	EditText edit_mobile;
	EditText edit_email;
	Button btn_send;
	LinearLayout layout_email;
	RelativeLayout layout_nation;
	boolean usernamePass;
	boolean emailPass = false;
	private Handler mHandler;
	/**
	 * Set in initView and cleared in onDestroy only while it still points at this object, so
	 * destroying an older copy cannot wipe a newer one.
	 */
	public static ForgetPasswordActivity instance = null;
	/**
	 * Seconds left in the resend countdown that countRunable and message 4 drive together.
	 */
	int time = 60;
	private String country_code = "";
	private TabLayoutView id_titleLayout;
	private ArrayList<CharSequence> tabTitleList = new ArrayList<>();
	/**
	 * Survives pause and recreation, so the same tab is restored in onResume.
	 */
	private int savdCheckedIndex = 0;
	/**
	 * Tab whose layout is currently applied; -1 means none, which forces ShowTab to run.
	 */
	private int mCurrentIndex = -1;
	int layoutLeftWidth = 0;
	/**
	 * Each run takes one second off, shows it as e.g. "59S", then lets message 4 decide whether to
	 * schedule the next tick.
	 */
	Runnable countRunable = new Runnable() {

		@Override
		public void run() {
			time--;
			btn_send.setText(time + "S");
			mHandler.sendEmptyMessage(4);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forgetpass);
		setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));

		initView();
		initEvent();

		setBack();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedCheckedIndex", savdCheckedIndex);
		outState.putInt("mCurrentIndex", mCurrentIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// Restored before onResume runs, so onResume reselects the saved tab.
		savdCheckedIndex = savedInstanceState.getInt("selectedCheckedIndex");
		mCurrentIndex = savedInstanceState.getInt("mCurrentIndex");
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initEvent() {
		id_titleLayout.setOnTopTabSelectedListener(new TabLayoutView.OnTopTabUnderLineSelectListener() {
			@Override
			public void onTopTabSelected(int checkedIndex) {
				ShowTab(checkedIndex);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mCurrentIndex is reset to -1 first, so ShowTab's early return cannot skip reapplying the
		// layout after recreation.
		SwitchTab(savdCheckedIndex);
		mCurrentIndex = -1;
		ShowTab(savdCheckedIndex);
	}

	/**
	 * 切换顶部标签栏的选中项
	 */
	public void SwitchTab(int index) {
		if (id_titleLayout != null) {
			id_titleLayout.setTabsDisplay(index);
		}
	}

	public void ShowTab(int index) {
		// Guards against re-clearing the fields when the header reports the tab that is already
		// shown.
		if (mCurrentIndex == index) {
			return;
		}
		// Index 1 is the email tab and index 0 the phone tab, matching the order of tabTitleList
		// in initView.
		if (index == 0x01) {
			layout_nation.setVisibility(View.GONE);
			layout_email.setVisibility(View.VISIBLE);
			edit_email.requestFocus();
			edit_email.requestFocusFromTouch();
			// Clearing fires checkUsername, which disables the send button for the empty text; the
			// neutral background is set afterwards so it replaces the red one that check applied.
			edit_mobile.getText().clear();
			edit_mobile.setBackgroundResource(R.drawable.rect_e5_empty_elelel_10);
		} else if (index == 0) {
			layout_nation.setVisibility(View.VISIBLE);
			layout_email.setVisibility(View.GONE);
			edit_mobile.requestFocus();
			edit_mobile.requestFocusFromTouch();
			edit_email.getText().clear();
			edit_email.setBackgroundResource(R.drawable.rect_e5_empty_elelel_10);
		}
		// Both indexes move together; btn_send's click handler and sendCode read mCurrentIndex to
		// choose which field to use.
		savdCheckedIndex = index;
		mCurrentIndex = index;
	}
	private void hideTab(){

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	public void initView() {
		instance = this;
		id_titleLayout = findViewById(R.id.id_titleLayout);
		tabTitleList.add(getResources().getString(R.string.KeyMobile));
		tabTitleList.add(getResources().getString(R.string.KeyEmail));
		id_titleLayout.setTabList(tabTitleList);
		layout_email = (LinearLayout) findViewById(R.id.layout_email);
		layout_nation = (RelativeLayout) findViewById(R.id.layout_nation);
		edit_nation = (ImageView) findViewById(R.id.edit_nation);
		tv_code = (TextView) findViewById(R.id.tv_code);
		// The saved nation wins; only when it is null or empty is one derived from the system
		// locale country and then stored for next time.
		country_code = LocalConstant.getInstance(getApplicationContext()).getNation();
		if (country_code == null || "".equals(country_code)) {
			country_code = LanguageModel.getCodeByShortname(AppManagerUtil.getSystemLocaleCountry());
			LocalConstant.getInstance(getApplicationContext()).setNation(country_code);
		}
		// sendCode reads this shared value rather than country_code.
		RunConstant.nation_code = country_code;
		tv_code.setText("+" + country_code);
		edit_nation.setImageDrawable(ImageLoader.getDrawableFromAsset(this, "nation_image", LanguageModel.getImageNameByCode(country_code)));
		edit_mobile = (EditText) findViewById(R.id.edit_mobile);
		final LinearLayout linear_nation = (LinearLayout) findViewById(R.id.linear_nation);
		linear_nation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ForgetPasswordActivity.this, NationChooseActivity.class);
				// Request code 100 is the one onActivityResult checks for.
				startActivityForResult(intent, 100);
			}
		});
		//按区号区域的宽度设置手机号输入框的左内边距
		linear_nation.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								// Early layout passes can report width 0, so the listener stays
								// registered until a nonzero width has been applied as the phone
								// field's start padding.
								layoutLeftWidth = linear_nation.getWidth();
								edit_mobile.setPaddingRelative(layoutLeftWidth, 0, 0, 0);
								if (layoutLeftWidth != 0) {
									linear_nation.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
							}
						});
		edit_mobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				checkUsername();
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		edit_email = (EditText) findViewById(R.id.edit_email);
		edit_email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				checkUserEmail();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
										  int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		btn_send = (Button) findViewById(R.id.btn_send);
		// Starts disabled; only a passing check of either field enables it.
		btn_send.setEnabled(false);
		btn_send.setBackgroundResource(R.drawable.rect_cbd5d0);
		btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button is shared, so the pass flag of the visible tab is checked again; a
				// failing field only gets focus back.
				if (mCurrentIndex == 0) {
					if (usernamePass) {
						sendCode();
					} else {
						edit_mobile.requestFocus();
					}
				} else if (mCurrentIndex == 1) {
					if (emailPass) {
						sendCode();
					} else {
						edit_email.requestFocus();
					}
				}
			}
		});
		// Created on the main thread, so the network callbacks' results are handled here; every
		// message first dismisses the progress dialog, and code 3 reaches default.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				dismissProgress();
				switch (msg.what) {
					case 1:
						// Despite the local names, phone mode takes the raw edit_mobile text and
						// email mode the trimmed edit_email text, the same choice sendCode makes.
						String mobile = null;
						String email = edit_mobile.getText().toString();
						String username = edit_email.getText().toString().trim();
						// 手机找回
						if (mCurrentIndex == 0) {
							mobile = email;
							//邮箱找回
						} else if (mCurrentIndex == 1) {
							mobile = username;
						}
						Intent intent = new Intent(ForgetPasswordActivity.this, ForgetPasswordSendVerifyCodeActivity.class);
						intent.putExtra("mobile", mobile);
						startActivity(intent);
						finish();
						break;
					case 2:
						showMessageShort(R.string.KeyHTTPResponseCode_41004);
						break;
					case 4:
						// At 0 the label is restored and no tick is scheduled; from 60 this
						// happens after 60 one-second ticks.
						if (time == 0) {
							btn_send.setText(R.string.KeyGetCaptchaCode);
							break;
						}
						mHandler.postDelayed(countRunable, 1000);
						break;
					default:
						break;
				}
			}

			;
		};
	}

	public void sendCode() {
		String email = edit_mobile.getText().toString();
		String username = edit_email.getText().toString().trim();
		String type = "1";
		String mobile = null;
		// If mCurrentIndex is neither 0 nor 1, mobile stays null.
		if (mCurrentIndex == 0) {
			mobile = email;
		} else if (mCurrentIndex == 1) {
			mobile = username;
		}
		// The request carries RunConstant.nation_code, the nation shown on this screen, and the
		// locale language.
		SendCaptchaParamsModel model = new SendCaptchaParamsModel(mobile, type, RunConstant.nation_code,
				AppManagerUtil.defaultLocale().getLanguage());
		showProgress();
		// The progress shown here is dismissed by whichever message the callback posts.
		new SendCaptchaApiService(model).Send(new SDCallback() {

			@Override
			public void onFailure(Exception e) {
				mHandler.sendEmptyMessage(3);
				checkNetWork();
			}

			@Override
			public void onResponse(SDBaseModel responseBaseModel) {
				SendCaptchaModelObject res = (SendCaptchaModelObject) responseBaseModel;
				// Rescode 0 leads to the verify-code screen; any other code shows the 41004
				// message.
				if (res.getRescode() == 0) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
		});
	}

	private void checkUserEmail() {
		String email = edit_email.getText().toString().trim();
		String pattern = "^.+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2}[A-Za-z]*$";
		boolean isMatch = email.matches(pattern);
		if (!TextUtils.isEmpty(email) && email.length() >= 4
				&& isMatch) {
			emailPass = true;
			edit_email
					.setBackgroundResource(R.drawable.rect_e5_empty_42d592_5);
			btn_send.setEnabled(true);
			btn_send.setBackgroundResource(R.drawable.rect_e5_elelel);
		} else {
			emailPass = false;
			edit_email
					.setBackgroundResource(R.drawable.rect_e5_empty_c1857c_5);
			btn_send.setEnabled(false);
			btn_send.setBackgroundResource(R.drawable.rect_cbd5d0);
		}
	}

	public void checkUsername() {
		String email = edit_mobile.getText().toString().trim();
		// Only the trimmed length counts: "1234" passes, "123" fails.
		if (email.length() >= 4) {
			usernamePass = true;
			edit_mobile
					.setBackgroundResource(R.drawable.rect_e5_empty_42d592_5);
			btn_send.setEnabled(true);
			btn_send.setBackgroundResource(R.drawable.rect_e5_elelel);
		} else {
			usernamePass = false;
			edit_mobile
					.setBackgroundResource(R.drawable.rect_e5_empty_c1857c_5);
			btn_send.setEnabled(false);
			btn_send.setBackgroundResource(R.drawable.rect_cbd5d0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String tv_value = data.getStringExtra("code");
				String img = data.getStringExtra("img");
				// The chosen code is saved locally, but RunConstant.nation_code is left as
				// initView set it.
				country_code = data.getStringExtra("code");
				edit_nation.setImageDrawable(ImageLoader.getDrawableFromAsset(getApplicationContext(), "nation_image", img));
				tv_code.setText("+" + tv_value);
				//保存所选的国家区号
				LocalConstant.getInstance(getApplicationContext()).setNation(country_code);
				return;
			}
		}
	}
}
