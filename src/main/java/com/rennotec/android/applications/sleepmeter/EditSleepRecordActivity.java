package com.rennotec.android.applications.sleepmeter;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import core.RecordFragment;

import f.n_2;

public class EditSleepRecordActivity extends n_2 {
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
