/*
 * Drives PrideVexService under Robolectric through its start path, the v2ray and watchdog steps of
 * its message handler, an explicit stop, the periodic account check against a local HTTP server,
 * and the expiry timer. Every path that ends the session must clear isRunning and send an intent
 * to VPNTunnelService. Static state in VpnSettings, Logger and PrideVexService outlives a test in
 * the same sandbox, so setUp and tearDown reset it and each test begins disconnected. Two smaller
 * tests cover TrafficMonitor's per-second buckets and ProcessRunner draining a large output.
 */
package app.pridevex.vpncore.toofanXv2ray.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;
import app.pridevex.vpncore.toofanXv2ray.TestSetup;
import unnamed.ConnectionState;
import unnamed.Logger;
import unnamed.ProcessRunner;
import unnamed.TrafficMonitor;
import unnamed.StringConstants;
import unnamed.VpnSettings;

@RunWith(RobolectricTestRunner.class)
public class PrideVexServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Before
    public void setUp() {
        VpnSettings.instance = null; // the settings hold the previous test's preference stores
        Logger.connectionListeners.clear(); // screens of earlier tests in this sandbox
        Logger.serviceListeners.clear();
        // A blank state name reports DISCONNECTED, as LoggerTest shows, so no session from an
        // earlier test counts as connected.
        Logger.warn("", "");
        PrideVexApplication.getDefaultPrefs().edit().putString(StringConstants.KEY_THIRD_KEY, "key").apply();
    }

    @After
    public void tearDown() {
        // isRunning is static; a test that ended with it true would make the next test's checks on
        // it meaningless.
        PrideVexService.isRunning = false;
        Logger.connectionListeners.clear();
        Logger.serviceListeners.clear();
        Logger.warn("", "");
    }

    // ACTION_START, the first branch of the action switch (every hidden action name is "")
    private PrideVexService start() {
        ServiceController<PrideVexService> controller = Robolectric.buildService(PrideVexService.class,
                new Intent(app, PrideVexService.class).setAction(PrideVexService.ACTION_START));
        PrideVexService service = controller.create().get();
        service.notificationManager = notifications; // onCreate asks for it by a hidden service name
        controller.startCommand(0, 1);
        // Forgets what start itself launched, so getNextStartedService() in the tests returns the
        // first intent sent by the step under test.
        shadowOf(app).clearStartedServices();
        return service;
    }

    @Test
    public void startShowsTheSessionAndTheV2rayModeStartsTheTunnel() {
        PrideVexService service = start();
        assertEquals(123, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(Logger.connectionListeners.contains(service) && Logger.serviceListeners.contains(service));
        assertTrue(PrideVexService.isRunning);
        Logger.warn(ConnectionState.CONNECTED.name(), ""); // the session's time counts from the connection
        // The service is registered with Logger, so the CONNECTED state reaches it and starts the
        // traffic stats; isStarted() proves the listener took effect.
        assertTrue(TrafficMonitor.getInstance().getStats().isStarted());
        // routeStartMode stops at isServiceActive(): its own hidden state is the idle one. Its v2ray step:
        service.handleMessage(Message.obtain(null, service.MSG_V2RAY));
        // Because start() cleared the record, this is the intent the v2ray step sent, and it must
        // carry START_ACTION.
        Intent tunnel = shadowOf(app).getNextStartedService();
        assertEquals(VPNTunnelService.class.getName(), tunnel.getComponent().getClassName());
        assertEquals(VPNTunnelService.START_ACTION, tunnel.getAction());
    }

    @Test
    public void watchdogStepRunsTheCoreProcessWhoseFailureEndsTheSession() throws Exception {
        PrideVexService service = start();
        // the step that routeStartMode takes for the modes with options 3 and 4, and after the OpenVPN engine starts
        service.handleMessage(Message.obtain(null, service.MSG_WATCHDOG));
        service.watchdogThread.join(5000); // the binary's name is hidden: its start fails, and onFailure stops
        assertFalse(PrideVexService.isRunning);
        // The failed process ends the session the same way an explicit stop does, by sending
        // VPNTunnelService an intent.
        assertEquals(VPNTunnelService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void stopEndsTheTunnelAndTheNotification() throws Exception {
        PrideVexService service = start();
        // The only active notification is the foreground one posted by the start; the stop must
        // remove it.
        assertEquals(1, notifications.getActiveNotifications().length);
        service.stopTunnel(); // ACTION_STOP's step; its hidden name is taken by ACTION_START
        assertFalse(PrideVexService.isRunning);
        assertEquals(VPNTunnelService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The notification may go away after stopTunnel returns, so this polls for up to 100 × 20
        // ms = 2 s instead of checking at once.
        for (int i = 0; i < 100 && notifications.getActiveNotifications().length > 0; i++) Thread.sleep(20);
        assertEquals(0, notifications.getActiveNotifications().length);
        // Stopping unregisters the service from Logger, so later state changes no longer reach it.
        assertFalse(Logger.connectionListeners.contains(service));
    }

    @Test
    public void accountServerRefusalStopsTheSession() throws Exception {
        TestSetup.mainScreen(); // the device hash that the query carries
        AtomicReference<String> query = new AtomicReference<>();
        // Port 0 takes any free port; the handler keeps the raw query and answers 403 with no body
        // (a length of -1).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            query.set(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
        try {
            // Points the account check at the local server, with the token and secret that the
            // query must begin with.
            PrideVexApplication.getPrefs().edit()
                    .putString(StringConstants.UPDATE_URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort() + "/check")
                    .putString(StringConstants.UPDATE_TOKEN_KEY, "token").putString(StringConstants.UPDATE_SECRET_KEY, "secret")
                    .apply();
            PrideVexService service = start();
            Logger.warn(ConnectionState.CONNECTED.name(), ""); // the session is up
            // This runs 8 s of main-looper time until scheduleChecks, then 15 s until the first
            // check, 23 s in all. The check's request runs on updater.thread, which is joined
            // next, and the final idle() runs whatever that thread posts back to the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8 + 15)); // scheduleChecks, then the check
            service.updater.thread.join(5000);
            shadowOf(Looper.getMainLooper()).idle();
            // The token is followed directly by the secret; the query itself is the failure
            // message, so a mismatch shows what was actually sent.
            assertTrue(query.get(), query.get().startsWith("tokensecret"));
            assertFalse(PrideVexService.isRunning);
            assertEquals(VPNTunnelService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void expiredAccountStopsTheSession() {
        // An expiry date long past, so the first expiry check must end the session.
        PrideVexApplication.getPrefs().edit().putString(StringConstants.KEY_EXPIRY_DATE, "2000-01-01").apply();
        start();
        Logger.warn(ConnectionState.CONNECTED.name(), "");
        // 8 + 89 s is one second short of the check, so the session still runs; one more second
        // triggers it. Together the two steps pin the check to exactly 98 s after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8 + 89));
        assertTrue(PrideVexService.isRunning);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(PrideVexService.isRunning);
    }

    @Test
    public void trafficTakesOneNewBucketForEachPeriodPassed() {
        TrafficMonitor.TrafficSnapshot stats = TrafficMonitor.getInstance().getStats();
        // Clears the shared singleton's buckets so that only this test's bytes are counted.
        stats.reset();
        stats.addUplink(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        stats.addUplink(7);
        // Index 287 holds the newest bucket: the 7 bytes sent after one second land there, and the
        // earlier 5 have shifted one slot back to 286, so one elapsed second adds exactly one
        // bucket.
        assertEquals(7, ((TrafficMonitor.TrafficSnapshot.Bucket) stats.secondBuckets.get(287)).uplink);
        assertEquals(5, ((TrafficMonitor.TrafficSnapshot.Bucket) stats.secondBuckets.get(286)).uplink);
    }

    @Test
    public void aCommandThatWritesMoreThanAPipeHoldsRunsToItsEnd() throws Exception {
        ProcessRunner runner = new ProcessRunner();
        // 200000 bytes is more than a pipe holds, so the command would block on its write and
        // never exit unless the runner reads its output while it runs; waitFor returning true
        // within 10 s shows that it does.
        runner.start(app, Arrays.asList("sh", "-c", "head -c 200000 /dev/zero"));
        assertTrue(runner.process.waitFor(10, TimeUnit.SECONDS));
    }
}
