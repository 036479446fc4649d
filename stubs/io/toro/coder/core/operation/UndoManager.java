// Small working replacement of the maker's library: runs undoable operations so they can be undone.
package io.toro.coder.core.operation;

import org.eclipse.core.commands.operations.IUndoableOperation;

public interface UndoManager {
    void execute(IUndoableOperation operation);
}
