/*
 * Holds the dependency resolver and the Gloop resolver that operation rules need, in final fields.
 * SoapApiValidator builds one instance and hands that same instance to every rule call.
 * AbstractSoapOperationValidationRule only matches when it receives this type.
 */
package io.toro.coder.gloop.apidesign.ui.soap.validation;

import io.toro.coder.core.databind.model.validation.ValidationContext;
import io.toro.coder.dependency.DependencyResolver;
import io.toro.gloop.resolver.GloopResolver;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Pure;

@Accessors
public class SoapApiValidationContext implements ValidationContext {
    private final DependencyResolver dependencyResolver;

    private final GloopResolver gloopResolver;

    public SoapApiValidationContext(final DependencyResolver dependencyResolver, final GloopResolver gloopResolver) {
        super();
        this.dependencyResolver = dependencyResolver;
        this.gloopResolver = gloopResolver;
    }
    
    @Pure
    public DependencyResolver getDependencyResolver() {
        return this.dependencyResolver;
    }
    
    @Pure
    public GloopResolver getGloopResolver() {
        return this.gloopResolver;
    }
}
