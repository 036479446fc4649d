/*
 * Handles a command by taking the current structured selection and keeping only the operation
 * services whose operation location is not blank. Those locations are copied to the clipboard, one
 * per line. Other kinds of entries are skipped. If no location remains, the clipboard is left as
 * it was. The handler always returns null.
 */
package io.toro.coder.gloop.apidesign.ui.handlers;

import io.toro.coder.gloop.apidesign.core.OperationServiceObservable;
import io.toro.coder.ui.util.ClipboardUtil;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Copies the non-blank operation locations of the selected operation services to the clipboard, one per line.
 *
 */
public class CopyRestOperationServiceNamespaceHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Object _xblockexpression = null;
		{
			// If the current selection is not a structured one, HandlerUtil returns an empty
			// selection, so the rest of the method copies nothing.
			final IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
			// The result is lazy: it is evaluated again by the isEmpty check and by join.
			// StringUtils.isNotBlank rejects null, empty and whitespace-only locations.
			final Iterable<String> operationLocations = IterableExtensions.map(IterableExtensions.filter(IterableExtensions.map(IterableExtensions.filter(selection.toList(), ((Functions.Function1<Object, Boolean>) (Object it) -> {
				return Boolean.valueOf(it instanceof OperationServiceObservable);
			})), ((Functions.Function1<Object, OperationServiceObservable>) (Object it) -> {
				return ((OperationServiceObservable) it);
			})), ((Functions.Function1<OperationServiceObservable, Boolean>) (OperationServiceObservable it) -> {
				return Boolean.valueOf(StringUtils.isNotBlank(it.getOperationLocation()));
			})), ((Functions.Function1<OperationServiceObservable, String>) (OperationServiceObservable it) -> {
				return it.getOperationLocation();
			}));
			boolean _isEmpty = IterableExtensions.isEmpty(operationLocations);
			boolean _not = (!_isEmpty);
			if (_not) {
				// For example, locations "a/b" and "c/d" become "a/b\nc/d", with no trailing
				// newline.
				final String locations = IterableExtensions.join(operationLocations, "\n");
				ClipboardUtil.copyText(locations);
			}
			_xblockexpression = (null);
		}
		return _xblockexpression;
	}
}
