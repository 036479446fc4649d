// Small working replacement of the maker's library: the observable of a workspace gloop service.
package io.toro.coder.gloop.core.model;

import io.toro.gloop.service.GloopService;

public class GloopServiceObservable extends AbstractGloopServiceObservable<GloopService> {

    public GloopServiceObservable(GloopService service, GloopModelObservable inputModel, GloopModelObservable outputModel) {
        super(service, inputModel, outputModel);
    }
}
