package unnamed;

import android.content.Context;

import app.pridevex.vpncore.toofanXv2ray.activities.OpenVPNClient;

public final class ServerUrlLoader extends Xl implements ta {
   public int label;
   public final VpnSettings settings;
   public final Context context;

   @Override
   public Object j(Object scope, Object completion) {
      return invoke((l6) scope, (Y5) completion);
   }

   public final Object invoke(l6 scope, Y5 completion) {
      return ((ServerUrlLoader) this.a(scope, completion)).h(ho.a);
   }

   @Override
   public final Object h(Object result) {
      Hb.c();
      switch (this.label) {
      case 0:
         Bj.b(result);
         this.settings.setServerUrl(OpenVPNClient.aUrl(this.context));
         return ho.a;
      default:
         throw new IllegalStateException(StringDecoder.decode("", ""));
      }
   }

   @Override
   public final Y5 a(Object value, Y5 completion) {
      return new ServerUrlLoader(settings, context, completion);
   }

   public ServerUrlLoader(VpnSettings settings, Context context, Y5 completion) {
      super(2, completion);
      this.settings = settings;
      this.context = context;
   }
}
