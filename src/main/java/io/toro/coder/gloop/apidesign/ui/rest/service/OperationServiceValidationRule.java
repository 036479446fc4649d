/*
 * Validates the service property of a REST operation and returns error statuses for it. A blank
 * operation location gives a "Service is required" error. A non-blank location with no resolved
 * service gives a "not found" error carrying the location as its namespace. At most one status is
 * returned, and an empty list means the property passed.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.databind.model.validation.ValidationContext;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationServiceObservable;
import io.toro.coder.gloop.apidesign.ui.rest.validation.PropertyValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationContext;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationStatus;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;

public class OperationServiceValidationRule extends PropertyValidationRule {

	/**
	 * Problem ids set on the statuses to tell which check failed.
	 */
	public static final String PROBLEM_OPERATION_SERVICE_SHOULD_NOT_BE_BLANK = "restApiProblem.operationServiceShouldNotBeBlank";
	public static final String PROBLEM_OPERATION_SERVICE_NOT_FOUND = "restApiProblem.operationServiceNotFound";
	public static final String PROBLEM_PROPERTY_NOT_FOUND = "restApiProblem.propertyNotfound";
	
	public OperationServiceValidationRule() {
		
	}
	
	@Override
	public boolean match(Object property, ValidationContext context) {
		// The rule applies only to OperationServiceObservable properties.
		return (property instanceof OperationServiceObservable);
	}

	@Override
	public List<IStatus> doValidation(PropertyObservable property, RestApiValidationContext context) {

		List<IStatus> statuses = new ArrayList<>();
			
            Object service = property.getPropertyValue("service");
        	Object location = property.getPropertyValue("operationLocation");
        	
            
            // A null or whitespace-only location counts as blank. The location is checked first,
            // so a missing service is reported only when a location was given.
            if (StringUtils.isBlank((String)location)) {
            	statuses.add(RestApiValidationStatus.RestValidationStatusBuilder.error(String.format("%s is required", "Service"))
                				.problemId(PROBLEM_OPERATION_SERVICE_SHOULD_NOT_BE_BLANK)
                				.path(((ApiPropertyObservable<?>)property).getPath())
                				.build());
            }
            else if (service == null){ 	
            	
            	// The message joins location and type with a dot; location a.b and type Svc give
            	// "Service 'a.b.Svc' not found".
            	statuses.add(RestApiValidationStatus.RestValidationStatusBuilder.error(String.format("Service '%s.%s' not found", property.getPropertyValue("operationLocation"), property.getPropertyValue("operationType")))
   							 		.problemId(PROBLEM_OPERATION_SERVICE_NOT_FOUND)
   							 		.serviceNamespace((String)location)
   							 		.path(((ApiPropertyObservable<?>)property).getPath())
   							 		.build());
            }
			
            return statuses;
		}
}
