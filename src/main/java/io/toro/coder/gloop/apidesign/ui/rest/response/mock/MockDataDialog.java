/*
 * A modal dialog for editing mock data as TEXT, JSON or XML, using three source viewers stacked so
 * only one shows at a time. configureMockData sets the fields, opens the dialog, and on OK returns
 * the chosen type and text as MockData. createDialogArea builds the viewers, fills the current one
 * from the incoming data, then selects a type; the selection listener calls setMockDataType, which
 * brings that viewer to the top, seeds it from mockGloopObject if it is still blank, and validates
 * it. JSON and XML edits are validated again through delayed document listeners. okPressed copies
 * only the visible viewer's text into data.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response.mock;

import io.toro.coder.gloop.ui.GloopUIPlugin;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.SourceViewerFactory;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.dialog.PersistedDialog;
import io.toro.coder.ui.text.DelayedDocumentListener;
import io.toro.coder.ui.util.DocumentListener;
import io.toro.gloop.api.rest.MockData;
import io.toro.gloop.api.rest.MockData.MockDataType;
import io.toro.gloop.object.property.GloopObject;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class MockDataDialog extends PersistedDialog {
	
	/**
	 * Its topControl is the viewer for the current mockDataType; the other two stay hidden but
	 * keep their text.
	 */
	private StackLayout dataViewerStackLayout;
	private Composite dataViewerComposite;
	private ComboViewer typeViewer;
	private SourceViewer jsonViewer;
	private SourceViewer xmlViewer;
	private SourceViewer textViewer;
	private CLabel errorLbl;
	
	private String title;
	/**
	 * Holds the incoming text until OK, then the text of the visible viewer.
	 */
	private String data;
	/**
	 * Null until setType or the JSON default in createDialogArea; validateMockData does nothing
	 * while it is null.
	 */
	private MockDataType mockDataType;
	private GloopObject<?> mockGloopObject;
	/**
	 * Root element for the blank XML skeleton; the setter and the constructor keep it non-blank.
	 */
	private String defaultXmlRootName;
	
	private MockDataDialog(Shell parentShell, String title) {
		super(parentShell);
		this.title = title;
		this.defaultXmlRootName = "root";
	}
	
	/**
	 * Returns empty for any close other than OK, so callers can tell a cancel from an empty
	 * result.
	 */
	public static Optional<MockData> configureMockData(Shell parentShell, MockDataType type, String data, 
			String xmlRootName, GloopObject<?> mockGloopObject) {
		MockDataDialog dlg = new MockDataDialog(parentShell, "Configure Mock Data");
		dlg.setType(type);
		dlg.setData(data);
		dlg.setDefaultXmlRootName(xmlRootName);
		dlg.setMockGloopObject(mockGloopObject);
		if (dlg.open() == Window.OK) {
			return Optional.of(new MockData(dlg.getType(), dlg.getData()));
		}
		return Optional.empty();
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (title != null) {
			newShell.setText(title);
		}
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The OK label includes the formatted MOD1+Enter keystroke; passing true makes OK the
		// default button.
		createButton(parent, IDialogConstants.OK_ID, 
			IDialogConstants.OK_LABEL + " " + 
			KeyStroke.getInstance(SWT.MOD1, SWT.CR).format(), true);
		createButton(parent, IDialogConstants.CANCEL_ID, 
			IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = (Composite) CompositeBuilder.newComposite(area)
			.layout(GridLayoutFactory.fillDefaults().numColumns(2).create())
			.layoutData(GridDataFactory.fillDefaults().grab(true, true).create()).build();
		
		LabelBuilder.newLabel(container, "Type:");
		
		typeViewer = new ComboViewer(container);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(typeViewer.getCombo());
		typeViewer.setContentProvider(ArrayContentProvider.getInstance());
		typeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Each label shows the MOD1+digit shortcut that the key listener below maps to the
				// same type.
				switch ((MockDataType) element) {
				case TEXT:
					return element + " (" + KeyStroke.getInstance(SWT.MOD1, 
							'1').format() + ")";
				case JSON:
					return element + " (" + KeyStroke.getInstance(SWT.MOD1, 
							'2').format() + ")";
				case XML:
					return element + " (" + KeyStroke.getInstance(SWT.MOD1, 
							'3').format() + ")";
				default:
					return super.getText(element);
				}
			}
		});
		// Only these three types can be chosen, so the default branches of the switches below are
		// not reached from the combo.
		typeViewer.setInput(EnumSet.of(MockDataType.TEXT, MockDataType.JSON, MockDataType.XML));
		typeViewer.addSelectionChangedListener(e -> {
			// Empty selections are ignored; any real change swaps the viewer, seeds it and
			// validates it.
			if (!typeViewer.getSelection().isEmpty()) {
				setMockDataType((MockDataType) typeViewer.getStructuredSelection().getFirstElement());
			}
		});
		
		LabelBuilder.newLabel(container, "Data:").layoutData(GridDataFactory.swtDefaults()
			.span(2, 1).align(SWT.LEFT, SWT.TOP).create());
		
		dataViewerComposite = (Composite) CompositeBuilder.newComposite(container)
			.layout(dataViewerStackLayout = new StackLayout())
			.layoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, true).create()).build();
		
		// The text viewer has no document listener, so TEXT content is never validated.
		textViewer = SourceViewerFactory.makeSourceViewer(dataViewerComposite, true, SWT.H_SCROLL|SWT.V_SCROLL, null);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(textViewer.getControl());
		textViewer.setDocument(new Document());
		SourceViewerFactory.supportUndo(textViewer);
		SourceViewerFactory.addBasicSourceViewerActions(textViewer);
		
		jsonViewer = SourceViewerFactory.makeJSONSourceViewer(dataViewerComposite, true, SWT.H_SCROLL|SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(jsonViewer.getControl());
		// Each JSON edit runs validateMockData again through a DelayedDocumentListener with a
		// delay value of 500.
		jsonViewer.getDocument().addDocumentListener(new DelayedDocumentListener(500, (DocumentListener) e -> {
			validateMockData();
		}));
		SourceViewerFactory.supportUndo(jsonViewer);
		SourceViewerFactory.addBasicSourceViewerActions(jsonViewer);
		
		xmlViewer = SourceViewerFactory.makeXMLSourceViewer(dataViewerComposite, true, SWT.H_SCROLL|SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(xmlViewer.getControl());
		xmlViewer.getDocument().addDocumentListener(new DelayedDocumentListener(500, (DocumentListener) e -> {
			validateMockData();
		}));
		SourceViewerFactory.supportUndo(xmlViewer);
		SourceViewerFactory.addBasicSourceViewerActions(xmlViewer);
		
		errorLbl = new CLabel(container, SWT.NONE);
		GridDataFactory.fillDefaults().span(2, 1).align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(errorLbl);
		
		// MOD1+1/2/3 switches between the TEXT, JSON and XML types
		KeyListener keyListener = KeyListener.keyPressedAdapter(e -> {
			if ((e.stateMask & SWT.MOD1) != 0) {
				switch (e.keyCode) {
				case '1':
					typeViewer.setSelection(new StructuredSelection(MockDataType.TEXT));
					// Setting doit to false consumes the key, so the digit is not also typed into
					// the editor that has focus.
					e.doit = false;
					break;
				case '2':
					typeViewer.setSelection(new StructuredSelection(MockDataType.JSON));
					e.doit = false;
					break;
				case '3':
					typeViewer.setSelection(new StructuredSelection(MockDataType.XML));
					e.doit = false;
					break;
				default:
					break;
				}
			}
		});
		
		// Incoming data goes into the viewer of its type (JSON when no type is set) before the
		// selection fires. This makes that viewer non-blank, so the later initMockData call does
		// not replace the data with a seed.
		if (StringUtils.isNotBlank(data)) {
			updateDataViewer(mockDataType != null ? mockDataType : MockDataType.JSON, data);
		}
		if (mockDataType != null) {
			typeViewer.setSelection(new StructuredSelection(mockDataType));
		} else {
			// The JSON default is written to the field too, so the switch below and okPressed
			// never see null.
			typeViewer.setSelection(new StructuredSelection(
					mockDataType = MockDataType.JSON));
		}
		switch (mockDataType) {
		case TEXT:
			textViewer.getTextWidget().setFocus();
			break;
		case JSON:
			jsonViewer.getTextWidget().setFocus();
			break;
		case XML:
			xmlViewer.getTextWidget().setFocus();
			break;
		default:
			break;
		}
		
		// The listener is attached to the container and to all three text widgets, so the
		// shortcuts work whichever one has focus.
		container.addKeyListener(keyListener);
		textViewer.getTextWidget().addKeyListener(keyListener);
		jsonViewer.getTextWidget().addKeyListener(keyListener);
		xmlViewer.getTextWidget().addKeyListener(keyListener);
		
		return container;
	}
	
	@Override
	protected String getSettingsId() {
		return getClass().getName();
	}

	@Override
	protected AbstractUIPlugin getPlugin() {
		return GloopUIPlugin.getInstance();
	}

	@Override
	protected Point getDefaultDialogSizeSetting() {
		return new Point(500, 400);
	}
	
	@Override
	protected void okPressed() {
		// Edits made in the hidden viewers are discarded; only the text of the type chosen at OK
		// time is returned.
		switch (mockDataType) {
		case TEXT:
			data = textViewer.getDocument().get();
			break;
		case JSON:
			data = jsonViewer.getDocument().get();
			break;
		case XML:
			data = xmlViewer.getDocument().get();
			break;	
		default:
			break;
		}
		super.okPressed();
	}
	
	public MockDataType getType() {
		return mockDataType;
	}

	public void setType(MockDataType mockDataType) {
		this.mockDataType = mockDataType;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDefaultXmlRootName(String defaultXmlRootName) {
		// Null or blank names fall back to "root", so the XML skeleton never reads "<>".
		if (StringUtils.isNotBlank(defaultXmlRootName)) {
			this.defaultXmlRootName = defaultXmlRootName;
		} else {
			this.defaultXmlRootName = "root";
		}
	}

	public void setMockGloopObject(GloopObject<?> mockGloopObject) {
		this.mockGloopObject = mockGloopObject;
	}

	/**
	 * The field is set first because validateMockData reads it. layout() is needed so the
	 * StackLayout actually shows the new topControl.
	 */
	private void setMockDataType(MockDataType mockDataType) {
		this.mockDataType = mockDataType;
		switch (mockDataType) {
		case TEXT:
			dataViewerStackLayout.topControl = textViewer.getControl();
			break;
		case JSON:
			dataViewerStackLayout.topControl = jsonViewer.getControl();
			break;
		case XML:
			dataViewerStackLayout.topControl = xmlViewer.getControl();
			break;
		default:
			break;
		}
		dataViewerComposite.layout();
		dataViewerStackLayout.topControl.setFocus();
		initMockData(mockDataType);
		validateMockData();
	}
	
	/**
	 * Writes only into a blank document, so switching back to a type never overwrites earlier
	 * edits or seeded data. Empty mockData produces a skeleton; for example, a root name "order"
	 * gives "<order>\n\n</order>", and JSON gives "{\n\n}".
	 */
	private void updateDataViewer(MockDataType dataType, String mockData) {
		switch (dataType) {
		case TEXT:
			if (StringUtils.isBlank(textViewer.getDocument().get())) {
				// isEmpty, not isBlank, is tested here, so whitespace-only data such as "  " is
				// written as given instead of being replaced by a skeleton.
				if (StringUtils.isEmpty(mockData)) {
					textViewer.getDocument().set("");
				} else {
					textViewer.getDocument().set(mockData);
				}
			}
			break;
		case JSON:
			if (StringUtils.isBlank(jsonViewer.getDocument().get())) {
				if (StringUtils.isEmpty(mockData)) {
					jsonViewer.getDocument().set("{\n\n}");
				} else {
					jsonViewer.getDocument().set(mockData);
				}
			}
			break;
		case XML:
			if (StringUtils.isBlank(xmlViewer.getDocument().get())) {
				if (StringUtils.isEmpty(mockData)) {
					xmlViewer.getDocument().set("<" + defaultXmlRootName 
						+ ">\n\n</" + defaultXmlRootName + ">");
				} else {
					xmlViewer.getDocument().set(mockData);
				}
			}
			break;	
		default:
			break;
		}
	}
	
	/**
	 * Seeds the viewer from mockGloopObject when one is set: JSON and XML use its serialisations,
	 * and TEXT uses its value if it has a default value. Any exception, or a null object, leaves
	 * the seed "", so updateDataViewer writes the skeleton instead.
	 */
	private void initMockData(MockDataType mockDataType) {
		String data = "";
		if (mockGloopObject != null) {
			try {
				switch (mockDataType) {
				case TEXT:
					data = mockGloopObject.getDefaultValue() != null ? 
						String.valueOf(mockGloopObject.getValue()) : "";
					break;
				case JSON:
					data = StringUtils.defaultString(mockGloopObject.asJson(true, false), "");
					break;
				case XML:
					data = StringUtils.defaultString(mockGloopObject.asXml(
						false, Collections.emptyMap(), false, true), "");
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
		updateDataViewer(mockDataType, data);
	}
	
	/**
	 * JSON and XML are checked by parsing them with GloopObject. Any exception produces "Invalid "
	 * plus the type's string form. TEXT and successful parses pass "", which clears the label.
	 */
	private void validateMockData() {
		if (mockDataType == null) {
			return;
		}
		String msg = "";
		try {
			switch (mockDataType) {
			case JSON:
				GloopObject.fromJson(jsonViewer.getDocument().get());
				break;
			case XML:
				GloopObject.fromXml(xmlViewer.getDocument().get());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			msg = "Invalid " + mockDataType;
		}
		setErrorMessage(msg);
	}

	private void setErrorMessage(String message) {
		// A null or disposed label is skipped, so a validation that runs when no label is
		// available does nothing.
		if (errorLbl != null && !errorLbl.isDisposed()) {
			errorLbl.setText(message);
			// A blank message also removes the error icon; re-laying out the parent resizes the
			// label to fit the new text.
			errorLbl.setImage(StringUtils.isBlank(message) ? 
				null : CoderUIPlugin.getImage(Images.ERROR));
			errorLbl.getParent().layout();
		}
	}

}
