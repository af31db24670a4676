package util;

/**
 * The helper that the code's unboxed enums go through: an enum of n constants is the ints 1..n,
 * and a constant's ordinal is its int less one. It also starts the builders of labels.
 */
public final class StringBuilders {

    private StringBuilders() {
    }

    /** The constants of an enum of the given size: 1..count. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** The ordinal of a constant: its value less one. */
    public static int ordinal(int value) {
        return value - 1;
    }

    /** A builder holding the two strings, one after the other. */
    public static StringBuilder start(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
