package com.cyvelin.smartegg;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.aicotech.aicoupdate.R;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Device;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.BrandListActivity;
import com.cyvelin.smartegg.ui.DeviceConnectActivity;
import com.cyvelin.smartegg.ui.DeviceListActivity;
import com.cyvelin.smartegg.ui.DisscusionActivity;
import com.cyvelin.smartegg.ui.HelpActivity;
import com.cyvelin.smartegg.ui.IftttLoginActivity;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.ui.ModelListActivity;
import com.cyvelin.smartegg.ui.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and the screens opened from it, each started from the intent its caller sends. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** J1 → main screen: launcher, then the connect screen, then MainActivity with its four tabs. */
    @Test
    public void storedVisitorReachesMainScreenWithFourTabs() throws Exception {
        MainActivity main = mainScreen("0");

        TabWidget tabs = main.findViewById(android.R.id.tabs);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            labels.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.text)).getText().toString());
        }
        assertEquals(Arrays.asList("Remote", "Scene", "Timer", "Automation"), labels);
    }

    /** The "+" of the Remote tab opens the category list, a category the brand list, then the model list. */
    @Test
    public void addRemoteOpensCategoryBrandAndModelLists() throws Exception {
        DeviceDBHelp.gethelp(RuntimeEnvironment.getApplication()).addDevice(new Device(1L, "电视", "TV", "tv", 1, 1, 0L));
        MainActivity main = mainScreen("0");

        Activity devices = click(main.findViewById(R.id.layout_add));
        assertTrue(devices instanceof DeviceListActivity);
        GridView grid = devices.findViewById(R.id.device_list);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Activity brands = AppStart.next();
        assertTrue(brands instanceof BrandListActivity);
        assertEquals(1L, RunConstant.category_id);

        // BrandListActivity sends this once the cloud names the brand's models (tags).
        Activity models = AppStart.start(new Intent(brands, ModelListActivity.class)
                .putStringArrayListExtra("tagsData", new ArrayList<>(Arrays.asList("KDL-32", "UA55"))));
        assertTrue(AppStart.texts(models).containsAll(Arrays.asList("KDL-32", "UA55")));
    }

    /** Settings from the menu entry, and the help, discussion and IFTTT screens it starts. */
    @Test
    public void settingsOpensHelpDiscussionAndIfttt() throws Exception {
        LocalConstant local = LocalConstant.getInstance(RuntimeEnvironment.getApplication());
        local.setAutoLogin(true);
        local.setToken("token-1");
        local.setUsername("owner@example.com");
        MainActivity main = mainScreen("12");

        Activity settings = click(main.findViewById(R.id.layout_setting));
        assertTrue(settings instanceof SettingActivity);
        assertTrue(click(settings.findViewById(R.id.layout_help)) instanceof HelpActivity);
        View discussion = settings.findViewById(R.id.layout_setting_discussion);
        assertEquals(View.VISIBLE, discussion.getVisibility());
        assertTrue(click(discussion) instanceof DisscusionActivity);
        // The IFTTT row shows only for the owner of the connected egg: start the screen as its row does.
        Activity ifttt = AppStart.start(new Intent(settings, IftttLoginActivity.class));
        assertFalse(ifttt.isFinishing());
        assertTrue(AppStart.texts(ifttt).contains("IFTTT"));
    }

    /** Launcher with a stored user, the connect screen it opens, then MainActivity as that screen starts it. */
    private static MainActivity mainScreen(String userId) throws InterruptedException {
        LocalConstant.getInstance(RuntimeEnvironment.getApplication()).setUserId(userId);
        AppStart.launch();
        Activity connect = null;
        for (int i = 0; i < 100 && connect == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            connect = AppStart.next();
        }
        assertTrue(connect instanceof DeviceConnectActivity);
        // Until the egg stand-in lands: the intent DeviceConnectActivity sends on reaching the user's egg.
        MainActivity main = (MainActivity) AppStart.start(new Intent(connect, MainActivity.class));
        assertFalse(main.isFinishing());
        return main;
    }

    /** Clicks a view and starts the activity the click asked for (earlier requests are dropped). */
    private static Activity click(View view) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the screens asked for before the click (permission requests...)
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return AppStart.next();
    }
}
