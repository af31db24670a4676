/*
 * Sets the owning export thread's progress dialog from a single value. Mode 0 sets the maximum to
 * value and resets progress to 0; any other mode sets the absolute progress to value.
 */
package app.sleep;

/**
 * progress dialog updates posted while exporting the CSV history
 */
public final class ExportProgressTask implements Runnable {

    public final int mode;

    public final CsvExportThread owner;

    public final int value;

    public ExportProgressTask(CsvExportThread owner, int value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        switch(mode){
            case 0: {
                owner.progressDialog.setMax(value);
                owner.progressDialog.setProgress(0);
                break;
            }
            default: {
                owner.progressDialog.setProgress(value);
                break;
            }
        }
    }
}
