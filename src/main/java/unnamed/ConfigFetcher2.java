package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class ConfigFetcher2 {

    public static final Companion Companion = new Companion();
    public final Handler handler;
    public final l6 scope;
    public final Me client;
    public bc fetchJob;
    public ConfigListener listener;
    public final VpnSettings prefs;
    public final Context context;

    public static final class Companion
    {

        public Companion()
        {
        }

        public final void sendUrl(VpnSettings settings)
        {
            Fb.e(settings, StringDecoder.a("", ""));
            W2.b(m6.a(m7.b()), null, null, new SendUrlContinuation(settings, null), 3, null);
        }
    }


    public ConfigFetcher2(Context context, String str, boolean useProxy, VpnSettings prefs) {
        Fb.e(context, StringDecoder.a("", ""));
        Fb.e(str, StringDecoder.a("", ""));
        Fb.e(prefs, StringDecoder.a("", ""));

        this.context = context;
        this.prefs = prefs;

        this.handler = new Handler(Looper.getMainLooper());
        this.scope = m6.a(
                m7.b().I(Rl.b(null, 1, null))
        );
        this.client = createClient(str, useProxy);
    }

    public static final void sendUrl(VpnSettings settings) {
        Companion.sendUrl(settings);
    }

    public final Me createClient(String str, boolean z) {
        Me.a c = (Me.a) new Me.a().b(60L, TimeUnit.SECONDS)
                .J(60L, TimeUnit.SECONDS)
                .d(true)
                .c(true);
        Proxy proxy = null;
        if (z) {
            if (Fb.a(str, StringDecoder.a("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.a("", ""), 10808));
            } else if (Fb.a(str, StringDecoder.a("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.a("", ""), 1080));
            }
        }
        if (proxy != null) {
            c.I(proxy);
        }
        return c.a();
    }

    public final void cancelFetch() {
        bc job = this.fetchJob;
        if (job != null) {
            bc.a.a(job, null, 1, null);
        }
    }

    public final void fetchConfig() {
        String url = Encoder.decode(prefs.getK1());
        Fb.b(url);
        ij request = new ij.a().g(url).b(StringDecoder.a("", ""), buildUserAgent()).b(StringDecoder.a("", ""), StringDecoder.a("", "")).b(StringDecoder.a("", ""), StringDecoder.a("", "")).a();

        this.client.v(request).e(new j3() {


            @Override
            public void a(g3 call, vj response) {
                try {
                    Fb.e(call, StringDecoder.a("", ""));
                    Fb.e(response, StringDecoder.a("", ""));
                    Throwable failure = null;
                    try {
                        if (!response.y() || response.a() == null) {
                            postError("HTTP error: " + response.h());
                        } else {
                            xj body = response.a();
                            String data = null;
                            if (body != null) {
                                Throwable bodyFailure = null;
                                try {
                                    data = body.h();
                                } catch (Throwable t) {
                                    bodyFailure = t;
                                    throw t;
                                } finally {
                                    Y3.a(body, bodyFailure);
                                }
                            }

                            if (data == null) {
                                data = StringDecoder.a("", "");
                            }

                            parseResponse(data);
                        }
                    } catch (Throwable t) {
                        failure = t;
                        throw t;
                    } finally {
                        Y3.a(response, failure);
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            @Override
            public void b(g3 call, IOException iOException) {
                Fb.e(call, StringDecoder.a("", ""));
                Fb.e(iOException, StringDecoder.a("", ""));
                postError("Failed to fetch data: " + iOException.getMessage());
            }

            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    public final String buildUserAgent() {
        String androidVersion = Build.VERSION.RELEASE;
        if (androidVersion == null) androidVersion = StringDecoder.a("", "");

        String deviceModel = Build.MODEL;
        if (deviceModel == null) deviceModel = StringDecoder.a("", "");

        String buildId = Build.ID;
        if (buildId == null) buildId = StringDecoder.a("", "");

        return "Mozilla/5.0 (Linux; Android "
                + androidVersion + "; "
                + deviceModel + " Build/"
                + buildId + ") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.6478.122"
                + " Mobile Safari/537.36";
    }

    private final void notifyListener(String str) {
        Fb.e(str, StringDecoder.a("", ""));
        if (this.listener != null) {
            this.listener.onError(str);
        }
    }

    public final void parseResponse(String str) {
        if (str != null) {
            String packageName = this.context.getPackageName();
            try {
                JSONObject jsonResponse = new JSONObject(str);
                String appData = jsonResponse.optString(
                        StringDecoder.a("", ""),
                        StringDecoder.a("", "")
                );

                if (jsonResponse.has(packageName)) {
                    JSONObject packageData = jsonResponse.getJSONObject(packageName);
                    boolean shouldShowAd = packageData.optBoolean(
                            StringDecoder.a("", ""),
                            false
                    );
                    if (this.listener != null) {
                        Fb.b(appData);
                        this.listener.onResult(shouldShowAd, appData);
                    }
                } else {
                    postError(StringDecoder.a("", ""));
                }
            } catch (Exception e) {
                postError("Failed to parse data: " + e.getMessage());
            }
        } else {
            postError(StringDecoder.a("", ""));
        }
    }

    public final void postError(String str) {
        this.handler.post(() -> notifyListener(str));
    }

    public final void setListener(ConfigListener listener) {
        Fb.e(listener, StringDecoder.a("", ""));
        this.listener = listener;
    }

    public final void startFetch() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Coroutine body that runs the fetch on the fetcher's scope.
            final class StartFetchContinuation extends Xl implements ta {
                public int label;

                public StartFetchContinuation(Y5 continuation) {
                    super(2, continuation);
                }

                @Override
                public final Y5 a(Object obj, Y5 continuation) {
                    return new StartFetchContinuation(continuation);
                }

                @Override
                public final Object h(Object obj) {
                    Hb.c();
                    if (label != 0) {
                        throw new IllegalStateException(StringDecoder.a("", ""));
                    }
                    Bj.b(obj);
                    try {
                        fetchConfig();
                    } catch (Exception e) {
                        postError("Error: " + e.getMessage());
                    }
                    return ho.a;
                }

                @Override
                public Object j(Object obj, Object continuation) {
                    return invoke((l6) obj, (Y5) continuation);
                }

                public final Object invoke(l6 coroutineScope, Y5 continuation) {
                    return ((StartFetchContinuation) a(coroutineScope, continuation)).h(ho.a);
                }
            }
            fetchJob = W2.b(scope, null, null, new StartFetchContinuation(null), 3, null);
            return;
        }
        postError((StringDecoder.a("", "")));
    }

    public interface ConfigListener {
        void onError(String message);
        void onResult(boolean shouldShowAd, String interstitialUrl);
    }

}
