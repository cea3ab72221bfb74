package com.cyvelin.smartegg;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.aicotech.aicoupdate.R;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.BrandListActivity;
import com.cyvelin.smartegg.ui.DeviceListActivity;
import com.cyvelin.smartegg.ui.DisscusionActivity;
import com.cyvelin.smartegg.ui.HelpActivity;
import com.cyvelin.smartegg.ui.IftttLoginActivity;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.ui.ModelListActivity;
import com.cyvelin.smartegg.ui.SettingActivity;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and the screens opened from it, each reached through the views that open it. */
public class ScreensTest extends JobTest {

    /** A stored visitor reaches MainActivity, which shows its four tabs. */
    @Test
    public void storedVisitorReachesMainScreenWithFourTabs() {
        MainActivity main = visitorReachesMain();

        // Robolectric's TabHost shadow keeps the tab specs (not the TabWidget): read each tab's indicator view.
        TabHost host = main.findViewById(android.R.id.tabhost);
        List<String> labels = new ArrayList<>();
        for (String tag : new String[] {"tag1", "tag2", "tag3", "tag4"}) {
            View indicator = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(host).getSpecByTag(tag))).getIndicatorAsView();
            labels.add(((TextView) indicator.findViewById(R.id.text)).getText().toString());
        }
        assertEquals(Arrays.asList("Remote", "Scene", "Timer", "Automation"), labels);
    }

    /** A visitor's "+" on the Remote tab opens the categories, a category its brands, a brand its models. */
    @Test
    public void visitorAddRemoteOpensCategoryBrandAndModelLists() {
        MainActivity main = visitorReachesMain();

        Activity devices = click(main.findViewById(R.id.layout_add));
        assertTrue(devices instanceof DeviceListActivity);
        Activity brands = clickItem(devices.findViewById(R.id.device_list), "TV");
        assertTrue(brands instanceof BrandListActivity);
        Activity models = clickItem(brands.findViewById(R.id.brand_list), "Norvik");
        assertTrue(models instanceof ModelListActivity);
        assertTrue(waitFor(() -> ((AdapterView<?>) models.findViewById(R.id.brand_list)).getCount() > 0, 60000));
    }

    /** Settings from the menu entry, and its help, discussion and IFTTT screens. */
    @Test
    public void settingsOpensHelpDiscussionAndIfttt() {
        String userId = server.createAccount("owner@example.com", "1", "secret1");
        LocalConstant local = LocalConstant.getInstance(app);
        local.setAutoLogin(true);
        local.setToken(server.login("owner@example.com", "secret1"));
        local.setUserId(userId);
        local.setUsername("owner@example.com");
        MainActivity main = reachMain();

        Activity settings = click(main.findViewById(R.id.layout_setting));
        assertTrue(settings instanceof SettingActivity);
        assertTrue(click(settings.findViewById(R.id.layout_help)) instanceof HelpActivity);
        assertTrue(click(settings.findViewById(R.id.layout_setting_discussion)) instanceof DisscusionActivity);
        // The IFTTT row shows for the owner of the connected egg; switching it on the first time offers IFTTT.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_ifttt).getVisibility());
        settings.findViewById(R.id.swb_ifttt).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue(click(menu.findViewById(R.id.menu_c)) instanceof IftttLoginActivity);
    }

    /** A stored visitor's start screen, "Try without an account", then the screens the app opens until MainActivity. */
    private MainActivity visitorReachesMain() {
        LocalConstant.getInstance(app).setUserId("0");
        AppStart.launch().findViewById(R.id.btn_noacount).performClick();
        Activity screen = AppStart.next();
        for (int step = 0; step < 6 && !(screen instanceof MainActivity); step++) {
            run(5000);
            Activity next = AppStart.next();
            screen = next != null ? next : screen;
        }
        assertTrue(screen instanceof MainActivity);
        run(2000);
        return (MainActivity) screen;
    }

    /** Clicks a view and starts the activity the click asked for (earlier requests are dropped). */
    private Activity click(View view) {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the screens asked for before the click
        }
        view.performClick();
        run(1000);
        return AppStart.next();
    }

    /** Clicks the list item that shows the label and starts the activity the click asked for. */
    private Activity clickItem(AdapterView<?> list, String label) {
        // the list comes from the cloud
        assertTrue(waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty(), 60000));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            ArrayList<View> found = new ArrayList<>();
            item.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.performItemClick(item, i, list.getAdapter().getItemId(i));
                assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 60000));
                return AppStart.next();
            }
        }
        throw new AssertionError(label + " not listed");
    }
}
