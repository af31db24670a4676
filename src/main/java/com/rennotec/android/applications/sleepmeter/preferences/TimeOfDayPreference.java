/*
 * A preference that stores a number of minutes in SharedPreferences under its key and shows it
 * either as a clock time or as an h:mm duration. Construction reads the default, mode and bounds
 * from XML attributes. When no XML default is given, it picks a built-in default by matching the
 * key. onBindViewHolder inflates the value label once and formats the stored value. onClick opens
 * a ClampedTimePickerDialog seeded with the stored value, with a TimeOfDayListener attached.
 */
package com.rennotec.android.applications.sleepmeter.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.prefs.ClampedTimePickerDialog;
import app.prefs.TimeOfDayListener;
import util.StringBuilders;

import com.rennotec.android.applications.sleepmeter.R;

import java.util.Date;

/**
 * A preference that allows a user to choose a time of the day
 */
public class TimeOfDayPreference extends Preference {
    public TimeOfDayPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // This must run before applyDefaultForKey, which skips its lookup once an XML default has
        // set hasDefaultValue.
        readAttributes(attrs);
        applyDefaultForKey();
    }

    public TimeOfDayPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        applyDefaultForKey();
    }

    public TimeOfDayPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        applyDefaultForKey();
    }

    /**
     * With no key set yet, no built-in default matches, and defaultMinutes stays 0.
     */
    public TimeOfDayPreference(Context context) {
        super(context);
        applyDefaultForKey();
    }

    public final void readAttributes(AttributeSet attrs) {
        if (attrs == null)
            return;

        final int pairCount = attrs.getAttributeCount();
        // getResourceEntryName turns android:defaultValue into its bare name, so the loop can
        // match that attribute by name like the custom ones.
        final String resourceEntryDefaultValue =
                getContext().getResources().getResourceEntryName(android.R.attr.defaultValue);

        for (int i = 0; i < pairCount ; i++) {
            final String key = attrs.getAttributeName(i);
            if (key.equals(resourceEntryDefaultValue)) {
                // -1 stands for a missing or non-integer value, so an XML default of exactly -1 is
                // ignored and the per-key default applies.
                final int defaultValue = attrs.getAttributeIntValue(i, -1);
                if (defaultValue != -1) {
                    defaultMinutes = defaultValue;
                    hasDefaultValue = true;
                }
            } else if (key.equals("timeMode")) {
                // Any timeMode attribute starts from time-of-day. Only "relative", compared
                // case-insensitively, switches to duration, and unknown values keep time-of-day.
                timeMode = TIME_MODE_OF_DAY;
                String attrValue = attrs.getAttributeValue(i);
                if (attrValue != null) {
                    if (attrValue.equalsIgnoreCase("time_of_day"))
                        timeMode = TIME_MODE_OF_DAY;
                    else if (attrValue.equalsIgnoreCase("relative"))
                        timeMode = TIME_MODE_DURATION;
                }
            } else if (key.equals("timeMin")) {
                final int value = attrs.getAttributeIntValue(i, 0);
                // 1439 is the last minute of a day. An out-of-range value such as 1440 or -5 is
                // dropped, and the previous bound is kept.
                if (value <= 24*60-1 && value >= 0)
                    minMinutes = value;
            } else if (key.equals("timeMax")) {
                final int value = attrs.getAttributeIntValue(i, 24*60-1);
                if (value <= 24*60-1 && value >= 0)
                    maxMinutes = value;
            }
        }
    }

    /**
     * Picks the built-in default for the preference's key, unless the XML supplied one.
     */
    public final void applyDefaultForKey() {
        if (hasDefaultValue)
            return;

        // Each id is mapped first to a key name, and the first key equal to this preference's key
        // selects its default. An id outside 1 to 8 throws NullPointerException.
        for (int id : StringBuilders.values(8)) {
            String key;
            switch (id) {
                case 1 -> key = "TargetMinutes";
                case 2 -> key = "RecordWakeUpOffsetMinutes";
                case 3 -> key = "RecordTypicalBedtimeMinutes";
                case 4 -> key = "RecordTypicalWaketimeMinutes";
                case 5 -> key = "RecordTypicalNapDurationMinutes";
                case 6 -> key = "RecordTypicalHoleDurationMinutes";
                case 7 -> key = "DebtNotificationOffsetMinutes";
                case 8 -> key = "RecordTypicalFallAsleepMinutes";
                default -> throw null;
            }
            if (key.equals(getKey())) {
                switch (id) {
                    // 8 hours is 480 minutes.
                    case 1 -> defaultMinutes = 8*60;
                    case 2, 7 -> defaultMinutes = 0;
                    // 22:50 is 1370 minutes after midnight.
                    case 3 -> defaultMinutes = 22*60 + 50;
                    case 4 -> defaultMinutes = 7*60;
                    case 5 -> defaultMinutes = 90;
                    case 6 -> defaultMinutes = 30;
                    case 8 -> defaultMinutes = 10;
                    default -> throw null;
                }
                return;
            }
        }
    }

    /**
     * Loads the current time from the settings and populates it onto the UI
     */
    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View widget = holder.findViewById(android.R.id.widget_frame);
        if (widget != null) {
            widget.setVisibility(View.VISIBLE);
            final Context context = getContext();
            // findViewById on a view matches the view itself first, so this is the same frame,
            // cast to a container.
            ViewGroup surroundingLayout = (ViewGroup)widget.findViewById(android.R.id.widget_frame);
            View resultTextView = surroundingLayout.findViewById(R.id.resultText);
            // Holders are rebound, so the label is inflated only when it is absent, to avoid
            // adding a second copy.
            if (resultTextView == null) {
                LayoutInflater.from(context).inflate(R.layout.preference_duration, surroundingLayout);
            }
            TextView resultTextView2 = (TextView)surroundingLayout.findViewById(R.id.resultText);
            if (resultTextView2 != null) {
                // When the key has no stored value, defaultMinutes is used.
                int minutesAfterMidnight = getSharedPreferences().getInt(getKey(), defaultMinutes);
                // Only the hour and minute fields of the Date matter. For example, 1370 is
                // formatted as 22:50 or 10:50 PM depending on the locale, while duration mode
                // shows 90 as 1:30.
                if (timeMode == TIME_MODE_OF_DAY)
                    resultTextView2.setText(DateFormat.getTimeFormat(context).format(new Date(0, 0, 0, minutesAfterMidnight / 60, minutesAfterMidnight % 60)));
                else
                    resultTextView2.setText(String.format("%d:%02d", minutesAfterMidnight / 60, minutesAfterMidnight % 60));
            }
        }
    }

    /** Public, so that TimeOfDayListener (app.prefs) can redraw the row. */
    @Override
    public final void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    public final void onClick() {
        SharedPreferences prefs = getSharedPreferences();
        int minutes = prefs.getInt(getKey(), defaultMinutes);
        // The value is split into minutes/60 and minutes%60, so 425 opens the picker at 7:05.
        // Duration mode always uses a 24-hour picker, so there is no AM/PM; time-of-day mode
        // follows the device setting.
        ClampedTimePickerDialog dlg = new ClampedTimePickerDialog(this, getContext(), new TimeOfDayListener(this), minutes/60, minutes%60, timeMode == TIME_MODE_OF_DAY ? DateFormat.is24HourFormat(getContext()) : true);
        dlg.setTitle(getTitle());
        dlg.show();
    }

    /**
     * The default value for the given preference, in minutes. If the user never
     * edits the value, they will continue to inherit this default.
     */
    public int defaultMinutes = 0;

    /**
     * The maximum allowed time, in minutes.
     */
    public int maxMinutes = 24*60-1;

    public int minMinutes = 0;

    /**
     * Holds either TIME_MODE_OF_DAY or TIME_MODE_DURATION, and chooses both the label format and
     * the picker's clock style.
     */
    public int timeMode = TIME_MODE_OF_DAY;

    /**
     * Set when the XML supplies a default, so the per-key default is not applied.
     */
    public boolean hasDefaultValue = false;

    public static final int TIME_MODE_OF_DAY = 1;
    public static final int TIME_MODE_DURATION = 2;
}
