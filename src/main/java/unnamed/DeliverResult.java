/*
 * Coroutine body that hands a fetched page to the fetcher's listener on the main dispatcher,
 * choosing between onError and onSuccess by a case-sensitive substring test on the text. FetchTask
 * builds it with the result of fetchHtml and runs it through withContext; it has no suspension
 * point and returns Unit after one call to invokeSuspend.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.text.StringsKt;

public final class DeliverResult extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Text returned by fetchHtml; after a failed request this is already one of its fixed fallback
     * strings rather than page content.
     */
    public final String html;
    public int state;
    public final RemoteFetcher fetcher;

    public DeliverResult(String html, RemoteFetcher fetcher, Continuation continuation) {
        super(2, continuation);
        this.html = html;
        this.fetcher = fetcher;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // A fresh instance per run keeps state at 0 while reusing the same text and fetcher.
        return new DeliverResult(this.html, this.fetcher, continuation);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return invokeWith((CoroutineScope) obj, (Continuation) obj2);
    }

    public final Object invokeWith(CoroutineScope scope, Continuation continuation) {
        return ((DeliverResult) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Only the initial state is valid, since nothing in the body suspends.
        if (this.state != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultKt.throwOnFailure(obj);
        // The false argument makes contains case-sensitive. Text holding the fixed marker goes to
        // onError with the whole text as its message; any other text goes to onSuccess.
        if (StringsKt.contains(this.html, StringDecoder.decode("", ""), false)) {
            RemoteFetcher.listenerOf(this.fetcher).onError(this.html);
        } else {
            RemoteFetcher.listenerOf(this.fetcher).onSuccess(this.html);
        }
        return Unit.INSTANCE;
    }
}
