package com.cyvelin.smartegg;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aicotech.aicoupdate.R;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.get_commmon_key.KeyObject;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.BrandListActivity;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.ui.StudyRemoterActivity;
import com.cyvelin.smartegg.ui.StudyRemoterHelpActivity;
import com.cyvelin.smartegg.ui.UniRemoterActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22 learn a remote with the egg, J27 edit or learn the keys of a saved remote. */
public class LearnJobsTest extends JobTest {

    private static final String TV_POWER = code(9000, 4500, 560, 0x20DF10);
    private static final String TV_MENU = code(9000, 4500, 560, 0x20DFC2);

    /**
     * J22: TV → learn → the guide → POWER and MENU (renamed) learned from the original remote →
     * test screen → named and saved as a copied remote, which then sends the learned codes.
     */
    @Test
    public void learnRemote() {
        String userId = logIn();
        MainActivity main = reachMain();
        Activity devices = click(main.findViewById(R.id.layout_add));
        Activity brands = clickItem(devices.findViewById(R.id.device_list), "TV");
        assertTrue(brands instanceof BrandListActivity);
        Activity help = click(brands.findViewById(R.id.btn_study));
        assertTrue(help instanceof StudyRemoterHelpActivity);
        View next = help.findViewById(R.id.btn_next);
        assertTrue(until(next::isEnabled));
        StudyRemoterActivity study = (StudyRemoterActivity) click(next);

        learn(study, "POWER", TV_POWER);
        learn(study, "MENU", TV_MENU);
        View rename = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) rename.findViewById(R.id.name)).setText("Lamp");
        rename.findViewById(R.id.layout_save).performClick();
        run(500);
        assertTrue(texts(study).containsAll(Arrays.asList("Power", "Lamp")));

        Activity test = click(study.findViewById(R.id.layout_test));
        assertTrue(test instanceof UniRemoterActivity);
        run(1000);
        test.findViewById(R.id.layout_save).performClick();
        View save = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) save.findViewById(R.id.et_name)).setText("Den TV");
        ((EditText) save.findViewById(R.id.et_brand)).setText("Aurelo");
        save.findViewById(R.id.layout_save).performClick();
        assertTrue(until(test::isFinishing));

        JSONObject onServer = only(server.state(userId).getJSONObject("copy_remoters"));
        assertEquals("Den TV", onServer.getString("name"));
        assertEquals(2, onServer.getJSONArray("keys").size());
        Remoter saved = RemoterDBHelp.getHelp(app).getRemoterList(userId).get(0);
        assertTrue(saved.getIs_copy());
        assertTrue(keyValues(saved).containsAll(Arrays.asList(TV_POWER, TV_MENU)));
        assertTrue(study.isFinishing() && brands.isFinishing());
        assertTrue(texts(main).contains("Den TV"));
    }

    // ---- helpers ----

    /**
     * An IR code as the egg learns it: header A6000000, then each duration (µs) as two bytes,
     * marks with bit 0x40: a leader, 24 data bits (a unit mark, then a space of one unit for 0
     * or three for 1, low bit first) and a closing mark.
     */
    private static String code(int leaderMark, int leaderSpace, int unit, int bits) {
        List<Integer> times = new ArrayList<>();
        times.add(leaderMark);
        times.add(leaderSpace);
        for (int i = 0; i < 24; i++) {
            times.add(unit);
            times.add((bits >> i & 1) == 1 ? 3 * unit : unit);
        }
        times.add(unit);
        StringBuilder hex = new StringBuilder("A6000000");
        for (int i = 0; i < times.size(); i++) {
            int t = times.get(i);
            hex.append(String.format("%02X%02X", 0x80 | (i % 2 == 0 ? 0x40 : 0) | (t >> 9 & 0x3f), t >> 1 & 0xff));
        }
        return hex.toString();
    }

    /** Picks the key in the key grid, then points the original remote, sending the code, at the egg. */
    private void learn(StudyRemoterActivity study, String key, String code) {
        study.findViewById(R.id.btn_add).performClick();
        run(100);
        AdapterView<?> grid = study.keyGridDialog.getContentView().findViewById(R.id.key_grid);
        assertTrue(until(() -> grid.getAdapter() != null));
        int i = 0;
        while (!key.equals(((KeyObject) grid.getAdapter().getItem(i)).getName_en())) {
            i++;
        }
        grid.performItemClick(null, i, i);
        assertTrue(until(egg::isLearning));
        assertTrue(egg.pointRemote(code));
        run(2000);
    }

    /** An account on the server, logged in on this phone as LoginActivity stores a login. */
    private String logIn() {
        String id = server.createAccount("lee@example.com", "86", "secret1");
        LocalConstant local = LocalConstant.getInstance(app);
        local.setUserId(id);
        local.setToken(server.login("lee@example.com", "secret1"));
        local.setUsername("lee@example.com");
        local.setAutoLogin(true);
        return id;
    }

    /** Clicks a view and returns the screen the app then starts, or null. */
    private Activity click(View view) {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what was asked for before the click
        }
        view.performClick();
        return nextScreen();
    }

    /** Clicks the item of a list that shows the text; returns the screen it starts, or null. */
    private Activity clickItem(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (collect(item, new ArrayList<String>()).contains(text)) {
                list.performItemClick(item, i, list.getAdapter().getItemId(i));
                return nextScreen();
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    private Activity nextScreen() {
        Activity[] next = new Activity[1];
        until(() -> next[0] != null || (next[0] = AppStart.next()) != null);
        return next[0];
    }

    /** Lets the app run (up to 10 s of its time, with real time for the server) until the condition holds. */
    private boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            run(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return condition.getAsBoolean();
    }

    private static List<String> texts(Activity activity) {
        return AppStart.texts(activity);
    }

    private static List<String> collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private List<String> keyValues(Remoter remoter) {
        List<String> out = new ArrayList<>();
        for (Code code : CodeDBHelp.gethelp(app).getAllCodesWithRemoterPk(remoter.getId() + "")) {
            out.add(code.getKey_value());
        }
        return out;
    }

    private static JSONObject only(JSONObject records) {
        assertEquals(1, records.size());
        return records.getJSONObject(records.keySet().iterator().next());
    }
}
