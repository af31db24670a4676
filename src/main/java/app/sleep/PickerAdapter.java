/*
 * Binds cursor rows to list items for three fragments, and the constructor chosen fixes both the
 * row layout and the mode that bindView later switches on. Each bind caches the row's child views
 * in a holder kept as the view tag. It then fills those views from the cursor, using column
 * indexes read from the owning fragment.
 */
package app.sleep;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

/**
 * Adapters to handle list view data
 */
public final class PickerAdapter extends ResourceCursorAdapter {

    /**
     * 0 for AidListFragment, 1 for RecordListFragment and 2 for TagListFragment; bindView casts
     * host to the matching type, so mode and host always agree.
     */
    public final int mode;

    // the fragment that owns this adapter
    public final androidx.fragment.app.Fragment host;

    public PickerAdapter(AidListFragment host, Context context, Cursor cursor) {
        super(context, R.layout.listitem_aid_entry, cursor);
        mode = 0;
        this.host = host;
    }
    public PickerAdapter(RecordListFragment host, Context context, Cursor cursor) {
        super(context, R.layout.listitem_hindrance_entry, cursor);
        mode = 1;
        this.host = host;
    }
    public PickerAdapter(TagListFragment host, Context context, Cursor cursor) {
        super(context, R.layout.edittag_entry, cursor);
        mode = 2;
        this.host = host;
    }

    /**
     * binds a row, caching its views in a holder stored as the view tag
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        switch(mode){
            case 0: {
                RowViewHolder holder;
                // A recycled row keeps the holder from an earlier bind, so findViewById runs only
                // once per row view; the holder type matches because one adapter uses only one
                // layout.
                if (view.getTag() == null) {
                    // row has not been visited
                    holder = new RowViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.tv_name);
                    holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
                    view.setTag(holder);
                } else {
                    holder = (RowViewHolder) view.getTag();
                }
                final AidListFragment fragment = (AidListFragment)this.host;
                // Enum valueOf throws IllegalArgumentException unless the class column holds the
                // exact name of an AidCategory constant.
                final AidCategory category = AidCategory.valueOf(cursor.getString(fragment.classColumn));
                holder.title.setText(cursor.getString(fragment.nameColumn));
                ImageView icon = holder.icon;
                // The icon depends only on the category, so two aids of the same category get the
                // same icon.
                IconResolver.setIconOrHide(IconResolver.getAidIcon(category), icon);
                break;
            }
            case 1: {
                ItemViewHolder holder;
                if (view.getTag() == null) {
                    // row has not been visited
                    holder = new ItemViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.tv_hindrance_name);
                    holder.icon = (ImageView) view.findViewById(R.id.iv_hindrance_icon);
                    view.setTag(holder);
                } else {
                    holder = (ItemViewHolder) view.getTag();
                }
                final RecordListFragment fragment = (RecordListFragment)this.host;
                // As with aids, the class column must spell a Category constant exactly, or
                // valueOf throws.
                Category category = Category.valueOf(cursor.getString(fragment.classColumn));
                holder.title.setText(cursor.getString(fragment.nameColumn));
                ImageView icon = holder.icon;
                IconResolver.setIconOrHide(IconResolver.getHindranceIcon(category), icon);
                break;
            }
            default: {
                TextHolder holder;
                if (view.getTag() == null) {
                    // row has not been visited
                    holder = new TextHolder();
                    holder.label = (TextView) view.findViewById(R.id.item_label);
                    view.setTag(holder);
                } else {
                    holder = (TextHolder) view.getTag();
                }
                // Tag rows have no category or icon; only the name column is shown.
                final TagListFragment fragment = (TagListFragment)this.host;
                holder.label.setText(cursor.getString(fragment.nameColumn));
                break;
            }
        }
    }
}
