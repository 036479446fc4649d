/*
 * Checks the mock-data setting of an operation response body and returns at most one warning.
 * Randomized mock data needs both non-blank body text and a body object, and the warning for that
 * case points at the body property. Otherwise, for an operation with mocking on, TEXT mock data
 * needs the produces list to contain text/plain. That warning carries the media type as its key,
 * which is what a produce-adding quick fix needs. Mock data whose parent is not an operation
 * response gets no warning.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response.mock;

import com.google.common.base.Objects;
import com.google.common.net.MediaType;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.databind.model.validation.ValidationContext;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.ResponseBodyMockDataObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.ApiMessages;
import io.toro.coder.gloop.apidesign.ui.rest.validation.PropertyValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationStatus;
import io.toro.gloop.api.rest.MockData;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;

public class ResponseBodyMockValidationRule extends PropertyValidationRule {
	
	/**
	 * The problem IDs are set on the returned statuses so that each kind of warning can be told
	 * apart.
	 */
	public static final String PROBLEM_RESPONSE_BODY_IS_EMPTY_WHEN_MOCK_DATA_IS_RANDOMIZE = "restApiProblem.responseBodyIsEmptyWhenMockDataIsRandomize";
	
	public static final String PROBLEM_RESPONSE_BODY_OBJECT_IS_EMPTY_WHEN_MOCK_DATA_IS_RANDOMIZE = "restApiProblem.responseBodyObjectIsEmptyWhenMockDataIsRandomize";
	
	public static final String PROBLEM_RESPONSE_BODY_MOCK_DATA_MISMATCH_PRODUCES_TYPE = "restApiProblem.responseBodyMockDataMistachProducesType";

	@Override
	public boolean match(Object element, ValidationContext context) {
		// doValidation casts without checking the type, so it depends on this match having held
		// first.
		return element instanceof ResponseBodyMockDataObservable;
	}

	@Override
	public List<IStatus> doValidation(PropertyObservable property) {
		ResponseBodyMockDataObservable bodyMockData = (ResponseBodyMockDataObservable)property;
		ApiPropertyObservable<?> response = bodyMockData.getParent();
		if (response instanceof OperationResponseObservable) {
			// There are two cases. If the body text is blank, the generic empty ID is used
			// whatever the body object is. If the body text is set but no body object exists, for
			// example a type name that did not resolve, the next check picks the object-empty ID.
			if (bodyMockData.getMockDataType() == MockData.MockDataType.RANDOMIZE && (StringUtils.isBlank(((OperationResponseObservable)response).getBody()) || ((OperationResponseObservable)response).getBodyObject() == null)) {
				String problemId = PROBLEM_RESPONSE_BODY_IS_EMPTY_WHEN_MOCK_DATA_IS_RANDOMIZE;
				if (((OperationResponseObservable)response).getBodyObject() == null && StringUtils.isNotBlank(((OperationResponseObservable)response).getBody())) {
					problemId = PROBLEM_RESPONSE_BODY_OBJECT_IS_EMPTY_WHEN_MOCK_DATA_IS_RANDOMIZE;
				}
				// The warning is placed on the response body property rather than on the mock-data
				// property, so it is reported against the body field.
				return Collections.singletonList(RestApiValidationStatus.RestValidationStatusBuilder.warning(String.format("Random repsonse %s mock data will not be generated when %s is empty.", "body", "response body")).path(((OperationResponseObservable)response).getBodyProperty().getPath())
						.problemId(problemId).build());
			} else if (((OperationResponseObservable)response).getOperation() != null && ((OperationResponseObservable)response).getOperation().isMock()) {
				List<String> produces = ((OperationResponseObservable)response).getOperation().getProduces();
				// With no produces declared there is no media type to compare against, so no
				// warning is raised.
				if (produces.isEmpty()) {
					return CollectionLiterals.emptyList();
				}
				final MediaType plainTextMediaType = MediaType.create("text", "plain");
				// Objects.equal is null-safe, so a mock data type that was never set just fails
				// this test.
				if (Objects.equal(bodyMockData.getMockDataType(), MockData.MockDataType.TEXT) && 
				    !RestApiUtil.containsMediaType(produces, plainTextMediaType)) {
					// The message gets the mock type's name in lower case, for example "text". The
					// key is the string form of text/plain, and it is what the resolution is meant
					// to add.
					return Collections.singletonList(RestApiValidationStatus.RestValidationStatusBuilder.warning(
							ApiMessages.responseBodyMockDataTypeMismatchProduceContentType(bodyMockData.getMockDataType().toString().toLowerCase())).path(bodyMockData.getPath())
						    .problemId(PROBLEM_RESPONSE_BODY_MOCK_DATA_MISMATCH_PRODUCES_TYPE)
						    .key(plainTextMediaType.toString())
						    .build());
				}
				return CollectionLiterals.emptyList();
			}
		}
		return CollectionLiterals.emptyList();
	}
}
