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

import androidx.drawerlayout.widget.DrawerLayout;

import com.rennotec.android.applications.sleepmeter.R;

import drawables.DrawableLoader;
import toolbar.ToolbarController;
import ui.DrawerToggleHelper;

/**
 * Drawer navigation fragment
 *
 * Hosts the section content and a navigation drawer that lists the sections.
 */

public class DrawerNavFragment extends BaseTabFragment implements AdapterView.OnItemClickListener {

    /**
     * These stay null until X runs. T, refresh, selectTab, selectDefaultTab and Q use them without
     * null checks.
     */
    public DrawerLayout drawerLayout;
    public ListView drawerList;
    public DrawerToggleHelper drawerToggle;
    public ToolbarController toolbarController;

    public ArrayAdapter adapter;

    /**
     * Inflates the fragment's view and fills the drawer adapter with the section titles
     * @param inflater inflater
     * @param container container
     * @return UI view of the fragment
     */
    @Override
    public final View M(final LayoutInflater inflater, final ViewGroup container) {
        final View rootView = inflater.inflate(R.layout.fragment_drawer_navigation, container, false);
        // Items are added in Section.values() order, so a list position equals a section ordinal.
        // onItemClick and selectTab rely on that.
        adapter = new ArrayAdapter<>(c0(), R.layout.drawer_nav_list_item);
        for (final Section section : Section.values()) {
            adapter.add(c0().getResources().getString(section.titleRes));
        }
        return rootView;
    }

    /**
     * Called once the fragment's view has been created
     * @param view view
     * @param savedInstanceState bundled information from a previous instantiation
     */
    @Override
    public final void X(final View view, final Bundle savedInstanceState) {
        toolbarController = b0().getToolbarController(); // Get a handle to the current toolbar
        drawerLayout = view.findViewById(R.id.navigation_drawer); // locate DrawerLayout in layout
        drawerList = view.findViewById(R.id.drawer_list);
        drawerToggle = new DrawerToggleHelper(b0(), drawerLayout); // ties the drawer to the action bar home button
        // Set the drawer shadow
        final Drawable shadow = DrawableLoader.load(drawerLayout.getContext(), R.drawable.drawer_shadow);
        if (!DrawerLayout.R) {
            drawerLayout.G = shadow;
            drawerLayout.r();
            drawerLayout.invalidate();
        }
        drawerLayout.a(drawerToggle); // Set the drawer toggle as the DrawerListener
        drawerLayout.a(new DrawerTitleSync(b0(), toolbarController)); // Keep the toolbar title in step with the drawer
        drawerList.setOnItemClickListener(this); // Set the list's click listener
        drawerList.setAdapter(adapter);
    }

    /**
     * Called when the Fragment is visible to the user
     */
    @Override
    public final void T() {
        super.T();
        toolbarController.setDisplayHomeAsUpEnabled(true);
        toolbarController.enableHomeButton();
        toolbarController.setTitleRes(currentTab.titleRes);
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
        I = true;
        drawerToggle.homeAsUpIndicator = drawerToggle.delegate.getThemeUpIndicator();
        drawerToggle.syncState();
    }

    /**
     * Called when the user no longer interacts with this fragment, but it is still visible on the screen
     */
    @Override
    public final void R() {
        I = true;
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
        // The position indexes Section.values() directly and depends on the adapter order from M.
        final Section s = Section.values()[position];
        selectTab(s);
        this.drawerLayout.c(this.drawerList);
        b0().invalidateOptionsMenu(); // To show or hide the correct menu items for this tab
    }

    /**
     * Opens or closes the drawer when the home button is pressed, unless its lock mode forbids it
     * @param item menu item
     * @return whether the item was handled
     */
    @Override
    public final boolean Q(final MenuItem item) {
        boolean handled = false;
        // Only the home item is handled, and only while the drawer indicator is enabled. Anything
        // else returns false.
        if (item != null && item.getItemId() == android.R.id.home && drawerToggle.drawerIndicatorEnabled) {
            final DrawerLayout layout = drawerToggle.drawerLayout;
            final int lockMode = layout.h(Gravity.START);
            boolean drawerOpen = false;
            final View drawer = layout.e(Gravity.START);
            if (drawer != null) {
                drawerOpen = DrawerLayout.p(drawer);
            }
            // 2: locked open, 1: locked closed
            if (drawerOpen && lockMode != 2) {
                final View openDrawer = layout.e(Gravity.START);
                if (openDrawer == null) {
                    // The drawer is looked up again, and a missing START drawer throws.
                    throw new IllegalArgumentException("No drawer view found with gravity " + DrawerLayout.k(Gravity.START));
                }
                layout.c(openDrawer);
            } else if (lockMode != 1) {
                final View closedDrawer = layout.e(Gravity.START);
                if (closedDrawer == null) {
                    throw new IllegalArgumentException("No drawer view found with gravity " + DrawerLayout.k(Gravity.START));
                }
                layout.q(closedDrawer);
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
            if (drawerList != null && !DrawerLayout.n(drawerList)) {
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
        toolbarController.setTitleRes(s.titleRes);
    }

    /**
     * Select the default tab
     */
    @Override
    public final void selectDefaultTab() {
        super.selectDefaultTab();
        // The default tab is row 0 and shows the app name, not a section title.
        drawerList.setItemChecked(0, true);
        toolbarController.setTitleRes(R.string.app_name);
    }

}
