/*
 * Builds a scatter of sleep length against quality from the sleep history content provider.
 * loadData queries type-0 sessions newest first and passes each row to the ChartDataReader. It
 * turns each row into a point pairing minutes slept, less holes, with quality. With two or more
 * points it fills series 1 and a target line in series 2, then hands the oldest row to loadRange.
 * configure titles, formats and scales axes 1 and 2, swapping them on the same isLandscape flag
 * that loadData uses to swap point coordinates.
 */
package app.sleep.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.Calendar;

import app.data.ChartDataReader;
import app.sleep.IntPair;
import app.sleep.R;
import app.sleep.RuleList;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.Point;
import style.ChartStyle;
import values.ValueFormatter;

public class SleepChart extends AbstractCursorRangeChart {

    public SleepChart(Context context, SettingsStore settings) {
        super(context, settings);
    }

    @Override
    public final void loadData(int nightsLimit, ChartDataReader reader) {
        // Load the data
        Cursor cursor = getContext().getContentResolver().query(
                SleepContract.getHistoryUri(getContext().getApplicationContext()), new String[] {
                        "sleep",
                        "wake",
                        "holes",
                        "quality" },
                "type=0"
                        + ((nightsLimit == 0)
                                ? ""
                                : " AND " + SleepContract.getWakeAfterClause(nightsLimit)),
                null,
                "datetime(sleep, 'unixepoch') DESC");

        // A null cursor ends loading before the reader sees anything and without touching the
        // chart.
        if (cursor == null)
            return;

        // begin runs before moveToFirst, so the reader receives the cursor even when it has no
        // rows.
        reader.begin(cursor);

        // Prepare containers
        if (cursor.moveToFirst()) {
            int sessionIdColumn = cursor.getColumnIndexOrThrow("sleep");
            int sessionEndColumn = cursor.getColumnIndexOrThrow("wake");
            int qualityColumn = cursor.getColumnIndexOrThrow("quality");
            int holesColumn = cursor.getColumnIndexOrThrow("holes");

            // One RuleList serves every row, parsing that row's holes string in turn.
            RuleList holeRules = new RuleList(1);

            // The array is sized to the row count and filled by cursor position, so iterating from
            // the first row gives every slot a point.
            Point[] graphPoints = new Point[cursor.getCount()];
            Calendar calendar = Calendar.getInstance();

            boolean isLandscape = isLandscape();

            // Populate points
            do {

                reader.readRow(cursor);

                // Set calendar to the beginning of the day
                calendar.setTimeInMillis(cursor.getLong(sessionIdColumn) * 1000);
                calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
                SleepUtils.resetCalendarFields(calendar,
                        Calendar.MINUTE,
                        Calendar.MINUTE,
                        Calendar.SECOND,
                        Calendar.SECOND);
                calendar.set(Calendar.MILLISECOND,
                        calendar.getMinimum(Calendar.MILLISECOND));

                // Get actual sleep duration less the holes
                long duration = cursor.getLong(sessionEndColumn)
                        - cursor.getLong(sessionIdColumn);
                // Integer division turns the session length from seconds into whole minutes, and
                // each hole's span is then subtracted as minutes. For example, sleep 1000 and wake
                // 28000 give 27000 s, which is 450 min, and a hole (60, 90) leaves 420.
                duration /= 60L;
                holeRules.parse(cursor.getString(holesColumn));
                for (int i = 0; i < holeRules.items.size(); i++) {
                    IntPair hole = holeRules.getItem(i);
                    duration -= hole.second - hole.first;
                }

                // Add to list
                int quality = cursor.getInt(qualityColumn);
                // Landscape puts minutes first and quality second, and portrait swaps them, so the
                // coordinate holding minutes follows the same flag as the session-length axis
                // chosen in configure.
                graphPoints[cursor.getPosition()] = (isLandscape)
                        ? new Point(duration, quality)
                        : new Point(quality, duration);

            } while (cursor.moveToNext());

            // Populate the graph
            if (graphPoints.length >= 2) {
                setEnabled(1, true);
                setPoints(1, graphPoints);
                setShowLines(1, false);
                setShowMarkers(1, true);

                SharedPreferences preferences = settings.prefs;
                // If the preferences hold no value, the target defaults to 480 minutes and the
                // target line is shown.
                int targetMinutes = preferences.getInt("TargetMinutes", 480);
                setEnabled(2, preferences.getBoolean("GraphShowTarget", true));
                setMarkersOnTop(2);
                setShowMean(2, false);
                setShowStdDev(2, false);
                setShowLines(2, true);
                setShowMarkers(2, false);
                // Two points at the target length, at quality 0 and 10, form a line spanning the
                // quality range. Its orientation swaps with the point coordinates.
                setPoints(2, isLandscape ? new Point[] {
                        new Point(targetMinutes, 0),
                        new Point(targetMinutes, 10) } : new Point[] {
                        new Point(0, targetMinutes),
                        new Point(10, targetMinutes) });
            }
        }

        // Get range
        if (cursor.moveToLast())
            loadRange(cursor, "wake");

        // Reached for every non-null cursor, whether empty or not.
        cursor.close();
    }

    @Override
    public final void configure() {

        super.configure();

        boolean landscape = isLandscape();
        // Landscape titles axis 1 with session length and axis 2 with quality, and portrait does
        // the reverse.
        int hAxis = (landscape) ? 1
                : 2;
        int vAxis = (landscape) ? 2
                : 1;

        // Only series 1 is given a marker size here; loadData draws series 2 as lines without
        // markers.
        setMarkerSize(1, 0.1F);

        setAxisTitleRes(hAxis, R.string.label_session_length);
        setAxisTitleRes(vAxis, R.string.label_quality);
        setAxisFormatter(hAxis, new ValueFormatter(19));
        setAxisFormatter(vAxis, new ChartStyle(19));
        setAxisScale(hAxis, new ChartAxisFormatter(6));
        setAxisScale(vAxis, new ChartAxisFormatter(5));
    }
}
