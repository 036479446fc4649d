/*
 * Displays a REST API's tags in a four-column table with an add/delete toolbar, and opens a modal
 * dialog to create or edit one tag. setRestApi points the table at the API's observable tag list
 * and gives the API to every column label provider as its root model. Add, delete and edit run as
 * operations through the UndoManager, so setUndoManager must be called before any of them. The
 * dialog works on a separate tag object: it binds the name and URL fields with validators and
 * pushes description text through delayed document listeners. On OK, the caller either appends
 * that tag or builds an edit operation from it.
 */
package io.toro.coder.gloop.apidesign.ui.rest.tag;

import com.google.common.base.Functions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import io.toro.coder.core.databind.model.Model;
import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ExternalDocumentationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.TagObservable;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.operation.GloopOperationFactory;
import io.toro.coder.gloop.core.operation.ModifyListOperation;
import io.toro.coder.gloop.ui.util.ValidationUtil;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.SourceViewerFactory;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.control.builder.TextBuilder;
import io.toro.coder.ui.databind.ModelLabelProvider;
import io.toro.coder.ui.databind.RefreshAdvisor;
import io.toro.coder.ui.markdown.MarkdownViewer;
import io.toro.coder.ui.markdown.MarkdownViewerToolBar;
import io.toro.coder.ui.text.DelayedDocumentListener;
import io.toro.coder.ui.theme.CoderStyleUtil;
import io.toro.coder.ui.util.ActionUtil;
import io.toro.coder.ui.util.DialogUtil;
import io.toro.gloop.api.rest.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.databinding.dialog.TitleAreaDialogSupport;
import org.eclipse.jface.databinding.fieldassist.ControlDecorationSupport;
import org.eclipse.jface.databinding.swt.IWidgetValueProperty;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.statushandlers.StatusManager;

public class RestTagViewer extends Composite {
    /**
     * Column indices must match the order of the createTableColumn calls in createTable and the
     * cases in TagTableLabelProvider.getTextValue.
     */
    private static final int INDEX_NAME = 0;
    private static final int INDEX_DESC = 1;
    private static final int INDEX_EXT_DOC_URL = 2;
    private static final int INDEX_EXT_DOC_DESC = 3;

    /**
     * Starts as an empty WritableList so validateName and the viewer have a list before setRestApi
     * runs. It is later replaced by the API's observable list, or by null. addTag, deleteTag and
     * validateName all read whatever list is current.
     */
    private List<TagObservable> tags;

    private TableViewer tableViewer;
    private TableColumnLayout tableColumnLayout;
    private UndoManager undoManager;

    private RestApiObservable restApi;
    private Action deleteAction;
    private ToolBarManager toolbarManager;

    /**
     * One provider per column, kept so that setRestApi and dispose can switch or clear each
     * provider's root model.
     */
    private List<ModelLabelProvider> labelProviders;

    public RestTagViewer(Composite parent, int style) {
        super(parent, style);
        // Zero margins and spacing keep the toolbar flush above the table in this single-column
        // grid.
        setLayout(GridLayoutFactory.swtDefaults().margins(0, 0).spacing(0, 0).create());

        tableColumnLayout = new TableColumnLayout();
        labelProviders = new ArrayList<>();
        tags = new WritableList<>();

        // The toolbar is created first so it sits above the table. setupToolbar runs last because
        // it needs both tableViewer and deleteAction.
        createToolbar();
        createTable();

        setupToolbar();
    }

    public void setUndoManager(UndoManager undoManager) {
        this.undoManager = undoManager;
    }

    public void setRestApi(RestApiObservable restApi) {
        // Providers are detached from the previous API before being attached to the new one, so
        // none keeps tracking the old model.
        if (this.restApi != null) {
            labelProviders.forEach(labelProvider -> labelProvider.setRootModel(null));
        }

        this.restApi = restApi;

        if (this.restApi != null) {
            tags = restApi.getTagsObservable();
            labelProviders.forEach(labelProvider -> labelProvider.setRootModel(restApi));
        } else {
            // With no API the input becomes null and the table shows no rows.
            tags = null;
        }

        tableViewer.setInput(tags);
    }

