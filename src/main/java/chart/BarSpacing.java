/*
 * Immutable per-bar extents, in position-axis units, on either side of a bar's value.
 */
package chart;

public final class BarSpacing {
    public final double left, right;

    public BarSpacing(double l, double r) {
        left = l;
        right = r;
    }
}
