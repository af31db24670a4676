/*
 * Plots the quality value of each night record against its bedtime in minutes since midnight, with
 * a vertical line at the typical bedtime from the preferences. loadData reads the history provider
 * newest first, handing each row to the reader, then passes the oldest row and the bedtime column
 * to loadRange; configure sets the axis titles, formatters and scales.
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
import style.ChartStyle;

public class SleepQualityGraph extends AbstractCursorRangeChart {
    public SleepQualityGraph(Context context, SettingsStore settingsStore) {
        super(context, settingsStore);
    }

    @Override
    public final void loadData(int period, ChartDataReader reader) {
        Cursor c = getContext().getContentResolver().query(SleepContract.getHistoryUri(getContext().getApplicationContext()), new String[]{"bedtime", "sleep", "quality"}, "type=0" + (period != 0 ? " AND " + SleepContract.getWakeAfterClause(period) : ""), null, "datetime(sleep, 'unixepoch') DESC");
        // A null cursor returns before the reader is started.
        if (c == null) {
            return;
        }
        reader.begin(c);
        if (c.moveToFirst()) {
            int bedcolumn = c.getColumnIndex("bedtime");
            int sleepcolumn = c.getColumnIndex("sleep");
            int qualitycolumn = c.getColumnIndex("quality");
            int count = c.getCount();
            Point[] data = new Point[count];
            Calendar date = Calendar.getInstance();
            int minbedtime = Integer.MAX_VALUE;
            int maxbedtime = Integer.MIN_VALUE;
            do {
                reader.readRow(c);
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
                // Bedtimes before noon fall after 1440, e.g. 00:15 gives 1455, so the points of
                // one night stay together.
                int bedinmin = (h * 60) + n;
                int quality = c.getInt(qualitycolumn);
                if (bedinmin > maxbedtime) {
                    maxbedtime = bedinmin;
                }
                if (bedinmin < minbedtime) {
                    minbedtime = bedinmin;
                }
                // Rows are read newest first, so data[0] is the newest night.
                data[c.getPosition()] = new Point(bedinmin, quality);
            } while (c.moveToNext());
            // Fewer than two rows leave both series unset.
            if (count >= 2) {
                setEnabled(1, true);
                setPoints(1, data);
                setShowLines(1, false);
                setShowMarkers(1, true);
                SharedPreferences prefs = this.settings.prefs;
                int r = prefs.getInt("RecordTypicalBedtimeMinutes", 1370);
                // A typical bedtime before noon moves a day forward to match the points, e.g. 45
                // gives 1485.
                if (r < 720) {
                    r += 1440;
                }
                setEnabled(2, prefs.getBoolean("GraphShowTarget", true));
                setMarkersOnTop(2);
                setShowMean(2, false);
                setShowStdDev(2, false);
                setShowLines(2, true);
                setShowMarkers(2, false);
                // The bedtime line runs from y 0 to a fixed 10, whatever the quality values are.
                Point[] bedtimedata = {new Point(r, 0.0d), new Point(r, 10.0d)};
                setPoints(2, bedtimedata);
            }
        }
        // This runs even when no row was read; on an empty cursor moveToLast is false, so
        // loadRange is skipped. Unlike the duration and wake graphs, the bedtime column is passed.
        if (c.moveToLast()) {
            loadRange(c, "bedtime");
        }
        c.close();
    }

    @Override
    public final void configure() {
        super.configure();
        setMarkerSize(1, 1.0f);
        setAxisTitleRes(1, 2131886196);
        setAxisTitleRes(2, 2131886223);
        setAxisFormatter(1, new ChartDataReader(getContext()));
        setAxisFormatter(2, new ChartStyle(19));
        setAxisScale(1, new ChartAxisFormatter(6));
        setAxisScale(2, new ChartAxisFormatter(5));
    }
}
