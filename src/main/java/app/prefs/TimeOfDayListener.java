/*
 * Saves the time chosen in a picker as minutes after midnight under the preference's key, the same
 * encoding that ClampedTimePickerDialog compares with minMinutes and maxMinutes.
 */
package app.prefs;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.rennotec.android.applications.sleepmeter.preferences.TimeOfDayPreference;

public final class TimeOfDayListener implements TimePickerDialog.OnTimeSetListener {

    public final TimeOfDayPreference preference;

    public TimeOfDayListener(TimeOfDayPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        TimeOfDayPreference timeOfDayPreference = this.preference;
        // For example, 7:45 is stored as 465; apply writes asynchronously, and notifyChanged then
        // lets the preference redraw its shown value.
        timeOfDayPreference.getSharedPreferences().edit().putInt(timeOfDayPreference.getKey(), (hour * 60) + minute).apply();
        timeOfDayPreference.notifyChanged();
    }
}
