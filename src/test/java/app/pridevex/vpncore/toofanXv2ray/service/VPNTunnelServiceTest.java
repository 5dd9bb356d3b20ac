/*
 * Runs VPNTunnelService under Robolectric with ShadowVpnBuilder, which records each address handed
 * to the builder. The tests check that the start path excludes the server route and reports a
 * failure, that tun2socks and pdnsd run on an established tun device until stopped, and that a
 * restart or a stop ends an earlier start. The service works on its own vpnThread, so the tests
 * poll with await and join threads rather than idling the looper. They count the shadow's recorded
 * addresses to learn how often the builder got one.
 */
package app.pridevex.vpncore.toofanXv2ray.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;
import app.pridevex.vpncore.toofanXv2ray.ShadowVpnBuilder;
import app.pridevex.vpncore.toofanXv2ray.core.vpnutils.Pdnsd;
import app.pridevex.vpncore.toofanXv2ray.core.vpnutils.Tun2Socks;
import app.pridevex.vpncore.toofanXv2ray.core.vpnutils.VpnUtils;
import unnamed.ConnectionState;
import unnamed.Logger;
import unnamed.StringConstants;
import unnamed.StringIds;
import unnamed.VpnSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class VPNTunnelServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        VpnSettings.instance = null; // the settings hold the previous test's preference stores
        // The shadow's list is static and would pile up across tests; the counts below assume it
        // starts empty.
        ShadowVpnBuilder.addresses.clear();
        Logger.connectionListeners.clear(); // screens of earlier tests in this sandbox
        Logger.serviceListeners.clear();
        PrideVexApplication.getPrefs().edit().putBoolean(StringConstants.KEY_CUSTOM_DNS_ENABLED, true).apply();
        PrideVexApplication.getDefaultPrefs().edit().putString(StringConstants.KEY_CUSTOM_DNS, "127.0.0.53").apply();
        Logger.warn(ConnectionState.CONNECTED.name(), ""); // a session is up
    }

    @After
    public void tearDown() {
        // Undoes setUp's CONNECTED state so the next test starts disconnected.
        Logger.warn("", "");
    }

    /**
     * Polls for up to 250 × 20 ms = 5 s, then asserts once more, so a condition that is still
     * false fails rather than passing silently.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    // START_ACTION: foreground, then establishVpn on its thread. Its first routes are hidden literals ("" here),
    // which no network parses: the attempt ends in handleFailure, which hands the error to PrideVexService.
    // The server route comes first: the hidden separator leaves the stored server host "" whole, and "" resolves
    // to the loopback address.
    @Test
    public void startExcludesTheServerRouteAndReportsTheFailure() throws Exception {
        ServiceController<VPNTunnelService> controller = Robolectric.buildService(VPNTunnelService.class,
                new Intent(app, VPNTunnelService.class).setAction(VPNTunnelService.START_ACTION));
        VPNTunnelService vts = controller.create().get();
        for (int attempt = 0; attempt < 2; attempt++) { // a retry starts it again
            controller.startCommand(0, attempt);
            // The foreground notification is posted again on every start, not only the first.
            assertEquals(12121, shadowOf(vts).getLastForegroundNotificationId());
            // A start is finished only when its error intent has been sent and vpnThread has gone
            // back to null as the thread ends.
            await(() -> shadowOf(app).peekNextStartedService() != null && vts.vpnThread == null);
            Intent error = shadowOf(app).getNextStartedService();
            assertEquals(PrideVexService.class.getName(), error.getComponent().getClassName());
            // The failure reaches PrideVexService as the vpn_error text.
            assertEquals(app.getString(StringIds.vpn_error), error.getStringExtra(""));
        }
        // After two attempts the excluded list holds the server route once, so a retry does not
        // add it a second time.
        assertEquals("[127.0.0.1/32]", vts.routes.getNetworks(false).toString());
        // Each attempt handed the builder the private address with a /24 prefix, giving one entry
        // per attempt.
        String address = vts.privateAddress.mIpAddress + "/24";
        assertEquals(Arrays.asList(address, address), ShadowVpnBuilder.addresses);
    }

    // The engines on an established tunnel, then STOP_ACTION's steps (its hidden name is taken by START_ACTION)
    @Test
    public void enginesRunOnTheTunnelUntilStop() throws Exception {
        // setupService sends no start command, so no vpnThread runs; the test sets privateAddress
        // and tunDescriptor itself, as establishing the VPN would.
        VPNTunnelService vts = Robolectric.setupService(VPNTunnelService.class);
        vts.showForegroundNotification();
        vts.privateAddress = VpnUtils.selectPrivateAddress();
        // A temporary file opened read-write serves as the tun device; only the validity of its
        // descriptor is checked later.
        ParcelFileDescriptor tun = ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE);
        vts.tunDescriptor.set(tun); // what Builder.establish() hands back
        // Returns true once both engine threads have been started, which the checks on isAlive
        // below confirm.
        assertTrue(vts.startNativeTunnel("vpn", new String[]{"127.0.0.53"}, true, null, true));
        Tun2Socks tun2socks = vts.tun2socks;
        Pdnsd pdnsd = vts.dnsDaemon;
        // tun2socks receives the very descriptor held in tunDescriptor. Both engines are bound to
        // privateAddress: tun2socks routes through its mRouter, and pdnsd listens on its
        // mIpAddress.
        assertSame(tun, tun2socks.tunDevice);
        assertEquals(vts.privateAddress.mRouter, tun2socks.router);
        assertEquals(vts.privateAddress.mIpAddress, pdnsd.listenAddress);
        assertTrue(tun2socks.isAlive() && pdnsd.isAlive());

        vts.stopForegroundNotification();
        // stopTunnel must interrupt both engine threads, which these stubs end only on interrupt,
        // close the tun descriptor and empty tunDescriptor. The joins give each thread 2 s to
        // exit.
        vts.stopTunnel();
        tun2socks.join(2000);
        pdnsd.join(2000);
        assertFalse(tun2socks.isAlive() || pdnsd.isAlive());
        assertNull(vts.tunDescriptor.get());
        assertFalse(tun.getFileDescriptor().valid());
        assertTrue(shadowOf(vts).isForegroundStopped());
    }

    // START_ACTION while a tunnel runs ends its engines and tun device first; a stop (STOP_ACTION's step, whose
    // hidden name is START_ACTION's) that comes while a start's thread waits to establish leaves nothing established
    @Test
    public void startAgainAndStopEndTheEarlierStart() throws Exception {
        ServiceController<VPNTunnelService> controller = Robolectric.buildService(VPNTunnelService.class,
                new Intent(app, VPNTunnelService.class).setAction(VPNTunnelService.START_ACTION));
        VPNTunnelService vts = controller.create().get();
        vts.privateAddress = VpnUtils.selectPrivateAddress();
        ParcelFileDescriptor tun = ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE);
        vts.tunDescriptor.set(tun);
        assertTrue(vts.startNativeTunnel("vpn", new String[]{"127.0.0.53"}, true, null, true));
        Tun2Socks tun2socks = vts.tun2socks;
        Pdnsd pdnsd = vts.dnsDaemon;
        // A start command on a running tunnel tears it down within startCommand itself, before any
        // new establish attempt.
        controller.startCommand(0, 0);
        assertFalse(tun.getFileDescriptor().valid()); // before the new start's thread gets anywhere
        tun2socks.join(2000);
        pdnsd.join(2000);
        assertFalse(tun2socks.isAlive() || pdnsd.isAlive());
        await(() -> vts.vpnThread == null); // the new start ends at the hidden route literals
        // The new start reached the builder once; this count is the baseline for the stop check
        // below.
        assertEquals(1, ShadowVpnBuilder.addresses.size());

        Thread start;
        // stopTunnel runs while this thread holds the service's monitor, so the stop is in place
        // before the start's thread can go on.
        synchronized (vts) { // the start's thread is on its way to establishVpn
            vts.startVpnThread();
            start = vts.vpnThread;
            vts.stopTunnel();
        }
        start.join(2000);
        // The count is still one: the start that was released after the stop gave the builder
        // nothing, so nothing was established.
        assertEquals(1, ShadowVpnBuilder.addresses.size());
    }
}
