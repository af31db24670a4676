/*
 * Presents a ListStatistic's items as one ListEntry whose rows are those items, and passes view
 * type and binding to the item at each position. When disabled, it reports no rows and skips
 * observer registration.
 */
package app.sleep;

import android.view.View;

import app.stats.summary.ListStatistic;

import java.util.ArrayList;

public final class CompositeAdapter implements ListEntry {
    public boolean enabled = true;
    public final ListStatistic items;

    public CompositeAdapter(ListStatistic stats) {
        this.items = stats;
    }

    @Override
    public final int getItemViewType(int position) {
        // Each item is asked about its own row 0, so every item counts as an entry with one row.
        return ((ListEntry) items.items.get(position)).getItemViewType(0);
    }

    @Override
    public final void registerObserver(HtmlReportWriter observer) {
        if (this.enabled) {
            for (ListEntry entry : (ArrayList<ListEntry>) items.items) {
                entry.registerObserver(observer);
            }
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void bindView(View v, int position) {
        ((ListEntry) items.items.get(position)).bindView(v, 0);
    }

    @Override
    public final int getCount() {
        return enabled ? items.items.size() : 0;
    }
}
