/*
 * encode seals text under the given key through CipherUtils.transform. decode opens text with the
 * key that AppUtils2.hexDecode makes from KEY, and gives "" on any failure.
 */
package unnamed;

/** Keyed encoding of the app's stored addresses (see CipherUtils); hexDecode reads its keys with the alphabet. */
public final class Encoder {
    public static final String alphabet = "0123456789abcdef";
    public static final String KEY = StringDecoder.decode("", "");

    private Encoder() {
    }

    public static String encode(String text, String keyText) {
        return CipherUtils.transform(text, keyText);
    }

    public static String decode(String text) {
        try {
            return CipherUtils.decrypt(AppUtils2.hexDecode(KEY), text);
        } catch (Exception e) {
            return "";
        }
    }
}
