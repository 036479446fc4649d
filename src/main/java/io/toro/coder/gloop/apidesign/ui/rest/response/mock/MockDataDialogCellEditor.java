/*
 * A table cell editor that shows a one-line summary of a MockDataObservable and opens
 * MockDataDialog from its button. The dialog's MockData becomes the new value, or null on cancel.
 * The gloop object and XML root name must be set before the dialog opens; deactivate clears the
 * gloop object, so it must be set again for each activation.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response.mock;

import io.toro.coder.gloop.apidesign.core.MockDataObservable;
import io.toro.gloop.object.property.GloopObject;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class MockDataDialogCellEditor extends DialogCellEditor {
	
	private GloopObject<?> mockGloopObject;
	private String defaultXmlRootName;
	
	public MockDataDialogCellEditor(Composite parent) {
		super(parent);
	}

	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		// Values that are not a MockDataObservable open no dialog; returning null leaves the cell
		// value unchanged in DialogCellEditor.
		if (getValue() instanceof MockDataObservable) {
			MockDataObservable mockData = (MockDataObservable) getValue();
			return MockDataDialog.configureMockData(cellEditorWindow.getShell(), 
					mockData.getMockDataType(), mockData.getMockData(), 
					defaultXmlRootName, mockGloopObject).orElse(null);
		}
		return null;
	}

	@Override
	protected void updateContents(Object value) {
		getDefaultLabel().setText("");
		if (value instanceof MockDataObservable) {
			MockDataObservable mockData = (MockDataObservable) value;
			// Blank data leaves the label empty. Otherwise the data is trimmed and its newlines
			// become spaces, and text over 80 characters is cut to 80 plus "...". For example,
			// JSON "{\n\"a\":1\n}" shows as "JSON: { \"a\":1 }".
			if (StringUtils.isNotBlank(mockData.getMockData())) {
				String text = mockData.getMockDataType().toString() + ": ";
				String data = mockData.getMockData() == null ? "" : mockData.getMockData();
				data = data.trim().replace("\n", " ");
				if (data.length() > 80) {
					text += data.substring(0, 80) + "...";
				} else {
					text += data;
				}
				getDefaultLabel().setText(text);	
			}
		}
	}
	
	@Override
	public void deactivate() {
		// The object is cleared so that a later activation on another row does not seed the dialog
		// from this row's object.
		mockGloopObject = null;
		super.deactivate();
	}

	public void setMockGloopObject(GloopObject<?> mockGloopObject) {
		this.mockGloopObject = mockGloopObject;
	}

	public void setDefaultXmlRootName(String defaultXmlRootName) {
		this.defaultXmlRootName = defaultXmlRootName;
	}

}
