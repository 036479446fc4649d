package io.toro.coder.gloop.apidesign.ui.help;

import io.toro.coder.help.HelpContextConstants;

/**
 * The annotation ties these ids to the plugin named in it. Every constant below starts with that
 * plugin id plus a dot. A new constant should follow the same pattern so it sits in the same
 * namespace.
 */
@SuppressWarnings("all")
@HelpContextConstants(pluginId = "io.toro.coder.gloop.apidesign.ui")
public abstract class GloopApiHelpContexts {
  /**
   * This is a holder for constants only. The class is abstract and its only constructor is
   * private, so it cannot be instantiated or subclassed from outside.
   */
  private GloopApiHelpContexts() {
    // The throw means even reflective construction fails, instead of producing a useless instance.
    throw new UnsupportedOperationException();
  }
  
  /**
   * Help context for a Gloop SOAP API file selection in the sidebar navigator.
   */
  public static final String NAVIGATOR_SOAP_API_FILE = "io.toro.coder.gloop.apidesign.ui.navigator_soap_api_file";
  
  /**
   * Help context for a Gloop SOAP API file editor.
   */
  public static final String SOAP_API_EDITOR = "io.toro.coder.gloop.apidesign.ui.soap_api_editor";
  
  /**
   * Help context for a Gloop SOAP API file preview tab.
   */
  public static final String SOAP_API_EDITOR_PREVIEW_PAGE = "io.toro.coder.gloop.apidesign.ui.soap_api_editor_preview_page";
  
  /**
   * Help context for the selection of an operation in a Gloop SOAP API file editor.
   */
  public static final String SOAP_API_OPERATION = "io.toro.coder.gloop.apidesign.ui.soap_api_operation";
  
  /**
   * Help context for the new operation wizard for a Gloop SOAP API.
   */
  public static final String SOAP_API_OPERATION_WIZARD = "io.toro.coder.gloop.apidesign.ui.soap_api_operation_wizard";
  
  /**
   * Help context for a Gloop REST API file selection in the sidebar navigator.
   */
  public static final String NAVIGATOR_REST_API_FILE = "io.toro.coder.gloop.apidesign.ui.navigator_rest_api_file";
  
  /**
   * Help context for a Gloop REST API file editor.
   */
  public static final String REST_API_EDITOR = "io.toro.coder.gloop.apidesign.ui.rest_api_editor";
  
  /**
   * Help context for a Gloop REST API file general configuration page.
   */
  public static final String REST_API_EDITOR_GENERAL_PAGE = "io.toro.coder.gloop.apidesign.ui.rest_api_editor_general_page";
  
  /**
   * Help context for a Gloop REST API file documentation page.
   */
  public static final String REST_API_EDITOR_DOCUMENTATION_PAGE = "io.toro.coder.gloop.apidesign.ui.rest_api_editor_documentation_page";
  
  /**
   * Help context for a Gloop REST API file tags page.
   */
  public static final String REST_API_EDITOR_TAGS_PAGE = "io.toro.coder.gloop.apidesign.ui.rest_api_editor_tags_page";
  
  /**
   * Help context for a Gloop REST API file security page.
   */
  public static final String API_EDITOR_SECURITY_PAGE = "io.toro.coder.gloop.apidesign.ui.api_editor_security_page";
  
  /**
   * Help context for a Gloop REST API file preview page.
   */
  public static final String REST_API_EDITOR_PREVIEW_PAGE = "io.toro.coder.gloop.apidesign.ui.rest_api_editor_preview_page";
  
  /**
   * Help context for the selection of a path in a Gloop REST API file editor.
   */
  public static final String REST_API_EDITOR_PATH = "io.toro.coder.gloop.apidesign.ui.rest_api_editor_path";
  
  /**
   * Help context for the selection of an operation in a Gloop REST API file editor.
   */
  public static final String REST_API_EDITOR_OPERATION = "io.toro.coder.gloop.apidesign.ui.rest_api_editor_operation";
  
