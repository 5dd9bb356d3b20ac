/*
 * Runs an Android VpnService. On a start intent it shows an ongoing foreground notification, then
 * on a fresh thread it resolves the server address and builds the TUN interface with its address,
 * routes, DNS servers and per-app rules. The interface descriptor then goes to Tun2Socks and,
 * optionally, to a Pdnsd DNS helper. A stop intent tears these down on a background thread.
 * establishVpn and stopTunnel both lock the service, and tunDescriptor, connecting and
 * tunnelActive carry state between them. Errors that abort a start go through handleFailure, which
 * stops the tunnel and may notify PrideVexService.
 */
package app.pridevex.vpncore.toofanXv2ray.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;

import androidx.core.app.NotificationCompat;

import app.pridevex.vpncore.toofanXv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.toofanXv2ray.core.CIDRIP;
import app.pridevex.vpncore.toofanXv2ray.core.NetworkSpace;
import app.pridevex.vpncore.toofanXv2ray.core.vpnutils.Pdnsd;
import app.pridevex.vpncore.toofanXv2ray.core.vpnutils.Tun2Socks;
import app.pridevex.vpncore.toofanXv2ray.core.vpnutils.VpnUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.DrawableIds;
import unnamed.Logger;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.VpnSettings;

public class VPNTunnelService extends VpnService implements StringConstants {
    public static final String START_ACTION = StringDecoder.decode("", "");
    public static final String STOP_ACTION = StringDecoder.decode("", "");
    public static final String PROXY_ADDRESS = StringDecoder.decode("", "");
    public static final String NOTIFICATION_CHANNEL_ID = StringDecoder.decode("", "");
    /**
     * Handed out by onBind only for START_ACTION; the binder class declares no methods of its own.
     */
    public final IBinder binder = new TunnelBinder();
    public VpnSettings settings;
    public NotificationManager notificationManager;
    public VpnUtils.PrivateAddress privateAddress;
    public NetworkSpace routes;
    /**
     * Set by establishVpn once the interface exists, read by startNativeTunnel, and taken and
     * closed exactly once by stopTunnel through getAndSet(null), even if two stops overlap.
     */
    public AtomicReference<ParcelFileDescriptor> tunDescriptor;
    /**
     * Used both as the interface MTU in establishVpn and as the MTU given to Tun2Socks, so the two
     * always agree.
     */
    public int mtu = 1500;
    public Pdnsd dnsDaemon;
    public Tun2Socks tun2socks;
    public Thread vpnThread;
    /**
     * establishVpn clears this just before calling startNativeTunnel, whose compareAndSet then
     * sets it again; a second native start without that reset is refused.
     */
    public AtomicBoolean connecting;
    /**
     * True only between a successful native start and the end of stopTunnel; it gates the
     * "stopped" and failure log lines.
     */
    public final AtomicBoolean tunnelActive = new AtomicBoolean(false);

    /**
     * Reads all three settings on every call, so any message is checked against the current
     * configuration rather than values cached at start.
     */
    private void logMessage(String msg) {
        String serverHost = settings.getString(StringConstants.KEY_SERVER_HOST);
        String alternateHost = settings.getString(StringConstants.KEY_ALTERNATE_HOST);
        String hiddenValue = settings.getString(StringConstants.KEY_HIDDEN_VALUE);

        // Messages containing all three configured values are not logged
        if (!(msg.contains(serverHost) && msg.contains(alternateHost) && msg.contains(hiddenValue))) {
            Logger.log(msg);
        }
    }

