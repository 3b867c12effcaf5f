/*
 * One test signs in, applies for account cancellation, then withdraws it, reading the server's
 * status through status() between steps. status posts to getCancelApplyInfo with the stored token
 * and returns the "result" object, so it only works after signIn. The flow runs from
 * AccountSafeActivity through LogoffActivity to LogoffedActivity, checking the "logoff" events
 * posted on EventBus and ArithUtil's logoff flag and time.
 */
package com.lanritec.huanfaxing;

import static com.lanritec.huanfaxing.HttpLayerTest.click;
import static com.lanritec.huanfaxing.HttpLayerTest.post;
import static com.lanritec.huanfaxing.HttpLayerTest.signIn;
import static com.lanritec.huanfaxing.HttpLayerTest.text;
import static com.lanritec.huanfaxing.HttpLayerTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.lanritec.huanfaxing.HttpLayerTest.Ui;
import com.lanritec.huanfaxing.ui.activity.account_safe.AccountSafeActivity;
import com.lanritec.huanfaxing.ui.activity.logoff.LogoffActivity;
import com.lanritec.huanfaxing.ui.activity.logoff.LogoffedActivity;
import com.lanritec.huanfaxing.utils.ArithUtil;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.BackendStub;

/** Account cancellation, applied for and then withdrawn, through AccountSafeActivity. */
@RunWith(RobolectricTestRunner.class)
public class LogoffTest {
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

    private JsonObject status() throws Exception {
        // Uses the token stored by signIn, so the status read is the signed-in account's.
        return post(server, "/app/account/getCancelApplyInfo", ArithUtil.getToken(), "{}").getAsJsonObject("result");
    }

    @Test
    public void applyThenCancelACancellation() throws Exception {
        // The login must be stored before the account-safety screen opens.
        signIn(server, "13800000021");
        AccountSafeActivity safe = ui.open(AccountSafeActivity.class);
        // With no application pending, the tap leads to the apply screen.
        click(safe, R.id.ll_account_safe_logoff);
        assertFalse(ArithUtil.isLogoff());
        LogoffActivity apply = ui.follow(LogoffActivity.class);
        // The number is masked to its first and last three digits.
        assertEquals("138*****021", text(apply, R.id.tv_logoff_mobile));

        // Without the notice ticked the application is refused, and the server status stays
        // NORMAL.
        click(apply, R.id.tv_logoff_apply);
        assertEquals("请先阅读并同意注销须知", toast());
        assertEquals("NORMAL", status().get("status").getAsString());

        // Ticking the notice first lets the application reach the server, which moves the status
        // to AUDITING.
        click(apply, R.id.iv_logoff_agree);
        click(apply, R.id.tv_logoff_apply);
        assertEquals("AUDITING", status().get("status").getAsString());
        // Exactly one "logoff" is posted, and the apply screen finishes.
        assertEquals(List.of("logoff"), ui.posted);
        assertTrue(apply.isFinishing());
        // the account-safety screen hears "logoff", asks again and shows the schedule
        assertTrue(ArithUtil.isLogoff());
        // The stored application time matches the applyTime the server reports.
        assertEquals(status().get("applyTime").getAsString(), ArithUtil.getLogoffTime());
        LogoffedActivity applied = ui.follow(LogoffedActivity.class);
        // The hint text must match exactly, spaces included.
        assertEquals("账户注销将于  7日内完成 ，您需要了解以下信息：", text(applied, R.id.tv_logoffed_hint));
        assertEquals("13800000021", text(applied, R.id.tv_logoffed_mobile));
        assertEquals(ArithUtil.getLogoffTime(), text(applied, R.id.tv_logoffed_time));
        // The expected completion time shown is the server's canncelTime value.
        assertEquals(status().get("canncelTime").getAsString(), text(applied, R.id.tv_logoffed_maybe_time));

        // Withdrawing sets the status back to NORMAL, posts a second "logoff", finishes the screen
        // and clears the logoff flag.
        click(applied, R.id.tv_logoffed_cancel);
        assertEquals("取消申请成功", toast());
        assertEquals("NORMAL", status().get("status").getAsString());
        assertEquals(List.of("logoff", "logoff"), ui.posted);
        assertTrue(applied.isFinishing());
        assertFalse(ArithUtil.isLogoff());
    }
}
