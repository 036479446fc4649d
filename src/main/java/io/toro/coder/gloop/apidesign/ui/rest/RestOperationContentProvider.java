/*
 * Supplies the tree content for REST operation observables: children come from
 * RestApiUtil.getObservableChildren, and a parent is known only for ApiPropertyObservable
 * elements. The constructor hands its superclass the property names "changed" and "method" and
 * registers this object as its own refresh advisor. When an operation's "method" property changes,
 * shouldRefresh refreshes that operation's parent in the tree viewer as well.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import com.google.common.collect.ImmutableSet;

import io.toro.coder.gloop.apidesign.core.ApiCollectionPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiFieldParent;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.ui.databind.ModelContentProvider;
import io.toro.coder.ui.databind.RefreshAdvisor;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * A content provider for {@link OperationObservable}.
 *
 */
public class RestOperationContentProvider extends ModelContentProvider implements RefreshAdvisor {

	public RestOperationContentProvider() {
		super(ImmutableSet.of("changed", "method"));
		// The provider acts as its own advisor, so the shouldRefresh below is the one registered.
		setRefreshAdvisor(this);
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof ApiPropertyObservable) {
			return ((ApiPropertyObservable<?>) element).getParent();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof ApiCollectionPropertyObservable) {
			// A collection node reports children only when its collection is non-empty, so an
			// empty collection shows no expand arrow.
			return !((ApiCollectionPropertyObservable) element).getCollection().isEmpty();
		} else {
			// Any other ApiFieldParent is reported as having children without checking them; every
			// remaining element is a leaf.
			return element instanceof ApiFieldParent;
		}
	}

	@Override
	protected List<? extends Object> listChildren(Object parentElement) {
		return RestApiUtil.getObservableChildren(parentElement);
	}

	@Override
	public boolean shouldRefresh(Object element, String propertyName) {
		if ("method".equals(propertyName)) {
			if (element instanceof OperationObservable) {
				OperationObservable operation = (OperationObservable) element;
				// A parentless operation gets no extra refresh; the cast assumes the viewer is a
				// TreeViewer.
				if (operation.getParent() != null) {
					((TreeViewer) viewer).refresh(operation.getParent()); 
				}
			}
		}
		// Every property change, including "method", is answered with true.
		return true;
	}
}
