package chart;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

import app.tasks.SignInCallbacks;

import style.ChartStyle;

import util.StringBuilders;

/**
 * Extend this class to represent an Android graph view.
 */
public abstract class ChartView extends View {
    /**
     * The x and y coordinates of this chart's plot area origin. Point (0, 0) will lie on these coordinates.
     */
    public final PointF origin;

    /**
     * Default set in the constructor; read on every draw of the not-enough-data message.
     */
    public int notEnoughDataMsgId;

    /**
     * The axes used in this chart.
     */
    public AxisConfig[] axes;

    /**
     * Holds the paint used for grid lines.
     */
    public SignInCallbacks gridStyle;

    public DrawBoundsMode drawBoundsMode;

    /**
     * Orientation of the drawing mode (e.g. landscape or portrait).
     */
    public Orientation orientation;

    /**
     * Whether or not this chart shall draw something and thus is ready to be displayed, or not.
     */
    public boolean hasData;

    /**
     * Baseline for setZoom, taken after the theme size is applied.
     */
    public final float titleTextSize;

    public float labelTextSize;

    /**
     * Creates a new chart with a default orientation mode.
     *
     * @param context used to retrieve resources
     */
    public ChartView(Context context) {
        super(context);

        origin = new PointF(0, 0);

        // default message resource shown when there is not enough data
        notEnoughDataMsgId = 2131886221;

        gridStyle = new SignInCallbacks();
        Paint gridPaint = new Paint();
        gridStyle.paint = gridPaint;
        gridPaint.setColor(Color.DKGRAY);

        // axes[0] is the x axis and axes[1] the y axis everywhere in this class.
        axes = new AxisConfig[StringBuilders.values(2).length];
        for (int i = 0; i < axes.length; ++i) {
            AxisConfig axis = new AxisConfig();
            axis.formatter = new ChartStyle(21);
            axis.axisPaint = new Paint();
            axis.titlePaint = new Paint();
            axis.labelPaint = new Paint();
            axis.axisPaint.setColor(Color.WHITE);
            axis.titlePaint.setColor(Color.WHITE);
            axis.labelPaint.setColor(Color.WHITE);
            axis.axisPaint.setStyle(Paint.Style.STROKE);
            axis.axisPaint.setStrokeWidth(2f);
            axis.titlePaint.setAntiAlias(true);
            axis.titlePaint.setSubpixelText(true);
            axis.labelPaint.setAntiAlias(true);
            axis.labelPaint.setSubpixelText(true);

            //set the paint defaults from theme
            TypedValue tv = new TypedValue();
            // Resolves the small text appearance style, then reads its textSize below.
            context.getTheme().resolveAttribute(android.R.attr.textAppearanceSmall, tv, true);
            // On any failure the paint keeps its default size; the same size is also the fallback
            // passed to getDimensionPixelSize.
            try {
                TypedArray attr = context.getTheme().obtainStyledAttributes(tv.data, new int[]{android.R.attr.textSize});
                axis.titlePaint.setTextSize(attr.getDimensionPixelSize(0, Math.round(axis.titlePaint.getTextSize())));
                attr.recycle();
            } catch (Exception ignored) {
            }

            // Labels are 80% of the title size, e.g. 20 px gives 16 px.
            axis.labelPaint.setTextSize(axis.titlePaint.getTextSize() * 0.8f);

            axis.scale = new Axis();
            axis.lineCount = 1;
            axis.staggered = false;

            axes[i] = axis;
        }

        drawBoundsMode = DrawBoundsMode.VIEW;
        orientation = Orientation.MATCH_VIEW;

        hasData = false;
        titleTextSize = axes[0].titlePaint.getTextSize();
        labelTextSize = axes[0].labelPaint.getTextSize();
    }

    /**
     * Scales the stored baselines rather than the current sizes, so setZoom(2) followed by
     * setZoom(1) restores the original size; layout picks this up on the next draw.
     */
    public void setZoom(float factor) {
        for (AxisConfig axis : axes) {
            axis.titlePaint.setTextSize(this.titleTextSize * factor);
            axis.labelPaint.setTextSize(this.labelTextSize * factor);
        }
    }

