/*
 * Holds two named coroutine sentinel symbols and a saturating millisecond-to-nanosecond
 * conversion.
 */
package unnamed;

import kotlinx.coroutines.internal.Symbol;

public abstract class TaskSentinels {

    /**
     * Each symbol is created once and is meant for identity comparison against stored values.
     */
    public static final Symbol CLOSED_EMPTY;

    public static final Symbol REMOVED_TASK;

    static {
        REMOVED_TASK = new Symbol("REMOVED_TASK");
        CLOSED_EMPTY = new Symbol("CLOSED_EMPTY");
    }

    // Converts milliseconds to nanoseconds, saturating at Long.MAX_VALUE.
    public static final long millisToNanos(long l)
    {
        // Zero or negative durations become 0.
        if (l <= 0L)
            return 0L;
        // The threshold is Long.MAX_VALUE / 1,000,000 truncated, the largest input whose product
        // still fits; e.g. 2,000 ms gives 2,000,000,000 ns.
        if (l >= 9223372036854L)
            return Long.MAX_VALUE;
        else
            return l * 1000000L;
    }

    public static final Symbol getClosedEmpty()
    {
        return CLOSED_EMPTY;
    }

    public static final Symbol getRemovedTask()
    {
        return REMOVED_TASK;
    }
}
