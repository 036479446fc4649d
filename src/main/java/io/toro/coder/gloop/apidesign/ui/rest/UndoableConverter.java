/*
 * Data-binding converter that returns each value unchanged and, as a side effect, runs an undoable
 * set-property operation on the model through the undo manager. For a Text widget the caret
 * position is saved before the operation and put back afterwards.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.core.operation.GloopOperationFactory;

import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class UndoableConverter implements IConverter {
	private PropertyObservable model;
	private String property;
	private Widget widget;
	private UndoManager undoManager;

	private Class<?> fromType;
	private Class<?> toType;

	public UndoableConverter(Class<?> fromType, Class<?> toType, Widget widget, PropertyObservable model,
			String property, UndoManager undoManager) {
		this.fromType = fromType;
		this.toType = toType;
		this.widget = widget;
		this.model = model;
		this.property = property;
		this.undoManager = undoManager;
	}

	@Override
	public Object getFromType() {
		return fromType;
	}

	@Override
	public Object getToType() {
		return toType;
	}

	@Override
	public Object convert(Object fromObject) {
		undoableProperty(fromObject);
		return fromObject;
	}

	/**
	 * Reads the old value from the model before executing, so the operation gets both the old and
	 * the new value.
	 */
	protected void undoableProperty(Object value) {
		int caretPos = -1;
		if (widget instanceof Text)
			caretPos = ((Text) widget).getCaretPosition();

		Object oldValue = model.getPropertyValue(property);
		// For String targets a null old value is passed as an empty string.
		if (toType == String.class && oldValue == null)
			oldValue = "";

		undoManager.execute(GloopOperationFactory.createSetProperty(model, property, oldValue, value));

		// A value of -1 means the widget is not a Text; otherwise the caret is set back to the
		// saved offset.
		if (caretPos != -1)
			((Text) widget).setSelection(caretPos);
	}
}
