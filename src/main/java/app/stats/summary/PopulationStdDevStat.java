package app.stats.summary;

import android.content.Context;
import android.os.Bundle;

import display.DisplayResult;

import java.util.ArrayList;

/**
 * Population standard deviation of short samples, shown as h:mm.
 */
public abstract class PopulationStdDevStat extends Statistic {
    // Only used for calculating the mean before the standard deviation.
    public long sum;
    // Every sample is kept, to compute the deviation from the mean.
    public final ArrayList<Short> samples = new ArrayList<>();
    // Set once all data is in; until then no result is shown.
    public boolean finished;

    public PopulationStdDevStat(final String key) {
        super(key);
    }

    @Override
    public void reset() {
        sum = 0;
        finished = false;
        samples.clear();
    }

    @Override
    public void restore(final Bundle state) {
        sum = state.getLong(key + "_POPULATION_MEAN_SUM", 0);
        final short[] shorts = state.getShortArray(key + "_POPULATION");
        // The list is cleared first so that restoring twice does not duplicate samples.
        samples.clear();
        if (shorts != null) {
            for (short value : shorts)
                samples.add(value);
        }
        finished = state.getBoolean(key + "_FINISHED", false);
    }

    @Override
    public void save(final Bundle state) {
        state.putLong(key + "_POPULATION_MEAN_SUM", sum);

        // A Bundle stores a short[] rather than a list, so the samples are copied out.
        final short[] shorts = new short[samples.size()];
        int index = 0;
        for (short value : samples)
            shorts[index++] = value;
        state.putShortArray(key + "_POPULATION", shorts);
        state.putBoolean(key + "_FINISHED", finished);
    }

    @Override
    public void finish() {
        finished = true;
    }

    @Override
    public final void describe(Context context, DisplayResult result) {
        // You have to have analyzed all the data before I can calculate
        // the standard deviation.
        if (!finished || samples.size() <= 0) {
            result.text = "?";
            result.status = 5;

        } else {
            // The mean truncates before deviations are taken. For example, samples 400 and 460
            // give mean 430 and squares of 900 each. The square root of 900 is 30, shown as
            // "0:30".
            final long average = sum / samples.size();
            long std = 0;
            for (Short value : samples) {
                std += (value - average) * (value - average);
            }
            double result1 = Math.sqrt(std / (double) samples.size());
            final long description = Math.round(result1);
            result.text = String.format("%d:%02d", description / 60, description % 60);
            result.status = 1;
        }
    }
}
