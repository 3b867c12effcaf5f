/*
 * Tests PreviewActivity and the two test screens on the shared default EventBus. The preview gets
 * its photo from a sticky BitmapPreviewEvent posted before the screen opens; its button adds a
 * sticker, which is detected by counting the non-transparent pixels the sticker view draws.
 * Test2Activity's button finishes it after posting the string "show", which the StringEvents
 * subscriber records. The sticky event and the subscriber are both removed in finally, so later
 * tests on the same bus see neither.
 */
package com.lanritec.huanfaxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import com.lanritec.huanfaxing.bean.event.BitmapPreviewEvent;
import com.lanritec.huanfaxing.ui.activity.PreviewActivity;
import com.lanritec.huanfaxing.ui.activity.Test2Activity;
import com.lanritec.huanfaxing.ui.activity.TestActivity;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The sticker preview and the two test screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class PreviewAndTestScreensTest {

    /** Counts the pixels a view draws that are not transparent. */
    private static int drawnPixels(View v) {
        // The view must already be laid out: createBitmap rejects a zero width or height, which is
        // why the test checks the width first.
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        int n = 0;
        // Samples every fourth pixel in both directions, about one in sixteen, which is enough to
        // tell an empty drawing from one with a sticker.
        for (int y = 0; y < bmp.getHeight(); y += 4) {
            for (int x = 0; x < bmp.getWidth(); x += 4) {
                if (Color.alpha(bmp.getPixel(x, y)) != 0) n++;
            }
        }
        return n;
    }

    @Test
    public void previewShowsStickyBitmapAndAddsStickerFromButton() {
        Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        BitmapPreviewEvent event = new BitmapPreviewEvent(photo);
        // Posted sticky before the screen opens, so the activity still receives it when it
        // registers.
        EventBus.getDefault().postSticky(event);
        try {
            PreviewActivity preview = Screens.open(PreviewActivity.class);
            ImageView image = preview.findViewById(R.id.iv_preview);
            // assertSame checks that the preview shows the very bitmap instance from the event.
            assertSame(photo, ((BitmapDrawable) image.getDrawable()).getBitmap());

            View stickers = preview.findViewById(R.id.sticker_view);
            assertTrue(stickers.getWidth() > 0);
            // Before the click the sticker view draws nothing opaque, so any count above zero
            // afterwards comes from the added sticker.
            assertEquals(0, drawnPixels(stickers));
            preview.findViewById(R.id.btn).performClick();
            assertTrue(drawnPixels(stickers) > 0);
        } finally {
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * EventBus calls subscriber methods reflectively and requires them to be public; got keeps the
     * strings in the order they arrived.
     */
    public static class StringEvents {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void on(String s) {
            got.add(s);
        }
    }

    @Test
    public void testScreensOpenAndSecondClosesPostingShow() {
        TestActivity camera = Screens.open(TestActivity.class);
        assertNotNull(camera.findViewById(R.id.camera));
        camera.findViewById(R.id.btn).performClick();
        // Unlike the second screen, this button leaves its screen open.
        assertFalse(camera.isFinishing());

        StringEvents events = new StringEvents();
        EventBus.getDefault().register(events);
        try {
            Test2Activity second = Screens.open(Test2Activity.class);
            second.findViewById(R.id.btn).performClick();
            assertTrue(second.isFinishing());
            // Exactly one event, "show", reached the subscriber registered before the screen
            // opened.
            assertEquals(List.of("show"), events.got);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