  /**
   * Help context for the selection of a service list entry in a Gloop REST API operation.
   */
  public static final String REST_API_EDITOR_OPERATION_SERVICE = "io.toro.coder.gloop.apidesign.ui.rest_api_editor_operation_service";
  
  /**
   * Help context for the selection of a parameter in a Gloop REST API operation.
   */
  public static final String REST_API_EDITOR_PARAMETER = "io.toro.coder.gloop.apidesign.ui.rest_api_editor_parameter";
  
  /**
   * Help context for the selection of a body parameter in a Gloop REST API operation.
   */
  public static final String REST_API_EDITOR_REQUEST_BODY = "io.toro.coder.gloop.apidesign.ui.rest_api_editor_request_body";
  
  /**
   * Help context for the selection of a response in a Gloop REST API operation.
   */
  public static final String REST_API_EDITOR_RESPONSE = "io.toro.coder.gloop.apidesign.ui.rest_api_editor_response";
  
  /**
   * Help context for the selection of a response header in a Gloop REST API response.
   */
  public static final String REST_API_EDITOR_RESPONSE_HEADERS = "io.toro.coder.gloop.apidesign.ui.rest_api_editor_response_headers";
  
  /**
   * Help context for the selection of response codes in a Gloop REST API operation.
   */
  public static final String REST_API_EDITOR_RESPONSE_CODES = "io.toro.coder.gloop.apidesign.ui.rest_api_editor_response_codes";
  
  /**
   * Help context for the selection of mock data in a Gloop REST API operation.
   */
  public static final String REST_API_EDITOR_RESPONSE_MOCK_DATA = "io.toro.coder.gloop.apidesign.ui.rest_api_editor_response_mock_data";
  
  /**
   * Help context for the selection of operation documentation in a Gloop REST API operation.
   */
  public static final String REST_API_EDITOR_OPERATION_DOCUMENTATION = "io.toro.coder.gloop.apidesign.ui.rest_api_editor_operation_documentation";
  
  /**
   * Help context for the selection of a consume type in a Gloop REST API operation.
   */
  public static final String REST_API_EDITOR_CONSUME = "io.toro.coder.gloop.apidesign.ui.rest_api_editor_consume";
  
  /**
   * Help context for the selection of a produce type in a Gloop REST API operation.
   */
  public static final String REST_API_EDITOR_PRODUCE = "io.toro.coder.gloop.apidesign.ui.rest_api_editor_produce";
  
  /**
   * Help context for the selection of an operation tag in a Gloop REST API operation.
   */
  public static final String REST_API_EDITOR_OPERATION_TAG = "io.toro.coder.gloop.apidesign.ui.rest_api_editor_operation_tag";
  
  /**
   * Help context for the new path wizard for a Gloop REST API.
   */
  public static final String REST_API_PATH_WIZARD = "io.toro.coder.gloop.apidesign.ui.rest_api_path_wizard";
  
  /**
   * Help context for the new operation wizard for a Gloop REST API.
   */
  public static final String REST_API_OPERATION_WIZARD = "io.toro.coder.gloop.apidesign.ui.rest_api_operation_wizard";
  
  /**
   * Help context for the new service wizard for a Gloop REST API operation.
   */
  public static final String REST_API_OPERATION_SERVICE_WIZARD = "io.toro.coder.gloop.apidesign.ui.rest_api_operation_service_wizard";
  
  /**
   * Help context for the new parameter wizard for a Gloop REST API.
   */
  public static final String REST_API_PARAMETER_WIZARD = "io.toro.coder.gloop.apidesign.ui.rest_api_parameter_wizard";
  
  /**
   * Help context for the new response wizard for a Gloop REST API.
   */
  public static final String REST_API_RESPONSE_WIZARD = "io.toro.coder.gloop.apidesign.ui.rest_api_response_wizard";
  
  /**
   * Help context for the new response header wizard for a Gloop REST API.
   */
  public static final String REST_API_RESPONSE_HEADERS_WIZARD = "io.toro.coder.gloop.apidesign.ui.rest_api_response_headers_wizard";
}
