/*
 * Starts a BackendStub and opens SplashActivity with a launcher intent. It then follows each
 * screen the app starts until follow returns null, and the last screen opened is rendered to
 * target/start.png. Its class name and the picture's path are printed.
 */
package com.lanritec.huanfaxing;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import com.lanritec.huanfaxing.ui.activity.splash.SplashActivity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.BackendStub;

/**
 * The start command (README): starts the backend stand-in, launches SplashActivity as Android's
 * launcher would, lets the app's own routing run, prints the screen it reached and writes its PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendStub server = BackendStub.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
            Activity screen = Screens.open(SplashActivity.class, launcher);
            // Each follow pops one started intent and opens it, so screen ends as the last
            // activity the chain reached.
            for (Activity next = Screens.follow(); next != null; next = Screens.follow()) {
                screen = next;
            }
            assertNotNull(screen);
            File png = Screens.png(screen, "start.png");
            System.out.println("START reached " + screen.getClass().getName() + ", picture " + png.getAbsolutePath());
        } finally {
            // The stub is stopped even when opening or rendering fails.
            server.stop();
        }
    }
}
