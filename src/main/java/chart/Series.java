/*
 * Holds one line-chart series: its points, its display flags, its paints and a unit-sized marker
 * path. AbstractLineChart writes the mean, deviation and trendline fields during each onDraw and
 * reads them back in the same pass. setColor derives the mean, band and trendline colors from one
 * base color, so it must run after all six paints exist.
 */
package chart;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import util.StringBuilders;

public final class Series {

  public Paint linePaint; // line series
  public Paint meanPaint; // draw horizontal line for the mean
  public Paint bandPaint; // fill band for standard deviation
  public Paint regressionPaint; // for a trendline
  public Paint markerFillPaint;
  public Paint markerStrokePaint;
  public int shape;
  public Path markerPath;
  public float markerSize; // used to scale the marker
  public boolean enabled;
  public boolean showLines;
  public boolean showMarkers;
  public boolean showMean;
  public boolean showStdDev;
  public boolean showRegression;

  public boolean markersOnTop;
  public Point[] points;
  public double stdDevX;
  public double stdDevY;
  public double meanX;
  public double meanY;

  public double regressionIntercept;
  public double regressionSlope;

  /**
   * The line and marker paints take the base color directly, and the marker fill is made
   * translucent with alpha 175.
   */
  public void setColor(int color) {

    linePaint.setColor(color);
    markerStrokePaint.setColor(color);
    markerFillPaint.setColor(color);
    markerFillPaint.setAlpha(175);
    // The mean line uses the base alpha with each channel halved; Color.GREEN gives (255, 0, 127,
    // 0).
    int argbShaded =
        Color.argb(
            Color.alpha(color),
            Color.red(color) >> 1,
            Color.green(color) >> 1,
            Color.blue(color) >> 1);
    meanPaint.setColor(argbShaded);
    // The band uses half the alpha and 5/16 of each channel, computed as >>2 plus >>4; green 255
    // gives 63 + 15 = 78 at alpha 127.
    argbShaded =
        Color.argb(
            Color.alpha(color) >> 1,
            (Color.red(color) >> 2) + (Color.red(color) >> 4),
            (Color.green(color) >> 2) + (Color.green(color) >> 4),
            (Color.blue(color) >> 2) + (Color.blue(color) >> 4));
    bandPaint.setColor(argbShaded);
    // The trendline doubles each channel and caps it at 255, so green stays 255 while a channel of
    // 100 becomes 200.
    argbShaded =
        Color.argb(
            Color.alpha(color),
            Math.min(255, Color.red(color) << 1),
            Math.min(255, Color.green(color) << 1),
            Math.min(255, Color.blue(color) << 1));
    regressionPaint.setColor(argbShaded);
  }

  /** Rebuilds the unit-sized marker path when the shape changes. */
  public void setShape(int scatterShape) {
    // A new path is built only when the shape value changes; the same value keeps the existing
    // path.
    if (shape != scatterShape) {
      shape = scatterShape;
      markerPath = new Path();
      switch (StringBuilders.ordinal(scatterShape)) {
        // Every shape fits a 1×1 box centered on the origin, so the marker scale in drawSeries
        // equals its pixel width. Since the chart canvas is flipped, positive y here points up on
        // screen.
        case 0: // square centered about the origin
          markerPath.moveTo(-0.5f, 0.5f);
          markerPath.lineTo(0.5f, 0.5f);
          markerPath.lineTo(0.5f, -0.5f);
          markerPath.lineTo(-0.5f, -0.5f);
          markerPath.lineTo(-0.5f, 0.5f);
          break;
        case 1: // circle centered at the origin
          markerPath.addCircle(0, 0, 0.5f, Path.Direction.CW);
          break;
        case 2: // up-pointing triangle centered at the origin
          markerPath.moveTo(0f, 0.5f);
          markerPath.lineTo(0.5f, -0.5f);
          markerPath.lineTo(-0.5f, -0.5f);
          markerPath.lineTo(0f, 0.5f);
          break;
        case 3: // diamond centered at the origin
          markerPath.moveTo(0f, 0.5f);
          markerPath.lineTo(0.5f, 0f);
          markerPath.lineTo(0f, -0.5f);
          markerPath.lineTo(-0.5f, 0f);
          markerPath.lineTo(0f, 0.5f);
          break;
        case 4: // down-pointing triangle
          markerPath.moveTo(-0.5f, 0.5f);
          markerPath.lineTo(0.5f, 0.5f);
          markerPath.lineTo(0f, -0.5f);
          markerPath.lineTo(-0.5f, 0.5f);
          break;
        // Unmatched values leave an empty path, so the markers draw nothing.
        default:
          break;
      }
      markerPath.close();
    }
  }
}
