/*
 * Builds a REST API observable from a JSON model with three operations, shows it in the operations
 * outline on a new shell, and checks the outline's table rows. Typing in the search text narrows
 * the rows. Running an add operation through an undo manager adds a row with no manual refresh.
 * Swapping in a new API replaces every row.
 */
package io.toro.coder.gloop.apidesign.ui.rest.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.Operation;
import io.toro.gloop.api.rest.RestApi;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The filterable operations outline (needs a display, e.g. Xvfb). */
class RestApiOperationOutlineTest {
    /**
     * Two paths give three operations: GET and POST on /orders and GET on /customers, with /orders
     * listed first in the table.
     */
    private static final String API = "{\"name\":\"shop\",\"basePath\":\"/shop\",\"paths\":["
            + "{\"path\":\"/orders\",\"get\":{},\"post\":{}},{\"path\":\"/customers\",\"get\":{}}]}";

    private Shell shell;
    private RestApiObservable api;
    private RestApiOperationOutline outline;

    @BeforeEach
    void createOutline() throws Exception {
        shell = new Shell(Display.getDefault());
        api = RestApiObservableFactory.make(CoderGloopResolver.empty(), (RestApi) Api.unmarshall("shop.api", API));
        outline = new RestApiOperationOutline(api);
        outline.createControl(shell);
    }

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    @Test
    void typingFiltersTheOperationsAndModelChangesRefillThem() {
        Table table = outline.getOutlineViewer().getTable();
        assertEquals(3, table.getItemCount());
        assertTrue(table.getItem(0).getText().contains("/orders"));

        outline.getSearchText().setText("cust");
        assertEquals(1, table.getItemCount());
        assertTrue(table.getItem(0).getText().contains("/customers"));
        // Neither path contains "post", so the single remaining row has to match on its method.
        outline.getSearchText().setText("post");
        assertEquals(1, table.getItemCount());
        // Clearing the text brings back all three rows.
        outline.getSearchText().setText("");
        assertEquals(3, table.getItemCount());

        PathObservable customers = api.getPathsObservable().get(1);
        // Adding a DELETE operation to /customers through the undo manager raises the count from 3
        // to 4, so the outline follows model changes.
        new DefaultUndoManager().execute(RestApiOperationFactory.createAddOperation(
                RestApiObservableFactory.makeOperation(customers, new Operation(), PathObservable.Method.DELETE), customers));
        assertEquals(4, table.getItemCount());
    }

    @Test
    void aNewApiAfterReloadRefillsTheTable() throws Exception {
        // setRestApi replaces the model after createControl, and the table then holds only the new
        // API's single PUT on /v2.
        outline.setRestApi(RestApiObservableFactory.make(CoderGloopResolver.empty(),
                (RestApi) Api.unmarshall("shop.api", "{\"name\":\"shop\",\"paths\":[{\"path\":\"/v2\",\"put\":{}}]}")));
        Table table = outline.getOutlineViewer().getTable();
        assertEquals(1, table.getItemCount());
        assertTrue(table.getItem(0).getText().contains("/v2"));
    }
}
