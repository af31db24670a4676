package chart;

/**
 * Whether to draw in portrait, landscape, or following the device configuration's orientation.
 */
public enum Orientation {
    /**
     * MATCH_VIEW reads the resource configuration on every isLandscape call.
     */
    PORTRAIT, LANDSCAPE, MATCH_VIEW
}
