/*
 * Refreshes the service model behind each selected REST operation, after the user has already
 * invoked the command. execute looks up the active Gloop resolver and, only when one is present,
 * schedules a UI job. That job turns the current selection into a set of distinct operations and
 * passes each operation service's location and type to refreshService. refreshService then either
 * swaps in freshly resolved service metadata or clears it and reports the failure. Progress
 * advances by one unit per operation.
 */
package io.toro.coder.gloop.apidesign.ui.rest.refresh;

import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationServiceObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.ui.handlers.GloopHandlerUtil;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.resolver.GloopResolver;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.statushandlers.StatusManager;

public class RefreshRESTServiceHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		GloopHandlerUtil.getActiveGloopResolver(event).ifPresent(gloopResolver -> {

			// The refresh runs in a UIJob on the workbench's display, after execute has already
			// returned. If no Gloop resolver is active, nothing is scheduled.
			new UIJob(HandlerUtil.getActiveWorkbenchWindow(event).getWorkbench().getDisplay(), "Refreshing service(s)") {

				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					// The selection is read when the job runs, not when execute is called, so it
					// comes from the event's context at that later moment.
					IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
					if (selection != null) {
						// A set holds the operations, so several selected elements that resolve to
						// equal operations cause only one refresh; elements with no operation are
						// skipped.
						Set<OperationObservable> operations = new HashSet<>();
						selection.toList().forEach(element -> {
							OperationObservable operation = RestApiUtil.getRestOperation(element);
							if (operation != null) {
								operations.add(operation);
							}
						});

						// The total work equals the number of distinct operations, and each
						// refresh reports one unit, e.g. three operations give three units.
						SubMonitor subMonitor = SubMonitor.convert(monitor, operations.size());
						operations.stream()
								.map(OperationObservable::getOperationService)
								.forEach(service -> {
									String location = service.getOperationLocation();
									String type = service.getOperationType();

									refreshService(service, location, type, gloopResolver);
									subMonitor.worked(1);
								});
						return Status.OK_STATUS;
					}
					// A null selection ends the job with a cancel status; an empty selection still
					// returns OK, having refreshed nothing.
					return Status.CANCEL_STATUS;
				}

			}.schedule();
		});

		// The return value is always null, because the real work happens later in the scheduled
		// job.
		return null;
	}

	/**
	 * Resolves the service again from its location and type and stores the result on the operation
	 * service; a GloopException leaves the service set to null instead of keeping stale metadata.
	 */
	private void refreshService(OperationServiceObservable operationService, String location, String type,
			GloopResolver gloopResolver) {
		try {
			// refresh service model
			GloopServiceMetadata serviceMetadata = RestApiObservableFactory.resolveService(gloopResolver, location, type);
			operationService.setService(serviceMetadata);
		} catch (GloopException e) {
			// The service is cleared before the error status is handed to the status manager, so
			// the model reflects the failure even if the report is never seen.
			operationService.setService(null);
			// notify the user for the error
			StatusManager.getManager()
					.handle(ExceptionUtil.createMultiStatus(
							String.format("Failed to refresh the service with location '%s' and type '%s'.",
									location, type),
							e));
		}
	}

}
