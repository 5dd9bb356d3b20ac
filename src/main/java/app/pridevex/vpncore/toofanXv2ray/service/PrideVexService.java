/*
 * Runs a foreground Android service that starts, watches and stops a tunnel session and reports
 * its state in an ongoing notification. An ACTION_START intent registers the Logger listeners,
 * posts the notification, takes a partial wake lock and calls routeStartMode. routeStartMode picks
 * a Handler message from currentMode and settings.getMode(), and handleMessage turns that message
 * into an OpenVPN start, a RetryThread, the V2Ray service, a MonitorThread or an
 * XrayProcessThread. The static isRunning and isStopping flags, together with
 * Logger.isConnected(), gate most entry points through isServiceActive(). stopTunnel clears those
 * flags, stops the tunnel services, interrupts the worker threads and removes the notification on
 * background threads.
 */
package app.pridevex.vpncore.toofanXv2ray.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;
import app.pridevex.vpncore.toofanXv2ray.activities.OpenVPNClient;

import com.belvetec.ang.util.SpeedtestUtil;
import com.belvetec.ang.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Objects;

import unnamed.AppUtils;
import unnamed.CipherUtils;
import unnamed.ConnectionState;
import unnamed.DrawableIds;
import unnamed.AppUtils2;
import unnamed.Logger;
import unnamed.MonitorThread;
import unnamed.ProxyClient;
import unnamed.XrayProcessThread;
import unnamed.RetryThread;
import unnamed.VpnSettings;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StringIds;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import unnamed.TrafficMonitor;

/**
 * Handler.Callback routes messages sent to handler into handleMessage. The two Logger listener
 * interfaces feed onTrafficUpdate and onConnectionState while a session is registered.
 */
