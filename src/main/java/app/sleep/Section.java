/*
 * Lists the app's four sections, each pairing a lowercase key string and a title string resource
 * with the Fragment class that shows it.
 */
package app.sleep;

import androidx.fragment.app.Fragment;

/**
 * Enumerator containing the sections of the application.
 */
public enum Section {
	RECORD("record", R.string.section_title_current_sleep,
			RecordFragment.class),
	HISTORY("history", R.string.section_title_sleep_history,
			SleepListFragment.class),
	STATISTICS("statistics", R.string.section_title_statistics,
			StatisticsFragment.class),
	GRAPHS("graphs", R.string.section_title_graphs,
			GraphsFragment.class);
	
	public final int titleRes;
	public final String title;
	public final Class<? extends Fragment> fragmentClass;

	/**
	 * The argument order is key string first, then title resource, then fragment class.
	 */
	private Section(final String title, final int titleRes,
	      final Class<? extends Fragment> fragmentClass) {
		this.title = title;
		this.titleRes = titleRes;
		this.fragmentClass = fragmentClass;
	}
}
