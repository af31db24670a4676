package common;

import android.view.ViewGroup;

import controller.SleepmeterHelper;

/**
 * Work the main activity posts for its delayed container (main_delayed_container) a few seconds
 * after the navigation is set up. What the container was filled with is not in the sources (no
 * class or layout names its content), so the container stays as the layout has it.
 */
public final class DelayedViewTask implements Runnable {
    public final SleepmeterHelper helper;
    public final int kind;
    public final ViewGroup container;

    public DelayedViewTask(SleepmeterHelper helper, int kind, ViewGroup container) {
        this.helper = helper;
        this.kind = kind;
        this.container = container;
    }

    @Override
    public final void run() {
        // Nothing is known to show here.
    }
}
