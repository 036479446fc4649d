/*
 * Copies the names of the selected SOAP operations to the clipboard, one per line, ignoring other
 * selected items.
 */
package io.toro.coder.gloop.apidesign.ui.soap;

import io.toro.coder.gloop.apidesign.core.SoapApiObservable;
import io.toro.coder.ui.util.ClipboardUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Copies the names of the selected soap operations into the clipboard
 */
@SuppressWarnings("all")
public class CopySoapOperationNamespaceHandler extends AbstractHandler {
  @Override
  public Object execute(final ExecutionEvent event) throws ExecutionException {
    Object _xblockexpression = null;
    {
      final IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
      final Functions.Function1<Object, Boolean> _function = (Object it) -> {
        return Boolean.valueOf((it instanceof SoapApiObservable.SoapOperation));
      };
      final Functions.Function1<Object, SoapApiObservable.SoapOperation> _function_1 = (Object it) -> {
        return ((SoapApiObservable.SoapOperation) it);
      };
      final Functions.Function1<SoapApiObservable.SoapOperation, String> _function_2 = (SoapApiObservable.SoapOperation it) -> {
        return it.getName();
      };
      // The steps are: keep only SoapOperation elements, cast them, map each to its name, then
      // drop null names; for example, a selection [opA, otherItem, an op with a null name] yields
      // just "opA".
      final Iterable<String> namespaces = IterableExtensions.filterNull(IterableExtensions.<SoapApiObservable.SoapOperation, String>map(IterableExtensions.<Object, SoapApiObservable.SoapOperation>map(IterableExtensions.<Object>filter(selection.toList(), _function), _function_1), _function_2));
      final boolean _isEmpty = IterableExtensions.isEmpty(namespaces);
      final boolean _notEquals = (!_isEmpty);
      // The clipboard is left untouched when no names remain; two operations "a" and "b" give the
      // text "a\nb".
      if (_notEquals) {
        ClipboardUtil.copyText(IterableExtensions.join(namespaces, "\n"));
      }
      // The handler always returns null as its execution result.
      _xblockexpression = null;
    }
    return _xblockexpression;
  }
}
