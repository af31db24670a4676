package app.sleep;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.rennotec.android.applications.sleepmeter.R;

/**
 * Drawer navigation fragment
 *
 * Hosts the section content and a navigation drawer that lists the sections.
 */

public class DrawerNavFragment extends BaseTabFragment implements AdapterView.OnItemClickListener {

    /**
     * These stay null until onViewCreated runs. onResume, refresh, selectTab, selectDefaultTab and
     * onOptionsItemSelected use them without
     * null checks.
     */
    public DrawerLayout drawerLayout;
    public ListView drawerList;
    public ActionBarDrawerToggle drawerToggle;
    public ActionBar toolbarController;

    public ArrayAdapter adapter;

    /**
     * Inflates the fragment's view and fills the drawer adapter with the section titles
     * @param inflater inflater
     * @param container container
     * @return UI view of the fragment
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_drawer_navigation, container, false);
        // Items are added in Section.values() order, so a list position equals a section ordinal.
        // onItemClick and selectTab rely on that.
        adapter = new ArrayAdapter<>(requireContext(), R.layout.drawer_nav_list_item);
        for (final Section section : Section.values()) {
            adapter.add(requireContext().getResources().getString(section.titleRes));
        }
        return rootView;
    }

    /**
     * Called once the fragment's view has been created
     * @param view view
     * @param savedInstanceState bundled information from a previous instantiation
     */
    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        toolbarController = ((AppCompatActivity) requireActivity()).getSupportActionBar(); // Get a handle to the current toolbar
        drawerLayout = view.findViewById(R.id.navigation_drawer); // locate DrawerLayout in layout
        drawerList = view.findViewById(R.id.drawer_list);
        drawerToggle = new ActionBarDrawerToggle(requireActivity(), drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close); // ties the drawer to the action bar home button
        // Set the drawer shadow
        final Drawable shadow = ContextCompat.getDrawable(drawerLayout.getContext(), R.drawable.drawer_shadow);
        drawerLayout.setDrawerShadow(shadow, Gravity.START);
        drawerLayout.addDrawerListener(drawerToggle); // Set the drawer toggle as the DrawerListener
        drawerLayout.addDrawerListener(new DrawerTitleSync((AppCompatActivity) requireActivity(), toolbarController)); // Keep the toolbar title in step with the drawer
        drawerList.setOnItemClickListener(this); // Set the list's click listener
        drawerList.setAdapter(adapter);
    }

    /**
     * Called when the Fragment is visible to the user
     */
    @Override
    public final void onResume() {
        super.onResume();
        toolbarController.setDisplayHomeAsUpEnabled(true);
        toolbarController.setHomeButtonEnabled(true);
        toolbarController.setTitle(currentTab.titleRes);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.syncState(); // Sync the toggle indicator with the drawer state
    }

    /**
     * Called when the device configuration has changed
     * @param newConfig new configuration
     */
    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        // The up indicator is reloaded from the theme before syncing, so the toggle matches the
        // new configuration.
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Called when the user no longer interacts with this fragment, but it is still visible on the screen
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    /**
     * Called when a drawer nav item is clicked; shows the section and closes the drawer
     * @param parent adapter view
     * @param view current view
     * @param position item position selected
     * @param id ID of the item selected
     */
    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        // The position indexes Section.values() directly and depends on the adapter order from onCreateView.
        final Section s = Section.values()[position];
        selectTab(s);
        this.drawerLayout.closeDrawer(this.drawerList);
        requireActivity().invalidateOptionsMenu(); // To show or hide the correct menu items for this tab
    }

    /**
     * Opens or closes the drawer when the home button is pressed, unless its lock mode forbids it
     * @param item menu item
     * @return whether the item was handled
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        // Only the home item is handled, and only while the drawer indicator is enabled. Anything
        // else returns false.
        if (item != null && item.getItemId() == android.R.id.home && drawerToggle.isDrawerIndicatorEnabled()) {
            final DrawerLayout layout = drawerLayout;
            final int lockMode = layout.getDrawerLockMode(Gravity.START);
            final boolean drawerOpen = layout.isDrawerVisible(Gravity.START);
            // 2: locked open, 1: locked closed; closeDrawer/openDrawer throw when no START drawer
            // exists.
            if (drawerOpen && lockMode != 2) {
                layout.closeDrawer(Gravity.START);
            } else if (lockMode != 1) {
                layout.openDrawer(Gravity.START);
            }
            // Reported as handled even when the lock mode blocks both branches.
            handled = true;
        }
        return handled;
    }

    /**
     * @return true only when the drawer list exists and is not shown
     */
    @Override
    public final boolean handleBack() {
        if (drawerLayout != null) {
            if (drawerList != null && !drawerLayout.isDrawerOpen(drawerList)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Syncs the drawer toggle with the drawer state
     */
    @Override
    public final void refresh() {
        drawerToggle.syncState();
    }

    /**
     * Select a tab or item
     * @param s current section
     */
    @Override
    public final void selectTab(final Section s) {
        super.selectTab(s);
        // The checked row index is the section ordinal, matching the adapter order.
        drawerList.setItemChecked(s.ordinal(), true);
        toolbarController.setTitle(s.titleRes);
    }

    /**
     * Select the default tab
     */
    @Override
    public final void selectDefaultTab() {
        super.selectDefaultTab();
        // The default tab is row 0 and shows the app name, not a section title.
        drawerList.setItemChecked(0, true);
        toolbarController.setTitle(R.string.app_name);
    }

}
