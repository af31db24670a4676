package app.sleep;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Sets start or end time on a sleep hole.
 */
public final class HoleTimeSetListener implements TimePickerDialog.OnTimeSetListener {
  /**
   * Whether a start or end time should be set.
   */
  public final int mode;

  /**
   * Which hole might be affected.
   */
  public final int index;

  /**
   * Where the data might be received.
   */
  public final RecordFragment fragment;

  /**
   * The settings necessary to guess the length of a sleep hole.
   */
  public final SettingsStore prefs;

  /**
   * Controls guessing of the other end of a sleep hole; the guess is only made when this is false.
   */
  public final boolean holesAutofill;

  /**
   * Constructs a time set listener for the specified hole.
   *
   * @param whichHole Index to identify the appropriate sleep hole by receiver
   * @param startOrEnd Whether this picker is selecting a start time of an end time
   * @param autofillHoles When false, the other end of the hole is guessed if it was not set
   * @param holePrefs Settings holding the typical hole duration
   * @param receiver The return path for the time selected
   */
  public HoleTimeSetListener(int whichHole, int startOrEnd, boolean autofillHoles,
      SettingsStore holePrefs, RecordFragment receiver) {
    index = whichHole;
    mode = startOrEnd;
    holesAutofill = autofillHoles;
    prefs = holePrefs;
    fragment = receiver;
  }

  @Override
  public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    // A pick for an index past the end of the list is ignored, for example when the list shrank
    // while the picker was open.
    if (fragment.holes.size() > index) {
      HoleEntry h = (HoleEntry) fragment.holes.get(index);
      // Always in the range 0..1439.
      int minutesSinceMidnight = 60 * hourOfDay + minute;
      // Mode 1 sets the start; any other value sets the end.
      if (mode == 1) {
        h.startSet = true;
        h.startMinutes = minutesSinceMidnight;
        if (!holesAutofill && !h.endSet) {
          // Example: a start of 23:50 is 1430. Adding the default 30 gives 1460, and 1460 % 1440 =
          // 20, i.e. 00:20.
          h.endMinutes = (minutesSinceMidnight
              + prefs.prefs.getInt("RecordTypicalHoleDurationMinutes", 30)) % 1440;
        }
      } else {
        h.endSet = true;
        h.endMinutes = minutesSinceMidnight;
        if (!holesAutofill && !h.startSet) {
          // Example: an end of 00:10 is 10. Subtracting 30 gives -20, which wraps to 1420, i.e.
          // 23:40.
          minutesSinceMidnight -= prefs.prefs.getInt("RecordTypicalHoleDurationMinutes", 30);
          // Wrap around midnight.
          h.startMinutes =
              minutesSinceMidnight < 0 ? minutesSinceMidnight + 1440
                  : minutesSinceMidnight;
        }
      }
      // The view, the durations and the menu state all depend on the hole times, so all three are
      // refreshed after any change.
      fragment.updateHolesView();
      fragment.updateDurationTexts();
      fragment.updateMenuItemState();
    }
  }
}
