/*
 * Computes the population standard deviation of wake clock time for type 1 records. accumulate
 * collects minutes since midnight and their sum, and finish turns them into a rounded deviation,
 * sets finished and drops the samples. describe shows the result as h:mm or "?" until finish has
 * run on samples, and save and restore keep only the result and the flag.
 */
package app.stats.summary;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import display.DisplayResult;
import app.sleep.SleepRecord;
import app.sleep.SleepUtils;

public final class WakeTimeDeviationStat extends Statistic {
    public long totalMinutes;
    public final ArrayList minuteSamples;
    public boolean finished;
    public long stdDevMinutes;

    public WakeTimeDeviationStat(String key) {
        super(key);
        minuteSamples = new ArrayList();
    }

    public final void accumulate(SleepRecord sleepRecord) {
        if (sleepRecord.type == 1) {
            // A wakeTime of 07:30 gives 450.
            int minutes = sleepRecord.wakeTime.get(Calendar.HOUR_OF_DAY) * 60 + sleepRecord.wakeTime.get(Calendar.MINUTE);
            totalMinutes += minutes;
            minuteSamples.add(Integer.valueOf(minutes));
        }

    }

    public final void describe(Context context, DisplayResult displayResult) {
        if (finished) {
            // A deviation of 95 minutes prints as 1:35.
            displayResult.text = String.format("%d:%02d", Long.valueOf(stdDevMinutes / 60L), Long.valueOf(stdDevMinutes % 60L));
            displayResult.status = 1;
        } else {
            displayResult.text = "?";
            displayResult.status = 5;
        }

    }

    public final void finish() {
        // With no samples finish changes nothing, so finished stays false and describe keeps
        // showing "?".
        if (minuteSamples != null && !minuteSamples.isEmpty()) {
            // Integer division truncates the mean. Example: 420 and 480 give mean 450, deviations
            // of 30 and squares summing to 1800; 1800 / 2 = 900 and its square root gives 30.
            long mean = totalMinutes / minuteSamples.size();
            long sumSquaredDeviations = 0L;

            for(Iterator iterator = minuteSamples.iterator(); iterator.hasNext();) {
                long diff = ((Integer)iterator.next()).intValue() - mean;
                sumSquaredDeviations += diff * diff;
            }

            stdDevMinutes = Math.round(Math.sqrt((double)sumSquaredDeviations / (double)minuteSamples.size()));
            finished = true;
            // The samples are cleared but totalMinutes is not, so reset must run before collecting
            // again.
            minuteSamples.clear();
        }
    }

    public final void restore(Bundle savedInstanceState) {
        stdDevMinutes = savedInstanceState.getLong((new StringBuilder()).append(key).append("_STD_DEV_MINUTES").toString(), 0L);
        finished = savedInstanceState.getBoolean((new StringBuilder()).append(key).append("_FINISHED").toString(), false);
    }

    public final void save(Bundle bundle) {
        // The flag's key is built by appending _FINISHED to the builder SleepUtils.putLongAndStart
        // returns, and restore reads key_FINISHED, so the two must agree.
        bundle.putBoolean(SleepUtils.putLongAndStart(bundle, (new StringBuilder()).append(key).append("_STD_DEV_MINUTES").toString(), stdDevMinutes, key).append("_FINISHED").toString(), finished);
    }

    public final void reset() {
        totalMinutes = 0L;
        finished = false;
        minuteSamples.clear();
    }
}
