package unnamed;

public class LoggingErrorHandler extends BaseCoroutine {
    public LoggingErrorHandler(ExecutionContext parent, boolean propagate) {
        super(parent, true, propagate);
    }

    @Override
    public boolean handleJobException(Throwable ex) {
        ExceptionReporter.report(getContext(), ex);
        return true;
    }
}
