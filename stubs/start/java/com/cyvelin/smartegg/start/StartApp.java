package com.cyvelin.smartegg.start;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start command (README): boots the app under Robolectric from its launcher intent,
 * follows the screens it opens, prints each screen's text and saves a PNG of each under target/.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = AppStart.launch();
        for (int step = 1; screen != null && step <= 5; step++) {
            System.out.println("== screen " + step + ": " + screen.getClass().getSimpleName());
            for (String text : AppStart.texts(screen)) {
                System.out.println("   " + text);
            }
            File png = AppStart.screenshot(screen, "screen-" + step + "-" + screen.getClass().getSimpleName());
            System.out.println("   (screenshot: " + png.getPath() + ")");
            screen = AppStart.next();
        }
    }
}
