/*
 * Exercises the path and value editing supports of the Operations page against one GET operation.
 * It calls getCellEditor, getValue and setValue as the tree viewer would, then checks the model
 * and the undo history. The viewer's services come from a resolver that always returns the same
 * service, so the operation's input model has the properties id and q. Each setValue that changes
 * something must leave one undo step, and the tests undo those steps to check that the model comes
 * back. The last test opens real cell editors and sends key traversals to their controls.
 */
package io.toro.coder.gloop.apidesign.ui.rest.celleditor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable.Method;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.ui.property.celleditor.BooleanCellEditor;
import io.toro.coder.gloop.ui.property.celleditor.SourceViewerCellEditor;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.OperationParameterType;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.GloopService;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.menus.IMenuService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The inline editors of the Operations page: the Path column and the Value column (needs a display). */
class RestOperationCellEditingTest {
    /**
     * One path /orders/{id} with a GET bound to a service, a PATH parameter id and two produced
     * media types.
     */
    private static final String API = "{\"name\":\"shop\",\"basePath\":\"/shop\",\"paths\":[{\"path\":\"/orders/{id}\",\"get\":{"
            + "\"operationLocation\":\"shop.GetOrder\",\"parameters\":[{\"name\":\"id\",\"type\":\"PATH\"}],"
            + "\"produces\":[\"application/json\",\"text/plain\"]}}]}";

    /** shop.GetOrder takes the strings "id" and "q". */
    private static final GloopResolver RESOLVER = new GloopResolver() {
        // Whatever namespace is asked for, a new service with a two-string input is returned, so
        // any operation location resolves.
        @Override
        public AbstractGloopService resolveService(String namespace) {
            GloopService service = new GloopService("GetOrder");
            GloopModel input = new GloopModel("input");
            input.getGloopProperties().add(new GloopString("id"));
            input.getGloopProperties().add(new GloopString("q"));
            service.setInput(input);
            return service;
        }

        @Override
        public GloopModel resolveModel(String namespace) throws GloopException {
            // Model lookups always fail with a GloopException.
            throw new GloopException("No model " + namespace);
        }
    };

    private Shell shell;
    private RestOperationViewer viewer;
    private DefaultUndoManager undoManager = new DefaultUndoManager();
    private PathObservable path;
    private OperationObservable get;

