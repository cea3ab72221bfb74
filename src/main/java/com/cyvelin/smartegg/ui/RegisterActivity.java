/*
 * Runs a sign-up screen where a new account is entered either as a mobile number (tab 0) or an
 * email address (tab 1), plus a password typed twice and a privacy-policy tick box, with Facebook
 * login as a second route. Field listeners validate input locally, then ask the server whether the
 * account is free, and the server callbacks post numbered messages to mHandler, which updates
 * field colours, the pass flags and the register button on the UI thread. The button is enabled
 * only when the current tab's account flag, passwordPass and privateConfirm are all true.
 * Registering sends a captcha and opens SendVerifyCodeActivity, while a successful Facebook login
 * stores the session and moves on to DeviceConnectActivity.
 */
package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import com.cyvelin.smartegg.available_users.AvailableUserApiService;
import com.cyvelin.smartegg.available_users.AvailableUserParamsModel;
import com.cyvelin.smartegg.bluetooth.TranslateUtil;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.oauth_login.OauthloginApiService;
import com.cyvelin.smartegg.oauth_login.OauthloginModelObject;
import com.cyvelin.smartegg.oauth_login.OauthloginParamsModel;
import com.cyvelin.smartegg.utils.AppManagerUtil;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.LanguageModel;
import com.cyvelin.smartegg.view.dslv.TabLayoutView;
import com.aicotech.aicoupdate.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RegisterActivity extends BaseActivity {
    Button btn_register;

    private TabLayoutView id_titleLayout;

    LinearLayout layout_email;
    RelativeLayout layout_nation;

    EditText edit_email;
    EditText edit_mobile;
    EditText edit_password;
    EditText edit_repassword;
    ImageView edit_nation;

    TextView tv_code;

    /**
     * Not read or written anywhere in this class.
     */
    List<Code> codes;

    /**
     * Must be created by initfacebookLogin before onActivityResult runs, because every activity
     * result is forwarded to it unconditionally.
     */
    private CallbackManager callbackManager;
    /**
     * Created in initView on the main thread, so the default Handler constructor binds it to the
     * main looper and all network callbacks reach the views through it.
     */
    Handler mHandler;

    public int RC_SIGN_IN = 123;

    /**
     * Measured width of the nation selector, used to indent the mobile field; stays 0 until the
     * first layout pass.
     */
    int layoutLeftWidth = 0;

    /**
     * Per-field validity flags read by checkRegisterBtn; the account flags are set locally on
     * input checks and again by handler messages 3, 6 and 7 from server replies.
     */
    boolean mobiePass = false;
    boolean emailPass = false;
    boolean passwordPass = false;
    boolean privateConfirm = false;
    /**
     * Dialling code of the selected nation, shown as "+code" in tv_code and loaded from stored
     * settings or the system locale.
     */
    private String country_code = "";
    private ArrayList<CharSequence> tabTitleList = new ArrayList<>();
    /**
     * Tab to show on resume; saved across instance-state recreation so the same tab comes back.
     */
    private int savdCheckedIndex = 0;
    /**
     * Tab currently shown, or -1 before the first ShowTab call; -1 matches neither tab, so handler
     * messages and checkRegisterBtn leave every field unchanged until a tab is shown.
     */
    private int mCurrentIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        View statusBarBackground = findViewById(R.id.statusBarBackground);
        setStatusBarColor(statusBarBackground, Color.rgb(66, 213, 145));
        initfacebookLogin();
        initView();
        initEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedCheckedIndex", savdCheckedIndex);
        outState.putInt("mCurrentIndex", mCurrentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        savdCheckedIndex = savedInstanceState.getInt("selectedCheckedIndex");
        mCurrentIndex = savedInstanceState.getInt("mCurrentIndex");
        //    要放在最后面
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initEvent() {
        id_titleLayout.setOnTopTabSelectedListener(new TabLayoutView.OnTopTabUnderLineSelectListener() {
            @Override
            public void onTopTabSelected(final int index) {
                //    显示Tab
                ShowTab(index);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the privacy page must not reset the tabs, because ShowTab would clear
        // whatever the user already typed.
        if (isPolicy) {
            isPolicy = false;
            return;
        }
        SwitchTab(savdCheckedIndex);
        // Forces ShowTab past its same-index guard: with savdCheckedIndex 1 and mCurrentIndex
        // already 1, the call would otherwise return without redrawing the tab.
        mCurrentIndex = -1;
        ShowTab(savdCheckedIndex);
    }

    public void SwitchTab(int index) {
        if (null != id_titleLayout) {
            id_titleLayout.setTabsDisplay(index);
        }
    }

    /*显示Tab*/
    public void ShowTab(int index) {

        // Reselecting the visible tab is ignored, so its fields keep their text.
        if (mCurrentIndex == index)
            return;

        // Index 1 is the email tab and index 0 the mobile tab, matching the order of titles added
        // in initView.
        if(index == 1) {
            layout_nation.setVisibility(View.GONE);
            layout_email.setVisibility(View.VISIBLE);
            edit_email.requestFocus();
            edit_email.requestFocusFromTouch();

            // Clearing a password field fires its TextWatcher, which runs checkPassword and paints
            // it red, so each field's neutral background is set only after the clear.
            edit_mobile.getText().clear();
            edit_mobile.setBackgroundResource(R.drawable.rect_e5_empty_elelel_10);
            edit_password.getText().clear();
            edit_password.setBackgroundResource(R.drawable.rect_e5_empty_elelel_10);
            edit_repassword.getText().clear();
            edit_repassword.setBackgroundResource(R.drawable.rect_e5_empty_elelel_10);
        }
        else if (index == 0) {
            layout_nation.setVisibility(View.VISIBLE);
            layout_email.setVisibility(View.GONE);
            edit_mobile.requestFocus();
            edit_mobile.requestFocusFromTouch();

            edit_email.getText().clear();
            edit_password.getText().clear();
            edit_repassword.getText().clear();
            edit_email.setBackgroundResource(R.drawable.rect_e5_empty_elelel_10);
            edit_password.setBackgroundResource(R.drawable.rect_e5_empty_elelel_10);
            edit_repassword.setBackgroundResource(R.drawable.rect_e5_empty_elelel_10);
        }
        // Both indexes are updated only after the fields are reset, so any checkRegisterBtn call
        // made from the watchers during the clearing still sees the previous tab.
        savdCheckedIndex = index;
        mCurrentIndex = index;
        return;
    }

    public void initView() {
        id_titleLayout = (TabLayoutView) findViewById(R.id.id_titleLayout);
        tabTitleList.add(getResources().getString(R.string.KeyMobile));
        tabTitleList.add(getResources().getString(R.string.KeyEmail));
        id_titleLayout.setTabList(tabTitleList);
        layout_email = (LinearLayout) findViewById(R.id.layout_email);
        layout_nation = (RelativeLayout) findViewById(R.id.layout_nation);

        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, IndexActivity.class);
                //游客模式（用户ID为"0"）返回主页面时，isRegister设置为false
                if (LocalConstant.getInstance(getApplicationContext()).getUserId().equals("0")) {
                    intent.putExtra("isRegister",false);
                }
                startActivity(intent);
                finish();

            }
        });

        edit_nation = (ImageView) findViewById(R.id.edit_nation);
        final LinearLayout linear_nation = (LinearLayout) findViewById(R.id.linear_nation);
        linear_nation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, NationChooseActivity.class);
                startActivityForResult(intent, 100);
            }
        });

        edit_nation = (ImageView) findViewById(R.id.edit_nation);
        tv_code = (TextView) findViewById(R.id.tv_code);


        // A stored nation wins; only when none is stored is the code taken from the system locale
        // country and saved for next time.
        country_code = LocalConstant.getInstance(this.getApplicationContext()).getNation();
        if (country_code == null || "".equals(country_code)) {
            country_code = LanguageModel.getCodeByShortname(AppManagerUtil.getSystemLocaleCountry());
            LocalConstant.getInstance(this.getApplicationContext()).setNation(country_code);
        }

        // API calls read RunConstant.nation_code, so the chosen code has to be copied there as
        // well as shown in the UI.
        RunConstant.nation_code = country_code;
        tv_code.setText("+" + country_code);
        edit_nation.setImageDrawable(ImageLoader.getDrawableFromAsset(this, "nation_image", LanguageModel.getImageNameByCode(country_code)));

        edit_mobile = (EditText) findViewById(R.id.edit_mobile);
        // The selector's width is 0 until layout, so the listener keeps running until it reads a
        // nonzero width, then pads the start of the mobile field by that width and removes itself.
        linear_nation.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutLeftWidth = linear_nation.getWidth();
                edit_mobile.setPaddingRelative(layoutLeftWidth, 0, 0, 0);
                if (layoutLeftWidth != 0)
                    linear_nation.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        edit_password = (EditText) findViewById(R.id.edit_password);
        edit_repassword = (EditText) findViewById(R.id.edit_repassword);
        btn_register = (Button) findViewById(R.id.btn_register);
        edit_email = (EditText) findViewById(R.id.edit_email);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        // Starts disabled; only checkRegisterBtn turns it on, once all required flags are true.
        btn_register.setEnabled(false);
        Button btn_facebook = (Button) findViewById(R.id.btn_facebook);
        btn_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.t("sd").d("第三方登录");
                // Facebook login first opens the nation chooser with request 101; the actual login
                // starts in onActivityResult once a nation comes back.
                if (TranslateUtil.checkNetworkStatus(getApplicationContext())) {
                    Intent intent = new Intent(RegisterActivity.this, NationChooseActivity.class);
                    startActivityForResult(intent, 101);
                } else {
                    showNetworkSetting();
                }
            }
        });


        final ImageView ck = (ImageView) findViewById(com.cyvelin.api.R.id.checkbox);
        ck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling the tick box flips privateConfirm and rechecks the register button
                // before changing the icon.
                if (privateConfirm) {
                    privateConfirm = false;
                    checkRegisterBtn();
                    ck.setImageResource(R.drawable.unselectedtickbutton);
                } else {

                    privateConfirm = true;
                    checkRegisterBtn();
                    ck.setImageResource(R.drawable.selectedtickbutton);
                }

            }
        });

        TextView text_private = (TextView) findViewById(R.id.text_private);
        text_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the trip to the browser so onResume returns early and keeps the form
                // contents.
                isPolicy = true;
                Uri uri;
                // Language values 1 and 9 pick their own policy pages; any other value opens the
                // default page.
                switch (RunConstant.language) {
                    case 1:
                        uri = Uri.parse("http://www.vendor.example/privacy_provisions_zh.html");
                        break;
                    case 9:
                        uri = Uri.parse("https://vendor-jp.example/privacy_provisions_ja.html");
                        break;
                    default:
                        uri = Uri.parse("http://www.vendor.example/privacy_provisions_en.html");
                        break;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                RegisterActivity.this.startActivity(intent);
            }
        });
        // The mobile number is checked only when the field loses focus, not on every keystroke.
        edit_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    userAvailable();
                }
            }
        });

        edit_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    userEmailAvailable();
                }
            }
        });

        // Both password fields rerun checkPassword on each change, so the match check follows
        // whichever field was edited last.
        edit_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkPassword();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edit_repassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkPassword();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 2 reports a failed Facebook login, 3 a failed network request, 4 a
                // successful login, 6 and 7 a free or taken account, 8 a passed register check, 9
                // a ready Facebook profile and 16 a rejected captcha request.
                switch (msg.what) {
                    case 2:
                        showResultDialog(getResources().getString(R.string.KeyGeneralLoginFailed));
                        break;
                    // The request failed, so the current tab's account field turns red and its
                    // flag drops, without rechecking the button.
                    case 3: {
                        if (mCurrentIndex == 0) {
                            edit_mobile.setBackgroundResource(R.drawable.rect_e5_empty_c1857c_5);
                            mobiePass = false;
                        } else if (mCurrentIndex == 1) {
                            edit_email.setBackgroundResource(R.drawable.rect_e5_empty_c1857c_5);
                            emailPass = false;
                        }
                    }
                    break;
                    case 4:
                        // The index screen is closed before moving on, so going back from the next
                        // screen does not land on it.
                        if(IndexActivity.instance!=null){
                            IndexActivity.instance.finish();
                        }
                        jumpNext();
                        break;
                    case 6:
                        if (mCurrentIndex == 0) {
                            edit_mobile.setBackgroundResource(R.drawable.rect_e5_empty_42d592_5);
                            mobiePass = true;
                        } else if (mCurrentIndex == 1) {
                            edit_email.setBackgroundResource(R.drawable.rect_e5_empty_42d592_5);
                            emailPass = true;
                        }
                        checkRegisterBtn();
                        break;
                    // The account is already taken, so the field turns red, the button is
                    // rechecked and a dialog explains why.
                    case 7:
                        if (mCurrentIndex == 0) {
                            edit_mobile.setBackgroundResource(R.drawable.rect_e5_empty_c1857c_5);
                            mobiePass = false;
                        } else if (mCurrentIndex == 1) {
                            edit_email.setBackgroundResource(R.drawable.rect_e5_empty_c1857c_5);
                            emailPass = false;
                        }

                        checkRegisterBtn();
                        showResultDialog(getResources().getString(R.string.KeyAccountregistered));
                        break;
                    // The captcha request is sent and the verify screen opened at once, without
                    // waiting for the reply; either account type is passed under the "mobile" key.
                    case 8:
                        sendCode();
                        Intent intent = new Intent(RegisterActivity.this, SendVerifyCodeActivity.class);
                        if(mCurrentIndex == 0) {
                            intent.putExtra("mobile", edit_mobile.getText().toString().trim());
                        } else if(mCurrentIndex == 1)
                            intent.putExtra("mobile", edit_email.getText().toString().trim());
                        intent.putExtra("password", edit_password.getText().toString().trim());
                        startActivity(intent);
                        break;
                    case 9:
                        showProgress();
                        // The profile can still be null here, in which case the progress indicator
                        // stays shown and no login is sent.
                        Profile profile = Profile.getCurrentProfile();
                        if (profile != null) {
                            loginFaceBook(profile.getId(), profile.getName());
                        }
                        break;
                    // Sent by sendCode when the server rejects the captcha request.
                    case 16: {
                        showMessageShort(R.string.KeyHTTPResponseCode_41004);
                    }
                    break;
                }
            }
        };
    }

    /**
     * Sends a captcha request for the current tab's account, together with the nation code and the
     * default locale's language; an empty account is sent if no tab is shown.
     */
    public void sendCode() {
        String account = "";
        if (mCurrentIndex == 0) {
            account = edit_mobile.getText().toString().trim();
        } else if (mCurrentIndex == 1)
            account = edit_email.getText().toString().trim();

        SendCaptchaParamsModel paramsModel = new SendCaptchaParamsModel(account, "0", RunConstant.nation_code, AppManagerUtil.defaultLocale().getLanguage());
        SendCaptchaApiService sendCaptchaApiService = new SendCaptchaApiService(paramsModel);

        sendCaptchaApiService.Send(new SDCallback() {
            @Override
            public void onFailure(Exception error) {
                mHandler.sendEmptyMessage(3);
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel model) {
                int rescode = ((SendCaptchaModelObject) model).getRescode();
                // Result code 0 posts message 15, which has no case in mHandler, so nothing
                // visible happens; any other code posts 16 to show an error.
                if (rescode == 0) {
                    mHandler.sendEmptyMessage(15);
                } else
                    mHandler.sendEmptyMessage(16);
            }
        });
    }

    /**
     * Persists the session values held in RunConstant, marks auto-login on and opens the device
     * connection screen, closing this one.
     */
    public void jumpNext() {
        LocalConstant.getInstance(getApplicationContext()).setUserId(RunConstant.user_id);
        LocalConstant.getInstance(getApplicationContext()).setAutoLogin(true);
        LocalConstant.getInstance(getApplicationContext()).setToken(RunConstant.token);
        LocalConstant.getInstance(getApplicationContext()).setUsername(RunConstant.username);
        Intent intent = new Intent(RegisterActivity.this, DeviceConnectActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Sends the Facebook user id and display name to the server; on result code 0 it stores the
     * returned user id and token, keeps the nickname as the username, saves all three with
     * auto-login on, and posts 4.
     */
    public void loginFaceBook(final String id, final String nickname) {
        OauthloginParamsModel paramsModel = new OauthloginParamsModel(id, "1", RunConstant.nation_code,
                nickname);
        OauthloginApiService oauthloginApiService = new OauthloginApiService(paramsModel);
        oauthloginApiService.Send(new SDCallback() {
            @Override
            public void onFailure(Exception error) {
                Logger.t("sd_error").d(error.toString());
                dismissProgress();
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel model) {
                OauthloginModelObject oauthloginModelObject = (OauthloginModelObject) model;
                if (model.getRescode() == 0) {
                    RunConstant.user_id = oauthloginModelObject.id;
                    RunConstant.token = oauthloginModelObject.token;
                    RunConstant.username = nickname;
                    LocalConstant.getInstance(getApplicationContext()).setUserId(RunConstant.user_id);
                    LocalConstant.getInstance(getApplicationContext()).setToken(RunConstant.token);
                    LocalConstant.getInstance(getApplicationContext()).setUsername(RunConstant.username);
                    LocalConstant.getInstance(getApplicationContext()).setAutoLogin(true);
                    mHandler.sendEmptyMessage(4);
                } else {
                    // Any nonzero result code is treated as a failed login.
                    dismissProgress();
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Enables the button only when the current tab's account flag, passwordPass and privateConfirm
     * are all true; with mCurrentIndex -1 neither branch runs and the button keeps its current
     * state.
     */
    public void checkRegisterBtn() {
        if (mCurrentIndex == 0) {
            if (mobiePass && passwordPass && privateConfirm) {
                btn_register.setEnabled(true);
                btn_register.setBackgroundResource(R.drawable.rect_e5_elelel);
            } else {
                btn_register.setEnabled(false);
                btn_register.setBackgroundResource(R.drawable.rect_cbd5d0);
            }
        } else if (mCurrentIndex == 1) {
            if (emailPass && passwordPass && privateConfirm) {
                btn_register.setEnabled(true);
                btn_register.setBackgroundResource(R.drawable.rect_e5_elelel);
            } else {
                btn_register.setEnabled(false);
                btn_register.setBackgroundResource(R.drawable.rect_cbd5d0);
            }
        }
    }

    //facebook
    public void initfacebookLogin() {
        // Sets up the Facebook SDK and registers the login callback; only onSuccess does anything,
        // while cancel and error are ignored.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    private ProfileTracker mProfileTracker;

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Right after login the profile may not be loaded yet, so a tracker waits
                        // for it to arrive and then posts message 9 once, stopping itself.
                        if (Profile.getCurrentProfile() == null) {
                            mProfileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                    mHandler.sendEmptyMessage(9);
                                    mProfileTracker.stopTracking();
                                }
                            };

                            // no need to call startTracking() on mProfileTracker
                            // because it is called by its constructor, internally.
                        } else {
                            mHandler.sendEmptyMessage(9);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {

                    }
                });

    }

    /**
     * Colours each password field and sets passwordPass; for example "abc123" in both fields gives
     * two green fields and passwordPass true, while "abc123" and "abc12" leave the repeat field
     * red and passwordPass false.
     */
    public void checkPassword() {
        String password = edit_password.getText().toString().trim();
        String repassword = edit_repassword.getText().toString().trim();
        // Length is measured after trimming, so surrounding spaces do not count towards the six
        // characters.
        if (password.length() >= 6) {
            edit_password.setBackgroundResource(R.drawable.rect_e5_empty_42d592_5);
        } else {
            edit_password.setBackgroundResource(R.drawable.rect_e5_empty_c1857c_5);
        }

        if (repassword.length() >= 6 && repassword.equals(password)) {
            edit_repassword.setBackgroundResource(R.drawable.rect_e5_empty_42d592_5);
            passwordPass = true;
        } else {
            edit_repassword.setBackgroundResource(R.drawable.rect_e5_empty_c1857c_5);
            passwordPass = false;
        }
        checkRegisterBtn();
    }

    /**
     * Checks the flags in order, account first and password second, focusing the first field that
     * fails, and posts message 8 only when every check passes.
     */
    public void register() {
        String username = edit_mobile.getText().toString().trim();
        String password = edit_password.getText().toString().trim();
        String repassword = edit_repassword.getText().toString().trim();

        if (mCurrentIndex == 0 ) {
            if (!mobiePass) {
                edit_mobile.requestFocus();
                return;
            }
        } else if(mCurrentIndex == 1 && !emailPass) {
            edit_email.requestFocus();
            return;
        }

        if (!passwordPass) {
            // With a long enough password, the failure must be the repeat not matching, so focus
            // goes to the repeat field.
            if (password.length() >= 6) {
                edit_repassword.requestFocus();
            } else {
                edit_password.requestFocus();
            }
            return;
        }
        mHandler.sendEmptyMessage(8);
    }

    /*检测账号是否存在*/
    public void userAvailable() {
        // Only lengths from 4 to 60 are sent to the server; shorter, longer or empty input turns
        // red and clears mobiePass without a request.
        String username = edit_mobile.getText().toString().trim();
        if (TextUtils.isEmpty(username) || username.length() < 4 || username.length() > 60) {
            mobiePass = false;
            edit_mobile.setBackgroundResource(R.drawable.rect_e5_empty_c1857c_5);
            return;
        }
        // Green here only means the local length check passed; mobiePass is set only by the server
        // reply through message 6 or 7.
        edit_mobile.setBackgroundResource(R.drawable.rect_e5_empty_42d592_5);
        AvailableUserParamsModel paramsModel = new AvailableUserParamsModel(username, RunConstant.nation_code);
        AvailableUserApiService availableUserApiService = new AvailableUserApiService(paramsModel);
        availableUserApiService.Send(new SDCallback() {
            @Override
            public void onFailure(Exception error) {
                mHandler.sendEmptyMessage(3);
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel model) {
                // Result code 0 means the account is free (message 6); any other code means it is
                // taken (message 7).
                if (model.getRescode() == 0) {
                    mHandler.sendEmptyMessage(6);
                } else {
                    mHandler.sendEmptyMessage(7);
                }
            }
        });
    }

    public void userEmailAvailable() {
        String username = edit_email.getText().toString().trim();

        boolean isEmail = username.matches("^.+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2}[A-Za-z]*$");

        if (TextUtils.isEmpty(username) || username.length() < 4 || username.length() > 60 || !isEmail) {
            emailPass = false;
            edit_email.setBackgroundResource(R.drawable.rect_e5_empty_c1857c_5);
            return;
        }

        // Unlike the mobile check, emailPass is set true before the server replies; a reply of 7
        // or a failed request turns it false again.
        emailPass = true;
        edit_email.setBackgroundResource(R.drawable.rect_e5_empty_42d592_5);

        AvailableUserParamsModel paramsModel = new AvailableUserParamsModel(username, RunConstant.nation_code);
        AvailableUserApiService availableUserApiService = new AvailableUserApiService(paramsModel);
        availableUserApiService.Send(new SDCallback() {
            @Override
            public void onFailure(Exception error) {
                mHandler.sendEmptyMessage(3);
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel model) {
                if (model.getRescode() == 0) {
                    mHandler.sendEmptyMessage(6);
                } else {
                    mHandler.sendEmptyMessage(7);
                }
            }
        });
    }

    private AccessTokenTracker mAccessTokenTracker;

    /**
     * With a valid token, the token is refreshed and a tracker waits for it to change, then stops
     * and starts a fresh login; without one, the login starts at once; either way the result
     * reaches the callback registered in initfacebookLogin.
     */
    private void loginWithFaceBook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            mAccessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(
                        AccessToken oldAccessToken,
                        AccessToken currentAccessToken) {
                    // AccessToken of current user has been changed by some reason like token expires.
                    // It might be not the case that user logged out.
                    // Your app can get valid access token by AccessToken.getCurrentAccessToken(),
                    // or if you want to require logging in again by the user,
                    // you need to explicitly do logInWithReadPermissions().
                    mAccessTokenTracker.stopTracking();
                    LoginManager.getInstance().logInWithReadPermissions(RegisterActivity.this,
                            Arrays.asList("public_profile"));
                }
            };
            mAccessTokenTracker.startTracking();
            // Token maybe expired after long time,
            // SDK requires to update token to the latest state,
            // and notify your app via AccessTokenTracker.onCurrentAccessTokenChanged()
            AccessToken.refreshCurrentAccessTokenAsync();
            showProgress();
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first so its login results are
        // delivered; the nation chooser requests 100 and 101 are handled after that.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Request 100 is the nation picked for the mobile tab: it updates country_code, the flag
        // image and the shown dialling code.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data != null) {
                String returnedData = data.getStringExtra("code");
                String returnImg = data.getStringExtra("img");
                String returnImg1 = data.getStringExtra("img");
                country_code = data.getStringExtra("code");
                edit_nation.setImageDrawable(ImageLoader.getDrawableFromAsset(getApplicationContext(), "nation_image", returnImg));
                tv_code.setText("+" + returnedData);
            }
        } else if(requestCode == 101 && resultCode == RESULT_OK) {
            if (data != null) {
                loginWithFaceBook();
            }
        }

    }



    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Set when the privacy page is opened and cleared by the next onResume.
     */
    private boolean isPolicy = false;

    private void hideTab() {
    }
}
