// Small working replacement of the maker's HTTP client tool: resolves the variables a request may hold;
// [[<instance>.activeUser]] becomes the active user of that instance.
package io.toro.coder.httpclient.variable;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableManager {

    private static final Pattern ACTIVE_USER = Pattern.compile("\\[\\[([^\\[\\]]+)\\.activeUser\\]\\]");

    /** Set by Declarative Services (OSGI-INF/server-variablemanager.xml). */
    private IntegrateInstanceStore instanceStore;

    /** Unknown instances leave their variable as it is. */
    public String resolve(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = ACTIVE_USER.matcher(text);
        StringBuilder resolved = new StringBuilder();
        while (matcher.find()) {
            String user = instanceStore.getInstanceByName(matcher.group(1)).map(IntegrateInstance::getActiveUser)
                    .orElse(matcher.group());
            matcher.appendReplacement(resolved, Matcher.quoteReplacement(user));
        }
        return matcher.appendTail(resolved).toString();
    }
}
