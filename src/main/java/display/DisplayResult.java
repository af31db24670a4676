package display;

/**
 * What a statistic shows in its row: the text and its status, 1 NORMAL, 2 GOOD, 3 MARGINAL, 4 BAD
 * or 5 INVALID (no value yet).
 */
public final class DisplayResult {
    public String text;
    public int status;
}
