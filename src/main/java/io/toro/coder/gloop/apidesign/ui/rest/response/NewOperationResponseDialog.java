/*
 * Dialog that gathers the status code, body, description and headers for a new operation response.
 * The constructor creates a blank response observable tied to the operation. createDialogArea
 * builds the four fields. The status list hides codes already used by existing responses, and the
 * body and header choices come from the properties of the operation's output model. Each field
 * change reruns validate. setErrorMessage enables OK only when validate reports no error.
 * okPressed copies the widget values onto the response, which getResult then hands to the caller.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import com.google.common.base.Strings;

import io.toro.coder.gloop.apidesign.core.HttpStatus;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.MockGloopObject;
import io.toro.coder.gloop.ui.modelviewer.GloopObjectLabelProvider;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.control.builder.TextBuilder;
import io.toro.gloop.api.rest.OperationResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.nebula.jface.tablecomboviewer.TableComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to create {@link OperationResponseObservable}.
 */
public class NewOperationResponseDialog extends TitleAreaDialog {

	/**
	 * Existing responses of the operation; they are used only to hide status codes that are
	 * already taken.
	 */
	private List<OperationResponse> responses;
	/**
	 * Created once in the constructor and filled in only by okPressed, so the same instance is
	 * returned whether the dialog was confirmed or cancelled.
	 */
	private OperationResponseObservable response;
	private OperationObservable operation;

	private ComboViewer statusCombo;
	private TableComboViewer bodyCombo;
	private Text descText;
	private TableComboViewer headerViewer;

	private int statusCode;
	private GloopObjectLabelProvider bodyLabelProvider;
	private GloopObjectLabelProvider headersLabelProvider;
	/**
	 * Placeholder "None" entry in the header list, compared by identity in the header filter and
	 * in okPressed; it stays null when the operation has no output model.
	 */
	private MockGloopObject noneHeaderChoice;

	public NewOperationResponseDialog(Shell parentShell, List<OperationResponse> responses,
			OperationObservable operationObservable) {
		super(parentShell);
		this.responses = responses;
		this.response = RestApiObservableFactory.makeOperationResponse(operationObservable, -1,
				new OperationResponse());
		this.operation = operationObservable;
	}

	/**
	 * Callers must check the dialog's return code first, because a cancelled dialog still returns
	 * the unfilled response.
	 */
	public OperationResponseObservable getResult() {
		return response;
	}

	@Override
	public void setErrorMessage(String newErrorMessage) {
		super.setErrorMessage(newErrorMessage);
		Button okButton = getButton(OK);
		// The OK button does not exist yet while createDialogArea runs its first validation, so
		// the null check is needed; a null or empty message enables OK.
		if (okButton != null) {
			okButton.setEnabled(Strings.isNullOrEmpty(newErrorMessage));
		}
	}

	@Override
	public boolean close() {
		// The null checks cover the case where close is called before createDialogArea has created
		// the providers.
		if (bodyLabelProvider != null)
			bodyLabelProvider.dispose();
		if (headersLabelProvider != null)
			headersLabelProvider.dispose();
		return super.close();
	};

	@Override
	protected void okPressed() {
		// OK can only be pressed, by click or by keyboard, when validate passes, and validate
		// requires a status selection, so the selected Integer is always present to parse here.
		statusCode = Integer.parseInt(String.valueOf(statusCombo.getStructuredSelection().getFirstElement()));
		Object selectedElement = bodyCombo.getStructuredSelection().getFirstElement();

		response.setStatusCode(statusCode);
		response.setDescription(descText.getText());
		// Body and headers are stored only when the selected body is a Gloop object, so headers
		// chosen without a body are not written to the response.
		if (selectedElement instanceof GloopObjectObservable) {
			GloopObjectObservable<?> gloopObject = (GloopObjectObservable<?>) selectedElement;
			response.setBodyObject(gloopObject);
			response.setBody(gloopObject.getName());
			// An empty header selection, or the "None" entry, leaves the response's headers unset.
			if (!headerViewer.getStructuredSelection().isEmpty()
					&& headerViewer.getStructuredSelection().getFirstElement() != noneHeaderChoice) {
				// The header filter admits only GloopModelObservable elements and the "None"
				// entry, and "None" was excluded above, so this cast holds.
				GloopModelObservable headers = (GloopModelObservable) headerViewer.getStructuredSelection()
						.getFirstElement();
				response.setHeaders(headers.getName());
				response.setHeadersModel(headers);
			}
		}
		super.okPressed();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogComposite = (Composite) super.createDialogArea(parent);
		setTitle("New Operation Response");
		setMessage("Enter operation response details");

		Composite composite = (Composite) CompositeBuilder.newComposite(dialogComposite)
				.layout(GridLayoutFactory.swtDefaults().numColumns(2).create())
				.layoutData(GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).grab(true, true).create())
				.build();

