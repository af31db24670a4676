/*
 * Holds a ChartType value and the label that toString shows in lists.
 */
package app.sleep;

public final class ChoiceItem {

    public ChartType value;
    public String label;

    @Override
    public final String toString() {
        return label;
    }

} // end class ChoiceItem
