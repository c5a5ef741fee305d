/*
 * Exercises BatteryActivity under Robolectric: its action bar and views, the texts it derives from
 * battery broadcasts, the app scan, the boost flow, the options menu and the system-app log.
 * Broadcasts, packages and the activity manager are set up through Device, whose looper waits let
 * the activity's worker threads show their steps. Bars and counters go through assertReached,
 * which allows one step past the target.
 */
package com.jaldenia.ramcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jaldenia.ramcleaner.Device.assertReached;
import static com.jaldenia.ramcleaner.Device.startedClass;
import static com.jaldenia.ramcleaner.Device.text;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so its views, action
     * bar and menu exist before a test touches them.
     */
    private static BatteryActivity start() {
        return Robolectric.buildActivity(BatteryActivity.class).setup().get();
    }

    private static String dialogMessage(Dialog dialog) {
        // An AlertDialog shows its message in the platform view android.R.id.message.
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    private static void broadcast(int level, int plugged, int status) {
        // Device.battery fixes the other extras: scale 100, temperature 300, voltage 3900 and
        // Li-ion. Idling for zero seconds runs what is already due on the main looper without
        // moving its clock, so the receiver has run before the asserts.
        Device.context().sendBroadcast(Device.battery(level, plugged, status));
        Device.later(0);
    }

    private static int count(BatteryActivity activity, int id) {
        String shown = text(activity, id);
        // Takes the number after the last space, so "label 12" gives 12; a text that does not end
        // in an integer throws NumberFormatException.
        return Integer.parseInt(shown.substring(shown.lastIndexOf(' ') + 1));
    }

    /** The platform package and a system app share a signature; a user app has its own. */
    private static void installApps() {
        // Two of the three packages carry FLAG_SYSTEM, which the scan test expects as a system
        // count of 2; every other installed package counts toward user apps.
        Device.install("android", true, "aa");
        Device.install("com.example.system", true, "aa");
        Device.install("com.example.game", false, "bb");
    }

    @Test
    public void opensWithUpIndicatorTitleAndViews() {
        BatteryActivity activity = start();
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(activity.getString(R.string.title_activity_battery), actionBar.getTitle());
        // A bitmask test: home-as-up must be among the display options.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        int[] ids = {R.id.adView, R.id.txtProgress, R.id.txtRemainingVal, R.id.txtScanningVal, R.id.txtAllAppRunning,
                R.id.txtSystemApp, R.id.txtUserApp, R.id.textHealth, R.id.textStatus, R.id.textTemperature,
                R.id.textVoltage, R.id.textTechnology, R.id.textCapacity, R.id.textCurrentCapacity, R.id.progressBar,
                R.id.progressBarThin, R.id.imgUsbCharge, R.id.imgAcCharge, R.id.imgWirelessCharge, R.id.imgBattery,
                R.id.btnBoost};
        // A null from findViewById means the layout lacks that id, and the test fails.
        for (int id : ids) {
            assertNotNull(activity.findViewById(id));
        }
    }

    @Test
    public void broadcastFillsBatteryFiguresAndTemperatureToggles() throws Exception {
        BatteryActivity activity = start();
        // Level 50 of scale 100, unplugged. With Device's extras, 3900 mV shows as 3.90 V and 300
        // tenths of a degree as 30.0 °C; 500 mAh is half of the 1000 mAh capacity, and 8h 20m is
        // 500 minutes.
        broadcast(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(activity.getString(R.string.good), text(activity, R.id.textHealth));
        assertEquals(activity.getString(R.string.disCharging), text(activity, R.id.textStatus));
        assertEquals("3.90 V", text(activity, R.id.textVoltage));
        assertEquals("Li-ion", text(activity, R.id.textTechnology));
        assertEquals("1000 mAh", text(activity, R.id.textCapacity));
        assertEquals("500 mAh", text(activity, R.id.textCurrentCapacity));
        assertEquals("8h 20m", text(activity, R.id.txtRemainingVal));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgBattery).getVisibility());
        TextView temperature = (TextView) activity.findViewById(R.id.textTemperature);
        assertEquals("30.0 \u00B0C", temperature.getText().toString());
        // Each click toggles the unit: 30 × 9 / 5 + 32 = 86 °F, and a second click returns to
        // Celsius.
        temperature.performClick();
        assertEquals("86.0 \u00B0F", temperature.getText().toString());
        temperature.performClick();
        assertEquals("30.0 \u00B0C", temperature.getText().toString());
        // About 2.5 s of real time for the bar's worker thread, which may stop at 50 or 51.
        Device.run(2500);
        assertReached(50, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void plugSourceShowsItsIconAndChargeTimeLeft() {
        BatteryActivity activity = start();
        String left = "\n" + activity.getString(R.string.charging_left) + "\n";
        broadcast(50, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        // At level 50, USB gives 4h 30m (270 minutes) and AC gives 2h 42m (162 minutes); wireless
        // matches USB.
        assertEquals("Charging (USB)" + left + "4h 30m", text(activity, R.id.textStatus));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgUsbCharge).getVisibility());
        // While charging, the plug source's icon shows and the plain battery icon is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgBattery).getVisibility());
        broadcast(50, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("Charging (AC)" + left + "2h 42m", text(activity, R.id.textStatus));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgAcCharge).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgUsbCharge).getVisibility());
        broadcast(50, BatteryManager.BATTERY_PLUGGED_WIRELESS, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("Charging (Wireless)" + left + "4h 30m", text(activity, R.id.textStatus));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgWirelessCharge).getVisibility());
        broadcast(100, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        // At level 100 but still charging, a trickle-charge time is shown; a second identical
        // broadcast shows one minute less, so the activity keeps state across broadcasts.
        assertEquals("Charging (USB)" + left + "0h 24m (Trickle Charge)", text(activity, R.id.textStatus));
        broadcast(100, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("Charging (USB)" + left + "0h 23m (Trickle Charge)", text(activity, R.id.textStatus));
        broadcast(100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL);
        // A full status on AC gives 0h 12m and a closing Full line.
        assertEquals("Full (AC)" + left + "0h 12m\nFull", text(activity, R.id.textStatus));
    }

    @Test
    public void scanCompletesAndAppCountsReachTheirValues() throws Exception {
        // Packages are installed before start so the scan sees them.
        installApps();
        BatteryActivity activity = start();
        broadcast(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // The scan runs on worker threads in real time, and seven seconds are allowed for it to
        // complete.
        Device.run(7000);
        assertEquals(activity.getString(R.string.complete), text(activity, R.id.txtScanningVal));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBarThin)).getProgress());
        // The total comes from the package manager itself, so the expectation holds whatever else
        // is installed.
        int all = Device.context().getPackageManager().getInstalledApplications(0).size();
        assertReached(all, count(activity, R.id.txtAllAppRunning));
        assertReached(2, count(activity, R.id.txtSystemApp));
        assertReached(all - 2, count(activity, R.id.txtUserApp));
    }

    @Test
    public void boostShowsProgressThenPopUpAndWithinAMinuteTheAlert() {
        installApps();
        BatteryActivity activity = start();
        activity.findViewById(R.id.btnBoost).performClick();
        // The shadow keeps the package of the latest killBackgroundProcesses call; the user app is
        // expected there, not a system package.
        assertEquals("com.example.game", Device.activityManager().getBackgroundPackage());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.waitOptomize), shadowOf(progress).getMessage().toString());
        // Moving the looper clock two seconds runs the delayed step that closes the progress
        // dialog and starts PopUpAssociation.
        Device.later(2);
        assertFalse(progress.isShowing());
        assertEquals(PopUpAssociation.class.getName(), startedClass(activity));

        // A second boost soon after the first shows the alertOptimize alert rather than another
        // progress dialog.
        activity.findViewById(R.id.btnBoost).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alertOptimize), dialogMessage(alert));
    }

    @Test
    public void optionsMenuGoesUpBackAndToItsScreens() {
        BatteryActivity activity = start();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());

        // Each check takes a fresh activity, since the previous one is finishing.
        activity = start();
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());

        activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_language);
        // interstitialAd is read straight from the activity: the language item must have created
        // it by the time LocaleActivity starts.
        assertNotNull(activity.interstitialAd);
        assertEquals(LocaleActivity.class.getName(), startedClass(activity));

        activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_fb);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(AppLinks.FACEBOOK_PACKAGE, shared.getPackage());
        shadowOf(activity).clickMenuItem(R.id.menu_report);
        assertEquals(ReportActivity.class.getName(), startedClass(activity));

        activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_exit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything due on the main looper after the confirmation, so the thank-you toast and
        // the finish can be checked.
        Device.later(0);
        assertEquals(activity.getString(R.string.thanksExit), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void batteryBoostLogsTheSystemAppsAmongRunningProcesses() {
        installApps();
        BatteryActivity activity = start();
        // One running process belongs to a system app and one to the user app; the android package
        // is installed but not running.
        Device.activityManager().setProcesses(List.of(new RunningAppProcessInfo("com.example.system", 101, null),
                new RunningAppProcessInfo("com.example.game", 102, null)));
        RunningTaskInfo task = new RunningTaskInfo();
        task.topActivity = new ComponentName(activity, BatteryActivity.class);
        Device.activityManager().setTasks(List.of(task));
        ShadowLog.clear();
        // batteryBoost is called directly with a null view instead of through a click.
        activity.batteryBoost(null);
        // Keeps only the log lines whose tag starts with System App, then their messages.
        List<String> logged = ShadowLog.getLogs().stream().filter(log -> log.tag.startsWith("System App"))
                .map(log -> log.msg).collect(Collectors.toList());
        // Exactly one entry is expected, for the running system process, logged as its name
        // followed by " <> "; the user process logs nothing under that tag.
        assertEquals(1, logged.size());
        assertTrue(logged.get(0).startsWith("com.example.system <> "));
    }
}
