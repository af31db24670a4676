/*
 * Dialog for chart options, with a spinner tied to the settings state and a seek bar for an offset
 * from -5 to +5. It also has a button summarising the selected dream types, plus OK and Cancel
 * buttons, each button wired to a DialogButtonHandler with its own mode. The activity constructor
 * stores the callback, creates the settings with state GOOD and builds the views at once, while
 * the Context constructor sets no fields and builds nothing. updateSummary rewrites the summary
 * button text. populateGraphList refills the graph list from the chart arrays, honouring the
 * hidden-graphs preference unless the expert toggle is on.
 */
package app.sleep;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;

public final class GraphVisibilityDialog extends Dialog {
    public Object callback;
    public Object selection;
    public Object settings;

    public GraphVisibilityDialog(AppCompatActivity activity, ItemChosenCallback callback) {
        super(activity);
        this.callback = callback;
        this.selection = null;
        DebtSchedule schedule = new DebtSchedule();
        this.settings = schedule;
        // initViews derives the spinner's starting selection from this state, so it must be set
        // before initViews runs.
        schedule.state = DreamQuality.GOOD;
        this.initViews();
    }

    public GraphVisibilityDialog(Context context) {
        super(context);
    }

    public void initViews() {
        this.setTitle(R.string.graph_dialog_title);
        this.setCancelable(true);
        this.setContentView(R.layout.dialog_graph_visibility);
        Spinner spinner = (Spinner) this.findViewById(R.id.categorySpinner);
        String[] colors = this.getContext().getResources().getStringArray(R.array.bucket_colors);
        // The first entry is left out of the spinner
        String[] valLabels = new String[colors.length - 1];
        // Copies entries 1 to the end, so a 5-entry array gives 4 spinner rows.
        System.arraycopy(colors, 1, valLabels, 0, colors.length - 1);
        ArrayAdapter adapter = new ArrayAdapter<String>(this.getContext(),
                android.R.layout.simple_spinner_item, valLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // colors now holds graph_categories, which is matched by name against the state. The
        // search starts at 1 and subtracts 1 to line up with the spinner, which dropped entry 0: a
        // match at index 3 selects row 2, and no match keeps row 0. This relies on bucket_colors
        // and graph_categories lining up by index.
        colors = this.getContext().getResources().getStringArray(R.array.graph_categories);
        int selectedIndex = 0;

        DebtSchedule schedule = (DebtSchedule) this.settings;
        for (int i = 1; i < colors.length; ++i) {
            if (schedule.state.name().equals(colors[i])) {
                selectedIndex = i - 1;
                break;
            }
        }

        spinner.setSelection(selectedIndex);
        // The listener receives the graph_categories array, not the bucket_colors labels shown in
        // the spinner.
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this, colors));
        SeekBar seekBar = (SeekBar) this.findViewById(R.id.countSeekBar);
        // A range of 0 to 10 around a centre of 5 gives offsets from -5 to +5. For example,
        // progress 7 stores offset 2 and progress 0 stores -5.
        seekBar.setMax(10);
        seekBar.setKeyProgressIncrement(1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                ((DebtSchedule) settings).offset = progress - 5;
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Applies the inverse of the listener's mapping. It is set after the listener is attached,
        // so any change it triggers passes through that same mapping.
        seekBar.setProgress(5 + schedule.offset);

        this.findViewById(R.id.selectedCategoriesButton).setOnClickListener(new DialogButtonHandler(this, 0));
        this.findViewById(R.id.okButton).setOnClickListener(new DialogButtonHandler(this, 1));
        this.findViewById(R.id.cancelButton).setOnClickListener(new DialogButtonHandler(this, 2));
        // Fills the summary button from the current settings once all the views exist.
        this.updateSummary();
    }

