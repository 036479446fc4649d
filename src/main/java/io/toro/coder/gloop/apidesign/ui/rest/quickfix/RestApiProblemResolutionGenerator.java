/*
 * Builds the quick-fix choices for a REST API problem marker from the string attributes that
 * marker carries. The problem id picks the switch case, and each case adds its resolutions in the
 * order the user will see them. Some cases also use the other attributes: the key, the
 * comma-separated path parameter suggestions, the target parameter, and the service namespace. The
 * package and instance names come from the marker's resource path. hasResolutions only checks that
 * a problem id is present, so markers with unknown ids still reach getResolutions.
 */
package io.toro.coder.gloop.apidesign.ui.rest.quickfix;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.apidesign.ui.rest.operation.AddOperationResolution;
import io.toro.coder.gloop.apidesign.ui.rest.parameter.AddPathParameterResolution;
import io.toro.coder.gloop.apidesign.ui.rest.parameter.EditParameterTypeResolution;
import io.toro.coder.gloop.apidesign.ui.rest.path.EditPathResolution;
import io.toro.coder.gloop.apidesign.ui.rest.path.ReplacePathParameterWithSuggestionResolution;
import io.toro.coder.gloop.apidesign.ui.rest.response.AddRestOperationResponseResolution;
import io.toro.coder.gloop.apidesign.ui.rest.response.mock.ResponseBodyMockDataMismatchProduceTypeResolution;
import io.toro.coder.gloop.apidesign.ui.rest.response.mock.ResponseBodyMockValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.service.CreateGloopServiceResolution;
import io.toro.coder.gloop.apidesign.ui.rest.service.EditServiceResolution;
import io.toro.coder.gloop.apidesign.ui.rest.service.RefreshServiceResolution;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator2;

public class RestApiProblemResolutionGenerator implements IMarkerResolutionGenerator2 {

