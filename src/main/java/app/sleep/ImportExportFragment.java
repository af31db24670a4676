/*
 * Hosts the import, export and delete screen. Each button hands an index to ExportClickListener,
 * and activity results come back through onActivityResult, which starts the matching worker thread
 * together with its progress UI. Database backup gets a spinner ProgressDialog, CSV export a
 * horizontal 0 to 100 ProgressDialog, and CSV import the nested ImportProgressDialog. The shared
 * handler, created in onViewCreated, is handed to the CSV threads so they can reach the UI thread.
 */
package app.sleep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Screen with the import, export and delete actions for the sleep history.
 */
public class ImportExportFragment extends Fragment
{
    /**
     * Created on the main thread in onViewCreated and passed to the CSV import and export threads,
     * which post their UI updates to it.
     */
    public Handler handler;

    @Override
    public final void onActivityResult(final int requestType, final int code, final Intent intent) {
        // Cancelled or failed requests start nothing and show no dialog.
        if (code != Activity.RESULT_OK) {
            return;
        }

        // The request code chooses the job: 3 database backup, 4 CSV import, 1 and 2 CSV export.
        switch (requestType) {
        case 3:
            // launch a progress dialog to inform the user that things are happening
            final ProgressDialog dialog = new ProgressDialog(requireContext());
            // The spinner cannot be cancelled by the user while the backup runs.
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getResources().getString(R.string.info_exporting_database));
            dialog.show();

            // start export process
            new DatabaseBackupTask(this, dialog, intent.getData()).start();
            break;

        case 4:
            // launch progress dialog
            final ImportProgressDialog importProgressDialog = new ImportProgressDialog();
            // Shown through the child fragment manager before the thread starts; the thread
            // receives the dialog, which implements ProgressCallbacks.
            importProgressDialog.show(getChildFragmentManager(), "import_from_csv_dialog");

            // start import thread
            (new CsvImportThread(
                intent.getData(),
                requireActivity(),
                handler,
                DatabaseHelper.getInstance(requireContext()),
                importProgressDialog
            )).start();
            break;

        // Codes 1 and 2 share one export path; the thread gets requestType == 2 as a flag, so only
        // code 2 sets it.
        case 1:
        case 2:
            // The export is skipped when no result intent was delivered.
            if (intent != null) {
                // launch progress dialog
                final ProgressDialog progressDialog = new ProgressDialog(requireContext());
                progressDialog.setCancelable(false);
                // Horizontal style with a 0 to 100 range, so progress values in that range fill
                // the bar.
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(getResources().getString(R.string.info_exporting_data));
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.show();

                // start export thread
                (new CsvExportThread(
                    (AppCompatActivity) requireActivity(),
                    handler,
                    DatabaseHelper.getInstance(requireContext()),
                    progressDialog,
                    requestType == 2,
                    intent.getData()
                )).start();
            }
            break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // notify that this has a custom options menu
        setHasOptionsMenu(true);
    }
    
