/*
 * A quick fix that strips a trailing ".jsp" or ".JSP" from a REST path's key path. The change goes
 * through the undo manager as a property change, so it can be undone. Objects that are not paths
 * are ignored.
 */
package io.toro.coder.gloop.apidesign.ui.rest.path;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.operation.SetPropertyOperation;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.ui.ApiMessages;
import io.toro.coder.gloop.apidesign.ui.rest.quickfix.RestApiProblemResolution;
import io.toro.gloop.resolver.GloopResolver;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IMarker;

public class RemoveJspPathResolution extends RestApiProblemResolution {
  @Override
  public String getDescription() {
    return this.getLabel();
  }
  
  @Override
  public String getLabel() {
    return ApiMessages.removeDotJspFromPath();
  }
  
  @Override
  protected String getImageName() {
    return "delete";
  }
  
  @Override
  public void apply(final RestApiObservable restApi, final ApiPropertyObservable<?> apiObject, final IMarker marker, final UndoManager undoManager, final GloopResolver resolver) {
    if ((apiObject instanceof PathObservable)) {
      final String oldKeyPath = ((PathObservable)apiObject).getKeyPath();
      // Lowercase is removed first, then uppercase, so "/a.jsp" and "/a.JSP" both become "/a".
      // "/a.jsp.JSP" loses only ".JSP" and becomes "/a.jsp". Mixed case such as ".Jsp" is left as
      // is.
      String _removeEnd = StringUtils.removeEnd(oldKeyPath, ".jsp");
      final String newKeyPath = StringUtils.removeEnd(_removeEnd, ".JSP");
      // The old value is recorded so that undo can restore it. The operation is executed even when
      // neither suffix matched and the old and new values are equal.
      undoManager.execute(new SetPropertyOperation(((PropertyObservable)apiObject), "keyPath", ((Object)oldKeyPath), ((Object)newKeyPath)));
    }
  }
}
