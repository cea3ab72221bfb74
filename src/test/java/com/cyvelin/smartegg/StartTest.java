/*
 * Robolectric tests that store a user record in LocalConstant, start the app through
 * AppStart.launch and check what the start screen shows and whether AppStart.next reports a
 * following screen. Each test writes the stored state before launching, so the screen starts with
 * that state. The account server, the application and the run step are inherited from JobTest.
 */
package com.cyvelin.smartegg;

import android.app.Activity;
import android.view.View;

import com.aicotech.aicoupdate.R;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.DeviceConnectActivity;
import com.cyvelin.smartegg.ui.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The launcher screen as the start command reaches it, and where it routes a stored user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends JobTest {

    @Test
    public void storedVisitorSeesRegisterLoginAndNoAccount() {
        // A stored user id of "0" with no token or auto-login flag is the case this test treats as
        // a visitor.
        LocalConstant.getInstance(RuntimeEnvironment.getApplication()).setUserId("0");

        Activity screen = AppStart.launch();

        assertTrue(screen instanceof IndexActivity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_register).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_noacount).getVisibility());
    }

    @Test
    public void storedLoginGoesStraightToConnect() throws InterruptedException {
        // The account is created and logged in on the test server, so the stored token is one the
        // server issued for this user.
        String userId = server.createAccount("ann@mail.example", "1", "secret1");
        String token = server.login("ann@mail.example", "secret1");
        LocalConstant local = LocalConstant.getInstance(app);
        // Auto-login, token, id, name and nation together make the full stored login, and the
        // asserts below expect id, token and nation to reach RunConstant.
        local.setAutoLogin(true);
        local.setToken(token);
        local.setUserId(userId);
        local.setUsername("ann@mail.example");
        local.setNation("1");

        Activity screen = AppStart.launch();
        Activity next = null;
        // The test polls for the next screen: up to 100 rounds of a 20 ms sleep plus run(50),
        // stopping at the first round where AppStart.next is not null.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            run(50);
            next = AppStart.next();
        }

        assertTrue(next instanceof DeviceConnectActivity);
        // The start screen is expected to finish itself once it hands over to the connect screen.
        assertTrue(screen.isFinishing());
        assertEquals(userId, RunConstant.user_id);
        assertEquals(token, RunConstant.token);
        assertEquals("1", RunConstant.nation_code);
    }

    @Test
    public void loggedOutUserGetsNoNoAccountEntryAndStays() throws InterruptedException {
        LocalConstant local = LocalConstant.getInstance(app);
        local.setUserId("1001");
        local.setUsername("ann@mail.example");
        // logoutUser is applied on top of a stored id and name, so this covers a user who once had
        // an account.
        local.logoutUser();

        Activity screen = AppStart.launch();
        // The test waits a fixed time instead of polling because it checks that nothing happens;
        // assertNull then shows no next screen appeared in that time.
        Thread.sleep(200);
        run(500);

        assertEquals(View.GONE, screen.findViewById(R.id.btn_noacount).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_login).getVisibility());
        assertNull(AppStart.next());
    }
}
