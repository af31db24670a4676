package app.sleep;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.RadioGroup;

/**
 * Triggers the semaphore to release, storing the chosen radio option first if requested.
 */
public final class RadioDialogClickListener implements DialogInterface.OnClickListener {
  /** Importer that receives the choice and the semaphore release */
  public final SleepBotImportThread owner;

  public final int mode;

  /**
   * Creates a listener for a semaphore-driven dialog
   *
   * @param importer2 The importer waiting on the dialog
   * @param m 0 to only release the importer, nonzero to store the checked option first
   */
  public RadioDialogClickListener(SleepBotImportThread importer2, int m) {
    mode = m;
    owner = importer2;
  }

  @Override
  public final void onClick(DialogInterface dialog, int id) {
    // Mode 0 is the cancel path: it releases without writing result, so the importer keeps
    // whatever result it already had.
    if (mode == 0) {
      owner.semaphore.release();
      dialog.dismiss();
    } else {
      RadioGroup response = (RadioGroup) ((Dialog) dialog).findViewById(R.id.csv_matching_mode);
      // result becomes 1 for snap early, 2 for snap late and 3 for no snap. If no radio button is
      // checked, result is left unchanged.
      switch (response.getCheckedRadioButtonId()) {
        case R.id.css_snap_early:
          owner.result = 1;
          break;
        case R.id.css_snap_late:
          owner.result = 2;
          break;
        case R.id.css_no_snap:
          owner.result = 3;
          break;
      }
      // Both paths release the semaphore before dismissing, so the waiting importer is always
      // woken by either button.
      owner.semaphore.release();
      dialog.dismiss();
    }
  }
}
