package app.sleep;

/**
 * Helper class for updating import progress on the UI thread.
 */
public final class ProgressRunnable implements Runnable {
  /** Current progress count */
  public final long current;

  /** Total progress count */
  public final long total;

  public final int mode;

  /** Thread to be updated on progress */
  public final Thread owner;

  /**
   * Creates a runnable instance to be passed to the dialog's thread.
   *
   * @param c Current processing iteration
   * @param t Last processing iteration
   */
  public ProgressRunnable(Thread o, long c, long t, int m) {
    mode = m;
    owner = o;
    current = c;
    total = t;
  }

  @Override
  public final void run() {
    switch (mode) {
      // Dividing in float avoids integer truncation; 25 of 200 gives 12.5, shown as 12. Modes 0
      // and 1 require the owner to be a SleepBotImportThread.
      case 0:
        ((SleepBotImportThread) owner).progressDialog.setProgress((int) (((float) current) / total * 100));
        break;
      case 1:
        ((SleepBotImportThread) owner).progressDialog.setProgress((int) (((float) current) / total * 100));
        break;
      default:
        // Any other mode requires the owner to be a CsvImportThread.
        CsvImportThread thread = ((CsvImportThread) owner);
        thread.callbacks.setTimeRange(thread.start.red, thread.start.green,
            thread.start.blue);
        thread.callbacks.setHoleRange(thread.end.red, thread.end.green,
            thread.end.blue);
        thread.callbacks.setDurationRange(thread.span.red, thread.span.green,
            thread.span.blue);
        // The guard avoids dividing by zero (a size that is not known is 0).
        if (total > 0) {
          thread.callbacks.updateProgress((int) (((float) current / total) * 100));
        }
        break;
    }
  }
}
