/*
 * Groups sleep sessions by the hindrances recorded for them. A session with no holes string is
 * added to labeledStats. A session with a holes string is added to one SleepStats per parsed item
 * key, kept in hindrancesByKey. configure empties that map so a reload starts fresh, prepareGroups
 * rebuilds sortedGroups from it through insertSorted, and canDraw needs both plain sleep and at
 * least one group.
 */
package app.sleep.chart;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.sleep.PresetItem;
import app.sleep.R;
import app.sleep.SettingsStore;
import labels.BedtimeLabelFormatter;

public class HindranceChart extends BaseSleepGraph {

    public final BedtimeLabelFormatter labelFormatter;
    public final HashMap<String, SleepStats> hindrancesByKey = new HashMap<>();

    public HindranceChart(Context context, SettingsStore settings) {
        super(R.string.label_hindrances, "hindrances", context, settings);

        labelFormatter = new BedtimeLabelFormatter(context, 14);
    }

    @Override
    public final void configure() {

        super.configure();

        hindrancesByKey.clear();
    }

    @Override
    public final boolean canDraw() {

        // sleepCount only grows from sessions added with a null holes string, so a data set in
        // which every session has holes reports no sleep data.
        boolean hasSleepData = labeledStats != null && labeledStats.sleepCount > 0;
        boolean hasHindranceData = sortedGroups != null && !sortedGroups.isEmpty();

        // The message follows what is missing; for example, sleep present with no groups gives
        // error_no_hindrances_data. With both present, error_add_night is still set, but canDraw
        // returns true.
        if (!hasSleepData && !hasHindranceData)
            setNotEnoughDataMsgResId(R.string.error_add_night);
        else if (!hasHindranceData)
            setNotEnoughDataMsgResId(R.string.error_no_hindrances_data);
        else if (!hasSleepData)
            setNotEnoughDataMsgResId(R.string.error_no_sleep_data);
        else
            setNotEnoughDataMsgResId(R.string.error_add_night);

        return hasSleepData && hasHindranceData;
    }

    @Override
    public final void prepareGroups() {
        // Each call builds a new list sized to the number of keys, replacing the previous one, so
        // repeated calls never add a group twice.
        sortedGroups = new ArrayList<>(hindrancesByKey.size());
        for (Map.Entry<String, SleepStats> entry : hindrancesByKey.entrySet())
            insertSorted(entry.getValue());
    }

    @Override
    public final void addSession(int sessionStart, int sessionEnd, String holes) {

        // A session with holes never reaches labeledStats; it is counted once in every group
        // parsed from it, so holes yielding two items add the session to two groups.
        if (holes == null) {
            labeledStats.add(sessionStart, sessionEnd);
        } else {
            labelFormatter.parse(holes);
            for (PresetItem item : labelFormatter.items) {
                SleepStats stats = hindrancesByKey.get(item.getKey());
                // The first time a key appears, a group named by that item's label is created;
                // later sessions with the same key add to it.
                if (stats == null) {
                    stats = new SleepStats(item.getLabel());
                    hindrancesByKey.put(item.getKey(), stats);
                }
                stats.add(sessionStart, sessionEnd);
            }
        }
    }
}
