/*
 * Supplies the styled text, icon and icon decoration for the value column of the REST operation
 * tree, choosing by the kind of observable each row holds. Rows whose value names a Gloop object
 * (body parameters, response body and headers, the response code field) are drawn by an embedded
 * GloopObjectLabelProvider when the object's name matches the stored name, and as plain text
 * otherwise. An empty description falls back to gray comments taken from the linked Gloop object
 * or service. The class is its own refresh advisor: shouldRefresh fires label-changed events for
 * dependent rows when a linked model changes.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.MockDataObservable;
import io.toro.coder.gloop.apidesign.core.OperationBodyParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.OperationServiceObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.ui.GloopUIPlugin;
import io.toro.coder.gloop.ui.modelviewer.GloopObjectLabelProvider;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.databind.RefreshAdvisor;
import io.toro.coder.ui.util.CoderStyler;
import io.toro.gloop.develop.model.GloopServiceMetadata;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class RestOperationValueLabelProvider extends RestOperationLabelProvider implements RefreshAdvisor {
	/**
	 * Delegate for Gloop object text, icons and decorations, created once in the constructor with
	 * unresolved-reference decoration turned off.
	 */
	private GloopObjectLabelProvider gloopObjectLabelProvider;

	public RestOperationValueLabelProvider() {
		super();
		// Registers this instance as its own refresh advisor, so property changes reach
		// shouldRefresh below.
		setRefreshAdvisor(this);
		gloopObjectLabelProvider = new GloopObjectLabelProvider();
		gloopObjectLabelProvider.setDecorateUnresolvedReference(false);
	}

	/**
	 * Builds the value-column label. An element of an unhandled type, or a handled one with
	 * nothing to show, yields an empty StyledString, never null.
	 */
	public StyledString getStyledText(Object element) {
		StyledString styledString = new StyledString();
		if (element instanceof MockDataObservable) {
			MockDataObservable mockData = (MockDataObservable) element;
			// Both are set by one batch, one after the other; the label waits for the type.
			if (mockData.getMockData() != null && mockData.getMockDataType() != null) {
				// The type's text and a colon come first in gray, then the flattened data in the
				// default style.
				styledString.append(mockData.getMockDataType().toString() + ": ", CoderStyler.getGrayStyler());
				String data = mockData.getMockData() == null ? "" : mockData.getMockData();
				// Trimming runs before newlines become spaces, so leading or trailing line breaks
				// vanish instead of turning into spaces, and the value stays on one row.
				data = data.trim().replaceAll("\n", " ");
				// Caps the shown text at 80 characters: a 100-character value shows its first 80
				// followed by "...", while one of exactly 80 is shown whole.
				if (data.length() > 80) {
					styledString.append(StringUtils.substring(data, 0, 80));
					styledString.append("...");
				} else {
					styledString.append(data);
				}
			}
		} else if (element instanceof OperationBodyParameterObservable) {
			OperationBodyParameterObservable param = (OperationBodyParameterObservable) element;
			// Uses the Gloop object's label when the object's name equals the parameter name, and
			// the name alone otherwise.
			styledString.append(getStyledText(param.getGloopObject(), param.getOperationParameter().getName()));
		} else if (element instanceof ApiFieldPropertyObservable) {
			ApiFieldPropertyObservable<?> propertyDescriptor = (ApiFieldPropertyObservable<?>) element;
			// Read up front so the generic fallback at the end can render it when no special case
			// returns.
			Object value = propertyDescriptor.getSource().getPropertyValue(propertyDescriptor.getProperty());

			if (propertyDescriptor.getSource() instanceof OperationResponseObservable) {
				OperationResponseObservable response = (OperationResponseObservable) propertyDescriptor.getSource();
				// Body and headers rows return early with the Gloop object label; other response
				// properties fall through to the generic handling.
				if ("body".equals(propertyDescriptor.getProperty())) {
					return styledString.append(getStyledText(response.getBodyObject(), response.getBody()));
				} else if ("headers".equals(propertyDescriptor.getProperty())) {
					return styledString.append(getStyledText((GloopObjectObservable<?>) response.getHeadersModel(),
							response.getHeaders()));
				}
			}
			// This property is expected only on an OperationObservable source; the cast fails for
			// any other source.
			if ("responseCodeField".equals(propertyDescriptor.getProperty())) {
				OperationObservable operation = (OperationObservable) propertyDescriptor.getSource();
				return styledString.append(getStyledText(operation.getResponseCodeObject(),
						operation.getResponseCodeField()));
			}
			// A null or empty description is replaced by comments from the linked model: the
			// response's body object, the parameter's Gloop object or the operation's service
			// metadata. Blank or missing comments fall through to the plain, empty value.
			if ("description".equals(propertyDescriptor.getProperty())
					&& (propertyDescriptor.getValue() == null || ((String) propertyDescriptor.getValue()).isEmpty())) {
				if (propertyDescriptor.getSource() instanceof OperationResponseObservable) {
					Object bodyObject = propertyDescriptor.getPropertyValue("bodyObject");
					if (bodyObject != null) {
						String comments = ((GloopObjectObservable<?>) bodyObject).getComments();
						if (StringUtils.isNotBlank(comments)) {
							return createComments(comments);
						}
					}
				} else if (propertyDescriptor.getSource() instanceof OperationParameterObservable) {
					Object gloopObject = propertyDescriptor.getPropertyValue("gloopObject");
					if (gloopObject != null) {
						String comments = ((GloopObjectObservable<?>) gloopObject).getComments();
						if (StringUtils.isNotBlank(comments)) {
							return createComments(comments);
						}
					}
				} else if (propertyDescriptor.getSource() instanceof OperationObservable) {
					Object service = propertyDescriptor.getPropertyValue("service");
					if (service != null) {
						String comments = ((GloopServiceMetadata) service).getComments();
						if (StringUtils.isNotBlank(comments)) {
							return createComments(comments);
						}
					}
				}
			}
			// Enum values show as their name in lower case with the first letter capitalized, so
			// APPLICATION_JSON becomes Application_json; underscores are kept.
			if (value instanceof Enum) {
				value = StringUtils.capitalize(((Enum<?>) value).name().toLowerCase());
			}
			styledString.append(value == null ? "" : String.valueOf(value));
		} else if (element instanceof OperationServiceObservable) {
			// Service rows show the operation location, or nothing when it is unset.
			String location = ((OperationServiceObservable) element).getOperationLocation();
			styledString.append(location == null ? "" : location);
		} else if (element instanceof ApiPropertyObservable) {
			// Only a String model is shown; any other model leaves the label empty.
			if (((ApiPropertyObservable) element).getModel() instanceof String) {
				styledString.append((String) ((ApiPropertyObservable) element).getModel());
			}
		}

		return styledString;
	}

	/**
	 * Returns null when no icon applies, including when the linked object or the row's value is
	 * missing.
	 */
	@Override
	public Image getImage(Object element) {
		if (element instanceof OperationBodyParameterObservable) {
			GloopObjectObservable<?> object = ((OperationBodyParameterObservable) element).getGloopObject();
			if (object != null) {
				return GloopUIPlugin.getObjectTypeImage(object.getTypeClass());
			}
		} else if (element instanceof ApiFieldPropertyObservable) {
			ApiFieldPropertyObservable<?> apiProperty = (ApiFieldPropertyObservable<?>) element;
			if (apiProperty.getSource() instanceof OperationResponseObservable) {
				OperationResponseObservable responseObservable = (OperationResponseObservable) apiProperty.getSource();
				if ("headers".equals(apiProperty.getProperty())) {
					// An icon appears only when the row has a value and the response also holds a
					// model for it.
					if (apiProperty.getValue() != null && responseObservable.getHeadersModel() != null) {
						return gloopObjectLabelProvider.getImage(responseObservable.getHeadersModel());
					}
				} else if ("body".equals(apiProperty.getProperty())) {
					if (apiProperty.getValue() != null && responseObservable.getBodyObject() != null) {
						return gloopObjectLabelProvider.getImage(responseObservable.getBodyObject());
					}
				}
			} else {
				// Outside responses, only the response code field gets an icon, taken from its
				// Gloop object.
				if ("responseCodeField".equals(apiProperty.getProperty())) {
					OperationObservable operationObservable = (OperationObservable) apiProperty.getSource();
					if (operationObservable.getResponseCodeObject() != null) {
						return gloopObjectLabelProvider.getImage(operationObservable.getResponseCodeObject());
					}
				}
			}
		} else if (element instanceof OperationServiceObservable) {
			// Only a service backed by GloopServiceMetadata gets the Gloop icon.
			if (((OperationServiceObservable) element).hasService()) {
				Object service = ((OperationServiceObservable) element).getService();
				if (service instanceof GloopServiceMetadata) {
					return CoderUIPlugin.getImage(Images.GLOOP);
				}
			}
		}

		return null;
	}

	/**
	 * Lets the Gloop delegate overlay its decorations on body, headers and body-parameter rows; a
	 * null image or any other row returns null.
	 */
	@Override
	public Image decorateImage(Image image, Object element) {
		if (image != null) {
			if (element instanceof ApiFieldPropertyObservable) {
				ApiFieldPropertyObservable<?> fieldProperty = (ApiFieldPropertyObservable<?>) element;
				if (fieldProperty.getParent() instanceof OperationResponseObservable) {
					OperationResponseObservable operationResponse = (OperationResponseObservable) fieldProperty
							.getParent();
					if ("body".equals(fieldProperty.getProperty())) {
						return gloopObjectLabelProvider.decorateImage(image, operationResponse.getBodyObject());
					} else if ("headers".equals(fieldProperty.getProperty())) {
						return gloopObjectLabelProvider.decorateImage(image, operationResponse.getHeadersModel());
					}
				}
			} else if (element instanceof OperationBodyParameterObservable) {
				OperationBodyParameterObservable bodyParam = (OperationBodyParameterObservable) element;
				return gloopObjectLabelProvider.decorateImage(image, bodyParam.getGloopObject());
			}
		}

		return null;
	}

	/**
	 * Fires label-changed events for the rows whose labels come from the changed linked model,
	 * such as descriptions that fall back to its comments. It returns false only for
	 * responseCodeObject and headersModel changes, after firing their targeted event, and true for
	 * every other call.
	 */
	@Override
	public boolean shouldRefresh(Object element, String propName) {
		if ("bodyObject".equals(propName) && element instanceof OperationResponseObservable) {
			OperationResponseObservable response = (OperationResponseObservable) element;
			// Both the description and the body rows of the response depend on its body object, so
			// one event refreshes both.
			fireLabelProviderChanged(new LabelProviderChangedEvent(this,
					new Object[] { response.getDescProperty(), response.getBodyProperty() }));
		} else if ("gloopObject".equals(propName) && element instanceof OperationParameterObservable) {
			OperationParameterObservable parameter = (OperationParameterObservable) element;
			fireLabelProviderChanged(new LabelProviderChangedEvent(this, parameter.getDescriptionProperty()));
		} else if ("service".equals(propName) && element instanceof OperationServiceObservable) {
			OperationServiceObservable service = (OperationServiceObservable) element;
			// The description row belongs to the operation that the service observable wraps, so
			// the model is cast to OperationObservable.
			fireLabelProviderChanged(
					new LabelProviderChangedEvent(this, ((OperationObservable) service.getModel()).getDescProperty()));
		} else if ("responseCodeObject".equals(propName) && element instanceof OperationObservable) {
			fireLabelProviderChanged(
					new LabelProviderChangedEvent(this, ((OperationObservable) element).getResponseCodeProperty()));
			return false;
		} else if ("headersModel".equals(propName) && element instanceof OperationResponseObservable) {
			fireLabelProviderChanged(
					new LabelProviderChangedEvent(this, ((OperationResponseObservable) element).getHeadersProperty()));
			return false;
		} else if ("bodyObject".equals(propName) && element instanceof OperationResponseObservable) {
			fireLabelProviderChanged(
					new LabelProviderChangedEvent(this, ((OperationResponseObservable) element).getBodyObject()));
			return false;
		}

		return true;
	}

	/**
	 * Flattens the comment text onto one line and grays it.
	 */
	private StyledString createComments(String text) {
		return new StyledString(text.replace("\n", " "), CoderStyler.getGrayStyler());
	}

	/**
	 * Uses the delegate's rich label only when the object's name equals the given name
	 * (Objects.equals treats two nulls as equal); otherwise shows the name, with null becoming an
	 * empty string.
	 */
	private StyledString getStyledText(GloopObjectObservable<?> gloopObject, String name) {
		if (gloopObject != null && Objects.equals(name, gloopObject.getName())) {
			return gloopObjectLabelProvider.getStyledText(gloopObject);
		} else {
			return new StyledString(StringUtils.defaultString(name, ""));
		}
	}
}
