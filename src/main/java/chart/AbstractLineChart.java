/*
 * Draws up to several x/y data series on shared axes, with optional connecting lines, scaled
 * markers, mean lines, standard-deviation bands and least-squares trendlines. The constructor
 * builds one Series per slot, with paints and a marker shape, and the row-based setters change
 * those entries in place. onDraw first scans every enabled series to find the data bounds and the
 * per-series statistics. It then fixes the axis ranges, flips the canvas so y grows upward, and
 * paints bands, series, mean lines and trendlines in separate passes. drawSeries reads the axis
 * scales set during that same pass, so it is only meaningful inside onDraw.
 */
package chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import util.StringBuilders;

public abstract class AbstractLineChart extends ChartView {
  /**
   * The constructor takes each series' starting color from this array by slot index.
   */
  public static final int[] SERIES_COLORS = new int[] {
    Color.GREEN, Color.RED, Color.BLUE, Color.CYAN, Color.YELLOW
  };

  /** Data and drawing settings, one entry per series. */
  public final Series[] series;

  /**
   * Scratch paths and matrix shared by all series; onDraw and drawSeries rewind and refill them on
   * each use instead of creating new ones per frame.
   */
  public final Path areaPath;
  public final Path markerPath;
  public final Path meanPath;
  public final Matrix matrix;

  public AbstractLineChart(Context context) {
    super(context);
    this.series = new Series[StringBuilders.values(5).length];

    for (int i = 0; i < series.length; i++) {
      int color = SERIES_COLORS[i];
      int scatterShape = StringBuilders.values(5)[i];
      Series s = new Series();
      s.linePaint = new Paint();
      s.meanPaint = new Paint();
      s.bandPaint = new Paint();
      s.regressionPaint = new Paint();
      // shape is reset to 0 just before setShape, and setShape builds a path only for a value
      // different from the current shape.
      s.shape = 0;
      s.markerPath = null;
      s.markerSize = 1;
      s.enabled = false;
      s.showLines = false;
      s.showMarkers = false;
      s.showMean = false;
      s.showStdDev = false;
      s.showRegression = false;
      s.markersOnTop = false;
      s.setShape(scatterShape);
      s.linePaint.setAntiAlias(true);
      s.linePaint.setStyle(Paint.Style.STROKE);
      s.linePaint.setStrokeWidth(2);
      // The marker stroke paint copies the line paint after its stroke style is set, then drops
      // anti-aliasing and thins to 1 px; the fill paint copies that and switches to FILL.
      s.markerStrokePaint = new Paint(s.linePaint);
      s.markerStrokePaint.setAntiAlias(false);
      s.markerStrokePaint.setStrokeWidth(1);
      s.markerFillPaint = new Paint(s.markerStrokePaint);
      s.markerFillPaint.setStyle(Paint.Style.FILL);
      s.meanPaint.setStyle(Paint.Style.STROKE);
      s.meanPaint.setStrokeWidth(2);
      // Dashes of 10 px drawn with 5 px gaps, starting at phase 0.
      s.meanPaint.setPathEffect(new DashPathEffect(new float[] {10, 5}, /* phase= */ 0));
      s.bandPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      s.regressionPaint.setAntiAlias(true);
      s.regressionPaint.setStrokeWidth(2);

      // setColor also colors the marker paints, so it must run after both marker paints exist.
      s.setColor(color);
      series[i] = s;
    }
    this.areaPath = new Path();
    this.markerPath = new Path();
    this.meanPath = new Path();
    this.matrix = new Matrix();
  }

  public final void setShowMean(int row, boolean show) {
    series[StringBuilders.ordinal(row)].showMean = show;
  }

  public final void setShowStdDev(int row, boolean show) {
    series[StringBuilders.ordinal(row)].showStdDev = show;
  }

  public final void setShowMarkers(int row, boolean show) {
    series[StringBuilders.ordinal(row)].showMarkers = show;
  }

