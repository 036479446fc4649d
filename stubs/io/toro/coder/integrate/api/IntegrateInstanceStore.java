// Small working replacement of the maker's library: finds the instance of a workspace project. The server's
// address is the system property io.toro.coder.integrate.url (set by the start command); the active user is
// io.toro.coder.integrate.user, else the OS user. Without the address there are no instances.
package io.toro.coder.integrate.api;

import java.net.URI;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.ResourcesPlugin;

public class IntegrateInstanceStore {

    public static final String URL_PROPERTY = "io.toro.coder.integrate.url";
    public static final String USER_PROPERTY = "io.toro.coder.integrate.user";

    private final Map<String, IntegrateInstance> instances = new ConcurrentHashMap<>();

    public Optional<IntegrateInstance> getInstanceByName(String name) {
        String url = System.getProperty(URL_PROPERTY);
        if (StringUtils.isBlank(name) || StringUtils.isBlank(url)
                || !ResourcesPlugin.getWorkspace().getRoot().getProject(name).exists()) {
            return Optional.empty();
        }
        return Optional.of(instances.computeIfAbsent(name, n -> new IntegrateInstance(n, URI.create(url),
                System.getProperty(USER_PROPERTY, System.getProperty("user.name")))));
    }

    /** The location is a workspace path ("/inst/pkg/code/a/X.api", "/inst") or a bare instance name. */
    public Optional<IntegrateInstance> getInstanceByLocation(String location) {
        return getInstanceByName(StringUtils.substringBefore(StringUtils.removeStart(location, "/"), "/"));
    }
}
