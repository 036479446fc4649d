package io.toro.coder.gloop.apidesign.ui.rest.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.databind.model.validation.ModelValidator;
import io.toro.coder.core.databind.model.validation.ValidationRule;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationListObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.description.DescriptionValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.operation.OperationListValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.parameter.OperationParameterValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.path.PathValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.OperationResponseBodyValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.OperationResponseCodeValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.OperationResponseDescriptionValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.OperationResponseHeaderValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.OperationResponseListValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.service.OperationServiceValidationRule;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.GloopService;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * RestApiValidator's rules, walked as RestApiValidator walks the API (RestApiValidator itself needs
 * the operations viewer).
 */
class RestApiValidationRulesTest {

    private static final String API = "{\"name\":\"shop\",\"basePath\":\"/shop\",\"paths\":["
            + "{\"path\":\"\"},"
            + "{\"path\":\"/orders\",\"get\":{\"operationLocation\":\"shop.GetOrder\",\"responses\":[{\"code\":200}]}},"
            + "{\"path\":\"/orders\"}]}";

    private static final GloopResolver RESOLVER = new GloopResolver() {
        @Override
        public AbstractGloopService resolveService(String namespace) {
            GloopService service = new GloopService("GetOrder");
            service.setInput(new GloopModel("input"));
            service.setOutput(new GloopModel("output"));
            return service;
        }

        @Override
        public GloopModel resolveModel(String namespace) throws GloopException {
            throw new GloopException("No model " + namespace);
        }
    };

    @Test
    void eachProblemGetsTheStatusItsMessageNames() throws GloopException {
        ModelValidator validator = new ModelValidator(element -> new ArrayList<>(RestApiUtil.getChildren(element)));
        RestApiValidationContext context = new RestApiValidationContext(new NullProgressMonitor(), null, RESOLVER);
        validator.setContextFactory((element, parent) -> context);
        validator.addRules(new ValidationRule[] { new PathValidationRule(), new DescriptionValidationRule(), new SummaryValidationRule(),
                new OperationServiceValidationRule(), new OperationParameterValidationRule(), new OperationResponseDescriptionValidationRule(),
                new OperationResponseCodeValidationRule(), new OperationResponseHeaderValidationRule(), new OperationResponseBodyValidationRule(),
                new OperationListValidationRule(), new OperationResponseListValidationRule(), new UrlValidationRule() });

        validator.validate(make());

        Map<String, String> statuses = new TreeMap<>();
        for (IStatus status : validator.getAllStatuses()) {
            statuses.merge(((RestApiValidationStatus) status).getPath(), severity(status) + status.getMessage(), (a, b) -> a + " | " + b);
        }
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
        assertTrue(RestApiUtil.findProperty(fresh, "paths[0]") instanceof PathObservable);
        assertTrue(RestApiUtil.findProperty(fresh, "paths[2]/operations") instanceof OperationListObservable);
        ApiPropertyObservable<?> body = RestApiUtil.findProperty(fresh, "paths[1]/operations/get/responses/0/body");
        assertEquals("body", ((ApiFieldPropertyObservable<?>) body).getProperty());
    }

    private static RestApiObservable make() throws GloopException {
        return RestApiObservableFactory.make(RESOLVER, (RestApi) Api.unmarshall("shop.api", API));
    }

    private static String severity(IStatus status) {
        return status.getSeverity() == IStatus.ERROR ? "error: " : "warning: ";
    }
}
