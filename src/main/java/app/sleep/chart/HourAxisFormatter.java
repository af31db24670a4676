/*
 * Turns an axis value into a clock label by setting the shared Calendar held in payload to that
 * hour at minute zero and formatting it with the reader's DateFormat.
 */
package app.sleep.chart;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;

import app.data.ChartDataReader;

public final class HourAxisFormatter extends ChartDataReader {

    public HourAxisFormatter(Context context) {
        super(context);
    }

    @Override
    public String formatLabel(double value) {
        Calendar calendar = (Calendar) payload;
        // The cast truncates, so 7.9 becomes hour 7; fields not set here, such as the date and
        // seconds, keep whatever the Calendar already held.
        calendar.set(Calendar.HOUR_OF_DAY, (int)value);
        calendar.set(Calendar.MINUTE, 0);
        return ((DateFormat) dateFormat).format(calendar.getTime());
    }
}
