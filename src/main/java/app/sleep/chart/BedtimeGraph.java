/*
 * Plots the time of going to bed for each night record (type 0), optionally limited to a period,
 * with a flat target line at the typical bedtime from the preferences. loadData queries the
 * history provider newest first, passes each row to the reader, and turns each row into a point of
 * record day against minutes since midnight; configure sets the axis titles, formatters and
 * scales.
 */
package app.sleep.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.Calendar;

import app.data.ChartDataReader;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.Point;
import legend.ChartLegendFormatter;

public class BedtimeGraph extends BaseSleepChart {
    public BedtimeGraph(Context context, SettingsStore settingsStore) {
        super(context, settingsStore);
    }

    @Override
    public final void loadData(int period, ChartDataReader reader) {
        // Period 0 adds no wake clause, so all type-0 records are read; rows are sorted by sleep
        // time descending, so index 0 is the newest.
        Cursor c = getContext().getContentResolver().query(SleepContract.getHistoryUri(getContext().getApplicationContext()), new String[]{"bedtime", "sleep"}, "type=0" + (period != 0 ? " AND " + SleepContract.getWakeAfterClause(period) : ""), null, "datetime(sleep, 'unixepoch') DESC");
        reader.begin(c);
        if (c.moveToFirst()) {
            int count = c.getCount();
            Point[] data = new Point[count];
            int bedcolumn = c.getColumnIndex("bedtime");
            int sleepcolumn = c.getColumnIndex("sleep");
            Calendar date = Calendar.getInstance();
            do {
                reader.readRow(c);
                // Falls back to the sleep time when no bedtime was stored.
                if (!c.isNull(bedcolumn)) {
                    SleepUtils.setCalendarFromCursor(c, bedcolumn, 1000L, date);
                } else {
                    SleepUtils.setCalendarFromCursor(c, sleepcolumn, 1000L, date);
                }
                int h = date.get(Calendar.HOUR_OF_DAY);
                int n = date.get(Calendar.MINUTE);
                // Hours before noon belong to the previous evening
                if (h < 12) {
                    h += 24;
                }
                SleepUtils.resetCalendarFields(date, 11, 11, 12, 12);
                SleepUtils.resetCalendarFields(date, 13, 13, 14, 14);
                // A bedtime of 01:30 becomes (1+24)*60+30 = 1530, so late-night times plot above
                // evening times; x is the calendar's millis after the two resetCalendarFields
                // calls.
                data[c.getPosition()] = new Point(date.getTimeInMillis(), (h * 60) + n);
            } while (c.moveToNext());
            // With a single row, neither series is set.
            if (count >= 2) {
                setEnabled(1, true);
                setPoints(1, data);
                SharedPreferences prefs = this.settings.prefs;
                int r = prefs.getInt("RecordTypicalBedtimeMinutes", 1370);
                // The preference is in minutes since midnight; values before noon (720) move a day
                // forward (1440) to match the points, e.g. 30 becomes 1470.
                if (r < 720) {
                    r += 1440;
                }
                setEnabled(2, prefs.getBoolean("GraphShowTarget", true));
                setMarkersOnTop(2);
                setShowMean(2, false);
                setShowStdDev(2, false);
                setShowLines(2, true);
                setShowMarkers(2, false);
                Point[] targetdata = new Point[2];
                // The target line spans from the newest record's x (data[0]) to the oldest's.
                targetdata[0] = new Point(data[0].x, r);
                targetdata[1] = new Point(data[count - 1].x, r);
                setPoints(2, targetdata);
            }
        }
        c.close();
    }

    @Override
    public final void configure() {
        super.configure();
        setAxisTitleRes(1, 2131886200);
        setAxisTitleRes(2, 2131886196);
        setAxisFormatter(1, new ChartLegendFormatter(this.settings));
        setAxisFormatter(2, new ChartDataReader(getContext()));
        setAxisScale(1, new TimeAxisBase(this.settings));
        setAxisScale(2, new ChartAxisFormatter(6));
    }
}
