/*
 * Checks the app's proximity automations end to end through its screens. Each test first calls
 * registeredUserWithScene, which fills the shared userId, token, tvId and sceneId by creating the
 * account, remote and scene on the server with direct posts, then stores the login. automationTab
 * then starts the app and waits for its sync. Screens are reached by clicking views and taking the
 * next started activity from AppStart.next. Outcomes are read from the server's per-user state,
 * the local BeaconDbHelp rows, BeaconManager and the egg's list of run scenes.
 */
package com.cyvelin.smartegg;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.aicotech.aicoupdate.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvelin.smartegg.beacon.BeaconManager;
import com.cyvelin.smartegg.database.Beacon;
import com.cyvelin.smartegg.dbhelp.BeaconDbHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.view.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Proximity automations of a registered user whose account holds a TV remote (1001 of the
 * server's catalogue) and a scene that presses its power key; the app syncs them at start.
 */
public class AutomationJobsTest extends JobTest {

    /**
     * Code base id of the TV power key, put into each scene's only item as code_base_id with
     * code_base_type 0.
     */
    private static final String TV_POWER = "100101";

    /**
     * Set by registeredUserWithScene; post sends userId and token on every request, and addScene
     * needs tvId, so that method must run first in each test.
     */
    private String userId, token, tvId, sceneId;

    /** The reading thread of the automations runs on its own; it stops with the test. */
    @After
    public void stopReadingSignal() {
        // The instance is still null if a test failed before the app started its automations.
        if (BeaconManager.instance != null) {
            BeaconManager.instance.stop();
        }
    }

    /** An account with a remote and a scene "Evening" on the server, logged in as LoginActivity stores it. */
    private void registeredUserWithScene() throws Exception {
        userId = server.createAccount("auto@example.com", "86", "secret12");
        token = server.login("auto@example.com", "secret12");
        // Posted after login, so the form carries a real user_id and token; tvId has to exist
        // before addScene, whose scene item points at it through relation_remoter_id.
        tvId = post("users/add_remoter", "remoter_id=1001&name=TV&icon_color=2").getString("user_remoter_id");
        sceneId = addScene("Evening");
        // With auto-login on and these values stored, the app that reachMain starts uses this
        // account for its sync.
        LocalConstant local = LocalConstant.getInstance(app);
        local.setUserId(userId);
        local.setToken(token);
        local.setUsername("auto@example.com");
        local.setAutoLogin(true);
    }

    private String addScene(String name) throws Exception {
        // One scene item: the power key of tvId, 1 as gap_time, order 0. Names go into the body
        // unencoded, so they are kept to single plain words.
        return post("users/add_scene", "name=" + name + "&icon=icon_scene_5.png&color=2.0&scene_items=[{\"code_base_id\":\""
                + TV_POWER + "\",\"code_base_type\":\"0\",\"relation_remoter_id\":\"" + tvId
                + "\",\"gap_time\":\"1\",\"order\":\"0\"}]").getString("user_scene_id");
    }

    /** An automation of the user's other phone for this egg. */
    private String addAutomation(String scene, int distance, String start, String end, int gap, int sensitivity) throws Exception {
        // sn is the egg's serial, which ties the automation to this egg; the reply's
        // user_beacon_id is what the app's local row is looked up by.
        return post("users/add_beacon", "sn=" + egg.getSerial() + "&user_scene_id=" + scene + "&distance=" + distance
                + "&start_at=" + start + "&end_at=" + end + "&gap=" + gap + "&sensitivity=" + sensitivity).getString("user_beacon_id");
    }

    /** Starts the app, waits until it has synced the scene and the given automations, and opens the Automation tab. */
    private MainActivity automationTab(String... automations) throws Exception {
        MainActivity main = reachMain();
        // With no ids given, allMatch over an empty stream is true, so only the scene is awaited.
        // Tab 3 is the Automation tab, and idling the main looper lets its list lay out before
        // rows are read.
        assertTrue(waitFor(() -> ScenceDBHelp.getHelp(app).getSceneWithSceneID(sceneId) != null
                && Arrays.stream(automations).allMatch(id -> BeaconDbHelp.getHelp(app).getBeaconByUserBeaconId(id) != null), 60000));
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A request of the user's other phone, straight to the server stand-in. */
    private JSONObject post(String path, String form) throws Exception {
        // Goes over HttpURLConnection, outside the app's own client, the way the user's other
        // phone would.
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // user_id and token lead every body; the caller's form follows after an ampersand.
            out.write(("user_id=" + userId + "&token=" + token + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes next() return the whole reply as one token; an empty reply
        // would make next() throw NoSuchElementException.
        try (InputStream in = c.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JSON.parseObject(all.next());
        }
    }

    /** One with the app's defaults: middle distance, 08:00-22:00, 4 hours apart, medium sensitivity. */
    private String addAutomation(String scene) throws Exception {
        // Distance 2, gap 240 minutes and sensitivity 2 are what the screen shows as Middle,
        // 4hours and Medium in the first test.
        return addAutomation(scene, 2, "08:00", "22:00", 240, 2);
    }

    /** Lets the app and its reading thread run for about the given real time. */
    private void runFor(long millis) throws InterruptedException {
        // The reading thread runs in real time, so each step advances the app by run(100) and then
        // sleeps 20 ms; the count of steps depends on how long run takes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            run(100);
            Thread.sleep(20);
        }
    }

    private static void clickItem(Activity screen, int list, int position) {
        ListView view = (ListView) screen.findViewById(list);
        // getChildAt counts only laid-out rows, so the position must be a visible row or the click
        // gets a null view.
        view.performItemClick(view.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a picker row of the automation screen, picks with the given action, and returns the result. */
    private static void pick(Activity automation, int row, Consumer<Activity> choose) {
        automation.findViewById(row).performClick();
        // The row click starts the picker; it is taken as the next started activity, and
        // returnResult hands its result back to the automation screen.
        Activity picker = AppStart.next();
        choose.accept(picker);
        returnResult(automation, picker);
    }

    private static View row(MainActivity main, int part) {
        // First row of the automation list; part is a view id inside that row.
        return ((ListView) main.findViewById(R.id.scene_list)).getChildAt(0).findViewById(part);
    }

    /** What the automation screen shows: distance, sensitivity, interval, time window. */
    private static List<String> settings(Activity screen) {
        // Order fixed as distance, sensitivity, interval, window, matching the asserted lists.
        return Arrays.stream(new int[]{R.id.text_dis, R.id.text_sense, R.id.text_time, R.id.text_circle})
                .mapToObj(id -> ((TextView) screen.findViewById(id)).getText().toString()).collect(Collectors.toList());
    }

    /** A window of whole hours starting {@code fromNow} hours after the current hour, two hours long. */
    private static String[] window(int fromNow) {
        // Hours wrap mod 24: at 23h, window(3) starts at 02:00 and ends 04:00. Being two hours
        // long, window(0) always covers now, and window(3) never does.
        int start = (LocalTime.now().getHour() + fromNow) % 24;
        return new String[]{String.format("%02d:00", start), String.format("%02d:00", (start + 2) % 24)};
    }

    /** The "scene ran" notifications shown (the egg's own ongoing notification aside). */
    private List<Notification> sceneRanNotifications() {
        // Filtering by channel id leaves out the egg's ongoing notification.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .filter(n -> "aico_notification_channel".equals(n.getChannelId())).collect(Collectors.toList());
    }

    // ---- create an automation ----

    @Test
    public void createAutomationForSceneWithDistanceWindowSensitivityAndInterval() throws Exception {
        registeredUserWithScene();
        MainActivity main = automationTab();
        main.findViewById(R.id.layout_add).performClick();
        Activity scenes = AppStart.next();
        // Row 0 is the only scene, Evening.
        clickItem(scenes, R.id.lv_beacon_scene, 0);
        Activity automation = AppStart.next();
        assertEquals(Arrays.asList("Middle", "Medium", "4hours", "08:00~22:00"), settings(automation));
        // text_1 is Near, saved as distance "1".
        pick(automation, R.id.layout_distance, p -> {
            p.findViewById(R.id.text_1).performClick();
            p.findViewById(R.id.layout_save).performClick();
        });
        // Choice 0 is High, saved as sensitivity "3".
        pick(automation, R.id.layout_sense, p -> clickItem(p, R.id.lv_choices, 0));
        // Choice 1 is 30min, saved as gap "30".
        pick(automation, R.id.layout_time, p -> clickItem(p, R.id.lv_choices, 1));
        pick(automation, R.id.layout_circle, p -> {
            p.findViewById(R.id.layout_start_setting).performClick();
            ((WheelView) p.findViewById(R.id.beacon_time_start)).setCurrentItem(7);
            p.findViewById(R.id.layout_end).performClick();
            ((WheelView) p.findViewById(R.id.endTime)).setCurrentItem(23);
            p.findViewById(R.id.layout_save).performClick();
        });
        assertEquals(Arrays.asList("Near", "High", "30min", "07:00~23:00"), settings(automation));
        automation.findViewById(R.id.layout_save).performClick();
        // Saving talks to the egg and the server asynchronously, so the test waits up to 60 s for
        // the screen to close.
        assertTrue(waitFor(automation::isFinishing, 60000));

        // The user has just this one automation, so the first value is the new one.
        JSONObject saved = (JSONObject) server.state(userId).getJSONObject("beacons").values().iterator().next();
        assertEquals(Arrays.asList(egg.getSerial(), sceneId, "1", "07:00", "23:00", "30", "3"), Arrays.asList(saved.getString("product_sn"),
                saved.getString("user_scene_id"), saved.getString("distance"), saved.getString("start_at"), saved.getString("end_at"),
                saved.getString("gap"), saved.getString("sensitivity")));
        Beacon stored = BeaconDbHelp.getHelp(app).getBeaconByUserBeaconId(saved.getString("id"));
        // A newly created automation is stored switched on, with the egg's serial kept as imei.
        assertTrue(stored.getRun_status());
        assertEquals(egg.getSerial(), stored.getImei());
        assertTrue(BeaconManager.getInstance().containScene(sceneId));
        // Saving closes the scene list as well as the automation screen.
        assertTrue(scenes.isFinishing());
        assertTrue(AppStart.texts(main).contains("Evening"));
    }

    @Test
    public void threeAutomationsOfAnEggReachTheLimit() throws Exception {
        registeredUserWithScene();
        // Three automations, all synced before the tab opens.
        MainActivity main = automationTab(addAutomation(sceneId),
                addAutomation(addScene("Morning")), addAutomation(addScene("Night")));
        main.findViewById(R.id.layout_add).performClick();
        assertEquals(main.getString(R.string.KeyIbeaconCountsReachLimits), ((TextView) popup().findViewById(R.id.content)).getText().toString());
        // At the limit a popup shows and no screen is started.
        assertNull(AppStart.next());
    }

    /** The app knows of two; the user's other phone adds the third meanwhile, and the server refuses a fourth. */
    @Test
    public void serverRefusesAFourthAutomation() throws Exception {
        registeredUserWithScene();
        MainActivity main = automationTab(addAutomation(sceneId),
                addAutomation(addScene("Morning")));
        main.findViewById(R.id.btn_add).performClick();
        Activity scenes = AppStart.next();
        // The third is added after the scene list opened, so the app still counts two and only the
        // server's reply can refuse.
        addAutomation(addScene("Night"));
        clickItem(scenes, R.id.lv_beacon_scene, 1);
        Activity automation = AppStart.next();
        automation.findViewById(R.id.layout_save).performClick();
        // The refusal shows as a toast carrying the limit text, while the screen stays open and
        // the local table keeps two rows.
        assertTrue(waitFor(() -> main.getString(R.string.KeyIbeaconCountsReachLimits).equals(ShadowToast.getTextOfLatestToast()), 60000));
        assertFalse(automation.isFinishing());
        assertEquals(3, server.state(userId).getJSONObject("beacons").size());
        assertEquals(2, BeaconDbHelp.getHelp(app).getAll().size());
    }

    @Test
    public void automationIsNotSavedWhileTheEggIsAway() throws Exception {
        registeredUserWithScene();
        MainActivity main = automationTab();
        main.findViewById(R.id.layout_add).performClick();
        Activity scenes = AppStart.next();
        clickItem(scenes, R.id.lv_beacon_scene, 0);
        Activity automation = AppStart.next();
        egg.powerOff();
        // Real time lets the reading thread notice that the egg is gone before saving is tried.
        runFor(1000);
        automation.findViewById(R.id.layout_save).performClick();
        run(2000);
        assertEquals(automation.getString(R.string.Key_BLE_Disconnected), ShadowToast.getTextOfLatestToast());
        assertTrue(server.state(userId).getJSONObject("beacons").isEmpty());
        assertTrue(BeaconDbHelp.getHelp(app).getAll().isEmpty());
    }

    // ---- edit an automation ----

    @Test
    public void editAutomationThroughItsMenu() throws Exception {
        registeredUserWithScene();
        // Starts at Near, High, 30 minutes, 07:00~23:00, which the edit screen must show.
        String id = addAutomation(sceneId, 1, "07:00", "23:00", 30, 3);
        MainActivity main = automationTab(id);
        row(main, R.id.menu).performClick();
        popup().findViewById(R.id.menu_edit).performClick();
        Activity automation = AppStart.next();
        assertEquals(Arrays.asList("Near", "High", "30min", "07:00~23:00"), settings(automation));
        // btn_complete puts every setting back to the defaults, as the next assertion shows.
        automation.findViewById(R.id.btn_complete).performClick();
        assertEquals(Arrays.asList("Middle", "Medium", "4hours", "08:00~22:00"), settings(automation));
        pick(automation, R.id.layout_distance, p -> {
            // text_3 is distance "3"; choice 2 of the intervals is gap "60".
            p.findViewById(R.id.text_3).performClick();
            p.findViewById(R.id.layout_save).performClick();
        });
        pick(automation, R.id.layout_time, p -> clickItem(p, R.id.lv_choices, 2));
        pick(automation, R.id.layout_circle, p -> {
            // Turning on all day is saved as start and end both "22:00".
            p.findViewById(R.id.swb_all_day).performClick();
            p.findViewById(R.id.layout_save).performClick();
        });
        automation.findViewById(R.id.layout_save).performClick();
        assertTrue(waitFor(automation::isFinishing, 60000));

        JSONObject saved = server.state(userId).getJSONObject("beacons").getJSONObject(id);
        // Sensitivity "2" comes from the reset to defaults, as no picker changed it.
        assertEquals(Arrays.asList("3", "22:00", "22:00", "60", "2"), Arrays.asList(saved.getString("distance"),
                saved.getString("start_at"), saved.getString("end_at"), saved.getString("gap"), saved.getString("sensitivity")));
        Beacon stored = BeaconDbHelp.getHelp(app).getBeaconByUserBeaconId(id);
        assertEquals(Arrays.asList(3, 60, "22:00"), Arrays.asList(stored.getDistance_mode(), stored.getCdtime_mode(), stored.getStart_time()));
        assertTrue(stored.getRun_status());
        assertTrue(BeaconManager.getInstance().containScene(sceneId));
    }

    // ---- switch an automation on and let it fire ----

    @Test
    public void automationOnRunsSceneWhenTheEggComesNearInsideItsWindow() throws Exception {
        registeredUserWithScene();
        String[] now = window(0);
        String id = addAutomation(sceneId, 1, now[0], now[1], 10, 3);
        // At -90 the egg counts as far, so nothing may run yet.
        egg.setRssi(-90);
        MainActivity main = automationTab(id);
        // Automations synced from the server come in switched off; one click on the row turns this
        // one on.
        row(main, R.id.layout_content).performClick();
        assertTrue(BeaconDbHelp.getHelp(app).getBeaconByUserBeaconId(id).getRun_status());
        runFor(3000);
        assertTrue(egg.getScenesRun().isEmpty());

        egg.setRssi(-50);
        assertTrue(waitFor(() -> !egg.getScenesRun().isEmpty(), 60000));
        // The egg records the scene's run_scene_id slot, not the server's scene id.
        int slot = ScenceDBHelp.getHelp(app).getSceneWithSceneID(sceneId).getRun_scene_id().intValue();
        assertEquals(Arrays.asList(slot), egg.getScenesRun());
        Notification shown = sceneRanNotifications().get(0);
        assertEquals("Evening", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Scene Evening is running.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the interval holds it back while the egg stays near
        runFor(3000);
        assertEquals(Arrays.asList(slot), egg.getScenesRun());
    }

    @Test
    public void automationSwitchedOffOrOutsideItsWindowRunsNothing() throws Exception {
        registeredUserWithScene();
        // window(0) covers now; window(3) starts three hours later and so excludes now.
        String[] now = window(0), later = window(3);
        String off = addAutomation(sceneId, 2, now[0], now[1], 10, 3);
        String elsewhen = addAutomation(addScene("Morning"), 2, later[0], later[1], 10, 3);
        egg.setRssi(-90);
        MainActivity main = automationTab(off, elsewhen);
        View first = row(main, R.id.layout_content);
        first.performClick();
        // Two clicks switch it on and then off again.
        first.performClick();
        ((ListView) main.findViewById(R.id.scene_list)).getChildAt(1).findViewById(R.id.layout_content).performClick();
        assertFalse(BeaconDbHelp.getHelp(app).getBeaconByUserBeaconId(off).getRun_status());
        assertTrue(BeaconDbHelp.getHelp(app).getBeaconByUserBeaconId(elsewhen).getRun_status());
        egg.setRssi(-50);
        // A strong signal for 4 s would be enough to fire an active automation here, yet nothing
        // may run.
        runFor(4000);
        assertTrue(egg.getScenesRun().isEmpty());
        assertTrue(sceneRanNotifications().isEmpty());
    }
}
