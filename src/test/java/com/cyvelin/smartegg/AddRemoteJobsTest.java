package com.cyvelin.smartegg;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aicotech.aicoupdate.R;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.BrandListActivity;
import com.cyvelin.smartegg.ui.BrandListNationChooseActivity;
import com.cyvelin.smartegg.ui.DeviceListActivity;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.ui.MatchHelpActivity;
import com.cyvelin.smartegg.ui.MatchRemoterActivity;
import com.cyvelin.smartegg.ui.ModelListActivity;
import com.cyvelin.smartegg.ui.ModelTagListActivity;
import com.cyvelin.smartegg.ui.UniRemoterActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a remote from the library, find one by keyword, one-key match. */
public class AddRemoteJobsTest extends JobTest {

    /** The catalogue's Chinese name of the brand Aurelo (pinyin "ao rui luo"). */
    private static final String AURELO_CN = "\u5965\u745e\u7f57";

    /** "+" → TV → brands of China → Aurelo → a model series → its second remote → test, power, save. */
    @Test
    public void addRemoteFromLibrary() {
        String userId = logIn();
        MainActivity main = reachMain();
        Activity devices = click(main.findViewById(R.id.layout_add));
        assertTrue(devices instanceof DeviceListActivity);
        Activity brands = clickItem(devices.findViewById(R.id.device_list), "TV");
        assertTrue(brands instanceof BrandListActivity);
        assertTrue(until(() -> texts(brands).contains("Norvik")));

        Activity nations = click(brands.findViewById(R.id.linear_nation));
        assertTrue(nations instanceof BrandListNationChooseActivity);
        assertNull(clickItem(nations.findViewById(R.id.nation_list), "China"));
        shadowOf(brands).receiveResult(nations.getIntent(), shadowOf(nations).getResultCode(), shadowOf(nations).getResultIntent());
        run(200);
        assertTrue(texts(brands).contains("Aurelo"));
        assertFalse(texts(brands).contains("Norvik"));

        Activity models = clickItem(brands.findViewById(R.id.brand_list), "Aurelo");
        assertTrue(models instanceof ModelListActivity);
        Activity tags = clickItem(models.findViewById(R.id.brand_list), "AU LED series");
        assertTrue(tags instanceof ModelTagListActivity);
        Activity test = clickItem(tags.findViewById(R.id.tag_list), "AU-TV2");
        assertTrue(test instanceof UniRemoterActivity);
        assertTrue(until(() -> test.findViewById(R.id.key_poweron_layout).getVisibility() == View.VISIBLE));

        test.findViewById(R.id.key_poweron).performClick();
        assertTrue(until(() -> !egg.getCodesRun().isEmpty()));
        String sent = egg.getCodes().get(egg.getCodesRun().get(0));
        test.findViewById(R.id.layout_save).performClick();
        assertTrue(until(test::isFinishing));

        JSONObject onServer = only(server.state(userId).getJSONObject("remoters"));
        assertEquals("1002", onServer.getString("remoter_id"));
        assertEquals("Aurelo", onServer.getString("name"));
        Remoter saved = RemoterDBHelp.getHelp(app).getRemoterList(userId).get(0);
        assertEquals(1002L, (long) saved.getRemoter_id());
        assertEquals(onServer.getLongValue("id"), (long) saved.getUser_remoter_id());
        assertTrue(keyValues(saved).contains(sent));
        assertTrue(test.isFinishing() && devices.isFinishing() && brands.isFinishing());
        assertTrue(texts(main).contains("Aurelo"));
    }

