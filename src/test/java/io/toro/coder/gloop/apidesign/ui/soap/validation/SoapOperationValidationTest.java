package io.toro.coder.gloop.apidesign.ui.soap.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.databind.model.validation.ModelValidator;
import io.toro.coder.core.databind.model.validation.ValidationContext;
import io.toro.coder.core.databind.model.validation.ValidationCycleListener;
import io.toro.coder.core.databind.model.validation.ValidationRule;
import io.toro.coder.dependency.DependencyResolver;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.gloop.api.soap.SoapApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;

class SoapOperationValidationTest {

    /** Flags operations outside the "acme" namespace. */
    static class AcmeOnlyRule extends AbstractSoapOperationValidationRule {
        @Override
        protected List<IStatus> validate(String operation, SoapApiValidationContext context) {
            return operation.startsWith("acme.") ? Collections.emptyList()
                    : List.of(Status.error("Not in acme: " + operation));
        }
    }

    @Test
    void everyOperationOfTheApiIsCheckedUnderTheSoapContext() {
        SoapApiValidationContext context = new SoapApiValidationContext(new DependencyResolver(), CoderGloopResolver.empty());
        ModelValidator validator = new ModelValidator(new SoapApiValidatorContentProvider());
        validator.setContextFactory((element, parent) -> context);
        validator.addRules(new ValidationRule[] { new AcmeOnlyRule() });
        List<String> events = new ArrayList<>();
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
        api.getOperations().addAll(List.of("acme.Orders", "other.Users", "acme.Items"));
        validator.validate(api);

        assertEquals(List.of("clear", "other.Users: Not in acme: other.Users", "done"), events);
        assertEquals(1, validator.getAllStatuses().size());

        api.getOperations().remove("other.Users");
        validator.validate(api);
        assertTrue(!validator.hasStatus() && validator.getAllStatuses().isEmpty());
    }

    @Test
    void onlyOperationNamesUnderASoapContextMatch() {
        AcmeOnlyRule rule = new AcmeOnlyRule();
        SoapApiValidationContext context = new SoapApiValidationContext(new DependencyResolver(), CoderGloopResolver.empty());
        assertTrue(rule.match("x.Y", context));
        assertTrue(!rule.match(new SoapApi(), context));
        assertTrue(!rule.match("x.Y", new ValidationContext() {
        }));
        assertTrue(new SoapApiValidatorContentProvider().apply("not an api").isEmpty());
    }
}
