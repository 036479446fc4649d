/*
 * Base for undoable operations that change a service identified by a type and a location. Each of
 * execute, redo and undo is final: it hands the type and location to the ServiceModifier, which
 * passes a service object to the matching doExecute, doRedo or doUndo hook. Each then returns
 * whatever status modifyService produces.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract class ModifyServiceOperation extends AbstractOperation {
	
	private String type;
	private String location;
	private ServiceModifier serviceModifier;
	
	public ModifyServiceOperation(String label, String type, String location,  ServiceModifier serviceModifier) {
		super(label);
		this.serviceModifier = serviceModifier;
		this.type = type;
		this.location = location;
	}
	
	@Override
	public final IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// The operation keeps no reference to the service between calls, so execute, undo and redo
		// each get it from the modifier through this callback.
		return serviceModifier.modifyService(type, location, service -> {
			return doExecute(monitor, info, service);
		});
	}

	@Override
	public final IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return serviceModifier.modifyService(type, location, service -> {
			return doRedo(monitor, info, service);
		});
	}

	@Override
	public final IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return serviceModifier.modifyService(type, location, service -> {
			return doUndo(monitor, info, service);
		});
	}
	
	/**
	 * Subclasses implement the three hooks; each receives the service object supplied by the
	 * modifier and returns the status for that step.
	 */
	protected abstract IStatus doExecute(IProgressMonitor monitor, IAdaptable info, Object service);

	protected abstract IStatus doUndo(IProgressMonitor monitor, IAdaptable info, Object service);

	protected abstract IStatus doRedo(IProgressMonitor monitor, IAdaptable info, Object service);

}
