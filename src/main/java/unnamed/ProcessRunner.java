/*
 * Starts an external command as a child process in the app's files directory and merges its error
 * output into standard output. The Process is stored in a field, and a coroutine on the IO
 * dispatcher later reads that field to drain the output and wait for the process to exit. Each
 * call to start creates a new scope and launches a new waiter, and neither the scope nor the job
 * is kept. Failures during startup are caught and not passed back to the caller.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ProcessRunner {
    public Process process;
    public final String label = StringDecoder.decode("", "");

    /**
     * command lists the program followed by its arguments, as ProcessBuilder expects. An exception
     * such as an IOException for a missing executable is caught below and not rethrown.
     */
    public final void start(Context context, List command) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(command, StringDecoder.decode("", ""));
        StringDecoder.decode("", "");
        command.toString();
        try {
            ProcessBuilder pb = new ProcessBuilder(command);
            // With stderr merged, draining one stream is enough to keep the child from blocking on
            // either pipe.
            pb.redirectErrorStream(true);
            process = pb.directory(context.getFilesDir()).start();
            CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
            // The waiter is launched after the process field is set, because the waiter reads that
            // field.
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProcessWaiter(null));

            StringDecoder.decode("", "");
            Process p = this.process;
            if (p == null) {
                StringDecoder.decode("", "");
            }
            p.toString();
        } catch (Exception e) {
            StringDecoder.decode("", "");
            e.toString();
        }
    }

    // Waits in the background until the started process exits.
    private final class ProcessWaiter extends SuspendLambda implements Function2<Object, Object, Object> {
        /**
         * Coroutine resume state. The body only runs from state 0, and any other value throws.
         */
        public int state;

        ProcessWaiter(Continuation continuation) {
            super(2, continuation);
        }

        @Override
        public final Object invokeSuspend(Object $result) {
            try {
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                if (this.state != 0) {
                    throw new IllegalStateException(StringDecoder.decode("", ""));
                }
                ResultKt.throwOnFailure($result);
                // Pauses 50 ms on the IO thread before reading the shared process field.
                Thread.sleep(50);
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
                Process process = ProcessRunner.this.process;
                if (process == null) {
                    StringDecoder.decode("", "");
                    process = null;
                }
                byte[] output = new byte[8192]; // drained, so a full pipe never blocks the process
                // Reads and discards output until end of stream, which normally comes when the
                // child exits or closes its output.
                while (process.getInputStream().read(output) != -1) {
                }
                // Called after the stream ends, so it usually returns at once with the exit
                // status.
                process.waitFor();
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
                return Unit.INSTANCE;
            } catch (Throwable thrown) {
                // Rethrows any Throwable unwrapped, including IOException and
                // InterruptedException, so the coroutine fails with the original exception.
                throw sneakyThrow(thrown);
            }
        }

        @Override
        public final Continuation create(Object value, Continuation continuation) {
            return new ProcessWaiter(continuation);
        }

        @Override
        public Object invoke(Object obj, Object obj2) {
            return run((CoroutineScope) obj, (Continuation) obj2);
        }

        public final Object run(CoroutineScope scope, Continuation continuation) {
            // Builds a fresh waiter for this continuation and runs its body straight through. The
            // body never suspends, so it completes within this call.
            return ((ProcessWaiter) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
        }

        // Rethrows checked exceptions without declaring them.
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original throwable propagates unchanged
            // without a throws clause.
            throw (T) thrown;
        }
    }
}
