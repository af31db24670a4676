package com.rennotec.android.applications.sleepmeter;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TabHost;

/**
 * Presents a tabbed user interface with the record, history, statistics and graphs tabs.
 * Subclasses provide the delegate through {@link #setDelegate(GuiDelegate)} before
 * {@link #onCreate(Bundle)} runs.
 */
public abstract class Level03GUI extends TabActivity implements GuiCommandListener, ActivityEventListener {

    /** Delegate that actually does the work for this activity. */
    private GuiDelegate delegate;

    /** Command receiver that listens for orders that can be processed by the GUI. */
    private CommandReceiver commandReceiver;

    /** Flag indicating whether an instance state has been saved. */
    private boolean stateSaved;

    /**
     * Assigned in onCreate, so it stays null until then, and handleGuiCommand relies on onCreate
     * having run.
     */
    protected TabHost tabHost = null;

    /**
     * ctor
     */
    protected Level03GUI() {
    }

    /**
     * Must be called before onCreate, which uses the delegate without a null check.
     */
    protected void setDelegate(final GuiDelegate delegate) {
        this.delegate = delegate;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset state flag
        stateSaved = false;

        // Set the UI up
        setContentView(R.layout.main_compatability_level_03);

        // Configure the delegate
        delegate.onCreate(savedInstanceState);

        // Set up tabs
        final Resources resources = this.getResources();
        // Tabs are added in TabId declaration order. handleGuiCommand uses one index for both
        // setCurrentTab and TabId.values(), so both must name the same tab.
        tabHost = getTabHost();
        Intent intent;
        TabHost.TabSpec spec;
        intent = new Intent(this, Level03GUI$RecordActivity.class);
        spec = tabHost.newTabSpec(TabId.RECORD.getTag()).setIndicator(resources.getString(
                        R.string.record_tab_title)).setContent(intent);
        tabHost.addTab(spec);
        intent = new Intent().setClass(this, Level03GUI$HistoryActivity.class);
        spec = tabHost.newTabSpec(TabId.HISTORY.getTag()).setIndicator(resources.getString(
                R.string.history_tab_title)).setContent(intent);
        tabHost.addTab(spec);
        intent = new Intent().setClass(this, Level03GUI$StatisticsActivity.class);
        spec = tabHost.newTabSpec(TabId.STATISTICS.getTag()).setIndicator(resources.getString(
                R.string.statistics_tab_title)).setContent(intent);
        tabHost.addTab(spec);
        intent = new Intent().setClass(this, Level03GUI$GraphsActivity.class);
        spec = tabHost.newTabSpec(TabId.GRAPHS.getTag()).setIndicator(resources.getString(
                R.string.graphs_tab_title)).setContent(intent);
        tabHost.addTab(spec);

        // Init the event dispatcher and let the delegate know
        delegate.onLayoutReady((ViewGroup) findViewById(R.id.main_layout));

        // Create the command receiver
        commandReceiver = new CommandReceiver(this);
        commandReceiver.register(this);

        // Handle incoming command, if this is not just a state change
        if (savedInstanceState == null) {
            // Launch extras are processed only on a fresh start, not on recreation from saved
            // state, so the launch command is not replayed.
            commandReceiver.processExtras(this, getIntent().getExtras());
        }

        return;
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroy delegate
        delegate.onDestroy();

        // Destroy command receiver
        unregisterReceiver(commandReceiver);

        return;
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(final Bundle outBundle) {
        super.onSaveInstanceState(outBundle);

        delegate.onSaveInstanceState(outBundle);
        // Reset in onCreate and onResume. Until then, handleGuiCommand ignores every command sent
        // to this instance.
        stateSaved = true;

        return;
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();

        stateSaved = false;

        return;
    }

    /** {@inheritDoc} */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        delegate.onRestoreInstanceState(savedInstanceState);

        return;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning true makes the inflated menu show.
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handledResult = true;
        // The delegate gets the first chance at every item. The menu ids below are checked only
        // when it declines.
        final boolean superResult = delegate.onOptionsItemSelected(item);
        if (!superResult) {
            Intent intent = new Intent();
            final int id = item.getItemId();
            if (id == R.id.menu_item_settings) {
                intent.setClass(this, SettingsActivity.class);
                this.startActivity(intent);
            } else if (id == R.id.menu_item_manage_database) {
                intent.setClass(this, ManageDatabaseActivity.class);
                this.startActivity(intent);
            } else if (id == R.id.menu_item_help) {
                intent.setClass(this, HelpActivity.class);
                this.startActivity(intent);
            } else {
                // superResult is false here, so an unknown item is reported as unhandled.
                handledResult = superResult;
            }
        }

        return handledResult;
    }

    // ----- methods: GuiCommandListener -------------------------------------

    /** {@inheritDoc} */
    @Override
    public void handleGuiCommand(final String command, final Bundle params) {
        // Dont try to do this if the activity is finishing or if we saved state or
        // if we don't know how to process the command
        if (!isFinishing() && !stateSaved
                && "gui_cmd_show_tab".equals(command)
                && (params != null)
                && params.containsKey("gui_cmd_param_tab_id")) {

            // Activate the specified tab
            final int tabId = params.getInt("gui_cmd_param_tab_id", 0);
            // Out-of-range ids are ignored without switching tabs. For example, with four tabs, id
            // 4 or -1 does nothing.
            if ((tabId >= 0) && (tabId < TabId.values().length)) {
                tabHost.setCurrentTab(tabId);
                final TabContentActivity contentPage = (TabContentActivity) getLocalActivityManager()
                        .getActivity(TabId.values()[tabId].getTag());
                // Null when no activity is registered under the tab's tag. The tab still switches,
                // but the params are dropped.
                if (contentPage != null) {
                    contentPage.handleCommand(params);
                }
            }
        }
    }
}
