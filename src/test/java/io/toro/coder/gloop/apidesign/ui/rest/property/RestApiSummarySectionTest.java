/*
 * Shows an operation's summary in the summary section and checks that typing writes it back to the
 * model as an undoable edit. The section gets its undo manager by asking the selected part for the
 * UndoManager adapter, and the proxy part answers with the test's own manager. After undo and
 * refresh, the text shows the old summary again. The test then waits to confirm that this refresh
 * is not recorded as a new edit.
 */
package io.toro.coder.gloop.apidesign.ui.rest.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.find;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.spinUntil;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable.Method;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.resolver.GloopResolver;

import java.lang.reflect.Proxy;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RestApiSummarySectionTest {

    private static final String API = "{\"name\":\"orders\",\"paths\":[{\"path\":\"/{id}\","
            + "\"get\":{\"summary\":\"Reads an order\"}}]}";

    private final Shell shell = new Shell(Display.getDefault());
    private final DefaultUndoManager undoManager = new DefaultUndoManager();

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    /** The editor part whose UndoManager the section uses. */
    private IWorkbenchPart part() {
        // args[0] is the requested adapter class, and every call other than
        // getAdapter(UndoManager.class) returns null.
        return (IWorkbenchPart) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IWorkbenchPart.class},
                (proxy, method, args) -> method.getName().equals("getAdapter") && args[0] == UndoManager.class ? undoManager : null);
    }

    @Test
    void anOperationsSummaryIsShownAndTypingChangesItUndoably() throws GloopException {
        // The resolver is null because this test uses only the operation's own summary.
        OperationObservable get = RestApiObservableFactory.make((GloopResolver) null, (RestApi) Api.unmarshall("orders.api", API))
                .getListPath().get(0).getOperation(Method.GET);
        RestApiSummarySection section = new RestApiSummarySection();
        section.createControls(shell, null);
        section.setInput(part(), new StructuredSelection(get));

        StyledText text = find(shell, StyledText.class);
        assertEquals("Reads an order", text.getText());
        assertEquals("Summary", find(shell, CLabel.class).getText());
        assertEquals("A short summary of what the operation does.", find(shell, CLabel.class).getToolTipText());

        text.setText("Reads one order");
        // The typed text reaches the model only after a delay, so the event loop spins for up to
        // 1.5 seconds until the summary changes.
        spinUntil(() -> "Reads one order".equals(get.getOperation().getSummary()), 1500);
        assertEquals("Reads one order", get.getOperation().getSummary());

        undoManager.undo();
        assertEquals("Reads an order", get.getOperation().getSummary());
        // refresh re-reads the model, so the text shows the undone summary.
        section.refresh();
        assertEquals("Reads an order", text.getText());
        // Showing the undone value must not be taken for an edit.
        spinUntil(() -> false, 1500);
        assertFalse(undoManager.canUndo());
    }
}
