/*
 * Handles the import and export buttons, choosing the action by the option number it was built
 * with. Option 0 backs up the database, 1 and 2 start CSV exports, and 3 and 4 list CSV files to
 * import from two different folders. Any other value asks for confirmation before dropping
 * existing data. From API 29 on, options 0 to 3 only launch a system document picker through the
 * owner's startActivityForResult. Below API 29 they start a worker thread behind a progress dialog
 * that can't be cancelled, or show a folder listing in a dialog. Option 4 always uses the folder
 * listing.
 */
package app.sleep;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;

import util.ItemComparator;

public final class ExportClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Values outside 0 to 4 fall through to the drop-existing
     * confirmation.
     */
    public final int option;
    public final ImportExportFragment owner;

    public ExportClickListener(ImportExportFragment owner, int option) {
        this.option = option;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ImportExportFragment owner = this.owner;
        switch (option) {
            case 0: {
                // From API 29 on, the file is chosen through the system document picker. The
                // request code differs per option: 3 here, 1 and 2 for the CSV exports, 4
                // for the CSV import.
                if (Build.VERSION.SDK_INT >= 29) {
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // ACTION_CREATE_DOCUMENT with this MIME type asks the picker for a new
                    // document rather than an existing one.
                    intent.setType("application/x-sqlite3");
                    Calendar cal = Calendar.getInstance();
                    // The suggested name is sleep_history_ plus year-month-day. Calendar.MONTH
                    // counts from zero, so it is raised by one.
                    intent.putExtra(Intent.EXTRA_TITLE, String.format(Locale.US, "sleep_history_%d-%02d-%02d.sqlite",
                            cal.get(Calendar.YEAR), 1 + cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
                    // Opens the picker at the shared documents folder. EXTRA_INITIAL_URI is only a
                    // hint, which the picker may ignore.
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(BackupStorage.documentsDir));
                    owner.startActivityForResult(intent, 3);
                } else {
                    // Below API 29 the backup starts at once. The dialog uses the spinner style
                    // (0) because the backup task reports no progress, only a final result.
                    ProgressDialog progressDialog = new ProgressDialog(owner.requireContext());
                    progressDialog.setCancelable(false);
                    progressDialog.setProgressStyle(0);
                    progressDialog.setMessage(owner.getResources().getString(R.string.export_db_start));
                    progressDialog.show();
                    // No URI is passed, so the task names a new file in the backups folder itself.
                    // It dismisses this dialog through BackupResultRunnable when done.
                    new DatabaseBackupTask(owner, progressDialog).start();
                }
                break;
            }
            case 1: {
                if (Build.VERSION.SDK_INT >= 29) {
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // CSV MIME type. The suggested name matches the database one but ends in .csv.
                    intent.setType("text/comma-separated-values");
                    Calendar cal = Calendar.getInstance();
                    intent.putExtra(Intent.EXTRA_TITLE, String.format(Locale.US, "sleep_history_%d-%02d-%02d.csv",
                            cal.get(Calendar.YEAR), 1 + cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(BackupStorage.documentsDir));
                    owner.startActivityForResult(intent, 1);
                } else {
                    ProgressDialog progressDialog = new ProgressDialog(owner.requireContext());
                    progressDialog.setCancelable(false);
                    // Horizontal bar style (1) with a range of 0 to 100 starting at 0. The dialog
                    // is handed to the export thread together with the owner's handler.
                    progressDialog.setProgressStyle(1);
                    progressDialog.setMessage(owner.getResources().getString(R.string.export_csv_start));
                    progressDialog.setMax(100);
                    progressDialog.setProgress(0);
                    progressDialog.show();
                    // Options 1 and 2 differ only in this last flag (false here, true for option
                    // 2) and in the request code.
                    new CsvExportThread((AppCompatActivity) owner.requireActivity(), owner.handler, DatabaseHelper.getInstance(owner.requireContext()),
                            progressDialog, false).start();
                }
                break;
            }
            case 2: {
                if (Build.VERSION.SDK_INT >= 29) {
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("text/comma-separated-values");
                    Calendar cal = Calendar.getInstance();
                    intent.putExtra(Intent.EXTRA_TITLE, String.format(Locale.US, "sleep_history_%d-%02d-%02d.csv",
                            cal.get(Calendar.YEAR), 1 + cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(BackupStorage.documentsDir));
                    owner.startActivityForResult(intent, 2);
                } else {
                    ProgressDialog progressDialog = new ProgressDialog(owner.requireContext());
                    progressDialog.setCancelable(false);
                    progressDialog.setProgressStyle(1);
                    progressDialog.setMessage(owner.getResources().getString(R.string.export_csv_start));
                    progressDialog.setMax(100);
                    progressDialog.setProgress(0);
                    progressDialog.show();
                    new CsvExportThread((AppCompatActivity) owner.requireActivity(), owner.handler, DatabaseHelper.getInstance(owner.requireContext()),
                            progressDialog, true).start();
                }
                break;
            }
            case 3: {
                if (Build.VERSION.SDK_INT >= 29) {
                    // ACTION_OPEN_DOCUMENT picks an existing CSV document instead of creating a
                    // new one.
                    Intent lookupIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    lookupIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    lookupIntent.setType("text/comma-separated-values");
                    lookupIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(BackupStorage.documentsDir));
                    owner.startActivityForResult(lookupIntent, 4);
                } else {
                    // Storage mounted read-only is accepted as well as writable storage. Otherwise
                    // a snackbar is shown, and the break leaves the switch before any dialog is
                    // built.
                    String state = Environment.getExternalStorageState();
                    if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                        Snackbar.make(owner.requireActivity().findViewById(R.id.rootLayout), R.string.backup_no_external_storage, 0).show();
                        break;
                    }

                    File historyDir = BackupStorage.historyDir;
                    String[] files = null;
                    if (historyDir.exists() && historyDir.isDirectory()) {
                        // files stays null when the folder is missing or is not a directory, and
                        // File.list can also return null. Later code therefore checks for null
                        // before any use.
                        files = historyDir.list(new CsvFilter(1));
                        if (files != null && Build.VERSION.SDK_INT >= 24) {
                            // Comparator.reverseOrder needs API 24. Older devices keep whatever
                            // order File.list returns, which is unspecified, while newer ones see
                            // names in reverse alphabetical order.
                            Arrays.sort(files, Comparator.reverseOrder());
                        }
                    }

                    AlertDialog.Builder b = new AlertDialog.Builder(owner.requireContext());
                    // A non-empty listing becomes a pick list whose listener receives the folder
                    // and the same array that backs the rows. An empty or null listing shows a
                    // message ending in the folder's absolute path.
                    if (files != null && files.length > 0) {
                        // Not cancelable, so back and outside touches don't close this dialog; a
                        // row or Cancel must be chosen.
                        b.setTitle(R.string.choose_csv_import_file).setCancelable(false).setItems(files,
                                new ImportDialogClickListener(owner, historyDir, files, 1)).setNegativeButton(
                                        R.string.cancel, new DismissClickListener(5));
                    } else {
                        b.setMessage(owner.getResources().getString(R.string.csv_import_folder_empty) + historyDir.getAbsolutePath()).setCancelable(false).setNegativeButton(
                                R.string.close, new DismissClickListener(6));
                    }
                    b.create().show();
                }
                break;
            }
            case 4: {
                // Unlike option 3, this branch has no document picker path and runs the same way
                // on every API level.
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    // Looks in a fixed Exports subfolder under the documents folder, not in the
                    // history folder that option 3 uses.
                    File exportsDir = new File(BackupStorage.documentsDir, "SleepBot/Exports");
                    String[] files = null;
                    if (exportsDir.exists() && exportsDir.isDirectory()) {
                        files = exportsDir.list(new CsvFilter(0));
                        if (files != null) {
                            // Sorted with ItemComparator(1) on every API level. This listing
                            // passes 0 to ImportDialogClickListener, where option 3 passes 1.
                            Arrays.sort(files, new ItemComparator(1));
                        }
                    }

                    AlertDialog.Builder b = new AlertDialog.Builder(owner.requireContext());
                    if (files != null && files.length > 0) {
                        // This pick list is cancelable, unlike the one for option 3.
                        b.setTitle(R.string.choose_csv_import_file).setCancelable(true).setItems(files,
                                new ImportDialogClickListener(owner, exportsDir, files, 0)).setNegativeButton(
                                        R.string.cancel, new DismissClickListener(7));
                    } else {
                        b.setMessage(owner.getResources().getString(R.string.csv_import_folder_empty) + exportsDir.getAbsolutePath()).setCancelable(false).setNegativeButton(
                                R.string.close, new DismissClickListener(8));
                    }
                    b.create().show();
                } else {
                    Snackbar.make(owner.requireActivity().findViewById(R.id.rootLayout), R.string.backup_no_external_storage, 0).show();
                }
                break;
            }
            // Any unmatched option shows a confirmation first. Its positive button runs
            // DialogClickHandler with mode 2, and its negative button gets a DismissClickListener.
            default: {
                AlertDialog.Builder b = new AlertDialog.Builder(owner.requireContext());
                b.setMessage(R.string.drop_existing_dialog_text).setCancelable(false).setPositiveButton(
                        R.string.drop_existing_dialog_ok,
                        new DialogClickHandler(owner, 2)).setNegativeButton(R.string.drop_existing_dialog_cancel,
                                new DismissClickListener(1));
                b.create().show();
                break;
            }
        }
    }
}
