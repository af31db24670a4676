/*
 * Database screen with five buttons: export CSV, export CSV and email, import CSV, import SleepBot
 * CSV, and clear the database. Each button is bound to a listener object that is given this
 * activity. Dialogs are created by id in onCreateDialog: 0 export progress, 1 CSV file picker, 3
 * SleepBot file picker, 4 import progress, 5 clear confirmation, 6 clear progress. The progress
 * dialogs are kept in fields so other code holding the activity can reach them. handler is created
 * in onCreate, so it posts to the thread that created the activity.
 */
package com.rennotec.android.applications.sleepmeter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;

import java.io.File;
import java.util.Arrays;

/**
 * Activity that allows the user to manage the database.
 */
public class ManageDatabaseActivity extends android.support.v7.app.e {
	
	/**
	 * Bound to the looper of the thread that ran onCreate, which lets work from other threads be
	 * posted back to it.
	 */
	protected Handler handler;
	ProgressDialog exportProgressDialog;
	ProgressDialog importProgressDialog;
	private AlertDialog clearConfirmDialog;
	private ProgressDialog clearProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.manage_database);
		
		Button exportCsvLocalButton = (Button) findViewById(IdResources.import_export_export_to_csv_on_card);
		exportCsvLocalButton.setOnClickListener(new ExportCsvClickListener(this));
		
		Button exportCsvLocalAndEmailButton = (Button) findViewById(IdResources.import_export_export_to_csv_on_card_and_email);
		exportCsvLocalAndEmailButton.setOnClickListener(new ExportCsvEmailClickListener(this));

		Button importCsvLocalButton = (Button) findViewById(IdResources.import_export_import_from_csv_on_card);
		importCsvLocalButton.setOnClickListener(new ImportCsvClickListener(this));
		
		Button importSleepBotCsvLocalButton = (Button) findViewById(IdResources.import_export_import_from_sleepbot_csv_on_card);
		importSleepBotCsvLocalButton.setOnClickListener(new ImportSleepBotClickListener(this));
		
		Button clearDatabaseButton = (Button) findViewById(IdResources.import_export_clear_database);
		clearDatabaseButton.setOnClickListener(new ClearDatabaseClickListener(this));
		
		// Created last, so it is null until onCreate has run.
		handler = new Handler();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		
		switch (id) {
		case 0:
			// Not cancelable and uses a horizontal bar, so the export stays on screen until code
			// dismisses it.
			exportProgressDialog = new ProgressDialog(this);
			exportProgressDialog.setCancelable(false);
			exportProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			exportProgressDialog.setMessage(getResources().getString(StringResources.import_export_exporting_to_csv_progress_dialog_message));
			result = exportProgressDialog;
			break;

		case 1:
			result = buildCsvImportDialog();
			break;

		case 3:
			result = buildSleepBotImportDialog();
			break;
			
		case 4:
			importProgressDialog = new ProgressDialog(this);
			importProgressDialog.setCancelable(false);
			importProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			importProgressDialog.setMessage(getResources().getString(StringResources.import_export_importing_from_sleepbot_csv_progress_dialog_message));
			result = importProgressDialog;
			break;
			
		case 5:
			// Both buttons route to listeners holding this activity. setCancelable(false) means
			// the user must choose one of them.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(StringResources.import_export_clear_database_confirmation_message)
				   .setCancelable(false)
				   .setPositiveButton(StringResources.import_export_clear_database_confirmation_yes_button, new ClearDatabaseYesListener(this))
				   .setNegativeButton(StringResources.import_export_clear_database_confirmation_no_button, new ClearDatabaseNoListener(this));
			clearConfirmDialog = builder.create();
			result = clearConfirmDialog;
			break;
			
		case 6:
			// A spinner is used here, unlike the horizontal bars of export and import.
			clearProgressDialog = new ProgressDialog(this);
			clearProgressDialog.setCancelable(false);
			clearProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			clearProgressDialog.setMessage(getResources().getString(StringResources.import_export_clear_database_progress_message));
			result = clearProgressDialog;
			break;
		}

		return result;
	}
	
	/**
	 * Lists files in the CSV directory through CsvFileFilter and sorts them with
	 * CsvFileNameComparator. It returns either a picker or, when nothing is found, a message
	 * followed by the directory path.
	 */
	private AlertDialog buildCsvImportDialog() {
		File csvDirectory = StoragePaths.csvDirectory;
		
		String [] csvFiles = null;
		
		if (csvDirectory.exists() && csvDirectory.isDirectory()) {
			// File.list returns null if the directory cannot be read, so the result is checked
			// before sorting.
			csvFiles = csvDirectory.list(new CsvFileFilter(this));
			if (csvFiles != null) {
				Arrays.sort(csvFiles, new CsvFileNameComparator(this));
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if (csvFiles != null && csvFiles.length > 0) {
			// The chooser receives the sorted array, so the index of a tapped item maps into that
			// order.
			builder.setTitle(StringResources.import_export_import_csv_chooser_title)
			   	   .setCancelable(false)
			   	   .setItems(csvFiles, new CsvFileChooserListener(this, csvDirectory, csvFiles))
			   	   .setNegativeButton(StringResources.general_dialog_cancel_button_label, new ImportCancelListener(this));
		} else {
			// This branch is reached when the directory is missing, is not a directory, cannot be
			// read or has no matching files.
			builder.setMessage(getResources().getString(StringResources.import_export_import_failed_due_to_no_csv_files_message) +
							   csvDirectory.getAbsolutePath())
				   .setCancelable(false)
				   .setNegativeButton(StringResources.general_okay_dialog_button_label, new ImportOkayListener(this));
		}

		return builder.create();
	}
	
	/**
	 * Same flow as the CSV import, but it reads the SleepBot/Exports folder under the external
	 * directory and uses the SleepBot filter, comparator and listeners.
	 */
	private AlertDialog buildSleepBotImportDialog() {
		File sleepBotDirectory = new File(StoragePaths.externalDirectory, "SleepBot/Exports");
		
		String [] csvFiles = null;
		
		if (sleepBotDirectory.exists() && sleepBotDirectory.isDirectory()) {
			csvFiles = sleepBotDirectory.list(new SleepBotFileFilter(this));
			if (csvFiles != null) {
				Arrays.sort(csvFiles, new SleepBotFileNameComparator(this));
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if (csvFiles != null && csvFiles.length > 0) {
			// Unlike the CSV picker this one is cancelable, so the back key can close it without
			// running SleepBotCancelListener.
			builder.setTitle(StringResources.import_export_import_csv_chooser_title)
			   	   .setCancelable(true)
			   	   .setItems(csvFiles, new SleepBotFileChooserListener(this, sleepBotDirectory, csvFiles))
			   	   .setNegativeButton(StringResources.general_dialog_cancel_button_label, new SleepBotCancelListener(this));
		} else {
			builder.setMessage(getResources().getString(StringResources.import_export_import_failed_due_to_no_csv_files_message) +
					sleepBotDirectory.getAbsolutePath())
					.setCancelable(false)
			   		.setNegativeButton(StringResources.general_okay_dialog_button_label, new SleepBotOkayListener(this));
		}
		
		return builder.create();
	}
}
