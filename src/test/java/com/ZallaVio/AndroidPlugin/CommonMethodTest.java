/*
 * Checks CommonMethod's static helpers against the activity that PluginTestBase launches. The
 * helpers must report the package, version and language, and open pages as ACTION_VIEW intents.
 * The helper nextView takes the next activity start, so each call consumes one intent in order.
 */
package com.ZallaVio.AndroidPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.CookieManager;

import com.ZallaVio.id.PluginTestBase;

import java.util.Locale;

import org.junit.Test;

public class CommonMethodTest extends PluginTestBase {
    private String nextView() {
        // This returns null if nothing was started, and the next line then fails with a
        // NullPointerException rather than an assertion message.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void deviceHelpersAnswerAndOpenPages() {
        assertEquals("com.ZallaVio.id", CommonMethod.getPackageName());
        assertEquals(1, CommonMethod.getVersionCode());
        assertEquals("1.0", CommonMethod.getVersionName());
        assertEquals(Locale.getDefault().getLanguage(), CommonMethod.getDeviceLanguage());

        CommonMethod.openMarket("com.x");
        assertEquals("market://details?id=com.x", nextView());
        // Without a store app for market://, the store's web page opens instead.
        String page = "http://play.google.com/store/apps/details?id=com.x";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        CommonMethod.openMarket("com.x");
        assertEquals(page, nextView());
        // Turning the check off again lets the openURL calls below start without a registered
        // resolver.
        shadowOf(activity.getApplication()).checkActivities(false);

        CommonMethod.openURL("example.org/x");
        assertEquals("http://example.org/x", nextView());
        CommonMethod.openURL("https://example.org/y");
        assertEquals("https://example.org/y", nextView());

        CookieManager.getInstance().setCookie("http://example.org", "a=b");
        CommonMethod.clearCookie();
        assertNull(CookieManager.getInstance().getCookie("http://example.org"));
    }
}
