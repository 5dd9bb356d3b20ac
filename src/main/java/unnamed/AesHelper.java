/*
 * Forwards to CipherUtils.decrypt with the arguments swapped, key text first, and passes on any
 * exception.
 */
package unnamed;

/** AES decryption of the app's own data with a key text (see CipherUtils). */
public final class AesHelper {
    private AesHelper() {
    }

    public static String decrypt(String data, String keyText) throws Exception {
        return CipherUtils.decrypt(keyText, data);
    }
}
