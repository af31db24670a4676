package chart;

/*
 * Whether to use the view size or the canvas size to perform layout.
 */
public enum DrawBoundsMode {
    /**
     * VIEW measures the view's width and height and CANVAS the canvas's; ChartView defaults to
     * VIEW.
     */
    VIEW, CANVAS
}
