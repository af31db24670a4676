package legend;

import android.text.format.DateFormat;

import app.sleep.SettingsStore;
import chart.LabelFormatter;

/** Date axis labels: a time in milliseconds in the graph date format of the settings. */
public final class ChartLegendFormatter implements LabelFormatter {

    public final String pattern;

    public ChartLegendFormatter(SettingsStore settings) {
        this.pattern = settings.prefs.getString("GraphDateFormat", "M/d/yy");
    }

    @Override
    public String formatLabel(double value) {
        return DateFormat.format(pattern, (long) value).toString();
    }
}
