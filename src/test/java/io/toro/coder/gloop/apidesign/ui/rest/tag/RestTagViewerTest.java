/*
 * Checks that RestTagViewer's table follows the API most recently passed to setRestApi. After one
 * API tree is replaced by another, editing a tag's external-docs URL on the new tree must show up
 * in the table.
 */
package io.toro.coder.gloop.apidesign.ui.rest.tag;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.exception.GloopException;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class RestTagViewerTest {

    /**
     * One tag "orders" whose external-docs URL starts as "old".
     */
    private static final String API = "{\"type\":\"rest\",\"tags\":[{\"name\":\"orders\",\"externalDocs\":{\"url\":\"old\"}}]}";

    @Test
    void theTableFollowsATagEditAfterTheApiWasReplaced() {
        // The viewer's data binding needs a default Realm, so the test body runs inside the
        // display's realm on this thread.
        Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), this::editAfterReplacingTheApi);
    }

    private void editAfterReplacingTheApi() {
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.setLayout(new FillLayout());
            RestTagViewer viewer = new RestTagViewer(shell, SWT.NONE);
            DefaultUndoManager undoManager = new DefaultUndoManager();
            viewer.setUndoManager(undoManager);
            // Two separately built trees are set in turn and the edit goes to the second, so a
            // table still bound to the first would keep showing "old".
            viewer.setRestApi(make());
            RestApiObservable reloaded = make();
            viewer.setRestApi(reloaded);

            undoManager.execute(RestApiOperationFactory.createEditExternalDocUrl(
                    reloaded.getTagsObservable().get(0).getExternalDocumentationObservable(), "https://example.com/orders"));

            // Column 2 of the first row is where the tag's URL is expected.
            assertEquals("https://example.com/orders", viewer.getViewer().getTable().getItem(0).getText(2));
        } catch (GloopException e) {
            // The method is called as a Runnable, which cannot throw checked exceptions, so the
            // parse failure is wrapped.
            throw new IllegalStateException(e);
        } finally {
            shell.dispose();
        }
    }

    private static RestApiObservable make() throws GloopException {
        return RestApiObservableFactory.make(CoderGloopResolver.empty(), (RestApi) Api.unmarshall("shop.api", API));
    }
}
