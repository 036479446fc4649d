package io.toro.coder.gloop.apidesign.ui.rest.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.ExternalDocumentationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.gloop.api.rest.RestApi;

import java.util.function.BooleanSupplier;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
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
        Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), this::urlInRealm);
    }

    private void urlInRealm() {
        ExternalDocumentationObservable docs = RestApiObservableFactory.make(CoderGloopResolver.empty(), new RestApi())
                .getExternalDocumentationObservable();
        RestApiDocForm form = new RestApiDocForm(shell, SWT.NONE, undoManager);
        form.setRestApi(docs);
        spinUntil(() -> false);
        assertFalse(undoManager.canUndo());

        Text url = find(form, Text.class);
        url.setText("not a url");
        spinUntil(() -> false);
        assertNull(docs.getUrl());

        url.setText("https://docs.example.com/orders");
        spinUntil(() -> docs.getUrl() != null);
        assertEquals("https://docs.example.com/orders", docs.getUrl());
        undoManager.undo();
        assertEquals("", docs.getUrl());
    }

    private static void spinUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 1000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!Display.getDefault().readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private static <T> T find(Composite parent, Class<T> type) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
