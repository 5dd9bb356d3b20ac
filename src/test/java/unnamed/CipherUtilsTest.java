/*
 * Checks that CipherUtils.encrypt and transform give the same sealed text for one key and
 * plaintext, and that CipherUtils.decrypt and AesHelper.decrypt both recover it. It also checks
 * that a different key throws, and that a Scrambler using ScrambleStep undoes itself when applied
 * twice with the same number.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherUtilsTest {
    @Test
    public void whatOneSideEncryptsTheOtherDecryptsWithTheSameKeyOnly() throws Exception {
        String sealed = CipherUtils.encrypt("device-key", "{\"server\":\"127.0.0.1\"}");
        assertNotEquals("{\"server\":\"127.0.0.1\"}", sealed);
        // transform takes the plaintext first and the key second, the reverse order of encrypt,
        // and matches its output, so sealing is repeatable for a given key.
        assertEquals(sealed, CipherUtils.transform("{\"server\":\"127.0.0.1\"}", "device-key"));
        assertEquals("{\"server\":\"127.0.0.1\"}", CipherUtils.decrypt("device-key", sealed));
        assertEquals("{\"server\":\"127.0.0.1\"}", AesHelper.decrypt(sealed, "device-key"));
        assertThrows(Exception.class, () -> CipherUtils.decrypt("other-key", sealed));
    }

    @Test
    public void scramblerTurnedTwiceGivesTheTextBack() {
        Scrambler scrambler = new Scrambler();
        scrambler.setAlgorithm(new ScrambleStep());
        String turned = scrambler.transform("config text", 7);
        assertNotEquals("config text", turned);
        assertEquals("config text", scrambler.transform(turned, 7));
    }
}
