/*
 * Exercises the REST API validation rules by running a ModelValidator that walks the observable
 * tree through RestApiUtil.getChildren and gives every element one shared
 * RestApiValidationContext. One test runs all the listed rules on a small sample API and compares
 * messages by marker path. A parameterized test feeds each rule an API built to break it and
 * compares "path severity problemId" lines. One test checks the package-dependency error and its
 * attributes. Two tests drive RestApiValidator itself to show that an edit revalidates the paths
 * it affects, without an explicit validate call.
 */
package io.toro.coder.gloop.apidesign.ui.rest.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.spinUntil;

import io.toro.coder.core.databind.model.validation.ModelValidator;
import io.toro.coder.core.databind.model.validation.ValidationRule;
import io.toro.coder.dependency.DependencyResolver;
import io.toro.coder.dependency.Resolution;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.core.operation.SetPropertyOperation;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable.Method;
import io.toro.coder.gloop.apidesign.core.OperationListObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.ServiceResolver;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.description.DescriptionValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.operation.OperationListValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.parameter.OperationParameterValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.path.PathValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.OperationResponseBodyValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.OperationResponseCodeValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.OperationResponseDescriptionValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.OperationResponseHeaderValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.OperationResponseListValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.mock.ResponseBodyMockValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.mock.ResponseHeadersMockValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.service.OperationServiceValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.service.ValidOperationServiceDependencyRule;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopBoolean;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.GloopService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * RestApiValidator's rules, walked as RestApiValidator walks the API (RestApiValidator itself needs
 * the operations viewer).
 */
class RestApiValidationRulesTest {

    /**
     * paths[0] is blank and has no operations. paths[1] is "/orders" with a GET on GetOrder and a
     * 200 response that has no body. paths[2] repeats "/orders" with no operations. Together they
     * produce the six statuses asserted below.
     */
    private static final String API = "{\"name\":\"shop\",\"basePath\":\"/shop\",\"paths\":["
            + "{\"path\":\"\"},"
            + "{\"path\":\"/orders\",\"get\":{\"operationLocation\":\"shop.GetOrder\",\"responses\":[{\"code\":200}]}},"
            + "{\"path\":\"/orders\"}]}";

    /**
     * A namespace ending in "Missing" fails to resolve. Every other namespace yields GetOrder,
     * with input "status" and outputs "result" (string) and "flag" (boolean). The broken APIs
     * below refer to, or deliberately miss, these names.
     */
    private static final GloopResolver RESOLVER = new ServiceResolver(namespace -> {
        if (namespace.endsWith("Missing")) {
            throw new GloopException("No service " + namespace);
        }
        GloopService service = new GloopService("GetOrder");
        service.setInput(new GloopModel("input"));
        service.getInput().getGloopProperties().add(new GloopString("status"));
        service.setOutput(new GloopModel("output"));
        service.getOutput().getGloopProperties().addAll(List.of(new GloopString("result"), new GloopBoolean("flag")));
        return service;
    });

    @Test
    void eachProblemGetsTheStatusItsMessageNames() throws GloopException {
        // Children are copied into a new ArrayList before the validator walks them.
        ModelValidator validator = new ModelValidator(element -> new ArrayList<>(RestApiUtil.getChildren(element)));
        RestApiValidationContext context = new RestApiValidationContext(new NullProgressMonitor(), null, RESOLVER);
        // The factory ignores element and parent, so every rule sees the same context and
        // resolver.
        validator.setContextFactory((element, parent) -> context);
        validator.addRules(new ValidationRule[] { new PathValidationRule(), new DescriptionValidationRule(), new SummaryValidationRule(),
                new OperationServiceValidationRule(), new OperationParameterValidationRule(), new OperationResponseDescriptionValidationRule(),
                new OperationResponseCodeValidationRule(), new OperationResponseHeaderValidationRule(), new OperationResponseBodyValidationRule(),
                new OperationListValidationRule(), new OperationResponseListValidationRule(), new UrlValidationRule() });

        validator.validate(make());

        // A TreeMap keyed by marker path. A second status on the same path is joined with " | ",
        // so any extra status makes the map comparison fail.
        Map<String, String> statuses = new TreeMap<>();
        for (IStatus status : validator.getAllStatuses()) {
            statuses.merge(((RestApiValidationStatus) status).getPath(), severity(status) + status.getMessage(), (a, b) -> a + " | " + b);
        }
        // Both paths without operations get this same warning.
        String noOperations = "warning: There are no operations, a path requires at least one operation.";
        assertEquals(Map.of(
                "paths[0]", "error: Path cannot be blank",
                "paths[0]/operations", noOperations,
                "paths[1]", "warning: '/orders' already exists",
                "paths[1]/operations/get/responses/0/body", "warning: Response is required",
                "paths[2]", "warning: '/orders' already exists",
                "paths[2]/operations", noOperations), statuses);

        // a marker's path finds its node again in a freshly built tree
        RestApiObservable fresh = make();
        // Marker paths are re-resolved on a fresh tree: each must find a node of the expected
        // type, and the body path must end at a field property named "body".
        assertTrue(RestApiUtil.findProperty(fresh, "paths[0]") instanceof PathObservable);
        assertTrue(RestApiUtil.findProperty(fresh, "paths[2]/operations") instanceof OperationListObservable);
        ApiPropertyObservable<?> body = RestApiUtil.findProperty(fresh, "paths[1]/operations/get/responses/0/body");
        assertEquals("body", ((ApiFieldPropertyObservable<?>) body).getProperty());
    }

