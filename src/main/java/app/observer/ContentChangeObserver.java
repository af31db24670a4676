package app.observer;

import android.database.ContentObserver;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import app.sleep.GraphsFragment;
import app.sleep.StatisticsFragment;

/**
 * Watches the history for a screen that shows figures drawn from it: kind 2 the graphs, any other
 * kind the statistics. A change marks the screen's figures stale; a resumed screen brings them up
 * to date at once, another one on its next resume.
 */
public final class ContentChangeObserver extends ContentObserver {
    public final Fragment fragment;
    public final int kind;

    public ContentChangeObserver(Fragment fragment, Handler handler, int kind) {
        super(handler);
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChange(boolean selfChange) {
        switch (kind) {
            case 2: {
                GraphsFragment graphs = (GraphsFragment) fragment;
                graphs.needsRefresh = true;
                if (graphs.isResumed()) {
                    graphs.loadGraph();
                    graphs.needsRefresh = false;
                }
                break;
            }
            default: {
                StatisticsFragment statistics = (StatisticsFragment) fragment;
                statistics.needsRecompute = true;
                if (statistics.isResumed()) {
                    statistics.startComputation();
                }
                break;
            }
        }
    }
}
