package app.sleep;

import android.app.AlertDialog;

import util.StringBuilders;

/**
 * Helper class for reporting CSV import results to the UI thread.
 */
public final class HindranceInfoRunnable implements Runnable {
  /**
   * Indicates how many history entries were read
   */
  public final int count;

  /**
   * Indicates how many entries have hindrance data that is not in the database
   */
  public final int extra;

  /** Where to report results */
  public final SleepBotImportThread importer;

  /**
   * Creates an instance that will display several statistics from a CSV import
   */
  public HindranceInfoRunnable(SleepBotImportThread i, int nImports, int nxHindrances) {
    importer = i;
    count = nImports;
    extra = nxHindrances;
  }

  @Override
  public final void run() {
    // Closed first so the result dialog is not left beneath it.
    importer.progressDialog.dismiss();
    AlertDialog.Builder builder = new AlertDialog.Builder(importer.context);
    String message;
    // With duplicates, the message takes five arguments: read, new, duplicates, extra and the file
    // name. For example, 10 read with 3 duplicates reports 7 new.
    if (importer.duplicateCount > 0) {
      message =
          importer.context.getResources().getString(
              R.string.link_success_body, count, (count - importer.duplicateCount),
              importer.duplicateCount, extra, importer.importFile.getName());
    } else {
      message = importer.context.getResources().getString(R.string.link_success_nodup);
    }
    // Added after a blank line on both branches whenever any entry had hindrances not in the
    // database.
    if (extra > 0) {
      message =
          StringBuilders.start(message, "\n\n").append(
              importer.context.getResources().getString(R.string.link_hindrance_discrepancy))
              .toString();
    }
    builder.setTitle(R.string.link_success_toast).setMessage(message).setCancelable(true)
        .setPositiveButton(R.string.ok_label, new DismissClickListener(4));
    builder.create().show();
  }
}
