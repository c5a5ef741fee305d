/*
 * Rating prompt with two buttons: Rate starts this app's store page through AppLinks and then
 * finishes the prompt, while Later finishes it with nothing started.
 */
package com.jaldenia.ramcleaner;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The app rater's prompt over the home screen: Rate opens the store page, Later closes it.
 */
public class LikeApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_app);
        findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLinks.rateApp(LikeApp.this);
                // The prompt finishes whether or not a store app took the link, since rateApp
                // falls back to the web page itself.
                finish();
            }
        });
        findViewById(R.id.btnLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
