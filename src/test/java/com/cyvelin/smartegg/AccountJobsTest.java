/*
 * Drives the app's account screens end to end under Robolectric against the shared `server`
 * object, and checks what the screens show, what the phone stores (LocalConstant and the remote
 * and code tables) and what the server holds. Each test starts the app through AppStart, clicks
 * and types into views, then drains the main looper with idle() and polls with waitFor until
 * asynchronous replies land. Screens are chained by taking the next started activity from the
 * application shadow, so earlier start requests must be cleared or used up before a step that
 * looks for a new one. Helpers at the end store a login directly, open the login screen as a
 * visitor, pick a nation from the list screen and read the tip popup's message.
 */
package com.cyvelin.smartegg;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aicotech.aicoupdate.R;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.ChangePasswordActivity;
import com.cyvelin.smartegg.ui.DeviceConnectActivity;
import com.cyvelin.smartegg.ui.ForgetPasswordActivity;
import com.cyvelin.smartegg.ui.ForgetPasswordResetActivity;
import com.cyvelin.smartegg.ui.ForgetPasswordSendVerifyCodeActivity;
import com.cyvelin.smartegg.ui.IndexActivity;
import com.cyvelin.smartegg.ui.LoginActivity;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.ui.NationChooseActivity;
import com.cyvelin.smartegg.ui.RegisterActivity;
import com.cyvelin.smartegg.ui.SendVerifyCodeActivity;
import com.cyvelin.smartegg.ui.SettingActivity;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.cyvelin.smartegg.view.dslv.NationSortModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Visitor mode, register, log in (password, Facebook), passwords, log out, expired session. */
public class AccountJobsTest extends JobTest {

    /**
     * PHONE is paired with a nation code in createAccount and typed into edit_mobile; MAIL is used
     * on the email tab and by signIn.
     */
    private static final String PHONE = "13800138000", MAIL = "ann@mail.example";

    // ---- visitor mode ----

    @Test
    public void firstStartIsVisitorWithDemoRemoteAndNoAccountEntryKeepsIt() {
        // On a first launch the user id is the visitor id "0", and the demo remote is stored with
        // one code row for each comma-separated entry of its code base ids.
        AppStart.launch();
        assertTrue(AppStart.next() instanceof DeviceConnectActivity);
        assertEquals("0", LocalConstant.getInstance(app).getUserId());
        Remoter demo = RemoterDBHelp.getHelp(app).getWithUserRemoterId("" + RemoteHelper.DEMO_PLAYER_REMOTE_ID);
        assertEquals("AICO Demo Player", demo.getName());
        List<Code> codes = CodeDBHelp.gethelp(app).getCodesWithRemoterPk("" + demo.getId());
        assertEquals(demo.getCode_base_ids().split(",").length, codes.size());
        for (Code code : codes) {
            // Demo codes are checked to carry no key value, as the assertion message puts it.
            assertNull("demo codes stay encrypted", code.getKey_value());
        }

        // A second launch followed by "no account" must not store the demo remote or its codes
        // again, so the visitor still has one remote and the code count is unchanged.
        Activity index = AppStart.launch();
        index.findViewById(R.id.btn_noacount).performClick();
        assertTrue(AppStart.next() instanceof DeviceConnectActivity);
        assertEquals(1, RemoterDBHelp.getHelp(app).getRemoterList("0").size());
        assertEquals(codes.size(), CodeDBHelp.gethelp(app).getCount());
    }

    // ---- register ----

