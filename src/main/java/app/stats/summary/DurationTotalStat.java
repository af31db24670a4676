/*
 * Sums minutes from each SleepRecord into one long total and shows it as days, hours and minutes
 * through plural string resources. accumulate adds according to the variant, and reset, save and
 * restore clear or move total under the _SUM suffix for every variant. describe reads the total
 * back, and its three branches build identical text, so the variant only changes what is summed.
 */
package app.stats.summary;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import display.DisplayResult;
import app.sleep.IntPair;
import app.sleep.SleepRecord;

/**
 * Running total in minutes, shown as days, hours and minutes. The variant decides what each record
 * adds. Variant 0 adds record.minutesAsleep, and variant 1 adds the span from bedtime to wake time. Any
 * other variant adds the lengths of the holes.
 */
public final class DurationTotalStat extends Statistic {
    public long total;
    public final int variant;

    public DurationTotalStat(final String key, final int variant) {
        super(key);
        this.variant = variant;
    }

    @Override
    public final void accumulate(final SleepRecord record) {
        switch(variant) {
            case 0: total += record.minutesAsleep; break;
            // A bedtime of 0 ms is taken as unset, and such a record adds nothing. Otherwise the
            // span runs from bedtime to sleepTime, and integer division drops partial minutes, so
            // 22:30:00 to 22:51:40 adds 21.
            case 1: if (record.bedtime.getTimeInMillis() != 0) {
                final long duration = (record.sleepTime.getTimeInMillis() - record.bedtime.getTimeInMillis()) / 60000;
                total += duration;
                } break;
            // Only records whose type field equals 1 contribute. Each of their ranges adds
            // second minus first.
            default: if (record.type == 1 && !record.holes.items.isEmpty())
                for (int index = 0; index < record.holes.items.size(); ++index) {
                    // Each hole is an IntPair whose second minus first is added as it is, so (100,
                    // 130) adds 30 and a pair whose second is below its first lowers the total.
                    final IntPair value = record.holes.getItem(index);
                    final int duration = value.second - value.first;
                    total += duration;
                } break;
        }
    }

    @Override
    public final void reset() {
        // Every variant clears the same field, and accumulate only ever adds, so reset is what
        // starts a fresh total.
        switch(variant) {
            case 0: total = 0; break;
            case 1: total = 0; break;
            default: total = 0; break;
        }
    }

    @Override
    public final void restore(final Bundle state) {
        switch(variant) {
            // All variants share the _SUM suffix, so a saved total reads back whatever the
            // variant; a missing key gives 0.
            case 0: total = state.getLong(key + "_SUM", 0); break;
            case 1: total = state.getLong(key + "_SUM", 0); break;
            default: total = state.getLong(key + "_SUM", 0); break;
        }
    }

    @Override
    public final void save(final Bundle state) {
        switch(variant) {
            case 0: state.putLong(key + "_SUM", total); break;
            case 1: state.putLong(key + "_SUM", total); break;
            default: state.putLong(key + "_SUM", total); break;
        }
    }

    @Override
    public final void describe(Context context, DisplayResult result) {
        switch(variant) {
            case 0: if (total > 0) {
                final Resources resources = context.getResources();
                // Splits total by 1440 and 60: 1565 minutes gives 1 day with 125 left, so 2 hours
                // and 5 minutes. The minutes value is what remains after removing whole days and
                // hours.
                final int days = (int) (total / (24*60));
                final int hours = (int) ((total % (24*60)) / 60);
                final int minutes = (int) (total - days*24*60 - hours*60);
                // Days appear only once at least 1440 minutes have been summed. Below that the
                // shorter hours-and-minutes string is used, which still shows 0 hours for totals
                // under 60.
                if (days > 0) {
                    // Each quantity is both the plural selector and the format argument of
                    // getQuantityString, so 1 and 2 can pick different wording per locale.
                    result.text = resources.getString(R.string.dhm_duration,
                            resources.getQuantityString(R.plurals.days, days, days),
                            resources.getQuantityString(R.plurals.hours, hours, hours),
                            resources.getQuantityString(R.plurals.minutes, minutes, minutes));

                } else {
                    result.text = resources.getString(R.string.hm_duration,
                            resources.getQuantityString(R.plurals.hours, hours, hours),
                            resources.getQuantityString(R.plurals.minutes, minutes, minutes));
                }
                result.status = 1;

            } else {
                // A total of zero, or below zero from negative spans, shows "?" with status 5
                // instead of a duration.
                result.text = "?";
                result.status = 5;
            }
                break;
            case 1: if (total > 0) {
                final Resources resources = context.getResources();
                final int days = (int) (total / (24*60));
                final int hours = (int) ((total % (24*60)) / 60);
                final int minutes = (int) (total - days*24*60 - hours*60);
                if (days > 0) {
                    result.text = resources.getString(R.string.dhm_duration,
                            resources.getQuantityString(R.plurals.days, days, days),
                            resources.getQuantityString(R.plurals.hours, hours, hours),
                            resources.getQuantityString(R.plurals.minutes, minutes, minutes));

                } else {
                    result.text = resources.getString(R.string.hm_duration,
                            resources.getQuantityString(R.plurals.hours, hours, hours),
                            resources.getQuantityString(R.plurals.minutes, minutes, minutes));
                }
                result.status = 1;

            } else {
                result.text = "?";
                result.status = 5;
            }
                break;
            default: if (total > 0) {
                final Resources resources = context.getResources();
                final int days = (int) (total / (24*60));
                final int hours = (int) ((total % (24*60)) / 60);
                final int minutes = (int) (total - days*24*60 - hours*60);
                if (days > 0) {
                    result.text = resources.getString(R.string.dhm_duration,
                            resources.getQuantityString(R.plurals.days, days, days),
                            resources.getQuantityString(R.plurals.hours, hours, hours),
                            resources.getQuantityString(R.plurals.minutes, minutes, minutes));

                } else {
                    result.text = resources.getString(R.string.hm_duration,
                            resources.getQuantityString(R.plurals.hours, hours, hours),
                            resources.getQuantityString(R.plurals.minutes, minutes, minutes));
                }
                result.status = 1;

            } else {
                result.text = "?";
                result.status = 5;
            }
                break;
        }
    }
}
