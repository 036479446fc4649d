/*
 * Checks the SOAP API validation: a ModelValidator whose content provider yields an API's
 * operation names as children, and rules built on AbstractSoapOperationValidationRule that judge
 * each name under a SoapApiValidationContext. The first two tests use the local AcmeOnlyRule to
 * show which elements are checked and how a cycle reports its statuses. The third uses
 * ValidSoapOperationServiceRule with a hand-made dependency resolver to produce the errors for a
 * missing service and for a package not depended on. It also waits for the editor's
 * SoapApiValidator, which delivers its statuses later.
 */
package io.toro.coder.gloop.apidesign.ui.soap.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.spinUntil;

import io.toro.coder.core.databind.model.validation.ModelValidator;
import io.toro.coder.core.databind.model.validation.ValidationContext;
import io.toro.coder.core.databind.model.validation.ValidationCycleListener;
import io.toro.coder.core.databind.model.validation.ValidationRule;
import io.toro.coder.dependency.DependencyResolver;
import io.toro.coder.dependency.Resolution;
import io.toro.coder.gloop.apidesign.core.SoapApiObservableFactory;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.gloop.api.soap.SoapApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;

class SoapOperationValidationTest {

    /** Flags operations outside the "acme" namespace. */
    static class AcmeOnlyRule extends AbstractSoapOperationValidationRule {
        @Override
        protected List<IStatus> validate(String operation, SoapApiValidationContext context) {
            // An empty list means no problem; any name outside "acme." gives exactly one error.
            return operation.startsWith("acme.") ? Collections.emptyList()
                    : List.of(Status.error("Not in acme: " + operation));
        }
    }

    @Test
    void everyOperationOfTheApiIsCheckedUnderTheSoapContext() {
        // The context factory returns this one context for every element, so the api and its
        // operation names are all validated under it.
        SoapApiValidationContext context = new SoapApiValidationContext(new DependencyResolver(), CoderGloopResolver.empty());
        ModelValidator validator = new ModelValidator(new SoapApiValidatorContentProvider());
        validator.setContextFactory((element, parent) -> context);
        validator.addRules(new ValidationRule[] { new AcmeOnlyRule() });
        List<String> events = new ArrayList<>();
        // The listener records the cycle's order. clearStatus calls are ignored, so the events
        // show only the clear, each problem, and the end of the cycle.
        validator.addValidationCycleListener(new ValidationCycleListener() {
            public void clear() {
                events.add("clear");
            }

            public void clearStatus(Object element) {
            }

            public void putStatus(Object element, IStatus status) {
                events.add(element + ": " + status.getMessage());
            }

            public void validationDone() {
                events.add("done");
            }
        });

        SoapApi api = new SoapApi();
        // Of the three names, only other.Users fails the rule.
        api.getOperations().addAll(List.of("acme.Orders", "other.Users", "acme.Items"));
        validator.validate(api);

        // Exactly one status is reported, on the element other.Users. Neither the api itself nor
        // the acme names produce any.
        assertEquals(List.of("clear", "other.Users: Not in acme: other.Users", "done"), events);
        assertEquals(1, validator.getAllStatuses().size());

        // Validating again starts from scratch, so the status of the removed name is gone, and
        // with only acme names left none remains.
        api.getOperations().remove("other.Users");
        validator.validate(api);
        assertTrue(!validator.hasStatus() && validator.getAllStatuses().isEmpty());
    }

    @Test
    void onlyOperationNamesUnderASoapContextMatch() {
        AcmeOnlyRule rule = new AcmeOnlyRule();
        SoapApiValidationContext context = new SoapApiValidationContext(new DependencyResolver(), CoderGloopResolver.empty());
        // The rule matches only an operation name String under a SoapApiValidationContext. It does
        // not match the SoapApi itself, nor a name under another kind of context.
        assertTrue(rule.match("x.Y", context));
        assertTrue(!rule.match(new SoapApi(), context));
        assertTrue(!rule.match("x.Y", new ValidationContext() {
        }));
        // The content provider yields no children for anything that is not a SoapApi.
        assertTrue(new SoapApiValidatorContentProvider().apply("not an api").isEmpty());
    }

    @Test
    void anOperationWhoseServiceIsMissingOrInAPackageNotDependedOnIsAnError() {
        // getRoot answers null.
        CoderGloopResolver resolver = new CoderGloopResolver(new Path("/inst/billing/code/Billing.api")) {
            @Override
            public IContainer getRoot() {
                return null;
            }
        };
        // Answers MISSING_DEPENDENCY for any code path starting with "orders/" and NOT_FOUND for
        // everything else, whatever root or package name is passed.
        DependencyResolver dependencies = new DependencyResolver() {
            @Override
            public Resolution resolveDependency(IContainer root, String packageName, IPath codePath) {
                // "orders.Get" lies in package "orders" of the instance, nothing else anywhere
                return codePath.toString().startsWith("orders/") ? new Resolution(Resolution.Status.MISSING_DEPENDENCY,
                        new Path("/inst/orders/code").append(codePath)) : new Resolution(Resolution.Status.NOT_FOUND, null);
            }
        };
        ModelValidator validator = new ModelValidator(new SoapApiValidatorContentProvider());
        SoapApiValidationContext context = new SoapApiValidationContext(dependencies, resolver);
        validator.setContextFactory((element, parent) -> context);
        validator.addRules(new ValidationRule[] { new ValidSoapOperationServiceRule() });
        SoapApi api = new SoapApi();
        api.getOperations().addAll(List.of("orders.Get", "billing.Missing"));
        validator.validate(api);

        // Statuses are looked up by the operation name string. billing.Missing resolves to
        // NOT_FOUND and yields an error with problem id OP_SERVICE_NOT_FOUND.
        SoapApiValidationStatus missing = (SoapApiValidationStatus) validator.getStatuses("billing.Missing").get(0);
        assertEquals(List.of(IStatus.ERROR, ValidSoapOperationServiceRule.OP_SERVICE_NOT_FOUND, "billing.Missing"),
                List.of(missing.getSeverity(), missing.getProblemId(), missing.getOperationName()));
        SoapApiValidationStatus dependency = (SoapApiValidationStatus) validator.getStatuses("orders.Get").get(0);
        // The MISSING_DEPENDENCY case yields a status carrying the required package name,
        // "orders", among its extra attributes.
        assertEquals(Map.of("io.toro.coder.dependency.requiredPackageName", "orders"), dependency.getExtraAttributes());
        // One status per operation, two in all.
        assertEquals(2, validator.getAllStatuses().size());

        // the editor's validator checks a new input even when the old one had not been checked yet
        SoapApiValidator editorValidator = new SoapApiValidator(dependencies, resolver);
        // The first input is an empty API and is replaced at once, before its validation may have
        // run.
        editorValidator.setInput(SoapApiObservableFactory.make(null, new SoapApi()));
        editorValidator.setInput(SoapApiObservableFactory.make(null, api));
        // The statuses are awaited through spinUntil; the assertion after it fails the test if the
        // two statuses never arrived.
        spinUntil(() -> editorValidator.getAllStatuses().size() == 2, 5000);
        assertEquals(2, editorValidator.getAllStatuses().size());
    }
}
