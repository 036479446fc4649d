/*
 * Checks a response's "headers" property, which names the service output that supplies response
 * headers. The header field name is checked on its own, so a warning for it can appear next to a
 * second status. A missing headers model is an error, worded by whether the operation has a
 * service location. An existing model is cloned and resolved through the validation context's
 * resolver, then checked for nested model properties and for overall shape.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.validation.ApiFieldPropertyValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationContext;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationStatus.RestValidationStatusBuilder;
import io.toro.gloop.object.property.GloopModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;

public class OperationResponseHeaderValidationRule extends ApiFieldPropertyValidationRule {

	public static final String PROBLEM_RESPONSE_HEADER_OBJECT_NOT_FOUND = "restApiProblem.responseHeaderObjectNotFound";

	public static final String PROBLEM_RESPONSE_HEADERS_HAS_MODEL_PROPERTY = "restApiProblem.responseHeadersHasModelProperty";

	public static final String PROBLEM_RESPONSE_HEADERS_INVALID_FIELD = "restApiProblem.responseHeaderInvalidField";

	public static final String PROBLEM_RESPONSE_HEADERS_MODEL_NOT_VALID = "restApiProblem.responseHeadersModelNotValid";

	@Override
	public boolean match(String propertyName, ApiPropertyObservable<?> source, ApiPropertyObservable<?> property) {
		// Only "headers" on an OperationResponseObservable matches, which allows the cast in
		// doValidate.
		if ("headers".equals(propertyName) && source instanceof OperationResponseObservable) {
			return true;
		}
		return false;
	}

	@Override
	public List<IStatus> doValidate(String propertyName, ApiPropertyObservable<?> source,
			ApiPropertyObservable<?> property, RestApiValidationContext context) {
		List<IStatus> statuses = new ArrayList<IStatus>();
		Object value = source.getPropertyValue("headers");
		OperationResponseObservable response = (OperationResponseObservable) source;
		// A null headers value means headers are not mapped, so no checks run.
		if (value != null) {
			// This check does not stop the ones below, so one call can return both this warning
			// and a model-related status.
			if (!RestApiUtil.isValidHeaderField(response.getHeaders())) {
				statuses.add(RestValidationStatusBuilder.warning(String.format("'%s' is not a valid header field.", value))
						.problemId(PROBLEM_RESPONSE_HEADERS_INVALID_FIELD)
						.path(property.getPath())
						.build());
			}
			// A null headers model means the named output could not be found. A blank operation
			// location means the service is not configured yet, so a different message and problem
			// id are used.
			if (response.getHeadersModel() == null) {
				if (StringUtils.isNotBlank(response.getOperation().getOperationLocation())) {
					statuses.add(
							RestValidationStatusBuilder
									.error(String.format("Cannot find %s property '%s' in service '%s'",
											"output", value,
											response.getOperation().getOperationLocation()))
									.problemId(PROBLEM_RESPONSE_HEADER_OBJECT_NOT_FOUND).path(property.getPath())
									.build());
				} else {
					statuses.add(RestValidationStatusBuilder.error(
							String.format("Cannot find property '%s' because the service is not configured yet.",
									value))
							.problemId("restApiProblem.propertyNotfound").path(property.getPath()).build());
				}
			} else {
				try {
					// The model is cloned before any reference is resolved, so resolveModel acts
					// on the copy and not on the response's own gloop object.
					GloopModel headersModel = ((GloopModel) response.getHeadersModel().getGloopObject()).cloneWithReference();
					if (headersModel.isReference() && !headersModel.isReferenceModelLoaded()) {
						headersModel.resolveModel(context.getGloopResolver());
					}
					// Only the model's direct properties are tested. One GloopModel among them
					// gives this warning and skips the shape check in the else branch.
					if (headersModel.getGloopProperties().stream().anyMatch(GloopModel.class::isInstance)) {
						statuses.add(RestValidationStatusBuilder
								.warning("Response headers property are not allowed to have a model property.")
								.problemId(PROBLEM_RESPONSE_HEADERS_HAS_MODEL_PROPERTY)
								.path(property.getPath())
								.build());
					} else if (!RestApiUtil.isValidResponseHeadersModel(headersModel)) {
						statuses.add(RestValidationStatusBuilder
								.warning("Response header can only have non-array model.")
								.path(property.getPath()).build());
					}
				} catch (Exception e) {
					// headers model could not be cloned or resolved; no status is reported
				}
			}
		}
		return statuses;
	}

}
