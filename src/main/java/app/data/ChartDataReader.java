package app.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import app.sleep.chart.ProgressUpdate;
import chart.LabelFormatter;

import java.util.Calendar;

/**
 * Two small jobs under one name.
 * <ul>
 * <li>Kind 13, the progress of a chart's load: begin and readRow post a ProgressUpdate for the
 * ProgressCircle in payload to handler, when there are both.</li>
 * <li>The Context constructor: an axis label that shows a minute of the day as a clock time in
 * the device's time format (payload is the Calendar it formats with).</li>
 * </ul>
 */
public class ChartDataReader implements LabelFormatter {

    public final int kind;
    /** Kind 13: whether a load has begun. */
    public boolean started;
    public Handler handler;
    /** The ProgressCircle (kind 13) or the Calendar (clock-time labels). */
    public Object payload;
    public Object dateFormat;

    public ChartDataReader(int kind, boolean started) {
        this.kind = kind;
        this.started = started;
    }

    public ChartDataReader(Context context) {
        this.kind = 0;
        this.payload = Calendar.getInstance();
        this.dateFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    /** A load has its cursor: the progress runs up to its row count. */
    public void begin(Cursor cursor) {
        started = true;
        post(new ProgressUpdate(this, cursor == null ? 0 : cursor.getCount(), ProgressUpdate.INIT));
    }

    /** The cursor is on a row that is being read. */
    public void readRow(Cursor cursor) {
        post(new ProgressUpdate(this, cursor.getPosition() + 1, 1));
    }

    private void post(ProgressUpdate update) {
        if (handler != null && payload != null) {
            handler.post(update);
        }
    }

    /** The minute of the day (wrapping at midnight) as a clock time. */
    @Override
    public String formatLabel(double value) {
        Calendar calendar = (Calendar) payload;
        int minute = (int) Math.round(value) % 1440;
        if (minute < 0) {
            minute += 1440;
        }
        calendar.set(Calendar.HOUR_OF_DAY, minute / 60);
        calendar.set(Calendar.MINUTE, minute % 60);
        return ((java.text.DateFormat) dateFormat).format(calendar.getTime());
    }
}
