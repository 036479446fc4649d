/*
 * Holds the string identifiers the API design UI shares: context, viewer, command and contributor
 * ids, toolbar locations, menu group names, a problem marker type and its attribute keys. Most are
 * built by appending a suffix to ID_PLUGIN, so they share its prefix.
 */
package io.toro.coder.gloop.apidesign.ui;

public interface GloopApiDesignUIConstants {

    String ID_PLUGIN = "io.toro.coder.gloop.apidesign.ui";

    String ID_IN_API_CONTEXT = ID_PLUGIN + ".contexts.ApiContext";

    String ID_EDITING_REST_API_CONTEXT = ID_PLUGIN
            + ".contexts.EditingRestApiContext";

    String ID_REST_OPERATION_VIEWER = ID_PLUGIN + ".rest.RestOperationViewer";

    String ID_SOAP_OPERATION_VIEWER = ID_PLUGIN + ".soap.SoapOperationViewer";

    String ID_COMMAND_REST_OPERATION_TYPE = ID_PLUGIN + ".commands.NewRestOperation.type";

    String ID_COMMAND_EDIT_REST_API_PROPERTY = ID_PLUGIN
            + ".commands.EditRestApiProperty";

    String ID_REST_API_PROPERTY_CONTRIBUTOR = ID_PLUGIN
            + ".rest.property.RestApiPropertyContributor";

    /**
     * The "toolbar:" prefix makes this an Eclipse menu location URI for a toolbar contribution,
     * built from the viewer id plus ".toolbar".
     */
    String TOOLBAR_REST_OPERATION_VIEWER = "toolbar:" + ID_REST_OPERATION_VIEWER
            + ".toolbar";

    String TOOLBAR_SOAP_OPERATION_VIEWER = "toolbar:" + ID_SOAP_OPERATION_VIEWER
            + ".toolbar";

    /**
     * The three menu group names are not prefixed with the plugin id.
     */
    String MENU_GRP_SOAP_VIEWER_EDIT = "soapApiViewer" + ".edit";

    String MENU_GRP_REST_OPERATION_VIEWER_EDIT = "restOperationViewer" + ".edit";

    String MENU_GRP_REST_TAG_VIEWER_EDIT = "restTagViewer" + ".edit";

    String ID_REST_API_PROBLEM_MARKER = ID_PLUGIN + ".marker.RestApiProblem";

    /**
     * This key and the REST API attribute keys below are attribute names, not ids, apparently
     * stored on the marker type above.
     */
    String ATTR_REST_API_PROBLEM_ID = ID_PLUGIN + ".marker.restApiProblemId";

    String ATTR_REST_API_PROPERTY_PATH = ID_PLUGIN + ".restApiPropertyPath";

    String ATTR_REST_API_PATH_PARAMETER_SUGGESTIONS = ID_PLUGIN
            + ".restApiPathParameterSuggestions";

    String ATTR_REST_API_TARGET_PATH_PARAMETER = ID_PLUGIN
            + ".restApiTargetPathParameter";

    String ATTR_REST_API_SERVICE_NAMESPACE = ID_PLUGIN
            + ".restApiServiceNamespace";

    String ATTR_REST_API_KEY = ID_PLUGIN
            + ".marker.restApiKey";
}
