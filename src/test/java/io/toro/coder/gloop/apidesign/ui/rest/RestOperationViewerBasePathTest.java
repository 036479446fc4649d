/*
 * Drives the Operations page viewer in a real shell to check that the base path text and the
 * Enabled check write to the bound API as undoable steps. Each test calls show() to bind a freshly
 * parsed API, edits a widget, then spins the event loop until the binding has written the value.
 * The undo manager is given to the viewer before any API is bound, so every edit lands in it. The
 * tests then undo through it and check both the model and the widget.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.findAll;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.spinUntil;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;

import java.lang.reflect.Proxy;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.menus.IMenuService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The base path field and the Enabled check of the Operations page (needs a display). */
class RestOperationViewerBasePathTest {
    /**
     * One path and an enabled API with base path /shop, so the check starts selected and the base
     * path field starts as /shop.
     */
    private static final String API = "{\"name\":\"shop\",\"basePath\":\"/shop\",\"enabled\":true,\"paths\":[{\"path\":\"/orders\"}]}";

    private final DefaultUndoManager undoManager = new DefaultUndoManager();
    private Shell shell;
    private RestOperationViewer viewer;

    @BeforeEach
    void createViewer() {
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        // This proxy answers every call with null, so menu contributions the viewer asks for do
        // nothing.
        IMenuService menus = (IMenuService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IMenuService.class}, (proxy, method, args) -> null);
        viewer = new RestOperationViewer(shell, SWT.NONE, null, menus, CoderGloopResolver.empty(), null);
        viewer.setUndoManager(undoManager);
    }

    @AfterEach
    void dispose() {
        // The API is cleared before the shell is disposed, as in the other viewer tests, so the
        // old binding is torn down while its widgets still exist.
        viewer.setRestApi(null);
        shell.dispose();
    }

    @Test
    void aTypedBasePathIsWrittenWithItsSlashAsOneUndoableStep() throws Exception {
        RestApiObservable api = show();
        viewer.getBasePathTxt().setText("v1");
        // Typing v1 must arrive as /v1 because the leading slash is added on the way to the model;
        // the loop spins until the delayed write lands.
        spinUntil(() -> "/v1".equals(api.getBasePath()), 800);
        assertEquals("/v1", api.getBasePath());

        // Undo restores /shop in both the model and the text field. The typed edit was the only
        // step, so nothing is left to undo.
        undoManager.undo();
        spinUntil(() -> false, 800);
        assertEquals("/shop", api.getBasePath());
        assertEquals("/shop", viewer.getBasePathTxt().getText());
        // showing the undone value is no new edit: redo is still there
        assertFalse(undoManager.canUndo());
        assertTrue(undoManager.canRedo());

        // the editor shows a reloaded API the same way
        RestApiObservable reloaded = show();
        viewer.getBasePathTxt().setText("/v2");
        spinUntil(() -> "/v2".equals(reloaded.getBasePath()), 800);
        assertEquals("/v2", reloaded.getBasePath());
    }

    @Test
    void theEnabledCheckTogglesTheApiUndoably() throws Exception {
        RestApiObservable api = show();
        // The first check-style button in the shell is the Enabled check; it starts selected
        // because the API is enabled.
        Button enabled = findAll(shell, Button.class).stream()
                .filter(button -> (button.getStyle() & SWT.CHECK) != 0).findFirst().orElse(null);
        assertTrue(enabled.getSelection());

        // In SWT, setSelection alone fires no Selection event, so the listener is notified by
        // hand, as a user click would do.
        enabled.setSelection(false);
        enabled.notifyListeners(SWT.Selection, null);
        assertFalse(api.isEnabled());
        undoManager.undo();
        assertTrue(api.isEnabled());
        assertTrue(enabled.getSelection());
    }

    /**
     * Parses the JSON into a new RestApi on each call and binds it. It then waits out the whole
     * spin limit so the binding settles before the test edits.
     */
    private RestApiObservable show() throws Exception {
        RestApiObservable api = RestApiObservableFactory.make(CoderGloopResolver.empty(), (RestApi) Api.unmarshall("shop.api", API));
        viewer.setRestApi(api);
        spinUntil(() -> false, 800);
        return api;
    }
}
