/*
 * Fetches a per-application configuration as JSON over HTTP and passes its fields to a registered
 * listener on the main thread. Construction builds an OkHttp client, optionally routed through a
 * local SOCKS proxy, and an IO coroutine scope. startFetchIfConnected checks connectivity, then
 * launches a coroutine that calls fetchConfig, which enqueues an asynchronous request whose
 * callback hands the body to parseConfig. Results and errors on these paths are posted through
 * mainHandler, so they reach the listener on the main looper, and results arriving while no
 * listener is set are dropped. The companion's startLoad separately fills the settings' server URL
 * that fetchConfig later decrypts.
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
import kotlin.jvm.internal.DefaultConstructorMarker;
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

public final class ConfigFetcher {
   /**
    * Shared companion instance; the null argument selects the marker constructor, which delegates
    * to the plain one.
    */
   public static final Companion Companion = new Companion(null);
   public final Context appContext;
   public final Handler mainHandler;
   public final OkHttpClient httpClient;
   public final CoroutineScope scope;
   /**
    * Handle of the latest launched fetch coroutine, overwritten by each launch and kept so
    * cancelFetch can stop it.
    */
   public Job fetchJob;
   /**
    * The in-flight HTTP call of the latest fetch, kept so cancelFetch can abort it.
    */
   public Call fetchCall;
   /**
    * Stays null until setListener is called; while null, config results and errors are discarded.
    */
   public ConfigListener listener;
   public final VpnSettings settings;

   public ConfigFetcher(Context appContext, String proxyName, boolean isUsingProxy, VpnSettings settings) {
      Intrinsics.checkNotNullParameter(appContext, StringDecoder.decode("", ""));
      Intrinsics.checkNotNullParameter(proxyName, StringDecoder.decode("", ""));
      Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
      this.appContext = appContext;
      this.settings = settings;
      this.mainHandler = new Handler(Looper.getMainLooper());
      // The SupervisorJob keeps one failing child from cancelling the scope, so later fetches can
      // still launch on it.
      this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
      // The client is built once, so the proxy choice is fixed for the lifetime of this instance.
      this.httpClient = this.buildClient(proxyName, isUsingProxy);
   }

   /**
    * Both timeouts are 60 seconds, and redirects, including between HTTP and HTTPS, are followed.
    * A proxy is set only when isUsingProxy is true and proxyName equals one of two fixed names,
    * each mapped to a SOCKS endpoint on port 10808 or 1080; any other name leaves the client
    * connecting directly.
    */
   public final OkHttpClient buildClient(String proxyName, boolean isUsingProxy) {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      TimeUnit seconds = TimeUnit.SECONDS;
      OkHttpClient.Builder configured = builder.connectTimeout(60L, seconds).readTimeout(60L, seconds).followSslRedirects(true).followRedirects(true);
      Proxy proxy = null;
      if (isUsingProxy) {
         Proxy.Type socksProxy = Proxy.Type.SOCKS;

         proxy = Intrinsics.areEqual(proxyName, StringDecoder.decode("", "")) ?
                 new Proxy(socksProxy, new InetSocketAddress(StringDecoder.decode("", ""), 10808)) : (Intrinsics.areEqual(proxyName, StringDecoder.decode("", "")) ?
                 new Proxy(socksProxy, new InetSocketAddress(StringDecoder.decode("", ""), 1080)) : null);
      }

      if (proxy != null) {
         configured.proxy(proxy);
      }

      return configured.build();
   }

   /**
    * A handle that is still null is skipped. Cancelling the call makes onFailure see isCanceled,
    * so no error is reported for it.
    */
   public final void cancelFetch() {
      Job job = this.fetchJob;
      if (job != null) {
         job.cancel((CancellationException) null);
      }
      Call call = this.fetchCall;
      if (call != null) {
         call.cancel();
      }
   }

   /**
    * The stored server URL is decrypted before use. checkNotNull throws if decryption yields null,
    * and when this runs inside the fetch coroutine, that exception becomes an "Error: ..."
    * message. The request runs on OkHttp's threads, so this method returns before any response
    * arrives.
    */
   public final void fetchConfig() {
      String url = CipherUtils.decrypt(this.settings.getServerUrl());
      Request.Builder requestBuilder = new Request.Builder();
      Intrinsics.checkNotNull(url);
      Request request = requestBuilder
              .url(url)
              .header(StringDecoder.decode("", ""), buildUserAgent())
              .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
              .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
              .build();
       // The call is stored before enqueue, so a cancelFetch issued while the request is pending
       // can reach it.
       fetchCall = httpClient.newCall(request);
       fetchCall.enqueue(new Callback() {
           @Override
           public void onResponse(Call call, Response response) throws IOException {
               Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
               Intrinsics.checkNotNullParameter(response, StringDecoder.decode("", ""));
               ConfigFetcher fetcher = ConfigFetcher.this;
               Throwable responseFailure = null;

               try {
                   // A non-2xx status or a missing body is reported with its status code; for
                   // example, a 404 reply yields "HTTP error: 404".
                   if (response.isSuccessful() && response.body() != null) {
                       ResponseBody body = response.body();
                       String json = null;
                       if (body != null) {
                           Throwable bodyFailure = null;

                           try {
                               // string() reads the whole body into memory; closeFinally closes
                               // the body whether or not reading throws, and the original
                               // exception is rethrown.
                               json = body.string();
                           } catch (Throwable e) {
                               bodyFailure = e;
                               throw e;
                           } finally {
                               CloseableKt.closeFinally(body, bodyFailure);
                           }
                       }

                       // Substitutes a fixed fallback when there was no body to read.
                       if (json == null) {
                           json = StringDecoder.decode("", "");
                       }

                       onJsonReceived(fetcher, json);
                   } else {
                       ConfigFetcher.onError(fetcher, "HTTP error: " + response.code());
                   }
               } catch (Throwable e) {
                   responseFailure = e;
                   throw e;
               } finally {
                   // Closes the response on every path; any exception is rethrown to OkHttp after
                   // the close.
                   CloseableKt.closeFinally(response, responseFailure);
               }

           }

           @Override
           public void onFailure(Call call, IOException e) {
               Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
               Intrinsics.checkNotNullParameter(e, StringDecoder.decode("", ""));
               // Only failures that were not caused by cancellation reach the listener.
               if (!call.isCanceled()) {
                  ConfigFetcher.onError(ConfigFetcher.this, "Failed to fetch data: " + e.getMessage());
               }
           }
       });
   }

   /**
    * Builds a mobile browser user-agent from the Android release, device model and build ID, with
    * a fixed fallback for any that is null; for example, release 14, model X1 and build ID ABC
    * give "Mozilla/5.0 (Linux; Android 14; X1 Build/ABC) AppleWebKit/...".
    */
   public final String buildUserAgent() {
      String value = Build.VERSION.RELEASE;
      if (value == null) {
         value = StringDecoder.decode("", "");
      }

      String androidVersion = value;
      value = Build.MODEL;
      if (value == null) {
         value = StringDecoder.decode("", "");
      }

      String deviceModel = value;
      value = Build.ID;
      if (value == null) {
         value = StringDecoder.decode("", "");
      }

      String buildId = value;
      return "Mozilla/5.0 (Linux; Android " + androidVersion + "; " + deviceModel + " Build/" + buildId + ") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.6478.122 Mobile Safari/537.36";
   }

   /**
    * The JSON root must hold an object keyed by this app's package name; if that key is missing,
    * an error is posted and onConfig is not called. dns is read from the root and the other fields
    * from the package's object, each defaulting to false or an empty string. Malformed JSON, or a
    * package entry that is not an object, is posted as "Failed to parse data: ...".
    */
   public final void parseConfig(String jsonString) {
      if (jsonString == null) {
         postError(StringDecoder.decode("", ""));
      } else {
         String packageName = this.appContext.getPackageName();

         try {
            JSONObject root = new JSONObject(jsonString);
            String dns = root.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (!root.has(packageName)) {
               postError(StringDecoder.decode("", ""));
               return;
            }

           JSONObject appData = root.getJSONObject(packageName);
           boolean requiresIp = appData.optBoolean(StringDecoder.decode("", ""), false);
           boolean hasTunnel = appData.optBoolean(StringDecoder.decode("", ""), false);
            String value = appData.optString(StringDecoder.decode("", ""), "");
            String cdn = value == null ? "" : value;
            value = appData.optString(StringDecoder.decode("", ""), "");
            String port = value == null ? "" : value;
            value = appData.optString(StringDecoder.decode("", ""), "");
            String mainPath = value == null ? "" : value;
            value = appData.optString(StringDecoder.decode("", ""), "");
            String subto = value == null ? "" : value;
            ConfigListener cfgListener = this.listener;
            if (cfgListener != null) {
               Intrinsics.checkNotNull(dns);
               // The values are held in locals, so the lambda, run later on the main thread,
               // delivers this response's values to the listener read at parse time.
               mainHandler.post(() -> cfgListener.onConfig(requiresIp, dns, cdn, port, mainPath, hasTunnel, subto));
            }
         } catch (Exception e) {
            postError("Failed to parse data: " + e.getMessage());
         }

      }
   }

   /**
    * Calls the listener on the caller's thread; postError is the path that moves this onto the
    * main thread.
    */
   public static final void notifyError(ConfigFetcher fetcher, String error) {
      Intrinsics.checkNotNullParameter(fetcher, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(error, StringDecoder.decode("", ""));
      ConfigListener cfgListener = fetcher.listener;
      if (cfgListener != null) {
         cfgListener.onError(error);
      }

   }

    /**
     * Defers delivery to the main looper, so it can be called from OkHttp or IO threads.
     */
    public final void postError(final String error) {
        mainHandler.post(() -> notifyError(ConfigFetcher.this, error));
    }

   public final void setListener(ConfigListener listener) {
      Intrinsics.checkNotNullParameter(listener, StringDecoder.decode("", ""));
      this.listener = listener;
   }

   /**
    * Without a network, an error is posted and no job is launched, so fetchJob keeps its earlier
    * value.
    */
   public final void startFetchIfConnected() {
      if (AppUtils.isNetworkAvailable(this.appContext)) {
         // Coroutine body that performs a single fetch on the scope's dispatcher
         final class FetchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
            public int label;

            public FetchCoroutine(Continuation completion) {
               super(2, completion);
            }

            @Override
            public final Continuation create(Object value, Continuation completion) {
               return new FetchCoroutine(completion);
            }

            @Override
            public final Object invokeSuspend(Object result) {
               IntrinsicsKt.getCOROUTINE_SUSPENDED();
               // The body never suspends, so label is only ever 0 here.
               switch (this.label) {
               case 0:
                  ResultKt.throwOnFailure(result);

                  try {
                     // Only exceptions thrown before enqueue are caught here, such as an invalid
                     // URL; failures after that arrive through the callback instead.
                     ConfigFetcher.this.fetchConfig();
                  } catch (Exception e) {
                     ConfigFetcher.onError(ConfigFetcher.this, "Error: " + e.getMessage());
                  }

                  return Unit.INSTANCE;
               default:
                  // Any other label means the coroutine was resumed after it had finished.
                  throw new IllegalStateException(StringDecoder.decode("", ""));
               }
            }

            @Override
            public Object invoke(Object scope, Object completion) {
               return invoke((CoroutineScope) scope, (Continuation) completion);
            }

            public final Object invoke(CoroutineScope scope, Continuation completion) {
               // A fresh instance is created for each invocation, so label starts at 0.
               return ((FetchCoroutine) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            }
         }
         // Default start schedules the coroutine at once on the scope's IO dispatcher.
         this.fetchJob = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchCoroutine(null));
      } else {
         postError(StringDecoder.decode("", ""));
      }

   }

   /**
    * Static forwarders, used by the callback and the coroutine, delegate to the matching instance
    * methods.
    */
   public static final void onError(ConfigFetcher fetcher, final String error) {
        fetcher.postError(error);
   }

    public static final void onJsonReceived(ConfigFetcher fetcher, String s) {
        fetcher.parseConfig(s);
    }

    public static final void fetchTask(ConfigFetcher fetcher) {
        fetcher.fetchConfig();
    }

    public static final void start(Context context, VpnSettings vpnSettings) {
        Companion.startLoad(context, vpnSettings);
    }

    /**
     * The scope is a fresh IO scope, not tied to any ConfigFetcher, so cancelFetch does not stop
     * it; the method returns without waiting for the URL to be stored.
     */
    public interface ConfigListener {
      void onConfig(boolean requiresIp, String dns, String cdn, String port, String mainPath, boolean hasTunnel, String subto);

      void onError(String message);
   }

   public static final class Companion {
      public Companion() {
      }

      public final void startLoad(Context context, VpnSettings settings) {
         Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
         Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
         BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ServerUrlLoader(settings, context, null));
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
