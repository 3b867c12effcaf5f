/*
 * Runs each screen against a BackendStub server and a Ui helper, both created anew in setUp. A
 * test opens an activity through Ui and acts on it with HttpLayerTest's click, edit and dialog
 * helpers. It then checks the activity's views, the account state kept by ArithUtil, toasts,
 * intents taken from Screens.next and, where it matters, what the server now holds. Teardown
 * closes Ui before stopping the server, the reverse of setup.
 */
package com.lanritec.huanfaxing;

import static com.lanritec.huanfaxing.HttpLayerTest.click;
import static com.lanritec.huanfaxing.HttpLayerTest.clickInDialog;
import static com.lanritec.huanfaxing.HttpLayerTest.edit;
import static com.lanritec.huanfaxing.HttpLayerTest.post;
import static com.lanritec.huanfaxing.HttpLayerTest.signIn;
import static com.lanritec.huanfaxing.HttpLayerTest.toast;
import static com.lanritec.huanfaxing.HttpLayerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import com.google.gson.JsonObject;
import com.lanritec.huanfaxing.HttpLayerTest.Ui;
import com.lanritec.huanfaxing.ui.activity.AboutActivity;
import com.lanritec.huanfaxing.ui.activity.SettingActivity;
import com.lanritec.huanfaxing.ui.activity.account.AccountActivity;
import com.lanritec.huanfaxing.ui.activity.account_safe.AccountSafeActivity;
import com.lanritec.huanfaxing.ui.activity.feed_back.HelpFeedBackActivity;
import com.lanritec.huanfaxing.ui.activity.mine_center.MineCenterActivity;
import com.lanritec.huanfaxing.ui.activity.vip.VipActivity;
import com.lanritec.huanfaxing.utils.ArithUtil;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import stubs.server.BackendStub;

