/*
 * Draws a bar chart on top of the axis layout, labels and grid that ChartView provides. onDraw
 * lays out the axes, then scans every BarData for the range of its value and of its from/to span.
 * It picks the axis that carries bar positions from barAnchor and the orientation, and sets both
 * axis ranges before the labels are drawn. It then flips the canvas so y grows upward from the
 * plot origin and draws each bar into barRect, first filled and then outlined.
 */
package chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar chart view which draws {@link BarData} elements based on their x or y values.
 */
public abstract class BarChartView extends ChartView {

    /**
     * {@link RectF} used for bar drawing.
     */
    public final RectF barRect = new RectF();

    /**
     * Bar width in units of the position axis. With no offset, a bar spans value ± barWidth/2, and
     * this value also sets the fill stroke width.
     */
    public double barWidth;

    /**
     * Set by setBars without copying, and read on every draw.
     */
    public List<BarData> bars;

    /**
     * The bar {@link Paint}.
     */
    public final Paint barFillPaint;

    /**
     * {@link Paint} used for bar outline drawing.
     */
    public final Paint barStrokePaint;

    /**
     * The bar {@link BarAnchor}.
     */
    public BarAnchor barAnchor;

    /**
     * Creates a new BarChart given an Android {@link Context}.
     *
     * @param context to retrieve resources
     */
    public BarChartView(Context context) {
        super(context);

        bars = new ArrayList<>(0);
        barWidth = 1;

        barFillPaint = new Paint();
        stylePaintFill(barFillPaint, Color.GREEN);

        barStrokePaint = new Paint();
        stylePaintStroke(barStrokePaint, Color.GREEN);

        barAnchor = BarAnchor.X;
    }

    public static void stylePaintFill(Paint paint, int color) {
        paint.setColor(color);
        // Alpha is set after the color because setColor also replaces the alpha; 175 of 255 leaves
        // the bars translucent.
        paint.setAlpha(175);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
    }

    public static void stylePaintStroke(Paint paint, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (!hasData) {
            return;
        }
        final int plotHeight = getPlotHeight(canvas);

        AxisConfig xAxis = axes[0], yAxis = axes[1];

        // Must run before any toPixel call, because it sets the origin, the axis sizes and each
        // scale length.
        layoutAxes(canvas);
        drawAxisTitles(canvas);

        {//determine max/min
            // The extremes start inverted so the first bar sets them; with no bars, max stays
            // below min and canDraw turns false. xMin/xMax hold the value range and yMin/yMax the
            // from/to range, whichever axis they end up on.
            double xMin = Double.MAX_VALUE,
                    xMax = -Double.MAX_VALUE,
                    from,
                    to,
                    yMin = Double.MAX_VALUE,
                    yMax = -Double.MAX_VALUE;
            if (bars != null) {
                for (BarData data : bars) {
                    // Reversed spans still count: a bar from 8 to 2 adds 2 to the low bound and 8
                    // to the high bound.
                    from = Math.min(data.from, data.to);
                    to = Math.max(data.from, data.to);

                    if (data.value < xMin) {

                        xMin = data.value;

                    }
                    if (data.value > xMax) {

                        xMax = data.value;
                    }
                    if (from < yMin) {
                        yMin = from;
                    }

                    if (to > yMax) {
                        yMax = to;
                    }
                }
            }
            boolean canDraw;
            {
                canDraw = canDraw();
                canDraw &= xMax >= xMin;
                canDraw &= yMax >= yMin;
            }
            // hardWareAxis holds the bar positions, appAxis the bar ranges
            AxisConfig hardWareAxis = null, appAxis = null;
            Paint barPaint = barFillPaint;
            if (!canDraw) {
                drawNotEnoughData(canvas);
            } else {

                boolean landscape = isLandscape();
                // Positions lie on x for X, for SHORT in portrait and for LONG in landscape. Every
                // other case, such as Y, puts them on y.
                if (barAnchor == BarAnchor.X || (barAnchor == BarAnchor.SHORT && !landscape) || (barAnchor == BarAnchor.LONG && landscape)) {
                    hardWareAxis = xAxis;
                    appAxis = yAxis;
                } else {
                    hardWareAxis = yAxis;
                    appAxis = xAxis;
                }
                hardWareAxis.scale.setRange(xMin, xMax);
                appAxis.scale.setRange(yMin, yMax);
                xAxis.scale.drawLabels(xAxis.labelPaint, xAxis.formatter);
                yAxis.scale.drawLabels(yAxis.labelPaint, yAxis.formatter);
                drawAxisLabels(canvas);

                float width = hardWareAxis.size;
                double v = hardWareAxis.scale.max - hardWareAxis.scale.min;
                // This is the number of pixels per barWidth along the position axis. For example,
                // 600 px over a 0 to 12 range with barWidth 1 gives 600 / 12 = 50.
                barPaint.setStrokeWidth(width / (float) (v / barWidth));
            }

            // Moves to the bottom pixel row and mirrors vertically so that y grows upward, then
            // shifts to the origin, so (0, 0) is where the axes meet.
            canvas.translate(0, plotHeight - 1);
            canvas.scale(1, -1);
            canvas.translate(origin.x, origin.y);
            if (canDraw) {
                drawGridLines(canvas);
            }
            // Axis lines are drawn even when only the not-enough-data message is shown.
            drawAxisLines(canvas);
            if (!canDraw) return;
            for (BarData data : bars) {
                float startPix = appAxis.scale.toPixel(data.from);
                float endPix = appAxis.scale.toPixel(data.to);
                Paint fill;
                if (data.fillPaint != null) {
                    fill = data.fillPaint;
                } else {
                    fill = barPaint;
                }
                // A bar's own fill paint is given the shared stroke width, which changes that
                // Paint.
                if (fill != barPaint) {
                    fill.setStrokeWidth(barPaint.getStrokeWidth());
                }

                Paint outline;
                if (data.outlinePaint != null) {
                    outline = data.outlinePaint;
                } else {
                    outline = barStrokePaint;
                }

                // For vertical bars, the from/to span gives the vertical edges and the value gives
                // the horizontal ones.
                if (hardWareAxis == xAxis) {
                    barRect.top = Math.min(startPix, endPix);
                    barRect.bottom = Math.max(startPix, endPix);

                    // offset.left reaches toward smaller values and offset.right toward larger
                    // ones: value 3 with offsets 0.2 and 0.4 spans 2.8 to 3.4.
                    barRect.left = hardWareAxis.scale.toPixel(data.value - (data.offset == null ? barWidth * 0.5 : data.offset.left));
                    barRect.right = hardWareAxis.scale.toPixel(data.value + (data.offset == null ? barWidth * 0.5 : data.offset.right));
                } else {
                    barRect.left = Math.min(startPix, endPix);
                    barRect.right = Math.max(startPix, endPix);

                    // On the y axis the offsets swap: value 3 with offsets 0.2 and 0.4 spans 2.6
                    // to 3.2.
                    barRect.top = hardWareAxis.scale.toPixel(data.value - (data.offset == null ? barWidth * 0.5 : data.offset.right));
                    barRect.bottom = hardWareAxis.scale.toPixel(data.value + (data.offset == null ? barWidth * 0.5 : data.offset.left));
                }
                // The outline is drawn after the fill so it stays on top.
                canvas.drawRect(barRect, fill);
                canvas.drawRect(barRect, outline);
            }
        }
    }

    public void setBarAnchor(BarAnchor anchor) {
        barAnchor = anchor;
    }

    public void setBarWidth(double width) {
        barWidth = width;
    }

    public void setBars(List<BarData> barDataList) {
        bars = barDataList;
    }
}
