package util;

/** Bundle keys: the builder with the two strings appended, as a string. */
public final class KeyBuilder {

    private KeyBuilder() {
    }

    public static String build(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
