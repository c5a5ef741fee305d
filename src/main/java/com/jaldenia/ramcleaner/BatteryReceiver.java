package com.jaldenia.ramcleaner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Fills the home screen's battery section on each ACTION_BATTERY_CHANGED broadcast: the battery
 * capacity, and how long the remaining charge lasts for each use.
 */
public class BatteryReceiver extends BroadcastReceiver {

    // Minutes of each use that one percent of charge lasts.
    static final int STANDBY_MINUTES_PER_PERCENT = 30;
    static final int PHONE_CALL_MINUTES_PER_PERCENT = 12;
    static final int MOBILE_DATA_MINUTES_PER_PERCENT = 6;
    static final int WIFI_MINUTES_PER_PERCENT = 8;
    static final int MOVIES_MINUTES_PER_PERCENT = 5;
    static final int MUSIC_MINUTES_PER_PERCENT = 20;

    private final MainActivity mainActivity;

    public BatteryReceiver(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra("level", -1);
        mainActivity.getBatteryCapacityText().setText(batteryCapacity(context));
        mainActivity.getStandbyText().setText(duration(level * STANDBY_MINUTES_PER_PERCENT));
        mainActivity.getPhoneCallText().setText(duration(level * PHONE_CALL_MINUTES_PER_PERCENT));
        mainActivity.getMobileDataText().setText(duration(level * MOBILE_DATA_MINUTES_PER_PERCENT));
        mainActivity.getWifiText().setText(duration(level * WIFI_MINUTES_PER_PERCENT));
        mainActivity.getMoviesText().setText(duration(level * MOVIES_MINUTES_PER_PERCENT));
        mainActivity.getMusicText().setText(duration(level * MUSIC_MINUTES_PER_PERCENT));
    }

    /**
     * The design capacity from the platform's PowerProfile, as BatteryActivity reads it; below
     * 100 mAh, or where it cannot be read, the batteryPower text.
     */
    private String batteryCapacity(Context context) {
        try {
            Class<?> powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object powerProfile = powerProfileClass.getConstructor(Context.class).newInstance(context);
            double capacity = (Double) powerProfileClass.getMethod("getAveragePower", String.class).invoke(powerProfile, "battery.capacity");
            if (capacity >= 100) {
                return String.format("%.0f", capacity) + " mAh";
            }
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
        return context.getString(R.string.batteryPower);
    }

    private static String duration(int totalMinutes) {
        return totalMinutes / 60 + "h " + totalMinutes % 60 + "m";
    }
}
