package period;

/**
 * The period the statistics screen shows: its type (1 relative, 2 month, 3 year, 4 custom), the
 * position in the relative-period list and the position in the month or year list (-1 for none).
 */
public final class PeriodSelection {
    public int type;
    public int relativeIndex;
    public int predefinedIndex;

    public PeriodSelection(int type) {
        this.type = type;
    }
}
