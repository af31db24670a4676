package app.sleep;

import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Shows the activity title in the toolbar while the drawer is open
 */

public final class DrawerTitleSync extends DrawerLayout.SimpleDrawerListener {

    /**
     * Saved when the drawer opens and restored when it closes. It is null until the first open.
     */
    public CharSequence title;
    public final AppCompatActivity activity;
    public final ActionBar toolbar;

    /**
     * Constructor
     * @param activity activity in which this class runs
     * @param toolbar toolbar whose title follows the state of the drawer layout
     */
    public DrawerTitleSync(final AppCompatActivity activity, final ActionBar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
    }

    /**
     * Called when a drawer's position changes
     * @param slideOffset
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // do nothing
    }

    /**
     * Called when a drawer has settled in a completely open state
     * Saves the toolbar title and shows the activity title
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        title = toolbar.getTitle();
        toolbar.setTitle(activity.getTitle());
        activity.invalidateOptionsMenu();
    }

    /**
     * Called when a drawer has settled in a completely closed state
     * Restores the saved title if the toolbar still shows the activity title
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        final CharSequence currentTitle = toolbar.getTitle();
        // This compares references, so a title with equal text held in a different object leaves
        // the toolbar unchanged.
        if (currentTitle == activity.getTitle()) {
            toolbar.setTitle(title);
        }
        activity.invalidateOptionsMenu();
    }

}
