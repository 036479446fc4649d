/*
 * Checks that RestTagViewer stays bound to whichever RestApiObservable it was last given, both in
 * its tag table and in its tag edit dialog. Each test runs inside Realm.runWithDefault on the
 * display realm, because the observables built by make need a default realm. editInTheDialog opens
 * the modal dialog and drives it from a task queued beforehand, then returns the edited tag for
 * the assertions. make parses the same JSON on every call, so each call yields a separate model
 * holding one tag.
 */
package io.toro.coder.gloop.apidesign.ui.rest.tag;

import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.find;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.findAll;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.spinUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.TagObservable;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.ui.markdown.MarkdownViewer;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.exception.GloopException;

import java.util.function.Consumer;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class RestTagViewerTest {

    /**
     * One tag named orders that has externalDocs, so get(0) always finds a tag, and the first
     * assertion can read its URL in table column 2.
     */
    private static final String API = "{\"type\":\"rest\",\"tags\":[{\"name\":\"orders\",\"externalDocs\":{\"url\":\"https://example.com\"}}]}";

    @Test
    void theTableFollowsATagEditAfterTheApiWasReplaced() {
        Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), this::editAfterReplacingTheApi);
    }

    private void editAfterReplacingTheApi() {
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.setLayout(new FillLayout());
            RestTagViewer viewer = new RestTagViewer(shell, SWT.NONE);
            DefaultUndoManager undoManager = new DefaultUndoManager();
            viewer.setUndoManager(undoManager);
            viewer.setRestApi(make());
            RestApiObservable reloaded = make();
            // The second setRestApi replaces the first model. The edit below goes only to
            // reloaded, so the assertion passes only if the table rebound to it.
            viewer.setRestApi(reloaded);

            undoManager.execute(RestApiOperationFactory.createEditExternalDocUrl(
                    reloaded.getTagsObservable().get(0).getExternalDocumentationObservable(), "https://example.com/orders"));

            assertEquals("https://example.com/orders", viewer.getViewer().getTable().getItem(0).getText(2));
        } catch (GloopException e) {
            throw new IllegalStateException(e);
        } finally {
            // Disposing in finally releases the shell even when the assertion fails.
            shell.dispose();
        }
    }

    @Test
    void theEditDialogTakesBackTheTagsOwnNameAndKeepsWhatWasTypedJustBeforeOk() {
        Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), () -> {
            // the name typed over and then typed back is the tag's own, so OK takes the edit
            TagObservable tag = editInTheDialog(dialog -> {
                find(dialog, MarkdownViewer.class).getDocument().set("What was ordered");
                Text name = nameText(dialog);
                name.setText("sales");
                // The condition is always false, so this just spins the event loop for 600 ms. Any
                // timer-driven handling of the typed name runs before the next step.
                spinUntil(() -> false, 600);
                name.setText("orders");
                spinUntil(() -> false, 600);
                submit(name);
            });
            assertEquals("What was ordered", tag.getDescription());
            assertEquals("orders", tag.getName());

            // a description typed just before Ctrl+Enter
            tag = editInTheDialog(dialog -> {
                Text name = nameText(dialog);
                name.setText("sales");
                spinUntil(() -> false, 600);
                find(dialog, MarkdownViewer.class).getDocument().set("What was ordered");
                submit(name);
            });
            assertEquals("What was ordered", tag.getDescription());
        });
    }

    /** Opens the edit dialog on the first tag, runs the steps in it, and cancels what stays open. */
    private TagObservable editInTheDialog(Consumer<Shell> steps) {
        Shell shell = new Shell(Display.getDefault());
        try {
            RestTagViewer viewer = new RestTagViewer(shell, SWT.NONE);
            viewer.setUndoManager(new DefaultUndoManager());
            viewer.setRestApi(make());
            TagObservable tag = viewer.getRestApi().getTagsObservable().get(0);
            // showEditTagDialog blocks in the dialog's own event loop, so the steps are queued
            // first and run inside that loop. The dialog is taken as the shell's first child
            // shell.
            Display.getDefault().asyncExec(() -> {
                Shell dialog = shell.getShells()[0];
                try {
                    steps.accept(dialog);
                } finally {
                    if (!dialog.isDisposed()) {
                        // If the steps did not submit, closing here lets showEditTagDialog return
                        // instead of hanging the test.
                        dialog.close();
                    }
                }
            });
            viewer.showEditTagDialog(tag);
            // The dialog has closed by now, so callers assert on the model state it left.
            return tag;
        } catch (GloopException e) {
            throw new IllegalStateException(e);
        } finally {
            shell.dispose();
        }
    }

    private static Text nameText(Shell dialog) {
        // The name field is the first Text without READ_ONLY. get() throws if the dialog has no
        // editable Text.
        return findAll(dialog, Text.class).stream().filter(text -> (text.getStyle() & SWT.READ_ONLY) == 0).findFirst().get();
    }

    /** Ctrl+Enter, the dialog's shortcut for OK. */
    private static void submit(Text text) {
        Event event = new Event();
        event.keyCode = SWT.CR;
        // MOD1 is Ctrl on most platforms and Command on macOS. The event goes straight to the
        // widget's listeners, not through the OS.
        event.stateMask = SWT.MOD1;
        text.notifyListeners(SWT.KeyDown, event);
    }

    private static RestApiObservable make() throws GloopException {
        return RestApiObservableFactory.make(CoderGloopResolver.empty(), (RestApi) Api.unmarshall("shop.api", API));
    }
}