/** Mine center, account, settings, about and feedback screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreensTest {
    private BackendStub server;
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

    /**
     * Clicks id and requires the next intent from Screens.next to name screen's class, so a click
     * that starts nothing, or starts another screen, fails here.
     */
    private static void opens(Activity a, int id, Class<?> screen) {
        click(a, id);
        assertEquals(screen.getName(), Screens.next().getComponent().getClassName());
    }

    @Test
    public void mineCenterShowsLoginAndVipState() {
        MineCenterActivity mine = ui.open(MineCenterActivity.class);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_mine_center_login).getVisibility());
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.tv_mine_center_account).getVisibility());
        assertEquals("暂未开通", text(mine, R.id.tv_mine_center_status_notvip));
        assertEquals("解锁会员特权，畅享全部功能", text(mine, R.id.tv_mine_center_hint));

        // the stored account state, as the login screens write it
        ArithUtil.setUserLogin(true);
        ArithUtil.setMobile("13812345678");
        ArithUtil.setIsVip(true);
        ArithUtil.setVipType("VIP");
        ArithUtil.setVipExpireTime("2031-02-03 04:05:06");
        // The "login" post on the default EventBus is what makes the open screen show the state
        // just written; nothing is re-opened.
        EventBus.getDefault().post("login");
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.tv_mine_center_login).getVisibility());
        // The number is masked down to its first three and last three digits: 13812345678 becomes
        // 138*****678.
        assertEquals("138*****678", text(mine, R.id.tv_mine_center_account));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_mine_center_vip).getVisibility());
        assertEquals("尊敬的", text(mine, R.id.tv_mine_center_status_notvip));
        // Only the date part of the stored expiry shows; the time of day is dropped.
        assertEquals("会员有效期至：2031-02-03", text(mine, R.id.tv_mine_center_hint));
        ArithUtil.setVipType("FOREVER_VIP");
        // After FOREVER_VIP and a "refresh_user_msg" post, the hint shows the permanent text
        // instead of a date.
        EventBus.getDefault().post("refresh_user_msg");
        assertEquals("会员有效期至：永久", text(mine, R.id.tv_mine_center_hint));

        opens(mine, R.id.fl_mine_center_vip, VipActivity.class);
        opens(mine, R.id.ll_mine_center_user, AccountActivity.class);
        opens(mine, R.id.ll_mine_center_setting, SettingActivity.class);
        opens(mine, R.id.ll_mine_center_about, AboutActivity.class);
        opens(mine, R.id.ll_mine_center_help, HelpFeedBackActivity.class);
    }

    @Test
    public void accountShowsNumberAndLogoutAfterConfirm() throws Exception {
        signIn(server, "13800000011");
        // The token is kept before logout so it can be sent to the server afterwards, once the app
        // has cleared its own copy.
        String token = ArithUtil.getToken();
        AccountActivity account = ui.open(AccountActivity.class);
        assertEquals("13800000011", text(account, R.id.tv_account_mobile));

        click(account, R.id.btn_account_logout);
        // Cancelling the confirm dialog must leave both the login state and the screen untouched.
        clickInDialog(account, R.id.tv_exit_cancel);
        assertTrue(ArithUtil.isUserLogin());
        assertFalse(account.isFinishing());

        click(account, R.id.btn_account_logout);
        clickInDialog(account, R.id.tv_exit_sure);
        assertFalse(ArithUtil.isUserLogin());
        assertEquals("", ArithUtil.getToken());
        assertEquals("", ArithUtil.getMobile());
        // "logout" must be the only post the Ui helper recorded during the test.
        assertEquals(List.of("logout"), ui.posted);
        assertTrue(account.isFinishing());
        // A 401 for the old token shows that logout also ended the session on the server, not only
        // in local state.
        assertEquals("the session ended at the stand-in", 401,
                post(server, "/app/account/getAccountInfo", token, "{}").get("code").getAsInt());
    }

    @Test
    public void settingsSafetyRowOnlyWhenLoggedIn() {
        SettingActivity logout = ui.open(SettingActivity.class);
        // When logged out, the safety row is INVISIBLE, so it keeps its space, rather than GONE.
        assertEquals(View.INVISIBLE, logout.findViewById(R.id.ll_setting_safety).getVisibility());
        click(logout, R.id.ll_setting_permission);
        // The permission row starts the app-details settings intent for this package: the same
        // action and package URI that goToSetting builds.
        Intent settings = Screens.next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.lanritec.huanfaxing"), settings.getData());

        ArithUtil.setUserLogin(true);
        // A second instance is opened after the flag is set; the first one is not checked again.
        SettingActivity login = ui.open(SettingActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_setting_safety).getVisibility());
        opens(login, R.id.ll_setting_safety, AccountSafeActivity.class);
    }

    @Test
    public void aboutShowsVersionAndOpensItsPages() {
        AboutActivity about = ui.open(AboutActivity.class);
        assertEquals("v1.0.0", text(about, R.id.tv_about_version));
        click(about, R.id.ll_about_secret);
        // The privacy page is reached through ui.follow into WebActivity, while the agreement page
        // below is taken from Screens.next; both carry title and url extras.
        Intent page = ui.follow(WebActivity.class).getIntent();
        assertEquals("隐私政策", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").contains("/html/privacy/"));
        click(about, R.id.ll_about_user_proxy);
        page = Screens.next();
        assertEquals("用户协议", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("/useragreement/app.html"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void feedbackIsCheckedSentAndScanSaved() throws Exception {
        HelpFeedBackActivity help = ui.open(HelpFeedBackActivity.class);
        EditText content = edit(help, R.id.et_help_feed_back_msg);
        EditText contact = edit(help, R.id.et_help_feed_back_mobile);
        // Content is checked before contact; each empty field gets its own toast, and nothing
        // reaches the server.
        click(help, R.id.btn_help_feed_back_submit);
        assertEquals("请输入反馈内容", toast());
        content.setText("发型太少了");
        click(help, R.id.btn_help_feed_back_submit);
        assertEquals("请输入联系方式", toast());
        // The server's private feedback list is read by reflection only once; the same reference
        // is checked again after the successful submit, without reading the field anew.
        Field field = BackendStub.class.getDeclaredField("feedback");
        field.setAccessible(true);
        List<JsonObject> stored = (List<JsonObject>) field.get(server);
        assertTrue(stored.isEmpty());

        contact.setText("13800000012");
        click(help, R.id.btn_help_feed_back_submit);
        assertEquals("提交成功", toast());
        assertTrue(help.isFinishing());
        assertEquals(1, stored.size());
        assertEquals("发型太少了", stored.get(0).get("content").getAsString());
        assertEquals("13800000012", stored.get(0).get("contact").getAsString());

        // the scan image goes to the gallery (MediaStore, Robolectric's fake provider: first row 1) as a JPEG
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The shadow resolver hands this buffer to openOutputStream for that row's URI, so the
        // JPEG written by the gallery save lands here to be decoded.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), written);
        click(help, R.id.tb_help_feed_back_save_scan);
        assertEquals("已保存到相册", toast());
        // The first insert's values must carry the JPEG MIME type.
        assertEquals("image/jpeg", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        Bitmap saved = BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size());
        Bitmap scan = BitmapFactory.decodeResource(help.getResources(), R.mipmap.ic_scan);
        // Matching width and height with ic_scan shows that a whole image of that size was decoded
        // from the captured bytes.
        assertEquals(scan.getWidth(), saved.getWidth());
        assertEquals(scan.getHeight(), saved.getHeight());
    }
}
