/*
 * Turns a selected REST API design property into a reference to the Gloop service that backs its
 * operation, and hands the opening of that reference to a GloopReferenceAdapter. A selection is
 * unwrapped to its first element. A parameter becomes an input reference named after it. A
 * response body, a response header or a response code field becomes an output reference. Any other
 * property points at the service itself.
 */
package io.toro.coder.gloop.apidesign.ui.rest.reference;

import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.ui.reference.GloopReferenceAdapter;
import io.toro.coder.gloop.ui.reference.GloopServiceIOReference;
import io.toro.coder.integrate.ui.search.reference.Reference;
import io.toro.coder.integrate.ui.search.reference.ReferenceAdapter;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.IStructuredSelection;

public class RestApiReferenceAdapter implements ReferenceAdapter {
	
	private GloopReferenceAdapter delegate;
	
	public RestApiReferenceAdapter() {
		this.delegate = new GloopReferenceAdapter();
	}

	@Override
	public Reference getReference(Object object) {
		
		Object element = object;
		// Only the first element of a multi-selection is considered.
		if (element instanceof IStructuredSelection) {
			element = ((IStructuredSelection) element).getFirstElement();
		}
		
		if (element instanceof ApiPropertyObservable<?>) {
			return getReference((ApiPropertyObservable<?>) element);
		}
		
		return null;
	}
	
	@Override
	public boolean isReference(Object object) {
		
		Object element = object;
		if (element instanceof IStructuredSelection) {
			element = ((IStructuredSelection) element).getFirstElement();
		}
		
		if (element instanceof ApiPropertyObservable<?>) {
			OperationObservable operation = RestApiUtil.getRestOperation(element);
			return RestApiUtil.hasService(operation);
		}
		return false;
	}

	@Override
	public void openReference(Reference reference) {
		this.delegate.openReference(reference);
	}
	
	private Reference getReference(ApiPropertyObservable<?> property) {
		OperationObservable operation = RestApiUtil.getRestOperation(property);
		// A missing operation or a blank operation location means there is no service to point at,
		// so no reference is returned.
		if (operation != null && StringUtils.isNotBlank(operation.getOperationLocation())) {
			if (property instanceof OperationParameterObservable) {
				// Parameters are service inputs, so the flag is true and the field path is the
				// parameter's name.
				return getReference(((OperationParameterObservable) property).getName(), operation.getOperationLocation(), true);
			} else if (property instanceof ApiFieldPropertyObservable<?>) {
				ApiFieldPropertyObservable<?> fieldProperty = (ApiFieldPropertyObservable<?>) property;
				if (fieldProperty.getSource() instanceof OperationResponseObservable) {
					OperationResponseObservable response = (OperationResponseObservable) fieldProperty.getSource();
					// For a response, the field path is the value stored in the body or headers
					// property, not the property's own name.
					if ("body".equals(fieldProperty.getProperty())) {
						return getReference(response.getBody(), operation.getOperationLocation(), false);
					}else if ("headers".equals(fieldProperty.getProperty())) {
						return getReference(response.getHeaders(), operation.getOperationLocation(), false);
					}
				}
				// This check also runs for response field properties whose property is neither
				// body nor headers.
				if ("responseCodeField".equals(fieldProperty.getProperty())) {
					return getReference(operation.getResponseCodeField(), operation.getOperationLocation(), false);
				}
			}
			// The fallback passes a null name, which results in an empty field path, so the
			// reference targets the whole service as output.
			return getReference(null, operation.getOperationLocation(), false);
		}
		return null;
	}
	
	private Reference getReference(String propertyName, String namespace, boolean input) {
		// A blank or null name becomes an empty path array, so passing "status" gives {"status"}
		// while passing null gives {}.
		return new GloopServiceIOReference(namespace, StringUtils.isNotBlank(propertyName) ? new String[]{propertyName} : new String[0], input);
	}

}
