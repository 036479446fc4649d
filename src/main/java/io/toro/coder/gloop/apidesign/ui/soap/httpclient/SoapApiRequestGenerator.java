/*
 * Generates an HTTP client request for a SOAP API, either from a whole API file or from a model,
 * operation strings, an Integrate instance and a resolver; callers here return its boolean result
 * directly.
 */
package io.toro.coder.gloop.apidesign.ui.soap.httpclient;

import io.toro.coder.httpclient.request.HttpRequest;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.gloop.api.soap.SoapApi;
import io.toro.gloop.resolver.GloopResolver;

import java.util.Collection;
import java.util.function.Supplier;

import org.eclipse.core.resources.IFile;

public interface SoapApiRequestGenerator {
  boolean generateRequest(final IFile file, final Supplier<HttpRequest> requestSupplier);
  
  boolean generateRequest(final SoapApi soapApi, final Collection<String> operationNamespaces, final IntegrateInstance instance, final GloopResolver gloopResolver, final Supplier<HttpRequest> requestSupplier);
}
