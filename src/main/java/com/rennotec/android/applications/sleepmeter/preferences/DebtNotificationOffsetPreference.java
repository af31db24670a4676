/*
 * Stores a signed offset in minutes as an int under this preference's key and lets the user view
 * and edit it. onBindViewHolder() reads the value on every bind, inverts its sign, and writes it
 * as text into a view inflated into the row's widget frame. onClick() reads the same value and
 * fills a 24-hour TimePicker and a plus/minus radio group. It then shows an AlertDialog whose OK
 * button gets a DialogClickHandler built with this preference, and that preference exposes
 * notifyChanged() publicly.
 */
package com.rennotec.android.applications.sleepmeter.preferences;

import app.sleep.DialogClickHandler;
import app.sleep.DismissClickListener;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.rennotec.android.applications.sleepmeter.R;

/**
 * Preference for a signed offset in minutes. Its row shows the offset as sign, hours and two-digit
 * minutes, and onClick() opens a dialog to edit it.
 */
public class DebtNotificationOffsetPreference extends Preference {

    public DebtNotificationOffsetPreference(Context context) {
        super(context);
    }

    public DebtNotificationOffsetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DebtNotificationOffsetPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DebtNotificationOffsetPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);

        // Rows whose layout has no widget frame get no summary text, and the method then does only
        // what the superclass does.
        View widgetFrameView = view.findViewById(android.R.id.widget_frame);
        if (widgetFrameView != null) {
            widgetFrameView.setVisibility(View.VISIBLE);

            // View.findViewById matches the view itself first, so this returns widgetFrameView
            // itself, cast to a ViewGroup.
            ViewGroup widgetLayout = (ViewGroup) widgetFrameView.findViewById(android.R.id.widget_frame);

            // Set up content view for preference with custom widget layout
            if (widgetLayout.findViewById(R.id.preference_summary) == null) {
                // Inflation happens only while the summary view is missing, so a row that is bound
                // again does not get a second copy.
                LayoutInflater.from(getContext()).inflate(R.layout.preference_textview_widget_frame, widgetLayout);
            }

            TextView debtSummaryView = (TextView) widgetLayout.findViewById(R.id.preference_summary);

            // The stored offset is shown with its sign inverted
            int savedValue = -getSharedPreferences().getInt(getKey(), 0);

            // Example: a stored 90 gives savedValue -90 and the text "-1:30". A stored -45 gives
            // "+0:45". A stored 0 gives a leading space, " 0:00".
            debtSummaryView.setText(String.format("%c%d:%02d",
                    (savedValue == 0 ? ' ' : (savedValue < 0 ? '-' : '+')),
                    Math.abs(savedValue) / 60,
                    Math.abs(savedValue) % 60));
        }
    }

    @Override
    public final void onClick() {
        // Unlike the row, the dialog starts from the stored value without inverting its sign.
        int savedValue = getSharedPreferences().getInt(getKey(), 0);

        Context c = getContext();
        LayoutInflater inflater = LayoutInflater.from(c);
        View dialogContent = inflater.inflate(R.layout.debt_notification_offset_dialog, null);

        TimePicker timePicker = (TimePicker) dialogContent.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        // The magnitude is split as in the row; for example, 150 gives hour 2 and minute 30. The
        // sign goes to the radio group instead.
        timePicker.setCurrentHour(Math.abs(savedValue) / 60);
        timePicker.setCurrentMinute(Math.abs(savedValue) % 60);

        RadioGroup signRadios = (RadioGroup) dialogContent.findViewById(R.id.radioGroup);
        // Zero and negative stored values check minus, so a stored 0 opens with minus selected.
        signRadios.check((savedValue <= 0 ? R.id.radioMinus : R.id.radioPlus));

        new AlertDialog.Builder(c)
            .setCancelable(true)
            .setTitle(R.string.set_debt_offset_title)
            .setView(dialogContent)
            .setPositiveButton(R.string.ok, new DialogClickHandler(this, 5))
            .setNegativeButton(R.string.cancel, new DismissClickListener(1))
            .create().show();
    }

    /** Public, so that the dialog's OK listener (DialogClickHandler) can redraw the row. */
    @Override
    public final void notifyChanged() {
        super.notifyChanged();
    }
}
