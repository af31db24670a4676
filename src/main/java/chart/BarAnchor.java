package chart;

/**
 * A bar anchor determines the axis from which a bar chart's bars will be drawn.
 */
public enum BarAnchor {
    /**
     * SHORT anchors bars on X in portrait, and LONG anchors them on X in landscape; otherwise they
     * resolve to Y.
     */
    X, Y, SHORT, LONG
}