    public void populateGraphList() {
        ArrayList arrayList;
        String[] categories = this.getContext().getResources().getStringArray(R.array.chart_titles);
        String[] catCodes = this.getContext().getResources().getStringArray(R.array.chart_values);
        SettingsStore settings = (SettingsStore) this.settings;
        // Hidden graphs are read from the GraphHiddenGraphs preference and parsed into an
        // EnumSetValue. A null value means the key is absent.
        String enumListCsv = settings.prefs.getString("GraphHiddenGraphs", null);
        AbstractCollection hidden = new EnumSetValue(enumListCsv);
        boolean isExpert = ((ToggleButton) this.findViewById(R.id.expertToggleButton)).isChecked();
        int selectIndex = -1;
        ChartType selected = (ChartType) this.callback;
        // Expert mode lists every chart, and otherwise hidden charts are skipped. chart_titles and
        // chart_values must line up by index, and ChartType.valueOf throws
        // IllegalArgumentException for a value that has no matching constant.
        if (isExpert) {
            arrayList = new ArrayList<>(categories.length);
            for (int i = 0; i < categories.length; ++i) {
                ChartType type = ChartType.valueOf(catCodes[i]);
                String title = categories[i];
                arrayList.add(new CategoryItem(type, title));
                if (type == selected) {
                    selectIndex = i;
                }
            }
        }
        else {
            arrayList = new ArrayList<>(categories.length - hidden.size());

            for (int i = 0; i < categories.length; ++i) {
                ChartType type = ChartType.valueOf(catCodes[i]);
                if (!hidden.contains(type)) {
                    String title = categories[i];
                    arrayList.add(new CategoryItem(type, title));
                    if (type == selected) {
                        // The index is taken in the filtered list. For example, with the second
                        // chart hidden, a selected fourth chart gets index 2.
                        selectIndex = arrayList.size() - 1;
                    }
                }
            }
        }

        ListView listView = (ListView) this.findViewById(R.id.graphsListView);
        ArrayAdapter adapter = (ArrayAdapter) listView.getAdapter();
        // Reuses and refills the adapter already set on the ListView, so the list view must hold
        // an ArrayAdapter before this runs.
        adapter.clear();

        CategoryItem item;
        for (Iterator iterator = arrayList.iterator(); iterator.hasNext(); adapter.add(item)) {
            item = (CategoryItem) iterator.next();
        }

        adapter.notifyDataSetChanged();
        // Scrolls to the selected chart only when it is among the rows shown.
        if (selectIndex != -1) {
            listView.setSelection(selectIndex);
        }
    }

    public void updateSummary() {
        // Each DreamType in the schedule's times is found by name in dream_titles and shown as the
        // dream_values entry at the same index. Types with no matching name are dropped.
        String[] typeNames = this.getContext().getResources().getStringArray(R.array.dream_titles);
        String[] dreamValues = this.getContext().getResources().getStringArray(R.array.dream_values);
        ArrayList<String> arrayList = new ArrayList<String>();

        Iterator iterator;
        for (iterator = ((DebtSchedule) this.settings).times.iterator(); iterator.hasNext(); ) {
            DreamType type = (DreamType) iterator.next();

            for (int i = 0; i < typeNames.length; ++i) {
                if (type.name().equals(typeNames[i])) {
                    arrayList.add(dreamValues[i]);
                    break;
                }
            }
        }

        // An empty result shows the all_summary text instead of a joined list.
        if (!arrayList.isEmpty()) {
            // Sorts case-insensitively, then joins with a comma and a space. For example, entries
            // b and A give "A, b".
            arrayList.sort(String.CASE_INSENSITIVE_ORDER);

            StringBuilder builder = new StringBuilder();

            String item;
            for (iterator = arrayList.iterator(); iterator.hasNext(); builder.append(item)) {
                item = (String) iterator.next();
                if (builder.length() > 0) {
                    builder.append(", ");
                }
            }

            ((Button) this.findViewById(R.id.selectedCategoriesButton)).setText(builder.toString());
        } else {
            ((Button) this.findViewById(R.id.selectedCategoriesButton)).setText(R.string.all_summary);
        }

    }
}
