/*
 * Validates the "body" property of an operation response. match accepts only that property on an
 * OperationResponseObservable. doValidate returns at most one status. It gives a warning when a
 * response whose status code is not -1 has a blank body. It gives an error when a body name is set
 * but no body object was resolved, with the wording depending on whether the operation has a
 * service location.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.ui.rest.validation.ApiFieldPropertyValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationStatus.RestValidationStatusBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;

public class OperationResponseBodyValidationRule extends ApiFieldPropertyValidationRule {

	public static final String PROBLEM_RESPONSE_BODY_OBJECT_NOT_FOUND = "restApiProblem.responseBodyObjectNotFound";
	public static final String PROBLEM_RESPONSE_BODY_SHOULD_NOT_BE_BLANK = "restApiProblem.responseBodyShouldNotBeBlank";

	@Override
	public boolean match(String propertyName, ApiPropertyObservable<?> source, ApiPropertyObservable<?> property) {
		if ("body".equals(propertyName) && source instanceof OperationResponseObservable) {
			return true;
		}
		return false;
	}

	@Override
	public List<IStatus> doValidate(String propertyName, ApiPropertyObservable<?> source, ApiPropertyObservable<?> property) {
		List<IStatus> statuses = new ArrayList<>();
		Object value = source.getPropertyValue("body");
		// This cast is valid because match only accepts OperationResponseObservable sources.
		OperationResponseObservable response = (OperationResponseObservable) source;
		// A status code of -1 is exempt; e.g. status 200 with an empty body gives the "Response is
		// required" warning.
		if (response.getStatusCode() != -1 && StringUtils.isBlank((String)value)) {
			statuses.add(RestValidationStatusBuilder.warning(String.format("%s is required", "Response"))
					.problemId(PROBLEM_RESPONSE_BODY_SHOULD_NOT_BE_BLANK)
					.path(property.getPath())
					.build());
		} else if (value != null && response.getBodyObject() == null) {
			// body object must exist
			if (StringUtils.isNotBlank(response.getOperation().getOperationLocation())) {
				// A non-blank service location gives e.g. "Cannot find output property 'result' in
				// service '<location>'"; a blank location falls to the next branch with a
				// different problem id.
				statuses.add(RestValidationStatusBuilder.error(String.format("Cannot find %s property '%s' in service '%s'", "output",
								value, response.getOperation().getOperationLocation()))
						.problemId(PROBLEM_RESPONSE_BODY_OBJECT_NOT_FOUND)
						.path(property.getPath())
						.build());
			} else {
				// service is not configured yet
				statuses.add(RestValidationStatusBuilder.error(String.format("Cannot find property '%s' because the service is not configured yet.",
								 	value))
						.problemId("restApiProblem.propertyNotfound")
						.path(property.getPath())
						.build());
			}
		}
		// An empty list means the body passed.
		return statuses;
	}

}
