/*
 * A time picker dialog that keeps the chosen time inside the preference's minMinutes to maxMinutes
 * window, both counted in minutes after midnight. User changes and programmatic updates are
 * converted to minutes. They are passed on unchanged when in range and are otherwise clamped to
 * the nearer bound before they reach the base dialog.
 */
package app.prefs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import com.rennotec.android.applications.sleepmeter.preferences.TimeOfDayPreference;

public final class ClampedTimePickerDialog extends TimePickerDialog {

    public final TimeOfDayPreference preference;

    public ClampedTimePickerDialog(TimeOfDayPreference preference, Context context, TimeOfDayListener onTimeSetListener, int hour, int minute, boolean is24HourView) {
        super(context, onTimeSetListener, hour, minute, is24HourView);
        this.preference = preference;
    }

    @Override
    public final void onTimeChanged(TimePicker timePicker, int hour, int minute) {
        int i = (hour * 60) + minute;
        TimeOfDayPreference timeOfDayPreference = this.preference;
        if (i >= timeOfDayPreference.minMinutes && i <= timeOfDayPreference.maxMinutes) {
            super.onTimeChanged(timePicker, hour, minute);
        } else {
            // Clamps to the nearer bound: with min 360 and max 600, picking 11:30 gives 690, which
            // becomes 600 and is shown as 10:00.
            int min = Math.max(timeOfDayPreference.minMinutes, Math.min(timeOfDayPreference.maxMinutes, i));
            updateTime(min / 60, min % 60);
        }
        // The title is reset after every change, whether or not the time was clamped.
        setTitle(timeOfDayPreference.getTitle());
    }

    @Override
    public final void updateTime(int hour, int minute) {
        int i = (hour * 60) + minute;
        TimeOfDayPreference timeOfDayPreference = this.preference;
        if (i >= timeOfDayPreference.minMinutes && i <= timeOfDayPreference.maxMinutes) {
            super.updateTime(hour, minute);
            return;
        }
        int min = Math.max(timeOfDayPreference.minMinutes, Math.min(timeOfDayPreference.maxMinutes, i));
        super.updateTime(min / 60, min % 60);
    }
}