    /** A visitor's remote is kept on the phone under a negative id; adding it again says it exists. */
    @Test
    public void visitorSavesLocallyAndOnlyOnce() {
        MainActivity main = reachMain(); // a first start: the app goes on as a visitor
        int before = RemoterDBHelp.getHelp(app).getRemoterList("0").size();
        Activity test = testScreen(2, 2, "Norvik", "1003");
        test.findViewById(R.id.layout_save).performClick();
        assertTrue(until(test::isFinishing));

        assertEquals(before + 1, RemoterDBHelp.getHelp(app).getRemoterList("0").size());
        Remoter saved = RemoterDBHelp.getHelp(app).getRemoterWithRemoterID("1003");
        assertTrue(saved.getUser_remoter_id() < 0);
        assertEquals(12, keyValues(saved).size());
        assertTrue(texts(main).contains("Norvik"));

        Activity again = testScreen(2, 2, "Norvik", "1003");
        again.findViewById(R.id.layout_save).performClick();
        assertTrue(until(() -> texts(again).contains(again.getString(R.string.KeyRemotecontrolalreadyexists))));
        assertFalse(again.isFinishing());
        assertEquals(before + 1, RemoterDBHelp.getHelp(app).getRemoterList("0").size());
    }

    /** An account already holding the remote: the server refuses it (43006) and the phone says it exists. */
    @Test
    public void accountCannotAddTheSameRemoteTwice() {
        String userId = logIn();
        reachMain();
        Activity first = testScreen(6, 3, "Kumo", "1101");
        first.findViewById(R.id.layout_save).performClick();
        assertTrue(until(first::isFinishing));
        Activity second = testScreen(6, 3, "Kumo", "1101");
        second.findViewById(R.id.layout_save).performClick();
        assertTrue(until(() -> texts(second).contains(second.getString(R.string.KeyRemotecontrolalreadyexists))));
        assertEquals(1, server.state(userId).getJSONObject("remoters").size());
        assertEquals(1, RemoterDBHelp.getHelp(app).getRemoterList(userId).size());
    }

    /** A word of a model series finds it; its remotes are listed; one opens in test mode and is saved. */
    @Test
    public void findRemoteByKeyword() {
        String userId = logIn();
        MainActivity main = reachMain();
        Activity devices = click(main.findViewById(R.id.layout_add));
        search(devices, "led");
        assertTrue(until(() -> texts(devices).contains("AU LED series")));
        assertNull(clickItem(devices.findViewById(R.id.listview), "AU LED series"));
        assertTrue(texts(devices).containsAll(Arrays.asList("AU-TV1", "AU-TV2")));
        Activity test = clickItem(devices.findViewById(R.id.listview), "AU-TV1");
        assertTrue(test instanceof UniRemoterActivity);
        assertEquals("1001", test.getIntent().getStringExtra("remoter_id"));
        assertTrue(until(() -> test.findViewById(R.id.key_poweron_layout).getVisibility() == View.VISIBLE));
        test.findViewById(R.id.layout_save).performClick();
        assertTrue(until(test::isFinishing));
        JSONObject onServer = only(server.state(userId).getJSONObject("remoters"));
        assertEquals("1001", onServer.getString("remoter_id"));
        assertEquals("Aurelo", onServer.getString("name"));
        assertTrue(texts(main).contains("Aurelo"));
    }

    /** A word nothing matches shows the "no result" line instead of a list. */
    @Test
    public void keywordWithoutMatchShowsNoResult() {
        logIn();
        MainActivity main = reachMain();
        Activity devices = click(main.findViewById(R.id.layout_add));
        search(devices, "zzz");
        assertTrue(until(() -> texts(devices).contains(devices.getString(R.string.KeySearchNotReuslt))));
        assertEquals(View.GONE, devices.findViewById(R.id.swipe_refresh_layout).getVisibility());
    }

    /** The keyword is sent whole: "au&zzz" matches nothing, though "au" alone would. */
    @Test
    public void keywordWithAnAmpersandIsSentWhole() {
        logIn();
        MainActivity main = reachMain();
        Activity devices = click(main.findViewById(R.id.layout_add));
        search(devices, "au&zzz");
        assertTrue(until(() -> texts(devices).contains(devices.getString(R.string.KeySearchNotReuslt))));
        assertFalse(texts(devices).contains("AU LED series"));
    }

