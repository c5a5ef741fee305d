/*
 * Builds one text from the app name and, on the next line, the version string formatted with the
 * installed version name, then shows it; Back reopens the home screen.
 */
package com.jaldenia.ramcleaner;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

/**
 * About: the app's name and version name.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String about = getString(R.string.app_name);
        try {
            // Flags 0 request no extra package detail; versionName is all that is read. If the
            // lookup throws, the exception is logged and the text stays the bare app name.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            about += "\n" + getString(R.string.version, versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("exception", e + "");
        }
        ((TextView) findViewById(R.id.textAbout)).setText(about);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
