/*
 * Handles the forgot-password step that checks a texted code for the mobile number passed in the
 * launching intent. A 300-second countdown on the resend button starts when the screen opens and
 * again after each resend, ticking through countRunnable and message 4. When the six-character
 * code field reports it is full, the code goes to the verify-captcha service. A match opens
 * ForgetPasswordResetActivity with the same mobile and closes this screen, while a rejection shows
 * a toast. Network callbacks never touch views directly; they post numbered messages that mHandler
 * turns into UI changes.
 */
package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.cyvelin.smartegg.SendCaptcha.SendCaptchaApiService;
import com.cyvelin.smartegg.SendCaptcha.SendCaptchaModelObject;
import com.cyvelin.smartegg.SendCaptcha.SendCaptchaParamsModel;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.utils.AppManagerUtil;
import com.cyvelin.smartegg.verify_captcha.VerifycaptchaApiService;
import com.cyvelin.smartegg.verify_captcha.VerifycaptchaModelObject;
import com.cyvelin.smartegg.verify_captcha.VerifycaptchaParamsModel;
import com.cyvelin.smartegg.view.dslv.VerifyCodeEditText;
import com.aicotech.aicoupdate.R;

public class ForgetPasswordSendVerifyCodeActivity extends BaseActivity {
    Button btn_send,btn_confirm;
    String mobile;
    private Handler mHandler;
    /**
     * Seconds left before a resend is allowed. 300 doubles as the idle value, so message 4 reads
     * 300 as the start of a new countdown and 0 as its end.
     */
    int time = 300;

    /**
     * One countdown tick takes a second off time and asks the handler to redraw or reschedule, so
     * the two loop once per second until time reaches 0. mHandler must already exist, which
     * initView ensures by creating it first.
     */
    Runnable countRunnable =new Runnable() {
        @Override
        public void run() {
            time--;
            mHandler.sendEmptyMessage(4);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moudle_send_verify_code_forget_password);
        setStatusBarColor(findViewById(R.id.statusBarBackground),Color.rgb(66,213,145));
        mobile = getIntent().getStringExtra("mobile");
        setBack();
        initView();
    }

    private void initView(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(final Message msg_info) {
                switch (msg_info.what){
                    case 2:
                        showMessageShort(R.string.KeyHTTPResponseCode_41004);
                        break;
                    case 13:
                        showMessageShort(R.string.KeyHTTPResponseCode_41004);
                        break;
                    case 4:
                        // When the countdown is over, the button comes back on with its normal
                        // colour and time returns to 300, so the next press starts a full
                        // countdown. Trace: at 300 the text greys and a tick is scheduled, the
                        // tick makes 299, and so on down to 0.
                        if (time == 0){
                            btn_send.setEnabled(true);
                            btn_send.setTextColor(getResources().getColor(R.color.startBackground));
                            time = 300;
                        }else{
                            if (time == 300){
                                btn_send.setTextColor(Color.parseColor("#999999"));
                            }
                            mHandler.postDelayed(countRunnable, 1000);
                        }
                        break;
                    // Code accepted: the reset screen opens with the same mobile, and this screen
                    // finishes so that back does not return to it.
                    case 5:
                        btn_confirm.setEnabled(true);
                        btn_confirm.setBackgroundResource(R.drawable.rect_e5_elelel);
                        Intent intent = new Intent(ForgetPasswordSendVerifyCodeActivity.this, ForgetPasswordResetActivity.class);
                        intent.putExtra("mobile",mobile);
                        startActivity(intent);
                        finish();
                        break;
                    case 6:
                        showMessageShort(R.string.KeyHTTPResponseCode_41005);
                        break;
                }
            }
        };
        btn_send = (Button)findViewById(R.id.btn_send);
        // Starts disabled with a countdown already running, so a resend is possible only 300
        // seconds after the screen opens.
        btn_send.setEnabled(false);
        mHandler.sendEmptyMessage(4);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
                // time is 300 here because the last countdown reset it, so message 4 treats this
                // as a fresh start and greys the disabled button again.
                btn_send.setEnabled(false);
                mHandler.sendEmptyMessage(4);
            }
        });
        final VerifyCodeEditText edit_verifycode = (VerifyCodeEditText)findViewById(R.id.edit_verifycode);
        edit_verifycode.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Tapping the field does nothing while the code is incomplete. With all six
                // characters in place, a tap clears them so a new code can be typed.
                if(TextUtils.isEmpty(edit_verifycode.getText().toString()) || edit_verifycode.getText().toString().length() < 6){
                    return;
                }else{
                    edit_verifycode.setText("");
                }
            }
        });
        btn_confirm = (Button)findViewById(R.id.btn_confirm);
        btn_confirm.setEnabled(false);
        edit_verifycode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        edit_verifycode.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard so that it comes up for the freshly focused code field.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        edit_verifycode.setOnInputFinishListener(new VerifyCodeEditText.OnInputFinishListener() {

            @Override
            public void onInputFinish(String captcha) {
                if(TextUtils.isEmpty(captcha)) {
                    showMessageShort(R.string.KeyAccountregistered);
                    return;
                }
                VerifycaptchaParamsModel params_model = new VerifycaptchaParamsModel(mobile,captcha, RunConstant.nation_code,"0");
                VerifycaptchaApiService service = new VerifycaptchaApiService(params_model);
                service.Send(new SDCallback(){
                    @Override
                    public void onFailure(Exception e) {
                        mHandler.sendEmptyMessage(3);
                        checkNetWork();
                    }

                    @Override
                    public void onResponse(SDBaseModel e1) {
                        // Rescode 0 means the code matched and leads to message 5. Any other
                        // rescode keeps the user here with the error toast from message 6.
                        if (((VerifycaptchaModelObject) e1).getRescode() == 0){
                            mHandler.sendEmptyMessage(5);
                        }else{
                            mHandler.sendEmptyMessage(6);
                        }
                    }
                });

            }
        });
    }
    @Override
    protected void onDestroy() {
        // Drops pending ticks so the countdown stops rescheduling itself once the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Asks the send-captcha service to text a new code to mobile in the device locale's language.
     * A nonzero rescode posts message 2, which shows an error toast. The click handler starts the
     * countdown, not this method, so the countdown runs whether or not the request succeeds.
     */
    public void sendCode(){
        SendCaptchaParamsModel params_model = new SendCaptchaParamsModel(mobile, "1", RunConstant.nation_code, AppManagerUtil.defaultLocale().getLanguage());
        SendCaptchaApiService service = new SendCaptchaApiService(params_model);
        service.Send(new SDCallback(){
            @Override
            public void onFailure(Exception e) {
                mHandler.sendEmptyMessage(3);
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel e1) {
                if (((SendCaptchaModelObject) e1).getRescode() == 0){
                    mHandler.sendEmptyMessage(1);
                }else{
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
    }
}
