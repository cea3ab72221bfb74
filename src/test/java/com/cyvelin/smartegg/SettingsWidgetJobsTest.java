/*
 * Checks the app's settings, its home-screen widget and the notification remote against the
 * simulated egg, server and app inherited from JobTest. Most tests start with userWithRemotes,
 * which signs in, adds two library remotes on the server, waits until the app has synced them into
 * its database and records their names and power-key ids in list order. Sends are checked by
 * comparing lastSent, the egg's last run code, with libraryCode of a recorded key. addWidget binds
 * and updates the widget, widget() reads the host's current view, and tapKey replays a grid cell's
 * fill-in intent. WidgetConstant's static remote list and index are cleared before each test.
 */
package com.cyvelin.smartegg;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.aicotech.aicoupdate.R;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.DisscusionActivity;
import com.cyvelin.smartegg.ui.HelpActivity;
import com.cyvelin.smartegg.ui.IndexActivity;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.ui.SettingActivity;
import com.cyvelin.smartegg.ui.UniRemoterActivity;
import com.cyvelin.smartegg.widget.WidgetConstant;
import com.cyvelin.smartegg.widget.WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.cyvelin.smartegg.EggJobsTest.openStatus;
import static com.cyvelin.smartegg.EggJobsTest.shown;
import static com.cyvelin.smartegg.EggJobsTest.text;
import static com.cyvelin.smartegg.OperateRemoteJobsTest.libraryCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App settings, the home-screen widget and the notification remote. */
public class SettingsWidgetJobsTest extends JobTest {

    /**
     * The id that addWidget binds and puts in the update broadcast, and that widget() reads back.
     */
    private static final int WIDGET = 7;

    /** Each test is a new process: the widget's remembered remote list and position start empty. */
    @Before
    public void freshWidgetState() {
        // These statics would otherwise keep a previous test's remotes or position in the same
        // JVM, so a widget test could start on the wrong remote.
        ReflectionHelpers.setStaticField(WidgetConstant.class, "remoters", null);
        ReflectionHelpers.setStaticField(WidgetConstant.class, "currentIndex", 0);
    }

    /** The user's remotes in the order the app lists them, and the id of each one's power key. */
    private final List<String> names = new ArrayList<>();
    /**
     * Each power-key id is the remote id with "01" appended, e.g. remote 1001 gives "100101". Both
     * lists are filled only by userWithRemotes.
     */
    private final List<String> powerKeys = new ArrayList<>();

    /** A signed-in user with a TV and a set-top box from the library, synced by the app at start. */
    private MainActivity userWithRemotes() throws Exception {
        String me = EggJobsTest.signIn(server, app, "ann@example.com");
        // The egg is named "Kitchen" on the server, which the notification test later expects to
        // see.
        server.setProduct(egg.getSerial(), "Kitchen", "0");
        // The user id and token pair is what OperateRemoteJobsTest.post signs its server requests
        // with.
        String[] user = {me, LocalConstant.getInstance(app).getToken()};
        OperateRemoteJobsTest.post(server, user, "users/add_remoter", "remoter_id=1001&name=Hall&icon_color=2");
        OperateRemoteJobsTest.post(server, user, "users/add_remoter", "remoter_id=1101&name=Box&icon_color=3");
        MainActivity main = reachMain();
        // The sync runs after start, so this waits up to 60 s for both remotes in the local
        // database before their order is read.
        assertTrue(waitFor(() -> RemoterDBHelp.getHelp(app).getRemoterList(me).size() == 2, 60000));
        for (Remoter remoter : RemoterDBHelp.getHelp(app).getRemoterList(me)) {
            names.add(remoter.getName());
            powerKeys.add(remoter.getRemoter_id() + "01");
        }
        // Fails fast if the sync produced other than the two remotes that the index-based
        // assertions (0 and 1) rely on.
        assertEquals(2, names.size());
        return main;
    }

    private Activity openSettings(MainActivity main) {
        main.findViewById(R.id.layout_setting).performClick();
        // The click only asks for the activity; AppStart.next creates it, and run(500) lets its
        // views load.
        Activity settings = AppStart.next();
        run(500);
        assertTrue(settings instanceof SettingActivity);
        return settings;
    }

    /** Chooses an entry of one of the Settings rows' bottom menus. */
    private void choose(Activity settings, int row, int entry) {
        // The row click opens the bottom menu; shown finds the entry in that menu, and the run
        // applies the choice.
        settings.findViewById(row).performClick();
        shown(entry).performClick();
        run(500);
    }