    /**
     * OP binds an operation to shop.GetOrder, which RESOLVER resolves. RESPONSE is a complete 200
     * response whose body names the output "result".
     */
    private static final String OP = "\"operationLocation\":\"shop.GetOrder\",\"operationType\":\"gloop\"";
    private static final String RESPONSE = "{\"code\":200,\"description\":\"OK\",\"body\":\"result\"}";

    /** A rule, an API made to break it, and the statuses it gives there: "path severity problemId". */
    static Stream<Arguments> brokenApis() {
        // get is a complete, valid GET. Several cases break it by string replacement: "GetOrder"
        // becomes "Missing" so the service no longer resolves, "result" becomes "nobody" so the
        // body names no output, and "OK" becomes "" so the description is blank.
        String get = "\"get\":{" + OP + ",\"responses\":[" + RESPONSE + "]}";
        // More cases and their outcomes. "flag" as the response code field exists but is boolean,
        // which gives a warning; "nocode" is absent, which gives an error. A description of 1025
        // characters and a summary of 256 are flagged. In the mock case, a TEXT body mock against
        // application/json gives a mismatch warning, and a RANDOMIZE mock on a response without a
        // body gives an empty-body warning. The expected lines are listed in sorted order because
        // validate sorts its output.
        return Stream.of(
                broken(new PathValidationRule(), "\"paths\":[{\"path\":\"\"," + get + "}]",
                        "paths[0] error restApiProblem.pathHasInvalidCharacters"),
                broken(new PathValidationRule(), "\"paths\":[{\"path\":\"/x/{a b}\"}]",
                        "paths[0] warning restApiProblem.pathParameterHasInvalidCharacters"),
                broken(new PathValidationRule(), "\"paths\":[{\"path\":\"/x/{id}\"," + get + "}]",
                        "paths[0] error restApiProblem.pathParameterObjectNotFound"),
                broken(new OperationListValidationRule(), "\"paths\":[{\"path\":\"/x\"}]",
                        "paths[0]/operations warning restApiProblem.pathHasNoOperations"),
                broken(new OperationServiceValidationRule(), "\"paths\":[{\"path\":\"/x\",\"get\":{\"responses\":[" + RESPONSE + "]}}]",
                        "paths[0]/operations/get/service error restApiProblem.operationServiceShouldNotBeBlank"),
                broken(new OperationServiceValidationRule(), "\"paths\":[{\"path\":\"/x\"," + get.replace("GetOrder", "Missing") + "}]",
                        "paths[0]/operations/get/service error restApiProblem.operationServiceNotFound"),
                broken(new OperationParameterValidationRule(), "\"paths\":[{\"path\":\"/x\",\"get\":{" + OP
                        + ",\"parameters\":[{\"name\":\"nope\",\"type\":\"QUERY\"},{\"name\":\"id\",\"type\":\"PATH\"}]}}]",
                        "paths[0]/operations/get/parameters/0 error restApiProblem.parameterObjectNotFound",
                        "paths[0]/operations/get/parameters/1 warning restApiProblem.parameterIsNotBeingUsedByPath"),
                broken(new OperationResponseListValidationRule(), "\"paths\":[{\"path\":\"/x\",\"get\":{" + OP + "}}]",
                        "paths[0]/operations/get/responses error restApiProblem.operationHasNoResponses"),
                broken(new OperationResponseBodyValidationRule(), "\"paths\":[{\"path\":\"/x\"," + get.replace("result", "nobody") + "}]",
                        "paths[0]/operations/get/responses/0/body error restApiProblem.responseBodyObjectNotFound"),
                broken(new OperationResponseDescriptionValidationRule(), "\"paths\":[{\"path\":\"/x\"," + get.replace("OK", "") + "}]",
                        "paths[0]/operations/get/responses/0/description warning restApiProblem.responseDescriptionShouldNotBeBlank"),
                broken(new OperationResponseCodeValidationRule(), "\"paths\":[{\"path\":\"/x\",\"get\":{" + OP
                        + ",\"responseCodeField\":\"flag\"}},{\"path\":\"/y\",\"get\":{" + OP + ",\"responseCodeField\":\"nocode\"}}]",
                        "paths[0]/operations/get/responseCodeField warning restApiProblem.responseCodeObjectNotValid",
                        "paths[1]/operations/get/responseCodeField error restApiProblem.responseCodeObjectNotFound"),
                broken(new OperationResponseHeaderValidationRule(), "\"paths\":[{\"path\":\"/x\"," + get.replace("}]", ",\"headers\":\"nohdr\"}]") + "}]",
                        "paths[0]/operations/get/responses/0/headers error restApiProblem.responseHeaderObjectNotFound"),
                broken(new DescriptionValidationRule(), "\"paths\":[{\"path\":\"/x\",\"description\":\"" + "d".repeat(1025) + "\"}]",
                        "paths[0]/description warning restApiProblem.descriptionLengthIsInvalid"),
                broken(new SummaryValidationRule(), "\"paths\":[{\"path\":\"/x\",\"summary\":\"" + "s".repeat(256) + "\"}]",
                        "paths[0]/summary warning restApiProblem.summaryLengthIsInvalid"),
                broken(new UrlValidationRule(), "\"externalDocs\":{\"url\":\"not a url\",\"description\":\"docs\"},\"paths\":[]",
                        "externalDocs/url warning restApiProblem.urlIsInvalid"),
                broken(new ResponseBodyMockValidationRule(), "\"paths\":[{\"path\":\"/x\",\"get\":{" + OP
                        + ",\"mock\":true,\"produces\":[\"application/json\"],\"responses\":[{\"code\":200,\"body\":\"result\","
                        + "\"bodyMockData\":{\"mockDataType\":\"TEXT\"}},{\"code\":404,\"bodyMockData\":{\"mockDataType\":\"RANDOMIZE\"}}]}}]",
                        "paths[0]/operations/get/responses/0/bodyMockData warning restApiProblem.responseBodyMockDataMistachProducesType",
                        "paths[0]/operations/get/responses/1/body warning restApiProblem.responseBodyIsEmptyWhenMockDataIsRandomize"),
                broken(new ResponseHeadersMockValidationRule(), "\"paths\":[{\"path\":\"/x\",\"get\":{" + OP
                        + ",\"responses\":[{\"code\":200,\"headersMockData\":{\"mockDataType\":\"RANDOMIZE\"}}]}}]",
                        "paths[0]/operations/get/responses/0/headers warning restApiProblem.responseHeadersIsEmptyWhenMockDataIsRandomize"));
    }

