/*
 * Drives the app end to end through its network-backed jobs. Each test writes a login into
 * LocalConstant with signIn, seeds the account on the server with form POSTs through call, then
 * launches the app as far as MainActivity. It then waits for the app's effects to show up in the
 * local database, on the egg, in the server's per-user state or on screen. The helpers share the
 * userId and token fields, so signIn must run before call, csv or any server.state lookup. Each
 * waitFor result is asserted as whether its condition came true within the given limit; waits of
 * 60000 ms cover the startup sequence.
 */
package com.cyvelin.smartegg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.aicotech.aicoupdate.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.BeaconDbHelp;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.CustomCodeDbHelp;
import com.cyvelin.smartegg.dbhelp.NotificationDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.IftttLoginActivity;
import com.cyvelin.smartegg.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud jobs (sync, eco temperature, app update, usage log, notices, feedback, IFTTT). */
public class CloudJobsTest extends JobTest {

    /**
     * Set by signIn and read by call, csv and the server.state lookups; before signIn, call would
     * send the literal text "null" for both.
     */
    private String userId, token;

    /** At start, a registered user's data that another install saved comes into the database. */
    @Test
    public void startSyncBringsWhatAnotherInstallSaved() {
        signIn();
        String tv = addRemote("1001", "Living TV");
        // The copy remote's id sits inside a nested user_copy_remoter object, unlike the flat
        // user_remoter_id that addRemote reads.
        String copy = call("users/add_copy_remoter", "name", "Old fan", "color", "3", "device_category_id", "2", "brand_id", "1",
                "model", "F1", "key_data", "[{\"id\":\"1\",\"name\":\"SPIN\",\"code\":\"A6000000\",\"index\":\"0\","
                        + "\"code_default_icon\":\"ak_power\",\"code_order\":\"0\",\"code_group\":\"1\"}]")
                .getJSONObject("user_copy_remoter").getString("id");
        String scene = addScene("Movie", tv);
        // The timer and the beacon below both point at the scene made above; the beacon's scene
        // link is checked after sync against this scene id.
        String timer = call("users/add_timer", "name", "Wake", "sn", egg.getSerial(), "loop_type", "1", "relation_type", "2",
                "relation_id", scene, "user_remoter_id", tv, "color", "1", "exec_time", "07:30", "exec_day", "1,2,3")
                .getString("user_timer_id");
        String beacon = call("users/add_beacon", "sn", egg.getSerial(), "user_scene_id", scene, "distance", "1",
                "start_at", "08:00", "end_at", "22:00", "gap", "2", "sensitivity", "1").getString("user_beacon_id");
        // The reply lists the new key under create_keys; the first entry's id is the one looked up
        // locally at the end of the test.
        String custom = call("custom_remoters/update_custom_remoters", "key_data", "[{\"id\":\"-1\",\"key_id\":\"100101\","
                + "\"key_type\":\"1\",\"remoter_id\":\"" + tv + "\",\"group\":\"3\",\"order\":\"0\"}]")
                .getJSONArray("create_keys").getJSONObject(0).getString("id");

        // Registered before openMain so the listener is attached when MainActivity's window is
        // created; registering afterwards would miss the sync bar.
        List<String> bars = barsShown();
        MainActivity main = openMain();

        assertTrue("sync bar", waitFor(() -> bars.contains(main.getString(R.string.KeySynchronizationCompleted)), 60000));
        Remoter remote = RemoterDBHelp.getHelp(app).getWithUserRemoterId(tv);
        assertEquals("Living TV", remote.getName());
        // Codes are found by the remote's local row id, given as a string, not by its
        // user_remoter_id.
        assertEquals(12, CodeDBHelp.gethelp(app).getCodesWithRemoterPk("" + remote.getId()).size());
        assertEquals("Old fan", RemoterDBHelp.getHelp(app).getWithStudyUserRemoterId(copy).getName());
        assertEquals("Movie", ScenceDBHelp.getHelp(app).getSceneWithUserSceneID(scene, userId).getName());
        assertEquals("Wake", TimerDBHelp.getHelp(app).getTimerByuserTimerID(Long.parseLong(timer)).getName());
        assertEquals(Long.parseLong(scene), (long) BeaconDbHelp.getHelp(app).getBeaconByUserBeaconId(beacon).getScene_id());
        assertEquals(3, (int) CustomCodeDbHelp.gethelp(app).getById(Long.parseLong(custom)).getCode_group());
        // The revision stored on the phone must equal the one the server holds for this account
        // after all the additions above.
        assertEquals(server.state(userId).getString("revision"), LocalConstant.getInstance(app).getRevision());
    }