    /**
     * Aurelo TVs share the power code, so after "yes" the next key tells them apart; a
     * refresh offers another key; "no" to the first candidate and "yes" to the second picks that
     * remote, which opens in test mode and is saved.
     */
    @Test
    public void oneKeyMatch() {
        String userId = logIn();
        MainActivity main = reachMain();
        Activity devices = click(main.findViewById(R.id.layout_add));
        Activity brands = clickItem(devices.findViewById(R.id.device_list), "TV");
        Activity models = clickItem(brands.findViewById(R.id.brand_list), "Aurelo");
        Activity help = click(models.findViewById(R.id.btn_match));
        assertTrue(help instanceof MatchHelpActivity);
        Activity match = startMatching(help);
        assertTrue(match instanceof MatchRemoterActivity);
        String power = sentAfter(null);
        TextView total = match.findViewById(R.id.key_total);
        assertEquals("1", total.getText().toString());

        match.findViewById(R.id.btn_ok).performClick(); // yes
        String first = sentAfter(power);
        assertEquals("2", total.getText().toString());
        match.findViewById(R.id.layout_refresh).performClick();
        String refreshed = sentAfter(first);
        assertEquals("2", total.getText().toString());
        swipeLeft(match.findViewById(R.id.scrollLayout)); // no
        String second = sentAfter(refreshed);

        Activity test = click(match.findViewById(R.id.btn_ok)); // yes
        assertTrue(test instanceof UniRemoterActivity);
        assertEquals("test", test.getIntent().getStringExtra("mode"));
        assertTrue(until(() -> test.findViewById(R.id.key_poweron_layout).getVisibility() == View.VISIBLE));
        test.findViewById(R.id.layout_save).performClick();
        assertTrue(until(test::isFinishing));

        JSONObject onServer = only(server.state(userId).getJSONObject("remoters"));
        assertEquals("1002", onServer.getString("remoter_id"));
        Remoter saved = RemoterDBHelp.getHelp(app).getRemoterList(userId).get(0);
        assertTrue(keyValues(saved).contains(second));
        assertFalse(keyValues(saved).contains(refreshed));
        assertTrue(match.isFinishing());
    }

    /** A brand with no remote of the kind: the match screen shows the app's "not found" dialog. */
    @Test
    public void oneKeyMatchWithoutCandidatesShowsNotFound() {
        logIn();
        reachMain();
        RunConstant.category_id = 22;
        RunConstant.brand_id = 1;
        RunConstant.brand_name = "Aurelo";
        Activity help = AppStart.start(new Intent(app, MatchHelpActivity.class));
        assertNull(startMatching(help));
        PopupWindow dialog = shadowOf(app).getLatestPopupWindow();
        assertTrue(dialog.isShowing());
        assertEquals(help.getString(R.string.KeySmartMatchNotFoundTip),
                ((TextView) dialog.getContentView().findViewById(R.id.tv_title_charge)).getText().toString());
    }

    /** A visitor holding six library remotes besides the demo one is stopped at the brand list. */
    @Test
    public void visitorAtTheRemoteLimitIsStopped() {
        MainActivity main = reachMain(); // a first start: the app goes on as a visitor
        for (long n = 1; n <= 6; n++) {
            Remoter remote = new Remoter();
            remote.setUser_remoter_id(-n);
            remote.setRemoter_id(1000 + n);
            remote.setIs_copy(false);
            remote.setUser_id(0L);
            remote.setName("TV " + n);
            RemoterDBHelp.getHelp(app).updateRemoter(remote);
        }
        Activity devices = click(main.findViewById(R.id.layout_add));
        Activity brands = clickItem(devices.findViewById(R.id.device_list), "TV");
        assertNull(clickItem(brands.findViewById(R.id.brand_list), "Norvik"));
        PopupWindow dialog = shadowOf(app).getLatestPopupWindow();
        assertTrue(dialog.isShowing());
        assertEquals(brands.getString(R.string.KeyAnonymousUserRemoteCountsReachLimits),
                ((TextView) dialog.getContentView().findViewById(R.id.content)).getText().toString());
    }

