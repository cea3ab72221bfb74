package com.cyvelin.smartegg;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aicotech.aicoupdate.R;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.get_commmon_key.KeyObject;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.model.NumKey;
import com.cyvelin.smartegg.server.CloudServer;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.AddKeyActivity;
import com.cyvelin.smartegg.ui.AirconActivity;
import com.cyvelin.smartegg.ui.BrandListActivity;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.ui.MatchHelpActivity;
import com.cyvelin.smartegg.ui.MatchRemoterActivity;
import com.cyvelin.smartegg.ui.StudyRemoterActivity;
import com.cyvelin.smartegg.ui.StudyRemoterHelpActivity;
import com.cyvelin.smartegg.ui.UniRemoterActivity;
import com.cyvelin.smartegg.view.ChannelNumKeyAdapter;
import com.cyvelin.smartegg.view.NumberKeyView;
import com.cyvelin.smartegg.view.RemoterView;
import com.cyvelin.smartegg.view.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Learn a remote with the egg, edit or learn the keys of a saved remote. */
public class LearnJobsTest extends JobTest {

    private static final String TV_POWER = code(9000, 4500, 560, 0x20DF10);
    private static final String TV_MENU = code(9000, 4500, 560, 0x20DFC2);
    private static final String TV_UP = code(9000, 4500, 560, 0x20DF02);

    private String userId, token;

    /**
     * TV → learn → the guide → POWER and MENU (renamed) learned from the original remote →
     * test screen → named and saved as a copied remote, which then sends the learned codes.
     */
    @Test
    public void learnRemote() {
        logIn();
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

        Activity remote = open(main, "Den TV");
        remote.findViewById(R.id.key_poweron).performClick();
        run(500);
        assertEquals(TV_POWER, lastSent());
    }

    /** Editing a learned remote: a key learned on its edit screen is added with users/update_copy_remoter. */
    @Test
    public void editLearnedRemote() throws Exception {
        logIn();
        post("users/add_copy_remoter", "name=Den+TV&color=2.0&device_category_id=2&key_data=" + URLEncoder.encode(
                "[{\"id\":\"800001\",\"name\":\"POWER\",\"code\":\"" + TV_POWER + "\",\"index\":\"0\","
                        + "\"code_default_icon\":\"ak_power\",\"code_order\":\"0\",\"code_group\":\"1\"}]", "UTF-8"));
        MainActivity main = reachMain();
        StudyRemoterActivity study = (StudyRemoterActivity) edit(main, "Den TV");
        assertTrue(texts(study).contains("Power"));
        learn(study, "UP", TV_UP);

        Activity test = click(study.findViewById(R.id.layout_test));
        run(1000);
        test.findViewById(R.id.layout_save).performClick();
        View save = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("Den TV", ((EditText) save.findViewById(R.id.et_name)).getText().toString());
        ((EditText) save.findViewById(R.id.et_brand)).setText("Aurelo");
        save.findViewById(R.id.layout_save).performClick();
        assertTrue(until(test::isFinishing));

        JSONObject onServer = only(server.state(userId).getJSONObject("copy_remoters"));
        assertEquals(2, onServer.getJSONArray("keys").size());
        assertEquals(TV_UP, onServer.getJSONArray("keys").getJSONObject(1).getString("code"));
        Remoter saved = RemoterDBHelp.getHelp(app).getRemoterList(userId).get(0);
        assertTrue(keyValues(saved).containsAll(Arrays.asList(TV_POWER, TV_UP)));
    }

    /**
     * A visitor whose brand has no TV in the library learns one from the match guide's "not
     * found" dialog; the save dialog offers that brand and refuses a save without a name; the
     * remote is kept on the phone only, under a negative id.
     */
    @Test
    public void visitorLearnsWhenMatchingFindsNothing() {
        MainActivity main = reachMain(); // a first start: the app goes on as a visitor
        int before = RemoterDBHelp.getHelp(app).getRemoterList("0").size();
        RunConstant.category_id = 2;
        RunConstant.brand_id = 4;
        RunConstant.brand_name = "Tessaro";
        Activity help = AppStart.start(new Intent(app, MatchHelpActivity.class));
        View button = help.findViewById(R.id.btn_match);
        help.onWindowFocusChanged(true); // the window shows, as on a phone
        assertTrue(until(button::isEnabled));
        button.performClick();
        run(500);
        assertTrue(until(button::isEnabled));
        button.performClick();
        assertTrue(until(() -> title().equals(help.getString(R.string.KeySmartMatchNotFoundTip))));
        StudyRemoterActivity study = (StudyRemoterActivity) click(
                shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_charge_ok));
        learn(study, "POWER", TV_POWER);

