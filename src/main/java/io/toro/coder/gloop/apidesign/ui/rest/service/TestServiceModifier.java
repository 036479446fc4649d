/*
 * ServiceModifier that ignores type and location, applies the modifier to the single service given
 * at construction, and returns the modifier's status unchanged.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import io.toro.coder.gloop.core.model.GloopServiceObservable;

import java.util.function.Function;

import org.eclipse.core.runtime.IStatus;

public class TestServiceModifier implements ServiceModifier {

    private GloopServiceObservable service;

    public TestServiceModifier(GloopServiceObservable service) {
        this.service = service;

    }

    @Override
    public IStatus modifyService(String type, String location, Function<Object, IStatus> modifier) {
        return modifier.apply(service);
    }

}
