/*
 * Drives MainActivity through each home-screen feature under Robolectric and checks what it shows
 * and starts. Each test seeds device state through Device (memory, installed apps, battery
 * broadcasts, storage stats) before or after start() builds a resumed activity. It then lets the
 * app run with Device.run or Device.later and reads views, dialogs, toasts and started intents.
 * Activities that finish or hand off are rebuilt with a fresh start(), and each started intent is
 * read once from the shadow's queue.
 */
package com.jaldenia.ramcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jaldenia.ramcleaner.Device.assertReached;
import static com.jaldenia.ramcleaner.Device.startedClass;
import static com.jaldenia.ramcleaner.Device.text;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.jaldenia.ramcleaner.service.BatteryService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One day in milliseconds, 86,400,000, used to backdate the rater's first-launch time.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void opensWithMarqueeTitleShareButtonMenuAndBatteryService() throws Exception {
        MainActivity activity = start();
        Device.run(100);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
        boolean marquee = false;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // Only the toolbar's direct children are scanned, and the title TextView is expected
            // among them with MARQUEE ellipsizing.
            marquee |= child instanceof TextView && ((TextView) child).getEllipsize() == TextUtils.TruncateAt.MARQUEE;
        }
        assertTrue(marquee);
        assertEquals(activity.fabOpenAnim, activity.shareFab.getAnimation());
        assertEquals(9, toolbar.getMenu().size());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_whatsapp).getIcon());
        Intent service = shadowOf(Device.context()).getNextStartedService();
        assertEquals(BatteryService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void storageFillsBarPercentAndSizes() throws Exception {
        // Registers 1000 blocks, 250 of them free and available. The expected strings pin a
        // 4096-byte block: 750 used × 4096 = 3,072,000 bytes is 2.93 MiB, shown as 2.9 MB. The
        // total of 4,096,000 shows as 3.9 MB, and the free 1,024,000 is exactly 1000.0 KB. The
        // bar's 75 is 750 of 1000.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        MainActivity activity = start();
        Device.run(3500);
        assertReached(75, ((ProgressBar) activity.findViewById(R.id.intBar)).getProgress());
        assertEquals("2.9 MB", text(activity, R.id.textUsedInt));
        assertEquals("Total: 3.9 MB\nFree: 1000.0 KB", text(activity, R.id.textInternalValue));
    }

    @Test
    public void formatSizeUsesBinaryUnitsAndRejectsZero() {
        // Units step by 1024 and show one decimal: 1536 is 1.5 KB, 1 stays 1.0 B, and 2L << 40 is
        // 2.0 TB. Zero is rejected with IllegalArgumentException.
        assertEquals("1.5 KB", MainActivity.formatSize(1536));
        assertEquals("1.0 B", MainActivity.formatSize(1));
        assertEquals("2.0 TB", MainActivity.formatSize(2L << 40));
        assertThrows(IllegalArgumentException.class, () -> MainActivity.formatSize(0));
    }

    @Test
    public void ramRefreshShowsUsedAndFreeAndAnimatesBar() throws Exception {
        // 4000 MB total with 1000 free gives 3000 used and 75%.
        Device.memory(4000, 1000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Device.later(1);
        Device.run(3500);
        assertEquals("3000 MB", text(activity, R.id.textUsedRam));
        assertEquals("Total: 4000 MB\nFree: 1000 MB", text(activity, R.id.textRamValue));
        assertReached(75, ((ProgressBar) activity.findViewById(R.id.ramBar)).getProgress());
        assertReached(75, Integer.parseInt(text(activity, R.id.textPercentRam).replace("%", "")));

        // After destroy, free memory changes to 2000, yet the text still reads 1000, so refreshing
        // stops with the activity.
        controller.pause().stop().destroy();
        Device.memory(4000, 2000);
        Device.later(2);
        assertEquals("Total: 4000 MB\nFree: 1000 MB", text(activity, R.id.textRamValue));
    }

    @Test
    public void boostCountsFreedMegabytesAndDialogButtonsWork() throws Exception {
        // The boolean marks a system app; only the user app is expected to be killed.
        Device.install("com.example.game", false, "aa");
        Device.install("com.example.system", true, "bb");
        Device.memory(4000, 1000);
        MainActivity activity = start();
        Device.later(1);
        // Free memory rises to 1020 after the screen read 1000, and the dialog's expected 20 is
        // that difference, 1020 − 1000.
        Device.memory(4000, 1020);
        activity.findViewById(R.id.linearLayout9).performClick();
        assertEquals("com.example.game", Device.activityManager().getBackgroundPackage());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Device.run(1200);
        assertReached(20, Integer.parseInt(text(dialog.getWindow().getDecorView(), R.id.textBoostedRam)));
        dialog.findViewById(R.id.btnlater).performClick();
        assertFalse(dialog.isShowing());
        // The interstitial ad reports loaded only after a main-looper pass, because its loadAd
        // posts to the main looper.
        Device.run(0);
        assertTrue(activity.interstitialAd.isLoaded());

        // A second boost frees 20 more (1040 against 1020), so the boost dialog shows again; its
        // no-ads button opens the store page of the pro package.
        Device.later(1);
        Device.memory(4000, 1040);
        activity.findViewById(R.id.linearLayout9).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnnoads).performClick();
        Intent pro = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + AppLinks.PRO_PACKAGE, pro.getDataString());
    }

    @Test
    public void boostWithNothingFreedShowsAlertAndSparesSystemAndOwnApp() {
        // Only a system app is installed and free memory stays unchanged, so nothing is killed or
        // freed. An alert with msg_boost appears instead of the boost dialog.
        Device.install("com.example.system", true, "bb");
        Device.memory(4000, 1000);
        MainActivity activity = start();
        Device.later(1);
        activity.findViewById(R.id.linearLayout9).performClick();
        assertNull(Device.activityManager().getBackgroundPackage());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_boost), text(alert.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void batterySectionShowsCapacityAndTimesThatFollowLevel() {
        MainActivity activity = start();
        int[] ids = {R.id.textStandby, R.id.textPhoneCall, R.id.textMobileData, R.id.textWifi, R.id.textMovies, R.id.textMusic};
        // Times scale with level, so each value at 50% is half its value at 100%. For example,
        // Wi-Fi's 13h 20m (800 min) halves to 6h 40m (400 min). The capacity stays 1000 mAh.
        String[][] times = {{"25h 0m", "10h 0m", "5h 0m", "6h 40m", "4h 10m", "16h 40m"},
                {"50h 0m", "20h 0m", "10h 0m", "13h 20m", "8h 20m", "33h 20m"}};
        int[] levels = {50, 100};
        for (int level = 0; level < levels.length; level++) {
            // A plain broadcast reaches the receiver of the running activity, and later(0) lets it
            // be handled before the views are read.
            Device.context().sendBroadcast(Device.battery(levels[level], 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
            Device.later(0);
            assertEquals("1000 mAh", text(activity, R.id.textViewBatteryCapacityVal));
            for (int i = 0; i < ids.length; i++) {
                assertEquals(times[level][i], text(activity, ids[i]));
            }
        }
    }

    @Test
    public void shareButtonsOpenAndCloseMenuAndShareOnWhatsApp() {
        MainActivity activity = start();
        View share = activity.findViewById(R.id.fabshare), cross = activity.findViewById(R.id.fabcross);
        View facebook = activity.findViewById(R.id.fab_fb), whatsapp = activity.findViewById(R.id.fab_whatsapp);
        // Share and cross each toggle the same menu, and the small buttons are clickable only
        // while it is open.
        share.performClick();
        assertTrue(activity.fabMenuOpen && facebook.isClickable() && whatsapp.isClickable());
        share.performClick();
        assertFalse(activity.fabMenuOpen || facebook.isClickable() || whatsapp.isClickable());
        cross.performClick();
        assertTrue(activity.fabMenuOpen && facebook.isClickable() && whatsapp.isClickable());
        cross.performClick();
        assertFalse(activity.fabMenuOpen || facebook.isClickable() || whatsapp.isClickable());

        share.performClick();
        // Sharing to WhatsApp also closes the menu, and the text carries the store web link
        // followed by the app's package name.
        whatsapp.performClick();
        assertFalse(activity.fabMenuOpen);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(AppLinks.WHATSAPP_PACKAGE, sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(AppLinks.STORE_WEB_LINK + activity.getPackageName()));
    }

    @Test
    public void sectionsOpenTheirScreens() {
        MainActivity activity = start();
        // Each section click hands off to its screen. A fresh activity is started each time
        // because the first one finishes, and the battery section also creates the interstitial
        // ad.
        activity.findViewById(R.id.imgScan).performClick();
        assertEquals(MemoryActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());

        activity = start();
        activity.findViewById(R.id.linearLayout8).performClick();
        assertNotNull(activity.interstitialAd);
        assertEquals(BatteryActivity.class.getName(), startedClass(activity));

        activity = start();
        activity.findViewById(R.id.linearLayout10).performClick();
        assertEquals(AppActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void optionsMenuExitsAfterConfirmAndOpensScreens() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_exit);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling leaves the activity running; only the positive button finishes it, after a
        // thanksExit toast.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.later(0);
        assertFalse(exit.isShowing() || activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.menu_exit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.later(0);
        assertEquals(activity.getString(R.string.thanksExit), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // action_report and menu_report both lead to ReportActivity. Each item gets a new activity
        // because each click finishes it.
        int[] items = {R.id.menu_language, R.id.menu_about, R.id.action_report, R.id.menu_report};
        Class<?>[] screens = {LocaleActivity.class, AboutActivity.class, ReportActivity.class, ReportActivity.class};
        for (int i = 0; i < items.length; i++) {
            activity = start();
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), startedClass(activity));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void backTwiceWithinFourSecondsLeaves() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.fabshare).performClick();
        // With the share menu open, the first back closes the menu, shows the tapExit snackbar and
        // starts the four-second window.
        activity.onBackPressed();
        Device.later(0);
        assertFalse(activity.fabMenuOpen);
        assertEquals(activity.getString(R.string.tapExit), text(activity, android.support.design.R.id.snackbar_text));
        // The test sleeps in real time rather than advancing the looper, so the window is measured
        // on the wall clock. 4100 ms lets it lapse, and the next back starts a new window instead
        // of leaving.
        Thread.sleep(4100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.thanksExit), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void raterOpensLikeAppAtTenthLaunchAfterFiveDaysAndResets() {
        SharedPreferences prefs = Device.context().getSharedPreferences("apprater", 0);
        long now = System.currentTimeMillis();
        // With a count of 8 and a first launch six days ago, this launch makes 9, which is below
        // ten, so no prompt appears.
        prefs.edit().putLong("launch_count", 8).putLong("date_firstlaunch", now - 6 * DAY).commit();
        assertNull(shadowOf(start()).getNextStartedActivity());
        assertEquals(9, prefs.getLong("launch_count", 0));

        // Reaching 10 with the first launch only four days back still shows nothing, because both
        // conditions must hold.
        prefs.edit().putLong("date_firstlaunch", now - 4 * DAY).commit();
        assertNull(shadowOf(start()).getNextStartedActivity());
        assertEquals(10, prefs.getLong("launch_count", 0));

        // Both conditions hold: the tenth launch after six days starts LikeApp, resets the count
        // to 0 and sets the first-launch time to now or later.
        prefs.edit().putLong("launch_count", 9).putLong("date_firstlaunch", now - 6 * DAY).commit();
        assertEquals(LikeApp.class.getName(), startedClass(start()));
        assertEquals(0, prefs.getLong("launch_count", -1));
        assertTrue(prefs.getLong("date_firstlaunch", 0) >= now);
    }
}
