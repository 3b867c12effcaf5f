/*
 * Tests that a photo picked in the camera screen's album reaches the same next screen, with the
 * same sticky event, that a capture would for each tag. MediaStoreProvider, registered under the
 * "media" authority, serves the gallery. Rows inserted through the resolver get an id and a
 * cache-dir path, queries list them newest first, and each insert registers an output stream so
 * pictures the app saves can be decoded back. setUp resets the default EventBus and the account
 * store before installing the provider. Each test adds pictures, opens the album through album(),
 * picks with pick(), then checks the started intent and the sticky event.
 */
package com.lanritec.huanfaxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.lanritec.huanfaxing.bean.event.BitmapCutEvent;
import com.lanritec.huanfaxing.bean.event.BitmapMakeSureEvent;
import com.lanritec.huanfaxing.ui.activity.CameraActivity;
import com.lanritec.huanfaxing.ui.activity.cut.CutActivity;
import com.lanritec.huanfaxing.ui.activity.make_sure.MakeSureActivity;
import com.lanritec.huanfaxing.utils.SPUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A photo picked in the album goes where a photo from the camera goes, for each tag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class AlbumPickTest {
    /**
     * Rebuilt in setUp for each test, so rows and written streams never carry over between tests.
     */
    private MediaStoreProvider gallery;

    /** The device's MediaStore images (Robolectric has none): rows read by the album, pictures the app saves. */
    static final class MediaStoreProvider extends ContentProvider {
        /**
         * Row i has _ID i + 1, which is also the id at the end of the URI that insert returns.
         */
        final List<ContentValues> rows = new ArrayList<>();
        /**
         * Kept index for index with rows; the app's saved bytes for row i end up in
         * written.get(i).
         */
        final List<ByteArrayOutputStream> written = new ArrayList<>();

        static MediaStoreProvider install() {
            // The album lists only after these permissions are granted, so they are granted before
            // the provider is installed.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
            return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        }

        /** A plain picture file in the gallery, as a camera app leaves it. */
        File add(String name, int colour, int width, int height) throws Exception {
            ContentValues values = new ContentValues();
            values.put(Media.DISPLAY_NAME, name);
            // Goes through the resolver rather than calling insert directly, so the row gets its
            // id, its DATA path and its output stream exactly as an app insert would.
            getContext().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
            // The newest row is the one just inserted; its DATA path is where the picture file has
            // to be written.
            File file = new File(rows.get(rows.size() - 1).getAsString(Media.DATA));
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(colour);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The gallery reads the picture from this file; the row's output stream holds only
                // what the app itself writes.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        }

        /** The picture the app wrote into row i. */
        Bitmap saved(int i) {
            byte[] bytes = written.get(i).toByteArray();
            // Decodes whatever the app streamed into row i; decodeByteArray gives null when
            // nothing decodable was written.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Works on a copy, so the caller's ContentValues is never changed by the _ID and DATA
            // added below.
            ContentValues row = new ContentValues(values);
            // Set before the row is added, so the first row gets id 1 and parseId(uri) - 1 in
            // update maps back to its index.
            row.put(Media._ID, rows.size() + 1);
            // The 0-based index prefix keeps duplicate names apart: a second "a.png" becomes
            // "1_a.png" next to "0_a.png".
            row.put(Media.DATA, new File(getContext().getCacheDir(), rows.size() + "_" + values.get(Media.DISPLAY_NAME)).getPath());
            rows.add(row);
            written.add(new ByteArrayOutputStream());
            // After the add, rows.size() equals the _ID just stored, so the URI and the row agree.
            Uri item = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, rows.size());
            // The shadow resolver hands out this stream when the app opens an output stream on the
            // item URI, which is how saved() can read it back.
            shadowOf(getContext().getContentResolver()).registerOutputStream(item, written.get(rows.size() - 1));
            return item;
        }

        /** Newest first. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection; any column a row lacks comes out as null.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Selection, arguments and sort order are ignored. After adding old.png and then
            // new.png, new.png is at position 0 and old.png at position 1, which pick() relies on.
            for (int i = rows.size() - 1; i >= 0; i--) {
                Object[] values = new Object[projection.length];
                for (int j = 0; j < projection.length; j++) values[j] = rows.get(i).get(projection[j]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Merges the values into the row the URI's id names and reports one row changed
            // whatever was given.
            rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Taps the list cell at position, as a person would. */
    static void tapCell(RecyclerView rv, int position) {
        // Scrolls and settles first so the cell is laid out; for a position off screen,
        // findViewHolderForAdapterPosition would otherwise return null.
        rv.scrollToPosition(position);
        Screens.settle();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The text of the last toast, also for utilcodex's ToastUtils (its text sits in a custom view). */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown at all.
        if (toast == null) return null;
        String text = ShadowToast.getTextOfLatestToast();
        // Falls back to the message view when the shadow records no text, as happens when the
        // toast's text is set inside a custom view.
        return text != null ? text : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The app's statics outlive a test's application: a fresh default EventBus (screens of earlier
     * tests stay subscribed to the old one, with their sticky events) and an empty account store.
     */
    static void freshApp() throws Exception {
        // Sets the static default instance to null, so the next EventBus.getDefault() builds a new
        // bus with no subscribers and no sticky events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        SPUtils.getInstance().clear();
    }

    @Before
    public void setUp() throws Exception {
        // Runs before the provider is installed, so no sticky event left by an earlier test can be
        // read as this test's result.
        freshApp();
        gallery = MediaStoreProvider.install();
    }

    /** The camera screen with these extras (the anime style 4 for "anim"), then its album button. */
    private static Activity album(String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        // Extras come as key/value pairs, so the array needs an even length of at least two; the
        // check below reads extras[1], the first value.
        for (int k = 0; k < extras.length; k += 2) intent.putExtra(extras[k], extras[k + 1]);
        if ("anim".equals(extras[1])) intent.putExtra("type", 4);
        // Opens the camera screen and taps its album button; Screens.follow then returns the album
        // screen that was started.
        Screens.open(CameraActivity.class, intent).findViewById(R.id.iv_camera_pic).performClick();
        return Screens.follow();
    }

    /** Taps the older photo, then the newest (a single pick: it replaces the first), then done. */
    private static Intent pick(Activity album) {
        RecyclerView cells = album.findViewById(R.id.rv_puzzle_selector);
        // Taps the older photo and then the newest one; the assertions on the newest file show
        // that the second tap replaces the first pick.
        tapCell(cells, 1);
        tapCell(cells, 0);
        album.findViewById(R.id.tv_puzzle_selector_done).performClick();
        Screens.settle(); // the pick is compressed first
        return Screens.next();
    }

    @Test
    public void singlePickRoutesLikeACameraPhotoForEachTag() throws Exception {
        gallery.add("old.png", Color.GREEN, 40, 30);
        // Added last, so it is listed first (cell 0) and is the one pick() leaves selected.
        File newest = gallery.add("new.png", Color.rgb(200, 40, 40), 60, 80);

        // The "hair" tag goes to CutActivity with a BitmapCutEvent carrying the decoded bitmap and
        // the sex and hair extras; pixel (5, 5) lies inside the 60x80 picture.
        Intent next = pick(album("tag", "hair", "sex", "女", "hair", "长发", "img", ""));
        assertEquals(CutActivity.class.getName(), next.getComponent().getClassName());
        BitmapCutEvent cut = EventBus.getDefault().getStickyEvent(BitmapCutEvent.class);
        assertEquals(Color.rgb(200, 40, 40), cut.getBitmap().getPixel(5, 5));
        assertEquals("女", cut.getSex());
        assertEquals("长发", cut.getHair());

        // The other three tags go to MakeSureActivity. Each pass opens a new album screen with
        // that tag's extras.
        String[][] tags = {{"tag", "anlyze"}, {"tag", "anim"}, {"tag", "time", "young_or_old", "old"}};
        for (String[] extras : tags) {
            next = pick(album(extras));
            assertEquals(MakeSureActivity.class.getName(), next.getComponent().getClassName());
            BitmapMakeSureEvent sure = EventBus.getDefault().getStickyEvent(BitmapMakeSureEvent.class);
            assertEquals(extras[1], sure.getTag());
            // The picture is small, so the event carries the same file rather than a compressed
            // copy.
            assertEquals(newest, sure.getFile());
            if (extras[1].equals("anim")) assertEquals(4, sure.getEx1());
            if (extras[1].equals("time")) assertEquals("old", sure.getYoungOrOld());
        }

        // a photo over 100 KB is handed on compressed, as a capture is
        File big = gallery.add("big.png", Color.BLUE, 1, 1);
        Bitmap noise = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        noise.setPixels(new Random(1).ints(400 * 300).toArray(), 0, 400, 0, 0, 400, 300);
        try (FileOutputStream out = new FileOutputStream(big)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With three rows, cell 1 is new.png and cell 0 is big.png, so big.png is the one picked.
        pick(album("tag", "anlyze"));
        File sent = EventBus.getDefault().getStickyEvent(BitmapMakeSureEvent.class).getFile();
        // A compressed copy is written into a folder named hair_camera_compress instead of handing
        // on the original file.
        assertEquals("hair_camera_compress", sent.getParentFile().getName());
        assertTrue(big.length() > 100 * 1024 && sent.length() < big.length());
    }

    @Test
    public void doneWithNothingPickedStays() throws Exception {
        gallery.add("a.png", Color.BLUE, 20, 20);
        Activity album = album("tag", "anlyze");
        tapCell(album.findViewById(R.id.rv_puzzle_selector), 0);
        // Both taps hit cell 0, so the only picture ends up unpicked before done is tapped.
        tapCell(album.findViewById(R.id.rv_puzzle_selector), 0); // a second tap unpicks
        album.findViewById(R.id.tv_puzzle_selector_done).performClick();
        Screens.settle();
        // Done with nothing picked starts no screen, shows a toast and posts no event.
        assertNull(Screens.next());
        assertEquals("请选择图片", lastToast());
        assertNull(EventBus.getDefault().getStickyEvent(BitmapMakeSureEvent.class));
    }
}
