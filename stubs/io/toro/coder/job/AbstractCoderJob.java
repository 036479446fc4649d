// Small working replacement of the maker's library: base of coder jobs. A cancelled job drops
// its result; a failure goes to handleException, whose answer becomes the result.
package io.toro.coder.job;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.Platform;

public abstract class AbstractCoderJob<T> implements CoderJob<T> {

    @FunctionalInterface
    public interface JobFunction<T> {
        T apply(IProgressMonitor monitor) throws Exception;
    }

    @FunctionalInterface
    public interface JobProcedure {
        void apply(IProgressMonitor monitor) throws Exception;
    }

    private volatile T result;
    private volatile boolean canceled;
    private volatile IProgressMonitor monitor;
    private ISchedulingRule schedulingRule;

    public static <T> CoderJob<T> createJob(JobFunction<T> function) {
        return new AbstractCoderJob<T>() {
            @Override
            protected T execute(IProgressMonitor monitor) throws Exception {
                return function.apply(monitor);
            }
        };
    }

    public static CoderJob<Void> createSimpleJob(JobProcedure procedure) {
        return createJob(monitor -> {
            procedure.apply(monitor);
            return null;
        });
    }

    protected abstract T execute(IProgressMonitor monitor) throws Exception;

    protected void jobCompleted(IProgressMonitor monitor, T jobResult) {
    }

    /** Called with the failure; the value returned becomes the result. Logs it by default. */
    protected T handleException(IProgressMonitor monitor, Throwable exception) {
        if (Platform.isRunning()) {
            Platform.getLog(AbstractCoderJob.class).log(Status.error(String.valueOf(exception.getMessage()), exception));
        }
        return null;
    }

    @Override
    public void run(IProgressMonitor monitor) {
        this.monitor = monitor;
        if (canceled) {
            monitor.setCanceled(true);
            return;
        }
        T value;
        try {
            value = execute(monitor);
        } catch (Exception e) {
            if (!isCanceled()) {
                result = handleException(monitor, e);
            }
            return;
        }
        if (monitor.isCanceled()) {
            canceled = true;
        }
        if (!canceled) {
            result = value;
            jobCompleted(monitor, value);
        }
    }

    @Override
    public T getResult() {
        return result;
    }

    @Override
    public boolean isCanceled() {
        return canceled || (monitor != null && monitor.isCanceled());
    }

    @Override
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
        if (canceled && monitor != null) {
            monitor.setCanceled(true);
        }
    }

    @Override
    public ISchedulingRule getSchedulingRule() {
        return schedulingRule;
    }

    public void setSchedulingRule(ISchedulingRule schedulingRule) {
        this.schedulingRule = schedulingRule;
    }
}
