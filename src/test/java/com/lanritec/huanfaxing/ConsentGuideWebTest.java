/*
 * Drives the consent screen, the first-run guide and the web page. Before each test the app's
 * stored settings are cleared, so consent and guide progress start from nothing. Tests tap views,
 * then read the consent and first-load flags through ArithUtil, check whether a screen is
 * finishing, and look at the next started intent. passTime lets dialog animations finish, and
 * inWindow looks ids up in the activity's decor view, where the exit dialog's buttons are found.
 */
package com.lanritec.huanfaxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.lanritec.huanfaxing.ui.activity.PageActivity;
import com.lanritec.huanfaxing.ui.activity.ProxyActivity;
import com.lanritec.huanfaxing.ui.activity.main.MainActivity;
import com.lanritec.huanfaxing.ui.widget.bar.TitleBar;
import com.lanritec.huanfaxing.utils.ArithUtil;
import com.lanritec.huanfaxing.utils.SPUtils;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The consent screen, the guide and the web page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class ConsentGuideWebTest {

    @Before
    public void freshState() {
        SPUtils.getInstance().clear();
    }

    private static String nextScreen() {
        // Throws if no screen was started; tests that expect none call Screens.next() directly and
        // assert null.
        return Screens.next().getComponent().getClassName();
    }

    /** Lets dialog animations run out. */
    private static void passTime() {
        // Advances the main looper's clock by two seconds, running whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.settle();
    }

    private static View inWindow(Activity a, int id) {
        return a.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void agreeRecordsConsentAndGoesToGuideThenMain() {
        ProxyActivity proxy = Screens.open(ProxyActivity.class);
        // On first load, agreeing stores consent, closes the consent screen and opens the guide.
        proxy.findViewById(R.id.tv_proxy_sure).performClick();
        assertTrue(ArithUtil.isUserAgreeProxy());
        assertTrue(proxy.isFinishing());
        assertEquals(PageActivity.class.getName(), nextScreen());

        // Once first load is cleared, agreeing goes straight to the main screen.
        ArithUtil.setFirstLoad(false);
        proxy = Screens.open(ProxyActivity.class);
        proxy.findViewById(R.id.tv_proxy_sure).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void declineAsksThenRecordsRefusalAndCloses() {
        ProxyActivity proxy = Screens.open(ProxyActivity.class);
        proxy.findViewById(R.id.tv_proxy_cancel).performClick();
        // Declining first opens an exit dialog rather than closing the screen.
        passTime();
        // "cancel" in the dialog only closes the dialog
        inWindow(proxy, R.id.tv_exit_cancel).performClick();
        passTime();
        assertNull(inWindow(proxy, R.id.tv_exit_cancel));
        assertFalse(proxy.isFinishing());
        // Reads utilcode's SPUtils directly to show the key is absent, which is not the same as a
        // stored false.
        assertFalse(com.blankj.utilcode.util.SPUtils.getInstance().contains("agree_proxy"));

        proxy.findViewById(R.id.tv_proxy_cancel).performClick();
        passTime();
        // Confirming the exit stores consent as false, closes the screen and starts nothing else.
        inWindow(proxy, R.id.tv_exit_sure).performClick();
        assertTrue(com.blankj.utilcode.util.SPUtils.getInstance().contains("agree_proxy"));
        assertFalse(ArithUtil.isUserAgreeProxy());
        assertTrue(proxy.isFinishing());
        assertNull(Screens.next());
    }

    @Test
    public void guideAdvancesStepsBackAndFinishesIntoMain() {
        PageActivity page = Screens.open(PageActivity.class);
        View go = page.findViewById(R.id.fl_go);
        // The go button's width marks progress through four pages, so it is read once before
        // clicking and again after each of three clicks.
        int[] widths = new int[4];
        widths[0] = go.getLayoutParams().width;
        for (int i = 1; i < 4; i++) {
            go.performClick();
            widths[i] = go.getLayoutParams().width;
        }
        int full = widths[3];
        assertEquals(full / 4, widths[0]);
        assertEquals(full / 2, widths[1]);
        // Integer steps of a quarter: with full = 400 the widths are 100, 200 and 300. The code
        // computes full / 4 * 3, not full * 3 / 4.
        assertEquals(full / 4 * 3, widths[2]);

        // Back from the third page returns to it.
        page.onBackPressed();
        assertEquals(widths[2], go.getLayoutParams().width);
        assertFalse(page.isFinishing());
        // This click reaches the fourth page only, so first load stays set and no screen starts.
        go.performClick();
        assertTrue(ArithUtil.isFirstLoad());
        assertNull(Screens.next());

        // On the last page, go clears first load, closes the guide and opens the main screen.
        go.performClick(); // last page
        assertFalse(ArithUtil.isFirstLoad());
        assertTrue(page.isFinishing());
        assertEquals(MainActivity.class.getName(), nextScreen());

        // back on the first page closes the guide
        PageActivity again = Screens.open(PageActivity.class);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void consentLinksOpenWebPageWithTitleAndUrl() throws Exception {
        ProxyActivity proxy = Screens.open(ProxyActivity.class);
        TextView text = proxy.findViewById(R.id.tv_proxy);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // getSpans gives no fixed order, so the links are sorted by start offset to match their
        // order in the text.
        Arrays.sort(links, Comparator.comparingInt(spanned::getSpanStart));
        assertEquals(2, links.length);
        assertEquals("《用户协议》", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", spanned.subSequence(spanned.getSpanStart(links[1]), spanned.getSpanEnd(links[1])).toString());

        // The privacy link is clicked first: each click starts a WebActivity with a title and a
        // URL containing the page's path.
        links[1].onClick(text);
        Intent privacy = Screens.next();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        assertTrue(privacy.getStringExtra("url").contains("/html/privacy/"));

        links[0].onClick(text);
        Intent agreement = Screens.next();
        assertEquals("用户协议", agreement.getStringExtra("title"));
        String url = agreement.getStringExtra("url");
        assertTrue(url.contains("/html/useragreement/"));
        assertFalse(proxy.isFinishing());

        // The screen is opened with the same intent the link produced, so the loaded URL must
        // match exactly.
        WebActivity web = Screens.open(WebActivity.class, agreement);
        TitleBar bar = web.findViewById(R.id.tb_web);
        assertTrue(hasText(bar, "用户协议"));
        WebView page = web.findViewById(R.id.wv_web);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The title bar's first child is tapped as its back arrow.
        bar.getChildAt(0).performClick(); // back arrow
        assertTrue(web.isFinishing());
    }

    /**
     * Depth-first search of the view tree; contentEquals compares the text content even when the
     * view holds a styled CharSequence.
     */
    private static boolean hasText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return true;
            if (child instanceof ViewGroup && hasText((ViewGroup) child, text)) return true;
        }
        return false;
    }
}
