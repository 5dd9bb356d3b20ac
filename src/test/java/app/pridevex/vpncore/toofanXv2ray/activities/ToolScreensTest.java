/*
 * Drives several tool screens and the tethering proxy under Robolectric against local servers.
 * These cover a DNS lookup screen answered by a loopback UDP responder, the proxy service relaying
 * GET, POST and CONNECT to a local HttpServer, the in-app browser's loading and back navigation,
 * the app picker's storage of ticked packages, and the advanced settings fields. setUp clears the
 * VpnSettings singleton so that getInstance binds to each test's fresh application. waitFor pumps
 * the main looper while background threads post their results back.
 */
package app.pridevex.vpncore.toofanXv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsqueryresult.StandardDnsQueryResult;
import org.minidns.hla.ResolverApi;
import org.minidns.record.A;
import org.minidns.record.Record;
import org.minidns.source.NetworkDataSource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;
import app.pridevex.vpncore.toofanXv2ray.service.ProxyService;
import app.pridevex.vpncore.toofanXv2ray.utils.dnsUtil.dnsActivity;
import com.belvetec.ang.util.PrideVexAppManager;
import unnamed.AppEntry;
import unnamed.StringIds;
import unnamed.ViewIds;
import unnamed.VpnSettings;

@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {
    /**
     * The Robolectric application of the current test; strings, the package manager and stopped
     * services are all checked against it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        VpnSettings.instance = null; // its stores are this test's application's
    }

    /** Idles the main looper until the condition holds (work done on other threads posts back to it). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 rounds of 10 ms, about five seconds, idling the looper each round; if
        // the condition still fails, the assertion below fails the test instead of letting it
        // hang.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * True only if a TCP connect to the loopback port succeeds; try-with-resources closes the
     * probe socket at once. Used to see the proxy come up and go down.
     */
    private static boolean listening(int port) {
        try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void dnsLookupShowsTheAnswerFromTheServerItAsks() throws Exception {
        // Port 0 lets the system pick a free UDP port; closing the socket at the end of the try
        // makes receive throw, which ends the responder loop through the caught IOException.
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread responder = new Thread(() -> {
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(new byte[512], 512);
                        server.receive(packet);
                        DnsMessage query = new DnsMessage(Arrays.copyOf(packet.getData(), packet.getLength()));
                        boolean known = query.getQuestion().name.toString().startsWith("host.");
                        // Building from the query keeps its id and question, which the resolver
                        // matches; the QR flag marks the message as a response.
                        byte[] answer = query.asBuilder().setQrFlag(true).setRecursionAvailable(true)
                                .setResponseCode(known ? DnsMessage.RESPONSE_CODE.NO_ERROR : DnsMessage.RESPONSE_CODE.NX_DOMAIN)
                                .addAnswers(known ? Collections.singleton(new Record<>(query.getQuestion().name, Record.TYPE.A,
                                        Record.CLASS.IN, 60, new A("10.1.2.3"), false)) : Collections.emptySet()).build().toArray();
                        server.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                    }
                } catch (IOException closed) {
                }
            });
            // A daemon thread cannot keep the test JVM alive if the loop is still blocked.
            responder.setDaemon(true);
            responder.start();
            // minidns asks the servers it finds on port 53; the test's data source sends those queries here
            ResolverApi.INSTANCE.getClient().setDataSource(new NetworkDataSource() {
                @Override
                public StandardDnsQueryResult query(DnsMessage message, InetAddress address, int port) throws IOException {
                    // Whatever address and port minidns chose, the query goes to the local
                    // responder.
                    return super.query(message, InetAddress.getLoopbackAddress(), server.getLocalPort());
                }
            });

            dnsActivity screen = Robolectric.buildActivity(dnsActivity.class).setup().get();
            View resolve = screen.findViewById(ViewIds.resolveButton);
            resolve.performClick(); // no domain yet: only the message
            shadowOf(Looper.getMainLooper()).idle();
            // The toast text expected is the app-name string followed by one space, and the result
            // view stays empty.
            assertEquals(app.getString(StringIds.appName) + " ", ShadowToast.getTextOfLatestToast());
            assertEquals("", screen.resultView.getText().toString());

            ((EditText) screen.findViewById(ViewIds.dnsInput)).setText("host.test");
            ((Spinner) screen.findViewById(ViewIds.recordTypeSpinner)).setSelection(1); // "A"
            resolve.performClick();
            // The lookup runs off the main thread and posts its result back, so the looper is
            // pumped until text appears.
            waitFor(() -> screen.resultView.getText().length() > 0);
            // The shown result is the address followed by two newlines.
            assertEquals("10.1.2.3\n\n", screen.resultView.getText().toString());

            ((EditText) screen.findViewById(ViewIds.dnsInput)).setText("missing.test"); // the server's refusal is shown
            resolve.performClick();
            // Only the ending is checked, so whatever text precedes the response code is free.
            waitFor(() -> screen.resultView.getText().toString().endsWith("NX_DOMAIN"));
        }
    }

    @Test
    public void tetheringProxyRelaysHttpAndConnectUntilStopped() throws Exception {
        // Port 0 picks a free port; a backlog of 0 means the system default.
        HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/", exchange -> { // a POST is answered with its header's values and its body
            // GET returns "hello"; POST returns the X-Test value list as List.toString plus the
            // body, so header "one" and body "body" give "[one]body".
            byte[] body = (exchange.getRequestMethod().equals("POST") ? exchange.getRequestHeaders().get("X-Test")
                    + new String(exchange.getRequestBody().readAllBytes()) : "hello").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        web.start();
        int port;
        // A free port is found by binding and closing a socket; the proxy binds it afterwards.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        try {
            wifiTethering screen = Robolectric.buildActivity(wifiTethering.class).setup().get();
            // Start's port check is a hidden pattern, and the service's notification a hidden system service: the
            // test starts the proxy server as the start command does.
            ServiceController<ProxyService> service = Robolectric.buildService(ProxyService.class).create();
            // The port must be set before startServer, which listens on it.
            service.get().port = port;
            service.get().startServer();
            // The server runs on its own thread, so the port is polled until it accepts
            // connections.
            waitFor(() -> listening(port));

            String page = "http://127.0.0.1:" + web.getAddress().getPort() + "/page";
            // Through an HTTP proxy the Java client sends an absolute URL in the request line,
            // which the proxy must fetch and relay.
            HttpURLConnection http = (HttpURLConnection) new URL(page)
                    .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            assertEquals("hello", new String(http.getInputStream().readAllBytes()));
            http.disconnect();
            try (Socket plain = new Socket("127.0.0.1", port)) { // a request without header lines
                plain.getOutputStream().write(("GET " + page + " HTTP/1.0\r\n\r\n").getBytes());
                // Only the ending is checked because the relayed status line and headers come
                // first.
                assertTrue(new String(plain.getInputStream().readAllBytes()).endsWith("hello"));
            }
            try (Socket post = new Socket("127.0.0.1", port)) { // each header once, then the body
                // Content-Length 4 matches "body"; the expected ending shows the proxy forwarded
                // X-Test exactly once and the body once after the blank line.
                post.getOutputStream().write(("POST " + page + " HTTP/1.0\r\nX-Test: one\r\nContent-Length: 4\r\n\r\nbody").getBytes());
                String got = new String(post.getInputStream().readAllBytes());
                assertTrue(got, got.endsWith("\r\n\r\n[one]body"));
            }
            try (Socket tunnel = new Socket("127.0.0.1", port)) {
                // The tunnelled GET is sent in the same write as the CONNECT, so the proxy must
                // pass bytes after the CONNECT header into the tunnel. The reply starts with the
                // proxy's own 200 line, and readAllBytes returns once the HTTP/1.0 server closes.
                tunnel.getOutputStream().write(("CONNECT 127.0.0.1:" + web.getAddress().getPort()
                        + " HTTP/1.1\r\n\r\nGET /page HTTP/1.0\r\n\r\n").getBytes());
                String got = new String(tunnel.getInputStream().readAllBytes());
                assertTrue(got, got.startsWith("HTTP/1.1 200 ") && got.endsWith("hello"));
            }

            // In Robolectric the click only records a stop request, so the test checks that record
            // and then destroys the service itself before waiting for the port to refuse.
            screen.findViewById(ViewIds.stopButton).performClick();
            assertEquals(ProxyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            service.destroy();
            waitFor(() -> !listening(port));

            // The web server already holds this port, so startServer cannot listen; join waits up
            // to two seconds for the server thread to end, after which running must be false.
            ProxyService busy = Robolectric.buildService(ProxyService.class).create().get(); // the web server's port
            busy.port = web.getAddress().getPort();
            busy.startServer();
            busy.server.join(2000);
            assertFalse(ProxyService.running);
        } finally {
            web.stop(0);
        }
    }

    /** The browser asks for its keyboard service by a hidden name: here that name is the input method's. */
    public static class Browser extends webActivity {
        @Override
        public Object getSystemService(String name) {
            // Only an empty name is rewritten; every other name goes to the real lookup.
            return super.getSystemService(name.isEmpty() ? INPUT_METHOD_SERVICE : name);
        }
    }

    @Test
    public void browserLoadsTheUrlAndGoesBack() {
        // Creates the settings singleton on this test's application before the browser starts,
        // since setUp cleared it.
        VpnSettings.getInstance(app);
        // Nothing listens on port 1; Robolectric's WebView records loaded URLs without fetching
        // them.
        String first = "http://127.0.0.1:1/first";
        ActivityController<Browser> browser = Robolectric.buildActivity(Browser.class,
                new Intent(app, Browser.class).putExtra("", first)).setup();
        webActivity screen = browser.get();
        assertEquals(first, shadowOf(screen.webView).getLastLoadedUrl());
        // The screen sets mixed content to never allowed.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, screen.webView.getSettings().getMixedContentMode());
        shadowOf(screen.webView).pushEntryToHistory(first); // the stand-in WebView keeps no history of its own

        screen.urlField.setText("http://127.0.0.1:1/second");
        // This button loads the typed URL, as the next assertion shows.
        screen.clearSecondaryButton.performClick();
        assertEquals("http://127.0.0.1:1/second", shadowOf(screen.webView).getLastLoadedUrl());
        shadowOf(screen.webView).pushEntryToHistory("http://127.0.0.1:1/second");
        // With two history entries, back goes to the previous page instead of finishing the
        // screen.
        screen.onBackPressed();
        assertEquals(first, screen.webView.getUrl());
        assertFalse(screen.isFinishing());
        browser.destroy(); // the back-press timer ends with the screen
        // Destroying the screen must shut down its scheduler.
        assertTrue(screen.scheduler.isShutdown());
    }

    @Test
    public void appManagerStoresTheTickedApps() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.nonLocalizedLabel = "Other";
        // A second installed package with the label "Other" gives the list a known entry besides
        // the test app itself.
        shadowOf(app.getPackageManager()).installPackage(other);

        PrideVexAppManager screen = Robolectric.buildActivity(PrideVexAppManager.class).setup().get();
        // The app list is filled off the main thread, so the test waits until the view and its
        // adapter exist.
        waitFor(() -> screen.appList != null && screen.appList.getAdapter() != null);
        int index = 0;
        while (!screen.apps.get(index).getPackageName().equals(other.packageName)) index++;
        // getView builds the row directly, without a layout pass.
        View row = screen.appList.getAdapter().getView(index, null, screen.appList);
        assertEquals("Other", ((TextView) row.findViewById(ViewIds.appLabel)).getText().toString());
        row.findViewById(ViewIds.appCheckBox).performClick();

        // Ticking saves at once: the saved set holds exactly that package, and reloading entries
        // from the default preferences marks only it as selected.
        assertEquals(Collections.singleton(other.packageName), VpnSettings.getInstance(app).getSavedSet());
        for (AppEntry entry : AppEntry.loadApps(app, PrideVexApplication.getDefaultPrefs())) {
            assertEquals(entry.getPackageName().equals(other.packageName), entry.isSelected());
        }
    }

    @Test
    public void advancedSettingsStoreWhatIsTypedAndShowItAgain() {
        advanceSettings screen = Robolectric.buildActivity(advanceSettings.class).setup().get();
        // Per the assertions, field 0 is the SNI and field 5 the port; each change is stored as it
        // is typed, with no save button.
        screen.editTexts[0].setText("sni.test");
        screen.editTexts[5].setText("8443");
        // The stored port stays 8443 because the text no longer parses.
        screen.editTexts[5].setText("8443x"); // not a number: the stored port stays
        // No assertion follows; the test only requires that an oversized value does not throw.
        screen.editTexts[8].setText("99999999999"); // too large for a timeout
        screen.findViewById(ViewIds.optionRow1).performClick();
        VpnSettings settings = VpnSettings.getInstance(app);
        assertEquals("sni.test", settings.getSni());
        assertEquals(8443, settings.getPort());
        assertTrue(settings.isOption1Enabled());

        // v2raySettingsActivity is a subclass of advanceSettings; a fresh screen must read the
        // stored values back into its fields and checkbox.
        advanceSettings again = Robolectric.buildActivity(v2raySettingsActivity.class).setup().get();
        assertEquals("sni.test", again.editTexts[0].getText().toString());
        assertEquals("8443", again.editTexts[5].getText().toString());
        assertTrue(((CheckBox) again.findViewById(ViewIds.optionCheck1)).isChecked());
    }
}
