/*
 * Runs the toggle-mock-data command on the operations in the current selection. It applies the
 * same rule as the menu item: if any selected operation is mocked, all of them are turned off, and
 * otherwise all are turned on. The change runs through the active undo manager; if there is none,
 * nothing happens.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response.mock;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.ui.handlers.GloopHandlerUtil;

import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public class ToggleRestOperationMockDataHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The work is wrapped in a consumer so that it runs only when an undo manager is present.
		Consumer<UndoManager> action = undoManager -> {
			final Set<OperationObservable> operations = RestApiUtil.getOperations(HandlerUtil.getCurrentStructuredSelection(event).toList());
			boolean _exists = IterableExtensions.exists(operations, it -> it.isMock());
			final boolean enable = !_exists;
			// A single multi-operation toggle covers every selected operation, so one undo reverts
			// them all.
			undoManager.execute(RestApiOperationFactory.createToggleMultiMockData(operations, enable));
		};
		GloopHandlerUtil.getActiveUndoManager(event).ifPresent(action);
		// The return value is null because the command produces no result.
		return null;
	}

}
