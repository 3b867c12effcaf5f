/*
 * Tests the cut-out screen and the hair editor against a BackendStub server started before each
 * test and stopped after it; url() builds image addresses on it. Screens pass photos by sticky
 * events: a BitmapCutEvent feeds CutActivity, which hands a CutEvent on to EditActivity. freshApp
 * runs first, so earlier screens hear none of these events. wait() advances the main looper clock
 * by a fixed time, while await() polls a condition with real sleeps for work that finishes off the
 * main looper, such as fetching images.
 */
package com.lanritec.huanfaxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanritec.huanfaxing.bean.event.BitmapCutEvent;
import com.lanritec.huanfaxing.bean.event.CutEvent;
import com.lanritec.huanfaxing.http.result.PicListResult.CategoryDetailBean;
import com.lanritec.huanfaxing.ui.activity.TemplateActivity;
import com.lanritec.huanfaxing.ui.activity.cut.CutActivity;
import com.lanritec.huanfaxing.ui.activity.eidt.EditActivity;
import com.lanritec.huanfaxing.ui.widget.eraser.TouchImageView;
import com.lanritec.huanfaxing.ui.widget.sticker.Sticker;
import com.lanritec.huanfaxing.ui.widget.sticker.StickerView;
import com.lanritec.huanfaxing.utils.ArithUtil;
import com.lanritec.huanfaxing.utils.FileUtils;
import java.io.*;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import stubs.server.BackendStub;

