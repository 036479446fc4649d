/*
 * Base for rules that check a whole PropertyObservable. validate casts the input and forwards it
 * to doValidation, passing the context when it is a RestApiValidationContext and null otherwise.
 * The default overloads chain down to an empty list unless a subclass overrides one.
 */
package io.toro.coder.gloop.apidesign.ui.rest.validation;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.databind.model.validation.ValidationContext;
import io.toro.coder.core.databind.model.validation.ValidationRule;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public abstract class PropertyValidationRule implements ValidationRule {

	/**
	 * The context may be null here when validation ran under another context type.
	 */
	public List<IStatus> doValidation(PropertyObservable property, RestApiValidationContext context) {
		return doValidation(property);
	}
	
	public List<IStatus> doValidation(PropertyObservable property) {
		 return Collections.emptyList();
	}

	@Override
	public List<IStatus> validate(Object property, ValidationContext context) {
		return doValidation((PropertyObservable) property, context instanceof RestApiValidationContext ? (RestApiValidationContext) context : null);
	}

}
