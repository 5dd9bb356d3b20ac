/*
 * Coroutine body that reports a failure to the fetcher's listener by calling onError with a fixed
 * message. RemoteFetcher's fetch task runs it on the main dispatcher through withContext; it never
 * suspends, so one call to invokeSuspend finishes it and returns Unit.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DeliverError extends SuspendLambda implements Function2<Object, Object, Object> {
    public final RemoteFetcher fetcher;
    public int state;

    public DeliverError(RemoteFetcher fetcher, Continuation continuation) {
        super(2, continuation);
        this.fetcher = fetcher;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each run gets a fresh instance bound to the same fetcher, so the state field starts at 0
        // every time.
        return new DeliverError(this.fetcher, continuation);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return invokeWith((CoroutineScope) obj, (Continuation) obj2);
    }

    public final Object invokeWith(CoroutineScope scope, Continuation continuation) {
        return ((DeliverError) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Only state 0 is valid; the body has no suspension point, so any other state cannot be
        // resumed here.
        if (this.state != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        // Rethrows if the value it was resumed with carries a failure, before any callback fires.
        ResultKt.throwOnFailure(obj);
        // The message given to onError is a fixed string, not the exception that led to this
        // delivery.
        RemoteFetcher.listenerOf(this.fetcher).onError(StringDecoder.decode("", ""));
        return Unit.INSTANCE;
    }
}
