/*
 * Axis scale with two modes fixed at construction. Mode 1 keeps a range of 0 to 1439 minutes and
 * places hour labels that thin out to fit; mode 0 makes the range symmetric around zero in whole
 * hours and uses the parent's labels; other modes take the fixed range and the parent's labels.
 */
package app.sleep.chart;

import android.graphics.Paint;

import chart.LabelFormatter;

public final class TimeAxisScale extends ChartAxisFormatter {
    public final int mode;

    public TimeAxisScale(int mode) {
        super(6);
        this.mode = mode;
    }

    @Override
    public void drawLabels(Paint pt, LabelFormatter fm) {
        switch (this.mode) {
            case 1:
                // Hour-of-day labels, thinned out until they fit the axis length. Ticks are kept.
                this.labels.clear();
                // Label width is the wider of the formatted min and max plus 4, and n is how many
                // such labels fit in the axis length.
                float f = Math.max(pt.measureText(fm.formatLabel(this.min)), pt.measureText(fm.formatLabel(this.max))) + 4.0f;
                // E.g. length 300 and width 25 give n = 12, so the odd hours (12 labels) are used.
                int n = (int) (this.length / f);
                int h = 0;
                // Labels are minutes since midnight. Each step down gives fewer labels: every hour
                // from 1 to 23, then odd hours, then every fourth hour from 1, and at last only 6
                // and 18.
                if (n >= 22) {
                    for (int i = 1; i < 24; i++) {
                        this.labels.add(Double.valueOf(i * 60.0d));
                    }
                    return;
                }
                if (n >= 11) {
                    for (int i2 = 1; i2 < 24; i2 += 2) {
                        this.labels.add(Double.valueOf(i2 * 60.0d));
                    }
                    return;
                }
                if (n >= 5) {
                    for (int i3 = 1; i3 < 24; i3 += 4) {
                        this.labels.add(Double.valueOf(i3 * 60.0d));
                    }
                    return;
                }
                while (h < 2) {
                    this.labels.add(Double.valueOf((h == 0 ? 6 : 18) * 60.0d));
                    h++;
                }
                return;
            default:
                super.drawLabels(pt, fm);
                return;
        }
    }

    @Override
    public final void setRange(double min, double max) {
        switch (this.mode) {
            case 0:
                // Range symmetric around zero, rounded out to whole hours
                int imin = (int) min;
                // E.g. min -90: -90/60 truncates to -1, so one more hour is taken, giving -120;
                // min -120 stays -120.
                if ((min >= 0.0d) || imin % 60 == 0) {
                    imin = (imin / 60) * 60;
                } else {
                    imin = ((imin / 60) - 1) * 60;
                }
                this.min = imin;
                int imax = (int) max;
                // max is rounded up to whole hours, e.g. 90 gives 2 hours, then 120.
                if (imax % 60 != 0) {
                    imax = (imax / 60) + 1;
                } else {
                    imax /= 60;
                }
                int imax2 = (imax * 60) - 0;
                // Both ends then take the larger magnitude, e.g. -120 and 60 give -120 to 120.
                this.max = Math.max(Math.abs(imax2), Math.abs(this.min));
                this.min = -this.max;
                return;
            default:
                this.min = 0.0d;
                this.max = 1439.0d;
                return;
        }
    }
}
