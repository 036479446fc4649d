// Small working replacement of the maker's UI library: image keys, resolved by CoderUIPlugin.
package io.toro.coder.ui;

public final class Images {
    public static final String ADD = "add";
    public static final String API_BIG = "api_big";
    public static final String API_WIZARD = "api_wizard";
    public static final String ARRAY_OVERLAY = "array_overlay";
    public static final String DELETE = "delete";
    public static final String EDIT = "edit";
    public static final String ERROR = "error";
    public static final String ERROR_OVERLAY = "error_overlay";
    public static final String ERROR_WARNING = "error_warning";
    public static final String FOLDER = "folder";
    public static final String GLOOP = "gloop";
    public static final String GLOOP_REST_API = "gloop_rest_api";
    public static final String GLOOP_REST_API_BIG = "gloop_rest_api_big";
    public static final String GLOOP_SOAP_API = "gloop_soap_api";
    public static final String GLOOP_SOAP_API_BIG = "gloop_soap_api_big";
    public static final String INFO = "info";
    public static final String MODEL_TYPE = "model_type";
    public static final String OPENAPI = "openapi";
    public static final String POSTMAN = "postman";
    public static final String RAML = "raml";
    public static final String REFRESH = "refresh";
    public static final String REMOVE_VARIABLE = "remove_variable";
    public static final String REST_BODY = "rest_body";
    public static final String REST_BODY_PARAMETER = "rest_body_parameter";
    public static final String REST_CONSUMES = "rest_consumes";
    public static final String REST_COOKIE = "rest_cookie";
    public static final String REST_DOCUMENTATION = "rest_documentation";
    public static final String REST_FORM = "rest_form";
    public static final String REST_HEADER = "rest_header";
    public static final String REST_HEADERS = "rest_headers";
    public static final String REST_METHOD_GET = "rest_method_get";
    public static final String REST_METHOD_POST = "rest_method_post";
    public static final String REST_METHOD_PUT = "rest_method_put";
    public static final String REST_METHOD_PATCH = "rest_method_patch";
    public static final String REST_METHOD_DELETE = "rest_method_delete";
    public static final String REST_METHOD_HEAD = "rest_method_head";
    public static final String REST_METHOD_OPTIONS = "rest_method_options";
    public static final String REST_METHOD_TRACE = "rest_method_trace";
    public static final String REST_MOCK = "rest_mock";
    public static final String REST_OPERATIONS = "rest_operations";
    public static final String REST_OPERATION_SERVICE = "rest_operation_service";
    public static final String REST_PARAMETERS = "rest_parameters";
    public static final String REST_PATH = "rest_path";
    public static final String REST_PRODUCES = "rest_produces";
    public static final String REST_QUERY = "rest_query";
    public static final String REST_RESPONSES = "rest_responses";
    public static final String REST_RESPONSE_CODE_FIELD = "rest_response_code_field";
    public static final String REST_SUMMARY = "rest_summary";
    public static final String REST_TAGS = "rest_tags";
    public static final String REST_TYPE = "rest_type";
    public static final String REST_URL = "rest_url";
    public static final String REST_WIZARD = "rest_wizard";
    public static final String STARTED_OVERLAY = "started_overlay";
    public static final String STOPPED_OVERLAY = "stopped_overlay";
    public static final String SWAGGER = "swagger";
    public static final String XML = "xml";

    private Images() {
    }
}
