/*
 * Groups sleep sessions by app so that each app used gets its own SleepStats group. addSession
 * puts sessions with a null id list into labeledStats. Every other session is added to the stats
 * of each app it names, so a two-app session counts for both. configure empties the per-app map,
 * prepareGroups turns that map into sortedGroups, and canDraw needs both parts to be non-empty.
 */
package app.sleep.chart;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import app.sleep.SelectionSet;
import app.sleep.Sound;
import app.sleep.SettingsStore;

/**
 * Groups sleep statistics by the apps used in each session.
 */
public class AppUsageChart extends BaseSleepGraph {
	/**
	 * Keyed by Sound id; each value holds one app's sessions under that app's label, created on
	 * the first session that names the app.
	 */
	public final HashMap<String, SleepStats> usageByApp = new HashMap<String, SleepStats>();
	public final SelectionSet appLookup;

	public AppUsageChart(Context context, SettingsStore settings) {
		super(R.string.graph_app_usage, "aid", context, settings);
		appLookup = new SelectionSet(context, 0);
	}

	@Override
	public final boolean canDraw() {
		final boolean hasData = (labeledStats != null && labeledStats.sleepCount > 0);
		final boolean haveMultipleApps = (sortedGroups != null && !sortedGroups.isEmpty());

		// The message depends on which part is missing: both missing gives the generic one, and
		// only one missing gives the matching specific one. With both present the generic message
		// is still set, but true is returned.
		if(!hasData && !haveMultipleApps) {
			setNotEnoughDataMsgResId(R.string.graph_app_usage_generic_not_enough_data);
		} else if(!haveMultipleApps) {
			setNotEnoughDataMsgResId(R.string.graph_app_usage_not_enough_apps);
		} else if(!hasData) {
			setNotEnoughDataMsgResId(R.string.graph_app_usage_not_enough_sessions);
		} else {
			setNotEnoughDataMsgResId(R.string.graph_app_usage_generic_not_enough_data);
		}

		return hasData && haveMultipleApps;
	}

	@Override
    public final void configure() {
        super.configure();

        // Clearing here keeps a reload from adding sessions onto the previous load's per-app
        // totals.
        usageByApp.clear();
    }

	@Override
	public final void prepareGroups() {
		sortedGroups = new ArrayList<SleepStats>(usageByApp.size());
		for (Map.Entry<String, SleepStats> entry : usageByApp.entrySet()) {
			insertSorted(entry.getValue());
		}
	}

	@Override
	public final void addSession(int startTimeDeciminutes, int endTimeDeciminutes, String ids) {
		if(ids == null) {
			labeledStats.add(startTimeDeciminutes, endTimeDeciminutes);
		} else {
			appLookup.load(ids);
			for (Sound app : (TreeSet<Sound>)appLookup.items) {
				SleepStats record = usageByApp.get(app.getId());
				if(record == null) {
					record = new SleepStats(app.getLabel());
					usageByApp.put(app.getId(), record);
				}
				record.add(startTimeDeciminutes, endTimeDeciminutes);
			}
		}
	}
}
