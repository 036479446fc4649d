/*
 * Adapts the generic ValidationRule contract to SOAP operations: match accepts only a String
 * element paired with a SoapApiValidationContext, and validate casts both and passes them to the
 * subclass's typed validate.
 */
package io.toro.coder.gloop.apidesign.ui.soap.validation;

import io.toro.coder.core.databind.model.validation.ValidationContext;
import io.toro.coder.core.databind.model.validation.ValidationRule;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

public abstract class AbstractSoapOperationValidationRule implements ValidationRule {
	@Override
	public final boolean match(Object element, ValidationContext context) {
		if (element instanceof String && context instanceof SoapApiValidationContext) {
			return true;
		}
		return false;
	}

	@Override
	public final List<IStatus> validate(Object element, ValidationContext context) {
		return validate((String) element, (SoapApiValidationContext) context);
	}

	protected abstract List<IStatus> validate(String operation, SoapApiValidationContext context);

}
