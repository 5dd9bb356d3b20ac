/*
 * trim() drops leading and trailing characters up to the space character, control characters
 * included. Inner spaces stay, and a null source throws.
 */
package unnamed;

/** The address that a fetcher asks: the stored source without the spaces and line ends that pasted text carries. */
public final class UrlResolver {
    private UrlResolver() {
    }

    public static String resolve(String source) {
        return source.trim();
    }
}
