/*
 * Serves localized UI text from one resource bundle that is loaded once, when the class is first
 * used. Each message has a public key constant and a static accessor that looks up that same key.
 * Accessors without parameters return the bundle text unchanged. Accessors with parameters treat
 * the text as a MessageFormat pattern and fill its numbered placeholders from their arguments in
 * order. getMessage looks up any key, so callers holding only a key constant can still get the
 * text.
 */
package io.toro.coder.gloop.apidesign.ui;

import io.toro.coder.xtend.common.annotations.Messages;

import java.text.MessageFormat;
import java.util.ResourceBundle;

@Messages
public class ApiMessages {

	/**
	 * Uses the default locale. If no bundle with this base name can be found, getBundle throws
	 * MissingResourceException during class initialization, so the first use of the class fails
	 * with ExceptionInInitializerError.
	 */
	private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("io.toro.coder.gloop.apidesign.ui.ApiMessages"); //$NON-NLS-1$

	/**
	 * Returns the raw text with no formatting, so placeholders such as {0} stay literal. An
	 * unknown key throws MissingResourceException, and a null key throws NullPointerException.
	 */
	public static String getMessage(String key) {
		return resourceBundle.getString(key);
	}

	/**
	 * Each key constant repeats the literal that its accessor passes to getString. Changing one
	 * without the other makes the constant and the accessor point at different entries.
	 */
	public static final String ENABLE_MOCK_DATA = "enable_mock_data"; //$NON-NLS-1$

	public static String enableMockData() {
		return resourceBundle.getString("enable_mock_data");
	}

	public static final String DISABLE_MOCK_DATA = "disable_mock_data"; //$NON-NLS-1$

	public static String disableMockData() {
		return resourceBundle.getString("disable_mock_data");
	}

	public static final String RESPONSE_WIZARD_PROPERTY_BODY_PAGE_TITLE = "response_wizard_property_body_page_title"; //$NON-NLS-1$

	public static String responseWizardPropertyBodyPageTitle() {
		return resourceBundle.getString("response_wizard_property_body_page_title");
	}

	public static final String RETRIEVING_SOAP_API = "retrieving_soap_api"; //$NON-NLS-1$

	public static String retrievingSoapApi() {
		return resourceBundle.getString("retrieving_soap_api");
	}

	public static final String RESPONSE_WIZARD_PROPERTY_PAGE_DESC = "response_wizard_property_page_desc"; //$NON-NLS-1$

	public static String responseWizardPropertyPageDesc() {
		return resourceBundle.getString("response_wizard_property_page_desc");
	}

	public static final String REMOVE_DOT_JSP_FROM_PATH = "remove_dot_jsp_from_path"; //$NON-NLS-1$

	public static String removeDotJspFromPath() {
		return resourceBundle.getString("remove_dot_jsp_from_path");
	}

	public static final String RESPONSE_WIZARD_STATUS_PAGE_DESC = "response_wizard_status_page_desc"; //$NON-NLS-1$

	public static String responseWizardStatusPageDesc() {
		return resourceBundle.getString("response_wizard_status_page_desc");
	}

	public static final String RESOLVING_SOAP_OPERATIONS = "resolving_soap_operations"; //$NON-NLS-1$

	public static String resolvingSoapOperations() {
		return resourceBundle.getString("resolving_soap_operations");
	}

	public static final String RESPONSE_WIZARD_TITLE = "response_wizard_title"; //$NON-NLS-1$

	public static String responseWizardTitle() {
		return resourceBundle.getString("response_wizard_title");
	}

	public static final String RESPONSE_WIZARD_PROPERTY_HEADER_PAGE_TITLE = "response_wizard_property_header_page_title"; //$NON-NLS-1$

	public static String responseWizardPropertyHeaderPageTitle() {
		return resourceBundle.getString("response_wizard_property_header_page_title");
	}

	public static final String SOAP_OPERATION_SERVICE_NOT_FOUND = "soap_operation_service_not_found"; //$NON-NLS-1$

	/**
	 * A new MessageFormat is built on every call, and it fills {0} with arg0. For example, a
	 * pattern like "Service {0} not found" with arg0 "orders" gives "Service orders not found".
	 * Single quotes in the pattern act as escape characters, so a literal quote in the bundle text
	 * must be written as two quotes.
	 */
	public static String soapOperationServiceNotFound(Object arg0) {
		var _string = resourceBundle.getString("soap_operation_service_not_found");
		var _format = new MessageFormat(_string);
		return _format.format(new Object[] { arg0 });
	}

	public static final String EMPTY_RESPONSE_CODE_REQUIRES_DEFAULT_RESPONSE = "empty_response_code_requires_default_response"; //$NON-NLS-1$

	public static String emptyResponseCodeRequiresDefaultResponse() {
		return resourceBundle.getString("empty_response_code_requires_default_response");
	}

	public static final String MISSING_OPERATION_SERVICE_DEPENDENCY = "missing_operation_service_dependency"; //$NON-NLS-1$

	/**
	 * arg0, arg1 and arg2 fill {0}, {1} and {2}. If the pattern names an index with no matching
	 * argument, such as {3}, that placeholder is printed unchanged.
	 */
	public static String missingOperationServiceDependency(Object arg0, Object arg1, Object arg2) {
		var _string = resourceBundle.getString("missing_operation_service_dependency");
		var _format = new MessageFormat(_string);
		return _format.format(new Object[] { arg0, arg1, arg2 });
	}

	public static final String RESPONSE_BODY_MOCK_DATA_TYPE_MISMATCH_PRODUCE_CONTENT_TYPE = "response_body_mock_data_type_mismatch_produce_content_type"; //$NON-NLS-1$

	/**
	 * Only {0} is filled. It is formatted with MessageFormat's default handling for its type;
	 * numbers and dates, for instance, follow the locale.
	 */
	public static String responseBodyMockDataTypeMismatchProduceContentType(Object arg0) {
		var _string = resourceBundle.getString("response_body_mock_data_type_mismatch_produce_content_type");
		var _format = new MessageFormat(_string);
		return _format.format(new Object[] { arg0 });
	}

	public static final String PATH_ENDS_WITH_DOT_JSP = "path_ends_with_dot_jsp"; //$NON-NLS-1$

	public static String pathEndsWithDotJsp() {
		return resourceBundle.getString("path_ends_with_dot_jsp");
	}

	public static final String RESOLVING_SOAP_OPERATION = "resolving_soap_operation"; //$NON-NLS-1$

	/**
	 * Formats the same way as the other one-argument accessors: a fresh MessageFormat is built and
	 * {0} is filled with arg0.
	 */
	public static String resolvingSoapOperation(Object arg0) {
		var _string = resourceBundle.getString("resolving_soap_operation");
		var _format = new MessageFormat(_string);
		return _format.format(new Object[] { arg0 });
	}

	public static final String NO_AVAILABLE_STATUS = "no_available_status"; //$NON-NLS-1$

	public static String noAvailableStatus() {
		return resourceBundle.getString("no_available_status");
	}

	public static final String SERVICE_WIZARD_TITLE = "service_wizard_title"; //$NON-NLS-1$

	public static String serviceWizardTitle() {
		return resourceBundle.getString("service_wizard_title");
	}

}
