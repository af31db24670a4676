package labels;

import app.sleep.IconResolver;
import app.sleep.SettingsStore;
import chart.LabelFormatter;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Labels a weekday axis: slot 0 is the first workday of the settings, and each next slot the day
 * after, so seven slots make a week.
 */
public final class HourLabels implements LabelFormatter {

    public final int firstDay;
    public final String[] dayNames = new DateFormatSymbols().getShortWeekdays();

    public HourLabels(SettingsStore settings) {
        this.firstDay = IconResolver.getFirstWorkday(settings);
    }

    @Override
    public String formatLabel(double value) {
        int slot = (int) Math.round(value);
        if (slot < 0 || slot > 6) {
            return "";
        }
        return dayNames[(firstDay - Calendar.SUNDAY + slot) % 7 + Calendar.SUNDAY];
    }
}
