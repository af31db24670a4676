/*
 * Plots, for each night record, the minutes actually slept against the bedtime in minutes since
 * midnight, with a horizontal line at the target sleep minutes and a vertical line at the typical
 * bedtime. loadData first builds the x-axis title from the date range, then reads rows newest
 * first, subtracting awake gaps parsed from the holes column and tracking the extremes that size
 * the two target lines. configure sets the marker size, titles, formatters and scales.
 */
package app.sleep.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.format.DateFormat;

import java.util.Calendar;

import app.data.ChartDataReader;
import app.sleep.IntPair;
import app.sleep.RuleList;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.Point;
import values.ValueFormatter;

public class SleepDurationGraph extends AbstractCursorRangeChart {
    public SleepDurationGraph(Context context, SettingsStore settingsStore) {
        super(context, settingsStore);
    }

    @Override
    public final void loadData(int period, ChartDataReader reader) {
        Cursor c = getContext().getContentResolver().query(SleepContract.getHistoryUri(getContext().getApplicationContext()), new String[]{"bedtime", "sleep", "wake", "holes"}, "type=0" + (period != 0 ? " AND " + SleepContract.getWakeAfterClause(period) : ""), null, "datetime(sleep, 'unixepoch') DESC");
        // A null cursor returns before the title or any series is set.
        if (c == null) {
            return;
        }
        reader.begin(c);
        Calendar calEnd = Calendar.getInstance();
        SharedPreferences prefs = this.settings.prefs;
        String dateformat = prefs.getString("GraphDateFormat", "M/d/yy");
        String title = getContext().getResources().getString(2131886196);
        // Rows are sorted newest first, so the last row is the oldest; its wake time, in seconds
        // and multiplied by 1000 for DateFormat, starts the title range and the current time ends
        // it.
        if (c.moveToLast()) {
            long ts = c.getLong(c.getColumnIndexOrThrow("wake"));
            StringBuilder sbAppend = new StringBuilder().append(title).append(" (");
            CharSequence chSeqFormat = DateFormat.format(dateformat, ts * 1000);
            StringBuilder sbAppend2 = sbAppend.append(chSeqFormat).append(" - ");
            CharSequence chSeqFormat2 = DateFormat.format(dateformat, calEnd.getTimeInMillis());
            StringBuilder sbAppend3 = sbAppend2.append(chSeqFormat2).append(")");
            String str = sbAppend3.toString();
            title = str;
            // loadRange is handed the cursor while it still sits on the oldest row, with the wake
            // column.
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
            int wakecolumn = c.getColumnIndex("wake");
            int holescolumn = c.getColumnIndex("holes");
            int count = c.getCount();
            Point[] durationdata = new Point[count];
            RuleList ruleList = new RuleList(1);
            long maxduration = 0;
            int minbedtime = Integer.MAX_VALUE;
            int maxbedtime = Integer.MIN_VALUE;
            Calendar date = Calendar.getInstance();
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
                int bedinmin = (h * 60) + n;
                // Sleep and wake are in seconds, so dividing by 60 gives minutes; e.g. sleep 0 and
                // wake 28800 give 480 before gaps are removed.
                long duration = (c.getLong(wakecolumn) - c.getLong(sleepcolumn)) / 60;
                // One RuleList is reused; each row's holes string is parsed into it before its
                // items are read.
                ruleList.parse(c.getString(holescolumn));
                // Subtract the awake gaps from the time asleep
                for (int i = 0; i < ruleList.items.size(); i++) {
                    IntPair holerange = ruleList.getItem(i);
                    // Each gap's length, second minus first, is subtracted from the minutes
                    // asleep.
                    duration -= holerange.second - holerange.first;
                }
                if (duration > maxduration) {
                    maxduration = duration;
                }
                if (bedinmin > maxbedtime) {
                    maxbedtime = bedinmin;
                }
                if (bedinmin < minbedtime) {
                    minbedtime = bedinmin;
                }
                // x is the bedtime in minutes (e.g. 23:10 gives 1390, 00:40 gives 1480) and y the
                // minutes slept.
                durationdata[c.getPosition()] = new Point(bedinmin, duration);
            } while (c.moveToNext());
            if (count >= 2) {
                setEnabled(1, true);
                setPoints(1, durationdata);
                setShowLines(1, false);
                setShowMarkers(1, true);
                int targetmin = prefs.getInt("TargetMinutes", 480);
                boolean showtarget = prefs.getBoolean("GraphShowTarget", true);
                int r = prefs.getInt("RecordTypicalBedtimeMinutes", 1370);
                if (r < 720) {
                    r += 1440;
                }
                // Only when the target lines are shown do their values widen the extremes used to
                // size the lines below.
                if (showtarget) {
                    if (targetmin > maxduration) {
                        maxduration = targetmin;
                    }
                    if (r > maxbedtime) {
                        maxbedtime = r;
                    }
                    if (r < minbedtime) {
                        minbedtime = r;
                    }
                }
                setEnabled(2, showtarget);
                setMarkersOnTop(2);
                setShowMean(2, false);
                setShowStdDev(2, false);
                setShowLines(2, true);
                setShowMarkers(2, false);
                // The horizontal target line runs from minbedtime rounded down to the hour to
                // maxbedtime rounded up, e.g. 1390 gives 1380 and 1480 gives 1500.
                Point[] targetdata = {new Point((minbedtime / 60) * 60, targetmin), new Point(Math.ceil(maxbedtime / 60.0d) * 60.0d, targetmin)};
                setPoints(2, targetdata);
                setEnabled(3, showtarget);
                setMarkersOnTop(3);
                setShowMean(3, false);
                setShowStdDev(3, false);
                setShowLines(3, true);
                setShowMarkers(3, false);
                setSeriesColor(3, -65536);
                // The vertical bedtime line runs from 0 to maxduration rounded up to the hour,
                // e.g. 470 gives 480.
                Point[] bedtimedata = {new Point(r, 0.0d), new Point(r, Math.ceil(maxduration / 60.0d) * 60.0d)};
                setPoints(3, bedtimedata);
            }
        }
        c.close();
    }

    @Override
    public final void configure() {
        super.configure();
        setMarkerSize(1, 1.0f);
        setAxisTitleRes(2, 2131886220);
        setAxisFormatter(1, new ChartDataReader(getContext()));
        setAxisFormatter(2, new ValueFormatter(19));
        setAxisScale(1, new ChartAxisFormatter(6));
        setAxisScale(2, new ChartAxisFormatter(6));
    }
}
