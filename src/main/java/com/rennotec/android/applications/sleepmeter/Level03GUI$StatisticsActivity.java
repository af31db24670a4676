package com.rennotec.android.applications.sleepmeter;

/**
 * Subclass of the TabContentActivity for the Statistics tab.
 */
public class Level03GUI$StatisticsActivity extends TabContentActivity {

    /** {@inheritDoc} */
    @Override
    protected TabPage createPage() {
        // Content page for the Statistics tab added by Level03GUI.
        return new StatisticsPage(this);
    }
}
