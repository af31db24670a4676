/*
 * Reports the outcome of a SleepBotImportThread on its behalf: modes 0 to 2 show a toast and
 * dismiss the owner's progress dialog, and any other mode opens a matching dialog. That dialog's
 * buttons each get a RadioDialogClickListener on the same owner, with mode 1 for positive and 0
 * for negative, and both modes release the owner's semaphore. The owner's context and
 * progressDialog must be set before run is called.
 */
package app.sleep;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.Toast;

/**
 * Shorthand for operations related to error and progress dialogs.
 */
public final class DialogRunnable implements Runnable {

  /**
   * Selects the report: 0 and 2 show the same parse-failure toast, long and short respectively,
   * and 1 shows the error body.
   */
  public final int mode;

  /** Where to report results */
  public final SleepBotImportThread owner;

  /**
   * Constructs an instance that may show various alerts to the owner
   */
  public DialogRunnable(SleepBotImportThread importer2, int m) {
    mode = m;
    owner = importer2;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        Toast.makeText(owner.context, R.string.link_parse_failed_toast, Toast.LENGTH_LONG).show();
        owner.progressDialog.dismiss();
        break;
      case 1:
        Toast.makeText(owner.context, R.string.link_error_body, Toast.LENGTH_SHORT).show();
        owner.progressDialog.dismiss();
        break;
      case 2:
        Toast.makeText(owner.context, R.string.link_parse_failed_toast, Toast.LENGTH_SHORT).show();
        owner.progressDialog.dismiss();
        break;
      default:
        // Not cancelable, so the back key or an outside touch cannot close it; a button must be
        // pressed, and each one releases the importer.
        AlertDialog dialog =
            new AlertDialog.Builder(owner.context)
                .setCancelable(false)
                .setTitle(R.string.name_matching_dialog_title)
                .setView(LayoutInflater.from(owner.context).inflate(R.layout.csv_matching_dialog,
                    null))
                .setPositiveButton(2131886118,
                    new RadioDialogClickListener(owner, 1))
                .setNegativeButton(R.string.cancel_button,
                    new RadioDialogClickListener(owner, 0))
                .create();

        dialog.show();
        break;
    }
  }
}
