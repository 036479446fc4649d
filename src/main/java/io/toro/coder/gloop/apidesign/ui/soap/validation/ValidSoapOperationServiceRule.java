/*
 * Checks that the service named by a SOAP operation resolves to a gloop file, and reports one
 * error when a dependency package is missing or the service is absent. The operation is converted
 * from a namespace to a path with a gloop extension and resolved against the resolver's root and
 * integrate package. A missing dependency yields a status holding the operation name and the
 * required package name as an extra attribute. A not-found result yields a status with the
 * OP_SERVICE_NOT_FOUND problem id.
 */
package io.toro.coder.gloop.apidesign.ui.soap.validation;

import com.google.common.base.Objects;

import io.toro.coder.dependency.Resolution;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.apidesign.ui.ApiMessages;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.gloop.resolver.GloopResolver;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Pair;
import org.eclipse.xtext.xbase.lib.Procedures;

public class ValidSoapOperationServiceRule extends AbstractSoapOperationValidationRule {
    /**
     * Set only on the not-found status; the missing-dependency status leaves problemId null.
     */
    public final static String OP_SERVICE_NOT_FOUND = "soapApiProblem.operationServiceNotFound";
    
    @Override
    protected List<IStatus> validate(final String operation, final SoapApiValidationContext context) {
        List<IStatus> result = null;
        final GloopResolver _gloopResolver = context.getGloopResolver();
        // Without a CoderGloopResolver there is no root or integrate package to resolve against,
        // so the operation passes with an empty list.
        if ((_gloopResolver instanceof CoderGloopResolver)) {
            final GloopResolver _gloopResolver_1 = context.getGloopResolver();
            final CoderGloopResolver resolver = ((CoderGloopResolver) _gloopResolver_1);
            final String resourcePath = CoderResourceUtil.namespaceToPath(operation);
            final Resolution resolution = context.getDependencyResolver().resolveDependency(resolver.getRoot(), 
                resolver.getIntegratePackageName(), 
                new Path(resourcePath).addFileExtension("gloop"));
            Resolution.Status _status = resolution.getStatus();
            boolean _equals = Objects.equal(_status, Resolution.Status.MISSING_DEPENDENCY);
            if (_equals) {
                // Derived from the path the resolution reports, and used both in the message and
                // in the marker attribute.
                String _integratePackageName = CoderResourceUtil.getIntegratePackageName(resolution.getPath());
                final String dependencyName = _integratePackageName;
                final Procedures.Procedure1<SoapApiValidationStatus> _function = (SoapApiValidationStatus status) -> {
                    status.setOperationName(operation);
                    Map<String, String> _extraAttributes = status.getExtraAttributes();
                    // Stored under this key so the marker adapter copies it onto the problem
                    // marker.
                    Pair<String, String> _mappedTo = Pair.<String, String>of("io.toro.coder.dependency.requiredPackageName", dependencyName);
                    _extraAttributes.put(_mappedTo.getKey(), _mappedTo.getValue());
                };
                return Collections.<IStatus>singletonList(SoapApiValidationStatus.error(ApiMessages.missingOperationServiceDependency(operation, 
                    dependencyName, resolver.getIntegratePackageName()), _function));
            }
            Resolution.Status _status_1 = resolution.getStatus();
            boolean _equals_1 = Objects.equal(_status_1, Resolution.Status.NOT_FOUND);
            if (_equals_1) {
                final Procedures.Procedure1<SoapApiValidationStatus> _function_1 = (SoapApiValidationStatus status) -> {
                    status.setProblemId(ValidSoapOperationServiceRule.OP_SERVICE_NOT_FOUND);
                    status.setOperationName(operation);
                };
                return Collections.<IStatus>singletonList(SoapApiValidationStatus.error(ApiMessages.soapOperationServiceNotFound(operation), 
                    _function_1));
            }
        }
        // Reached for any status other than the two errors above, and also when the resolver is
        // not a CoderGloopResolver.
        result = CollectionLiterals.<IStatus>emptyList();
        return result;
    }
}
