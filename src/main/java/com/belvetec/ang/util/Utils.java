/*
 * Starts and stops the VPN tunnel service with intents carrying its start and stop actions.
 * Starting uses startForegroundService, so the service has to call startForeground soon after.
 * Stopping uses a plain startService.
 */
package com.belvetec.ang.util;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.pridevex.vpncore.toofanXv2ray.service.VPNTunnelService;

public class Utils {

    // The v2ray mode runs through the app's VPN tunnel service
    public static void startV2RayService(Context context) {
        ContextCompat.startForegroundService(context,
                new Intent(context, VPNTunnelService.class).setAction(VPNTunnelService.START_ACTION));
    }

    public static void stopV2RayVService(Context context) {
        context.startService(new Intent(context, VPNTunnelService.class).setAction(VPNTunnelService.STOP_ACTION));
    }
}