    /** The code the egg sent last, as hex. */
    private String lastSent() {
        // getCodesRun holds indexes into getCodes; with runs [3, 5] the result is
        // getCodes().get(5) in upper case, and null when nothing was sent.
        List<Integer> sent = egg.getCodesRun();
        return sent.isEmpty() ? null : egg.getCodes().get(sent.get(sent.size() - 1)).toUpperCase();
    }

    private Intent nextStarted() {
        // Drains every queued activity start and keeps the last, so a caller also clears older
        // requests; null if none were queued.
        Intent last = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    /**
     * The home screen adds the widget: binds an id to the provider, then sends it ENABLED and
     * UPDATE. Android lists the app's own running services; Robolectric lists them only when told.
     */
    private View addWidget() {
        ComponentName provider = new ComponentName(app, WidgetProvider.class);
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(WIDGET, provider);
        // The service is only listed when it exists, so the widget sees it as running exactly when
        // the app has started it.
        if (AIBLEService.instance != null) {
            ActivityManager.RunningServiceInfo ble = new ActivityManager.RunningServiceInfo();
            ble.service = new ComponentName(app, AIBLEService.class);
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(ble));
        }
        // ENABLED goes first, then UPDATE for this id, as a home screen would send them.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{WIDGET}));
        run(500);
        return widget();
    }

    private View widget() {
        // Read anew on each call because the host can replace the view, e.g. after
        // reconstructWidgetViewAsIfPhoneWasRotated.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(WIDGET);
    }

    /**
     * Taps a cell of the widget's key grid as the home screen does: it marks the factory's cells as
     * collection items and sends the grid's template completed by the cell's fill-in intent.
     */
    private void tapKey(int position) throws Exception {
        GridView grid = widget().findViewById(R.id.gridview);
        // Each grid item is the RemoteViews the provider's factory built for that cell.
        RemoteViews cell = (RemoteViews) grid.getAdapter().getItem(position);
        cell.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        // Applying the flagged cell stores its fill-in response under the fillInIntent tag; its
        // mFillIntent completes the grid's PendingIntent template.
        Object response = cell.apply(grid.getContext(), grid).getTag(com.android.internal.R.id.fillInIntent);
        ((PendingIntent) grid.getTag()).send(app, 0, ReflectionHelpers.<Intent>getField(response, "mFillIntent"));
        // Sending the key to the egg takes longer than a screen change, hence the longer wait.
        run(2000);
    }