  @Override
  public final void onDraw(Canvas canvas) {
    // Nothing is drawn, not even axes, until the view reports data.
    if (!hasData) {
      return;
    }
    final int height = getPlotHeight(canvas);
    final AxisConfig xAxis = axes[0];
    final AxisConfig yAxis = axes[1];

    layoutAxes(canvas);
    drawAxisTitles(canvas);

    // The bounds start at the opposite extremes, so the first point visited replaces both the min
    // and the max.
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    Series s;
    // Visit all points, statistics need it too.
    for (Series value : series) {
      s = value;
      if (!s.enabled) {
        continue;
      }
      if (s.points == null || s.points.length <= 0) {
        continue;
      }
      double xSum = 0;
      double ySum = 0;
      double xySum = 0;
      for (Point p : s.points) {
        xSum += p.x;
        ySum += p.y;
        xySum += p.x * p.y;
        if (p.x < minX) {
          minX = p.x;
        }
        if (p.x > maxX) {
          maxX = p.x;
        }
        if (p.y < minY) {
          minY = p.y;
        }
        if (p.y > maxY) {
          maxY = p.y;
        }
      }
      // Means are refreshed for every enabled series with points, whether or not its mean line is
      // shown; disabled or empty series keep their old statistics.
      s.meanX = xSum / s.points.length;
      s.meanY = ySum / s.points.length;
      if (s.showStdDev || s.showRegression) {
        s.stdDevX = 0.0;
        s.stdDevY = 0.0;
        for (Point p : s.points) {
          double dx = p.x - s.meanX;
          double dy = p.y - s.meanY;
          s.stdDevX += dx * dx;
          s.stdDevY += dy * dy;
        }
        // Population standard deviation: the sum of squared deviations is divided by n, not n−1.
        s.stdDevX = Math.sqrt(s.stdDevX / s.points.length);
        s.stdDevY = Math.sqrt(s.stdDevY / s.points.length);
        // least-squares trendline
        if (s.showRegression) {
          // Covariance over the x variance, written through the correlation. For example, (0,0),
          // (1,2), (2,4) give xySum 10, 10−3·1·2 = 4, divided by 3·√(2/3)·√(8/3) = 4, which is 1,
          // times √(8/3)/√(2/3) = 2. The slope is 2 and the intercept is 2−2·1 = 0.
          s.regressionSlope =
              (xySum - s.points.length * s.meanX * s.meanY)
                  / (s.points.length * s.stdDevX * s.stdDevY)
                  * s.stdDevY
                  / s.stdDevX;
          s.regressionIntercept = s.meanY - s.regressionSlope * s.meanX;
        }
      }
    }
    // Can we draw a meaningful chart?
    final boolean hasPoints = maxX >= minX && maxY >= minY;
    if (hasPoints) {
      xAxis.scale.setRange(minX, maxX);
      yAxis.scale.setRange(minY, maxY);
      xAxis.scale.drawLabels(xAxis.labelPaint, xAxis.formatter);
      yAxis.scale.drawLabels(yAxis.labelPaint, yAxis.formatter);
      drawAxisLabels(canvas);
    } else {
      drawNotEnoughData(canvas);
    }

    // Moves to the bottom row and mirrors vertically, so positive y points up, then offsets to the
    // axis origin; every later drawing uses plot pixels measured from the lower-left corner.
    canvas.translate(0, height - 1);
    canvas.scale(1, -1);
    canvas.translate(origin.x, origin.y);
    if (hasPoints) {
      drawGridLines(canvas);
    }
    drawAxisLines(canvas);

    // Paint bottom to top
    for (int index = series.length - 1; index >= 0; index--) {
      s = series[index];
      if (!s.enabled || !s.showStdDev) {
        continue;
      }
      float top = yAxis.scale.toPixel(Math.max(s.meanY - s.stdDevY, yAxis.scale.min));
      float bottom = yAxis.scale.toPixel(Math.min(s.meanY + s.stdDevY, yAxis.scale.max));
      areaPath.rewind();
      areaPath.setFillType(Path.FillType.EVEN_ODD);
      areaPath.moveTo(0f, bottom);
      areaPath.lineTo(xAxis.size, bottom);
      areaPath.lineTo(xAxis.size, top);
      areaPath.lineTo(0f, top);
      areaPath.lineTo(0f, bottom);
      areaPath.close();
      canvas.drawPath(areaPath, s.bandPaint);
    }
    // Series flagged markersOnTop are drawn in this pass, before the mean lines, trendlines and
    // the other series' pass, so those later passes paint over them.
    for (int index = series.length - 1; index >= 0; index--) {
      s = series[index];
      if (!s.enabled || !s.markersOnTop) {
        continue;
      }
      drawSeries(canvas, s);
    }
    // Paint bottom to top
    for (int index = series.length - 1; index >= 0; index--) {
      s = series[index];
      if (!s.enabled || !s.showMean) {
        continue;
      }
      float y = yAxis.scale.toPixel(s.meanY);
      meanPath.rewind();
      meanPath.moveTo(0f, y);
      meanPath.lineTo(xAxis.size, y);
      canvas.drawPath(meanPath, s.meanPaint);
    }
    // The trendline is evaluated at the x-axis minimum and maximum, giving the pixel endpoints at
    // the left and right edges.
    for (int index = series.length - 1; index >= 0; index--) {
      s = series[index];
      if (!s.enabled || !s.showRegression) {
        continue;
      }
      float x1 = 0f;
      float y1 = yAxis.scale.toPixel(s.regressionSlope * xAxis.scale.min + s.regressionIntercept);
      float x2 = xAxis.size;
      float y2 = yAxis.scale.toPixel(s.regressionSlope * xAxis.scale.max + s.regressionIntercept);
      // An endpoint above or below the plot is moved to the top or bottom edge, and its x becomes
      // the point where the line crosses that edge. A zero slope has no such crossing, so x
      // becomes NaN.
      if (y1 < 0 || y1 > yAxis.size) {
        boolean aboveTop = y1 > yAxis.size;
        y1 = aboveTop ? yAxis.size : 0;
        x1 =
            xAxis.scale.toPixel(
                s.regressionSlope != 0
                    ? ((aboveTop ? yAxis.scale.max : yAxis.scale.min) - s.regressionIntercept) / s.regressionSlope
                    : Double.NaN);
      }
      if (y2 < 0 || y2 > yAxis.size) {
        boolean aboveTop = y2 > yAxis.size;
        y2 = aboveTop ? yAxis.size : 0;
        x2 =
            xAxis.scale.toPixel(
                s.regressionSlope != 0
                    ? ((aboveTop ? yAxis.scale.max : yAxis.scale.min) - s.regressionIntercept) / s.regressionSlope
                    : Double.NaN);
      }
      // NaN fails every comparison, so a flat line outside the y range, or any endpoint still off
      // the plot, skips drawing entirely.
      if (x1 >= 0f && x1 <= xAxis.size && x2 >= 0 && x2 <= xAxis.size && y1 >= 0 && y1 <= yAxis.size && y2 >= 0 && y2 <= yAxis.size) {
        canvas.drawLine(x1, y1, x2, y2, s.regressionPaint);
      }
    }
    for (int index = series.length - 1; index >= 0; index--) {
      s = series[index];
      if (!s.enabled || s.markersOnTop) {
        continue;
      }
      drawSeries(canvas, s);
    }
  }

