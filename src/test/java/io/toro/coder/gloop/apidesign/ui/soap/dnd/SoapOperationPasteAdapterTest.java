/*
 * Checks the Operations page's paste adapters and the viewer's copy, cut and paste against a real
 * SWT shell. Before each test a fresh viewer is built over an api holding acme.First and
 * acme.Last, wired to its own undo manager and the shared resolver. After each test the shell is
 * disposed. Every assertion reads api.getOperations(), so edits made through the viewer are
 * expected to show up in that same SoapApi instance.
 */
package io.toro.coder.gloop.apidesign.ui.soap.dnd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable.SoapOperation;
import io.toro.coder.gloop.apidesign.core.SoapApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.ServiceResolver;
import io.toro.coder.gloop.apidesign.ui.soap.SoapOperationViewer;
import io.toro.gloop.api.soap.SoapApi;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.GloopService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.menus.IMenuService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Operations page's paste adapters and its copy, cut and paste, as SoapApiEditor sets the viewer up (needs a display). */
class SoapOperationPasteAdapterTest {

    /** Resolves every "acme." service. */
    private static final GloopResolver RESOLVER = new ServiceResolver(namespace -> {
        // Any namespace without the "acme." prefix throws, which is how other.Missing in the text
        // paste case becomes unresolvable and is dropped.
        if (!namespace.startsWith("acme.")) {
            throw new GloopException("No service " + namespace);
        }
        // Dropping the five characters of "acme." names the service by the rest, so "acme.Greet"
        // resolves to a service named "Greet", as the text paste case checks.
        return new GloopService(namespace.substring(5));
    });

    /**
     * All four fields are recreated by createViewer before every test, so no operations, selection
     * or undo history carry over between tests.
     */
    private Shell shell;
    private SoapOperationViewer viewer;
    private SoapApi api;
    private DefaultUndoManager undo;

    @BeforeEach
    void createViewer() {
        shell = new Shell(Display.getDefault());
        // Every IFile method called on this proxy returns the same path; a method whose return
        // type cannot hold an IPath would fail with a ClassCastException when called.
        IFile file = (IFile) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IFile.class},
                (proxy, method, args) -> IPath.fromPortableString("/dev/billing/code/Billing.api"));
        // Every IMenuService call answers null.
        IMenuService menus = (IMenuService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IMenuService.class}, (proxy, method, args) -> null);
        viewer = new SoapOperationViewer(shell, file, menus);
        undo = new DefaultUndoManager();
        viewer.setUndoManager(undo);
        viewer.setGloopResolver(RESOLVER);
        api = new SoapApi();
        // Wrapped in an ArrayList so the list handed over accepts changes; List.of on its own
        // rejects them.
        api.setOperations(new ArrayList<>(List.of("acme.First", "acme.Last")));
        // The observable is built from the same resolver and api, so the viewer's input, read back
        // by operations(), holds SoapOperation entries for these namespaces.
        viewer.setSoapApiObservable(SoapApiObservableFactory.make(RESOLVER, api));
    }

    @AfterEach
    void dispose() {
        // Disposing the shell also disposes the viewer's widgets created on it.
        shell.dispose();
    }

    @Test
    void pastedOperationsGoAfterTheSelectedOneSkippingNamesAlreadyThere() {
        SoapOperationPasteAdapter adapter = new SoapOperationPasteAdapter(viewer);
        // The selected acme.First is the anchor: pasted operations go right after it, so a new one
        // lands at index 1, ahead of acme.Last.
        viewer.getViewer().setSelection(new StructuredSelection(operations().get(0)));

        // Of the three pasted items, acme.Last is already present and skipped, and the string is
        // not a SoapOperation, so only acme.New is inserted, giving First, New, Last.
        assertTrue(adapter.performPaste(new StructuredSelection(List.of(
                operation("acme.Last"), operation("acme.New"), "not an operation"))));
        assertEquals(List.of("acme.First", "acme.New", "acme.Last"), api.getOperations());
        // A single undo restores both original operations, so the whole paste counts as one undo
        // step.
        undo.undo();
        assertEquals(List.of("acme.First", "acme.Last"), api.getOperations());

        // Pasting only a name already present, or a bare String instead of a selection, adds
        // nothing and returns false.
        assertFalse(adapter.performPaste(new StructuredSelection(operation("acme.First"))));
        assertFalse(adapter.performPaste("acme.New"));
        // Redo stays available after the undo above only if neither failed paste recorded a new
        // step.
        assertTrue(undo.canRedo(), "a paste that adds nothing reaches no undo step");
    }

    @Test
    void pastedTextNamesOperationsByNamespaceAndDropsUnresolvableOnes() {
        // With nothing selected, the text adapter appends resolved operations at the end.
        SoapOperationTextPasteAdapter adapter = new SoapOperationTextPasteAdapter(viewer);

        // The text splits on commas with blanks trimmed. " acme.Greet " is added, other.Missing
        // does not resolve and is dropped, and acme.First is already there. True is returned
        // because one operation was added.
        assertTrue(adapter.performPaste(" acme.Greet , other.Missing,acme.First"));
        assertEquals(List.of("acme.First", "acme.Last", "acme.Greet"), api.getOperations());
        // The new operation's invoke step carries the resolved service, named by what follows
        // "acme.".
        assertEquals("Greet", operations().get(2).getInvokeGloopStep().getGloopService().getName());

        // Each of these adds nothing and returns false: only unresolvable names, only empty pieces
        // between commas, and a structured selection rather than text. The count stays at three.
        assertFalse(adapter.performPaste("other.Missing"));
        assertFalse(adapter.performPaste(",,"));
        assertFalse(adapter.performPaste(new StructuredSelection(operation("acme.New"))));
        assertEquals(3, api.getOperations().size());
    }

    @Test
    void namespacesCopiedOneALinePasteAsOneOperationEach() {
        // LF and CRLF line breaks separate namespaces as well; each line becomes one operation,
        // appended in order.
        assertTrue(new SoapOperationTextPasteAdapter(viewer).performPaste("acme.Greet\nacme.Bye\r\nacme.Wave"));
        assertEquals(List.of("acme.First", "acme.Last", "acme.Greet", "acme.Bye", "acme.Wave"), api.getOperations());
    }

    @Test
    void cutOperationsPasteBackAtTheEndAndCopiesOfPresentOnesAreIgnored() {
        // copy(true) is a cut: the selected acme.First is removed from the api at once, leaving
        // only acme.Last.
        viewer.getViewer().setSelection(new StructuredSelection(operations().get(0)));
        viewer.copy(true);
        assertEquals(List.of("acme.Last"), api.getOperations());

        // The cut operation is no longer in the list, so pasting appends it at the end rather than
        // restoring its old place.
        viewer.paste();
        assertEquals(List.of("acme.Last", "acme.First"), api.getOperations());

        viewer.getViewer().setSelection(new StructuredSelection(operations().get(1)));
        // copy(false) copies acme.First without removing it. Pasting it back is skipped as a
        // duplicate, so the order is unchanged.
        viewer.copy(false);
        viewer.paste();
        assertEquals(List.of("acme.Last", "acme.First"), api.getOperations());
    }

    /**
     * Builds a SoapOperation outside the api, as paste input.
     */
    private static SoapOperation operation(String namespace) {
        return SoapApiObservableFactory.makeOperation(RESOLVER, namespace);
    }

    /**
     * getInput returns Object, hence the unchecked cast to the viewer's list of operations.
     */
    @SuppressWarnings("unchecked")
    private List<SoapOperation> operations() {
        return (List<SoapOperation>) viewer.getViewer().getInput();
    }
}
