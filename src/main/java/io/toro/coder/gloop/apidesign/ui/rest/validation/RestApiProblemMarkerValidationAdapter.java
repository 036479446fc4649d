/*
 * Turns validation statuses for a REST API file into workspace problem markers of one fixed marker
 * type. The MarkerValidationAdapter base decides when markers are made. This subclass supplies the
 * marker type and fills each marker from its status, adding the problem id, key, property path,
 * path-parameter hints, service namespace and extra attributes when the status is a
 * RestApiValidationStatus.
 */
package io.toro.coder.gloop.apidesign.ui.rest.validation;

import io.toro.coder.ui.validation.MarkerValidationAdapter;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class RestApiProblemMarkerValidationAdapter extends MarkerValidationAdapter {

	public RestApiProblemMarkerValidationAdapter(IFile file) {
		super(file);
	}

	@Override
	protected String getMarkerType() {
		return "io.toro.coder.gloop.apidesign.ui.marker.RestApiProblem";
	}
	
	/**
	 * A plain IStatus gets only its message. Optional values are written only when present, so
	 * blank strings, a null path and an empty suggestion set leave their attribute absent instead
	 * of storing an empty value.
	 */
	@Override
	protected void configureMarker(IMarker marker, IStatus status) throws CoreException {
		marker.setAttribute(IMarker.MESSAGE, status.getMessage());
		if(status instanceof RestApiValidationStatus) {
			RestApiValidationStatus restStatus = (RestApiValidationStatus) status;
			marker.setAttribute("io.toro.coder.gloop.apidesign.ui.marker.restApiProblemId", restStatus.getProblemId());
			if(StringUtils.isNotBlank(restStatus.getKey())) {
				marker.setAttribute("io.toro.coder.gloop.apidesign.ui.marker.restApiKey", restStatus.getKey());
			}
			if(restStatus.hasPath()) {
				marker.setAttribute("io.toro.coder.gloop.apidesign.ui.restApiPropertyPath", restStatus.getPath());
			}
			if(!restStatus.getPathParameterSuggestions().isEmpty()) {
				// Suggestions are stored as one comma-joined string in the set's iteration order;
				// for example, a set of id and name becomes "id,name".
				marker.setAttribute("io.toro.coder.gloop.apidesign.ui.restApiPathParameterSuggestions", String.join(",", restStatus.getPathParameterSuggestions()));
			}
			if(StringUtils.isNotBlank(restStatus.getTargetPathParameter())) {
				marker.setAttribute("io.toro.coder.gloop.apidesign.ui.restApiTargetPathParameter", restStatus.getTargetPathParameter());
			}
			if(StringUtils.isNotBlank(restStatus.getServiceNamespace())) {
				marker.setAttribute("io.toro.coder.gloop.apidesign.ui.restApiServiceNamespace", restStatus.getServiceNamespace());
			}
			// Extra attributes are written last, so one whose name equals a fixed key set above
			// overwrites that value.
			for (Map.Entry<String, String> attribute : restStatus.getAttributes().entrySet()) {
				marker.setAttribute(attribute.getKey(), attribute.getValue());
			}
		}		
	}

}
