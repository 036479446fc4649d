/*
 * Builds the text, icon and overlay for every node in the REST path and operation tree, choosing
 * by the element's observable type. Operation labels reflect the HTTP method and the mock and
 * deprecated flags. Mock data nodes turn gray when their owning operation, found through
 * RestApiUtil.getRestOperation, is missing or not mocked. Parameters bound to a gloop object
 * borrow their text, icon and overlay from a shared GloopObjectLabelProvider. When the "mock"
 * property changes, shouldRefresh fires a label change for every response's mock data nodes, so
 * their gray or normal look stays in step with the flag.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import io.toro.coder.gloop.apidesign.core.ApiCollectionPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ExternalDocumentationObservable;
import io.toro.coder.gloop.apidesign.core.HeadersMockDataObservable;
import io.toro.coder.gloop.apidesign.core.HttpStatus;
import io.toro.coder.gloop.apidesign.core.MockDataObservable;
import io.toro.coder.gloop.apidesign.core.OperationBodyParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationConsumeListObservable;
import io.toro.coder.gloop.apidesign.core.OperationListObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterListObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationProduceListObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseListObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.OperationServiceObservable;
import io.toro.coder.gloop.apidesign.core.OperationTagListObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.ResponseBodyMockDataObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.ui.modelviewer.GloopObjectLabelProvider;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.databind.RefreshAdvisor;
import io.toro.coder.ui.util.CoderStyler;
import io.toro.coder.ui.util.OverlayImageDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class RestOperationPathLabelProvider extends RestOperationLabelProvider implements RefreshAdvisor {
	
	/**
	 * Shared by getStyledText, getImage and decorateImage for parameters that carry a gloop
	 * object.
	 */
	private GloopObjectLabelProvider gloopObjectLabelProvider = new GloopObjectLabelProvider();
	
	public RestOperationPathLabelProvider() {
		// Unresolved-reference decoration is switched off on the delegate before any use.
		this.gloopObjectLabelProvider.setDecorateUnresolvedReference(false);
		// Registers this provider as its own refresh advisor, so the mock handling in
		// shouldRefresh is the one registered.
		this.setRefreshAdvisor(this);
	}
	
	/**
	 * Each branch appends plain or gray text for one observable type; an unmatched element gets an
	 * empty string. The if-else chain tests types in order, so an element matching several checked
	 * types takes the first branch.
	 */
	public StyledString getStyledText(Object element) {
		StyledString styledString = new StyledString();
		if (element instanceof ApiFieldPropertyObservable) {
			String property = ((ApiFieldPropertyObservable<?>) element).getProperty();
			// The property name is split at case changes and capitalized, e.g. "responseCodeField"
			// becomes "response Code Field", then "Response Code Field".
			styledString.append(StringUtils.capitalize(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(property), " ")));
		} else if (element instanceof PathObservable) {
			styledString.append(((PathObservable) element).getKeyPath());
		} else if (element instanceof OperationListObservable) {
			styledString.append("Operations");
		} else if (element instanceof OperationObservable) {
			OperationObservable operation = (OperationObservable) element;
			styledString.append(operation.getMethod().name());
			// The mock suffix alone is gray, e.g. "GET (Mock)".
			if (operation.isMock()) {
				styledString.append(" (Mock)", CoderStyler.getGrayStyler());
			}
			if (operation.isDeprecated()) {
				styledString.append(" (Deprecated)");
				// Deprecation grays the whole label built so far, including the method and any
				// mock suffix, e.g. "GET (Mock) (Deprecated)".
				styledString.setStyle(0, styledString.length(), CoderStyler.getGrayStyler());
			}
		} else if (element instanceof OperationServiceObservable) {
			styledString.append("Service");
		} else if (element instanceof OperationBodyParameterObservable) {
			styledString.append("Body Parameter");
		} else if (element instanceof OperationParameterListObservable) {
			styledString.append("Parameters");
		} else if (element instanceof OperationParameterObservable) {
			OperationParameterObservable parameterObservable = (OperationParameterObservable) element;
			// The type constant is lower-cased and capitalized, so a constant named HEADER would
			// show as "Header".
			styledString.append(StringUtils.capitalize(parameterObservable.getType().name().toLowerCase()));
			styledString.append(": ");
			// The gloop object's styled text is used only when its name equals the parameter name;
			// otherwise the parameter name is shown, with null turned into an empty string.
			if ((parameterObservable.getGloopObject() != null) && Objects.equals(parameterObservable.getGloopObject().getName(), parameterObservable.getName())) {
				styledString.append(gloopObjectLabelProvider.getStyledText(parameterObservable.getGloopObject()));
			} else {
				styledString.append(StringUtils.defaultString(parameterObservable.getName(), ""));
			}
		} else if (element instanceof OperationResponseListObservable) {
			styledString.append("Responses");
		} else if (element instanceof OperationResponseObservable) {
			OperationResponseObservable responseObservable = (OperationResponseObservable) element;
			// A status code of -1 prints no number; only the HttpStatus text for it is appended.
			if (responseObservable.getStatusCode() != -1) {
				styledString.append(String.valueOf(responseObservable.getStatusCode()));
				styledString.append(" - ");
			}
			styledString.append(HttpStatus.get(responseObservable.getStatusCode()));
		} else if (element instanceof OperationTagListObservable) {
			styledString.append("Tags");
		} else if (element instanceof ExternalDocumentationObservable) {
			styledString.append("Documentation");
		} else if (element instanceof OperationConsumeListObservable) {
			styledString.append("Consumes");
		} else if (element instanceof OperationProduceListObservable) {
			styledString.append("Produces");
		} else if (element instanceof MockDataObservable) {
			String label = "";
			OperationObservable operation = RestApiUtil.getRestOperation(element);
			// Other MockDataObservable types keep the empty label.
			if (element instanceof ResponseBodyMockDataObservable) {
				label = "Body Mock Data";
			} else if (element instanceof HeadersMockDataObservable) {
				label = "Headers Mock Data";
			}
			
			// Gray when no owning operation is found or the operation is not a mock.
			if (operation == null || !operation.isMock()) {
				styledString.append(label, CoderStyler.getGrayStyler());
			} else {
				styledString.append(label);
			}
		}
		
		return styledString;
	}

	@Override
	public Image getImage(Object element) {
		// Stays null for any element no branch matches, and that null name reaches the final
		// CoderUIPlugin.getImage lookup.
		String iconName = null;
		if (element instanceof PathObservable) {
			iconName = Images.REST_PATH;
		} else if (element instanceof OperationListObservable) {
			iconName = Images.REST_OPERATIONS;
		} else if (element instanceof OperationObservable) {
			OperationObservable operation = (OperationObservable) element;
			// A method outside these eight cases leaves the name null.
			switch (operation.getMethod()) {
				case GET:
					iconName = Images.REST_METHOD_GET;
					break;
				case POST:
					iconName = Images.REST_METHOD_POST;
					break;
				case PUT:
					iconName = Images.REST_METHOD_PUT;
					break;
				case PATCH:
					iconName = Images.REST_METHOD_PATCH;
					break;
				case DELETE:
					iconName = Images.REST_METHOD_DELETE;
					break;
				case HEAD:
					iconName = Images.REST_METHOD_HEAD;
					break;
				case OPTIONS:
					iconName = Images.REST_METHOD_OPTIONS;
					break;
				case TRACE:
					iconName = Images.REST_METHOD_TRACE;
					break;
				default:
					// Do nothing
					break;
			}
			
			if (operation.isDeprecated()) {
				// A deprecated operation gets the disabled variant of its method icon instead of
				// the normal one.
				return CoderUIPlugin.getDisabledImage(iconName);
			}
		} else if (element instanceof OperationServiceObservable) {
			iconName = Images.REST_OPERATION_SERVICE;
		} else if (element instanceof OperationBodyParameterObservable) {
			iconName = Images.REST_BODY_PARAMETER;
		} else if (element instanceof OperationParameterListObservable) {
			iconName = Images.REST_PARAMETERS;
		} else if (element instanceof OperationParameterObservable) {
			iconName = Images.REST_PARAMETERS;
			// A parameter bound to a gloop object shows that object's icon; otherwise the
			// parameters icon is used.
			if (((OperationParameterObservable) element).getGloopObject() != null) {
				return gloopObjectLabelProvider.getImage(((OperationParameterObservable) element).getGloopObject());
			}
		} else if (element instanceof OperationResponseListObservable || element instanceof OperationResponseObservable) {
			iconName = Images.REST_RESPONSES;
		} else if (element instanceof OperationTagListObservable) {
			iconName = Images.REST_TAGS;
		} else if (element instanceof ApiFieldPropertyObservable) {
			// Only the listed property names get an icon; any other field property keeps a null
			// name.
			ApiFieldPropertyObservable<?> fieldProperty = (ApiFieldPropertyObservable<?>) element;
			if ("description".equals(fieldProperty.getProperty())) {
				iconName = Images.INFO;
			} else if ("mock".equals(fieldProperty.getProperty())) {
				iconName = Images.REST_MOCK;
			} else if ("deprecated".equals(fieldProperty.getProperty())) {
				iconName = Images.REMOVE_VARIABLE;
			} else if ("url".equals(fieldProperty.getProperty())) {
				iconName = Images.REST_URL;
			} else if ("responseCodeField".equals(fieldProperty.getProperty())) {
				iconName = Images.REST_RESPONSE_CODE_FIELD;
			} else if ("summary".equals(fieldProperty.getProperty())) {
				iconName = Images.REST_SUMMARY;
			} else if ("body".equals(fieldProperty.getProperty())) {
				iconName = Images.REST_BODY;
			} else if ("headers".equals(fieldProperty.getProperty())) {
				iconName = Images.REST_HEADERS;
			} else if ("type".equals(fieldProperty.getProperty())) {
				iconName = Images.REST_TYPE;
			}
		} else if (element instanceof ExternalDocumentationObservable) {
			iconName = Images.REST_DOCUMENTATION;
		} else if (element instanceof OperationConsumeListObservable) {
			iconName = Images.REST_CONSUMES;
		} else if (element instanceof OperationProduceListObservable) {
			iconName = Images.REST_PRODUCES;
		} else if (element instanceof MockDataObservable) {
			OperationObservable operation = RestApiUtil.getRestOperation(element);
			if (operation == null || !operation.isMock()) {
				// Mirrors the gray text in getStyledText: the mock icon is disabled unless the
				// owning operation is mocked.
				return CoderUIPlugin.getDisabledImage(Images.REST_MOCK);
			} else {
				iconName = Images.REST_MOCK;
			}
		} else if (element instanceof ApiPropertyObservable) {
			ApiPropertyObservable<?> valueProperty = (ApiPropertyObservable<?>) element;
			// A value inside a collection borrows its collection's icon through a recursive call;
			// other generic properties keep a null name.
			if (valueProperty.getParent() instanceof ApiCollectionPropertyObservable) {
				return getImage(valueProperty.getParent());
			}
		}
		return CoderUIPlugin.getImage(iconName);
	}
	
	@Override
	public Image decorateImage(Image image, Object element) {
		// A null image yields null, with no overlay attempted.
		if (image != null) {
			OverlayImageDescriptor.Builder overlayBuilder = new OverlayImageDescriptor.Builder(image);
			// Body parameters are excluded, so they and parameters without a gloop object fall
			// through to the overlay build with nothing added.
			if (element instanceof OperationParameterObservable && !(element instanceof OperationBodyParameterObservable)) {
				OperationParameterObservable operationParameter = (OperationParameterObservable) element;
				if (operationParameter.getGloopObject() != null) {
					return gloopObjectLabelProvider.decorateImage(image, operationParameter.getGloopObject());
				}
			} else if (element instanceof ApiCollectionPropertyObservable) {
				// Collection nodes get the array marker in the bottom-right corner.
				overlayBuilder.bottomRight(CoderUIPlugin.getImageDescriptor(Images.ARRAY_OVERLAY));
			}
			// The image is always rebuilt through the overlay builder, even when no overlay was
			// added.
			return CoderUIPlugin.getImage(overlayBuilder.build());
		}
		return null;
	}
	
	@Override
	public boolean shouldRefresh(Object element, String propertyName) {
		if ("mock".equals(propertyName)) {
			// The mock flag changes how the mock data nodes of every response are shown
			OperationObservable operation = RestApiUtil.getRestOperation(element);
			// With no owning operation nothing extra is fired and the method falls through to
			// true.
			if (operation != null) {
				List<Object> refreshItems = new ArrayList<>();
				for (OperationResponseObservable response : operation.getResponsesObservable()) {
					refreshItems.add(response.getHeadersMockData());
					// Both mock data nodes of each response are collected, since getStyledText and
					// getImage depend on isMock for them.
					refreshItems.add(response.getBodyMockData());
				}
				// One JFace label-change event carries all collected nodes, so listeners relabel
				// them together rather than one at a time.
				fireLabelProviderChanged(new LabelProviderChangedEvent(this, refreshItems.toArray()));
				return true;
			}
		}
		// Every property change is answered with true, including "mock" after the extra event.
		return true;
	}

}
