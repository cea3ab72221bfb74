/*
 * Runs the app against the test server and simulated eggs to check how it finds an egg and asks
 * for Bluetooth and location. It also covers an egg owned by another account, the status readings
 * of temperature, signal and battery, and renaming, calibrating and switching eggs. signIn writes
 * a login straight into LocalConstant so the app starts logged in, and reachMain then goes through
 * start-up to the main screen. The static helpers shown, text, openStatus and tap find views in
 * whichever window is on top, popups included, and send touches to them; other test classes reuse
 * them. Results are read from the simulated egg, the server's records, AIBLEService and the views.
 */
package com.cyvelin.smartegg;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.aicotech.aicoupdate.R;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.bluetooth.BleLocalConstant;
import com.cyvelin.smartegg.bluetooth.DeviceBean;
import com.cyvelin.smartegg.device.Egg;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.server.CloudServer;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.view.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The egg found, chosen, let in, shown, renamed and calibrated. */
public class EggJobsTest extends JobTest {

    /** An account on the server, stored as LoginActivity stores a login. */
    String signIn(String login) {
        return signIn(server, app, login);
    }

    /**
     * Creates the account and logs it in on the server, then stores the token, id and name with
     * auto login set, so the app skips its login screen. Returns the new user id.
     */
    static String signIn(CloudServer server, Application app, String login) {
        String id = server.createAccount(login, "86", "secret1");
        LocalConstant local = LocalConstant.getInstance(app);
        local.setAutoLogin(true);
        local.setToken(server.login(login, "secret1"));
        local.setUserId(id);
        local.setUsername(login);
        return id;
    }