    /** From Settings → Sync: a remote added elsewhere arrives, one deleted elsewhere goes. */
    @Test
    public void settingsSyncAddsAndRemoves() {
        signIn();
        String tv = addRemote("1001", "Living TV");
        MainActivity main = openMain();
        // Waits for the startup sync to store the TV, so that deleting it on the server is a
        // change the manual sync has to remove locally.
        assertTrue(waitFor(() -> RemoterDBHelp.getHelp(app).getWithUserRemoterId(tv) != null, 60000));
        // The delete and the new set-top box happen only on the server, after the app has already
        // synced.
        call("users/delete_remoter", "user_remoter_id", tv);
        String box = addRemote("1101", "Set-top box");

        List<String> bars = barsShown();
        Activity settings = openSettings(main);
        // This row starts the manual sync; the bar list was registered before Settings opened so
        // its bar is caught.
        settings.findViewById(R.id.layout_syn).performClick();

        assertTrue("sync bar", waitFor(() -> bars.contains(settings.getString(R.string.KeySynchronizationCompleted)), 60000));
        assertEquals("Set-top box", RemoterDBHelp.getHelp(app).getWithUserRemoterId(box).getName());
        assertNull(RemoterDBHelp.getHelp(app).getWithUserRemoterId(tv));
        assertEquals(server.state(userId).getString("revision"), LocalConstant.getInstance(app).getRevision());
    }

    /** The weather and the felt-temperature table give the eco temperature, sent to the egg and used by an AC key. */
    @Test
    public void ecoTemperatureFromWeatherGoesToTheEggAndTheAircon() {
        // Set before the app launches so the weather the app fetches at startup already carries
        // these values.
        server.setWeather("30", "80");
        signIn();
        String aircon = addRemote("1202", "Bedroom AC");
        MainActivity main = openMain();
        // felt temperature at 30 °C and 80 %: 37.8
        assertTrue(waitFor(() -> RunConstant.temperature_current == 30 && AIBLEService.willSaveBlu_baseTemperature == 38, 60000));

        // The eco value is expected on the egg only after tab 1 is shown, so the wait starts after
        // this switch.
        clickTab(main, 1);

        // 0.6 × 26 (summer optimum) + 0.25 × 26 (no aircon history) + 0.15 × 37.8 = 27.77
        assertTrue("eco sent", waitFor(() -> egg.getOptimalTemperature() == 28, 10000));
        clickTab(main, 0);
        assertTrue(waitFor(() -> AppStart.texts(main).contains("Bedroom AC"), 60000));
        // Counting the egg's run codes first lets the wait below detect the one new code the key
        // press adds.
        int before = egg.getCodesRun().size();
        doubleClick(remoteRow(main, "Bedroom AC"));
        assertTrue("aircon key", waitFor(() -> egg.getCodesRun().size() > before, 10000));
        long row = RemoterDBHelp.getHelp(app).getWithUserRemoterId(aircon).getId();
        // The last aircon temperature is stored under the remote's local row id as a string and
        // must hold the same 28 sent to the egg.
        assertEquals(28, LocalConstant.getInstance(app).getLastAriconTempreture("" + row));
    }

