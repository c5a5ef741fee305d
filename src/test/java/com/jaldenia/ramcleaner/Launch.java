/*
 * Launches the home screen under Robolectric with battery, storage and memory seeded from the
 * host, then reports what it shows. batteryState and meminfoKb read sysfs and /proc, and each
 * falls back to fixed values. All seeding happens before MainActivity is built, so the activity
 * reads it from the start. After five rounds of looper driving, print walks the view tree and the
 * decor view is rendered to a PNG.
 */
package com.jaldenia.ramcleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app in its host, Robolectric: `mvn test -Dtest=Launch`. It plays the device's part
 * (battery, data partition and memory, taken from this machine where it has them), starts
 * MainActivity, prints what the home screen shows and saves target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sent as a sticky broadcast, so a battery receiver that the activity registers later
        // still receives this state when it registers.
        context.sendStickyBroadcast(batteryState());
        File data = Environment.getDataDirectory();
        File root = new File("/");
        // registerStats takes block counts, so the byte sizes of the host's root are divided by
        // BLOCK_SIZE. Code that reads StatFs multiplies back and sees the host's sizes rounded
        // down to whole blocks.
        ShadowStatFs.registerStats(data, (int) (root.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (root.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (root.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // /proc/meminfo gives kB, hence the factor of 1024. The fallbacks are in kB too: 4L << 20
        // kB is 4 GiB total, and 1L << 20 below is 1 GiB available.
        memoryInfo.totalMem = meminfoKb("MemTotal", 4L << 20) * 1024;
        memoryInfo.availMem = meminfoKb("MemAvailable", 1L << 20) * 1024;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // In each round, fifty idles 20 ms apart give other threads real time to post back to the
        // main looper. idleFor then moves the looper clock one second ahead, so delayed posts and
        // animations run.
        for (int second = 0; second < 5; second++) {
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        print(activity.getWindow().getDecorView());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the qualifiers make the screen 720×1280
        // px (360×640 dp at 2× density). NATIVE graphics mode makes draw render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * The first battery under /sys/class/power_supply, or a discharging battery at 80% where this
     * machine has none.
     */
    private static Intent batteryState() throws Exception {
        // Temperature is in tenths of a degree (300 is 30.0 °C) and is never read from the host;
        // voltage is in millivolts.
        int level = 80, temperature = 300, voltage = 3900, status = BatteryManager.BATTERY_STATUS_DISCHARGING;
        String technology = "Li-ion";
        Path supplies = Paths.get("/sys/class/power_supply");
        if (Files.isDirectory(supplies)) {
            for (Path supply : Files.list(supplies).toList()) {
                if (read(supply.resolve("type"), "").equals("Battery")) {
                    level = Integer.parseInt(read(supply.resolve("capacity"), "80"));
                    // voltage_now is in microvolts, and dividing by 1000 gives millivolts, so the
                    // fallback 3900000 becomes 3900.
                    voltage = (int) (Long.parseLong(read(supply.resolve("voltage_now"), "3900000")) / 1000);
                    technology = read(supply.resolve("technology"), technology);
                    if (read(supply.resolve("status"), "").equals("Charging")) {
                        status = BatteryManager.BATTERY_STATUS_CHARGING;
                    }
                    break;
                }
            }
        }
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100).putExtra("temperature", temperature)
                .putExtra("voltage", voltage).putExtra("technology", technology).putExtra("present", true)
                .putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD).putExtra("status", status).putExtra("plugged", 0);
    }

    /**
     * trim drops the trailing newline of a sysfs file; any failure to read returns the fallback.
     */
    private static String read(Path file, String fallback) {
        try {
            return Files.readString(file).trim();
        } catch (Exception e) {
            return fallback;
        }
    }

    private static long meminfoKb(String key, long fallback) throws Exception {
        List<String> lines = Files.exists(Paths.get("/proc/meminfo")) ? Files.readAllLines(Paths.get("/proc/meminfo")) : List.of();
        for (String line : lines) {
            // The colon stops a key from matching a longer key that it prefixes; "MemTotal:
            // 16318216 kB" strips to 16318216.
            if (line.startsWith(key + ":")) {
                return Long.parseLong(line.replaceAll("[^0-9]", ""));
            }
        }
        return fallback;
    }

    /**
     * Walks the tree depth-first. A TextView, Button included, that has an id and non-empty text
     * prints as its entry name and its text, with newlines shown as " | ". Other leaves print
     * nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getId() != View.NO_ID && ((TextView) view).getText().length() > 0) {
            String name = view.getResources().getResourceEntryName(view.getId());
            System.out.println(name + ": " + ((TextView) view).getText().toString().replace("\n", " | "));
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
