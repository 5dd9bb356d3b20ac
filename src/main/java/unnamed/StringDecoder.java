/*
 * Holds one static method; its key argument has no effect on what it returns.
 */
package unnamed;

/**
 * The code hides its strings behind this call. Nothing is decoded here: the first argument comes back
 * as it is.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String data, String key) {
        return data;
    }
}
