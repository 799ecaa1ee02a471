package unnamed;

/** White space here is what Character.isWhitespace or Character.isSpaceChar accepts. */
public final class Strings {
    private Strings() {}

    private static boolean isSpace(final char character) {
        return Character.isWhitespace(character) || Character.isSpaceChar(character);
    }

    /** True for an empty text or one of white space only. */
    public static boolean isBlank(final CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!isSpace(text.charAt(i))) return false;
        }
        return true;
    }

    /** The text without its leading and trailing white space. */
    public static CharSequence trim(final CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && isSpace(text.charAt(start))) start++;
        while (end > start && isSpace(text.charAt(end - 1))) end--;
        return text.subSequence(start, end);
    }

    public static boolean startsWith(final String text, final String prefix, final boolean ignoreCase) {
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
}
