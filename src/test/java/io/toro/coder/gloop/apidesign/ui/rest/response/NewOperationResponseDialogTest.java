/*
 * Opens NewOperationResponseDialog without blocking over a GET that already has a 200 response.
 * The test finds the status combo, description text and OK button by walking the dialog's
 * controls, and drives them by setting text and firing SWT events. After each change it checks the
 * error message and whether OK is enabled. It then presses OK and reads the response the dialog
 * built. The parent shell is disposed after each test.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.findAll;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.spinUntil;

import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable.Method;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.exception.GloopException;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The New Operation Response dialog and its checks (needs a display). */
class NewOperationResponseDialogTest {
    /**
     * The only response is 200, so the dialog must leave that code out of its status choices.
     */
    private static final String API = "{\"name\":\"shop\",\"basePath\":\"/shop\",\"paths\":[{\"path\":\"/orders\",\"get\":{"
            + "\"responses\":[{\"code\":200,\"description\":\"OK\"}]}}]}";

    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    @Test
    void okWaitsForAnUnusedStatusAndADescription() throws GloopException {
        OperationObservable get = RestApiObservableFactory.make(CoderGloopResolver.empty(), (RestApi) Api.unmarshall("shop.api", API))
                .getListPath().get(0).getOperation(Method.GET);
        NewOperationResponseDialog dialog = new NewOperationResponseDialog(shell, get.getOperation().getResponses(), get);
        // With blocking off, open returns at once, so the test can drive the dialog from the same
        // thread.
        dialog.setBlockOnOpen(false);
        dialog.open();
        List<Control> controls = findAll(dialog.getShell(), Control.class);
        // Takes the first combo and the first text in traversal order. The OK button is matched by
        // its label.
        Combo status = (Combo) controls.stream().filter(Combo.class::isInstance).findFirst().get();
        Text description = (Text) controls.stream().filter(Text.class::isInstance).findFirst().get();
        Button ok = (Button) controls.stream().filter(c -> c instanceof Button && "OK".equals(((Button) c).getText())).findFirst().get();

        // No status is chosen at first, so the blank status is reported before anything else.
        assertEquals("Status code cannot be blank", dialog.getErrorMessage());
        assertFalse(ok.isEnabled());
        // The code already used by the existing response is not offered.
        assertFalse(Arrays.stream(status.getItems()).anyMatch(item -> item.startsWith("200")));
        // Ctrl+Enter in the description submits only what OK would
        description.setText("Created");
        Event submit = new Event();
        submit.keyCode = SWT.CR;
        submit.stateMask = SWT.MOD1;
        description.notifyListeners(SWT.KeyDown, submit);
        assertNotNull(dialog.getShell());
        // Clearing the description means the next check sees only the missing description.
        description.setText("");

        // The status is picked by its label. Combo.select sends no Selection event, so one is
        // fired by hand to trigger validation.
        status.select(Arrays.asList(status.getItems()).indexOf("201: Created"));
        status.notifyListeners(SWT.Selection, new Event());
        assertEquals("Description cannot be blank", dialog.getErrorMessage());
        assertFalse(ok.isEnabled());

        description.setText("Created");
        // OK is polled through spinUntil, which spins the event loop for up to 5000 ms, rather
        // than checked straight after setText.
        spinUntil(ok::isEnabled, 5000);
        assertTrue(ok.isEnabled());
        // okPressed is called directly, and the result carries the chosen status 201 and the typed
        // description.
        dialog.okPressed();
        OperationResponseObservable response = dialog.getResult();
        assertEquals(201, response.getStatusCode());
        assertEquals("Created", response.getDescription());
    }
}