    /** Eco temperature rule: a temperature below the table takes the table's lowest row (18 °C at 100 %: felt 13.9). */
    @Test
    public void coldWeatherTakesTheTableEdge() {
        server.setWeather("12", "100");
        signIn();
        MainActivity main = openMain();
        // The felt temperature of 13.9 described above shows up here as a base temperature of 14.
        assertTrue(waitFor(() -> RunConstant.temperature_current == 12 && AIBLEService.willSaveBlu_baseTemperature == 14, 60000));

        clickTab(main, 1);

        // 0.6 × 20 (winter optimum) + 0.25 × 26 + 0.15 × 13.9 = 20.585
        assertTrue("eco sent", waitFor(() -> egg.getOptimalTemperature() == 21, 10000));
    }

    /** A newer version is offered; its package is downloaded and the installer started; the app exits. */
    @Test
    public void appUpdateDownloadsAndStartsTheInstaller() {
        // The false flag makes this an optional update; the forced case below passes true.
        server.setAppVersion("7", false);
        signIn();
        MainActivity main = openMain();
        AlertDialog offer = updateOffer(main);

        // The inner wait never succeeds, so it simply lets ten seconds pass for the download and
        // the app's exit; the trapped exit ends the action early.
        Integer exit = trapExit(() -> {
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> false, 10000);
        });

