package app.stats.summary;

import android.content.Context;
import android.os.Bundle;

import display.DisplayResult;
import app.query.QueryBounds;
import app.sleep.SleepRecord;

/**
 * Base class for a statistic stored under a key.
 */
public abstract class Statistic {
    /**
     * The key used to store the statistic.
     */
    public final String key;
    public QueryBounds host;

    public Statistic(String key) {
        this.key = key;
    }

    /**
     * Runs once accumulation is over. Statistics that need every sample before computing override
     * it.
     */
    public void finish() {
    }
    /**
     * Saves the state to a bundle.
     * @param savedInstanceState the state bundle
     */
    public abstract void save(Bundle savedInstanceState);

    /**
     * Restores the state from a bundle.
     * @param savedInstanceState the state
     */
    public abstract void restore(Bundle savedInstanceState);
    public abstract void reset();
    public abstract void describe(Context context, DisplayResult displayResult);
    /**
     * SleepStatistics reads host.end while accumulating, so attach must come before accumulate
     * there.
     */
    public void attach(QueryBounds host) {
        this.host = host;
    }

    public abstract void accumulate(SleepRecord sleepRecord);

    /**
     * Ignored unless overridden.
     */
    public void onTimeChanged(long offset) {
    }
}
