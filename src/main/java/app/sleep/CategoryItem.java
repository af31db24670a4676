/*
 * Pairs a chart type with a label. toString returns the label, so an ArrayAdapter row shows that
 * label.
 */
package app.sleep;

public final class CategoryItem {
    public final ChartType category;
    public final String label;

    public CategoryItem(ChartType category, String label) {
        this.category = category;
        this.label = label;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
