package unnamed;

/** One key and its value, as MapBuilder.of takes them. */
public final class KeyValuePair {
    public final String key;
    public final Object value;

    public KeyValuePair(final String key, final Object value) {
        this.key = key;
        this.value = value;
    }
}
