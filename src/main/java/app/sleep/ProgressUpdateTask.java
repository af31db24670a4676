/*
 * Runnable that reports a CsvImportThread's final state to the owner's callbacks, which must
 * implement ProgressCallbacks; the step code picks the message, and every branch ends with
 * finish2.
 */
package app.sleep;

public final class ProgressUpdateTask implements Runnable {
    public final int step;
    public final CsvImportThread owner;

    public ProgressUpdateTask(CsvImportThread owner, int step) {
        this.step = step;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (step) {
        // Steps 0 and 1 behave the same and set progress to 100 before the end message; step 2,
        // step 3 and any other code only set a message and leave progress unchanged.
        case 0:
            ((ProgressCallbacks) owner.callbacks).updateProgress(100);
            ((ProgressCallbacks) owner.callbacks).setMessage(R.string.sleep_import_progress_end_message);
            ((ProgressCallbacks) owner.callbacks).finish2();
            break;
        case 1:
            ((ProgressCallbacks) owner.callbacks).updateProgress(100);
            ((ProgressCallbacks) owner.callbacks).setMessage(R.string.sleep_import_progress_end_message);
            ((ProgressCallbacks) owner.callbacks).finish2();
            break;
        case 2:
            ((ProgressCallbacks) owner.callbacks).setMessage(R.string.sleep_import_progress_message);
            ((ProgressCallbacks) owner.callbacks).finish2();
            break;
        case 3:
            ((ProgressCallbacks) owner.callbacks).setMessage(R.string.sleep_import_progress_failed_message);
            ((ProgressCallbacks) owner.callbacks).finish2();
            break;
        default:
            ((ProgressCallbacks) owner.callbacks).setMessage(R.string.sleep_import_progress_nofiles_message);
            ((ProgressCallbacks) owner.callbacks).finish2();
            break;
        }
    }
}
