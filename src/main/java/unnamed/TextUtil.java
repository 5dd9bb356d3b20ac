/*
 * Holds one static helper that passes null through and otherwise hands the text to
 * AppUtils2.repeatPlaceholder.
 */
package unnamed;

/** Text helpers for log lines. */
public final class TextUtil {

    /** A stand-in for a stored value in a log line: its characters masked, or null. */
    public static String describe(String text) {
        return text == null ? null : AppUtils2.repeatPlaceholder(text);
    }

    private TextUtil() {
    }
}
