package app.sleep;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Multi-choice dialog over chart types. It edits the EnumSetValue passed in directly, since tags
 * holds that same reference.
 */
public final class TagSelectionDialog extends Dialog {

    public TagSelectionDialog(Context context, EnumSetValue items, int title, SelectionCallback listener) {
        super(context);
        tags = items;
        this.listener = listener;
        this.setTitle(title);
        this.setCancelable(true);
        this.setContentView(R.layout.bedtime_filter_popup);

        // graph_titles and graph_names are parallel arrays. keys must be at least as long as
        // titles, and each key must name a ChartType constant or valueOf throws
        // IllegalArgumentException.
        String[] titles = context.getResources().getStringArray(R.array.graph_titles);
        String[] keys = context.getResources().getStringArray(R.array.graph_names);
        ArrayList<CategoryItem> entries = new ArrayList<>(titles.length);

        // Build the list of graph labels
        for (int i = 0; i < titles.length; ++i) {
            ChartType type = ChartType.valueOf(keys[i]);
            CategoryItem element = new CategoryItem(type, titles[i]);
            entries.add(element);
        }
        // Initialize list view
        ListView listView = this.findViewById(R.id.bedtime_category_list);
        // Kind 0 adapter. Row clicks toggle membership through ItemClickHandler case 0; the
        // unselect-all button clears the set (SelectAllOrClearListener 1).
        ChoiceAdapter listAdapter = new ChoiceAdapter(this, context, entries);
        listView.setAdapter(listAdapter);
        listView.setTextFilterEnabled(true);
        listView.setSmoothScrollbarEnabled(true);

        // Initialize dialog controls
        listView.setOnItemClickListener(new ItemClickHandler(this, 0));
        // Save hands the chosen set to the listener and closes the dialog.
        ((Button)this.findViewById(R.id.bedtime_save_button)).setOnClickListener(v -> {
            this.listener.onResult(this.tags);
            this.dismiss();
        });
        ((Button)this.findViewById(R.id.bedtime_unselect_all_button)).setOnClickListener(new SelectAllOrClearListener(this, listAdapter, 1));
        ((Button)this.findViewById(R.id.bedtime_cancel_button)).setOnClickListener(v -> this.dismiss());
    }

    public final EnumSetValue tags;
    public final SelectionCallback listener;

} // end dialog TagSelectionDialog
