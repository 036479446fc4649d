/*
 * An IStatus for REST API problems that carries extra data: a problem id, property path, key,
 * path-parameter suggestions, target parameter, service namespace and free-form attributes.
 * RestApiProblemMarkerValidationAdapter copies this data onto markers. Instances are made through
 * the nested RestValidationStatusBuilder, whose setters write straight into the private fields of
 * the status.
 */
package io.toro.coder.gloop.apidesign.ui.rest.validation;

import io.toro.coder.ui.validation.ValidationStatus;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

public class RestApiValidationStatus extends ValidationStatus {

	private String problemId;
	private String path;
	private String key;
	/**
	 * Starts as an immutable empty set, so callers can test isEmpty even when the builder never
	 * sets suggestions.
	 */
	private Set<String> pathParameterSuggestions = Collections.emptySet();
	private String targetPathParameter;
	private String serviceNamespace;
	/** Further marker attributes, written as they are. */
	private final Map<String, String> attributes = new LinkedHashMap<>();
	
	public RestApiValidationStatus(int severity, String message) {
		super(severity, message);
	}

	public String getPath() {
		return path;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Only null counts as having no path; an empty string still returns true.
	 */
	public boolean hasPath() {
		if(path != null) {
			return true;
		}
		return false;
	}
	
	public Set<String> getPathParameterSuggestions() {
		return pathParameterSuggestions;
	}

	public String getTargetPathParameter() {
		return targetPathParameter;
	}

	public String getServiceNamespace() {
		return serviceNamespace;
	}

	public String getProblemId() {
		return problemId;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}



	/**
	 * Holds a single status created in its constructor. Every setter mutates that status and build
	 * returns the same instance, so setting a value after build changes a status that has already
	 * been handed out.
	 */
	public static final class RestValidationStatusBuilder {
		
		private RestApiValidationStatus status;

		private RestValidationStatusBuilder(int severity, String message) {
			status = new RestApiValidationStatus(severity, message);
		}
		
		public static RestValidationStatusBuilder builder(int severity, String message) {
			return new RestValidationStatusBuilder(severity, message);
		}
		
		public static RestValidationStatusBuilder warning(String message) {
			return new RestValidationStatusBuilder(IStatus.WARNING, message);
		}

		public static RestValidationStatusBuilder error(String message) {
			return new RestValidationStatusBuilder(IStatus.ERROR, message);
		}


		public RestValidationStatusBuilder path(String path) {
			status.path = path;
			return this;
		}

		public RestValidationStatusBuilder problemId(String problemId) {
			status.problemId = problemId;
			return this;
		}

		public RestValidationStatusBuilder key(String key) {
			status.key = key;
			return this;
		}

		/**
		 * The given set is stored as it is, without a copy, and it must not be null, because the
		 * marker adapter calls isEmpty on it.
		 */
		public RestValidationStatusBuilder pathParameterSuggestions(Set<String> pathParameterSuggestions) {
			status.pathParameterSuggestions = pathParameterSuggestions;
			return this;
		}

		public RestValidationStatusBuilder targetPathParameter(String targetPathParameter) {
			status.targetPathParameter = targetPathParameter;
			return this;
		}

		public RestValidationStatusBuilder serviceNamespace(String serviceNamespace) {
			status.serviceNamespace = serviceNamespace;
			return this;
		}

		/**
		 * A repeated name replaces the earlier value, and the LinkedHashMap keeps the position of
		 * the first insertion.
		 */
		public RestValidationStatusBuilder attribute(String name, String value) {
			status.attributes.put(name, value);
			return this;
		}

		public RestApiValidationStatus build() {
			return status;
		}
		
	}
}
