/*
 * Orders dialog priorities, each carrying a numeric level from 0 to 50 in steps of ten.
 */
package app.dialog;

public enum Priority {
    PRIORITY_UNKNOWN(0),
    PRIORITY_LOW (10),
    PRIORITY_MID (20),
    PRIORITY_HIGH (30),
    PRIORITY_VIEW (40),
    PRIORITY_ASSERT (50);

    public final int value;
    private Priority(int v)
    {
        value = v;
    }
}