    /** In Chinese the brands are filed under the first letter of their pinyin, and the box finds one by its pinyin. */
    @Test
    public void chineseBrandsAreIndexedAndFoundByPinyin() {
        RunConstant.language = 1; // as Settings sets Chinese
        LocalConstant.getInstance(app).setCurrentLanguage(1);
        RunConstant.category_id = 2;
        Activity brands = AppStart.start(new Intent(app, BrandListActivity.class));
        assertTrue(until(() -> texts(brands).contains("Norvik")));
        List<String> shown = texts(brands);
        assertEquals(Arrays.asList("A", AURELO_CN, "K", "空野", "N", "Norvik"), shown.subList(shown.size() - 6, shown.size())); // 空野: Sorano, "kong ye"

        ((EditText) brands.findViewById(R.id.filter_edit)).setText("aorui");
        run(200);
        assertTrue(texts(brands).contains(AURELO_CN));
        assertFalse(texts(brands).contains("Norvik"));
    }

    // ---- helpers ----

    /** An account on the server, logged in on this phone as LoginActivity stores a login. */
    private String logIn() {
        String id = server.createAccount("ann@example.com", "86", "secret1");
        LocalConstant local = LocalConstant.getInstance(app);
        local.setUserId(id);
        local.setToken(server.login("ann@example.com", "secret1"));
        local.setUsername("ann@example.com");
        local.setAutoLogin(true);
        return id;
    }

    /** The IR code the egg sends next (all test sends run under one id), once it differs from the last. */
    private String sentAfter(String last) {
        assertTrue(until(() -> egg.getCodes().containsKey(0) && !egg.getCodes().get(0).equals(last)));
        return egg.getCodes().get(0);
    }

    /** The test screen as the model lists start it once the remote is downloaded. */
    private Activity testScreen(long category, long brand, String brandName, final String remoteId) {
        RunConstant.category_id = category;
        RunConstant.brand_id = brand;
        RunConstant.brand_name = brandName;
        RunConstant.downloadAndCacheRemote(remoteId, null);
        assertTrue(until(() -> remoteId.equals(RunConstant.downloadRemoterId)));
        Activity test = AppStart.start(new Intent(app, UniRemoterActivity.class).putExtra("remoter_id", remoteId).putExtra("mode", "test"));
        assertTrue(until(() -> test.findViewById(R.id.key_poweron_layout).getVisibility() == View.VISIBLE));
        pause();
        return test;
    }

    /** The first time, the guide runs until "next" may be tapped, then until matching may start. */
    private Activity startMatching(Activity help) {
        View button = help.findViewById(R.id.btn_match);
        help.onWindowFocusChanged(true); // the window shows, as on a phone
        assertTrue(until(button::isEnabled));
        button.performClick();
        run(500);
        assertTrue(until(button::isEnabled));
        return click(button);
    }

    private void search(Activity devices, String word) {
        EditText box = devices.findViewById(R.id.filter_edit);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Clicks a view and returns the screen the app then starts, or null. */
    private Activity click(View view) {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what was asked for before the click
        }
        view.performClick();
        return nextScreen();
    }

    /** Clicks the item of a list or grid that shows the text, once listed; returns the screen it starts, or null. */
    private Activity clickItem(AdapterView<?> list, String text) {
        pause();
        int[] at = new int[1];
        assertTrue(text + " is listed", until(() -> (at[0] = position(list, text)) >= 0));
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], list.getAdapter().getItemId(at[0]));
        return nextScreen();
    }

    private static int position(AdapterView<?> list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (collect(list.getAdapter().getView(i, null, list), new ArrayList<String>()).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The lists and the save button ignore a tap within a second (of real time) of the last one. */
    private static void pause() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger drawn leftwards across the key strip (the strip takes it over from the keys as it moves). */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float[] xs = {300, 280, 250, 150, 50};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], 50, 0));
        }
    }
}
