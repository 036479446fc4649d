// Small working replacement of the maker's library: a gloop service written in the workspace.
package io.toro.gloop.service;

public class GloopService extends AbstractGloopService {

    public GloopService(String name) {
        super(name);
    }
}
