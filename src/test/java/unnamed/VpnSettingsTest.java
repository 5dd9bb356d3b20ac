/*
 * Writes each kind of VpnSettings value through the singleton and reads it back: the secret, a
 * color, the app-filter flag, the selected network, and an account that is stored encrypted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VpnSettingsTest {
    @Test
    public void settingsReadBackAsWritten() {
        VpnSettings settings = VpnSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.setSecret("s3");
        settings.setSavedColor(0xFF336699);
        settings.setAppFilterEnabled(true);
        settings.setSelectedNetwork("net-b");
        // kept encrypted with the app key, read back decrypted
        settings.setAccount(CipherUtils.transform("alice", AppUtils2.toKey(CipherUtils.keyHex)));

        assertEquals("s3", settings.getSecret());
        // The color saved by setSavedColor is the value that getDefaultInt returns.
        assertEquals(0xFF336699, settings.getDefaultInt());
        assertTrue(settings.isAppFilterEnabled());
        assertEquals("net-b", settings.getSelectedNetwork());
        // getDecodedAccount reverses transform under the same app key and gives the plain name
        // back.
        assertEquals("alice", settings.getDecodedAccount());
    }
}
