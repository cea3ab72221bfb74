package com.cyvelin.smartegg;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aicotech.aicoupdate.R;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.AirconActivity;
import com.cyvelin.smartegg.ui.CameraActivity;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.ui.RuleAirConditioningActivity;
import com.cyvelin.smartegg.ui.UniRemoterActivity;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23-J29: operating saved remotes. */
public class OperateRemoteJobsTest extends JobTest {

    private String userId, token;

    /** A registered user whose remotes (library ids) are on the server; the app syncs them at start. */
    private void userWithRemotes(String... remoterIds) throws Exception {
        userId = server.createAccount("op@example.com", "86", "secret12");
        token = server.login("op@example.com", "secret12");
        for (String id : remoterIds) {
            post("users/add_remoter", "remoter_id=" + id + "&name=R" + id + "&icon_color=2");
        }
        LocalConstant local = LocalConstant.getInstance(app);
        local.setUserId(userId);
        local.setToken(token);
        local.setUsername("op@example.com");
        local.setAutoLogin(true);
    }

    private void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("user_id=" + userId + "&token=" + token + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** The plain code of a key of the server stand-in's library. */
    private static String libraryCode(String keyId) {
        InputStream in = CloudServerData.class.getResourceAsStream("/com/cyvelin/smartegg/server/catalog.json");
        JSONObject data = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        for (Object r : data.getJSONArray("remoters")) {
            for (Object k : ((JSONObject) r).getJSONArray("keys")) {
                if (keyId.equals(((JSONObject) k).getString("id"))) {
                    return ((JSONObject) k).getString("code");
                }
            }
        }
        throw new AssertionError("no key " + keyId);
    }

    private interface CloudServerData {
    }

    /** The code the egg sent last, as hex. */
    private String lastSent() {
        List<Integer> run = egg.getCodesRun();
        return run.isEmpty() ? null : egg.getCodes().get(run.get(run.size() - 1)).toUpperCase();
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The row of the Remote tab that shows this name. */
    private static View row(Activity main, String name) {
        ListView list = main.findViewById(R.id.remoter_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i).findViewById(R.id.layout_content);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps a row once, as a user does, and returns the screen it opens. */
    private Activity open(Activity main, String name) {
        while (AppStart.next() != null) {
        }
        row(main, name).performClick();
        run(400);
        Activity screen = AppStart.next();
        run(1500);
        return screen;
    }

    private Remoter stored(String name) {
        for (Remoter r : RemoterDBHelp.getHelp(app).getRemoterList(userId)) {
            if (name.equals(r.getName())) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void tapRemoteOpensItsScreenAndKeysSend() throws Exception {
        userWithRemotes("1001", "1101");
        MainActivity main = reachMain();

        Activity remote = open(main, "R1001");
        assertTrue(remote instanceof UniRemoterActivity);
        assertTrue(AppStart.texts(remote).contains("R1001"));
        View pad = remote.findViewById(R.id.remoter_view);
        tap(pad, pad.getWidth() * 230f / 375, pad.getHeight() / 2f);
        run(500);

        assertEquals(libraryCode("100102"), lastSent());

        // the title lists the remotes; picking the box remote switches to it
        remote.findViewById(R.id.tv_remoter_title).performClick();
        ListView others = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.remoter_list);
        int box = names(others).indexOf("R1101");
        others.performItemClick(others.getAdapter().getView(box, null, others), box, box);
        run(400);
        Activity second = AppStart.next();
        run(1500);
        assertTrue(remote.isFinishing());
        assertTrue(AppStart.texts(second).contains("R1101"));
        pad = second.findViewById(R.id.remoter_view);
        tap(pad, pad.getWidth() * 230f / 375, pad.getHeight() / 2f);
        run(500);
        assertEquals(libraryCode("110102"), lastSent());
    }

    private static java.util.List<String> names(ListView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return out;
    }

    @Test
    public void volumeKeysAndMuteDuringACall() throws Exception {
        userWithRemotes("1001", "1101");
        MainActivity main = reachMain();
        Activity remote = open(main, "R1001");
        remote.findViewById(R.id.layout_back).performClick();
        run(500);
        View row = row(main, "R1001");
        row.performClick();
        row.performClick();
        run(500);
        main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP));
        run(500);
        assertEquals(libraryCode("100108"), lastSent());

        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        main.findViewById(R.id.layout_setting).performClick();
        run(300);
        Activity settings = AppStart.next();
        settings.findViewById(R.id.swb_mute).performClick();
        System.out.println("SWB " + ((android.widget.ToggleButton) settings.findViewById(R.id.swb_mute)).isChecked() + " " + com.cyvelin.smartegg.constant.RunConstant.mute_mode + " " + shadowOf(app).getLatestPopupWindow());
        settings.findViewById(R.id.layout_back).performClick();
        run(300);
        int sent = egg.getCodesRun().size();
        System.out.println("MUTEMODE " + com.cyvelin.smartegg.constant.RunConstant.mute_mode + " " + com.cyvelin.smartegg.constant.RunConstant.muteCode + " " + settings);
        app.sendBroadcast(new android.content.Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(android.telephony.TelephonyManager.EXTRA_STATE, android.telephony.TelephonyManager.EXTRA_STATE_RINGING));
        run(500);
        System.out.println("MUTE " + egg.getCodesRun().size() + " was " + sent + " " + (libraryCode("100109").equals(lastSent())));
    }

    @Test
    public void combinationRemote() throws Exception {
        userWithRemotes("1001", "1101");
        MainActivity main = reachMain();
        Activity custom = open(main, "Combination remote");
        System.out.println("SCREEN " + custom + " " + AppStart.texts(custom));
        custom.findViewById(R.id.btn_add).performClick();
        run(300);
        Activity chooser = AppStart.next();
        run(500);
        System.out.println("SCREEN " + chooser + " " + AppStart.texts(chooser));
        android.widget.ExpandableListView groups = chooser.findViewById(R.id.lv_remoter_chose);
        System.out.println("GROUPS " + groups.getChildCount() + " " + groups.getExpandableListAdapter().getGroupCount());
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        run(500);
        System.out.println("CHILDREN " + groups.getChildCount() + " " + AppStart.texts(chooser));
        android.widget.GridView keys = (android.widget.GridView) groups.getChildAt(1);
        System.out.println("KEYS " + keys.getAdapter().getCount() + " " + keys.getChildCount());
        keys.performItemClick(keys.getChildAt(0), 0, 0);
        groups.performItemClick(groups.getChildAt(2), 2, 1);
        run(500);
        keys = (android.widget.GridView) groups.getChildAt(2);
        System.out.println("KEYS2 " + keys.getAdapter().getCount() + " " + keys.getChildCount()+ " " + groups.getChildCount());
        keys.performItemClick(keys.getChildAt(1), 1, 1);
        chooser.findViewById(R.id.iv_time_save).performClick();
        shadowOf(custom).receiveResult(shadowOf(custom).getNextStartedActivityForResult().intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        run(500);
        System.out.println("SCREEN " + custom + " " + AppStart.texts(custom));
        custom.findViewById(R.id.layout_save).performClick();
        run(1500);
        System.out.println("SERVER " + server.state(userId).getJSONObject("custom_keys"));
        System.out.println("FINISHING " + custom.isFinishing());
    }

    @Test
    public void airconScreenSendsTheTemperatureTapped() throws Exception {
        userWithRemotes("1202", "1001");
        MainActivity main = reachMain();

        Activity remote = open(main, "R1202");
        System.out.println("SCREEN " + remote + " " + AppStart.texts(remote));
        View dial = remote.findViewById(R.id.aircon_view);
        double angle = Math.toRadians(90 + 14 * (24 - 16) + 2);
        float r = dial.getWidth() * 207f / 375, cx = dial.getWidth() * 250f / 375, cy = dial.getHeight() / 2f;
        tap(dial, (float) (cx + r * Math.cos(angle)), (float) (cy + r * Math.sin(angle)));
        run(500);
        System.out.println("SENT " + lastSent());
        System.out.println("C24 " + libraryCode("120206") + "\nH24 " + libraryCode("120214"));
        System.out.println("STATUS " + LocalConstant.getInstance(app).getLastRemoteStatus(stored("R1202").getId() + "status")
                + " T " + LocalConstant.getInstance(app).getLastAriconTempreture(stored("R1202").getId() + ""));
    }

    @Test
    public void doubleTapTogglesPower() throws Exception {
        userWithRemotes("1001", "1101");
        MainActivity main = reachMain();
        View row = row(main, "R1101");
        row.performClick();
        row.performClick();
        run(500);
        assertEquals(libraryCode("110101"), lastSent());
    }

    @Test
    public void ruleAircon() throws Exception {
        userWithRemotes("1201", "1001");
        MainActivity main = reachMain();
        Activity remote = open(main, "R1201");
        System.out.println("SCREEN " + remote + " " + AppStart.texts(remote));
        View sw = remote.findViewById(R.id.layout_switch_air);
        System.out.println("SWITCH " + sw.getVisibility());
        sw.performClick();
        run(500);
        Activity rule = AppStart.next();
        run(1000);
        System.out.println("SCREEN " + rule + " " + AppStart.texts(rule));
        rule.findViewById(R.id.powerswitchpin).performClick();
        run(2000);
        System.out.println("SENT " + lastSent());
    }

    @Test
    public void camera() throws Exception {
        userWithRemotes("1301", "1001");
        MainActivity main = reachMain();
        Activity remote = open(main, "R1301");
        System.out.println("SCREEN " + remote + " " + AppStart.texts(remote));
        remote.findViewById(R.id.layout_time_5).performClick();
        remote.findViewById(R.id.button).performClick();
        run(3000);
        System.out.println("SENT3 " + lastSent());
        run(3000);
        System.out.println("SENT6 " + lastSent() + " " + libraryCode("130101"));
    }
}
