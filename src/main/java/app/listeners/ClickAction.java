package app.listeners;

import android.view.View;

import app.sleep.StatisticsHeaderItem;

/**
 * The expand button of a statistics header (kind 7): collapses or expands the group, keeps the
 * choice under the title's resource name and has the list rebuilt.
 */
public final class ClickAction implements View.OnClickListener {
    public final StatisticsHeaderItem header;
    public final int kind;

    public ClickAction(StatisticsHeaderItem header, int kind) {
        this.header = header;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        header.collapsed = !header.collapsed;
        header.prefs.edit().putBoolean(v.getResources().getResourceEntryName(header.titleRes), header.collapsed).apply();
        header.range.notifyChanged();
    }
}
