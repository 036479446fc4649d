/*
 * Answers Eclipse expression property tests for API design tree nodes: each property name maps to
 * a check on the receiver's type or on the REST operation that RestApiUtil resolves for it.
 * Unknown names and failed checks return false, and expectedValueObj is read only by
 * isOperationExists, as an HTTP method name.
 */
package io.toro.coder.gloop.apidesign.ui;

import io.toro.coder.gloop.apidesign.core.ApiCollectionPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ExternalDocumentationObservable;
import io.toro.coder.gloop.apidesign.core.OperationListObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.expressions.PropertyTester;

public class ApiPropertyObservableTester extends PropertyTester
{
	private static final String IS_PROPERTY = "isProperty";
	private static final String IS_OPERATION_EXISTS = "isOperationExists";
	private static final String CAN_DELETE = "canDelete";
	private static final String HAS_SERVICE = "hasService";
	private static final String CAN_PARAMETER = "canParameter";
	private static final String CAN_RESPONSE = "canResponse";
	private static final String CAN_EDIT_RESPONSE_HEADER = "canEditResponseHeader";
	private static final String CAN_EDIT = "canEdit";
	private static final String CAN_CONVERT_OPERATION = "canConvertOperation";
	private static final String IS_OPERATION_DEPRECATED = "isOperationDeprecated";

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValueObj)
	{	
		switch(property)
		{
			case IS_PROPERTY:
				// Exact class match, so subclasses of ApiPropertyObservable do not count.
				if(receiver.getClass() == ApiPropertyObservable.class) return true;
				break;
			case CAN_EDIT:
				return RestApiUtil.canEditApiProperty(receiver);
			case IS_OPERATION_EXISTS:
				if(receiver instanceof OperationListObservable && expectedValueObj instanceof String)
				{
					PathObservable pathObservable = ((OperationListObservable) receiver).getSource();
					String methodName = (String)expectedValueObj;
					// The expected value is upper-cased into the Method enum, so "get" becomes
					// GET; a name with no matching constant makes valueOf throw
					// IllegalArgumentException.
					PathObservable.Method method = PathObservable.Method.valueOf(methodName.toUpperCase());
					return RestApiUtil.hasOperationMethod(pathObservable, method);
				}
				break;
			case CAN_DELETE:
				// Any non-null receiver can be deleted except the root API, collection nodes and
				// external documentation nodes.
				if(receiver != null 
						&& !(receiver instanceof RestApiObservable) 
						&& !(receiver instanceof ApiCollectionPropertyObservable)
						&& !(receiver instanceof ExternalDocumentationObservable))
				{
					return true;
				}
				break;
			case HAS_SERVICE:
				if(receiver instanceof ApiPropertyObservable)
				{
					OperationObservable operation = RestApiUtil.getRestOperation(receiver);
					if(operation != null)
					{
						// A property has a service only when its owning operation has a non-blank
						// location.
						return StringUtils.isNotBlank(operation.getOperationLocation());
					}
				}
				break;
			// These three properties share one check: the receiver must resolve to an operation.
			case CAN_PARAMETER:
			case CAN_RESPONSE:
			case CAN_CONVERT_OPERATION:
				if(RestApiUtil.getRestOperation(receiver) != null)
				{
					return true;
				}
				break;
			case CAN_EDIT_RESPONSE_HEADER:
				// True for response nodes and for fields whose source is a response.
				if(receiver instanceof OperationResponseObservable 
						|| (receiver instanceof ApiFieldPropertyObservable 
								&& ((ApiFieldPropertyObservable)receiver).getSource() instanceof OperationResponseObservable))
				{
					return true;
				}
				break;
			case IS_OPERATION_DEPRECATED:
				OperationObservable operation = RestApiUtil.getRestOperation(receiver);
				if(operation != null && operation.isDeprecated())
				{
					return true;
				}
				break;
			default:
				return false;
		}
		
		return false;
	}
}
