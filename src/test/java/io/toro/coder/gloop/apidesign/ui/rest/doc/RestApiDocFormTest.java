/*
 * Drives the Documentation form bound to the external documentation of a new, empty API. It checks
 * which typed URLs reach the model and that rebinding leaves no extra decorations. Data binding
 * needs a default realm, so each test body runs inside the display realm. The shell and undo
 * manager are fresh for each test, and the shell is disposed afterwards.
 */
package io.toro.coder.gloop.apidesign.ui.rest.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.find;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.spinUntil;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.ExternalDocumentationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.gloop.api.rest.RestApi;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Documentation page as RestApiEditor sets it up (needs a display). */
class RestApiDocFormTest {
    private final Shell shell = new Shell(Display.getDefault());
    private final DefaultUndoManager undoManager = new DefaultUndoManager();

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    @Test
    void aValidUrlIsWrittenUndoablyAndABlankOrInvalidOneIsNot() {
        // The default realm is the display's, so the form's bindings run on the UI thread that the
        // test spins.
        Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), this::urlInRealm);
    }

    @Test
    void aReloadedApiKeepsNoDecorationOfThePreviousBinding() {
        Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), () -> {
            RestApiDocForm form = new RestApiDocForm(shell, SWT.NONE, undoManager);
            form.setRestApi(RestApiObservableFactory.make(CoderGloopResolver.empty(), new RestApi()).getExternalDocumentationObservable());
            // the URL's decoration paints on the form
            int decorationPainters = form.getListeners(SWT.Paint).length;
            form.setRestApi(RestApiObservableFactory.make(CoderGloopResolver.empty(), new RestApi()).getExternalDocumentationObservable());
            assertEquals(decorationPainters, form.getListeners(SWT.Paint).length);
        });
    }

    private void urlInRealm() {
        ExternalDocumentationObservable docs = RestApiObservableFactory.make(CoderGloopResolver.empty(), new RestApi())
                .getExternalDocumentationObservable();
        RestApiDocForm form = new RestApiDocForm(shell, SWT.NONE, undoManager);
        form.setRestApi(docs);
        // Binding alone must record no undo step.
        spinUntil(() -> false, 1000);
        assertFalse(undoManager.canUndo());

        Text url = find(form, Text.class);
        // An invalid URL fails validation and never reaches the model, which keeps its null.
        url.setText("not a url");
        spinUntil(() -> false, 1000);
        assertNull(docs.getUrl());

        url.setText("https://docs.example.com/orders");
        spinUntil(() -> docs.getUrl() != null, 1000);
        assertEquals("https://docs.example.com/orders", docs.getUrl());
        // Undoing the only step writes an empty string, not the null the API started with.
        undoManager.undo();
        assertEquals("", docs.getUrl());
    }
}
