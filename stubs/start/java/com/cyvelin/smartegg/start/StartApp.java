package com.cyvelin.smartegg.start;

import android.app.Activity;

import com.cyvelin.smartegg.device.Egg;
import com.cyvelin.smartegg.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start command (README): starts the cloud server and egg stand-ins, boots the app
 * under Robolectric from its launcher intent,
 * follows the screens it opens, prints each screen's text and saves a PNG of each under target/.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer server = CloudServer.start();
        System.out.println("cloud server stand-in: " + server.apiUrl());
        Egg.setUpPhone(RuntimeEnvironment.getApplication());
        Egg egg = new Egg("C4:BE:84:00:00:01", "SE201800000001").powerOn();
        System.out.println("egg stand-in: Smart Egg " + egg.getSerial());
        Activity screen = AppStart.launch();
        for (int step = 1; screen != null && step <= 5; step++) {
            AppStart.startServices();
            Egg.passTime(5000);
            System.out.println("== screen " + step + ": " + screen.getClass().getSimpleName());
            for (String text : AppStart.texts(screen)) {
                System.out.println("   " + text);
            }
            File png = AppStart.screenshot(screen, "screen-" + step + "-" + screen.getClass().getSimpleName());
            System.out.println("   (screenshot: " + png.getPath() + ")");
            screen = AppStart.next();
        }
        server.stop();
    }
}
