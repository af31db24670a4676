package app.sleep;

/**
 * Posted to the owner's handler to report a backup result. Mode 0 shows import_failed, any other
 * mode shows export success; both dismiss the progress dialog.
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
                i2.i_2.f(backupTask.owner.b0().findViewById(R.id.rootLayout), R.string.import_failed, -1).h();
                backupTask.progressDialog.dismiss();
                break;
            }
            default: {
                DatabaseBackupTask backupTask = this.task;
                backupTask.progressDialog.dismiss();
                i2.i_2.f(backupTask.owner.b0().findViewById(R.id.rootLayout), R.string.export_message_success, -1).h();
                break;
            }
        }
    }
}
