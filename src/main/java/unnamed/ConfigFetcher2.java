/*
 * Fetches a remote JSON config over HTTP and tells a ConfigListener, on the main thread, either
 * whether an ad should be shown along with a string value, or an error message. startFetch checks
 * for a network, then launches a coroutine on an IO supervisor scope that calls fetchConfig.
 * fetchConfig builds a request from the stored encoded URL and enqueues it on an OkHttp client
 * that may route through a local SOCKS proxy. The response callback reads the body, and
 * parseResponse picks the entry keyed by this app's package name. Results and errors reach the
 * listener through a main-looper Handler, and cancelFetch stops both the coroutine job and the
 * in-flight call.
 */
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
import java.util.concurrent.CancellationException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ConfigFetcher2 {

    /**
     * Holder for the static sendUrl entry point, which needs no fetcher instance.
     */
    public static final Companion Companion = new Companion();
    /**
     * Handler on the main looper; every listener callback is posted through it, so listeners run
     * on the UI thread even though the network work runs elsewhere.
     */
    public final Handler handler;
    /**
     * The supervisor job keeps the scope usable after one launched child fails; children run on
     * the IO dispatcher.
     */
    public final CoroutineScope scope;
    public final OkHttpClient client;
    /**
     * Latest job and call, overwritten by each fetch; cancelFetch reads them.
     */
    public Job fetchJob;
    public Call fetchCall;
    /**
     * May be null; results and errors are then dropped silently.
     */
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
            Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
            // The launch uses a new scope tied to no fetcher, so cancelFetch never cancels it; the
            // caller gets no job handle and no completion signal.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SendUrlContinuation(settings, null));
        }
    }


    public ConfigFetcher2(Context context, String proxyName, boolean useProxy, VpnSettings prefs) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(proxyName, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(prefs, StringDecoder.decode("", ""));

        this.context = context;
        this.prefs = prefs;

        this.handler = new Handler(Looper.getMainLooper());
        this.scope = CoroutineScopeKt.CoroutineScope(
                Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null))
        );
        // The client is built once per fetcher, so the proxy choice is fixed at construction.
        this.client = createClient(proxyName, useProxy);
    }

    public static final void sendUrl(VpnSettings settings) {
        Companion.sendUrl(settings);
    }

    public final OkHttpClient createClient(String proxyName, boolean useProxy) {
        // Connect and read each time out after 60 seconds, and redirects are followed, including
        // HTTP↔HTTPS hops.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .followSslRedirects(true)
                .followRedirects(true);
        Proxy proxy = null;
        if (useProxy) {
            // proxyName is matched against two fixed names, giving a SOCKS proxy on port 10808 or
            // 1080; any other name, or useProxy false, leaves proxy null and the client connects
            // directly.
            if (Intrinsics.areEqual(proxyName, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Intrinsics.areEqual(proxyName, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }
        if (proxy != null) {
            builder.proxy(proxy);
        }
        return builder.build();
    }

    /**
     * Fields that are still null are skipped, so this does nothing before the first fetch.
     */
    public final void cancelFetch() {
        Job job = this.fetchJob;
        if (job != null) {
            job.cancel((CancellationException) null);
        }
        Call call = this.fetchCall;
        if (call != null) {
            // A cancelled OkHttp call reports through onFailure with isCanceled() true, and that
            // callback then posts no error.
            call.cancel();
        }
    }

    public final void fetchConfig() {
        // Intrinsics.checkNotNull throws NullPointerException if decoding yields null; when called
        // from startFetch's coroutine this is caught and posted as an "Error: ..." message.
        String url = Encoder.decode(prefs.getK1());
        Intrinsics.checkNotNull(url);
        // Sends the browser-style User-Agent plus two fixed headers.
        Request request = new Request.Builder().url(url).header(StringDecoder.decode("", ""), buildUserAgent()).header(StringDecoder.decode("", ""), StringDecoder.decode("", "")).header(StringDecoder.decode("", ""), StringDecoder.decode("", "")).build();

        // Stored before enqueueing so that cancelFetch can reach the call while it is in flight.
        this.fetchCall = this.client.newCall(request);
        this.fetchCall.enqueue(new Callback() {


            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                    Intrinsics.checkNotNullParameter(response, StringDecoder.decode("", ""));
                    Throwable failure = null;
                    try {
                        // A non-2xx status or missing body ends here, e.g. status 404 posts "HTTP
                        // error: 404".
                        if (!response.isSuccessful() || response.body() == null) {
                            postError("HTTP error: " + response.code());
                        } else {
                            ResponseBody body = response.body();
                            String data = null;
                            if (body != null) {
                                Throwable bodyFailure = null;
                                try {
                                    // string() reads the whole body into memory; closeFinally then
                                    // closes the body and attaches any close failure to a read
                                    // failure as suppressed.
                                    data = body.string();
                                } catch (Throwable t) {
                                    bodyFailure = t;
                                    throw t;
                                } finally {
                                    CloseableKt.closeFinally(body, bodyFailure);
                                }
                            }

                            // data is only still null if the body was null; a fixed fallback
                            // string is parsed instead.
                            if (data == null) {
                                data = StringDecoder.decode("", "");
                            }

                            // Parsing runs on OkHttp's callback thread; only the listener calls
                            // are posted to the main thread.
                            parseResponse(data);
                        }
                    } catch (Throwable t) {
                        failure = t;
                        throw t;
                    } finally {
                        // Closes the response on every path, success or exception.
                        CloseableKt.closeFinally(response, failure);
                    }
                } catch (Throwable t) {
                    // Rethrows any Throwable unwrapped, because this override declares no checked
                    // exceptions.
                    throw sneakyThrow(t);
                }
            }

            @Override
            public void onFailure(Call call, IOException iOException) {
                Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                Intrinsics.checkNotNullParameter(iOException, StringDecoder.decode("", ""));
                // Failures caused by cancelFetch are not reported.
                if (!call.isCanceled()) {
                    postError("Failed to fetch data: " + iOException.getMessage());
                }
            }

            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    public final String buildUserAgent() {
        // Build fields may be null; each one falls back to a fixed string.
        String androidVersion = Build.VERSION.RELEASE;
        if (androidVersion == null) androidVersion = StringDecoder.decode("", "");

        String deviceModel = Build.MODEL;
        if (deviceModel == null) deviceModel = StringDecoder.decode("", "");

        String buildId = Build.ID;
        if (buildId == null) buildId = StringDecoder.decode("", "");

        // E.g. release "14", model "M1" and id "B2" give "...(Linux; Android 14; M1 Build/B2)
        // ...", with the rest of the string fixed.
        return "Mozilla/5.0 (Linux; Android "
                + androidVersion + "; "
                + deviceModel + " Build/"
                + buildId + ") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.6478.122"
                + " Mobile Safari/537.36";
    }

    /**
     * Runs on the main thread, posted by postError; the listener is read at run time, not at post
     * time.
     */
    private final void notifyListener(String str) {
        Intrinsics.checkNotNullParameter(str, StringDecoder.decode("", ""));
        if (this.listener != null) {
            this.listener.onError(str);
        }
    }

    /**
     * A null input, a missing package key and a JSON error each end in postError; only a present
     * package entry produces onResult.
     */
    public final void parseResponse(String str) {
        if (str != null) {
            String packageName = this.context.getPackageName();
            try {
                JSONObject jsonResponse = new JSONObject(str);
                // optString returns the given default when the key is missing, so the checkNotNull
                // further down does not fail on a missing key.
                String appData = jsonResponse.optString(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                );

                if (jsonResponse.has(packageName)) {
                    // getJSONObject throws JSONException if the value is not an object, and that
                    // lands in the parse-error branch below.
                    JSONObject packageData = jsonResponse.getJSONObject(packageName);
                    // Defaults to false when the flag is missing.
                    boolean shouldShowAd = packageData.optBoolean(
                            StringDecoder.decode("", ""),
                            false
                    );
                    if (this.listener != null) {
                        Intrinsics.checkNotNull(appData);
                        // Captured in a local so the posted lambda calls the listener that was set
                        // when parsing ran.
                        ConfigListener listener = this.listener;
                        handler.post(() -> listener.onResult(shouldShowAd, appData));
                    }
                } else {
                    postError(StringDecoder.decode("", ""));
                }
            } catch (Exception e) {
                // E.g. invalid JSON posts "Failed to parse data: " followed by the JSONException
                // message.
                postError("Failed to parse data: " + e.getMessage());
            }
        } else {
            postError(StringDecoder.decode("", ""));
        }
    }

    public final void postError(String str) {
        // Always posted, even when called from the main thread, so delivery is asynchronous.
        this.handler.post(() -> notifyListener(str));
    }

    public final void setListener(ConfigListener listener) {
        Intrinsics.checkNotNullParameter(listener, StringDecoder.decode("", ""));
        this.listener = listener;
    }

    public final void startFetch() {
        // With no network, only an error is posted and no job is launched.
        if (AppUtils.isNetworkAvailable(context)) {
            // Coroutine body that runs the fetch on the fetcher's scope.
            final class StartFetchContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
                public int label;

                public StartFetchContinuation(Continuation continuation) {
                    super(2, continuation);
                }

                @Override
                public final Continuation create(Object obj, Continuation continuation) {
                    return new StartFetchContinuation(continuation);
                }

                @Override
                public final Object invokeSuspend(Object obj) {
                    IntrinsicsKt.getCOROUTINE_SUSPENDED();
                    // The body has no suspension points, so label stays 0; a second resumption
                    // would hit this throw.
                    if (label != 0) {
                        throw new IllegalStateException(StringDecoder.decode("", ""));
                    }
                    ResultKt.throwOnFailure(obj);
                    try {
                        // fetchConfig only enqueues the call and returns, so this job finishes
                        // before any response arrives; the call itself must be cancelled
                        // separately.
                        fetchConfig();
                    } catch (Exception e) {
                        postError("Error: " + e.getMessage());
                    }
                    return Unit.INSTANCE;
                }

                @Override
                public Object invoke(Object obj, Object continuation) {
                    return invoke((CoroutineScope) obj, (Continuation) continuation);
                }

                public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
                    return ((StartFetchContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
                }
            }
            // Replaces fetchJob; an earlier job is not cancelled here.
            fetchJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartFetchContinuation(null));
            return;
        }
        postError((StringDecoder.decode("", "")));
    }

    /**
     * Receives exactly one callback per successful parse, or an error message; both are delivered
     * on the main thread.
     */
    public interface ConfigListener {
        void onError(String message);
        void onResult(boolean shouldShowAd, String interstitialUrl);
    }

}
