/*
 * Runs the Operations page command handlers the way the workbench would. Each run builds an
 * ExecutionEvent whose context holds the selection and a proxy editor, which adapts to the
 * RestOperationViewer and its undo manager, so handlers record their changes on the shared
 * DefaultUndoManager. Before each test a shell, a viewer with paste adapters and a fresh
 * observable of a two-path API are built, and the selection adapters are registered. Afterwards
 * these are torn down again. Assertions read the RestApi model and its marshalled JSON, often
 * after undoing back to earlier states.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable.Method;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.ServiceResolver;
import io.toro.coder.gloop.apidesign.ui.handlers.CopyRestOperationServiceNamespaceHandler;
import io.toro.coder.gloop.apidesign.ui.rest.adapter.RestApiObservableAdapterFactory;
import io.toro.coder.gloop.apidesign.ui.rest.clipboard.ApiPropertyPasteAdapter;
import io.toro.coder.gloop.apidesign.ui.rest.clipboard.ApiTextPasteAdapter;
import io.toro.coder.gloop.apidesign.ui.rest.clipboard.PasteApiPropertyHandler;
import io.toro.coder.gloop.apidesign.ui.rest.deprecate.ToggleDeprecateRestOperationHandler;
import io.toro.coder.gloop.apidesign.ui.rest.mediatype.NewRestOperationConsumeHandler;
import io.toro.coder.gloop.apidesign.ui.rest.mediatype.NewRestOperationProduceHandler;
import io.toro.coder.gloop.apidesign.ui.rest.operation.ConvertRestOperationHandler;
import io.toro.coder.gloop.apidesign.ui.rest.operation.ConvertRestOperationMethodValues;
import io.toro.coder.gloop.apidesign.ui.rest.operation.NewRestOperationHandler;
import io.toro.coder.gloop.apidesign.ui.rest.operation.ToggleEnabledRestOperationHandler;
import io.toro.coder.gloop.apidesign.ui.rest.parameter.NewRestOperationParameterHandler;
import io.toro.coder.gloop.apidesign.ui.rest.response.mock.ToggleRestOperationMockDataHandler;
import io.toro.coder.gloop.apidesign.ui.rest.tag.NewRestOperationTagHandler;
import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.OperationResponse;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.GloopService;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.menus.IMenuService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Operations page commands run on a viewer as the workbench runs them (needs a display). */
class RestOperationCommandsTest {
    /**
     * The GET on /orders is bound to shop.ListOrders, has the QUERY parameter status, and consumes
     * every type in GloopCoreConstants.MEDIA_TYPES, quoted and joined into a JSON array.
     * /customers has no operations.
     */
    private static final String API = "{\"name\":\"shop\",\"basePath\":\"/shop\",\"paths\":[{\"path\":\"/orders\",\"get\":{"
            + "\"operationLocation\":\"shop.ListOrders\",\"parameters\":[{\"name\":\"status\",\"type\":\"QUERY\"}],\"consumes\":"
            + GloopCoreConstants.MEDIA_TYPES.stream().map(type -> '"' + type + '"').collect(Collectors.joining(",", "[", "]"))
            + "}},{\"path\":\"/customers\"}]}";

    /**
     * Returns the same service for any namespace. Its input has status and limit, so limit is the
     * one parameter not yet used.
     */
    private static final GloopResolver RESOLVER = new ServiceResolver(namespace -> {
        GloopService service = new GloopService("ListOrders");
        GloopModel input = new GloopModel("input");
        input.getGloopProperties().addAll(List.of(new GloopString("status"), new GloopString("limit")));
        service.setInput(input);
        return service;
    });

    /** The paste adapter finds the target's path or operation through the adapters plugin.xml registers. */
    private final RestApiObservableAdapterFactory adapters = new RestApiObservableAdapterFactory();
    private Shell shell;
    private RestOperationViewer viewer;
    private DefaultUndoManager undoManager = new DefaultUndoManager();
    private RestApi api;
    private PathObservable orders;
    private OperationObservable get;

