package app.sleep;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.rennotec.android.applications.sleepmeter.R;

/**
 *  Base fragment that swaps the content of the main frame between sections.
 */

public abstract class BaseTabFragment extends Fragment {

    /**
     * Stays null until a tab is selected, and onSaveInstanceState dereferences it without a check.
     */
    public Section currentTab;
    public Bundle savedState;

    /**
     * Saves the selected tab
     * @param outState instance state bundle
     */
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // The ordinal is stored, so reordering Section constants changes which tab a saved state
        // restores.
        outState.putInt("page_id", currentTab.ordinal());
    }

    /**
     * Restores the selected tab
     * @param inState instance state bundle
     */
    @Override
    public final void onViewStateRestored(final Bundle inState) {
        super.onViewStateRestored(inState);
        if (inState != null && inState.containsKey("page_id")) {
            // The stored ordinal indexes Section.values(), and a value out of range throws.
            selectTab(Section.values()[inState.getInt("page_id")]);
        }
    }


    /**
     * Select tab
     */

    public void selectTab(final Section section) {
        if (currentTab != section) {
            // Leaving the record tab saves its state into savedState. Only the record section is
            // given that bundle again, and other sections get null.
            if (currentTab == Section.RECORD) {
                // Keep the record tab's state for when it is shown again
                savedState = new Bundle();
                final Fragment f = getChildFragmentManager().findFragmentByTag("record");
                if (f != null) {
                    f.onSaveInstanceState(savedState);
                }
            }
            final FragmentManager fm = getChildFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.main_content_frame, section.fragmentClass, section == Section.RECORD ? savedState : null, section.title);
            ft.commit();
            // Selecting the tab that is already current does nothing.
            currentTab = section;
        }
    }
    public void selectDefaultTab() {
        if (currentTab != Section.RECORD) {
            if (currentTab == Section.RECORD) {
                // Keep the record tab's state for when it is shown again
                savedState = new Bundle();
                final Fragment f = getChildFragmentManager().findFragmentByTag("record");
                if (f != null) {
                    f.onSaveInstanceState(savedState);
                }
            }
            final FragmentManager fm = getChildFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.main_content_frame, RecordFragment.class, savedState, "record");
            ft.commitNow();
            currentTab = Section.RECORD;
            // The saved record state is handed over once and then cleared.
            if (savedState != null) {
                savedState = null;
            }
        }
    }

    /**
     * For the calling fragment to do foreground work that needs refreshing
     */
    public void refresh() {
        // Empty method for fragments; do nothing
    }

    /**
     * Called when the fragment is visible to the user and actively running
     */
    @Override
    public void onResume() {
        super.onResume();
        // A tab already restored by onViewStateRestored is kept. The stored default is applied only while no tab is
        // set.
        if (currentTab == null) {
            // Load the tab chosen as default in the settings
            final String[] tabValues = getResources().getStringArray(R.array.tab_values);
            final Context context = requireContext();
            final SharedPreferences context_prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final String firstTabValue = context_prefs.getString("DefaultTab", "RECORD_TAB");

            // The match index in tab_values picks the Section by ordinal, so both must list tabs
            // in the same order. If nothing matches, no tab is selected here.
            for (int j = 0; j < tabValues.length; j++) {
                if (tabValues[j].equals(firstTabValue)) {
                    selectTab(Section.values()[j]);
                    break;
                }
            }
        }
    }

    /**
     * Called upon back presses
     * @return always true here
     */
    public boolean handleBack() {
        return true;
    }

}
