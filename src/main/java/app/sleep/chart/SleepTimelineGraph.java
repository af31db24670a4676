/*
 * Builds a running sleep-balance curve over time: awake time lowers it, sleep raises it at a rate
 * chosen so that a day at the target sleep length nets zero, and a line at zero is drawn beside
 * it. loadData walks the period's records oldest first, splits each into asleep ranges with the
 * gaps removed, and samples the balance at a fixed step into points, continuing up to now. The
 * four fields carry the sampling state across rows and ranges, and are reset only when a type-0
 * record is found.
 */
package app.sleep.chart;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.data.ChartDataReader;
import app.sleep.IconResolver;
import app.sleep.RuleList;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import app.sleep.TimeRange2;
import chart.Point;
import legend.ChartLegendFormatter;
import values.ValueFormatter;

public class SleepTimelineGraph extends BaseSleepChart {
    /**
     * Holds the balance in seconds: awake spans subtract milliseconds divided by 1000, and points
     * plot it divided by 60 as minutes.
     */
    public long accumulatedMinutes;
    /**
     * Time up to which the balance has been applied; each update moves it forward.
     */
    public long lastSampleTime;
    /**
     * Time of the latest sampled point; points fall at the first point plus whole steps.
     */
    public long segmentStart;
    /**
     * Sampling step in milliseconds, starting at one hour.
     */
    public long stepMillis;

    public SleepTimelineGraph(Context context, SettingsStore settingsStore) {
        super(context, settingsStore);
    }

