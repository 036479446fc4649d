// Small working replacement of the maker's library: a coder job waiting on a Future; cancelling
// the job cancels the future.
package io.toro.coder.job;

import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class FutureCoderJob<T> extends AbstractCoderJob<T> {
    private volatile Future<?> future;

    public abstract T executeJob(IProgressMonitor monitor) throws Exception;

    @Override
    protected final T execute(IProgressMonitor monitor) throws Exception {
        return executeJob(monitor);
    }

    @Override
    public void jobCompleted(IProgressMonitor monitor, T jobResult) {
    }

    public void setFuture(Future<?> future) {
        this.future = future;
        if (isCanceled()) {
            future.cancel(true);
        }
    }

    @Override
    public void setCanceled(boolean canceled) {
        super.setCanceled(canceled);
        Future<?> f = future;
        if (canceled && f != null) {
            f.cancel(true);
        }
    }
}
