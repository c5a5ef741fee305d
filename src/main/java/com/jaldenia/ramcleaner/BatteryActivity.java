/*
 * Shows a live battery screen: a receiver for battery-changed broadcasts fills the health, status,
 * charge source, temperature, voltage, technology and capacity texts. It also starts worker
 * threads that step counters and post each step to a main-thread Handler, which animates the level
 * bar and a scan label stepped through fixed stage names. onCreate binds the views, registers the
 * receiver, starts counting animations for installed apps and wires a boost button. The boost
 * stops background processes of non-system apps, shows a wait dialog and two seconds later opens a
 * pop-up activity, refusing repeats within a minute. Counters, trickle minutes and boost
 * timestamps are instance fields shared by the receiver, the threads and the click handlers. The
 * scan and app counters are never reset.
 */
package com.jaldenia.ramcleaner;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;
import java.util.List;

/**
 * Holds view references bound in onCreate plus counters that worker threads raise and main-thread
 * runnables read. Each posted runnable shows the counter's value at the moment it runs on the main
 * thread, not the value it had when it was posted.
 */
@SuppressWarnings("ConstantConditions")
public class BatteryActivity extends AppCompatActivity
{
    private TextView progressText, remainingTimeText, scanStatusText, allAppsText, userAppsText, systemAppsText;
    private TextView healthText, statusText, temperatureText, voltageText, technologyText;
    private TextView currentCapacityText, capacityText;
    private ProgressBar progressBar, thinProgressBar;
    private ImageView usbChargeIcon, acChargeIcon, wirelessChargeIcon, batteryIcon;
    /**
     * batteryProgressCounter drives the level animation and is clamped to the new level on each
     * broadcast. scanProgressCounter steps the scan label from 0 to 100 and is never reset, so
     * only the first pass to 100 animates for this activity instance.
     */
    private int batteryProgressCounter = 0, scanProgressCounter = 0;
    /**
     * Animated counts for the three app totals. Each counting thread raises its field from its
     * current value up to and including the computed total, so after one run the field rests at
     * total plus one.
     */
    private int allAppsCounter = 0, systemAppsCounter = 0, userAppsCounter = 0;
    /**
     * Raised from 0 to 256 by the first thread of startProgressThreads, one step about every 20
     * ms.
     */
    private int boostProgressCounter = 0;
    private Thread levelThread;
    /**
     * Which unit a tap on the temperature text shows next: true means the next tap switches to
     * Fahrenheit. Each broadcast sets it back to true, because the broadcast redraws the text in
     * Celsius.
     */
    boolean fahrenheitMode = true;
    Button boostButton;
    ObjectAnimator scaleXAnimator, scaleYAnimator;
    InterstitialAd interstitialAd;
    Vibrator vibrator;

    private Handler handler = new Handler();

    /**
     * Extra minutes added to the USB and wireless estimate while the level is 100 but the battery
     * still reports charging. Each such broadcast lowers it by one, but never below 3. Example: 20
     * gives 4 + 20 = 24 minutes, shown as 0h 24m, and 19 is used next time.
     */
    private int usbTrickleMinutes = 20;  // This is in minutes
    /**
     * Same role for AC charging. It is lowered by one on each trickle broadcast, but not below 2.
     */
    private int acTrickleMinutes = 10;

    /**
     * True until the first boost runs. The first boost skips the one-minute wait check because
     * there is no earlier boost time to compare against.
     */
    boolean firstBoost = true;
    /**
     * Turns false after a refused boost, so the next click keeps measuring from the last accepted
     * boost rather than from the refused click. An accepted boost sets it back to true.
     */
    boolean canBoostAgain = true;
    /**
     * Delay in milliseconds between showing the boost wait dialog and the delayed step that
     * dismisses it and opens the pop-up activity.
     */
    private static int popUpDelayMillis = 2000;
    /**
     * Time of the last accepted boost. It is null until the first boost; the later-click path
     * reads it, and that path is only reached after the first boost has set it.
     */
    Date lastBoostTime;
    /**
     * Wait dialog of the most recent boost. onDestroy dismisses it if one was ever shown.
     */
    ProgressDialog progressDialog;
    /**
     * Time of the latest boost click. When the next click arrives with canBoostAgain true, this
     * value becomes the base for that click's cooldown check.
     */
    private Date previousClickTime = new Date();

    /**
     * Starts the given class with an explicit intent and then closes this activity through the
     * overridden finish(), so the exit uses the slide-out-right transition.
     */
    private void startActivityAndFinish(Class cls)
    {
        Intent i = new Intent();
        i.setClass(this, cls);
        startActivity(i);
        finish();
    }

    /**
     * Treats a package as a system package when its first signing certificate equals the first
     * certificate of the platform package named "android". A name the package manager does not
     * know raises NameNotFoundException, which is swallowed, so an unknown name counts as not
     * system.
     */
    public boolean isSystemPackage(String packageName)
    {
        try
        {
            PackageManager pm = getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            PackageInfo sys = pm.getPackageInfo("android",PackageManager.GET_SIGNATURES);
            // Both lookups ask for GET_SIGNATURES. Only index 0 of each array is compared, so a
            // package signed with several certificates is judged by its first one.
            return (pInfo != null && pInfo.signatures != null && sys.signatures[0].equals(pInfo.signatures[0]));
        }
        catch (PackageManager.NameNotFoundException ignored) { }
        return false;
    }

    /**
     * Button handler that logs each running process whose name passes isSystemPackage, with its
     * loop index, the uid looked up from its name, its pid and its recorded uid, and then walks
     * the installed applications, skipping those flagged as system. Its visible effect is limited
     * to these log lines.
     */
    public void batteryBoost(View view)
    {
        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);

        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        ComponentName componentName = taskList.get(0).topActivity;
        String prcName = componentName.getPackageName();

        for (int i = 0; i < processes.size(); i++)
        {
            String processName = processes.get(i).processName;

            // getUidForName resolves a uid from the process name. The pid and uid held in the
            // process record are logged next to it.
            int uid = android.os.Process.getUidForName(processName);
            int pid = processes.get(i).pid;
            int processUid = processes.get(i).uid;

            if (isSystemPackage(processes.get(i).processName))
            {
                Log.i("System App "+i+"/"+processes.size(), processes.get(i).processName +" <> "+uid+" <> "+pid+" <> "+processUid+"\n");
            }
        }

