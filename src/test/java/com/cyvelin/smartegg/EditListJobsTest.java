/*
 * Drives the phone app against the test server and a simulated egg to check that list rows can be
 * renamed, recoloured and deleted, and that remotes reopen on their own after a scene or at start,
 * depending on two settings. userWithRemotesAndScene seeds the server through post requests and
 * keeps the new ids in fields. It then reaches the main screen and waits for the synced list, and
 * the tests later pass those ids to onServer and the local database helpers. Each test taps real
 * views: tab switches pages, a row's menu or delete view opens a popup, and popup finds that
 * popup's buttons. Results are checked in three places: the server's state, the local database and
 * what the lists show.
 */
package com.cyvelin.smartegg;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TabHost;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.aicotech.aicoupdate.R;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.BeaconDbHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.ui.UniRemoterActivity;
import com.cyvelin.smartegg.utils.UIUnit;

import org.junit.Test;

import static com.cyvelin.smartegg.OperateRemoteJobsTest.await;
import static com.cyvelin.smartegg.OperateRemoteJobsTest.logIn;
import static com.cyvelin.smartegg.OperateRemoteJobsTest.post;
import static com.cyvelin.smartegg.OperateRemoteJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rename and delete from the list rows, reopen a remote at start and after a scene. */
public class EditListJobsTest extends JobTest {

    /**
     * Filled by logIn; user[0] is the id used to read this user's server state, and the whole
     * array is passed back to post for each request.
     */
    private String[] user;
    /**
     * Server ids of the seeded records, set by userWithRemotesAndScene and shared by the tests
     * that compare server, database and egg.
     */
    private String tvId, boxId, copyId, sceneId, timerId, beaconId;

    /** A user with a TV and a box remote, a learned (copied) remote, a scene of the TV's power key, and a timer and an automation of that scene. */
    private MainActivity userWithRemotesAndScene() throws Exception {
        user = logIn(server, app, "edit@example.com");
        tvId = post(server, user, "users/add_remoter", "remoter_id=1001&name=TV&icon_color=2").getString("user_remoter_id");
        boxId = post(server, user, "users/add_remoter", "remoter_id=1101&name=Box&icon_color=4").getString("user_remoter_id");
        // The learned remote carries its own key data, and its POWER key reuses the library code
        // of key 100101. The server answers with a nested user_copy_remoter object rather than a
        // flat id.
        copyId = post(server, user, "users/add_copy_remoter", "name=Den+TV&color=2.0&device_category_id=2&key_data=[{\"id\":\"800001\","
                + "\"name\":\"POWER\",\"code\":\"" + OperateRemoteJobsTest.libraryCode("100101") + "\",\"index\":\"0\","
                + "\"code_default_icon\":\"ak_power\",\"code_order\":\"0\",\"code_group\":\"1\"}]")
                .getJSONObject("user_copy_remoter").getString("id");
        // The scene holds one step, pressing key 100101 of the TV remote, so deleting the TV later
        // reaches this scene, its timer and its automation.
        sceneId = post(server, user, "users/add_scene", "name=Movie&icon=scene_movie&color=1&scene_items="
                + "[{\"relation_remoter_id\":\"" + tvId + "\",\"code_base_id\":\"100101\",\"code_base_type\":\"0\",\"order\":\"1\",\"gap_time\":\"1\"}]")
                .getString("user_scene_id");
        // Both the timer and the automation point at the scene and name the simulated egg by its
        // serial, which lets the delete test follow the chain from remote to scene to both.
        timerId = post(server, user, "users/add_timer", "name=Evening&sn=" + egg.getSerial() + "&loop_type=1&relation_type=2&relation_id="
                + sceneId + "&color=3&exec_time=20:00&exec_day=1111111").getString("user_timer_id");
        beaconId = post(server, user, "users/add_beacon", "sn=" + egg.getSerial() + "&user_scene_id=" + sceneId
                + "&distance=1&start_at=0&end_at=24&gap=30&sensitivity=1").getString("user_beacon_id");
        MainActivity main = reachMain();
        // Waits for the synced remotes to be drawn before any test looks for a row; a row searched
        // for too early would fail row's assertion.
        await(this, () -> ((ListView) main.findViewById(R.id.remoter_list)).getChildCount() > 3);
        return main;
    }