    /**
     * The caller's contribution items are added in order, and the resulting context menu is
     * installed on the table control. The manager is returned so the caller can add more entries.
     */
    public MenuManager createMenu(IContributionItem... groups) {
        MenuManager menuManager = new MenuManager();
        for (IContributionItem group : groups) {
            menuManager.add(group);
        }

        Menu menu = menuManager.createContextMenu(tableViewer.getControl());
        tableViewer.getControl().setMenu(menu);
        return menuManager;
    }

    public RestApiObservable getRestApi() {
        return restApi;
    }

    public TableViewer getViewer() {
        return tableViewer;
    }

    public void addTag(TagObservable tag) {
        // The parent is set before the add operation runs, so the tag already belongs to the
        // current API when it enters the list. The flag is true here for an add and false in
        // deleteTag for a removal.
        tag.setParent(restApi);
        undoManager.execute(new ModifyListOperation("Add Tag", tags, tag, true));
        // Focusing, selecting and revealing the new row scrolls it into view, and the selection
        // listener then enables the delete action.
        tableViewer.getTable().setFocus();
        tableViewer.setSelection(new StructuredSelection(tag));
        tableViewer.reveal(tag);
    }

    @Override
    public boolean setFocus() {
        // This only acts when nothing is selected and the API has at least one tag: it selects the
        // first tag and returns true. In every other case it returns false and does nothing, even
        // when a row is already selected.
        if (tableViewer.getSelection().isEmpty() && restApi != null && !restApi.getTagsObservable().isEmpty()) {
            TagObservable tag = restApi.getTagsObservable().get(0);
            tableViewer.getTable().setFocus();
            tableViewer.setSelection(new StructuredSelection(tag));
            tableViewer.reveal(tag);
            return true;
        }
        return false;
    }

    public void deleteTag() {
        // Cancelling the confirmation leaves the list untouched.
        if (MessageDialog.openConfirm(getShell(), "Confirm Deletion", "Do you want to delete the selected tag?")) {
            IStructuredSelection selection = tableViewer.getStructuredSelection();
            if (!selection.isEmpty()) {
                // Non-tag elements in the selection are dropped. Each remaining tag becomes its
                // own removal operation, and all of them are wrapped in one BatchOperation, so a
                // single undo restores every tag deleted together.
                List<IUndoableOperation> deleteOperations = (List) selection.toList().stream()
                        .filter(select -> select instanceof TagObservable)
                        .map((select) -> new ModifyListOperation("Delete Tag", tags, (TagObservable) select, false))
                        .collect(Collectors.toList());
                undoManager.execute(new BatchOperation("Delete Tag", deleteOperations));
            }
        }
    }

    protected void createTable() {
        // TableColumnLayout has to be the layout of the table's own parent, so the table gets a
        // dedicated composite that fills and grabs the remaining space.
        Composite composite = (Composite) CompositeBuilder.newComposite(this)
                .layout(tableColumnLayout)
                .layoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create())
                .build();

        tableViewer = new TableViewer(composite, SWT.FULL_SELECTION);
        Table table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(false);
        tableViewer.setContentProvider(new ObservableListContentProvider());

        // create table columns
        createTableColumn("Name", INDEX_NAME, 5);
        createTableColumn("Description", INDEX_DESC, 10);
        createTableColumn("External Doc URL", INDEX_EXT_DOC_URL, 8);
        createTableColumn("External Doc Description", INDEX_EXT_DOC_DESC, 8);

