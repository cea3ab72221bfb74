/*
 * Lets the user set a new password through two text fields and a confirm button. Every keystroke
 * in either field runs checkPassword, which colours both fields, sets passwordPass, and enables
 * the button only when both trimmed entries match and are at least six characters long. changePass
 * reads the same fields and, when the flag is set, sends the user id, the stored token and the new
 * password through ResetPasswordApiService. The network callback does not update views itself; it
 * posts message code 1, 2 or 3 to mHandler, which either finishes with RESULT_OK or shows a
 * CookieBar notice at the top. initView must run first, because it creates the listeners and the
 * handler.
 */
package com.cyvelin.smartegg.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.reset_password.ResetPasswordApiService;
import com.cyvelin.smartegg.reset_password.ResetPasswordParamsModel;
import com.aicotech.aicoupdate.R;
import com.liuguangqiang.cookie.CookieBar;

public class ChangePasswordActivity extends BaseActivity {
	private Button btn_confirm;
	EditText edit_password;
	EditText edit_repassword;
	/**
	 * Tracks the confirm button's enabled state; only checkPassword writes it and only changePass
	 * reads it.
	 */
	boolean passwordPass = false;
	/**
	 * Created in initView with the no-argument constructor, so it is bound to the thread running
	 * onCreate, and the network callback's messages are handled there.
	 */
	private Handler mHandler ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepass);
        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66,213,145));
        initView();
        setBack();
	}
	public void initView()
	{
		
		btn_confirm = (Button)findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    changePass();
			}
		});
		// Starts disabled because both fields start empty and cannot yet pass the length-and-match
		// check.
		btn_confirm.setEnabled(false);
		edit_password = (EditText)findViewById(R.id.edit_password);
		edit_repassword = (EditText)findViewById(R.id.edit_repassword);
		edit_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Either field changing re-runs the whole check, so editing the first field after
				// the second can disable the button again.
				checkPassword();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		edit_repassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkPassword();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Code 1 means success, code 2 means a generic failure, and code 3 shows the
                // user-not-exist notice.
                switch (msg.what) {
                case 1:
                {
                	// RESULT_OK tells the launching activity that the change succeeded before this
                	// screen closes.
                	ChangePasswordActivity.this.setResult(Activity.RESULT_OK);
                	finish();
                	break;
                }
                case 2:
                {
                	new CookieBar.Builder(ChangePasswordActivity.this)
	            	.setMessage(getResources().getString(R.string.KeyChangePasswordFailed))
	            	.setBackgroundColor(R.color.startBackground)
	            	.setDuration(1500)
	            	.setLayoutGravity(Gravity.TOP)
	                .show();
                	break;
                }
                case 3:
                {
                    new CookieBar.Builder(ChangePasswordActivity.this)
                    .setMessage(getResources().getString(R.string.KeyUserNotExist))
                    .setBackgroundColor(R.color.startBackground)
                    .setDuration(1500)
                    .setLayoutGravity(Gravity.TOP)
                    .show();
                    break;
                }
                default:
                    break;
                }
            }
        };
	}
	
	/**
	 * Both values are trimmed, so spaces at either end don't count toward the six characters:
	 * "abc123 " is treated as "abc123". The first field's colour depends only on length, while the
	 * second also needs equality; for example, "abcdef" and "abcdeg" give a green first field, a
	 * red second field and a disabled button.
	 */
	public void checkPassword(){
		String a = edit_password.getText().toString().trim();
		String b = edit_repassword.getText().toString().trim();
		if(a.length()>=6){
			edit_password.setBackgroundResource(R.drawable.rect_e5_empty_42d592_5);
		}else{
			edit_password.setBackgroundResource(R.drawable.rect_e5_empty_c1857c_5);
		}
		if(b.length()>=6 && b.equals(a)){
			edit_repassword.setBackgroundResource(R.drawable.rect_e5_empty_42d592_5);
			passwordPass = true;
			btn_confirm.setEnabled(true);
			btn_confirm.setBackgroundResource(R.drawable.rect_e5_elelel);
		}else{
			edit_repassword.setBackgroundResource(R.drawable.rect_e5_empty_c1857c_5);
			passwordPass = false;
			btn_confirm.setEnabled(false);
			btn_confirm.setBackgroundResource(R.drawable.rect_cbd5d0);
		}
	}
	
	public void changePass(){

		String a = edit_password.getText().toString().trim();
		String b = edit_repassword.getText().toString().trim();
        
		// When the check has not passed, focus goes to the field to fix: the first field if it is
		// too short, otherwise the confirmation field.
		if(!passwordPass){
			if(a.length()>=6){
				edit_repassword.requestFocus();
			}else{
				edit_password.requestFocus();
			}
		}else{
		    // Only the first value is sent, since the flag is true only when the confirmation
		    // equals it.
		    ResetPasswordParamsModel model = new ResetPasswordParamsModel(
		            RunConstant.user_id, 
		            LocalConstant.getInstance(this).getToken(), 
		            a);
            ResetPasswordApiService service = new ResetPasswordApiService(model);
            service.Send(new SDCallback() {
                @Override
                public void onFailure(Exception ex) {
                    // A network failure shows the same user-not-exist notice as rescode 41002,
                    // then calls checkNetWork.
                    mHandler.sendEmptyMessage(3);
                    checkNetWork();
                }
                
				@Override
                public void onResponse(SDBaseModel result) {
                    // A rescode of 0 is success, 41002 maps to the user-not-exist notice, and any
                    // other value maps to the generic failure notice.
                    if (result.getRescode() == 0) {
                        mHandler.sendEmptyMessage(1);
                    } else if (41002 == result.getRescode()) {
                        mHandler.sendEmptyMessage(3);
                    } else {
                        mHandler.sendEmptyMessage(2);
                    }
                }
            });
		}
	
	}
	
	
}
