package com.jaldenia.ramcleaner;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.Vibrator;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldenia.ramcleaner.service.BatteryService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Views of the main layout, looked up once in onCreate. The exception is boostCountText, which
     * is rebound to the count view of each new boost dialog, so the boost thread's posted updates
     * write into the dialog built last.
     */
    private TextView percentIntText, internalValueText, ramValueText, percentRamText, usedIntText, usedRamText, boostCountText,
            batteryCapacityText, standbyText, phoneCallText, mobileDataText, wifiText, moviesText, musicText;
    private ImageView scanImage;

    private LinearLayout batteryLayout, boostLayout, appLayout;

    /**
     * Free RAM in whole MB from the latest updateRamInfo run on API 16+. showBoostDialog subtracts
     * it from a fresh reading to get the freed amount. It stays 0 until the first refresh, which
     * comes one second after onCreate, so a boost before then counts all free memory as freed.
     */
    long lastAvailableMb;
    /**
     * Obtained in onCreate; nearly every click handler vibrates it for 50 ms as touch feedback, so
     * a null here would make those handlers throw.
     */
    Vibrator vibrator;
    /**
     * Both bars are looked up again on every update call instead of once in onCreate, so the
     * fields are only set after the first storage or RAM update.
     */
    private ProgressBar internalBar, ramBar = null;
    /**
     * Buttons of the boost dialog currently being built; rebound on each new dialog before their
     * listeners are attached.
     */
    private Button rateButton, laterButton, noAdsButton;
    /**
     * Created and registered for ACTION_BATTERY_CHANGED in onCreate, then unregistered and cleared
     * in onDestroy.
     */
    private BatteryReceiver batteryReceiver;
    /**
     * Current step of the storage bar animation. It starts at 0 and is never reset, so the single
     * animation started from onCreate counts from 0 up to the used percentage.
     */
    private int internalProgress = 0;
    /**
     * Value the boost dialog's counter shows; both dialog methods reset it to 0 before starting
     * their count thread.
     */
    private int boostCounter = 0;
    /**
     * The latest boost count and RAM bar animation threads; stopThread ends one before the next
     * starts, so only one thread at a time moves boostCounter or ramProgress.
     */
    private Thread boostThread, ramThread;
    /**
     * Free RAM in whole MB from the latest updateRamInfoLegacy run. showBoostDialogLegacy
     * subtracts it from a fresh reading, as the pre-API-16 counterpart of lastAvailableMb.
     */
    int availableMb;
    /**
     * Step the RAM bar animation has reached. Unlike internalProgress it carries over from one
     * refresh to the next, so each new animation starts where the previous one stopped.
     */
    private int ramProgress = 0;
    /**
     * Both handlers are created while the activity is constructed on the main thread, so they post
     * to the UI looper. uiHandler carries view updates from the animation threads, because views
     * may only be changed on that thread.
     */
    final Handler uiHandler = new Handler();
    /**
     * Holds only the repeating RAM refresh. Because it is separate from uiHandler, onDestroy's
     * removeCallbacksAndMessages(null) on it leaves the view updates queued on uiHandler alone.
     */
    final Handler refreshHandler = new Handler();

    // Animation
    Animation fabOpenAnim, fabCloseAnim, rotateClockwiseAnim, rotateAnticlockwiseAnim, fadeInAnim, fadeOutAnim;
    // Floating Action Button objects
    FloatingActionButton shareFab, crossFab, facebookFab, whatsappFab;
    /**
     * True while the Facebook and WhatsApp buttons are shown. The share and cross toggles, both
     * share buttons and onBackPressed all read it, and each closes the menu with the same set of
     * animations.
     */
    Boolean fabMenuOpen = false;
    /**
     * Filled from the MemTotal line of /proc/meminfo by the two legacy methods;
     * updateRamInfoLegacy uses it as the total for its percentage and its total-MB text.
     */
    int totalRamKb; // Total RAM in KB.

    /**
     * Time of the back press that last showed the exit hint. At 0 the first press always counts as
     * more than 4000 ms after the last hint.
     */
    private long lastBackPressTime = 0;

    // AdMob interstitial ad
    InterstitialAd interstitialAd;

    // Handles the buttons of the exit confirmation dialog.
    DialogInterface.OnClickListener exitDialogListener = new
            DialogInterface.OnClickListener() {
                // Shared by both buttons of the exit dialog built in onOptionsItemSelected; the id
                // tells them apart. Positive thanks the user and finishes the activity, negative
                // only closes the dialog, and any other id does nothing.
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        switch (id) {
                            case DialogInterface.BUTTON_POSITIVE:
                                vibrator.vibrate(50);
                                Toast.makeText(MainActivity.this, getString(R.string.thanksExit), Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                vibrator.vibrate(50);
                                dialog.cancel();
                                break;
                            default:
                                break;
                        }
                    } catch (SecurityException | NullPointerException e) {
                        Log.e("exception", e + "");
                    } catch (Exception e) {
                        Log.e("exception", e + "");
                    }
                }
            };

    /**
     * Picks the largest unit the byte count reaches, scanning from TB down, and formats it with
     * one decimal. 1536 first reaches 1024 and gives 1.5 KB, 1073741824 gives 1.0 GB, and 500
     * falls through to the divider 1 and gives 500.0 B. A size below 1 throws
     * IllegalArgumentException, which updateInternalStorage's catch logs.
     */
    public static String formatSize(long size) {
        long K = 1024;
        long M = K * K;
        long G = M * K;
        long T = G * K;

        // Dividers and units are kept in matching order, largest first, so the first match wins.
        // The last divider is 1, so any size of 1 or more finds a match and result is never left
        // null.
        long[] dividers = new long[]{T, G, M, K, 1};
        String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        if (size < 1)
            throw new IllegalArgumentException("Invalid file size: " + size);
        String result = null;
        for (int i = 0; i < dividers.length; i++) {
            long divider = dividers[i];
            if (size >= divider) {
                result = formatUnit(size, divider, units[i]);
                break;
            }
        }
        return result;
    }

    private static String formatUnit(long size, long divider, String unitName) {
        // Divides as double to keep the fraction, using the size as is for the divider 1.
        // String.format uses the default locale, so the decimal separator follows the device
        // language.
        double result = divider > 1 ? (double) size / divider : size;
        return String.format("%.1f %s", result, unitName);
    }

    /**
     * Interrupts an animation thread, if any, and waits for it to end. Its loop returns when its
     * sleep is interrupted.
     */
    static void stopThread(Thread thread) {
        if (thread != null) {
            // If the interrupt arrives between sleeps, the interrupt flag stays set and the
            // thread's next Thread.sleep throws at once, so its loop still returns. join blocks
            // the calling thread, here the UI thread, until that happens.
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Log.e("exception", e + "");
            }
        }
    }

    /**
     * Starts the given screen without a transition and finishes this one, so Back from the new
     * screen does not return here. The click handlers use it on devices below API 16, where
     * ActivityOptions is not used.
     */
    private void launchActivity(Class activityClass) {
        Intent intent = new Intent();
        intent.setClass(this, activityClass);
        startActivity(intent);
        finish();
    }

    /**
     * Getters for views of the main layout; they return null until onCreate has looked the views
     * up.
     */
    public TextView getMoviesText() {
        return moviesText;
    }

    public TextView getMusicText() {
        return musicText;
    }

    /**
     * Asks the system to kill background processes of every installed package that lacks
     * FLAG_SYSTEM, except this app's own, then shows the boost result. killBackgroundProcesses
     * needs the KILL_BACKGROUND_PROCESSES permission; a SecurityException is logged and skips the
     * dialog.
     */
    public void killBackgroundApps() {
        try {
            PackageManager packageManager = getPackageManager();
            // Flag 0 asks for the basic ApplicationInfo of each package, which is all the loop
            // needs: flags and packageName.
            List<ApplicationInfo> applications = packageManager.getInstalledApplications(0);
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            String packageName = getApplicationContext().getPackageName();
            for (ApplicationInfo applicationInfo : applications) {
                // The mask test is true only when FLAG_SYSTEM is set, so system apps are skipped.
                // The package name check keeps this app out of its own kill list.
                if (!((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) && !(applicationInfo.packageName.equals(packageName))) {
                    activityManager.killBackgroundProcesses(applicationInfo.packageName);
                }
            }
            // Called straight after the kill requests, so the dialog compares free memory now with
            // the value stored by the last once-per-second refresh.
            showBoostDialog();
        } catch (NullPointerException | IllegalStateException | SecurityException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        } catch (Throwable e) {
            Log.e("exception", e + "");
            e.printStackTrace();
        }
    }

    /**
     * On API 16+ it measures freed RAM as current free MB minus lastAvailableMb. With no gain it
     * shows a plain alert. Otherwise it shows the boosted_ram dialog, whose counter thread
     * animates up to the freed amount and whose three buttons rate the app, load an ad, or open
     * the paid version. Below API 16 showBoostDialogLegacy does the same work.
     */
    public void showBoostDialog() {
        // Stops an earlier dialog's count, then resets before the animation thread starts so each
        // dialog counts up from 0.
        stopThread(boostThread);
        boostCounter = 0;
        try {
            final MemoryInfo mi = new MemoryInfo();
            final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                activityManager.getMemoryInfo(mi);
                // 1048576 is 1024 * 1024, so this turns bytes into whole MB by truncation,
                // matching how lastAvailableMb was computed.
                final long freeMemory = mi.availMem / 1048576L;
                final long freedMb = freeMemory - lastAvailableMb;
                // Zero or less means no gain since the last refresh. For example 900 MB free now
                // against 920 stored gives -20, and the plain alert is shown instead of the
                // counter dialog.
                if (freedMb <= 0) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setIcon(R.drawable.right)
                            .setTitle(getString(R.string.alert))
                            .setMessage(getString(R.string.msg_boost))
                            .setPositiveButton(getString(R.string.btnOk), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Canceling the dialog.
                                    dialog.cancel();
                                }
                            }).show();
                } else {
                    final Dialog dialog = new Dialog(MainActivity.this);
                    // A window feature must be requested before setContentView adds content, or
                    // the Dialog throws, so this order is required.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.boosted_ram);
                    // A transparent window background lets the layout draw its own shape without
                    // the default dialog frame behind it.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    boostCountText = (TextView) dialog.findViewById(R.id.textBoostedRam);
                    rateButton = (Button) dialog.findViewById(R.id.btnrate5);
                    laterButton = (Button) dialog.findViewById(R.id.btnlater);
                    noAdsButton = (Button) dialog.findViewById(R.id.btnnoads);

                    try {
                        boostThread = new Thread(new Runnable() {
                            public void run() {
                                // Counts boostCounter from 0 up to freedMb inclusive, one step
                                // every 30 ms. With 150 MB freed that is 151 values and about 4.5
                                // s. Each posted Runnable reads boostCounter when it runs on the
                                // UI thread, so the text shows the count at that moment, not at
                                // posting time.
                                while (boostCounter <= freedMb) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            boostCountText.setText(String.valueOf(boostCounter));
                                        }
                                    });
                                    try {
                                        Thread.sleep(30);
                                    } catch (InterruptedException e) {
                                        return; // stopThread ended it: a newer animation takes over
                                    }
                                    boostCounter++;
                                }
                            }
                        });
                        boostThread.start();
                    } catch (IndexOutOfBoundsException | NullPointerException | IllegalStateException | SecurityException e) {
                        Log.e("exception", e + "");
                    } catch (Exception e) {
                        Log.e("exception", e + "");
                    } catch (Throwable e) {
                        Log.e("exception", e + "");
                        e.printStackTrace();
                    }

                    rateButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            vibrator.vibrate(50);
                            AppLinks.rateApp(MainActivity.this);
                            dialog.dismiss();
                        }
                    });

                    // Requests an interstitial that shows itself once loaded, then closes the
                    // dialog without waiting for the ad. Errors are logged so a failed ad request
                    // does not crash the click.
                    laterButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                vibrator.vibrate(50);
                                loadBoostAd();
                                dialog.dismiss();
                            } catch (NullPointerException | IllegalStateException | SecurityException e) {
                                Log.e("exception", e + "");
                            } catch (Exception e) {
                                Log.e("exception", e + "");
                            } catch (Throwable e) {
                                Log.e("exception", e + "");
                                e.printStackTrace();
                            }
                        }
                    });

                    // Opens the paid version through AppLinks and closes the dialog; the count
                    // thread is left to finish on its own.
                    noAdsButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            vibrator.vibrate(50);
                            AppLinks.openProVersion(MainActivity.this);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            } else {
                // Devices below API 16 use the legacy method, which compares against the
                // availableMb baseline that updateRamInfoLegacy stores.
                showBoostDialogLegacy();
            }
        } catch (NullPointerException | IllegalStateException | SecurityException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        } catch (Throwable e) {
            Log.e("exception", e + "");
            e.printStackTrace();
        }
    }

    // Legacy versions.
    public void showBoostDialogLegacy() {
        stopThread(boostThread);
        boostCounter = 0;
        try {
            final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            final MemoryInfo mi = new MemoryInfo();
            activityManager.getMemoryInfo(mi);
            // Truncated to whole MB the same way as availableMb, so the subtraction below compares
            // like with like.
            final int availableMegs = (int) (mi.availMem / 1048576L);
            // Getting total RAM in KB using /proc/meminfo approach.
            File file = new File("/proc/meminfo");
            if (file.exists()) {
                try {
                    BufferedReader reader = new BufferedReader(
                            new FileReader("/proc/meminfo"));

                    String row;
                    while ((row = reader.readLine()) != null) {
                        if (row.contains("MemTotal")) {
                            // A line such as "MemTotal:        2048000 kB" is cut at " kB", the
                            // part after the colon is kept and all whitespace removed, leaving
                            // 2048000. A remainder that is not a number throws
                            // NumberFormatException, which the outer catch logs.
                            String part = row.split(" kB")[0];
                            totalRamKb = Integer.parseInt(part.substring(part.indexOf(":") + 1, part.length()).replaceAll("\\s", ""));
                        }
                    }
                    // For example 700 MB free now against 620 stored gives 80, which the dialog
                    // counts up to; 0 or less shows the plain alert.
                    final int boostable = availableMegs - availableMb;

                    if (boostable <= 0) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setIcon(R.drawable.right)
                                .setTitle(getString(R.string.alert))
                                .setMessage(getString(R.string.msg_boost))
                                .setPositiveButton(getString(R.string.btnOk), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Canceling the dialog.
                                        dialog.cancel();
                                    }
                                }).show();
                    } else {
                        final Dialog dialog = new Dialog(MainActivity.this);
                        // This branch makes no FEATURE_NO_TITLE request before setting the
                        // content, unlike the API 16+ branch.
                        dialog.setContentView(R.layout.boosted_ram);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        boostCountText = (TextView) dialog.findViewById(R.id.textBoostedRam);
                        rateButton = (Button) dialog.findViewById(R.id.btnrate5);
                        laterButton = (Button) dialog.findViewById(R.id.btnlater);
                        noAdsButton = (Button) dialog.findViewById(R.id.btnnoads);

                        try {
                            boostThread = new Thread(new Runnable() {
                                public void run() {
                                    // Same 30 ms counter as in showBoostDialog, running from 0 up
                                    // to boostable inclusive.
                                    while (boostCounter <= boostable) {
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                boostCountText.setText(String.valueOf(boostCounter));
                                            }
                                        });
                                        try {
                                            Thread.sleep(30);
                                        } catch (InterruptedException e) {
                                            return; // stopThread ended it: a newer animation takes over
                                        }
                                        boostCounter++;
                                    }
                                }
                            });
                            boostThread.start();
                        } catch (IndexOutOfBoundsException | NullPointerException | IllegalStateException | SecurityException e) {
                            Log.e("exception", e + "");
                        } catch (Exception e) {
                            Log.e("exception", e + "");
                        } catch (Throwable e) {
                            Log.e("exception", e + "");
                            e.printStackTrace();
                        }

                        rateButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                vibrator.vibrate(50);
                                AppLinks.rateApp(MainActivity.this);
                                dialog.dismiss();
                            }
                        });

                        laterButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    vibrator.vibrate(50);
                                    loadBoostAd();
                                    dialog.dismiss();
                                } catch (NullPointerException | IllegalStateException | SecurityException e) {
                                    Log.e("exception", e + "");
                                } catch (Exception e) {
                                    Log.e("exception", e + "");
                                } catch (Throwable e) {
                                    Log.e("exception", e + "");
                                    e.printStackTrace();
                                }
                            }
                        });

                        noAdsButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                vibrator.vibrate(50);
                                AppLinks.openProVersion(MainActivity.this);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    // The reader is closed only after the dialog work. An IOException from
                    // readLine skips the dialog and close, and is logged.
                    if (reader != null)
                        reader.close();
                } catch (IOException e) {
                    Log.e("exception", e + "");
                }
            }
        } catch (NullPointerException | IllegalStateException | SecurityException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        } catch (Throwable e) {
            Log.e("exception", e + "");
            e.printStackTrace();
        }
    }

    /**
     * Double-press exit. A press more than 4000 ms after the last hint shows the hint and records
     * the time, and a second press within 4000 ms thanks the user and lets the default handling
     * finish the activity. With a hint at 10000 ms, a press at 12500 exits, because 10000 < 8500
     * is false. A press at 15000 shows a new hint, because 10000 < 11000. An open FAB menu is
     * closed on every press first.
     */
    @Override
    public void onBackPressed() {
        try {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            // if the fab menu is open, animate it.
            if (fabMenuOpen) {
                facebookFab.startAnimation(fabCloseAnim);
                whatsappFab.startAnimation(fabCloseAnim);
                shareFab.startAnimation(fabOpenAnim);
                crossFab.startAnimation(fabCloseAnim);
                fabMenuOpen = false;
            }
            if (this.lastBackPressTime < System.currentTimeMillis() - 4000) {
                this.lastBackPressTime = System.currentTimeMillis();
                Snackbar.make(coordinatorLayout, getString(R.string.tapExit), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.thanksExit), Toast.LENGTH_SHORT).show();
                // The default back handling finishes this activity, which is the last screen on
                // this back stack since the other screens finish themselves when opened.
                super.onBackPressed();
            }
        } catch (BadParcelableException | NullPointerException | IllegalStateException | SecurityException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        } catch (Throwable e) {
            Log.e("exception", e + "");
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen in two guarded stages. The first loads the banner ad, so an ad failure is
     * logged without stopping the rest. The second runs the rating counter, view lookups,
     * animations, the battery receiver, listeners, the RAM refresh and the storage figures in that
     * order. An exception in the second stage skips every step after it in that block.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            // Getting the reference to the adView and load an adRequest.
            AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } catch (OutOfMemoryError | NullPointerException | IllegalStateException | SecurityException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        } catch (Throwable e) {
            Log.e("exception", e + "");
            e.printStackTrace();
        }

        try {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            batteryReceiver = new BatteryReceiver(this);

            SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Launch counter and first-launch time are kept in the "apprater" preferences, and
            // every change is written by the single commit after the prompt check.
            long launchCount = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launchCount);
            long firstLaunchDate = prefs.getLong("date_firstlaunch", 0);
            if (firstLaunchDate == 0) {
                firstLaunchDate = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", firstLaunchDate);
            }
            // Wait at least 5 days and 10 launches before showing the "like app" screen.
            if (launchCount >= 10 && System.currentTimeMillis() >= firstLaunchDate + (5 * 24 * 60 * 60 * 1000)) {
                // Resetting both values restarts the cycle: the prompt comes back only after
                // another 10 launches and another 5 days from now.
                editor.putLong("launch_count", 0); // reset
                editor.putLong("date_firstlaunch", System.currentTimeMillis()); // reset
                // Showing "like app" dialog after 5 days
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    try {
                        startActivity(new Intent(this, LikeApp.class), ActivityOptions.makeCustomAnimation(MainActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
                    } catch (Exception e) {
                        Log.e("exception", e + "");
                    }
                } else {
                    startActivity(new Intent(this, LikeApp.class));
                }
            }
            // commit writes synchronously, so the new counter is on disk before the rest of
            // onCreate runs.
            editor.commit();

            percentIntText = (TextView) findViewById(R.id.textPercentInt);
            internalValueText = (TextView) findViewById(R.id.textInternalValue);

            ramValueText = (TextView) findViewById(R.id.textRamValue);
            percentRamText = (TextView) findViewById(R.id.textPercentRam);
            usedIntText = (TextView) findViewById(R.id.textUsedInt);
            usedRamText = (TextView) findViewById(R.id.textUsedRam);

            scanImage = (ImageView) findViewById(R.id.imgScan);

            batteryCapacityText = (TextView) findViewById(R.id.textViewBatteryCapacityVal);
            standbyText = (TextView) findViewById(R.id.textStandby);
            phoneCallText = (TextView) findViewById(R.id.textPhoneCall);
            mobileDataText = (TextView) findViewById(R.id.textMobileData);
            wifiText = (TextView) findViewById(R.id.textWifi);
            moviesText = (TextView) findViewById(R.id.textMovies);
            musicText = (TextView) findViewById(R.id.textMusic);

            batteryLayout = (LinearLayout) findViewById(R.id.linearLayout8);
            boostLayout = (LinearLayout) findViewById(R.id.linearLayout9);
            appLayout = (LinearLayout) findViewById(R.id.linearLayout10);
            shareFab = (FloatingActionButton) findViewById(R.id.fabshare);
            crossFab = (FloatingActionButton) findViewById(R.id.fabcross);
            facebookFab = (FloatingActionButton) findViewById(R.id.fab_fb);
            whatsappFab = (FloatingActionButton) findViewById(R.id.fab_whatsapp);
            fabOpenAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
            fabCloseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
            rotateClockwiseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            rotateAnticlockwiseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
            // battery state right after registering, not only on the next change.
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            // Initially show the FAB
            shareFab.startAnimation(fabOpenAnim);
            Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
            // Only an existing toolbar becomes the action bar, which the items from
            // onCreateOptionsMenu then populate.
            if (myToolbar != null) {
                myToolbar.setTitle(getString(R.string.app_name));
                setSupportActionBar(myToolbar);
            }

            try {
                Field f;
                // Reads the support Toolbar's private title TextView by reflection so the title
                // can scroll as a marquee. If myToolbar is null, getClass throws
                // NullPointerException, which the catch below logs.
                f = myToolbar.getClass().getDeclaredField("mTitleTextView");
                f.setAccessible(true);
                TextView titleTextView = (TextView) f.get(myToolbar);
                // Enabling MARQUEE Effect.
                titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleTextView.setFocusable(true);
                titleTextView.setFocusableInTouchMode(true);
                titleTextView.requestFocus();
                // Marquee scrolling only runs on a single-line view that is selected; a repeat
                // limit of -1 keeps it scrolling without end.
                titleTextView.setSingleLine(true);
                titleTextView.setSelected(true);
                titleTextView.setMarqueeRepeatLimit(-1);
                // Set the title to the title TextView
                titleTextView.setText(getString(R.string.app_name));
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // The toolbar's title view is not accessible; keep the default title.
            } catch (SecurityException | NullPointerException e) {
                Log.e("exception", e + "");
            } catch (Exception e) {
                Log.e("exception", e + "");
            }

            // The share and cross buttons toggle the same menu. Opening shows the Facebook and
            // WhatsApp buttons, swaps share for cross and makes the two clickable; closing
            // reverses each of these and clears fabMenuOpen.
            shareFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (fabMenuOpen) {
                            vibrator.vibrate(50);
                            facebookFab.startAnimation(fabCloseAnim);
                            whatsappFab.startAnimation(fabCloseAnim);
                            shareFab.startAnimation(fabOpenAnim);
                            crossFab.startAnimation(fabCloseAnim);
                            facebookFab.setClickable(false);
                            whatsappFab.setClickable(false);
                            fabMenuOpen = false;
                        } else {
                            vibrator.vibrate(50);
                            facebookFab.startAnimation(fabOpenAnim);
                            whatsappFab.startAnimation(fabOpenAnim);
                            shareFab.startAnimation(fabCloseAnim);
                            crossFab.startAnimation(fabOpenAnim);
                            facebookFab.setClickable(true);
                            whatsappFab.setClickable(true);
                            fabMenuOpen = true;
                        }
                    } catch (SecurityException | NullPointerException e) {
                        Log.e("exception", e + "");
                    } catch (Exception e) {
                        Log.e("exception", e + "");
                    }
                }
            });

            // Same toggle as the share button, with the cross and share animations started in the
            // opposite order.
            crossFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (fabMenuOpen) {
                            vibrator.vibrate(50);
                            facebookFab.startAnimation(fabCloseAnim);
                            whatsappFab.startAnimation(fabCloseAnim);
                            crossFab.startAnimation(fabCloseAnim);
                            shareFab.startAnimation(fabOpenAnim);
                            facebookFab.setClickable(false);
                            whatsappFab.setClickable(false);
                            fabMenuOpen = false;
                        } else {
                            vibrator.vibrate(50);
                            facebookFab.startAnimation(fabOpenAnim);
                            whatsappFab.startAnimation(fabOpenAnim);
                            crossFab.startAnimation(fabOpenAnim);
                            shareFab.startAnimation(fabCloseAnim);
                            facebookFab.setClickable(true);
                            whatsappFab.setClickable(true);
                            fabMenuOpen = true;
                        }
                    } catch (SecurityException | NullPointerException e) {
                        Log.e("exception", e + "");
                    } catch (Exception e) {
                        Log.e("exception", e + "");
                    }
                }
            });

            // Sharing the app on WhatsApp.
            whatsappFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        vibrator.vibrate(50);
                        // Closes an open menu with the same animations as the toggles, then shares
                        // the app through AppLinks.
                        if (fabMenuOpen) {
                            facebookFab.startAnimation(fabCloseAnim);
                            whatsappFab.startAnimation(fabCloseAnim);
                            shareFab.startAnimation(fabOpenAnim);
                            crossFab.startAnimation(fabCloseAnim);
                            fabMenuOpen = false;
                        }
                        AppLinks.shareOnWhatsApp(MainActivity.this);
                    } catch (SecurityException | NullPointerException e) {
                        Log.e("exception", e + "");
                    } catch (Exception e) {
                        Log.e("exception", e + "");
                    }
                }
            });

            // Sharing the app on FaceBook.
            facebookFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        vibrator.vibrate(50);
                        // Same menu closing as the WhatsApp button, then shares through AppLinks
                        // on Facebook.
                        if (fabMenuOpen) {
                            facebookFab.startAnimation(fabCloseAnim);
                            whatsappFab.startAnimation(fabCloseAnim);
                            shareFab.startAnimation(fabOpenAnim);
                            crossFab.startAnimation(fabCloseAnim);
                            fabMenuOpen = false;
                        }
                        AppLinks.shareOnFacebook(MainActivity.this);
                    } catch (SecurityException | NullPointerException e) {
                        Log.e("exception", e + "");
                    } catch (Exception e) {
                        Log.e("exception", e + "");
                    }
                }
            });

            // Memory (RAM) info updating.
            try {
                final Runnable r = new Runnable() {
                    public void run() {
                        updateRamInfo();
                        // Re-posts itself, so the RAM figures refresh once per second until
                        // onDestroy removes it. The first refresh comes 1 s after onCreate, not
                        // immediately.
                        refreshHandler.postDelayed(this, 1000); // Updation after every 1000 milli-seconds i.e. 1 sec.
                    }
                };
                refreshHandler.postDelayed(r, 1000);
            } catch (ActivityNotFoundException | SecurityException | NullPointerException e) {
                Log.e("exception", e + "");
            } catch (Exception e) {
                Log.e("exception", e + "");
            } catch (Throwable e) {
                Log.e("exception", e + "");
                e.printStackTrace();
            }

            // Linking Memory & Process activity.
            scanImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vibrator.vibrate(50);
                    // On API 16+ the memory screen slides in through ActivityOptions; below that
                    // launchActivity starts it plainly. Either way this activity finishes, so the
                    // new screen replaces it on the back stack.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        try {
                            Intent i = new Intent(MainActivity.this, MemoryActivity.class);
                            Bundle bundle = ActivityOptions.makeCustomAnimation(MainActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                            startActivity(i, bundle);
                            // From inside the anonymous listener this reaches Activity.finish; the
                            // class does not override finish, so it acts the same as finish().
                            MainActivity.super.finish();
                        } catch (OutOfMemoryError | SecurityException | NullPointerException e) {
                            Log.e("exception", e + "");
                        } catch (Exception e) {
                            Log.e("exception", e + "");
                        }
                    } else {
                        try {
                            launchActivity(MemoryActivity.class);
                            MainActivity.super.finish();
                        } catch (NullPointerException | IllegalStateException | SecurityException e) {
                            Log.e("exception", e + "");
                        } catch (Exception e) {
                            Log.e("exception", e + "");
                        } catch (Throwable e) {
                            Log.e("exception", e + "");
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Linking battery health activity.
            batteryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        vibrator.vibrate(50);
                        // The interstitial is requested before navigating. It is shown from its
                        // onAdLoaded callback through showAdIfLoaded, not here.
                        loadBatteryAd();
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            try {
                                Intent i = new Intent(MainActivity.this, BatteryActivity.class);
                                Bundle bundle = ActivityOptions.makeCustomAnimation(MainActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                                startActivity(i, bundle);
                                MainActivity.super.finish();
                            } catch (OutOfMemoryError | SecurityException | NullPointerException e) {
                                Log.e("exception", e + "");
                            } catch (Exception e) {
                                Log.e("exception", e + "");
                            }
                        } else {
                            try {
                                // Same plain start as the other tiles below API 16; launchActivity
                                // finishes this activity itself as well.
                                launchActivity(BatteryActivity.class);
                                MainActivity.super.finish();
                            } catch (NullPointerException | IllegalStateException | SecurityException e) {
                                Log.e("exception", e + "");
                            } catch (Exception e) {
                                Log.e("exception", e + "");
                            } catch (Throwable e) {
                                Log.e("exception", e + "");
                                e.printStackTrace();
                            }
                        }
                    } catch (NullPointerException | IllegalStateException | SecurityException e) {
                        Log.e("exception", e + "");
                    } catch (Exception e) {
                        Log.e("exception", e + "");
                    } catch (Throwable e) {
                        Log.e("exception", e + "");
                        e.printStackTrace();
                    }
                }
            });

            // Boosting RAM by killing background processes.
            boostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vibrator.vibrate(50);
                    killBackgroundApps();
                }
            });

            // Linking the app manager activity.
            appLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vibrator.vibrate(50);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        try {
                            Intent i = new Intent(MainActivity.this, AppActivity.class);
                            Bundle bundle = ActivityOptions.makeCustomAnimation(MainActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                            startActivity(i, bundle);
                            MainActivity.super.finish();
                        } catch (OutOfMemoryError | SecurityException | NullPointerException e) {
                            Log.e("exception", e + "");
                        } catch (Exception e) {
                            Log.e("exception", e + "");
                        }
                    } else {
                        try {
                            // Same navigation as the memory and battery tiles, opening the app
                            // manager screen.
                            launchActivity(AppActivity.class);
                            MainActivity.super.finish();
                        } catch (NullPointerException | IllegalStateException | SecurityException e) {
                            Log.e("exception", e + "");
                        } catch (Exception e) {
                            Log.e("exception", e + "");
                        } catch (Throwable e) {
                            Log.e("exception", e + "");
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Internal storage updating.
            updateInternalStorage();
        } catch (OutOfMemoryError | NullPointerException | IllegalStateException | SecurityException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        } catch (Throwable e) {
            Log.e("exception", e + "");
            e.printStackTrace();
        }
    }

    /**
     * Sets the icons of the four action items in code after inflation. Each findItem call needs
     * its id in menu_main, and returning true lets the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Setting the menu item icons.
        menu.findItem(R.id.action_report).setIcon(R.drawable.report_5);
        menu.findItem(R.id.action_rateapp).setIcon(R.drawable.star_3);
        menu.findItem(R.id.action_fb).setIcon(R.drawable.fo_logo);
        menu.findItem(R.id.action_whatsapp).setIcon(R.drawable.ws);
        return true;
    }

    /**
     * Undoes onCreate: unregisters and clears the battery receiver and ends the RAM refresh loop
     * before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(batteryReceiver);
        batteryReceiver = null;
        // Ends the once-per-second RAM refresh that onCreate started.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Each handled id vibrates and returns true, also when starting the next screen fails and is
     * only logged; other ids go to the superclass. Screens opened from here replace this activity,
     * which finishes itself.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_language) {
            vibrator.vibrate(50);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                try {
                    Intent i = new Intent(MainActivity.this, LocaleActivity.class);
                    Bundle bundle = ActivityOptions.makeCustomAnimation(MainActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(i, bundle);
                    MainActivity.super.finish();
                    return true;
                } catch (Exception e) {
                    Log.e("exception", e + "");
                }
            } else {
                try {
                    startActivity(new Intent(MainActivity.this, LocaleActivity.class));
                    MainActivity.super.finish();
                    return true;
                } catch (NullPointerException | IllegalStateException | SecurityException e) {
                    Log.e("exception", e + "");
                } catch (Exception e) {
                    Log.e("exception", e + "");
                } catch (Throwable e) {
                    Log.e("exception", e + "");
                    e.printStackTrace();
                }
            }
            return true;
        } else if (id == R.id.menu_pro) {
            vibrator.vibrate(50);
            AppLinks.openProVersion(MainActivity.this);
            return true;
        } else if (id == R.id.menu_about) {
            vibrator.vibrate(50);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                try {
                    Intent i = new Intent(MainActivity.this, AboutActivity.class);
                    Bundle bundle = ActivityOptions.makeCustomAnimation(MainActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(i, bundle);
                    MainActivity.super.finish();
                    return true;
                } catch (Exception e) {
                    Log.e("exception", e + "");
                }
            } else {
                try {
                    startActivity(new Intent(MainActivity.this, AboutActivity.class));
                    MainActivity.super.finish();
                    return true;
                } catch (NullPointerException | IllegalStateException | SecurityException e) {
                    Log.e("exception", e + "");
                } catch (Exception e) {
                    Log.e("exception", e + "");
                } catch (Throwable e) {
                    Log.e("exception", e + "");
                    e.printStackTrace();
                }
            }
            return true;
        } else if (id == R.id.menu_exit) {
            vibrator.vibrate(50);
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.exitSure))
                    .setPositiveButton(getString(R.string.btnOk), exitDialogListener)
                    .setNegativeButton(getString(R.string.btnCancel), exitDialogListener)
                    .show();

            return true;
        } else if (id == R.id.action_rateapp) {
            vibrator.vibrate(50);
            AppLinks.rateApp(MainActivity.this);
            return true;
        } else if (id == R.id.action_fb) {
            vibrator.vibrate(50);
            AppLinks.shareOnFacebook(MainActivity.this);
            return true;
        } else if (id == R.id.action_whatsapp) {
            vibrator.vibrate(50);
            AppLinks.shareOnWhatsApp(MainActivity.this);
            return true;
        } else if (id == R.id.action_report) {
            vibrator.vibrate(50);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                try {
                    Intent i = new Intent(MainActivity.this, ReportActivity.class);
                    Bundle bundle = ActivityOptions.makeCustomAnimation(MainActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(i, bundle);
                    MainActivity.super.finish();
                    return true;
                } catch (Exception e) {
                    Log.e("exception", e + "");
                }
            } else {
                try {
                    startActivity(new Intent(MainActivity.this, ReportActivity.class));
                    MainActivity.super.finish();
                    return true;
                } catch (NullPointerException | IllegalStateException | SecurityException e) {
                    Log.e("exception", e + "");
                } catch (Exception e) {
                    Log.e("exception", e + "");
                } catch (Throwable e) {
                    Log.e("exception", e + "");
                    e.printStackTrace();
                }
            }
            return true;
        } else if (id == R.id.menu_report) {
            vibrator.vibrate(50);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                try {
                    Intent i = new Intent(MainActivity.this, ReportActivity.class);
                    Bundle bundle = ActivityOptions.makeCustomAnimation(MainActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(i, bundle);
                    MainActivity.super.finish();
                    return true;
                } catch (Exception e) {
                    Log.e("exception", e + "");
                }
            } else {
                try {
                    startActivity(new Intent(MainActivity.this, ReportActivity.class));
                    MainActivity.super.finish();
                    return true;
                } catch (NullPointerException | IllegalStateException | SecurityException e) {
                    Log.e("exception", e + "");
                } catch (Exception e) {
                    Log.e("exception", e + "");
                } catch (Throwable e) {
                    Log.e("exception", e + "");
                    e.printStackTrace();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts BatteryService on every start. For a service that is already running, startService
     * only delivers another start request to it instead of creating a second instance.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startService(new Intent(this, BatteryService.class));
    }

    /**
     * Reads the size and free space of the data partition with StatFs and shows used, total and
     * free sizes through formatSize. It also starts a background thread that animates the storage
     * bar from internalProgress up to the used percentage. It is called once, at the end of
     * onCreate.
     */
    public void updateInternalStorage() {
        try {
            StatFs statFs;
            statFs = new StatFs(Environment.getDataDirectory()
                    .getAbsolutePath());

            // These StatFs getters return int; held in long variables, their products are computed
            // in long, so partitions past 2 GB do not overflow.
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            long blockCount = statFs.getBlockCount();

            // For example, a block size of 4096 and 7,864,320 blocks give 32,212,254,720 bytes
            // (30.0 GB). With 2,621,440 free blocks, free is 10.0 GB and used 20.0 GB.
            final long total = blockSize * blockCount;
            long free = blockSize * availableBlocks;
            long used = total - free;

            internalBar = (ProgressBar) findViewById(R.id.intBar);
            // The long division happens before the float cast, so the percentage is whole. 20 GB
            // used of 30 GB gives 2000 / 30 = 66, so 66.0 rather than 66.67. A total of 0 would
            // throw ArithmeticException, which the outer catch logs.
            final float usedPercent = (float) ((used * 100) / total);
            final int percentInt = (int) usedPercent;
            internalBar.setVisibility(View.VISIBLE);
            internalBar.setMax(100);

            try {
                new Thread(new Runnable() {
                    public void run() {
                        // Counts internalProgress from its value up to percentInt inclusive, one
                        // step per 30 ms, so 66 % takes 67 steps and about 2 s. Each posted
                        // Runnable reads internalProgress when it runs on the UI thread.
                        while (internalProgress <= percentInt) {
                            // Update the progress bar and display the current value in text view
                            uiHandler.post(new Runnable() {
                                public void run() {
                                    internalBar.setProgress(internalProgress);
                                    percentIntText.setText(internalProgress + "%");
                                }
                            });
                            try {
                                // Just to display the progress slowly
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                // Unlike the RAM and boost loops, an interrupt here is only
                                // printed and counting goes on. The thread is not kept in a field,
                                // so stopThread never reaches it.
                                e.printStackTrace();
                            } catch (IllegalStateException | ActivityNotFoundException | SecurityException | NullPointerException e) {
                                Log.e("exception", e + "");
                            } catch (Exception e) {
                                Log.e("exception", e + "");
                            }
                            internalProgress++;
                        }
                    }
                }).start();
            } catch (IllegalStateException | SecurityException | IllegalArgumentException | ActivityNotFoundException | NullPointerException e) {
                Log.e("exception", e + "");
            } catch (Exception e) {
                Log.e("exception", e + "");
            }

            // Set at once to the float text, e.g. "66.0%", then overwritten with whole numbers as
            // the animation's posts arrive.
            percentIntText.setText(usedPercent + "%");
            usedIntText.setText(formatSize(used));
            internalValueText.setText(getString(R.string.total) + formatSize(total) + "\n" + getString(R.string.free) + formatSize(free));
        } catch (ActivityNotFoundException | IllegalArgumentException | NullPointerException | IllegalStateException | SecurityException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        } catch (Throwable e) {
            Log.e("exception", e + "");
            e.printStackTrace();
        }
    }

    /**
     * Runs every second from the refresh Runnable. On API 16+ it reads free and total RAM in MB,
     * stores the free figure as lastAvailableMb for the boost dialog, writes the used and
     * total/free text, and restarts the bar animation toward the new percentage. Below API 16
     * updateRamInfoLegacy does the work.
     */
    public void updateRamInfo() {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            MemoryInfo memoryInfo = new MemoryInfo();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                activityManager.getMemoryInfo(memoryInfo);
                long availableMegs = memoryInfo.availMem / 1048576L;
                // Baseline that showBoostDialog subtracts from. It is rewritten each second, so a
                // boost compares against a reading about a second old at most.
                lastAvailableMb = availableMegs;
                long totalMegs = memoryInfo.totalMem / 1048576L;
                final long usedMem = totalMegs - availableMegs;

                ramBar = (ProgressBar) findViewById(R.id.ramBar);
                // Whole-number percentage as for storage: 2048 MB used of 3072 gives 204800 / 3072
                // = 66. A totalMegs of 0 would throw ArithmeticException, which the outer catch
                // logs.
                final float usedPercent = (float) ((usedMem * 100) / totalMegs);
                final int percentInt = (int) usedPercent;
                ramBar.setVisibility(View.VISIBLE);
                ramBar.setMax(100);

                try {
                    // ramProgress persists across the once-per-second refreshes, so the bar
                    // animates on from where the last run stopped. It counts upward when the new
                    // percentage is at or above it and downward otherwise. The loops stop one step
                    // past the target, leaving ramProgress at percentInt + 1 after counting up and
                    // percentInt - 1 after counting down. An animation still running is stopped
                    // first.
                    stopThread(ramThread);
                    // Worked case: with ramProgress at 60 and percentInt 66, the up loop shows 60
                    // to 66 and leaves 67. If the next second still gives 66, 67 > 66 selects the
                    // down loop, which shows 67 and 66 and leaves 65.
                    if (ramProgress <= percentInt) {
                        ramThread = new Thread(new Runnable() {
                            public void run() {
                                while (ramProgress <= percentInt) {
                                    // Update the progress bar and display the current value in text view
                                    uiHandler.post(new Runnable() {
                                        public void run() {
                                            ramBar.setProgress(ramProgress);
                                            percentRamText.setText(ramProgress + "%");
                                        }
                                    });
                                    try {
                                        // Just to display the progress slowly
                                        Thread.sleep(30);
                                    } catch (InterruptedException e) {
                                        return; // stopThread ended it: a newer animation takes over
                                    } catch (IllegalStateException | ActivityNotFoundException | SecurityException | NullPointerException e) {
                                        Log.e("exception", e + "");
                                    } catch (Exception e) {
                                        Log.e("exception", e + "");
                                    }
                                    ramProgress++;
                                }
                            }
                        });
                        ramThread.start();
                    } else {
                        ramThread = new Thread(new Runnable() {
                            public void run() {
                                while (ramProgress >= percentInt) {
                                    // Update the progress bar and display the current value in text view
                                    uiHandler.post(new Runnable() {
                                        public void run() {
                                            ramBar.setProgress(ramProgress);
                                            percentRamText.setText(ramProgress + "%");
                                        }
                                    });
                                    try {
                                        // Just to display the progress slowly
                                        Thread.sleep(30);
                                    } catch (InterruptedException e) {
                                        return; // stopThread ended it: a newer animation takes over
                                    } catch (IllegalStateException | ActivityNotFoundException | SecurityException | NullPointerException e) {
                                        Log.e("exception", e + "");
                                    } catch (Exception e) {
                                        Log.e("exception", e + "");
                                    }
                                    ramProgress--;
                                }
                            }
                        });
                        ramThread.start();
                    }
                } catch (IllegalStateException | SecurityException | IllegalArgumentException | ActivityNotFoundException | NullPointerException e) {
                    Log.e("exception", e + "");
                } catch (Exception e) {
                    Log.e("exception", e + "");
                }

                usedRamText.setText(usedMem + " MB");
                ramValueText.setText(getString(R.string.total) + totalMegs + " MB" + "\n" + getString(R.string.free) + availableMegs + " MB");
            } else {
                updateRamInfoLegacy();
            }
        } catch (ActivityNotFoundException | NullPointerException | IllegalStateException | SecurityException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        } catch (Throwable e) {
            Log.e("exception", e + "");
            e.printStackTrace();
        }
    }

    // For legacy versions.
    public void updateRamInfoLegacy() {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            MemoryInfo memoryInfo = new MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            final int availableMegs = (int) (memoryInfo.availMem / 1048576L);
            // Logs the free MB at error level on every refresh, so once per second on these
            // devices.
            Log.e("Available: ", "" + availableMegs);
            availableMb = availableMegs;
            // Getting total RAM in KB using /proc/meminfo approach.
            File file = new File("/proc/meminfo");
            if (file.exists()) {
                try {
                    BufferedReader reader = new BufferedReader(
                            new FileReader("/proc/meminfo"));
                    String row;
                    while ((row = reader.readLine()) != null) {
                        if (row.contains("MemTotal")) {
                            String part = row.split(" kB")[0];
                            // Same MemTotal parsing as showBoostDialogLegacy; if several lines
                            // contain MemTotal, the last one parsed wins.
                            totalRamKb = Integer.parseInt(part.substring(part.indexOf(":") + 1, part.length()).replaceAll("\\s", ""));
                        }
                    }
                    // Used RAM in KB is MemTotal minus the free megabytes converted back to KB.
                    // With MemTotal 2048000 KB and 500 MB free it is 2048000 - 512000 = 1536000 KB,
                    // so usedMegs below is 1500 MB and totalMegs is 2000 MB.
                    final int usedKb = totalRamKb - (availableMegs * 1024);
                    long usedMegs = usedKb / 1024;
                    long totalMegs = totalRamKb / 1024;
                    ramBar = (ProgressBar) findViewById(R.id.ramBar);
                    // With the 1536000 of 2048000 KB from the example above, 153600000 / 2048000
                    // gives 75. usedKb * 100 is int arithmetic, so it stays in range only while
                    // usedKb is below 21,474,837 KB, about 20 GB.
                    final float usedPercent = (float) ((usedKb * 100) / totalRamKb);
                    final int percentInt = (int) usedPercent;
                    ramBar.setVisibility(View.VISIBLE);
                    ramBar.setMax(100);

                    try {
                        // Same stop-then-restart animation as updateRamInfo, sharing ramProgress
                        // and ramThread with it, so its count continues from where the last run
                        // stopped.
                        stopThread(ramThread);
                        if (ramProgress <= percentInt) {
                            ramThread = new Thread(new Runnable() {
                                public void run() {
                                    while (ramProgress <= percentInt) {
                                        // Update the progress bar and display the current value in text view
                                        uiHandler.post(new Runnable() {
                                            public void run() {
                                                ramBar.setProgress(ramProgress);
                                                percentRamText.setText(ramProgress + "%");
                                            }
                                        });
                                        try {
                                            // Just to display the progress slowly
                                            Thread.sleep(30);
                                        } catch (InterruptedException e) {
                                            return; // stopThread ended it: a newer animation takes over
                                        } catch (IllegalStateException | ActivityNotFoundException | SecurityException | NullPointerException e) {
                                            Log.e("exception", e + "");
                                        } catch (Exception e) {
                                            Log.e("exception", e + "");
                                        }
                                        ramProgress++;
                                    }
                                }
                            });
                            ramThread.start();
                        } else {
                            ramThread = new Thread(new Runnable() {
                                public void run() {
                                    while (ramProgress >= percentInt) {
                                        // Update the progress bar and display the current value in text view
                                        uiHandler.post(new Runnable() {
                                            public void run() {
                                                ramBar.setProgress(ramProgress);
                                                percentRamText.setText(ramProgress + "%");
                                            }
                                        });
                                        try {
                                            // Just to display the progress slowly
                                            Thread.sleep(30);
                                        } catch (InterruptedException e) {
                                            return; // stopThread ended it: a newer animation takes over
                                        } catch (IllegalStateException | ActivityNotFoundException | SecurityException | NullPointerException e) {
                                            Log.e("exception", e + "");
                                        } catch (Exception e) {
                                            Log.e("exception", e + "");
                                        }
                                        ramProgress--;
                                    }
                                }
                            });
                            ramThread.start();
                        }
                    } catch (IllegalStateException | SecurityException | IllegalArgumentException | ActivityNotFoundException | NullPointerException e) {
                        Log.e("exception", e + "");
                    } catch (Exception e) {
                        Log.e("exception", e + "");
                    }

                    usedRamText.setText(usedMegs + " MB");
                    ramValueText.setText(getString(R.string.total) + totalMegs + " MB" + "\n" + getString(R.string.free) + availableMegs + " MB");
                    // The reader is closed after the views are updated. An IOException while
                    // reading skips the view updates and the close, and is logged.
                    if (reader != null)
                        reader.close();
                } catch (IOException e) {
                    Log.e("exception", e + "");
                }
            }
        } catch (ActivityNotFoundException | NullPointerException | IllegalStateException | SecurityException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        } catch (Throwable e) {
            Log.e("exception", e + "");
            e.printStackTrace();
        }
    }

    // AdMob methods
    public void loadBoostAd() {
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id_bb_cleaner_window_main_boost));
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    showAdIfLoaded();
                }
            });
        } catch (NullPointerException | IllegalStateException | SecurityException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        } catch (Throwable e) {
            Log.e("exception", e + "");
            e.printStackTrace();
        }
    }

    /**
     * Same as loadBoostAd but with the battery ad unit. Both write interstitialAd, so
     * showAdIfLoaded checks whichever ad was requested last.
     */
    public void loadBatteryAd() {
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id_bb_cleaner_window_battery));
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    showAdIfLoaded();
                }
            });
        } catch (NullPointerException | IllegalStateException | SecurityException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        } catch (Throwable e) {
            Log.e("exception", e + "");
            e.printStackTrace();
        }
    }

    /**
     * Shows the current interstitial only if it reports it has loaded. A null interstitialAd gives
     * a NullPointerException, which is logged.
     */
    public void showAdIfLoaded() {
        try {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        } catch (NullPointerException | IllegalStateException | SecurityException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        } catch (Throwable e) {
            Log.e("exception", e + "");
            e.printStackTrace();
        }
    }

    /**
     * Getters for the battery estimate views; they return null until onCreate has looked them up.
     * The BatteryReceiver created in onCreate is given this activity.
     */
    public TextView getBatteryCapacityText() {
        return batteryCapacityText;
    }

    public TextView getStandbyText() {
        return standbyText;
    }

    public TextView getPhoneCallText() {
        return phoneCallText;
    }

    public TextView getMobileDataText() {
        return mobileDataText;
    }

    public TextView getWifiText() {
        return wifiText;
    }
}
