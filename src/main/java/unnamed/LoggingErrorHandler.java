package unnamed;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

public class LoggingErrorHandler extends AbstractCoroutine<Unit> {
    public LoggingErrorHandler(CoroutineContext parent, boolean propagate) {
        super(parent, true, propagate);
    }

    @Override
    public boolean handleJobException(Throwable ex) {
        CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), ex);
        return true;
    }
}
