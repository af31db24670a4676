package chart;

import android.graphics.Paint;

import java.util.ArrayList;

/** Maps values on a chart axis to pixel offsets along it. */
public class Axis {

  public int divisions;
  public double min;
  public double max;
  public final ArrayList ticks;
  public final ArrayList labels;
  public int precision;
  public float length;

  public Axis() {
    this.labels = new ArrayList(15);
    this.ticks = new ArrayList(15);
    // Starts at one division.
    this.divisions = 1;
  }

  /**
   * Does nothing in this class.
   */
  public void drawLabels(Paint labelPaint, LabelFormatter formatter) {}

  /**
   * Set the range of values to display on this axis.
   */
  public void setRange(double minimum, double maximum) {
    this.min = minimum;
    this.max = maximum;
  }

  /** Convert from a value on the axis to a pixel offset along it. */
  public final float toPixel(double value) {
    // Linear map where min gives 0 and max gives length. For example, min 0, max 10 and length 200
    // map 2.5 to 50. Values outside the range give pixels below 0 or above length.
    return (float) ((value - this.min) / (this.max - this.min) * this.length);
  }
}