    /** The shown view with this id in the top-most window that has one (screens and popups). */
    static View shown(int id) {
        // Every window root the window manager holds, read by reflection; later entries lie above
        // earlier ones.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // Scans from the top window down, so a popup's view wins over one with the same id beneath
        // it. A view that exists but is hidden is skipped, and null means none is shown.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    static String text(View view) {
        // Throws ClassCastException when the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    @Test
    public void findsTheEggConnectsAndOpensMain() {
        String me = signIn("ann@example.com");
        // The server gives the egg the name Kitchen and checksum 0, and the blacklist flag is
        // expected to reach AIBLEService.getBlack.
        server.setProduct(egg.getSerial(), "Kitchen", "0");
        server.blacklistSerial(egg.getSerial());

        MainActivity main = reachMain();
        // Waits up to 60 seconds for three results of start-up: the server's name in the title,
        // the blacklist flag, and the phone's system info stored on the server.
        assertTrue(waitFor(() -> "Kitchen".equals(text(main.findViewById(com.cyvelin.api.R.id.title)))
                && AIBLEService.instance.getBlack() && server.state(me).getString("sys_info") != null, 60000));

        assertTrue(egg.isConnected());
        assertEquals(me, egg.getOwner());
        assertEquals("Kitchen", text(main.findViewById(com.cyvelin.api.R.id.title)));
        assertEquals("Kitchen", LocalConstant.getInstance(app).findNameByDeviceAddress(egg.getAddress()));
        assertTrue(AIBLEService.instance.getBlack());
        // Icons come from the API's host, with /api/v4/ replaced by /icons/.
        assertEquals(server.apiUrl().replace("/api/v4/", "/icons/"), ImageLoader.IMG_PATH);
        // The system info holds fields separated by ||, one of them the Android SDK level.
        assertTrue(server.state(me).getString("sys_info").contains("||" + Build.VERSION.SDK_INT + "||"));
    }

    @Test
    public void withoutBluetoothTheAppAsksToTurnItOnThenConnects() {
        signIn("ann@example.com");
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Bluetooth is off before launch, so after the start screen and the next one the app
        // should have asked to enable it.
        shadowOf(adapter).setEnabled(false);

        AppStart.launch();
        run(3000);
        AppStart.next();
        run(3000);

        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        assertFalse(egg.isConnected());

        shadowOf(adapter).setEnabled(true);
        // The adapter is turned on and the state-changed broadcast is sent, going from turning on
        // to on. Within eight seconds the egg connects and main follows.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_ON)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        run(8000);
        assertTrue(egg.isConnected());
        assertTrue(AppStart.next() instanceof MainActivity);
    }

    @Test
    public void withoutLocationTheAppExplainsAndAsksForIt() {
        signIn("ann@example.com");
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);

        AppStart.launch();
        run(3000);
        Activity connect = AppStart.next();
        run(3000);

        assertEquals(app.getString(R.string.KeyAndroidLocationPermissionNeed), text(shown(R.id.tv_title_charge)));
        // Confirming the explanation should request the location permissions again; with location
        // still off, the hint stays visible and no egg connects.
        shown(R.id.layout_charge_ok).performClick();
        assertTrue(Arrays.asList(shadowOf(connect).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        run(8000);
        assertEquals(View.VISIBLE, connect.findViewById(R.id.text_location_enable).getVisibility());
        assertFalse(egg.isConnected());
    }

    @Test
    public void anotherUsersEggIsUsedAfterItsOwnersPassword() {
        String owner = server.createAccount("bob@example.com", "86", "bobs-pw");
        // The egg belongs to another account, so after main is reached the app asks for that
        // owner's password.
        egg.setOwner(owner);
        String me = signIn("ann@example.com");

        reachMain();
        assertTrue(waitFor(() -> shown(R.id.edit_password) != null, 60000));
        assertEquals(owner, egg.getOwner());
        EditText account = (EditText) shown(R.id.edit_account);
        // The account field comes filled in, so only the password is typed.
        assertTrue(account.getText().length() > 0);
        ((EditText) shown(R.id.edit_password)).setText("bobs-pw");
        shown(R.id.layout_save).performClick();
        // A correct password closes the dialog and moves the egg to the signed-in user.
        assertTrue(waitFor(() -> shown(R.id.edit_password) == null && me.equals(egg.getOwner()), 60000));

        assertTrue(AIBLEService.instance.hasMyActiveDevice());
        assertNull(shown(R.id.edit_password));
    }

    @Test
    public void aWrongPasswordKeepsTheEggRefused() {
        String owner = server.createAccount("bob@example.com", "86", "bobs-pw");
        egg.setOwner(owner);
        signIn("ann@example.com");

        reachMain();
        assertTrue(waitFor(() -> shown(R.id.edit_password) != null, 60000));
        ((EditText) shown(R.id.edit_password)).setText("guess");
        shown(R.id.layout_save).performClick();
        // A wrong password also closes the dialog, but the owner stays and no active device of the
        // signed-in user is found.
        assertTrue(waitFor(() -> shown(R.id.edit_password) == null, 60000));

        assertEquals(owner, egg.getOwner());
        assertFalse(AIBLEService.instance.hasMyActiveDevice());
    }

    @Test
    public void statusShowsTemperatureSignalAndBatteryOfTheEgg() {
        signIn("ann@example.com");
        // With checksum -2 on the server, the egg's 23 degrees show as 21: the shown value is the
        // reading plus the checksum.
        server.setProduct(egg.getSerial(), "", "-2");
        egg.setTemperature(23);
        egg.setRssi(-70);
        egg.setBattery(90);
        MainActivity main = reachMain();

        openStatus(main);

        assertEquals("21\u2103", text(shown(R.id.text_1)));
        assertEquals(main.getString(R.string.KeyRSSIMiddle), text(shown(R.id.text_2)));
        assertEquals("93%", text(shown(R.id.text_3)));
    }

    @Test
    public void fahrenheitAndALowBatteryWarnedOnce() {
        signIn("ann@example.com");
        // Fahrenheit is chosen: 23 °C is 73.4 °F, shown as 73.
        LocalConstant.getInstance(app).setIsCTempreture(false);
        egg.setTemperature(23);
        MainActivity main = reachMain();
        openStatus(main);
        assertEquals("73\u2109", text(shown(R.id.text_1)));

        egg.setBattery(70);
        // Power-cycling with the battery at 70 makes the reconnect read a low battery;
        // AIBLEService then reports 6 and a warning popup appears.
        egg.powerOff();
        run(1000);
        egg.powerOn();
        run(20000);
        assertTrue(egg.isConnected());
        assertEquals(6, AIBLEService.instance.getBattery());
        View ok = shown(R.id.layout_charge_ok);
        assertEquals(main.getString(R.string.layout_charge_low_title), text(shown(R.id.tv_title_charge)));
        ok.performClick();

        // A second power cycle with the same battery shows no warning.
        egg.powerOff();
        run(1000);
        egg.powerOn();
        run(20000);
        assertTrue(egg.isConnected());
        assertNull(shown(R.id.layout_charge_ok));
    }

    /** Opens the status popup from the main screen's title bar, as the user taps it. */
    static void openStatus(MainActivity main) {
        main.findViewById(R.id.layout_status).performClick();
        // Lets half a second pass on the egg's clock before the popup is read.
        Egg.passTime(500);
    }

    @Test
    public void renamedEggShowsItsNewNameInTheTitle() {
        signIn("ann@example.com");
        MainActivity main = reachMain();
        openStatus(main);
        shown(R.id.layout_name).performClick();
        run(500);

        EditText name = (EditText) shown(R.id.edit_name);
        assertEquals("Smart Egg", name.getText().toString());
        // Leading and trailing spaces are trimmed before the name is sent, as the title and the
        // server's record show.
        name.setText(" Living room ");
        shown(R.id.layout_save).performClick();
        assertTrue(waitFor(() -> "Living room".equals(text(main.findViewById(com.cyvelin.api.R.id.title))), 60000));

        assertEquals("Living room", server.productOf(egg.getSerial()).getString("name"));
        assertEquals("Living room", LocalConstant.getInstance(app).findNameByDeviceAddress(egg.getAddress()));
    }

    @Test
    public void aBlankNameIsNotSentAndTheDialogStays() {
        signIn("ann@example.com");
        MainActivity main = reachMain();
        openStatus(main);
        shown(R.id.layout_name).performClick();
        run(500);

        ((EditText) shown(R.id.edit_name)).setText("   ");
        shown(R.id.layout_save).performClick();
        run(2000);

        assertTrue(shown(R.id.edit_name) != null);
        assertEquals("", server.productOf(egg.getSerial()).getString("name"));
        assertEquals("Smart Egg", text(main.findViewById(com.cyvelin.api.R.id.title)));
    }

    @Test
    public void calibrationIsSentAndChangesTheShownTemperature() {
        signIn("ann@example.com");
        egg.setTemperature(22);
        MainActivity main = reachMain();
        openStatus(main);
        assertEquals("22\u2103", text(shown(R.id.text_1)));
        shown(R.id.relayout_temp).performClick();
        run(500);

        WheelView wheel = (WheelView) shown(R.id.adjust_wheel);
        // Wheel items are offset by 20 from the temperature: 22 degrees is item 42, and item 45
        // chooses 25.
        assertEquals(22 + 20, wheel.getCurrentItem());
        wheel.setCurrentItem(25 + 20);
        shown(R.id.layout_save).performClick();
        assertTrue(waitFor(() -> AIBLEService.instance.getRefinedTemperature() == 25, 60000));

        // The server keeps the calibration as the difference from the reading: 25 minus 22 is 3.
        assertEquals("3", server.productOf(egg.getSerial()).getString("checksum"));
        openStatus(main);
        assertEquals("25\u2103", text(shown(R.id.text_1)));
    }

    /** Taps a view at (x, y) of its own coordinates, as a finger does. */
    static void tap(View view, float x, float y) {
        // Both events share one down time; the up event comes 50 ms later at the same point, so
        // the view gets a complete tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the egg list from the status panel; its radar is drawn, so each egg has its place. */
    private View openRadar(MainActivity main) {
        openStatus(main);
        shown(R.id.layout_signal).performClick();
        run(3000);
        View radar = shown(R.id.listview);
        // Drawing onto an off-screen bitmap of the radar's size makes it place each egg, and
        // choose needs those places.
        radar.draw(new Canvas(Bitmap.createBitmap(radar.getWidth(), radar.getHeight(), Bitmap.Config.ARGB_8888)));
        return radar;
    }

    /** Double-taps the chosen egg on the radar, as a user picks it. */
    private static void choose(View radar, List<DeviceBean> listed, Egg chosen) {
        // Taps twice on each listed egg whose address matches; with no match nothing is tapped.
        for (DeviceBean bean : listed) {
            if (bean.getMacAddr().equals(chosen.getAddress())) {
                tap(radar, bean.getX(), bean.getY());
                tap(radar, bean.getX(), bean.getY());
            }
        }
    }

    @Test
    public void theUserChoosesAnotherEggFromTheList() {
        String me = signIn("ann@example.com");
        egg.setRssi(-50);
        // A second, weaker egg is powered on, while the first, stronger egg is the one connected
        // at start.
        Egg second = new Egg("C4:BE:84:00:00:02", "SE201800000002").powerOn();
        second.setRssi(-75);
        MainActivity main = reachMain();
        assertTrue(egg.isConnected());

        View radar = openRadar(main);
        // The radar's own list of eggs, read by reflection, holds both eggs with their places.
        List<DeviceBean> listed = ReflectionHelpers.getField(radar, "devices");
        assertEquals(2, listed.size());
        shown(R.id.layout_history).performClick();
        choose(radar, listed, second);
        run(5000);

        assertTrue(second.isConnected());
        assertFalse(egg.isConnected());
        assertEquals(second.getSerial(), AIBLEService.instance.getSerialNumber());
        assertNull(shown(R.id.listview));
        // After an egg is chosen from the list, the user's distance setting is expected to be 10.
        assertEquals(10, LocalConstant.getInstance(app).getUserSeekbarValue(me));
    }

    @Test
    public void anEggChosenFromTheListThatDoesNotAnswerIsReported() {
        signIn("ann@example.com");
        Egg second = new Egg("C4:BE:84:00:00:02", "SE201800000002").powerOn();
        MainActivity main = reachMain();
        View radar = openRadar(main);
        List<DeviceBean> listed = ReflectionHelpers.getField(radar, "devices");
        // Powered off after the list was built, so the egg is still on the radar but does not
        // answer.
        second.powerOff();
        choose(radar, listed, second);
        run(6000);

        assertFalse(second.isConnected());
        assertEquals(main.getString(R.string.KeyConnectOthersFailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheDistancePreferenceTheNearerEggWinsOverTheOneUsedBefore() {
        String me = signIn("ann@example.com");
        // With the distance setting at 0, the stronger egg at -50 is chosen over the one at -75
        // that the phone connected to before.
        LocalConstant.getInstance(app).setUserSeekbarValue(me, 0);
        egg.setRssi(-50);
        Egg usedBefore = new Egg("C4:BE:84:00:00:02", "SE201800000002").powerOn();
        usedBefore.setRssi(-75);
        BleLocalConstant.getInstance(app).connectSucceedToMySmartEgg(usedBefore.getAddress());

        reachMain();

        assertTrue(egg.isConnected());
        assertFalse(usedBefore.isConnected());
    }

    @Test
    public void aCalibrationTheServerRefusesIsNotApplied() {
        String me = signIn("ann@example.com");
        egg.setTemperature(22);
        MainActivity main = reachMain();
        // The session expires only after main is reached, so only the calibration request is
        // refused.
        server.expireSessions(me);
        openStatus(main);
        shown(R.id.relayout_temp).performClick();
        run(500);

        ((WheelView) shown(R.id.adjust_wheel)).setCurrentItem(25 + 20);
        shown(R.id.layout_save).performClick();
        assertTrue(waitFor(() -> shown(R.id.tv_title_charge) != null, 60000));

        assertEquals(main.getString(R.string.KeyUserTokenExpired), text(shown(R.id.tv_title_charge)));
        // The server keeps checksum 0 and the app keeps 22 degrees, so the refused calibration
        // changed nothing.
        assertEquals("0", server.productOf(egg.getSerial()).getString("checksum"));
        assertEquals(22, AIBLEService.instance.getRefinedTemperature());
    }
}
