package values;

import chart.LabelFormatter;

import java.util.Locale;

/**
 * Axis labels for amounts; the kind picks one. 19: minutes as h:mm, 20: a signed sleep balance
 * in minutes as +h:mm or -h:mm, 22: a whole count.
 */
public final class ValueFormatter implements LabelFormatter {

    public final int kind;

    public ValueFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public String formatLabel(double value) {
        long minutes = Math.round(value);
        switch (kind) {
            case 19:
                return (minutes < 0 ? "-" : "") + hoursAndMinutes(Math.abs(minutes));
            case 20:
                return (minutes < 0 ? "-" : "+") + hoursAndMinutes(Math.abs(minutes));
            default:
                return Long.toString(minutes);
        }
    }

    private static String hoursAndMinutes(long minutes) {
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }
}
