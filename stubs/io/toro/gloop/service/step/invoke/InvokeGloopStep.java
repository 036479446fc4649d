// Small working replacement of the maker's library: a step invoking a service, named by the
// service's namespace.
package io.toro.gloop.service.step.invoke;

import io.toro.gloop.service.AbstractGloopService;

public class InvokeGloopStep {
    private String name;
    private AbstractGloopService gloopService;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AbstractGloopService getGloopService() {
        return gloopService;
    }

    public void setGloopService(AbstractGloopService gloopService) {
        this.gloopService = gloopService;
    }
}
