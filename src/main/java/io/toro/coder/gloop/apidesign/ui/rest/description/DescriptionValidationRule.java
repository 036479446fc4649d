/*
 * Validates the "description" field of an API property and reports a value that fails the string
 * check as a warning. The warning carries a problem id and the target's path. match selects the
 * rule by field name alone, and doValidate returns at most one status.
 */
package io.toro.coder.gloop.apidesign.ui.rest.description;

import com.google.common.base.Strings;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.ui.rest.validation.ApiFieldPropertyValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationStatus;
import io.toro.coder.ui.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;

public class DescriptionValidationRule extends ApiFieldPropertyValidationRule {

  /**
   * Problem id put on the warning so consumers can tell which check produced it.
   */
  public static final String PROBLEM_DESCRIPTION_LENGTH_IS_INVALID = "restApiProblem.descriptionLengthIsInvalid";

  @Override
  public boolean match(String fieldName, ApiPropertyObservable<?> param, ApiPropertyObservable<?> target) {
    return "description".equals(fieldName);
  }

  @Override
  public List<IStatus> doValidate(String fieldName, ApiPropertyObservable<?> param, ApiPropertyObservable<?> target) {
    List<IStatus> statusList = new ArrayList<>();

    // A null description is replaced with an empty string, so validateString never receives null.
    String description = (String) param.getPropertyValue(fieldName);
    // The limits passed are -1 and 1024; a non-blank returned message means the value failed them.
    String errorMessage = ValidationUtil.validateString(Strings.nullToEmpty(description), -1, 1024);

    // Only a failure adds a status; otherwise the returned list is empty, never null.
    if (StringUtils.isNotBlank(errorMessage)) {
      statusList.add(RestApiValidationStatus.RestValidationStatusBuilder
          .warning(errorMessage)
          .problemId(PROBLEM_DESCRIPTION_LENGTH_IS_INVALID)
          .path(target.getPath())
          .build());
    }

    return statusList;
  }
}
