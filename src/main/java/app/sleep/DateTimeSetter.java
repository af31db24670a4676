/*
 * Merges the result of a date or time picker for a RecordFragment with the calendar c. Each
 * callback copies into the picked TruncatedCalendar the half of c that the picker did not set, so
 * a new date keeps the old time and a new time keeps the old date. The date path ends with
 * onTimesChanged, and the time path passes the merged value to fragment.onTimeSelected.
 */
package app.sleep;

import java.util.Calendar;

public final class DateTimeSetter implements TimeCallback, DateChosenCallback {

    public final RecordFragment fragment;
    public final Calendar c;

    public DateTimeSetter(RecordFragment frag, Calendar calendar)
    {
        fragment = frag;
        c = calendar;
    }

    @Override
    public final void onDateChosen(TruncatedCalendar tc)
    {
        RecordFragment f = fragment;
        Calendar calendar = c;
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        tc.set(Calendar.HOUR_OF_DAY, hourOfDay);
        tc.set(Calendar.MINUTE, minute);

        f.onTimesChanged();
    }

    @Override
    public final void onTimeSelected(TruncatedCalendar tc)
    {
        Calendar calendar = c;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        tc.set(year, month, dayOfMonth);

        fragment.onTimeSelected(tc);
    }
}
