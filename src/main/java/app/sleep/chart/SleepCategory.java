/*
 * Lists the five pie slices and their labels; declaration order is the index SleepPieChart totals
 * into.
 */
package app.sleep.chart;

public enum SleepCategory {
    NIGHT_SLEEP(2131886215),
    NAP(2131886214),
    HOLE(2131886213),
    AWAKE(2131886212),
    TRYING_TO_SLEEP(2131886217);

    public final int labelResId;

    SleepCategory(int labelResId) {
        this.labelResId = labelResId;
    }

    public static final int categoryCount = values().length;
}
