/*
 * Observable root of a SOAP API model. Documentation edits pass through setAndFire. The operations
 * list is a ModelList over the API's operation names, turned into SoapOperation values by the
 * function the constructor receives. Callers go through SoapApiObservableFactory, since the
 * constructor is package-private.
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.gloop.api.soap.SoapApi;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.step.invoke.InvokeGloopStep;

import java.util.function.Function;

import org.eclipse.core.databinding.observable.list.WritableList;

/**
 * The root of a SOAP API's observables: its documentation and operations, each a service invoked
 * by namespace. Built by {@link SoapApiObservableFactory#make}.
 */
public class SoapApiObservable extends ApiObservable<SoapApi> {

    /** An operation of a SOAP API: the namespace of its service, and the step invoking it. */
    public static class SoapOperation {
        /**
         * The namespace the operation invokes, which is also what toString shows.
         */
        private final String name;
        private final InvokeGloopStep invokeGloopStep;

        public SoapOperation(String name, InvokeGloopStep invokeGloopStep) {
            this.name = name;
            this.invokeGloopStep = invokeGloopStep;
        }

        public String getName() {
            return name;
        }

        public InvokeGloopStep getInvokeGloopStep() {
            return invokeGloopStep;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final ModelList<SoapOperation, String> operations;

    SoapApiObservable(GloopResolver gloopResolver, SoapApi api, Function<String, SoapOperation> makeOperation) {
        super(gloopResolver, api);
        // SoapOperation::getName maps each operation back to the name stored in the API. The last
        // argument fires an "operations" change with a null old value and the API's current list.
        operations = new ModelList<>(api.getOperations(), makeOperation, SoapOperation::getName, operation -> {},
                () -> fire("operations", null, api.getOperations()));
    }

    public String getDocumentation() {
        return getModel().getDocumentation();
    }

    public void setDocumentation(String documentation) {
        setAndFire("documentation", getDocumentation(), getModel()::setDocumentation, documentation);
    }

    /** The operations; edits write the namespaces through to the API. */
    public WritableList<SoapOperation> getOperations() {
        return operations;
    }
}