    /** The user runs the scene and switches the timer on: the egg holds both. */
    private void sceneAndTimerOnTheEgg(MainActivity main) {
        tab(main, 1);
        // The content area of the row, not the row itself, takes the tap; it is tapped twice, as
        // in the tests that run the scene, before the egg is checked.
        View scene = row(main, R.id.scene_list, "Movie").findViewById(R.id.layout_content);
        scene.performClick();
        scene.performClick();
        // The egg receives the scene and the timer asynchronously, so each is awaited before
        // moving on.
        await(this, () -> !egg.getScenes().isEmpty());
        tab(main, 2);
        row(main, R.id.timer_list, "20:00 Evening").findViewById(R.id.layout_content).performClick();
        await(this, () -> !egg.getTimers().isEmpty());
        tab(main, 0);
    }

    private JSONObject onServer(String kind, String id) {
        // Reads the server's current record of this kind and id for the logged-in user, so a test
        // sees the server's copy rather than the phone's.
        return server.state(user[0]).getJSONObject(kind).getJSONObject(id);
    }

    /** Taps a tab (Robolectric's TabHost keeps the tab views outside its TabWidget: setCurrentTab is the tap). */
    private void tab(MainActivity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // Lets queued main-looper work run for half a second so the new page's list is built
        // before rows are looked up.
        run(500);
    }

    /** A view of the popup window shown last. */
    private View popup(int id) {
        // Robolectric's shadow of the application keeps the last shown popup window, so this only
        // finds views in the popup opened most recently.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private void rename(int field, String name) {
        // The order matters: the rename menu opens the edit popup, and the field, the fifth colour
        // swatch and save are then found in that newer popup. The field id differs per list:
        // et_name for remotes and timers, name for scenes. As the remote test asserts, the fifth
        // swatch is stored as colour 4.
        popup(R.id.menu_rename).performClick();
        ((EditText) popup(field)).setText(name);
        popup(R.id.color5).performClick();
        popup(R.id.layout_save).performClick();
    }

