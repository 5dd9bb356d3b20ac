/*
 * Builds a fresh ViewModelFactory on every invocation, caching no instance between calls.
 */
package app.pridevex.vpncore.toofanXv2ray.activities

import unnamed.ViewModelFactory

object ViewModelStoreFactory : () -> ViewModelFactory {
    override fun invoke(): ViewModelFactory {
        return ViewModelFactory()
    }
}
