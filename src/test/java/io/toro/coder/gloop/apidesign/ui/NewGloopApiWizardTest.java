/*
 * Runs the New API wizard inside a real WizardDialog and checks the API it would save, the
 * validation messages of its pages and the HTTP requests of the consume flow. TestWizard keeps the
 * written content in a field instead of creating a file, and its instance store points every
 * location at a test server. Helpers find pages by name and widgets by type, set texts and fire
 * the Selection or key events a user would cause, and finish() parses the kept content back into
 * an Api. A test must call open() inside inRealm before it touches any page, because the pages
 * have no controls until dialog.create().
 */
package io.toro.coder.gloop.apidesign.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.findAll;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.spinUntil;

import io.toro.coder.gloop.apidesign.ui.NewGloopApiWizard.Source;
import io.toro.coder.gloop.apidesign.ui.rest.doc.NewGloopApiWizardRestDocumentationPage;
import io.toro.coder.gloop.apidesign.ui.rest.mediatype.NewGloopApiWizardConsumePage;
import io.toro.coder.gloop.apidesign.ui.rest.mediatype.NewGloopApiWizardPublishPage;
import io.toro.coder.gloop.apidesign.ui.rest.mediatype.NewGloopApiWizardTypePage;
import io.toro.coder.gloop.apidesign.ui.rest.mediatype.NewGloopApiWizardTypePage.Type;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.integrate.api.http.CoderHttpService;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.api.soap.SoapApi;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The New API wizard in its dialog (needs a display, e.g. Xvfb); the file it would write is kept instead. */
class NewGloopApiWizardTest {
    /**
     * A REST API with one GET path bound to the gloop service orders.GetOrders, written to disk as
     * the source for the copy test.
     */
    private static final String ORDERS_API = "{\"type\":\"rest\",\"name\":\"Orders\",\"basePath\":\"/orders\","
            + "\"paths\":[{\"path\":\"/list\",\"get\":{\"operationLocation\":\"orders.GetOrders\",\"operationType\":\"gloop\"}}]}";

    private final Display display = Display.getDefault();
    private final Shell shell = new Shell(display);
    /**
     * Entries of the form "title: message" added by finishAnsweringDialogs, in the order the
     * dialogs were found.
     */
    private final List<String> dialogs = new ArrayList<>();
    /**
     * JUnit Jupiter makes a new test instance for each test method, so each test gets its own
     * wizard, dialog list and shell.
     */
    private final TestWizard wizard = new TestWizard();
    private WizardDialog dialog;

    /**
     * JUnit makes and later deletes a fresh folder for each test; write() puts its files here.
     */
    @TempDir
    File folder;

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    @Test
    void findSourceWithKeywordsPicksTheSourceTheTextNames() {
        // Matching ignores case, so "Swagger.json" and "?WSDL" still find their sources, while a
        // plain api.json finds none and null gives null instead of throwing.
        assertEquals(Source.SWAGGER_CLIENT, NewGloopApiWizard.findSourceWithKeywords("http://host/Swagger.json"));
        assertEquals(Source.OPENAPI_CLIENT_V3, NewGloopApiWizard.findSourceWithKeywords("/specs/pets-openapi.yaml"));
        assertEquals(Source.WSDL_CLIENT, NewGloopApiWizard.findSourceWithKeywords("http://host/stock?WSDL"));
        assertEquals(Source.WADL_CLIENT, NewGloopApiWizard.findSourceWithKeywords("app.wadl"));
        assertEquals(Source.RAML_CLIENT, NewGloopApiWizard.findSourceWithKeywords("api.raml"));
        assertEquals(Source.POSTMAN_CLIENT, NewGloopApiWizard.findSourceWithKeywords("shop.postman_collection.json"));
        assertNull(NewGloopApiWizard.findSourceWithKeywords("http://host/api.json"));
        assertNull(NewGloopApiWizard.findSourceWithKeywords(null));
    }

