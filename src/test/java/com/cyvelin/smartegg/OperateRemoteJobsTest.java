package com.cyvelin.smartegg;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aicotech.aicoupdate.R;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.database.RuleAirStatus;
import com.cyvelin.smartegg.dbhelp.CustomCodeDbHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.RuleAirStatusDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.server.CloudServer;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.AirconActivity;
import com.cyvelin.smartegg.ui.CameraActivity;
import com.cyvelin.smartegg.ui.CustomRemoteActivity;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.ui.RuleAirConditioningActivity;
import com.cyvelin.smartegg.ui.UniRemoterActivity;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Operating saved remotes: keys, power toggle, air conditioners, camera, volume and mute, combination remote. */
public class OperateRemoteJobsTest extends JobTest {

    /**
     * Set by userWithRemotes and used by localId and the database checks, so those helpers only
     * work after a test has called userWithRemotes.
     */
    private String userId;

    /** Logs a new account in as LoginActivity stores it; returns {user id, token}. */
    static String[] logIn(CloudServer server, Application app, String login) {
        // Creates the account and takes a session token for it; both go into LocalConstant below,
        // so the app starts already logged in without going through the login screen.
        String id = server.createAccount(login, "86", "secret12");
        String token = server.login(login, "secret12");
        LocalConstant local = LocalConstant.getInstance(app);
        local.setUserId(id);
        local.setToken(token);
        local.setUsername(login);
        local.setAutoLogin(true);
        return new String[]{id, token};
    }

