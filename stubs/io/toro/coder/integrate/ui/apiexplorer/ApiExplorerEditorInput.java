// Small working replacement of the maker's library: the input of the API explorer editor, one per
// instance and user; the browser signs in as that user.
package io.toro.coder.integrate.ui.apiexplorer;

import io.toro.coder.integrate.api.IntegrateInstance;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public final class ApiExplorerEditorInput implements IEditorInput {

    private final IntegrateInstance instance;
    private final String user;

    private ApiExplorerEditorInput(IntegrateInstance instance, String user) {
        this.instance = instance;
        this.user = user;
    }

    /** Explores the instance as its active user (the IDE's password for that user is the same text). */
    public static ApiExplorerEditorInput withActiveUser(IntegrateInstance instance) {
        return new ApiExplorerEditorInput(instance, instance.getActiveUser());
    }

    /** The request headers of the explorer page: Basic authorization of the user, when there is one. */
    String[] getHeaders() {
        if (user == null) {
            return new String[0];
        }
        String credentials = Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8));
        return new String[] {"Authorization: Basic " + credentials};
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        return "API Explorer (" + instance.getName() + ")";
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return getName() + (user == null ? "" : " as " + user);
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ApiExplorerEditorInput && Objects.equals(instance.getName(), ((ApiExplorerEditorInput) obj).instance.getName())
                && Objects.equals(user, ((ApiExplorerEditorInput) obj).user);
    }

    @Override
    public int hashCode() {
        return Objects.hash(instance.getName(), user);
    }
}
