package unnamed;

import android.content.Context;

import java.util.List;

public final class ProcessRunner {
    public Process process;
    public final String label = StringDecoder.decode("", "");

    public final void start2(Context context, List command) {
        Checks.requireParameter(context, StringDecoder.decode("", ""));
        Checks.requireParameter(command, StringDecoder.decode("", ""));
        StringDecoder.decode("", "");
        command.toString();
        try {
            ProcessBuilder pb = new ProcessBuilder(command);
            pb.redirectErrorStream(true);
            process = pb.directory(context.getFilesDir()).start();
            TaskScope scope = TaskScopes.create(Dispatch.background());
            Launcher.launch(scope, null, null, new ProcessWaiter(null), 3, null);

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
    private final class ProcessWaiter extends SuspendBlock implements BinaryFunction {
        public int state;

        ProcessWaiter(ResumeCallback continuation) {
            super(2, continuation);
        }

        @Override
        public final Object invokeSuspend(Object $result) {
            try {
                SuspendState.marker();
                if (this.state != 0) {
                    throw new IllegalStateException(StringDecoder.decode("", ""));
                }
                ResultChecks.throwOnFailure($result);
                Thread.sleep(50);
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
                Process process = ProcessRunner.this.process;
                if (process == null) {
                    StringDecoder.decode("", "");
                    process = null;
                }
                process.waitFor();
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
                return UnitValue.INSTANCE;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        @Override
        public final ResumeCallback create(Object value, ResumeCallback continuation) {
            return new ProcessWaiter(continuation);
        }

        @Override
        public Object invoke(Object obj, Object obj2) {
            return run((TaskScope) obj, (ResumeCallback) obj2);
        }

        public final Object run(TaskScope scope, ResumeCallback continuation) {
            return ((ProcessWaiter) create(scope, continuation)).invokeSuspend(UnitValue.INSTANCE);
        }

        // Rethrows checked exceptions without declaring them.
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
