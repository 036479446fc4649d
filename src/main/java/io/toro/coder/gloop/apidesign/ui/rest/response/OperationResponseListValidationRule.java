/*
 * Reports an error when an operation's response list is empty, because an operation needs at least
 * one response.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.core.databind.model.validation.ValidationContext;
import io.toro.coder.core.databind.model.validation.ValidationRule;
import io.toro.coder.gloop.apidesign.core.OperationResponseListObservable;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationStatus.RestValidationStatusBuilder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class OperationResponseListValidationRule implements ValidationRule {

	public static final String PROBLEM_OPERATION_HAS_NO_RESPONSES = "restApiProblem.operationHasNoResponses";

	@Override
	public List<IStatus> validate(Object element, ValidationContext context) {
		List<IStatus> statuses = new ArrayList<IStatus>();
		OperationResponseListObservable responseList = (OperationResponseListObservable) element;
		if (responseList.getList().isEmpty()) {
			// Only an empty list triggers this. A list with one or more entries returns an empty
			// status list, and the error is attached to the list's own path.
			statuses.add(RestValidationStatusBuilder.error("There are no responses, an operation requires at least one response.")
					.problemId(PROBLEM_OPERATION_HAS_NO_RESPONSES)
					.path(responseList.getPath())
					.build());
		}
		return statuses;
	}

	@Override
	public boolean match(Object element, ValidationContext context) {
		// validate casts without checking, so it relies on this type test.
		return element instanceof OperationResponseListObservable;
	}

}
