// Small working replacement of the maker's job library: runs a coder job while the caller waits
// behind a progress dialog (Cancel cancels the job).
package io.toro.coder.job.ui;

import io.toro.coder.job.CoderJob;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class CoderUIJobRunner {
    private static final CoderUIJobRunner INSTANCE = new CoderUIJobRunner();

    private CoderUIJobRunner() {
    }

    public static CoderUIJobRunner getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the job in a worker thread and returns when it is done. On the UI thread a modal progress
     * dialog (over the shell, or the active one when null) keeps the UI responsive; elsewhere the job
     * runs on the calling thread.
     */
    public <T> void runUIJob(String name, Shell shell, CoderJob<T> job, boolean cancelable) {
        Display display = Display.getCurrent();
        if (display == null) {
            job.run(new NullProgressMonitor());
            return;
        }
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell != null ? shell : display.getActiveShell()) {
            @Override
            protected void cancelPressed() {
                super.cancelPressed();
                job.setCanceled(true);
            }
        };
        try {
            dialog.run(true, cancelable, (IProgressMonitor monitor) -> {
                monitor.beginTask(name, IProgressMonitor.UNKNOWN);
                try {
                    job.run(monitor);
                } finally {
                    monitor.done();
                }
            });
        } catch (InvocationTargetException e) {
            log(e.getCause());
        } catch (InterruptedException e) {
            job.setCanceled(true);
        }
    }

    private static void log(Throwable e) {
        if (Platform.isRunning()) {
            Platform.getLog(CoderUIJobRunner.class).log(Status.error(String.valueOf(e.getMessage()), e));
        }
    }
}
