/*
 * Tests drive the app's request handling through real screens against a BackendStub started before
 * each test, and the file also holds helpers shared with other tests. Ui clears utilcodex
 * SharedPreferences, records every String posted on the default EventBus and keeps the screens it
 * opens so close can take each one down through the lifecycle steps it still needs. The tests
 * cover an SMS login the server refuses, a logout answered 401 that clears the stored login and
 * opens the login screen once, and a call cancelled when its screen is destroyed, which uses a raw
 * ServerSocket that reads the request but never replies. post and signIn talk to the server
 * through a separate OkHttpClient to set up state.
 */
package com.lanritec.huanfaxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.lanritec.huanfaxing.base.BaseActivity;
import com.lanritec.huanfaxing.ui.activity.account.AccountActivity;
import com.lanritec.huanfaxing.ui.activity.login.LoginActivity;
import com.lanritec.huanfaxing.ui.activity.main.MainActivity;
import com.lanritec.huanfaxing.ui.activity.mine_center.MineCenterActivity;
import com.lanritec.huanfaxing.utils.ArithUtil;
import com.lzy.okgo.OkGo;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubs.server.BackendStub;

/** The HTTP layer (RequestManager, RequestListenerImpl, OkGo.cancelTag) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private BackendStub server;
    /**
     * Created after the server starts and closed before it stops, so screens are torn down while
     * the server still answers.
     */
    private Ui ui;

    @Before
    public void setUp() {
        server = BackendStub.start();
        ui = new Ui();
    }

    @After
    public void tearDown() {
        ui.close();
        server.stop();
    }

    @Test
    public void successAndServerMessageFailureThroughLoginContract() throws Exception {
        LoginActivity login = ui.open(LoginActivity.class, loginIntent("main"));
        edit(login, R.id.et_login_mobile).setText("13800000001");
        click(login, R.id.tv_login_get_code);
        // lastSmsCode returns the code the server issued for that number, or null when none was
        // requested.
        String code = server.lastSmsCode("13800000001");
        assertNotNull("sendVerifyCode reached the stand-in", code);
        assertEquals("验证码已发送", toast());

        // the stand-in refuses a wrong code: its message is toasted, nothing is stored, progress ends
        edit(login, R.id.et_login_code).setText(code.equals("000000") ? "111111" : "000000");
        // Ticks the agreement box; LoginTest shows login is refused without it.
        click(login, R.id.iv_login_checkbox);
        // A bare performClick with no settle, so the loading dialog can be checked while the
        // request is still pending.
        login.findViewById(R.id.tv_login).performClick();
        assertTrue("loading shown while the request runs", loading(login));
        // Lets the reply arrive and its failure callback run.
        Screens.settle();
        assertEquals("验证码错误", toast());
        assertFalse(ArithUtil.isUserLogin());
        assertEquals("", ArithUtil.getToken());
        assertFalse("loading hidden by onRequestFailed", loading(login));
    }

    @Test
    public void staleTokenClearsLoginAndOpensLoginOnce() throws Exception {
        ArithUtil.setUserAgreeProxy(true);
        // signIn gets a real token from the server and stores it the way the app does.
        signIn(server, "13800000002");
        ArithUtil.setAccount("13800000002");
        ui.open(MainActivity.class);
        // Opening MainActivity with a stored login posts "login" exactly once.
        assertEquals("the stored login is refreshed", List.of("login"), ui.posted);
        // Each open pauses and stops the screen below, building the stack main, mine centre,
        // account.
        ui.open(MineCenterActivity.class);
        AccountActivity account = ui.open(AccountActivity.class);

        // the stand-in no longer knows the stored token: logout is answered 401
        ArithUtil.setToken("0123456789abcdef0123456789abcdef");
        click(account, R.id.btn_account_logout);
        // The logout confirmation dialog's button is found in the account screen's window.
        clickInDialog(account, R.id.tv_exit_sure);
        assertFalse(ArithUtil.isUserLogin());
        assertEquals("", ArithUtil.getToken());
        assertEquals("", ArithUtil.getAccountId());
        assertTrue("consent survives", ArithUtil.isUserAgreeProxy());
        // follow checks that LoginActivity was the screen started and opens it with the app's own
        // intent, so its tag and field come from the app.
        LoginActivity login = ui.follow(LoginActivity.class);
        assertEquals("main", login.getIntent().getStringExtra("tag"));
        assertEquals("13800000002", text(login, R.id.et_login_mobile));
        // the resend carries no token: a plain failure, no second expiry, no second login screen
        assertNull(Screens.next());
        assertEquals("请先登录", toast());
        assertFalse(loading(account));
    }

    @Test
    public void destroyingTheScreenCancelsItsCalls() throws Exception {
        // Port 0 picks a free loopback port; the backlog is 5.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            CompletableFuture<Void> accepted = new CompletableFuture<>();
            // Runs on a common-pool thread: accepted completes once the client connects, and the
            // read loop ends with -1 when the client closes. An IOException such as a reset also
            // counts as the client dropping the call.
            CompletableFuture<Boolean> closedByClient = CompletableFuture.supplyAsync(() -> {
                try (Socket s = silent.accept(); InputStream in = s.getInputStream()) {
                    accepted.complete(null);
                    while (in.read() >= 0) { /* reads the request, never answers */ }
                    return true; // the client dropped the call
                } catch (IOException e) {
                    return true;
                }
            });
            // Set before the screen is built, so the code request goes to the silent socket.
            System.setProperty("huanfaxing.base_url", "http://127.0.0.1:" + silent.getLocalPort());
            ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, loginIntent("main")).setup().visible();
            edit(c.get(), R.id.et_login_mobile).setText("13800000003");
            // No settle here, so the call is still running when the dispatcher is checked.
            c.get().findViewById(R.id.tv_login_get_code).performClick();
            // The dispatcher of OkGo's shared client counts the calls the app has in flight.
            Dispatcher dispatcher = OkGo.getInstance().getOkHttpClient().dispatcher();
            assertEquals(1, dispatcher.runningCallsCount());
            // Waits up to 5 seconds; a timeout exception fails the test if the request never
            // connects.
            accepted.get(5, TimeUnit.SECONDS); // the call is on the wire before the screen goes

            // Destroys the screen in Android's order, pause, stop, destroy, while its call is
            // still open.
            c.pause().stop().destroy();
            assertTrue("the connection is dropped at once", closedByClient.get(5, TimeUnit.SECONDS));
            // Polls up to 100 times 20 ms, about 2 seconds, for the dispatcher to drop the
            // cancelled call.
            for (int i = 0; i < 100 && dispatcher.runningCallsCount() > 0; i++) Thread.sleep(20);
            assertEquals(0, dispatcher.runningCallsCount());
            Screens.settle();
            // A null toast shows that no success or failure callback ran after the screen was
            // gone.
            assertNull("no callback after destroy", toast());
        }
    }

    // ---- helpers, also used by LoginTest, AccountScreensTest and LogoffTest

    static Intent loginIntent(String tag) {
        // The "tag" extra picks where login leads next; with "tag_account", LoginTest expects
        // AccountActivity to follow.
        return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("tag", tag);
    }

    /** The screens a test opened (destroyed at its end) and the strings it saw posted on EventBus. */
    public static final class Ui {
        /**
         * Controllers in the order opened; close walks them in that same order.
         */
        final List<ActivityController<?>> opened = new ArrayList<>();
        final List<String> posted = new ArrayList<>();

        /**
         * The stored login is cleared before registering, and close unregisters, so a Ui from an
         * earlier test stops collecting events.
         */
        Ui() {
            // utilcodex keeps its SharedPreferences across Robolectric tests: start each test logged out
            com.blankj.utilcode.util.SPUtils.getInstance().clear();
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void on(String event) {
            posted.add(event);
        }

        /** Opens a screen over the others; the one below is paused and stopped, as Android does. */
        <T extends Activity> T open(Class<T> cls, Intent intent) {
            // The screen below is paused and stopped only if it is still resumed, so a screen that
            // already left that state is not paused a second time.
            if (!opened.isEmpty() && ((LifecycleOwner) opened.get(opened.size() - 1).get())
                    .getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                opened.get(opened.size() - 1).pause().stop();
            }
            // setup() runs create, start and resume; visible() attaches the window so clicks reach
            // the views.
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup().visible();
            opened.add(c);
            // Settles so requests started on opening have finished before the screen is returned.
            Screens.settle();
            return c.get();
        }

        <T extends Activity> T open(Class<T> cls) {
            return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
        }

        /** Opens the screen the app started last, checking it is of class cls. */
        <T extends Activity> T follow(Class<T> cls) {
            Intent next = Screens.next();
            assertNotNull("a screen was started", next);
            assertEquals(cls.getName(), next.getComponent().getClassName());
            return open(cls, next);
        }

        /**
         * Each screen gets only the steps it still needs: a resumed one is paused, stopped and
         * destroyed, while a stopped one (CREATED) is only destroyed.
         */
        void close() {
            for (ActivityController<?> c : opened) {
                Lifecycle.State state = ((LifecycleOwner) c.get()).getLifecycle().getCurrentState();
                if (state == Lifecycle.State.RESUMED) c.pause();
                if (state.isAtLeast(Lifecycle.State.STARTED)) c.stop();
                if (state != Lifecycle.State.DESTROYED) c.destroy();
            }
            EventBus.getDefault().unregister(this);
        }
    }

    static EditText edit(Activity a, int id) {
        return a.findViewById(id);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Settles after the click so requests and screen starts it causes have run before the test
     * goes on.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Screens.settle();
    }

    /** Clicks a view of a dialog shown over the screen. */
    static void clickInDialog(Activity a, int id) {
        // The dialog's views are searched in the activity window's decor view; the assertion fails
        // if the dialog is not there.
        View v = a.getWindow().getDecorView().findViewById(id);
        assertNotNull("dialog view shown", v);
        v.performClick();
        Screens.settle();
    }

    /** Text of the latest toast (utilcodex toasts carry it in their own view). */
    static String toast() {
        // Returns null when no toast was shown; otherwise the shadow's text is used, or, if it is
        // empty, the text of the android.R.id.message view inside the toast's own view.
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        String text = ShadowToast.getTextOfLatestToast();
        return text != null && !text.isEmpty() ? text : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Whether the screen's loading dialog (BaseActivity.showLoading) is up. */
    static boolean loading(Activity a) throws ReflectiveOperationException {
        // Reads BaseActivity's private mLoadingDialog by reflection; null means the dialog was
        // never created.
        Field f = BaseActivity.class.getDeclaredField("mLoadingDialog");
        f.setAccessible(true);
        CustomDialog dialog = (CustomDialog) f.get(a);
        return dialog != null && dialog.isShow();
    }

    /** Posts JSON to the stand-in as the app would; returns the reply envelope. */
    static JsonObject post(BackendStub server, String path, String token, String json) throws IOException {
        // The body is sent as application/json, and a "token" header is added only when a token is
        // given.
        Request.Builder b = new Request.Builder().url(server.baseUrl() + path)
                .post(RequestBody.create(json, MediaType.get("application/json")));
        if (token != null) b.header("token", token);
        // A new OkHttpClient, separate from OkGo's, so these setup calls never show in the app's
        // dispatcher; a reply that is not a JSON object makes the parse throw.
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    /** Signs mobile in at the stand-in by SMS code and stores the login as the app does. */
    static void signIn(BackendStub server, String mobile) throws IOException {
        // Requests a code, logs in with the code the server recorded, then stores account id,
        // token, mobile and the login flag; the account number itself is not set.
        post(server, "/app/account/sendVerifyCode", null, "{\"mobile\":\"" + mobile + "\"}");
        JsonObject account = post(server, "/app/account/login", null, "{\"mobile\":\"" + mobile
                + "\",\"verifyCode\":\"" + server.lastSmsCode(mobile) + "\"}").getAsJsonObject("result");
        ArithUtil.setAccountId(account.get("accountId").getAsString());
        ArithUtil.setToken(account.get("token").getAsString());
        ArithUtil.setMobile(mobile);
        ArithUtil.setUserLogin(true);
    }
}
