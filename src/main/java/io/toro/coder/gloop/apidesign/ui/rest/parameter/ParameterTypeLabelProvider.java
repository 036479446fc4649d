/*
 * Labels parameter kinds in JFace viewers by enum name and picks an icon by a derived key, so
 * QUERY gives "rest_query". Any element that is not an OperationParameterType makes the casts
 * fail.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.gloop.api.rest.OperationParameterType;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

class ParameterTypeLabelProvider extends BaseLabelProvider implements ILabelProvider {
	@Override
	public Image getImage(Object element) {
		return CoderUIPlugin.getImage("rest_" + ((OperationParameterType)element).name().toLowerCase());
	}

	@Override
	public String getText(Object element) {
		return ((OperationParameterType)element).name();
	}
}
