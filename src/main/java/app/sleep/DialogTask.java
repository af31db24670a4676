/*
 * Applies one step of the CSV export's UI feedback, chosen by mode, to state held by the owning
 * CsvExportThread: its activity, progress dialog, notifyUser flag and output Uri. Error modes show
 * a short snackbar on the coordinator_main view and dismiss the dialog. Progress modes raise the
 * dialog by one. Mode 4 dismisses the dialog and then either reports success or launches a send
 * intent for the exported file.
 */
package app.sleep;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * UI updates posted while exporting the CSV history
 */
public final class DialogTask implements Runnable {

    /**
     * 0 (nothing to export), 2 (no folder), 3 (no storage), 5 (file not opened) and 6 (write
     * failed) show an error snackbar and close the dialog. 1, 7 and any other value
     * advance progress by one. 4 finishes the export.
     */
    public final int mode;

    /**
     * Holds the activity, dialog, flag and Uri that run() reads, so all of them must be set before
     * this task runs.
     */
    public final CsvExportThread owner;

    public DialogTask(CsvExportThread owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch(mode){
            case 0: {
                final View v = owner.activity.findViewById(R.id.coordinator_main);
                // The duration -1 is Snackbar.LENGTH_SHORT, and every message in this switch uses
                // the same value.
                final Snackbar snack = Snackbar.make(v, R.string.csv_error_no_data, -1);
                snack.show();
                owner.progressDialog.dismiss();
                break;
            }
            case 1: {
                // Reads the current value and adds one, so each posted task counts one unit of
                // work; after ExportProgressTask sets a max of 10, ten such tasks fill the bar.
                owner.progressDialog.setProgress(owner.progressDialog.getProgress() + 1);
                break;
            }
            case 2: {
                final View v = owner.activity.findViewById(R.id.coordinator_main);
                final Snackbar snack = Snackbar.make(v, R.string.csv_error_export, -1);
                snack.show();
                owner.progressDialog.dismiss();
                break;
            }
            case 3: {
                final View v = owner.activity.findViewById(R.id.coordinator_main);
                // Modes 3 and 5 both end here with the same file error message.
                final Snackbar snack = Snackbar.make(v, R.string.csv_error_file, -1);
                snack.show();
                owner.progressDialog.dismiss();
                break;
            }
            case 4: {
                owner.progressDialog.dismiss();
                // When notifyUser is false, the export ends with only a success message; when it
                // is true, the file is offered to other apps instead.
                if (!owner.notifyUser) {
                    Snackbar snack = Snackbar.make(owner.activity.findViewById(R.id.coordinator_main), owner.activity.getResources().getString(R.string.export_message_success), -1);
                    snack.show();
                } else {
                    // share the exported file
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/comma-separated-values");
                    int resId = 0;
                    try {
                        PackageManager packageManager = owner.activity.getPackageManager();
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(owner.activity.getPackageName(),  PackageManager.GET_META_DATA);
                        // labelRes is the resource id of the application's label as declared in
                        // its manifest.
                        resId = applicationInfo.labelRes;
                    } catch (PackageManager.NameNotFoundException e) {
                        // Didn't find ourselves; should never happen, but ..
                        Log.e("SLS_SM", "Failed to get application information for " + owner.activity.getPackageName());
                    }
                    // Builds a subject of the form "Exported <app label> History" from the label
                    // resource found above.
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Exported " + owner.activity.getResources().getString(resId) + " History");
                    // Attaches the exported file by the Uri stored in outputUri.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, owner.outputUri);
                    owner.activity.startActivity(shareIntent);
                }
                break;
            }
            case 5: {
                final View v = owner.activity.findViewById(R.id.coordinator_main);
                final Snackbar snack = Snackbar.make(v, R.string.csv_error_file, -1);
                snack.show();
                owner.progressDialog.dismiss();
                break;
            }
            case 6: {
                final View v = owner.activity.findViewById(R.id.coordinator_main);
                final Snackbar snack = Snackbar.make(v, R.string.csv_error_export, -1);
                snack.show();
                owner.progressDialog.dismiss();
                break;
            }
            case 7: {
                owner.progressDialog.setProgress(owner.progressDialog.getProgress() + 1);
                break;
            }
            default: {
                owner.progressDialog.setProgress(owner.progressDialog.getProgress() + 1);
                break;
            }
        }
    }
}
