/*
 * Drives the REST and SOAP previewers against a loopback HTTP server that answers for the
 * Integrate instance. editor() starts the server and builds proxy editor and site objects, which
 * hand the previewers an instance store, an HTTP service and an ObjectMapper through getService.
 * Each test runs inside a display realm, triggers apiChanged or combo selections, and checks the
 * link text, the info label and which composite the stack layout shows on top. The dirty flag and
 * the collected property listeners are shared with the editor proxy, so a test can change the
 * dirty state and fire PROP_DIRTY itself.
 */
package io.toro.coder.gloop.apidesign.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.find;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.spinUntil;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestPreviewer;
import io.toro.coder.gloop.apidesign.ui.rest.RestPreviewer.PreviewType;
import io.toro.coder.gloop.apidesign.ui.soap.SoapPreviewer;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.integrate.api.http.CoderHttpClient;
import io.toro.coder.integrate.api.http.CoderHttpService;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Preview page of the API editors, against a local server standing in for the instance (needs a display). */
class ApiPreviewerTest {
    /**
     * The expected URIs in the first test end in orders.Orders and orders.Billing, the last folder
     * name joined to each file's base name.
     */
    private static final Path REST_FILE = new Path("/dev/pkg/code/orders/Orders.api");
    private static final Path SOAP_FILE = new Path("/dev/pkg/code/orders/Billing.api");
    /**
     * One path with a GET, so the preview has an operation to show, unlike the API with an empty
     * paths array in the last test.
     */
    private static final String API = "{\"type\":\"rest\",\"name\":\"Orders\",\"paths\":[{\"path\":\"/list\",\"get\":{}}]}";

    private final Shell shell = new Shell(Display.getDefault());
    /**
     * Filled by the editor proxy's addPropertyListener, so a test can call the previewers'
     * listeners directly.
     */
    private final List<IPropertyListener> listeners = new ArrayList<>();
    /**
     * Created by each editor() call and stopped in dispose(); it stays null if a test fails before
     * editor() runs.
     */
    private HttpServer server;
    /**
     * Read by the editor proxy's isDirty answer, so changing it changes what the previewers see on
     * their next check.
     */
    private boolean dirty;

    @AfterEach
    void dispose() {
        shell.dispose();
        if (server != null) {
            server.stop(0);
        }
    }

