/*
 * Shows the names of the running app processes that the ActivityManager reports, one row each, as
 * a plain list; Back reopens the home screen.
 */
package com.jaldenia.ramcleaner;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory & Process: the running app processes by name.
 */
public class MemoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        List<String> processNames = new ArrayList<>();
        // getRunningAppProcesses may return null, and then the list is simply empty.
        if (processes != null) {
            for (RunningAppProcessInfo process : processes) {
                // Only the process name is kept, so two entries with the same name appear as two
                // identical rows.
                processNames.add(process.processName);
            }
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, processNames));
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
