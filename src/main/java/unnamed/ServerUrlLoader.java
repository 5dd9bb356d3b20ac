/*
 * A coroutine body, done in one step, that asks OpenVPNClient.aUrl for a URL using the given
 * context and stores it as the settings' server URL. It never suspends: invokeSuspend does all the
 * work on its first call, in state 0, and returns Unit. create builds a fresh copy with the same
 * settings and context, so each launch starts at state 0.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.toofanXv2ray.activities.OpenVPNClient;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ServerUrlLoader extends SuspendLambda implements Function2<Object, Object, Object> {
   public int label;
   public final VpnSettings settings;
   public final Context context;

   @Override
   public Object invoke(Object scope, Object completion) {
      return invoke((CoroutineScope) scope, (Continuation) completion);
   }

   public final Object invoke(CoroutineScope scope, Continuation completion) {
      return ((ServerUrlLoader) this.create(scope, completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      IntrinsicsKt.getCOROUTINE_SUSPENDED();
      switch (this.label) {
      case 0:
         ResultKt.throwOnFailure(result);
         // This runs on the launching scope's dispatcher, so aUrl may block there without stalling
         // the main thread.
         this.settings.setServerUrl(OpenVPNClient.aUrl(this.context));
         return Unit.INSTANCE;
      default:
         // Reached only if resumed after completion.
         throw new IllegalStateException(StringDecoder.decode("", ""));
      }
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ServerUrlLoader(settings, context, completion);
   }

   public ServerUrlLoader(VpnSettings settings, Context context, Continuation completion) {
      super(2, completion);
      this.settings = settings;
      this.context = context;
   }
}
