/*
 * Lists the chart kinds the app can show and ties each one to the class that renders it through
 * classDefinition. The localized title is found by matching the constant's name against the
 * chart_keys string array and reading the same index of a caller-supplied array. Those two arrays
 * must therefore stay parallel, and chart_keys must spell the constant names exactly.
 */
package app.sleep;

import android.content.res.Resources;

import app.sleep.chart.DailyPeriodGraph;
import app.sleep.chart.DebtBalanceChart;
import app.sleep.chart.SleepBalanceGraph;
import app.sleep.chart.SleepDurationChart;
import app.sleep.chart.BedtimeDurationChart;
import app.sleep.chart.WakeQualityChart;
import app.sleep.chart.BedtimeGraph;
import app.sleep.chart.BedtimeChart;
import app.sleep.chart.WaketimeChart;
import app.sleep.chart.SleepDurationGraph;
import app.sleep.chart.WakeTimeGraph;
import app.sleep.chart.SleepBalanceChart;
import app.sleep.chart.BedtimeTimelineChart;
import app.sleep.chart.WakeTimeChart;
import app.sleep.chart.SleepQualityGraph;
import app.sleep.chart.SleepChart;
import app.sleep.chart.SleepBarChart;
import app.sleep.chart.WeekdayGraph;
import app.sleep.chart.SleepChartLoader;
import app.sleep.chart.SleepTimelineGraph;
import app.sleep.chart.SleepHourGraph;
import app.sleep.chart.SleepHoursGraph;
import app.sleep.chart.AppUsageChart;
import app.sleep.chart.HindranceChart;
import app.sleep.chart.TagsChart;
import app.sleep.chart.SleepPieChart;
import app.sleep.chart.WakeTypePieChart;
import app.sleep.chart.StatStore;
import app.sleep.chart.AppPieChart;

// Definitions of each supported chart type.

public enum ChartType
{
    /**
     * Each constant passes its renderer class to the constructor. Because getLocalizedName matches
     * on name(), renaming a constant also requires the same change to its entry in chart_keys.
     */
    DAILY_PERIOD(DailyPeriodGraph.class), BALANCE(
        DebtBalanceChart.class), DAILY_SLEEP_DURATION(
        SleepBalanceGraph.class), NIGHTLY_SLEEP_DURATION(
        SleepDurationChart.class), NIGHTLY_TIME_TO_FALL_ASLEEP(
        BedtimeDurationChart.class), NIGHTLY_QUALITY(WakeQualityChart.class), BEDTIME(
        BedtimeGraph.class), ASLEEP_TIME(
        BedtimeChart.class), WAKETIME(
        WaketimeChart.class), BEDTIME_VS_DURATION(
        SleepDurationGraph.class), BEDTIME_VS_TIME_TO_FALL_ASLEEP(
        WakeTimeGraph.class), WEEKDAY_WEEKEND_DURATION(
        SleepBalanceChart.class), WEEKDAY_WEEKEND_BEDTIME(
        BedtimeTimelineChart.class), WEEKDAY_WEEKEND_WAKETIME(
        WakeTimeChart.class), BEDTIME_VS_QUALITY(
        SleepQualityGraph.class), DURATION_VS_QUALITY(
        SleepChart.class), DURATION_VS_DAY_OF_WEEK(
        SleepBarChart.class), NIGHTLY_DURATION_VS_DAY_OF_WEEK(
        WeekdayGraph.class), HOURLY_PUNCH_CARD(
        SleepChartLoader.class), CREDIT_DEBIT(SleepTimelineGraph.class), NIGHTLY_DURATION_HISTOGRAM(
        SleepHourGraph.class), DAILY_DURATION_HISTOGRAM(
        SleepHoursGraph.class), AID_EFFECTIVENESS_BAR(
        AppUsageChart.class), HINDRANCE_EFFECT_BAR(
        HindranceChart.class), TAG_EFFECT_BAR(TagsChart.class), LIFE_SPENT_SLEEPING_PIE(
        SleepPieChart.class), SLEEP_PERIOD_TYPE_PIE(
        WakeTypePieChart.class), DREAM_TYPE_PIE(
        StatStore.class), AID_USE_PIE(
        AppPieChart.class);

	/**
	 * Raw Class of the chart implementation for this constant, fixed at construction.
	 */
	public final Class classDefinition;
    
    private ChartType(Class classDefinition)
    {
    	this.classDefinition = classDefinition;
    }

    /**
     * types is the resource id of a string array parallel to chart_keys. The loop looks for name()
     * in keys and returns the value at that index, so if BEDTIME is the seventh key, the seventh
     * value is returned. Returns null when the name is absent; a values array shorter than keys
     * throws ArrayIndexOutOfBoundsException on a late match.
     */
    public final String getLocalizedName(Resources resources, int types)
    {
        String[] values = resources.getStringArray(types);
        String[] keys = resources
            .getStringArray(R.array.chart_keys);

        String found = name();

        for (int i = 0; i < keys.length; ++i)
            if (found.equals(keys[i]))
                return values[i];

        return null;
    }
}
