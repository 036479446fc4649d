/*
 * Turns validation statuses for a file into workspace problem markers of a SOAP API marker type.
 * configureMarker always copies the status message. For a SoapApiValidationStatus it also records
 * the operation name as the marker location and copies each extra attribute onto the marker, so a
 * package name set by a rule can be read back from the marker.
 */
package io.toro.coder.gloop.apidesign.ui.soap.validation;

import io.toro.coder.ui.validation.MarkerValidationAdapter;

import java.util.function.BiConsumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.xtext.xbase.lib.Exceptions;

public class SoapApiProblemMarkerValidationAdapter extends MarkerValidationAdapter {
    public SoapApiProblemMarkerValidationAdapter(final IFile file) {
        super(file);
    }
    
    @Override
	protected void configureMarker(final IMarker marker, final IStatus status) throws CoreException {
		marker.setAttribute(IMarker.MESSAGE, status.getMessage());
		if (status instanceof SoapApiValidationStatus) {
			String _operationName = ((SoapApiValidationStatus)status).getOperationName();
			boolean _notEquals = (_operationName != null);
			if (_notEquals) {
				marker.setAttribute(
						IMarker.LOCATION, 
						"Operation " 
						+ ((SoapApiValidationStatus)status).getOperationName());
			}
			// setAttribute declares CoreException, which a BiConsumer cannot throw, so the
			// exception is rethrown unchecked and leaves configureMarker through forEach.
			final BiConsumer<String, String> _function = (String key, String value) -> {
				try {
					marker.setAttribute(key, value);
				} catch (Throwable _e) {
					throw Exceptions.sneakyThrow(_e);
				}
			};
			((SoapApiValidationStatus)status).getExtraAttributes().forEach(_function);
		}
	}
    
    @Override
    protected String getMarkerType() {
        return "io.toro.coder.gloop.apidesign.ui.marker.SoapApiProblem";
    }
}
