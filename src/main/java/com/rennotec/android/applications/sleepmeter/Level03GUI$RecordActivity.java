package com.rennotec.android.applications.sleepmeter;

/**
 * Subclass of the TabContentActivity for the Record tab.
 */
public class Level03GUI$RecordActivity extends TabContentActivity {

    /** {@inheritDoc} */
    @Override
    protected TabPage createPage() {
        // Content page for the Record tab added by Level03GUI.
        return new RecordPage(this);
    }
}
