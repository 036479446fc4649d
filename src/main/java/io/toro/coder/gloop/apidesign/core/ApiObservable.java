/*
 * Root node of an API's tree. It has no parent, so its path is empty, and it answers the resolver
 * from its own field where other nodes ask their parent. Auth types, users and groups each get a
 * ModelList of plain values that mirrors the model's list. Adding or removing a value writes
 * through to the model list and fires that list's property.
 */
package io.toro.coder.gloop.apidesign.core;

import io.toro.gloop.api.Api;
import io.toro.gloop.api.ApiAuthType;
import io.toro.gloop.resolver.GloopResolver;

import java.util.List;
import java.util.function.Function;

import org.eclipse.core.databinding.observable.list.IObservableList;

/**
 * The root of an API's observables: what REST and SOAP APIs share (enabled, security).
 */
public class ApiObservable<T extends Api> extends ApiPropertyObservable<T> {

    private final GloopResolver gloopResolver;
    private final ModelList<ApiAuthType, ApiAuthType> authTypes;
    private final ModelList<String, String> users;
    private final ModelList<String, String> groups;

    protected ApiObservable(GloopResolver gloopResolver, T api) {
        super(api);
        this.gloopResolver = gloopResolver;
        // Each ModelList copies its model list at construction, so later edits made straight on
        // the model lists do not appear in these observable lists.
        authTypes = values("authTypes", api.getAuthTypes());
        users = values("users", api.getUsers());
        groups = values("groups", api.getGroups());
    }

    /** The plain values of a model list; a change fires the property. */
    private <V> ModelList<V, V> values(String property, List<V> model) {
        // The identity converters put the same value objects in both lists. The no-op attach
        // leaves the values without a parent. Each change fires with a null old value and the
        // model list as the new value.
        return new ModelList<>(model, Function.identity(), Function.identity(), value -> {}, () -> fire(property, null, model));
    }

    @Override
    public GloopResolver getGloopResolver() {
        // Every descendant's getGloopResolver walks up parents and ends here.
        return gloopResolver;
    }

    public String getName() {
        return getModel().getName();
    }

    public boolean isEnabled() {
        return getModel().isEnabled();
    }

    public void setEnabled(boolean enabled) {
        setAndFire("enabled", isEnabled(), getModel()::setEnabled, enabled);
    }

    public List<ApiAuthType> getAuthTypesObservable() {
        return authTypes;
    }

    public IObservableList<String> getUsersObservable() {
        return users;
    }

    public IObservableList<String> getGroupsObservable() {
        return groups;
    }

    public List<String> getUsers() {
        // Answers the model list itself; editing it skips the observable list and fires nothing.
        return getModel().getUsers();
    }

    public List<String> getGroups() {
        return getModel().getGroups();
    }
}
