/*
 * Lets a local drag of a Gloop SOAP API file into the HTTP client produce a request. support
 * accepts the drop only for a local transfer of a structured selection whose first element is an
 * IFile with the "api" extension and a content description marking it as a Gloop SOAP API. adapt
 * then passes that file to the injected SoapApiRequestGenerator. adapt casts without checks, so it
 * expects data that support has accepted.
 */
package io.toro.coder.gloop.apidesign.ui.soap.httpclient;

import com.google.common.base.Objects;

import io.toro.coder.gloop.apidesign.core.contenttype.GloopSoapApiContentDescriber;
import io.toro.coder.httpclient.request.HttpRequest;
import io.toro.coder.httpclient.ui.request.dnd.RequestDropAdapter;
import io.toro.coder.ui.dnd.CoderDNDUtil;

import java.util.function.Supplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@SuppressWarnings("all")
@Component
public class SoapApiFileRequestDropAdapter implements RequestDropAdapter {
  /**
   * Set by the OSGi component runtime through the reference annotation rather than by a
   * constructor.
   */
  @Extension
  @Reference
  private SoapApiRequestGenerator requestGenerator;
  
  @Override
  public boolean adapt(final Object data, final Supplier<HttpRequest> requestSupplier) {
    final IFile file = ((IFile) ((IStructuredSelection) data).getFirstElement());
    return this.requestGenerator.generateRequest(file, requestSupplier);
  }
  
  @Override
  public boolean support(final Object data, final TransferData transferType) {
    try {
      boolean _xifexpression = false;
      boolean _and = false;
      boolean _and_1 = false;
      // Each test runs only if the previous one passed, so the casts below happen only for a local
      // transfer of a selection whose first element is an IFile.
      boolean _isLocalTransfer = CoderDNDUtil.isLocalTransfer(transferType);
      if (!_isLocalTransfer) {
        _and_1 = false;
      } else {
        _and_1 = (data instanceof IStructuredSelection);
      }
      if (!_and_1) {
        _and = false;
      } else {
        Object _firstElement = ((IStructuredSelection) data).getFirstElement();
        _and = (_firstElement instanceof IFile);
      }
      if (!_and) {
        _xifexpression = false;
      } else {
        boolean _xifexpression_1 = false;
        // A CoreException from getContentDescription is not turned into false; it escapes through
        // sneakyThrow below.
        if ((Objects.equal(((IFile) ((IStructuredSelection) data).getFirstElement()).getFileExtension(), "api") && Objects.equal(((IFile) ((IStructuredSelection) data).getFirstElement()).getContentDescription().getProperty(GloopSoapApiContentDescriber.GLOOP_SOAP_API_CONTENT_TYPE), Boolean.valueOf(true)))) {
          _xifexpression_1 = true;
        } else {
          _xifexpression_1 = false;
        }
        _xifexpression = _xifexpression_1;
      }
      return _xifexpression;
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
}
