package unnamed;

import app.pridevex.vpncore.toofanXv2ray.activities.OpenVPNClient;

public final class SendUrlContinuation extends Xl implements ta {

    public final VpnSettings prefs;

    public int label;

    public SendUrlContinuation(VpnSettings settings, Y5 continuation)
    {
        super(2, continuation);
        prefs = settings;
    }

    @Override
    public final Y5 a(Object obj, Y5 continuation)
    {
        return new SendUrlContinuation(prefs, continuation);
    }

    public final Object invoke(l6 coroutinescope, Y5 continuation)
    {
        return ((SendUrlContinuation)a(coroutinescope, continuation)).h(ho.a);
    }

    @Override
    public Object j(Object obj, Object continuation)
    {
        return invoke((l6) obj, (Y5) continuation);
    }

    @Override
    public final Object h(Object obj)
    {
        Hb.c();
        if (label != 0)
        {
            throw new IllegalStateException(StringDecoder.a("", ""));
        } else
        {
            Bj.b(obj);
            prefs.setK1(OpenVPNClient.aKiUrl());
            return ho.a;
        }
    }
}
