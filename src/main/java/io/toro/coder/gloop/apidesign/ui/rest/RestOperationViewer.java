/*
 * Builds the REST API editor panel, which uses a stack layout to switch between a tree of the
 * API's paths and an empty-state logo, with a toolbar, an Enabled check box and a base path field
 * above the tree. setRestApi attaches listeners to a RestApiObservable and hands it to the tree,
 * the label providers and the text field. From then on, the paths listener swaps logo and tree as
 * paths come and go. Edits from dialogs, the check box, the base path field and cut run as
 * undoable operations through the UndoManager, so it must be set before the user edits anything.
 * Keys, double-clicks, drag and drop, and copy and paste all lead to the same add, edit and dialog
 * methods.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import com.google.common.base.Strings;

import io.toro.coder.core.databind.model.ModelPropertyChangeListener;
import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.core.util.Togglable;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationBodyParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationConsumeListObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterListObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationProduceListObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseListObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.OperationTagListObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.celleditor.RestOperationPathEditingSupport;
import io.toro.coder.gloop.apidesign.ui.rest.celleditor.RestOperationValueEditingSupport;
import io.toro.coder.gloop.apidesign.ui.rest.dnd.RestOperationDragAdapter;
import io.toro.coder.gloop.apidesign.ui.rest.dnd.RestOperationDropAdapter;
import io.toro.coder.gloop.apidesign.ui.rest.parameter.NewParameterWizard;
import io.toro.coder.gloop.apidesign.ui.rest.path.NewRestPathHandler;
import io.toro.coder.gloop.apidesign.ui.rest.response.NewOperationResponseDialog;
import io.toro.coder.gloop.apidesign.ui.rest.service.ServiceModifier;
import io.toro.coder.gloop.apidesign.ui.rest.tag.EditTagsDialog;
import io.toro.coder.gloop.apidesign.ui.rest.tooltip.RestApiToolTip;
import io.toro.coder.gloop.core.operation.ModifyListOperation;
import io.toro.coder.gloop.core.operation.SetPropertyOperation;
import io.toro.coder.gloop.ui.dnd.PasteAdapter;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.builder.ButtonBuilder;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.control.builder.TextBuilder;
import io.toro.coder.ui.control.ruler.TreeRuler;
import io.toro.coder.ui.control.tooltip.CoderToolTipUpdater;
import io.toro.coder.ui.theme.CoderStyleUtil;
import io.toro.coder.ui.util.ClipboardUtil;
import io.toro.coder.ui.util.ISelectionListener;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.resolver.GloopResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.ListChangeEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.databinding.swt.ISWTObservableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.IMenuService;

/**
 * Composite whose top control is either treeViewerComposite (toolbar, base path row, ruler and
 * tree) or logoComposite (image, hint and Add Path button), chosen by whether the API has any
 * paths.
 */
public class RestOperationViewer extends Composite {

  /**
   * Column index for editElement calls that target the Path column. It matches the order of the
   * makeColumn calls in createTree, where Path is created first.
   */
  public static final int INDEX_PATH = 0;
  /**
   * Column index of the Value column, the second column created in createTree.
   */
  public static final int INDEX_VALUE = 1;

  /**
   * Shown as the grey hint message inside the empty base path text field.
   */
  private static final String BASE_PATH_TOOLTIP = "The base path on which the API is served, which"
      + " is relative to the host. If it is not included, the API is served directly under the"
      + " host.";

  private TreeColumnLayout treeColumnLayout;

  private TreeViewer operationTree;
  private Text basePathTxt;

  private RestApiObservable restApi;
  private RestOperationContentProvider contentProvider;
  private UndoManager undoManager;
  private Set<PasteAdapter> pasteAdapters;
  private IProject project;

  private IMenuService menuService;
  private ToolBarManager toolbarManager;
  private TreeRuler treeRuler;

  /**
   * True only between setRestApi changing the text field and the delayed observer's first event.
   * That event is then swallowed instead of being written back to the model.
   */
  private boolean initBasePath = false;
  /**
   * Wrapped in a Togglable so the listener can be switched off while this view writes the base
   * path itself.
   */
  private Togglable<ModelPropertyChangeListener> modelListener;
  private RestOperationPathLabelProvider pathLabelProvider;
  private RestOperationValueLabelProvider valueLabelProvider;
  private GloopResolver resolver;
  private Button enableBtn;
  private ModelPropertyChangeListener enabledListener;
  private Composite viewerComposite;
  private ControlDecoration basePathDecorator;
  private CoderToolTipUpdater toolTipUpdater;
  private StackLayout stackLayout;
  private Composite treeViewerComposite;
  private Composite logoComposite;
  /**
   * Kept as a field so that setRestApi and dispose remove the same instance they added.
   */
  private IListChangeListener<? super PathObservable> pathsListener;
  private ServiceModifier serviceModifier;