    /**
     * Inflated without attaching; the fragment manager adds the returned view to container itself.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_import_export, container, false);
    }

    /**
     * The toolbar's up arrow, enabled in onResume, pops this fragment off the activity's back
     * stack; every other item returns false so other handlers can take it.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            requireActivity().getSupportFragmentManager().popBackStack();
            
            return true;
        }

        return false;
    }

    /**
     * Hides the menu group with this id while this screen is shown.
     */
    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // FIXME: hard-coded resource id
        menu.setGroupVisible(2131296690, false);
    }

    /**
     * Runs on every resume so the toolbar is shown with an up arrow and this screen's title.
     */
    @Override
    public final void onResume() {
        super.onResume();

        ActionBar toolbar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        // getSupportActionBar returns null when the activity has no action bar, and then nothing
        // is set.
        if (toolbar != null) {
            toolbar.setDisplayHomeAsUpEnabled(true);

            toolbar.show();

            toolbar.setTitle(R.string.title_section8_import);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // set up import/export buttons: 0 database backup, 1 CSV export, 2 CSV export and share,
        // 3 CSV import, 4 SleepBot CSV import, 5 delete history
        view.findViewById(R.id.section8_export_backup_database).setOnClickListener(new ExportClickListener(this, 0));
        view.findViewById(R.id.section8_export_csv).setOnClickListener(new ExportClickListener(this, 1));
        view.findViewById(R.id.section8_export_html_report).setOnClickListener(new ExportClickListener(this, 2));
        view.findViewById(R.id.section8_import_csv).setOnClickListener(new ExportClickListener(this, 3));
        view.findViewById(R.id.section8_import_backup_database).setOnClickListener(new ExportClickListener(this, 4));
        view.findViewById(R.id.section8_delete_history).setOnClickListener(new ExportClickListener(this, 5));
        
        // setup handler
        handler = new Handler();
    }

    /**
     * Dialog that shows import progress with a progress bar, a message and four StatsViewHolder
     * rows, driven through its ProgressCallbacks methods; it stays open until the import finishes.
     */
    public static class ImportProgressDialog extends DialogFragment
    implements ProgressCallbacks
    {
        public ProgressDialogViews views;

        /**
         * The public no-argument constructor lets the fragment manager recreate the dialog; its
         * options menu offers a dismiss action.
         */
        public ImportProgressDialog() {
            super();

            // notify that this has a custom options menu
            setHasOptionsMenu(true);
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Dialog_Alert);
        }

        @Override
        public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.action_bar_import_export, menu);
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.import_csv_dialog, container);
        }

        @Override
        public final boolean onOptionsItemSelected(MenuItem item) {
            // The dismiss action closes the dialog at any time, even while the close button is
            // still disabled.
            if (item.getItemId() == R.id.import_csv_dismiss) {
                dismiss();

                return true;
            }

            return false;
        }

        /**
         * Builds the ProgressDialogViews holder that every callback below writes into, so no
         * callback may run before this method.
         */
        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            // set title
            getDialog().setTitle(R.string.title_import_csv_dialog);

            // setup views
            views = new ProgressDialogViews();
            views.title = (TextView) view.findViewById(R.id.import_csv_info);
            views.progressBar = (ProgressBar) view.findViewById(R.id.import_csv_progress);
            views.timeInBedRow = new StatsViewHolder(
                view.findViewById(R.id.import_csv_time_in_bed),
                view.findViewById(R.id.import_csv_time_in_bed_text),
                view.findViewById(R.id.import_csv_time_in_bed_value)
            );
            views.asleepRow = new StatsViewHolder(
                view.findViewById(R.id.import_csv_asleep),
                view.findViewById(R.id.import_csv_asleep_text),
                view.findViewById(R.id.import_csv_asleep_value)
            );
            views.awakeRow = new StatsViewHolder(
                view.findViewById(R.id.import_csv_hole),
                view.findViewById(R.id.import_csv_hole_text),
                view.findViewById(R.id.import_csv_hole_value)
            );
            views.qualityRow = new StatsViewHolder(
                view.findViewById(R.id.import_csv_quality),
                view.findViewById(R.id.import_csv_quality_text),
                view.findViewById(R.id.import_csv_quality_value)
            );
            views.closeButton = (Button) view.findViewById(R.id.import_csv_close);
            // The close button stays disabled until finish2 runs.
            views.closeButton.setEnabled(false);
            // A dialog restored after a configuration change has no import thread reporting to it.
            setCancelable(savedInstanceState != null);

            // close button
            views.closeButton.setOnClickListener(v -> dismiss());

            // initialize defaults
            views.progressBar.setMax(100);
            // Zero the bar and all four rows so a fresh dialog shows no stale values.
            updateProgress(0);
            setTimeRangeEnd(0, 0, 0);
            setTimeRange(0, 0, 0);
            setHoleRange(0, 0, 0);
            setDurationRange(0, 0, 0);
        }
        
        /**
         * Object is loaded for results -- allow user to close 
         */
        @Override
        public final void finish2() {
            // Enabling the button and cancelling together end the locked state set up in
            // onViewCreated.
            views.closeButton.setEnabled(true);
            
            // let the dialog be cancelled
            setCancelable(true);
        }
        
        @Override
        public final void setMessage(int id) {
            views.title.setText(id);
        }
        
        /**
         * Values are on the 0 to 100 scale set in onViewCreated.
         */
        @Override
        public final void updateProgress(int complete) {
            views.progressBar.setProgress(complete);
        }
        
        /**
         * The setters map to rows as follows: setTimeRange to the asleep row, setTimeRangeEnd to
         * time in bed, setHoleRange to awake and setDurationRange to quality.
         */
        @Override
        public final void setTimeRange(int typical, int average, int sampleSize) {
            views.asleepRow.setValues(typical, average, sampleSize);
        }

        @Override
        public final void setTimeRangeEnd(int typical, int average, int sampleSize) {
            views.timeInBedRow.setValues(typical, average, sampleSize);
        }

        @Override
        public final void setHoleRange(int typical, int average, int sampleSize) {
            views.awakeRow.setValues(typical, average, sampleSize);
        }

        @Override
        public final void setDurationRange(int typical, int average, int sampleSize) {
            views.qualityRow.setValues(typical, average, sampleSize);
        }
    }
}
