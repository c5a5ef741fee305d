/*
 * Drives MainActivity's menu under Robolectric and checks the intents AppLinks starts. The first
 * test expects the store app's market link for rating. The second registers a browser for just the
 * two https pages and expects the store web page, the Facebook sharer link, and a toast for the
 * missing WhatsApp.
 */
package com.jaldenia.ramcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLinksTest {

    /**
     * The https store page of this package, which is also encoded into the Facebook sharer link
     * below.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.jaldenia.ramcleaner";

    @Test
    public void rateMenuItemOpensTheStoreApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Activity checking is off by default, so the market intent is recorded even though
        // nothing resolves it.
        shadowOf(activity).clickMenuItem(R.id.action_rateapp);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.jaldenia.ramcleaner", rate.getDataString());
    }

    /** Only a browser is installed: no store app, WhatsApp or Facebook takes the first intent. */
    @Test
    public void withoutTheAppsTheWebPagesOrAToastTakeOver() {
        // With checking on, starting an intent that no registered activity resolves throws
        // ActivityNotFoundException, which sends each AppLinks method to its fallback.
        shadowOf(Device.context()).checkActivities(true);
        String facebookShare = "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(STORE_PAGE);
        for (String page : new String[]{STORE_PAGE, facebookShare}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "com.example.browser";
            browser.activityInfo.name = "Browser";
            // The browser is registered for exactly these two ACTION_VIEW URIs; the market and
            // share intents still find no handler.
            shadowOf(Device.context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_rateapp);
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_fb);
        assertEquals(facebookShare, shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_whatsapp);
        // The WhatsApp catch starts nothing, so no intent is recorded and the toast is the only
        // trace.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.whatsapp_missing), ShadowToast.getTextOfLatestToast());
    }
}
