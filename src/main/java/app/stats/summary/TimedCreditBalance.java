/*
 * Keeps a running sleep credit over the current week, month or year, or over the query's range
 * when type is 4. accumulate(SleepRecord) splits each record into asleep pieces around its holes
 * and passes them to accumulate(long, long), which debits each second of gap and credits asleep
 * minutes at rate, capped at limit. The calls must come in order: reset sets the period start,
 * maxTime, limit and rate; attach narrows the period to the query bounds and the earliest stored
 * sleep; records are then accumulated; and finish turns seconds into minutes of credit. describe
 * then debits the time from stateStart to maxTime, while onTimeChanged moves maxTime forward in
 * NOW mode.
 */
package app.stats.summary;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import java.util.Calendar;

import app.sleep.IconResolver;
import app.sleep.IntPair;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepRecord;
import app.sleep.SleepUtils;
import display.DisplayResult;
import app.query.QueryBounds;
import util.KeyBuilder;
import util.StringBuilders;

public final class TimedCreditBalance extends Statistic {
    public boolean hasData, finished;
    public final int type;
    public final SettingsStore settings;

    /**
     * dayStart is the start of the period, maxTime is the latest time that counts, and stateStart
     * is how far the balance has been accounted, all in milliseconds.
     */
    public long dayStart, maxTime, stateStart;

    public int credit, seconds, limit, rate;

    public TimedCreditBalance(String key, SettingsStore settings_, int type) {
        super(key);
        this.type = type;
        settings = settings_;
    }

    @Override
    public final void accumulate(SleepRecord r) {
        long from = r.sleepTime.getTimeInMillis(), to = r.wakeTime.getTimeInMillis();
        // A record counts if it ends at or after both stateStart and dayStart, or if it starts
        // within stateStart to maxTime.
        if ((to >= stateStart && to >= dayStart) || (from >= stateStart && from <= maxTime)) {
            if (r.holes.items.isEmpty()) {
                accumulate(from, to);
            } else {
                long p = from;
                // Range bounds are minute offsets from sleepTime. Only the pieces between ranges
                // earn credit. Each range's interior becomes a gap that the next accumulate call
                // charges.
                for (int i = 0; i < r.holes.items.size(); i++) {
                    IntPair x = r.holes.getItem(i);
                    // For example, with sleepTime 23:00 and a hole of 30 to 45, the credited
                    // pieces are 23:00 to 23:30 and 23:45 to wake time.
                    accumulate(p, from + 60000 * x.first);
                    p = from + 60000 * x.second;
                }
                accumulate(p, to);
            }
            hasData = true;
        }
    }

    @Override
    public final void reset() {
        credit = seconds = 0;
        hasData = finished = false;

        int targetMins = settings.prefs.getInt("TargetMinutes", 480);
        int maxTimeForCredit = 24 * 60 - targetMins;
        limit = 60 * maxTimeForCredit;
        // For example, a target of 420 gives maxTimeForCredit 1020, limit 61200 seconds, and rate
        // 1020/420*60 = 145.7, truncated to 145.
        rate = (int) ((float) maxTimeForCredit / targetMins * 60);

        // now, truncated to the whole minute, becomes maxTime, and from starts at today's
        // midnight; any ordinal other than 0, 1 or 2 leaves from there.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        Calendar from = (Calendar) now.clone();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        // 0: week, 1: month, 2: year
        switch (StringBuilders.ordinal(type)) {
            case 0: {
                int firstDay = IconResolver.getFirstWorkday(settings);
                int today = from.get(Calendar.DAY_OF_WEEK);
                // Steps back to the most recent first workday, using the Calendar day numbers; for
                // example, if the first workday is Monday (2) and today is Sunday (1), then 2-1-7
                // = -6 goes back to last Monday.
                if (today > firstDay) {
                    from.add(Calendar.DAY_OF_WEEK, firstDay - today);
                } else if (today < firstDay) {
                    from.add(Calendar.DAY_OF_WEEK, firstDay - today - 7);
                }
                break;
            }
            case 1:
                from.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case 2:
                from.set(Calendar.DAY_OF_YEAR, 1);
                break;
        }
        dayStart = from.getTimeInMillis();
        maxTime = now.getTimeInMillis();
        stateStart = dayStart;
    }

    @Override
    public final void finish() {
        finished = true;
        // Integer division truncates toward zero, dropping leftover seconds.
        credit = seconds / 60;
    }