    /** The ongoing notification of AIBLEService, as the status bar shows it. */
    private View notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is the service's ongoing one; its content view is inflated into a
        // throwaway parent so its views can be found and clicked.
        return shadowOf(manager).getNotification(1).contentView.apply(app, new FrameLayout(app));
    }

    /** What was drawn on a battery-and-signal picture, as Robolectric records it. */
    private static String drawn(View root, int id) {
        // Robolectric's bitmap description lists what was drawn, so tests look for resource names
        // in it rather than pixels.
        return shadowOf(((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap()).getDescription();
    }

    @Test
    public void settingsAreSavedShownAgainAndUsed() {
        EggJobsTest.signIn(server, app, "ann@example.com");
        egg.setTemperature(23);
        MainActivity main = reachMain();
        Activity settings = openSettings(main);

        // menu_four selects German, menu_f Fahrenheit and menu_three the silent key feedback.
        choose(settings, R.id.layout_language_setting, R.id.menu_four);
        choose(settings, R.id.layout_temp, R.id.menu_f);
        choose(settings, R.id.layout_key, R.id.menu_three);
        assertEquals(4, RunConstant.language);
        // The locale must change in the application and in both open activities, not just the
        // current screen.
        for (Context screen : new Context[]{app, main, settings}) {
            assertEquals("de", screen.getResources().getConfiguration().locale.getLanguage());
        }
        assertTrue(texts(main).contains("Fernbedienung"));  // the Remote tab, re-labelled in German

        settings.findViewById(R.id.layout_help).performClick();
        assertTrue(AppStart.next() instanceof HelpActivity);
        settings.findViewById(R.id.layout_setting_discussion).performClick();
        assertTrue(AppStart.next() instanceof DisscusionActivity);
        ((ViewGroup) settings.findViewById(R.id.layout_version)).getChildAt(0).performClick();
        String about = null;
        for (String shownText : AppStart.texts(settings)) {
            about = shownText.startsWith("SW:1.0\nFW:") ? shownText : about;
        }
        assertTrue(about, about.endsWith("\nS/N:" + egg.getSerial()));

        settings.findViewById(R.id.layout_back).performClick();
        // The egg reports 23 °C; in Fahrenheit 23 × 9 / 5 + 32 = 73.4, shown as "73℉".
        openStatus(main);
        assertEquals("73\u2109", text(shown(R.id.text_1)));
        // Reopening Settings checks the labels come from saved values, not just from the menu that
        // was just used.
        settings = openSettings(main);
        assertEquals("Deutsch", text(settings.findViewById(R.id.tv_language)));
        assertEquals(app.getString(R.string.KeyFTempDegree), text(settings.findViewById(R.id.tv_temp)));
        assertEquals(app.getString(R.string.KeySilent), text(settings.findViewById(R.id.tv_key)));
    }

    @Test
    public void cancelOrATapBesideTheMenuKeepsTheSetting() {
        EggJobsTest.signIn(server, app, "ann@example.com");
        Activity settings = openSettings(reachMain());

        // Cancel closes the temperature menu without a change.
        choose(settings, R.id.layout_temp, R.id.menu_cancel);
        settings.findViewById(R.id.layout_language_setting).performClick();
        ((View) shown(R.id.menu_c).getParent().getParent().getParent()).performClick();
        run(500);

        // The menu is gone and both settings keep their defaults: Celsius and language 0.
        assertNull(shown(R.id.menu_c));
        assertTrue(LocalConstant.getInstance(app).getIsCTempreture());
        assertEquals(app.getString(R.string.KeyCTempDegree), text(settings.findViewById(R.id.tv_temp)));
        assertEquals(0, LocalConstant.getInstance(app).getCurrentLanguage());
    }

    @Test
    public void keyFeedbackFollowsTheChoiceWhenAKeyIsSent() throws Exception {
        MainActivity main = userWithRemotes();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        Activity settings = openSettings(main);

        choose(settings, R.id.layout_key, R.id.menu_three);
        // The notification's code button sends the current remote's power key.
        notification().findViewById(R.id.layoutCode).performClick();
        run(2000);
        assertEquals(libraryCode(powerKeys.get(0)), lastSent());
        // Silent feedback must not vibrate at all.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        choose(settings, R.id.layout_key, R.id.menu_c);
        notification().findViewById(R.id.layoutCode).performClick();
        run(2000);
        assertEquals(2, egg.getCodesRun().size());
        // After choosing menu_c the second send vibrates for 200 ms.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void widgetShowsTheRemoteSendsItsKeysAndSwitchesRemotes() throws Exception {
        MainActivity main = userWithRemotes();
        View widget = addWidget();
        assertEquals(names.get(0), text(widget.findViewById(R.id.tv_head)));
        // The key grid always has 12 cells, whatever the remote.
        assertEquals(12, ((GridView) widget.findViewById(R.id.gridview)).getAdapter().getCount());

        // The key is tapped with the main screen paused, as it is while the home screen shows the
        // widget.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        tapKey(0);
        assertEquals(libraryCode(powerKeys.get(0)), lastSent());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        // Besides sending, the tap asks for the remote's own screen.
        assertEquals(UniRemoterActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The right arrow moves the widget to the second remote in list order.
        widget().findViewById(R.id.tv_right).performClick();
        run(500);
        assertEquals(names.get(1), text(widget().findViewById(R.id.tv_head)));
        // Robolectric drops notifyAppWidgetViewDataChanged; the host re-creating the view reloads the grid.
        shadowOf(AppWidgetManager.getInstance(app)).reconstructWidgetViewAsIfPhoneWasRotated(WIDGET);
        tapKey(0);
        assertEquals(libraryCode(powerKeys.get(1)), lastSent());

        // The logo opens IndexActivity.
        widget().findViewById(R.id.logo).performClick();
        run(500);
        assertEquals(IndexActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theWidgetTimerRedrawsBatteryAndSignalFromTheEgg() throws Exception {
        // At -50 the picture shows rssi_3 and a full power icon.
        egg.setRssi(-50);
        userWithRemotes();
        String picture = drawn(addWidget(), R.id.img_chargerssi);
        assertTrue(picture, picture.contains("rssi_3_aico_icon") && picture.contains("power_4_aico_icon"));

        egg.setRssi(-90);
        // After eight seconds the widget timer's alarm is due; it is fired by hand, and the run
        // lets its redraw finish.
        run(8000);
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        run(500);

        // Robolectric's host ignores the provider's update by name, so the redrawn picture is read
        // from the notification, which the same timer refreshes, and from the widget's next update.
        picture = drawn(notification(), R.id.imageChargeRssi);
        // At -90 the signal drops to rssi_1.
        assertTrue(picture, picture.contains("rssi_1_aico_icon") && !picture.contains("rssi_2_aico_icon"));
        // Switching remotes makes the provider update the widget, which then carries the same
        // redrawn picture.
        widget().findViewById(R.id.tv_left).performClick();
        run(500);
        assertEquals(picture, drawn(widget(), R.id.img_chargerssi));
    }

    @Test
    public void widgetLeftFromTheFirstRemoteWrapsToTheLastAndAnEmptyCellSendsNothing() throws Exception {
        userWithRemotes();
        addWidget();

        // With two remotes, left from index 0 wraps round to index 1.
        widget().findViewById(R.id.tv_left).performClick();
        run(500);
        assertEquals(names.get(1), text(widget().findViewById(R.id.tv_head)));
        // Cell 11 has no key for this remote, so the tap must reach the egg with nothing.
        tapKey(11);
        assertTrue(egg.getCodesRun().isEmpty());
    }

    @Test
    public void aBlacklistedEggTakesNoKeysFromTheWidget() throws Exception {
        server.blacklistSerial(egg.getSerial());
        userWithRemotes();
        addWidget();
        // The app learns of the blacklist from the server, so this waits until the service has set
        // its flag.
        assertTrue(waitFor(() -> AIBLEService.instance.getBlack(), 60000));

        tapKey(0);

        // The tap must leave the flag set and send no code.
        assertTrue(AIBLEService.instance.getBlack());
        assertTrue(egg.getCodesRun().isEmpty());
    }

    @Test
    public void withoutALoginTheWidgetShowsNoRemoteAndStartsNothing() throws Exception {
        View widget = addWidget();
        widget.findViewById(R.id.tv_right).performClick();
        run(500);

        // With no user the title is empty but the grid still has its 12 cells.
        assertEquals("", text(widget().findViewById(R.id.tv_head)));
        GridView grid = widget().findViewById(R.id.gridview);
        assertEquals(12, grid.getAdapter().getCount());
        tapKey(0);
        // The tap must not create the BLE service or ask for any service to start.
        assertNull(AIBLEService.instance);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void notificationShowsTheEggAndRemoteAndItsButtonsWork() throws Exception {
        userWithRemotes();
        // The notification is filled in after the sync, so this waits for the egg name and the
        // first remote.
        assertTrue(waitFor(() -> "Kitchen".equals(text(notification().findViewById(R.id.textEggName)))
                && names.get(0).equals(text(notification().findViewById(R.id.textRemoterName))), 60000));
        View note = notification();

        note.findViewById(R.id.layoutCode).performClick();
        run(2000);
        assertEquals(libraryCode(powerKeys.get(0)), lastSent());

        note.findViewById(R.id.layoutRight).performClick();
        run(500);
        // The notification is posted again after the switch, so it is inflated anew to read the
        // new name.
        note = notification();
        assertEquals(names.get(1), text(note.findViewById(R.id.textRemoterName)));
        note.findViewById(R.id.layoutCode).performClick();
        run(2000);
        assertEquals(libraryCode(powerKeys.get(1)), lastSent());

        // Clears starts requested earlier, so the next check sees only the egg button's.
        nextStarted();
        note.findViewById(R.id.layoutEgg).performClick();
        assertEquals(IndexActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aRemoteOpenedInTheAppBecomesTheNotificationsRemote() throws Exception {
        MainActivity main = userWithRemotes();
        notification().findViewById(R.id.layoutRight).performClick();
        run(500);
        assertEquals(names.get(1), text(notification().findViewById(R.id.textRemoterName)));

        // Opening the first remote from the app's remote list makes it the notification's remote
        // again.
        OperateRemoteJobsTest.row(main, R.id.remoter_list, names.get(0)).findViewById(R.id.layout_content).performClick();
        run(1000);

        assertEquals(names.get(0), text(notification().findViewById(R.id.textRemoterName)));
    }

    @Test
    public void withoutRemotesTheNotificationShowsNoneAndItsButtonsSendNothing() {
        EggJobsTest.signIn(server, app, "ann@example.com");
        reachMain();

        // With no remotes the name stays empty and neither next nor send has anything to act on.
        View note = notification();
        assertEquals("", text(note.findViewById(R.id.textRemoterName)));
        note.findViewById(R.id.layoutRight).performClick();
        note.findViewById(R.id.layoutCode).performClick();
        run(2000);

        assertTrue(egg.getCodesRun().isEmpty());
        assertEquals("", text(notification().findViewById(R.id.textRemoterName)));
    }
}