  /**
   * The build order matters. The toolbar and base path row are added first so they take the top
   * two rows, each spanning both grid columns. The ruler is created before the tree because
   * createTreeRuler sets viewerComposite's layout, and setupTreeRuler needs operationTree to
   * exist. The logo is shown at the end because no API is attached yet.
   */
  public RestOperationViewer(Composite parent, int style, IProject project,
      IMenuService menuService, GloopResolver resolver, ServiceModifier serviceModifier) {
    super(parent, style);
    this.project = project;
    this.menuService = menuService;
    this.resolver = resolver;
    this.serviceModifier = serviceModifier;

    // Copies the model's new enabled value into the check box. It assumes the event carries a
    // Boolean.
    enabledListener = l -> enableBtn.setSelection((Boolean) l.getNewValue());
    pathsListener = this::handlePathsChanged;

    stackLayout = new StackLayout();
    setLayout(stackLayout);

    treeViewerComposite = CompositeBuilder.newComposite(this)
        .layout(GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).spacing(0, 0).create())
        .build();

    treeColumnLayout = new TreeColumnLayout();
    pasteAdapters = new HashSet<>();

    createToolbar(treeViewerComposite);

    createBasePathControl(treeViewerComposite);

    viewerComposite = new Composite(treeViewerComposite, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(viewerComposite);

    // createTreeRuler reads the viewerComposite field, so the field must be assigned before this
    // call.
    createTreeRuler(viewerComposite);
    createTree(viewerComposite);
    setupTreeRuler();

    logoComposite = CompositeBuilder.newComposite(this)
        .layout(GridLayoutFactory.fillDefaults().margins(0, 0).create())
        .layoutData(
            GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).create())
        .build();

    createLogo(logoComposite);

