/*
 * Tests the confirm screen's VIP gate and the features behind it: face analysis, anime styles,
 * time travel and the shared result screen. Each test starts with a fresh EventBus and account
 * store, AlbumPickTest's gallery provider, and a BackendStub started per test. A typical test
 * signs in on the SMS login screen, sets the VIP flag, posts a sticky BitmapMakeSureEvent and taps
 * confirm through confirm(). It then follows to the next screen and checks its texts and centre
 * pixels. result() also checks the camera intent a feature screen started, before the photo is
 * confirmed.
 */
package com.lanritec.huanfaxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.lanritec.huanfaxing.bean.event.BitmapBeautyResultEvent;
import com.lanritec.huanfaxing.bean.event.BitmapMakeSureEvent;
import com.lanritec.huanfaxing.ui.activity.AboutActivity;
import com.lanritec.huanfaxing.ui.activity.AnimActivity;
import com.lanritec.huanfaxing.ui.activity.BeautyResultActivity;
import com.lanritec.huanfaxing.ui.activity.CameraActivity;
import com.lanritec.huanfaxing.ui.activity.FaceAnlyzeActivity;
import com.lanritec.huanfaxing.ui.activity.TimeActivity;
import com.lanritec.huanfaxing.ui.activity.login.LoginActivity;
import com.lanritec.huanfaxing.ui.activity.make_sure.MakeSureActivity;
import com.lanritec.huanfaxing.ui.activity.vip.VipActivity;
import com.lanritec.huanfaxing.utils.ArithUtil;
import com.lzy.okgo.OkGo;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import okhttp3.ConnectionPool;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.BackendStub;

