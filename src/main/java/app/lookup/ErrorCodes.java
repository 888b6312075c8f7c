package app.lookup;

/**
 * Helpers for enum constants kept as ints: a constant is stored as its ordinal plus one, so 0
 * stands for null. For example CameraError code 1 is the first constant (no error).
 */
public final class ErrorCodes {
    /** Returns the stored values 1..count of an enum with count constants. */
    public static int[] ordinals(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** Returns the ordinal of a stored value; 0 (null) throws NullPointerException. */
    public static int ordinal(int value) {
        if (value == 0) {
            throw null;
        }
        return value - 1;
    }

    /** Whether two stored values are the same constant. */
    public static boolean isSame(int value, int other) {
        return value == other;
    }
}
