/*
 * Picks the help context for a file selected in the navigator: only IFiles with the extension api
 * get an id, and their content description chooses between the SOAP and REST ids.
 */
package io.toro.coder.gloop.apidesign.ui.help;

import com.google.common.base.Objects;

import io.toro.coder.gloop.apidesign.core.contenttype.GloopSoapApiContentDescriber;
import io.toro.coder.help.provider.StructuredSelectionContextProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.xtext.xbase.lib.Exceptions;

@SuppressWarnings("all")
public class GloopApiNavigatorHelpContextProvider implements StructuredSelectionContextProvider {
  public String getContextId(final Object element, final IStructuredSelection selection) {
    try {
      String _xblockexpression = null;
      {
        String helpContextId = null;
        // Objects.equal is null-safe, so a file without an extension, or any non-IFile element,
        // skips this block and the method returns null.
        if (((element instanceof IFile) && Objects.equal(((IFile) element).getFileExtension(), "api"))) {
          String _xifexpression = null;
          Object _property = ((IFile) element).getContentDescription().getProperty(GloopSoapApiContentDescriber.GLOOP_SOAP_API_CONTENT_TYPE);
          // A missing property (null) or FALSE falls to the REST id.
          boolean _equals = (_property == Boolean.TRUE);
          if (_equals) {
            _xifexpression = GloopApiHelpContexts.NAVIGATOR_SOAP_API_FILE;
          } else {
            _xifexpression = GloopApiHelpContexts.NAVIGATOR_REST_API_FILE;
          }
          helpContextId = _xifexpression;
        }
        _xblockexpression = helpContextId;
      }
      return _xblockexpression;
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
}
