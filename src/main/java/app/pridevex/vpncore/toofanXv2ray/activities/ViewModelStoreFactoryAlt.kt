/*
 * Creates a new ViewModelFactory each time it is invoked, so no factory instance is shared.
 */
package app.pridevex.vpncore.toofanXv2ray.activities

import unnamed.ViewModelFactory

object ViewModelStoreFactoryAlt : () -> ViewModelFactory {
    override fun invoke(): ViewModelFactory {
        return ViewModelFactory()
    }
}
