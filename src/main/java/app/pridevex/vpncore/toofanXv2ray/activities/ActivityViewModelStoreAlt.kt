/*
 * Yields the activity's ViewModel store on each call, tying created ViewModels to that activity's
 * scope.
 */
package app.pridevex.vpncore.toofanXv2ray.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreAlt(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
