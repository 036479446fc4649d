/*
 * A validation rule for operation-service properties: it checks that the service named by the
 * "operationLocation" namespace can be resolved from the API's integrate package. The namespace is
 * turned into a path with a .gloop extension and passed to the context's dependency resolver. A
 * MISSING_DEPENDENCY result produces a single error status; every other case, such as a resolver
 * that is not a CoderGloopResolver, a blank location or any other resolution status, produces an
 * empty list.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import com.google.common.base.Objects;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.databind.model.validation.ValidationContext;
import io.toro.coder.dependency.Resolution;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationServiceObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.ui.ApiMessages;
import io.toro.coder.gloop.apidesign.ui.rest.validation.PropertyValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationContext;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidationStatus;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.gloop.resolver.GloopResolver;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;

@SuppressWarnings("all")
public class ValidOperationServiceDependencyRule extends PropertyValidationRule {
  @Override
  public boolean match(final Object property, final ValidationContext context) {
    // doValidation casts the property to OperationServiceObservable and relies on this match to
    // have filtered it first.
    return (property instanceof OperationServiceObservable);
  }
  
  @Override
  public List<IStatus> doValidation(final PropertyObservable property, final RestApiValidationContext context) {
    List<IStatus> _xblockexpression = null;
    {
      final GloopResolver gloopResolver = context.getGloopResolver();
      if ((gloopResolver instanceof CoderGloopResolver)) {
        final OperationServiceObservable operationService = ((OperationServiceObservable) property);
        // This assumes the service property's parent is always an OperationObservable, which
        // supplies the method and the path.
        final OperationObservable operation = ((OperationObservable) operationService.getParent());
        final PathObservable operationPath = operation.getPathObservable();
        final GloopResolver resolverBase = context.getGloopResolver();
        final CoderGloopResolver resolver = ((CoderGloopResolver) resolverBase);
        final Object _propertyValue = property.getPropertyValue("operationLocation");
        final String location = ((String) _propertyValue);
        final boolean _isBlank = StringUtils.isBlank(location);
        final boolean _notEquals = (!_isBlank);
        // Blank locations (null, empty or whitespace only) are skipped, so an unset service raises
        // no dependency error.
        if (_notEquals) {
          final String namespacePath = CoderResourceUtil.namespaceToPath(location);
          // Resolution starts from the resolver's root and its integrate package, with the
          // namespace path plus ".gloop" as the target.
          final Resolution resolution = context.getDependencyResolver().resolveDependency(resolver.getRoot(), resolver.getIntegratePackageName(), 
            new Path(namespacePath).addFileExtension("gloop"));
          final Resolution.Status status = resolution.getStatus();
          final boolean _equals = Objects.equal(status, Resolution.Status.MISSING_DEPENDENCY);
          if (_equals) {
            // The package that owns the resolved path is named in the message and also attached
            // under the "io.toro.coder.dependency.requiredPackageName" attribute, so whoever
            // consumes the status can read it directly.
            final String dependencyName = CoderResourceUtil.getIntegratePackageName(resolution.getPath());
            // Builds the operation label as the method, a space and the key path, in the form
            // "<method> <keyPath>".
            StringConcatenation _builder = new StringConcatenation();
            final PathObservable.Method method = operation.getMethod();
            _builder.append(method);
            _builder.append(" ");
            final String keyPath = operationPath.getKeyPath();
            _builder.append(keyPath);
            return Collections.<IStatus>singletonList(RestApiValidationStatus.RestValidationStatusBuilder.error(
              ApiMessages.missingOperationServiceDependency(_builder, dependencyName, resolver.getIntegratePackageName())).path(((ApiPropertyObservable) property).getPath()).attribute("io.toro.coder.dependency.requiredPackageName", dependencyName).build());
          }
        }
      }
      // This is reached in every case that did not return the error status above.
      _xblockexpression = CollectionLiterals.<IStatus>emptyList();
    }
    return _xblockexpression;
  }
}