    /** A request of the user to the server stand-in, as the app sends it; returns the reply. */
    static JSONObject post(CloudServer server, String[] user, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // Every request carries the user's id and token ahead of the caller's form fields, so
            // form must be url-encoded fields without a leading ampersand.
            out.write(("user_id=" + user[0] + "&token=" + user[1] + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes Scanner return the whole body as one token, which is then
        // parsed as a JSON object; HttpURLConnection throws on an error status before anything is
        // parsed.
        return JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** A registered user whose library remotes (named R + id) are on the server; the app syncs them at start. */
    private MainActivity userWithRemotes(String... remoterIds) throws Exception {
        // Every call logs in the same address, so userWithRemotes can only be used once per test.
        String[] user = logIn(server, app, "op@example.com");
        userId = user[0];
        for (String id : remoterIds) {
            // Each library id becomes a remote named "R" plus the id, which is how remoteRow and
            // localId find it later.
            post(server, user, "users/add_remoter", "remoter_id=" + id + "&name=R" + id + "&icon_color=2");
        }
        MainActivity main = reachMain();
        // Waits for more rows than remotes, because the list also holds the "Combination remote"
        // row; this passes only once every added remote has synced.
        await(this, () -> ((ListView) main.findViewById(R.id.remoter_list)).getChildCount() > remoterIds.length);
        return main;
    }

    /** Lets the app run until a reply of the server stand-in has had its effect (at most 60 s of real time). */
    static void await(JobTest test, BooleanSupplier done) {
        // Fails the test instead of hanging when the condition does not come true within 60 s.
        assertTrue("timed out", test.waitFor(done, 60000));
    }

    private static JSONObject catalog() {
        return JSON.parseObject(new Scanner(CloudServer.class.getResourceAsStream("catalog.json"), "UTF-8").useDelimiter("\\A").next());
    }

    /** The plain code of a key of the server stand-in's library. */
    static String libraryCode(String keyId) {
        // Searches every key of every remote and returns the first id match; an unknown id fails
        // the test instead of returning null.
        for (Object r : catalog().getJSONArray("remoters")) {
            for (Object k : ((JSONObject) r).getJSONArray("keys")) {
                if (keyId.equals(((JSONObject) k).getString("id"))) {
                    return ((JSONObject) k).getString("code");
                }
            }
        }
        throw new AssertionError("no key " + keyId);
    }

    /** The phone's database id of the user's remote of this name. */
    private long localId(String name) {
        // Matches on the display name within the current user's remotes; the returned id is the
        // key prefix LocalConstant uses for that remote's saved status and temperature.
        for (com.cyvelin.smartegg.database.Remoter r : RemoterDBHelp.getHelp(app).getRemoterList(userId)) {
            if (name.equals(r.getName())) {
                return r.getId();
            }
        }
        throw new AssertionError("no remote " + name);
    }

    /** The code the egg sent last, as hex. */
    private String lastSent() {
        List<Integer> run = egg.getCodesRun();
        // getCodesRun holds keys into getCodes in the order the egg ran them, so its last entry is
        // the most recent code; the code is uppercased so it compares with the catalogue's codes,
        // and null means nothing was sent.
        return run.isEmpty() ? null : egg.getCodes().get(run.get(run.size() - 1)).toUpperCase();
    }

    private static void tap(View view, double x, double y) {
        // Down and up share one down time and are 50 ms apart at the same point, so the view sees
        // a short tap and not a drag or long press.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) x, (float) y, 0));
    }

    /** Taps the centre key of a remote's key pad. */
    private static void tapCentre(Activity remote) {
        View pad = remote.findViewById(R.id.remoter_view);
        // The point sits at 230/375 of the pad's width and half its height; because the position
        // scales with the width, it stays on the same key at any measured size.
        tap(pad, pad.getWidth() * 230.0 / 375, pad.getHeight() / 2.0);
    }

    /** Taps the air conditioner's dial on the ring at this temperature. */
    private static void tapDial(Activity remote, int celsius) {
        View dial = remote.findViewById(R.id.aircon_view);
        // The ring is split into 14-degree steps from 16 °C starting at 90 degrees, and the extra
        // 7 lands halfway across a step; for 24 °C that is 90 + 112 + 7 = 209 degrees.
        double angle = Math.toRadians(90 + 14 * (celsius - 16) + 7), r = dial.getWidth() * 207.0 / 375;
        // The point lies on a circle of radius 207/375 of the width around a centre at 250/375 of
        // the width and half the height.
        tap(dial, dial.getWidth() * 250.0 / 375 + r * Math.cos(angle), dial.getHeight() / 2.0 + r * Math.sin(angle));
    }

    /** The row of a list of the main screen that shows this name. */
    static View row(Activity main, int listId, String name) {
        ListView list = main.findViewById(listId);
        // Only laid-out rows are searched, so the wanted row must be on screen; a row with no name
        // view is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static View remoteRow(Activity main, String name) {
        // The click target inside the row is its layout_content view, which takes both single and
        // double taps.
        return row(main, R.id.remoter_list, name).findViewById(R.id.layout_content);
    }

    /** Clicks a view and returns the screen it starts. */
    private Activity click(View view, long millis) {
        // Empties the queue of screens started earlier, so the next() below can only return a
        // screen this click started.
        while (AppStart.next() != null) {
        }
        view.performClick();
        // The first 400 ms lets the click handler start its screen; millis then lets that screen
        // load before the test uses it.
        run(400);
        Activity screen = AppStart.next();
        run(millis);
        return screen;
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Builds every item's view through the adapter, so names also come back for rows that are
        // not laid out; the index of a name here is its adapter position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return out;
    }

    @Test
    public void tapRemoteOpensItsScreenKeysSendAndTheTitleSwitchesRemote() throws Exception {
        // Two remotes, so the title's popup has another remote to switch to.
        MainActivity main = userWithRemotes("1001", "1101");

        // The name in the title shows that the screen opened for the tapped remote.
        Activity remote = click(remoteRow(main, "R1101"), 1500);
        assertTrue(remote instanceof UniRemoterActivity);
        assertTrue(AppStart.texts(remote).contains("R1101"));
        tapCentre(remote);
        run(500);
        assertEquals(libraryCode("110102"), lastSent());
        // used remotes come first; the widget is told which remote is in use
        assertEquals("R1101", RemoterDBHelp.getHelp(app).getRemoterList(userId).get(0).getName());
        // The broadcast must carry the server's user_remoter_id of the remote now at the top, so
        // the widget gets the id of the remote just used.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.cyvelin.update.remote.using".equals(i.getAction())
                && i.getLongExtra("user_remoter_id", 0) == RemoterDBHelp.getHelp(app).getRemoterList(userId).get(0).getUser_remoter_id()));

        remote.findViewById(R.id.tv_remoter_title).performClick();
        // Tapping the title opens a popup listing the user's remotes; the item is found by name
        // because its position depends on the list order.
        ListView others = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.remoter_list);
        int tv = names(others).indexOf("R1001");
        // Picking a remote starts its screen and finishes the current one; the 400 ms run lets the
        // start happen before AppStart.next() reads it.
        others.performItemClick(others.getAdapter().getView(tv, null, others), tv, tv);
        run(400);
        Activity second = AppStart.next();
        run(1500);
        assertTrue(remote.isFinishing());
        assertTrue(AppStart.texts(second).contains("R1001"));
        tapCentre(second);
        run(500);
        assertEquals(libraryCode("100102"), lastSent());
    }

