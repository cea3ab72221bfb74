package com.cyvelin.smartegg;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.DataBaseHelp;
import com.cyvelin.smartegg.device.Egg;
import com.cyvelin.smartegg.server.CloudServer;
import com.cyvelin.smartegg.start.AppStart;
import com.cyvelin.smartegg.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the cloud server and egg stand-ins around each test, the app run as
 * the start command runs it, and the app's singletons cleared after each test, so the next test's
 * Application starts without the previous one's.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected CloudServer server;
    protected Egg egg;
    protected Application app;

    @Before
    public void startStandIns() {
        server = CloudServer.start();
        app = RuntimeEnvironment.getApplication();
        Egg.setUpPhone(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        egg = new Egg("C4:BE:84:00:00:01", "SE201800000001").powerOn();
    }

    @After
    public void stopStandIns() throws Exception {
        server.stop();
        clearSingletons();
    }

    /** Lets the app run: starts the services it asked for, then runs the egg and the looper. */
    protected void run(long millis) {
        AppStart.startServices();
        Egg.passTime(millis);
    }

    /** From the launcher, follows the screens the app opens until MainActivity shows. */
    protected MainActivity reachMain() {
        Activity screen = AppStart.launch();
        for (int step = 0; step < 6; step++) {
            if (screen instanceof MainActivity) {
                run(2000);
                return (MainActivity) screen;
            }
            run(5000);
            Activity next = AppStart.next();
            if (next != null) {
                screen = next;
            }
        }
        fail("MainActivity not reached; last screen " + screen.getClass().getSimpleName());
        return null;
    }

    /** Lets the app run (up to 10 s of its time, with real time for the server) until the condition holds. */
    protected boolean until(BooleanSupplier condition) {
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

    /** Lets the app run (its HTTP replies come in real time) until the condition holds, at most timeoutMs of real time. */
    protected boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            run(100);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    protected Activity nextScreen() {
        Activity[] next = new Activity[1];
        until(() -> next[0] != null || (next[0] = AppStart.next()) != null);
        return next[0];
    }

    /** The popup window shown last, while it shows. */
    protected View popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    protected static void returnResult(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> texts(Activity activity) {
        return AppStart.texts(activity);
    }

    protected static List<String> collect(View view, List<String> out) {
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

    protected List<String> keyValues(Remoter remoter) {
        List<String> out = new ArrayList<>();
        for (Code code : CodeDBHelp.gethelp(app).getAllCodesWithRemoterPk(remoter.getId() + "")) {
            out.add(code.getKey_value());
        }
        return out;
    }

    protected static JSONObject only(JSONObject records) {
        assertEquals(1, records.size());
        return records.getJSONObject(records.keySet().iterator().next());
    }

    /**
     * Clears the static singletons of the app's classes (a static field whose type is its own
     * class, such as LocalConstant.instance) and the database session, which would otherwise
     * carry the previous test's Application into the next one.
     */
    private static void clearSingletons() throws Exception {
        File root = new File("target/classes");
        clear(root, root);
        DataBaseHelp.daoMaster = null;
        DataBaseHelp.daoSession = null;
        // The event bus too: it holds the previous test's screens, which are never destroyed.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    private static void clear(File root, File dir) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clear(root, file);
            } else if (file.getName().endsWith(".class") && !file.getName().contains("$")) {
                String name = root.toPath().relativize(file.toPath()).toString()
                        .replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                if (!name.startsWith("com.cyvelin.smartegg.")) {
                    continue;
                }
                Class<?> type = Class.forName(name, false, JobTest.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int m = field.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
