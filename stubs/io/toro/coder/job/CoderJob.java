// Small working replacement of the maker's library: a unit of background work with a result,
// run by CoderJobRunner (or a UI runner) through run(IProgressMonitor).
package io.toro.coder.job;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public interface CoderJob<T> {
    /** Does the work on the calling thread and keeps the result (null when cancelled or failed). */
    void run(IProgressMonitor monitor);

    T getResult();

    boolean isCanceled();

    void setCanceled(boolean canceled);

    ISchedulingRule getSchedulingRule();
}