/** The cut-out screen and the hair editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class CutAndEditTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStub server;

    @Before
    public void setUp() throws Exception {
        AlbumPickTest.freshApp(); // no screen of an earlier test hears this test's messages
        // The server starts after freshApp, so a fresh bus is in place before any screen talks to
        // it.
        server = BackendStub.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cutOutBecomesRecentProjectAndOpensEditor() throws Exception {
        Intent t = new Intent(app, TemplateActivity.class).putExtra("tag", "hair")
                .putExtra("sex", "").putExtra("hair", "").putExtra("img", "");
        TemplateActivity template = Screens.open(TemplateActivity.class, t);
        template.findViewById(R.id.tv_template_recent_use).performClick();
        RecyclerView tiles = template.findViewById(R.id.rv_template);
        // No project is saved yet, so the recent list holds only its camera tile.
        assertEquals(1, tiles.getAdapter().getItemCount()); // only the camera tile

        // A dark rectangle from (60, 80) to (140, 220) on white: assertCutOut expects (5, 5) in
        // the background to come out transparent and (100, 150) in the figure to stay opaque.
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888); // a dark figure on white
        photo.eraseColor(Color.WHITE);
        Paint dark = new Paint();
        dark.setColor(0xFF402010);
        new Canvas(photo).drawRect(60, 80, 140, 220, dark);
        String img = url("ms2");
        EventBus.getDefault().postSticky(new BitmapCutEvent(photo, "男", "短发", img));
        CutActivity cut = Screens.open(CutActivity.class);
        // The cut screen closes itself when done; await polls in real time because finishing needs
        // more than one looper pass.
        await(cut::isFinishing);

        assertEquals(EditActivity.class.getName(), Screens.next().getComponent().getClassName());
        CutEvent event = EventBus.getDefault().getStickyEvent(CutEvent.class);
        // Sex, hair and image URL pass unchanged from the cut event to the editor's event.
        assertEquals(List.of("男", "短发", img), List.of(event.getSex(), event.getHair(), event.getImg()));
        assertCutOut(event.getBitmap());
        // Exactly one picture is saved in the recent-projects folder, and it is the same cut-out.
        File[] saved = new File(FileUtils.INSTANCE.getSaveDir(app, "最近项目")).listFiles();
        assertEquals(1, saved.length);
        try (InputStream in = new FileInputStream(saved[0])) {
            assertCutOut(BitmapFactory.decodeStream(in));
        }
        // The template list grows to the camera tile plus the new project.
        await(() -> tiles.getAdapter().getItemCount() == 2); // "refresh_recent" reloaded the template
    }

    @Test
    public void editorStyleColourVipGateDeleteEraseSave() throws Exception {
        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF808080);
        EventBus.getDefault().postSticky(new CutEvent(photo, "男", "短发", ""));
        EditActivity edit = Screens.open(EditActivity.class);
        wait(300);
        // The event's sex and hair preselect the boy and short-hair tabs.
        assertTrue(edit.findViewById(R.id.tv_edit_boy).isSelected());
        assertTrue(edit.findViewById(R.id.tv_edit_short).isSelected());
        RecyclerView hairs = edit.findViewById(R.id.rv_edit_hair);
        // Entry 0 is the no-hair entry, whose image is a mipmap resource id, followed by the
        // category's three URLs; imgs() keeps both kinds, so List equality compares ints and
        // strings.
        assertEquals(List.of(R.mipmap.ic_edit_no_hair, url("ms1"), url("ms2"), url("ms3")), imgs(hairs));
        edit.findViewById(R.id.tv_edit_girl).performClick();
        edit.findViewById(R.id.tv_edit_half_long).performClick();
        wait(100);
        assertEquals(List.of(R.mipmap.ic_edit_no_hair, url("fm1"), url("fm2"), url("fm3")), imgs(hairs));

        StickerView stickers = edit.findViewById(R.id.sticker_view);
        // Position 1 is the first real style; the sticker's centre pixel must match the centre of
        // the image the server serves at that URL.
        click(hairs, 1); // the first style goes on as a sticker
        await(() -> stickers.getCurrentSticker() != null);
        wait(400);
        int hair = pixel(stickers.getCurrentSticker());
        assertEquals(served(url("fm1")), hair);
        RecyclerView colours = edit.findViewById(R.id.rv_edit_color);
        assertEquals(View.VISIBLE, colours.getVisibility());

        click(colours, 3); // tints it: each channel times the colour's channel / 128
        Sticker tinted = stickers.getCurrentSticker();
        int colour = app.getColor(R.color.color_C1687A), got = pixel(tinted);
        for (int s = 0; s <= 16; s += 8) {
            // Shifts 0, 8 and 16 test blue, green and red; alpha is not checked. Example: hair
            // channel 100 and colour channel 0xC1 = 193 give 100 * 193 / 128 = 150, with a
            // tolerance of 2.
            assertEquals(Math.min(255, (hair >> s & 0xFF) * (colour >> s & 0xFF) / 128), got >> s & 0xFF, 2);
        }

        // The flag is never set in this test, so the user is not a VIP.
        click(hairs, 2); // a non-VIP gets the VIP offer for the second style; the sticker stays
        wait(300);
        assertNotNull(edit.findViewById(R.id.fl_dialog_vip));
        assertSame(tinted, stickers.getCurrentSticker());
        edit.findViewById(R.id.iv_vip_close).performClick();
        // Lets the dialog's close finish before the sticker is touched.
        wait(1000);

        // The first two values are the x and y of the sticker's left-top corner as drawn; a down
        // and up there hits the delete icon.
        float[] corners = tinted.getMappedBoundPoints(); // the delete icon is on the left-top corner
        touch(stickers, MotionEvent.ACTION_DOWN, corners[0], corners[1]);
        touch(stickers, MotionEvent.ACTION_UP, corners[0], corners[1]);
        wait(400);
        assertNull(stickers.getCurrentSticker());
        // With no sticker left, the colour list is hidden again.
        assertEquals(View.GONE, colours.getVisibility());

        // the eraser clears a stroke of the photo; undo brings it back
        edit.findViewById(R.id.iv_edit_eraser).performClick();
        TouchImageView image = edit.findViewById(R.id.touch_iv);
        // Read before the stroke: the eraser must change this bitmap in place for the assertions
        // below to see it.
        Bitmap master = ((BitmapDrawable) image.getDrawable()).getBitmap();
        float zoom = image.getCurrentZoom();
        PointF at = image.getTransForm();
        // View point = translation + bitmap point x zoom, so this stroke runs along bitmap row 400
        // from x 200 to x 400.
        touch(image, MotionEvent.ACTION_DOWN, at.x + 200 * zoom, at.y + 400 * zoom);
        for (int x = 220; x <= 400; x += 20) touch(image, MotionEvent.ACTION_MOVE, at.x + x * zoom, at.y + 400 * zoom);
        touch(image, MotionEvent.ACTION_UP, at.x + 400 * zoom, at.y + 400 * zoom);
        assertEquals(0, Color.alpha(master.getPixel(300, 400)));
        // Row 100 lies outside the stroke and stays opaque.
        assertEquals(255, Color.alpha(master.getPixel(300, 100)));
        edit.findViewById(R.id.iv_edit_eraser_undo).performClick();
        // Undo restores alpha 255 in the same bitmap.
        assertEquals(255, Color.alpha(master.getPixel(300, 400)));
        edit.findViewById(R.id.iv_edit_eraser_sure).performClick();
        wait(400);

        edit.findViewById(R.id.tv_edit_save).performClick(); // the crop frame's picture goes to the gallery
        // Saving finishes off the main looper, so the test polls until the saved toast appears.
        await(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        Bitmap saved = HairGalleryTest.newestInGallery(app.getContentResolver());
        View frame = edit.findViewById(R.id.iv_crop_view);
        // The saved picture has the crop frame view's pixel size.
        assertEquals(List.of(frame.getWidth(), frame.getHeight()), List.of(saved.getWidth(), saved.getHeight()));
    }

    @Test
    public void chosenStyleIsPutOnOnlyForVip() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF808080);
        EventBus.getDefault().postSticky(new CutEvent(photo, "女", "长发", url("fl1")));
        EditActivity plain = Screens.open(EditActivity.class);
        // A chosen style that needs VIP brings up the VIP dialog for a non-VIP, and no sticker is
        // put on.
        wait(500);
        assertNotNull(plain.findViewById(R.id.fl_dialog_vip));
        assertNull(((StickerView) plain.findViewById(R.id.sticker_view)).getCurrentSticker());

        ArithUtil.setIsVip(true);
        // With VIP set, a new editor puts the chosen style on as soon as it opens.
        EventBus.getDefault().postSticky(new CutEvent(photo, "女", "长发", url("fl3")));
        StickerView stickers = Screens.open(EditActivity.class).findViewById(R.id.sticker_view);
        await(() -> stickers.getCurrentSticker() != null);
        wait(400);
        assertEquals(served(url("fl3")), pixel(stickers.getCurrentSticker()));
    }

    @Test
    public void noHairEntryIsNeverFetched() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions from any thread, so a crash on a background thread fails
        // the test instead of passing unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ArithUtil.setIsVip(true);
            Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            EventBus.getDefault().postSticky(new CutEvent(photo, "女", "长发", url("none"))); // in no category
            EditActivity edit = Screens.open(EditActivity.class);
            wait(500);
            // Entry 0 is the no-hair entry; after it is clicked, the posted "hair" message must
            // not try to fetch it.
            click(edit.findViewById(R.id.rv_edit_hair), 0);
            EventBus.getDefault().post("hair"); // as after a VIP purchase
            wait(500);
            assertEquals(List.of(), crashes);
            assertNull(((StickerView) edit.findViewById(R.id.sticker_view)).getCurrentSticker());
        } finally {
            // Restored in finally, so later tests get the previous handler even if an assertion
            // fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private String url(String name) {
        return server.baseUrl() + "/img/" + name + ".png";
    }

    private static List<Object> imgs(RecyclerView rv) {
        List<?> data = ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
        return data.stream().map(o -> ((CategoryDetailBean) o).getImg()).collect(Collectors.toList());
    }

    private static void assertCutOut(Bitmap b) {
        assertEquals(200, b.getWidth());
        assertEquals(0, Color.alpha(b.getPixel(5, 5)));
        assertEquals(255, Color.alpha(b.getPixel(100, 150)));
    }

    /**
     * Centre pixel of the sticker's bitmap; the cast assumes the sticker draws a BitmapDrawable.
     */
    private static int pixel(Sticker s) {
        Bitmap b = ((BitmapDrawable) s.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Fetches and decodes the image straight from the server, giving the reference pixel to
     * compare a sticker with.
     */
    private static int served(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            Bitmap b = BitmapFactory.decodeStream(in);
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        }
    }

    /**
     * Does not scroll, so the position must already be laid out; otherwise
     * findViewHolderForAdapterPosition returns null and the click throws.
     */
    private static void click(RecyclerView rv, int position) {
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        Screens.settle();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at view coordinates with the down time equal to the event time;
        // it is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void wait(int ms) {
        // Moves only the looper's clock, with no real sleep, so delayed posts and animations up to
        // that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Screens.settle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of running pending tasks and then sleeping 20 ms, about 10 seconds,
        // before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
