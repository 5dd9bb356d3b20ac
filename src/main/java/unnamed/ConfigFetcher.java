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

public final class ConfigFetcher {
   public static final Companion Companion = new Companion(null);
   public final Context appContext;
   public final Handler mainHandler;
   public final Me httpClient;
   public final l6 scope;
   public bc fetchJob;
   public ConfigListener listener;
   public final VpnSettings urlCallback;

   public ConfigFetcher(Context appContext, String proxyName, boolean isUsingProxy, VpnSettings urlCallback) {
      Fb.e(appContext, StringDecoder.decode("", ""));
      Fb.e(proxyName, StringDecoder.decode("", ""));
      Fb.e(urlCallback, StringDecoder.decode("", ""));
      this.appContext = appContext;
      this.urlCallback = urlCallback;
      this.mainHandler = new Handler(Looper.getMainLooper());
      this.scope = m6.a(m7.b().I(Rl.b(null, 1, null)));
      this.httpClient = this.buildClient(proxyName, isUsingProxy);
   }

   public final Me buildClient(String proxyName, boolean isUsingProxy) {
      Me.a builder = new Me.a();
      TimeUnit seconds = TimeUnit.SECONDS;
      Me.a configured = builder.b(60L, seconds).J(60L, seconds).d(true).c(true);
      Proxy proxy = null;
      if (isUsingProxy) {
         Proxy.Type socksProxy = Proxy.Type.SOCKS;

         proxy = Fb.a(proxyName, StringDecoder.decode("", "")) ?
                 new Proxy(socksProxy, new InetSocketAddress(StringDecoder.decode("", ""), 10808)) : (Fb.a(proxyName, StringDecoder.decode("", "")) ?
                 new Proxy(socksProxy, new InetSocketAddress(StringDecoder.decode("", ""), 1080)) : null);
      }

      if (proxy != null) {
         configured.I(proxy);
      }

      return configured.a();
   }

   public final void cancelFetch() {
      bc job = this.fetchJob;
      if (job != null) {
         bc.a.a(job, null, 1, null);
      }
   }

   public final void fetchConfig() {
      String config = CipherUtils.encode(this.urlCallback.getServerUrl());
      ij.a requestBuilder = new ij.a();
      Fb.b(config);
      ij request = requestBuilder
              .g(config)
              .b(StringDecoder.decode("", ""), buildUserAgent())
              .b(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
              .b(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
              .a();
       httpClient.v(request).e(new j3() {
           @Override
           public void a(g3 call, vj response) {
               Fb.e(call, StringDecoder.decode("", ""));
               Fb.e(response, StringDecoder.decode("", ""));
               ConfigFetcher fetcher = ConfigFetcher.this;
               Throwable responseFailure = null;

               try {
                   if (response.y() && response.a() != null) {
                       xj body = response.a();
                       String json = null;
                       if (body != null) {
                           Throwable bodyFailure = null;

                           try {
                               json = body.h();
                           } catch (Throwable e) {
                               bodyFailure = e;
                               throw e;
                           } finally {
                               Y3.a(body, bodyFailure);
                           }
                       }

                       if (json == null) {
                           json = StringDecoder.decode("", "");
                       }

                       onJsonReceived(fetcher, json);
                   } else {
                       ConfigFetcher.onError(fetcher, "HTTP error: " + response.h());
                   }

                   ho unit = ho.a;
               } catch (Throwable e) {
                   responseFailure = e;
                   throw e;
               } finally {
                   Y3.a(response, responseFailure);
               }

           }

           @Override
           public void b(g3 call, IOException e) {
               Fb.e(call, StringDecoder.decode("", ""));
               Fb.e(e, StringDecoder.decode("", ""));
               ConfigFetcher.onError(ConfigFetcher.this, "Failed to fetch data: " + e.getMessage());
           }
       });
   }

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
               Fb.b(dns);
               cfgListener.onConfig(requiresIp, dns, cdn, port, mainPath, hasTunnel, subto);
            }
         } catch (Exception e) {
            postError("Failed to parse data: " + e.getMessage());
         }

      }
   }

   public static final void notifyError(ConfigFetcher fetcher, String error) {
      Fb.e(fetcher, StringDecoder.decode("", ""));
        Fb.e(error, StringDecoder.decode("", ""));
      ConfigListener cfgListener = fetcher.listener;
      if (cfgListener != null) {
         cfgListener.onError(error);
      }

   }

    public final void postError(final String error) {
        mainHandler.post(() -> notifyError(ConfigFetcher.this, error));
    }

   public final void setListener(ConfigListener listener) {
      Fb.e(listener, StringDecoder.decode("", ""));
      this.listener = listener;
   }

   public final void startFetchIfConnected() {
      if (AppUtils.isNetworkAvailable(this.appContext)) {
         // Coroutine body that performs a single fetch on the scope's dispatcher
         final class FetchCoroutine extends Xl implements ta {
            public int label;

            public FetchCoroutine(Y5 completion) {
               super(2, completion);
            }

            @Override
            public final Y5 a(Object value, Y5 completion) {
               return new FetchCoroutine(completion);
            }

            @Override
            public final Object h(Object result) {
               Hb.c();
               switch (this.label) {
               case 0:
                  Bj.b(result);

                  try {
                     ConfigFetcher.this.fetchConfig();
                  } catch (Exception e) {
                     ConfigFetcher.onError(ConfigFetcher.this, "Error: " + e.getMessage());
                  }

                  return ho.a;
               default:
                  throw new IllegalStateException(StringDecoder.decode("", ""));
               }
            }

            @Override
            public Object j(Object scope, Object completion) {
               return invoke((l6) scope, (Y5) completion);
            }

            public final Object invoke(l6 scope, Y5 completion) {
               return ((FetchCoroutine) a(scope, completion)).h(ho.a);
            }
         }
         this.fetchJob = W2.b(this.scope, null, null, new FetchCoroutine(null), 3, null);
      } else {
         postError(StringDecoder.decode("", ""));
      }

   }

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

    public interface ConfigListener {
      void onConfig(boolean requiresIp, String dns, String cdn, String port, String mainPath, boolean hasTunnel, String subto);

      void onError(String message);
   }

   public static final class Companion {
      public Companion() {
      }

      public final void startLoad(Context context, VpnSettings settings) {
         Fb.e(context, StringDecoder.decode("", ""));
         Fb.e(settings, StringDecoder.decode("", ""));
         W2.b(m6.a(m7.b()), null, null, new ServerUrlLoader(settings, context, null), 3, null);
      }

      public Companion(K6 marker) {
         this();
      }
   }
}
