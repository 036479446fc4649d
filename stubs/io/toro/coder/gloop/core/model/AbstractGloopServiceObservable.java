// Small working replacement of the maker's library: an observable over a gloop service and its
// input and output models.
package io.toro.coder.gloop.core.model;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.gloop.service.AbstractGloopService;

public abstract class AbstractGloopServiceObservable<T extends AbstractGloopService> extends PropertyObservable {
    private final T gloopService;
    private final GloopModelObservable inputModel;
    private final GloopModelObservable outputModel;

    protected AbstractGloopServiceObservable(T gloopService, GloopModelObservable inputModel, GloopModelObservable outputModel) {
        this.gloopService = gloopService;
        this.inputModel = inputModel;
        this.outputModel = outputModel;
    }

    public T getGloopService() {
        return gloopService;
    }

    public GloopModelObservable getInputModel() {
        return inputModel;
    }

    public GloopModelObservable getOutputModel() {
        return outputModel;
    }

    public String getName() {
        return gloopService.getName();
    }
}
