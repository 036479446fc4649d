/*
 * Form for editing a REST API's external documentation. It has a URL text field, bound with
 * validation and error decorations to the model's url property, and a Markdown editor whose text
 * is written to the description property. The constructor builds the controls once. setRestApi
 * then connects them to one model at a time, first removing the previous model's bindings and
 * document listener. Both editing paths are given the undo manager.
 */
package io.toro.coder.gloop.apidesign.ui.rest.doc;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ExternalDocumentationObservable;
import io.toro.coder.gloop.apidesign.ui.rest.UndoableConverter;
import io.toro.coder.gloop.core.operation.GloopOperationFactory;
import io.toro.coder.ui.control.SourceViewerFactory;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.control.builder.TextBuilder;
import io.toro.coder.ui.markdown.MarkdownViewer;
import io.toro.coder.ui.markdown.MarkdownViewerToolBar;
import io.toro.coder.ui.text.DelayedDocumentListener;
import io.toro.coder.ui.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.jface.databinding.fieldassist.ControlDecorationSupport;
import org.eclipse.jface.databinding.swt.IWidgetValueProperty;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class RestApiDocForm extends Composite {
	
	private final static String DOC_URL_TOOLTIP = "The URL for the target documentation. Value MUST be in the format of a URL.";
	private final static String DOC_DESC_TOOLTIP = "A short description of the target documentation. GFM syntax can be used for rich text representation.";
	
	private Text docUrlTxt;
	private MarkdownViewer docDescriptionTxt;

	
	private ExternalDocumentationObservable externalDocumentation;
	
	/**
	 * Holds the URL binding; the documentation wizard page passes this context to
	 * WizardPageSupport, so its validation status drives that page.
	 */
	private DataBindingContext dataBinding;

	/** The decorations of the current bindings, which disposing a binding leaves in place. */
	private final List<ControlDecorationSupport> decorations = new ArrayList<>();
	
	private UndoManager undoManager;

	/**
	 * Kept so the next setRestApi call, including a call with a null model, can detach it from the
	 * document.
	 */
	private DelayedDocumentListener descriptionListener;

	public RestApiDocForm(Composite parent, int style, UndoManager undoManager) {
		super(parent, style);
		setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());

		this.undoManager = undoManager;
		dataBinding = new DataBindingContext();
		
		// REST API doc URL
		LabelBuilder.newLabel(this, "Documentation URL:")
					.toolTipText(DOC_URL_TOOLTIP);
		docUrlTxt = TextBuilder.newText(this)
				.message(DOC_URL_TOOLTIP)
				.layoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create())
				.build();
				
		// Description
		LabelBuilder.newLabel(this, "Description:")
					.toolTipText(DOC_DESC_TOOLTIP)
					.layoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).grab(false, false).create());
		docDescriptionTxt = new MarkdownViewer(this,	MarkdownViewer.Layout.SOURCE_PREVIEW, SWT.BORDER);
		// Spans two rows, so the vertical toolbar created next lands in the first column under the
		// Description label, beside the viewer.
		GridDataFactory.fillDefaults().span(1, 2).grab(true, true).applyTo(docDescriptionTxt);

		// Set up source viewer actions
		SourceViewerFactory.supportUndo(docDescriptionTxt.getSourceViewer());
		SourceViewerFactory.addBasicSourceViewerActions(docDescriptionTxt.getSourceViewer());
		
		MarkdownViewerToolBar mkToolBar = new MarkdownViewerToolBar(this, SWT.VERTICAL);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).applyTo(mkToolBar);
		mkToolBar.setMarkdownViewer(docDescriptionTxt);
		docDescriptionTxt.setViewerLayout(mkToolBar.getPreferredLayout());
	}
	
	public void setRestApi(ExternalDocumentationObservable externalDocumentation) {
		if (this.externalDocumentation != null) {
			disposeBindings();
		}
		
		this.externalDocumentation = externalDocumentation;
		
		// A null model leaves the form unbound: the description listener is detached so Markdown
		// edits write nowhere, and nothing else is set up.
		if (this.externalDocumentation == null) {
			if (descriptionListener != null) {
				docDescriptionTxt.getDocument().removeDocumentListener(descriptionListener);
				descriptionListener = null;
			}
			return;
		}
		
		UpdateValueStrategy urlUpdateStrategy = new UpdateValueStrategy();
		// Runs on the raw widget text before conversion, and an error status stops the update, so
		// a rejected URL never reaches the model. For example, "   " trims to empty and gets the
		// blank message, while any non-blank text is judged by ValidationUtil.isValidURL.
		urlUpdateStrategy.setAfterGetValidator(value -> {
			String errorMessage = null;
			if (value == null || String.valueOf(value).trim().isEmpty()) {
				errorMessage = "URL should not be blank";
			} else if (!ValidationUtil.isValidURL(String.valueOf(value))) {
				errorMessage = "URL is not valid";
			}
			
			if (errorMessage != null) {
				return ValidationStatus.error(errorMessage);
			} else {
				return ValidationStatus.ok();
			}
		});
		
		createBindValue("url", docUrlTxt, externalDocumentation, 
				WidgetProperties.text(SWT.Modify), ExternalDocumentationObservable.class, urlUpdateStrategy);
		
		// The listener of the previous API goes first, so showing this API's description writes nothing.
		if (descriptionListener != null) {
			docDescriptionTxt.getDocument().removeDocumentListener(descriptionListener);
		}
		// A null description is shown as an empty document.
		docDescriptionTxt.setMarkdown(externalDocumentation.getDescription() == null ? "" : externalDocumentation.getDescription());
		
		// Each time the listener fires, it reads the whole document text and runs one set-property
		// operation through the undo manager. It targets the model passed to this call, not the
		// field, and reads the undoManager field at that moment.
		docDescriptionTxt.getDocument().addDocumentListener(descriptionListener = new DelayedDocumentListener(800, event -> 
			{
				undoManager.execute(GloopOperationFactory.createSetProperty(externalDocumentation, "description", docDescriptionTxt.getDocument().get()));
			}));
	}
	
	public UndoManager getUndoManager() {
		return undoManager;
	}

	/**
	 * The description listener picks this up at once, but the URL converter keeps the manager it
	 * was built with until setRestApi binds again.
	 */
	public void setUndoManager(UndoManager undoManager) {
		this.undoManager = undoManager;
	}

	
	/**
	 * @return the externalDocumentation
	 */
	public ExternalDocumentationObservable getExternalDocumentationObservable() {
		return externalDocumentation;
	}
	
	public DataBindingContext getDataBinding() {
		return dataBinding;
	}

	/**
	 * Binds one String property of the model to a text widget. Widget changes are reported after
	 * typing pauses for 500 ms, checked by the given strategy, then passed through an
	 * UndoableConverter built with the current undo manager. The model-to-widget direction uses
	 * the default strategy.
	 */
	private <T> void createBindValue(String propertyName, Text text, PropertyObservable model, IWidgetValueProperty valueProperty, Class<?> clazz, UpdateValueStrategy targetToModel) {
		IObservableValue<T> targetObservable = valueProperty.observeDelayed(500, text);
		IObservableValue<T> modelObservable = BeanProperties.value((Class) clazz, propertyName).observe(model);
		
		if (modelObservable.getValue() != null) {
			text.setText((String) modelObservable.getValue());
		}
		
		// A missing strategy is replaced here, so the undoable converter is set in every case.
		if (targetToModel == null) {
			targetToModel = new UpdateValueStrategy();
		}
		targetToModel.setConverter(new UndoableConverter(String.class, String.class, text, model, propertyName, undoManager));
				
		Binding binding = dataBinding.bindValue(targetObservable, modelObservable, targetToModel, null);
			// Each binding gets a decoration that shows its validation status at the control's
			// top-left corner, and the list keeps it for disposeBindings.
			decorations.add(ControlDecorationSupport.create(binding, SWT.LEFT | SWT.TOP));
	}
	
	@Override
	public void dispose() {
		disposeBindings();
		
		super.dispose();
	}

	/**
	 * Disposing the context also disposes every binding in it; the decorations are disposed
	 * separately afterwards.
	 */
	private void disposeBindings() {
		if (dataBinding != null) {
			dataBinding.dispose();
			decorations.forEach(ControlDecorationSupport::dispose);
			decorations.clear();
			// a disposed decoration leaves its icon on the form until the form is painted again
			redraw();
		}
	}
}
