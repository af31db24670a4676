package app.sleep;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Stores the chosen date in the calendar, marks it as changed and notifies
 * the callback, if any.
 **/
public final class CalendarDateListener
implements DatePickerDialog.OnDateSetListener
{
   public final TruncatedCalendar calendar;
   public final DateChosenCallback callback;

   public CalendarDateListener(final TruncatedCalendar c,
         final DateChosenCallback callback)
   {
      this.calendar = c;
      this.callback = callback;
   }

   @Override
   public final void onDateSet(final DatePicker picker, final int year, 
      final int month0, final int day)
   {
      // month0 is zero-based, the same as Calendar.set expects, so it is passed through unchanged.
      this.calendar.set(year, month0, day);
      this.calendar.dirtyDate = true;

      // The callback is optional and may be null.
      if (this.callback != null) 
         this.callback.onDateChosen(this.calendar);
   }
}
