/*
 * A stacked panel for editing a SOAP API's operations. While the operation list is empty it shows
 * a logo page with instructions and an Add Operation button; otherwise it shows a page with a
 * toolbar, an Enabled checkbox and a one-column table of operations. setSoapApiObservable binds
 * the table to the API's observable operation list and registers the list and "enabled" listeners
 * that dispose later removes, so it must run before the viewer is used or disposed. Edits go
 * through the injected UndoManager, while drag, drop, copy and paste carry operations through
 * LocalSelectionTransfer.
 */
package io.toro.coder.gloop.apidesign.ui.soap;

import io.toro.coder.core.databind.model.ModelPropertyChangeListener;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable;
import io.toro.coder.gloop.apidesign.ui.soap.dnd.SoapOperationPasteAdapter;
import io.toro.coder.gloop.apidesign.ui.soap.dnd.SoapOperationTextPasteAdapter;
import io.toro.coder.gloop.apidesign.ui.soap.dnd.SoapOperationsDropAdapter;
import io.toro.coder.gloop.core.operation.SetPropertyOperation;
import io.toro.coder.gloop.ui.TableToolTip;
import io.toro.coder.gloop.ui.dnd.PasteAdapter;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.builder.ButtonBuilder;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.control.tooltip.CoderToolTipUpdater;
import io.toro.coder.ui.theme.CoderStyleUtil;
import io.toro.coder.ui.util.ClipboardUtil;
import io.toro.coder.ui.util.ISelectionListener;
import io.toro.gloop.resolver.GloopResolver;

import java.util.List;

import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.menus.IMenuService;

public class SoapOperationViewer extends Composite {

  /**
   * Null until setSoapApiObservable is called; dispose, copy and the checkbox handler all
   * dereference it, so they assume it has been set.
   */
  private SoapApiObservable soapApiObservable;

  /**
   * Created in addListChangeListener and kept so dispose can detach the same instance from the
   * operation list.
   */
  private IListChangeListener<SoapApiObservable.SoapOperation> listChangeListener;

  private TableViewer tableViewer;

  private Composite operationsComposite;

  private Composite logoComposite;

  private IPath filePath;

  private UndoManager undoManager;

  private GloopResolver resolver;

  /**
   * The stack shows either operationsComposite or logoComposite, and only showOperations and
   * showLogo change which one is on top.
   */
  private final StackLayout stackLayout;

  private IMenuService menuService;

  private ToolBarManager toolbarManager;

  private Button enableBtn;

  /**
   * Pushes the model's "enabled" value onto the checkbox; the lambda reads enableBtn only when an
   * event fires, so creating it before the button exists works.
   */
  private ModelPropertyChangeListener enabledListener;

  private CoderToolTipUpdater toolTipUpdater;

  /**
   * paste() tries these in list order, so copied operations take precedence over clipboard text.
   */
  private final List<PasteAdapter> pasteAdapters = List.of(new SoapOperationPasteAdapter(this), new SoapOperationTextPasteAdapter(this));

  /**
   * Build order matters: the toolbar is added to operationsComposite before the table so it sits
   * above it in the grid, setupToolbar needs both the toolbar and the table, and createLogo needs
   * the table for its drop adapter and leaves the logo on top.
   */
  public SoapOperationViewer(Composite parent, IFile apiFile, IMenuService menuService) {
    super(parent, SWT.NONE);

    this.menuService = menuService;
    this.stackLayout = new StackLayout();

    filePath = apiFile.getFullPath();

    this.enabledListener = e -> enableBtn.setSelection((Boolean) e.getNewValue());

    setLayout(stackLayout);
    setLayoutData(GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).grab(true, true).create());

