/*
 * Lets tests run screens the way Android would. open builds an activity, makes it visible and
 * settles. next pops an intent the app started, and follow opens that intent's activity. settle
 * idles the main looper until OkGo's OkHttp dispatcher has no running or queued calls, then idles
 * once more. png renders a screen's decor view to a PNG file.
 */
package com.lanritec.huanfaxing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import com.lzy.okgo.OkGo;
import okhttp3.Dispatcher;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test support: runs screens the way Android would, following the app's own startActivity calls. */
public final class Screens {
    private Screens() {}

    /** Lets posted work (main-thread handlers, HTTP replies from the stand-in) run until quiet. */
    public static void settle() {
        // Only requests sent through OkGo's client are waited for; other HTTP traffic is not
        // counted.
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        // A 30-second wall-clock cap, so a call that never returns ends the loop instead of
        // hanging the test.
        long end = System.currentTimeMillis() + 30_000;
        do {
            idle();
        } while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end);
        // One last idle runs the main-thread callbacks posted by the final reply.
        idle();
    }

    private static void idle() {
        // At most 200 rounds of 15 ms (about 3 s); it returns early only once the looper is idle
        // after more than 20 rounds (about 300 ms), which gives background threads time to post
        // back.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(15); } catch (InterruptedException e) { throw new RuntimeException(e); }
            if (shadowOf(Looper.getMainLooper()).isIdle() && i > 20) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup drives the activity to resumed, and visible attaches its window so views are laid
        // out with real sizes.
        T a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        settle();
        return a;
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next screen the app started, or null. */
    public static Intent next() {
        // Each call removes the intent it returns, so reading it again yields the next one or
        // null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen the app started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity follow() throws ClassNotFoundException {
        Intent intent = next();
        // null means nothing more was started, which ends StartApp's loop.
        if (intent == null) return null;
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return open(cls, intent);
    }

    public static File png(Activity a, String name) throws IOException {
        View root = a.getWindow().getDecorView();
        // createBitmap rejects zero sizes, so an unlaid-out window still yields a 1 by 1 picture.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Written relative to the working directory into "target", which must already exist.
        File out = new File("target", name);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
