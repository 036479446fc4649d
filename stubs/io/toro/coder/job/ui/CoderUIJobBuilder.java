// Small working replacement of the maker's job library: builds a coder job and runs it behind a progress dialog.
package io.toro.coder.job.ui;

import io.toro.coder.job.AbstractCoderJob;
import io.toro.coder.job.CoderJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.xtext.xbase.lib.Functions.Function1;

public final class CoderUIJobBuilder<T> {
    private final String name;

    private CoderUIJobBuilder(String name) {
        this.name = name;
    }

    public static <T> CoderUIJobBuilder<T> createJob(String name) {
        return new CoderUIJobBuilder<>(name);
    }

    /** Runs the function and returns once it is done; the job holds its result (null when cancelled). */
    public <R> CoderJob<R> runSync(Function1<? super IProgressMonitor, ? extends R> function) {
        CoderJob<R> job = AbstractCoderJob.createJob(monitor -> function.apply(monitor));
        CoderUIJobRunner.getInstance().runUIJob(name, null, job, true);
        return job;
    }
}
