/*
 * Validation rule that warns when a path has no operations. match restricts the rule to
 * OperationListObservable elements, which lets validate cast without checking. validate returns an
 * empty list when the path has at least one operation, and otherwise returns one warning tagged
 * with the problem id and the path.
 */
package io.toro.coder.gloop.apidesign.ui.rest.operation;

import io.toro.coder.core.databind.model.validation.ValidationContext;
import io.toro.coder.core.databind.model.validation.ValidationRule;
import io.toro.coder.gloop.apidesign.core.OperationListObservable;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationStatus;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class OperationListValidationRule implements ValidationRule {

  /**
   * Problem id attached to the warning this rule produces.
   */
  public static final String PROBLEM_PATH_HAS_NO_OPERATIONS = "restApiProblem.pathHasNoOperations";

  @Override
  public List<IStatus> validate(Object element, ValidationContext context) {
    List<IStatus> statuses = new ArrayList<>();
    // The cast relies on match having accepted the element first.
    OperationListObservable operationList = (OperationListObservable) element;

    if (operationList.getList().isEmpty()) {
      // The status is a warning, not an error.
      statuses.add(RestApiValidationStatus.RestValidationStatusBuilder.warning("There are no operations, a path requires at least one operation.")
          .problemId(PROBLEM_PATH_HAS_NO_OPERATIONS)
          .path(operationList.getPath())
          .build());
    }

    return statuses;
  }

  @Override
  public boolean match(Object element, ValidationContext context) {
    return element instanceof OperationListObservable;
  }

}
