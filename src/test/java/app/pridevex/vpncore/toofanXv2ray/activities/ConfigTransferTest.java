/*
 * Robolectric tests of OpenVPNClient's config paths: importing a file sealed with
 * AppUtils2.encryptSetting from the drawer, downloading from the stored address, and the remote
 * checks that ConfigFetcher and ConfigFetcher2 make against an HttpServer on this machine. setUp
 * prepares the device with TestSetup and stores the version and config values. await() then drives
 * the main looper while background fetches finish and post back. The last test shares the served
 * and held arrays with the server's handler, to choose the answer and to hold requests open.
 */
package app.pridevex.vpncore.toofanXv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;
import app.pridevex.vpncore.toofanXv2ray.TestSetup;
import unnamed.AppUtils2;
import unnamed.CipherUtils;
import unnamed.ConfigFetcher;
import unnamed.ConfigFetcher2;
import unnamed.Encoder;
import unnamed.StringConstants;
import unnamed.ViewIds;
import unnamed.VpnSettings;

/**
 * Config import, download and the remote checks. Every JSON name that the code reads is a hidden string (empty
 * here), so the JSON holds its values under "" and one list stands for all. The fetchers reach a server on this
 * machine (ShadowRequestBuilder leaves out the hidden header names); where the answer's step is what a test checks,
 * it is given the page directly.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTransferTest {
    /**
     * The one-entry list the import is expected to produce. TWICE is that entry twice: what the
     * network list holds when two JSON names each contribute the same entry.
     */
    private static final String LIST = "[{\"\":\"imported\"}]";
    private static final String TWICE = "[{\"\":\"imported\"},{\"\":\"imported\"}]";
    /**
     * Nothing needs to listen on this port: the download test only waits for the fetch to end,
     * whether with a result or an error.
     */
    private static final String ADDRESS = "http://127.0.0.1:8080/config";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A notice whose object under the app's package name holds true. The remote check answers it
     * with the info dialog.
     */
    private final String notice = "{\"\":\"notice\",\"" + app.getPackageName() + "\":{\"\":true}}";

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every activity built later finds the digest provider, the
        // hardware name and the bound service.
        TestSetup.mainScreen();
        // the stored config is older than the new one: its version text is a prefix of the new one
        PrideVexApplication.getPrefs().edit().putString(StringConstants.valueConstant81x, "0")
                .putString(StringConstants.CONFIG_NAME, "[").putString(StringConstants.valueConstant88, "[").apply();
    }

    /** Runs the main looper until the condition holds (the fetchers answer on other threads, then post to it). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s. It then returns even if the condition is still
        // false, and the caller's own assertion reports the timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling runs whatever the fetch threads posted to the main looper in the meantime.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // The info dialog types its message from another thread with a shared index, which under a busy main thread
    // ends before the text shows: the tests see that a new dialog is up.
    private static boolean shows(AlertDialog dialog) {
        // A dialog without the dialogMessage view counts as not shown, so some other dialog cannot
        // pass for the info dialog.
        return dialog != null && dialog.isShowing() && dialog.findViewById(ViewIds.dialogMessage) != null;
    }

    @Test
    public void importsAFileThatTheAppEncryptedFromTheDrawer() throws Exception {
        // setup() takes the activity through create, start and resume, so the drawer and its menu
        // exist.
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        Uri file = Uri.parse("content://files/config.pvx");
        Uri bad = Uri.parse("content://files/other.txt");
        // The file holds a JSON object whose single name maps to LIST, sealed with the app's own
        // encryptSetting. The import must unseal it before it can parse it.
        String sealed = AppUtils2.encryptSetting("{\"\":" + LIST + "}");
        shadowOf(app.getContentResolver()).registerInputStream(file,
                new ByteArrayInputStream(sealed.getBytes(StandardCharsets.UTF_8)));
        shadowOf(app.getContentResolver()).registerInputStream(bad,
                new ByteArrayInputStream("not sealed".getBytes(StandardCharsets.UTF_8)));
        // Kept so the assertion proves that a new dialog appeared, not that an old one stayed up.
        AlertDialog before = activity.dialog;

        activity.navigationView.getMenu().performIdentifierAction(ViewIds.importConfig, 0);
        // The picker intent must carry GET_CONTENT, and it is reused for both results below.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Returns the chosen file as if the picker had answered, which runs the activity's result
        // handling.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));

        assertTrue(activity.dialog != before && shows(activity.dialog));
        assertEquals(LIST, activity.serverArrayDragaPosition().toString());
        assertEquals(TWICE, activity.networkArrayDragaPosition().toString()); // two JSON names, both read ""
        // The imported list is also stored under PREF_HOSTNAME_V2RAY, so it outlives the activity.
        assertEquals(LIST, activity.getPref().getString(StringConstants.PREF_HOSTNAME_V2RAY, ""));

        // a file that the app did not seal: the parse error's message, and the lists stay
        shadowOf(Looper.getMainLooper()).idle();
        int toasts = ShadowToast.shownToastCount();
        activity.navigationView.getMenu().performIdentifierAction(ViewIds.importConfig, 0);
        // The same picker intent, now carrying the unsealed file. The new picker started by the
        // menu tap is left unused.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(bad));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one new toast: the parse error's message.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The first import's list is still in place, so a failed parse leaves the lists as they
        // were.
        assertEquals(LIST, activity.serverArrayDragaPosition().toString());
    }

    @Test
    public void downloadEndsOnTheMainThreadAndItsAnswerUpdatesTheLists() throws Exception {
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        // Stores ADDRESS as the download source under valueConstant79 before the menu item reads
        // it.
        activity.getEditor().putString(StringConstants.valueConstant79, ADDRESS).apply();
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(ViewIds.downloadConfig));
        // Set at once on the main thread, before any answer arrives.
        assertTrue(activity.fetchInProgress);
        await(() -> !activity.fetchInProgress); // RemoteFetcher's answer (DeliverError/DeliverResult) on the main thread
        assertFalse(activity.fetchInProgress);

        // the answer step: the lists that the main screen reads are the served ones
        activity.downloadConfig();
        // Under Robolectric the test thread is the main looper's thread, so the lists update just
        // as they would after a real answer.
        OpenVPNClient.getRemoteFetcher(activity).listener.onSuccess(AppUtils2.encryptSetting("{\"\":" + LIST + "}"));
        assertEquals(LIST, activity.serverArrayDragaPosition().toString());
        assertEquals(TWICE, activity.networkArrayDragaPosition().toString());
    }

    @Test
    public void remoteChecksTakeTheirAddressesFromTheNativeLibraryAndReadTheAnswer() throws Exception {
        // One-element arrays let the handler lambda see values that the test changes later. served
        // is the page, and null makes an empty 500 answer. Once held is set, each request counts
        // it down and then waits for release.
        String[] served = {null};
        CountDownLatch[] held = {null};
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is read back below to build the
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets two held requests wait at the same time without blocking each other.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            if (held[0] != null) {
                held[0].countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
            }
            byte[] body = served[0] == null ? new byte[0] : served[0].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body; a positive length sends exactly
            // that many bytes.
            exchange.sendResponseHeaders(served[0] == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
        // The address is set for both checks: encoded with CipherUtils for one, and with Encoder
        // and its decoded key for the other.
        System.setProperty("vpn.server.url", CipherUtils.transform(address));
        System.setProperty("vpn.k1.url", Encoder.encode(address, AppUtils2.hexDecode(Encoder.KEY)));
        try {
            OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
            VpnSettings settings = activity.getConfig();
            // Both starts run in the background. The await waits until each has written its
            // encoded address into settings.
            ConfigFetcher.start(app, settings);
            ConfigFetcher2.sendUrl(settings);
            await(() -> !settings.getServerUrl().isEmpty() && !settings.getK1().isEmpty());
            // Decoding the stored value gives back the plain address, so each fetcher stored
            // exactly what it was handed.
            assertEquals(address, CipherUtils.decrypt(settings.getServerUrl())); // what ConfigFetcher asks
            assertEquals(address, Encoder.decode(settings.getK1()));            // what ConfigFetcher2 asks

            // the check against this machine: a notice is served and its dialog shows; an error answer ends the check
            served[0] = notice;
            AlertDialog before = activity.dialog;
            // Set by hand; the check clears it when it ends, whether with a dialog or with an
            // error.
            activity.checkingConfig = true;
            activity.fetchRemoteConfig();
            await(() -> activity.dialog != before);
            assertTrue(shows(activity.dialog) && !activity.checkingConfig);
            // With served null, the server answers 500 with no body.
            served[0] = null;
            activity.checkingConfig = true;
            activity.fetchRemoteConfig();
            await(() -> !activity.checkingConfig);
            assertFalse(activity.checkingConfig);

            // each fetcher gives its answer on the main thread; a fetch cancelled while its request is out gives none
            List<String> told = new CopyOnWriteArrayList<>();
            // Each listener records whether it ran on the main looper, so "config true" and
            // "result true" prove the answers arrived on the main thread.
            ConfigFetcher first = new ConfigFetcher(app, "", false, settings);
            first.setListener(new ConfigFetcher.ConfigListener() {
                @Override
                public void onConfig(boolean ip, String dns, String cdn, String port, String path, boolean tunnel, String to) {
                    told.add("config " + (Looper.myLooper() == Looper.getMainLooper()));
                }

                @Override
                public void onError(String message) {
                    told.add(message);
                }
            });
            ConfigFetcher2 second = new ConfigFetcher2(app, "", false, settings);
            second.setListener(new ConfigFetcher2.ConfigListener() {
                @Override
                public void onResult(boolean show, String url) {
                    told.add("result " + (Looper.myLooper() == Looper.getMainLooper()));
                }

                @Override
                public void onError(String message) {
                    told.add(message);
                }
            });
            served[0] = notice;
            first.startFetchIfConnected();
            second.startFetch();
            // Two answers are expected, one from each fetcher, in either order.
            await(() -> told.size() == 2);
            assertTrue(told.toString(), told.contains("config true") && told.contains("result true"));
            told.clear();
            // From here on, each request counts down and blocks until release, so both requests
            // are surely in flight when they are cancelled.
            held[0] = new CountDownLatch(2);
            first.startFetchIfConnected();
            second.startFetch();
            // Waits up to 10 s for both requests to reach the server.
            assertTrue(held[0].await(10, TimeUnit.SECONDS));
            first.cancelFetch();
            second.cancelFetch();
            // Lets the server answer after the cancels; any answer delivered now would land in
            // told.
            release.countDown();
            // told stays empty, so this runs its full 5 s or so; that wait gives a late answer
            // time to show up.
            await(() -> !told.isEmpty());
            // An empty list means neither cancelled fetch called its listener.
            assertEquals("[]", told.toString());
        } finally {
            // Released again in case the try left early, so no handler thread waits forever; a
            // second countDown does no harm. The properties are cleared so that later tests do not
            // see them.
            release.countDown();
            System.clearProperty("vpn.server.url");
            System.clearProperty("vpn.k1.url");
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