	@Override
	public IMarkerResolution[] getResolutions(IMarker marker) {

		List<IMarkerResolution> resolutions = new ArrayList<>();

		// Each attribute read defaults to the empty string, so the switch below never gets a null
		// id, which would throw a NullPointerException.
		String problemId = marker.getAttribute("io.toro.coder.gloop.apidesign.ui.marker.restApiProblemId", "");
		String key = marker.getAttribute("io.toro.coder.gloop.apidesign.ui.marker.restApiKey", "");
		// Splitting the empty default gives one empty element, not an empty array, and "a,,b"
		// gives an empty middle entry. The suggestion loop skips such blanks, so "id,name" yields
		// two suggestion resolutions.
		final String[] pathParameterSuggestions = marker.getAttribute("io.toro.coder.gloop.apidesign.ui.restApiPathParameterSuggestions", "").split(",");
		final String targetPathParameter = marker.getAttribute("io.toro.coder.gloop.apidesign.ui.restApiTargetPathParameter", "");
		final String namespace = marker.getAttribute("io.toro.coder.gloop.apidesign.ui.restApiServiceNamespace", "");
		
		String packageName = "";
		String instanceName = "";
		
		// A marker without a resource leaves the package and instance names empty. That later
		// keeps the create-service option out of the operationServiceNotFound case.
		if (marker.getResource() != null) {
			IPath resourcePath = marker.getResource().getFullPath();
			packageName = CoderResourceUtil.getIntegratePackageName(resourcePath);
			instanceName = CoderResourceUtil.getInstanceName(resourcePath);
		}

		// An id with no matching case adds nothing, so the caller gets an empty array.
		switch (problemId) {
		case "restApiProblem.propertyNotfound":
		case "restApiProblem.operationServiceShouldNotBeBlank": {
			resolutions.add(new EditServiceResolution());
			break;
		}

		case "restApiProblem.operationServiceNotFound": {
			
			resolutions.add(new EditServiceResolution());
			resolutions.add(new RefreshServiceResolution());
			
			// A new Gloop service can be offered only when the namespace, the instance and the
			// package are all known. If any one is blank, only the edit and refresh choices
			// remain.
			if (!StringUtils.isBlank(namespace) && !StringUtils.isBlank(instanceName) && !StringUtils.isBlank(packageName)) {
				resolutions.add(new CreateGloopServiceResolution(namespace, packageName, instanceName));
			}
			break;
		}

		case "restApiProblem.pathParameterObjectNotFound": {

			resolutions.add(new EditPropertyResolution("path"));
			resolutions.add(new AddPathParameterResolution(key));

			// Replacement suggestions make sense only if the marker names which path parameter to
			// replace. Without a target, just the edit-path and add-parameter choices are offered.
			if (!targetPathParameter.isEmpty()) {
				for (String pathParameterSuggestion : pathParameterSuggestions) {
					if (!pathParameterSuggestion.isEmpty()) {
						resolutions.add(new ReplacePathParameterWithSuggestionResolution(targetPathParameter,
								pathParameterSuggestion));
					}
				}
			}
			break;
		}

		case "restApiProblem.parameterIsNotBeingUsedByPath": {
			resolutions.add(new EditPropertyResolution("parameter"));
			resolutions.add(new EditPathResolution());
			resolutions.add(new EditParameterTypeResolution());
			resolutions.add(new DeletePropertyResolution("parameter"));
			break;
		}

		case "restApiProblem.pathHasInvalidCharacters":
		case "restApiProblem.pathParameterHasInvalidCharacters": {
			resolutions.add(new EditPropertyResolution("path"));
			break;
		}

		case "restApiProblem.urlIsInvalid":
		case "restApiProblem.urlShouldNotBeBlank": {
			resolutions.add(new EditPropertyResolution("documentation URL"));
			break;
		}
		
		case "restApiProblem.responseBodyObjectNotFound":{
			resolutions.add(new AddPropertyResolution());
			resolutions.add(new EditPropertyResolution("response body"));
			resolutions.add(new EditServiceResolution());
			resolutions.add(new RefreshServiceResolution());
			break;
		}
		
		case "restApiProblem.responseCodeObjectNotFound":{
			resolutions.add(new AddPropertyResolution());
			resolutions.add(new EditPropertyResolution("response code field"));
			resolutions.add(new EditServiceResolution());
			resolutions.add(new RefreshServiceResolution());
			resolutions.add(new DeletePropertyResolution("response code field"));
			break;
		}
		
		case "restApiProblem.responseHeaderObjectNotFound": 
		case "restApiProblem.responseHeaderInvalidField":{
			resolutions.add(new AddPropertyResolution());
			resolutions.add(new EditPropertyResolution("response header"));
			resolutions.add(new EditServiceResolution());
			resolutions.add(new RefreshServiceResolution());
			resolutions.add(new DeletePropertyResolution("response header"));
			break;
		}
		
		case "restApiProblem.operationHasNoResponses":{
			resolutions.add(new AddRestOperationResponseResolution());
			break;
		}
		
		case "restApiProblem.pathHasNoOperations":{
			resolutions.add(new AddOperationResolution());
			break;
		}
		
		case "restApiProblem.parameterInvalidField":
		case "restApiProblem.parameterObjectInvalid": {
			resolutions.add(new EditPropertyResolution("parameter"));
			resolutions.add(new DeletePropertyResolution("parameter"));
			break;
		}
		
		case "restApiProblem.parameterObjectNotFound":{
			resolutions.add(new AddPropertyResolution());
			resolutions.add(new EditPropertyResolution("parameter"));
			resolutions.add(new EditServiceResolution());
			resolutions.add(new RefreshServiceResolution());
			resolutions.add(new DeletePropertyResolution("parameter"));
			break;
		}
		
		case "restApiProblem.responseCodeObjectNotValid":{
			resolutions.add(new EditPropertyResolution("response code field"));
			resolutions.add(new DeletePropertyResolution("response code field"));
			break;
		}
		
		case "restApiProblem.responseHeadersModelNotValid":{
			resolutions.add(new EditPropertyResolution("response header"));
			resolutions.add(new DeletePropertyResolution("response header"));
			break;
		}
		
		case "restApiProblem.parameterShouldNotBeBlank":{
			resolutions.add(new EditPropertyResolution("parameter"));
			break;
		}
		
		case "restApiProblem.responseBodyShouldNotBeBlank":{
			resolutions.add(new EditPropertyResolution("response body"));
			break;
		}
		
		case "restApiProblem.responseDescriptionShouldNotBeBlank":{
			resolutions.add(new EditPropertyResolution("description"));
			break;
		}
		
		case "restApiProblem.descriptionLengthIsInvalid":{
			resolutions.add(new EditPropertyResolution("description"));
			resolutions.add(new DeletePropertyResolution("description"));
			break;
		}
		
		case "restApiProblem.summaryLengthIsInvalid":{
			resolutions.add(new EditPropertyResolution("summary"));
			resolutions.add(new DeletePropertyResolution("summary"));
			break;
		}

		// The mock-data mismatch id is the constant declared by the validation rule that raises
		// it. Both sides share that one constant, so the id cannot drift between them.
		case ResponseBodyMockValidationRule.PROBLEM_RESPONSE_BODY_MOCK_DATA_MISMATCH_PRODUCES_TYPE:{
			resolutions.add(new ResponseBodyMockDataMismatchProduceTypeResolution(key));
			break;
		}
		
		}

		// The array keeps the insertion order of the chosen case, so the first resolution added is
		// listed first.
		return resolutions.toArray(new IMarkerResolution[0]);
	}

	@Override
	public boolean hasResolutions(IMarker marker) {
		try {
			// This returns true for any value of the problem id attribute, even one the switch has
			// no case for. In that case getResolutions returns an empty array.
			if (marker.getAttribute("io.toro.coder.gloop.apidesign.ui.marker.restApiProblemId") != null) {
				return true;
			}
		} catch (CoreException e) {
			// an unreadable marker has no resolutions
		}
		return false;
	}

}
