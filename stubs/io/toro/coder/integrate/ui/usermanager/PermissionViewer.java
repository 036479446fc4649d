// Small working replacement of the maker's library: users and groups tables with add and remove. The
// tables show the input lists (e.g. an API's users and groups); "Add" offers the instance's users or
// groups, fetched from the integration server; edits run through the UndoManager.
package io.toro.coder.integrate.ui.usermanager;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.core.operation.ModifyListOperation;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.integrate.api.http.CoderHttpService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.statushandlers.StatusManager;

public class PermissionViewer {

    private final IntegrateInstance instance;
    private final Composite control;
    private final TableViewer usersTable;
    private final TableViewer groupsTable;
    private final Button addUserButton;
    private final Button removeUserButton;
    private final Button addGroupButton;
    private final Button removeGroupButton;
    private UndoManager undoManager = new DefaultUndoManager();

    public PermissionViewer(Composite parent, int style, IntegrateInstance instance, IntegrateInstanceManager instanceManager) {
        this.instance = instance;
        control = new Composite(parent, style);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(control);
        usersTable = createTable("Users");
        addUserButton = createButton(usersTable, "Add...", () -> add(usersTable, "users"));
        removeUserButton = createButton(usersTable, "Remove", () -> remove(usersTable, "users"));
        groupsTable = createTable("Groups");
        addGroupButton = createButton(groupsTable, "Add...", () -> add(groupsTable, "groups"));
        removeGroupButton = createButton(groupsTable, "Remove", () -> remove(groupsTable, "groups"));
    }

    private TableViewer createTable(String title) {
        Group group = new Group(control, SWT.NONE);
        group.setText(title);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(group);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(group);
        TableViewer table = new TableViewer(group, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
        GridDataFactory.fillDefaults().grab(true, true).span(1, 2).hint(SWT.DEFAULT, 100).applyTo(table.getControl());
        table.setContentProvider(new ObservableListContentProvider<>());
        table.setLabelProvider(new LabelProvider());
        return table;
    }

    private Button createButton(TableViewer table, String text, Runnable action) {
        Button button = new Button(table.getControl().getParent(), SWT.PUSH);
        button.setText(text);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(button);
        button.addListener(SWT.Selection, e -> action.run());
        return button;
    }

    public Control getControl() {
        return control;
    }

    public TableViewer getUsersTable() {
        return usersTable;
    }

    public TableViewer getGroupsTable() {
        return groupsTable;
    }

    public Button getAddUserButton() {
        return addUserButton;
    }

    public Button getRemoveUserButton() {
        return removeUserButton;
    }

    public Button getAddGroupButton() {
        return addGroupButton;
    }

    public Button getRemoveGroupButton() {
        return removeGroupButton;
    }

    public void setUndoManager(UndoManager undoManager) {
        this.undoManager = undoManager;
    }

    /** Shows (or removes) an Add/Remove menu on the users table. */
    public void setEnabledUserTableMenu(boolean enabled) {
        Menu menu = null;
        if (enabled) {
            menu = new Menu(usersTable.getControl());
            MenuItem add = new MenuItem(menu, SWT.PUSH);
            add.setText("Add User...");
            add.addListener(SWT.Selection, e -> add(usersTable, "users"));
            MenuItem remove = new MenuItem(menu, SWT.PUSH);
            remove.setText("Remove User");
            remove.addListener(SWT.Selection, e -> remove(usersTable, "users"));
        }
        usersTable.getControl().setMenu(menu);
    }

    /** The names the instance knows: GET <instance>/coder/users (or groups), a JSON array of names. */
    private CompletableFuture<List<String>> fetchNames(String kind) {
        return new CoderHttpService().from(instance).get()
                .url(url -> url.withCoderApi().path(kind)).acceptJSON()
                .executeAsync(String[].class)
                .thenApply(response -> {
                    if (response.getStatus() != 200 || response.getContent() == null) {
                        throw new IllegalStateException(response.getStatusMessage());
                    }
                    return Arrays.asList(response.getContent());
                });
    }

    @SuppressWarnings("unchecked")
    private void add(TableViewer table, String kind) {
        if (!(table.getInput() instanceof List)) {
            return;
        }
        List<String> list = (List<String>) table.getInput();
        fetchNames(kind).whenComplete((names, error) -> control.getDisplay().asyncExec(() -> {
            if (error != null) {
                StatusManager.getManager().handle(new Status(IStatus.ERROR, "io.toro.coder.integrate.ui",
                        String.format("Could not list the %s of '%s'", kind, instance.getName()), error), StatusManager.SHOW | StatusManager.LOG);
            } else if (!control.isDisposed()) {
                choose(list, kind, names.stream().filter(name -> !list.contains(name)).collect(Collectors.toList()));
            }
        }));
    }

    private void choose(List<String> list, String kind, List<String> candidates) {
        ElementListSelectionDialog dialog = new ElementListSelectionDialog(control.getShell(), new LabelProvider());
        dialog.setTitle("Add " + kind);
        dialog.setMessage(candidates.isEmpty() ? "Every one of the instance's " + kind + " is already added." : "Select " + kind + ":");
        dialog.setMultipleSelection(true);
        dialog.setElements(candidates.toArray());
        if (dialog.open() == Window.OK && dialog.getResult() != null) {
            List<String> chosen = new ArrayList<>();
            Arrays.stream(dialog.getResult()).forEach(name -> chosen.add((String) name));
            modify(list, chosen, true, "Add " + kind);
        }
    }

    @SuppressWarnings("unchecked")
    private void remove(TableViewer table, String kind) {
        if (table.getInput() instanceof List && !table.getStructuredSelection().isEmpty()) {
            modify((List<String>) table.getInput(), table.getStructuredSelection().toList(), false, "Remove " + kind);
        }
    }

    private void modify(List<String> list, List<String> names, boolean add, String label) {
        BatchOperation.BatchOperationBuilder batch = new BatchOperation.BatchOperationBuilder(label);
        names.forEach(name -> batch.addOperation(new ModifyListOperation<>(label, list, name, add)));
        undoManager.execute(batch.build());
    }
}
