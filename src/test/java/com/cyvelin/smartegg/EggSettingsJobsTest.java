/*
 * Checks the egg's settings against the simulated egg: its hardware switches, the firmware update
 * the app runs at start, and the temperature history chart. openSettings signs in, reaches main
 * and opens Settings, and the switch and history tests use it. The firmware test compares the file
 * the server serves with the image the egg received, and counts the progress broadcasts. The
 * history test seeds records on the egg and reads the chart's points by reflection through
 * entries.
 */
package com.cyvelin.smartegg;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ToggleButton;

import com.aicotech.aicoupdate.R;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.EggTempture;
import com.cyvelin.smartegg.dbhelp.EggTempretureDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.ui.SettingActivity;
import com.cyvelin.smartegg.ui.TempretureRecordActivity;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.cyvelin.smartegg.EggJobsTest.shown;
import static com.cyvelin.smartegg.EggJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The egg's hardware settings, its firmware update and its temperature history. */
public class EggSettingsJobsTest extends JobTest {

    /** Signs in, reaches the main screen and opens Settings from it. */
    private Activity openSettings() {
        EggJobsTest.signIn(server, app, "ann@example.com");
        MainActivity main = reachMain();
        main.findViewById(R.id.layout_setting).performClick();
        Activity settings = AppStart.next();
        run(500);
        assertTrue(settings instanceof SettingActivity);
        return settings;
    }

    @Test
    public void hardwareSwitchesReachTheEggAndAreSaved() {
        LocalConstant local = LocalConstant.getInstance(app);
        // Power saving is read first, so the test can expect its opposite whatever its starting
        // value; the other switches are expected to end off and public mode on.
        boolean saving = local.getIsPowerSaving();
        Activity settings = openSettings();
        assertFalse(egg.isPublic());

        for (int id : new int[]{R.id.swb_save_power, R.id.swb_respiration, R.id.swb_sound, R.id.swb_public}) {
            settings.findViewById(id).performClick();
        }
        run(2000);

        assertEquals(!saving, egg.isPowerSaving());
        assertEquals(!saving, local.getIsPowerSaving());
        assertFalse(egg.isIndicatorLightOn());
        assertFalse(local.getIsRespiration());
        assertFalse(egg.isVoiceOn());
        assertFalse(local.getIsAlarmOpen());
        assertTrue(egg.isPublic());
        assertTrue(RunConstant.isPublic());
    }

    @Test
    public void publicModeIsRefusedUpToFirmware126() {
        // At firmware 1.2.6 the public switch is refused: it goes back off and the not-supported
        // popup shows.
        egg.setFirmwareVersion("1.2.6");
        Activity settings = openSettings();

        ToggleButton publicSwitch = settings.findViewById(R.id.swb_public);
        publicSwitch.performClick();
        run(2000);

        assertFalse(publicSwitch.isChecked());
        assertEquals(settings.getString(R.string.KeyBluetoothNotSupportThisFeeature), text(shown(R.id.tv_title_charge)));
        assertFalse(egg.isPublic());
    }

