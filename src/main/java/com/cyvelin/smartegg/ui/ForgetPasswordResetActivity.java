/*
 * Sets a new password for the account whose "mobile" extra was passed in. Both fields are checked
 * on every keystroke: the first must be at least 6 trimmed characters and the second must equal
 * it. Confirm posts message 5, and mHandler then runs changePass, whose callback reports back
 * through messages 1 to 3. On success this screen finishes, and so does ForgetPasswordActivity if
 * its static instance is still set.
 */
package com.cyvelin.smartegg.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.forget_password.ForgetPasswordApiService;
import com.cyvelin.smartegg.forget_password.ForgetPasswordParamsModel;
import com.aicotech.aicoupdate.R;

public class ForgetPasswordResetActivity extends BaseActivity {
	EditText edit_password, edit_repassword;
	boolean passwordPass = false;
	Handler mHandler;
	String mobile = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpass2);
		setStatusBarColor(findViewById(R.id.statusBarBackground),Color.rgb(66, 213, 145));

		initView();

		setBack();
	}
	
	public void initView(){
		// Stays as sent by the previous screen and is used unchanged as the account key in
		// changePass.
		mobile = getIntent().getStringExtra("mobile");
		
		edit_password = (EditText) findViewById(R.id.edit_password);
		edit_repassword = (EditText) findViewById(R.id.edit_repassword);
		edit_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				checkPassword();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});	
		edit_repassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				checkPassword();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});	
		Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Focus goes to the field that fails, judged on the untrimmed length, so "abc   "
				// counts as 6 and moves focus to the repeat field.
				if (passwordPass == false) {
					String password = edit_password.getText().toString().toString();
					if (password.length() >= 6) {
						edit_repassword.requestFocus();
					}else {
						edit_password.requestFocus();
					}
				}else {
					// The request is started through the handler rather than directly, so it runs
					// from handleMessage.
					mHandler.sendEmptyMessage(5);
				}
			}
		});
		
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				dismissProgress();
				dismissProgress();
				switch (msg.what) {
				case 1:
					showMessageLong(R.string.KeyChangePasswordSuc);
					// Finishing the first screen removes it from the back stack.
					if (ForgetPasswordActivity.instance != null) {
						ForgetPasswordActivity.instance.finish();
					}
					finish();
					break;
				case 2:
					showMessageShort(R.string.KeyChangePasswordFailed);
					break;
				case 5:
					changePass();
					break;
				case 6:
					showMessageShort(R.string.KeyHTTPResponseCode_41005);
					break;
				default:
					break;
				}
			};
		};
	}
	
	public void checkPassword(){
		String password = edit_password.getText().toString().trim();
		String repassword = edit_repassword.getText().toString().trim();
		// The first field only gets colour feedback; passwordPass depends on the repeat check
		// alone.
		if (password.length()>=6) {
			edit_password.setBackgroundResource(R.drawable.rect_e5_empty_42d592_5);
		}else {
			edit_password.setBackgroundResource(R.drawable.rect_e5_empty_c1857c_5);
		}
		// Trimmed texts are compared, so "secret1 " and "secret1" match.
		if (repassword.length()>=6&&repassword.equals(password)) {
			edit_repassword.setBackgroundResource(R.drawable.rect_e5_empty_42d592_5);
			passwordPass = true;
		}else {
			edit_repassword.setBackgroundResource(R.drawable.rect_e5_empty_c1857c_5);
			passwordPass = false;
		}
	}
	
	
	public void changePass(){
		String password = edit_password.getText().toString().trim();
		// The nation code comes from the shared RunConstant value, not from this screen.
		ForgetPasswordParamsModel model = new ForgetPasswordParamsModel(mobile, password, RunConstant.nation_code);
		new ForgetPasswordApiService(model).Send(new SDCallback() {
			
			@Override
			public void onResponse(SDBaseModel responseBaseModel) {
				if(responseBaseModel.getRescode() == 0){
					mHandler.sendEmptyMessage(1);
				}else {
					mHandler.sendEmptyMessage(2);
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				// Code 3 has no case and only dismisses progress in the handler.
				mHandler.sendEmptyMessage(3);
				checkNetWork();
			}
		});
	}
}
