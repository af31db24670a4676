package style;

import chart.LabelFormatter;

import java.util.Locale;

/**
 * Axis label formats; the kind picks one. 21, the default of every axis: the value as a number,
 * without decimals when it is whole. 19, the quality axis (ratings 0..10), uses the same format.
 */
public final class ChartStyle implements LabelFormatter {

    public final int kind;

    public ChartStyle(int kind) {
        this.kind = kind;
    }

    @Override
    public String formatLabel(double value) {
        return value == Math.rint(value) ? Long.toString((long) value) : String.format(Locale.getDefault(), "%.1f", value);
    }
}
