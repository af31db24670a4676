/*
 * Plots, for each night record with a bedtime, the minutes between going to bed and falling asleep
 * against the bedtime in minutes since midnight, with a vertical line at the typical bedtime.
 * loadData builds the x-axis title from the oldest record's wake time to now, hands the cursor to
 * loadRange, then reads rows newest first into a list; configure sets the marker size, titles,
 * formatters and scales.
 */
package app.sleep.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.data.ChartDataReader;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.Point;
import values.ValueFormatter;

public class WakeTimeGraph extends AbstractCursorRangeChart {
    public WakeTimeGraph(Context context, SettingsStore settingsStore) {
        super(context, settingsStore);
    }

    @Override
    public final void loadData(int period, ChartDataReader reader) {
        Cursor c = getContext().getContentResolver().query(SleepContract.getHistoryUri(getContext().getApplicationContext()), new String[]{"bedtime", "sleep", "wake"}, "type=0" + (period != 0 ? " AND " + SleepContract.getWakeAfterClause(period) : ""), null, "datetime(sleep, 'unixepoch') DESC");
        // A null cursor returns before the title or any series is set.
        if (c == null) {
            return;
        }
        reader.begin(c);
        Calendar calEnd = Calendar.getInstance();
        SharedPreferences prefs = this.settings.prefs;
        String dateformat = prefs.getString("GraphDateFormat", "M/d/yy");
        String title = getContext().getResources().getString(2131886196);
        // Rows come newest first, so the last row is the oldest; its wake time in seconds,
        // multiplied by 1000, starts the title range and the current time ends it.
        if (c.moveToLast()) {
            long ts = c.getLong(c.getColumnIndexOrThrow("wake"));
            StringBuilder sbAppend = new StringBuilder().append(title).append(" (");
            CharSequence chSeqFormat = DateFormat.format(dateformat, ts * 1000);
            StringBuilder sbAppend2 = sbAppend.append(chSeqFormat).append(" - ");
            CharSequence chSeqFormat2 = DateFormat.format(dateformat, calEnd.getTimeInMillis());
            StringBuilder sbAppend3 = sbAppend2.append(chSeqFormat2).append(")");
            String str = sbAppend3.toString();
            title = str;
            loadRange(c, "wake");
        } else if (period != 0) {
            CharSequence chSeqFormat3 = DateFormat.format(dateformat, SleepContract.getDayStartCalendar(period).getTimeInMillis());
            StringBuilder sbAppend4 = new StringBuilder().append(title).append(" (").append(chSeqFormat3).append(" - ");
            title = SleepUtils.buildFormattedDate(dateformat, calEnd.getTimeInMillis(), sbAppend4, ")");
        }
        setAxisTitleText(title, 1);
        if (c.moveToFirst()) {
            int bedcolumn = c.getColumnIndex("bedtime");
            int sleepcolumn = c.getColumnIndex("sleep");
            // A list rather than an array, because rows without a bedtime add no point and the
            // count isn't known ahead.
            List<Point> durationdata = new ArrayList<>();
            Calendar date = Calendar.getInstance();
            long maxduration = 0;
            do {
                reader.readRow(c);
                // Only records with a bedtime give a time between going to bed and falling asleep
                if (!c.isNull(bedcolumn)) {
                    SleepUtils.setCalendarFromCursor(c, bedcolumn, 1000L, date);
                    int h = date.get(Calendar.HOUR_OF_DAY);
                    int n = date.get(Calendar.MINUTE);
                    if (h < 12) {
                        h += 24;
                    }
                    int bedinmin = (h * 60) + n;
                    // Both columns are in seconds, so dividing by 60 gives minutes; e.g. bed 1000
                    // and sleep 2800 give 30.
                    long duration = (c.getLong(sleepcolumn) - c.getLong(bedcolumn)) / 60;
                    if (duration > maxduration) {
                        maxduration = duration;
                    }
                    durationdata.add(new Point(bedinmin, duration));
                }
            } while (c.moveToNext());
            // This counts plotted points, not rows, so two rows with only one bedtime draw
            // nothing.
            if (durationdata.size() >= 2) {
                setEnabled(1, true);
                setPoints(1, (Point[]) durationdata.toArray(new Point[0]));
                setShowLines(1, false);
                setShowMarkers(1, true);
                boolean showtarget = prefs.getBoolean("GraphShowTarget", true);
                int r = prefs.getInt("RecordTypicalBedtimeMinutes", 1370);
                // A preference before noon moves a day forward like the points, e.g. 60 gives
                // 1500.
                if (r < 720) {
                    r += 1440;
                }
                setEnabled(2, showtarget);
                setMarkersOnTop(2);
                setShowMean(2, false);
                setShowStdDev(2, false);
                setShowLines(2, true);
                setShowMarkers(2, false);
                // Unlike the duration graph, the target preference doesn't widen this line; it
                // runs from 0 to the longest gap rounded up to the hour, e.g. 25 gives 60.
                Point[] targetdata = {new Point(r, 0.0d), new Point(r, Math.ceil(maxduration / 60.0d) * 60.0d)};
                setPoints(2, targetdata);
            }
        }
        c.close();
    }

    @Override
    public final void configure() {
        super.configure();
        setMarkerSize(1, 1.0f);
        setAxisTitleRes(2, 2131886248);
        setAxisFormatter(1, new ChartDataReader(getContext()));
        setAxisFormatter(2, new ValueFormatter(19));
        setAxisScale(1, new ChartAxisFormatter(6));
        setAxisScale(2, new ChartAxisFormatter(6));
    }
}
