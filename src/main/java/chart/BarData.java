package chart;

import android.graphics.Paint;

/**
 * A data point in a bar chart.
 * This consists of the value on the primary axis,
 * a pair of values on the secondary axis representing a range,
 * and an optional spacing offset.
 */
public final class BarData {
    /**
     * The value on the primary axis (the axis the bars are anchored to).
     */
    public double value;

    /**
     * The start value on the secondary axis.
     */
    public double from;

    /**
     * The end value on the secondary axis.
     */
    public double to;

    /**
     * Optional spacing to add to each side of the primary axis for adjusting the bar width. Units in terms of primary axis.
     */
    public BarSpacing offset;

    /**
     * An optional fill paint for this datapoint.  If null, the bar chart's paint will be used.
     */
    public Paint fillPaint;

    /**
     * An optional stroke paint for this datapoint.  If null, the bar chart's paint will be used.
     */
    public Paint outlinePaint;

    /**
     * f and t may be given in either order, because drawing uses their minimum and maximum.
     */
    public BarData(double v, double f, double t) {
        value = v;
        from = f;
        to = t;
    }

    /**
     * A null spacing falls back to half the chart's bar width on each side.
     */
    public BarData(double v, double f, double t, BarSpacing o) {
        value = v;
        from = f;
        to = t;
        offset = o;
    }

    /**
     * Null paints fall back to the chart's fill and outline paints.
     */
    public BarData(double v, double f, double t, BarSpacing o, Paint fill, Paint stroke) {
        value = v;
        from = f;
        to = t;
        offset = o;
        fillPaint = fill;
        outlinePaint = stroke;
    }

    /**
     * Leaves all values zero and spacing and paints null.
     */
    public BarData() {
    }
}