    @Test
    public void visitorRegistersByPhoneAndUploadsLocalRemotes() {
        AppStart.launch();
        // Drops the start requests left by the first launch, so that the next AppStart.next
        // returns the screen opened by the register click.
        shadowOf(app).clearNextStartedActivities();
        // A visitor-owned remote (user id 0, negative user_remoter_id) is written straight into
        // the database; registering is expected to upload it and store it again under the id the
        // server gives.
        Remoter tv = new Remoter();
        tv.setUser_remoter_id(-1L);
        tv.setRemoter_id(1001L);
        tv.setIs_copy(false);
        tv.setName("Living TV");
        tv.setIcon("TV.png");
        tv.setColor(3F);
        tv.setUser_id(0L);
        tv.setCode_base_ids("100101,100102");
        RemoterDBHelp.getHelp(app).updateRemoter(tv);

        Activity index = AppStart.launch();
        index.findViewById(R.id.btn_register).performClick();
        RegisterActivity register = (RegisterActivity) AppStart.next();
        type(register, R.id.edit_mobile, PHONE);
        type(register, R.id.edit_password, "secret1");
        type(register, R.id.edit_repassword, "secret1");
        register.findViewById(R.id.checkbox).performClick();
        // Polled rather than read at once, because the button turns on only after the number's
        // availability check answers.
        assertTrue("name available", waitFor(() -> register.findViewById(R.id.btn_register).isEnabled()));
        register.findViewById(R.id.btn_register).performClick();
        // Lets the click's posted work run before the verify screen is taken.
        idle();
        SendVerifyCodeActivity verify = (SendVerifyCodeActivity) AppStart.next();
        assertTrue("captcha sent", waitFor(() -> server.lastCaptcha(PHONE) != null));
        // No confirm click follows the typing; entering the code is what submits it and leads on
        // to the connect screen.
        type(verify, R.id.edit_verifycode, server.lastCaptcha(PHONE));
        assertTrue("connect screen", waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertTrue(AppStart.next() instanceof DeviceConnectActivity);

        // The phone now holds the server's user id for the number and a token that the server
        // lists among that user's sessions.
        String userId = server.userId(PHONE);
        LocalConstant local = LocalConstant.getInstance(app);
        assertEquals(userId, local.getUserId());
        assertTrue(local.hasUserLogin());
        assertTrue(server.state(userId).getJSONArray("tokens").contains(local.getToken()));
        // The first key of the account's remotes map is taken as the uploaded remote's server id;
        // the local row is found under that id and now carries the new user's id.
        String serverId = server.state(userId).getJSONObject("remoters").keySet().iterator().next();
        assertEquals("Living TV", server.state(userId).getJSONObject("remoters").getJSONObject(serverId).getString("name"));
        Remoter rekeyed = RemoterDBHelp.getHelp(app).getWithUserRemoterId(serverId);
        assertEquals(Long.valueOf(userId), rekeyed.getUser_id());
    }

    @Test
    public void takenNameIsRefusedAndRegisterStaysOff() {
        server.createAccount(PHONE, "86", "secret1");
        // Setting the visitor id before launching makes the start screen the visitor's one, with
        // its Register button.
        LocalConstant.getInstance(app).setUserId("0");
        AppStart.launch().findViewById(R.id.btn_register).performClick();
        RegisterActivity register = (RegisterActivity) AppStart.next();
        type(register, R.id.edit_mobile, PHONE);
        // Moving focus off the number field runs the availability check; a taken number brings up
        // the "account registered" tip.
        register.findViewById(R.id.edit_password).requestFocus();
        assertTrue(waitFor(() -> register.getString(R.string.KeyAccountregistered).equals(popupText())));
        type(register, R.id.edit_password, "secret1");
        type(register, R.id.edit_repassword, "secret1");
        register.findViewById(R.id.checkbox).performClick();
        // With the number taken, the button stays off even though the passwords match and the box
        // is ticked.
        assertFalse(register.findViewById(R.id.btn_register).isEnabled());
    }

    @Test
    public void byMailWrongCaptchaIsRefusedAndNoAccountMade() {
        LocalConstant.getInstance(app).setUserId("0");
        AppStart.launch().findViewById(R.id.btn_register).performClick();
        RegisterActivity register = (RegisterActivity) AppStart.next();
        ((ViewGroup) register.findViewById(R.id.id_titleLayout)).getChildAt(1).performClick();
        // The click just above selects the email tab, which makes edit_email the field to fill.
        type(register, R.id.edit_email, MAIL);
        type(register, R.id.edit_password, "secret1");
        type(register, R.id.edit_repassword, "secret1");
        register.findViewById(R.id.checkbox).performClick();
        assertTrue(waitFor(() -> register.findViewById(R.id.btn_register).isEnabled()));
        register.findViewById(R.id.btn_register).performClick();
        idle();
        SendVerifyCodeActivity verify = (SendVerifyCodeActivity) AppStart.next();
        assertTrue(waitFor(() -> server.lastCaptcha(MAIL) != null));
        // Always sends a code other than the issued one: "111111" if the issued code is "000000",
        // otherwise "000000".
        type(verify, R.id.edit_verifycode, server.lastCaptcha(MAIL).equals("000000") ? "111111" : "000000");
        // The refusal appears as the 41005 response text in the tip popup; no user exists for the
        // address and the phone stays a visitor.
        assertTrue(waitFor(() -> verify.getString(R.string.KeyHTTPResponseCode_41005).equals(popupText())));
        assertNull(server.userId(MAIL));
        assertEquals("0", LocalConstant.getInstance(app).getUserId());
    }

    // ---- log in ----

    @Test
    public void logInByPhoneWithNationPicked() {
        // The account is made under nation code 44, which is then picked on the login screen
        // before sending.
        String userId = server.createAccount(PHONE, "44", "secret1");
        LoginActivity login = openLogin();
        login.findViewById(R.id.linear_nation).performClick();
        // 101 below and 100 here are the request codes under which the list's result is handed
        // back to the calling screen.
        pickNation(login, "44", 100);
        assertEquals("+44", ((TextView) login.findViewById(R.id.tv_code)).getText().toString());
        type(login, R.id.edit_mobile, PHONE);
        type(login, R.id.edit_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertTrue(AppStart.next() instanceof DeviceConnectActivity);

        LocalConstant local = LocalConstant.getInstance(app);
        assertEquals(userId, local.getUserId());
        assertEquals(PHONE, local.getUsername());
        // The stored nation is the bare code, without the "+" shown in tv_code.
        assertEquals("44", local.getNation());
        assertTrue(local.hasUserLogin());
        assertTrue(server.state(userId).getJSONArray("tokens").contains(local.getToken()));
    }

    @Test
    public void wrongPasswordShowsLoginFailedAndStoresNothing() {
        server.createAccount(MAIL, "1", "secret1");
        LoginActivity login = openLogin();
        ((ViewGroup) login.findViewById(R.id.id_titleLayout)).getChildAt(1).performClick();
        // After the click on the email tab, the email field takes the address.
        type(login, R.id.edit_email, MAIL);
        type(login, R.id.edit_password, "secret2");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password shows the generic login-failed tip, stores no login and starts no next
        // screen.
        assertTrue(waitFor(() -> login.getString(R.string.KeyGeneralLoginFailed).equals(popupText())));
        assertFalse(LocalConstant.getInstance(app).hasUserLogin());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void shortPasswordIsNotSent() {
        String userId = server.createAccount(PHONE, "86", "secret1");
        LoginActivity login = openLogin();
        type(login, R.id.edit_mobile, PHONE);
        // With an empty password the click must not reach the server: focus goes back to the
        // password field and the account gets no token.
        type(login, R.id.edit_password, "");
        login.findViewById(R.id.btn_login).performClick();
        // A condition that is never true makes waitFor just let 500 pass, giving any stray request
        // time to arrive before the checks.
        waitFor(() -> false, 500);
        assertTrue(login.findViewById(R.id.edit_password).isFocused());
        assertTrue(server.state(userId).getJSONArray("tokens").isEmpty());
    }

    // ---- Facebook ----

    @Test
    public void facebookLogInCreatesThenFindsTheAccount() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_facebook).performClick();
        // A Facebook login goes through the nation list first; the account it makes carries an
        // oauth_id on the server.
        pickNation(login, "86", 101);
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertTrue(AppStart.next() instanceof DeviceConnectActivity);
        String userId = LocalConstant.getInstance(app).getUserId();
        assertNotNull(server.state(userId).getString("oauth_id"));
        assertTrue(server.state(userId).getJSONArray("tokens").contains(LocalConstant.getInstance(app).getToken()));

        // later, logged out, again from the Register screen: the same account, a new session
        LocalConstant.getInstance(app).logoutUser();
        LocalConstant.getInstance(app).setUserId("0");
        AppStart.launch().findViewById(R.id.btn_register).performClick();
        RegisterActivity register = (RegisterActivity) AppStart.next();
        register.findViewById(R.id.btn_facebook).performClick();
        pickNation(register, "86", 101);
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertTrue(AppStart.next() instanceof DeviceConnectActivity);
        assertEquals(userId, LocalConstant.getInstance(app).getUserId());
        assertEquals(2, server.state(userId).getJSONArray("tokens").size());
    }

    // ---- forgotten password ----

    @Test
    public void forgottenPasswordIsResetThenLogInWorks() {
        server.createAccount(PHONE, "86", "secret1");
        LoginActivity login = openLogin();
        // text_msg_3 is the forgotten-password link on the login screen.
        login.findViewById(R.id.text_msg_3).performClick();
        ForgetPasswordActivity forget = (ForgetPasswordActivity) AppStart.next();
        type(forget, R.id.edit_mobile, PHONE);
        forget.findViewById(R.id.btn_send).performClick();
        // The verify screen is started only after the server answers the send, hence the poll.
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        ForgetPasswordSendVerifyCodeActivity verify = (ForgetPasswordSendVerifyCodeActivity) AppStart.next();
        type(verify, R.id.edit_verifycode, server.lastCaptcha(PHONE));
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        ForgetPasswordResetActivity reset = (ForgetPasswordResetActivity) AppStart.next();
        type(reset, R.id.edit_password, "better22");
        type(reset, R.id.edit_repassword, "better22");
        reset.findViewById(R.id.btn_confirm).performClick();
        // server.login gives null for a refused pair, so this poll shows the new password is in
        // force and the next line that the old one is not.
        assertTrue(waitFor(() -> server.login(PHONE, "better22") != null));
        assertNull(server.login(PHONE, "secret1"));

        // The login screen opened at the start of the test is used again after the reset.
        type(login, R.id.edit_mobile, PHONE);
        type(login, R.id.edit_password, "better22");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertTrue(AppStart.next() instanceof DeviceConnectActivity);
    }

    /** A reset the server refuses (here: no verified code) keeps the screen open to try again. */
    @Test
    public void refusedResetKeepsTheScreen() {
        server.createAccount(PHONE, "86", "secret1");
        // Starts the reset screen directly with only the number extra, skipping the code step, so
        // the server holds no verified code and refuses the reset.
        ForgetPasswordResetActivity reset = Robolectric.buildActivity(ForgetPasswordResetActivity.class,
                new Intent(app, ForgetPasswordResetActivity.class).putExtra("mobile", PHONE)).setup().get();
        type(reset, R.id.edit_password, "better22");
        type(reset, R.id.edit_repassword, "better22");
        reset.findViewById(R.id.btn_confirm).performClick();
        // This refusal is shown as a toast, not a popup, and the screen is not finishing.
        assertTrue(waitFor(() -> reset.getString(R.string.KeyChangePasswordFailed).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(reset.isFinishing());
    }

    @Test
    public void unknownAccountGetsNoCaptcha() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.text_msg_3).performClick();
        ForgetPasswordActivity forget = (ForgetPasswordActivity) AppStart.next();
        // A three-digit number leaves the send button off; the full number is sent, is refused
        // with 41004 since no account has it, and no captcha is issued.
        type(forget, R.id.edit_mobile, "123");
        assertFalse(forget.findViewById(R.id.btn_send).isEnabled());
        type(forget, R.id.edit_mobile, PHONE);
        forget.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> forget.getString(R.string.KeyHTTPResponseCode_41004).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(server.lastCaptcha(PHONE));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    // ---- change password, log out, expired session ----

    @Test
    public void passwordChangedFromSettings() {
        // signIn stores the login directly and reachMain then brings up the main screen.
        signIn();
        SettingActivity setting = openSettings(reachMain());
        setting.findViewById(R.id.layout_changepass).performClick();
        // Settings asks for a result, so its intent is taken from the settings shadow and started
        // through AppStart; the result is handed back by hand below.
        Intent sent = shadowOf(setting).getNextStartedActivityForResult().intent;
        ChangePasswordActivity change = (ChangePasswordActivity) AppStart.start(sent);
        type(change, R.id.edit_password, "better22");
        // "better2" differs from "better22", so confirm stays off until the repeat matches.
        type(change, R.id.edit_repassword, "better2");
        assertFalse(change.findViewById(R.id.btn_confirm).isEnabled());
        type(change, R.id.edit_repassword, "better22");
        change.findViewById(R.id.btn_confirm).performClick();
        assertTrue(waitFor(change::isFinishing));
        // The change screen's result code is passed to settings under CHANGEPASSWORD_REQUEST;
        // settings then shows the success text, searched among all texts of its views.
        shadowOf(setting).callOnActivityResult(SettingActivity.CHANGEPASSWORD_REQUEST, shadowOf(change).getResultCode(), null);
        idle();
        assertTrue(AppStart.texts(setting).contains(setting.getString(R.string.KeyChangePasswordSuc)));
        assertNotNull(server.login(MAIL, "better22"));
        assertNull(server.login(MAIL, "secret1"));
    }

    @Test
    public void logOutEndsSessionAndShowsStart() {
        String userId = signIn();
        MainActivity main = reachMain();
        SettingActivity setting = openSettings(main);
        setting.findViewById(R.id.layout_logout).performClick();
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertTrue(AppStart.next() instanceof IndexActivity);
        // Logging out finishes main, removes every server token for the user and leaves an empty
        // token on the phone.
        assertTrue(main.isFinishing());
        assertTrue(server.state(userId).getJSONArray("tokens").isEmpty());
        assertFalse(LocalConstant.getInstance(app).hasUserLogin());
        assertEquals("", LocalConstant.getInstance(app).getToken());
    }

    @Test
    public void expiredSessionReturnsToStart() {
        String userId = signIn();
        // Sessions are expired before main comes up, so main's first request meets the
        // token-expired tip.
        server.expireSessions(userId);
        MainActivity main = reachMain();
        assertTrue(waitFor(() -> main.getString(R.string.KeyUserTokenExpired).equals(popupText())));
        // layout_charge_ok is the confirm button of the tip popup; tapping it leads to the start
        // screen and resets the user id to "0".
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_charge_ok).performClick();
        assertTrue(AppStart.next() instanceof IndexActivity);
        assertTrue(main.isFinishing());
        assertEquals("0", LocalConstant.getInstance(app).getUserId());
        assertFalse(LocalConstant.getInstance(app).hasUserLogin());
    }

    // ---- helpers ----

    /** An account on the server, logged in on this phone as LoginActivity stores a login. */
    private String signIn() {
        // Stores the same values a login stores: auto-login on, a token from server.login, the
        // user id and the name; no screen is involved.
        String userId = server.createAccount(MAIL, "1", "secret1");
        LocalConstant local = LocalConstant.getInstance(app);
        local.setAutoLogin(true);
        local.setToken(server.login(MAIL, "secret1"));
        local.setUserId(userId);
        local.setUsername(MAIL);
        return userId;
    }

    /** A visitor's start screen, then Log in. */
    private LoginActivity openLogin() {
        // The visitor id first, so the launch shows the visitor start screen with its login
        // button.
        LocalConstant.getInstance(app).setUserId("0");
        AppStart.launch().findViewById(R.id.btn_login).performClick();
        return (LoginActivity) AppStart.next();
    }

    private SettingActivity openSettings(MainActivity main) {
        main.findViewById(R.id.layout_setting).performClick();
        return (SettingActivity) AppStart.next();
    }

    /** In the nation list that the screen opened, clicks the entry with this code and hands the result back. */
    private void pickNation(Activity caller, String code, int requestCode) {
        // The list screen must be the next started activity when this is called.
        NationChooseActivity nations = (NationChooseActivity) AppStart.next();
        ListView list = nations.findViewById(R.id.nation_list);
        int position = 0;
        // Scans for the entry whose code matches; the loop has no other stop, so the code must be
        // in the list.
        while (!code.equals(((NationSortModel) list.getAdapter().getItem(position)).getCode())) {
            position++;
        }
        // No row view is passed, and the position is also passed as the row id.
        list.performItemClick(null, position, position);
        idle();
        assertTrue(nations.isFinishing());
        // The finished list's result code and intent are passed to the caller by hand under the
        // given request code, then the looper is drained so the caller applies them.
        shadowOf(caller).callOnActivityResult(requestCode, shadowOf(nations).getResultCode(), shadowOf(nations).getResultIntent());
        idle();
    }

    private static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        // Focus first, so focus listeners run as for a user typing, then idle so the work posted
        // by text watchers runs.
        field.requestFocus();
        field.setText(text);
        idle();
    }

    /** The message of the tip popup shown last, or null. */
    private String popupText() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // A dismissed popup counts as no message, so a tip that was shown and closed is not read
        // as current.
        if (popup == null || !popup.isShowing()) {
            return null;
        }
        View text = popup.getContentView().findViewById(R.id.tv_title_charge);
        // Also null when the latest popup has no tv_title_charge view.
        return text == null ? null : ((TextView) text).getText().toString();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean waitFor(BooleanSupplier condition) {
        // The limit is 10000, twenty times the 500 used in shortPasswordIsNotSent; the result
        // tells whether the condition came true in time.
        return waitFor(condition, 10000);
    }

}
