/*
 * Tests one-key login with its fallback to SMS login, a full SMS login, and the input checks that
 * stop a login before any request, each against a BackendStub with a fresh Ui from HttpLayerTest.
 * initOneKeyLogin repeats the start-up set-up: it initialises the one-key manager, asks for phone
 * info once init answers, then marks quick login as initialised. Whether the device reports a
 * number is controlled through Robolectric's TelephonyManager shadow and the READ_PHONE_STATE
 * grant.
 */
package com.lanritec.huanfaxing;

import static com.lanritec.huanfaxing.HttpLayerTest.click;
import static com.lanritec.huanfaxing.HttpLayerTest.edit;
import static com.lanritec.huanfaxing.HttpLayerTest.loginIntent;
import static com.lanritec.huanfaxing.HttpLayerTest.text;
import static com.lanritec.huanfaxing.HttpLayerTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.lanritec.huanfaxing.HttpLayerTest.Ui;
import com.lanritec.huanfaxing.ui.activity.account.AccountActivity;
import com.lanritec.huanfaxing.ui.activity.login.LoginActivity;
import com.lanritec.huanfaxing.ui.activity.mine_center.MineCenterActivity;
import com.lanritec.huanfaxing.utils.ArithUtil;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.BackendStub;

/** One-key login with its SMS fallback, and LoginActivity's checks, code and login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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

    /** What SplashActivity does at start: set up one-key login, which reads the device's own number. */
    private static void initOneKeyLogin() {
        // The init callback asks for phone info; both callbacks ignore their results.
        OneKeyLoginManager.getInstance().init(RuntimeEnvironment.getApplication(), "app", (code, msg) ->
                OneKeyLoginManager.getInstance().getPhoneInfo((c, m) -> { }));
        Screens.settle();
        // Set only after settling, so the quick-login flag follows the finished set-up.
        ArithUtil.setInitQuickLogin(true);
    }

    @Test
    public void oneKeyLoginElseSmsLogin() {
        initOneKeyLogin(); // the device reports no number
        MineCenterActivity mine = ui.open(MineCenterActivity.class);
        // With no number available, tapping the user area falls back to LoginActivity with tag
        // "tag_account".
        click(mine, R.id.ll_mine_center_user);
        assertEquals("tag_account", ui.follow(LoginActivity.class).getIntent().getStringExtra("tag"));
        assertFalse(ArithUtil.isUserLogin());

        // With the permission granted and a line number set, the second set-up can read the
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setLine1Number("13800000009");
        initOneKeyLogin();
        // The same tap now logs in with no login screen, taking the number from the telephony
        // shadow.
        click(mine, R.id.ll_mine_center_user);
        assertTrue(ArithUtil.isUserLogin());
        assertEquals("13800000009", ArithUtil.getMobile());
        assertTrue(ui.posted.contains("login"));
        ui.follow(AccountActivity.class);
        // The mine centre masks the number, keeping the first three and last three digits:
        // 13800000009 shows as 138*****009.
        assertEquals("138*****009", text(mine, R.id.tv_mine_center_account));
    }

    @Test
    public void smsLoginStoresAccountPostsLoginAndFollowsTag() {
        LoginActivity login = ui.open(LoginActivity.class, loginIntent("tag_account"));
        EditText mobile = edit(login, R.id.et_login_mobile);
        // Digits are appended one at a time so the formatter runs as the user types, grouping 11
        // digits as 3-4-4 with a separator after the third and seventh digit.
        for (char digit : "13800000004".toCharArray()) mobile.append(String.valueOf(digit));
        assertEquals("138\u20000000\u20000004", mobile.getText().toString());

        click(login, R.id.tv_login_get_code);
        TextView getCode = login.findViewById(R.id.tv_login_get_code);
        // Once a code is sent, the button counts down from "60s" and stays disabled.
        assertEquals("60s", getCode.getText().toString());
        assertFalse(getCode.isEnabled());

        edit(login, R.id.et_login_code).setText(server.lastSmsCode("13800000004"));
        click(login, R.id.iv_login_checkbox);
        click(login, R.id.tv_login);
        assertTrue(ArithUtil.isUserLogin());
        assertFalse(ArithUtil.getToken().isEmpty());
        assertFalse(ArithUtil.getAccountId().isEmpty());
        assertEquals("13800000004", ArithUtil.getMobile());
        // Exactly one "login" is posted on EventBus.
        assertEquals(List.of("login"), ui.posted);
        ui.follow(AccountActivity.class);
        // The login screen finishes after starting the account screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void badInputIsRefusedWithoutARequest() {
        LoginActivity login = ui.open(LoginActivity.class, loginIntent("main"));
        EditText mobile = edit(login, R.id.et_login_mobile);
        EditText code = edit(login, R.id.et_login_code);
        // Ten digits is too short: a toast refuses it and the server never issues a code (null).
        mobile.setText("1380000000");
        click(login, R.id.tv_login_get_code);
        assertEquals("请填写正确的手机号码", toast());
        assertNull(server.lastSmsCode("1380000000"));

        mobile.setText("13800000005");
        click(login, R.id.tv_login_get_code);
        String sent = server.lastSmsCode("13800000005");
        click(login, R.id.iv_login_checkbox);
        // Dropping the first character leaves a code one digit short, which is refused locally.
        code.setText(sent.substring(1));
        click(login, R.id.tv_login);
        assertEquals("请填写正确的验证码", toast());
        assertEquals("no login request (it stores the number first)", "", ArithUtil.getAccount());

        code.setText(sent);
        click(login, R.id.iv_login_checkbox); // agreement unticked again
        click(login, R.id.tv_login);
        assertEquals("请先阅读并同意协议", toast());
        assertFalse(ArithUtil.isUserLogin());
        // the single-use code is still unused, so no request went out
        click(login, R.id.iv_login_checkbox);
        click(login, R.id.tv_login);
        assertTrue(ArithUtil.isUserLogin());
        assertTrue(ui.posted.contains("login"));
    }
}
