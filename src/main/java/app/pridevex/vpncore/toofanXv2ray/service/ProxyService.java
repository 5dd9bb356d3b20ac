/*
 * Runs a foreground service that opens a TCP server socket on a port taken from the start intent
 * and gives each accepted connection to its own ClientHandler thread. onStartCommand reads the
 * port, posts an ongoing notification that opens the wifiTethering screen, then starts the accept
 * loop on a background thread through startServer. onDestroy calls stopServer on another thread,
 * which interrupts the loop and closes the socket so a blocked accept returns. The static running
 * flag is set just before the server thread starts and cleared when binding or accepting throws,
 * or when the service is destroyed.
 */
package app.pridevex.vpncore.toofanXv2ray.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.pridevex.vpncore.toofanXv2ray.activities.wifiTethering;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.ClientHandler;
import unnamed.DrawableIds;
import unnamed.StringDecoder;

public class ProxyService extends Service {

    public final String extraKey = StringDecoder.decode("", "");

    public ServerThread server;

    public int port;

    /**
     * Static, so it reports the server state across the process without needing a reference to the
     * service.
     */
    public static boolean running = false;

    @Override
    public IBinder onBind(Intent intent) {
        StringDecoder.decode("", "");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Interrupts and closes the listener off the main thread; the flag below is cleared at
        // once, not when the server thread ends.
        new Thread(this::stopServer).start();
        running = false;
        super.onDestroy();
        StringDecoder.decode("", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Falls back to 8080 when the intent carries no port extra.
        port = intent.getIntExtra(StringDecoder.decode("", ""), 8080);

        Intent actionIntent = new Intent(this, wifiTethering.class);
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there and no flag is used on older releases.
        int intentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, actionIntent, intentFlags);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The package name is the channel id, and the builder below uses the same id, so the
            // notification lands in this channel on Android 8 and later.
            String channelId = getPackageName();
            String channelName = StringDecoder.decode("", "");
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification localNotification = new NotificationCompat.Builder(this, getPackageName())
                .setOngoing(true)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setContentTitle(StringDecoder.decode("", ""))
                .setContentText(StringDecoder.decode("", ""))
                .setContentIntent(pendingIntent)
                .build();
        // Promotes the service to the foreground with notification id 1, which keeps it running
        // while the proxy serves clients.
        startForeground(1, localNotification);

        // Binding and accept() block, so the server runs on its own thread rather than the main
        // thread.
        new Thread(this::startServer).start();
        return START_REDELIVER_INTENT; // a restart after the system ends the service gets the port's intent again
    }

    public final void startServer() {
        server = new ServerThread(port);
        // Daemon, so this thread alone does not keep the process's JVM alive.
        server.setDaemon(true);
        running = true; // before the thread runs, whose failed bind clears it
        server.start();
    }

    public final void stopServer() {
        if (server == null) {
            return;
        }
        // The interrupt is only checked between connections; closing the socket makes a blocked
        // accept() throw, which ends run() through its catch.
        server.interrupt();
        try {
            if (server.serverSocket != null) { // not yet bound: the thread sees the interrupt and closes it
                server.serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public class ServerThread extends Thread {

        public final int port;

        /**
         * Volatile because the server thread writes it and stopServer reads it from another
         * thread.
         */
        public volatile ServerSocket serverSocket;

        public ServerThread(final int port) {
            this.port = port;
        }

        @Override
        public void run() {
            try {
                serverSocket = new ServerSocket(port);

                // interrupted() also clears the flag; the loop only gets here after accept()
                // returns a client.
                while (!interrupted()) {
                    final Socket client = serverSocket.accept();
                    System.out.println(StringDecoder.decode("", ""));
                    // Each client gets its own thread so the loop can return to accept() at once.
                    new ClientHandler(client).start();
                }
                serverSocket.close();
            } catch (final IOException e) {
                e.printStackTrace();
                running = false;
            }
        }
    }
}