    showLogo();
  }

  /**
   * The adapters are held in a HashSet, so adding the same adapter twice has no effect and the
   * order paste tries them in is not the order they were added.
   */
  public void addPasteAdapter(PasteAdapter pasteAdapter) {
    pasteAdapters.add(pasteAdapter);
  }

  public void removePasteAdapter(PasteAdapter pasteAdapter) {
    pasteAdapters.remove(pasteAdapter);
  }

  public IProject getProject() {
    return project;
  }

  public GloopResolver getGloopResolver() {
    return resolver;
  }

  /**
   * The check box, base path field, dialogs, cut and Add Path all execute through this manager, so
   * it has to be set before the user can interact with them.
   */
  public void setUndoManager(UndoManager undoManager) {
    this.undoManager = undoManager;
  }

  public RestOperationContentProvider getContentProvider() {
    return contentProvider;
  }

  /**
   * Detaches every listener from the previous API before attaching to the new one, so one viewer
   * never reacts to two models. Passing null only detaches. It then clears the label providers'
   * root and the tree input, and leaves the text field and the shown page as they were.
   */
  public void setRestApi(RestApiObservable restApiObservable) {
    if (restApi != null) {
      restApi.removePropertyChangeListener("basePath", modelListener.getListener());
      restApi.removePropertyChangeListener("enabled", enabledListener);
      restApi.getPathsObservable().removeListChangeListener(pathsListener);
    }

    restApi = restApiObservable;

    if (restApi != null) {
      restApi.addModelPropertyChangeListener("basePath", modelListener.getListener());
      restApi.addModelPropertyChangeListener("enabled", enabledListener);
      restApi.getPathsObservable().addListChangeListener(pathsListener);

      // Must be set before setText so the delayed observer skips the change caused by filling in
      // the field; a text that stays the same causes no change to skip.
      String basePath = Strings.nullToEmpty(restApi.getBasePath());
      initBasePath = !basePath.equals(basePathTxt.getText());
      basePathTxt.setText(basePath);
      enableBtn.setSelection(restApi.isEnabled());

      // Chooses the initial page here, because pathsListener only fires on later changes to the
      // paths list.
      if (restApi.getPaths().isEmpty()) {
        showLogo();
      } else {
        showTree();
      }
    }

    // The label providers receive the root model before the tree gets its input, so the labels are
    // produced against the new API.
    pathLabelProvider.setRootModel(restApi);
    valueLabelProvider.setRootModel(restApi);

    operationTree.setInput(restApi);

    // Validates the raw field text rather than the sanitised value, so an API with no base path
    // shows the blank error straight away.
    validateBasePath(basePathTxt.getText());
  }

  public RestApiObservable getRestApi() {
    return restApi;
  }

  public Text getBasePathTxt() {
    return basePathTxt;
  }

  /**
   * A programmatic collapse sends no SWT tree events, so a synthetic event is sent to the tree's
   * listeners afterwards.
   */
  public void collapseAll() {
    operationTree.collapseAll();

    fireEvent(SWT.Expand);
  }

  public void expandAll() {
    operationTree.expandAll();

    fireEvent(SWT.Collapse);
  }

  /**
   * Only parameter lists and response lists open a dialog; any other target is ignored. The list's
   * current size is passed as the index, which is the position just past its last entry.
   */
  public void addElement(Object target) {
    if (target instanceof OperationParameterListObservable) {
      showParameterDialog(((OperationParameterListObservable) target).getCollection().size(),
          ((OperationParameterListObservable) target).getSource());
    } else if (target instanceof OperationResponseListObservable) {
      showResponseDialog(((OperationResponseListObservable) target).getCollection().size(),
          ((OperationResponseListObservable) target).getSource());
    }
  }

  /**
   * Any open cell editor is cancelled first, and nothing happens if the viewer is busy. Because &&
   * binds tighter than ||, body parameters are kept out of the Path column only. A body parameter
   * is edited in the Value column only if it is also one of the property types tested next;
   * otherwise nothing happens.
   */
  public void editElement(Object target) {
    operationTree.cancelEditing();

    if (operationTree.isBusy()) {
      return;
    }

    if (target instanceof OperationObservable || target instanceof PathObservable
        || target instanceof OperationParameterObservable
            && !(target instanceof OperationBodyParameterObservable)
        || target instanceof OperationResponseObservable) {
      operationTree.editElement(target, INDEX_PATH);
    } else if (target instanceof ApiFieldPropertyObservable
        || target instanceof ApiPropertyObservable) {
      operationTree.editElement(target, INDEX_VALUE);
    }
  }

  /**
   * The dialog works on a copy of the tag strings and reports which were removed and which were
   * added. Removed tags are looked up in the tags observable, and any not found are skipped. Added
   * strings are wrapped, parented to the tag list and queued as add operations. Everything runs as
   * one "Modify Tag" batch, so a single undo reverts the whole dialog.
   */
  public void showTagAreaDialog(OperationObservable operation) {
    EditTagsDialog<String> tagListDialog =
        new EditTagsDialog<>(getShell(), new ArrayList<>(operation.getTags()));

    if (tagListDialog.open() == Dialog.OK) {
      BatchOperation.BatchOperationBuilder batchOperation =
          new BatchOperation.BatchOperationBuilder("Modify Tag");

      tagListDialog.getRemoved().stream()
          .map(tag -> RestApiUtil.findCollectionValue(tag, operation.getTagsObservable()))
          .forEach(tag -> {
            if (tag.isPresent()) {
              batchOperation.addOperation(new ModifyListOperation("Delete Tag",
                  operation.getTagsObservable(), tag.get(), false));
            }
          });

      tagListDialog.getAdded().stream().map(ApiPropertyObservable::new)
          .peek(tag -> tag.setParent((ApiPropertyObservable<?>) operation.getTagList()))
          .forEach(tag -> batchOperation.addOperation(RestApiOperationFactory
              .createAddOperationTag(tag.getModel(), operation.getTagList())));

      undoManager.execute(batchOperation.build());
    }
  }

  /**
   * The wizard is seeded with the target operation as its selection. If the user chose to create a
   * new property, the batch first adds it (at index -1, through the service modifier) and sets it
   * on the parameter; otherwise the parameter is pointed at the existing property by name. The
   * parameter is then added to the operation's parameter list. Both steps form one "Add Parameter"
   * undo step, and the new parameter is selected and scrolled into view.
   */
  public void showParameterDialog(int parameterIndex, OperationObservable operationObservable) {
    NewParameterWizard wizard = new NewParameterWizard();

    wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(operationObservable));

    WizardDialog dialog = new WizardDialog(getShell(), wizard);

    if (dialog.open() == Dialog.OK && wizard.getParameter() != null) {
      BatchOperation.BatchOperationBuilder builder =
          new BatchOperation.BatchOperationBuilder("Add Parameter");

      if (wizard.isNewProperty()) {
        builder.addOperation(RestApiOperationFactory.createAddSetParameterPropertyOperation(
            wizard.getGloopProperty(), -1, wizard.getParameter(), serviceModifier));
      } else {
        builder.addOperation(RestApiOperationFactory.createSetOperationParameter(
            wizard.getGloopProperty().getName(), wizard.getParameter()));
      }

      builder.addOperation(RestApiOperationFactory.createAddOperationParameter(
          wizard.getParameter(), operationObservable.getParameterList()));

      undoManager.execute(builder.build());
      operationTree.setSelection(new StructuredSelection(wizard.getParameter()));
      operationTree.reveal(wizard.getParameter());
    }
  }

  public void showResponseDialog(int responseIndex, OperationObservable operationObservable) {
    NewOperationResponseDialog responseDialog = new NewOperationResponseDialog(getShell(),
        operationObservable.getResponses(), operationObservable);

    // The response is parented to the operation's response list before the add operation is built
    // from it.
    if (responseDialog.open() == Dialog.OK) {
      responseDialog.getResult()
          .setParent((ApiPropertyObservable<?>) operationObservable.getResponseList());

      IUndoableOperation addResponse = RestApiOperationFactory.createAddOperationResponse(
          responseDialog.getResult(), operationObservable.getResponseList());

      // When the factory returns null, nothing is executed and the selection stays as it was.
      if (addResponse != null) {
        undoManager.execute(addResponse);
        operationTree.setSelection(new StructuredSelection(responseDialog.getResult()));
        operationTree.reveal(responseDialog.getResult());
      }
    }
  }

  /**
   * Each group is added in the order given. The resulting menu becomes the tree control's context
   * menu, and the manager is returned so the caller can keep filling or updating it.
   */
  public MenuManager createMenu(IContributionItem... groups) {
    MenuManager menuManager = new MenuManager();

    for (IContributionItem group : groups) {
      menuManager.add(group);
    }

    Menu menu = menuManager.createContextMenu(operationTree.getControl());
    operationTree.getControl().setMenu(menu);

    return menuManager;
  }

  public TreeViewer getTreeViewer() {
    return operationTree;
  }

  public UndoManager getUndoManager() {
    return undoManager;
  }

  public void updateRulers() {
    treeRuler.updateRulers();
  }

  public TreeRuler getTreeRuler() {
    return treeRuler;
  }

  /**
   * Only selected ApiPropertyObservable items are cloned, using the resolver, and any clone that
   * comes back null is dropped. For example, selecting two properties and one non-property row
   * copies at most two clones.
   */
  public void copy(boolean cut) {
    IStructuredSelection selection = operationTree.getStructuredSelection();
    List<ApiPropertyObservable<?>> copies = new ArrayList<>();

    for (ApiPropertyObservable<?> property : Arrays.stream(selection.toArray())
        .filter(ApiPropertyObservable.class::isInstance).map(ApiPropertyObservable.class::cast)
        .collect(Collectors.toList())) {
      ApiPropertyObservable<?> clonedProperty = RestApiObservableFactory.clone(property, resolver);
      if (clonedProperty != null) {
        copies.add(clonedProperty);
      }
    }

    Clipboard clipboard = new Clipboard(getDisplay());
    List<Object> contents = new ArrayList<>();
    List<Transfer> transferTypes = new ArrayList<>();

    IStructuredSelection copySelection = new StructuredSelection(copies);

    // LocalSelectionTransfer carries its data through this in-process singleton rather than the
    // system clipboard, so the selection is stored here as well as in the clipboard contents.
    LocalSelectionTransfer.getTransfer().setSelection(copySelection);

    contents.add(copySelection);
    transferTypes.add(LocalSelectionTransfer.getTransfer());

    ClipboardUtil.setContents(clipboard, contents, transferTypes);

    // The Clipboard wraps a native resource, so it is disposed as soon as the contents are set.
    clipboard.dispose();

    // A cut removes every selected element, including rows that were not copied, as one undoable
    // operation after the clipboard has been filled.
    if (cut) {
      undoManager.execute(RestApiOperationFactory.makeCut(selection.toList()));
    }
  }

  /**
   * Offers the clipboard to each adapter in turn and stops at the first one that reports it
   * handled the paste. If none does, nothing happens.
   */
  public void paste() {
    Clipboard clipboard = new Clipboard(getDisplay());

    for (PasteAdapter pasteAdapter : pasteAdapters) {
      if (pasteAdapter.paste(clipboard)) {
        break;
      }
    }

    clipboard.dispose();
  }

  /**
   * StackLayout only shows a new topControl once layout() runs. Focusing the logo page lets its
   * key listener catch the dot key.
   */
  public void showLogo() {
    stackLayout.topControl = logoComposite;
    layout();
    logoComposite.setFocus();
  }

  public void showTree() {
    stackLayout.topControl = treeViewerComposite;
    layout();
    operationTree.getTree().setFocus();
  }

  /**
   * When there are no paths, the logo takes focus. When nothing is selected, the first path is
   * selected and revealed so keyboard commands have a target. The method returns false when there
   * is no API, or when a selection already exists and nothing was changed here.
   */
  @Override
  public boolean setFocus() {
    if (restApi != null) {
      if (restApi.getPathsObservable().isEmpty() && !logoComposite.isDisposed()) {
        logoComposite.setFocus();
        return true;
      }

      if (operationTree != null && operationTree.getSelection().isEmpty()) {
        PathObservable path = restApi.getPathsObservable().get(0);
        operationTree.getTree().setFocus();
        operationTree.setSelection(new StructuredSelection(path));
        operationTree.reveal(path);
        return true;
      }
    }

    return false;
  }

  /**
   * Listeners are removed from the API and the label providers lose their root model, so later
   * model events do not reach this disposed view.
   */
  @Override
  public void dispose() {
    if (restApi != null) {
      restApi.removePropertyChangeListener("basePath", modelListener.getListener());
      restApi.removePropertyChangeListener("enabled", enabledListener);
      restApi.getPathsObservable().removeListChangeListener(pathsListener);
    }

    pathLabelProvider.setRootModel(null);
    valueLabelProvider.setRootModel(null);

    if (treeRuler != null) {
      treeRuler.dispose();
    }

    if (toolTipUpdater != null) {
      toolTipUpdater.dispose();
    }

    super.dispose();
  }

  /**
   * Each given property is expanded without any SWT event being sent, so one synthetic Expand
   * event is sent on the tree for its listeners.
   */
  public void expand(List<ApiPropertyObservable<?>> apiProperties) {
    apiProperties.forEach(apiProperty -> operationTree.setExpandedState(apiProperty, true));

    Event event = new Event();
    event.widget = operationTree.getTree();
    event.item = operationTree.getTree();

    operationTree.getTree().notifyListeners(SWT.Expand, event);
  }

  public ServiceModifier getServiceModifier() {
    return serviceModifier;
  }

  /**
   * Toolbar items come from menu contributions registered under the viewer's toolbar id. The
   * Enabled check box is placed in the second grid column beside the toolbar.
   */
  protected void createToolbar(Composite parent) {
    Composite toolbarComposite = CompositeBuilder.newComposite(parent)
        .layout(GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).spacing(0, 0).create())
        .layoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
            .span(2, 1).create())
        .build();

    toolbarManager = new ToolBarManager(SWT.FLAT);
    toolbarManager.createControl(toolbarComposite);
    CoderStyleUtil.styleFlatButton(toolbarManager.getControl());

    menuService.populateContributionManager(toolbarManager,
        "toolbar:io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer.toolbar");
    toolbarManager.getControl().setLayoutData(
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
    toolbarManager.update(false);

    // A click runs an undoable SetPropertyOperation carrying the box's new state, using whichever
    // API and undo manager are current at that moment. Undo then resets the box through
    // enabledListener.
    enableBtn = ButtonBuilder.newButton(toolbarComposite, SWT.CHECK | SWT.RIGHT, "Enabled")
        .selectionListener(SelectionListener.widgetSelectedAdapter(selection -> undoManager
            .execute(new SetPropertyOperation(restApi, "enabled",
                ((Button) selection.widget).getSelection()))))
        .toolTipText("Enable or disable the API, a disabled API cannot be invoked, nor will a REST"
            + " API show in the API Explorer")
        .build();
  }

  /**
   * Everything is added to logoComposite, which is also the parent passed in by the constructor.
   * The image sits at the bottom of the top half and the hint and button at the top of the lower
   * area, so together they stay centred.
   */
  protected void createLogo(Composite parent) {
    Label logo = LabelBuilder.newLabel(parent)
        .layoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BOTTOM).grab(true, true)
            .create())
        .build();
    logo.setImage(CoderUIPlugin.getImage(Images.GLOOP_REST_API_BIG));

    LabelBuilder.newLabel(logoComposite, SWT.CENTER | SWT.WRAP,
        "This REST API currently has no Paths.\n"
            + "Press the dot (full stop) key, or click the Add Path button.")
        .layoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.TOP).grab(true, false)
            .create())
        .build();

    // Needs both an active workbench window and an attached API. The new path is added as an
    // undoable operation, then selected and expanded one level so its children show at once.
    ButtonBuilder.newButton(logoComposite, SWT.PUSH | SWT.NO_FOCUS).text("Add Path")
        .selectionListener((ISelectionListener) e -> {
          Optional<IWorkbenchWindow> window = WorkbenchUtil.getActiveWindow();

          if (window.isPresent() && restApi != null) {
            PathObservable path = NewRestPathHandler.addRestPath(getShell(),
                project.getFullPath().toString(), restApi, window.get().getWorkbench(),
                operationTree.getStructuredSelection());

            if (path != null) {
              undoManager
                  .execute(RestApiOperationFactory.createAddPath(path, restApi.getPathsObservable()));
              getTreeViewer().setSelection(new StructuredSelection(path));
              getTreeViewer().expandToLevel(path, 1);
            }
          }
        })
        .layoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.TOP).grab(true, true)
            .create())
        .build();


    // Clicking anywhere on the empty panel gives it focus, so the key listener below receives the
    // dot key.
    parent.addMouseListener(MouseListener.mouseDownAdapter(e -> parent.setFocus()));

    // Forward the dot key to the tree so that its key bindings can add a path
    parent.addKeyListener(KeyListener.keyReleasedAdapter(e -> {
      // The dot is re-sent to the tree as a KeyDown with the same key code, location and
      // modifiers, so the tree's key bindings treat it as if it had been pressed there.
      if (e.character == '.' && !operationTree.getTree().isDisposed()) {
        Event event = new Event();
        event.type = SWT.KeyDown;
        event.character = e.character;
        event.keyCode = e.keyCode;
        event.keyLocation = e.keyLocation;
        event.stateMask = e.stateMask;

        operationTree.getTree().notifyListeners(SWT.KeyDown, event);
        // Marks the original key event as handled so it is not processed a second time.
        e.doit = false;

      }
    }));
  }

  /**
   * The tree allows multiple selection and selects whole rows. Its composite uses
   * treeColumnLayout, which sizes the columns by the weights set in makeColumn.
   */
  protected void createTree(Composite parent) {
    Composite composite = CompositeBuilder.newComposite(parent).layout(treeColumnLayout)
        .layoutData(GridDataFactory.fillDefaults().grab(true, true).create()).build();

    operationTree = new TreeViewer(composite,
        SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
    operationTree.setContentProvider(contentProvider = new RestOperationContentProvider());

    ColumnViewerToolTipSupport.enableFor(operationTree);

    Tree tree = operationTree.getTree();
    tree.setHeaderVisible(true);
    tree.setLinesVisible(false);

    // A mouse double-click only: Enter (which GTK also reports as a default selection) is handled
    // by the key bindings below.
    tree.addListener(SWT.MouseDoubleClick, e -> {
      if (!operationTree.getStructuredSelection().isEmpty()) {
        Object firstElement = operationTree.getStructuredSelection().getFirstElement();

        if (firstElement instanceof OperationConsumeListObservable) {
          addElement((OperationConsumeListObservable) firstElement);
        } else if (firstElement instanceof OperationProduceListObservable) {
          addElement((OperationProduceListObservable) firstElement);
        } else if (firstElement instanceof OperationTagListObservable) {
          showTagAreaDialog(((OperationTagListObservable) firstElement).getSource());
        }
      }
    });

    setupKeybinds(operationTree);

    pathLabelProvider = new RestOperationPathLabelProvider();
    valueLabelProvider = new RestOperationValueLabelProvider();

    // With weights 5 and 7, the Path column gets about 5/12 of the width and Value about 7/12.
    // Each column has a 20 pixel minimum and stays resizable.
    makeColumn(operationTree, "Path",
        new DecoratingStyledCellLabelProvider(pathLabelProvider, pathLabelProvider, null), 5)
            .setEditingSupport(new RestOperationPathEditingSupport(this, operationTree));

    makeColumn(operationTree, "Value",
        new DecoratingStyledCellLabelProvider(valueLabelProvider, valueLabelProvider, null), 7)
            .setEditingSupport(new RestOperationValueEditingSupport(this, operationTree));

    // Editors open only through the activation strategy set up here: key presses and programmatic
    // editElement calls.
    setupCellActivationSupport(operationTree);
    setupServiceDropSupport(operationTree);

    // The updater holds the custom tooltip and is disposed in dispose.
    RestApiToolTip toolTip = new RestApiToolTip(getTreeViewer().getTree());
    toolTipUpdater = new CoderToolTipUpdater(toolTip);
  }

  /**
   * Drag, drop, copy and paste all use LocalSelectionTransfer, so a dropped selection has the same
   * form as a pasted one. All four drop operations are allowed, and the adapters decide what each
   * one does.
   */
  protected void setupServiceDropSupport(TreeViewer treeViewer) {
    int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK | DND.DROP_DEFAULT;
    Transfer[] transfers = {LocalSelectionTransfer.getTransfer()};

    treeViewer.addDragSupport(operations, transfers, new RestOperationDragAdapter(treeViewer));
    treeViewer.addDropSupport(operations, transfers,
        new RestOperationDropAdapter(treeViewer, this));
  }

  /**
   * Keys are handled only when something is selected, and only the first selected element counts.
   * Enter with MOD1 (Ctrl, or Command on macOS) calls addElement. Plain Enter edits the element or
   * opens the matching dialog according to its type. F2 renames paths, parameters (body ones
   * included) and responses in the Path column. MOD3 with i calls editElement. Each of these keys
   * is consumed even when it does nothing for the selected element.
   */
  protected void setupKeybinds(final TreeViewer treeViewer) {
    treeViewer.getTree().addKeyListener(KeyListener.keyPressedAdapter(e -> {
      if (!treeViewer.getStructuredSelection().isEmpty()) {
        Object firstElement = treeViewer.getStructuredSelection().getFirstElement();

        if (e.keyCode == SWT.CR) {
          if ((e.stateMask & SWT.MOD1) != 0) {
            addElement(firstElement);
          } else {
            if (firstElement instanceof OperationBodyParameterObservable) {
              editElement(firstElement);
            } else if (firstElement instanceof OperationObservable
                || firstElement instanceof PathObservable
                || firstElement instanceof OperationParameterObservable
                    && !(firstElement instanceof OperationBodyParameterObservable)
                || firstElement instanceof OperationResponseObservable) {
              treeViewer.editElement(firstElement, INDEX_PATH);
            } else if (firstElement instanceof OperationParameterListObservable) {
              // -1 is passed as the index from the keyboard, whereas addElement passes the list
              // size.
              showParameterDialog(-1,
                  ((OperationParameterListObservable) firstElement).getSource());
            } else if (firstElement instanceof OperationResponseListObservable) {
              showResponseDialog(-1,
                  ((OperationResponseListObservable) firstElement).getSource());
            } else if (firstElement instanceof OperationTagListObservable) {
              showTagAreaDialog(((OperationTagListObservable) firstElement).getSource());
            } else if (firstElement instanceof ApiFieldPropertyObservable
                || firstElement instanceof ApiPropertyObservable) {
              treeViewer.editElement(firstElement, INDEX_VALUE);
            }
          }

          e.doit = false;
        } else if (e.keyCode == SWT.F2) {
          if (firstElement instanceof PathObservable
              || firstElement instanceof OperationParameterObservable
              || firstElement instanceof OperationResponseObservable) {
            treeViewer.editElement(firstElement, INDEX_PATH);
          }

          e.doit = false;
        } else if ((e.stateMask & SWT.MOD3) != 0 && e.keyCode == 'i') {
          editElement(firstElement);
          e.doit = false;
        }
      }
    }));

  }

  /**
   * Both KEY_PRESSED and PROGRAMMATIC events open an editor, while plain mouse clicks do not. Any
   * event that comes from mouse button 3 is refused, so a right-click never starts an edit. Tab
   * moves to the next cell, cycles within the row and moves on to the neighbouring row.
   */
  protected void setupCellActivationSupport(TreeViewer treeViewer) {
    ColumnViewerEditorActivationStrategy activationSupport =
        new ColumnViewerEditorActivationStrategy(treeViewer) {
          @Override
          protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
            boolean activate = false;
            if (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED) {
              activate = true;
            } else if (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC) {
              activate = true;
            }

            if (event.sourceEvent instanceof MouseEvent && ((MouseEvent) event.sourceEvent).button == 3) {
              activate = false;
            }

            return activate;
          }
        };

    TreeViewerEditor.create(treeViewer, activationSupport,
        ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR | ColumnViewerEditor.TABBING_CYCLE_IN_ROW
            | ColumnViewerEditor.KEYBOARD_ACTIVATION
            | ColumnViewerEditor.KEEP_EDITOR_ON_DOUBLE_CLICK);
  }

  /**
   * Each column is registered with treeColumnLayout as a resizable weight with a 20 pixel minimum,
   * and the caller attaches editing support to the returned column.
   */
  protected TreeViewerColumn makeColumn(TreeViewer treeViewer, String columnName,
      CellLabelProvider labelProvider, int weight) {
    TreeViewerColumn treeViewerColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
    treeViewerColumn.setLabelProvider(labelProvider);

    TreeColumn treeColumn = treeViewerColumn.getColumn();
    treeColumnLayout.setColumnData(treeColumn, new ColumnWeightData(weight, 20, true));
    treeColumn.setText(columnName);

    return treeViewerColumn;
  }

  /**
   * The base path field is wired both ways. Model changes reach the text through modelListener,
   * and typing reaches the model through the delayed observer.
   */
  protected void createBasePathControl(Composite composite) {
    Composite basePathComposite = CompositeBuilder.newComposite(composite)
        .layout(GridLayoutFactory.swtDefaults().numColumns(2).create())
        .layoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
            .span(2, 1).create())
        .build();

    LabelBuilder.newLabel(basePathComposite, "Base Path:");

    basePathTxt = TextBuilder.newText(basePathComposite).message(BASE_PATH_TOOLTIP)
        .layoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
            .create())
        .build();

    // A null base path in the model is shown as an empty field.
    modelListener = Togglable.create(ModelPropertyChangeListener.class,
        e -> basePathTxt.setText(e.getNewValue() == null ? "" : (String) e.getNewValue()));

    // The observer fires only after typing has paused for 300 ms, so each pause, not each
    // keystroke, becomes one undoable base path change.
    ISWTObservableValue basePathObserver =
        WidgetProperties.text(SWT.Modify).observeDelayed(300, basePathTxt);

    basePathObserver.addValueChangeListener(e -> {
      // The first change after setRestApi comes from filling in the text, not from the user
      if (initBasePath) {
        initBasePath = false;
      } else if (restApi != null) {
        // The value is sanitised before validation and storage. For example, typing "v1" stores
        // "/v1", and clearing the field stores "/".
        String newBasePath = sanitiseBasePath((String) e.diff.getNewValue());
        validateBasePath(newBasePath);

        SetPropertyOperation op = new SetPropertyOperation(restApi, "basePath", newBasePath);

        // modelListener is muted while the operation runs, so the model's basePath event does not
        // write the sanitised value back into the field the user is typing in.
        modelListener.setToggle(false);
        undoManager.execute(op);
        modelListener.setToggle(true);
      }
    });

    createBasePathDecoration();
  }

  /**
   * The ruler goes in the left column and fills the height. Its layout is applied to
   * viewerComposite so the ruler and the tree are arranged together.
   */
  protected void createTreeRuler(Composite composite) {
    treeRuler = new TreeRuler(composite);
    GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.FILL).grab(false, true)
        .applyTo(treeRuler);

    viewerComposite.setLayout(treeRuler.createLayout());
  }

  protected void setupTreeRuler() {
    treeRuler.setTree(operationTree);
  }

  /**
   * Handles the paths changed and checks if the {@link #logoComposite} needs to be shown rather
   * than the {@link #treeViewerComposite}. It does this because there are no paths in the Rest API.
   *
   * @param e The ListChangeEvent for the paths
   */
  private void handlePathsChanged(ListChangeEvent<? extends PathObservable> e) {
    if (e.getObservableList().isEmpty()) {
      showLogo();
    } else {
      showTree();
    }
  }

  /**
   * Blank input shows the blank error. Input that RestApiUtil rejects shows the allowed-characters
   * error. Anything else hides the decoration. Only the first failing check is reported.
   */
  private boolean validateBasePath(String basePath) {
    if (basePath.isEmpty()) {
      showBasePathError(String.format("%s cannot be blank", "Base Path"));
      return false;
    }

    if (!RestApiUtil.isValidBasePath(basePath)) {
      showBasePathError("Base path can only have numbers, letters, hyphens, underscores,"
          + " dots and forward slash characters.");
      return false;
    }

    basePathDecorator.hide();
    return true;
  }

  private void showBasePathError(String error) {
    basePathDecorator.setDescriptionText(error);
    basePathDecorator.show();
  }

  private void createBasePathDecoration() {
    // The decoration sits at the top left of the field and starts hidden. Only validateBasePath
    // shows or hides it.
    basePathDecorator = new ControlDecoration(basePathTxt, SWT.LEFT | SWT.TOP);

    Image errorImage = CoderUIPlugin.getImage(Images.ERROR_OVERLAY);
    basePathDecorator.setImage(errorImage);
    basePathDecorator.hide();
  }

  /**
   * Both widget and item are set to the tree, since the synthetic event is not tied to a
   * particular tree item.
   */
  private void fireEvent(int eventType) {
    Event event = new Event();
    event.widget = operationTree.getTree();
    event.item = operationTree.getTree();

    operationTree.getTree().notifyListeners(eventType, event);
  }

  /**
   * The condition comes down to "blank, or not starting with a slash". For example, "" becomes
   * "/", "api" becomes "/api", and "/api" is returned unchanged.
   */
  private String sanitiseBasePath(String basePath) {
    if ((StringUtils.isNotBlank(basePath)
        && !basePath.startsWith("/")) || StringUtils.isBlank(basePath)) {
      basePath = new StringBuilder("/").append(basePath).toString();
    }

    return basePath;
  }
}
