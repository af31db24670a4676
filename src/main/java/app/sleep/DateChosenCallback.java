/*
 * Receives the calendar after a date picker has stored the chosen date.
 */
package app.sleep;

public interface DateChosenCallback
{
   public void onDateChosen(final TruncatedCalendar calendar);
}
