/*
 * Holds an immutable x/y data point for a line series.
 */
package chart;

public final class Point {
  public final double y;
  public final double x;

  public Point(double x, double y) {
    this.x = x;
    this.y = y;
  }
}
