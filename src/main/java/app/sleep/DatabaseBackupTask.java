/*
 * Copies the app's SQLite database file into a backup on a worker thread. It reports the outcome
 * by posting a BackupResultRunnable to the owner fragment's handler, with mode 0 for failure and 1
 * for success. Without a target URI, it first picks an unused dated name in the backups folder.
 * The copy is written through the content resolver, so the target may be a file URI or a document
 * URI. The database connection is closed in the finally block on every exit.
 */
package app.sleep;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Locale;

public final class DatabaseBackupTask extends Thread {
    public final ImportExportFragment owner;
    public final ProgressDialog progressDialog;
    /**
     * Null until run picks a file, after which run stores the chosen file's URI here.
     */
    public Uri backupUri;

    public DatabaseBackupTask(ImportExportFragment owner, ProgressDialog progressDialog) {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    /**
     * Writes the backup to the given URI instead of a new dated file in the backups directory.
     */
    public DatabaseBackupTask(ImportExportFragment owner, ProgressDialog progressDialog, Uri backupUri) {
        this.owner = owner;
        this.progressDialog = progressDialog;
        this.backupUri = backupUri;
    }

    @Override
    public final void run() {
        ImportExportFragment owner = this.owner;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(owner.requireContext());
        SQLiteDatabase dbConn = dbHelper.getReadableDatabase();

        try {
            try {
                if (backupUri == null) {
                    File backupRoot = BackupStorage.backupsDir;
                    // Mode 0 is posted when the folder is missing and cannot be created (the copy is
                    // then skipped) or when the copy fails.
                    if (!backupRoot.exists() && !backupRoot.mkdirs()) {
                        owner.handler.post(new BackupResultRunnable(this, 0));
                        return;
                    }

                    Calendar cal = Calendar.getInstance();
                    String backupNameFmt = "sleep_history_%d-%02d-%02d.";
                    String finalName = String.format(Locale.US, backupNameFmt,
                            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                    File input = null;

                    // Numbered suffix so an existing backup of the same day is not overwritten
                    for (int i = 0; input == null || input.exists(); i++) {
                        input = new File(backupRoot, finalName + Integer.valueOf(1 + i).toString() + ".sqlite");
                    }

                    backupUri = Uri.fromFile(input);
                }

                File file = new File(dbConn.getPath());

                // Mode "w" opens the target for writing. All three resources close in reverse
                // order once the copy ends.
                try (ParcelFileDescriptor outputPfd = owner.getActivity().getContentResolver().openFileDescriptor(backupUri, "w");
                     FileChannel src = new FileInputStream(file).getChannel();
                     FileChannel dst = new FileOutputStream(outputPfd.getFileDescriptor()).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
            } catch (IOException e) {
                Log.e("sleepmeter", "Failed to create database backup due to IO exception.", e);
                owner.handler.post(new BackupResultRunnable(this, 0));
                return;
            }

            // Reached only when the copy finished without an IOException.
            owner.handler.post(new BackupResultRunnable(this, 1));
        } finally {
            if (dbConn != null) {
                dbConn.close();
            }
        }
    }
}
