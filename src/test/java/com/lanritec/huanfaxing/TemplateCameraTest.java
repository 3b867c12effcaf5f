/*
 * Tests TemplateActivity and CameraActivity. The template screen lists tiles (a camera tile, then
 * the models, or saved recent pictures), and its go button posts a sticky CutEvent and starts
 * EditActivity. The camera tile starts CameraActivity with the screen's extras. Sticky events are
 * cleared before each test, so getStickyEvent only ever reads a CutEvent this test posted. The
 * camera test covers flash, facing, screen brightness, the beauty filter, the extras passed to the
 * album, and the ratio toggle, which refuses a second tap that comes too soon.
 */
package com.lanritec.huanfaxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.lanritec.huanfaxing.bean.TemplateBean;
import com.lanritec.huanfaxing.bean.event.CutEvent;
import com.lanritec.huanfaxing.ui.activity.CameraActivity;
import com.lanritec.huanfaxing.ui.activity.TemplateActivity;
import com.lanritec.huanfaxing.ui.activity.eidt.EditActivity;
import com.lanritec.huanfaxing.ui.activity.puzzle.PuzzleSelectorActivity;
import com.lanritec.huanfaxing.ui.adapter.TemplateAdapter;
import com.lanritec.huanfaxing.ui.widget.filter.BeautyFilter;
import com.lanritec.huanfaxing.utils.FileUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.filter.NoFilter;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The template screen and the camera screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class TemplateCameraTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A CutEvent left by an earlier test would otherwise satisfy the getStickyEvent reads
        // below.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void templateTabsCameraTileAndGo() throws Exception {
        // Writes a real 400 by 300 picture into the recent-projects save directory, so the recent
        // tab has something to list.
        File dir = new File(FileUtils.INSTANCE.getSaveDir(app, "最近项目"));
        File recent = new File(dir, "1.png");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(recent)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A zero-byte file, which the recent list must skip and delete.
        File empty = new File(dir, "2.png");
        assertTrue(empty.createNewFile());

        // Empty extras mean no earlier choice is carried in, so the model tiles decide what is
        // sent.
        TemplateActivity t = Screens.open(TemplateActivity.class, template("", "", ""));
        RecyclerView tiles = t.findViewById(R.id.rv_template);
        TemplateAdapter adapter = (TemplateAdapter) tiles.getAdapter();
        // The camera tile always comes first, followed by the two models.
        assertEquals(List.of("camera", "girl", "boy"), tags(adapter.getData()));

        // Position 2 is the boy model, so the CutEvent carries the boy's sex.
        tiles.findViewHolderForAdapterPosition(2).itemView.performClick(); // the boy model, then go
        t.findViewById(R.id.btn_template).performClick();
        assertEquals(EditActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertEquals("男", EventBus.getDefault().getStickyEvent(CutEvent.class).getSex());

        // recent projects: the camera tile and the saved picture; the empty file is dropped
        t.findViewById(R.id.tv_template_recent_use).performClick();
        // Gives the recent list time to load from disk before the adapter is read.
        wait(100);
        assertEquals(2, adapter.getData().size());
        // Position 0 stays the camera tile, so the saved picture sits at position 1.
        assertEquals(recent.getAbsolutePath(), adapter.getData().get(1).getUrl());
        assertFalse(empty.exists());
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        wait(100);
        t.findViewById(R.id.btn_template).performClick();
        Bitmap sent = EventBus.getDefault().getStickyEvent(CutEvent.class).getBitmap(); // the shown picture
        // The picture is sent at its file's size and colour; (200,150) is its centre.
        assertEquals(List.of(400, 300, 0xFF3366CC), List.of(sent.getWidth(), sent.getHeight(), sent.getPixel(200, 150)));

        // back to the girl model: shown and sent at her own size again
        t.findViewById(R.id.tv_template_role).performClick();
        wait(100);
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        wait(100);
        t.findViewById(R.id.btn_template).performClick();
        sent = EventBus.getDefault().getStickyEvent(CutEvent.class).getBitmap();
        // Sent at 300 by 400, the girl's size, not the 400 by 300 of the picture shown before.
        assertEquals(List.of(300, 400), List.of(sent.getWidth(), sent.getHeight()));

        // the camera tile opens the camera for hair with the screen's extras
        Screens.next();
        // Removes the EditActivity intents from the two later go presses, so the next read returns
        // the camera tile's intent.
        Screens.next();
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent camera = Screens.next();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("hair", camera.getStringExtra("tag"));
        // "img" carries the empty string this screen was opened with.
        assertEquals("", camera.getStringExtra("img"));
    }

    @Test
    public void goFromPreviewKeepsItsChoice() {
        // Opened as if from a preview with sex, hair and image already chosen.
        TemplateActivity t = Screens.open(TemplateActivity.class, template("男", "短发", "http://127.0.0.1/img/ms1.png"));
        t.findViewById(R.id.btn_template).performClick(); // the girl model is selected
        CutEvent event = EventBus.getDefault().getStickyEvent(CutEvent.class);
        assertEquals(List.of("男", "短发", "http://127.0.0.1/img/ms1.png"),
                List.of(event.getSex(), event.getHair(), event.getImg()));
    }

    @Test
    public void cameraControlsAct() {
        // Camera and media permissions are granted up front, so the camera screen opens with them
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        Intent hairIntent = new Intent(app, CameraActivity.class).putExtra("tag", "hair")
                .putExtra("sex", "女").putExtra("hair", "中发").putExtra("img", "http://127.0.0.1/img/fm1.png");
        CameraActivity hair = Screens.open(CameraActivity.class, hairIntent);
        CameraView camera = hair.findViewById(R.id.camera);
        // The hair tag shows the background overlay and hides the ratio toggle.
        assertEquals(View.VISIBLE, hair.findViewById(R.id.iv_camera_bg).getVisibility());
        assertEquals(View.INVISIBLE, hair.findViewById(R.id.iv_camera_ratio).getVisibility());

        View flash = hair.findViewById(R.id.iv_camera_flash);
        // One tap turns the flash on for the default back camera.
        flash.performClick();
        assertEquals(Flash.ON, camera.getFlash());
        hair.findViewById(R.id.iv_camera_toggle).performClick();
        assertEquals(Facing.FRONT, camera.getFacing());
        flash.performClick();
        flash.performClick(); // the front camera has no flash: the screen lights up fully
        // Full brightness is set on the window's attributes, where the test reads it.
        assertEquals(1f, hair.getWindow().getAttributes().screenBrightness, 0.001f);

        View beauty = hair.findViewById(R.id.iv_camera_nice);
        // Each tap switches between the beauty filter and no filter.
        beauty.performClick();
        assertTrue(camera.getFilter() instanceof BeautyFilter);
        beauty.performClick();
        assertTrue(camera.getFilter() instanceof NoFilter);

        // From the hair camera the album receives all four extras and the camera screen finishes.
        hair.findViewById(R.id.iv_camera_pic).performClick();
        Intent album = Screens.next();
        assertEquals(PuzzleSelectorActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(List.of("hair", "女", "中发", "http://127.0.0.1/img/fm1.png"), List.of(album.getStringExtra("tag"),
                album.getStringExtra("sex"), album.getStringExtra("hair"), album.getStringExtra("img")));
        assertTrue(hair.isFinishing());

        // other tags show the ratio toggle: 1:1, a too fast second tap is refused, then back to 4:3
        Intent animIntent = new Intent(app, CameraActivity.class).putExtra("tag", "anim").putExtra("type", 3);
        CameraActivity anim = Screens.open(CameraActivity.class, animIntent);
        CameraView animCamera = anim.findViewById(R.id.camera);
        View ratio = anim.findViewById(R.id.iv_camera_ratio);
        assertEquals(View.VISIBLE, ratio.getVisibility());
        // Waits over a second before the first tap, because taps that come too soon are refused,
        // as the second tap shows.
        wait(1100);
        ratio.performClick();
        // The camera view's selected state follows the 1:1 mode.
        assertTrue(animCamera.isSelected());
        assertEquals("1:1", ratioOf(anim));
        ratio.performClick(); // too fast: refused
        assertTrue(animCamera.isSelected());
        assertEquals("1:1", ratioOf(anim));
        wait(1100);
        ratio.performClick();
        // Back to 4:3, stored as a dimension ratio of 1:1.33.
        assertEquals("1:1.33", ratioOf(anim));

        anim.findViewById(R.id.iv_camera_pic).performClick();
        Intent animAlbum = Screens.next();
        assertEquals("anim", animAlbum.getStringExtra("tag"));
        assertEquals(3, animAlbum.getIntExtra("type", 0));
        // For the anim tag the type extra reaches the album and the camera screen stays open.
        assertFalse(anim.isFinishing());
    }

    /**
     * Intent for the template screen with tag "hair" and the given preview choice; empty strings
     * mean none.
     */
    private Intent template(String sex, String hair, String img) {
        return new Intent(app, TemplateActivity.class).putExtra("tag", "hair")
                .putExtra("sex", sex).putExtra("hair", hair).putExtra("img", img);
    }

    private static List<String> tags(List<TemplateBean> beans) {
        return beans.stream().map(TemplateBean::getTag).collect(Collectors.toList());
    }

    private static String ratioOf(CameraActivity a) {
        // The layout's dimension ratio on space1 is the shown preview ratio, such as "1:1" or
        // "1:1.33".
        return ((ConstraintLayout.LayoutParams) a.findViewById(R.id.space1).getLayoutParams()).dimensionRatio;
    }

    /**
     * Advances simulated main-looper time by ms, then settles.
     */
    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Screens.settle();
    }
}
