package app.sleep;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Supports a context-sensitive title for time pickers.
 */
public final class TimePickerDialog2 extends TimePickerDialog {
  /**
   * The resource ID for this dialog's title, or for hole selection whether the start is picked.
   */
  public final int titleRes;

  /** 0 indicates hole time selection; 1 otherwise. */
  public final int mode;

  /**
   * Constructs an instance with the specified initial time value and prompt to match the type of
   * value expected.
   *
   * @param c The current context
   * @param time The initial time to set in the dialog
   * @param host The return path for a selected time
   * @param title The resource ID to use in naming this dialog
   */
  public TimePickerDialog2(Context c, TruncatedCalendar time, RecordFragment host, int title) {
    // The initial hour and minute come from the calendar. The 12- or 24-hour display follows the
    // user's system setting.
    super(c, new TimeSetListener(time, host), time.get(Calendar.HOUR_OF_DAY),
        time.get(Calendar.MINUTE), DateFormat.is24HourFormat(c));
    mode = 1;
    titleRes = title;
    setTitle(titleRes);
  }

  /**
   * Constructs an instance for setting the alarm time.
   *
   * @param ctx The app context
   * @param time The initial alarm time to set in the dialog
   * @param host The return path for a selected time
   */
  public TimePickerDialog2(Context ctx, TruncatedCalendar time, DateTimeSetter host, int y, int m) {
    // y and m go straight into the superclass's hour and minute slots, not into date fields.
    super(ctx, new TimeSetListener(time, host), y, m, DateFormat.is24HourFormat(ctx));
    mode = 1;
    titleRes = R.string.set_alarm_time;
    setTitle(titleRes);
  }

  /**
   * Constructs a time picker dialog to set the start or end time for a hole that may or may not
   * have been specified already.
   *
   * @param host  The host record fragment to initialize
   * @param hours The initial hour of the day to pick
   * @param mins  The initial minute value to pick
   * @param whichHole Index to identify the appropriate sleep hole by receiver
   * @param startOrEnd Whether this picker is selecting a start time of an end time
   * @param holePrefs Settings holding the typical hole duration
   * @param autofillHoles Passed on to the hole time listener
   */
  public TimePickerDialog2(RecordFragment host, int hours, int mins, int whichHole, int startOrEnd,
      SettingsStore holePrefs, boolean autofillHoles) {
    super(host.getActivity(),
        new HoleTimeSetListener(whichHole, startOrEnd, autofillHoles, holePrefs, host), hours, mins,
        DateFormat.is24HourFormat(host.requireActivity().getApplicationContext()));
    // In mode 0, titleRes holds the startOrEnd flag rather than a resource ID. 1 means the start
    // title; any other value means the end title.
    mode = 0;
    titleRes = startOrEnd;
    setTitle(startOrEnd == 1 ? R.string.sleep_hole_start : R.string.sleep_hole_end);
  }

  /**
   * Keeps the title fixed while the selected time changes.
   */
  @Override
  public final void onTimeChanged(final TimePicker view, int hour, int minute) {
    // Re-applies the fixed title on every change without calling the superclass. Mode 0 picks the
    // title from the start/end flag; other modes treat titleRes as a resource ID.
    switch (mode) {
      case 0:
      setTitle(titleRes == 1 ? R.string.sleep_hole_start : R.string.sleep_hole_end);
        break;
      default:
      setTitle(titleRes);
        break;
    }
  }
}
