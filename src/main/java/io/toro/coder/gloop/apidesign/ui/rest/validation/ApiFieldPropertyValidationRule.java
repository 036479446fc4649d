/*
 * Adapts the generic ValidationRule contract to field-level checks on the REST API model. Both
 * match and validate unwrap an ApiFieldPropertyObservable into its property name, its source
 * element and the field itself, then pass them to the three-argument match and doValidate that
 * subclasses override. Validation runs only under a RestApiValidationContext; any other context
 * yields an empty list.
 */
package io.toro.coder.gloop.apidesign.ui.rest.validation;

import io.toro.coder.core.databind.model.validation.ValidationContext;
import io.toro.coder.core.databind.model.validation.ValidationRule;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public abstract class ApiFieldPropertyValidationRule implements ValidationRule {

	/**
	 * Subclasses decide here from the unwrapped parts; it is reached only after the input has
	 * passed the ApiFieldPropertyObservable type check.
	 */
	public abstract boolean match(String propertyName, ApiPropertyObservable<?> source, ApiPropertyObservable<?> property);
	
	@Override
	public boolean match(Object property, ValidationContext context) {
		if(!(property instanceof ApiFieldPropertyObservable<?>)) {
			return false;
		}
		
		ApiFieldPropertyObservable<?> apiField = (ApiFieldPropertyObservable<?>)property;
		return match(apiField.getProperty(), apiField.getSource(), apiField);
	}

	@Override
	public List<IStatus> validate(Object property, ValidationContext context) {
		// Relies on match having accepted the property, since it is cast to
		// ApiFieldPropertyObservable here without a type check.
		if(context instanceof RestApiValidationContext) {
			return doValidate(((ApiFieldPropertyObservable<?>)property).getProperty(), 
					((ApiFieldPropertyObservable<?>)property).getSource(), 
					(ApiPropertyObservable<?>)property, (RestApiValidationContext)context);		
		}
		return Collections.emptyList();	
	}

	/**
	 * Rules that need the resolver or file override this overload; by default it drops the context
	 * and falls through to the three-argument form, which reports nothing.
	 */
	public List<IStatus> doValidate(String propertyName, ApiPropertyObservable<?> source, ApiPropertyObservable<?> property, RestApiValidationContext context) {
		return doValidate(propertyName, source, property);
	}

	public List<IStatus> doValidate(String propertyName, ApiPropertyObservable<?> source, ApiPropertyObservable<?> property) {
		return Collections.emptyList();	
	}
}
