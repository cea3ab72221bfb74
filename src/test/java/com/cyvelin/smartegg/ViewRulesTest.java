/*
 * Robolectric tests of two custom views. The WheelView on BeaconTimeSetActivity is driven with
 * synthetic touch events, and BrandListActivity gets a fixed brand list from a local HttpServer
 * whose base URL is passed through the smartegg.api system property. The brand tests set the
 * static RunConstant.language and category_id before building the screen. tearDown stops the
 * server and clears the property, so no test sees another test's server. Work posted to the main
 * looper only runs when a test idles the shadow looper.
 */
package com.cyvelin.smartegg;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aicotech.aicoupdate.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.ui.BeaconTimeSetActivity;
import com.cyvelin.smartegg.ui.BrandListActivity;
import com.cyvelin.smartegg.view.NumericWheelAdapter;
import com.cyvelin.smartegg.view.SideBar;
import com.cyvelin.smartegg.view.SortModel;
import com.cyvelin.smartegg.view.WheelView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** View rules the screens rest on: the time wheel, the brand list order and its letter index. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    /**
     * Only openBrandList sets this field, so it stays null in the wheel test, which is why
     * tearDown checks it.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("smartegg.api");
    }

    /**
     * Down time is fixed at 0 and t is the event time, so each test controls the gesture's timing
     * and speed; the meta state is 0.
     */
    private static MotionEvent touch(long t, int action, float x, float y) {
        return MotionEvent.obtain(0, t, action, x, y, 0);
    }

    /** Dragging the start wheel up two rows reports hour 10, which the screen returns as "10:00". */
    @Test
    public void beaconStartWheelDraggedTwoRowsReturnsTheNewHour() {
        // The start time of 08:00 is the wheel's starting row, and the end time of 20:00 should
        // come back unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeaconTimeSetActivity.class)
                .putExtra("startTime", "08:00").putExtra("endTime", "20:00");
        Activity screen = Robolectric.buildActivity(BeaconTimeSetActivity.class, intent).setup().get();
        // Idling after the click runs the work the click posted before the wheel's size is read.
        screen.findViewById(R.id.layout_start_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WheelView wheel = screen.findViewById(R.id.beacon_time_start);
        // The row height is measured from a row built with a NumericWheelAdapter over 0..23 with
        // format "%02d : 00", at the wheel's width and unbounded height, so the drag is sized in
        // rows rather than in fixed pixels.
        View row = new NumericWheelAdapter(screen, 0, 23, "%02d : 00").getItem(0, null, null);
        row.measure(View.MeasureSpec.makeMeasureSpec(wheel.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int rowHeight = row.getMeasuredHeight();

        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, x, y));
        // The drag moves one row up at 300 ms and two rows up at 600 ms, then lifts a second later
        // at the same point, so the lift adds no movement of its own.
        wheel.dispatchTouchEvent(touch(300, MotionEvent.ACTION_MOVE, x, y - rowHeight));
        wheel.dispatchTouchEvent(touch(600, MotionEvent.ACTION_MOVE, x, y - 2 * rowHeight));
        wheel.dispatchTouchEvent(touch(1600, MotionEvent.ACTION_UP, x, y - 2 * rowHeight));
        shadowOf(Looper.getMainLooper()).idle();

        // The wheel starts at row 8 and is dragged two rows up, so 8 + 2 = 10.
        assertEquals(10, wheel.getCurrentItem());
        // The label uses the wheel's format ("10 : 00"), while the result extra below has no
        // spaces ("10:00").
        assertEquals("10 : 00", ((TextView) screen.findViewById(R.id.tv_start)).getText().toString());
        screen.findViewById(R.id.layout_save).performClick();
        // The result keys "start_Time" and "end_Time" differ from the input extras "startTime" and
        // "endTime".
        assertEquals("10:00", shadowOf(screen).getResultIntent().getStringExtra("start_Time"));
        assertEquals("20:00", shadowOf(screen).getResultIntent().getStringExtra("end_Time"));
    }

    /** Opens the brand list of category 2 with the given brands {name, is_hot} served on 127.0.0.1. */
    private BrandListActivity openBrandList(List<String[]> brands) throws Exception {
        // Ids run from 1 in list order, name_cn and name_en both get the given name, is_hot is
        // sent as the string given, and nations is always "86".
        JSONArray list = new JSONArray();
        for (int i = 0; i < brands.size(); i++) {
            list.add(new JSONObject(true).fluentPut("id", "" + (i + 1)).fluentPut("name_cn", brands.get(i)[0])
                    .fluentPut("name_en", brands.get(i)[0]).fluentPut("is_hot", brands.get(i)[1]).fluentPut("nations", "86"));
        }
        // JSONObject(true) keeps insertion order. The reply is built once and sent for every
        // request.
        final byte[] reply = new JSONObject(true).fluentPut("rescode", 0).fluentPut("brands", list)
                .fluentPut("server_time", "1").toJSONString().getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back when the property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // createContext matches by path prefix, so any request under /api/v4/brands, with any
        // query or method, gets the same reply.
        server.createContext("/api/v4/brands", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty("smartegg.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v4/");
        // These static values are set before the screen is built so it can read them when it
        // starts.
        RunConstant.language = 1;
        RunConstant.category_id = 2;

        BrandListActivity screen = Robolectric.buildActivity(BrandListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrandListActivity.class)).setup().get();
        ListView listView = screen.findViewById(R.id.brand_list);
        // The reply arrives off the main thread, so the test alternates idle and a 20 ms sleep for
        // up to 500 rounds until the adapter is set; the assert fails the test if it never is, and
        // a last idle runs any work posted afterwards.
        for (int i = 0; i < 500 && listView.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(listView.getAdapter());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static List<String> rows(ListView listView) {
        List<String> names = new ArrayList<>();
        // Footer rows are left out of the count, and every remaining row is read as a SortModel.
        for (int i = 0; i < listView.getCount() - listView.getFooterViewsCount(); i++) {
            names.add(((SortModel) listView.getItemAtPosition(i)).getName());
        }
        return names;
    }

    /**
     * Chinese list: hot brands first, then by pinyin initial with Latin and Chinese names mixed by
     * spelling (case ignored), 长 read as CHANG, and names with no letter initial ("#") last.
     */
    @Test
    public void brandListOrdersChineseAndLatinNamesByPinyinWithOthersLast() throws Exception {
        // The input order is mixed so that only the screen's sorting can produce the expected
        // order.
        BrandListActivity screen = openBrandList(Arrays.asList(new String[]{"海尔", "false"},
                new String[]{"3M", "false"}, new String[]{"奥克斯", "true"}, new String[]{"Bose", "false"},
                new String[]{"长虹", "false"}, new String[]{"aiwa", "false"}));

        // The hot brand 奥克斯 appears first and again in its A section. Within A, "aiwa" comes
        // before AOKESI because i < o. Then come Bose, 长虹 (CHANG) and 海尔 (HAIER), and finally 3M
        // under "#".
        assertEquals(Arrays.asList("奥克斯", "aiwa", "奥克斯", "Bose", "长虹", "海尔", "3M"),
                rows(screen.findViewById(R.id.brand_list)));
    }

    /** Touching a letter on the side bar scrolls the list to the first brand of that letter. */
    @Test
    public void sideBarLetterScrollsTheListToItsFirstBrand() throws Exception {
        List<String[]> brands = new ArrayList<>();
        // Letters A to H with five brands each give 40 rows, and none is hot, so the list starts
        // directly with A.
        for (char letter = 'A'; letter <= 'H'; letter++) {
            for (int i = 1; i <= 5; i++) {
                brands.add(new String[]{letter + "brand" + i, "false"});
            }
        }
        BrandListActivity screen = openBrandList(brands);
        ListView listView = screen.findViewById(R.id.brand_list);
        SideBar sideBar = screen.findViewById(R.id.sidrbar);

        // Eight letters A..H share the bar's height; the middle of the fifth one is E.
        float y = sideBar.getHeight() * 4.5f / 8;
        // Down and up at the same point make a tap on E.
        sideBar.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, sideBar.getWidth() / 2f, y));
        sideBar.dispatchTouchEvent(touch(50, MotionEvent.ACTION_UP, sideBar.getWidth() / 2f, y));
        shadowOf(Looper.getMainLooper()).idle();

        // Four letters A to D of five brands each come before E, so E's first brand is at position
        // 4 × 5 = 20.
        assertEquals(20, listView.getFirstVisiblePosition());
        assertEquals("Ebrand1", rows(listView).get(listView.getFirstVisiblePosition()));
    }
}
