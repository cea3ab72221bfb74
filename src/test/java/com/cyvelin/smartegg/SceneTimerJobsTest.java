package com.cyvelin.smartegg;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.aicotech.aicoupdate.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.database.Timer;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.AddSceneActivity;
import com.cyvelin.smartegg.ui.AddTimerActivity;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.view.SceneKeyView;
import com.cyvelin.smartegg.view.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scenes and timers of a registered user whose account holds two remotes (TV 1001 and
 * set-top box 1101 of the server's catalogue); the app syncs them at start.
 */
public class SceneTimerJobsTest extends JobTest {

    /**
     * Catalogue key ids: power of the TV remote 1001, and power and a third key of the box remote
     * 1101.
     */
    private static final String TV_POWER = "100101", BOX_POWER = "110101", BOX_KEY3 = "110103";

    /**
     * tvId and boxId are the server's user_remoter_id values, which scene items, timers and
     * eggCode refer to.
     */
    private String userId, token, tvId, boxId;

    /** An account with two remotes on the server, logged in as LoginActivity stores it. */
    private void registeredUserWithRemotes() throws Exception {
        userId = server.createAccount("scenes@example.com", "86", "secret12");
        token = server.login("scenes@example.com", "secret12");
        // The remotes are added before the app starts, so they arrive through the start sync and
        // not through the app's own add flow.
        tvId = post("users/add_remoter", "remoter_id=1001&name=TV&icon_color=2").getString("user_remoter_id");
        boxId = post("users/add_remoter", "remoter_id=1101&name=Box&icon_color=4").getString("user_remoter_id");
        LocalConstant local = LocalConstant.getInstance(app);
        local.setUserId(userId);
        local.setToken(token);
        local.setUsername("scenes@example.com");
        local.setAutoLogin(true);
    }

    private MainActivity startWithRemotes() throws Exception {
        registeredUserWithRemotes();
        MainActivity main = reachMain();
        // Both remotes must be in the phone's database before any screen offers them.
        assertTrue(waitFor(() -> RemoterDBHelp.getHelp(app).getRemoterList(userId).size() == 2, 60000));
        return main;
    }

    /** A request of the user's other phone, straight to the server stand-in. */
    private JSONObject post(String path, String form) throws Exception {
        // Sends as the test user with the session taken at registration.
        return post(userId, token, path, form);
    }

    /**
     * Takes the user and session explicitly, so a second account can post too, as the timer tests
     * do to fill the egg's slots.
     */
    private JSONObject post(String user, String session, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("user_id=" + user + "&token=" + session + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        // Closes the stream and scanner after reading, and the "\A" delimiter reads the whole body
        // as one token.
        try (InputStream in = c.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JSON.parseObject(all.next());
        }
    }

    private String addSceneOnServer(String name, String... items) throws Exception {
        // The items are joined into a JSON array inside the form value, and the reply's
        // user_scene_id is the id the app stores the scene under.
        return post("users/add_scene", "name=" + name + "&icon=icon_scene_5.png&color=2.0&scene_items=["
                + String.join(",", items) + "]").getString("user_scene_id");
    }

    private static String item(String remote, String code, int gap, int order) {
        // Every field is sent as a string, gap_time in seconds; code_base_type "0" is used for all
        // items here.
        return "{\"code_base_id\":\"" + code + "\",\"code_base_type\":\"0\",\"relation_remoter_id\":\"" + remote
                + "\",\"gap_time\":\"" + gap + "\",\"order\":\"" + order + "\"}";
    }

    private String timerForm(String relationType, String relationId, String remote) {
        // exec_day is the last field and left empty, so a caller can append day numbers directly,
        // as one test appends "1".
        return "sn=" + egg.getSerial() + "&name=Timer&loop_type=1&relation_type=" + relationType + "&relation_id=" + relationId
                + "&user_remoter_id=" + remote + "&color=1.0&exec_time=22:30&exec_day=";
    }

    /** Taps a tab (Robolectric's TabHost keeps the tabs outside the TabWidget: setCurrentTab is the tap). */
    private static void clickTab(MainActivity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // Runs the queued main-thread work, so the new tab's content is laid out before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickItem(ListView list, int position) {
        // Uses the row's laid-out child as the clicked view, so the position must be on screen.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(MainActivity main, int list, int part) {
        // Returns a view inside the first row only, so these tests each work on a single scene or
        // timer row.
        return ((ListView) main.findViewById(list)).getChildAt(0).findViewById(part);
    }

    /** Opens a remote's key grid in the add-scene list and taps its key at index. */
    private void tapKey(AddSceneActivity screen, int remote, int key) throws Exception {
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.remoter_list);
        // Clicking a group at its flat position expands its key grid.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(remote)), remote);
        run(200);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every grid child gets the click, so this relies on only one group's grid being open
            // at a time.
            if (list.getChildAt(i) instanceof GridView) {
                GridView grid = (GridView) list.getChildAt(i);
                grid.performItemClick(grid.getChildAt(key), key, key);
            }
        }
        // the key flies to the scene line as a circle, hidden once the key has landed there
        assertTrue(waitFor(() -> screen.findViewById(R.id.circle_animation).getVisibility() == View.GONE, 60000));
        run(200);
    }

    /** Two fingers on the first two keys of the scene line, spread apart by dx pixels. */
    private static void pinch(SceneKeyView line, int dx) {
        // The two points are the centres of the first two keys on the line, found through the
        // view's radius and its time-to-length scale.
        int r = line.getRadius();
        int y = line.getMeasuredHeight() * 30 / 200 + r;
        int x0 = 2 * r, x1 = 4 * r + line.timeToLength(1);
        // Pointer index 1 in the action bits marks the second finger for the pointer down and up
        // actions.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(line, MotionEvent.ACTION_DOWN, x0, y);
        touch(line, MotionEvent.ACTION_POINTER_DOWN | second, x0, y, x1, y);
        touch(line, MotionEvent.ACTION_MOVE, x0, y, x1 + dx, y);
        touch(line, MotionEvent.ACTION_POINTER_UP | second, x0, y, x1 + dx, y);
        // The fingers lift in reverse order, second before first, the way a real pinch ends.
        touch(line, MotionEvent.ACTION_UP, x0, y);
    }

    private static void touch(View view, int action, int... xy) {
        // xy holds x, y pairs, one pair per pointer, with pointer ids 0, 1 and so on in that
        // order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times are zero and there is no button, edge or source state; only the action and pointer
        // coordinates matter to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The id under which the app stored a key's IR code on the egg, as the egg's 2 bytes LE. */
    private String eggCode(String codeId, String userRemoterId) {
        // Looks up the code the app stored for this key and remote and checks that the egg really
        // holds that code id.
        int id = CodeDBHelp.gethelp(app).getByCodeIDAndUserRemoterID(Long.parseLong(codeId), Long.parseLong(userRemoterId)).getEgg_code_id();
        assertTrue(egg.getCodes().containsKey(id));
        // Low byte first: an id of 0x0102 becomes "0201".
        return String.format("%02X%02X", id & 0xff, id >> 8);
    }

    // ---- create or edit a scene ----

    @Test
    public void createSceneFromKeysOfTwoRemotesWithDelayIconAndName() throws Exception {
        MainActivity main = startWithRemotes();
        clickTab(main, 1);
        main.findViewById(R.id.btn_add).performClick();
        // The add button on the scenes tab starts the add-scene screen directly.
        AddSceneActivity screen = (AddSceneActivity) AppStart.next();
        tapKey(screen, 0, 0);
        tapKey(screen, 1, 2);
        // The pinch changes the gap between the two keys, and the saved gap_time of the first item
        // afterwards is "9".
        pinch((SceneKeyView) screen.findViewById(R.id.sceneKeyView), 2);
        screen.findViewById(R.id.layout_save).performClick();
        run(300);
        View dialog = popup();
        EditText name = (EditText) dialog.findViewById(R.id.name);
        assertEquals("Spa Room", name.getText().toString());
        // After one tap on the right arrow the name reads "Laundry" and the icon saved is
        // icon_scene_2.png.
        dialog.findViewById(R.id.image_right).performClick();
        run(500);
        assertEquals("Laundry", name.getText().toString());
        name.setText("Movie night");
        dialog.findViewById(R.id.layout_save).performClick();
        // Waits for the egg to receive the scene, which happens only after the server has accepted
        // it.
        assertTrue(waitFor(() -> !egg.getScenes().isEmpty(), 60000));

        JSONObject saved = server.state(userId).getJSONObject("scenes").values().stream().map(o -> (JSONObject) o).findFirst().get();
        assertEquals("Movie night", saved.getString("name"));
        assertEquals("icon_scene_2.png", saved.getString("icon"));
        JSONArray items = saved.getJSONArray("scene_items");
        // Each item names its key, its remote and the gap after it.
        assertEquals(Arrays.asList(TV_POWER, tvId, "9"), Arrays.asList(items.getJSONObject(0).getString("code_base_id"),
                items.getJSONObject(0).getString("relation_remoter_id"), items.getJSONObject(0).getString("gap_time")));
        assertEquals(Arrays.asList(BOX_KEY3, boxId), Arrays.asList(items.getJSONObject(1).getString("code_base_id"),
                items.getJSONObject(1).getString("relation_remoter_id")));
        Scene stored = ScenceDBHelp.getHelp(app).getSceneWithSceneID(saved.getString("id"));
        assertEquals("Movie night", stored.getName());
        // the egg's scene: each key's code id, then its gap in 1/5 s (5 before the first, 9 s before the second)
        assertEquals(eggCode(TV_POWER, tvId) + "0500" + eggCode(BOX_KEY3, boxId) + "2D00", egg.getScenes().get(stored.getRun_scene_id().intValue()));
        // The screen closes after saving, and the new scene's name appears on the main screen.
        assertTrue(screen.isFinishing());
        assertTrue(AppStart.texts(main).contains("Movie night"));
    }

    @Test
    public void editSceneThroughItsMenu() throws Exception {
        registeredUserWithRemotes();
        String sceneId = addSceneOnServer("Evening", item(tvId, TV_POWER, 2, 0));
        MainActivity main = reachMain();
        // The synced scene must be in the phone's database before its menu row exists.
        assertTrue(waitFor(() -> ScenceDBHelp.getHelp(app).getSceneWithSceneID(sceneId) != null, 60000));
        clickTab(main, 1);
        row(main, R.id.scene_list, R.id.menu).performClick();
        popup().findViewById(R.id.menu_edit).performClick();
        AddSceneActivity screen = (AddSceneActivity) AppStart.next();
        // Adds the box's power key as a second key behind the synced TV key.
        tapKey(screen, 1, 0);
        screen.findViewById(R.id.layout_save).performClick();
        // The name dialog starts with the scene's current name.
        assertEquals("Evening", ((EditText) popup().findViewById(R.id.name)).getText().toString());
        popup().findViewById(R.id.layout_save).performClick();
        assertTrue(waitFor(() -> !egg.getScenes().isEmpty(), 60000));

        JSONArray items = server.state(userId).getJSONObject("scenes").getJSONObject(sceneId).getJSONArray("scene_items");
        assertEquals(2, items.size());
        assertEquals(BOX_POWER, items.getJSONObject(1).getString("code_base_id"));
        Scene stored = ScenceDBHelp.getHelp(app).getSceneWithSceneID(sceneId);
        // Item order on the server: the synced TV key first, then the added box key; the local
        // copy holds both too.
        assertEquals(2, JSON.parseArray(stored.getContent()).size());
        // The synced gap of 2 s is stored before the second key as 0x0A = 10 fifths of a second;
        // the gap before the first key is 0500.
        assertEquals(eggCode(TV_POWER, tvId) + "0500" + eggCode(BOX_POWER, boxId) + "0A00", egg.getScenes().get(stored.getRun_scene_id().intValue()));
    }

    @Test
    public void visitorIsAskedToRegisterBeforeAddingASceneOrTimer() {
        MainActivity main = reachMain();
        // Tab 1 is scenes and tab 2 is timers; for a visitor both add buttons show the register
        // prompt, and cancel closes it.
        for (int tab = 1; tab <= 2; tab++) {
            clickTab(main, tab);
            main.findViewById(R.id.btn_add).performClick();
            assertNotNull(popup().findViewById(R.id.layout_confirm_register));
            popup().findViewById(R.id.layout_confirm_cancel).performClick();
        }
        // No screen was started, so the visitor never reaches the add screens.
        assertNull(AppStart.next());
    }

    @Test
    public void twentyScenesOrTimersReachTheLimit() throws Exception {
        registeredUserWithRemotes();
        // Twenty of each are added on the server; the app then refuses to add another scene or
        // timer.
        for (int i = 0; i < 20; i++) {
            addSceneOnServer("Scene" + i, item(tvId, TV_POWER, 1, 0));
            post("users/add_timer", timerForm("0", TV_POWER, tvId));
        }
        MainActivity main = reachMain();
        // Only the timers are awaited, which by order of sync is taken to mean the scenes are also
        // in.
        assertTrue(waitFor(() -> TimerDBHelp.getHelp(app).getTimerList(userId, egg.getSerial()).size() == 20, 60000));
        clickTab(main, 1);
        main.findViewById(R.id.layout_add).performClick();
        assertEquals(main.getString(R.string.KeySceneCountsReachLimits), ((TextView) popup().findViewById(R.id.content)).getText().toString());
        clickTab(main, 2);
        main.findViewById(R.id.layout_add).performClick();
        assertEquals(main.getString(R.string.KeyTimerCountsReachLimits), ((TextView) popup().findViewById(R.id.content)).getText().toString());
        assertNull(AppStart.next());
    }

    @Test
    public void sceneWithoutKeysOrNameIsNotSaved() throws Exception {
        MainActivity main = startWithRemotes();
        clickTab(main, 1);
        main.findViewById(R.id.btn_add).performClick();
        AddSceneActivity screen = (AddSceneActivity) AppStart.next();
        screen.findViewById(R.id.layout_save).performClick();
        // With no key, saving only shows a toast and never opens the name dialog.
        assertEquals(screen.getString(R.string.Key_EditScene_NoKeyAdded), ShadowToast.getTextOfLatestToast());
        assertTrue(popup() == null || popup().findViewById(R.id.name) == null);
        tapKey(screen, 0, 0);
        screen.findViewById(R.id.layout_save).performClick();
        ((EditText) popup().findViewById(R.id.name)).setText("  ");
        popup().findViewById(R.id.layout_save).performClick();
        run(2000);
        assertTrue(server.state(userId).getJSONObject("scenes").isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void expiredSessionStoresNoSceneAndAsksToLogIn() throws Exception {
        MainActivity main = startWithRemotes();
        clickTab(main, 1);
        main.findViewById(R.id.btn_add).performClick();
        AddSceneActivity screen = (AddSceneActivity) AppStart.next();
        tapKey(screen, 0, 0);
        // Sessions expire after the key is chosen, so the save request is the first one refused.
        server.expireSessions(userId);
        screen.findViewById(R.id.layout_save).performClick();
        popup().findViewById(R.id.layout_save).performClick();
        // The token-expired tip arrives in a popup after the server's reply.
        assertTrue(waitFor(() -> popup() != null && popup().findViewById(R.id.tv_title_charge) != null, 60000));
        assertEquals(screen.getString(R.string.KeyUserTokenExpired), ((TextView) popup().findViewById(R.id.tv_title_charge)).getText().toString());
        run(3000);
        // After the refusal nothing is stored locally and nothing is sent to the egg.
        assertTrue(ScenceDBHelp.getHelp(app).getSceneList(userId).isEmpty());
        assertTrue(egg.getScenes().isEmpty());
    }

    // ---- run a scene ----

    /** The egg does not hold the synced scene yet: the first run fails, the app pushes the scene and runs it again. */
    @Test
    public void doubleTapRunsSceneOnEgg() throws Exception {
        registeredUserWithRemotes();
        String sceneId = addSceneOnServer("Evening", item(tvId, TV_POWER, 2, 0), item(boxId, BOX_KEY3, 1, 1));
        MainActivity main = reachMain();
        assertTrue(waitFor(() -> ScenceDBHelp.getHelp(app).getSceneWithSceneID(sceneId) != null, 60000));
        clickTab(main, 1);
        View row = row(main, R.id.scene_list, R.id.layout_content);
        row.performClick();
        row.performClick();
        // Waits for the first recorded run, which comes after the app has pushed the scene that
        // was missing.
        assertTrue(waitFor(() -> !egg.getScenesRun().isEmpty(), 60000));
        int slot = ScenceDBHelp.getHelp(app).getSceneWithSceneID(sceneId).getRun_scene_id().intValue();
        // The synced gap of 2 s of the first item appears before the second key as 0A00.
        assertEquals(eggCode(TV_POWER, tvId) + "0500" + eggCode(BOX_KEY3, boxId) + "0A00", egg.getScenes().get(slot));
        row.performClick();
        row.performClick();
        run(500);
        // Two runs of the same slot, one per double tap, so the first failed attempt is not
        // recorded as a run.
        assertEquals(Arrays.asList(slot, slot), egg.getScenesRun());
    }

    @Test
    public void blacklistedUserDoubleTapRunsNothing() throws Exception {
        registeredUserWithRemotes();
        // The blacklist is set before the app starts, and the flag is awaited below before the
        // double tap.
        server.blacklistUser(userId);
        String sceneId = addSceneOnServer("Evening", item(tvId, TV_POWER, 2, 0));
        MainActivity main = reachMain();
        assertTrue(waitFor(() -> ScenceDBHelp.getHelp(app).getSceneWithSceneID(sceneId) != null, 60000));
        assertTrue(waitFor(() -> AIBLEService.instance.getBlack(), 60000));
        clickTab(main, 1);
        View row = row(main, R.id.scene_list, R.id.layout_content);
        row.performClick();
        row.performClick();
        run(3000);
        assertEquals(main.getString(R.string.KeyBusinessError_50001), ((TextView) popup().findViewById(R.id.tv_title_charge)).getText().toString());
        // Neither a run nor a stored scene reaches the egg.
        assertTrue(egg.getScenesRun().isEmpty() && egg.getScenes().isEmpty());
    }

    // ---- create or edit a timer ----

    /** Another account's timer holds the egg's slot 1, so the server's local_id for the new timer is 2. */
    @Test
    public void createTimerForKeyOnWeekdays() throws Exception {
        String other = server.createAccount("other@example.com", "86", "secret34");
        // The other account's timer takes the egg's slot 1, since timers here are tied to the same
        // egg serial.
        post(other, server.login("other@example.com", "secret34"), "users/add_timer", timerForm("0", TV_POWER, "0"));
        MainActivity main = startWithRemotes();
        clickTab(main, 2);
        main.findViewById(R.id.btn_add).performClick();
        Activity timerScreen = AppStart.next();
        timerScreen.findViewById(R.id.layout_chose_remoter).performClick();
        Activity remotes = AppStart.next();
        // Row 1 of the chooser is the box; key 0 of its grid is its power key.
        clickItem((ListView) remotes.findViewById(R.id.lv_remoter_chose), 1);
        Activity keys = AppStart.next();
        GridView keyGrid = (GridView) keys.findViewById(R.id.gridview_key);
        keyGrid.performItemClick(keyGrid.getChildAt(0), 0, 0);
        // Results go back from the key screen to the remote chooser and from there to the timer
        // screen, inner screen first.
        returnResult(remotes, keys);
        returnResult(timerScreen, remotes);
        timerScreen.findViewById(R.id.layout_repet).performClick();
        Activity week = AppStart.next();
        // Rows 1 and 3 are Monday and Wednesday, which the server stores as "1,3".
        clickItem((ListView) week.findViewById(R.id.lv_week_chose), 1);
        clickItem((ListView) week.findViewById(R.id.lv_week_chose), 3);
        week.findViewById(R.id.layout_back).performClick();
        returnResult(timerScreen, week);
        ((WheelView) timerScreen.findViewById(R.id.hour)).setCurrentItem(7);
        ((WheelView) timerScreen.findViewById(R.id.mins)).setCurrentItem(5);
        // The wheels stand at index 7 and 5, which the timer saves as 07:05.
        timerScreen.findViewById(R.id.iv_time_save).performClick();
        ((EditText) popup().findViewById(R.id.et_name)).setText("Wake up");
        popup().findViewById(R.id.layout_save).performClick();
        assertTrue(waitFor(() -> egg.isTimerOn(2), 60000));

        JSONObject saved = server.state(userId).getJSONObject("timers").values().stream().map(o -> (JSONObject) o).findFirst().get();
        assertEquals(Arrays.asList("Wake up", "07:05", "1,3", BOX_POWER, boxId, "2"), Arrays.asList(saved.getString("name"),
                saved.getString("exec_time"), saved.getString("exec_day"), saved.getString("relation_id"),
                saved.getString("user_remoter_id"), saved.getString("local_id")));
        Timer stored = TimerDBHelp.getHelp(app).getTimerByuserTimerID(saved.getLongValue("id"));
        assertEquals(2L, (long) stored.getRun_timer_id());
        assertTrue(stored.getRunstatus());
        // slot, check, type 01 (IR code), the code's egg id, 07:05, Monday and Wednesday
        String armed = egg.getTimers().get(2);
        // The first byte is the slot; the two characters after it are skipped and not checked.
        assertEquals("02", armed.substring(0, 2));
        // 07 05 is the time in hex, and the day byte 05 sets bits 0 and 2 for days 1 and 3, day n
        // being bit n-1.
        assertEquals("01" + eggCode(BOX_POWER, boxId) + "070505", armed.substring(4));
        assertNotNull(egg.getClock());
        // A clock is set on the egg with the timer, and the row shows the time with the name and
        // the chosen days.
        assertTrue(AppStart.texts(main).containsAll(Arrays.asList("07:05 Wake up", "Mon,Wed")));
    }

    /** Starts the app, waits for the synced timer and opens it through its menu's Edit. */
    private Activity openTimerEdit(String timerId) {
        MainActivity main = reachMain();
        assertTrue(waitFor(() -> TimerDBHelp.getHelp(app).getTimerByuserTimerID(Long.parseLong(timerId)) != null, 60000));
        clickTab(main, 2);
        // The timer row's own menu view opens the popup that holds Edit.
        row(main, R.id.timer_list, R.id.timer_menu).performClick();
        popup().findViewById(R.id.menu_edit).performClick();
        return AppStart.next();
    }

    @Test
    public void editTimerToRunAScene() throws Exception {
        registeredUserWithRemotes();
        String sceneId = addSceneOnServer("Evening", item(tvId, TV_POWER, 2, 0));
        String timerId = post("users/add_timer", timerForm("0", TV_POWER, tvId)).getString("user_timer_id");
        Activity timerScreen = openTimerEdit(timerId);
        // The edit screen shows the key the synced timer uses, named from the remote and the key.
        assertTrue(AppStart.texts(timerScreen).contains("TV Power"));
        timerScreen.findViewById(R.id.layout_chose_scene).performClick();
        Activity scenes = AppStart.next();
        clickItem((ListView) scenes.findViewById(R.id.lv_scene_chose), 0);
        returnResult(timerScreen, scenes);
        timerScreen.findViewById(R.id.layout_repet).performClick();
        Activity week = AppStart.next();
        // Row 0 of the week list is stored as day "7".
        clickItem((ListView) week.findViewById(R.id.lv_week_chose), 0);
        week.findViewById(R.id.layout_back).performClick();
        returnResult(timerScreen, week);
        timerScreen.findViewById(R.id.iv_time_save).performClick();
        popup().findViewById(R.id.layout_save).performClick();
        assertTrue(waitFor(() -> egg.isTimerOn(1), 60000));

        JSONObject saved = server.state(userId).getJSONObject("timers").getJSONObject(timerId);
        // relation_type "2" marks a scene, and with no name typed the timer takes "Timer" plus the
        // scene's name.
        assertEquals(Arrays.asList("2", sceneId, "7", "Timer Evening"), Arrays.asList(saved.getString("relation_type"),
                saved.getString("relation_id"), saved.getString("exec_day"), saved.getString("name")));
        int sceneSlot = ScenceDBHelp.getHelp(app).getSceneWithSceneID(sceneId).getRun_scene_id().intValue();
        // The scene is pushed to the egg as well, since the timer refers to its slot.
        assertEquals(eggCode(TV_POWER, tvId) + "0500", egg.getScenes().get(sceneSlot));
        // slot 1, check, type 00 (scene), the scene's slot, 22:30, Sunday
        assertEquals(String.format("00%02X00161E40", sceneSlot), egg.getTimers().get(1).substring(4));
    }

    @Test
    public void expiredSessionLeavesAnEditedTimerAndAsksToLogIn() throws Exception {
        registeredUserWithRemotes();
        // The appended "1" becomes the timer's exec_day, since that field ends the form.
        String timerId = post("users/add_timer", timerForm("0", TV_POWER, tvId) + "1").getString("user_timer_id");
        Activity timerScreen = openTimerEdit(timerId);
        server.expireSessions(userId);
        timerScreen.findViewById(R.id.iv_time_save).performClick();
        ((EditText) popup().findViewById(R.id.et_name)).setText("Night");
        popup().findViewById(R.id.layout_save).performClick();
        assertTrue(waitFor(() -> timerScreen.getString(R.string.KeyUserTokenExpired).equals(ShadowToast.getTextOfLatestToast()), 60000));
        // The refused save leaves the server's name as it was.
        assertFalse("Night".equals(server.state(userId).getJSONObject("timers").getJSONObject(timerId).getString("name")));
    }

    @Test
    public void timerWithoutKeyIsRefusedAndAFullEggIsReported() throws Exception {
        String other = server.createAccount("other@example.com", "86", "secret34");
        String otherToken = server.login("other@example.com", "secret34");
        // Twenty timers of another account fill the egg's slots, so the test user cannot place
        // one.
        for (int i = 0; i < 20; i++) {
            post(other, otherToken, "users/add_timer", timerForm("0", TV_POWER, "0"));
        }
        MainActivity main = startWithRemotes();
        clickTab(main, 2);
        main.findViewById(R.id.btn_add).performClick();
        AddTimerActivity timerScreen = (AddTimerActivity) AppStart.next();
        timerScreen.findViewById(R.id.layout_repet).performClick();
        Activity week = AppStart.next();
        week.findViewById(R.id.layout_back).performClick();
        returnResult(timerScreen, week);
        // Saving with neither a key nor a scene is refused with a toast before any request.
        timerScreen.findViewById(R.id.iv_time_save).performClick();
        assertEquals(timerScreen.getString(R.string.KeyTimerSelTimerOrScene), ShadowToast.getTextOfLatestToast());
        timerScreen.findViewById(R.id.layout_chose_remoter).performClick();
        Activity remotes = AppStart.next();
        clickItem((ListView) remotes.findViewById(R.id.lv_remoter_chose), 0);
        Activity keys = AppStart.next();
        ((GridView) keys.findViewById(R.id.gridview_key)).performItemClick(null, 0, 0);
        returnResult(remotes, keys);
        returnResult(timerScreen, remotes);
        timerScreen.findViewById(R.id.iv_time_save).performClick();
        popup().findViewById(R.id.layout_save).performClick();
        // The full egg is reported after saving, and nothing is stored locally or on the egg.
        assertTrue(waitFor(() -> timerScreen.getString(R.string.KeyTimerCountsReachLimits).equals(ShadowToast.getTextOfLatestToast()), 60000));
        assertTrue(TimerDBHelp.getHelp(app).getTimerList(userId, egg.getSerial()).isEmpty());
        assertTrue(egg.getTimers().isEmpty());
    }

    // ---- turn a timer on or off ----

    /** A synced timer starts off and is not on the egg: turning it on fails once, the app arms it and turns it on. */
    @Test
    public void tapTimerRowTurnsItOnAndOff() throws Exception {
        registeredUserWithRemotes();
        long timerId = post("users/add_timer", timerForm("0", TV_POWER, tvId)).getLongValue("user_timer_id");
        MainActivity main = reachMain();
        assertTrue(waitFor(() -> TimerDBHelp.getHelp(app).getTimerByuserTimerID(timerId) != null, 60000));
        clickTab(main, 2);
        // One click on the row toggles the timer; the enabled text shows once the egg has been
        // armed and the timer turned on.
        row(main, R.id.timer_list, R.id.layout_content).performClick();
        assertTrue(waitFor(() -> AppStart.texts(main).contains(main.getString(R.string.KeyTimerenabled)), 60000));
        assertTrue(egg.isTimerOn(1));
        assertTrue(TimerDBHelp.getHelp(app).getTimerByuserTimerID(timerId).getRunstatus());
        // The pause lets the first toggle settle before the second click turns the timer off.
        run(2000);
        row(main, R.id.timer_list, R.id.layout_content).performClick();
        assertTrue(waitFor(() -> AppStart.texts(main).contains(main.getString(R.string.KeyTimerdisabled)), 60000));
        assertFalse(egg.isTimerOn(1));
        assertFalse(TimerDBHelp.getHelp(app).getTimerByuserTimerID(timerId).getRunstatus());
    }

    @Test
    public void timerStaysOffWhenTheEggIsGone() throws Exception {
        registeredUserWithRemotes();
        long timerId = post("users/add_timer", timerForm("0", TV_POWER, tvId)).getLongValue("user_timer_id");
        MainActivity main = reachMain();
        assertTrue(waitFor(() -> TimerDBHelp.getHelp(app).getTimerByuserTimerID(timerId) != null, 60000));
        clickTab(main, 2);
        // The egg is switched off before the click, and the 1 s run lets the app notice it.
        egg.powerOff();
        run(1000);
        row(main, R.id.timer_list, R.id.layout_content).performClick();
        // Five seconds give any attempt time to fail; the timer must still be off locally and
        // never armed on the egg.
        run(5000);
        assertFalse(AppStart.texts(main).contains(main.getString(R.string.KeyTimerenabled)));
        assertFalse(TimerDBHelp.getHelp(app).getTimerByuserTimerID(timerId).getRunstatus());
        assertTrue(egg.getTimers().isEmpty());
    }
}