		// status code field
		LabelBuilder.newLabel(composite, "Status:")
				.layoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).create());

		statusCombo = new ComboViewer(composite);
		statusCombo.setContentProvider(ArrayContentProvider.getInstance());
		statusCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// A code of -1 is shown as its HttpStatus text alone; any other code is shown as
				// "code: text", e.g. 404 becomes "404: " followed by HttpStatus.get(404).
				if (element instanceof Integer) {
					if (((Integer) element) == -1) {
						return HttpStatus.get((int) element);
					} else {
						return element + ": " + HttpStatus.get((int) element);
					}
				}
				return null;
			}
		});
		statusCombo.setFilters(new ViewerFilter[] { new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Hides every code already used by an existing response, e.g. an operation that
				// already has a 200 response cannot get a second one.
				return responses.stream().noneMatch(response -> response.getCode() == ((Integer) element));
			}
		} });
		statusCombo.getControl().setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		// The choices are the keys of the HttpStatus map; the filter and label provider expect
		// these keys to be Integers.
		statusCombo.setInput(HttpStatus.get().keySet().toArray());
		statusCombo.addSelectionChangedListener(e -> {
			setErrorMessage(validate());
		});

		// response body selector field
		LabelBuilder.newLabel(composite, "Body:")
				.layoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).create());

		bodyCombo = new TableComboViewer(composite, SWT.READ_ONLY | SWT.BORDER);
		bodyCombo.setContentProvider(ArrayContentProvider.getInstance());
		bodyLabelProvider = new GloopObjectLabelProvider();
		bodyCombo.setLabelProvider(new DecoratingStyledCellLabelProvider(bodyLabelProvider, bodyLabelProvider, null));
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(bodyCombo.getControl());
		bodyCombo.addSelectionChangedListener(e -> setErrorMessage(validate()));

		// populate body choices from the output model
		IObservableList<GloopObjectObservable<?>> properties = operation.getOutputModel() != null
				? operation.getOutputModel().getProperties() : null;
		// Without an output model the body list has no input, and the header list further down
		// stays empty as well.
		if (operation.getOutputModel() != null) {
			bodyCombo.setInput(properties);
		}

		// response description field
		GridData descGridData = GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create();
		// The description area gets a fixed height of 50 pixels, both as its minimum and as its
		// hint.
		descGridData.minimumHeight = 50;
		descGridData.heightHint = 50;
		LabelBuilder.newLabel(composite, "Description:")
				.layoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.TOP).create());
		descText = (Text) TextBuilder.newTextArea(composite).modifyDelayedListener(text -> {
			setErrorMessage(validate());
		}).layoutData(descGridData).build();
		descText.addKeyListener(KeyListener.keyPressedAdapter(e -> {
			// MOD1+Enter (Ctrl, or Command on macOS) submits from the description area, but only
			// when validation passes, so this shortcut cannot skip the OK button's rule.
			if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == SWT.CR && validate() == null) {
				okPressed();
			}
		}));

		// response headers selector field
		LabelBuilder.newLabel(composite, "Headers:")
				.layoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).create());

		headerViewer = new TableComboViewer(composite, SWT.READ_ONLY | SWT.BORDER);
		headerViewer.setContentProvider(ArrayContentProvider.getInstance());
		headersLabelProvider = new GloopObjectLabelProvider();
		headerViewer.setLabelProvider(new DecoratingStyledCellLabelProvider(headersLabelProvider, headersLabelProvider, null));
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(headerViewer.getControl());
		headerViewer.setFilters(new ViewerFilter[] { new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Only model-typed properties and the "None" entry are offered as headers; plain
				// fields from the same list are filtered out.
				if (!(element instanceof GloopModelObservable) && element != noneHeaderChoice) {
					return false;
				}
				return true;
			}
		} });

		// init with a "None" choice selected
		if (operation.getOutputModel() != null) {
			// The properties are copied, so inserting "None" does not change the output model's
			// own observable list.
			List<GloopObjectObservable<?>> gloopObjects = new ArrayList<>(properties);
			noneHeaderChoice = new MockGloopObject("None");
			gloopObjects.add(0, noneHeaderChoice);
			headerViewer.setInput(gloopObjects);
			headerViewer.setSelection(new StructuredSelection(noneHeaderChoice));
		}

		// The first validation always fails because no status is selected yet; the OK button does
		// not exist at this point, so createContents disables it afterwards.
		setErrorMessage(validate());
		return composite;
	}

	/**
	 * Validates values of attached widgets.
	 * @return the error message, or null if all values are valid
	 */
	protected String validate() {
		String errorMessage = null;
		// Checks run in order and the first failure wins, so a missing status code is reported
		// before a blank description; the body is not checked.
		if (errorMessage == null && statusCombo.getStructuredSelection().isEmpty()) {
			errorMessage = String.format("%s cannot be blank", "Status code");
		}
		if (errorMessage == null && StringUtils.isBlank(descText.getText())) {
			errorMessage = String.format("%s cannot be blank", "Description");
		}
		return errorMessage;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		// Dialog buttons are created after the dialog area, so OK is disabled here to match the
		// always-failing initial validation.
		getButton(OK).setEnabled(false);

		return control;
	}
}
