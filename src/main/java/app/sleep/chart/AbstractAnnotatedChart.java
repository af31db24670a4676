/*
 * Sets up a scatter chart that also acts as a ChartView. It stores the settings and a lower and
 * upper period bound, which the two getters return as stored. The constructor fills in the
 * inherited point list, the fill and stroke paints, the point shape, the path and matrix objects,
 * and the padding before any drawing happens. configure does nothing here, so a subclass that
 * needs set-up overrides it.
 */
package app.sleep.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;

import app.sleep.SettingsStore;
import chart.AbstractScatterChart;

public abstract class AbstractAnnotatedChart extends AbstractScatterChart implements ChartView {
   public long lowerBound;
   public long upperBound;
   public final SettingsStore settings;
   
   public AbstractAnnotatedChart(Context context, SettingsStore settings) {
      super(context);
      
      // The chart starts with an empty list of capacity zero, so it has no points until some are
      // added.
      this.points = new ArrayList(0);
      
      this.fillPaint = new Paint();
      this.fillPaint.setColor(Color.GREEN);
      // An alpha of 175 out of 255 makes the green fill about 69 percent opaque.
      this.fillPaint.setAlpha(175);
      this.fillPaint.setAntiAlias(true);
      this.fillPaint.setStyle(Paint.Style.FILL);
      
      this.strokePaint = new Paint();
      this.strokePaint.setColor(Color.GREEN);
      this.strokePaint.setStyle(Paint.Style.STROKE);
      this.strokePaint.setStrokeWidth(1.0F);
      this.strokePaint.setAntiAlias(true);
      
      this.pointPath = new Path();
      // The circle has radius 0.5 and is centred on the origin, so the base point shape is one
      // unit across.
      this.pointPath.addCircle(0.0F, 0.0F, 0.5F, Path.Direction.CW);
      this.pointPath.close();
      
      this.scaledPath = new Path();
      this.matrix = new Matrix();
      this.padding = 1.0F;
      this.settings = settings;
   }
   
   @Override
   public final View getView() {
      return this;
   }

   @Override
   public void configure() {}
   
   /**
    * Only axis 0 is read. setAnnotationColor gives both axes the same color, so that one is
    * representative.
    */
   public int getAnnotationColor() {
      return this.axes[0].axisPaint.getColor();
   }
   
   @Override
   public long getPeriodLowerBound() {
      return this.lowerBound;
   }
   
   @Override
   public long getPeriodUpperBound() {
      return this.upperBound;
   }

   @Override
   public void setAnnotationColor(int color) {
      this.axes[0].axisPaint.setColor(color);
      this.axes[0].titlePaint.setColor(color);
      this.axes[0].labelPaint.setColor(color);
      this.axes[1].axisPaint.setColor(color);
      this.axes[1].titlePaint.setColor(color);
      this.axes[1].labelPaint.setColor(color);
   }
}
