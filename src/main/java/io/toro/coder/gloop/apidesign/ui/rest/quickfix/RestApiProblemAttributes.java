/*
 * Holds the REST API property path read from a problem marker, treating a missing or blank
 * attribute as no path.
 */
package io.toro.coder.gloop.apidesign.ui.rest.quickfix;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IMarker;

public class RestApiProblemAttributes {
	private String path;
	
	
	public RestApiProblemAttributes(final IMarker marker) {
		String pathString = marker.getAttribute("io.toro.coder.gloop.apidesign.ui.restApiPropertyPath", "");
		if (StringUtils.isNotBlank(pathString)) {
			this.path = pathString;
		}
	}
	
	public String getPath() {
		return path;
	}
	
	public boolean hasPath() {
		// True only when the marker carried a non-blank path.
		if (path != null) {
			return true;
		}
		else {
			return false;
		}
	}
}