    /**
     * Determines the origin and the size of both axes.
     */
    public final void layoutAxes(Canvas canvas) {
        AxisConfig xAxis = axes[0], yAxis = axes[1];
        // Keeps 5 px clear at the far end of each axis.
        float padding = 5f;
        float yLabelHeight = 0f;
        if (yAxis.title != null) {
            yLabelHeight = yAxis.titlePaint.getFontSpacing();
        }
        // Space left of the y axis for the title line, label descent and a 3 px gap.
        yLabelHeight += yAxis.labelPaint.getFontMetrics().bottom + 3f;

        // For example, title spacing 20, descent 4, label spacing 12, two lines, staggered: 20 + 4
        // + 3 + 12 × 2 × 2 = 75.
        origin.x = yLabelHeight + yAxis.labelPaint.getFontSpacing() * yAxis.lineCount * (yAxis.staggered ? 2 : 1);

        float xLabelHeight = 0f;
        if (xAxis.title != null) {
            xLabelHeight = xAxis.titlePaint.getFontSpacing() + xAxis.titlePaint.getFontMetrics().bottom;
        }
        origin.y = xLabelHeight + xAxis.labelPaint.getFontSpacing() * xAxis.lineCount * (xAxis.staggered ? 2 : 1);
        // scale.length is kept equal to size, so toPixel maps values into the drawn axis length.
        xAxis.size = (drawBoundsMode == DrawBoundsMode.VIEW ? this.getWidth() : canvas.getWidth()) - origin.x - padding;
        xAxis.scale.length = xAxis.size;
        yAxis.size = getPlotHeight(canvas) - origin.y - padding;
        yAxis.scale.length = yAxis.size;
    }

    /**
     * Draws the axis lines
     */
    public final void drawAxisLines(Canvas canvas) {
        // Expects a canvas already translated to the origin and flipped, as BarChartView sets up.
        AxisConfig xAxis = axes[0], yAxis = axes[1];
        //draw x-axis
        canvas.drawLine(0, 0, xAxis.size, 0, xAxis.axisPaint);

        //draw y-axis
        canvas.drawLine(0, 0, 0, yAxis.size, yAxis.axisPaint);
    }

    /**
     * Draws all the labels we want to show on both axes
     */
    public final void drawAxisLabels(Canvas canvas) {
        // Works in unflipped view coordinates; BarChartView calls it before transforming the
        // canvas.
        int plotHeight = getPlotHeight(canvas);

        final AxisConfig
                xAxis = axes[0],
                yAxis = axes[1];

        /** draw x axis **/

        ArrayList<Double> labels = xAxis.scale.labels;
        // Without labels, five evenly spaced labels are made that skip min and include max; for
        // example, min 0 and max 10 give 2, 4, 6, 8, 10.
        if (labels == null || labels.isEmpty()) {
            labels = new ArrayList<>(5);
            double interval = (xAxis.scale.max - xAxis.scale.min) / 5;
            for (int i = 1; i <= 5; ++i)
                labels.add(xAxis.scale.min + interval * i);
        }


        //draw the x-labels
        float fontSpacing = xAxis.labelPaint.getFontSpacing();
        float labelBottom = 0f, fontOffset = plotHeight;
        if (xAxis.title == null) {
            labelBottom = xAxis.labelPaint.getFontMetrics().bottom;
        } else {
            labelBottom = xAxis.titlePaint.getFontSpacing();
            labelBottom += xAxis.titlePaint.getFontMetrics().bottom;
        }
        // The baseline sits above the bottom edge by the title line, or by the label descent when
        // there is no title.
        labelBottom = fontOffset - labelBottom;
        int counter = 0;
        for (double d : labels) {
            String text = xAxis.formatter.formatLabel(d);
            float heightPadding = 0f, yOffset = labelBottom;
            // Staggered labels raise every odd label by one block of lineCount lines, so labels
            // alternate between two rows.
            if (xAxis.staggered && (counter & 1) == 1) {
                yOffset += -fontSpacing * xAxis.lineCount;
            }
            // Pieces beyond lineCount are dropped; the last piece drawn sits on the baseline and
            // earlier ones sit above it.
            if (xAxis.lineCount > 1) {
                String[] pieces = text.split("\n");
                for (int i = 0; i < xAxis.lineCount && i < pieces.length; ++i) {
                    // Each piece is centred on its tick's pixel.
                    canvas.drawText(pieces[i], origin.x + xAxis.scale.toPixel(d) - xAxis.labelPaint.measureText(pieces[i]) / 2f, yOffset - (Math.min(xAxis.lineCount, pieces.length) - i - 1) * fontSpacing, xAxis.labelPaint);
                }
            } else {
                heightPadding = 0f;
                canvas.drawText(text, origin.x + xAxis.scale.toPixel(d) - xAxis.labelPaint.measureText(text) / 2f, heightPadding + yOffset, xAxis.labelPaint);
            }

            ++counter;
        }
        /** draw y axis **/

        ArrayList<Double> yLabels = yAxis.scale.labels;
        if (yLabels == null || yLabels.isEmpty()) {
            yLabels = new ArrayList<>(5);
            double interval = (yAxis.scale.max - yAxis.scale.min) / 5;
            for (int i = 1; i <= 5; ++i)
                yLabels.add(yAxis.scale.min + interval * i);
        }

        //draw the y-labels
        if (!yLabels.isEmpty()) {
            canvas.save();
            // Moves to just left of the y axis at the origin's height. After the -90° rotation, +x
            // runs up the axis, so toPixel(d) measures along it.
            canvas.translate(origin.x - yAxis.labelPaint.getFontMetrics().bottom - 3f, plotHeight - 1 - origin.y);
            canvas.rotate(-90);
            counter = 0;
            fontSpacing = yAxis.labelPaint.getFontSpacing();
            for (double d : yLabels) {
                String text = yAxis.formatter.formatLabel(d);
                // After rotation, negative y points away from the axis, so odd staggered labels
                // move outward by one block of lines.
                float heightPadding = yAxis.staggered && (counter & 1) == 1 ? -fontSpacing * yAxis.lineCount : 0f;
                if (yAxis.lineCount > 1) {
                    String[] pieces = text.split("\n");
                    int count = Math.min(pieces.length, yAxis.lineCount);
                    for (int i = 0; i < count; ++i) {
                        canvas.drawText(pieces[i], yAxis.scale.toPixel(d) - yAxis.labelPaint.measureText(pieces[i]) / 2f, heightPadding - (count - i - 1) * fontSpacing, yAxis.labelPaint);
                    }
                } else {
                    canvas.drawText(text, yAxis.scale.toPixel(d) - yAxis.labelPaint.measureText(text) / 2f, heightPadding, yAxis.labelPaint);
                }
                ++counter;
            }
            canvas.restore();
        }
    }