    @Test
    void newRestApiCarriesThePagesValuesAndItsPath() {
        inRealm(() -> {
            open();
            publish("Shop", 0);
            // The REST General texts are taken in order as version, title and license, as the
            // assertions on getInfo confirm.
            List<Text> general = texts("REST General");
            general.get(0).setText("1.0");
            general.get(1).setText("Shop API");
            general.get(2).setText("MIT");
            texts("REST Documentation").get(0).setText("https://docs.example.com/shop");
            find(page("REST Documentation"), StyledText.class).get(0).setText("The shop");
            find(page("REST Path"), StyledText.class).get(0).setText("/items");
            AbstractCoderWizardPage operations = page("REST Operation");
            // The operations page stays incomplete until a method row is checked; setChecked sends
            // no event, so a Selection event with the item and detail CHECK is fired as SWT would
            // send for a click on the check box.
            assertFalse(operations.isPageComplete());
            Table methods = find(operations, Table.class).get(0);
            methods.getItem(0).setChecked(true);
            Event check = new Event();
            check.item = methods.getItem(0);
            check.detail = SWT.CHECK;
            methods.notifyListeners(SWT.Selection, check);
            assertTrue(operations.isPageComplete());
            // After the operations page is shown, the test waits up to 5000 ms for the
            // documentation page to report its description before finishing.
            dialog.showPage(operations);
            NewGloopApiWizardRestDocumentationPage docs = (NewGloopApiWizardRestDocumentationPage) page("REST Documentation");
            spinUntil(() -> "The shop".equals(docs.getApiDescription()), 5000);

            RestApi api = (RestApi) finish("Shop");
            assertEquals("Shop", api.getName());
            // No base path was typed, so it comes from the name: "Shop" gives "/Shop".
            assertEquals("/Shop", api.getBasePath());
            assertEquals("1.0", api.getInfo().getVersion());
            assertEquals("Shop API", api.getInfo().getTitle());
            assertEquals("MIT", api.getInfo().getLicense().getName());
            assertEquals("https://docs.example.com/shop", api.getExternalDocs().getUrl());
            assertEquals("The shop", api.getExternalDocs().getDescription());
            assertEquals("/items", api.getPaths().get(0).getPath());
            // no service was picked: the path has no operation
            assertNull(api.getPaths().get(0).getGet());
        });
    }

    @Test
    void copiesAnExistingRestOrSoapApiUnderTheNewName() throws Exception {
        File rest = write("Orders.api", ORDERS_API);
        File soap = write("Billing.api", "{\"type\":\"soap\",\"name\":\"Billing\",\"operations\":[\"orders.GetOrders\"]}");
        inRealm(() -> {
            open();
            publish("OrdersCopy", 0);
            // Row 1 on the REST page chooses copying from a file; with no path entered yet, the
            // page reports an invalid file.
            select(page("REST"), 1);
            assertEquals("Invalid .api file", page("REST").getErrorMessage());
            texts("REST").get(0).setText(rest.getPath());
            RestApi copy = (RestApi) finish("OrdersCopy");
            // The copy keeps the source's base path "/orders" instead of deriving "/OrdersCopy"
            // from the new name.
            assertEquals("/orders", copy.getBasePath());
            assertEquals("/list", copy.getPaths().get(0).getPath());

            // The same dialog is reused: Publish is picked again, this time with SOAP (row 1), for
            // the second copy.
            publish("BillingCopy", 1);
            select(page("SOAP"), 1);
            texts("SOAP").get(0).setText(soap.getPath());
            assertEquals(List.of("orders.GetOrders"), ((SoapApi) finish("BillingCopy")).getOperations());
        });
    }

    @Test
    void unreadableApiFileKeepsTheWizardOpen() throws Exception {
        File broken = write("broken.api", "not json");
        inRealm(() -> {
            open();
            publish("Broken", 0);
            select(page("REST"), 1);
            texts("REST").get(0).setText(broken.getPath());
            // performFinish returns false, so the wizard stays open and nothing is written, while
            // the timer closes the error dialog.
            assertFalse(finishAnsweringDialogs());
            assertNull(wizard.written);
            // dialogs.toString() becomes the failure message, so every captured dialog shows up if
            // the check fails.
            assertTrue(dialogs.get(0).startsWith("Error: Error retrieving api file"), dialogs.toString());
        });
    }

    @Test
    void newSoapApiWithoutOperations() {
        inRealm(() -> {
            open();
            publish("Catalog", 1);
            SoapApi api = (SoapApi) finish("Catalog");
            assertEquals("Catalog", api.getName());
            // A SOAP API created with no operations carries an empty list rather than null.
            assertTrue(api.getOperations().isEmpty());
        });
    }

    @Test
    void publishPageChecksTheName() {
        inRealm(() -> {
            open();
            AbstractCoderWizardPage publish = page("Publish");
            // The error is already shown when the dialog opens, before anything is typed.
            assertEquals("Name cannot be blank", publish.getErrorMessage());
            Text name = texts("Publish").get(0);
            // A name starting with a digit and a Java keyword are both refused with the same
            // message form.
            name.setText("1st");
            assertEquals("'1st' is not a valid name", publish.getErrorMessage());
            name.setText("class");
            assertEquals("'class' is not a valid name", publish.getErrorMessage());
            ((NewGloopApiWizardPublishPage) publish).setTargetFolder(holding("Shop.api"));
            name.setText("Shop");
            assertEquals("'Shop.api' already exists", publish.getErrorMessage());
            assertFalse(publish.isPageComplete());
            name.setText("Shop2");
            assertNull(publish.getErrorMessage());
            assertTrue(publish.isPageComplete());
        });
    }

