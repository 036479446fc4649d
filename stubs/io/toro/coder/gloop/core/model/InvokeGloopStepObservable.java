// Small working replacement of the maker's library: the observable of a step invoking a service.
package io.toro.coder.gloop.core.model;

import io.toro.coder.core.databind.model.Model;
import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.gloop.service.step.invoke.InvokeGloopStep;

public class InvokeGloopStepObservable extends PropertyObservable {
    private final Model parent;
    private final InvokeGloopStep step;

    public InvokeGloopStepObservable(Model parent, InvokeGloopStep step) {
        this.parent = parent;
        this.step = step;
    }

    @Override
    public Model getParent() {
        return parent;
    }

    public InvokeGloopStep getInvokeGloopStep() {
        return step;
    }

    /** The namespace of the invoked service. */
    public String getName() {
        return step.getName();
    }
}
