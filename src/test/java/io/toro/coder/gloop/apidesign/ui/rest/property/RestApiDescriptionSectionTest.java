/*
 * Builds a REST API with two GET operations, one bound to a service the resolver can find and one
 * bound to a service it cannot, and gives each operation's service node to the description
 * section. For the resolved service, the section shows the service's comments in read-only text,
 * labelled with the service's location. For the unresolved one it shows empty text, and binding a
 * service to that operation updates the text with no further setInput.
 */
package io.toro.coder.gloop.apidesign.ui.rest.property;

import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable.Method;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.ServiceResolver;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.service.GloopService;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RestApiDescriptionSectionTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own shell.
     */
    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    @Test
    void aServiceNodeShowsTheBoundServicesCommentsReadOnly() throws GloopException {
        // Only shop.GetOrder resolves, and any other location, such as shop.Missing, makes the
        // resolver throw.
        RestApiObservable api = RestApiObservableFactory.make(new ServiceResolver(namespace -> {
            if (!"shop.GetOrder".equals(namespace)) {
                throw new GloopException("No service " + namespace);
            }
            GloopService service = new GloopService("GetOrder");
            service.setComments("Reads one order");
            return service;
        }), (RestApi) Api.unmarshall("orders.api", "{\"name\":\"orders\",\"paths\":["
                + "{\"path\":\"/a\",\"get\":{\"operationLocation\":\"shop.GetOrder\"}},"
                + "{\"path\":\"/b\",\"get\":{\"operationLocation\":\"shop.Missing\"}}]}"));
        RestApiDescriptionSection section = new RestApiDescriptionSection();
        section.createControls(shell, null);
        StyledText text = find(shell, StyledText.class);

        // The selection holds the operation's service node, not the operation itself.
        section.setInput(null, new StructuredSelection(api.getListPath().get(0).getOperation(Method.GET).getOperationService()));
        assertEquals("Reads one order", text.getText());
        assertEquals("shop.GetOrder", find(shell, CLabel.class).getText());
        assertFalse(text.getEditable());

        // An unresolved service has no comments to show; binding one shows its comments at once.
        OperationObservable unresolved = api.getListPath().get(1).getOperation(Method.GET);
        section.setInput(null, new StructuredSelection(unresolved.getOperationService()));
        assertEquals("", text.getText());
        GloopService other = new GloopService("Other");
        other.setComments("Another service");
        // No setInput follows, so the section has to be listening for the operation's service
        // change to show the new comments.
        unresolved.setService(new GloopServiceMetadata(other));
        assertEquals("Another service", text.getText());
    }
}