    @Test
    void pathPageChecksThePath() {
        inRealm(() -> {
            open();
            AbstractCoderWizardPage path = page("REST Path");
            assertEquals("Path cannot be blank", path.getErrorMessage());
            StyledText text = find(path, StyledText.class).get(0);
            // Three cases: a lone "/", a parameter name containing a space, and a plain {id}
            // parameter that passes.
            text.setText("/");
            assertEquals("Path is invalid, cannot have only one '/'", path.getErrorMessage());
            text.setText("/items/{a b}");
            assertEquals("Path parameter 'a b' uses invalid characters", path.getErrorMessage());
            text.setText("/items/{id}");
            assertNull(path.getErrorMessage());
        });
    }

    @Test
    void consumeSendsTheCommandWithTheUrlOrFileAndAServerErrorKeepsTheWizardOpen() throws Exception {
        List<String> requests = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Each entry records the method, the raw URI with its query and the request body's
            // length, read before the answer is sent.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestBody().readAllBytes().length);
            // Every request gets 500 with an ERROR result, so each finish must show the message
            // and keep the wizard open.
            byte[] answer = "{\"result\":\"ERROR\",\"message\":\"Unknown definition\",\"logMessages\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // The TestWizard store reads this field whenever it builds an instance, so it must be set
        // before a finish sends its request.
        wizard.server = URI.create("http://127.0.0.1:" + server.getAddress().getPort());
        File spec = write("shop.raml", "#%RAML 1.0\ntitle: Shop\n");
        try {
            inRealm(() -> {
                open();
                // Up or Down in the location switches between the two types
                NewGloopApiWizardTypePage type = (NewGloopApiWizardTypePage) page("");
                Event down = new Event();
                down.keyCode = SWT.ARROW_DOWN;
                // Two Down presses give PUBLISH and then CONSUME, so the key toggles between the
                // two types instead of stopping at an end.
                texts("").get(0).notifyListeners(SWT.KeyDown, down);
                assertEquals(Type.PUBLISH, type.getApiType());
                texts("").get(0).notifyListeners(SWT.KeyDown, down);
                assertEquals(Type.CONSUME, type.getApiType());
                assertEquals("Location cannot be blank", page("").getErrorMessage());
                // "/shop" is refused for lacking a code folder; the later location
                // "/shop/acme/code/apis" is accepted, and acme and code/apis reappear in the
                // request paths.
                typeLocation("/shop");
                assertEquals("Not a valid location, must be inside a code folder", page("").getErrorMessage());
                typeLocation("/shop/acme/code/apis");
                NewGloopApiWizardConsumePage consume = (NewGloopApiWizardConsumePage) page("Consume");
                Text source = texts("Consume").get(0);
                source.setText("not a url");
                assertEquals("Invalid URL/file", consume.getErrorMessage());
                // The URL's keywords pick the source, so openapi.json selects OPENAPI_CLIENT_V3.
                source.setText("http://specs.example.com/pets/openapi.json");
                assertNull(consume.getErrorMessage());
                assertEquals(Source.OPENAPI_CLIENT_V3, consume.getSelectedSource());
                dialog.showPage(consume);
                // The first finish sends the URL as an encoded query parameter with an empty body,
                // the second sends the RAML file as the body; both get the 500 answer and show the
                // same error.
                assertFalse(finishAnsweringDialogs());
                source.setText(spec.getPath());
                assertFalse(finishAnsweringDialogs());
            });
        } finally {
            // Stopped in finally so a failing assertion inside the realm does not leave the server
            // running.
            server.stop(0);
        }
        // The url parameter is percent-encoded, and the RAML request's body length equals the
        // file's length on disk.
        assertEquals(List.of("POST /coder/command/acme/gloop/genOpenAPIClient/code/apis?track=false&url=http%3A%2F%2Fspecs.example.com%2Fpets%2Fopenapi.json 0",
                "POST /coder/command/acme/gloop/genRamlClient/code/apis?track=false " + spec.length()), requests);
        assertEquals(List.of("Error: Unknown definition", "Error: Unknown definition"), dialogs);
    }

    /** The wizard without its workspace edges: the file it writes is kept, the instance is the test's server. */
    private static class TestWizard extends NewGloopApiWizard {
        String written;
        URI server;

        @Override
        protected boolean createFile(String content, String name, String extension, String location) {
            written = content;
            return true;
        }

        @Override
        public Optional<IntegrateInstance> getIntegrateInstance() {
            // Answers no instance, so the store below is the only source of one.
            return Optional.empty();
        }

        @Override
        public CoderHttpService getHttpService() {
            return new CoderHttpService();
        }

