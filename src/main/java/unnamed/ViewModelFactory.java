/*
 * An AndroidViewModelFactory bound to the application that PrideVexApplication.getInstance()
 * returns, which lets it be built with no arguments. That instance is read once, when the factory
 * is constructed.
 */
package unnamed;

import androidx.lifecycle.ViewModelProvider;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;

/** Makes the app's view models (SharedPrefsSync) with the application they need. */
public class ViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
    public ViewModelFactory() {
        super(PrideVexApplication.getInstance());
    }
}
