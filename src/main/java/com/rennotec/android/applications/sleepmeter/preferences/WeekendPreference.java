/*
 * A preference whose click opens a dialog listing the seven weekday names as a multi-choice list.
 * The stored weekend days are loaded from SettingsStore into selectedDays before the list is
 * shown. Item clicks and the dialog's two buttons go to app.sleep listener objects that receive
 * this preference; one button's listener also gets the adapter, and the other gets the dialog.
 */
package com.rennotec.android.applications.sleepmeter.preferences;

import android.app.Dialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ListView;

import androidx.preference.Preference;

import app.sleep.ActionClickListener2;
import app.sleep.IconResolver;
import app.sleep.ItemClickHandler;
import app.sleep.MultiChoiceAdapter;
import app.sleep.SettingsStore;

import com.rennotec.android.applications.sleepmeter.R;

import java.util.Calendar;
import java.util.HashSet;

public class WeekendPreference extends Preference {
    /**
     * Field initialisers run after the Preference constructor, so getContext() already returns the
     * context here.
     */
    public final SettingsStore settings = new SettingsStore(getContext());

    public final HashSet<Integer> selectedDays = new HashSet<>();

    public WeekendPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WeekendPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekendPreference(Context context) {
        super(context);
    }

    @Override
    public final void onClick() {
        Context context = getContext();

        Dialog dlg = new Dialog(context);
        dlg.setTitle(R.string.weekend_days);
        dlg.setCancelable(true);
        dlg.setContentView(R.layout.dialog_weekend);
        // Refreshes selectedDays from the stored settings each time the dialog opens, before the
        // adapter is built.
        IconResolver.loadWeekendDays(settings, selectedDays);
        ListView lv = (ListView)dlg.findViewById(R.id.listview);
        // Calendar numbers Sunday 1 through Saturday 7, so the array has 7 entries, and d - SUNDAY
        // puts Sunday at index 0 with its long localized name.
        String[] days = new String[Calendar.SATURDAY - Calendar.SUNDAY + 1];
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; ++d) {
            days[d - Calendar.SUNDAY] = DateUtils.getDayOfWeekString(d, DateUtils.LENGTH_LONG);
        }
        MultiChoiceAdapter multiChoiceAdapter = new MultiChoiceAdapter(this, context, days);
        lv.setAdapter(multiChoiceAdapter);
        lv.setTextFilterEnabled(true);
        lv.setSmoothScrollbarEnabled(true);
        lv.setOnItemClickListener(new ItemClickHandler(this, 11));
        ((Button)dlg.findViewById(2131296402)).setOnClickListener(new ActionClickListener2(this, 6, multiChoiceAdapter));
        ((Button)dlg.findViewById(2131296404)).setOnClickListener(new ActionClickListener2(this, 7, dlg));
        dlg.show();
    }
}
