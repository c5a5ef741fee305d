/*
 * Sends the typed report as plain text through a system chooser, with the app name as the subject;
 * blank input shows a toast and sends nothing. Back reopens the home screen.
 */
package com.jaldenia.ramcleaner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Report: hands the typed report to the device's apps through a chooser.
 */
public class ReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        final EditText reportText = (EditText) findViewById(R.id.editReport);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes whitespace-only input count as empty, so a report of only spaces
                // triggers the report_empty toast.
                String report = reportText.getText().toString().trim();
                if (report.isEmpty()) {
                    Toast.makeText(ReportActivity.this, getString(R.string.report_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent send = new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                        .putExtra(Intent.EXTRA_TEXT, report);
                // The chooser lets the user pick any app that accepts text/plain; this activity is
                // not finished, so the text stays for another send.
                startActivity(Intent.createChooser(send, getString(R.string.report_send)));
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
