/*
 * Starts the store, pro-version and share intents. Each tries an app first and catches
 * ActivityNotFoundException for a fallback: the store's https page for store links, the Facebook
 * sharer URL for Facebook, and a toast for WhatsApp. The shared text carries the app name and this
 * app's store web page.
 */
package com.jaldenia.ramcleaner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Store, share and pro-version links used by the menus, the share buttons and the boost dialog.
 */
public class AppLinks {

    static final String PRO_PACKAGE = "com.jaldenia.ramcleaner.pro";
    static final String WHATSAPP_PACKAGE = "com.whatsapp";
    static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    /**
     * The market scheme is for a store app; the https prefix below is both its fallback and the
     * link inside share texts.
     */
    static final String STORE_APP_LINK = "market://details?id=";
    static final String STORE_WEB_LINK = "https://play.google.com/store/apps/details?id=";
    static final String FACEBOOK_SHARE_LINK = "https://www.facebook.com/sharer/sharer.php?u=";

    public static void rateApp(Activity activity) {
        openStorePage(activity, activity.getPackageName());
    }

    public static void openProVersion(Activity activity) {
        openStorePage(activity, PRO_PACKAGE);
    }

    public static void shareOnWhatsApp(Activity activity) {
        try {
            // setPackage narrows the send to WhatsApp, so where WhatsApp is not installed
            // startActivity throws and the toast is shown instead.
            activity.startActivity(shareIntent(activity).setPackage(WHATSAPP_PACKAGE));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.whatsapp_missing), Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareOnFacebook(Activity activity) {
        try {
            activity.startActivity(shareIntent(activity).setPackage(FACEBOOK_PACKAGE));
        } catch (ActivityNotFoundException e) {
            // The store page is URI-encoded so its own colon, slashes, question mark and equals
            // sign stay inside the u parameter.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_SHARE_LINK + Uri.encode(storeWebPage(activity)))));
        }
    }

    /**
     * Opens the store app at the given package, or the store's web page where no store app is
     * installed.
     */
    private static void openStorePage(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_APP_LINK + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_LINK + packageName)));
        }
    }

    private static Intent shareIntent(Activity activity) {
        return new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, activity.getString(R.string.app_name), storeWebPage(activity)));
    }

    private static String storeWebPage(Activity activity) {
        return STORE_WEB_LINK + activity.getPackageName();
    }
}
