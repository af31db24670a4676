/*
 * Flattens a list of ListEntry sections into one ListView adapter. Each entry contributes as many
 * rows as its getCount reports, and each flat position maps back to the entry and a local index
 * inside it. StatisticsHeaderItem entries decide, through their collapsed flag, whether the
 * entries after them are enabled. rebuildRows must be called whenever the sections or their counts
 * change; it rebuilds the mapping and notifies the registered observers.
 */
package app.sleep;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class SectionedListAdapter
    implements ListAdapter
{
    public final HashSet observers;
    /**
     * rows holds, for each flat position, the ListRow shared by every row of the entry covering
     * it; sections is the caller's list, kept by reference.
     */
    public final ArrayList rows, sections;

    public SectionedListAdapter(ArrayList sections)
    {
        this.sections = sections;

        rows = new ArrayList();
        observers = new HashSet();
        rebuildRows();
    }
    
    @Override
    public boolean areAllItemsEnabled()
    {
        // All items are disabled.
        return false;
    }

    @Override
    public boolean isEnabled(
        int position)
    {
        // All items are disabled.
        return false;
    }

    public final void rebuildRows()
    {
        rows.clear();;

        ListEntry section;
        ListRow row;

        boolean disabled = false;

        for (Iterator i = sections.iterator(); i
            .hasNext();)
        {
            section = (ListEntry)i.next();

            // A header decides whether the entries after it are enabled.
            if (section instanceof StatisticsHeaderItem)
                disabled = ((StatisticsHeaderItem)section).collapsed;

            else section.setEnabled(!disabled);

            // Entries with a count of zero add no rows. For example, a header with count 1
            // followed by an entry with count 3 gives rows [h, e, e, e] with e.position 1, so flat
            // position 3 is local index 2 in e.
            if (section.getCount() > 0)
            {
                int index = rows.size();

                row = new ListRow();
                row.position = index;
                row.item = section;

                index = section.getCount();

                while (index-- > 0)
                    rows.add(row);
            }
        }

        // Observers are notified after the rebuild. During the constructor the set is still empty,
        // so nobody is notified then.
        for (Iterator i = observers.iterator(); i
            .hasNext();)
            ((DataSetObserver)i.next()).onChanged();
    }

    @Override
    public int getCount()
    {
        return rows.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {

        return position;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getView(int position,
    		View convertView, ViewGroup parent)

    {
        ListRow row = (ListRow)rows.get(position);
        ListEntry item = row.item;

        // A new view is inflated only when none is recycled, and the entry's getItemViewType
        // result is used directly as the layout resource id.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater
                .inflate(item
                .getItemViewType(position - row.position), parent, false);
        }

        item.bindView(convertView, position - row.position);
        return convertView;
    }

    @Override
    public int getItemViewType(int position)
    {
        ListRow row = (ListRow)rows.get(position);
        // Maps the entry's layout id to the 0 or 1 that getViewTypeCount allows; any other layout
        // shares type 0 with list_section.
        int viewType = row.item.getItemViewType(position - row.position);

        switch (viewType)
        {
            case R.layout.list_section:
            return 0;

            case R.layout.statistics_list_item_header:
            return 1;
        }

        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public boolean isEmpty()
    {
        return (rows.size() == 0);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        observers.remove(observer);
    }
}
