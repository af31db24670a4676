package app.sleep;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Writes the time picked in a dialog into a calendar and notifies its listener
 */

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

    public final TruncatedCalendar calendar;
    public final TimeCallback listener;

    /**
     * Constructor
     * @param calendar calendar in which the time changes are being recorded
     * @param listener time specific callback listener
     */
    public TimeSetListener(final TruncatedCalendar calendar, final TimeCallback listener) {
        this.calendar = calendar;
        this.listener = listener;
    }

    /**
     * Called when the user is done setting a new time and the dialog has closed
     * @param view the view associated with this listener
     * @param hourOfDay the hour that was set
     * @param minute the minute that was set
     */
    @Override
    public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        // Only the hour and minute fields are set here.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // dirtyTime is set before the listener runs, so the callback already sees it. With no
        // listener, the calendar is still updated.
        calendar.dirtyTime = true;
        if (listener != null) {
            listener.onTimeSelected(calendar);
        }
    }

}
