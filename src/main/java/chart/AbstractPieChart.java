/*
 * Draws a pie chart: a centered title line, a circle of colored wedges sized by fraction, and a
 * legend of color swatches with percentages. The constructor sizes the shared text paint from the
 * theme's small text appearance. onDraw picks a stacked layout when the view is taller than wide
 * and a side-by-side layout otherwise. Wedges are sorted in place before drawing, and the pie and
 * legend give each wedge the same color by its position in the sorted list.
 */
package chart;

import util.ItemComparator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class AbstractPieChart extends ChartView {
  public static final int[] COLORS = {
    Color.GREEN,
    Color.BLUE,
    Color.CYAN,
    Color.RED,
    Color.YELLOW,
    Color.MAGENTA,
    Color.rgb(243, 144, 51),
    Color.rgb(130, 90, 52),
    Color.GRAY,
    Color.rgb(255, 120, 192),
    Color.LTGRAY,
    Color.DKGRAY
  };

  /**
   * Ordering that onDraw sorts the wedge list by before assigning colors.
   */
  public static final ItemComparator WEDGE_ORDER = new ItemComparator(8);
  public final RectF bounds = new RectF();
  public final Paint fillPaint;
  public final Paint strokePaint;
  public final Paint textPaint;
  public List<PieWedge> wedges;
  public String title;

  /** Creates a new pie chart view. */
  public AbstractPieChart(Context context) {
    super(context);
    // A pie has no axes or grid, so the base view's axis and grid settings are cleared.
    this.gridStyle = null;
    this.axes = null;
    this.fillPaint = new Paint();
    this.fillPaint.setAlpha(175);
    this.fillPaint.setAntiAlias(true);
    this.fillPaint.setStyle(Paint.Style.FILL);
    this.strokePaint = new Paint();
    this.strokePaint.setStyle(Paint.Style.STROKE);
    this.strokePaint.setStrokeWidth(2);
    this.strokePaint.setAntiAlias(true);
    this.textPaint = new Paint();
    this.textPaint.setColor(Color.WHITE);
    this.textPaint.setAntiAlias(true);
    this.textPaint.setSubpixelText(true);
    // Resolves the theme's small text appearance and reads its text size in pixels. If that lookup
    // throws, the default paint size is scaled by 1.25 instead.
    TypedValue value = new TypedValue();
    context
        .getTheme()
        .resolveAttribute(android.R.attr.textAppearanceSmall, value, /* resolveRefs= */ true);
    try {
      TypedArray array =
          context.getTheme().obtainStyledAttributes(value.data, new int[] {android.R.attr.textSize});
      this.textPaint.setTextSize(
          array.getDimensionPixelSize(0, Math.round(this.textPaint.getTextSize())));
      array.recycle();
    } catch (Exception e) {
      // Fall back to a slightly larger default text size
      this.textPaint.setTextSize(1.25f * this.textPaint.getTextSize());
    }
    // The unzoomed size is kept so that setZoom scales from it rather than compounding. For
    // example, base 14 with factor 2 always gives 28.
    this.labelTextSize = this.textPaint.getTextSize();
  }

  @Override
  public final void setZoom(float factor) {
    textPaint.setTextSize(labelTextSize * factor);
  }

  public int getAnnotationColor() {
    return textPaint.getColor();
  }

  @Override
  public final void onDraw(Canvas canvas) {
    if (!hasData) {
      return;
    }
    // Height of one text line, reserved above the chart for the title
    float chartTop =
        -textPaint.getFontMetrics().ascent
            + textPaint.getFontMetrics().descent
            + textPaint.getFontMetrics().leading;
    final int height = (int) Math.ceil(getPlotHeight(canvas) - chartTop);
    final int width;
    // The width comes from the view or from the canvas depending on drawBoundsMode.
    if (drawBoundsMode == DrawBoundsMode.VIEW) {
      width = getWidth();
    } else {
      width = canvas.getWidth();
    }
    if (title != null) {
      float left = width / 2f - textPaint.measureText(title) / 2;
      float baseline = -textPaint.getFontMetrics().ascent;
      canvas.drawText(title, left, baseline, textPaint);
    }
    // With no wedges, a wrapped message replaces the chart, and the legend is skipped.
    if (wedges == null || wedges.isEmpty()) {
      drawWrappedText(canvas, textPaint, 10f, 0);
      return;
    }

    // Taller than wide puts the pie on top with the legend below; otherwise the pie sits on the
    // left with the legend to its right. For example, width 400 and height 600 give x 200, radius
    // min(145, 195) = 145 and y 150.
    final boolean vertical = height > width;
    final float x;
    final float y;
    final float radius;
    if (vertical) {
      x = 0.5f * width;
      radius = Math.min(0.25f * height - 5, x - 5);
      y = radius + 5;
    } else {
      y = 0.5f * height;
      radius = Math.min(0.25f * width - 5, y - 5);
      x = radius + 5;
    }
    // Collections.sort reorders the caller's list passed to setWedges, not a copy.
    Collections.sort(wedges, WEDGE_ORDER);

    canvas.translate(0, chartTop);
    bounds.set(x - radius, y - radius, x + radius, y + radius);
    int index = 0;
    // Wedges are laid end to end clockwise from 0°, at 3 o'clock; a fraction of 0.25 sweeps 90°.
    float offset = 0;
    for (PieWedge wedge : wedges) {
      if (wedge.fraction > 0f) {
        float sweep = 360f * wedge.fraction;

        // index advances for every wedge, including zero-fraction ones it skips, so it stays equal
        // to the legend's i and both pick the same color.
        int color = COLORS[index % COLORS.length];
        fillPaint.setColor(color);
        // setColor also replaces the alpha, so the translucent fill alpha has to be set again
        // after it.
        fillPaint.setAlpha(175);
        strokePaint.setColor(color);

        canvas.drawArc(bounds, offset, sweep, /* useCenter= */ true, fillPaint);
        canvas.drawArc(bounds, offset, sweep, /* useCenter= */ true, strokePaint);
        offset += sweep;
      }
      index++;
    }

    // The legend starts past the pie's box, which is 2·(radius + 5): below the pie in the vertical
    // layout, to its right otherwise.
    float topMargin = 0f;
    if (vertical) {
      topMargin = 2 * (radius + 5);
      canvas.translate(0f, topMargin);
    } else {
      canvas.translate(2 * (radius + 5), 0);
    }
    float rowHeight =
        textPaint.getFontMetrics().bottom
            - textPaint.getFontMetrics().top
            + textPaint.getFontMetrics().leading;
    // Swatches are drawn without anti-aliasing; both paints are switched back at the end for the
    // next frame's arcs.
    fillPaint.setAntiAlias(false);
    strokePaint.setAntiAlias(false);
    for (int i = 0; i < wedges.size(); i++) {
      PieWedge wedge = wedges.get(i);
      if (wedge.fraction > 0f) {
        topMargin = topMargin + rowHeight;
        // Rows that would run past the plot height are dropped, along with every row after them.
        if (topMargin + rowHeight > height) {
          break;
        }
        canvas.translate(0f, rowHeight);
        int color = COLORS[i % COLORS.length];
        fillPaint.setColor(color);
        fillPaint.setAlpha(175);
        strokePaint.setColor(color);
        float padding = 4 + textPaint.getFontMetrics().leading;
        canvas.drawRect(
            padding, padding, padding + (rowHeight - 2 * padding), padding + (rowHeight - 2 * padding), fillPaint);
        canvas.drawRect(
            padding, padding, padding + (rowHeight - 2 * padding), padding + (rowHeight - 2 * padding), strokePaint);
        // For example, fraction 0.125 and label "A" give "12.5% A"; Locale.US keeps the decimal
        // point a period.
        canvas.drawText(
            String.format(
                Locale.US,
                "%4.1f%% %s",
                100 * wedge.fraction,
                wedge.label == null ? "" : wedge.label),
            2 * padding + (rowHeight - 2 * padding) + 4,
            padding - textPaint.getFontMetrics().ascent,
            textPaint);
      }
    }
    fillPaint.setAntiAlias(true);
    strokePaint.setAntiAlias(true);
  }

  public void setAnnotationColor(int annotationColor) {
    textPaint.setColor(annotationColor);
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setWedges(List<PieWedge> wedges) {
    this.wedges = wedges;
  }
}
