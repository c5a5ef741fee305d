/*
 * Lists language names. A tap makes the matching locale both the JVM default and the locale of the
 * application's resources, then starts the home screen and finishes. Back starts the home screen
 * with nothing changed.
 */
package com.jaldenia.ramcleaner;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Locale;

/**
 * Language: applies the picked locale to the app's resources and returns to the home screen.
 */
public class LocaleActivity extends AppCompatActivity {

    /**
     * Paired with LANGUAGE_CODES by index, so row 1, Español, picks es; both arrays must keep the
     * same length and order.
     */
    static final String[] LANGUAGE_NAMES = {"English", "Español"};
    static final String[] LANGUAGE_CODES = {"en", "es"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LANGUAGE_NAMES));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Locale locale = new Locale(LANGUAGE_CODES[position]);
                // The default only affects locale-sensitive Java calls such as String.format; the
                // resources need their own update below.
                Locale.setDefault(locale);
                Resources resources = getApplicationContext().getResources();
                // Copying the current configuration keeps every other setting and changes just the
                // locale before updateConfiguration applies it.
                Configuration configuration = new Configuration(resources.getConfiguration());
                configuration.setLocale(locale);
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                // A fresh MainActivity loads its strings from the updated resources.
                startActivity(new Intent(LocaleActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
