package chart;

import android.graphics.Paint;

/**
 * Per-axis drawing state. size and scale.length are recomputed by ChartView.layoutAxes on every
 * draw.
 */
public final class AxisConfig {
    public String title;

    public LabelFormatter formatter;

    public Paint axisPaint;

    public Paint titlePaint;

    public Paint labelPaint;

    /**
     * The px size of this axis excluding any labels.
     */
    public float size;

    //the scale that describes the range and labels for this axis
    public Axis scale;

    /**
     * The number of lines on which to draw axis labels.
     */
    public int lineCount;

    /**
     * Whether labels alternate between two rows.
     */
    public boolean staggered;
}