        // An exit status of 0 must have been asked for; null here would mean the app never called
        // System.exit.
        assertEquals(Integer.valueOf(0), exit);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file is opened as a zip and its version.txt entry must end with
        // app_7.apk, matching the version offered above.
        assertTrue(zipEntry(new File(install.getData().getPath()), "version.txt").endsWith("app_7.apk"));
        assertTrue(main.isFinishing());
    }

    /** Update rule: a forced update refused closes the app. */
    @Test
    public void refusedForcedUpdateCloses() {
        server.setAppVersion("7", true);
        signIn();
        MainActivity main = openMain();

        // The negative button is the refusal; with a forced update that alone must close the app.
        updateOffer(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A short run lets the click's handling finish before checking the activity.
        run(100);

        assertTrue(main.isFinishing());
    }

    /** A key press is logged in the CSV, the log goes to log_upload, then the file is cleared. */
    @Test
    public void keyPressIsLoggedAndUploaded() {
        signIn();
        String tv = addRemote("1001", "Living TV");
        MainActivity main = openMain();
        assertTrue(waitFor(() -> RemoterDBHelp.getHelp(app).getWithUserRemoterId(tv) != null, 60000));
        run(2000);

        doubleClick(remoteRow(main, "Living TV"));

        // Exactly one log line must reach the server for the single key press.
        assertTrue("uploaded", waitFor(() -> server.state(userId).getJSONArray("logs").size() == 1, 10000));
        String line = server.state(userId).getJSONArray("logs").getString(0).trim();
        // The uploaded line must end with the key id 100101, the remote's user_remoter_id and then
        // ",1".
        assertTrue(line, line.endsWith(",100101," + tv + ",1"));
        // After the upload the CSV file itself is deleted, not just emptied.
        assertTrue(waitFor(() -> !csv().exists(), 5000));
    }

    /** Usage log rule: within a day of an upload, key presses stay in the CSV. */
    @Test
    public void secondPressTheSameDayStaysInTheFile() {
        signIn();
        // Marking the last upload as one second ago puts the press inside the one-day window, so
        // it must stay local.
        LocalConstant.getInstance(app).setUpdatecsvLastTime(System.currentTimeMillis() - 1000);
        String tv = addRemote("1001", "Living TV");
        MainActivity main = openMain();
        assertTrue(waitFor(() -> RemoterDBHelp.getHelp(app).getWithUserRemoterId(tv) != null, 60000));
        run(2000);

        doubleClick(remoteRow(main, "Living TV"));
        run(2000);

        // The press was written to the CSV but nothing was uploaded.
        assertTrue(csv().exists());
        assertEquals(0, server.state(userId).getJSONArray("logs").size());
    }

    /** Settings shows the unread notices, NoticeActivity lists them and marks one read. */
    @Test
    public void noticesAreCountedListedAndRead() {
        server.addNotification("Maintenance", "The service pauses tonight.");
        signIn();
        Activity settings = openSettings(openMain());
        TextView badge = settings.findViewById(R.id.tv_number);
        // The count of 2 covers the notice added here and the Welcome notice the list shows below.
        assertTrue("badge", waitFor(() -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE, 60000));

        settings.findViewById(R.id.layout_notice).performClick();
        Activity notices = AppStart.next();
        assertTrue(AppStart.texts(notices).contains("Maintenance"));
        ListView list = notices.findViewById(R.id.notice_listview);
        // Row order is not fixed, so the row is chosen by text position: if Maintenance is listed
        // before Welcome it is row 0, otherwise row 1, assuming just these two rows.
        int row = AppStart.texts(notices).indexOf("Maintenance") < AppStart.texts(notices).indexOf("Welcome") ? 0 : 1;
        // Passes the child view, its position and the adapter's id, as a real tap would.
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        run(100);

        assertEquals("The service pauses tonight.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Reading one of the two notices leaves one unread.
        assertEquals(1, NotificationDBHelp.getHelp(app).getNotReadCount(userId));
    }

    /** The text and the chosen remote go to users/feedback. */
    @Test
    public void feedbackSendsTextAndRemote() {
        signIn();
        String tv = addRemote("1001", "Living TV");
        MainActivity main = openMain();
        assertTrue(waitFor(() -> RemoterDBHelp.getHelp(app).getWithUserRemoterId(tv) != null, 60000));
        Activity settings = openSettings(main);
        settings.findViewById(R.id.layout_feedback).performClick();
        Activity feedback = AppStart.next();

        // text_controll opens a popup for choosing the remote; with only one remote on the
        // account, confirming it leaves that remote, whose id is checked below.
        feedback.findViewById(R.id.text_controll).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.feedback_done).performClick();
        ((EditText) feedback.findViewById(R.id.text_content)).setText("The MENU key does nothing.");
        feedback.findViewById(R.id.btn_submit).performClick();

        assertTrue(waitFor(() -> server.state(userId).getJSONArray("feedback").size() == 1, 10000));
        JSONObject sent = server.state(userId).getJSONArray("feedback").getJSONObject(0);
        assertEquals("The MENU key does nothing.", sent.getString("body"));
        assertEquals(tv, sent.getString("remoter_id"));
        // A successful send closes the feedback screen.
        assertTrue(waitFor(feedback::isFinishing, 5000));
    }

    /** Feedback rule: an empty text is not sent. */
    @Test
    public void emptyFeedbackIsNotSent() {
        signIn();
        Activity settings = openSettings(openMain());
        settings.findViewById(R.id.layout_feedback).performClick();
        Activity feedback = AppStart.next();

        // Submitting with the text field untouched must neither reach the server nor close the
        // screen.
        feedback.findViewById(R.id.btn_submit).performClick();
        run(2000);

        assertEquals(0, server.state(userId).getJSONArray("feedback").size());
        assertFalse(feedback.isFinishing());
    }

    /** The IFTTT switch subscribes to the user's room; a command there runs the remote's key on the egg. */
    @Test
    public void iftttCommandRunsTheKeyOnTheEgg() {
        signIn();
        egg.setOwner(userId);
        String tv = addRemote("1001", "Living TV");
        MainActivity main = openMain();
        assertTrue(waitFor(() -> RemoterDBHelp.getHelp(app).getWithUserRemoterId(tv) != null, 60000));
        Activity settings = openSettings(main);

        int before = egg.getCodesRun().size();
        // One tap both subscribes to the user's room and shows the popup menu read on the next
        // line.
        settings.findViewById(R.id.swb_ifttt).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        // sendToRoom is taken to return how many listeners got the message, so retrying until it
        // returns 1 both waits for the subscription and delivers the command.
        assertTrue("subscribed", waitFor(() -> server.sendToRoom(userId, "{\"remoter\":\"" + tv + "\",\"key\":\"100101\"}") == 1, 10000));

        assertTrue("key run", waitFor(() -> egg.getCodesRun().size() > before, 10000));
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The command must also raise a notification titled with the remote's name.
        assertTrue("notified", waitFor(() -> shadowOf(notices).getAllNotifications().stream()
                .anyMatch(n -> "Living TV".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))), 10000));
        // menu_c in the IFTTT popup is expected to open IftttLoginActivity.
        menu.getContentView().findViewById(R.id.menu_c).performClick();
        assertEquals(IftttLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** IFTTT rule: switching IFTTT off leaves the room. */
    @Test
    public void iftttSwitchOffLeavesTheRoom() {
        signIn();
        egg.setOwner(userId);
        Activity settings = openSettings(openMain());
        View ifttt = settings.findViewById(R.id.swb_ifttt);
        ifttt.performClick();
        // The scene message serves only as a probe: 1 means the app is in the room.
        assertTrue(waitFor(() -> server.sendToRoom(userId, "{\"scene\":\"0\"}") == 1, 10000));

        // The second tap turns IFTTT off again.
        ifttt.performClick();

        // A count of 0 shows the app has left the room, and the stored flag must be off too.
        assertTrue(waitFor(() -> server.sendToRoom(userId, "{\"scene\":\"0\"}") == 0, 10000));
        assertFalse(LocalConstant.getInstance(app).getIsIftttOn());
    }

    // ---- helpers ----

    /** From the launcher through the screens the app opens, stopping as soon as MainActivity shows. */
    private MainActivity openMain() {
        Activity screen = AppStart.launch();
        // At most six hops of five seconds each; when no new activity was started the current
        // screen is kept, so a screen that lingers gets another step.
        for (int step = 0; step < 6 && !(screen instanceof MainActivity); step++) {
            run(5000);
            Activity next = AppStart.next();
            screen = next != null ? next : screen;
        }
        // Fails with a named message if six hops are not enough.
        assertTrue("MainActivity not reached", screen instanceof MainActivity);
        return (MainActivity) screen;
    }

    /**
     * Returns the activity AppStart.next yields after the settings tap.
     */
    private Activity openSettings(MainActivity main) {
        main.findViewById(R.id.layout_setting).performClick();
        return AppStart.next();
    }

    /** Taps a tab (Robolectric's TabHost keeps the tab views outside its TabWidget: setCurrentTab is the tap). */
    private static void clickTab(MainActivity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
    }

    private String addRemote(String libraryId, String name) {
        // used_code_base_ids is sent empty; the returned user_remoter_id string is what the tests
        // use for local lookups.
        return call("users/add_remoter", "remoter_id", libraryId, "name", name, "icon_color", "2", "used_code_base_ids", "")
                .getString("user_remoter_id");
    }

    private String addScene(String name, String userRemoterId) {
        // The scene holds one item that runs key 100101 of the given remote.
        return call("users/add_scene", "name", name, "icon", "scene_movie", "color", "1", "scene_items",
                "[{\"relation_remoter_id\":\"" + userRemoterId + "\",\"code_base_id\":\"100101\",\"code_base_type\":\"1\","
                        + "\"order\":\"1\",\"gap_time\":\"1\"}]").getString("user_scene_id");
    }

    /** The row of the Remote tab that shows this name. */
    private static View remoteRow(Activity main, String name) {
        ListView list = main.findViewById(R.id.remoter_list);
        // Only rows currently laid out as children of the list are searched, so a row scrolled out
        // of view would not be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // The error lists every text on screen to show what was there instead.
        throw new AssertionError("no row " + name + " in " + AppStart.texts(main));
    }

    private void doubleClick(View row) {
        // Two clicks in a row on layout_content are the gesture that sends the remote's key.
        row.findViewById(R.id.layout_content).performClick();
        row.findViewById(R.id.layout_content).performClick();
        // A short run lets the handlers posted by the clicks execute.
        run(100);
    }

    private File csv() {
        // The usage log path is CSV/<userId>_recodecode.csv under external storage, which signIn
        // marks as mounted.
        return new File(Environment.getExternalStorageDirectory(), "CSV/" + userId + "_recodecode.csv");
    }

    /** The dialog that offers a newer version of the app. */
    private AlertDialog updateOffer(MainActivity main) {
        // Waits until the latest dialog exists and is showing.
        assertTrue("offered", waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 60000));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the message makes sure the latest dialog is the update offer and not some other
        // dialog.
        assertEquals(main.getString(R.string.KeyGetNew), shadowOf(offer).getMessage().toString());
        return offer;
    }

    /** Runs the action; a System.exit it makes is stopped and its status returned (null when none). */
    private static Integer trapExit(Runnable action) {
        // A one-element array lets the anonymous security manager record the status for the
        // enclosing method.
        final Integer[] status = {null};
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is left empty so every other operation, including restoring the previous
        // manager, stays allowed; only exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing unwinds the app's System.exit call; the status has already been
                // recorded.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            // An exit on this thread arrives here as the SecurityException; on another thread the
            // status is still recorded before that thread's exception.
            action.run();
        } catch (SecurityException exited) {
            // the app asked to exit
        } finally {
            // Restored in finally so later tests run with the earlier security manager even when
            // the action throws.
            System.setSecurityManager(previous);
        }
        return status[0];
    }

    private static String zipEntry(File zip, String name) {
        // Reads the whole named entry as UTF-8; an IOException is turned into an assertion
        // failure.
        try (ZipFile file = new ZipFile(zip)) {
            try (InputStream in = file.getInputStream(file.getEntry(name))) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** An account on the server, logged in on this phone as LoginActivity stores a login. */
    private void signIn() {
        // External storage is marked mounted so the usage CSV and the downloaded package can be
        // written.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        userId = server.createAccount("ann@mail.example", "1", "secret1");
        token = server.login("ann@mail.example", "secret1");
        // With auto login, token, user id and user name stored, the app starts already logged in.
        LocalConstant local = LocalConstant.getInstance(app);
        local.setAutoLogin(true);
        local.setToken(token);
        local.setUserId(userId);
        local.setUsername("ann@mail.example");
    }

    /** A form POST to the server stand-in, as another install of the app sends it, signed in as the user. */
    private JSONObject call(String path, String... pairs) {
        try {
            // Credentials come first, then the pairs, with values URL-encoded and keys not; for
            // example call("p", "name", "Living TV") sends user_id=..&token=..&name=Living+TV.
            StringBuilder form = new StringBuilder("user_id=" + userId + "&token=" + token);
            // pairs must alternate key and value; an odd count would read past the end of the
            // array at pairs[i + 1].
            for (int i = 0; i < pairs.length; i += 2) {
                form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            HttpURLConnection http = (HttpURLConnection) new URL(server.apiUrl() + path).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = http.getInputStream()) {
                JSONObject reply = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                // A non-zero rescode fails the test with the path as its message.
                assertEquals(path, 0, reply.getIntValue("rescode"));
                return reply;
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the bars (text views laid over a screen) that the screens started from now on show. */
    private List<String> barsShown() {
        // Collects the text of every child added to the decor view of each activity created after
        // this call.
        List<String> shown = new ArrayList<>();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                ((ViewGroup) activity.getWindow().getDecorView()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        // The text is read at the moment the view is added; non-text views are
                        // recorded as empty strings.
                        shown.add(child instanceof TextView ? ((TextView) child).getText().toString() : "");
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
            }

            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
        return shown;
    }

}
