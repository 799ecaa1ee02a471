package unnamed;

public final class TextTemplate {
    private TextTemplate() {}

    /** Joins the parts as String.valueOf writes them, so null becomes "null". */
    public static String concat(final Object... parts) {
        final StringBuilder builder = new StringBuilder();
        for (final Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
