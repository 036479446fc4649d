// Small working replacement of the maker's library: an integration-server instance, one per workspace project
// (the instance name is the project name), at the address the IDE is given as a setting.
package io.toro.coder.integrate.api;

import java.net.URI;

public class IntegrateInstance {

    private final String name;
    private final URI address;
    private final String activeUser;

    public IntegrateInstance(String name, URI address, String activeUser) {
        this.name = name;
        this.address = address;
        this.activeUser = activeUser;
    }

    public String getName() {
        return name;
    }

    /** The server's base address, e.g. http://127.0.0.1:PORT. */
    public URI getAddress() {
        return address;
    }

    /** The user the IDE acts as on this instance (its password is the same text on the stand-in server). */
    public String getActiveUser() {
        return activeUser;
    }

    @Override
    public String toString() {
        return name;
    }
}
