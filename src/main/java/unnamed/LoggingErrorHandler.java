/*
 * Runs a coroutine whose job failures go to the context's coroutine exception handler, and returns
 * true so each failure counts as handled.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

public class LoggingErrorHandler extends AbstractCoroutine<Unit> {
    public LoggingErrorHandler(CoroutineContext parent, boolean active) {
        super(parent, true, active);
    }

    @Override
    public boolean handleJobException(Throwable ex) {
        CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), ex);
        return true;
    }
}
