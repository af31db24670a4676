package app.sleep;

import com.google.android.material.snackbar.Snackbar;

/**
 * Posted to the owner's handler to report a backup result. Mode 0 shows the export failure, any
 * other mode shows export success; both dismiss the progress dialog.
 */
public final class BackupResultRunnable implements Runnable {
    public final int mode;
    public final DatabaseBackupTask task;

    public BackupResultRunnable(DatabaseBackupTask task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                DatabaseBackupTask backupTask = this.task;
                Snackbar.make(backupTask.owner.requireActivity().findViewById(R.id.rootLayout), R.string.csv_error_export, -1).show();
                backupTask.progressDialog.dismiss();
                break;
            }
            default: {
                DatabaseBackupTask backupTask = this.task;
                backupTask.progressDialog.dismiss();
                Snackbar.make(backupTask.owner.requireActivity().findViewById(R.id.rootLayout), R.string.export_message_success, -1).show();
                break;
            }
        }
    }
}
