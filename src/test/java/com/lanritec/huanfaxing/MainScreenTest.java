/*
 * Drives MainActivity under Robolectric against a BackendStub HTTP server that is started before
 * each test and stopped after it. Account state in ArithUtil is cleared on both sides of every
 * test, so a login or VIP flag from one test cannot reach the next. The login and post helpers
 * call the stub directly over HttpURLConnection, outside the app's own client, to create the
 * accounts and orders the screen later loads. Screens.open, settle and next run the activity, and
 * wait advances the main looper's clock. One test points the base-URL system property at its own
 * local HttpServer and restores the stub's URL in finally.
 */
package com.lanritec.huanfaxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huantansheng.easyphotos.setting.Setting;
import com.lanritec.huanfaxing.ui.activity.AnimActivity;
import com.lanritec.huanfaxing.ui.activity.CameraActivity;
import com.lanritec.huanfaxing.ui.activity.HairPicPreviewActivity;
import com.lanritec.huanfaxing.ui.activity.TemplateActivity;
import com.lanritec.huanfaxing.ui.activity.TimeActivity;
import com.lanritec.huanfaxing.ui.activity.hair_pic.HairPicListActivity;
import com.lanritec.huanfaxing.ui.activity.main.MainActivity;
import com.lanritec.huanfaxing.ui.activity.mine_center.MineCenterActivity;
import com.lanritec.huanfaxing.ui.activity.puzzle.PuzzleSelectorActivity;
import com.lanritec.huanfaxing.ui.adapter.MainPicListAdapter;
import com.lanritec.huanfaxing.utils.ArithUtil;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.sun.net.httpserver.HttpServer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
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

