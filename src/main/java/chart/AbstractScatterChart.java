/*
 * Draws a grid of cells on integer column and row positions, each as a copy of one marker shape
 * whose size grows with the cell's value. onDraw sets both axis ranges from the largest column and
 * row, sizes the biggest marker to fit a grid slot after padding, flips the canvas so y grows
 * upward, and then draws every cell scaled by its value's position between the smallest and
 * largest values. The paints, paths and matrix are only declared here and must be assigned before
 * a draw with points.
 */
package chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

public abstract class AbstractScatterChart extends ChartView {

  /**
   * Paints, shape and scratch path used for every cell marker; none is created by the constructor.
   */
  public Paint strokePaint;

  public Paint fillPaint;

  public float padding;

  public List<Cell> points;

  public Path pointPath;

  public Path scaledPath;

  public Matrix matrix;

  /** Creates a new scatter chart view. */
  public AbstractScatterChart(Context context) {
    super(context);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    if (!hasData) {
      return;
    }
    final int height = getPlotHeight(canvas);
    final AxisConfig xAxis = axes[0];
    final AxisConfig yAxis = axes[1];

    layoutAxes(canvas);
    drawAxisTitles(canvas);

    final boolean hasPoints = points != null && !points.isEmpty();
    float sizeScale = 1; // don't scale the points if we don't have any
    double minValue = Double.MAX_VALUE;
    double maxValue = -Double.MAX_VALUE;
    if (hasPoints) {
      int maxX = 0;
      int maxY = 0;
      for (Cell c : points) {
        minValue = Math.min(minValue, c.value);
        maxValue = Math.max(maxValue, c.value);
        maxX = Math.max(maxX, c.column);
        maxY = Math.max(maxY, c.row);
      }
      // Half a unit of margin on each side keeps the markers at column 0 and at the last column
      // inside the plot.
      xAxis.scale.setRange(-0.5, maxX + 1 + 0.5);
      yAxis.scale.setRange(-0.5, maxY + 1 + 0.5);
      xAxis.scale.drawLabels(xAxis.labelPaint, xAxis.formatter);
      yAxis.scale.drawLabels(yAxis.labelPaint, yAxis.formatter);
      drawAxisLabels(canvas);
      // The largest marker size that fits one slot after padding. For example, an x-axis size of
      // 500, padding 10 and maxX 3 give (500 − 50) / 5 = 90; the smaller of the x and y results is
      // used.
      sizeScale =
          Math.min(
              (xAxis.size - padding * (maxX + 2)) / (maxX + 2),
              (yAxis.size - padding * (maxY + 2)) / (maxY + 2));
    } else {
      drawNotEnoughData(canvas);
    }

    // Mirrors the canvas so positive y points up, then moves to the axis origin, as the axis
    // drawing expects.
    canvas.translate(0, height - 1);
    canvas.scale(1, -1);
    canvas.translate(origin.x, origin.y);
    if (hasPoints) {
      drawGridLines(canvas);
    }

    drawAxisLines(canvas);

    if (hasPoints) {
      double range = maxValue - minValue;
      for (Cell c : points) {
        float x = xAxis.scale.toPixel(c.column);
        float y = yAxis.scale.toPixel(c.row);
        // The value is normalized to 0..1, so the largest value draws at the full sizeScale and
        // the smallest shrinks to size 0.
        double value = ((c.value - minValue) / range);
        float scale = sizeScale * (float) value;
        matrix.reset();
        matrix.setScale(scale, scale);
        scaledPath.rewind();
        scaledPath.addPath(pointPath, matrix);
        canvas.save();
        canvas.translate(x, y);
        canvas.drawPath(scaledPath, fillPaint);
        canvas.drawPath(scaledPath, strokePaint);
        canvas.restore();
      }
    }
  }

  public void setPadding(float padding) {
    this.padding = padding;
  }

  public void setPoints(List<Cell> points) {
    this.points = points;
  }
}
