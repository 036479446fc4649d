// Small working replacement of the maker's library: an UndoManager on an operation history and undo context.
package io.toro.coder.core.operation;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.DefaultOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DefaultUndoManager implements UndoManager {
    private final IOperationHistory history;
    private final IUndoContext context;

    /** An undo manager with a history of its own. */
    public DefaultUndoManager() {
        this(new DefaultOperationHistory(), null);
    }

    public DefaultUndoManager(IOperationHistory history, IUndoContext context) {
        this.history = history;
        this.context = context != null ? context : new ObjectUndoContext(this);
    }

    @Override
    public void execute(IUndoableOperation operation) {
        operation.addContext(context);
        try {
            history.execute(operation, null, null);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    public IStatus undo() {
        return run(true);
    }

    public IStatus redo() {
        return run(false);
    }

    public boolean canUndo() {
        return history.canUndo(context);
    }

    public boolean canRedo() {
        return history.canRedo(context);
    }

    public IOperationHistory getHistory() {
        return history;
    }

    public IUndoContext getUndoContext() {
        return context;
    }

    private IStatus run(boolean undo) {
        try {
            return undo ? history.undo(context, null, null) : history.redo(context, null, null);
        } catch (ExecutionException e) {
            return Status.error(e.getMessage(), e);
        }
    }
}
