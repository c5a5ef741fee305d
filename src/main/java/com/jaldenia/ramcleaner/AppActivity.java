/*
 * Lists installed apps without the system flag by label, and a tap opens the platform's
 * application-details settings for the tapped app. One pass fills two parallel lists: labels feed
 * the adapter, and packageNames turns a row position back into a package. Back reopens the home
 * screen.
 */
package com.jaldenia.ramcleaner;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * App manager: the installed apps that are not system apps; a tap opens the system's details
 * screen of that app.
 */
public class AppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        PackageManager packageManager = getPackageManager();
        // The same index refers to the same app as in labels; it is final because the click
        // listener reads it.
        final List<String> packageNames = new ArrayList<>();
        List<CharSequence> labels = new ArrayList<>();
        for (ApplicationInfo applicationInfo : packageManager.getInstalledApplications(0)) {
            // The mask leaves either 0 or FLAG_SYSTEM, so only apps whose system bit is clear are
            // kept.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                packageNames.add(applicationInfo.packageName);
                labels.add(packageManager.getApplicationLabel(applicationInfo));
            }
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's package becomes a "package" URI, for example package:com.example.game,
                // the form the details-settings action takes.
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", packageNames.get(position), null)));
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
