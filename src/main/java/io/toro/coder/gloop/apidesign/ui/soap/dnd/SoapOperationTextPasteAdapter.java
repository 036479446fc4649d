package io.toro.coder.gloop.apidesign.ui.soap.dnd;

import static io.toro.coder.gloop.apidesign.core.SoapApiObservableFactory.makeOperation;
import static java.util.stream.Collectors.toList;
import static org.eclipse.xtext.xbase.lib.CollectionLiterals.newHashSet;

import com.google.common.collect.Lists;

import io.toro.coder.gloop.apidesign.core.SoapApiObservable.SoapOperation;
import io.toro.coder.gloop.apidesign.ui.soap.SoapOperationViewer;
import io.toro.coder.gloop.ui.dnd.PasteAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.xtext.xbase.lib.ListExtensions;

/**
 * Turns pasted text into SoapOperations and hands them to SoapOperationPasteAdapter, so name
 * filtering, insertion index and undo handling are shared.
 */
public class SoapOperationTextPasteAdapter implements PasteAdapter {

  private final SoapOperationViewer soapOperationViewer;
  private final SoapOperationPasteAdapter delegate;

  public SoapOperationTextPasteAdapter(SoapOperationViewer soapOperationViewer) {
    this.soapOperationViewer = soapOperationViewer;
    this.delegate = new SoapOperationPasteAdapter(soapOperationViewer);
  }

  @Override
  public boolean performPaste(Object data) {
    if (!(data instanceof String)) {
      return false;
    }
    String text = (String) data;
    // text holds operation namespaces separated by commas or line breaks (Copy Namespace puts one a line)
    final List<String> operationNamespaces = ListExtensions.map(
      Lists.newArrayList(text.split("[,\\r\\n]+")),
      it -> it.trim()
    );
    // String.split drops trailing empty strings, so this list is empty only for text made of
    // separators alone, e.g. ",,". Empty text gives one blank entry that still reaches makeOperation.
    if (operationNamespaces.isEmpty()) {
      return false;
    }

    // Null results from makeOperation are dropped. If none remain, the delegate finds nothing to
    // add and returns false.
    List<SoapOperation> newOperations = operationNamespaces.stream()
      .map(operationNamespace -> makeOperation(soapOperationViewer.getGloopResolver(), operationNamespace))
      .filter(Objects::nonNull)
      .collect(toList());

    return this.delegate.performPaste(new StructuredSelection(newOperations));
  }

  @Override
  public Set<Transfer> getTransferTypes() {
    return Collections.unmodifiableSet(newHashSet(TextTransfer.getInstance()));
  }
}
