/*
 * Contract for a chart that loads sleep data through a ChartDataReader, reports the bounds of its
 * time period, accepts display settings such as orientation, zoom and bounds mode, and supplies
 * the Android View that shows it.
 */
package app.sleep.chart;

import android.view.View;

import app.data.ChartDataReader;
import chart.DrawBoundsMode;
import chart.Orientation;

public interface ChartView {

    void loadData(int nightsLimit, ChartDataReader progress);

    void configure();

    long getPeriodLowerBound();

    long getPeriodUpperBound();

    void setAnnotationColor(int dateMarkersColor);

    void setDrawBoundsMode(DrawBoundsMode appliedDrawBoundsMode);

    void setOrientation(Orientation appliedChartOrientation);

    void setZoom(float zoom);

    View getView();
}
