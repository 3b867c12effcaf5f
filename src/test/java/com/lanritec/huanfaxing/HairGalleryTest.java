/*
 * Robolectric tests on a 360x760dp xxhdpi screen with native graphics drive the hair-picture
 * gallery and its preview against a BackendStub started before each test and stopped after it. The
 * first test checks the six category tabs, moves to the last page and checks that tapping a grid
 * picture starts the preview with url, sex and hair extras. The second checks the same lookup
 * still works after the system recreates the gallery. The third opens the preview directly and
 * runs save, share and try in that order, because try finishes the screen. newestInGallery reads
 * the saved picture back from MediaStore, and wait advances the main looper clock.
 */
package com.lanritec.huanfaxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.lanritec.huanfaxing.ui.activity.HairPicPreviewActivity;
import com.lanritec.huanfaxing.ui.activity.TemplateActivity;
import com.lanritec.huanfaxing.ui.activity.hair_pic.HairPicListActivity;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import stubs.server.BackendStub;

/** The hair gallery and the picture preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class HairGalleryTest {
    /**
     * A fresh server for each test; its baseUrl prefixes every expected image url.
     */
    private BackendStub server;

    @Before
    public void setUp() {
        server = BackendStub.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tabPerCategoryAndPictureOpensPreview() {
        HairPicListActivity gallery = Screens.open(HairPicListActivity.class);
        TabLayout tabs = gallery.findViewById(R.id.tab_hair_pic);
        List<String> titles = new ArrayList<>();
        // Titles are collected in tab order, so one list comparison checks both the count and the
        // order.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        // The order matters below: index 5 is the last category, whose sex and hair extras are
        // checked after the click.
        assertEquals(List.of("女性长发", "女性中发", "女性短发", "男性长发", "男性中发", "男性短发"), titles);

        // Clicks the tab's own view, as a user tap would, rather than selecting the tab in code.
        tabs.getTabAt(5).view.performClick();
        // The pager scrolls to the new page over time, so 600 ms of looper time pass before the
        // current item is read.
        wait(600);
        assertEquals(5, ((ViewPager) gallery.findViewById(R.id.vp_hair_pic)).getCurrentItem());
        // The tag has the form FragmentPagerAdapter gives its pages, "android:switcher:<pager
        // id>:<position>", so page 5's fragment is found by its position.
        Fragment page = gallery.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_hair_pic + ":5");
        RecyclerView grid = page.requireView().findViewById(R.id.rv_hair_pic);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Adapter position 2 is the third picture; on page 5 it yields ms3.png, just as position 0
        // on page 0 yields fl1.png in the next test.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Screens.next gives the intent of the screen the app started last.
        Intent preview = Screens.next();
        assertEquals(HairPicPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/img/ms3.png", preview.getStringExtra("url"));
        assertEquals("男", preview.getStringExtra("sex"));
        assertEquals("短发", preview.getStringExtra("hair"));
    }

    @Test
    public void pagesComeBackWhenTheSystemRecreatesTheScreen() {
        // setup() runs create, start and resume; visible() attaches the window so the views get
        // laid out and can be clicked.
        ActivityController<HairPicListActivity> controller =
                Robolectric.buildActivity(HairPicListActivity.class).setup().visible();
        Screens.settle();
        // recreate() destroys the activity and builds a new one from saved state, so the page must
        // come back under the same tag with a grid that still responds to clicks.
        controller.recreate();
        Screens.settle();
        // controller.get() now returns the new instance; the one from before recreate is
        // destroyed.
        Fragment page = controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_hair_pic + ":0");
        RecyclerView grid = page.requireView().findViewById(R.id.rv_hair_pic);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent preview = Screens.next();
        assertEquals(List.of(server.baseUrl() + "/img/fl1.png", "女", "长发"), List.of(preview.getStringExtra("url"),
                preview.getStringExtra("sex"), preview.getStringExtra("hair")));
    }

    @Test
    public void previewSavesSharesAndTries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = server.baseUrl() + "/img/mm2.png";
        // The extras are those the gallery would send, so the preview can be tested without going
        // through the grid.
        Intent intent = new Intent(app, HairPicPreviewActivity.class)
                .putExtra("url", url).putExtra("sex", "男").putExtra("hair", "中发");
        HairPicPreviewActivity preview = Screens.open(HairPicPreviewActivity.class, intent);

        // The save finishes later, so the loop below sleeps and drains the main looper up to 500
        // times, about 10 seconds, until the saved toast appears; if it never does, the gallery
        // checks below fail.
        preview.findViewById(R.id.btn_hair_pic_pre_view_save).performClick();
        for (int i = 0; i < 500 && !"已保存到相册".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reads the picture back through the content resolver, as a gallery app would.
        Bitmap saved = newestInGallery(app.getContentResolver());
        Bitmap served;
        // The same url is fetched straight from the server to get a reference bitmap to compare
        // against.
        try (InputStream in = new URL(url).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        // Equal widths show the picture was stored at its served size, not scaled.
        assertEquals(served.getWidth(), saved.getWidth());
        // Sampling pixel (80, 80) needs the image to be at least 81 pixels in each direction.
        int a = saved.getPixel(80, 80), b = served.getPixel(80, 80);
        // s = 0, 8 and 16 pick the blue, green and red bytes of the ARGB int; for 0xFF336699, s =
        // 8 gives 0x66. Each may differ by up to 8.
        for (int s = 0; s <= 16; s += 8) assertEquals(a >> s & 0xFF, b >> s & 0xFF, 8); // JPEG: nearly equal

        preview.findViewById(R.id.btn_hair_pic_pre_view_share).performClick();
        Intent share = null;
        // Sharing may start its screen only after some work, so this polls Screens.next up to 500
        // times until it returns an intent.
        for (int i = 0; i < 500 && (share = Screens.next()) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The share goes through a chooser; the actual send intent travels inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The EXTRA_STREAM uri must open through the app's content resolver and decode to a
        // picture with the served width.
        try (InputStream in = app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(served.getWidth(), BitmapFactory.decodeStream(in).getWidth());
        }

        preview.findViewById(R.id.btn_hair_pic_pre_view_try).performClick();
        Intent template = Screens.next();
        assertEquals(TemplateActivity.class.getName(), template.getComponent().getClassName());
        // The template screen gets tag "hair" plus the incoming sex and hair, with the preview's
        // url passed on as "img".
        assertEquals(List.of("hair", "男", "中发", url), List.of(template.getStringExtra("tag"),
                template.getStringExtra("sex"), template.getStringExtra("hair"), template.getStringExtra("img")));
        assertTrue(preview.isFinishing());
    }

    /** The newest picture of the device gallery, read back as a gallery app would. */
    static Bitmap newestInGallery(ContentResolver resolver) throws IOException {
        // Rows are sorted by _ID descending, so the first row is the picture inserted last; column
        // indexes follow the order of columns.
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.IS_PENDING,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.RELATIVE_PATH};
        try (Cursor c = resolver.query(images, columns, null, null, MediaStore.MediaColumns._ID + " DESC")) {
            // Fails if the gallery is empty.
            assertTrue(c.moveToFirst());
            // IS_PENDING 0 means the insert was completed and the picture is visible to other
            // apps.
            assertEquals(0, c.getInt(1));
            assertEquals("image/jpeg", c.getString(2));
            assertTrue(c.getString(3).startsWith("Pictures/"));
            // The row's _ID appended to the collection uri gives the content uri of that one
            // picture.
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(images, c.getLong(0)))) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Moves the paused main looper clock forward by ms so delayed posts run, then lets
     * Screens.settle finish the rest.
     */
    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Screens.settle();
    }
}
