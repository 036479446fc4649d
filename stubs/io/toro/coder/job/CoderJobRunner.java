// Small working replacement of the maker's library: runs coder jobs as Eclipse Jobs.
package io.toro.coder.job;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public final class CoderJobRunner {
    private static final CoderJobRunner INSTANCE = new CoderJobRunner();

    private CoderJobRunner() {
    }

    public static CoderJobRunner getInstance() {
        return INSTANCE;
    }

    /** Schedules the coder job as an Eclipse Job; cancelling that Job cancels the coder job. */
    public Job runJob(String name, CoderJob<?> coderJob) {
        Job job = new Job(name) {
            @Override
            protected org.eclipse.core.runtime.IStatus run(IProgressMonitor monitor) {
                coderJob.run(monitor);
                return coderJob.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
            }

            @Override
            protected void canceling() {
                coderJob.setCanceled(true);
            }
        };
        job.setRule(coderJob.getSchedulingRule());
        job.schedule();
        return job;
    }

    /**
     * Waits until the future is done, checking the monitor every interval ms; a cancelled monitor
     * cancels the future.
     */
    public void checkMonitorCanceled(IProgressMonitor monitor, Future<?> future, long interval) {
        while (!future.isDone()) {
            if (monitor != null && monitor.isCanceled()) {
                future.cancel(true);
                return;
            }
            try {
                future.get(interval, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (java.util.concurrent.TimeoutException | java.util.concurrent.ExecutionException
                    | java.util.concurrent.CancellationException e) {
                // done or still waiting: the loop condition decides
            }
        }
    }
}
