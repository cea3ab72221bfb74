package com.cyvelin.smartegg;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONObject;
import com.aicotech.aicoupdate.R;
import com.cyvelin.smartegg.dbhelp.BeaconDbHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.MainActivity;

import org.junit.Test;

import static com.cyvelin.smartegg.OperateRemoteJobsTest.await;
import static com.cyvelin.smartegg.OperateRemoteJobsTest.logIn;
import static com.cyvelin.smartegg.OperateRemoteJobsTest.post;
import static com.cyvelin.smartegg.OperateRemoteJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30-J32: rename and delete from the list rows, reopen a remote at start and after a scene. */
public class EditListJobsTest extends JobTest {

    private String[] user;
    private String tvId, sceneId, timerId, beaconId;

    /** A user with a TV and a box remote, a scene of the TV's power key, a timer and an automation of that scene. */
    private MainActivity userWithRemotesAndScene() throws Exception {
        user = logIn(server, app, "edit@example.com");
        tvId = post(server, user, "users/add_remoter", "remoter_id=1001&name=TV&icon_color=2").getString("user_remoter_id");
        post(server, user, "users/add_remoter", "remoter_id=1101&name=Box&icon_color=4");
        sceneId = post(server, user, "users/add_scene", "name=Movie&icon=scene_movie&color=1&scene_items="
                + "[{\"relation_remoter_id\":\"" + tvId + "\",\"code_base_id\":\"100101\",\"code_base_type\":\"Key\",\"order\":\"1\",\"gap_time\":\"1\"}]")
                .getString("user_scene_id");
        timerId = post(server, user, "users/add_timer", "name=Evening&sn=" + egg.getSerial() + "&loop_type=1&relation_type=2&relation_id="
                + sceneId + "&color=3&exec_time=20:00&exec_day=1111111").getString("user_timer_id");
        beaconId = post(server, user, "users/add_beacon", "sn=" + egg.getSerial() + "&user_scene_id=" + sceneId
                + "&distance=1&start_at=0&end_at=24&gap=30&sensitivity=1").getString("user_beacon_id");
        MainActivity main = reachMain();
        await(this, () -> ((ListView) main.findViewById(R.id.remoter_list)).getChildCount() > 2);
        return main;
    }

    /** Taps a tab (Robolectric's TabHost keeps the tab views outside its TabWidget: setCurrentTab is the tap). */
    private void tab(MainActivity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        run(500);
    }

    private View popup(int id) {
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void probe() throws Exception {
        MainActivity main = userWithRemotesAndScene();
        System.out.println("IDS " + tvId + " " + sceneId + " " + timerId + " " + beaconId);
        System.out.println("LOCAL scenes " + ScenceDBHelp.getHelp(app).getSceneList(user[0]).size()
                + " timers " + TimerDBHelp.getHelp(app).getAllTimerList(user[0]).size());
        System.out.println("EGG " + egg.getScenes() + " " + egg.getTimers());
        tab(main, 1);
        System.out.println("TEXTS " + AppStart.texts(main));
        tab(main, 2);
        System.out.println("TEXTS " + AppStart.texts(main));
        tab(main, 3);
        System.out.println("TEXTS " + AppStart.texts(main));
    }
}
