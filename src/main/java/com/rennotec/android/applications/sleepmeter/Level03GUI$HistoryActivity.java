package com.rennotec.android.applications.sleepmeter;

/**
 * Subclass of the TabContentActivity for the History tab.
 */
public class Level03GUI$HistoryActivity extends TabContentActivity {

    /** {@inheritDoc} */
    @Override
    protected TabPage createPage() {
        // Content page for the History tab added by Level03GUI.
        return new HistoryPage(this);
    }
}
