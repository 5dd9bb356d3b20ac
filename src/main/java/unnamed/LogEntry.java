/*
 * Entries are immutable, and the two-argument constructor stamps them with the current time in
 * milliseconds. They go into a Parcel as level ordinal, time and text, and CREATOR must read them
 * back in that same order.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/** One line of the app's log: its level, time and text. */
public class LogEntry implements Parcelable {
    public enum Level {
        /**
         * priority equals the ordinal here, and parcels store the ordinal, so reordering these
         * constants changes how parceled entries read back.
         */
        ERROR(0), WARNING(1), INFO(2), DEBUG(3);

        public final int priority;

        Level(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    public final Level level;
    public final long time;
    public final String text;

    public LogEntry(Level level, String text) {
        this(level, System.currentTimeMillis(), text);
    }

    public LogEntry(Level level, long time, String text) {
        this.level = level;
        this.time = time;
        this.text = text;
    }

    public Level getLevel() {
        return level;
    }

    public long getTime() {
        return time;
    }

    /**
     * The context is not used; the stored text is returned unchanged.
     */
    public String getText(Context context) {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level.ordinal());
        dest.writeLong(time);
        dest.writeString(text);
    }

    public static final Creator<LogEntry> CREATOR = new Creator<LogEntry>() {
        @Override
        public LogEntry createFromParcel(Parcel in) {
            return new LogEntry(Level.values()[in.readInt()], in.readLong(), in.readString());
        }

        @Override
        public LogEntry[] newArray(int size) {
            return new LogEntry[size];
        }
    };
}