    /**
     * The varargs become a List, so one case can expect several statuses.
     */
    private static Arguments broken(ValidationRule rule, String api, String... expected) {
        return Arguments.of(rule, api, List.of(expected));
    }

    @ParameterizedTest
    @MethodSource("brokenApis")
    void eachRuleFlagsTheApiMadeToBreakIt(ValidationRule rule, String api, List<String> expected) throws GloopException {
        // Each case gets a new context, so no state carries over between rules.
        assertEquals(expected, validate(rule, new RestApiValidationContext(new NullProgressMonitor(), null, RESOLVER), api));
    }

    @Test
    void aServiceOfAPackageTheApiDoesNotDependOnIsAnError() throws GloopException {
        // The project resolver is placed at /inst/shop/code/shop.api. It delegates service lookup
        // to RESOLVER and has no root container.
        CoderGloopResolver resolver = new CoderGloopResolver(new Path("/inst/shop/code/shop.api")) {
            @Override
            public AbstractGloopService resolveService(String namespace) throws GloopException {
                return RESOLVER.resolveService(namespace);
            }

            @Override
            public IContainer getRoot() {
                return null;
            }
        };
        // Every lookup reports MISSING_DEPENDENCY with a path under /inst/billing/code, so the
        // rule should name "billing" as the package the API lacks.
        DependencyResolver dependencies = new DependencyResolver() {
            @Override
            public Resolution resolveDependency(IContainer root, String packageName, IPath codePath) {
                // found only in package "billing" of the instance
                return new Resolution(Resolution.Status.MISSING_DEPENDENCY, new Path("/inst/billing/code").append(codePath));
            }
        };
        RestApiValidationContext context = new RestApiValidationContext(new NullProgressMonitor(), null, resolver) {
            @Override
            public DependencyResolver getDependencyResolver() {
                return dependencies;
            }
        };
        List<IStatus> statuses = new ArrayList<>();
        // The status's problem id prints as "null". The raw statuses are also collected so that
        // their attributes and message can be checked next.
        assertEquals(List.of("paths[0]/operations/get/service error null"), validate(new ValidOperationServiceDependencyRule(), context,
                "\"paths\":[{\"path\":\"/x\",\"get\":{" + OP + "}}]", statuses));
        assertEquals(Map.of("io.toro.coder.dependency.requiredPackageName", "billing"), ((RestApiValidationStatus) statuses.get(0)).getAttributes());
        assertTrue(statuses.get(0).getMessage().contains("billing"), statuses.get(0).getMessage());
    }

