/*
 * Date picker dialog whose title stays fixed instead of following the selected date; the chosen
 * date goes to a CalendarDateListener.
 */
package app.sleep;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog that keeps a fixed title while the date changes.
 **/
public final class TitledDatePickerDialog
extends android.app.DatePickerDialog
{
   public final int titleRes;

   public TitledDatePickerDialog(
      final Context context, final TruncatedCalendar calendar,
      final DateChosenCallback callback, final int titleStringId)
   {
      // The initial date comes from the calendar, and its zero-based MONTH matches the month index
      // DatePickerDialog expects.
      super(context, new CalendarDateListener(calendar, callback),
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DATE));

      this.titleRes = titleStringId;
      this.setTitle(this.titleRes);
   }

   @Override
   public final void onDateChanged(final DatePicker picker,
      final int year, final int month, final int day)
   {
      // The title is set again on every change, so the picked date never replaces it; super is not
      // called here.
      this.setTitle(this.titleRes);
   }

   /**
    * Starts from the given date instead of the calendar's and uses a fixed default title.
    */
   public TitledDatePickerDialog(
      final Context context, final TruncatedCalendar calendar,
      final DateChosenCallback callback,
      final int year, final int month, final int day)
   {
      super(context, new CalendarDateListener(calendar, callback),
            year, month, day);

      this.titleRes = 2131886721;
      this.setTitle(2131886721);
   }
}
