package unnamed;

public abstract class TaskSentinels {

    public static final Yl CLOSED_EMPTY;

    public static final Yl REMOVED_TASK;

    static {
        REMOVED_TASK = new Yl("REMOVED_TASK");
        CLOSED_EMPTY = new Yl("CLOSED_EMPTY");
    }

    // Converts milliseconds to nanoseconds, saturating at Long.MAX_VALUE.
    public static final long millisToNanos(long l)
    {
        if (l <= 0L)
            return 0L;
        if (l >= 9223372036854L)
            return 0x7fffffffffffffffL;
        else
            return l * 1000000L;
    }

    public static final Yl getClosedEmpty()
    {
        return CLOSED_EMPTY;
    }

    public static final Yl getRemovedTask()
    {
        return REMOVED_TASK;
    }
}
