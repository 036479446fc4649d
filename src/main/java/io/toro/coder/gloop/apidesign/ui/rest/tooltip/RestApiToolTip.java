/*
 * Shows hover help for rows of a REST operation tree, rendered as Markdown. SWT calls
 * shouldCreateToolTip first, which gives up unless a modifier is held. Otherwise updateTarget
 * records the hovered item's data and which column the pointer is in, and hasToolTip decides from
 * those two fields whether to show anything. createToolTipContentArea then calls createContent,
 * which reads the same fields. The path column gives fixed help text chosen by the target's type
 * and, for fields, the property name. The value column gives the row's own value, mock data,
 * service info or fallback comments.
 */
package io.toro.coder.gloop.apidesign.ui.rest.tooltip;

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
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.ui.util.ContentAssistUtil;
import io.toro.coder.ui.contentassist.InfoUtil;
import io.toro.coder.ui.control.tooltip.CoderToolTip;
import io.toro.coder.ui.markdown.MarkdownViewer;
import io.toro.gloop.develop.model.GloopServiceMetadata;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class RestApiToolTip extends CoderToolTip {
	
	/**
	 * PATH is the column at RestOperationViewer.INDEX_PATH; VALUE is anything to its right.
	 */
	public enum ToolTipColumn { PATH, VALUE }
	/**
	 * Set only when an item is under the pointer, so after hovering over empty space it keeps its
	 * earlier value while target is null.
	 */
	private ToolTipColumn toolTipCol;
	/**
	 * Data of the hovered tree item, or null; cleared at the start of each updateTarget call.
	 */
	private Object target;
	private Tree tree;
	
	public RestApiToolTip(Tree tree) {
		super(tree);
		this.tree = tree;
	}

	@Override
	protected Composite createToolTipContentArea(Event event, Composite parent){
		// The area is returned even when createContent yields null, in which case it holds no
		// viewer.
		Composite area = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(4, 4).applyTo(area);
		
		StyledString content = createContent();
		
		if (content != null){
			MarkdownViewer markdownViewer = new MarkdownViewer(area, MarkdownViewer.Layout.PREVIEW_ONLY, true, SWT.NONE);
			// The width hint is fixed at 400, while the height is estimated from the raw text
			// before it is converted to HTML.
			GridDataFactory.fillDefaults().grab(true, true)
				.hint(400, InfoUtil.estimateHeight(content.getString()))
				.applyTo(markdownViewer);
			
			// Gives the margin area the viewer's background so the 4-pixel border blends in.
			area.setBackground(markdownViewer.getBackground());
			markdownViewer.setMarkdown(InfoUtil.markdownToHtml(content.getString()));
		}
		
		return area;
	}

	@Override
	protected boolean shouldCreateToolTip(org.eclipse.swt.widgets.Event event) {
		// Without the modifier, the target is not updated, so the last hover's state stays in the
		// fields.
		if (!hasModifier(event))
			return false;
		
		// Must run before hasToolTip, which reads target and toolTipCol.
		updateTarget(event);
		return hasToolTip();
	}
	
	private void updateTarget(Event e) {
		
		// Reset first, so hovering over a spot with no row leaves no earlier target behind.
		target = null;
		// Finds the row at the event's coordinates; a point below the last row gives null.
		TreeItem hoverItem = tree.getItem(new Point(e.x, e.y));
		if (hoverItem != null){
			target = hoverItem.getData();

			TreeColumn pathCol = tree.getColumn(RestOperationViewer.INDEX_PATH);
			// Treats the path column as the span from x = 0 to its width. Example: with a
			// 200-pixel path column, a pointer at x = 150 gives PATH and one at x = 250 gives
			// VALUE.
			if (pathCol.getWidth() >= e.x) {
				toolTipCol = ToolTipColumn.PATH;
			} else {
				toolTipCol = ToolTipColumn.VALUE;
			}
		}
	}
	
	private StyledString createContent()
	{
		// Stays null unless a branch fills it in; a null or blank result makes the method return
		// null, so no Markdown viewer is built.
		String toolTip = null;

		// Path column: help text keyed on the target's type. The instanceof chain is ordered, so a
		// target that matches several of these types gets the text of the earliest match.
		if (ToolTipColumn.PATH == toolTipCol){
			
			if (target instanceof PathObservable){
				toolTip = "A relative path to an individual endpoint. This field name MUST begin with a slash. The path is appended to `" +
						"/api/{base path}`" + " construct the full URL.\n\n" +
						" [Path templating](https://github.com/OAI/OpenAPI-Specification/blob/master/versions/3.0.1.md#pathTemplating)" +
						" is allowed. When matching URLs, concrete (non-templated) paths will be matched before their templated counterparts. \n\n" +
						"Templated paths with the same hierarchy but different templated names must not exist as they are identical.";
			}else if (target instanceof OperationListObservable){
				toolTip = "Describes a single API operation on a path. This section is used to map a Gloop Service to an HTTP request method and URL";
			}else if (target instanceof OperationObservable){
				OperationObservable operation = (OperationObservable)target;
	
				// Picks the text by HTTP method; a method with no branch here leaves toolTip null.
				if (PathObservable.Method.GET == operation.getMethod())
					toolTip = "The HTTP GET method is generally used to **read** (or retrieve) a representation of a resource. \n\n" +
						"If the request \"works\" (or doesn't throw an error), GET operations generally return a response in XML or JSON and an HTTP response code of 200 (Ok). In an error case, it most often returns a 404 (Not Found) or 400 (Bad Request). \n\n" +
						"According to the design of the HTTP specification, GET (along with HEAD) requests are used only to read data and not change it. Therefore, when used this way, they are considered safe. That is, they can be called without risk of data modification or corruption. Calling it once has the same effect as calling it 10 times, or none at all. \n\n" +
						"Additionally, since GET (and HEAD) operations are generally read-only, making multiple identical requests should end up having the same result as a single request. \n\n" +
						"Do not expose unsafe operations via GET\u2014it should never modify any resources on the server.";
				else if (PathObservable.Method.POST == operation.getMethod())
					toolTip = "The POST method is most-often utilized to **create** new resources. \n\n" +
							"On successful creation of a record, POST operations can return HTTP status 201 (Created), or 200 (Ok), returning a Location header with a link to the newly-created resource with the 201 HTTP status is sometimes done. \n\n" +
							"POST operations are generally neither safe nor read-only. It is therefore recommended for non read-only resource requests. Making two identical POST requests will most-likely result in two resources containing the same information.";
				else if (PathObservable.Method.DELETE == operation.getMethod())
					toolTip = "DELETE is pretty easy to understand. It is used to **delete** a resource identified by a URI. On successful deletion, return HTTP status 200 (OK). \n\n" +
							"If you DELETE a resource, it's removed. Repeatedly calling DELETE on that resource ends up the same: the resource is gone. ";
				else if (PathObservable.Method.PUT == operation.getMethod())
					toolTip = "However, PUT can also be used to create a resource in the case where the resource ID is chosen by the client instead of by the server. In other words, if the PUT is to a URI that contains the value of a non-existent resource ID. Again, the request body contains a resource representation. Many feel this is convoluted and confusing. Consequently, this method of creation should be used sparingly, if at all. \n\n" +
							"Alternatively, use POST to create new resources and provide the client-defined ID in the body representation \u2014 presumably to a URI that doesn't include the ID of the resource ";
				else if (PathObservable.Method.PATCH == operation.getMethod())
					toolTip = "PATCH is used for **modify** capabilities. The PATCH request sometimes only needs to contain the changes to the resource, not the complete resource.";
				else if (PathObservable.Method.OPTIONS == operation.getMethod())
					toolTip = "Retrieves the HTTP methods and other options that are supported by a web server or an operation, without implying a resource action or initiating an operation retrieval.";
				else if (PathObservable.Method.TRACE == operation.getMethod())
					toolTip = "Echoes back to the client whatever string has been sent to the server, and is used mainly for debugging purposes.";
				else if (PathObservable.Method.HEAD == operation.getMethod())
					toolTip = "Requests the same response as for a GET method call, but without the response body. This method is useful for retrieving information that is written in response headers, without having to transport the entire content.";
				
				// Warnings are prepended, so when both apply the mock warning comes first, then
				// the deprecated warning, then the method text.
				if (operation.isDeprecated())
					toolTip = "<span style=\"color: #FFA500\">**Warning**</span>: This operation is deprecated.\n\n" + toolTip;

				if (operation.isMock())
					toolTip = "<span style=\"color: #FFA500\">**Warning**</span>: This operation is using mock response.\n\n" + toolTip;
			}else if (target instanceof OperationServiceObservable){
				toolTip = "This is the Gloop Service that is to be called when a request is made to the URL represented by the Operation.";
			}else if (target instanceof OperationParameterListObservable){
				toolTip = "Describes a single operation parameter. A unique parameter is defined by a combination of a name and location.";
			}else if (target instanceof OperationResponseListObservable){
				toolTip = "Describes a single response from an API Operation.";
			}else if (target instanceof OperationBodyParameterObservable){
				toolTip = "The payload that's appended to the HTTP request. Since there can only be one payload, there can only be one body parameter.";
			}else if (target instanceof OperationParameterObservable){
				toolTip = "Describes a single operation parameter. A unique parameter is defined by a combination of a name and location.";
			}else if (target instanceof OperationResponseObservable){
				// Uses whatever HttpStatus returns for the response's status code; a null or blank
				// result means no tooltip.
				toolTip = HttpStatus.get( ((OperationResponseObservable)target).getStatusCode());
			}else if(target instanceof OperationConsumeListObservable){
				toolTip = "A list of MIME types the operation can consume. An empty value may be used to clear the global definition.";
			}else if(target instanceof OperationProduceListObservable){
				toolTip = "A list of MIME types the operation can produce. An empty value MAY be used to clear the global definition.";
			}else if(target instanceof OperationTagListObservable){
				toolTip = "A list of tags for API documentation control. Tags can be used for logical grouping of operations by resources or any other qualifier.";
			}else if(target instanceof ExternalDocumentationObservable){
				toolTip = "Additional external documentation for this operation.";
			}else if (target instanceof ResponseBodyMockDataObservable){
				toolTip = "Data used to mock the response\u2019s body, used only when the operation mock property is set to true.";
			}else if (target instanceof HeadersMockDataObservable){
				toolTip = "Data used to mock the response's headers, used only when the operation mock property is set to true";
			}else if(target instanceof ApiFieldPropertyObservable){
				
				// Field rows get help chosen by both the object that owns the field and the
				// property name; a name with no branch leaves toolTip null and nothing is shown.
				ApiFieldPropertyObservable<?> fieldProp = (ApiFieldPropertyObservable<?>)target;
				ApiPropertyObservable<?> source = fieldProp.getSource();
				String propName = fieldProp.getProperty();

				if (source instanceof PathObservable){
					
					if ("description".equals(propName))
						toolTip = "An optional string description, intended to apply to all operations in this path. [CommonMark](http://commonmark.org/) syntax may be used for rich text representation.";
					else if ("summary".equals(propName))
						toolTip = "An optional string summary, intended to apply to all operations in this path.";
					
				}else if (source instanceof OperationObservable){
					
					if ("description".equals(propName))
						toolTip = "A verbose explanation of the operation behavior. [CommonMark](http://commonmark.org/) syntax may be used for rich text representation.";
					else if ("summary".equals(propName)) 
						toolTip = "A short summary of what the operation does.";
					else if ("responseCodeField".equals(propName)) 
						toolTip = "This is the field that Gloop uses at runtime to \n" +
							"determine which Response to use. Services used in Gloop Rest APIs must only return the status code in this property. If \n" +
							"the value of the _Response Code Field_ is null, or not numeric, then a warning message will be logged and a response \n" +
							"code of 200 will be assumed.";
					else if ("deprecated".equals(propName)) 
						toolTip = "Declares this operation to be deprecated. Consumers SHOULD refrain from usage of the declared operation.";
					else if ("mock".equals(propName)) 
						toolTip = "When set to true, the operation response will be mocked instead of invoking the service.";
					
				}else if (source instanceof OperationParameterObservable){
					
					if ("description".equals(propName))
						toolTip = "A brief description of the parameter. This could contain examples of use. [CommonMark](http://commonmark.org/) syntax may be used for rich text representation.";
					
					// Not chained to the description check, but the names differ, so at most one
					// of the two applies.
					if ("type".equals(propName))
						toolTip = "The location of the parameter. Possible values are \"query\", \"header\", \"path\" or \"cookie\". **Note:** Postman and Swagger do not support cookie parameters.";
					 
				}else if (source instanceof OperationResponseObservable){

					if ("description".equals(propName))
						toolTip = "A short description of the response. [CommonMark](http://commonmark.org/) syntax may be used for rich text representation.";
					else if ("headers".equals(propName)) 
						toolTip = "This field is used to map Gloop Models to HTTP Response Headers. Every property in the mapped model will be written out as a response header, where the propertyname is the response header name, and the property value is the response header name. Date and numeric properties are automatically added as date and numeric headers, respectively";
					else if ("body".equals(propName)) 
						toolTip = "Gloop uses the value of this field to determine which output property will be written out to the response body.";
					
				}else if (source instanceof ExternalDocumentationObservable){

					if ("description".equals(propName))
						toolTip = "A short description of the target documentation. [CommonMark](http://commonmark.org/) syntax may be used for rich text representation.";

					if ("url".equals(propName)) 
						toolTip = "The URL for the target documentation. Value must be in the format of a URL.";
				}
			}
		}else{ //Column 1
			
			if (target instanceof MockDataObservable){
				MockDataObservable mockData = (MockDataObservable)target;
				
				// Mock data is returned directly, skipping the blank check at the end: a <pre>
				// block with the mock type on its first line and the HTML-escaped data below,
				// where null data becomes an empty string.
				StyledString styledString = new StyledString();
				styledString.append("<pre>");
				styledString.append(mockData.getMockDataType().toString());
				styledString.append("\n");
				styledString.append(StringUtils.defaultString(StringEscapeUtils.escapeHtml4(mockData.getMockData())));
				styledString.append("</pre>");
				
				return styledString;
			}else if (target instanceof OperationServiceObservable){

				OperationServiceObservable operationService = (OperationServiceObservable)target;
				// Only Gloop service metadata yields info; any other service falls through with
				// toolTip null, so null is returned.
				if (operationService.getService() instanceof GloopServiceMetadata)
					return ContentAssistUtil.getInfo( (GloopServiceMetadata)operationService.getService() );
				
			}else if(target instanceof ApiFieldPropertyObservable){
				
				ApiFieldPropertyObservable<?> fieldProp = (ApiFieldPropertyObservable<?>)target;
				ApiPropertyObservable<?> source = fieldProp.getSource();
				String propName = fieldProp.getProperty();

				// A non-empty value wins; only a null or empty value falls back to comments, and
				// only for the description property.
				if (fieldProp.getValue() != null && !fieldProp.getValue().toString().isEmpty()){
					
					toolTip = fieldProp.getValue().toString();
					
				}else if ("description".equals(propName)){
					
					if (source instanceof OperationObservable){
						
						GloopServiceMetadata service = ((OperationObservable)source).getService();
						// Example: an empty operation description whose service comments read
						// "Fetches users" shows "Fetches users"; a null service or blank comments
						// leave toolTip null.
						if (service != null && StringUtils.isNotBlank( service.getComments() ))
							toolTip = service.getComments();
					
					}else if (source instanceof OperationParameterObservable){
						
						// Parameters fall back to the comments of their linked Gloop object, and
						// responses fall back to those of their body object.
						GloopObjectObservable<?> paramObject = ((OperationParameterObservable)source).getGloopObject();
						if (paramObject != null && StringUtils.isNotBlank( paramObject.getComments() ))
							toolTip = paramObject.getComments();
						
					}else if (source instanceof OperationResponseObservable){
						
						GloopObjectObservable<?> responseObject = ((OperationResponseObservable)source).getBodyObject();
						if (responseObject != null && StringUtils.isNotBlank( responseObject.getComments() ))
							toolTip = responseObject.getComments();
					}
				}
			}else if (target instanceof ApiPropertyObservable){
				
				// Only a non-empty String model is shown; any other model gives no text.
				ApiPropertyObservable<?> prop = (ApiPropertyObservable<?>)target;
				if (prop.getModel() instanceof String && !((String)prop.getModel()).isEmpty())
					toolTip = (String)prop.getModel();
			}
		}

		// isNotBlank rejects null, empty and whitespace-only text alike, so each branch can leave
		// toolTip unset to mean no tooltip.
		if (StringUtils.isNotBlank(toolTip))
			return new StyledString(toolTip);
		
		return null;
	}
	
	/**
	 * Quick check run before any widgets are built, so SWT can skip the popup. It repeats the type
	 * and value tests of createContent, so changes to either method need matching changes in the
	 * other.
	 */
	private boolean hasToolTip(){

		if (ToolTipColumn.PATH == toolTipCol){

			// In the path column, any ApiPropertyObservable whose model is not a String counts as
			// having help; rows with a String model never show path help.
			if (target instanceof ApiPropertyObservable &&
					!(((ApiPropertyObservable<?>)target).getModel() instanceof String))
				return true;
		}else if (ToolTipColumn.VALUE == toolTipCol){
			
			// A mock row needs non-blank mock data to show a tooltip.
			if (target instanceof MockDataObservable){
				
				MockDataObservable mockData = (MockDataObservable)target;
				return StringUtils.isNotBlank( mockData.getMockData() );

			}else if(target instanceof ApiFieldPropertyObservable){

				ApiFieldPropertyObservable<?> fieldProp = (ApiFieldPropertyObservable<?>)target;
				ApiPropertyObservable<?> source = fieldProp.getSource();
				String propName = fieldProp.getProperty();
				
				// Same order as createContent: a non-empty value first, then comment fallbacks for
				// the description property only.
				if (fieldProp.getValue() != null && !fieldProp.getValue().toString().isEmpty()){
					
					return true;
					
				}else if ("description".equals(propName)){
					
					if (source instanceof OperationObservable){
						
						GloopServiceMetadata service = ((OperationObservable)source).getService();
						if (service != null && StringUtils.isNotBlank( service.getComments() ))
							return true;

						return false;
						
					}else if (source instanceof OperationParameterObservable){
						
						GloopObjectObservable<?> paramObject = ((OperationParameterObservable)source).getGloopObject();
						if (paramObject != null && StringUtils.isNotBlank( paramObject.getComments() ))
							return true;

						return false;
						
					}else if (source instanceof OperationResponseObservable){
						
						GloopObjectObservable<?> responseObject = ((OperationResponseObservable)source).getBodyObject();
						if (responseObject != null && StringUtils.isNotBlank( responseObject.getComments() ))
							return true;

						return false;
						
					}
				}
			}else if (target instanceof ApiPropertyObservable){
				
				ApiPropertyObservable<?> prop = (ApiPropertyObservable<?>)target;
				// A service row counts as having a tooltip whatever its model; other properties
				// need a non-empty String model, matching what createContent will display.
				if ((prop.getModel() instanceof String && !((String)prop.getModel()).isEmpty()) ||
						target instanceof OperationServiceObservable)
					return true;
				
				return false;
			}
		}

		// Any other target, a null target, or a column never set by updateTarget means no tooltip.
		return false;
	}
}
