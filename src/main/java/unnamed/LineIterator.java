package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The lines of a text, split at \r\n, \n or \r. A text ending in a line break ends with an empty
 * line, and an empty text is one empty line.
 */
public final class LineIterator implements Iterator<String> {
    private final String text;
    private int position;

    public LineIterator(final String text) {
        this.text = text;
    }

    @Override public boolean hasNext() {
        return position <= text.length();
    }

    @Override public String next() {
        if (!hasNext()) throw new NoSuchElementException();
        int end = position;
        while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r') end++;
        final String line = text.substring(position, end);
        if (end == text.length()) {
            position = end + 1;
        } else {
            position = end + (text.startsWith("\r\n", end) ? 2 : 1);
        }
        return line;
    }
}
