/*
 * Shared message templates for REST API validation problems, filled in with String.format. Each %s
 * takes the next argument in order, so callers must pass as many values as the template has
 * placeholders. The templates without placeholders can be used as they are.
 */
package io.toro.coder.gloop.apidesign.ui.rest.validation;

public interface ValidationMessages {

	/**
	 * Takes three arguments in this order: a property kind, the property name and the service
	 * name.
	 */
	public static final String CANNOT_FIND_SERVICE_PROP = "Cannot find %s property '%s' in service '%s'";
	/**
	 * For example, String.format(REQUIRED, "URL") gives "URL is required", as in
	 * UrlValidationRule.
	 */
	public static final String REQUIRED = "%s is required";
	public static final String PATH_PARAMETER_UNUSED = "Parameter '%s' is unused";
	/**
	 * Takes two arguments, printed with a dot between them.
	 */
	public static final String SERVICE_NOT_FOUND = "Service '%s.%s' not found";
	public static final String CANNOT_BE_BLANK = "%s cannot be blank";
	/**
	 * Takes the parameter name first and the operation second.
	 */
	public static final String PATH_PARAMETER_NOT_FOUND = "Unable to find parameter name '%s' from operation '%s'";
	public static final String INVALID_URL = "URL '%s' is not valid";
	public static final String ALREADY_EXISTS = "'%s' already exists";
	/**
	 * Takes one argument, the property name.
	 */
	public static final String PROPERTY_NOT_FOUND = "Cannot find property '%s' because the service is not configured yet.";
	public static final String HEADERS_MODEL_PROPERTIES_NOT_ALLOWED = "Response headers property are not allowed to have a model property.";
	public static final String INVALID_URI_FIELD = "'%s' is not a valid uri field.";
	public static final String INVALID_HEADER_FIELD = "'%s' is not a valid header field.";
	public static final String INVALID_RESPONSE_CODE_FIELD = "'%s' is not a valid response code field.";
	public static final String PARAMETER_OBJECT_TYPE_NOT_VALID = "'%s' parameter cannot have a '%s' property.";
	public static final String RESPONSE_HEADERS_MODEL_NOT_VALID = "Response header can only have non-array model.";
	public static final String RESPONSE_CODE_OBJECR_TYPE_NOT_VALID = "Response code can only have non-array string and integer property.";
	public static final String INVALID_BASE_PATH_CHARACTERS = "Base path can only have numbers, letters, hyphens, underscores, dots and forward slash characters.";
}