        // Delete or Backspace with a selection goes to deleteTag, which asks for confirmation.
        // Enter opens the edit dialog for the first selected tag. Setting doit to false consumes
        // the key once it has been handled.
        tableViewer.getTable().addKeyListener(KeyListener.keyPressedAdapter(e -> {
            if (e.keyCode == SWT.DEL || e.keyCode == SWT.BS) {
                if (!tableViewer.getSelection().isEmpty()) {
                    deleteTag();
                    e.doit = false;
                }
            } else if (e.keyCode == SWT.CR) {
                if (!tableViewer.getSelection().isEmpty()) {
                    Object firstElement = tableViewer.getStructuredSelection().getFirstElement();
                    if (firstElement instanceof TagObservable) {
                        showEditTagDialog((TagObservable) firstElement);
                        e.doit = false;
                    }
                }
            }
        }));

        // A double click edits only the first selected element, and only when that element is a
        // tag.
        tableViewer.addDoubleClickListener(e -> {
            if (!tableViewer.getSelection().isEmpty()) {
                Object firstElement = tableViewer.getStructuredSelection().getFirstElement();
                if (firstElement instanceof TagObservable) {
                    showEditTagDialog((TagObservable) firstElement);
                }
            }
        });
    }

    protected void createToolbar() {
        // The delete action starts disabled and is only switched on by the selection listener in
        // setupToolbar.
        toolbarManager = new ToolBarManager(SWT.FLAT);
        toolbarManager.createControl(this);
        CoderStyleUtil.styleFlatButton(toolbarManager.getControl());
        toolbarManager.getControl().setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).create());

        toolbarManager.add(ActionUtil.createAction("addTag", "Add Tag", "Add Tag", CoderUIPlugin.getImageDescriptor(Images.ADD), IAction.AS_PUSH_BUTTON, () -> showAddTagDialog()));
        deleteAction = ActionUtil.createAction("deleteTag", "Delete Tag", "Delete Tag", CoderUIPlugin.getImageDescriptor(Images.DELETE), IAction.AS_PUSH_BUTTON, () -> deleteTag());
        toolbarManager.add(deleteAction);
        deleteAction.setEnabled(false);
    }

    protected void setupToolbar() {
        tableViewer.addSelectionChangedListener(e -> {
            // Delete is enabled whenever anything is selected, because deleteTag itself filters
            // out non-tag elements.
            deleteAction.setEnabled(!e.getSelection().isEmpty());
        });

        // The toolbar takes the table's background so the two read as one control. The update call
        // makes the added actions appear.
        toolbarManager.getControl().setBackground(tableViewer.getControl().getBackground());
        toolbarManager.update(false);
    }

    protected void createTableColumn(String tableColumnName, int index, int weight) {
        TableViewerColumn tableColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        // Each column gets its own provider bound to its index. The provider is wrapped for styled
        // text and registered in labelProviders so it receives the API as root model.
        TagTableLabelProvider labelProvider = new TagTableLabelProvider(index);
        labelProviders.add(labelProvider);
        tableColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));
        TableColumn column = tableColumn.getColumn();
        tableColumnLayout.setColumnData(column, new ColumnWeightData(weight, 20, true));
        column.setText(tableColumnName);
    }

    /**
     * The dialog builds a fresh tag against the current API, and OK hands it to addTag. Without an
     * API, an error is both shown and logged instead.
     */
    public void showAddTagDialog() {
        if (restApi != null) {
            TagDialog tagDialog = new TagDialog(getShell());
            if (tagDialog.open() == IDialogConstants.OK_ID) {
                addTag(tagDialog.getTag());
            }
        } else {
            StatusManager.getManager().handle(new Status(Status.ERROR, "io.toro.coder.gloop.apidesign.ui", "Rest Api is null"), StatusManager.SHOW | StatusManager.LOG);
        }
    }

    @Override
    public void dispose() {
        // Root models are cleared before the widget is disposed, so no provider stays attached to
        // the API after this viewer is gone.
        labelProviders.forEach(p -> {
            p.setRootModel(null);
        });
        labelProviders.clear();

        super.dispose();
    }

    public void showEditTagDialog(TagObservable tag) {
        if (restApi != null) {
            // The dialog is given the listed tag but edits the object it builds from it. On OK,
            // the edit operation pairs the listed tag with the dialog's tag, so the listed tag
            // changes through the undo manager.
            TagDialog tagDialog = new TagDialog(getShell(), tag);
            if (tagDialog.open() == IDialogConstants.OK_ID) {
                undoManager.execute(RestApiOperationFactory.createEditTag(tag, tagDialog.getTag()));
            }
        } else {
            StatusManager.getManager().handle(new Status(Status.ERROR, "io.toro.coder.gloop.apidesign.ui", "Rest Api is null"), StatusManager.SHOW | StatusManager.LOG);
        }
    }

    /**
     * Returns an error message, or null when the name is acceptable. A blank name is always
     * rejected. A name equal to the one the tag had when the dialog opened is accepted even though
     * that tag is still in the list. Any other name is rejected if a listed tag already has it.
     * The match is case-sensitive: with "pets" listed, renaming to "pets" fails but "Pets" passes.
     */
    private String validateName(String name, String oldName) {
        if (Strings.isNullOrEmpty(name)) {
            return "Name must not be blank";
        } else if (Objects.equals(name, oldName)) {
            return null;
        }

        if (tags != null && tags.stream().anyMatch(t -> t.getName().equals(name))) {
            return new StringBuilder("Name '").append(name).append("' is already exists").toString();
        }

        return null;
    }

    /**
     * This is a title-area dialog whose OK button is enabled only while no validation error is
     * shown. Its bindings and decorations are disposed on every close.
     */
    private class TagDialog extends TitleAreaDialog {
        private Text nameTxt;
        private MarkdownViewer tagDescriptionTxt;
        private Text extDocUrlTxt;
        private MarkdownViewer extDocDescriptionTxt;
        private DelayedDocumentListener tagDescriptionListener;
        private DelayedDocumentListener extDocDescriptionListener;

        private TagObservable tag;
        private String oldName;

        private DataBindingContext dataBinding;
        private List<Binding> bindings;
        private List<ControlDecorationSupport> decoratorSupports;

        public TagDialog(Shell parentShell) {
            this(parentShell, null);
        }

        public TagDialog(Shell parentShell, TagObservable tag) {
            super(parentShell);

            if (tag == null) {
                // A new tag is created against the current API. For an edit, the dialog works on
                // the result of clone, using an empty resolver, rather than on the passed tag.
                this.tag = RestApiObservableFactory.makeTag(restApi, new Tag());
            } else {
                this.tag = RestApiObservableFactory.clone(tag, CoderGloopResolver.empty());
            }
            // This name is captured before any binding exists and is what validateName treats as
            // the tag's own name.
            oldName = this.tag.getName();

            dataBinding = new DataBindingContext();
            bindings = new ArrayList<>();
            decoratorSupports = new ArrayList<>();
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite dialogComposite = (Composite) super.createDialogArea(parent);
            setTitle("Tag Information");
            setMessage("Enter the tag details");

            Composite composite = (Composite) CompositeBuilder.newComposite(dialogComposite)
                    .layout(GridLayoutFactory.swtDefaults()
                            .numColumns(2)
                            .create())
                    .layoutData(GridDataFactory.swtDefaults()
                            .align(SWT.FILL, SWT.FILL)
                            .grab(true, true)
                            .create())
                    .build();

            LabelBuilder.newLabel(composite, "Name:")
                    .layoutData(GridDataFactory.swtDefaults()
                            .align(SWT.RIGHT, SWT.CENTER)
                            .create());
            nameTxt = (Text) TextBuilder.newText(composite)
                    .layoutData(GridDataFactory.swtDefaults()
                            .align(SWT.FILL, SWT.CENTER)
                            .grab(true, false)
                            .create())
                    .build();
            setupKeyPressed(nameTxt);

            GridData descGridData = GridDataFactory.swtDefaults()
                    .align(SWT.FILL, SWT.CENTER)
                    .grab(true, false)
                    .create();
            descGridData.minimumHeight = 50;
            descGridData.heightHint = 50;

            LabelBuilder.newLabel(composite, "Tag Description:")
                    .layoutData(GridDataFactory.swtDefaults()
                            .align(SWT.RIGHT, SWT.TOP)
                            .create());
            // The viewer spans two rows in column two, so the vertical markdown toolbar created
            // next falls into column one of the second row, right-aligned under the label.
            tagDescriptionTxt = new MarkdownViewer(composite, MarkdownViewer.Layout.SOURCE_PREVIEW, SWT.BORDER);
            GridDataFactory.fillDefaults().span(1, 2).grab(true, true).applyTo(tagDescriptionTxt);
            SourceViewerFactory.supportUndo(tagDescriptionTxt.getSourceViewer());
            SourceViewerFactory.addBasicSourceViewerActions(tagDescriptionTxt.getSourceViewer());
            MarkdownViewerToolBar mkToolBar = new MarkdownViewerToolBar(composite, SWT.VERTICAL);
            GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).applyTo(mkToolBar);
            mkToolBar.setMarkdownViewer(tagDescriptionTxt);
            tagDescriptionTxt.setViewerLayout(mkToolBar.getPreferredLayout());

            // Ctrl/Cmd+Enter is also wired into the markdown source widget, so it can confirm the
            // dialog while the description is being edited.
            setupKeyPressed(tagDescriptionTxt.getSourceViewer().getTextWidget());

            LabelBuilder.newLabel(composite, "External Doc. URL:")
                    .layoutData(GridDataFactory.swtDefaults()
                            .align(SWT.RIGHT, SWT.CENTER)
                            .create());
            extDocUrlTxt = (Text) TextBuilder.newText(composite)
                    .layoutData(GridDataFactory.swtDefaults()
                            .align(SWT.FILL, SWT.CENTER)
                            .grab(true, false)
                            .create())
                    .build();
            setupKeyPressed(extDocUrlTxt);

            LabelBuilder.newLabel(composite, "External Doc. Description:")
                    .layoutData(GridDataFactory.swtDefaults()
                            .align(SWT.RIGHT, SWT.TOP)
                            .create());
            extDocDescriptionTxt = new MarkdownViewer(composite, MarkdownViewer.Layout.SOURCE_PREVIEW, SWT.BORDER);
            GridDataFactory.fillDefaults().span(1, 2).grab(true, true).applyTo(extDocDescriptionTxt);
            SourceViewerFactory.supportUndo(extDocDescriptionTxt.getSourceViewer());
            SourceViewerFactory.addBasicSourceViewerActions(extDocDescriptionTxt.getSourceViewer());
            mkToolBar = new MarkdownViewerToolBar(composite, SWT.VERTICAL);
            GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).applyTo(mkToolBar);
            mkToolBar.setMarkdownViewer(extDocDescriptionTxt);
            extDocDescriptionTxt.setViewerLayout(mkToolBar.getPreferredLayout());

            setupKeyPressed(extDocDescriptionTxt.getSourceViewer().getTextWidget());

            disposeBindings();
            // The converter is an identity String-to-String conversion. The before-set validator
            // runs before the value is written, so a rejected name never reaches the tag.
            UpdateValueStrategy nameUpdateStrategy = UpdateValueStrategy.create(IConverter.create(String.class, String.class, Functions.identity()));
            nameUpdateStrategy.setBeforeSetValidator(value -> {
                // oldName is the name the tag had when the dialog opened.
                String errorMessage = validateName(String.valueOf(value), oldName);

                if (!Strings.isNullOrEmpty(errorMessage)) {
                    return ValidationStatus.error(errorMessage);
                }
                return ValidationStatus.ok();
            });
            // With no model-to-target strategy the binding uses the default, which also fills the
            // field from the tag's current name.
            createBindValue("name", nameTxt, tag, WidgetProperties.text(SWT.Modify), TagObservable.class, nameUpdateStrategy, null);

            // The markdown is filled before the listener is added, so loading the existing
            // description does not itself trigger a set-property operation. Later edits are
            // applied 400 ms after typing stops, as undoable set-property operations on the
            // dialog's tag.
            tagDescriptionTxt.setMarkdown(tag.getDescription() == null ? "" : tag.getDescription());
            tagDescriptionTxt.getDocument().addDocumentListener(tagDescriptionListener = new DelayedDocumentListener(400, (DocumentEvent e) -> {
                undoManager.execute(GloopOperationFactory.createSetProperty(tag, "description", tagDescriptionTxt.getDocument().get()));
            }));

            UpdateValueStrategy docUrlUpdateStrategy = UpdateValueStrategy.create(IConverter.create(String.class, String.class, Functions.identity()));
            // A blank URL is an error, so the OK button stays disabled until a valid URI is
            // entered. The URL is effectively required.
            docUrlUpdateStrategy.setBeforeSetValidator(value -> {
                if (Strings.isNullOrEmpty(String.valueOf(value))) {
                    return ValidationStatus.error("External Doc. URL must not be blank");
                } else if (!ValidationUtil.isValidUri((String) value)) {
                    return ValidationStatus.error("External Doc. URL is not valid");
                } else {
                    return ValidationStatus.ok();
                }
            });
            // The URL is bound on the tag's external documentation object, not on the tag, which
            // is why that class is passed as the bean type.
            createBindValue("url", extDocUrlTxt, tag.getExternalDocumentationObservable(), WidgetProperties.text(SWT.Modify), ExternalDocumentationObservable.class, docUrlUpdateStrategy, null);

            // This follows the same order as the tag description: preset with null treated as
            // empty, then listen. The 400 ms operations target the external documentation object.
            extDocDescriptionTxt.setMarkdown(tag.getExternalDocumentationObservable().getDescription() == null ? "" : tag.getExternalDocumentationObservable().getDescription());
            extDocDescriptionTxt.getDocument().addDocumentListener(extDocDescriptionListener = new DelayedDocumentListener(400, (DocumentEvent e) -> {
                undoManager.execute(GloopOperationFactory.createSetProperty(tag.getExternalDocumentationObservable(), "description", extDocDescriptionTxt.getDocument().get()));
            }));

            // This routes the binding context's validation status into the title area. Error
            // messages arrive through setErrorMessage, which also toggles the OK button.
            TitleAreaDialogSupport.create(this, dataBinding);

            return composite;
        }

        @Override
        protected Control createContents(Composite parent) {
            return super.createContents(parent);
        }

        /**
         * Descriptions typed within the listeners' delay reach the tag before the dialog closes.
         */
        @Override
        protected void okPressed() {
            tagDescriptionListener.flush();
            extDocDescriptionListener.flush();
            super.okPressed();
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            // OK starts disabled and is enabled only when setErrorMessage receives a blank
            // message.
            Button okBtn = createButton(parent, IDialogConstants.OK_ID, DialogUtil.getOkMod1ReturnButtonLabel(), true);
            okBtn.setEnabled(false);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }

        private void setupKeyPressed(Control control) {
            control.addKeyListener(KeyListener.keyPressedAdapter(e -> {
                // MOD1 is Ctrl on Windows and Linux and Command on macOS. The shortcut only fires
                // while OK is enabled, so it cannot get past validation.
                if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == SWT.CR) {
                    if (getButton(IDialogConstants.OK_ID).isEnabled()) {
                        okPressed();
                    }
                }
            }));
        }

        @Override
        public void setErrorMessage(String newErrorMessage) {
            // The OK button may not exist yet when the first status arrives, because the dialog
            // area is built before the button bar. In that case only the message is set.
            super.setErrorMessage(newErrorMessage);
            Button okButton = getButton(IDialogConstants.OK_ID);
            if (okButton != null) {
                okButton.setEnabled(StringUtils.isBlank(newErrorMessage));
            }
        }

        @Override
        protected boolean isResizable() {
            return super.isResizable();
        }

        @Override
        protected Point getInitialSize() {
            // The dialog always opens at a fixed 600 by 600, whatever its content size.
            return new Point(600, 600);
        }

        @Override
        public boolean close() {
            // okPressed reaches this through super.okPressed after both listeners are flushed.
            // Cancel and closing the window also pass here, so the bindings are released on every
            // path.
            disposeBindings();

            return super.close();
        }

        private void disposeBindings() {
            // Disposing the context drops every binding it holds. The decorations are disposed
            // separately so their markers leave the controls.
            dataBinding.dispose();
            decoratorSupports.stream().forEach(ControlDecorationSupport::dispose);
        }

        private <T> Binding createBindValue(String propertyName, Widget widget, Model model, IWidgetValueProperty valueProperty, Class<?> clazz, UpdateValueStrategy targetToModel, UpdateValueStrategy modelToTarget) {
            // The widget value is observed with a 200 ms delay, so the model and its validator see
            // typed text only after a short pause. Each binding's decoration and binding are kept
            // for disposeBindings.
            IObservableValue<T> targetObservable = (IObservableValue<T>) valueProperty.observeDelayed(200, widget);
            IObservableValue<T> modelObservable = BeanProperties.value((Class) clazz, propertyName).observe(model);
            Binding binding = dataBinding.bindValue(targetObservable, modelObservable, targetToModel, modelToTarget);

            decoratorSupports.add(ControlDecorationSupport.create(binding, SWT.LEFT | SWT.TOP));
            bindings.add(binding);
            return binding;
        }

        /**
         * This returns the tag the dialog edited: the new tag for an add, or the object built by
         * clone for an edit.
         */
        public TagObservable getTag() {
            return tag;
        }
    }

    /**
     * This provider watches only the description, name and url properties, and acts as its own
     * refresh advisor.
     */
    private class TagTableLabelProvider extends ModelLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider, RefreshAdvisor {
        private int index;

        public TagTableLabelProvider(int index) {
            super(ImmutableSet.of(
                    "description",
                    "name",
                    "url"
            ));
            this.index = index;
            setRefreshAdvisor(this);
        }

        @Override
        public StyledString getStyledText(Object element) {
            StyledString st = new StyledString();
            if (element instanceof TagObservable) {
                // Non-tag elements produce an empty styled string.
                st.append(getTextValue((TagObservable) element, index));
            }
            return st;
        }

        private String getTextValue(TagObservable tag, int index) {
            // Null values are shown as empty text. An index outside the four constants falls
            // through and also yields empty text.
            switch (index) {
                case INDEX_NAME:
                    return Strings.nullToEmpty(tag.getName());
                case INDEX_DESC:
                    return Strings.nullToEmpty(tag.getDescription());
                case INDEX_EXT_DOC_URL:
                    return Strings.nullToEmpty(tag.getExternalDocumentationObservable().getUrl());
                case INDEX_EXT_DOC_DESC:
                    return Strings.nullToEmpty(tag.getExternalDocumentationObservable().getDescription());
            }
            return "";
        }

        @Override
        public boolean shouldRefresh(Object element, String propertyName) {
            // Table rows are tags, so a change on a tag's external documentation is turned into a
            // label change for the owning tag's row. The method returns false in that case and
            // true for everything else.
            if (element instanceof ExternalDocumentationObservable) {
                ApiPropertyObservable<?> apiParent = ((ExternalDocumentationObservable) element).getParent();
                if (apiParent instanceof TagObservable) {
                    fireLabelProviderChanged(new LabelProviderChangedEvent(this, apiParent));
                    return false;
                }
            }

            return true;
        }
    }

}
