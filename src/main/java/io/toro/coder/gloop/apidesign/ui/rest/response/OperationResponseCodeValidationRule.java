/*
 * Checks an operation's response-code field and reports at most one problem for it. The field's
 * value, the object it points to ("responseCodeObject") and the service location
 * ("operationLocation") are all read from the same source observable. A missing object is an
 * error, worded by whether a service location is set. When the object exists, the field name is
 * checked first, then the object's type; both of these are warnings.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.validation.ApiFieldPropertyValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationStatus.RestValidationStatusBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;

public class OperationResponseCodeValidationRule extends ApiFieldPropertyValidationRule {

	public static final String PROBLEM_RESPONSE_CODE_OBJECT_NOT_FOUND = "restApiProblem.responseCodeObjectNotFound";

	public static final String PROBLEM_RESPONSE_CODE_INVALID_FIELD = "restApiProblem.responseCodeInvalidField";

	public static final String PROBLEM_REPSONSE_CODE_OBJECT_NOT_VALID = "restApiProblem.responseCodeObjectNotValid";

	@Override
	public boolean match(String propertyName, ApiPropertyObservable<?> source, ApiPropertyObservable<?> property) {
		// Only the "responseCodeField" property of an OperationObservable matches, and doValidate
		// relies on this when it casts the source without checking.
		if ("responseCodeField".equals(propertyName) && source instanceof OperationObservable) {
			return true;
		}
		return false;
	}

	@Override
	public List<IStatus> doValidate(String propertyName, ApiPropertyObservable<?> source, ApiPropertyObservable<?> property) {
		List<IStatus> statuses = new ArrayList<IStatus>();
		OperationObservable operation = (OperationObservable) source;
		Object value = source.getPropertyValue(propertyName);
		Object object = source.getPropertyValue("responseCodeObject");
		Object location = source.getPropertyValue("operationLocation");
		// A null field value means no response code is set, so the empty list is returned and
		// nothing is reported.
		if (value != null) {
			if (object == null) {
				// The location is cast to String, and a blank or null location means no service is
				// configured yet, so the message and problem id differ from the not-found case.
				if (StringUtils.isNotBlank((String) location)) {
					statuses.add(
							RestValidationStatusBuilder
									.error(String.format("Cannot find %s property '%s' in service '%s'",
											"output", value, location))
									.problemId(PROBLEM_RESPONSE_CODE_OBJECT_NOT_FOUND).path(property.getPath())
									.build());
				} else {
					statuses.add(RestValidationStatusBuilder.error(
							String.format(
									"Cannot find property '%s' because the service is not configured yet.", value))
							.problemId("restApiProblem.propertyNotfound").path(property.getPath()).build());
				}
			} else if (!RestApiUtil.isValidUriField(operation.getResponseCodeField())) {
				// The field name is checked through the operation's getter rather than the raw
				// value, and only once the object has resolved.
				statuses.add(RestValidationStatusBuilder.warning(String.format("'%s' is not a valid response code field.", value))
						.problemId(PROBLEM_RESPONSE_CODE_INVALID_FIELD).path(property.getPath()).build());
			} else if (!RestApiUtil.isValidResponseCode(object)) {
				// Reached only when both the object and the field name are valid, so this type
				// check never adds a second status.
				statuses.add(RestValidationStatusBuilder
						.warning("Response code can only have non-array string and integer property.")
						.problemId(PROBLEM_REPSONSE_CODE_OBJECT_NOT_VALID).path(property.getPath()).build());
			}
		}
		return statuses;
	}

}