    @Test
    public void newerFirmwareIsDownloadedSentInChunksAndReported() throws Exception {
        // The server offers version 131, newer than the egg's own, so the update starts by itself
        // after main is reached.
        server.setFirmwareVersion("131");
        EggJobsTest.signIn(server, app, "ann@example.com");
        MainActivity main = reachMain();
        assertTrue(waitFor(() -> shown(R.id.tv_title_charge) != null, 60000));

        assertEquals(main.getString(R.string.KeyFirmwareRestartToUpgrade), text(shown(R.id.tv_title_charge)));
        byte[] bin = new OkHttpClient().newCall(new Request.Builder()
                .url(server.apiUrl().replace("/api/v4/", "/files/firmware_131.bin")).build()).execute().body().bytes();
        byte[] sent = egg.getFirmwareImage();
        assertEquals(bin.length, sent.length);
        // The image matches the file except for its last 14 bytes, which carry the egg's serial in
        // ASCII.
        assertArrayEquals(Arrays.copyOf(bin, bin.length - 14), Arrays.copyOf(sent, sent.length - 14));
        assertEquals(egg.getSerial(), new String(sent, sent.length - 14, 14, "US-ASCII"));
        List<Float> progress = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.cyvelin.smartegg.firmware_update".equals(intent.getAction())) {
                progress.add(Float.parseFloat(intent.getStringExtra("percent")));
            }
        }
        // One progress broadcast per 18-byte chunk, rounded up, plus one more: a 100-byte file
        // gives 6 + 1 = 7. The last one reports 1, the whole.
        assertEquals((bin.length + 17) / 18 + 1, progress.size());
        assertEquals(1f, progress.get(progress.size() - 1), 0f);

        shown(R.id.layout_charge_ok).performClick();
        run(1000);
        // After OK the egg runs 1.3.1; once it restarts and reconnects, the app reports and stores
        // the version as 131.
        assertEquals("1.3.1", egg.getFirmwareVersion());
        egg.powerOff();
        run(1000);
        egg.powerOn();
        run(15000);
        assertEquals("131", AIBLEService.instance.getFirmwareVersion());
        assertEquals("131", LocalConstant.getInstance(app).getLast_firmware_version());
    }

    @Test
    public void firmwareOfTheEggsOwnVersionIsNotSent() {
        // The server offers the version the egg already runs, 1.3.0, so no image is sent.
        server.setFirmwareVersion("130");
        EggJobsTest.signIn(server, app, "ann@example.com");
        reachMain();
        run(10000);

        assertEquals(0, egg.getFirmwareImage().length);
        assertEquals("1.3.0", egg.getFirmwareVersion());
    }

    @Test
    public void historyIsReadFromTheEggSavedAndDrawnByDayAndMonth() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Records as the assertions read them: 20 degrees today at 00:00, then 18 at 03:00 and 24
        // at 05:00 yesterday.
        egg.recordTemperature(0, 0, 20);
        egg.recordTemperature(1, 3, 18);
        egg.recordTemperature(1, 5, 24);
        Activity settings = openSettings();

        settings.findViewById(R.id.tempretue_record).performClick();
        Activity record = AppStart.next();
        run(3000);
        assertTrue(record instanceof TempretureRecordActivity);

        List<EggTempture> saved = EggTempretureDBHelp.getHelp(app).getMonthTempreture(egg.getAddress(),
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH));
        // Opening the history reads the egg and saves its records, two of them for yesterday.
        assertEquals(2, saved.size());
        assertEquals("Smart Egg", text(record.findViewById(R.id.tv_green)));

        record.findViewById(R.id.btn_day).performClick();
        List<Entry> today = entries(record);
        assertEquals(1, today.size());
        assertEquals(0f, today.get(0).getX(), 0f);
        assertEquals(20f, today.get(0).getY(), 0f);

        // The month chart has one point per day: today's 20, and yesterday's 21, the mean of 18
        // and 24.
        record.findViewById(R.id.btn_month).performClick();
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        boolean found = false;
        for (Entry entry : entries(record)) {
            found |= entry.getX() == day && entry.getY() == 20f;
            if (entry.getX() == day - 1) {
                assertEquals(21f, entry.getY(), 0f);
            }
        }
        assertTrue(found);

        // Yesterday has no record at 04:00: the day chart fills it in halfway between 03:00 and 05:00.
        record.findViewById(R.id.btn_day).performClick();
        // On the first of the month yesterday is in the previous month, so the chart steps back a
        // month first.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            record.findViewById(R.id.btn_prev_month).performClick();
        }
        AdapterView<?> days = record.findViewById(R.id.list);
        // Day rows are zero-based, so day n is at position n - 1.
        days.performItemClick(null, yesterday.get(Calendar.DAY_OF_MONTH) - 1, 0);
        List<Entry> hours = entries(record);
        assertEquals(3, hours.size());
        // Three points: 03:00, a filled-in 04:00 at (18 + 24) / 2 = 21, and 05:00.
        assertEquals(4f, hours.get(1).getX(), 0f);
        assertEquals(21f, hours.get(1).getY(), 0f);
    }

    /** The points of the first line the chart draws. */
    private static List<Entry> entries(Activity record) {
        // The chart's data field is read by reflection, and the first data set's points are copied
        // out in order.
        LineData data = ReflectionHelpers.getField(record.findViewById(R.id.chart), "data");
        ILineDataSet line = data.getDataSets().get(0);
        List<Entry> out = new ArrayList<>();
        for (int i = 0; i < line.getEntryCount(); i++) {
            out.add(line.getEntryForIndex(i));
        }
        return out;
    }
}