    @Test
    void removingAPathParameterRevalidatesItsPath() throws Exception {
        RestApiObservable api = RestApiObservableFactory.make(RESOLVER, (RestApi) Api.unmarshall("shop.api",
                "{\"name\":\"shop\",\"basePath\":\"/shop\",\"paths\":[{\"path\":\"/orders/{id}\",\"get\":{" + OP
                        + ",\"parameters\":[{\"name\":\"id\",\"type\":\"PATH\"}]}}]}"));
        // The validator gets a null file. It reacts to the input asynchronously, which is why the
        // test waits instead of asserting at once.
        RestApiValidator validator = new RestApiValidator((IFile) null, RESOLVER);
        validator.setInput(api);
        Predicate<RestApiValidator> missing = v -> v.getAllStatuses().stream()
                .anyMatch(status -> status.getMessage().startsWith("Unable to find parameter name 'id'"));
        // A fixed wait before checking that the status is absent. Polling could not show that
        // something is absent, since it would pass immediately.
        Thread.sleep(1500);
        assertFalse(missing.test(validator));

        OperationObservable get = api.getListPath().get(0).getOperation(Method.GET);
        // The PATH parameter "id" is deleted while "/orders/{id}" still names it. Only the
        // validator's own listening can surface the new status.
        new DefaultUndoManager().execute(RestApiOperationFactory.createDelete(get.getParametersObservable().get(0)));
        // Polls for at most 50 × 100 ms, which is 5 seconds.
        for (int i = 0; i < 50 && !missing.test(validator); i++) {
            Thread.sleep(100);
        }
        assertTrue(missing.test(validator));
    }

    @Test
    void renamingADuplicatePathRevalidatesTheOtherPath() throws GloopException {
        RestApiObservable api = make();
        RestApiValidator validator = new RestApiValidator((IFile) null, RESOLVER);
        validator.setInput(api);
        Predicate<RestApiValidator> duplicate = v -> v.getAllStatuses().stream()
                .anyMatch(status -> status.getMessage().equals("'/orders' already exists"));
        // spinUntil waits for the duplicate warning to appear. The assertion after it makes a
        // timeout fail the test here.
        spinUntil(() -> duplicate.test(validator), 5000);
        assertTrue(duplicate.test(validator));

        // Renaming paths[2] to "/orders2" must also clear the warning on paths[1], which was not
        // edited, so the other path has to be revalidated too.
        new DefaultUndoManager().execute(new SetPropertyOperation(api.getListPath().get(2), "keyPath", "/orders2"));
        spinUntil(() -> !duplicate.test(validator), 5000);
        assertFalse(duplicate.test(validator));
    }

    private static List<String> validate(ValidationRule rule, RestApiValidationContext context, String api) throws GloopException {
        return validate(rule, context, api, new ArrayList<>());
    }

    /**
     * Builds a fresh validator holding only the given rule, on an API whose shop name and base
     * path are prepended to the fragment. Statuses are appended to the caller's list. Each becomes
     * "path severity problemId": "error: " becomes "error " once the colon is removed. The lines
     * are sorted so the comparison does not depend on walk order.
     */
    private static List<String> validate(ValidationRule rule, RestApiValidationContext context, String api, List<IStatus> statuses)
            throws GloopException {
        ModelValidator validator = new ModelValidator(element -> new ArrayList<>(RestApiUtil.getChildren(element)));
        validator.setContextFactory((element, parent) -> context);
        validator.addRules(new ValidationRule[] { rule });
        validator.validate(RestApiObservableFactory.make(RESOLVER, (RestApi) Api.unmarshall("shop.api",
                "{\"name\":\"shop\",\"basePath\":\"/shop\"," + api + "}")));
        statuses.addAll(validator.getAllStatuses());
        return statuses.stream().map(status -> ((RestApiValidationStatus) status).getPath() + " " + severity(status).replace(":", "")
                + ((RestApiValidationStatus) status).getProblemId()).sorted().collect(Collectors.toList());
    }

    private static RestApiObservable make() throws GloopException {
        return RestApiObservableFactory.make(RESOLVER, (RestApi) Api.unmarshall("shop.api", API));
    }

    /**
     * Every severity other than ERROR, including INFO and OK, is reported as a warning.
     */
    private static String severity(IStatus status) {
        return status.getSeverity() == IStatus.ERROR ? "error: " : "warning: ";
    }
}
