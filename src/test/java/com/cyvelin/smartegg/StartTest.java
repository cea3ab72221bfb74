package com.cyvelin.smartegg;

import android.app.Activity;
import android.view.View;

import com.aicotech.aicoupdate.R;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: the launcher screen as the start command reaches it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void storedVisitorSeesRegisterLoginAndNoAccount() {
        LocalConstant.getInstance(RuntimeEnvironment.getApplication()).setUserId("0");

        Activity screen = AppStart.launch();

        assertTrue(screen instanceof IndexActivity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_register).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_noacount).getVisibility());
    }
}
