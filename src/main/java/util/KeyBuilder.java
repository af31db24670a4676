package util;

/** Bundle keys: the builder with the two strings appended, as a string; the screenshot share modes. */
public final class KeyBuilder {

    private KeyBuilder() {
    }

    public static String build(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /**
     * The graph screenshots' share mode of its name (save_actions): 1 SAVE, 2 SHARE, 3
     * SAVE_AND_SHARE; any other name throws.
     */
    public static int fromName(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        switch (name) {
            case "SAVE":
                return 1;
            case "SHARE":
                return 2;
            case "SAVE_AND_SHARE":
                return 3;
            default:
                throw new IllegalArgumentException("No share mode " + name);
        }
    }
}
