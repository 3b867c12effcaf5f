package com.lanritec.huanfaxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import com.lanritec.huanfaxing.ui.activity.PageActivity;
import com.lanritec.huanfaxing.ui.activity.ProxyActivity;
import com.lanritec.huanfaxing.ui.activity.main.MainActivity;
import com.lanritec.huanfaxing.ui.activity.splash.SplashActivity;
import com.lanritec.huanfaxing.utils.ArithUtil;
import com.lanritec.huanfaxing.utils.SPUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** SplashActivity stores the channel, inits one-key login and routes by the stored state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class StartRoutingTest {

    /** Launches the splash screen and returns the one screen it went on to. */
    private static String route() {
        SplashActivity splash = Screens.open(SplashActivity.class);
        assertTrue(splash.isFinishing());
        String next = Screens.next().getComponent().getClassName();
        assertNull("only one screen is started", Screens.next());
        return next;
    }

    @Test
    public void splashStoresChannelAndRoutesByConsentAndFirstLoad() {
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.getInstance().clear();

        // the device reports its own number: one-key login is ready
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800138000");
        assertEquals(ProxyActivity.class.getName(), route());
        assertEquals("王小明_彩豆换发型_mkqt_100", SPUtils.getInstance().getString("channel"));
        assertTrue(ArithUtil.isInitQuickLogin());

        // no number: one-key login not ready, routing goes on the same way
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        ArithUtil.setUserAgreeProxy(true);
        assertEquals(PageActivity.class.getName(), route());
        assertFalse(ArithUtil.isInitQuickLogin());

        ArithUtil.setFirstLoad(false);
        assertEquals(MainActivity.class.getName(), route());
    }
}