        @Override
        public IntegrateInstanceStore getIntegrateInstanceStore() {
            return new IntegrateInstanceStore() {
                @Override
                public Optional<IntegrateInstance> getInstanceByLocation(String location) {
                    // Every location maps to an instance named "shop" at the test server, read
                    // from the field at the moment of the lookup.
                    return Optional.of(new IntegrateInstance("shop", server, "tester"));
                }
            };
        }
    }

    private void open() {
        // create() builds the shell and the page controls that every other helper searches.
        dialog = new WizardDialog(shell, wizard);
        dialog.create();
    }

    /** Picks Publish on the type page, names the API and picks REST (0) or SOAP (1). */
    private void publish(String name, int type) {
        Button publish = find(page(""), Button.class).stream().filter(b -> b.getText().equals("&Publish")).findFirst().orElseThrow();
        // Sets every radio button on the type page so that only the Publish button ends up
        // selected.
        find(page(""), Button.class).stream().filter(b -> (b.getStyle() & SWT.RADIO) != 0).forEach(b -> b.setSelection(b == publish));
        texts("Publish").get(0).setText(name);
        select(page("Publish"), type);
    }

    /** Finishes on the current page: the API the wizard wrote under the name. */
    private Api finish(String name) {
        // Cleared first so a finish that writes nothing leaves null, and unmarshalling fails
        // instead of reading the previous test step's API.
        wizard.written = null;
        assertTrue(wizard.performFinish());
        try {
            return Api.unmarshall(name + ".api", wizard.written);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Finishes while closing the message dialogs it opens, noting "title: message" of each. */
    private boolean finishAnsweringDialogs() {
        Shell wizardShell = dialog.getShell();
        // A repeating 50 ms timer closes any visible Error or Success shell other than the test
        // and wizard shells, recording it first, so performFinish can return while it opens such
        // dialogs.
        display.timerExec(50, new Runnable() {
            @Override
            public void run() {
                for (Shell open : display.getShells()) {
                    if (open != shell && open != wizardShell && open.isVisible()
                            && (open.getText().equals("Error") || open.getText().equals("Success"))) {
                        // The first label with text is taken as the message; orElseThrow fails if
                        // a dialog has none.
                        Label message = findAll(open, Label.class).stream().filter(l -> !l.getText().isEmpty()).findFirst().orElseThrow();
                        dialogs.add(open.getText() + ": " + message.getText());
                        open.close();
                    }
                }
                // Rescheduling stops once dispose() has closed the test shell, so the timer does
                // not run on after the test.
                if (!shell.isDisposed()) {
                    display.timerExec(50, this);
                }
            }
        });
        return wizard.performFinish();
    }

    /** The type page checks its folder in the running workspace, which a plain test has not got. */
    private void typeLocation(String location) {
        // Only IllegalStateException is swallowed; any other failure while setting the text still
        // fails the test.
        try {
            texts("").get(0).setText(location);
        } catch (IllegalStateException workspaceClosed) {
            // the location is kept before the check runs
        }
    }

    private AbstractCoderWizardPage page(String name) {
        // getPage answers null for an unknown name, and the cast passes the null on, so a wrong
        // name fails later at the first use.
        IWizardPage page = wizard.getPage(name);
        return (AbstractCoderWizardPage) page;
    }

    private List<Text> texts(String page) {
        return find(page(page), Text.class);
    }

    private void select(AbstractCoderWizardPage page, int row) {
        // The first table on the page is used; setSelection sends no event, so a Selection event
        // with the row's item follows it.
        Table table = find(page, Table.class).get(0);
        table.setSelection(row);
        Event click = new Event();
        click.item = table.getItem(row);
        table.notifyListeners(SWT.Selection, click);
    }

    private File write(String name, String content) throws Exception {
        // Files.writeString writes UTF-8 and returns the path, turned back into a File so tests
        // can pass its path and length.
        return Files.writeString(new File(folder, name).toPath(), content).toFile();
    }

    private static IFolder holding(String fileName) {
        // Every folder method returns a file proxy, and every method of that file answers whether
        // the folder was asked for fileName, so exists() is true only for that one name.
        return (IFolder) Proxy.newProxyInstance(IFolder.class.getClassLoader(), new Class<?>[] {IFolder.class},
                (folder, method, args) -> Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] {IFile.class},
                        (file, exists, noArgs) -> fileName.equals(args[0])));
    }

    private <T extends Control> List<T> find(AbstractCoderWizardPage page, Class<T> type) {
        // The page's control is cast to Composite before its widget tree is searched.
        return findAll((Composite) page.getControl(), type);
    }

    /** The workbench gives data binding a default realm on the UI thread; a plain test must do so itself. */
    private void inRealm(Runnable test) {
        Realm.runWithDefault(DisplayRealm.getRealm(display), test);
    }
}
