/*
 * Base label provider for REST operation tree nodes, left abstract for subclasses to supply text
 * and images. It gives ModelLabelProvider a fixed set of operation, parameter, response and mock
 * property names, and its decorateText adds nothing.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import com.google.common.collect.ImmutableSet;

import io.toro.coder.ui.databind.ModelLabelProvider;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;

/**
 * A label provider for {@link io.toro.coder.gloop.apidesign.core.OperationObservable}.
 *
 */
abstract class RestOperationLabelProvider extends ModelLabelProvider
		implements DelegatingStyledCellLabelProvider.IStyledLabelProvider, ILabelDecorator {

	public RestOperationLabelProvider() {
		// The set holds the HTTP method names alongside operation, parameter, response and
		// mock-data property names.
		super(ImmutableSet.<String>builder()
			.add("value")
			.add("description")
			.add("summary")
			.add("keyPath")
			.add("delete")
			.add("get")
			.add("head")
			.add("options")
			.add("patch")
			.add("post")
			.add("put")
			.add("trace")
			.add("deprecated")
			.add("operationLocation")
			.add("bodyParameter")
			.add("consumes")
			.add("deprecated")
			.add("documentation")
			.add("operationType")
			.add("produces")
			.add("responseCodeField")
			.add("responseCodeObject")
			.add("service")
			.add("name")
			.add("type")
			.add("gloopObject")
			.add("statusCode")
			.add("headers")
			.add("headersModel")
			.add("body")
			.add("bodyObject")
			.add("url")
			.add("mock")
			.add("mockData")
			.add("mockDataType")
			.build());
	}
	
	@Override
	public String decorateText(String text, Object element) {
		// Under the JFace ILabelDecorator contract, null means no decoration, so the undecorated
		// text is shown.
		return null;
	}

}
