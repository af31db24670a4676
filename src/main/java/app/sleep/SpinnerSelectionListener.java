/*
 * Reacts to the three period spinners of the statistics screen, chosen by which: 0 the period
 * type, 1 the named period, and any other value the predefined range. Each case acts only when the
 * selection differs from the stored one. It then updates the fragment's state, sets
 * recomputeRequested and needsRecompute, and calls startComputation. Selecting the current value
 * again starts no computation.
 */
package app.sleep;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    public SpinnerSelectionListener(StatisticsFragment fragment, int which) {
        this.which = which;
        this.fragment = fragment;
    }

    public final int which;
    public final StatisticsFragment fragment;

    private final void onSpinnerBusy(AdapterView adapterView) {
    }

    private final void onSpinnerIdle(AdapterView adapterView) {
    }

    private final void onSpinnerReset(AdapterView adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        int i2;
        StatisticsFragment fragment;
        switch (this.which) {
            case 0:
                StatisticsFragment fragment1 = this.fragment;
                try {
                    // Maps row i to a type through the period_types array; an index outside the
                    // array, or an IllegalArgumentException from parsing, leaves all state
                    // unchanged.
                    i2 = SleepUtils.parsePeriodType(fragment1.getResources().getStringArray(R.array.period_types)[i]);
                    if (i2 != fragment1.periodSelection.type) {
                        fragment1.periodSelection.type = i2;
                        // Types 2 and 3 reset the range index to -1 before the spinners are
                        // rebuilt.
                        if (i2 == 2 || i2 == 3) {
                            fragment1.periodSelection.predefinedIndex = -1;
                        }
                        // The spinners are rebuilt after the new type and index are stored, so the
                        // dependent spinners see them before the computation starts.
                        fragment1.updatePeriodSpinners();
                        fragment1.recomputeRequested = true;
                        fragment1.needsRecompute = true;
                        fragment1.startComputation();
                        return;
                    }
                    return;
                } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException ignore) {
                }
                return;
            case 1:
                StatisticsFragment fragment5 = this.fragment;
                // The chosen name is compared with the stored StatisticsPeriod preference, which
                // defaults to "0" when unset.
                String selection = (String) fragment5.periodNames.get(i);
                SettingsStore settings = fragment5.settings;
                String j2 = settings.prefs.getString("StatisticsPeriod", "0");
                if (!j2.equals(selection)) {
                    // The new name is saved before recomputing, so the computation and later
                    // comparisons see it.
                    fragment5.settings.setStringSetting(selection, 3);
                    fragment5.recomputeRequested = true;
                    fragment5.needsRecompute = true;
                    fragment5.startComputation();
                    return;
                }
                return;
            default:
                fragment = this.fragment;
                // Rows beyond periodRanges are ignored, and the reference comparison skips the
                // recompute when the same TimeRange object is already selected.
                if (i < fragment.periodRanges.size()
                        && fragment.selectedRange != fragment.periodRanges.get(i)) {
                    // The index and the range are updated together so that they stay in step.
                    fragment.periodSelection.predefinedIndex = i;
                    fragment.selectedRange = (TimeRange) fragment.periodRanges.get(i);
                    fragment.recomputeRequested = true;
                    fragment.needsRecompute = true;
                    fragment.startComputation();
                }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        // Clearing the selection does nothing for any which.
        switch (this.which) {
            case 0:
                return;
            default:
        }
    }
}
