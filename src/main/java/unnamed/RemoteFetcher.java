package unnamed;

import android.os.Build;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

public final class RemoteFetcher {
    public final Me client;
    public final Callback listener;
    public final l6 scope;
    public final String source;

    public interface Callback {
        void onError(String str);

        void onSuccess(String str);
    }

    public RemoteFetcher(String source, String proxyType, boolean useProxy, Callback listener) {
        Fb.e(source, StringDecoder.decode("", ""));
        Fb.e(proxyType, StringDecoder.decode("", ""));
        Fb.e(listener, StringDecoder.decode("", ""));
        this.source = source;
        this.listener = listener;
        this.scope = m6.a(m7.b().I(Rl.b(null, 1, null)));
        Proxy proxy = null;
        if (useProxy) {
            if (Fb.a(proxyType, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Fb.a(proxyType, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }
        Me.a builder = new Me.a();
        if (proxy != null) {
            builder.I(proxy);
        }
        this.client = builder.b(60L, TimeUnit.SECONDS).J(60L, TimeUnit.SECONDS).K(60L, TimeUnit.SECONDS).d(true).c(true).a();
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

    public final String fetchHtml(String url) {
        try {
            ij request = new ij.a().g(url).b(StringDecoder.decode("", ""), buildUserAgent()).b(StringDecoder.decode("", ""), StringDecoder.decode("", "")).b(StringDecoder.decode("", ""), StringDecoder.decode("", "")).a();
            vj response = this.client.v(request).b();
            String result;
            // Both the body and the response are closed, a failure while reading is passed on to the close.
            try {
                if (!response.y()) {
                    result = StringDecoder.decode("", "");
                } else {
                    xj body = response.a();
                    String text = null;
                    if (body != null) {
                        try {
                            text = body.h();
                        } catch (Throwable th) {
                            Y3.a(body, th);
                            throw th;
                        }
                        Y3.a(body, null);
                    }
                    result = text != null ? text : StringDecoder.decode("", "");
                }
            } catch (Throwable th) {
                Y3.a(response, th);
                throw th;
            }
            Y3.a(response, null);
            return result;
        } catch (IOException e) {
            return StringDecoder.decode("", "");
        } catch (Exception e2) {
            return StringDecoder.decode("", "");
        }
    }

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

    public final void startFetch() {
        // Loads the page on the fetcher's scope and reports the outcome on the main dispatcher.
        final class FetchTask extends Xl implements ta {
            public int state;

            public FetchTask(Y5 continuation) {
                super(2, continuation);
            }

            @Override
            public final Y5 a(Object obj, Y5 continuation) {
                return new FetchTask(continuation);
            }

            @Override
            public final Object h(Object obj) {
                Object suspended = Hb.c();
                boolean failed = false;
                if (this.state == 0) {
                    Bj.b(obj);
                    try {
                        RemoteFetcher fetcher = RemoteFetcher.this;
                        String url = UrlResolver.resolve(RemoteFetcher.sourceOf(fetcher));
                        Fb.d(url, StringDecoder.decode("", ""));
                        String html = RemoteFetcher.doFetchHtml(fetcher, url);
                        yd mainDispatcher = m7.c();
                        DeliverResult deliver = new DeliverResult(html, RemoteFetcher.this, null);
                        this.state = 1;
                        if (W2.c(mainDispatcher, deliver, this) == suspended) {
                            return suspended;
                        }
                    } catch (CancellationException e) {
                        AppLog.log(StringDecoder.decode("", ""));
                    } catch (Exception e2) {
                        failed = true;
                    }
                } else if (this.state == 1) {
                    try {
                        Bj.b(obj);
                    } catch (CancellationException e) {
                        AppLog.log(StringDecoder.decode("", ""));
                    } catch (Exception e2) {
                        failed = true;
                    }
                } else if (this.state == 2) {
                    Bj.b(obj);
                } else {
                    throw new IllegalStateException(StringDecoder.decode("", ""));
                }
                if (failed) {
                    AppLog.log(StringDecoder.decode("", ""));
                    yd mainDispatcher = m7.c();
                    DeliverError deliver = new DeliverError(RemoteFetcher.this, null);
                    this.state = 2;
                    if (W2.c(mainDispatcher, deliver, this) == suspended) {
                        return suspended;
                    }
                }
                return ho.a;
            }

            @Override
            public Object j(Object obj, Object obj2) {
                return invokeWith((l6) obj, (Y5) obj2);
            }

            public final Object invokeWith(l6 scope, Y5 continuation) {
                return ((FetchTask) a(scope, continuation)).h(ho.a);
            }
        }
        W2.b(this.scope, null, null, new FetchTask(null), 3, null);
    }

    public final void cancel() {
        m6.d(this.scope, StringDecoder.decode("", ""), null, 2, null);
    }
}