public class PrideVexService
        extends Service
        implements Handler.Callback,
        StringConstants, Logger.ConnectionListener, Logger.ServiceListener {
    /**
     * onStartCommand compares incoming actions against these values. The notification's two
     * buttons send ACTION_RETRY and ACTION_STOP back to this service.
     */
    public static final String ACTION_START = StringDecoder.decode("", "");
    public static final String ACTION_STOP = StringDecoder.decode("", "");
    public static final String ACTION_RETRY = StringDecoder.decode("", "");
    public static final String ACTION_OPEN_VPN = StringDecoder.decode("", "");
    /**
     * The same id names both the NotificationChannel created on Android O and later and the
     * builder's channel, so notifications land in that channel.
     */
    public static final String CHANNEL_ID = StringDecoder.decode("", "");

    /**
     * Static, so other classes can read it without a binding. It is true from ACTION_START until
     * stopTunnel runs.
     */
    public static boolean isRunning = false;
    /**
     * stopTunnel sets this and ACTION_START clears it. While it is set, handleConnectRequest and
     * handleRetryRequest return at once.
     */
    public static boolean isStopping = false;
    /**
     * This is true only while the last reported state was CONNECTED. It lets onTrafficUpdate post
     * traffic text, and it makes updateNotification show the message without a prefix.
     */
    public static boolean showDetailedStatus = false;
    /**
     * notify, startForeground and cancel all use this id, so they act on the same single
     * notification.
     */
    public final int notificationId = 123;
    public PowerManager.WakeLock wakeLock;

    public Thread pingThread;
    public RetryThread retryThread;
    public XrayProcessThread watchdogThread;
    public MonitorThread monitorThread;
    public ProxyClient updater;
    /**
     * These are the Handler message codes dispatched in handleMessage. A message whose code
     * matches none of these five is consumed there with no action.
     */
    public int MSG_OPEN_VPN = 0,
            MSG_RETRY = 1,
            MSG_V2RAY = 2,
            MSG_MONITOR = 3,
            MSG_WATCHDOG = 4;
    public Handler handler;
    public SharedPreferences prefs;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder = null;
    public OpenVpnListener openVpnListener;
    public VpnSettings settings;
    /**
     * ACTION_START resets this to an empty string, and stop or retry intents set it from their
     * extras. handleConnectRequest and stopTunnel compare it with string resources to choose which
     * status text to log.
     */
    public static String lastMessage;
    /**
     * onStartCommand refreshes this from settings.getTunnelType() on every intent that carries an
     * action. Most branches in this class switch on it.
     */
    public static String currentMode;
    /**
     * This counts iterations of the current ping loop. startPingThread sets it to 0, and the loop
     * sets it to 0 again when it ends.
     */
    public int pingCount = 0;

    static {
        // Loading the native library at class load makes rdt callable before any instance exists.
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    /**
     * Stores the key returned by the native rdt into settings. Any exception, native or not, is
     * swallowed, so on failure the settings keep whatever key they already had.
     */
    public static void applyNativeKey(VpnSettings settings) {
        try {
            settings.setNativeKey(getNativeKey());
        } catch (Exception e) {
        }
    }

    public static String getNativeKey() {
        return rdt();
    }

    private static native String rdt();

    /**
     * The result turns false as soon as stopTunnel clears isRunning, whatever Logger reports.
     * Loops that test it therefore end at their next check.
     */
    public static boolean isServiceActive() {
        return isRunning && Logger.isConnected();
    }
    /**
     * CONNECTED maps to the connected icon, and every other state maps to the disconnected icon.
     */
    public final int iconFor(ConnectionState status) {
        return (status.equals(ConnectionState.CONNECTED)) ? DrawableIds.ICON_CONNECTED : DrawableIds.ICON_DISCONNECTED;
    }
    // Invokes builder methods that are looked up by name at runtime
    public final void configureNotification(NotificationCompat.Builder builder) {
        // If the first lookup or call fails, control jumps straight to the catch, so the boolean
        // setter is skipped as well. The int setter is called only on Android N and later, with
        // the value 2.
        try {
            Method intSetter = builder.getClass().getMethod(
                    StringDecoder.decode("", ""), int.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intSetter.invoke(builder, 2);
            }

            Method booleanSetter = builder.getClass().getMethod(
                    StringDecoder.decode("", ""), boolean.class);

            booleanSetter.invoke(builder, true);

        } catch (NoSuchMethodException | IllegalArgumentException |
                 InvocationTargetException | IllegalAccessException ignored) {
        }
    }
    /**
     * startTeardown runs this on a separate thread. It drops foreground status, removes the
     * notification and detaches both Logger listeners, so no later callback updates the
     * notification.
     */
    public final void tearDown() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // STOP_FOREGROUND_REMOVE exists only from Android N. Older versions use the boolean
            // overload, where true also removes the notification.
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
        notificationManager.cancel(notificationId);
        Logger.unregisterConnectionListener(this);
        Logger.unregisterServiceListener(this);
    }

    /**
     * This is the method reference XrayProcessThread receives, so that thread can end the session.
     */
    public final void stopTunnelAction() { stopTunnel(); }


    /**
     * Marking the notification as ongoing keeps the user from swiping it away while the service
     * runs.
     */
    public final void setNotificationDefaults(NotificationCompat.Builder builder) {
        builder.setCategory(StringDecoder.decode("", ""));
        builder.setOngoing(true);
    }


    /**
     * The retry intent reaches this method. It returns early when the service is stopping or
     * inactive, and for two tunnel types it only logs. Otherwise it stops the tunnel service
     * first, then needs network and settings.isDefaultFlag() before it rebuilds the connection for
     * the current type.
     */
    public final void handleConnectRequest() {
        if (isStopping || !isServiceActive()) return;

        if (Objects.equals(currentMode, StringDecoder.decode("", ""))
                || Objects.equals(currentMode, StringDecoder.decode("", ""))) {
            logMessage(StringDecoder.decode("", ""));
            return;
        }

        // The running tunnel service is stopped before any reconnect path starts a new one.
        sendTunnelAction(false);

        if (!AppUtils.isNetworkAvailable(this)) {
            Logger.warn(StringDecoder.decode("", ""),
                    getResources().getString(StringIds.STRING_NO_NETWORK));
            logMessage(getResources().getString(StringIds.STRING_NO_NETWORK));
            return;
        }

        if (!AppUtils.isNetworkAvailable(this) || !settings.isDefaultFlag()) {
            return;
        }

        // When lastMessage equals one of three known status strings, it is logged again as a
        // warning. The line after logs it, or the connecting text if it is empty.
        if (lastMessage.equals(getResources().getString(StringIds.STRING_NO_NETWORK))) {
            Logger.warn(StringDecoder.decode("", ""),
                    getResources().getString(StringIds.STRING_NO_NETWORK));
        }
        if (lastMessage.equals(getResources().getString(StringIds.STRING_CHECKING))) {
            Logger.warn(StringDecoder.decode("", ""),
                    getResources().getString(StringIds.STRING_CHECKING));
        }
        if (lastMessage.equals(getResources().getString(StringIds.STRING_CONNECTING))) {
            Logger.warn(StringDecoder.decode("", ""),
                    getResources().getString(StringIds.STRING_CONNECTING));
        }
        logMessage(lastMessage.isEmpty()
                ? getResources().getString(StringIds.STRING_CONNECTING)
                : lastMessage);

        // Two tunnel types are rebuilt by posting MSG_MONITOR or MSG_V2RAY. Two other types reuse
        // the existing retryThread. Any exception along these paths ends the session through
        // stopTunnel.
        try {
            if (currentMode.equals(StringDecoder.decode("", ""))) {
                logMessage(getResources().getString(StringIds.STRING_CLEANING));
                logMessage(getResources().getString(StringIds.STRING_RESETTING));
                logMessage(getResources().getString(StringIds.STRING_DISCONNECTING));
                handler.sendEmptyMessage(MSG_MONITOR);
            } else if (currentMode.equals(StringDecoder.decode("", ""))) {
                logMessage(getResources().getString(StringIds.STRING_CLEANING));
                logMessage(getResources().getString(StringIds.STRING_RESETTING));
                logMessage(getResources().getString(StringIds.STRING_DISCONNECTING));
                handler.sendEmptyMessage(MSG_V2RAY);
            } else if (currentMode.equals(StringDecoder.decode("", ""))
                    || currentMode.equals(StringDecoder.decode("", ""))) {
                // retryThread stays null until startRetryThread has run, and in that case this
                // branch does nothing.
                if (retryThread != null) {
                    retryThread.retry();
                }
            }
        } catch (Exception e) {
            stopTunnel();
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper. The update check fires 15 s later in
     * every case. The 90 s expiry re-check is set up only when expiry checking is on, the settings
     * already report expiry and the session is active.
     */
    public final void scheduleChecks() {
        new Handler().postDelayed(this::startUpdateCheck, 15000);
        if (settings.isExpiryCheckEnabled()
                && settings.isExpired()
                && isServiceActive()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Expiry is read again when the runnable runs, so a renewal saved during the
                    // 90 s keeps the session alive.
                    if (getSettings(PrideVexService.this).isExpired()) {
                        requestStop(PrideVexService.this);
                    }
                }
            }, 90000);
        }
    }

    /**
     * handleMessage calls startOpenVPN on this listener for MSG_OPEN_VPN. A client must set it
     * before that message is handled.
     */
    public void setOpenVpnListener(OpenVpnListener openVpnListener) {
        this.openVpnListener = openVpnListener;
    }
    public interface OpenVpnListener {
        void startOpenVPN();
    }

    /**
     * A new lock is made only while the field is null, and releaseWakeLock nulls it again. The
     * partial lock keeps the CPU running with the screen off and is held without a timeout until
     * it is released.
     */
    public final void acquireWakeLock() {
        if (wakeLock == null) {
            try {
                wakeLock = ((PowerManager) getSystemService(StringDecoder.decode("", "")))
                        .newWakeLock(
                                PowerManager.PARTIAL_WAKE_LOCK,
                                StringDecoder.decode("", "")
                        );
                wakeLock.acquire();
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            } catch (Exception e) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
                e.getMessage();
            }
        }
    }


    /**
     * Any previous watchdog is interrupted first, so at most one started by this method runs. The
     * new thread gets stopTunnelAction as its way to end the session.
     */
    public final void startWatchdog() {
        if (watchdogThread != null) {
            watchdogThread.interrupt();
            watchdogThread = null;
        }

        watchdogThread = new XrayProcessThread(this, this::stopTunnelAction);
        watchdogThread.start();
    }

    /**
     * A boolean preference is set to true before the loop starts. Exceptions from startPingThread,
     * including the one thrown when the service is inactive, are only logged.
     */
    public final void beginPingLoop() {
        if (!isServiceActive()) return;

        prefs.edit().putBoolean(StringDecoder.decode("", ""), true).apply();
        try {
            startPingThread();
        } catch (Exception e) {
            Logger.info(StringDecoder.decode("", "") + e.getMessage());
        }
    }

    /**
     * The ping interval in seconds is read from settings once here, and pingOnce uses that
     * captured value on every pass.
     */
    public final void startPingThread() throws Exception {
        pingCount = 0;
        int interval = settings.getPingInterval();

        if(!isServiceActive())
        {
            throw  new Exception();
        }
        Logger.info(StringDecoder.decode("", ""));

        pingThread = new Thread() {

            @Override
            public void run() {
                // Each pass increments pingCount and then checks the stop condition. The limit
                // string is parsed only when the boolean preference is true. For example, with a
                // limit of 5, passes 1 to 4 ping and pass 5 breaks before pinging. A stored limit
                // that is not a decimal integer makes parseInt throw, which ends the thread.
                while (PrideVexService.isServiceActive()) {
                    pingCount++;

                    if (getPrefs(PrideVexService.this)
                            .getBoolean(StringDecoder.decode("", ""), false)
                            && pingCount == Integer.parseInt(
                            getPrefs(PrideVexService.this).getString(
                                    StringDecoder.decode("", ""),
                                    StringDecoder.decode("", "")))) {
                        Logger.info(StringDecoder.decode("", ""));
                        // The thread interrupts itself and clears the shared field, so
                        // interruptThreads later finds nothing to stop.
                        pingThread.interrupt();
                        pingThread = null;
                        break;
                    }
                    try
                    {
                        pingOnce();
                    }
                    catch (InterruptedException ignored)
                    {
                        break;
                    }
                }

                // These steps run on every exit from the loop: a limit break, an interruption or
                // the service becoming inactive.
                pingCount = 0;
                getPrefs(PrideVexService.this)
                        .edit()
                        .putBoolean(StringDecoder.decode("", ""), true)
                        .apply();
                Logger.info(StringDecoder.decode("", ""));
            }

            // This is synchronized on the anonymous thread object. The measured delay chooses one
            // of two message forms. Values below 400, except 0, 1 and -1, take the first form. For
            // example, 120 takes the first form, while 0 or 450 takes the second.
            public final synchronized void pingOnce() throws InterruptedException{
                try {
                    long delay = SpeedtestUtil.getPing(
                            getPrefs(PrideVexService.this).getString(
                                    StringDecoder.decode("", ""),
                                    StringDecoder.decode("", "")),
                            String.valueOf(getSettings(PrideVexService.this).getPingInterval())
                    );

                    String message = (delay < 400 && delay != 0
                            && delay != 1 && delay != -1)
                            ? StringDecoder.decode("", "") + delay + StringDecoder.decode("", "")
                            : StringDecoder.decode("", "") + delay + StringDecoder.decode("", "");
                    // The boolean preference is cleared after every ping that returns without an
                    // exception.
                    getPrefs(PrideVexService.this)
                            .edit()
                            .putBoolean(StringDecoder.decode("", ""), false)
                            .apply();
                    Logger.info(message);
                } catch (Exception e) {
                    StringDecoder.decode("", "");
                    StringDecoder.decode("", "");
                }
                // With an interval of 0 there is no sleep, so pings run back to back. A negative
                // interval throws InterruptedException, which the loop treats as a stop.
                if (interval == 0) {
                    return;
                }

                if (interval <= 0) {
                    Logger.info(StringDecoder.decode("", ""));
                    throw new InterruptedException();
                }

                // An interval of 5 sleeps 5000 ms. An interrupt during the sleep throws
                // InterruptedException and ends the loop.
                Thread.sleep(interval * 1000L);
            }

        };

        pingThread.start();
    }



    /**
     * This returns without posting anything when the service is not active. Otherwise it posts
     * exactly one Handler message, or the delayed watchdog start, chosen by currentMode and
     * settings.getMode().
     */
    public final void routeStartMode() {
        Logger.warn(StringDecoder.decode("", ""),
                getResources().getString(StringIds.STRING_STARTING));

        if(!isServiceActive())
        {
            return;
        }

        // The condition is the negation of "first type with mode 3, or second type with mode 4".
        // Either match goes to the else branch and MSG_WATCHDOG.
        if ((!currentMode.equals(StringDecoder.decode("", "")) || settings.getMode() != 3) && (!currentMode.equals(StringDecoder.decode("", "")) || settings.getMode() != 4)) {
            if (currentMode.equals(StringDecoder.decode("", ""))) {
                logMessage(getResources().getString(StringIds.STRING_STARTING));
                handler.sendEmptyMessage(MSG_RETRY);
            } else if (currentMode.equals(StringDecoder.decode("", ""))) {
                logMessage(getResources().getString(StringIds.STRING_STARTING));
                // Mode 6 starts the watchdog directly after 300 ms instead of starting a retry
                // thread.
                if (settings.getMode() == 6) {
                    handler.postDelayed(this::startWatchdog, 300);
                } else {
                    handler.sendEmptyMessage(MSG_RETRY);
                }
            } else if (currentMode.equals(StringDecoder.decode("", ""))) {
                logMessage(getResources().getString(StringIds.STRING_STARTING));
                logMessage(getResources().getString(StringIds.STRING_CLEANING));
                logMessage(getResources().getString(StringIds.STRING_RESETTING));
                logMessage(getResources().getString(StringIds.STRING_DISCONNECTING));
                handler.sendEmptyMessage(MSG_MONITOR);
            } else if (currentMode.equals(StringDecoder.decode("", ""))) {
                logMessage(getResources().getString(StringIds.STRING_STARTING));
                logMessage(getResources().getString(StringIds.STRING_CLEANING));
                logMessage(getResources().getString(StringIds.STRING_RESETTING));
                logMessage(getResources().getString(StringIds.STRING_DISCONNECTING));
                handler.sendEmptyMessage(MSG_V2RAY);
            } else {
                // A tunnel type that matches no branch starts the watchdog if
                // settings.shouldShowNotice() is true, and otherwise asks the listener to start
                // OpenVPN.
                handler.sendEmptyMessage(settings.shouldShowNotice() ? MSG_WATCHDOG : MSG_OPEN_VPN);
            }

        } else {
            logMessage(getResources().getString(StringIds.STRING_STARTING));
            handler.sendEmptyMessage(MSG_WATCHDOG);
        }
    }

    /**
     * The old retry thread is replaced, not run alongside the new one. The new thread receives
     * stopTunnel so it can end the session.
     */
    public final void startRetryThread() {
        if (retryThread != null) {
            retryThread.interrupt();
            retryThread = null;
        }

        retryThread = new RetryThread(this, this::stopTunnel);
        retryThread.start();
    }

    /**
     * Each onTick goes through handleRetryRequest. That method may post MSG_MONITOR, and handling
     * that message replaces this monitor thread with a new one.
     */
    public final void startMonitorThread() {
        if (monitorThread != null) {
            monitorThread.interrupt();
            monitorThread = null;
        }

        monitorThread = new MonitorThread(
                this,
                new MonitorThread.Listener() {
                    @Override
                    public void onTick() {
                        requestRetry(PrideVexService.this);
                    }
                }
        );

        monitorThread.start();
    }

    /**
     * A start is sent as a foreground-service start on Android O and later, because of background
     * start limits there. A stop is always sent with plain startService. A failure on either path
     * is only logged.
     */
    public void sendTunnelAction(boolean start) {
        try {
            Intent intent = new Intent(getApplicationContext(), VPNTunnelService.class);
            if (start) {
                intent.setAction(StringDecoder.decode("", ""));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(getApplicationContext(), intent);
                } else {
                    startService(intent);
                }
            } else {
                intent.setAction(StringDecoder.decode("", ""));
                startService(intent);
            }
        } catch (Exception e) {
            logMessage(StringDecoder.decode("", ""));
        }
    }

    /**
     * The builder is kept in a field so updateNotification can change the same notification later.
     * The channel is created here on Android O and later, before the first notify.
     */
    public final void startForegroundNotification() {
        String channelId = CHANNEL_ID;
        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getResources().getString(StringIds.STRING_CHANNEL_NAME), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getResources().getString(StringIds.STRING_CHANNEL_DESC));
            channel.enableVibration(true);
            channel.setLightColor(Color.CYAN);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(channelId);
        }

        // buildNotificationText reads currentMode, so onStartCommand must set currentMode before
        // this call.
        notificationBuilder.setContentIntent(VpnSettings.getPendingIntent(this))
                .setSmallIcon(DrawableIds.ICON_DISCONNECTED)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        DrawableIds.ICON_APP)).setSubText(buildNotificationText())
                .setContentText(StringDecoder.decode("", "") + getResources().getString(StringIds.STRING_STARTING))
                .setOnlyAlertOnce(true)
                .setShowWhen(true)
                .setWhen(new Date().getTime())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Actions, reflective setters and defaults are all applied before build(), so they are
        // part of the first posted notification.
        addNotificationActions(notificationBuilder);
        configureNotification(notificationBuilder);
        setNotificationDefaults(notificationBuilder);

        Notification notification = notificationBuilder.build();
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }

        // Promotes the service to the foreground, using the same id as the notification just
        // posted.
        startForeground(notificationId, notification);
    }

    /**
     * Each thread is stopped in its own try block, so an exception on one still lets the others be
     * interrupted and nulled. stopTunnel runs this on a separate thread.
     */
    public final void interruptThreads() {
        try {
            if (pingThread != null) { pingThread.interrupt(); pingThread = null; }
        } catch (Exception ignored) {}

        try {
            if (retryThread != null) { retryThread.interrupt(); retryThread = null; }
        } catch (Exception ignored) {}

        try {
            if (monitorThread != null) { monitorThread.interrupt(); monitorThread = null; }
        } catch (Exception ignored) {}

        try {
            if (watchdogThread != null) { watchdogThread.interrupt(); watchdogThread = null; }
        } catch (Exception ignored) {}
    }

    /**
     * This is the monitor thread's tick path. Unlike handleConnectRequest, it neither stops the
     * tunnel service nor checks isDefaultFlag. Only two tunnel types trigger anything, and every
     * other type does nothing.
     */
    public final void handleRetryRequest() {
        if (isStopping || !isServiceActive()) return;

        if (!AppUtils.isNetworkAvailable(this)) {
            logMessage(getResources().getString(StringIds.STRING_NO_NETWORK));
            return;
        }

        try {
            if (currentMode.equals(StringDecoder.decode("", ""))) {
                logMessage(getResources().getString(StringIds.STRING_CLEANING));
                logMessage(getResources().getString(StringIds.STRING_RESETTING));
                logMessage(getResources().getString(StringIds.STRING_DISCONNECTING));
                handler.sendEmptyMessage(MSG_MONITOR);
            } else if (currentMode.equals(StringDecoder.decode("", ""))) {
                logMessage(getResources().getString(StringIds.STRING_CLEANING));
                logMessage(getResources().getString(StringIds.STRING_RESETTING));
                logMessage(getResources().getString(StringIds.STRING_DISCONNECTING));
                handler.sendEmptyMessage(MSG_V2RAY);
            }

        } catch (Exception e) {
            stopTunnel();
        }
    }

    /**
     * Releases the lock only if it is currently held. Nulling the field lets acquireWakeLock
     * create a new lock on the next start.
     */
    public final void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            StringDecoder.decode("", "");
            e.toString();
        }
    }

    /**
     * This returns quietly until startForegroundNotification has created the builder. Calling
     * startForeground again with the same id refreshes the notification while keeping foreground
     * status.
     */
    public final void updateNotification(String message,
                                    ConnectionState status) {
        int icon = iconFor(status);
        if (notificationBuilder == null) {
            return;
        }

        if (status.equals(ConnectionState.CONNECTED)) {
            notificationBuilder.setTicker(getResources().getString(StringIds.STRING_TICKER));
        }

        notificationBuilder.setSmallIcon(icon);
        notificationBuilder.setSubText(buildNotificationText());
        // When detailed status is off, a prefix is put in front of the message.
        notificationBuilder.setContentText(
                showDetailedStatus ? message : StringDecoder.decode("", "") + message);

        Notification notification = notificationBuilder.build();
        notificationManager.notify(notificationId, notification);
        startForeground(notificationId, notification);
    }

    /**
     * Totals and per-interval differences are formatted separately, and the differences pass true
     * to formatBytes. Nothing is posted unless the last reported state was CONNECTED.
     */
    @Override
    public void onTrafficUpdate(long down,
                                long up,
                                long diffDown,
                                long diffUp) {
        if (showDetailedStatus) {
            String message = String.format(
                    getResources().getString(
                            StringIds.STRING_TRAFFIC_FORMAT,
                            VpnSettings.formatBytes(down, false),
                            VpnSettings.formatBytes(diffDown, true),
                            VpnSettings.formatBytes(up, false),
                            VpnSettings.formatBytes(diffUp, true)
                    )
            );
            updateNotification(message, ConnectionState.CONNECTED);
        }
    }

    @Override
    public void onConnectionState(String stateName,
                                  String stateMessage,
                                  int resId,
                                  ConnectionState state) {
        // The text comes from Logger.getState(), not from the stateMessage argument.
        String message = getString(
                Logger.stateToStringRes(Logger.getState()));

        showDetailedStatus = state.equals(ConnectionState.CONNECTED);
        if (showDetailedStatus && !TrafficMonitor.getInstance().getStats().isStarted()) {
            TrafficMonitor.getInstance().getStats().start(); // the session's time counts from here
        }
        updateNotification(message, state);
    }

    @Override
    public boolean handleMessage(Message message) {

        // Returning true marks the message as handled. So while the primary setting is empty,
        // every message is dropped, including MSG_OPEN_VPN and MSG_WATCHDOG.
        if (settings.isPrimaryEmpty()) {
            return true;
        }

        int what = message.what;
        if (what == MSG_OPEN_VPN) {
            // This throws if no OpenVpnListener has been set.
            openVpnListener.startOpenVPN();
            return false;

        } else if (what == MSG_RETRY) {
            startRetryThread();
            return false;
        } else if (what == MSG_V2RAY) {
            try {
                Utils.startV2RayService(this);
            } catch (Exception e) {
                stopTunnel(); // no tunnel service started: the session ends
            }
            return false;

        } else if (what == MSG_MONITOR) {
            startMonitorThread();
            return false;

        } else if (what == MSG_WATCHDOG) {
            startWatchdog();
            return false;

        }

        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder, and every one hands back this same service
        // instance.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs on the main thread. Permitting network there keeps StrictMode from
        // flagging network calls made on that thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);

        // handler uses the main Looper and dispatches to this class's handleMessage.
        handler = new Handler(this);
        prefs = PrideVexApplication.getPrefs();
        settings = VpnSettings.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(
                StringDecoder.decode("", ""));
    }

    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {
        // With START_STICKY, the system may restart the service with a null intent. That case only
        // logs and keeps the service sticky.
        if (intent == null) {
            logMessage(StringDecoder.decode("", ""));
            return START_STICKY;
        }

        String action = intent.getAction();
        BaseBundle extras = intent.getExtras();

        if (action == null) {
            logMessage(StringDecoder.decode("", ""));
        } else {
            // Settings and currentMode are re-read for every action, so the branches below and
            // stopTunnel see the current tunnel type.
            settings = VpnSettings.getInstance(this);
            currentMode = settings.getTunnelType();

            // Listeners are registered and the notification is posted before isRunning becomes
            // true. routeStartMode still needs Logger to report connected. The delayed
            // scheduleChecks runs after 8 s, and only if the session is still active then.
            if (action.equals(ACTION_START)) {
                lastMessage = "";
                Logger.registerConnectionListener(this);
                Logger.registerServiceListener(this);
                startForegroundNotification();
                isRunning = true;
                isStopping = false;
                settings.showStatusMessage();
                acquireWakeLock();
                routeStartMode();
                new Handler()
                        .postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isServiceActive()) {
                                            scheduleChecks();
                                        }
                                    }
                                },
                                8000
                        );

            } else if (action.equals(ACTION_STOP)) {
                // The stop reason from the extras decides whether stopTunnel logs the aborted text
                // or the stopped text.
                if (extras != null) {
                    lastMessage = extras.getString(StringDecoder.decode("", ""));
                }
                stopTunnel();

            } else if (action.equals(ACTION_RETRY)) {
                // With extras, the given message is used and a reconnect is attempted. Without
                // extras but with network, the log is cleared and then either OpenVPNService is
                // asked to act or a reconnect runs with the connecting text. Without extras and
                // without network, nothing happens.
                if (extras != null) {
                    lastMessage = extras.getString(StringDecoder.decode("", ""));
                    handleConnectRequest();
                } else if (AppUtils.isNetworkAvailable(this)) {
                    if (isServiceActive()) {
                        Logger.clear();
                        Logger.warn(StringDecoder.decode("", ""),
                                getResources().getString(StringIds.STRING_CONNECTING));
                    }

                    if (currentMode.equals(StringDecoder.decode("", ""))
                            && isServiceActive()) {
                        startService(
                                new Intent(PrideVexService.this,
                                        OpenVPNService.class)
                                        .setAction(
                                                StringDecoder.decode("", ""))
                        );
                    } else {
                        lastMessage = getResources()
                                .getString(StringIds.STRING_CONNECTING);
                        handleConnectRequest();
                    }
                }

            } else if (action.equals(StringDecoder.decode("", ""))) {
                // Another action starts the ping loop, and beginPingLoop itself checks whether the
                // session is active.
                beginPingLoop();

            } else if (action.equals(StringDecoder.decode("", ""))) {
                // This action ends the session only when the current tunnel type matches.
                if (currentMode.equals(StringDecoder.decode("", ""))) {
                    if (extras != null) {
                        lastMessage = extras.getString(StringDecoder.decode("", ""));
                    }
                    stopTunnel();
                }

            } else if (action.equals(ACTION_OPEN_VPN)) {
                // OpenVPNService is asked to act with a boolean extra set to true, and the
                // watchdog is then started through the Handler.
                startService(
                        new Intent(PrideVexService.this,
                                OpenVPNService.class)
                                .setAction(StringDecoder.decode("", ""))
                                .putExtra(StringDecoder.decode("", ""), true)
                );
                logMessage(getResources().getString(StringIds.STRING_CONNECTING));
                handler.sendEmptyMessage(MSG_WATCHDOG);
            }
        }

        return START_STICKY;
    }

    /**
     * A message is dropped only if it contains a marker plus both stored filter values. Every
     * other message is trimmed and logged.
     */
    public void logMessage(String message) {
        String key = settings.getValueForKey(LOG_FILTER_KEY);
        String value = settings.getValueForKey(LOG_FILTER_VALUE_KEY);

        if (message.contains(StringDecoder.decode("", "")) && message.contains(key) && message.contains(value))
            return;

        Logger.info(message.trim());
    }

    /**
     * Android S and later require a mutability flag, so FLAG_IMMUTABLE is used there. Both
     * PendingIntents share request code 0 but carry different actions, so the system keeps them as
     * separate intents.
     */
    public final void addNotificationActions(NotificationCompat.Builder builder) {
        int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                ? PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent retryIntent = PendingIntent.getService(this, 0, new Intent(this, PrideVexService.class).setAction(ACTION_RETRY), flags);
        PendingIntent stopIntent = PendingIntent.getService(this, 0, new Intent(this, PrideVexService.class).setAction(ACTION_STOP), flags);
        builder.addAction(DrawableIds.ICON_CONNECTED, StringDecoder.decode("", ""), retryIntent);
        builder.addAction(DrawableIds.ICON_DISCONNECTED, StringDecoder.decode("", ""), stopIntent);
    }

    /**
     * This needs network and a non-empty token and secret, though the URL may be empty. It sends
     * the token, the secret, the device hash and the model to ProxyClient, along with the current
     * tunnel type and active state. The onCancel and onComplete callbacks end the session. Every
     * callback stops the updater before it returns.
     */
    public final void startUpdateCheck() {

        if (!AppUtils.isNetworkAvailable(this)) return;

        String url = prefs.getString(StringConstants.UPDATE_URL_KEY, "");
        String token = prefs.getString(StringConstants.UPDATE_TOKEN_KEY, "");
        String secret = prefs.getString(StringConstants.UPDATE_SECRET_KEY, "");

        if (token.isEmpty() || secret.isEmpty()) return;

        String model = Build.MODEL;
        String deviceId = OpenVPNClient.getDeviceHash();

        String queryParams = StringDecoder.decode("", "")
                + token + StringDecoder.decode("", "")
                + secret + StringDecoder.decode("", "")
                + deviceId + StringDecoder.decode("", "")
                + model;

        updater = new ProxyClient(
                url,
                queryParams,
                currentMode,
                isServiceActive(),
                new ProxyClient.Listener() {
                    @Override
                    public void onMessage(String message) {
                        getUpdater(PrideVexService.this).stop();
                    }

                    @Override
                    public void onAction(String code, String payload) {
                        try {
                            // When the decrypted code matches a combined key value, the expiry
                            // date and server message are stored and the session ends. A separate
                            // test on the raw code against another combined value can store the
                            // same data without ending the session.
                            if (CipherUtils.decrypt(code).equals(CipherUtils.combine(StringDecoder.decode("", ""), CipherUtils.transform(CipherUtils.encodedKey)))) {
                                getSettings(PrideVexService.this).setExpiryDate(CipherUtils.decrypt(code));
                                getSettings(PrideVexService.this).setServerMessage(payload);
                                requestStop(PrideVexService.this);
                            }
                            if (!code.equals(CipherUtils.combine(StringDecoder.decode("", ""), AppUtils2.hexDecode(CipherUtils.encodedKey)))) {
                                getSettings(PrideVexService.this).setExpiryDate(CipherUtils.decrypt(code));
                                getSettings(PrideVexService.this).setServerMessage(payload);

                            }
                        } catch (Exception e) {
                            // The finally block stops the updater before the wrapped exception
                            // leaves the callback.
                            throw new RuntimeException(e);
                        } finally {
                            getUpdater(PrideVexService.this).stop();
                        }
                    }

                    @Override
                    public void onCancel() {
                        try {
                            requestStop(PrideVexService.this);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        } finally {
                            getUpdater(PrideVexService.this).stop();
                        }

                    }

                    @Override
                    public void onComplete() {
                        try {
                            requestStop(PrideVexService.this);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        } finally {
                            getUpdater(PrideVexService.this).stop();
                        }

                    }
                }
        );

        updater.start();
    }

    /**
     * isRunning is cleared early, so isServiceActive turns false and the ping loop and scheduled
     * checks stand down. Tunnel services are then stopped according to the current type, and
     * thread interruption and teardown each run on their own new thread.
     */
    public final void stopTunnel() {
        if (isServiceActive()) {
            logMessage(String.format(StringDecoder.decode("", ""),
                    getResources().getString(StringIds.STRING_FORMAT_LABEL),
                    getResources().getString(StringIds.STRING_FORMAT_VALUE)));
        }
        isRunning = false;
        isStopping = true;

        releaseWakeLock();

        TrafficMonitor manager = TrafficMonitor.getInstance();
        manager.getStats().reset();

        sendTunnelAction(false);

        if (currentMode.equals(StringDecoder.decode("", ""))) {
            try {
                // Errors while stopping the V2Ray service are ignored, so the rest of the shutdown
                // still runs.
                Utils.stopV2RayVService(this);
            } catch (Exception e) {
            }
        }

        if (currentMode.equals(StringDecoder.decode("", ""))) {
            startService(
                    new Intent(PrideVexService.this, OpenVPNService.class)
                            .setAction(StringDecoder.decode("", ""))
                            .putExtra(StringDecoder.decode("", ""), true)
            );
        }
        new Thread(this::interruptThreads).start();

        // An ACTION_STOP carrying the aborted text logs the aborted warning. Any other lastMessage
        // logs the stopped warning.
        if (lastMessage.equals(getResources().getString(StringIds.STRING_ABORTED))) {
            Logger.warn(StringDecoder.decode("", ""),
                    getResources().getString(StringIds.STRING_ABORTED));
        } else {
            Logger.warn(StringDecoder.decode("", ""),
                    getResources().getString(StringIds.STRING_STOPPED));
        }
        startTeardown();
    }

    public final void startTeardown() {
        new Thread(this::tearDown).start();
    }

    /**
     * Both branches join the display name, a separator and the display detail. Only the separator
     * can differ with the tunnel type.
     */
    public final String buildNotificationText() {
        return currentMode.equals(StringDecoder.decode("", ""))
                ? settings.getDisplayName() + StringDecoder.decode("", "") + settings.getDisplayDetail()
                : settings.getDisplayName() + StringDecoder.decode("", "") + settings.getDisplayDetail();
    }

    /**
     * These static accessors let the anonymous threads and callbacks above reach this instance's
     * fields and methods through an explicit service reference.
     */
    public static VpnSettings getSettings(PrideVexService service) { return service.settings; }
    public static SharedPreferences getPrefs(PrideVexService service) { return service.prefs; }
    public static ProxyClient getUpdater(PrideVexService service) { return service.updater; }
    public static Thread getPingThread(PrideVexService service) { return service.pingThread; }
    public static int getPingCount(PrideVexService service) { return service.pingCount; }
    public static void setPingThread(PrideVexService service, Thread pingThread) { service.pingThread = pingThread; }
    public static void setPingCount(PrideVexService service, int pingCount) { service.pingCount = pingCount; }
    public static void requestRetry(PrideVexService service) { service.handleRetryRequest(); }
    public static void requestScheduleChecks(PrideVexService service) { service.scheduleChecks(); }
    public static void requestStop(PrideVexService service) { service.stopTunnel(); }


    /**
     * Lets a client in the same process that binds to the service get the running instance, for
     * example to call setOpenVpnListener.
     */
    public class LocalBinder extends Binder {

        public PrideVexService getService() {
            return PrideVexService.this;
        }

    }
}
