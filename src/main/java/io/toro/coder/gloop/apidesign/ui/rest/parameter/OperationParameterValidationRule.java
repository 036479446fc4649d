/*
 * Checks one REST operation parameter and returns its problems as a list of statuses, which is
 * empty when nothing is wrong. The match method limits the rule to operation parameters. The
 * doValidation method first handles a blank name, which is an error except on body parameters. For
 * a named parameter it may warn about a name that is not a valid URI field. It then adds at most
 * one more status: an unused path parameter, a missing backing property, or a property type the
 * parameter kind cannot hold. Each status carries a problem id and the parameter's path.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.databind.model.validation.ValidationContext;
import io.toro.coder.gloop.apidesign.core.OperationBodyParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.validation.PropertyValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationStatus.RestValidationStatusBuilder;
import io.toro.gloop.api.rest.OperationParameterType;
import io.toro.gloop.api.rest.Path;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;

/**
 * The string constants are the problem ids attached to the statuses built below.
 */
public class OperationParameterValidationRule extends PropertyValidationRule {
   public static final String PROBLEM_PARAMETER_OBJECT_NOT_FOUND = "restApiProblem.parameterObjectNotFound";
   public static final String PROBLEM_PARAMETER_IS_NOT_BEING_USED_BY_PATH = "restApiProblem.parameterIsNotBeingUsedByPath";
   public static final String PROBLEM_PARAMETER_SHOULD_NOT_BE_BLANK = "restApiProblem.parameterShouldNotBeBlank";
   public static final String PROBLEM_PARAMETER_INVALID_FIELD = "restApiProblem.parameterInvalidField";
   public static final String PROBLEM_PARAMETER_OBJECT_INVALID = "restApiProblem.parameterObjectInvalid";

   /**
    * The validation context is ignored; only the property's type decides whether the rule applies.
    */
   public boolean match(Object property, ValidationContext context) {
      return property instanceof OperationParameterObservable;
   }
   
   @Override
   public List<IStatus> doValidation(PropertyObservable property) {
      List<IStatus> statuses = new ArrayList<IStatus>();
      OperationParameterObservable parameter = (OperationParameterObservable) property;
      String name = parameter.getName();
      // The param variable refers to the same object as parameter, and both casts rely on match
      // having accepted the property.
      OperationParameterObservable param = (OperationParameterObservable) property;
      if (StringUtils.isBlank(name)) {
         // A body parameter with a blank name gets no status, so its list comes back empty.
         if (!(property instanceof OperationBodyParameterObservable)) {
            statuses.add(RestValidationStatusBuilder
                  .error(String.format("%s is required", "Parameter"))
                  .problemId(PROBLEM_PARAMETER_SHOULD_NOT_BE_BLANK)
                  .path(param.getPath()).build());
         }
      } else {
         // The path model is read through the parameter's operation, so a named parameter needs an
         // operation with a path observable.
         Path path = param.getOperation().getPathObservable().getModel();

         // This warning is independent of the chain below, so a name can collect both this warning
         // and one of the later statuses.
         if (!RestApiUtil.isValidUriField(name)) {
            statuses.add(RestValidationStatusBuilder
                  .warning(String.format("'%s' is not a valid uri field.", name))
                  .problemId(PROBLEM_PARAMETER_INVALID_FIELD)
                  .path(param.getPath()).build());
         }
         // A PATH parameter counts as used only when its name, formatted through
         // PathObservable.PARAM_FORMAT, appears as a substring of the path string. When it is
         // unused, the property checks below are skipped.
         if (param.getType() == OperationParameterType.PATH && !path.getPath().contains(String.format(PathObservable.PARAM_FORMAT, name))) {
            statuses.add(RestValidationStatusBuilder
                  .warning(String.format("Parameter '%s' is unused", name))
                  .problemId(PROBLEM_PARAMETER_IS_NOT_BEING_USED_BY_PATH)
                  .path(param.getPath()).build());
         } else if (param.getGloopObject() == null) {
            // The message names the service when the operation has a location. Otherwise it says
            // the service is not configured yet and uses a literal problem id rather than one of
            // the constants.
            if (StringUtils.isNotBlank(param.getOperation().getOperationLocation())) {
               statuses.add(RestValidationStatusBuilder
                     .error(String.format("Cannot find %s property '%s' in service '%s'", "input", name, param.getOperation().getOperationLocation()))
                     .problemId(PROBLEM_PARAMETER_OBJECT_NOT_FOUND)
                     .path(param.getPath()).build());
            } else {
               statuses.add(RestValidationStatusBuilder
                     .error(String.format("Cannot find property '%s' because the service is not configured yet.", name))
                     .problemId("restApiProblem.propertyNotfound")
                     .path(param.getPath()).build());
            }
         } else if (!RestApiUtil.isValidForParameter(param.getGloopObject(), param)) {
            // A null parameter type is reported as BODY, and array objects get a "[]" suffix. For
            // example, a QUERY parameter holding an array of type T reads "'QUERY' parameter
            // cannot have a 'T[]' property."
            statuses.add(RestValidationStatusBuilder
                  .warning(String.format("'%s' parameter cannot have a '%s' property.", param.getType() == null ? "BODY" : param.getType().name(), 
                        param.getGloopObject().getType() + (param.getGloopObject().isArray() ? "[]" : "")))
                  .problemId(PROBLEM_PARAMETER_OBJECT_INVALID)
                  .path(param.getPath()).build());
         }
      }
      return statuses;
   }

   
}