/** The main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class MainScreenTest {
    /**
     * Fresh per test; its baseUrl prefixes the image URLs the catalogue is expected to return.
     */
    private BackendStub server;

    @Before
    public void setUp() {
        server = BackendStub.start();
        // Cleared before the test as well as after, so a login left behind by another test class
        // cannot change what the screen loads.
        ArithUtil.clearAccountMsg();
    }

    @After
    public void tearDown() {
        // setLatestVersion is called on the class, so the version outlives this stub instance;
        // without resetting to 1.0.0 (not forced), the next test would meet an update dialog where
        // catalogueGridAndAccountRefresh expects none.
        BackendStub.setLatestVersion("1.0.0", false);
        ArithUtil.clearAccountMsg();
        server.stop();
    }

    @Test
    public void catalogueGridAndAccountRefresh() throws Exception {
        String mobile = "13800138000";
        // Logs in at the stub first, then writes the token and accountId into ArithUtil, so
        // MainActivity starts as a signed-in user and sends that token on its own requests.
        JsonObject account = login(mobile);
        String token = account.get("token").getAsString();
        ArithUtil.setUserLogin(true);
        ArithUtil.setToken(token);
        ArithUtil.setAccountId(account.get("accountId").getAsString());

        MainActivity main = Screens.open(MainActivity.class);
        // Gives the catalogue, version and account requests simulated time to be sent and answered
        // before the views are read.
        wait(500);
        RecyclerView grid = main.findViewById(R.id.rv_main_pic_list);
        List<String> shown = ((MainPicListAdapter) grid.getAdapter()).getData();
        String b = server.baseUrl();
        // The adapter holds absolute URLs: the stub's base URL joined to each image path, in the
        // order the server lists them.
        assertEquals(List.of(b + "/img/fl1.png", b + "/img/fl2.png", b + "/img/fl3.png"), shown);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The update dialog's button is only inflated when a dialog is shown, so a null lookup
        // means no dialog.
        assertNull("same version: no update dialog", main.findViewById(R.id.btn_update));
        assertEquals(mobile, ArithUtil.getMobile());
        assertFalse(ArithUtil.getIsVip());

        // a payment lands at the server (test-only), then "refresh_user_msg" reloads the account
        String orderId = post("/app/pay/create", "{\"productId\":\"vip_month\"}", token)
                .getAsJsonObject("result").get("orderId").getAsString();
        // The order is created through the stub's pay endpoint with the user's token and then
        // flagged paid on the server side, so only a reload of the account can make the app see
        // VIP.
        server.markOrderPaid(orderId);
        EventBus.getDefault().post("refresh_user_msg");
        // settle waits until OkGo has no running or queued calls, so the account reply triggered
        // by the event has been applied before the VIP asserts.
        Screens.settle();
        assertTrue(ArithUtil.getIsVip());
        assertEquals("VIP", ArithUtil.getVipType());

        // a picture opens its preview; the category title is split on 性
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // next pops the intent the click started, so it must be read before any other click starts
        // a screen.
        Intent preview = Screens.next();
        assertEquals(HairPicPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Item 1's URL is passed through unchanged; sex and hair come from splitting the category
        // title, so a title change moves both extras.
        assertEquals(List.of(shown.get(1), "女", "长发"), List.of(preview.getStringExtra("url"),
                preview.getStringExtra("sex"), preview.getStringExtra("hair")));
    }

    @Test
    public void updateDialogOnlyForNewerVersion() {
        // Forced update to a newer version, so the dialog must appear and must not be dismissable.
        BackendStub.setLatestVersion("1.0.1", true);
        MainActivity forced = Screens.open(MainActivity.class);
        wait(500);
        View update = forced.findViewById(R.id.btn_update);
        assertNotNull(update);
        assertEquals("版本号：v1.0.1", ((TextView) forced.findViewById(R.id.tv_title)).getText().toString());
        // A forced dialog hides its cancel icon (INVISIBLE, so it keeps its space in the layout).
        assertEquals(View.INVISIBLE, forced.findViewById(R.id.iv_cancel).getVisibility());
        // Clicking the dialog's root box stands for a tap outside its content; waiting a full
        // second afterwards gives any dismiss animation time to finish before checking that the
        // dialog is still there.
        forced.findViewById(com.kongzue.dialogx.R.id.box_root).performClick(); // tap beside the dialog
        wait(1000);
        assertNotNull("a forced update stays", forced.findViewById(R.id.btn_update));
        update.performClick();
        Intent store = Screens.next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update button opens the app store page for this package through ACTION_VIEW with a
        // market URI.
        assertEquals("market://details?id=com.lanritec.huanfaxing", store.getDataString());

        // Optional update: the cancel icon is visible and closes the dialog.
        BackendStub.setLatestVersion("1.1.0", false);
        MainActivity optional = Screens.open(MainActivity.class);
        wait(500);
        View cancel = optional.findViewById(R.id.iv_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        wait(1000);
        assertNull(optional.findViewById(R.id.btn_update));

        BackendStub.setLatestVersion("1.1", false); // fewer digits, yet newer than 1.0.0
        // No explicit wait is needed here because Screens.open already settles until the version
        // reply has arrived.
        assertNotNull(Screens.open(MainActivity.class).findViewById(R.id.btn_update));
    }

    @Test
    public void emptyCatalogueIsAskedForOnce() throws Exception {
        // Counts only the extend-config requests, which carry the catalogue; any retry would push
        // this count above one.
        AtomicInteger configs = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port, read back with getAddress before the
        // base URL is built.
        HttpServer backend = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        backend.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("getExtendConfig")) configs.incrementAndGet();
            // Account info gets a normal, non-VIP account; every other path gets "[]" as a JSON
            // string, not an array, inside the usual code 200 envelope.
            String result = path.endsWith("getAccountInfo") ? "{\"mobile\":\"13800138000\",\"type\":\"NORMAL\"}" : "\"[]\"";
            byte[] body = ("{\"code\":200,\"msg\":\"success\",\"result\":" + result + "}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        backend.start();
        // Points the app's requests at this server for the duration of the try block.
        System.setProperty("huanfaxing.base_url", "http://127.0.0.1:" + backend.getAddress().getPort());
        try {
            ArithUtil.setUserLogin(true);
            ArithUtil.setToken("token");
            Screens.open(MainActivity.class);
            wait(500);
            // One request after half a second of simulated time shows the empty answer was taken
            // as final.
            assertEquals("an empty list is an answer, not a failure to retry", 1, configs.get());
        } finally {
            // Restored to the stub's URL rather than cleared, since tearDown and later tests still
            // expect the stub.
            System.setProperty("huanfaxing.base_url", server.baseUrl());
            backend.stop(0);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = Screens.open(MainActivity.class);
        // Lets the opening requests finish, so the back presses act on a settled screen.
        wait(1000);
        back(main);
        // The first press only shows the exit hint toast and keeps the screen open.
        assertEquals("再按一次，退出程序", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the two-second window, so the next press counts as a new first press.
        wait(2100);
        back(main);
        assertFalse("the first press has run out", main.isFinishing());
        // 1500 ms is within the window opened by the previous press, so this third press finishes
        // the activity.
        wait(1500);
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void entriesOpenTheirScreens() {
        // Granted before any click, so the camera and album entries are checked with the
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = Screens.open(MainActivity.class);
        // Each row holds the view to click, the activity it must start, and the expected "tag"
        // extra, or null where no tag is sent.
        Object[][] entries = {
                {R.id.rl_main_try_hair, TemplateActivity.class, "hair"},
                {R.id.ll_home, TemplateActivity.class, "hair"},
                {R.id.rl_main_anlyze, CameraActivity.class, "anlyze"},
                {R.id.rl_main_hari_pic, HairPicListActivity.class, null},
                {R.id.rl_main_anim, AnimActivity.class, null},
                {R.id.rl_main_time, TimeActivity.class, null},
                {R.id.rl_main_puzzle, PuzzleSelectorActivity.class, "puzzle"},
                {R.id.iv_main_user, MineCenterActivity.class, null},
        };
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            // Runs the work posted by the click before the started intent is read; next then
            // removes that intent, so each row sees only its own.
            Screens.settle();
            Intent next = Screens.next();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            assertEquals(entry[2], next.getStringExtra("tag"));
        }
        // EasyPhotos keeps its pick limit in a static setting, which the puzzle entry leaves at
        // nine.
        assertEquals("the puzzle picks up to nine", 9, Setting.count);
    }

    /**
     * A full press, down then up, delivered the way a real key sends it, followed by a settle so
     * the toast or the finish takes effect.
     */
    private static void back(MainActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screens.settle();
    }

    /**
     * Advances the main looper's simulated clock by ms and runs the tasks that fall due, then
     * settles so any HTTP replies they trigger are handled too.
     */
    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Screens.settle();
    }

    /** Signs in at the stand-in by SMS code; returns the account with its token. */
    private JsonObject login(String mobile) throws IOException {
        // Three steps: request a code, read the code the stub recorded for this number, then log
        // in with it; the result object holds token and accountId.
        post("/app/account/sendVerifyCode", "{\"mobile\":\"" + mobile + "\"}", null);
        String body = "{\"mobile\":\"" + mobile + "\",\"verifyCode\":\"" + server.lastSmsCode(mobile) + "\"}";
        return post("/app/account/login", body, null).getAsJsonObject("result");
    }

    /**
     * Plain JSON POST to the stub, with a "token" header only when one is given; getInputStream
     * throws on an HTTP error status, so a failed call fails the test.
     */
    private JsonObject post(String path, String json, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