    /**
     * Chooses the notification text by comparing the tunnel type against three fixed values in
     * order; any other type falls through to the last text.
     */
    private String getStatusText() {
        if (settings.getTunnelType().equals(StringDecoder.decode("", ""))) {
            return StringDecoder.decode("", "");
        }
        if (settings.getTunnelType().equals(StringDecoder.decode("", ""))) {
            return StringDecoder.decode("", "");
        }
        if (settings.getTunnelType().equals(StringDecoder.decode("", ""))) {
            return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    public final Notification buildNotification() {
        Intent intent = new Intent(this, OpenVPNClient.class);
        // FLAG_IMMUTABLE is needed for PendingIntents on recent Android releases; tapping the
        // notification opens OpenVPNClient.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(StringDecoder.decode("", ""))
                .setContentText(getStatusText())
                .setSmallIcon(DrawableIds.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);

        // The channel is created before build so that on Android O and later the notification has
        // a channel to post to when startForeground uses it.
        createNotificationChannel();
        return notificationBuilder.build();
    }

    public final void createNotificationChannel() {
        // Channels exist only from Android O; creating one with an existing ID again just updates
        // its name and description, so calling this on every build is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, StringDecoder.decode("", ""), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(StringDecoder.decode("", ""));
            notificationManager.createNotificationChannel(channel);
        }
    }

    public final void handleFailure() {
        // Only logs when a tunnel had actually come up, so a failure during the first setup stays
        // quiet here.
        if (tunnelActive.get()) {
            logMessage(StringDecoder.decode("", ""));
        }

        // Runs on a new thread: when called from inside establishVpn, which holds the service
        // lock, the stop waits for that method to return instead of running inside it.
        stopTunnelInBackground();

        // The error is forwarded to PrideVexService only while the logger reports itself active.
        if (Logger.isActive()) {
            Intent i = new Intent(this, PrideVexService.class)
                    .setAction(StringDecoder.decode("", ""))
                    .putExtra(StringDecoder.decode("", ""), getResources().getString(StringIds.vpn_error));
            startService(i);
        }
    }

    /**
     * Runs on the VPN thread, since startVpnThread calls it inside the lambda; its result becomes
     * routeVpnViaNic in establishVpn, where null skips the per-host route block.
     */
    public final String resolveServerAddress() {
        try {
            if (settings.getTunnelType().equals(StringDecoder.decode("", ""))) {
                return settings.getString(StringConstants.KEY_SERVER_HOST);
            }

            if (settings.getTunnelType().equals(StringDecoder.decode("", ""))) {
                return null;
            }

            String host = settings.getString(StringConstants.KEY_SERVER_HOST);

            // Connection type 3 switches to the alternate host, but the check below can switch
            // back to the server host for one tunnel type when the connection method differs from
            // a fixed value.
            if (settings.getConnectionType() == 3) {
                host = settings.getString(StringConstants.KEY_ALTERNATE_HOST);
            }

            if (settings.getTunnelType().equals(StringDecoder.decode("", "")) && !settings.getConnectionMethod().equals(StringDecoder.decode("", ""))) {
                host = settings.getString(StringConstants.KEY_SERVER_HOST);
            }

            // getByName returns literal addresses unchanged and does a DNS lookup for names, so
            // the caller always receives a numeric address or null.
            InetAddress serverAddr = InetAddress.getByName(host);
            return serverAddr.getHostAddress();
        } catch (UnknownHostException e) {
            return null; // Name resolution failures are ignored
        }
    }

    public final void stopForegroundNotification() {
        // The int flag overload exists from Android N; older releases use the boolean form, with
        // true also removing the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }

        if (notificationManager != null) {
            // 12121 matches the ID passed to startForeground, so this removes the same
            // notification.
            notificationManager.cancel(12121);
        }
    }

    public final synchronized void stopTunnel() { // waits for a start under way (establishVpn), then ends it
        // Taken before teardown because the tunnel type decides below whether the stop is logged.
        boolean server = settings.getTunnelType().equals(StringDecoder.decode("", ""));

        // Each resource is released in its own try block, so a failure while stopping one still
        // lets the rest be released; the native parts go first, then the descriptor they were
        // reading.
        try {
            if (tun2socks != null) {
                tun2socks.interrupt();
                tun2socks = null;
            }
        } catch (Exception e) { /* ignore */ }

        try {
            if (dnsDaemon != null) {
                dnsDaemon.interrupt();
                dnsDaemon = null;
            }
        } catch (Exception e) { /* ignore */ }

        try {
            ParcelFileDescriptor pfd = tunDescriptor.getAndSet(null);
            if (pfd != null) {
                pfd.close();
            }
        } catch (Exception e) { /* ignore */ }

        try {
            // Interrupting a VPN thread that has not yet entered establishVpn makes that method
            // return at its interrupt check.
            if (vpnThread != null) {
                vpnThread.interrupt();
                vpnThread = null;
            }
        } catch (Exception e) { /* ignore */ }
        if (tunnelActive.get() && !server) {
            logMessage(StringDecoder.decode("", ""));
        }
        tunnelActive.set(false);
    }

    /**
     * Wraps establishVpn so that any exception, including ones it does not wrap itself, ends in
     * handleFailure instead of killing the VPN thread.
     */
    public final void startTunnelSafely(boolean useDnsDaemon, String[] dnsAddresses, String routeVpnViaNic, boolean useAppList, boolean bypassListedApps, Set<String> appList, boolean usingLanConnections, boolean isServerMode) {
        try {
            establishVpn(useDnsDaemon, dnsAddresses, routeVpnViaNic, useAppList, bypassListedApps, appList, usingLanConnections, isServerMode);
        } catch (Exception e) {
            handleFailure();
        }
    }

    public final String[] getDnsServers() {
        // With custom DNS, every configured server is returned; otherwise only the first network
        // DNS server is used, or an empty array, in which case no DNS servers or DNS routes are
        // added.
        if (settings.isCustomDnsEnabled()) {
            return settings.getCustomDnsServers().toArray(new String[0]);
        } else {
            List<String> servers = VpnUtils.getNetworkDnsServer(this); // empty while no network is up
            return servers.isEmpty() ? new String[0] : new String[]{servers.get(0)};
        }
    }

    public final boolean startNativeTunnel(String vpnName, String[] dnsServers, boolean useDnsDaemon, String ovpnRelay, boolean relayingDnsOverlay) {
        // Refuses a second start while connecting is already true; the failure path then stops the
        // existing tunnel too.
        if (!connecting.compareAndSet(false, true)) {
            handleFailure();
            return false;
        }

        ParcelFileDescriptor pfd = tunDescriptor.get();
        if (pfd == null) {
            handleFailure();
            return false;
        }

        String dns;
        if (useDnsDaemon) {
            // Searches for a free local port starting at 8091 with 10 as the limit; Pdnsd listens
            // on the private address at that port and forwards to dnsServers on port 53.
            int dnsPort = VpnUtils.findAvailablePort(8091, 10);
            dns = String.format(StringDecoder.decode("", ""), privateAddress.mIpAddress, dnsPort);
            dnsDaemon = new Pdnsd(this, dnsServers, 53, privateAddress.mIpAddress, dnsPort);
            dnsDaemon.start();
        } else {
            dns = null;
        }

        // The dns string is null when no DNS helper runs, which leaves Tun2Socks without a local
        // DNS address.
        tun2socks = new Tun2Socks(this, pfd, mtu, privateAddress.mRouter, PROXY_ADDRESS, vpnName, ovpnRelay, dns, relayingDnsOverlay);
        tun2socks.start();

        return true;
    }

    public final void showForegroundNotification() {
        startForeground(12121, buildNotification());
    }

    public final synchronized void establishVpn(boolean useDnsDaemon, String[] dnsAddresses, String routeVpnViaNic, boolean useAppList, boolean bypassListedApps, Set<String> appList, boolean usingLanConnections, boolean isServerMode) throws Exception {
        if (Thread.currentThread().isInterrupted()) {
            return; // stopTunnel came first: this start is over
        }
        String vpnName = StringDecoder.decode("", "") + settings.getLocalPort();
        String ovpnRelay = null;

        if (settings.isRelayEnabled()) {
            ovpnRelay = settings.getRelayAddress();
        }

        // True exactly when one of the two is used: daemon on and no relay gives true, daemon off
        // with a relay address gives true, both on or both off give false.
        boolean relayingDnsOverlay = (useDnsDaemon && ovpnRelay == null || (!useDnsDaemon && ovpnRelay != null));

        String allowedVpnRoutesIpv4 = StringDecoder.decode("", "");
        StringBuilder sb1 = new StringBuilder(allowedVpnRoutesIpv4);

        String disallowedVpnRoutesIpv4 = StringDecoder.decode("", "");
        StringBuilder sb2 = new StringBuilder(disallowedVpnRoutesIpv4);

        // A fresh private address is chosen on each start, and routes is cleared so entries from
        // an earlier attempt do not carry over.
        privateAddress = VpnUtils.selectPrivateAddress();
        routes.clear();

        // Each listed address is added as a /32 with the flag false, the same flag later collected
        // into the disallowed summary; non-IPv4 results and failed lookups are only logged and
        // skipped.
        if (routeVpnViaNic != null) {
            String[] itemArray = routeVpnViaNic.split(StringDecoder.decode("", ""));
            for (String item : itemArray) {
                InetAddress addr;
                String itemTrimmed = item.trim();
                try {
                    addr = InetAddress.getByName(itemTrimmed);
                    if (addr instanceof Inet4Address) {
                        routes.addIP(new CIDRIP(addr.getHostAddress(), 32), false);
                    } else {
                        logMessage(StringDecoder.decode("", "") + itemTrimmed);
                    }
                } catch (Exception e) {
                    logMessage(StringDecoder.decode("", "") + itemTrimmed + StringDecoder.decode("", ""));
                }
            }
        }

        // The default locale is replaced while the interface is configured and the tunnel is started
        Locale prev = Locale.getDefault();
        Locale tunnelLocale = new Locale(StringDecoder.decode("", ""));
        // Restored in the finally block, so the original locale comes back even after the early
        // return on a null interface or an exception.
        Locale.setDefault(tunnelLocale);
        try {
            Builder builder = new Builder();
            builder.addAddress(privateAddress.mIpAddress, privateAddress.mPrefixLength);

            // A /0 prefix covers the whole IPv4 space as an included route; the /8, the private
            // subnet and, with LAN bypass, the /23 and two /24 ranges are added with the flag
            // false.
            routes.addIP(new CIDRIP(StringDecoder.decode("", ""), 0), true);
            routes.addIP(new CIDRIP(StringDecoder.decode("", ""), 8), false);
            routes.addIP(new CIDRIP(privateAddress.mSubnet, privateAddress.mPrefixLength), false);

            if (usingLanConnections) {
                routes.addIP(new CIDRIP(StringDecoder.decode("", ""), 23), false);
                routes.addIP(new CIDRIP(StringDecoder.decode("", ""), 24), false);
                routes.addIP(new CIDRIP(StringDecoder.decode("", ""), 24), false);
            }

            for (String dnsServer : dnsAddresses) {
                try {
                    builder.addDnsServer(dnsServer);
                    // When the DNS helper is used, each DNS server's /32 is marked included;
                    // otherwise it is marked false. An address the builder rejects is logged and
                    // skipped before its route is added.
                    routes.addIP(new CIDRIP(dnsServer, 32), useDnsDaemon);
                } catch (IllegalArgumentException iae) {
                    logMessage(String.format(StringDecoder.decode("", ""), dnsServer, iae.getLocalizedMessage()));
                }
            }

            builder.setMtu(mtu);

            for (NetworkSpace.ipAddress route : routes.getNetworks(true)) {
                sb1.append(String.format(StringDecoder.decode("", ""), route.getIPv4Address(), route.networkMask));
                sb1.append(StringDecoder.decode("", ""));
            }
            // Removes the separator appended after the final route.
            sb1.deleteCharAt(sb1.lastIndexOf(StringDecoder.decode("", "")));

            for (NetworkSpace.ipAddress route : routes.getNetworks(false)) {
                sb2.append(String.format(StringDecoder.decode("", ""), route.getIPv4Address(), route.networkMask));
                sb2.append(StringDecoder.decode("", ""));
            }
            sb2.deleteCharAt(sb2.lastIndexOf(StringDecoder.decode("", "")));

            logMessage(sb1.toString());
            if (routeVpnViaNic != null) {
                // Every occurrence of the whole resolved server address string is replaced before
                // the disallowed summary is logged.
                logMessage(sb2.toString().replace(routeVpnViaNic, StringDecoder.decode("", "")));
            } else {
                logMessage(sb2.toString());
            }

            // A /3 block; any included network inside it is logged and not added as a route, and
            // routes the builder rejects are logged instead of aborting the setup.
            CIDRIP multicastRange = new CIDRIP(StringDecoder.decode("", ""), 3);
            NetworkSpace.ipAddress mcastIpAddr = new NetworkSpace.ipAddress(multicastRange, true);

            for (NetworkSpace.ipAddress net : routes.getPositiveIPList()) {
                try {
                    if (mcastIpAddr.containsNet(net)) {
                        logMessage(StringDecoder.decode("", "") + net);
                    } else {
                        builder.addRoute(net.getIPv4Address(), net.networkMask);
                    }
                } catch (IllegalArgumentException ia) {
                    logMessage(StringDecoder.decode("", "") + net + " " + ia.getLocalizedMessage());
                }
            }

            if (isServerMode) {
                // Excludes this app's own package from the tunnel when in server mode.
                builder.addDisallowedApplication(getPackageName());
            }

            if (useAppList) {
                // bypassListedApps picks whether listed packages are kept out of the tunnel or are
                // the only ones sent through it; a package that is not installed is logged and
                // skipped.
                for (String packageName : appList) {
                    try {
                        if (bypassListedApps) {
                            builder.addDisallowedApplication(packageName);
                            logMessage(String.format(StringDecoder.decode("", ""), packageName));
                        } else {
                            builder.addAllowedApplication(packageName);
                            logMessage(String.format(StringDecoder.decode("", ""), packageName));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        logMessage(StringDecoder.decode("", "") + packageName + StringDecoder.decode("", ""));
                    }
                }
            }
            String session = String.format(StringDecoder.decode("", ""), getString(StringIds.app_name), settings.getProfileName());
            final ParcelFileDescriptor tunDevice = builder.setSession(session)
                    .setConfigureIntent(settings.getConfigureIntent(this))
                    .establish();
            // establish returns null when the app has not been granted VPN permission or it was
            // revoked.
            if (tunDevice == null) {
                handleFailure();
                return;
            }

            tunDescriptor.set(tunDevice);
            connecting.set(false);

            if (startNativeTunnel(vpnName, dnsAddresses, useDnsDaemon, ovpnRelay, relayingDnsOverlay)) {
                // Routes are cleared only after the native parts start, since the builder has
                // already taken its copy.
                routes.clear();
                tunnelActive.set(true);

                logMessage(StringDecoder.decode("", ""));
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            // Builder errors are wrapped so that startTunnelSafely's catch ends them in
            // handleFailure.
            throw new Exception(StringDecoder.decode("", ""), e);
        } finally {
            Locale.setDefault(prev);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        // Only START_ACTION gets this binder; other actions get VpnService's default binding.
        if (action != null && action.equals(START_ACTION)) {
            return binder;
        } else {
            return super.onBind(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // permitAll lifts StrictMode checks for the main thread, where onStartCommand and the
        // synchronous stopTunnel call in startVpnThread run.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // Every field the other methods rely on is created here, before any start or stop intent
        // arrives.
        settings = VpnSettings.getInstance(this);
        tunDescriptor = new AtomicReference<>();
        connecting = new AtomicBoolean(false);
        routes = new NetworkSpace();

        notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(START_ACTION)) {
                    // The foreground notification is posted before the tunnel thread starts.
                    showForegroundNotification();

                    logMessage(StringDecoder.decode("", ""));
                    startVpnThread();
                } else if (action.equals(STOP_ACTION)) {
                    stopForegroundNotification();
                    stopTunnelInBackground();
                } else {
                    logMessage(StringDecoder.decode("", "") + action);
                }
            } else {
                logMessage(StringDecoder.decode("", ""));
            }
        } else {
            logMessage(StringDecoder.decode("", ""));
        }

        // START_STICKY lets the system recreate the service after it is killed, delivering a null
        // intent that reaches the last branch here.
        return START_STICKY;
    }

    public final void stopTunnelInBackground() {
        new Thread(() -> stopTunnel()).start();
    }

    public final void startVpnThread() {
        // Runs on the calling thread and, because stopTunnel is synchronized, blocks until any
        // establishVpn in progress returns.
        stopTunnel(); // a tunnel from an earlier start ends first
        if (vpnThread != null) {
            vpnThread.interrupt();
            vpnThread = null;
        }

        // Settings are read here on the calling thread and captured by the lambda, so a settings
        // change made after this point does not affect this start.
        boolean usingLanConnections = settings.isLanBypassEnabled();
        boolean isServerMode = settings.getTunnelType().equals(StringDecoder.decode("", ""));
        boolean useAppList = settings.isAppFilterEnabled();
        boolean bypassListedApps = settings.isAppFilterBypass();
        boolean useDnsDaemon = settings.isCustomDnsEnabled();

        String[] dnsAddresses = getDnsServers();
        Set<String> appList = settings.getSavedSet();

        vpnThread = new Thread(() -> startTunnelSafely(useDnsDaemon, dnsAddresses, resolveServerAddress(), useAppList, bypassListedApps, appList, usingLanConnections, isServerMode));
        vpnThread.start();
    }

    public class TunnelBinder extends Binder {
    }
}
