/*
 * Base for the sleep charts: a bar chart view that returns itself as its ChartView, holds the
 * settings store and a period's lower and upper bounds, and applies one annotation color to the
 * paints of axes 0 and 1.
 */
package app.sleep.chart;

import android.content.Context;
import android.view.View;

import app.sleep.SettingsStore;
import chart.BarChartView;

public abstract class BaseGraphView extends BarChartView implements ChartView {
    /**
     * These bounds are what the period getters return; nothing in this class assigns them.
     */
    public long periodLowerBound;
    public long periodUpperBound;
    public final SettingsStore settings;

    public BaseGraphView(Context context, SettingsStore settingsStore) {
        super(context);
        this.settings = settingsStore;
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public void configure() {
    }

    /**
     * This reads only axis 0's axis paint. setAnnotationColor writes the same color to every paint
     * of axes 0 and 1, so this returns that color.
     */
    public int getAnnotationColor() {
        return this.axes[0].axisPaint.getColor();
    }

    @Override
    public long getPeriodLowerBound() {
        return this.periodLowerBound;
    }

    @Override
    public long getPeriodUpperBound() {
        return this.periodUpperBound;
    }

    @Override
    public void setAnnotationColor(int color) {
        this.axes[0].axisPaint.setColor(color);
        this.axes[0].titlePaint.setColor(color);
        this.axes[0].labelPaint.setColor(color);
        this.axes[1].axisPaint.setColor(color);
        this.axes[1].titlePaint.setColor(color);
        this.axes[1].labelPaint.setColor(color);
    }
}
