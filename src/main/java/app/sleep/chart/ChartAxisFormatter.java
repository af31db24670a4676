/*
 * Defines an axis scale whose mode, fixed at construction, decides both how setRange turns the
 * data range into axis bounds and how drawLabels places label and tick values. The constructor
 * seeds the inherited divisions, precision, min and max for some modes. setRange then overwrites
 * min and max for every mode except 0. drawLabels reads the bounds setRange left, the inherited
 * length and the measured width of the end labels to decide how many labels fit. In the
 * minute-based default mode, drawLabels can itself widen min and max when the range is empty.
 */
package app.sleep.chart;

import android.graphics.Paint;

import chart.Axis;
import chart.LabelFormatter;

public class ChartAxisFormatter extends Axis {
    /**
     * Chosen once and used by both setRange and drawLabels. 0 is a seven-slot scale, 3 has 24
     * slots 0 to 23, 5 is a fixed 0 to 10 scale, and 6 or any unlisted value takes the default
     * branch that snaps to multiples of 60.
     */
    public final int mode;

    /**
     * Stores only the mode, so divisions, precision, min and max keep whatever Axis gives them
     * until setRange runs.
     */
    public ChartAxisFormatter(int mode, boolean skipDefaults) {
        this.mode = mode;
    }

    private final void keepRange(double min, double max) {}

    /**
     * Seeds per-mode defaults. Modes 0, 3, 4 and any unlisted value fall to the last branch and
     * start at -0.5..6.5, which centres seven integer slots 0..6 with half a unit of margin. Mode
     * 5 sets precision 10, which drawLabels uses as its label count.
     */
    public ChartAxisFormatter(int mode) {
        this.mode = mode;

        switch (mode) {
            case 1:
                divisions = 2;
                break;
            case 2:
            case 6:
                divisions = 3;
                break;
            case 5:
                divisions = 2;
                precision = 10;
                break;
            case 0:
            default:
                divisions = 3;
                min = -0.5;
                max = 6.5;
        }
    }


    @Override
    public void setRange(double min, double max) {
        // Mode 0 ignores the data and keeps the constructor's -0.5..6.5. Mode 1 pads one unit on
        // each side, so data 3..8 gives 2..9. Mode 2 anchors at 0. Mode 3 fixes -0.5..23.5 for 24
        // slots. Mode 4 starts at a fixed -0.5 and adds half a unit above the data max. Mode 5
        // fixes 0..10.
        switch (mode) {
            case 0:
                /* no-op */
                break;
            case 1:
                this.min = min - 1;
                this.max = max + 1;
                break;
            case 2:
                this.min = 0;
                this.max = max;
                break;
            case 3:
                this.min = -0.5;
                this.max = 23.5;
                break;
            case 4:
                this.min = -0.5;
                this.max = max + 0.5;
                break;
            case 5:
                this.min = 0;
                this.max = 10;
                break;
            default:
                // Snaps outward to whole multiples of 60. For example, min 75 gives 60, max 130
                // gives 180, and exact multiples are kept. Subtracting 1 after integer division
                // floors negative values, so -30 gives -60.
                this.min = (min >= 0 || (int)min % 60 == 0 ? (int)min / 60 : (int)min / 60 - 1) * 60;
                this.max = ((int)max % 60 == 0 ? (int)max / 60 : (int)max / 60 + 1) * 60;
        }
    }

