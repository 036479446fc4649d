/*
 * Checks the mock-data setting of an operation response's headers. Randomized mock data needs both
 * non-blank header text and a headers model; otherwise one warning is returned against the headers
 * property. The problem ID separates blank header text from header text that has no model. No
 * produce or content-type check is done here, and every other mock data type passes.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response.mock;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.databind.model.validation.ValidationContext;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.HeadersMockDataObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.ui.rest.validation.PropertyValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationStatus;
import io.toro.gloop.api.rest.MockData;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;

public class ResponseHeadersMockValidationRule extends PropertyValidationRule {

	public static final String PROBLEM_RESPONSE_HEADERS_IS_EMPTY_WHEN_MOCK_DATA_IS_RANDOMIZE = "restApiProblem.responseHeadersIsEmptyWhenMockDataIsRandomize";
	
	public static final String PROBLEM_RESPONSE_HEADERS_OBJECT_IS_EMPTY_WHEN_MOCK_DATA_IS_RANDOMIZE = "restApiProblem.responseHeadersObjectIsEmptyWhenMockDataIsRandomize";

	@Override
	public boolean match(Object element, ValidationContext context) {
		// doValidation casts to HeadersMockDataObservable without a check, relying on this match.
		return element instanceof HeadersMockDataObservable;
	}

	@Override
	public List<IStatus> doValidation(PropertyObservable property) {
		HeadersMockDataObservable headersMockData = (HeadersMockDataObservable)property;
		ApiPropertyObservable<?> response = headersMockData.getParent();
		if (response instanceof OperationResponseObservable) {
			// The warning fires when header text is blank or the headers model is null; the check
			// only runs when the parent is an operation response.
			if (headersMockData.getMockDataType() == MockData.MockDataType.RANDOMIZE && (StringUtils.isBlank(((OperationResponseObservable)response).getHeaders()) || ((OperationResponseObservable)response).getHeadersModel() == null)) {
				String problemId = PROBLEM_RESPONSE_HEADERS_IS_EMPTY_WHEN_MOCK_DATA_IS_RANDOMIZE;
				// The object-empty ID is chosen only when header text exists but no model was
				// built from it. Blank text always keeps the generic ID, even if a model exists.
				if (((OperationResponseObservable)response).getHeadersModel() == null && StringUtils.isNotBlank(((OperationResponseObservable)response).getHeaders())) {
					problemId = PROBLEM_RESPONSE_HEADERS_OBJECT_IS_EMPTY_WHEN_MOCK_DATA_IS_RANDOMIZE;
				}
				// The warning is placed on the response headers property, not on the mock-data
				// property.
				return Collections.singletonList(RestApiValidationStatus.RestValidationStatusBuilder.warning(String.format("Random repsonse %s mock data will not be generated when %s is empty.", "headers", "response headers")).path(((OperationResponseObservable)response).getHeadersProperty().getPath())
						.problemId(problemId).build());
			}
		}
		// No headers warning applies here, including when the parent is not an operation response.
		return CollectionLiterals.emptyList();
	}

}
