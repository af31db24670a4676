/*
 * Background thread that runs one of two storage jobs, chosen by runMode, and records completion
 * as a boolean setting on the SettingsStore. Mode 0 scans the backups folder with two file filters
 * and sets flag 18. Any other mode moves CSV history files from an old folder under documentsDir
 * into historyDir and sets flag 8. Neither job does anything unless external storage is mounted.
 */
package app.sleep;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public final class HistoryMigrationTask extends Thread {
    private static final String HISTORY_DIR = "sleepmeter_history";
    private static final String TAG = "SLS_SM";

    public final int runMode;
    public final SettingsStore callback;

    public HistoryMigrationTask(SettingsStore callback, int runMode) {
        this.runMode = runMode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (runMode) {
        case 0:
            cleanUpFiles();
            break;

        default:
            migrateImport();
            break;
        }
    }

    /**
     * Flag 18 is set whenever storage is mounted, even when the backups folder does not exist.
     */
    private void cleanUpFiles() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File dir = BackupStorage.backupsDir;
            if (dir.exists()) {
                // The returned listings are not used.
                dir.listFiles(new BackupFileFilter(0));
                dir.listFiles(new BackupFileFilter(1));
            }
            callback.setBooleanSetting(18, true);
        }
    }

    private void migrateImport() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // success starts true, so a missing old folder still counts as migrated and sets the
            // flag.
            boolean success = true;
            File oldHistoryDir = new File(BackupStorage.documentsDir, HISTORY_DIR);
            if (oldHistoryDir.exists()) {
                File newHistoryDir = BackupStorage.historyDir;
                // Create the new folder structure if it doesn't exist yet.
                if (!newHistoryDir.exists() && !newHistoryDir.mkdirs()) {
                    Log.w(TAG, "Failed to create directory structure for " + newHistoryDir.getAbsolutePath());
                    // Returning here leaves flag 8 unset, so the migration is not marked done.
                    return;
                }
                File[] files = oldHistoryDir.listFiles(new CsvFileFilter());
                if (files == null) {
                    Log.w(TAG, "Failed to list " + oldHistoryDir.getAbsolutePath());
                    return;
                }
                for (File f : files) {
                    File newFile = new File(newHistoryDir, f.getName());
                    // Each file is moved by rename; a failed move is logged and clears success,
                    // but the loop still tries the remaining files.
                    if (!f.renameTo(newFile)) {
                        Log.e(TAG, "Failed to move " + f.getAbsolutePath() + " to " + newFile.getAbsolutePath());
                        success = false;
                    }
                }
                // The old folder is deleted only when it is empty or cannot be listed; a failed
                // delete is only logged and does not change success.
                String[] remainingFiles = oldHistoryDir.list();
                if ((remainingFiles == null) || (remainingFiles.length == 0)) {
                    if (!oldHistoryDir.delete()) {
                        Log.w("sleepmeter", "Failed to delete " + oldHistoryDir.getAbsolutePath());
                    }
                }
            }
            if (success) {
                callback.setBooleanSetting(8, true);
            }
        }
    }
}