    /**
     * Rebuilds labels, and ticks in every mode but 1 and 5, from the current min, max and length.
     * Most modes estimate one label's width as the wider of the formatted min and max labels plus
     * padding. Dividing length by that width gives cx, the number of labels that fit, and each
     * mode then picks the smallest stride whose labels fit. Modes 1, 2 and 5 drop a last label
     * equal to max; the default mode also drops one past it.
     */
    @Override
    public void drawLabels(Paint paint, LabelFormatter labeler) {
        int i, cx, every;
        double step;
        double starting;
        float estimatedWidth;
        switch (mode) {
            case 0:
                this.labels.clear();
                this.ticks.clear();
                cx = 0;
                // Seven labels and ticks at 0..6, one per slot, then a closing tick at max, which
                // is 6.5 by default.
                while (cx < 7) {
                    starting = (double) cx;
                    this.labels.add(starting);
                    this.ticks.add(starting);
                    ++cx;
                }
                ticks.add(this.max);
                break;
            case 1:
                this.labels.clear();
                estimatedWidth = Math.max(paint.measureText(labeler.formatLabel(this.min)), paint.measureText(labeler.formatLabel(this.max))) + 4;
                cx = (int)(this.length / estimatedWidth);
                // Labels run only inside the padding setRange added. After setRange on data 3..8
                // the bounds are 2..9, so rangeMin is 3, rangeMax is 8 and rangeSize is 5.
                int rangeMin = (int)this.min + 1;
                int rangeMax = (int)this.max - 1;
                int rangeSize = rangeMax - rangeMin;

                // With rangeSize 5, a cx of 5 or more labels every value 3..8. A cx of 2 to 4
                // labels offsets 1, 3 and 5, that is 4, 6 and 8. A cx of 1 labels offsets 1 and 4,
                // that is 4 and 7.
                if (cx >= rangeSize) {
                    for (i = 0; i <= rangeSize; ++i)
                        this.labels.add((double) (rangeMin + i));
                } else if (cx >= (rangeSize - 1) / 2) {
                    for (i = 1; i <= rangeSize; i += 2) {
                        this.labels.add((double) (rangeMin + i));
                    }
                } else if (cx >= (rangeSize - 1) / 3) {
                    for (i = 1; i <= rangeSize; i += 3) {
                        this.labels.add((double) (rangeMin + i));
                    }
                } else {
                    // Grows the stride in steps of 5 until rangeSize/every fits in cx. For
                    // rangeSize 40 and cx 6, 40/5 = 8 is too many and 40/10 = 4 fits, so labels go
                    // at offsets 10, 20, 30 and 40.
                    for (every = 5; rangeSize / every > cx; every += 5) ;
                    for (i = every; i <= rangeSize; i += every) {
                        this.labels.add((double) (rangeMin + i));
                    }
                }

                // Stores the bound-to-bound span in precision once the labels are built, e.g. 9 -
                // 2 = 7 for bounds 2..9.
                this.precision = rangeMax - rangeMin + 2;
                // Drops a last label that lands exactly on max, but never the only label.
                if (labels.size() > 1 && (Double) labels.get(labels.size() - 1) == this.max)
                    labels.remove(labels.size() - 1);
                break;
            case 2:
                labels.clear();
                this.ticks.clear();
                estimatedWidth = Math.max(paint.measureText(labeler.formatLabel(this.min)), paint.measureText(labeler.formatLabel(this.max))) + 4;
                cx = (int)(this.length / estimatedWidth);
                // setRange fixed min at 0, so labels count up from 1 to the data max. With max 6
                // and a cx of 6 or more, labels are 1..6; the trailing 6 is then dropped as equal
                // to max, while the closing tick at max stays.
                int diff2 = (int)(this.max - this.min);
                if (cx >= diff2) {
                    for (i = 1; i <= diff2; ++i) {
                        this.labels.add((double)(this.min + i));
                        this.ticks.add((double)(this.min + i));
                    }
                } else if (cx >= (diff2 - 1) / 2) {
                    for (i = 1; i <= diff2; i += 2) {
                        this.labels.add((double)(this.min + i));
                        this.ticks.add((double)(this.min + i));
                    }
                } else if (cx >= (diff2 - 1) / 3) {
                    for (i = 1; i <= diff2; i += 3) {
                        this.labels.add((double)(this.min + i));
                        this.ticks.add((double)(this.min + i));
                    }
                } else {
                    for (every = 5; diff2 / every > cx; every += 5);
                    for (i = every; i <= diff2; i += every) {
                        this.labels.add((double)(this.min + i));
                        this.ticks.add((double)(this.min + i));
                    }
                }
                this.ticks.add(this.max);
                if (labels.size() > 1 && (Double) labels.get(labels.size() - 1) == this.max)
                    labels.remove(labels.size() - 1);
                break;
            case 3:
                labels.clear();
                this.ticks.clear();
                // Pads by 8 rather than 4. It then picks the finest hour stride among 1, 2, 3, 4,
                // 6 and 8 whose label count (24, 12, 8, 6, 4 or 3) fits cx. With fewer than 3
                // slots, a single label at 12 remains.
                estimatedWidth = Math.max(paint.measureText(labeler.formatLabel(this.min)), paint.measureText(labeler.formatLabel(this.max))) + 8;
                cx = (int)(this.length / estimatedWidth);
                if (cx >= 24) {
                    for (i = 0; i < 24; ++i) {
                        this.labels.add((double) i);
                        this.ticks.add((double) i);
                    }
                } else if (cx >= 12) {
                    for (i = 0; i < 12; ++i) {
                        this.labels.add((double) (i * 2));
                        this.ticks.add((double) (i * 2));
                    }
                } else if (cx >= 8) {
                    for (i = 0; i < 8; ++i) {
                        this.labels.add((double) (i * 3));
                        this.ticks.add((double)(i * 3));
                    }
                } else if (cx >= 6) {
                    for (i = 0; i < 6; ++i) {
                        this.labels.add((double) (i * 4));
                        this.ticks.add((double)(i * 4));
                    }
                } else if (cx >= 4) {
                    for (i = 0; i < 4; ++i) {
                        this.labels.add((double) (i * 6));
                        this.ticks.add((double)(i * 6));
                    }
                } else if (cx >= 3) {
                    for (i = 0; i < 3; ++i) {
                        this.labels.add((double) (i * 8));
                        this.ticks.add((double)(i * 8));
                    }
                } else {
                    this.labels.add(12.0);
                    this.ticks.add(12.0);
                }
                this.ticks.add(this.max);
                break;
            case 4:
                labels.clear();
                this.ticks.clear();
                // Uses a fixed width of 40 per label instead of measuring text.
                estimatedWidth = 40;
                cx = (int)(this.length / estimatedWidth);
                // With setRange bounds -0.5 and m + 0.5, diff3 equals m, so labels run from 0 up
                // to the data max.
                int diff3 = (int)(this.max - this.min - 1);
                if (diff3 <= cx) {
                    for (i = 0; i <= diff3; ++i) {
                        this.labels.add((double)i);
                        this.ticks.add((double)i);
                    }
                } else if (diff3 / 2 <= cx) {
                    for (i = 0; i <= diff3; i += 2) {
                        this.labels.add((double)i);
                        this.ticks.add((double)i);
                    }
                } else if (diff3 / 3 <= cx) {
                    for (i = 0; i <= diff3; i += 3) {
                        this.labels.add((double)i);
                        this.ticks.add((double)i);
                    }
                } else if (diff3 / 4 <= cx) {
                    for (i = 0; i <= diff3; i += 4) {
                        this.labels.add((double)i);
                        this.ticks.add((double)i);
                    }
                } else if (diff3 / 5 <= cx) {
                    for (i = 0; i <= diff3; i += 5) {
                        this.labels.add((double)i);
                        this.ticks.add((double)i);
                    }
                } else {
                    // Reached only when even a stride of 5 gives more than cx labels, so the
                    // integer quotient is at least 5 here. For diff3 100 and cx 10, step is 10 and
                    // labels are 0, 10 ... 100. Math.max keeps a cx of 0 from dividing by zero.
                    step = diff3 / Math.max(cx, 1);
                    for (i = 0; i <= diff3; i += step) {
                        this.labels.add((double)i);
                        this.ticks.add((double)i);
                    }
                }
                this.ticks.add(this.max);
                break;
            case 5:
                labels.clear();
                estimatedWidth = Math.max(paint.measureText(labeler.formatLabel(this.min)), paint.measureText(labeler.formatLabel(this.max))) + 4;
                cx = (int)(this.length / estimatedWidth);

                // With precision 10 and range 0..10, a cx of 10 or more labels 1..10, and the
                // final check drops 10 as equal to max, leaving 1..9. A smaller cx steps by 2, 3
                // or 4 starting from 1. Ticks are left untouched in this mode.
                if (cx >= precision) {
                    for (i=1; i<= precision; ++i)
                        labels.add(this.min + i);
                } else if (cx >= (precision - 1) / 2) {
                    for (i=1; i<= precision; i += 2)
                        labels.add(this.min + i);
                } else if (cx >= (precision - 1) / 3) {
                    for (i=1; i<= precision; i += 3)
                        labels.add(this.min + i);
                } else {
                    for (i=1; i<= precision; i += 4)
                        labels.add(this.min + i);
                }

                if (labels.size() > 1 && (Double) labels.get(labels.size() - 1) == this.max)
                    labels.remove(labels.size() - 1);
                break;
            default:
                labels.clear();
                this.ticks.clear();
                estimatedWidth = Math.max(paint.measureText(labeler.formatLabel(this.min)), paint.measureText(labeler.formatLabel(this.max))) + 8;
                cx = (int) (this.length / estimatedWidth);
                // After setRange both bounds are whole multiples of 60, so the range is a whole
                // number of hours.
                int rangeInMinutes = (int) (this.max - this.min);
                int rangeInHours = rangeInMinutes / 60;
                if (rangeInHours > cx) {
                    // Rounds the span per label up to whole hours. For range 0..720 with cx 5,
                    // 720/5/60 = 2.4, so step is 180 and labels are 180, 360, 540 and 720. The
                    // fifth value, 900, passes max, so a tick is added at max and the loop stops.
                    step = Math.ceil((this.max - this.min) / cx / 60) * 60;
                    for (i = 1; i <= cx; ++i) {
                        double value = this.min + i * step;
                        if (value <= this.max) {
                            this.labels.add(value);
                            this.ticks.add(value);
                        } else {
                            this.ticks.add(this.max);
                            break;
                        }
                    }
                } else if (rangeInHours >= 3) {
                    for (i = 1; i <= rangeInHours; ++i) {
                        double value = this.min + i * 60;
                        this.labels.add(value);
                        this.ticks.add(value);
                    }
                } else if (rangeInMinutes != 0) {
                    // Covers a range of 1 or 2 hours. 120 minutes gives four 30-minute labels. 60
                    // minutes gives 60/30 = 2, too few, so it falls to 15-minute labels at 15, 30,
                    // 45 and 60 past min.
                    if (rangeInMinutes / 30 >= 3) {
                        for (i = 1; i <= rangeInMinutes / 30; ++i) {
                            double value = this.min + i * 30;
                            this.labels.add(value);
                            this.ticks.add(value);
                        }
                    } else {
                        for (i = 1; i <= rangeInMinutes / 15; ++i) {
                            double value = this.min + i * 15;
                            this.labels.add(value);
                            this.ticks.add(value);
                        }
                    }
                } else {
                    // empty range: widen it by an hour, keeping min non-negative
                    this.max += 60;
                    if (this.min >= 60)
                        this.min -= 60;

                    // For example, min = max = 420 becomes 360..480 with labels 420 and 480. At 0
                    // only max moves, to 60, giving labels 60 and 120.
                    for (i = 1; i <= 2; ++i) {
                        double value = this.min + i * 60;
                        this.labels.add(value);
                        this.ticks.add(value);
                    }
                }

                // last one can be at or out of bounds
                if (this.labels.size() > 1 && (Double) labels.get(labels.size() - 1) >= this.max) {
                    // In the empty-range examples this removes 480 and 120, leaving one label.
                    labels.remove(labels.size() - 1);
                }

                break;
        }
    }
}