  /**
   * Draws one series with the axis scales left by onDraw: a polyline through its points, then one
   * marker per point.
   */
  public final void drawSeries(Canvas canvas, Series s) {
    final AxisConfig xAxis = axes[0];
    final AxisConfig yAxis = axes[1];
    // Segments join consecutive points in array order, so unsorted x values draw a zig-zag rather
    // than a function graph.
    if (s.showLines) {
      Point prev = null;
      for (Point p : s.points) {
        if (prev != null) {
          canvas.drawLine(
              xAxis.scale.toPixel(prev.x),
              yAxis.scale.toPixel(prev.y),
              xAxis.scale.toPixel(p.x),
              yAxis.scale.toPixel(p.y),
              s.linePaint);
        }
        prev = p;
      }
    }
    if (s.showMarkers && s.points.length > 0) {
      // Marker size is the pixel width of markerSize x units, clamped to 2..20. For example, an
      // axis 0..100 over 500 pixels with markerSize 1 gives 5. It reads points[0], so a series
      // without points draws no markers.
      float scale =
          Math.max(
              2,
              Math.min(
                  20, xAxis.scale.toPixel(s.points[0].x + s.markerSize) - xAxis.scale.toPixel(s.points[0].x)));
      // The unit marker path is scaled once per series into the shared markerPath. Each point then
      // translates the canvas to the point, fills and strokes it, and restores the canvas.
      matrix.reset();
      matrix.setScale(scale, scale);
      markerPath.rewind();
      markerPath.addPath(s.markerPath, matrix);
      for (Point p : s.points) {
        canvas.save();
        canvas.translate(xAxis.scale.toPixel(p.x), yAxis.scale.toPixel(p.y));
        canvas.drawPath(markerPath, s.markerFillPaint);
        canvas.drawPath(markerPath, s.markerStrokePaint);
        canvas.restore();
      }
    }
  }

  /**
   * Only sets the flag; this setter cannot clear it.
   */
  public final void setMarkersOnTop(int row) {
    series[StringBuilders.ordinal(row)].markersOnTop = true;
  }

  public final void setSeriesColor(int row, int color) {
    series[StringBuilders.ordinal(row)].setColor(color);
  }

  /**
   * Stores the array as given; means, deviations and the trendline are recomputed from it on the
   * next onDraw.
   */
  public final void setPoints(int row, Point[] points) {
    series[StringBuilders.ordinal(row)].points = points;
  }

  public final void setSeriesShape(int row, int scatterShape) {
    series[StringBuilders.ordinal(row)].setShape(scatterShape);
  }

  public final void setMarkerSize(int row, float markerSize) {
    series[StringBuilders.ordinal(row)].markerSize = markerSize;
  }

  public final void setEnabled(int row, boolean enabled) {
    series[StringBuilders.ordinal(row)].enabled = enabled;
  }

  public final void setShowLines(int row, boolean show) {
    series[StringBuilders.ordinal(row)].showLines = show;
  }
}
