package app.data;

import app.sleep.StatisticsFragment;

/**
 * What the statistics headers call when a group was collapsed or expanded: the list rows are
 * built again.
 */
public final class DataSet {
    public final StatisticsFragment fragment;

    public DataSet(StatisticsFragment fragment) {
        this.fragment = fragment;
    }

    public void notifyChanged() {
        fragment.rowAdapter.rebuildRows();
    }
}
