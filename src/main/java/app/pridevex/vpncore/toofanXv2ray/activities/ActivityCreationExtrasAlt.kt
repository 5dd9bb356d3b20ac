/*
 * Supplies ViewModel creation extras when invoked, using the given producer's result or, if
 * absent, the activity's defaults.
 */
package app.pridevex.vpncore.toofanXv2ray.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtrasAlt(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // Without a producer, the activity's own default extras apply.
        return extrasProducer?.invoke()
            ?: activity.defaultViewModelCreationExtras
    }
}
