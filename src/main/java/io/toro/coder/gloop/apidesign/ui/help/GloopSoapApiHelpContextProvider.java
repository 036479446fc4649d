package io.toro.coder.gloop.apidesign.ui.help;

import io.toro.coder.gloop.apidesign.core.SoapApiObservable;
import io.toro.coder.help.provider.AbstractStructuredSelectionContextProvider;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

@SuppressWarnings("all")
public class GloopSoapApiHelpContextProvider extends AbstractStructuredSelectionContextProvider {
  public GloopSoapApiHelpContextProvider(final StructuredViewer viewer) {
    super(viewer);
    // The default is the editor id, which is also what getContextId returns for anything that is
    // not a SoapOperation.
    this.defaultContextId = GloopApiHelpContexts.SOAP_API_EDITOR;
  }
  
  @Override
  public String getContextId(final Object element, final IStructuredSelection selection) {
    String contextId = null;
    // The operations table holds SoapOperation elements. Null and all other elements get the
    // editor id.
    if ((element instanceof SoapApiObservable.SoapOperation)) {
      contextId = GloopApiHelpContexts.SOAP_API_OPERATION;
    } else {
      contextId = GloopApiHelpContexts.SOAP_API_EDITOR;
    }
    return contextId;
  }
}
