/*
 * Reacts to the nap or long-sleep radio choice on RecordFragment by storing period type 2 for nap
 * and 1 otherwise. In record mode 1, and only while none of the three times has been edited, it
 * re-derives default times and refreshes their views. The holes view and menu state are refreshed
 * on every change.
 */
package app.sleep;

import android.widget.RadioGroup;

import java.util.Calendar;

public final class NapTypeChangeListener implements RadioGroup.OnCheckedChangeListener {

    public final RecordFragment owner;

    public NapTypeChangeListener(RecordFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        owner.periodType = checkedId == R.id.nap_mode_group ? 2 : 1;
        if (owner.recordMode == 1) {
            // Automatically update the times based on nap settings.
            if (!owner.bedtime.isDirty() && !owner.asleepTime.isDirty() && !owner.awakeTime.isDirty()) {
                if (checkedId == R.id.nap_mode_group) {
                    owner.bedtime.reset();
                    owner.asleepTime.reset();
                    owner.awakeTime.reset();
                    // Both times count back from their reset values using stored preferences,
                    // defaulting to a 90-minute nap and 10 minutes to fall asleep: if reset gives
                    // 14:00, asleep becomes 12:30 and bedtime 12:20.
                    owner.asleepTime.add(Calendar.MINUTE, -owner.preferences.prefs.getInt("RecordTypicalNapDurationMinutes", 90));
                    owner.bedtime.add(Calendar.MINUTE, -owner.preferences.prefs.getInt("RecordTypicalNapDurationMinutes", 90) -
                        owner.preferences.prefs.getInt("RecordTypicalFallAsleepMinutes", 10));
                } else {
                    owner.resetTimes();
                }
                owner.updateBedtimeViews();
                owner.updateAsleepViews();
                owner.updateAwakeViews();
                owner.updateDurationTexts();
            }
        }
        owner.updateHolesView();
        owner.updateMenuItemState();
    }
}