    /** An editor whose site has the instance "dev" at the server's address (or none) and the HTTP services. */
    private IEditorPart editor(boolean withInstance) throws IOException {
        // Port 0 lets the system pick a free loopback port, and the real port is read back from
        // getAddress() when the instance URI is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only a path ending in /swagger.json gets 200 with a Swagger 2.0 body; any other
            // request gets 404 with an ERROR result, which is how the YAML preview is made to
            // fail.
            boolean found = exchange.getRequestURI().getPath().endsWith("/swagger.json");
            byte[] body = (found ? "{\"swagger\":\"2.0\"}" : "{\"result\":\"ERROR\",\"message\":\"No such document\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        IntegrateInstance instance = new IntegrateInstance("dev",
                URI.create("http://127.0.0.1:" + server.getAddress().getPort()), "tester");
        IntegrateInstanceStore store = new IntegrateInstanceStore() {
            @Override
            public Optional<IntegrateInstance> getInstanceByLocation(String location) {
                // With withInstance false every lookup is empty, which models a file whose
                // location has no instance.
                return withInstance && "dev".equals(location) ? Optional.of(instance) : Optional.empty();
            }
        };
        CoderHttpService http = new CoderHttpService() {
            @Override
            public CoderHttpClient from(String instanceName) {
                // Every instance name maps to the one test instance, so every client this service
                // hands out points at the local server.
                return from(instance);
            }
        };
        Map<Class<?>, Object> services = Map.of(IntegrateInstanceStore.class, store, CoderHttpService.class, http,
                ObjectMapper.class, new ObjectMapper());
        IEditorSite site = (IEditorSite) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IEditorSite.class},
                (proxy, method, args) -> method.getName().equals("getService") ? services.get(args[0]) : null);
        return (IEditorPart) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IEditorPart.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getSite" -> site;
                    case "isDirty" -> dirty;
                    case "addPropertyListener" -> listeners.add((IPropertyListener) args[0]);
                    default -> null;
                });
    }

    private RestApiObservable restApi(String json) throws Exception {
        // Parses the JSON as the file Orders.api, casts it to RestApi and wraps it in an
        // observable with an empty resolver.
        return RestApiObservableFactory.make(CoderGloopResolver.empty(), (RestApi) Api.unmarshall("Orders.api", json));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Gives the condition up to 10 000 ms, then asserts it, so a timeout becomes a test
        // failure instead of passing silently.
        spinUntil(condition, 10_000);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void previewUriNamesTheDocumentOfEachTypeAndTheWsdl() throws Exception {
        IEditorPart editor = editor(true);
        // Built from the same port as the instance URI, so every expected link starts with it.
        String instance = "http://127.0.0.1:" + server.getAddress().getPort();
        // Data binding in the previewers needs a default realm, which the workbench would supply
        // on the UI thread but a plain test must set itself.
        Realm.runWithDefault(DisplayRealm.getRealm(shell.getDisplay()), () -> {
            RestPreviewer previewer = new RestPreviewer(editor, shell, REST_FILE, null);
            Combo types = find(previewer, Combo.class);
            // Each combo row is selected by the enum's ordinal and a Selection event is fired,
            // since select() alone does not notify listeners; the link must then end with the
            // type's string form.
            for (PreviewType type : PreviewType.values()) {
                types.select(type.ordinal());
                types.notifyListeners(SWT.Selection, new Event());
                assertEquals("<A>" + instance + "/rest/orders.Orders/" + type + "</A>", find(previewer, Link.class).getText());
            }
            // The SOAP previewer's link uses the /soap/ prefix and ends in ?wsdl, with no preview
            // type.
            assertEquals("<A>" + instance + "/soap/orders.Billing?wsdl</A>", find(new SoapPreviewer(editor, shell, SOAP_FILE, null), Link.class).getText());
        });
    }

    @Test
    void savedApiIsShownAFailedRequestExplainedAndADirtyEditorAskedToSave() throws Exception {
        IEditorPart editor = editor(true);
        Realm.runWithDefault(DisplayRealm.getRealm(shell.getDisplay()), () -> {
            try {
                // The SWAGGER_JSON preview is expected to receive the 200 body, so its document
                // ends up holding the 2.0 text.
                RestPreviewer json = new RestPreviewer(editor, shell, REST_FILE, restApi(API), PreviewType.SWAGGER_JSON);
                json.apiChanged();
                // The preview loads asynchronously, so the test waits for the document text
                // instead of checking it right after apiChanged.
                waitFor(() -> ((ApiPreviewer) json).getDocument().get().contains("2.0"));
                assertSame(json.previewComposite, json.stackLayout.topControl);

                RestPreviewer yaml = new RestPreviewer(editor, shell, REST_FILE, restApi(API), PreviewType.OPENAPI_YAML);
                yaml.apiChanged();
                // The OPENAPI_YAML preview is expected to receive the 404 body, after which the
                // previewer shows the logo composite with the failure label.
                waitFor(() -> yaml.infoLbl.getText().equals("Failed to preview the API"));
                assertSame(yaml.logoComposite, yaml.stackLayout.topControl);
                // The Details button is taken as the third child of the logo composite, so this
                // index depends on that layout's child order.
                Button details = (Button) yaml.logoComposite.getChildren()[2];
                assertEquals("Details", details.getText());
                assertTrue(details.getVisible());

                // The flag is set before PROP_DIRTY is fired because the proxy's isDirty reads
                // this field when a listener asks.
                dirty = true;
                listeners.forEach(l -> l.propertyChanged(editor, IEditorPart.PROP_DIRTY));
                // The JSON previewer, which had been showing its preview, switches back to the
                // logo composite with the save prompt once the editor is dirty.
                assertEquals("Save the file to see the preview", json.infoLbl.getText());
                assertSame(json.logoComposite, json.stackLayout.topControl);
            } catch (Exception e) {
                // The realm Runnable cannot throw checked exceptions, so failures are rethrown as
                // AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    void apiWithoutPathsShowsTheHintAndAFileWithoutInstanceHasNoUri() throws Exception {
        IEditorPart editor = editor(false);
        Realm.runWithDefault(DisplayRealm.getRealm(shell.getDisplay()), () -> {
            try {
                // An API with an empty paths array, which makes apiChanged show the hint about
                // adding operations.
                RestPreviewer previewer = new RestPreviewer(editor, shell, REST_FILE, restApi("{\"type\":\"rest\",\"paths\":[]}"));
                previewer.apiChanged();
                assertEquals("There are no operations, switch to operations tab and add operation(s)", previewer.infoLbl.getText());
                assertSame(previewer.logoComposite, previewer.stackLayout.topControl);
                // editor(false) gave no instance for the file's location, so makeUri answers null.
                assertNull(((ApiPreviewer) previewer).makeUri());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
