/*
 * Runs the puzzle feature end to end against a fake media provider from AlbumPickTest and a
 * BackendStub. Clicking the puzzle entry on the main screen opens the album selector. The picks go
 * out as a sticky PuzzleEvent, and PuzzleXActivity turns them into a grid. A long-press drag then
 * reorders the cells, and the save writes one new row into the fake gallery. The second test skips
 * the album by posting a PuzzleEvent of four picture files directly, to check the column count.
 */
package com.lanritec.huanfaxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.lanritec.huanfaxing.bean.event.PuzzleEvent;
import com.lanritec.huanfaxing.ui.activity.main.MainActivity;
import com.lanritec.huanfaxing.ui.activity.puzzle.PuzzleXActivity;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.BackendStub;

/** Album multi-pick (up to 9) -> puzzle grid in pick order, drag to reorder, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class PuzzleTest {
    private BackendStub server;
    private AlbumPickTest.MediaStoreProvider gallery;

    @Before
    public void setUp() throws Exception {
        // Resets shared app state, then installs the fake gallery that the album reads and the
        // save writes into.
        AlbumPickTest.freshApp();
        gallery = AlbumPickTest.MediaStoreProvider.install();
        server = BackendStub.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The hue steps by 36 degrees, so i from 0 to 9 gives ten distinct hues from 0 to 324, each
     * easy to tell apart by its pixels.
     */
    private static int colour(int i) {
        return Color.HSVToColor(new float[]{i * 36f, 0.9f, 0.9f});
    }

    /**
     * Every event shares the same down time, so the view sees one gesture; idling after each event
     * lets posted handlers, such as long-press detection, run.
     */
    private static void touch(View v, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long press on the cell at from, then drag it over the cell at to and let go. */
    private static void drag(RecyclerView rv, int from, int to) {
        // Both cells must be laid out on screen, or these lookups return null.
        View a = rv.findViewHolderForAdapterPosition(from).itemView;
        View b = rv.findViewHolderForAdapterPosition(to).itemView;
        float x0 = a.getLeft() + a.getWidth() / 2f, y0 = a.getTop() + a.getHeight() / 2f;
        // past the middle of the target: cells swap once the dragged one overlaps it that far
        float x1 = b.getLeft() + b.getWidth() / 2f, y1 = b.getTop() + b.getHeight() / 2f;
        // Overshoots the target's centre by 40% of the travel: for example, starting at x 60 with
        // the target centred at 180 gives x1 = 180 + 120 × 0.4 = 228.
        x1 += (x1 - x0) * 0.4f;
        y1 += (y1 - y0) * 0.4f;
        long down = SystemClock.uptimeMillis();
        touch(rv, down, MotionEvent.ACTION_DOWN, x0, y0);
        // Holding still past the long-press timeout starts the drag before the first move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Eight moves, each k/8 of the way, so the drag travels gradually instead of jumping to
        // the end.
        for (int k = 1; k <= 8; k++) {
            touch(rv, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 8, y0 + (y1 - y0) * k / 8);
        }
        touch(rv, down, MotionEvent.ACTION_UP, x1, y1);
        Screens.settle();
    }

    /**
     * Sums the per-channel differences and accepts anything under 30, allowing for the small
     * colour shifts from scaling when the grid is drawn into the saved picture.
     */
    private static boolean near(int c1, int c2) {
        return Math.abs(Color.red(c1) - Color.red(c2)) + Math.abs(Color.green(c1) - Color.green(c2))
                + Math.abs(Color.blue(c1) - Color.blue(c2)) < 30;
    }

    @Test
    public void nineFromTheAlbumMakeAGridThatReordersAndSaves() throws Exception {
        // Ten photos; the album lists the newest first, so cell i shows colour(9 - i).
        for (int i = 0; i < 10; i++) gallery.add("p" + i + ".png", colour(i), 40, 40);
        Activity main = Screens.open(MainActivity.class);
        main.findViewById(R.id.rl_main_puzzle).performClick();
        Activity album = Screens.follow();
        RecyclerView cells = album.findViewById(R.id.rv_puzzle_selector);
        // All ten photos are listed, even though only nine can be picked.
        assertEquals(10, cells.getAdapter().getItemCount());
        // The tenth tap is refused with the limit toast, leaving nine picked.
        for (int i = 0; i < 10; i++) AlbumPickTest.tapCell(cells, i);
        assertEquals("最多选择9张", AlbumPickTest.lastToast());
        assertEquals("完成(9/9)", ((TextView) album.findViewById(R.id.tv_puzzle_selector_done)).getText().toString());
        album.findViewById(R.id.tv_puzzle_selector_done).performClick();

        // Picks keep tap order: cell 0 is the newest photo, the last one added (row 9), so it
        // comes first.
        List<Photo> picked = EventBus.getDefault().getStickyEvent(PuzzleEvent.class).getPhotos();
        assertEquals(9, picked.size());
        assertEquals(gallery.rows.get(9).getAsString("_data"), picked.get(0).path);
        PuzzleXActivity puzzle = (PuzzleXActivity) Screens.follow();
        RecyclerView grid = puzzle.findViewById(R.id.rv_puzzle);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        List<?> data = ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData();
        assertEquals(9, data.size());
        // The grid keeps pick order, so cell i holds colour(9 - i), from colour(9) down to
        // colour(1).
        for (int i = 0; i < 9; i++) assertEquals(colour(9 - i), ((Bitmap) data.get(i)).getPixel(0, 0));

        // Dragging cell 0 onto cell 1 swaps the two and leaves the rest in place, giving 8, 9, 7
        // for the first three cells.
        drag(grid, 0, 1);
        assertEquals(colour(8), ((Bitmap) data.get(0)).getPixel(0, 0));
        assertEquals(colour(9), ((Bitmap) data.get(1)).getPixel(0, 0));
        assertEquals(colour(7), ((Bitmap) data.get(2)).getPixel(0, 0));

        // The row count before saving; the save must add exactly one row.
        int rows = gallery.rows.size();
        puzzle.findViewById(R.id.btn_hair_pic_pre_view_save).performClick();
        Screens.settle();
        assertEquals(rows + 1, gallery.rows.size());
        Bitmap saved = gallery.saved(rows);
        assertEquals(grid.getWidth(), saved.getWidth());
        // Samples the centre of the first two cells in the top row; for a 1080 px wide grid the
        // cell is 360 px, sampled at (180,180) and (540,180).
        int cell = grid.getWidth() / 3;
        assertTrue("first cell after the drag", near(colour(8), saved.getPixel(cell / 2, cell / 2)));
        assertTrue(near(colour(9), saved.getPixel(cell * 3 / 2, cell / 2)));
        assertEquals("已保存到相册", AlbumPickTest.lastToast());
    }

    @Test
    public void fewerThanNineMakeATwoColumnGrid() throws Exception {
        List<Photo> photos = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Each photo is a real 30 by 30 file of one colour, so the screen can decode it.
            File f = EffectsTest.picture(colour(i), 30, 30);
            photos.add(new Photo(f.getName(), null, f.getPath()));
        }
        EventBus.getDefault().postSticky(new PuzzleEvent(photos));
        RecyclerView grid = Screens.open(PuzzleXActivity.class).findViewById(R.id.rv_puzzle);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(4, grid.getAdapter().getItemCount());
        // With two columns each cell takes half the grid's width.
        assertEquals(grid.getWidth() / 2, grid.findViewHolderForAdapterPosition(3).itemView.getWidth());
    }
}
