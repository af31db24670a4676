/*
 * Shows the fragment's content under a TabLayout that gets one tab per Section, each tagged with
 * its Section, so a tab's position matches its Section's ordinal. onViewCreated builds the tabs,
 * reselects the inherited currentTab, and only then registers this fragment as the listener. A
 * user selection flows through onTabSelected to selectTab, which updates the base state and
 * selects the matching tab. onResume resets the action bar to the application label, with no
 * subtitle and no up arrow.
 */
package app.sleep;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

// For fragments which implement a tabbed view of the fragment content.
public class TabbedFragment extends BaseTabFragment implements TabLayout.OnTabSelectedListener {
	public TabLayout tabLayout;

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tabbed, container, false);
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Request a change to the toolbar layout
		var activity = (AppCompatActivity) requireActivity();
		var controller = activity.getSupportActionBar();

		if (controller != null) {
			controller.setDisplayHomeAsUpEnabled(false);
			controller.setSubtitle(null);
			controller.setTitle(activity.getApplicationInfo().labelRes);
		}
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		// Get references
		tabLayout = view.findViewById(R.id.tab_layout);

		// One tab per section; the first tab added becomes selected
		for (var section : Section.values()) {
			if (section != null) {
				var newTab = tabLayout.newTab();
				newTab.setText(section.titleRes);
				newTab.setTag(section);

				tabLayout.addTab(newTab);
			}
		}

		// The tabs are added before the listener is registered, so restoring the earlier tab here
		// does not call selectTab.
		if (currentTab != null) {
			var selectedTab = tabLayout.getTabAt(currentTab.ordinal());

			if (selectedTab != null) {
				selectedTab.select();
			}
		}

		// Add a listener which responds to the user selecting a different tab
		tabLayout.addOnTabSelectedListener(this);
	}

	@Override
	public final void selectTab(final Section section) {
		super.selectTab(section);
		// The tab is found by ordinal. Selecting a tab that is already selected fires
		// onTabReselected, which does nothing, so this call does not loop back into selectTab.
		var tab = tabLayout.getTabAt(section.ordinal());

		if (tab != null) {
			tab.select();
		}
	}

	@Override
	public final void onTabSelected(final TabLayout.Tab tab) {
		selectTab((Section) tab.getTag());
	}

	@Override
	public final void onTabUnselected(final TabLayout.Tab tab) {
	}

	@Override
	public final void onTabReselected(final TabLayout.Tab tab) {
	}

	@Override
	public final void selectDefaultTab() {
		super.selectDefaultTab();
		var tab = tabLayout.getTabAt(0);

		if (tab != null) {
			tab.select();
		}
	}
}