        Activity test = click(study.findViewById(R.id.layout_test));
        run(1000);
        test.findViewById(R.id.layout_save).performClick();
        PopupWindow dialog = shadowOf(app).getLatestPopupWindow();
        assertEquals("Tessaro", ((EditText) dialog.getContentView().findViewById(R.id.et_brand)).getText().toString());
        dialog.getContentView().findViewById(R.id.layout_save).performClick();
        run(1000);
        assertTrue(dialog.isShowing());
        assertEquals(before, RemoterDBHelp.getHelp(app).getRemoterList("0").size());

        ((EditText) dialog.getContentView().findViewById(R.id.et_name)).setText("Hall TV");
        dialog.getContentView().findViewById(R.id.layout_save).performClick();
        assertTrue(until(test::isFinishing));
        Remoter saved = stored("0", "Hall TV");
        assertEquals(-1L, (long) saved.getUser_remoter_id());
        assertEquals("Tessaro-", saved.getRemark());
        assertEquals(Arrays.asList(TV_POWER), keyValues(saved));
        assertTrue(texts(main).contains("Hall TV"));
    }

    /**
     * An air conditioner: a code the recogniser cannot name shows the no-match dialog; pointed
     * again, a code with the AEHA leader finds the library's AEHA remotes, which are matched as
     * in the one-key match until one opens in test mode.
     */
    @Test
    public void airconCodeIsRecognisedByItsProtocol() {
        logIn();
        reachMain();
        RunConstant.category_id = 4;
        StudyRemoterActivity study = (StudyRemoterActivity) AppStart.start(new Intent(app, StudyRemoterActivity.class));
        study.findViewById(R.id.btn_add).performClick();
        assertTrue(until(egg::isLearning));
        assertTrue(egg.pointRemote(code(1000, 1000, 440, 0x4004C0)));
        assertTrue(until(() -> title().equals(study.getString(R.string.KeyAirconLearnFailed))));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_charge_ok).performClick();

        study.findViewById(R.id.btn_add).performClick();
        assertTrue(until(egg::isLearning));
        assertTrue(egg.pointRemote(code(3500, 1750, 440, 0x4004C0)));
        assertTrue(waitFor(() -> title().contains("2"), 60000));
        Activity match = click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_charge_ok));
        assertTrue(match instanceof MatchRemoterActivity);
        assertEquals("1201,1202", match.getIntent().getStringExtra("remoter_id"));
        assertTrue(waitFor(() -> "2".equals(((TextView) match.findViewById(R.id.key_total)).getText().toString()), 60000));
        Activity test = click(match.findViewById(R.id.btn_ok));
        assertTrue(test instanceof AirconActivity);
        assertEquals("1201", test.getIntent().getStringExtra("remoter_id"));
    }

    /**
     * A library remote's Edit screen: a hidden key is shown and a shown one hidden (double
     * taps), a key is learned from the egg (long press), and the layout and learned code are
     * saved with users/update_remoter and users/add_custom_key; the remote sends the learned code.
     */
    @Test
    public void editKeysOfSavedRemote() throws Exception {
        logIn();
        post("users/add_remoter", "remoter_id=1001&name=Bedroom&icon_color=2&used_code_base_ids=100109,100110");
        MainActivity main = reachMain();
        Activity keys = edit(main, "Bedroom");
        assertTrue(keys instanceof AddKeyActivity);
        ListView list = find(keys.getWindow().getDecorView(), DragSortListView.class);
        doubleTap(list, "MENU");
        doubleTap(list, "MUTE");
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, "CH+"), 0);
        assertTrue(until(egg::isLearning));
        assertTrue(egg.pointRemote(TV_MENU));
        run(2000);

        keys.findViewById(R.id.layout_save).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_save).performClick();
        assertTrue(waitFor(keys::isFinishing, 60000));
        JSONObject onServer = only(server.state(userId).getJSONObject("remoters"));
        assertEquals("100110,100112", onServer.getString("used_code_base_ids"));
        assertEquals(TV_MENU, onServer.getJSONArray("user_keys").getJSONObject(0).getString("code"));
        assertEquals("100110", onServer.getJSONArray("user_keys").getJSONObject(0).getString("key_id"));

        // the ring of the remote's pad holds CH+, sending the learned code, then MENU; MUTE is gone
        RemoterView pad = open(main, "Bedroom").findViewById(R.id.remoter_view);
        pad.outClicked(0);
        run(500);
        assertEquals(TV_MENU, lastSent());
        pad.outClicked(7);
        run(500);
        assertEquals(libraryCode("100112"), lastSent());
        int sent = egg.getCodesRun().size();
        pad.outClicked(6);
        run(500);
        assertEquals(sent, egg.getCodesRun().size());
    }

    /** A ring key dragged to the first place below the hidden keys' header is hidden. */
    @Test
    public void ringKeyDraggedAmongTheHiddenKeysIsHidden() throws Exception {
        logIn();
        post("users/add_remoter", "remoter_id=1001&name=Bedroom&icon_color=2&used_code_base_ids=100109,100110");
        Activity keys = edit(reachMain(), "Bedroom");
        ListView list = find(keys.getWindow().getDecorView(), DragSortListView.class);
        // the list hands the finished drag to its adapter: MUTE lands just above CH-, the first hidden key
        ((DragSortListView.DropListener) list.getAdapter()).drop(position(list, "MUTE"), position(list, "CH-") - 1);

        keys.findViewById(R.id.layout_save).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_save).performClick();
        assertTrue(waitFor(keys::isFinishing, 60000));
        assertEquals("100110", only(server.state(userId).getJSONObject("remoters")).getString("used_code_base_ids"));
    }

    /**
     * Editing keys on a Japanese phone: a library remote whose keys 11 and 12 have no code offers
     * them on its number pad; "11" is learned from the egg, saved with users/add_custom_key, and sent.
     */
    @Test
    @Config(qualifiers = "ja")
    public void learnMissingNumberKey() throws Exception {
        logIn();
        post("users/add_remoter", "remoter_id=1004&name=Living&icon_color=1&used_code_base_ids=100401");
        Activity remote = open(reachMain(), "Living");
        assertTrue(remote.findViewById(R.id.channel_layout).isShown());
        remote.findViewById(R.id.channel).performClick();
        RecyclerView pad = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view);
        pad.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 1080, 1200);
        assertTrue(numberKey(pad, "12").isVirtual());
        numberKey(pad, "11").performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_back_ok).performClick();
        assertTrue(until(egg::isLearning));
        assertTrue(egg.pointRemote(TV_UP));
        assertTrue(waitFor(() -> !numberKey(pad, "11").isVirtual(), 60000));

        JSONObject onServer = only(server.state(userId).getJSONObject("remoters"));
        assertEquals("100412", onServer.getJSONArray("user_keys").getJSONObject(0).getString("key_id"));
        assertEquals(TV_UP, onServer.getJSONArray("user_keys").getJSONObject(0).getString("code"));
        assertEquals(TV_UP, CodeDBHelp.gethelp(app).getByCodeIDAndUserRemoterID(100412, onServer.getLong("id")).getKey_value());
        NumberKeyView learned = numberKey(pad, "11");
        assertFalse(learned.isVirtual());
        learned.performClick();
        run(500);
        assertEquals(TV_UP, lastSent());
        assertTrue(numberKey(pad, "12").isVirtual());
    }

    /** On a public egg of another owner, a long press to learn a key shows why it cannot. */
    @Test
    public void learningOnAnotherOwnersPublicEggIsRefused() throws Exception {
        egg.setOwner("20000001");
        egg.setPublic(true);
        logIn();
        post("users/add_remoter", "remoter_id=1001&name=Bedroom&icon_color=2&used_code_base_ids=100109");
        Activity keys = edit(reachMain(), "Bedroom");
        ListView list = find(keys.getWindow().getDecorView(), DragSortListView.class);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, "MUTE"), 0);
        run(500);
        assertEquals(keys.getString(R.string.KeyPublicModeTips), title());
        assertFalse(egg.isLearning());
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

    /** The key of the remote's number pad that shows the number. */
    private static NumberKeyView numberKey(RecyclerView pad, String number) {
        List<NumKey> keys = ((ChannelNumKeyAdapter) pad.getAdapter()).getData();
        for (int i = 0; i < pad.getChildCount(); i++) {
            View key = pad.getChildAt(i).findViewById(R.id.key);
            if (number.equals(keys.get(pad.getChildAdapterPosition(pad.getChildAt(i))).num)) {
                return (NumberKeyView) key;
            }
        }
        throw new AssertionError("no number key " + number);
    }

    /** A double tap on the key's row of the Edit screen's list. */
    private void doubleTap(ListView list, String key) throws InterruptedException {
        int at = position(list, key);
        list.performItemClick(null, at, at);
        list.performItemClick(null, at, at);
        Thread.sleep(1000); // the first tap's wait for a second one ends
    }

    private static int position(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Code) list.getAdapter().getItem(i)).getEn_name())) {
                return i;
            }
        }
        throw new AssertionError(key + " is not listed");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The title of the dialog shown last, if it shows. */
    private String title() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        TextView title = popup == null || !popup.isShowing() ? null : popup.getContentView().findViewById(R.id.tv_title_charge);
        return title == null ? "" : title.getText().toString();
    }

    /** The row of the Remote tab that shows the name. */
    private static View row(Activity main, String name) {
        ListView list = main.findViewById(R.id.remoter_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps a remote of the Remote tab and returns its screen. */
    private Activity open(Activity main, String name) {
        assertTrue(until(() -> texts(main).contains(name)));
        while (AppStart.next() != null) {
            // screens asked for before the tap
        }
        row(main, name).findViewById(R.id.layout_content).performClick();
        run(400);
        Activity screen = nextScreen();
        run(1500);
        return screen;
    }

    /** The remote's menu "Edit": the screen it opens. */
    private Activity edit(Activity main, String name) {
        assertTrue(until(() -> texts(main).contains(name)));
        row(main, name).findViewById(R.id.menu).performClick();
        return click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_edit));
    }

    /** The plain code of a key of the server stand-in's library. */
    private static String libraryCode(String keyId) {
        JSONObject data = JSON.parseObject(new Scanner(CloudServer.class.getResourceAsStream("catalog.json"), "UTF-8")
                .useDelimiter("\\A").next());
        for (Object r : data.getJSONArray("remoters")) {
            for (Object k : ((JSONObject) r).getJSONArray("keys")) {
                if (keyId.equals(((JSONObject) k).getString("id"))) {
                    return ((JSONObject) k).getString("code");
                }
            }
        }
        throw new AssertionError("no key " + keyId);
    }

    /** The code the egg sent last, as hex. */
    private String lastSent() {
        List<Integer> sent = egg.getCodesRun();
        return sent.isEmpty() ? null : egg.getCodes().get(sent.get(sent.size() - 1)).toUpperCase();
    }

    private Remoter stored(String userId, String name) {
        for (Remoter r : RemoterDBHelp.getHelp(app).getRemoterList(userId)) {
            if (name.equals(r.getName())) {
                return r;
            }
        }
        return null;
    }

    /** A request of the logged-in user to the server stand-in, as the app sends it. */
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

    /** An account on the server, logged in on this phone as LoginActivity stores a login. */
    private void logIn() {
        userId = server.createAccount("lee@example.com", "86", "secret1");
        token = server.login("lee@example.com", "secret1");
        LocalConstant local = LocalConstant.getInstance(app);
        local.setUserId(userId);
        local.setToken(token);
        local.setUsername("lee@example.com");
        local.setAutoLogin(true);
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

}
