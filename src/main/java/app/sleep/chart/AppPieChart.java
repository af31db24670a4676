/*
 * Builds a pie chart of how sleep sessions split across the app ids stored with each history row.
 * loadData queries the rows and sets a title that carries a date range when one can be found. It
 * then reads each row's pipe-separated id list and reduces it to no app, one app or a
 * multiple-apps sentinel. Sessions are counted per key, and each count becomes a wedge fraction.
 * The ChartDataReader callback is started with the cursor before any row is read and is handed
 * each row in turn; the cursor is closed once the wedges are set.
 */
package app.sleep.chart;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import app.data.ChartDataReader;
import app.sleep.AidCategory;
import app.sleep.SettingsStore;
import app.sleep.SleepAid;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import app.sleep.Sound;
import chart.PieWedge;
import util.ItemComparator;
import util.StringBuilders;

public class AppPieChart extends AbstractRangedChart {

	public AppPieChart(Context context, SettingsStore settings) {
		super(context, settings);
	}

    @Override
    public final void loadData(final int period, ChartDataReader callback) {
    	final ContentResolver cr = getContext().getContentResolver();
    	// A non-zero period keeps the rows that wake on or after the period start.
    	final Cursor cursor = cr.query(
    			SleepContract.getHistoryUri(getContext().getApplicationContext()),
    			new String[] { "wake", "aid" },
    			SleepContract.getWakeAfterClause(period),
    			null,
    			"datetime(sleep, 'unixepoch') ASC");
    	// With no cursor the method returns at once: the callback is never started and no title or
    	// wedges are set here.
    	if (cursor == null) {
    		return;
    	}
    	callback.begin(cursor);

    	final Calendar endDate = Calendar.getInstance();
    	final String dateFormat = settings.prefs.getString("GraphDateFormat", "M/d/yy");
    	String title = getContext().getResources().getString(R.string.graph_app_percentage);
		// Rows are ordered by sleep time, so the first row's wake time becomes the lower bound of
		// the title's range and now is the upper bound. With no rows but a non-zero period, the
		// bound comes from the period's start day instead. With no rows and period 0, the title
		// has no range at all.
		if(cursor.moveToFirst()) {
            lowerBound = cursor.getLong(cursor.getColumnIndex("wake")) * DateUtils.SECOND_IN_MILLIS;
            upperBound = endDate.getTimeInMillis();
            final StringBuilder builder = StringBuilders.start(title, " (");
            SleepUtils.appendFormattedDate(dateFormat, lowerBound, builder, " - ");
            title = SleepUtils.buildFormattedDate(dateFormat, upperBound, builder, ")");
		} else if(period != 0) {
			lowerBound = SleepContract.getDayStartCalendar(period).getTimeInMillis();
			upperBound = endDate.getTimeInMillis();
			final StringBuilder builder = StringBuilders.start(title, " (");
			SleepUtils.appendFormattedDate(dateFormat, lowerBound, builder, " - ");
			title = SleepUtils.buildFormattedDate(dateFormat, upperBound, builder, ")");
		}
		setTitle(title);

		if (cursor.moveToFirst()) {
			final int appColumn = cursor.getColumnIndex("aid");
			// occurrences counts sessions per key, and keys that compare equal under
			// ItemComparator share one count. appSet collapses ids that compare equal under
			// Sound.comparator, so a list naming the same app twice still counts as one app.
			final TreeMap<Sound, Integer> occurrences = new TreeMap<Sound, Integer>(new ItemComparator(6));
			final Context context = getContext();
			final TreeSet<Sound> appSet = new TreeSet<Sound>(Sound.comparator);

			final Sound noApp = new Sound(SleepAid.NONE);
			// This sentinel with id -1 stands for sessions with several apps. It is recognised
			// below by its custom entry's type and id.
			final Sound multipleApps = new Sound(-1L, getContext().getResources().getString(R.string.selection_multiple), AidCategory.READING);
			long numApps = 0;
			do {
				callback.readRow(cursor);
				
				// parse the list of selected ids
				final String apps = cursor.getString(appColumn);
				appSet.clear();
				if(apps != null) {
					// The list is split on '|', and ids for which Sound.parse returns null are
					// dropped, so a list holding only unparseable ids counts as no app, the same
					// as a null column.
					final String[] appIds = apps.split("\\|");
					for (String appId : appIds) {
						final Sound sound = Sound.parse(context, appId);
						if(sound != null) {
							appSet.add(sound);
						}
					}
				}

				// Example: "3|7" with both ids parsing gives the multiple-apps sentinel, "3" alone
				// gives that app, and a null column gives noApp.
				final Sound app;
				if(appSet.isEmpty()) {
					app = noApp;
				} else if(appSet.size() > 1) {
					app = multipleApps;
				} else {
					app = appSet.iterator().next();
				}

				if(app != null) {
					if(occurrences.containsKey(app)) {
						occurrences.put(app, occurrences.get(app) + 1);
					} else {
						occurrences.put(app, 1);
					}
					++numApps;
				}
			} while (cursor.moveToNext());

			// numApps is bumped once per counted row, so the fractions add up to 1. For example, 3
			// of 10 sessions using one app give that app a 0.3 wedge.
			if(numApps > 0) {
				final ArrayList<PieWedge> wedges = new ArrayList<PieWedge>(occurrences.size());
				for(Map.Entry<Sound, Integer> entry : occurrences.entrySet()) {
					final PieWedge wedge = new PieWedge();
					wedge.fraction = (float)((double)entry.getValue() / numApps);

					final Sound key = entry.getKey();
					final String label;
					// The no-app key is labelled with the "none" string, and a key whose custom
					// entry matches the sentinel's is labelled with the "multiple" string. Every
					// other key uses its own label.
					if(key.matches(SleepAid.NONE)) {
						label = getContext().getResources().getString(R.string.selection_none);
					} else if(((key.custom == null && multipleApps.custom == null)
							|| (key.custom != null && multipleApps.custom != null && key.custom.type == multipleApps.custom.type))
							&& multipleApps.custom.timestamp == key.custom.timestamp) {
						label = getContext().getResources().getString(R.string.selection_multiple);
					} else {
						label = key.getLabel();
					}
					wedge.label = label;
					wedges.add(wedge);
				}

				setWedges(wedges);
			}
		}

		// The cursor is closed on every path that got a cursor, including when there are no rows.
		cursor.close();
    }
}