    @Override
    public final void attach(QueryBounds b) {
        host = b;
        // Type 4 takes the query start as it is and caps maxTime at the query end. The other types
        // only move the start later and cap maxTime only when not in NOW mode.
        if (type == 4) {
            dayStart = b.start.getTimeInMillis();
            stateStart = dayStart;
            if (b.end.getTimeInMillis() < maxTime)
                maxTime = b.end.getTimeInMillis();
        } else {
            if (dayStart < b.start.getTimeInMillis())
                dayStart = stateStart = b.start.getTimeInMillis();
            if (b.endMode != TimerMode.NOW && maxTime > b.end.getTimeInMillis())
                maxTime = b.end.getTimeInMillis();
        }
        // check we do not have long gaps of no data at begin
        Cursor minCursor = settings.context.getContentResolver().query(SleepContract.getHistoryUri(settings.context),
                new String[]{"MIN(sleep)"}, null, null, null);
        if (minCursor.moveToFirst() && minCursor.getColumnCount() == 1) {
            // The earliest stored sleep value is multiplied by 1000 to get milliseconds, and it
            // pushes dayStart later if history begins after the period start. When the cursor has
            // no row, the period is left as it is.
            long min = minCursor.getLong(0) * 1000L;
            if (dayStart < min) {
                dayStart = min;
                stateStart = dayStart;
            }
        }
        minCursor.close();
    }

    @Override
    public final void restore(Bundle b) {
        credit = b.getInt(key + "_CREDIT", 0);
        // stateStart and maxTime default to the current whole minute when absent.
        stateStart = b.getLong(SleepUtils.concatTwo(key, "_STATE_START"), System.currentTimeMillis() / 60000L * 60000L);
        maxTime = b.getLong(SleepUtils.concatTwo(key, "_MAX_MSEC"), System.currentTimeMillis() / 60000L * 60000L);
        hasData = b.getBoolean(key + "_HAS_DATA", false);
        finished = b.getBoolean(key + "_FINISHED", false);
    }

    @Override
    public final void describe(Context ctx, DisplayResult res) {
        if (finished) {

            // when showing -at all- then only for NOW mode
            if (type != 4 && (host == null || host.endMode != TimerMode.NOW)) {
                res.text = "?";
                res.status = 5;
                return;
            }
            if (!hasData && (host == null || host.endMode != TimerMode.NOW || type == 4)) {
                res.text = "?";
                res.status = 5;
                return;
            }

            int cred = Integer.MIN_VALUE;
            if (finished && (type == 4 || (host != null && host.endMode == TimerMode.NOW))
                    && (hasData || (host != null && host.endMode == TimerMode.NOW && type != 4))) {
                long to = maxTime;
                // The minutes from stateStart to maxTime are debited and written back, along with
                // stateStart, so a repeated describe does not charge the same minutes twice; for
                // example, credit 40 with 50 minutes elapsed gives -10.
                cred = (int) (credit - (to - stateStart) / (60 * 1000L));
                credit = cred;
                stateStart = to;
            }

            // Each part is made positive separately; for example, -75 gives -1 and -15, shown as
            // "-1:15".
            if (cred >= 0) res.text = String.format("+%d:%02d", cred / 60, cred % 60);
            else res.text = String.format("-%d:%02d", Math.abs(cred / 60), Math.abs(cred % 60));

            // More than 30 minutes either way moves the status off 3. Status 5 marks an unknown
            // result.
            if (cred > 30) res.status = 2;
            else if (cred < -30) {
                res.status = 4;
            } else res.status = 3;
        } else {
            res.text = "?";
            res.status = 5;
            return;
        }
    }

    @Override
    public final void save(Bundle b) {
        StringBuilder builder = new StringBuilder();
        b.putInt(KeyBuilder.build(builder, key, "_CREDIT"), credit);
        // the key helper stores each long value and returns a builder for the next key
        b.putBoolean(SleepUtils.putLongAndStart(b, SleepUtils.putLongAndStart(b, key + "_STATE_START", stateStart, key)
                .append("_MAX_MSEC").toString(), maxTime, key).append("_HAS_DATA").toString(), hasData);
        b.putBoolean(key + "_FINISHED", finished);
    }

    @Override
    public final void onTimeChanged(long now) {
        if (host != null && host.endMode == TimerMode.NOW) {
            // maxTime is rounded down to the minute so that later debits count whole minutes.
            maxTime = now / 60000 * 60000;
        }
    }

    public final void accumulate(long from, long to) {
        // The gap since stateStart is debited one second per second.
        if (from > stateStart) {
            seconds -= (from - stateStart) / 1000L;
            stateStart = from;
        }
        // Time after maxTime is not credited, so a piece that starts at or after maxTime adds
        // nothing.
        to = Math.min(to, maxTime);
        if (from < to) {
            // Whole minutes times rate are added, capped at limit; for example, 90 minutes at rate
            // 120 adds 10800 seconds.
            seconds = Math.min((int) (((to - from) / (60 * 1000L)) * rate + seconds), limit);
            stateStart = to;
        }
    }
}