    @BeforeEach
    void createViewer() throws Exception {
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        IMenuService menus = (IMenuService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IMenuService.class}, (proxy, method, args) -> null);
        viewer = new RestOperationViewer(shell, SWT.NONE, null, menus, RESOLVER, null);
        viewer.setUndoManager(undoManager);
        viewer.setRestApi(RestApiObservableFactory.make(RESOLVER, (RestApi) Api.unmarshall("shop.api", API)));
        // The single path and its GET are shared by the tests; get is the operation they edit.
        path = viewer.getRestApi().getListPath().get(0);
        get = path.getOperation(Method.GET);
    }

    @AfterEach
    void dispose() {
        viewer.setRestApi(null);
        shell.dispose();
    }

    @Test
    void pathCellProposesInputPropertiesAndStoresASanitizedPath() {
        RestOperationPathEditingSupport editing = new RestOperationPathEditingSupport(viewer, viewer.getTreeViewer());
        assertTrue(editing.getCellEditor(path) instanceof SourceViewerCellEditor);
        assertEquals("/orders/{id}", editing.getValue(path));

        // The typed text is trimmed, given a leading slash, and cleared of the empty segment and
        // the trailing slash, all in one undoable step. So " orders//{id}/items/ " becomes
        // /orders/{id}/items.
        editing.setValue(path, " orders//{id}/items/ ");
        assertEquals("/orders/{id}/items", path.getKeyPath());
        undoManager.undo();
        assertEquals("/orders/{id}", path.getKeyPath());

        // the hover names a known parameter, and warns about an unknown one
        GloopPathParameterPresenter presenter = new GloopPathParameterPresenter(List.copyOf(get.getInputModel().getProperties()));
        assertEquals("id", ((CLabel) presenter.present(shell, "id")).getText());
        assertEquals("Not a valid path parameter", ((CLabel) presenter.present(shell, "orderId")).getText());
    }

    @Test
    void methodComboConvertsTheOperationAndTheSameMethodChangesNothing() {
        RestOperationPathEditingSupport editing = new RestOperationPathEditingSupport(viewer, viewer.getTreeViewer());
        // The cell editor is requested first, as the tree viewer does before it applies a value.
        editing.getCellEditor(get);

        // Applying the method the operation already has records nothing.
        editing.setValue(get, Method.GET);
        assertFalse(undoManager.canUndo());

        // A lower-case method name is accepted. Converting to POST removes the GET from the
        // underlying path model, and undo brings it back as GET.
        editing.setValue(get, "post");
        assertEquals(Method.POST, get.getMethod());
        assertNull(viewer.getRestApi().getModel().getPaths().get(0).getGet());
        undoManager.undo();
        assertEquals(Method.GET, get.getMethod());
    }

    @Test
    void valueCellsEditTypesFlagsAndMediaTypes() {
        RestOperationValueEditingSupport editing = new RestOperationValueEditingSupport(viewer, viewer.getTreeViewer());
        // the service dialog cancelled: the cell applies the same service, which changes nothing
        editing.setValue(get.getOperationService(), editing.getValue(get.getOperationService()));
        // so does the description dialog: the cell applies the empty text it showed for no description
        editing.setValue(get.getDescProperty(), editing.getValue(get.getDescProperty()));
        assertFalse(undoManager.canUndo());

        OperationParameterObservable id = get.getParametersObservable().get(0);
        // The type combo lists the parameter types in this order and uses indexes as values. Index
        // 0 is Path, so index 2 selects HEADER.
        ComboBoxCellEditor types = (ComboBoxCellEditor) editing.getCellEditor(id.getTypeProperty());
        assertArrayEquals(new String[] {"Path", "Query", "Header", "Cookie", "Form"}, types.getItems());
        assertEquals(0, editing.getValue(id.getTypeProperty()));
        editing.setValue(id.getTypeProperty(), 2);
        assertEquals(OperationParameterType.HEADER, id.getType());

        // Deprecated is edited with a boolean editor whose value goes straight into the operation
        // model.
        assertTrue(editing.getCellEditor(get.getDeprecatedProperty()) instanceof BooleanCellEditor);
        editing.setValue(get.getDeprecatedProperty(), true);
        assertTrue(get.getOperation().isDeprecated());

        // a media type may not be blank nor repeat another one, whatever its case
        ApiPropertyObservable<?> json = get.getProduceList().getList().get(0);
        CellEditor mediaType = editing.getCellEditor(json);
        // A null from the validator means valid. The row's own current value does not count as a
        // duplicate of itself.
        assertNull(mediaType.getValidator().isValid("application/json"));
        assertNull(mediaType.getValidator().isValid("application/xml"));
        assertEquals("Value cannot be blank", mediaType.getValidator().isValid(" "));
        assertEquals("'TEXT/PLAIN' already exists", mediaType.getValidator().isValid("TEXT/PLAIN"));
        // Replacing the first media type keeps the other one. Sets are compared because the check
        // does not depend on order.
        editing.setValue(json, "application/xml");
        assertEquals(Set.of("application/xml", "text/plain"), Set.copyOf(get.getProduces()));

        // Three undos revert, newest first, the media type, the deprecated flag and the parameter
        // type.
        undoManager.undo();
        undoManager.undo();
        undoManager.undo();
        assertEquals(Set.of("application/json", "text/plain"), Set.copyOf(get.getProduces()));
        assertFalse(get.getOperation().isDeprecated());
        assertEquals(OperationParameterType.PATH, id.getType());
    }

    @Test
    void comboEditorsKeepTheNameOnReturnAndCancelAfterEscapeInTheDropDown() {
        // New Parameter: Return in the name combo of the parameter bound to the unused property "q"
        OperationParameterObservable q = RestApiObservableFactory.makeAvailableOperationParameter(get);
        undoManager.execute(RestApiOperationFactory.createAddOperationParameter(q, get.getParameterList()));
        RestApiObservableFactory.resolveParameter(q, get);
        viewer.editElement(q);
        // Return in the name text commits and closes the editor, and the name must stay q.
        traverse(shown(viewer.getTreeViewer().getTree(), Text.class), SWT.TRAVERSE_RETURN);
        assertFalse(viewer.getTreeViewer().isCellEditorActive());
        assertEquals("q", q.getName());

        // Escape closes the body parameter's drop-down; the next Escape cancels the editor without errors
        var runner = SafeRunnable.getRunner();
        SafeRunnable.setRunner(code -> {
            try {
                code.run();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        try {
            viewer.editElement(get.getBodyParameterObservable());
            TableCombo combo = shown(viewer.getTreeViewer().getTree(), TableCombo.class);
            combo.getTable().getShell().close(); // as Escape in the drop-down does
            // With the drop-down shut, the next Escape goes to the combo's first child and must
            // cancel the editor without any error reaching the runner.
            traverse(combo.getChildren()[0], SWT.TRAVERSE_ESCAPE);
            assertFalse(viewer.getTreeViewer().isCellEditorActive());
        } finally {
            SafeRunnable.setRunner(runner);
        }
    }

    /**
     * Sends a traversal with doit set, so the control's traverse listeners treat it as a traversal
     * that may go ahead.
     */
    private static void traverse(Control control, int detail) {
        Event event = new Event();
        event.detail = detail;
        event.doit = true;
        control.notifyListeners(SWT.Traverse, event);
    }

    /** The first shown control of the type under the parent (cell editors stay hidden until opened). */
    private static <T extends Control> T shown(Composite parent, Class<T> type) {
        // Searches depth-first. An invisible child is skipped along with its whole subtree, a
        // visible child of the type is returned, and a visible composite is searched in turn.
        // Returns null when nothing matches.
        for (Control child : parent.getChildren()) {
            T found = !child.getVisible() ? null : type.isInstance(child) ? type.cast(child)
                    : child instanceof Composite ? shown((Composite) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
