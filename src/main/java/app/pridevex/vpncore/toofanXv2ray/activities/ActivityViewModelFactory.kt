/*
 * Returns the activity's default ViewModel factory on each call, so the lookup waits until a
 * ViewModel is requested.
 */
package app.pridevex.vpncore.toofanXv2ray.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactory(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
