package com.rennotec.android.applications.sleepmeter;

/**
 * Subclass of the TabContentActivity for the Graphs tab.
 */
public class Level03GUI$GraphsActivity extends TabContentActivity {

    /** {@inheritDoc} */
    @Override
    protected TabPage createPage() {
        // Content page for the Graphs tab added by Level03GUI.
        return new GraphsPage(this);
    }
}
