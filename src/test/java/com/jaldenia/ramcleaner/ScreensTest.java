/*
 * Opens each secondary screen the way the app does and checks its content and its exit. opened
 * takes the intent the previous activity queued, checks its target class and builds the screen
 * from it, so extras reach the new activity. assertBackGoesHome checks that back starts
 * MainActivity and finishes the screen. items reads list rows as strings, and restoreLocale resets
 * the default locale after each test.
 */
package com.jaldenia.ramcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The seven screens, each reached the way the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds the screen that the given activity started last, from the Intent that started it. */
    private static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void assertBackGoesHome(Activity screen) {
        screen.onBackPressed();
        // Back leaves by starting MainActivity explicitly, not only by finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private static List<Object> items(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.list);
        List<Object> items = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are compared by their toString text, so the expected lists hold plain strings.
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    @After
    public void restoreLocale() {
        // The default Locale is JVM-wide, so a change made while applying Spanish would otherwise
        // carry into later tests.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void memoryScreenListsRunningProcesses() {
        // One process with pid 102; its name is the row that the memory screen lists.
        Device.activityManager().setProcesses(List.of(new RunningAppProcessInfo("com.example.game", 102, null)));
        MainActivity home = home();
        home.findViewById(R.id.imgScan).performClick();
        MemoryActivity memory = opened(home, MemoryActivity.class);
        assertEquals(List.of("com.example.game"), items(memory));
        assertBackGoesHome(memory);
    }

    @Test
    public void appScreenListsUserAppsAndOpensTheirDetails() {
        // The boolean marks a system app. Only the user app is listed, and clicking it opens its
        // App info page through a package: URI.
        Device.install("com.example.game", false, "bb");
        Device.install("com.example.system", true, "aa");
        MainActivity home = home();
        home.findViewById(R.id.linearLayout10).performClick();
        AppActivity apps = opened(home, AppActivity.class);
        List<Object> labels = items(apps);
        assertTrue(labels.contains("com.example.game"));
        assertFalse(labels.contains("com.example.system"));
        ListView list = (ListView) apps.findViewById(R.id.list);
        shadowOf(list).performItemClick(labels.indexOf("com.example.game"));
        Intent details = shadowOf(apps).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.game", details.getDataString());
        assertBackGoesHome(apps);
    }

    @Test
    public void localeScreenAppliesSpanishToTheHomeScreen() {
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.menu_language);
        LocaleActivity locale = opened(home, LocaleActivity.class);
        assertEquals(List.of("English", "Español"), items(locale));
        // Row 1 is Español. Choosing it finishes the locale screen and restarts the home screen,
        // whose toolbar title then reads in Spanish.
        shadowOf((ListView) locale.findViewById(R.id.list)).performItemClick(1);
        assertTrue(locale.isFinishing());
        MainActivity spanish = opened(locale, MainActivity.class);
        assertEquals("Limpiador de RAM", ((Toolbar) spanish.findViewById(R.id.toolbar)).getTitle());

        // When reopened from the Spanish home screen, the locale screen's back still leads home.
        shadowOf(spanish).clickMenuItem(R.id.menu_language);
        assertBackGoesHome(opened(spanish, LocaleActivity.class));
    }

    @Test
    public void aboutScreenShowsNameAndVersion() {
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.menu_about);
        AboutActivity about = opened(home, AboutActivity.class);
        assertEquals("RAM Cleaner\nVersion 1.0", Device.text(about, R.id.textAbout));
        assertBackGoesHome(about);
    }

    @Test
    public void reportScreenSendsTypedReportAndNothingWhenEmpty() {
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.menu_report);
        ReportActivity report = opened(home, ReportActivity.class);
        // An empty report starts nothing and only shows the report_empty toast.
        report.findViewById(R.id.btnSend).performClick();
        assertNull(shadowOf(report).getNextStartedActivity());
        assertEquals(report.getString(R.string.report_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) report.findViewById(R.id.editReport)).setText("The boost froze");
        report.findViewById(R.id.btnSend).performClick();
        // Typed text goes out as ACTION_SEND wrapped in a chooser, with the app name as its
        // subject.
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("The boost froze", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("RAM Cleaner", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertBackGoesHome(report);
    }

    @Test
    public void likeAppFromTheRaterRatesOrCloses() {
        SharedPreferences prefs = Device.context().getSharedPreferences("apprater", 0);
        // A count of 9 and a first launch at 1 ms after the epoch, far more than five days back,
        // make building home the tenth launch, which starts LikeApp.
        prefs.edit().putLong("launch_count", 9).putLong("date_firstlaunch", 1).commit();
        MainActivity home = home();
        Intent intent = shadowOf(home).getNextStartedActivity();
        LikeApp likeApp = Robolectric.buildActivity(LikeApp.class, intent).setup().get();
        likeApp.findViewById(R.id.btnRate).performClick();
        assertEquals("market://details?id=com.jaldenia.ramcleaner", shadowOf(likeApp).getNextStartedActivity().getDataString());
        assertTrue(likeApp.isFinishing());

        // The same intent builds a second instance to test the other button: later finishes
        // without starting anything.
        likeApp = Robolectric.buildActivity(LikeApp.class, intent).setup().get();
        likeApp.findViewById(R.id.btnLater).performClick();
        assertNull(shadowOf(likeApp).getNextStartedActivity());
        assertTrue(likeApp.isFinishing());
    }

    @Test
    public void popUpAfterBatteryBoostClosesOnOk() {
        // BatteryActivity is built directly rather than reached from home.
        BatteryActivity battery = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        battery.findViewById(R.id.btnBoost).performClick();
        // later(2) gives the boost time to start the pop-up before its intent is read.
        Device.later(2);
        PopUpAssociation popUp = opened(battery, PopUpAssociation.class);
        popUp.findViewById(R.id.btnOk).performClick();
        assertTrue(popUp.isFinishing());
    }
}
