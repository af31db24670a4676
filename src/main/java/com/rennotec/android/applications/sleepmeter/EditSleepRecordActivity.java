/*
 * Hosts a RecordFragment for editing a sleep record in a shared layout with a toolbar. onCreate
 * sets the toolbar as the action bar, then adds the fragment to the contentPanel container.
 */
package com.rennotec.android.applications.sleepmeter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.sleep.RecordFragment;

public class EditSleepRecordActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_injection_frame);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.contentPanel, new RecordFragment(), null)
                .commit();
    }
}
