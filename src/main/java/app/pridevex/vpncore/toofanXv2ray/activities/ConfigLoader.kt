package app.pridevex.vpncore.toofanXv2ray.activities

import android.content.Context
import kotlinx.coroutines.withContext
import unnamed.VpnSettings
import kotlinx.coroutines.Dispatchers

// Reads the config text, then hands it to the settings on the given dispatcher.
private suspend fun loadConfig(context: Context, settings: VpnSettings?) {
    val content = OpenVPNClientBase.readConfig(context)
    withContext(Dispatchers.Main) {
        settings?.setJsonConfig(content)
    }
}
