/*
 * Snapshot of the chart and statistics display preferences, read from SettingsStore.prefs plus the
 * current screen orientation when constructed. updateFrom builds a fresh snapshot from the same
 * store and compares it with this one. Only if something that matters changed does it copy every
 * field across and return true, so callers can skip a redraw otherwise.
 */
package app.sleep;

import android.content.SharedPreferences;

public final class GraphSettings
{
	public ChartType graphType;
	public int period;
	public int targetMinutes;
	public String fontScaleFactor;
	public boolean linesBetweenPoints;
	public boolean showTarget;
	public boolean showMean;
	public boolean showStandardDeviation;
	public boolean showTrend;
	public int orientation;
	public String dateFormat;
	public boolean includeTodayInBalance;
	public String weekendDays;

	/**
	 * Reads every field in one pass; a missing key takes the default given here, for example 480
	 * target minutes and weekend days "7,1".
	 */
	public GraphSettings(final SettingsStore settingsStore) {
		// A stored name that matches no ChartType constant makes valueOf throw, and the type falls
		// back to DAILY_SLEEP_DURATION.
		try {
			graphType = ChartType.valueOf(settingsStore.prefs.getString("GraphDefaultType", "DAILY_PERIOD"));
		} catch (IllegalArgumentException e) {
			graphType = ChartType.DAILY_SLEEP_DURATION;
		}

		// The period is stored as a string, so text that does not parse as an int, such as "abc",
		// becomes 0.
		try {
			period = Integer.parseInt(settingsStore.prefs.getString("GraphDefaultPeriod", "0"));
		} catch (NumberFormatException e) {
			period = 0;
		}

		SharedPreferences preferences = settingsStore.prefs;
		targetMinutes = preferences.getInt("TargetMinutes", 480);
		linesBetweenPoints = preferences.getBoolean("GraphLinesBetweenPoints", false);
		showTarget = preferences.getBoolean("GraphShowTarget", true);
		showMean = preferences.getBoolean("GraphShowMean", true);
		showStandardDeviation = preferences.getBoolean("GraphShowStandardDeviation", true);
		showTrend = preferences.getBoolean("GraphShowTrend", true);
		dateFormat = preferences.getString("GraphDateFormat", "M/d/yy");
		includeTodayInBalance = preferences.getBoolean("StatisticsIncludeTodayInBalance", false);
		weekendDays = preferences.getString("Weekend", "7,1");

		// Orientation comes from the current configuration, so rotating the device alone makes
		// updateFrom report a change.
		orientation = settingsStore.context.getResources().getConfiguration().orientation;
		fontScaleFactor = preferences.getString("GraphFontScaleFactor", "1.0");
	}

	public final boolean updateFrom(SettingsStore settingsStore) {
		boolean differs;

		// load a temp container and check for changes
		final GraphSettings settings = new GraphSettings(settingsStore);

		// A changed target counts only while the new snapshot shows the target: going from 480 to
		// 450 with showTarget false and nothing else changed returns false and keeps 480.
		differs =
			graphType != settings.graphType
			|| period != settings.period
			|| (settings.showTarget
				&& targetMinutes != settings.targetMinutes)
			|| linesBetweenPoints != settings.linesBetweenPoints
			|| showTarget != settings.showTarget
			|| showMean != settings.showMean
			|| showStandardDeviation != settings.showStandardDeviation
			|| showTrend != settings.showTrend
			|| !dateFormat.equals(settings.dateFormat)
			|| includeTodayInBalance != settings.includeTodayInBalance
			|| !weekendDays.equals(settings.weekendDays)
			|| orientation != settings.orientation
			|| !fontScaleFactor.equals(settings.fontScaleFactor)
		;

		if (differs) {
			graphType = settings.graphType;
			period = settings.period;
			targetMinutes = settings.targetMinutes;
			linesBetweenPoints = settings.linesBetweenPoints;
			showTarget = settings.showTarget;
			showMean = settings.showMean;
			showStandardDeviation = settings.showStandardDeviation;
			showTrend = settings.showTrend;
			dateFormat = settings.dateFormat;
			includeTodayInBalance = settings.includeTodayInBalance;
			weekendDays = settings.weekendDays;
			orientation = settings.orientation;
			fontScaleFactor = settings.fontScaleFactor;
		}

		return differs;
	}
}
