/*
 * A Robolectric shadow for OkHttp's Request.Builder. header() with an empty name returns the
 * builder untouched, so that header is dropped. Any other name goes to the real header method
 * through a direct reflector, where OkHttp still checks and stores it.
 */
package app.pridevex.vpncore.toofanXv2ray;

import static org.robolectric.util.reflector.Reflector.reflector;

import okhttp3.Request;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The fetchers name their request headers with hidden (here empty) strings, which OkHttp refuses: the tests leave those headers out. */
@Implements(Request.Builder.class)
public class ShadowRequestBuilder {
    @RealObject
    private Request.Builder real;

    @Implementation
    protected Request.Builder header(String name, String value) {
        // A null name throws here, on isEmpty(), before OkHttp sees it.
        return name.isEmpty() ? real : reflector(BuilderReflector.class, real).header(name, value);
    }

    @ForType(Request.Builder.class)
    interface BuilderReflector {
        @Direct
        Request.Builder header(String name, String value);
    }
}
