/*
 * Coroutine body launched by ConfigFetcher2.sendUrl on the IO dispatcher. It runs once with no
 * suspension point, writing the value returned by OpenVPNClient.aKiUrl into the settings through
 * setK1.
 */
package unnamed;

import app.pridevex.vpncore.toofanXv2ray.activities.OpenVPNClient;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SendUrlContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * The settings object written to; create passes it to each new instance.
     */
    public final VpnSettings prefs;

    /**
     * Stays 0; a nonzero value marks a second resumption.
     */
    public int label;

    public SendUrlContinuation(VpnSettings settings, Continuation continuation)
    {
        super(2, continuation);
        prefs = settings;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation)
    {
        return new SendUrlContinuation(prefs, continuation);
    }

    public final Object invoke(CoroutineScope coroutinescope, Continuation continuation)
    {
        // Creates a fresh copy for this scope and runs its body right away.
        return ((SendUrlContinuation)create(coroutinescope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invoke(Object obj, Object continuation)
    {
        return invoke((CoroutineScope) obj, (Continuation) continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj)
    {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        if (label != 0)
        {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        } else
        {
            ResultKt.throwOnFailure(obj);
            // The write happens on whichever IO thread runs the coroutine.
            prefs.setK1(OpenVPNClient.aKiUrl());
            return Unit.INSTANCE;
        }
    }
}
