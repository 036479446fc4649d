/*
 * Builds the description page of the new-parameter wizard: a label, a Markdown editor with
 * preview, and a toolbar that drives the editor. The editor's document is kept in a field so the
 * wizard can later read the typed text through getParamDescription.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.ui.control.SourceViewerFactory;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.markdown.MarkdownViewer;
import io.toro.coder.ui.markdown.MarkdownViewerToolBar;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ParameterWizardDescriptionPage extends AbstractCoderWizardPage {
	private Document document;

	public ParameterWizardDescriptionPage() {
		super("Description", "New Parameter", "A brief description of the parameter. This could contain examples of use. CommonMark syntax may be used for rich text representation.");
	}

	@Override
	protected Composite createPage(Composite composite) {
		// Two columns: the label and the toolbar share the first, and the editor fills the second.
		Composite page = (Composite) CompositeBuilder.newComposite(composite)
			.layout(
				GridLayoutFactory.fillDefaults().numColumns(2).create()
			)
			.layoutData(
				GridDataFactory.fillDefaults().grab(true, true).create()
			)
			.build();

		LabelBuilder.newLabel(page, "Description:")
			.layoutData(
				GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).grab(false, false).create()
			);

		MarkdownViewer descriptionViewer = new MarkdownViewer(page, MarkdownViewer.Layout.SOURCE_PREVIEW, SWT.BORDER);
		// Spans two rows, so the toolbar created later falls into the free first-column cell below
		// the label.
		GridDataFactory.fillDefaults().span(1, 2).grab(true, true).applyTo(descriptionViewer);

		// Adds undo and basic editing actions to the editor's source pane.
		SourceViewerFactory.supportUndo(descriptionViewer.getSourceViewer());
		SourceViewerFactory.addBasicSourceViewerActions(descriptionViewer.getSourceViewer());
		document = descriptionViewer.getDocument();

		MarkdownViewerToolBar mkToolBar = new MarkdownViewerToolBar(page, SWT.VERTICAL);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).applyTo(mkToolBar);
		mkToolBar.setMarkdownViewer(descriptionViewer);
		// The editor takes the layout the toolbar prefers once the toolbar is linked to it.
		descriptionViewer.setViewerLayout(mkToolBar.getPreferredLayout());
		return page;
	}

	public String getParamDescription() {
		// Valid only after createPage has run, because the document is assigned there.
		return document.get();
	}
}
