/*
 * Handles a tap on a file in an import chooser. It dismisses the chooser, shows a progress display
 * and starts a background thread that reads the chosen file from folder. Mode 0 uses a horizontal
 * ProgressDialog with SleepBotImportThread; any other mode shows an ImportProgressDialog fragment
 * and runs CsvImportThread on a file Uri. Both threads receive the fragment's handler and the
 * DatabaseHelper instance.
 */
package app.sleep;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public final class ImportDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects the import path; unlike onClick's which parameter, which is the index of the tapped
     * row.
     */
    public final int which;
    public final File folder;
    /**
     * File names in the chooser's order, resolved against folder.
     */
    public final String[] names;
    public final ImportExportFragment owner;

    public ImportDialogClickListener(ImportExportFragment owner, File folder, String[] names, int which) {
        this.which = which;
        this.owner = owner;
        this.folder = folder;
        this.names = names;
    }

    @Override // DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.which) {
            case 0: {
                ImportExportFragment fragment = this.owner;
                // The chooser is dismissed first, so the progress display replaces it.
                dialog.dismiss();
                Context context = fragment.requireContext();
                ProgressDialog progressDialog = new ProgressDialog(context);
                // The dialog cannot be cancelled, and progress runs from 0 to 100.
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(fragment.getResources().getString(R.string.importing_database));
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.show();

                // Here which is onClick's parameter, the tapped row, not this.which.
                File file = new File(folder, names[which]);
                Handler handler = fragment.handler;
                new SleepBotImportThread(file, (AppCompatActivity) fragment.requireActivity(), handler,
                        DatabaseHelper.getInstance(fragment.requireContext()), progressDialog).start();
            } break;
            default: {
                ImportExportFragment fragment2 = this.owner;
                dialog.dismiss();
                ImportExportFragment.ImportProgressDialog dialog2 = new ImportExportFragment.ImportProgressDialog();
                // Shown through the child fragment manager under the tag "import_from_csv_dialog",
                // so it belongs to the fragment.
                dialog2.show(fragment2.getChildFragmentManager(), "import_from_csv_dialog");
                Uri uri = Uri.fromFile(new File(folder, names[which]));
                Handler handler2 = fragment2.handler;
                new CsvImportThread(uri, fragment2.requireActivity(), handler2,
                        DatabaseHelper.getInstance(fragment2.requireContext()), dialog2).start();
            }
        }
    }

} // end class ImportDialogClickListener