    /**
     * Draws the titles of this chart's x and y axes.
     */
    public final void drawAxisTitles(Canvas canvas) {
        AxisConfig xAxis = axes[0], yAxis = axes[1];
        if (xAxis.title != null) {
            canvas.drawText(xAxis.title, origin.x + xAxis.size / 2f - xAxis.titlePaint.measureText(xAxis.title) / 2f, getPlotHeight(canvas) - xAxis.titlePaint.getFontMetrics().bottom, xAxis.titlePaint);
        }
        if (yAxis.title != null) {
            canvas.save();
            Rect bounds = new Rect();
            yAxis.titlePaint.getTextBounds(yAxis.title, 0, yAxis.title.length(), bounds);

            // Places the rotated title near the left edge, centred along the y axis length plus 5
            // px.
            canvas.translate(bounds.height(), 5f + yAxis.size / 2f + bounds.width() / 2f);
            canvas.rotate(-90);
            canvas.drawText(yAxis.title, 0, 0, yAxis.titlePaint);
            canvas.restore();
        }
    }

    /**
     * Draws the grid on the canvas.
     */
    public final void drawGridLines(Canvas canvas) {
        AxisConfig xAxis = axes[0], yAxis = axes[1];
        int i = 1;
        Axis yScale = yAxis.scale;
        int yMode = yScale.divisions;
        // Mode 3 draws lines at explicit values and mode 2 draws evenly spaced lines; any other
        // mode draws no lines for that axis.
        if (yMode == 3) {
            // lines at explicit values
            for (Double value : (ArrayList<Double>) yScale.ticks) {
                double v = value;
                float pos = yAxis.scale.toPixel(v);
                canvas.drawLine(0f, pos, xAxis.size, pos, (Paint) gridStyle.paint);
            }
        } else if (yMode == 2) {
            // evenly spaced lines
            int count = yScale.precision;
            // Starts at step, so no line lies on the axis itself; e.g. size 200 and count 4 give
            // lines at 50, 100, 150, 200. A count of 0 draws nothing.
            float step = yAxis.size / count;
            for (int j = 1; j <= count; ++j) {
                float pos = step * j;
                canvas.drawLine(0f, pos, xAxis.size, pos, (Paint) gridStyle.paint);
            }
        }
        Axis xScale = xAxis.scale;
        int xMode = xScale.divisions;
        if (xMode == 3) {
            // lines at explicit values
            for (Double value : (ArrayList<Double>) xScale.ticks) {
                double v = value;
                float pos = xAxis.scale.toPixel(v);
                canvas.drawLine(pos, 0f, pos, yAxis.size, (Paint) gridStyle.paint);
            }
        } else if (xMode == 2) {
            // evenly spaced lines
            int count = xScale.precision;
            float step = xAxis.size / count;
            for (; i <= count; ++i) {
                float pos = step * i;
                canvas.drawLine(pos, 0f, pos, yAxis.size, (Paint) gridStyle.paint);
            }
        }
    }