        for (ApplicationInfo applicationInfo : packages)
        {
            // Skip system packages
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
            {
                continue;
            }
            applicationInfo.packageName.equals("com.jaldenia.batterydoctor");
        }
    }

    /**
     * Receives ACTION_BATTERY_CHANGED broadcasts once onCreate registers it. It runs on the main
     * thread, so it writes views directly and hands the two animations to worker threads. Every
     * exception, and even Errors through the final Throwable catch, is only logged, so a failure
     * partway keeps the views updated so far and skips the rest of the update.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, final Intent intent)
        {
        try
        {
            String strHealth = "", strPlugged = "", strStatus = "";

            // Missing extras fall back to -1 for level, temperature and plug state, and for health
            // and status read later, and to 0 for voltage. technology is read through getExtras(),
            // so a broadcast without extras throws NullPointerException, which the outer catch
            // logs.
            final int level = intent.getIntExtra("level", -1);
            final int temperature = intent.getIntExtra("temperature", -1);  // Battery temperature in tenths of a degree Celsius
            int plugged = intent.getIntExtra("plugged", -1);
            int voltage = intent.getIntExtra("voltage", 0);  // Battery voltage in millivolts
            final String technology = intent.getExtras().getString("technology");

            final boolean usbCharge, acCharge, wirelessCharge;

            // At most one of these can be true, since plugged is compared with three distinct
            // constants. Unplugged (0) or missing (-1) makes all three false.
            usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB;
            acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;
            wirelessCharge = plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;

            // The health checks are separate ifs on distinct constants, so at most one assigns. A
            // value matching none leaves the health text empty. UNKNOWN maps to the healthNotKnown
            // string and UNSPECIFIED_FAILURE to healthUnknown.
            int health = intent.getIntExtra("health", -1);
            if (health == BatteryManager.BATTERY_HEALTH_COLD)
                strHealth = context.getString(R.string.cold);
            if (health == BatteryManager.BATTERY_HEALTH_DEAD)
                strHealth = context.getString(R.string.dead);
            if (health == BatteryManager.BATTERY_HEALTH_GOOD)
                strHealth = context.getString(R.string.good);
            if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE)
                strHealth = context.getString(R.string.overVoltage);
            if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT)
                strHealth = context.getString(R.string.overHeated);
            if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN)
                strHealth = context.getString(R.string.healthNotKnown);
            if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE)
                strHealth = context.getString(R.string.healthUnknown);

            healthText.setText(strHealth);

            // Same pattern for charging status: at most one constant matches, otherwise the text
            // is empty. The plug branches below append to this text, so it must be written first.
            int status = intent.getIntExtra("status", -1);

            if (status == BatteryManager.BATTERY_STATUS_CHARGING)
                strStatus = context.getString(R.string.charging);
            if (status == BatteryManager.BATTERY_STATUS_DISCHARGING)
                strStatus = context.getString(R.string.disCharging);
            if (status == BatteryManager.BATTERY_STATUS_FULL)
                strStatus = context.getString(R.string.batteryFull);
            if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
                strStatus = context.getString(R.string.notCharging);
            if (status == BatteryManager.BATTERY_STATUS_UNKNOWN)
                strStatus = context.getString(R.string.statusUnknown);

            statusText.setText(strStatus);

            // The charge estimates scale this figure per remaining percent: 3 minutes each for AC,
            // 5 for USB and wireless. Example: level 80 gives 24, so AC shows 72 minutes as 1h 12m
            // and USB shows 120 minutes as 2h 0m. At level 100 the figure is 4.
            int batteryRemaining = 104 - level;
            // For AC

            int acMinutes = batteryRemaining * 3;
            int acHours = acMinutes / 60;
            int acRemainderMins = acMinutes % 60;

            // For USB
            int usbMinutes = batteryRemaining * 5;
            int usbHours = usbMinutes / 60;
            int usbRemainderMins = usbMinutes % 60;

            // Only a positive plug value shows a charger icon and an estimate. A positive value
            // that matches none of the three types changes no icon and leaves the status text
            // without a source.
            if (plugged > 0)
            {
                // Shows only the USB icon, then appends the source and the USB estimate under the
                // status. At level 100, a FULL status appends the full-battery string below that,
                // while a CHARGING status replaces the whole text with the trickle estimate.
                if (usbCharge)
                {
                    usbChargeIcon.setVisibility(View.VISIBLE);
                    usbChargeIcon.setImageResource(R.drawable.usb_green3);
                    acChargeIcon.setVisibility(View.INVISIBLE);
                    wirelessChargeIcon.setVisibility(View.INVISIBLE);
                    batteryIcon.setVisibility(View.INVISIBLE);
                    strPlugged = "USB";
                    statusText.append(" (" + strPlugged + ")");
                    statusText.append("\n" + context.getString(R.string.charging_left) + "\n" + usbHours + "h " + usbRemainderMins + "m");
                    if (level == 100)
                    {
                        if (status == BatteryManager.BATTERY_STATUS_FULL)
                        {
                            statusText.append("\n" + context.getString(R.string.batteryFull));
                        }
                        if (status == BatteryManager.BATTERY_STATUS_CHARGING)
                        {
                            // Worked example at level 100: 4 + 20 = 24 minutes, 0 hours and 24
                            // remaining, shown as 0h 24m. After this broadcast the counter drops
                            // to 19.
                            int totalMinutesFull = batteryRemaining + usbTrickleMinutes;

                            int totalHoursFull = totalMinutesFull / 60;
                            int totalRemainingMins = totalMinutesFull % 60;

                            // setText discards the estimate appended above before the trickle
                            // version is written, so the status shows one estimate, not two.
                            statusText.setText(strStatus);
                            statusText.append(" (" + strPlugged + ")");
                            statusText.append("\n" + context.getString(R.string.charging_left) + "\n" + totalHoursFull + "h " + totalRemainingMins + "m (Trickle Charge)");

                            // Shortens the next trickle estimate by a minute per charging
                            // broadcast at 100 percent, stopping at 3. Nothing raises it again for
                            // the life of this activity.
                            usbTrickleMinutes--;
                            if(usbTrickleMinutes < 3) usbTrickleMinutes = 3;
                        }
                    }

                }
                else if (acCharge)
                {
                    // Mirrors the USB branch but uses the 3-minutes-per-percent estimate and the
                    // AC trickle counter. Example at level 60: 44 × 3 = 132 minutes, shown as 2h
                    // 12m.
                    acChargeIcon.setVisibility(View.VISIBLE);
                    acChargeIcon.setImageResource(R.drawable.ac_green3);
                    wirelessChargeIcon.setVisibility(View.INVISIBLE);
                    usbChargeIcon.setVisibility(View.INVISIBLE);
                    batteryIcon.setVisibility(View.INVISIBLE);
                    strPlugged = "AC";
                    statusText.append(" (" + strPlugged + ")");
                    statusText.append("\n" + context.getString(R.string.charging_left) + "\n" + acHours + "h " + acRemainderMins + "m");
                    if (level == 100)
                    {
                        if (status == BatteryManager.BATTERY_STATUS_FULL)
                        {
                            statusText.append("\n" + context.getString(R.string.batteryFull));
                        }
                        if (status == BatteryManager.BATTERY_STATUS_CHARGING)
                        {
                            // Example: 4 + 10 = 14 minutes, shown as 0h 14m. The counter then
                            // steps down toward its floor of 2.
                            int totalMinutesFull = batteryRemaining + acTrickleMinutes;

                            int totalHoursFull = totalMinutesFull / 60;
                            int totalRemainingMins = totalMinutesFull % 60;

                            statusText.setText(strStatus);
                            statusText.append(" (" + strPlugged + ")");
                            statusText.append("\n" + context.getString(R.string.charging_left) + "\n" + totalHoursFull + "h " + totalRemainingMins + "m (Trickle Charge)");

                            acTrickleMinutes--;
                            if(acTrickleMinutes < 2) acTrickleMinutes = 2;
                        }
                    }
                }
                else if (wirelessCharge)
                {
                    // Wireless charging reuses the USB estimate and shares the USB trickle
                    // counter, so trickle broadcasts under either source lower the same value.
                    wirelessChargeIcon.setVisibility(View.VISIBLE);
                    wirelessChargeIcon.setImageResource(R.drawable.wireless_green3);
                    usbChargeIcon.setVisibility(View.INVISIBLE);
                    acChargeIcon.setVisibility(View.INVISIBLE);
                    batteryIcon.setVisibility(View.INVISIBLE);
                    strPlugged = "Wireless";
                    statusText.append(" (" + strPlugged + ")");
                    statusText.append("\n" + context.getString(R.string.charging_left) + "\n" + usbHours + "h " + usbRemainderMins + "m");
                    if (level == 100)
                    {
                        if (status == BatteryManager.BATTERY_STATUS_FULL)
                        {
                            statusText.append("\n" + context.getString(R.string.batteryFull));
                        }
                        if (status == BatteryManager.BATTERY_STATUS_CHARGING)
                        {
                            int totalMinutes = batteryRemaining + usbTrickleMinutes;

                            int totalHours = totalMinutes / 60;
                            int totalRemainingMins = totalMinutes % 60;

                            statusText.setText(strStatus);
                            statusText.append(" (" + strPlugged + ")");
                            statusText.append("\n" + context.getString(R.string.charging_left) + "\n" + totalHours + "h " + totalRemainingMins + "m (Trickle Charge)");

                            usbTrickleMinutes--;
                            if(usbTrickleMinutes < 3) usbTrickleMinutes = 3;
                        }
                    }
                }
            }
            else
            {
                // Unplugged or unknown plug state: only the plain battery icon is visible, and the
                // status text gets no source or estimate.
                batteryIcon.setVisibility(View.VISIBLE);
                batteryIcon.setImageResource(R.drawable.battery_green3);
                usbChargeIcon.setVisibility(View.INVISIBLE);
                acChargeIcon.setVisibility(View.INVISIBLE);
                wirelessChargeIcon.setVisibility(View.INVISIBLE);
            }

            // The temperature extra is in tenths of a degree Celsius. Example: 305 gives 30.5 °C,
            // and 30.5 × 9 / 5 + 32 = 86.9 °F, formatted to one decimal. A missing extra (-1)
            // shows -0.1 °C.
            final float temperatureC = temperature / 10f;
            final float temperatureF = (9 * temperatureC) / 5 + 32 ;
            final String fahrenheitText = String.format("%.1f", temperatureF);

            // Converts millivolts to volts with two decimals, e.g. 4200 gives 4.20. String.format
            // uses the default locale, so the decimal mark can be a comma.
            String voltageString = String.format("%.2f", voltage / 1000f);

            voltageText.setText(voltageString + " V");

            // Each broadcast redraws the text in Celsius and resets the mode, so the next tap
            // shows Fahrenheit. The listener is replaced on every broadcast and captures that
            // broadcast's values, so a tap always converts the latest reading.
            temperatureText.setText(temperatureC + " " + '\u00B0' + "C");
            fahrenheitMode = true;

            temperatureText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (fahrenheitMode)
                    {
                        temperatureText.setText(fahrenheitText + " " + '\u00B0' + "F");
                        fahrenheitMode = false;
                    }
                    else
                    {
                        temperatureText.setText(temperatureC + " " + '\u00B0' + "C");
                        fahrenheitMode = true;
                    }
                }
            });

            technologyText.setText(technology);

            try
            {
            // A new scan-label thread starts on every broadcast. It posts one label update per
            // step and sleeps 50 ms, so a full pass from 0 to 100 takes about 5 seconds. Because
            // the counter is a field that is never reset, threads started after it has passed 100
            // find the loop condition false and end at once.
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        while (scanProgressCounter <= 100)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    thinProgressBar.setProgress(scanProgressCounter);
                                    // Example: a counter of 45 is neither below 30 nor below 40
                                    // but is below 50, so the Sensors label shows. At 99 the
                                    // complete string appears. A value of 100 matches no band, so
                                    // that last label stays.
                                    if (scanProgressCounter < 30)
                                    {
                                        scanStatusText.setText("Running Apps");
                                    }
                                    else if (scanProgressCounter < 40)
                                    {
                                        scanStatusText.setText("Bluetooth");
                                    }
                                    else if (scanProgressCounter < 50)
                                    {
                                        scanStatusText.setText("Sensors");
                                    }
                                    else if (scanProgressCounter < 60)
                                    {
                                        scanStatusText.setText("WLan");
                                    }
                                    else if (scanProgressCounter < 70)
                                    {
                                        scanStatusText.setText("Malicious Apps");
                                    }
                                    else if (scanProgressCounter < 80)
                                    {
                                        scanStatusText.setText("Sreen");
                                    }
                                    else if (scanProgressCounter < 90)
                                    {
                                        scanStatusText.setText("Savings Options");
                                    }
                                    else if (scanProgressCounter < 100)
                                    {
                                        scanStatusText.setText(getString(R.string.complete));
                                    }
                                }
                            });
                            // Failures around the sleep, including an interrupt, are logged and
                            // the loop goes on, so this thread ends only when the counter passes
                            // 100. The catch clauses list subclasses before RuntimeException and
                            // Exception, which Java requires.
                            try
                            {
                                Thread.sleep(50);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            catch (IllegalStateException e)
                            {
                                e.printStackTrace();
                            }
                            catch (SecurityException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (IllegalArgumentException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (NullPointerException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (RuntimeException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (Exception e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            // The increment comes after the sleep, so the runnable posted for this
                            // step normally runs before the counter moves on.
                            scanProgressCounter++;
                        }
                    }
                    catch (IllegalStateException e)
                    {
                        e.printStackTrace();
                    }
                    catch (SecurityException e)
                    {
                        String msg = ""+e;
                        Log.e("exception",msg);
                    }
                    catch (IllegalArgumentException e)
                    {
                        String msg = ""+e;
                        Log.e("exception",msg);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        String msg = ""+e;
                        Log.e("exception",msg);
                    }
                    catch (NullPointerException e)
                    {
                        String msg = ""+e;
                        Log.e("exception",msg);
                    }
                    catch (RuntimeException e)
                    {
                        String msg = ""+e;
                        Log.e("exception",msg);
                    }
                    catch (Exception e)
                    {
                        String msg = ""+e;
                        Log.e("exception",msg);
                    }
                }
            });

            thread.start();
            }
            catch (IndexOutOfBoundsException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (NullPointerException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (IllegalStateException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (SecurityException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (RuntimeException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (Exception e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (Throwable e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
                e.printStackTrace();
            }

            try
            {
                // Stops the animation of an earlier broadcast, and starts from the new level where
                // the battery has dropped below the count.
                MainActivity.stopThread(levelThread);
                // Clamping lets a lower level restart the count from that level, while a higher
                // level continues upward from where the earlier run stopped. Example: a run that
                // reached 80 leaves the counter at 81. A new level of 79 clamps it to 79 and draws
                // one step, while a new level of 85 keeps 81 and animates 81 through 85.
                batteryProgressCounter = Math.min(batteryProgressCounter, level);
                levelThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Counts up to and including the level at 30 ms a step. From 0 to level 80
                        // that is 81 steps, about 2.4 seconds. The loop leaves the counter at
                        // level + 1, which the next broadcast's clamp relies on.
                        while (batteryProgressCounter <= level)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Reads the shared counter at the time the main thread runs
                                    // it, so the bar and the percent text always show the same
                                    // value.
                                    progressBar.setProgress(batteryProgressCounter);
                                    progressText.setText(batteryProgressCounter + "%");
                                }
                            });
                            try
                            {
                                Thread.sleep(30);
                            }
                            catch (IllegalStateException e)
                            {
                                e.printStackTrace();
                            }
                            catch (InterruptedException e)
                            {
                                return; // stopThread ended it: a newer broadcast takes over
                            }
                            catch (SecurityException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (IllegalArgumentException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (NullPointerException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (RuntimeException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (Exception e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            batteryProgressCounter++;
                        }
                    }
                });
                levelThread.start();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            catch (SecurityException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (IllegalArgumentException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (ActivityNotFoundException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (NullPointerException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (RuntimeException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (Exception e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }

            // Written on the main thread while the level thread's posts wait in the main queue.
            // Those posts run after onReceive returns and replace this text with the animated
            // count.
            progressText.setText(level + "%");

            // PowerProfile is an internal platform class, reached only through reflection. If
            // construction fails, the failure is printed and powerProfile stays null.
            Object powerProfile = null;

            try
            {
                // The constructor takes a Context, so the receiver's context is passed in.
                powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(context);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                // getAveragePower returns a boxed Double, used here as the capacity in mAh under
                // the key battery.capacity. currentCapacity is the current level's share of it.
                // Example: 3000 at level 50 gives 1500 mAh. With a null powerProfile, invoking
                // this instance method throws NullPointerException, which the catch below logs, so
                // the capacity and time texts keep their earlier values.
                final double batteryCapacity = (Double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower", String.class).invoke(powerProfile, "battery.capacity");
                final double currentCapacity = (level * batteryCapacity)/100;

                // A figure below 100 is not shown as a number; both capacity texts show the
                // batteryPower string instead.
                if(batteryCapacity < 100)
                {
                    capacityText.setText(getString(R.string.batteryPower));
                    currentCapacityText.setText(getString(R.string.batteryPower));
                }
                else
                {
                    capacityText.setText(String.format("%.0f", batteryCapacity) + " mAh");
                    currentCapacityText.setText(String.format("%.0f", currentCapacity) + " mAh");
                }

                // Picks the minutes of use per percent by capacity band: below 1800 gives 10, 1800
                // to below 2300 gives 15, 2300 to below 2800 gives 25, 2800 to below 3300 gives
                // 35, and 3300 and above gives 45. Example: 3000 mAh at level 50 gives 50 × 35 =
                // 1750 minutes, shown as 29h 10m.
                if(batteryCapacity < 1800)
                {
                    int totalMinutes = level * 10;
                    int batteryEstimateHours = totalMinutes / 60;
                    int batteryEstimateMins = totalMinutes % 60;

                    remainingTimeText.setText(batteryEstimateHours + "h " + batteryEstimateMins + "m");
                }
                else if(batteryCapacity > 1799 && batteryCapacity < 2300)
                {
                    int totalMinutes = level * 15;
                    int batteryEstimateHours = totalMinutes / 60;
                    int batteryEstimateMins = totalMinutes % 60;

                    remainingTimeText.setText(batteryEstimateHours + "h " + batteryEstimateMins + "m");
                }
                else if(batteryCapacity > 2299 && batteryCapacity < 2800 )
                {
                    int totalMinutes = level * 25;
                    int batteryEstimateHours = totalMinutes / 60;
                    int batteryEstimateMins = totalMinutes % 60;

                    remainingTimeText.setText(batteryEstimateHours + "h " + batteryEstimateMins + "m");
                }
                else if(batteryCapacity > 2799 && batteryCapacity < 3300)
                {
                    int totalMinutes = level * 35;
                    int batteryEstimateHours = totalMinutes / 60;
                    int batteryEstimateMins = totalMinutes % 60;

                    remainingTimeText.setText(batteryEstimateHours + "h " + batteryEstimateMins + "m");
                }
                else if(batteryCapacity > 3299)
                {
                    int totalMinutes = level * 45;
                    int batteryEstimateHours = totalMinutes / 60;
                    int batteryEstimateMins = totalMinutes % 60;

                    remainingTimeText.setText(batteryEstimateHours + "h " + batteryEstimateMins + "m");
                }
                else
                {
                    // Only a NaN capacity reaches this branch, since every other value passes one
                    // of the tests above. It uses 15 minutes per percent.
                    int totalMinutes = level * 15;
                    int batteryEstimateHours = totalMinutes / 60;
                    int batteryEstimateMins = totalMinutes % 60;

                    remainingTimeText.setText(batteryEstimateHours + "h " + batteryEstimateMins + "m");
                }
            }
            catch (NullPointerException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (IllegalStateException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (SecurityException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (RuntimeException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (Exception e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (Throwable e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
                e.printStackTrace();
             }
        }
            catch (NullPointerException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
        catch (IllegalStateException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (SecurityException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (RuntimeException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (Exception e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (Throwable e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
            e.printStackTrace();
        }
        }
    };

    /**
     * Every finish of this activity that goes through this override, including
     * startActivityAndFinish and the exit dialog, sets the slide-to-right transition just before
     * the real finish.
     */
    @Override
    public void finish()
    {
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
        super.finish();
    }

    /**
     * Asks the activity manager to stop background processes of every installed package not
     * flagged FLAG_SYSTEM, except this app's own. The single try wraps the whole loop, so the
     * first failure, such as a SecurityException when the kill-background-processes permission is
     * missing, ends the loop and is only logged.
     */
    public void killBackgroundApps()
    {
        try
        {
            PackageManager pm = getPackageManager();
            // Flags 0 asks for the plain application records; only the flags and package name are
            // read from each one.
            List<ApplicationInfo> packages = pm.getInstalledApplications(0);
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            String ownPackageName = getApplicationContext().getPackageName();
            for (ApplicationInfo applicationInfo : packages)
            {
                // Check if it is not a system package
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM)
                {
                    // and is not this application process itself
                    if (!applicationInfo.packageName.equals(ownPackageName))
                    {
                        // Finally, kill it
                        activityManager.killBackgroundProcesses(applicationInfo.packageName);
                    }
                }
            }
        }
            catch (NullPointerException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
        catch (IllegalStateException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (SecurityException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (RuntimeException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (Exception e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (Throwable e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
            e.printStackTrace();
        }

    }

    /**
     * Called once, at the end of onCreate. It starts a ticker thread, counts installed apps on the
     * calling main thread, and then starts one counting thread per total, so the three count
     * animations run side by side.
     */
    public void startProgressThreads()
    {
        try
        {
            // Posts an empty runnable every 20 ms while raising boostProgressCounter from 0 to
            // 256, which takes about 5 seconds. An interrupt is only printed, and the loop goes
            // on.
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    while (boostProgressCounter <= 255)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                            }
                        });
                        try
                        {
                            Thread.sleep(20);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IllegalStateException e)
                        {
                            String msg = ""+e;
                            Log.e("exception",msg);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            String msg = ""+e;
                            Log.e("exception",msg);
                        }
                        catch (SecurityException e)
                        {
                            String msg = ""+e;
                            Log.e("exception",msg);
                        }
                        catch (NullPointerException e)
                        {
                            String msg = ""+e;
                            Log.e("exception",msg);
                        }
                        catch (Exception e)
                        {
                            String msg = ""+e;
                            Log.e("exception",msg);
                        }
                        boostProgressCounter++;
                    }
                }
            });
            thread.start();
        }
        catch (IllegalStateException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (SecurityException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (IllegalArgumentException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (ActivityNotFoundException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (NullPointerException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (RuntimeException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (Exception e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }

        try
        {
            final PackageManager packageManager =  getPackageManager();

            // GET_META_DATA adds each app's meta-data to the records, but the count reads only
            // processName. Each app is classed by isSystemPackage on its process name, so a
            // process name that is not also a package name raises NameNotFoundException inside it
            // and the app counts as a user app.
            List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            int allApps = 0, systemApps = 0, userApps = 0;

            for (final ApplicationInfo applicationInfo : applicationInfos)
            {
                if (isSystemPackage(applicationInfo.processName)) //SystemApp
                {
                    systemApps++;
                }
                else //UserApp
                {
                    userApps++;
                }
                // Every app lands in exactly one of the two groups, so allApps always equals
                // systemApps + userApps.
                allApps++;
            }

            try
            {
                // Copied into a final local so the anonymous thread can read the total, which Java
                // requires for captured locals.
                final int value = allApps;

                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Counts from the field's current value up to and including the total at
                        // 10 ms a step. With 120 apps, starting from zero, that is 121 steps,
                        // about 1.2 seconds. The posted text reads the field when it runs, not
                        // when it was posted.
                        while (allAppsCounter <= value)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    allAppsText.setText(getString(R.string.totalApps)+ allAppsCounter);
                                }
                            });
                            try
                            {
                                Thread.sleep(10);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            catch (IllegalStateException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (SecurityException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (NullPointerException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (Exception e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            allAppsCounter++;
                        }
                    }
                });

                // Started from the main thread while the thread-start try blocks catch only
                // failures of creating or starting the thread, not failures inside its loop.
                thread.start();
            }
            catch (IllegalStateException e)
            {
                String msg = ""+e;
                Log.e("exception", msg);
            }
            catch (SecurityException e)
            {
                String msg = ""+e;
                Log.e("exception", msg);
            }
            catch (IllegalArgumentException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (ActivityNotFoundException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (NullPointerException e)
            {
                String msg = ""+e;
                Log.e("exception", msg);
            }
            catch (RuntimeException e)
            {
                String msg = ""+e;
                Log.e("exception", msg);
            }
            catch (Exception e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }

            try
            {
                final int value = systemApps;

                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Same pattern for system apps, but at 20 ms a step, so this count
                        // advances at half the speed of the total.
                        while (systemAppsCounter <= value)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    systemAppsText.setText(getString(R.string.systemApps)+ systemAppsCounter);
                                }
                            });
                            try
                            {
                                Thread.sleep(20);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            catch (IllegalStateException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (SecurityException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (NullPointerException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (Exception e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            systemAppsCounter++;
                        }
                    }
                });
                thread.start();
            }
            catch (IllegalStateException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (SecurityException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (IllegalArgumentException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (ActivityNotFoundException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (NullPointerException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (RuntimeException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (Exception e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }

            try
            {
                final int value = userApps;
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // User-app count, also at 20 ms a step. Since it starts together with the
                        // system count, the two reach their totals in proportion to their sizes.
                        while (userAppsCounter <= value)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    userAppsText.setText(getString(R.string.userApps)+ userAppsCounter);
                                }
                            });
                            try
                            {
                                Thread.sleep(20);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            catch (IllegalStateException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (SecurityException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (NullPointerException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (Exception e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            userAppsCounter++;
                        }
                    }
                });
                thread.start();
            }
            catch (IllegalStateException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (SecurityException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (IllegalArgumentException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (ActivityNotFoundException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (NullPointerException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (RuntimeException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (Exception e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
        }
        catch (NullPointerException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (IllegalStateException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (SecurityException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (RuntimeException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (Exception e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (Throwable e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
            e.printStackTrace();
        }
    }

    /**
     * Creates a new interstitial on each call, requests an ad, and shows it when onAdLoaded fires.
     * The request is asynchronous, so this method returns before the ad is loaded.
     */
    public void loadAd()
    {
        try
        {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id_bb_cleaner_window_locale));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            // The listener forwards the load event to showAd, which checks isLoaded again before
            // showing.
            interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    showAd();
                }
            });
        }
        catch (NullPointerException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (IllegalStateException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (SecurityException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (RuntimeException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (Exception e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (Throwable e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
            e.printStackTrace();
        }
    }

    public void showAd()
    {
        try
        {
            // isLoaded guards show(). If loadAd has never run, interstitialAd is null and the
            // resulting NullPointerException is logged.
            if (interstitialAd.isLoaded())
            {
                interstitialAd.show();
            }
        }
        catch (NullPointerException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (IllegalStateException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (SecurityException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (RuntimeException e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (Exception e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (Throwable e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back returns to the main activity rather than to the previous screen in the task,
        // closing this one with the slide-out transition.
        startActivityAndFinish(MainActivity.class);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout, action bar and banner setup share one try, so a failure there is logged and
        // skips the rest of that block, including the banner request. The view lookups below still
        // run.
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_battery);
            // Show the Up button in the action bar.
            ActionBar actionBar = getSupportActionBar();
            // getSupportActionBar returns the bar from the activity theme; a theme without one
            // gives a NullPointerException, which the catch below logs.
            actionBar.setHomeAsUpIndicator(R.drawable.back_w);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getString(R.string.title_activity_battery));

            // Look up the AdView as a resource and load a request.
            AdView adView = (AdView) this.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        catch (OutOfMemoryError e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (NullPointerException e)
        {
            String msg = ""+e;
            Log.e("exception", msg);
        }
        catch (IllegalStateException e)
        {
            String msg = ""+e;
            Log.e("exception", msg);
        }
        catch (SecurityException e)
        {
            String msg = ""+e;
            Log.e("exception", msg);
        }
        catch (RuntimeException e)
        {
            String msg = ""+e;
            Log.e("exception", msg);
        }
        catch (Exception e)
        {
            String msg = ""+e;
            Log.e("exception",msg);
        }
        catch (Throwable e)
        {
            String msg = ""+e;
            Log.e("exception", msg);
            e.printStackTrace();
        }

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Views are bound before the receiver is registered because the first broadcast writes to
        // them right away.
        progressText = (TextView) findViewById(R.id.txtProgress);
        remainingTimeText = (TextView) findViewById(R.id.txtRemainingVal);
        scanStatusText = (TextView) findViewById(R.id.txtScanningVal);
        allAppsText = (TextView) findViewById(R.id.txtAllAppRunning);
        systemAppsText = (TextView) findViewById(R.id.txtSystemApp);
        userAppsText = (TextView) findViewById(R.id.txtUserApp);
        healthText = (TextView) findViewById(R.id.textHealth);
        statusText = (TextView) findViewById(R.id.textStatus);
        temperatureText = (TextView) findViewById(R.id.textTemperature);
        voltageText = (TextView) findViewById(R.id.textVoltage);
        technologyText = (TextView) findViewById(R.id.textTechnology);
        capacityText = (TextView) findViewById(R.id.textCapacity);
        currentCapacityText = (TextView) findViewById(R.id.textCurrentCapacity);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        thinProgressBar = (ProgressBar) findViewById(R.id.progressBarThin);
        usbChargeIcon = (ImageView) findViewById(R.id.imgUsbCharge);
        acChargeIcon = (ImageView) findViewById(R.id.imgAcCharge);
        wirelessChargeIcon = (ImageView) findViewById(R.id.imgWirelessCharge);
        batteryIcon = (ImageView) findViewById(R.id.imgBattery);
        boostButton = (Button) findViewById(R.id.btnBoost);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once and onReceive fills the screen without waiting for a change.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver,ifilter);

        // ObjectAnimator exists from API 11 on. Newer devices grow the remaining-time text to
        // twice its size over 4 seconds, and older ones just get a larger fixed text size.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            scaleXAnimator = ObjectAnimator.ofFloat(remainingTimeText,"scaleX",2.0f);
            scaleYAnimator = ObjectAnimator.ofFloat(remainingTimeText,"scaleY",2.0f);
            scaleXAnimator.setDuration(4000);
            scaleYAnimator.setDuration(4000);
            scaleXAnimator.start();
            scaleYAnimator.start();
        }
        else
        {
            remainingTimeText.setTextSize(25);
        }

        // Each click vibrates for 50 ms. The first click boosts at once; later clicks boost only
        // when at least 60 whole seconds have passed since the last accepted boost, and otherwise
        // show an alert.
        boostButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vibrator.vibrate(50);
                try
                {
                    if (firstBoost)
                    {
                        killBackgroundApps();
                        // Stamps both times so the next click's cooldown check has a base to
                        // measure from.
                        lastBoostTime = new Date(System.currentTimeMillis());
                        previousClickTime = new Date(System.currentTimeMillis());

                        // Indeterminate wait dialog. The delayed runnable below dismisses it after
                        // popUpDelayMillis (2000 ms) and then opens the pop-up activity.
                        progressDialog = ProgressDialog.show(BatteryActivity.this, "", getString(R.string.waitOptomize), true);

                        try
                        {
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    progressDialog.dismiss();

                                    // ActivityOptions.makeCustomAnimation and startActivity with
                                    // an options bundle need API 16, hence the check against API
                                    // 15. Older devices start the pop-up without the slide
                                    // animation.
                                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                                    {
                                        try
                                        {
                                            Intent intent = new Intent(BatteryActivity.this,PopUpAssociation.class);
                                            Bundle bundle = ActivityOptions.makeCustomAnimation(BatteryActivity.this,R.anim.slide_in_left,R.anim.slide_out_left).toBundle();
                                            startActivity(intent,bundle);
                                        }
                                        catch (Exception e)
                                        {
                                            String msg = "" + e;
                                            Log.e("exception", msg);
                                        }
                                    }
                                    else
                                    {
                                        startActivity(new Intent(BatteryActivity.this, PopUpAssociation.class));
                                    }

                                }
                            }, popUpDelayMillis);

                            // Cleared only after the delayed post is queued, so a failure before
                            // that point keeps the next click on the first-boost path.
                            firstBoost = false;
                        }
                        catch (IndexOutOfBoundsException e)
                        {
                            String msg = ""+e;
                            Log.e("exception",msg);
                        }
                        catch (NullPointerException e)
                        {
                            String msg = ""+e;
                            Log.e("exception",msg);
                        }
                        catch (IllegalStateException e)
                        {
                            String msg = ""+e;
                            Log.e("exception",msg);
                        }
                        catch (SecurityException e)
                        {
                            String msg = ""+e;
                            Log.e("exception",msg);
                        }
                        catch (RuntimeException e)
                        {
                            String msg = ""+e;
                            Log.e("exception",msg);
                        }
                        catch (Exception e)
                        {
                            String msg = ""+e;
                            Log.e("exception",msg);
                        }
                        catch (Throwable e)
                        {
                            String msg = ""+e;
                            Log.e("exception",msg);
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // Worked trace. An accepted boost leaves previousClickTime at its click
                        // time. Boost at 0 s. A click at 30 s copies 0 into lastBoostTime,
                        // measures 30 s, shows the alert and clears canBoostAgain. A click at 50 s
                        // keeps lastBoostTime at 0 and is refused again. A click at 70 s measures
                        // 70 s and boosts. A click at 100 s copies 70 and is refused.
                        if(canBoostAgain)
                        {
                            lastBoostTime = previousClickTime;
                        }
                        previousClickTime = new Date(System.currentTimeMillis());
                        Date currentTime = new Date(System.currentTimeMillis());
                        long cooldownTime = currentTime.getTime() - lastBoostTime.getTime();
                        // Integer division truncates to whole seconds: 59.9 s gives 59 and is
                        // refused, while 60 s is accepted.
                        long cooldownSeconds = cooldownTime/1000;
                        Log.i("Difference: ",cooldownTime+" "+lastBoostTime+" "+currentTime+" "+cooldownSeconds);
                        if(cooldownSeconds <= 59)
                        {
                            new AlertDialog.Builder(BatteryActivity.this)
                                    .setIcon(R.drawable.exclamation_4)
                                    .setTitle(getString(R.string.alert))
                                    .setMessage(getString(R.string.alertOptimize))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.cancel();
                                        }
                                    }).show();
                            // Keeps lastBoostTime on the last accepted boost, so refused clicks do
                            // not push the wait further out.
                            canBoostAgain = false;
                        }
                        else
                        {
                            // An accepted repeat boost runs the same steps as the first one: stop
                            // background apps, show the wait dialog, and open the pop-up after the
                            // delay.
                            killBackgroundApps();
                            progressDialog = ProgressDialog.show(BatteryActivity.this, "", getString(R.string.waitOptomize), true);

                            try
                            {
                                handler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        progressDialog.dismiss();

                                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                                        {
                                            try
                                            {
                                                Intent intent = new Intent(BatteryActivity.this,PopUpAssociation.class);
                                                Bundle bundle = ActivityOptions.makeCustomAnimation(BatteryActivity.this,R.anim.slide_in_left,R.anim.slide_out_left).toBundle();
                                                startActivity(intent,bundle);
                                            }
                                            catch (Exception e)
                                            {
                                                String msg = "" + e;
                                                Log.e("exception", msg);
                                            }
                                        }
                                        else
                                        {
                                            startActivity(new Intent(BatteryActivity.this, PopUpAssociation.class));
                                        }

                                    }
                                }, popUpDelayMillis);

                                // Set after the delayed post is queued, so the next click copies
                                // this click's time as its base.
                                canBoostAgain = true;
                            }
                            catch (IndexOutOfBoundsException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (NullPointerException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (IllegalStateException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (SecurityException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (RuntimeException e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (Exception e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                            }
                            catch (Throwable e)
                            {
                                String msg = ""+e;
                                Log.e("exception",msg);
                                e.printStackTrace();
                            }
                        }
                    }
                }
                catch (IndexOutOfBoundsException e)
                {
                    String msg = ""+e;
                    Log.e("exception",msg);
                }
                catch (NullPointerException e)
                {
                    String msg = ""+e;
                    Log.e("exception",msg);
                }
                catch (IllegalStateException e)
                {
                    String msg = ""+e;
                    Log.e("exception",msg);
                }
                catch (SecurityException e)
                {
                    String msg = ""+e;
                    Log.e("exception",msg);
                }
                catch (RuntimeException e)
                {
                    String msg = ""+e;
                    Log.e("exception",msg);
                }
                catch (Exception e)
                {
                    String msg = ""+e;
                    Log.e("exception",msg);
                }
                catch (Throwable e)
                {
                    String msg = ""+e;
                    Log.e("exception",msg);
                    e.printStackTrace();
                }
            }
        });

        // Started last, after the button wiring, once per creation. The count fields are not
        // reset, so the animations start from zero only on a fresh activity instance.
        startProgressThreads();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Reuses the main screen's menu and sets the icons of the report, rate and two sharing
        // items in code.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem reportIt = menu.findItem(R.id.action_report);
        reportIt.setIcon(R.drawable.report_5);
        MenuItem rateApp = menu.findItem(R.id.action_rateapp);
        rateApp.setIcon(R.drawable.star_3);
        MenuItem whatsApp = menu.findItem(R.id.action_whatsapp);
        whatsApp.setIcon(R.drawable.ws);
        MenuItem fbApp = menu.findItem(R.id.action_fb);
        fbApp.setIcon(R.drawable.fo_logo);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        // Pairs with the registerReceiver call in onCreate, so no more broadcasts reach the views
        // of a destroyed screen.
        unregisterReceiver(batteryReceiver);
        batteryReceiver = null;
        // Drops the boost's pending step and closes its wait dialog with the screen.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each handled item vibrates for 50 ms and returns true. Navigation items start the target
        // activity and finish this one, while the rating and sharing items hand off to AppLinks
        // and keep this screen open.
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            vibrator.vibrate(50);
            startActivityAndFinish(MainActivity.class);
            super.finish();
            return true;
        }
        else if (id == R.id.action_report)
        {
            vibrator.vibrate(50);
            // The animated start needs API 16. If it throws, the error is logged and the item
            // still counts as handled, which leaves this screen open.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                try
                {
                    Intent intent = new Intent(this,ReportActivity.class);
                    Bundle bundle = ActivityOptions.makeCustomAnimation(this,R.anim.slide_in_left,R.anim.slide_out_left).toBundle();
                    startActivity(intent,bundle);
                    // super.finish bypasses the overridden finish, so this exit uses the launch
                    // bundle's animation without the slide-out-right override.
                    super.finish();
                    return true;
                }
                catch (Exception e)
                {
                    String msg = ""+e;
                    Log.e("exception",msg);
                    return true;
                }
            }
            else
            {
                Intent intent = new Intent(this,ReportActivity.class);
                startActivity(intent);
                super.finish();
                return true;
            }
        }
        else if (id == R.id.action_rateapp)
        {
            vibrator.vibrate(50);
            AppLinks.rateApp(BatteryActivity.this);
            return true;
        }
        else if (id == R.id.action_whatsapp)
        {
            vibrator.vibrate(50);
            AppLinks.shareOnWhatsApp(BatteryActivity.this);
            return true;
        }
        else if (id == R.id.action_fb)
        {
            vibrator.vibrate(50);
            AppLinks.shareOnFacebook(BatteryActivity.this);
            return true;
        }
        else if (id == R.id.menu_language)
        {
            // Requests an interstitial before switching to the language screen. The listener shows
            // the ad whenever loading completes, independent of the navigation below.
            try
            {
                vibrator.vibrate(50);
                loadAd();
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                {
                    try
                    {
                        Intent intent = new Intent(this,LocaleActivity.class);
                        Bundle bundle = ActivityOptions.makeCustomAnimation(this,R.anim.slide_in_left,R.anim.slide_out_left).toBundle();
                        startActivity(intent,bundle);
                        super.finish();
                        return true;
                    }
                    catch (Exception e)
                    {
                        String msg = ""+e;
                        Log.e("exception",msg);
                    }
                }
                else
                {
                    try
                    {
                        Intent languageIntent = new Intent(this, LocaleActivity.class);
                        startActivity(languageIntent);
                        super.finish();
                        return true;
                    }
                    catch (NullPointerException e)
                    {
                        String msg = ""+e;
                        Log.e("exception",msg);
                    }
                    catch (IllegalStateException e)
                    {
                        String msg = ""+e;
                        Log.e("exception",msg);
                    }
                    catch (SecurityException e)
                    {
                        String msg = ""+e;
                        Log.e("exception",msg);
                    }
                    catch (RuntimeException e)
                    {
                        String msg = ""+e;
                        Log.e("exception",msg);
                    }
                    catch (Exception e)
                    {
                        String msg = ""+e;
                        Log.e("exception",msg);
                    }
                    catch (Throwable e)
                    {
                        String msg = ""+e;
                        Log.e("exception",msg);
                        e.printStackTrace();
                    }
                }
            }
            catch (NullPointerException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (IllegalStateException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (SecurityException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (RuntimeException e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (Exception e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
            }
            catch (Throwable e)
            {
                String msg = ""+e;
                Log.e("exception",msg);
                e.printStackTrace();
            }
            // Reached when the language screen could not be started; the item is still reported as
            // handled.
            return true;
        }
        else if (id == R.id.menu_exit)
        {
            vibrator.vibrate(50);
            // Both buttons share exitClickListener, which tells them apart by the which argument.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.exitSure))
                    .setPositiveButton(getString(R.string.btnOk), exitClickListener)
                    .setNegativeButton(getString(R.string.btnCancel), exitClickListener)
                    .show();
            return true;
        }
        else if (id == R.id.menu_about)
        {
            vibrator.vibrate(50);
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                try
                {
                    Intent intent = new Intent(this,AboutActivity.class);
                    Bundle bundle = ActivityOptions.makeCustomAnimation(this,R.anim.slide_in_left,R.anim.slide_out_left).toBundle();
                    // Like the report item, this finishes through super.finish, so only the launch
                    // bundle's animation applies.
                    startActivity(intent,bundle);
                    super.finish();
                    return true;
                }
                catch (Exception e)
                {
                    String msg = ""+e;
                    Log.e("exception",msg);
                    return true;
                }
            }
            else
            {
                // startActivityAndFinish already finishes this activity through the override with
                // its slide-out transition.
                startActivityAndFinish(AboutActivity.class);
                super.finish();
                return true;
            }
        }
        else if (id == R.id.menu_pro)
        {
            vibrator.vibrate(50);
            // Opens the pro version through AppLinks without leaving this screen.
            AppLinks.openProVersion(BatteryActivity.this);
            return true;
        }
        else if (id == R.id.menu_report)
        {
            vibrator.vibrate(50);
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                try
                {
                    Intent intent = new Intent(this,ReportActivity.class);
                    Bundle bundle = ActivityOptions.makeCustomAnimation(this,R.anim.slide_in_left,R.anim.slide_out_left).toBundle();
                    startActivity(intent,bundle);
                    super.finish();
                    return true;
                }
                catch (Exception e)
                {
                    String msg = ""+e;
                    Log.e("exception",msg);
                    return true;
                }
            }
            else
            {
                Intent intent = new Intent(this,ReportActivity.class);
                startActivity(intent);
                super.finish();
                return true;
            }
        }
        // Ids not matched above go to the default handling, which returns false for ids it does
        // not handle.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Positive shows a thanks toast and closes only this activity; other activities in the task
     * stay. Negative just closes the dialog. No neutral button is set, so no other case arises.
     */
    DialogInterface.OnClickListener exitClickListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    Toast.makeText(BatteryActivity.this,getString(R.string.thanksExit),Toast.LENGTH_SHORT).show();
                    BatteryActivity.this.finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }
        }
    };
}
