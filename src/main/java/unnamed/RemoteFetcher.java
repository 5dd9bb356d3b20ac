/*
 * Downloads one page with OkHttp and reports the outcome to a Callback. The constructor fixes the
 * source, the listener, an IO scope backed by a SupervisorJob and a client that may route through
 * a local SOCKS proxy. startFetch launches a task on that scope which resolves the source into a
 * URL, fetches it off the main thread, then switches to the main dispatcher and runs
 * DeliverResult, or DeliverError if the task throws. fetchHtml turns HTTP and IO failures into
 * fixed strings instead of exceptions, so those reach the listener as text. cancel stops the scope
 * for running and later tasks.
 */
package unnamed;

import android.os.Build;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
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
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class RemoteFetcher {
    public final OkHttpClient client;
    public final Callback listener;
    /**
     * The SupervisorJob means a failed task does not cancel the scope or other tasks launched on
     * it; cancel() is the only place that stops it.
     */
    public final CoroutineScope scope;
    /**
     * Passed to UrlResolver.resolve on each fetch; the resolved string is the URL actually
     * requested.
     */
    public final String source;

    /**
     * Called on the main dispatcher; onError gets a fixed message or page text that matched
     * DeliverResult's marker, onSuccess gets the page text.
     */
    public interface Callback {
        void onError(String str);

        void onSuccess(String str);
    }

    /**
     * A proxy is set only when useProxy is true and proxyType equals one of two fixed values; any
     * other value silently gives a direct connection.
     */
    public RemoteFetcher(String source, String proxyType, boolean useProxy, Callback listener) {
        Intrinsics.checkNotNullParameter(source, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(proxyType, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(listener, StringDecoder.decode("", ""));
        this.source = source;
        this.listener = listener;
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
        Proxy proxy = null;
        if (useProxy) {
            if (Intrinsics.areEqual(proxyType, StringDecoder.decode("", ""))) {
                // Both proxies are SOCKS on a fixed host and differ only in port, 10808 here and
                // 1080 in the next branch.
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Intrinsics.areEqual(proxyType, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (proxy != null) {
            builder.proxy(proxy);
        }
        // Connect, read and write may each take up to 60 seconds, and redirects, including those
        // between http and https, are followed.
        this.client = builder.connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS).followSslRedirects(true).followRedirects(true).build();
    }

    // Accessors used by the coroutine tasks.
    public static final String doFetchHtml(RemoteFetcher fetcher, String url) {
        return fetcher.fetchHtml(url);
    }

    public static final Callback listenerOf(RemoteFetcher fetcher) {
        return fetcher.listener;
    }

    public static final String sourceOf(RemoteFetcher fetcher) {
        return fetcher.source;
    }

    /**
     * Blocking call that must stay off the main thread, which FetchTask ensures by running on the
     * IO scope. Returns the body text for a 2xx status and a fixed string otherwise.
     */
    public final String fetchHtml(String url) {
        try {
            // Sends the user agent built from this device's Build fields plus two fixed name and
            // value header pairs.
            Request request = new Request.Builder().url(url).header(StringDecoder.decode("", ""), buildUserAgent()).header(StringDecoder.decode("", ""), StringDecoder.decode("", "")).header(StringDecoder.decode("", ""), StringDecoder.decode("", "")).build();
            Response response = this.client.newCall(request).execute();
            String result;
            // Both the body and the response are closed, a failure while reading is passed on to the close.
            try {
                if (!response.isSuccessful()) {
                    // A non-2xx status such as 404 yields a fixed string, not an exception, so
                    // callers see it as ordinary text.
                    result = StringDecoder.decode("", "");
                } else {
                    ResponseBody body = response.body();
                    String text = null;
                    if (body != null) {
                        try {
                            text = body.string();
                        } catch (Throwable th) {
                            // closeFinally closes the body and adds any failure from closing to th
                            // as suppressed before th is rethrown.
                            CloseableKt.closeFinally(body, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(body, null);
                    }
                    // A response without a body also maps to a fixed string.
                    result = text != null ? text : StringDecoder.decode("", "");
                }
            } catch (Throwable th) {
                CloseableKt.closeFinally(response, th);
                throw th;
            }
            CloseableKt.closeFinally(response, null);
            return result;
        } catch (IOException e) {
            return StringDecoder.decode("", "");
        } catch (Exception e2) {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * Builds a Chrome mobile user agent from the Android release, model and build ID, putting a
     * fixed string in place of any that is null.
     */
    public final String buildUserAgent() {
        String release = Build.VERSION.RELEASE;
        if (release == null) {
            release = StringDecoder.decode("", "");
        }
        String str = Build.MODEL;
        if (str == null) {
            str = StringDecoder.decode("", "");
        }
        String str2 = Build.ID;
        if (str2 == null) {
            str2 = StringDecoder.decode("", "");
        }
        return "Mozilla/5.0 (Linux; Android " + release + "; " + str + " Build/" + str2
                + ") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.6478.122 Mobile Safari/537.36";
    }

    /**
     * Each call launches a new independent task without waiting for or replacing earlier ones, so
     * several deliveries can reach the listener.
     */
    public final void startFetch() {
        // Loads the page on the fetcher's scope and reports the outcome on the main dispatcher.
        final class FetchTask extends SuspendLambda implements Function2<Object, Object, Object> {
            public int state;

            public FetchTask(Continuation continuation) {
                super(2, continuation);
            }

            @Override
            public final Continuation create(Object obj, Continuation continuation) {
                return new FetchTask(continuation);
            }

            @Override
            public final Object invokeSuspend(Object obj) {
                // State 0 runs the fetch, state 1 resumes after DeliverResult and state 2 resumes
                // after DeliverError; failed decides whether the error delivery runs.
                Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
                boolean failed = false;
                if (this.state == 0) {
                    ResultKt.throwOnFailure(obj);
                    try {
                        RemoteFetcher fetcher = RemoteFetcher.this;
                        String url = UrlResolver.resolve(RemoteFetcher.sourceOf(fetcher));
                        // Throws if resolve returned null; the catch below turns that into an
                        // error delivery.
                        Intrinsics.checkNotNullExpressionValue(url, StringDecoder.decode("", ""));
                        String html = RemoteFetcher.doFetchHtml(fetcher, url);
                        MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
                        DeliverResult deliver = new DeliverResult(html, RemoteFetcher.this, null);
                        // State is set before withContext so that, if it suspends, resumption
                        // enters the state 1 branch.
                        this.state = 1;
                        if (BuildersKt.withContext(mainDispatcher, deliver, this) == suspended) {
                            return suspended;
                        }
                    } catch (CancellationException e) {
                        Logger.log(StringDecoder.decode("", ""));
                    } catch (Exception e2) {
                        failed = true;
                    }
                } else if (this.state == 1) {
                    try {
                        // A failure thrown inside DeliverResult, for example by the listener,
                        // arrives here as a failed result and becomes an error delivery.
                        ResultKt.throwOnFailure(obj);
                    } catch (CancellationException e) {
                        Logger.log(StringDecoder.decode("", ""));
                    } catch (Exception e2) {
                        failed = true;
                    }
                } else if (this.state == 2) {
                    // After DeliverError nothing more is attempted; a failure there propagates out
                    // of the coroutine.
                    ResultKt.throwOnFailure(obj);
                } else {
                    throw new IllegalStateException(StringDecoder.decode("", ""));
                }
                if (failed) {
                    Logger.log(StringDecoder.decode("", ""));
                    MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
                    DeliverError deliver = new DeliverError(RemoteFetcher.this, null);
                    // Setting state 2 first makes a resumption after suspension skip straight to
                    // the end.
                    this.state = 2;
                    if (BuildersKt.withContext(mainDispatcher, deliver, this) == suspended) {
                        return suspended;
                    }
                }
                return Unit.INSTANCE;
            }

            @Override
            public Object invoke(Object obj, Object obj2) {
                return invokeWith((CoroutineScope) obj, (Continuation) obj2);
            }

            public final Object invokeWith(CoroutineScope scope, Continuation continuation) {
                return ((FetchTask) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            }
        }
        // The task is built without a continuation; launch creates the running instance through
        // create.
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchTask(null));
    }

    public final void cancel() {
        // Cancels the scope with a fixed message; a fetchHtml call already blocked on the network
        // is not interrupted, but its task's later withContext sees the cancellation and delivers
        // nothing.
        CoroutineScopeKt.cancel(this.scope, StringDecoder.decode("", ""), null);
    }
}