    public final void drawNotEnoughData(Canvas canvas) {
        // The message starts 10 px right of the y axis.
        drawWrappedText(canvas, axes[0].titlePaint, origin.x + 10f, origin.y);
    }

    /**
     * Draws the not-enough-data message wrapped at spaces to fit the width, centred vertically.
     */
    public final void drawWrappedText(Canvas canvas, Paint paint, float x, float y) {
        String text = this.getContext().getResources().getString(this.notEnoughDataMsgId);
        // Available width is the bound width minus the start x and 5 px.
        float fs = paint.getFontSpacing(), right = (drawBoundsMode == DrawBoundsMode.VIEW ? getWidth() : canvas.getWidth()) - x - 5f;
        ArrayList<String> lines = new ArrayList<>();
        int begin = 0, end = text.length();
        while (begin < text.length()) {
            // Moves end back to the previous space until the slice fits or no space is left; begin = end + 1 then
            // skips that space.
            while (paint.measureText(text, begin, end) > right) {
                int space = text.lastIndexOf(' ', end - 1);
                if (space < begin) {
                    break;
                }
                end = space;
            }
            lines.add(text.substring(begin, end));
            begin = end + 1;
            end = text.length();
        }
        int counter = 0;
        // Centres the block below y. For example, height 400, y 40 and three lines of 20 give 180
        // - 30 = 150, so baselines fall at 170, 190 and 210.
        float heightPadding = (getPlotHeight(canvas) - y) / 2f;
        heightPadding -= fs * lines.size() / 2;
        for (String str : lines) {
            canvas.drawText(str, x, heightPadding + fs * (counter + 1), paint);
            ++counter;
        }
    }

    /**
     * Whether the chart can be drawn; subclasses may override.
     */
    public boolean canDraw() {
        // Returning false makes BarChartView show the message instead of the bars.
        return true;
    }

    /**
     * Returns the height of the plot area where we draw the data
     */
    public final int getPlotHeight(Canvas canvas) {
        return drawBoundsMode == DrawBoundsMode.VIEW ? getHeight() : canvas.getHeight();
    }

    /**
     * Returns whether this chart is drawn in landscape.
     */
    public final boolean isLandscape() {
        if (orientation == Orientation.MATCH_VIEW) {
            // Read on every call, so a configuration change takes effect on the next draw.
            return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return orientation == Orientation.LANDSCAPE;
        }
    }

    /**
     * Sets the title of an axis from a string resource.
     *
     * @param axis    axis constant
     * @param titleId the string resource id of the title
     */
    public final void setAxisTitleRes(int axis, int titleId) {
        setAxisTitleText(getContext().getResources().getString(titleId), axis);
    }

    /**
     * Sets the title of an axis.
     *
     * @param text the axis text
     * @param axis axis constant
     */
    public final void setAxisTitleText(String text, int axis) {
        axes[StringBuilders.ordinal(axis)].title = text;
    }

    /**
     * Sets the {@link Axis} of the axis indicated by the axis constant.
     */
    public final void setAxisScale(int axis, Axis scale) {
        // The new scale's length is set by layoutAxes on the next draw.
        axes[StringBuilders.ordinal(axis)].scale = scale;
    }

    /**
     * Sets the {@link LabelFormatter} of the axis indicated by the axis constant.
     */
    public final void setAxisFormatter(int axis, LabelFormatter formatter) {
        axes[StringBuilders.ordinal(axis)].formatter = formatter;
    }

    /**
     * Sets the {@link DrawBoundsMode} when drawing.
     */
    public void setDrawBoundsMode(DrawBoundsMode drawBoundsMode) {
        this.drawBoundsMode = drawBoundsMode;
    }

    /**
     * Sets the resource id of the message shown when the chart has not enough data.
     */
    public void setNotEnoughDataMsgResId(int msgId) {
        notEnoughDataMsgId = msgId;
    }

    /**
     * Sets the {@link Orientation} drawing mode used by this chart.
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
}
