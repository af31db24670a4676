/*
 * Collects each record's asleep ranges as Spans, tagged with the record's type and sleepId,
 * ignoring records that wake after upperBound. finish walks the spans in order, crediting asleep
 * minutes at rate up to limit and debiting each second of gap, including the time from the last
 * span up to upperBound, then stores whole minutes in result. Afterwards onTimeChanged keeps
 * debiting one minute per elapsed minute in NOW mode, and describe shows the signed value. reset
 * must come first, since it sets limit, rate and upperBound.
 */
package app.stats.summary;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import app.sleep.SettingsStore;
import app.sleep.SleepRecord;
import app.sleep.SleepUtils;
import app.sleep.TimeRange2;
import display.DisplayResult;
import util.KeyBuilder;

/**
 * Keeps the tag spans of at most `type` records with type 1, then computes their credit
 * balance in whole minutes at finish.
 */
public final class RecordBalance extends Statistic {
    public boolean finished;

    public final int type;
    public final SettingsStore settings;

    /**
     * End of the accounted time in milliseconds, always a whole minute.
     */
    public long upperBound;
    public final ArrayList<Span> records;

    /**
     * limit is the credit cap in seconds, rate is the seconds of credit per asleep minute, count
     * is the number of type-1 records kept, and result is the balance in minutes.
     */
    public int limit, rate, count, result;

    public RecordBalance(String key, SettingsStore settings_, int type) {
        super(key);
        settings = settings_;
        this.type = type;

        records = new ArrayList<>();
    }

    @Override
    public final void accumulate(SleepRecord r) {
        if (r.wakeTime.getTimeInMillis() > upperBound)
            return;
        for (TimeRange2 tr: (ArrayList<TimeRange2>) r.asleepRanges) {
            Span span = new Span();
            span.start = tr.startMillis;
            span.end = tr.endMillis;
            span.status = r.type;
            span.slot = r.sleepId;
            records.add(span);
        }

        if (r.type == 1) {
            // When type-1 records exceed type, spans are removed from the front until a type-1
            // span from a second slot appears. This drops every span of the oldest type-1 record
            // and any other spans before the next one. For example, with type 2, a third type-1
            // record removes the first one's spans and count returns to 2.
            if (++count > type) {
                int filter = -1;
                while (!records.isEmpty()) {
                    Span e = records.get(0);
                    if (e.status == 1 && e.slot != filter) {
                        if (filter == -1) filter = e.slot;
                        else break;
                    }
                    records.remove(0);
                }
                --count;
            }
        }
    }

    @Override
    public final void restore(Bundle b) {
        // Integer.MIN_VALUE marks that there is no result, which describe shows as "?".
        result = b.getInt(key + "_CREDIT", Integer.MIN_VALUE);
        upperBound = b.getLong(SleepUtils.concatTwo(key, "_UPPER_BOUND"), System.currentTimeMillis() / 60000L * 60000L);
        finished = b.getBoolean(key + "_FINISHED", false);
    }

    @Override
    public final void describe(Context ctx, DisplayResult res) {
        if (finished && host != null && host.endMode == TimerMode.NOW && result != Integer.MIN_VALUE) {
            if (result >= 0) res.text = String.format("+%d:%02d", result/60, result%60);
            else res.text = String.format("-%d:%02d", Math.abs(result/60), Math.abs(result%60));

            // A result more than 30 minutes above or below zero moves the status away from 3.
            if (result > 30) res.status = 2;
            else if (result < -30) res.status = 4;
            else res.status = 3;
        } else {
            res.text = "?";
            res.status = 5;
        }
    }

    @Override
    public final void reset() {
        finished = false;
        count = 0;

        // With the default target of 480 minutes, maxTimeForCredit is 960, limit is 57600 seconds
        // and rate is 960/480*60 = 120 seconds per asleep minute.
        int targetMins = settings.prefs.getInt("TargetMinutes", 480);
        int maxTimeForCredit = 24*60 - targetMins;
        limit = 60*maxTimeForCredit;
        rate = (int) ((float) maxTimeForCredit / targetMins * 60);

        records.clear();
        upperBound = System.currentTimeMillis() / 60000L * 60000L;
    }

    @Override
    public final void finish() {
        int res;
        // With no spans there is nothing to balance, so the result becomes the no-result marker.
        if (records.isEmpty())
            res = Integer.MIN_VALUE;
        else {
            long stateStart = records.get(0).start;
            int seconds = 0;
            for (int i = 0; i < records.size(); ++i) {
                Span r = records.get(i);
                // A gap before this span is debited one second per second; taking the maximum
                // stops an overlapping span from moving stateStart backwards.
                if (r.start > stateStart)
                    seconds -= (r.start - stateStart) / 1000L;
                stateStart = Math.max(r.start, stateStart);
                long to = Math.min(r.end, upperBound);
                // Whole asleep minutes times rate are added, and the total is capped at limit; for
                // example, 480 minutes at rate 120 gives 57600, exactly the cap.
                seconds = Math.min((int) (((to - stateStart) / (60 * 1000L)) * rate + seconds), limit);
                stateStart = to;
            }
            // Time awake after the last span, up to upperBound, is also debited.
            if (stateStart < upperBound)
                seconds -= (upperBound - stateStart) / 1000L;

            res = seconds / 60;
        }
        records.clear();
        result = res;
        finished = true;
    }

    @Override
    public final void save(Bundle b) {
        StringBuilder builder = new StringBuilder();
        b.putInt(KeyBuilder.build(builder, key, "_CREDIT"), result);
        // the key helper stores the upper bound and returns a builder for the next key
        b.putBoolean(SleepUtils.putLongAndStart(b, key + "_UPPER_BOUND", upperBound, key).append("_FINISHED").toString(), finished);
    }

    @Override
    public final void onTimeChanged(long now) {
        if (finished && result != Integer.MIN_VALUE &&
                host != null && host.endMode == TimerMode.NOW) {
            now = now / 60000L * 60000L;
            // now is rounded down to the minute, and each minute since upperBound costs one minute
            // of result; for example, with upperBound at 10:00 and now at 10:05:30, result drops
            // by 5.
            result -= (now - upperBound) / 60000L;
            upperBound = now;
        }
    }
}
