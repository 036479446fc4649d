/*
 * Wizard page that lists every OperationParameterType value in a single-select table, with a
 * markdown description of the selected type beneath it. A selection listener swaps the description
 * text whenever the selection changes. QUERY is preselected when the page is built.
 * getSelectedParameterType falls back to QUERY when nothing is selected, so callers always receive
 * a type.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.markdown.MarkdownViewer;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.gloop.api.rest.OperationParameterType;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * Package-private, so only classes in this package can create it.
 */
class ParameterWizardTypePage extends AbstractCoderWizardPage {

    /**
     * Created in createPage, so getSelectedParameterType must not be called before the page
     * controls exist.
     */
    private TableViewer typeListViewer;

    protected ParameterWizardTypePage() {
        super("Parameter Type", "New Parameter", "Select a parameter type");
    }

    @Override
    protected Composite createPage(Composite composite) {
        Composite page = CompositeBuilder
                .newComposite(composite)
                .layout(GridLayoutFactory.fillDefaults().numColumns(2).create())
                .layoutData(GridDataFactory.fillDefaults().grab(true, true).create())
                .build();
        LabelBuilder.newLabel(page, "Type:")
                .layoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).grab(false, false).create());
        // A vertical SashForm stacks the type table above the description, and the user can drag
        // the divider between them.
        SashForm sash = new SashForm(page, SWT.VERTICAL);
        GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(sash);
        typeListViewer = new TableViewer(sash, SWT.SINGLE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).span(2, 1).applyTo(typeListViewer.getTable());
        typeListViewer.setContentProvider(ArrayContentProvider.getInstance());
        typeListViewer.setLabelProvider(new ParameterTypeLabelProvider());
        // Rows come straight from the enum, in declaration order, so any constant added to
        // OperationParameterType appears here automatically.
        typeListViewer.setInput(OperationParameterType.values());
        MarkdownViewer markdownViewer = new MarkdownViewer(sash, MarkdownViewer.Layout.PREVIEW_ONLY, true, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(markdownViewer);
        typeListViewer.addSelectionChangedListener(e -> {
            // An empty selection leaves the previous description in place instead of clearing it.
            if (!e.getSelection().isEmpty()) {
                switch ((OperationParameterType) e.getStructuredSelection().getFirstElement()) {
                    case PATH:
                        markdownViewer.setMarkdown("Path parameters are variable parts of a URL path. They are typically used to point to a specific resource within a collection, such as a user identified by ID. A URL can have several path parameters, each denoted with curly braces _{ }_.");
                        break;
                    case QUERY:
                        markdownViewer.setMarkdown("Query parameters are the most common type of parameters. They appear at the end of the request URL after a question mark _(?)_, with different *name*=__value__ pairs separated by ampersands _(&)_. Query parameters can be required and optional.");
                        break;
                    case HEADER:
                        markdownViewer.setMarkdown("An API call may require that custom headers be sent with an HTTP request. OpenAPI lets you define custom request headers as in: __header parameters__.");
                        break;
                    case COOKIE:
                        markdownViewer.setMarkdown("Operations can also pass parameters in the Cookie header, as Cookie: *name*=__value__. Multiple cookie parameters are sent in the same header, separated by a semicolon and space.");
                        break;
                    case FORM:
                        markdownViewer.setMarkdown("Used to describe the payload of an HTTP request when either __application/x-www-form-urlencoded__, __multipart/form-data__ or both are used as the content type of the request _(in Swagger's definition, the consumes property of an operation)_. This is the only parameter type that can be used to send files, thus supporting the file type. Since form parameters are sent in the payload, they cannot be declared together with a body parameter for the same operation.");
                        break;
                    // Any type without its own text, such as one added to the enum later, clears
                    // the preview instead of keeping a stale description.
                    default:
                        markdownViewer.setMarkdown("");
                        break;
                }
            }
        });
        // Set after the listener is attached, so the QUERY description is already shown when the
        // page first opens.
        typeListViewer.setSelection(new StructuredSelection(OperationParameterType.QUERY));
        return page;
    }

    public OperationParameterType getSelectedParameterType() {
        // Returns QUERY for an empty selection, which matches the initial default set in
        // createPage.
        return typeListViewer.getSelection().isEmpty() ? OperationParameterType.QUERY : (OperationParameterType) typeListViewer.getStructuredSelection().getFirstElement();
    }
}
