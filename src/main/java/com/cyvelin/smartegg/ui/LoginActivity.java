/*
 * Login screen that lets a user sign in with a mobile number or an email address plus a password,
 * or through Facebook. onCreate sets up the Facebook and Google clients, binds the views, prefills
 * any stored username and wires listeners. Text watchers validate each field as it changes and set
 * the pass flags that login() reads before it sends the request. Network and SDK callbacks never
 * touch views directly: they post numbered messages to mHandler, which dismisses the progress
 * dialog and then navigates or shows an error. A successful login writes the session into the
 * static RunConstant fields and persists it through LocalConstant.
 */
package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.bluetooth.TranslateUtil;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.login.LoginApiService;
import com.cyvelin.smartegg.login.UserModelObject;
import com.cyvelin.smartegg.login.UserParamsModel;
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
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * The Google connection callbacks implemented here only write log lines; the client they belong to
 * is built in initGoogleLogin.
 */
public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initView assigns id_titleLayout before initEvent attaches a
        // listener to it. initfacebookLogin creates callbackManager, which onActivityResult calls
        // for every result.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        View statusBar = findViewById(R.id.statusBarBackground);
        setStatusBarColor(statusBar, Color.rgb(0X42, 0XD5, 0X91));
        initfacebookLogin();
        initGoogleLogin();
        initView();
        initEvent();
    }

    /**
     * With a valid unexpired token, the token is refreshed first and the login starts only after
     * it changes. Otherwise the read-permission login starts at once. Either way the result comes
     * back through onActivityResult to callbackManager and then to the FacebookCallback registered
     * in initfacebookLogin.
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
                    // The tracker stops itself first, so later token changes, including one caused
                    // by this login, do not start a second login.
                    mAccessTokenTracker.stopTracking();
                    LoginManager.getInstance().logInWithReadPermissions(
                            LoginActivity.this, Arrays.asList("public_profile"));
                }
            };
            // Refresh the existing token, then log in again once it has changed
            mAccessTokenTracker.startTracking();
            AccessToken.refreshCurrentAccessTokenAsync();
            // The progress dialog stays up until mHandler handles its next message, because every
            // message dismisses it first.
            showProgress();
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("public_profile"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both tab indices are saved so that the selected tab survives recreation; onResume
        // redisplays savdCheckedIndex.
        outState.putInt("selectedCheckedIndex", savdCheckedIndex);
        outState.putInt("mCurrentIndex", mCurrentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The fields are restored before super and before onResume, which reads savdCheckedIndex
        // to pick the tab.
        savdCheckedIndex = savedInstanceState.getInt("selectedCheckedIndex");
        mCurrentIndex = savedInstanceState.getInt("mCurrentIndex");
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initEvent() {
        id_titleLayout.setOnTopTabSelectedListener(new TabLayoutView.OnTopTabUnderLineSelectListener() {
            @Override
            public void onTopTabSelected(int mCurrentIndex) {
                // The listener's parameter shadows the field of the same name; the tapped index
                // goes straight to ShowTab.
                ShowTab(mCurrentIndex);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tab strip is synced first; resetting mCurrentIndex to -1 then forces ShowTab past
        // its early return. For example, if a previous resume left both indices at 1, ShowTab(1)
        // would otherwise return without re-applying the layout and focus.
        SwitchTab(savdCheckedIndex);
        mCurrentIndex = -1;
        ShowTab(savdCheckedIndex);
    }

    /**
     * Switching by hand
     */
    public void SwitchTab(int selectedIndex) {
        // This guards against a call made before initView has bound the tab view.
        if (id_titleLayout != null) {
            id_titleLayout.setTabsDisplay(selectedIndex);
        }
    }

    /**
     * Index 0 shows the mobile layout and index 1 the email layout, matching the tab title order
     * set in initView. Any other index only updates the stored indices. Calling it again with the
     * index already shown does nothing.
     */
    public void ShowTab(int index) {

        if (mCurrentIndex == index) {

            return;
        }
        if (index == 1) {
            layout_nation.setVisibility(View.GONE);
            layout_email.setVisibility(View.VISIBLE);

            edit_email.requestFocus();
            edit_email.requestFocusFromTouch();
            // Clearing a field fires its text watcher, which sets that field's pass flag to false
            // and applies the fail drawable. The background is reset to the neutral drawable after
            // each clear so the emptied field does not stay marked as failed.
            edit_mobile.getText().clear();
            edit_mobile.setBackgroundResource(R.drawable.rect_e5_empty_elelel_10);
            edit_password.getText().clear();
            edit_password.setBackgroundResource(R.drawable.rect_e5_empty_elelel_10);

        } else if (index == 0) {

            layout_nation.setVisibility(View.VISIBLE);
            layout_email.setVisibility(View.GONE);

            edit_mobile.requestFocus();
            edit_mobile.requestFocusFromTouch();
            edit_email.getText().clear();
            edit_password.getText().clear();
            edit_email.setBackgroundResource(R.drawable.rect_e5_empty_elelel_10);
            edit_password.setBackgroundResource(R.drawable.rect_e5_empty_elelel_10);

        }
        // Both indices are updated together: savdCheckedIndex is what gets saved and restored, and
        // mCurrentIndex drives login() and the early return.
        savdCheckedIndex = index;
        mCurrentIndex = index;

    }

    public void initView() {
        setBack();
        Button btn_login = (Button) findViewById(R.id.btn_login);
        id_titleLayout = (TabLayoutView) findViewById(R.id.id_titleLayout);
        // The title order fixes the tab indices: 0 is mobile and 1 is email.
        tabTitleList.add(getResources().getString(R.string.KeyMobile));
        tabTitleList.add(getResources().getString(R.string.KeyEmail));

        id_titleLayout.setTabList(tabTitleList);
        layout_email = (LinearLayout) findViewById(R.id.layout_email);
        layout_nation = (RelativeLayout) findViewById(R.id.layout_nation);
        edit_nation = (ImageView) findViewById(R.id.edit_nation);
        tv_code = (TextView) findViewById(R.id.tv_code);
        // The stored nation code is preferred. When it is null or empty, a code is derived from
        // the system locale's country and stored, so later launches reuse it.
        this.country_code = LocalConstant.getInstance(getApplicationContext()).getNation();
        if (country_code == null || "".equals(country_code)) {
            this.country_code = LanguageModel.getCodeByShortname(AppManagerUtil.getSystemLocaleCountry());
            LocalConstant.getInstance(getApplicationContext()).setNation(country_code);

        }
        tv_code.setText("+" + country_code);
        edit_nation.setImageDrawable(ImageLoader.getDrawableFromAsset(this, "nation_image", LanguageModel.getImageNameByCode(country_code)));
        edit_mobile = (EditText) findViewById(R.id.edit_mobile);

        edit_password = (EditText) findViewById(R.id.edit_password);
        edit_email = (EditText) findViewById(R.id.edit_email);
        // The stored username picks the starting tab. All digits selects mobile (index 0) and a
        // match for the email pattern selects email (index 1). An empty name matches neither
        // pattern, so the tab stays at 0 with nothing prefilled.
        String username = LocalConstant.getInstance(this).getUsername();
        if (isPhoneNumber(username)) {
            edit_mobile.setText(username);
            edit_mobile.setSelection(username.length());
            savdCheckedIndex = 0;
            // setText has already run checkUsername through the watcher, and that check fails
            // below four characters. Setting the flag here afterwards means a stored number such
            // as "123" still passes.
            usernamePass = true;

        } else if (isEmail(username)) {
            edit_email.setText(username);
            edit_email.setSelection(username.length());
            savdCheckedIndex = 1;
            emailPass = true;
        }

        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                login();

            }
        });

        final LinearLayout linear_nation = (LinearLayout) findViewById(R.id.linear_nation);
        linear_nation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, NationChooseActivity.class);
                // Request code 100 marks a nation choice; onActivityResult updates the country
                // code and flag for it.
                startActivityForResult(intent, 100);
            }
        });

        ViewTreeObserver vTO = linear_nation.getViewTreeObserver();
        vTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Before the first layout the width is 0. The listener therefore stays registered,
                // and the mobile field is padded on its start side by the nation selector's width
                // so typed digits begin after the selector.
                layoutLeftWidth = linear_nation.getWidth();
                edit_mobile.setPaddingRelative(layoutLeftWidth, 0, 0, 0);
                if (layoutLeftWidth != 0) {
                    linear_nation.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        Button btn_facebook = (Button) findViewById(R.id.btn_facebook);
        btn_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.t("sd").d("第三方登录");
                // Request code 101 opens the same nation chooser. An OK result with data then
                // starts the Facebook login in onActivityResult. Without a network connection, the
                // network settings prompt is shown instead.
                if (TranslateUtil.checkNetworkStatus(getApplicationContext())) {
                    Intent intent = new Intent(LoginActivity.this, NationChooseActivity.class);
                    startActivityForResult(intent, 101);
                } else {
                    showNetworkSetting();
                }
            }
        });
        // This no-argument Handler binds to the looper of the thread running initView, which is
        // the UI thread because initView runs from onCreate, so handleMessage can update views.
        // Codes 1, 2, 4, 6 and 8 have cases. Any other code, such as 3 on network failure or 7 on
        // Facebook cancel, only dismisses the progress dialog.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissProgress();

                switch (msg.what) {

                    case 1:
                        // Any IndexActivity still held in its static instance is finished before
                        // DeviceConnectActivity opens. This screen then finishes too.
                        if (IndexActivity.instance != null) {
                            IndexActivity.instance.finish();
                        }
                        Intent intent1 = new Intent(LoginActivity.this, DeviceConnectActivity.class);
                        startActivity(intent1);
                        finish();
                        break;
                    case 2:
                        showResultDialog(getResources().getString(R.string.KeyGeneralLoginFailed));

                        break;

                    case 4:
                        // The session is reloaded from persistent storage into the runtime
                        // statics, and then message 1 is posted to continue with the normal
                        // success navigation.
                        RunConstant.user_id = LocalConstant.getInstance(getApplicationContext()).getUserId();
                        RunConstant.token = LocalConstant.getInstance(getApplicationContext()).getToken();
                        RunConstant.username = LocalConstant.getInstance(getApplicationContext()).getUsername();
                        RunConstant.nation_code = LocalConstant.getInstance(getApplicationContext()).getNation();
                        mHandler.sendEmptyMessage(1);
                        break;

                    case 6: {
                        // Progress is shown again because the server login follows. If no Facebook
                        // profile is loaded yet, no request is sent.
                        showProgress();
                        Profile profile = Profile.getCurrentProfile();
                        String id_number = null;
                        String nicename = null;
                        if (profile != null) {
                            id_number = profile.getId();
                            nicename = profile.getName();
                            loginFaceBook(id_number, nicename);

                        }
                        break;
                    }

                    case 8:
                        showResultDialog(errorMsg);
                        break;

                }

            }
        };

        edit_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Password and mobile are checked on every change; email is checked in
                // afterTextChanged. Each check colours its field and updates the flag that login()
                // reads.
                checkPassword();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edit_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                checkUsername();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edit_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkUserEmail();
            }
        });
        TextView text_msg_3 = (TextView) findViewById(R.id.text_msg_3);
        text_msg_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });


    }

    private void checkUserEmail() {
        String email = edit_email.getText().toString().trim();

        if (!TextUtils.isEmpty(email) && email.length() >= 4 && isEmail(email)) {
            emailPass = true;
            edit_email.setBackgroundResource(R.drawable.rect_e5_empty_42d592_5);
        } else {
            emailPass = false;
            edit_email.setBackgroundResource(R.drawable.rect_e5_empty_c1857c_5);
        }

    }

    /**
     * Only the trimmed length is checked here, not whether the text is all digits. "1234" passes
     * and "123" fails.
     */
    public void checkUsername() {
        String user = edit_mobile.getText().toString().trim();
        if (user.length() >= 4) {
            usernamePass = true;
            edit_mobile.setBackgroundResource(R.drawable.rect_e5_empty_42d592_5);
        } else {
            edit_mobile.setBackgroundResource(R.drawable.rect_e5_empty_c1857c_5);
            usernamePass = false;
        }
    }

    /**
     * The check uses the trimmed length, but login() sends the untrimmed text. For example,
     * "12345" surrounded by spaces fails, because its trimmed length is 5.
     */
    public void checkPassword() {
        String pwd = edit_password.getText().toString().trim();
        if (pwd.length() >= 6) {
            passwordPass = true;
            edit_password.setBackgroundResource(R.drawable.rect_e5_empty_42d592_5);
        } else {
            passwordPass = false;
            edit_password.setBackgroundResource(R.drawable.rect_e5_empty_c1857c_5);
        }


    }

    /**
     * The username comes from the tab shown: the raw mobile text for 0, the trimmed email for 1,
     * and null if no tab has been shown yet. The code relies on the pass flags set by the watchers
     * instead of validating again. The field that fails gets focus, and the password flag is
     * checked last.
     */
    public void login() {
        String user = edit_mobile.getText().toString();
        String emailString = edit_email.getText().toString().trim();
        String pwd = edit_password.getText().toString();
        if (mCurrentIndex == 0) {
            if (!usernamePass) {
                edit_mobile.requestFocus();
                return;
            }
        } else if (mCurrentIndex == 1) {

            if (!emailPass) {
                edit_email.requestFocus();
                return;
            }
            user = emailString;
        } else {
            user = null;
        }
        if (!passwordPass) {
            edit_password.requestFocus();
            return;
        }

        // The username is copied into a final local so that the callback stores the name that was
        // actually sent, even if the fields change meanwhile.
        final String final_username = user;
        UserParamsModel userParamsModel = new UserParamsModel(user, pwd, country_code);
        showProgress();
        new LoginApiService(userParamsModel).Send(new SDCallback() {

            @Override
            public void onFailure(Exception e) {

                // Failure posts 3 so the handler dismisses progress, and then checkNetWork runs.
                mHandler.sendEmptyMessage(3);
                checkNetWork();

            }

            @Override
            public void onResponse(SDBaseModel baseModel) {

                UserModelObject modelObject = (UserModelObject) baseModel;

                // A result code of 0 means success. The id, token and username go into RunConstant
                // for this run and into LocalConstant along with autoLogin, and then message 1
                // navigates on. Any other code posts 2, which shows the generic failure dialog.
                if (modelObject.getRescode() == 0) {
                    RunConstant.user_id = modelObject.getId();
                    RunConstant.token = modelObject.getToken();
                    RunConstant.username = final_username;
                    LocalConstant.getInstance(getApplicationContext()).setAutoLogin(autoLogin);
                    LocalConstant.getInstance(getApplicationContext()).setToken(RunConstant.token);
                    LocalConstant.getInstance(getApplicationContext()).setUserId(RunConstant.user_id);
                    LocalConstant.getInstance(getApplicationContext()).setUsername(final_username);

                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }

        });

    }


    /**
     * Set by checkUserEmail and by the prefill in initView; read by login() when the email tab is
     * shown.
     */
    boolean emailPass = false;

    private boolean isEmail(String email) {
        // Used on stored usernames and typed emails. The pattern needs text before "@", one or
        // more dot-terminated labels of letters, digits or hyphens, and a final part of at least
        // two letters.
        return email.matches(REGEX_EMAIL);
    }

    private boolean isPhoneNumber(String numbe) {
        // The explicit empty check is needed because REGEX_NUMBER also matches the empty string.
        return !TextUtils.isEmpty(numbe) && numbe.matches(REGEX_NUMBER);
    }

    TextView tv_code;
    LinearLayout layout_email;
    EditText edit_email;
    EditText edit_mobile;
    EditText edit_password;
    RelativeLayout layout_nation;
    ImageView edit_nation;
    /**
     * Not changed in this class; it is stored with each successful password or Facebook login.
     */
    boolean autoLogin = true;
    boolean usernamePass;
    boolean passwordPass;
    /**
     * Width of the nation selector, used as the mobile field's start padding once layout gives a
     * non-zero value.
     */
    int layoutLeftWidth = 0;
    private CallbackManager callbackManager;
    private ArrayList<CharSequence> tabTitleList = new ArrayList<>();
    /**
     * The tab to show on resume, saved across recreation. It defaults to 0 (mobile) unless the
     * prefill picks email.
     */
    private int savdCheckedIndex = 0;
    /**
     * The tab actually on screen, or -1 before ShowTab has run. login() picks the username source
     * from it.
     */
    private int mCurrentIndex = -1;
    private static final String REGEX_NUMBER = "^[0-9]*$";
    private static final String REGEX_EMAIL = "^.+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2}[A-Za-z]*$";
    private TabLayoutView id_titleLayout;
    /**
     * Starts empty, is replaced in initView and on a nation choice, and is sent with both the
     * password and the Facebook login requests.
     */
    private String country_code = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the Facebook callback manager first so the SDK can finish its
        // own login activity result; this needs initfacebookLogin to have run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {

            if (data != null) {
                // The chooser returns the dialing code in "code" and the flag asset name in "img".
                // The flag is loaded from the "nation_image" asset folder, and the code is shown
                // with a "+" and persisted.
                String code = data.getStringExtra("code");
                String name = data.getStringExtra("img");
                String img = data.getStringExtra("img");
                this.country_code = data.getStringExtra("code");
                edit_nation.setImageDrawable(ImageLoader.getDrawableFromAsset(getApplicationContext(), "nation_image", name));
                tv_code.setText("+" + code);
                LocalConstant.getInstance(getApplicationContext()).setNation(country_code);
            }
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data != null) {
                // Returning from the chooser under code 101 starts the Facebook login; the country
                // code is not updated on this path.
                loginWithFaceBook();
            }

        }
    }


    @Override
    public void onBackPressed() {
        // Back finishes this screen directly.
        finish();
    }

    // START auth
    private GoogleApiClient mGoogleApiClient;
    private GoogleApiClient client;

    /**
     * The SDK must be initialized before the callback manager is created and registered. Login
     * outcomes arrive in the callback below: success leads to message 6, cancel to 7, and error to
     * 8.
     */
    public void initfacebookLogin() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    private ProfileTracker mProfileTracker;

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // If the profile has not loaded yet, a one-shot tracker waits for it and
                        // then posts 6. The tracker is kept in mActiveProfileTracker so that
                        // onDestroy can stop it if the profile never arrives.
                        if (Profile.getCurrentProfile() == null) {
                            // Wait for the profile to be loaded before logging in
                            mProfileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(
                                        Profile oldProfile,
                                        Profile currentProfile) {
                                    mHandler.sendEmptyMessage(6);
                                    mProfileTracker.stopTracking();
                                }
                            };
                            mProfileTracker.startTracking();
                            mActiveProfileTracker = mProfileTracker;
                        } else {
                            mHandler.sendEmptyMessage(6);

                        }
                    }

                    @Override
                    public void onCancel() {
                        mHandler.sendEmptyMessage(7);
                        Logger.t("sd").d("onCancel");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Logger.t("sd").d("onError + " + e.toString());
                        // The message is stored before posting 8, because the handler shows
                        // errorMsg in the dialog.
                        errorMsg = e.getMessage();
                        mHandler.sendEmptyMessage(8);
                    }
                });
    }

    public void initGoogleLogin() {
        // Requests default sign-in with profile scope and registers this activity for the
        // connection callbacks, which only log.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)

                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


    }

    private void loginGoogle() {
        // Connecting reports back through onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }

    /**
     * Sends the Facebook user id and display name, together with "1" and the current country code,
     * to the server. On result code 0 it saves the session as password login does, except the
     * username is the Facebook display name; otherwise it posts 2.
     */
    public void loginFaceBook(String id_number, String nice_name) {
        OauthloginParamsModel params = new OauthloginParamsModel(id_number, "1", country_code, nice_name);
        new OauthloginApiService(params).Send(new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                Logger.t("sd_error").d(e.toString());
                // Failure posts 3 to dismiss progress and then checks the network, as password
                // login does.
                mHandler.sendEmptyMessage(3);
                checkNetWork();
            }

            @Override
            public void onResponse(SDBaseModel sdBaseModel) {
                OauthloginModelObject modelObject = (OauthloginModelObject) sdBaseModel;
                if (sdBaseModel.getRescode() == 0) {
                    RunConstant.user_id = modelObject.id;
                    RunConstant.token = modelObject.token;
                    RunConstant.username = nice_name;
                    LocalConstant.getInstance(getApplicationContext()).setUserId(RunConstant.user_id);
                    LocalConstant.getInstance(getApplicationContext()).setToken(RunConstant.token);
                    LocalConstant.getInstance(getApplicationContext()).setUsername(RunConstant.username);
                    LocalConstant.getInstance(getApplicationContext()).setAutoLogin(autoLogin);
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Requests the id, name and link fields for the current token. On completion it logs the JSON
     * and posts 6, whose handler reads the cached Profile rather than this response.
     */
    private void fetchProfile() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Logger.t("sander").v("fetch_info " + object.toString());
                LoginActivity.this.mHandler.sendEmptyMessage(6);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Created in loginWithFaceBook; it stops itself after the first token change.
     */
    private AccessTokenTracker mAccessTokenTracker;
    private ProfileTracker mActiveProfileTracker;
    private Handler mHandler;

    @Override
    protected void onDestroy() {
        // Stops a profile tracker that may still be waiting, so it cannot post to mHandler after
        // this activity is destroyed.
        if (mActiveProfileTracker != null) {
            mActiveProfileTracker.stopTracking();
        }
        super.onDestroy();
    }
    /**
     * Filled by the Facebook error callback and shown by message 8.
     */
    String errorMsg = "";

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.t("sd").d(";连接失败");
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Logger.t("sd").d("连接成功");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.t("sd").d("连接-----");
    }

    private void hideTab() {
    }
}