    @Override
    public final void loadData(int period, ChartDataReader reader) {
        // Unlike the other graphs, the query has no type filter and rows come oldest first; the
        // period clause is added even for period 0.
        Cursor c = getContext().getContentResolver().query(SleepContract.getHistoryUri(getContext().getApplicationContext()), new String[]{"sleep", "wake", "holes", "type"}, SleepContract.getWakeAfterClause(period), null, "datetime(sleep, 'unixepoch') ASC");
        if (c == null) {
            return;
        }
        reader.begin(c);
        if (c.moveToFirst()) {
            int sleepcolumn = c.getColumnIndex("sleep");
            int wakecolumn = c.getColumnIndex("wake");
            int holescolumn = c.getColumnIndex("holes");
            int typecolumn = c.getColumnIndex("type");
            Calendar calEnd = Calendar.getInstance();
            List<Point> debtdata = new ArrayList<>();
            RuleList holerules = new RuleList(1);
            // Skip leading records whose type is not 0
            while (c.getInt(typecolumn) != 0 && c.moveToNext()) {
            }
            if (!c.isAfterLast()) {
                int targetmin = this.settings.prefs.getInt("TargetMinutes", 480);
                // E.g. target 480: waketarget 960, sleeptarget 57600 seconds, ratemin (960/480)*60
                // = 120, so each minute asleep adds 120 and each minute awake removes 60, and 480
                // minutes asleep plus 960 awake net zero.
                int waketarget = 1440 - targetmin;
                int sleeptarget = waketarget * 60;
                int ratemin = (int) (((float) waketarget / targetmin) * 60.0f);
                Calendar wakeCalendar = Calendar.getInstance();
                Calendar sleepCalendar = Calendar.getInstance();
                sleepCalendar.setTimeInMillis(c.getLong(sleepcolumn) * 1000);
                Calendar firstpoint = (Calendar) sleepCalendar.clone();
                // Only MINUTE is cleared, so the first point sits at the start of the first
                // sleep's hour, with seconds and milliseconds left as they were.
                firstpoint.set(Calendar.MINUTE, 0);
                this.segmentStart = firstpoint.getTimeInMillis();
                this.lastSampleTime = sleepCalendar.getTimeInMillis();
                this.accumulatedMinutes = 0L;
                debtdata.add(new Point(this.segmentStart, 0.0d));
                this.stepMillis = 3600000L;
                // Widen the sampling step until the range needs at most 1500 points
                while (((calEnd.getTimeInMillis() - this.segmentStart) / this.stepMillis) > 1500L) {
                    this.stepMillis *= 2;
                }
                do {
                    // Rows after the first type-0 record are used whatever their type; only the
                    // leading non-zero ones are skipped.
                    reader.readRow(c);
                    wakeCalendar.setTimeInMillis(c.getLong(wakecolumn) * 1000);
                    sleepCalendar.setTimeInMillis(c.getLong(sleepcolumn) * 1000);
                    holerules.parse(c.getString(holescolumn));
                    // Each range is a span asleep; for each, awake time from lastSampleTime to its
                    // start is subtracted first, then the span itself is added.
                    ArrayList<TimeRange2> ranges = IconResolver.buildCalendarRanges(sleepCalendar, wakeCalendar, holerules);
                    for (TimeRange2 range : ranges) {
                        // Awake time before the range lowers the balance
                        while (true) {
                            long nextPoint = this.segmentStart + this.stepMillis;
                            if (nextPoint >= range.startMillis) {
                                break;
                            }
                            this.segmentStart = nextPoint;
                            // Points fall on step boundaries, and the balance between them is
                            // applied piecewise, so no span is counted twice.
                            this.accumulatedMinutes -= (this.segmentStart - this.lastSampleTime) / 1000;
                            debtdata.add(new Point(this.segmentStart, this.accumulatedMinutes / 60));
                            this.lastSampleTime = this.segmentStart;
                        }
                        if (this.lastSampleTime < range.startMillis) {
                            this.accumulatedMinutes -= (range.startMillis - this.lastSampleTime) / 1000;
                            this.lastSampleTime = range.startMillis;
                        }
                        // Time asleep raises it, capped at sleeptarget
                        while (true) {
                            long nextPoint2 = this.segmentStart + this.stepMillis;
                            if (nextPoint2 >= range.endMillis) {
                                break;
                            }
                            this.segmentStart = nextPoint2;
                            // Asleep time counts in whole minutes since lastSampleTime, so a
                            // fraction of a minute is dropped at each update.
                            this.accumulatedMinutes = Math.min(this.accumulatedMinutes + (((this.segmentStart - this.lastSampleTime) / 60000) * ratemin), sleeptarget);
                            debtdata.add(new Point(this.segmentStart, this.accumulatedMinutes / 60));
                            this.lastSampleTime = this.segmentStart;
                        }
                        if (this.lastSampleTime < range.endMillis) {
                            this.accumulatedMinutes = Math.min(this.accumulatedMinutes + (((range.endMillis - this.lastSampleTime) / 60000) * ratemin), sleeptarget);
                            this.lastSampleTime = range.endMillis;
                        }
                    }
                } while (c.moveToNext());
            }
            if (!debtdata.isEmpty()) {
                // After the last record, awake time keeps lowering the balance in whole steps up
                // to now; the last partial step is not plotted.
                while (this.segmentStart + this.stepMillis < calEnd.getTimeInMillis()) {
                    this.segmentStart += this.stepMillis;
                    this.accumulatedMinutes -= (this.segmentStart - this.lastSampleTime) / 1000;
                    debtdata.add(new Point(this.segmentStart, this.accumulatedMinutes / 60));
                    this.lastSampleTime = this.segmentStart;
                }
            }
            if (debtdata.size() >= 2) {
                setEnabled(1, true);
                setPoints(1, (Point[]) debtdata.toArray(new Point[0]));
                setShowLines(1, true);
                setShowMarkers(1, false);
                setEnabled(2, true);
                setMarkersOnTop(2);
                setShowMean(2, false);
                setShowStdDev(2, false);
                setShowLines(2, true);
                setShowMarkers(2, false);
                setSeriesColor(2, -65536);
                // The zero line runs from the first point's day to 23:59 on the last point's day.
                // getMaximum gives 23 and 59 for HOUR_OF_DAY and MINUTE.
                Calendar minDate = Calendar.getInstance();
                Calendar maxDate = Calendar.getInstance();
                // The points' x values are millis, so they convert back into calendars.
                minDate.setTimeInMillis((long) debtdata.get(0).x);
                maxDate.setTimeInMillis((long) debtdata.get(debtdata.size() - 1).x);
                SleepUtils.resetCalendarFields(minDate, 11, 11, 12, 12);
                maxDate.set(Calendar.HOUR_OF_DAY, maxDate.getMaximum(Calendar.HOUR_OF_DAY));
                maxDate.set(Calendar.MINUTE, maxDate.getMaximum(Calendar.MINUTE));
                Point[] targetdata = {new Point(minDate.getTimeInMillis(), 0.0d), new Point(maxDate.getTimeInMillis(), 0.0d)};
                setPoints(2, targetdata);
            }
        }
        c.close();
    }

    @Override
    public final void configure() {
        super.configure();
        setMarkerSize(1, 1.0f);
        setAxisTitleRes(1, 2131886200);
        setAxisTitleRes(2, 2131886198);
        setAxisFormatter(1, new ChartLegendFormatter(this.settings));
        setAxisFormatter(2, new ValueFormatter(19));
        setAxisScale(1, new TimeAxisBase(this.settings, 0));
        setAxisScale(2, new ChartAxisFormatter(6));
    }
}