    operationsComposite = (Composite) CompositeBuilder
        .newComposite(this)
          .layout(GridLayoutFactory.swtDefaults().margins(0, 0).spacing(0, 0).create())
          .layoutData(GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).grab(true, true).create())
        .build();

    createToolbar();

    createOperationsTable(operationsComposite);

    setupToolbar();

    createLogo();
  }

  public void setSoapApiObservable(SoapApiObservable observableSoapApi) {
    this.soapApiObservable = observableSoapApi;

    IObservableList<SoapApiObservable.SoapOperation> operationsObservable = observableSoapApi.getOperations();

    // The content provider is an ObservableListContentProvider, so rows follow later additions and
    // removals in this list without further calls.
    tableViewer.setInput(operationsObservable);

    final boolean emptyOperations = operationsObservable.isEmpty();

    observableSoapApi.addModelPropertyChangeListener("enabled", enabledListener);

    addListChangeListener(operationsObservable);

    enableBtn.setSelection(observableSoapApi.isEnabled());

    // The logo is already on top from construction, so only a non-empty list needs a switch here;
    // later changes are handled by the list listener.
    if (!emptyOperations) {
      showOperations();
    }
  }

  /**
   * One context menu is shared by the table and the logo page, so the same actions are reachable
   * on either page; the manager is returned so the caller can keep adding to it.
   */
  public MenuManager createMenu(IContributionItem ... groups) {
    MenuManager menuManager = new MenuManager();

    for (IContributionItem group : groups) {
      menuManager.add(group);
    }

    Menu menu = menuManager.createContextMenu(tableViewer.getControl());

    tableViewer.getControl().setMenu(menu);

    logoComposite.setMenu(menu);

    return menuManager;
  }

  public void setUndoManager(UndoManager undoManager) {
    this.undoManager = undoManager;
  }

  public UndoManager getUndoManager() {
    return undoManager;
  }

  public void setGloopResolver(GloopResolver gloopResolver) {
    this.resolver = gloopResolver;
  }

  public GloopResolver getGloopResolver() {
    return resolver;
  }

  public TableViewer getViewer() {
    return tableViewer;
  }

  /** Puts the selected operations on the clipboard as the drag adapter puts them in a drag; cut then deletes them. */
  public void copy(boolean cut) {
    IStructuredSelection selection = tableViewer.getStructuredSelection();
    LocalSelectionTransfer.getTransfer().setSelection(selection);
    // A clipboard is made per call and disposed right after use because it holds native resources;
    // the actual objects travel in LocalSelectionTransfer's selection.
    Clipboard clipboard = new Clipboard(getDisplay());
    ClipboardUtil.setContents(clipboard, List.of(selection), List.of(LocalSelectionTransfer.getTransfer()));
    clipboard.dispose();
    if (cut) {
      // Deletion goes through the undo manager, so a cut can be undone like any other edit.
      undoManager.execute(SoapApiOperationFactory.createDeleteOperations(selection.toList(), soapApiObservable.getOperations()));
    }
  }

  /** The first paste adapter that takes the clipboard's contents (copied operations, else namespace text) wins. */
  public void paste() {
    Clipboard clipboard = new Clipboard(getDisplay());
    // anyMatch stops at the first adapter that returns true; if none accept the contents, nothing
    // is pasted and nothing is reported.
    pasteAdapters.stream().anyMatch(adapter -> adapter.paste(clipboard));
    clipboard.dispose();
  }

  @Override
  public void dispose() {
    // Removes both listeners registered in setSoapApiObservable before the widgets are torn down.
    soapApiObservable.getOperations().removeListChangeListener(listChangeListener);
    soapApiObservable.removePropertyChangeListener("enabled", enabledListener);
    if (null!=toolTipUpdater) {
      toolTipUpdater.dispose();
    }

    super.dispose();
  }

  @Override
  public boolean setFocus() {
    // When the logo page is showing it takes focus itself, so its key listener receives the '.'
    // shortcut. Otherwise the table takes it, not the toolbar above it.
    if (stackLayout.topControl==logoComposite) {
      logoComposite.setFocus();
      return true;
    } else {
      return tableViewer.getTable().setFocus();
    }
  }

  protected void setupToolbar() {
    // Gives the toolbar the table's background so both read as one surface; this needs both
    // controls, hence the call after createOperationsTable.
    toolbarManager.getControl().setBackground(tableViewer.getControl().getBackground());
  }

  protected void createToolbar() {
    Composite toolbarComposite = (Composite) CompositeBuilder
        .newComposite(operationsComposite)
          .layout(GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).spacing(0, 0).create())
          .layoutData(GridDataFactory.swtDefaults().align(GridData.FILL, SWT.CENTER).grab(true, false).create())
        .build();

    toolbarManager = new ToolBarManager(SWT.FLAT);
    toolbarManager.createControl(toolbarComposite);

    CoderStyleUtil.styleFlatButton(toolbarManager.getControl());

    // The toolbar's items come from menu contributions registered under this location URI, not
    // from code in this class.
    menuService.populateContributionManager(toolbarManager, "toolbar:io.toro.coder.gloop.apidesign.ui.soap.SoapOperationViewer.toolbar");

    toolbarManager.getControl().setLayoutData(GridDataFactory.swtDefaults().align(GridData.FILL, SWT.CENTER).grab(true, false).create());

    toolbarManager.update(false);

    // The checkbox fills the second column of the toolbar row. A toggle runs as an undoable
    // SetPropertyOperation; the resulting model change then fires enabledListener, which sets the
    // checkbox to the same value.
    enableBtn = (Button) ButtonBuilder.newButton(toolbarComposite, SWT.CHECK | SWT.RIGHT, "Enabled")
        .selectionListener(SelectionListener.widgetSelectedAdapter(event ->
            undoManager.execute(new SetPropertyOperation(soapApiObservable, "enabled", ((Button) event.widget).getSelection())))
            )
        .toolTipText("Enable or disable the API, a disabled API cannot be invoked, nor will a REST API show in the API Explorer")
        .build();
  }

  private void createLogo() {
    logoComposite = (Composite) CompositeBuilder.newComposite(this)
        .layout(GridLayoutFactory.fillDefaults().margins(0, 0).create())
        .layoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).create())
      .build();

    Label logo = (Label) LabelBuilder.newLabel(logoComposite)
        .layoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BOTTOM).grab(true, true).create())
      .build();
    logo.setImage(CoderUIPlugin.getImage(Images.GLOOP_SOAP_API_BIG));

    LabelBuilder.newLabel(logoComposite,
        "This SOAP/Web Services API currently has no Operations. Please Drag and Drop a Gloop Operation,\n"
        + "\t\t\tpress the dot (full stop) key, or click the Add Operation button.")
        .layoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.TOP).grab(true, false).create())
      .build();

    ButtonBuilder.newButton(logoComposite, SWT.PUSH | SWT.NO_FOCUS).text("Add Operation").selectionListener((ISelectionListener) e -> addSoapOperation())
      .layoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.TOP).grab(true, true).create())
      .build();

    // The logo is the initial page until setSoapApiObservable finds operations.
    showLogo();

    // Lets operations be dropped onto an empty API. It uses the same adapter class as the table
    // and accepts only LocalSelectionTransfer.
    DropTarget dropTarget = new DropTarget(logoComposite, DND.DROP_MOVE | DND.DROP_DEFAULT);
    dropTarget.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
    dropTarget.addDropListener(new SoapOperationsDropAdapter(tableViewer, this));

    // A click gives the composite focus, so the key listener below receives keys typed after it.
    logoComposite.addMouseListener(MouseListener.mouseDownAdapter(e -> logoComposite.setFocus()));
    logoComposite.addKeyListener(KeyListener.keyReleasedAdapter(e -> {
      // The '.' is forwarded as a synthetic KeyDown carrying the original character, key code,
      // location and modifiers, so the table's key listeners react as if it were typed in the
      // table; the disposed check avoids notifying a dead widget, and doit=false stops further
      // handling on the logo.
      if (e.character=='.' && !tableViewer.getTable().isDisposed()) {
        Event event = new Event();
        event.type=SWT.KeyDown;
        event.character = e.character;
        event.keyCode = e.keyCode;
        event.keyLocation = e.keyLocation;
        event.stateMask = e.stateMask;
        tableViewer.getTable().notifyListeners(SWT.KeyDown, event);
        e.doit=false;
      }
    }));
  }

  private void createOperationsTable(Composite parent) {
    Composite tableComposite = (Composite) CompositeBuilder.newComposite(parent)
      .layoutData(GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).grab(true, true).create())
    .build();

    // MULTI lets several operations be selected for copy, cut or drag at once.
    tableViewer = new TableViewer(tableComposite, SWT.FULL_SELECTION | SWT.MULTI);
    tableViewer.setContentProvider(new ObservableListContentProvider());

    TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
    viewerColumn.setLabelProvider(
        new DelegatingStyledCellLabelProvider(new SoapOperationsLabelProvider()));

    TableColumn column = viewerColumn.getColumn();
    column.setResizable(false);
    column.setText("Services");

    TableColumnLayout tableColumnLayout = new TableColumnLayout();
    // With a weight of 100 on the only column, and the column not resizable, it always fills the
    // table's width.
    tableColumnLayout.setColumnData(column, new ColumnWeightData(100, false));

    tableComposite.setLayout(tableColumnLayout);

    SoapOperationsDropAdapter dropAdapter = new SoapOperationsDropAdapter(tableViewer, this);

    // Drops accept moves only, while drags offer both move and copy.
    tableViewer.addDropSupport(DND.DROP_MOVE|DND.DROP_NONE, new Transfer[] {LocalSelectionTransfer.getTransfer()}, dropAdapter);
    tableViewer.addDragSupport(DND.DROP_MOVE|DND.DROP_COPY, new Transfer[] {LocalSelectionTransfer.getTransfer()}, new SoapOperationDragAdapter(tableViewer));

    TableToolTip toolTip = new TableToolTip(tableViewer.getTable(), new SoapApiToolTipViewer());
    this.toolTipUpdater = new CoderToolTipUpdater(toolTip);
  }

  private void addListChangeListener(IObservableList<SoapApiObservable.SoapOperation> operations) {
    listChangeListener = e -> {
      // Every change re-checks emptiness: deleting the last operation returns to the logo page,
      // and adding the first one shows the table.
      if (operations==null || operations.isEmpty()) {
        showLogo();
      }
      else {
        showOperations();
      }
    };

    operations.addListChangeListener(listChangeListener);
  }

  private void showOperations() {
    stackLayout.topControl = operationsComposite;

    layout();

    // Focus follows the visible page so key presses reach the control now shown.
    tableViewer.getTable().setFocus();
  }

  private void showLogo() {
    stackLayout.topControl = logoComposite;

    layout();

    logoComposite.setFocus();
  }

  private void addSoapOperation() {
    // The API file's workspace resource is looked up on each call to find the project the chooser
    // searches.
    IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(filePath);

    List<SoapApiObservable.SoapOperation> newOperations = AddSoapOperationHandler.chooseSoapOperation(resolver, resource.getProject(), soapApiObservable, getShell());

    // Defaults to the list size, which appends. For example, with three operations and the second
    // selected (index 1), the index becomes 2, so new operations go between the second and third.
    int index = soapApiObservable.getOperations().size();

    IStructuredSelection selection = tableViewer.getStructuredSelection();

    // Insert just after the selected operation, otherwise at the end
    if (selection.getFirstElement() instanceof SoapApiObservable.SoapOperation) {
      SoapApiObservable.SoapOperation operation = (SoapApiObservable.SoapOperation) selection.getFirstElement();

      index = soapApiObservable.getOperations().indexOf(operation)+1;
    }

    // Insertion runs through the undo manager so it can be undone.
    undoManager.execute(SoapApiOperationFactory.createAddSoapOperations(index, newOperations, soapApiObservable.getOperations()));
  }

}
