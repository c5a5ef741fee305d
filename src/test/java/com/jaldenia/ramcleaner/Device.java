package com.jaldenia.ramcleaner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The device's part in the tests, played through Robolectric's shadows; the waits for the app's
 * worker threads, which sleep in real time and post their steps to the main looper; and what the
 * screens show.
 */
final class Device {

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowActivityManager activityManager() {
        return shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE));
    }

    static Intent battery(int level, int plugged, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100).putExtra("temperature", 300)
                .putExtra("voltage", 3900).putExtra("technology", "Li-ion").putExtra("present", true)
                .putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD).putExtra("status", status)
                .putExtra("plugged", plugged);
    }

    static void memory(long totalMb, long availableMb) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = totalMb << 20;
        memoryInfo.availMem = availableMb << 20;
        activityManager().setMemoryInfo(memoryInfo);
    }

    /** Installs a package whose process has its name; FLAG_SYSTEM where system is true. */
    static void install(String packageName, boolean system, String signature) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.signatures = new Signature[]{new Signature(signature)};
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.processName = packageName;
        packageInfo.applicationInfo.name = packageName;
        packageInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context().getPackageManager()).installPackage(packageInfo);
    }

    /** Runs the main looper for about the given real time, so worker threads get their steps shown. */
    static void run(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due. */
    static void later(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The worker threads stop one step past their target, so a bar or counter may end there. */
    static void assertReached(int target, int shown) {
        assertTrue("shown " + shown + ", target " + target, shown == target || shown == target + 1);
    }
}
