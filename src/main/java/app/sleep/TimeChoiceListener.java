package app.sleep;

import android.content.DialogInterface;

/**
 * The time-preset choice of the record screen (OptionDialogListener action 1). Each item brings
 * its bedtime, asleep and wake times: 0 the typical night, 1 the night that ends now, 2 a nap that
 * ends now, 3 an unknown sleep time (asleep and wake the same). The item's position plus one is
 * the entry mode (RecordDefaultMode) whose times they are.
 */
public final class TimeChoiceListener implements DialogInterface.OnClickListener {

    public final OptionDialogListener owner;
    /** Bedtime, wake and asleep time of each item, in item order. */
    public final long[][] times;

    public TimeChoiceListener(OptionDialogListener owner,
            long nightBed, long nightWake, long nightAsleep,
            long wakeUpBed, long wakeUpWake, long wakeUpAsleep,
            long napBed, long napWake, long napAsleep,
            long sameTimeBed, long sameTimeAsleep, long sameTimeWake) {
        this.owner = owner;
        times = new long[][] {
                {nightBed, nightWake, nightAsleep},
                {wakeUpBed, wakeUpWake, wakeUpAsleep},
                {napBed, napWake, napAsleep},
                {sameTimeBed, sameTimeWake, sameTimeAsleep}};
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RecordFragment fragment = owner.parent;
        // The radio goes first: its listener may reset the times, which are set afterwards.
        fragment.periodType = which == 2 ? 2 : 1;
        fragment.checkModeRadio();
        fragment.entryMode = which + 1;
        fragment.bedtime.reset();
        fragment.bedtime.setTimeInMillis(times[which][0]);
        fragment.awakeTime.reset();
        fragment.awakeTime.setTimeInMillis(times[which][1]);
        fragment.asleepTime.reset();
        fragment.asleepTime.setTimeInMillis(times[which][2]);
        dialog.dismiss();
        fragment.onTimesChanged();
    }
}
