package unnamed;

public final class Preconditions {
    private Preconditions() {}

    /** Always throws IllegalArgumentException with the message prefix + value + suffix. */
    public static void failNegative(final int value, final String suffix, final String prefix) {
        throw new IllegalArgumentException(prefix + value + suffix);
    }
}