    /**
     * Turns row's failing assertion into a boolean, so await and assertTrue can poll for a row
     * appearing or disappearing.
     */
    private static boolean shows(Activity main, int list, String name) {
        try {
            row(main, list, name);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    @Test
    public void renameAndRecolourARemoteASceneAndATimerFromTheRowMenu() throws Exception {
        MainActivity main = userWithRemotesAndScene();

        // Each rename is checked on the server and, where the test reads it, in the local
        // database; the TV check also covers the colour picked in rename.
        row(main, R.id.remoter_list, "TV").findViewById(R.id.menu).performClick();
        rename(R.id.et_name, "Living room");
        await(this, () -> shows(main, R.id.remoter_list, "Living room"));
        assertEquals("Living room", onServer("remoters", tvId).getString("name"));
        assertEquals(4f, onServer("remoters", tvId).getFloatValue("color"), 0);
        Remoter tv = RemoterDBHelp.getHelp(app).getWithUserRemoterId(tvId);
        assertEquals("Living room", tv.getName());
        assertEquals(4f, tv.getColor(), 0);

        // The learned remote is kept on the server under copy_remoters, so its new name is read
        // from there.
        row(main, R.id.remoter_list, "Den TV").findViewById(R.id.menu).performClick();
        rename(R.id.et_name, "Den fan");
        await(this, () -> shows(main, R.id.remoter_list, "Den fan"));
        assertEquals("Den fan", onServer("copy_remoters", copyId).getString("name"));

        tab(main, 1);
        row(main, R.id.scene_list, "Movie").findViewById(R.id.menu).performClick();
        rename(R.id.name, "Cinema");
        await(this, () -> shows(main, R.id.scene_list, "Cinema"));
        assertEquals("Cinema", onServer("scenes", sceneId).getString("name"));
        assertEquals("Cinema", ScenceDBHelp.getHelp(app).getSceneWithSceneID(sceneId).getName());

        tab(main, 2);
        // Timer rows are labelled with the execution time before the name, and their menu has its
        // own timer_menu id.
        row(main, R.id.timer_list, "20:00 Evening").findViewById(R.id.timer_menu).performClick();
        rename(R.id.et_name, "Night");
        // The server is awaited before the list, so the row check runs on a list refreshed after
        // the save.
        await(this, () -> "Night".equals(onServer("timers", timerId).getString("name")));
        await(this, () -> shows(main, R.id.timer_list, "20:00 Night"));
        assertEquals("Night", TimerDBHelp.getHelp(app).getTimerByuserTimerID(Long.parseLong(timerId)).getName());
    }

    @Test
    public void aVisitorRenamesARemoteOnThePhoneOnly() throws Exception {
        // User id 0 with auto login starts the app without an account; the renamed remote is then
        // checked only in the local database under that id.
        LocalConstant.getInstance(app).setUserId("0");
        LocalConstant.getInstance(app).setAutoLogin(true);
        MainActivity main = reachMain();
        // the visitor saves the TV remote from the library's test screen
        RunConstant.downloadAndCacheRemote("1001", null);
        await(this, () -> "1001".equals(RunConstant.downloadRemoterId));
        // The brand name set here becomes the saved remote's name, which is why its row is looked
        // up as Aurelo.
        RunConstant.brand_name = "Aurelo";
        Intent test = UIUnit.remoteViewController(app, "1001", 2).putExtra("mode", "test").putExtra("remoter_id", "1001")
                .putExtra("brand_name", "Aurelo");
        // Started with FLAG_ACTIVITY_NEW_TASK because the intent is launched from outside an
        // activity.
        Activity screen = AppStart.start(test.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        run(1000);
        screen.findViewById(R.id.layout_save).performClick();
        await(this, () -> shows(main, R.id.remoter_list, "Aurelo"));

        row(main, R.id.remoter_list, "Aurelo").findViewById(R.id.menu).performClick();
        rename(R.id.et_name, "Kitchen TV");
        await(this, () -> shows(main, R.id.remoter_list, "Kitchen TV"));
        assertEquals("Kitchen TV", RemoterDBHelp.getHelp(app).getRemoterList("0").get(0).getName());
    }

    @Test
    public void deletingARemoteDeletesItsSceneTimerAndAutomation() throws Exception {
        MainActivity main = userWithRemotesAndScene();
        sceneAndTimerOnTheEgg(main);
        // Posted straight to the server after the phone synced, so the phone lacks this scene
        // until the next start. It later proves that the restart's sync ran and that only the TV's
        // records were removed.
        String boxSceneId = post(server, user, "users/add_scene", "name=Box+on&icon=scene_movie&color=1&scene_items=[{\"relation_remoter_id\":\""
                + boxId + "\",\"code_base_id\":\"110101\",\"code_base_type\":\"0\",\"order\":\"1\",\"gap_time\":\"1\"}]")
                .getString("user_scene_id");

        // Cancel comes first: the TV must stay on the server with status 1 before the real delete.
        row(main, R.id.remoter_list, "TV").findViewById(R.id.tv_delete).performClick();
        popup(R.id.layout_confirm_cancel).performClick();
        run(500);
        assertEquals("1", onServer("remoters", tvId).getString("status"));

        row(main, R.id.remoter_list, "TV").findViewById(R.id.tv_delete).performClick();
        // Both confirmations are needed in a row; the TV's server status then turns from 1 to 4.
        popup(R.id.layout_confirm_delete).performClick();
        popup(R.id.layout_confirm_delete).performClick();  // the scene, timer and automation go too
        await(this, () -> "4".equals(onServer("remoters", tvId).getString("status")));
        await(this, () -> !shows(main, R.id.remoter_list, "TV"));
        assertNull(RemoterDBHelp.getHelp(app).getWithUserRemoterId(tvId));
        assertNull(ScenceDBHelp.getHelp(app).getSceneWithSceneID(sceneId));
        assertNull(TimerDBHelp.getHelp(app).getTimerByuserTimerID(Long.parseLong(timerId)));
        // Each dependent record is checked in the database and on the egg, while the Box remote,
        // which the scene never used, stays listed.
        assertTrue(BeaconDbHelp.getHelp(app).getBeaconByUserId(user[0]).isEmpty());
        assertTrue(egg.getScenes().isEmpty() && egg.getTimers().isEmpty());
        assertTrue(shows(main, R.id.remoter_list, "Box"));

        // the server dropped them too: a new start's sync brings none of them back, and keeps the Box's scene
        main.finish();
        // Finishing main and closing finished activities makes reachMain start the app afresh,
        // with a new sync from the server.
        AppStart.closeFinished();
        reachMain();
        // Allows up to 60 seconds for the Box's scene to arrive; its presence shows the restart's
        // sync finished before the checks below.
        assertTrue(waitFor(() -> ScenceDBHelp.getHelp(app).getSceneWithSceneID(boxSceneId) != null, 60000));
        for (String[] record : new String[][] {{"scenes", sceneId}, {"timers", timerId}, {"beacons", beaconId}}) {
            assertEquals("4", onServer(record[0], record[1]).getString("status"));
        }
        assertEquals("1", onServer("scenes", boxSceneId).getString("status"));
        // The phone's stored revision matching the server's shows the phone synced up to the
        // server's latest revision.
        assertEquals(server.state(user[0]).getString("revision"), LocalConstant.getInstance(app).getRevision());
        assertNull(ScenceDBHelp.getHelp(app).getSceneWithSceneID(sceneId));
        assertNotNull(ScenceDBHelp.getHelp(app).getSceneWithSceneID(boxSceneId));
        assertNull(TimerDBHelp.getHelp(app).getTimerByuserTimerID(Long.parseLong(timerId)));
        assertTrue(BeaconDbHelp.getHelp(app).getBeaconByUserId(user[0]).isEmpty());
    }

    @Test
    public void deleteATimerAnAutomationAndAScene() throws Exception {
        MainActivity main = userWithRemotesAndScene();
        sceneAndTimerOnTheEgg(main);

        // The timer goes first on tab 2, then the automation on tab 3, then the scene on tab 1;
        // each is awaited on the server and then locally before the next.
        tab(main, 2);
        row(main, R.id.timer_list, "20:00 Evening").findViewById(R.id.timer_menu).performClick();
        popup(R.id.menu_delete).performClick();
        popup(R.id.layout_confirm_delete).performClick();
        await(this, () -> "4".equals(onServer("timers", timerId).getString("status")));
        await(this, () -> TimerDBHelp.getHelp(app).getAllTimerList(user[0]).isEmpty());
        await(this, () -> egg.getTimers().isEmpty());

        tab(main, 3);
        // On tab 3 the automation's row sits in a list with the scene_list id and is labelled with
        // its scene's name, Movie.
        row(main, R.id.scene_list, "Movie").findViewById(R.id.tv_delete).performClick();
        popup(R.id.layout_confirm_delete).performClick();
        await(this, () -> "4".equals(onServer("beacons", beaconId).getString("status")));
        await(this, () -> BeaconDbHelp.getHelp(app).getBeaconByUserId(user[0]).isEmpty());

        tab(main, 1);
        row(main, R.id.scene_list, "Movie").findViewById(R.id.menu).performClick();
        popup(R.id.menu_delete).performClick();
        popup(R.id.layout_confirm_delete).performClick();
        await(this, () -> "4".equals(onServer("scenes", sceneId).getString("status")));
        await(this, () -> !shows(main, R.id.scene_list, "Movie"));
        assertNull(ScenceDBHelp.getHelp(app).getSceneWithSceneID(sceneId));
        await(this, () -> egg.getScenes().isEmpty());
    }

    @Test
    public void withTheSwitchesOnARemoteOpensAfterASceneAndTheLastRemoteAtStart() throws Exception {
        // Both switches are expected to be on by default, checked in the settings screen before
        // anything changes.
        MainActivity main = userWithRemotesAndScene();
        Activity settings = click(main.findViewById(R.id.layout_setting));
        assertTrue(((ToggleButton) settings.findViewById(R.id.swb_recall)).isChecked());
        assertTrue(((ToggleButton) settings.findViewById(R.id.swb_remoteAfterScene)).isChecked());
        settings.findViewById(R.id.layout_back).performClick();
        // Clears the finished settings screen, so AppStart.next later returns only screens that
        // the scene or the restart opens.
        AppStart.closeFinished();

        tab(main, 1);
        View scene = row(main, R.id.scene_list, "Movie").findViewById(R.id.layout_content);
        scene.performClick();
        scene.performClick();
        run(1500);  // the scene's steps take 1 s
        // The screen the scene opened is the remote of its one step, the TV.
        Activity tv = AppStart.next();
        assertTrue(tv instanceof UniRemoterActivity);
        assertTrue(AppStart.texts(tv).contains("TV"));

        tab(main, 0);
        tv.finish();
        AppStart.closeFinished();
        // Opening and leaving the Box remote makes it the last one used, which the restart should
        // reopen.
        Activity box = click(row(main, R.id.remoter_list, "Box").findViewById(R.id.layout_content));
        box.findViewById(R.id.layout_back).performClick();
        main.finish();
        AppStart.closeFinished();

        Activity reopened = null;
        // Follows each screen the launch opens, in order, keeping the last; a chain that stops at
        // main would fail the checks below.
        for (Activity screen = AppStart.launch(); screen != null; screen = AppStart.next()) {
            run(3000);
            reopened = screen;
        }
        assertTrue(reopened instanceof UniRemoterActivity);
        assertTrue(AppStart.texts(reopened).contains("Box"));
    }

    @Test
    public void aRenameRefusedForAnExpiredSessionKeepsTheName() throws Exception {
        MainActivity main = userWithRemotesAndScene();
        // With the session expired the server refuses the rename, so the popup shows the
        // token-expired text and the name stays TV on the phone and on the server.
        server.expireSessions(user[0]);
        row(main, R.id.remoter_list, "TV").findViewById(R.id.menu).performClick();
        rename(R.id.et_name, "Living room");
        await(this, () -> popup(R.id.tv_title_charge) != null);
        assertEquals(main.getString(R.string.KeyUserTokenExpired), ((TextView) popup(R.id.tv_title_charge)).getText().toString());
        assertEquals("TV", RemoterDBHelp.getHelp(app).getWithUserRemoterId(tvId).getName());
        assertEquals("TV", onServer("remoters", tvId).getString("name"));
    }

    @Test
    public void withTheSwitchesOffNoRemoteOpensByItself() throws Exception {
        MainActivity main = userWithRemotesAndScene();
        Activity settings = click(main.findViewById(R.id.layout_setting));
        // Each tap flips a switch that starts checked, so both end off.
        settings.findViewById(R.id.swb_recall).performClick();
        settings.findViewById(R.id.swb_remoteAfterScene).performClick();
        settings.findViewById(R.id.layout_back).performClick();
        AppStart.closeFinished();

        tab(main, 1);
        View scene = row(main, R.id.scene_list, "Movie").findViewById(R.id.layout_content);
        scene.performClick();
        scene.performClick();
        run(1500);
        // No screen was started by the scene.
        assertNull(AppStart.next());

        tab(main, 0);
        Activity box = click(row(main, R.id.remoter_list, "Box").findViewById(R.id.layout_content));
        box.findViewById(R.id.layout_back).performClick();
        main.finish();
        AppStart.closeFinished();
        Activity last = null;
        for (Activity screen = AppStart.launch(); screen != null; screen = AppStart.next()) {
            run(3000);
            last = screen;
        }
        // With both switches off, the restart ends on the main screen instead of the Box remote.
        assertTrue(last instanceof MainActivity);
    }

    private Activity click(View view) {
        // Drains screens already queued, so the screen returned is the one this tap starts, or
        // null if it starts none.
        while (AppStart.next() != null) {
        }
        view.performClick();
        run(500);
        Activity screen = AppStart.next();
        run(1000);
        return screen;
    }
}
