/*
 * Previews a SOAP API by fetching its WSDL from the selected instance and showing it as read-only
 * XML, supplying the URI, request settings and viewer to the ApiPreviewer base through its
 * override hooks. When the API has no operations, an explanatory logo is shown and the base
 * refresh is skipped.
 */
package io.toro.coder.gloop.apidesign.ui.soap;

import io.toro.coder.gloop.apidesign.core.SoapApiObservable;
import io.toro.coder.gloop.apidesign.ui.ApiPreviewer;
import io.toro.coder.integrate.api.http.CoderHttpClient;
import io.toro.coder.integrate.api.http.CoderURIBuilder;
import io.toro.coder.ui.control.SourceViewerFactory;

import java.net.URI;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;

public class SoapPreviewer extends ApiPreviewer {

  /**
   * Can be replaced through setSoapApi; apiChanged reads it on every refresh.
   */
  private SoapApiObservable soapApi;

  private SourceViewer xmlViewer;

  public SoapPreviewer(IEditorPart editor, Composite parent, IPath apiFilePath, SoapApiObservable soapApi) {
    super(editor, parent, apiFilePath);

    this.soapApi = soapApi;
  }

  public void setSoapApi(SoapApiObservable soapApi) {
    this.soapApi = soapApi;
  }

  @Override
  public void apiChanged() {
    // An API without operations has nothing to describe, so the base refresh is skipped and the
    // logo explains why.
    if (soapApi.getOperations().isEmpty()) {
      showNoOperationsLogo();
    } else {
      super.apiChanged();
    }
  }

  @Override
  protected URI makeUri() {
    if (integrateInstance.isPresent()) {
      // Builds the instance's soap/<namespace> path plus a "wsdl" query parameter with an empty
      // value, the form used to ask a SOAP endpoint for its WSDL.
      return CoderURIBuilder
          .make()
            .instance(integrateInstance.get())
            .paths("soap", namespace)
            .param("wsdl", "")
          .build();
    }

    // Returns null when no instance is selected, since there is no host to build a URI from.
    return null;
  }

  @Override
  protected void configurePreviewRequest(CoderHttpClient httpClient) {
    // The WSDL is XML, so the request asks for XML.
    httpClient.acceptXML();
  }

  @Override
  protected IDocument getDocument() {
    // Reads from xmlViewer, so createPreviewContentViewer must have run before this is called.
    return xmlViewer.getDocument();
  }

  @Override
  protected void createPreviewContentViewer(Composite parent) {
    // Read-only, with both scrollbars because WSDL lines can run wider than the view.
    xmlViewer = SourceViewerFactory.makeXMLSourceViewer(parent, true, SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);

    GridDataFactory.fillDefaults().grab(true, true).applyTo(xmlViewer.getControl());

    SourceViewerFactory.addBasicReadOnlySourceViewerActions(xmlViewer);
  }

  private void showNoOperationsLogo() {
    infoLbl.setText("There are currently no operations in this Gloop API, please "
        + "switch to the operations tab and add Gloop services to get started");
    // requestLayout is needed because the new text changes the label's size.
    infoLbl.requestLayout();

    showLogo();
  }

}
