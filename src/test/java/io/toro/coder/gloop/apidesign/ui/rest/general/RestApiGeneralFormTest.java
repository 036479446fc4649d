/*
 * Drives the General form bound to a parsed API whose info has title Orders and version 1.0. It
 * checks that typed values reach the model as undoable steps, that invalid ones are held back, and
 * that rebinding writes nothing and leaves no duplicate decorations. Every test runs through
 * inRealm, which creates the form inside the display realm, and binds through bind(). bind() sets
 * the undo manager before the API each time, as the editor does. Widgets are found by type and
 * position in the form, so the indexes follow the form's order of text fields.
 */
package io.toro.coder.gloop.apidesign.ui.rest.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.find;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.spinUntil;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.findAll;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.exception.GloopException;

import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The General page as RestApiEditor sets it up (needs a display). */
class RestApiGeneralFormTest {
    /**
     * Gives the title a starting value of Orders, so undo has a non-null value to restore; the
     * license has no URL.
     */
    private static final String API = "{\"name\":\"orders\",\"info\":{\"title\":\"Orders\",\"version\":\"1.0\"}}";

    private final Shell shell = new Shell(Display.getDefault());
    private final DefaultUndoManager undoManager = new DefaultUndoManager();
    private RestApiGeneralForm form;

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    @Test
    void typedValuesAreWrittenUndoablyAndBlankOrMalformedOnesAreNot() {
        inRealm(this::typedValuesAreWrittenUndoablyAndBlankOrMalformedOnesAreNotInRealm);
    }

    private void typedValuesAreWrittenUndoablyAndBlankOrMalformedOnesAreNotInRealm() {
        RestApiObservable api = bind();
        List<Text> texts = findAll(form, Text.class);
        // In the form's order of Text widgets, index 1 is the title and index 7 is the license
        // URL.
        Text title = texts.get(1);
        Text licenseUrl = texts.get(7);

        title.setText("Order API");
        spinUntil(() -> "Order API".equals(api.getInfoObservable().getTitle()), 1200);
        assertEquals("Order API", api.getInfoObservable().getTitle());
        // Undo restores Orders in the model and pushes it back into the title field.
        undoManager.undo();
        assertEquals("Orders", api.getInfoObservable().getTitle());
        assertEquals("Orders", title.getText());

        // A blank title and a malformed license URL are both rejected. After the full wait the
        // title is still Orders and the URL is still null.
        title.setText("");
        licenseUrl.setText("not a url");
        spinUntil(() -> false, 1200);
        assertEquals("Orders", api.getInfoObservable().getTitle());
        assertNull(api.getInfoObservable().getLicenseObservable().getUrl());
    }

    @Test
    void showingAnApiWritesNothingAndTheDescriptionGoesToTheApiShown() {
        inRealm(this::showingAnApiWritesNothingAndTheDescriptionGoesToTheApiShownInRealm);
    }

    private void showingAnApiWritesNothingAndTheDescriptionGoesToTheApiShownInRealm() {
        RestApiObservable first = bind();
        // Rebinding to a second API must record no step for either binding.
        RestApiObservable second = bind();
        assertFalse(undoManager.canUndo());

        // The description editor is a StyledText. After rebinding, its edits go only to the second
        // API, and undoing that one edit empties the history.
        find(form, StyledText.class).setText("About orders");
        spinUntil(() -> "About orders".equals(second.getInfoObservable().getDescription()), 1200);
        assertEquals("About orders", second.getInfoObservable().getDescription());
        assertNull(first.getInfoObservable().getDescription());
        undoManager.undo();
        assertFalse(undoManager.canUndo());
    }

    @Test
    void aReloadedApiKeepsNoDecorationOfThePreviousBindings() {
        inRealm(() -> {
            bind();
            // each field decoration paints on the form
            int decorationPainters = form.getListeners(SWT.Paint).length;
            bind();
            assertEquals(decorationPainters, form.getListeners(SWT.Paint).length);
        });
    }

    /** Binds a fresh API the way the editor does on opening and on reload, and lets the delays pass. */
    private RestApiObservable bind() {
        RestApiObservable api;
        try {
            // The checked parse exception is rethrown unchecked because bind() is called from
            // Runnable lambdas.
            api = RestApiObservableFactory.make(CoderGloopResolver.empty(), (RestApi) Api.unmarshall("orders.api", API));
        } catch (GloopException e) {
            throw new IllegalStateException(e);
        }
        form.setUndoManager(undoManager);
        form.setRestApi(api);
        // Waits out the full limit so the binding's delayed writes happen before the test goes on.
        spinUntil(() -> false, 1200);
        return api;
    }

    private void inRealm(Runnable test) {
        Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), () -> {
            // Creating the form inside the realm gives its bindings the display realm as their
            // default.
            form = new RestApiGeneralForm(shell, SWT.NONE);
            test.run();
        });
    }
}