    @BeforeEach
    void createViewer() throws Exception {
        // Registered against IStructuredSelection here and unregistered after each test, so
        // registrations do not pile up from one test to the next.
        AdapterManager.getDefault().registerAdapters(adapters, IStructuredSelection.class);
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        // The menu service is a dynamic proxy that answers null to every call.
        IMenuService menus = (IMenuService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IMenuService.class}, (proxy, method, args) -> null);
        viewer = new RestOperationViewer(shell, SWT.NONE, null, menus, RESOLVER, null);
        // The same undo manager the tests undo through, and the one the proxy editor hands to
        // handlers.
        viewer.setUndoManager(undoManager);
        api = (RestApi) Api.unmarshall("shop.api", API);
        RestApiObservable restApi = RestApiObservableFactory.make(RESOLVER, api);
        viewer.setRestApi(restApi);
        // Two paste adapters, one for copied API properties and one for text; the clipboard test
        // uses both.
        viewer.addPasteAdapter(new ApiPropertyPasteAdapter(viewer));
        viewer.addPasteAdapter(new ApiTextPasteAdapter(viewer));
        orders = restApi.getListPath().get(0);
        get = orders.getOperation(Method.GET);
    }

    @AfterEach
    void dispose() {
        viewer.setRestApi(null);
        shell.dispose();
        AdapterManager.getDefault().unregisterAdapters(adapters);
    }

    @Test
    void newOperationAddsAMissingMethodOnceAndNeedsAPath() throws ExecutionException {
        String type = "io.toro.coder.gloop.apidesign.ui.commands.NewRestOperation.type";
        // Selecting the path's operation list with type post adds a POST.
        run(new NewRestOperationHandler(), Map.of(type, "post"), orders.getOperationList());
        assertEquals(Method.POST, orders.getOperation(Method.POST).getMethod());
        assertTrue(api.marshall().contains("\"post\""));

        // the path already has a GET: nothing is added, so nothing is recorded either
        String before = api.marshall();
        run(new NewRestOperationHandler(), Map.of(type, "get"), orders);
        assertEquals(before, api.marshall());
        // Because the second run recorded nothing, this single undo reverts the POST added first.
        undoManager.undo();
        assertNull(api.getPaths().get(0).getPost());

        // With the API root selected there is no path to add to, so the handler throws an
        // ExecutionException.
        ExecutionException noPath = assertThrows(ExecutionException.class,
                () -> run(new NewRestOperationHandler(), Map.of(type, "get"), viewer.getRestApi()));
        assertTrue(noPath.getMessage().startsWith("Invalid Selected Property"));
    }

    @Test
    void convertOffersTheMethodsAloneAndSwapsWithATakenOne() throws ExecutionException {
        Map<?, ?> values = new ConvertRestOperationMethodValues().getParameterValues();
        // Eight choices, each the lower-case name of a Method constant; valueOf throws if any
        // value is not one.
        assertEquals(8, values.size());
        values.values().forEach(value -> Method.valueOf(value.toString().toUpperCase()));

        // Adding POST first makes the target method taken, so the conversion goes down the swap
        // case. The GET observable moves to POST, the former POST moves to GET, and the model's
        // post slot now holds get's operation.
        undoManager.execute(RestApiOperationFactory.createAddOperation(Method.POST, orders.getOperationList()));
        OperationObservable post = orders.getOperation(Method.POST);
        run(new ConvertRestOperationHandler(), Map.of("io.toro.coder.gloop.apidesign.ui.commands.RestOperation.method", "post"), get);
        assertSame(get, orders.getOperation(Method.POST));
        assertSame(post, orders.getOperation(Method.GET));
        assertSame(get.getOperation(), api.getPaths().get(0).getPost());
    }

    @Test
    void togglesAndDeleteAreOneUndoStepEach() throws ExecutionException {
        String original = api.marshall();
        run(new ToggleEnabledRestOperationHandler(), Map.of(), get);
        // The deprecate toggle is given the operation's service node, not the operation itself.
        run(new ToggleDeprecateRestOperationHandler(), Map.of(), get.getOperationService());
        run(new ToggleRestOperationMockDataHandler(), Map.of(), get);
        assertFalse(get.isEnabled());
        assertTrue(get.isDeprecated() && get.isMock());

        // the parameter goes with its operation: one delete
        run(new DeleteRestElementHandler(), Map.of(), get, get.getParametersObservable().get(0));
        assertNull(api.getPaths().get(0).getGet());
        // After this one undo, the operation and its status parameter are both back.
        undoManager.undo();
        assertEquals("status", get.getParameters().get(0).getName());
        // The remaining three undos revert the mock, deprecate and enable toggles, newest first.
        undoManager.undo();
        undoManager.undo();
        undoManager.undo();
        assertEquals(original, api.marshall());
    }

    @Test
    void addsWhatIsStillAvailable() throws ExecutionException {
        // status is already a parameter, so the new parameter is limit, the next unused input
        // property.
        run(new NewRestOperationParameterHandler(), Map.of(), get);
        assertEquals("limit", get.getParameters().get(1).getName());
        // On empty lists, the produce and tag handlers add application/json and a tag named tag.
        run(new NewRestOperationProduceHandler(), Map.of(), get.getProduceList());
        assertEquals(List.of("application/json"), get.getOperation().getProduces());
        run(new NewRestOperationTagHandler(), Map.of(), get.getTagList());
        assertEquals(List.of("tag"), get.getOperation().getTags());
        // Responses are added through the factory directly, and the created 201 response becomes
        // the operation's first.
        OperationResponseObservable created = RestApiObservableFactory.makeOperationResponse(get, 201, new OperationResponse());
        undoManager.execute(RestApiOperationFactory.createAddOperationResponse(created, get.getResponseList()));
        assertEquals(201, get.getOperation().getResponses().get(0).getCode());

        // every input property is a parameter now, and every media type is consumed already
        String before = api.marshall();
        // With nothing left to add, both handlers leave the model untouched, as the unchanged JSON
        // shows.
        run(new NewRestOperationParameterHandler(), Map.of(), get);
        run(new NewRestOperationConsumeHandler(), Map.of(), get.getConsumeList());
        assertEquals(before, api.marshall());
    }

    @Test
    void copyPasteAndTheServiceNamespaceGoThroughTheClipboard() throws ExecutionException {
        // The API's second path, which has no operations yet.
        PathObservable customers = viewer.getRestApi().getListPath().get(1);
        viewer.getTreeViewer().setSelection(new StructuredSelection(get));
        // copy(false) copies without deleting; copy(true) further down cuts.
        viewer.copy(false);
        viewer.getTreeViewer().setSelection(new StructuredSelection(customers.getOperationList()));
        // The paste takes its target from the selection, here the customers operation list, and
        // adds a GET carrying the copied service location.
        run(new PasteApiPropertyHandler(), Map.of());
        assertEquals("shop.ListOrders", api.getPaths().get(1).getGet().getOperationLocation());
        // The pasted operation is a new observable, not the copied one.
        assertFalse(customers.getOperation(Method.GET) == get);

        // Plain text on the clipboard, pasted onto a tag list, becomes a tag with that text.
        setClipboard("audit", TextTransfer.getInstance());
        viewer.getTreeViewer().setSelection(new StructuredSelection(get.getTagList()));
        run(new PasteApiPropertyHandler(), Map.of());
        assertEquals(List.of("audit"), get.getOperation().getTags());

        // With the service node and its operation selected, the handler puts the operation's
        // service namespace on the clipboard as text.
        run(new CopyRestOperationServiceNamespaceHandler(), Map.of(), get.getOperationService(), get);
        Clipboard clipboard = new Clipboard(shell.getDisplay());
        assertEquals("shop.ListOrders", clipboard.getContents(TextTransfer.getInstance()));
        // Each Clipboard holds native resources, so it is disposed after use, here and in
        // setClipboard.
        clipboard.dispose();

        // cut: a copy on the clipboard, the original deleted in one step
        viewer.getTreeViewer().setSelection(new StructuredSelection(customers));
        // Cutting removes the path as one recorded step, so a single undo brings both paths back.
        viewer.copy(true);
        assertEquals(1, api.getPaths().size());
        undoManager.undo();
        assertEquals(2, api.getPaths().size());
    }

    /**
     * Replaces the system clipboard contents with one item in the given transfer format.
     */
    private void setClipboard(Object data, Transfer transfer) {
        Clipboard clipboard = new Clipboard(shell.getDisplay());
        clipboard.setContents(new Object[] {data}, new Transfer[] {transfer});
        clipboard.dispose();
    }

    /** Runs the handler with the selection in an editor that adapts to the viewer and its undo manager. */
    private void run(AbstractHandler handler, Map<String, String> parameters, Object... selected) throws ExecutionException {
        // The editor proxy answers getAdapter with the viewer or the undo manager, picked by the
        // requested class. It returns null for every other class and every other call.
        Object editor = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IEditorPart.class},
                (proxy, method, args) -> !"getAdapter".equals(method.getName()) ? null
                        : args[0] == RestOperationViewer.class ? viewer : args[0] == UndoManager.class ? undoManager : null);
        // The selected items form the context's default variable and also the selection variable.
        // The proxy is set as both activePart and activeEditor, so handlers find it either way.
        EvaluationContext context = new EvaluationContext(null, List.of(selected));
        context.addVariable("selection", new StructuredSelection(selected));
        context.addVariable("activePart", editor);
        context.addVariable("activeEditor", editor);
        // The event carries no command or trigger, only the parameters and the evaluation context,
        // and the handler runs directly on the test thread.
        handler.execute(new ExecutionEvent(null, parameters, null, context));
    }
}
