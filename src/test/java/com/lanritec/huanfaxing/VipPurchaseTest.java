/*
 * Drives the VIP purchase flow under Robolectric and checks it through the app-wide EventBus
 * String events, which a registered Heard instance records in order. Each test starts from
 * freshApp, registers that recorder and starts a BackendStub, which tearDown stops. The first test
 * follows a gated action from the confirmation screen to VipActivity, then through login, a
 * purchase with no WeChat, a cancel and an unpaid success, and finally a paid success that must
 * close the screen and start FaceAnlyzeActivity. The second test feeds four pay codes to
 * WXPayEntryActivity and checks which events it posts.
 */
package com.lanritec.huanfaxing;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import com.lanritec.huanfaxing.bean.event.BitmapMakeSureEvent;
import com.lanritec.huanfaxing.ui.activity.FaceAnlyzeActivity;
import com.lanritec.huanfaxing.ui.activity.login.LoginActivity;
import com.lanritec.huanfaxing.ui.activity.main.MainActivity;
import com.lanritec.huanfaxing.ui.activity.make_sure.MakeSureActivity;
import com.lanritec.huanfaxing.ui.activity.vip.VipActivity;
import com.lanritec.huanfaxing.utils.ArithUtil;
import com.lanritec.huanfaxing.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.BackendStub;

/** The VIP gate, login first, products and channels, WeChat pay and its callback screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class VipPurchaseTest {
    private BackendStub server;
    /**
     * JUnit 4 builds a new test instance for each test method, so every test starts with an empty
     * event list and a false flag.
     */
    private final Heard heard = new Heard();

    /** The app-wide String events, in order. */
    public static final class Heard {
        final List<String> events = new ArrayList<>();
        /**
         * Set only when the "anylyze" event arrives, so it records whether VIP was already stored
         * at that moment; it stays false if the event never comes.
         */
        boolean vipWhenGoingOn;

        @Subscribe
        public void on(String event) {
            events.add(event);
            // Matched exactly, so only this spelling sets the flag and the "anlyze" tag used
            // elsewhere does not.
            if (event.equals("anylyze")) vipWhenGoingOn = ArithUtil.getIsVip();
        }
    }

    @Before
    public void setUp() throws Exception {
        AlbumPickTest.freshApp();
        // Registered before any screen opens, so every event posted during the test is recorded.
        EventBus.getDefault().register(heard);
        server = BackendStub.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void gatedActionGoesOnOnlyAfterLoginAndAPaidOrder() throws Exception {
        Screens.open(MainActivity.class); // the home screen stays below and refreshes the account
        // The event is sticky, so it still reaches a screen that registers after the post; the
        // screen gets a grey 60×80 picture with the "anlyze" tag.
        EventBus.getDefault().postSticky(new BitmapMakeSureEvent(EffectsTest.picture(Color.GRAY, 60, 80), "anlyze", ""));
        MakeSureActivity sure = Screens.open(MakeSureActivity.class);
        sure.findViewById(R.id.ll_make_sure_sure).performClick();
        Screens.settle();
        sure.getWindow().getDecorView().findViewById(R.id.tv_vip_open).performClick();
        Intent open = Screens.next();
        assertEquals(VipActivity.class.getName(), open.getComponent().getClassName());
        // The VIP screen receives the gated action's tag, and the final assertion that
        // FaceAnlyzeActivity starts checks that the action resumes after payment.
        assertEquals("anlyze", open.getStringExtra("tag"));

        // logged out: the login screen comes first and hands back with "vip"
        Activity vip = Screens.open(VipActivity.class, open);
        Activity login = Screens.follow();
        assertTrue(login instanceof LoginActivity);
        EffectsTest.signIn(login, server, "13900000001");
        assertTrue(login.isFinishing());
        assertTrue(heard.events.contains("vip"));
        // Counts adapter rows rather than laid-out views, so the check does not depend on screen
        // size.
        assertEquals(3, ((RecyclerView) vip.findViewById(R.id.rv_vip_price)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) vip.findViewById(R.id.rv_vip_channel)).getAdapter().getItemCount());

        // no WeChat on this device: its own message, nothing paid
        vip.findViewById(R.id.tv_vip_buy).performClick();
        Screens.settle();
        assertEquals(vip.getString(R.string.uninstall_wechat), AlbumPickTest.lastToast());
        // WeChat is missing, but the backend already holds an order; its id is kept so it can be
        // marked paid later.
        String order = server.lastOrderId();
        assertNotNull(order);
        EventBus.getDefault().post("wechat_pay_cancel");
        Screens.settle();
        assertEquals("支付已取消", AlbumPickTest.lastToast());
        // a success answer alone does not pay: the backend still has the order unpaid
        EventBus.getDefault().post("wechat_pay_success");
        Screens.settle();
        assertEquals("订单未支付", AlbumPickTest.lastToast());
        assertFalse(vip.isFinishing());
        assertFalse(ArithUtil.getIsVip());
        assertFalse(heard.events.contains("refresh_user_msg"));

        // From here on the backend reports the order as paid, so the next success answer is the
        // first that counts.
        server.markOrderPaid(order);
        EventBus.getDefault().post("wechat_pay_success");
        Screens.settle();
        assertTrue(vip.isFinishing());
        assertTrue(heard.events.contains("refresh_user_msg"));
        assertTrue(heard.events.contains("anylyze"));
        // Checks the order of steps, not just the end state: VIP had to be stored before the
        // "anylyze" event was posted.
        assertTrue("VIP already stored when the waiting screen goes on", heard.vipWhenGoingOn);
        assertTrue("the account was refreshed as VIP", ArithUtil.getIsVip());
        assertEquals(FaceAnlyzeActivity.class.getName(), Screens.next().getComponent().getClassName());
    }

    @Test
    public void payResponsesArePostedAndTheCallbackScreenCloses() {
        // Four codes but three expected events: 0, -1 and -2 post success, failed and cancel,
        // while -5 posts no String event, yet every code still closes the screen.
        int[] codes = {0, -1, -2, -5};
        for (int code : codes) {
            // A new callback screen for each code, because each one finishes after its answer.
            WXPayEntryActivity entry = Screens.open(WXPayEntryActivity.class);
            PayResp resp = new PayResp();
            resp.errCode = code;
            entry.onResp(resp);
            assertTrue("closes after " + code, entry.isFinishing());
        }
        assertEquals(List.of("wechat_pay_success", "wechat_pay_failed", "wechat_pay_cancel"), heard.events);
    }
}
