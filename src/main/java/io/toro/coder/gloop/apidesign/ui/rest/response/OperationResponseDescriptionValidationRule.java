/*
 * Warns that a response needs a description, but only when neither the description nor the body
 * object's comments give one.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.ui.rest.validation.ApiFieldPropertyValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationStatus.RestValidationStatusBuilder;
import io.toro.coder.gloop.core.model.GloopObjectObservable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;

public class OperationResponseDescriptionValidationRule extends ApiFieldPropertyValidationRule {

	public static final String PROBLEM_RESPONSE_DESCRIPTION_SHOULD_NOT_BE_BLANK = "restApiProblem.responseDescriptionShouldNotBeBlank";

	@Override
	public boolean match(String propertyName, ApiPropertyObservable<?> source, ApiPropertyObservable<?> property) {
		// Matches only the "description" property of an OperationResponseObservable, so the cast
		// to String below sees that property's value.
		if ("description".equals(propertyName) && source instanceof OperationResponseObservable) {
			return true;
		}
		return false;
	}

	@Override
	public List<IStatus> doValidate(String propertyName, ApiPropertyObservable<?> source, ApiPropertyObservable<?> property) {
		List<IStatus> statuses = new ArrayList<IStatus>();
		Object value = source.getPropertyValue(propertyName);
		Object bodyObject = source.getPropertyValue("bodyObject");
		// All three conditions must hold. A blank description with a body whose comments read "Ok"
		// passes, and so does any body that is not a GloopObjectObservable, including null. The
		// warning fires only when the description is blank and the body's comments are blank too.
		if (StringUtils.isBlank((String) value) && bodyObject instanceof GloopObjectObservable<?>
				&& StringUtils.isBlank(((GloopObjectObservable<?>) bodyObject).getComments())) {
			statuses.add(RestValidationStatusBuilder.warning(String.format("%s is required", "Description"))
					.problemId(PROBLEM_RESPONSE_DESCRIPTION_SHOULD_NOT_BE_BLANK).path(property.getPath())
					.build());
		}
		return statuses;
	}

}
