/*
 * Builds the operations tree the way RestOperationViewer does, with its content and path label
 * providers on an open shell. It checks that the tree tracks undoable model changes and that
 * content assist on the tree runs the consume template. Each test gets a fresh API whose single
 * path, /orders, holds a GET. Afterwards every shell on the display is disposed, popups included.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.spinUntil;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.core.operation.SetPropertyOperation;
import io.toro.coder.gloop.apidesign.core.OperationConsumeListObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.rest.consume.ConsumeMediaTypeContentProposalProvider;
import io.toro.coder.gloop.apidesign.ui.rest.consume.ConsumeTemplateContentProposalProvider;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.ui.contentassist.ContentAssistAdapter;
import io.toro.coder.ui.contentassist.ContentProposalProvider;
import io.toro.coder.ui.contentassist.TreeViewerContentAssistControlAdapter;
import io.toro.coder.ui.contentassist.template.ContentAssistTemplateAdapter;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.Path;
import io.toro.gloop.api.rest.RestApi;

import java.util.Arrays;
import java.util.Set;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The operations tree as RestOperationViewer builds it, on a shell (needs a display, e.g. Xvfb). */
class RestOperationTreeTest {
    private static final String API = "{\"name\":\"shop\",\"basePath\":\"/shop\",\"paths\":["
            + "{\"path\":\"/orders\",\"get\":{\"operationLocation\":\"shop.GetOrder\"}}]}";

    private Display display;
    private Shell shell;
    private RestApiObservable api;
    private TreeViewer viewer;
    private final DefaultUndoManager undoManager = new DefaultUndoManager();

    @BeforeEach
    void createTree() throws Exception {
        display = Display.getDefault();
        shell = new Shell(display);
        api = RestApiObservableFactory.make(CoderGloopResolver.empty(), (RestApi) Api.unmarshall("shop.api", API));
        viewer = new TreeViewer(shell, SWT.MULTI | SWT.FULL_SELECTION);
        viewer.setContentProvider(new RestOperationContentProvider());
        RestOperationPathLabelProvider labels = new RestOperationPathLabelProvider();
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        column.getColumn().setWidth(300);
        // labels serves as both the styled label provider and the label decorator, with no
        // decoration context.
        column.setLabelProvider(new DecoratingStyledCellLabelProvider(labels, labels, null));
        // The label provider is given the root model before the input is set, so the first refresh
        // already has it.
        labels.setRootModel(api);
        viewer.setInput(api);
        shell.setSize(600, 400);
        // The shell is opened so that the widgets are visible; pressEnterInPopup only looks among
        // visible shells.
        shell.open();
    }

    @AfterEach
    void dispose() {
        // Disposes every shell, not just the test shell, so a content assist popup left open
        // cannot carry into the next test.
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void treeFollowsUndoableModelChanges() {
        Tree tree = viewer.getTree();
        assertEquals(1, tree.getItemCount());
        assertEquals("/orders", tree.getItem(0).getText());
        // The path label shows the key path as text and also supplies an image.
        assertNotNull(tree.getItem(0).getImage());

        PathObservable path = RestApiObservableFactory.makePath(api, new Path("/customers"));
        // The tree follows the observable list with no explicit refresh: it has one more item
        // right after execute.
        undoManager.execute(RestApiOperationFactory.createAddPath(path, api.getPathsObservable()));
        assertEquals(2, tree.getItemCount());

        // A generic property operation renames the path through its keyPath property, and the
        // second item's label follows.
        undoManager.execute(new SetPropertyOperation(path, "keyPath", "/clients"));
        assertEquals("/clients", tree.getItem(1).getText());

        // Undoing the rename and then the add leaves only the original path.
        undoManager.undo();
        undoManager.undo();
        assertEquals(1, tree.getItemCount());
        assertEquals("/orders", tree.getItem(0).getText());
    }

    @Test
    void dotRunsTheConsumeTemplateStepByStep() {
        OperationObservable operation = api.getPathsObservable().get(0).getOperation(PathObservable.Method.GET);
        // The same provider set is expected back on the adapter once the template has finished.
        Set<ContentProposalProvider> providers = Set.of(new ConsumeTemplateContentProposalProvider(0));
        // The adapter listens on the tree, records through the undo manager and opens on the '.'
        // key stroke.
        ContentAssistAdapter assist = new ContentAssistAdapter(viewer.getTree(), undoManager,
                new TreeViewerContentAssistControlAdapter(viewer), providers, KeyStroke.getInstance('.'));
        assist.addContentAssistListener(new ContentAssistTemplateAdapter(assist, providers));
        viewer.setSelection(new StructuredSelection(operation), true);

        Event dot = new Event();
        dot.character = '.';
        dot.keyCode = '.';
        // A KeyDown event with '.' as both character and keyCode is sent straight to the tree's
        // listeners, and the popup is open when that call returns.
        viewer.getTree().notifyListeners(SWT.KeyDown, dot);
        assertTrue(assist.isOpen());
        pressEnterInPopup();

        // the template selects the consume list and reopens with the media types
        spinUntil(assist::isOpen, 5000);
        assertTrue(viewer.getStructuredSelection().getFirstElement() instanceof OperationConsumeListObservable);
        assertTrue(assist.getContentProposalProviders().iterator().next() instanceof ConsumeMediaTypeContentProposalProvider);
        // Accepting a media type proposal adds exactly one consume entry, and the adapter's
        // original providers are restored.
        pressEnterInPopup();

        assertEquals(1, operation.getConsumes().size());
        assertEquals(providers, assist.getContentProposalProviders());
    }

    private void pressEnterInPopup() {
        // The popup is the first visible shell other than the test shell, and its first Text child
        // is the filter field. orElseThrow fails the test if either one is missing.
        Shell popup = Arrays.stream(display.getShells()).filter(s -> s != shell && s.isVisible()).findFirst().orElseThrow();
        Text filter = (Text) Arrays.stream(popup.getChildren()).filter(Text.class::isInstance).findFirst().orElseThrow();
        Event enter = new Event();
        enter.keyCode = SWT.CR;
        // A CR KeyDown sent to the filter field is how these tests accept a proposal.
        filter.notifyListeners(SWT.KeyDown, enter);
    }
}
