/*
 * Shows progress while a CSV file is imported into the sleep database by a background
 * CsvImportThread. onCreate first sets up the static resolution tables in Hindrance and SleepUtils
 * from localized resources. It then binds the progress bar, the status text and four range
 * indicators. The thread is started only when the launching intent carries a usable data URI.
 * Progress comes back through the ProgressCallbacks methods, which write straight to the views, so
 * they must run on the main thread after onCreate has assigned the fields.
 */
package com.rennotec.android.applications.sleepmeter;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.sleep.CsvImportThread;
import app.sleep.Hindrance;
import app.sleep.ProgressCallbacks;
import app.sleep.DatabaseHelper;
import app.sleep.SleepUtils;
import app.sleep.StatsViewHolder;

import com.google.android.material.snackbar.Snackbar;

public class ImportCSVActivity extends AppCompatActivity implements ProgressCallbacks {
    
	/**
	 * Assigned in onCreate. The callbacks below use these fields without a null check, so they are
	 * valid only after onCreate.
	 */
	public ProgressBar progressBar;
	public TextView statusText;
	/**
	 * Created in onCreate only when a usable URI is present, so it is bound to the main thread's
	 * looper. It stays null when the activity finishes without importing.
	 */
	public Handler handler;

    /**
     * Each indicator wraps a value view with its low and normal indicator views. Steps 1 to 4 show
     * the end-time, time, hole and duration ranges, fed in that order by setTimeRangeEnd,
     * setTimeRange, setHoleRange and setDurationRange.
     */
    public StatsViewHolder step1Indicator;
    public StatsViewHolder step2Indicator;
    public StatsViewHolder step3Indicator;
    public StatsViewHolder step4Indicator;

    @Override
    public final void finish2() {
        // Switches the bar to a full determinate bar, which also ends the spinning state set for
        // content URIs.
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(100);
    }
    @Override
    public final void setDurationRange(int low, int medium, int high) {
        step4Indicator.setValues(low, medium, high);
    }
    @Override
    public final void setHoleRange(int low, int medium, int high) {
        step3Indicator.setValues(low, medium, high);
    }
    @Override
    public final void setTimeRange(int low, int medium, int high) {
        step2Indicator.setValues(low, medium, high);
    }
    @Override
    public final void setTimeRangeEnd(int low, int medium, int high) {
        step1Indicator.setValues(low, medium, high);
    }

    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        {
            String[] resolvedHindranceNames = getResources().getStringArray(R.array.hindrance_names_resolved);
            String[] resolvedHindranceValueStrings =
                    getResources().getStringArray(R.array.hindrance_value_strings_resolved);
            Hindrance.setupResolution(
                    getResources().getString(R.string.sync_preexisting_hindrances_to_android_fitness),
                    resolvedHindranceNames,
                    resolvedHindranceValueStrings);
            String[] resolvedLabelNames = getResources().getStringArray(R.array.label_types_resolved);
            String[] resolvedLabelValues = getResources().getStringArray(R.array.label_type_values_resolved);
            SleepUtils.setupResolution(
                    getResources().getString(R.string.sync_preexisting_labels_to_android_fitness),
                    resolvedLabelNames,resolvedLabelValues);
        }
		setContentView(R.layout.activity_import_csv_progress);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setSubtitle(R.string.import_csv_content);
        setSupportActionBar(toolbar);

        // Hides the laston_info view, which this screen never fills.
        findViewById(R.id.laston_info).setVisibility(View.GONE);

        statusText = (TextView) findViewById(R.id.status_text);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		step1Indicator = new StatsViewHolder(
                findViewById(R.id.time_range_end),
                findViewById(R.id.time_range_end_indicator_low),
                findViewById(R.id.time_range_end_indicator_normal)
        );

        step2Indicator = new StatsViewHolder(
                findViewById(R.id.time_range),
                findViewById(R.id.time_range_indicator_low),
                findViewById(R.id.time_range_indicator_normal)
        );

        step3Indicator = new StatsViewHolder(
                findViewById(R.id.hole_range),
                findViewById(R.id.hole_range_indicator_low),
                findViewById(R.id.hole_range_indicator_normal)
        );

        step4Indicator = new StatsViewHolder(
                findViewById(R.id.duration_range),
                findViewById(R.id.duration_range_indicator_low),
                findViewById(R.id.duration_range_indicator_normal)
        );

        // Resets the bar and all four indicators to zero before any callback can arrive.
        updateProgress(0);
        step1Indicator.setValues(0, 0, 0);
        step2Indicator.setValues(0, 0, 0);
        step3Indicator.setValues(0, 0, 0);
        step4Indicator.setValues(0, 0, 0);

		Intent intent = getIntent();
		Uri data = null;
		// A missing intent, data URI or encoded path leaves data null, so the check further down
		// finishes the activity.
		if (intent == null || intent.getData() == null || intent.getData().getEncodedPath() == null) {
		} else {
			handler = new Handler();
			data = intent.getData();
			String scheme = data.getScheme();
			// content: URIs get an indeterminate bar; file: URIs get a 0 to 100 bar that
			// updateProgress fills.
			if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				// Content streams have no known size.
				progressBar.setIndeterminate(true);
			} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                progressBar.setMax(100);
                progressBar.setProgress(0);
			} else {	
				// Any other scheme only shows a Snackbar naming the scheme; -1 is Snackbar's short
				// duration.
				Snackbar.make(findViewById(R.id.main_layout),
                        getResources().getString(R.string.import_csv_unsupported_mimetype, scheme),
                        -1).show();
			}
		}
		
		if (data == null) {
			finish();
		} else {
			// Started only after every view field has been assigned, since its callbacks write to
			// those fields.
			new CsvImportThread(
                    data,
                    this,
                    handler,
                    DatabaseHelper.getInstance(getApplicationContext()),
                    this
            ).start();
		}
	}
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_import_csv, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Cancel closes the screen; any other item is reported as unhandled by returning false.
        if (menuItem.getItemId() == R.id.action_cancel) {
            finish();
            return true;
        }
		
		return false;
	}
	
	@Override
	public final void updateProgress(int value) {
		// The value shows only while the bar is determinate, as set for file: URIs; an
		// indeterminate bar does not display it.
		progressBar.setProgress(value);
	}
	@Override
	public final void setMessage(int id) {
		// id is a string resource id, which TextView.setText(int) looks up in the resources.
		statusText.setText(id);
	}
}