    /** In touch mode, with firmware that leaves repeating to the app: a swipe held at its end repeats its key until the finger lifts. */
    @Test
    public void swipeHeldInTouchModeRepeatsItsKey() throws Exception {
        MainActivity main = userWithRemotes("1001", "1101");
        Activity remote = click(remoteRow(main, "R1001"), 1500);
        remote.onWindowFocusChanged(true); // the window shows, as on a phone
        // layout_mode switches the pad into touch mode, where swipes replace key taps.
        remote.findViewById(R.id.layout_mode).performClick();
        View pad = remote.findViewById(R.id.remoter_view);
        // The swipe starts on the centre key and goes 80/375 of the pad's width to the right; the
        // second move of 2 px keeps the finger down at the end.
        float x = pad.getWidth() * 230f / 375, y = pad.getHeight() / 2f, end = x + pad.getWidth() * 80f / 375;
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, end, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, end + 2, y, 0));
        // Holding 1.4 s gives the app time to repeat the key at least once more, which the sent >=
        // 2 check needs.
        run(1400);
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 1460, MotionEvent.ACTION_UP, end + 2, y, 0));
        // Counted right after the finger lifts; the count must stay the same through the next
        // second, which shows repeating stopped on ACTION_UP.
        int sent = egg.getCodesRun().size();
        run(1000);

        assertTrue("repeats: " + sent, sent >= 2);
        assertEquals(sent, egg.getCodesRun().size());
        assertEquals(libraryCode("100106"), lastSent());  // RIGHT
    }

    @Test
    public void airconScreenSendsTheTappedTemperatureAndPowerOff() throws Exception {
        MainActivity main = userWithRemotes("1202", "1001");
        Activity remote = click(remoteRow(main, "R1202"), 1500);
        assertTrue(remote instanceof AirconActivity);
        // The database id keys the saved power status (id + "status") and the last temperature
        // (the id as a string).
        long id = localId("R1202");

        tapDial(remote, 24);
        run(500);
        assertEquals(libraryCode("120206"), lastSent());  // c-24-a
        assertEquals("on", LocalConstant.getInstance(app).getLastRemoteStatus(id + "status"));
        assertEquals(24, LocalConstant.getInstance(app).getLastAriconTempreture("" + id));
        // keys exist for even temperatures only: 25 in cooling rounds down
        tapDial(remote, 25);
        run(500);
        assertEquals(libraryCode("120206"), lastSent());
        assertEquals(25, LocalConstant.getInstance(app).getLastAriconTempreture("" + id));

        // The power view sends POWER OFF here because the tap above left the status at "on"; the
        // status then turns "off".
        remote.findViewById(R.id.layout_power).performClick();
        run(500);
        assertEquals(libraryCode("120201"), lastSent());
        assertEquals("off", LocalConstant.getInstance(app).getLastRemoteStatus(id + "status"));
    }

    @Test
    public void doubleTapOnARowSendsThePowerKey() throws Exception {
        MainActivity main = userWithRemotes("1001", "1101");
        View row = remoteRow(main, "R1101");
        // Two clicks in a row count as a double tap on the row, which sends the remote's power key
        // without opening its screen.
        row.performClick();
        row.performClick();
        run(500);
        assertEquals(libraryCode("110101"), lastSent());
        // Exactly one code shows that neither click alone also sent or opened anything.
        assertEquals(1, egg.getCodesRun().size());
    }

    /** The library codes of a remote's keys by name. */
    private static java.util.Map<String, String> libraryKeys(String remoterId) {
        // Keys are keyed by their English name; if two keys share a name, the later one wins.
        java.util.Map<String, String> keys = new java.util.HashMap<>();
        for (Object r : catalog().getJSONArray("remoters")) {
            if (remoterId.equals(((JSONObject) r).getString("id"))) {
                for (Object k : ((JSONObject) r).getJSONArray("keys")) {
                    // For this air conditioner the names follow "c-" or "h-", the temperature and
                    // "-a", and its off key is "POWER OFF".
                    keys.put(((JSONObject) k).getString("name_en"), ((JSONObject) k).getString("code"));
                }
            }
        }
        return keys;
    }

    @Test
    public void doubleTapOnAnAirconTurnsItOnAtTheEcoTemperatureAndThenOff() throws Exception {
        MainActivity main = userWithRemotes("1202", "1001");
        long id = localId("R1202");
        View row = remoteRow(main, "R1202");
        row.performClick();
        row.performClick();
        run(500);
        // The temperature is read back from what the app saved, since the eco value is chosen by
        // the app and the sent key must match it.
        int celsius = LocalConstant.getInstance(app).getLastAriconTempreture("" + id);
        assertEquals("on", LocalConstant.getInstance(app).getLastRemoteStatus(id + "status"));
        java.util.Map<String, String> keys = libraryKeys("1202");
        // Either the cooling or the heating key at that temperature is accepted, since the test
        // does not fix which mode the app picks.
        assertTrue(lastSent().equals(keys.get("c-" + celsius + "-a")) || lastSent().equals(keys.get("h-" + celsius + "-a")));

        // The pause keeps the second pair of clicks from running into the first double tap.
        run(500);
        row.performClick();
        row.performClick();
        run(500);
        assertEquals(keys.get("POWER OFF"), lastSent());
        assertEquals("off", LocalConstant.getInstance(app).getLastRemoteStatus(id + "status"));
    }

    @Test
    public void aBlacklistedUserSeesTheTipAndSendsNothing() throws Exception {
        String[] user = logIn(server, app, "black@example.com");
        // Blacklisting happens on the server before the app starts, so the first sync already
        // reports it.
        server.blacklistUser(user[0]);
        post(server, user, "users/add_remoter", "remoter_id=1001&name=R1001&icon_color=2");
        MainActivity main = reachMain();
        await(this, () -> ((ListView) main.findViewById(R.id.remoter_list)).getChildCount() > 1);
        // Waits until the BLE service has taken the blacklist flag; the tip only appears once the
        // service knows it.
        await(this, () -> AIBLEService.instance.getBlack());
        View row = remoteRow(main, "R1001");
        row.performClick();
        row.performClick();
        run(500);
        assertEquals(main.getString(R.string.KeyBusinessError_50001),
                ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_title_charge)).getText().toString());
        // Opening the remote and pressing a key must also send nothing, so the block covers keys
        // as well as double taps.
        Activity remote = click(row, 1500);
        tapCentre(remote);
        run(500);
        assertTrue(egg.getCodesRun().isEmpty());
    }

    /** The bytes of a rule frame: after the header each bit is a mark and a space, a long space is 1, low bit first. */
    private static int[] frame(String sent, String header) {
        // The frame starts after the given header; each bit then takes 8 hex characters, and the
        // last 4 of those hold the space, masked to its low 14 bits.
        String body = sent.substring(header.length());
        // 64 hex characters make one byte (8 bits of 8 characters each), and a partial tail is
        // dropped; for example a 256-character body gives 4 bytes.
        int[] bytes = new int[body.length() / 64];
        for (int bit = 0; bit < bytes.length * 8; bit++) {
            int space = Integer.parseInt(body.substring(bit * 8 + 4, bit * 8 + 8), 16) & 0x3FFF;
            // A space above 500 counts as 1 and anything else as 0; bit n goes to byte n / 8 at
            // position n % 8, so the first bit of each byte is its lowest.
            bytes[bit / 8] |= (space * 2 > 1000 ? 1 : 0) << (bit % 8);
        }
        return bytes;
    }

    @Test
    public void ruleAirconComputesSendsAndSavesTheState() throws Exception {
        MainActivity main = userWithRemotes("1201", "1001");
        Activity keys = click(remoteRow(main, "R1201"), 1500);
        // The switch on the key screen opens the rule screen for the same remote.
        Activity rule = click(keys.findViewById(R.id.layout_switch_air), 1000);
        assertTrue(rule instanceof RuleAirConditioningActivity);
        String shown = ((TextView) rule.findViewById(R.id.layout_showtemperature)).getText().toString();
        // The shown temperature is the starting value, which the expected frame needs.
        int celsius = Integer.parseInt(shown.replace("℃", ""));

        rule.findViewById(R.id.powerswitchpin).performClick();
        GridView modes = rule.findViewById(R.id.airmodel_list);
        // Item 1 of the mode grid is Cool; the power toggle clicked first makes the mode change
        // send a frame with power on.
        modes.performItemClick(modes.getAdapter().getView(1, null, modes), 1, 1);  // Cool
        run(2000);
        // rule 77: power on 1, cool 0, auto wind 0; temperatures from 16 as 0
        int t = celsius - 16;
        // The last byte is the low byte of the sum of the first three; for example 24 °C gives t =
        // 8 and 77 + 1 + 8 = 86.
        int[] expected = {77, 1, t, (77 + 1 + t) & 0xFF};
        assertEquals(JSON.toJSONString(expected), JSON.toJSONString(frame(lastSent(), "A6000000C6D6836B")));
        // The state is saved under the library remote id "1201", not under the phone's database
        // id.
        RuleAirStatus saved = RuleAirStatusDBHelp.getDBHelp(app).getRuleStatusByRemoterID("1201");
        assertEquals("on", saved.getPower());
        assertEquals("cold", saved.getModel());

        Activity back = click(rule.findViewById(R.id.layout_switch_air), 1000);
        assertTrue(back instanceof AirconActivity);
        // Switching back hands the rule screen's temperature and mode to the key screen as string
        // extras.
        assertEquals("" + celsius, back.getIntent().getStringExtra("ruleTemp"));
        assertEquals("cold", back.getIntent().getStringExtra("ruleMode"));
    }

    @Test
    public void ruleAirconSwitchFlipsBackWhenTheEggIsOutOfReach() throws Exception {
        MainActivity main = userWithRemotes("1201", "1001");
        Activity keys = click(remoteRow(main, "R1201"), 1500);
        Activity rule = click(keys.findViewById(R.id.layout_switch_air), 1000);
        // With the egg switched off, the 1 s run lets the app notice it is out of reach before the
        // toggle is tried.
        egg.powerOff();
        run(1000);
        android.widget.ToggleButton power = rule.findViewById(R.id.powerswitchpin);
        power.performClick();
        run(1000);
        // The toggle is set back to off and no code reaches the egg, so the shown state never
        // claims a power-on that was not sent.
        assertFalse(power.isChecked());
        assertTrue(egg.getCodesRun().isEmpty());
    }

    @Test
    public void cameraSendsTheShutterWhenTheCountdownEnds() throws Exception {
        MainActivity main = userWithRemotes("1301", "1001");
        Activity camera = click(remoteRow(main, "R1301"), 1500);
        assertTrue(camera instanceof CameraActivity);
        // Picks the 5-second countdown before starting it.
        camera.findViewById(R.id.layout_time_5).performClick();
        camera.findViewById(R.id.button).performClick();
        // Two seconds in, the same button pauses the countdown.
        run(2000);
        camera.findViewById(R.id.button).performClick();  // paused at 3 s
        run(6000);
        // No code while paused, even after 6 s, longer than the whole countdown.
        assertTrue(egg.getCodesRun().isEmpty());
        camera.findViewById(R.id.button).performClick();  // goes on from 3 s
        run(1500);
        // 1.5 s after resuming the shutter is still not sent, and after one more second it has
        // been.
        assertTrue(egg.getCodesRun().isEmpty());
        run(1000);
        assertEquals(libraryCode("130101"), lastSent());
    }

    @Test
    public void volumeKeysSendAndAnIncomingCallMutesWhenTheSwitchIsOn() throws Exception {
        // Granted before the app starts, so it can follow phone-state broadcasts for the mute
        // feature.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = userWithRemotes("1001", "1101");
        Activity remote = click(remoteRow(main, "R1001"), 1500);
        // Back returns to the main screen, which handles the volume keys.
        remote.findViewById(R.id.layout_back).performClick();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        run(500);
        assertTrue(egg.getCodesRun().isEmpty());  // no remote's volume keys are known yet
        View row = remoteRow(main, "R1001");
        // A double tap sends the power key and so makes R1001 the remote in use, whose volume keys
        // the volume buttons then send.
        row.performClick();
        row.performClick();
        run(500);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        run(500);
        assertEquals(libraryCode("100108"), lastSent());

        Activity settings = click(main.findViewById(R.id.layout_setting), 500);
        // Settings opens over main, but main is still the object whose events the test sends
        // later.
        settings.findViewById(R.id.swb_mute).performClick();  // on by default: now off
        int sent = egg.getCodesRun().size();
        // With the switch off, neither a ringing nor an idle call state sends a code.
        call(TelephonyManager.EXTRA_STATE_RINGING);
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(sent, egg.getCodesRun().size());

        // Switched on again, a ringing call sends the remote's mute key.
        settings.findViewById(R.id.swb_mute).performClick();
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(libraryCode("100109"), lastSent());
    }

    private void call(String state) {
        // Sends the same broadcast the system sends on a call state change; the 500 ms run lets
        // the app's receiver act on it.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        run(500);
    }

    @Test
    public void combinationRemoteOfKeysOfTwoRemotesSavesSendsAndIsDeleted() throws Exception {
        MainActivity main = userWithRemotes("1001", "1101");
        // With no keys saved yet, the combination row opens the editor, not a remote screen.
        Activity custom = click(remoteRow(main, "Combination remote"), 500);
        assertTrue(custom instanceof CustomRemoteActivity);
        Activity chooser = click(custom.findViewById(R.id.btn_add), 500);
        ExpandableListView remotes = chooser.findViewById(R.id.lv_remoter_chose);
        // Clicking a group expands it, and its key grid is the view just after it.
        remotes.performItemClick(remotes.getChildAt(0), 0, 0);  // R1001: its keys show below it
        run(300);
        GridView keys = (GridView) remotes.getChildAt(1);
        keys.performItemClick(keys.getChildAt(0), 0, 0);  // POWER
        // After the second group opens, its grid is found at child 2, where key 1 is OK.
        remotes.performItemClick(remotes.getChildAt(2), 2, 1);  // R1101
        run(300);
        keys = (GridView) remotes.getChildAt(2);
        keys.performItemClick(keys.getChildAt(1), 1, 1);  // OK
        chooser.findViewById(R.id.iv_time_save).performClick();
        // Robolectric does not hand results back by itself, so the chooser's result code and
        // intent are passed to the editor for the request it started.
        shadowOf(custom).receiveResult(shadowOf(custom).getNextStartedActivityForResult().intent,
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        run(300);
        // A chosen key is labelled with its remote's name in brackets.
        assertTrue(AppStart.texts(custom).contains("OK(R1101)"));
        custom.findViewById(R.id.layout_save).performClick();
        await(this, custom::isFinishing);
        // One server entry per chosen key, and the same number is stored in the phone's database.
        JSONObject saved = server.state(userId).getJSONObject("custom_keys");
        assertEquals(2, saved.size());
        assertEquals(2, CustomCodeDbHelp.gethelp(app).getCodesByUserId(userId).size());
        // Saved again unchanged from the menu's edit, the keys keep their server ids.
        row(main, R.id.remoter_list, "Combination remote").findViewById(R.id.menu).performClick();
        Activity editor = click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_edit), 500);
        editor.findViewById(R.id.layout_save).performClick();
        await(this, editor::isFinishing);
        // The count stays 2, so saving again updated the existing keys rather than adding new
        // ones.
        assertEquals(2, server.state(userId).getJSONObject("custom_keys").size());

        Activity combined = click(remoteRow(main, "Combination remote"), 1500);
        assertTrue(combined instanceof UniRemoterActivity);
        // The centre key of the combination is the OK chosen from R1101, and its power-on key is
        // R1001's POWER.
        tapCentre(combined);
        run(500);
        assertEquals(libraryCode("110102"), lastSent());
        combined.findViewById(R.id.key_poweron).performClick();
        run(500);
        assertEquals(libraryCode("100101"), lastSent());
        View combination = remoteRow(main, "Combination remote");
        combination.performClick();
        combination.performClick();
        run(500);
        // A double tap on the combination row sends its power key, which is R1001's; three codes
        // in all show each action sent exactly one.
        assertEquals(libraryCode("100101"), lastSent());
        assertEquals(3, egg.getCodesRun().size());

        row(main, R.id.remoter_list, "Combination remote").findViewById(R.id.menu).performClick();
        // Delete first opens a confirmation, which must be clicked for anything to be removed.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_delete).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_confirm_delete).performClick();
        await(this, () -> CustomCodeDbHelp.gethelp(app).getCodesByUserId(userId).isEmpty());
        // The server keeps the keys, and each one's group becomes 99.
        for (Object key : server.state(userId).getJSONObject("custom_keys").values()) {
            assertEquals(99, ((JSONObject) key).getIntValue("group"));
        }
        // With its keys gone the row again opens the editor, as it did before anything was saved.
        Activity again = click(remoteRow(main, "Combination remote"), 500);
        assertTrue(again instanceof CustomRemoteActivity);
    }
}