/** The confirm screen's VIP gate, face analysis, anime styles, time travel, the result screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class EffectsTest {
    private BackendStub server;
    /**
     * Lets face analysis check the picture it saves to the gallery.
     */
    private AlbumPickTest.MediaStoreProvider gallery;

    @Before
    public void setUp() throws Exception {
        AlbumPickTest.freshApp();
        gallery = AlbumPickTest.MediaStoreProvider.install();
        server = BackendStub.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in at the stand-in on the SMS login screen: code, agreement, login. */
    static void signIn(Activity login, BackendStub server, String mobile) {
        ((EditText) login.findViewById(R.id.et_login_mobile)).setText(mobile);
        login.findViewById(R.id.tv_login_get_code).performClick();
        // Settles so the code request completes before its code is read back from the server.
        Screens.settle();
        ((EditText) login.findViewById(R.id.et_login_code)).setText(server.lastSmsCode(mobile));
        // The agreement box must be ticked before login is tapped.
        login.findViewById(R.id.iv_login_checkbox).performClick();
        login.findViewById(R.id.tv_login).performClick();
        Screens.settle();
        assertTrue(ArithUtil.isUserLogin());
    }

    private void logIn(String mobile) {
        signIn(Screens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("tag", "main")), server, mobile);
    }

    /** A plain picture as the camera or album hands it on. */
    static File picture(int colour, int width, int height) throws Exception {
        // The name comes from the colour, so pictures of the same colour reuse one file:
        // Color.GRAY gives "photo_ff888888.png".
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo_" + Integer.toHexString(colour) + ".png");
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The photo arrives on the confirm screen as the camera posts it; confirm is tapped. */
    private MakeSureActivity confirm(BitmapMakeSureEvent event) {
        // Posted before the screen opens, so the screen finds it as a sticky event.
        EventBus.getDefault().postSticky(event);
        MakeSureActivity sure = Screens.open(MakeSureActivity.class);
        sure.findViewById(R.id.ll_make_sure_sure).performClick();
        Screens.settle();
        return sure;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int centre(ImageView view) {
        Bitmap bmp = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
    }

    @Test
    public void nonVipConfirmShowsTheVipDialogAndSendsNoRequest() throws Exception {
        logIn("13800000001");
        ConnectionPool pool = OkGo.getInstance().getOkHttpClient().connectionPool();
        // Closes idle pooled connections left by login, so any connection counted afterwards was
        // opened by the confirm.
        pool.evictAll();
        MakeSureActivity sure = confirm(new BitmapMakeSureEvent(picture(Color.GRAY, 40, 40), "anlyze", ""));
        assertNotNull(sure.getWindow().getDecorView().findViewById(R.id.tv_vip_open));
        // A non-VIP confirm shows the VIP offer and starts no screen.
        assertNull(Screens.next());
        assertEquals("no connection to the backend", 0, pool.connectionCount());

        // a photo without a tag gets the plain offer, whose button opens the VIP screen all the same
        MakeSureActivity untagged = confirm(new BitmapMakeSureEvent(picture(Color.GRAY, 40, 40), null, ""));
        untagged.getWindow().getDecorView().findViewById(R.id.tv_vip_open).performClick();
        assertEquals(VipActivity.class.getName(), Screens.next().getComponent().getClassName());
    }

    @Test
    public void failedFaceAnalysisClosesItsWaitingDialog() throws Exception {
        logIn("13800000005");
        ArithUtil.setIsVip(true);
        File unreadable = new File(RuntimeEnvironment.getApplication().getFilesDir(), "unreadable.png");
        // Three bytes that decode as no picture, so analysis cannot succeed.
        Files.write(unreadable.toPath(), new byte[]{1, 2, 3});
        MakeSureActivity sure = confirm(new BitmapMakeSureEvent(unreadable, "anlyze", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Screens.settle();
        // The analysis dialog's star view is gone after the failure, and no result screen starts.
        assertNull(sure.getWindow().getDecorView().findViewById(R.id.iv_dialog_face_anlyze_star));
        assertNull(Screens.next());
    }

    @Test
    public void faceAnalysisShowsTheMeasuresOfTheStandIn() throws Exception {
        logIn("13800000002");
        ArithUtil.setIsVip(true);
        // A flat (250,200,120) 2:3 picture: luma 205, no texture -> age 18+(140-205)/6 = 7; bright
        // and colourful -> 开心; height/width 1.5 -> 瓜子脸.
        File photo = picture(Color.rgb(250, 200, 120), 200, 300);
        confirm(new BitmapMakeSureEvent(photo, "anlyze", ""));
        Activity result = Screens.follow();
        assertTrue(result instanceof FaceAnlyzeActivity);
        assertEquals("7", text(result, R.id.tb_face_anlyze_age));
        assertEquals("开心", text(result, R.id.tb_face_anlyze_nice));
        assertEquals("瓜子脸", text(result, R.id.tb_face_anlyze_face));
        assertFalse(text(result, R.id.tv_face_anlyze_desc).isEmpty());
        // The result screen shows the photo itself, checked by its centre pixel.
        assertEquals(Color.rgb(250, 200, 120), centre(result.findViewById(R.id.iv_face_anlyze_pic)));

        result.findViewById(R.id.tv_face_anlyze_save).performClick();
        Screens.settle();
        // Saving adds one gallery row, and the picture written there is as wide as the
        // nv_face_anylyze view.
        assertEquals(1, gallery.rows.size());
        assertEquals(result.findViewById(R.id.nv_face_anylyze).getWidth(), gallery.saved(0).getWidth());

        result.findViewById(R.id.tv_face_anlyze_home).performClick();
        assertTrue(result.isFinishing());
    }

    /** The feature screen opened the camera with extras; the photo then goes to the result screen. */
    private Activity result(Intent camera, String extra, Object value, BitmapMakeSureEvent photo) throws Exception {
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(photo.getTag(), camera.getStringExtra("tag"));
        // Compared as Objects, so an int extra must be given as the int 4 and a string extra as
        // "old".
        assertEquals(value, camera.getExtras().get(extra));
        confirm(photo);
        Activity result = Screens.follow();
        assertTrue(result instanceof BeautyResultActivity);
        return result;
    }

    @Test
    public void animeStyleGoesThroughTheCameraToTheStandInsPicture() throws Exception {
        logIn("13800000003");
        ArithUtil.setIsVip(true);
        // Position 4 of the style list.
        AlbumPickTest.tapCell(Screens.open(AnimActivity.class).findViewById(R.id.rv_anim), 4); // 黑白人生: sketch
        BitmapMakeSureEvent photo = new BitmapMakeSureEvent(picture(Color.rgb(30, 90, 200), 120, 160), "anim", "");
        // ex1 carries the style the camera received as "type", as the album path does.
        photo.setEx1(4);
        Activity result = result(Screens.next(), "type", 4, photo);
        assertEquals("动漫风", text(result, R.id.tv_beauty_result_title));
        // A sketch of a flat picture has no pencil lines: all white.
        assertEquals(Color.WHITE, centre(result.findViewById(R.id.iv_time_result_pic)));
    }

    @Test
    public void timeTravelOldGoesThroughTheCameraToTheAgedPicture() throws Exception {
        logIn("13800000004");
        ArithUtil.setIsVip(true);
        // The old button opens the camera with young_or_old = "old", which result() checks.
        Screens.open(TimeActivity.class).findViewById(R.id.btn_time_old).performClick();
        Activity result = result(Screens.next(), "young_or_old", "old",
                new BitmapMakeSureEvent(picture(Color.rgb(30, 90, 200), 120, 160), "time", "old"));
        assertEquals("光阴长河", text(result, R.id.tv_beauty_result_title));
        // Age 70 turns the blue picture sepia: more red than blue.
        int aged = centre(result.findViewById(R.id.iv_time_result_pic));
        assertTrue(Integer.toHexString(aged), Color.red(aged) > Color.blue(aged));
    }

    @Test
    public void resultScreenComparesWithTheOriginalAndGoesHome() throws Exception {
        // Opened first so they sit below the result screen when home is tapped.
        Activity time = Screens.open(TimeActivity.class);
        Activity about = Screens.open(AboutActivity.class); // hears "finish" through BaseActivity alone
        File original = picture(Color.BLUE, 50, 50);
        Bitmap made = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        made.eraseColor(Color.RED);
        // The original is a blue file and the made picture is red, so the centre pixel tells which
        // one is shown.
        EventBus.getDefault().postSticky(new BitmapBeautyResultEvent(original, made, "time"));
        Activity result = Screens.open(BeautyResultActivity.class);
        ImageView pic = result.findViewById(R.id.iv_time_result_pic);
        assertEquals(Color.RED, centre(pic));
        // Each tap of the compare button swaps between the made picture and the original.
        result.findViewById(R.id.btn_time_result_diff).performClick();
        assertEquals(Color.BLUE, centre(pic));
        result.findViewById(R.id.btn_time_result_diff).performClick();
        assertEquals(Color.RED, centre(pic));

        // Home closes the result screen and also the screens opened below it.
        result.findViewById(R.id.iv_time_result_home).performClick();
        assertTrue(result.isFinishing());
        assertTrue("the feature screen below closes too", time.isFinishing());
        assertTrue(about.isFinishing());
    }
}
