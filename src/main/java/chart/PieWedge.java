package chart;

/** One wedge of a pie chart: its share of the whole (0 to 1) and its legend label. */
public final class PieWedge {
    public float fraction;
    public String label;
}
