/*
 * Turns a SOAP API definition into ready-to-send HTTP requests, one per operation. The file-based
 * generateRequest finds the Integrate instance registered for the file's path and parses the file
 * into a SoapApi inside a UI job. It then hands every operation to the collection overload. That
 * overload resolves each operation's Gloop service into OperationMetadata in a second job, then
 * fills a fresh HttpRequest from the supplier for each entry. Each request gets a POST method, an
 * instance URL, an XML envelope body, headers and auth settings. The three service fields are
 * injected through the @Reference setters and are read without null checks, so the component must
 * be wired before use.
 */
package io.toro.coder.gloop.apidesign.ui.soap.httpclient.impl;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.apidesign.ui.ApiMessages;
import io.toro.coder.gloop.apidesign.ui.soap.httpclient.SoapApiRequestGenerator;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.ui.httpclient.GloopRequestUtil;
import io.toro.coder.httpclient.request.HttpRequest;
import io.toro.coder.httpclient.request.auth.AbstractAuth;
import io.toro.coder.httpclient.request.auth.BasicAuth;
import io.toro.coder.httpclient.request.body.AbstractHttpBody;
import io.toro.coder.httpclient.request.body.RawTextBody;
import io.toro.coder.httpclient.request.pair.NameValuePair;
import io.toro.coder.httpclient.variable.VariableManager;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.integrate.api.http.CoderURIBuilderFactory;
import io.toro.coder.job.ui.CoderUIJobBuilder;
import io.toro.coder.ui.text.DocumentReader;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.ApiAuthType;
import io.toro.gloop.api.soap.SoapApi;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Functions.Function0;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@SuppressWarnings("all")
@Component
public class SoapApiRequestGeneratorImpl implements SoapApiRequestGenerator {
  /**
   * Maps a workspace path to the Integrate instance that the generated requests target.
   */
  private IntegrateInstanceStore instanceStore;
  
  /**
   * Builds the instance-based URL that SOAP requests are posted to.
   */
  private CoderURIBuilderFactory uriFactory;
  
  /**
   * Passed to GloopRequestUtil so that sample property values can be generated for operation
   * inputs.
   */
  private VariableManager varManager;
  
  @Reference
  public void setVarManager(final VariableManager varManager) {
    this.varManager = varManager;
  }
  
  @Reference
  public void setUriFactory(final CoderURIBuilderFactory uriFactory) {
    this.uriFactory = uriFactory;
  }
  
  @Reference
  public void setInstanceStore(final IntegrateInstanceStore instanceStore) {
    this.instanceStore = instanceStore;
  }
  
  @Override
  public boolean generateRequest(final IFile file, final Supplier<HttpRequest> requestSupplier) {
    // The resolver is created from the file before the instance check and is used later to resolve
    // each operation name to a service.
    final CoderGloopResolver gloopResolver = CoderGloopResolver.from(file);
    IPath _fullPath = file.getFullPath();
    String _string = _fullPath.toString();
    final Optional<IntegrateInstance> instanceOp = this.instanceStore.getInstanceByLocation(_string);
    // Returns false when no Integrate instance is registered for the file's path.
    // This happens before any job runs.
    if (!instanceOp.isPresent()) {
      return false;
    }
    final IntegrateInstance instance = instanceOp.get();
    // Job body: it returns null when the monitor is cancelled before parsing or when the parsed
    // Api is not a SoapApi, so the caller sees both cases as a null result.
    final Function1<IProgressMonitor, SoapApi> _function = (IProgressMonitor monitor) -> {
      try {
        final Function0<DocumentReader> _function_1 = () -> {
          try {
            return DocumentReader.read(file);
          } catch (Throwable _e) {
            throw Exceptions.sneakyThrow(_e);
          }
        };
        // try-with-resources closes the reader once parsing ends, whether it returns or throws.
        try (final DocumentReader reader = _function_1.apply()) {
          boolean _isCanceled = monitor.isCanceled();
          if (_isCanceled) {
            return null;
          }
          // The document's current text is parsed rather than the file on disk, with the file name
          // passed as the API's name for unmarshalling.
          final Api api = Api.unmarshall(file.getName(), reader.getDocument().get());
          // The name is replaced by the file's namespace; getSoapUrl later uses this name as the
          // last URL segment.
          api.setName(CoderResourceUtil.getNamespace(file));
          if ((api instanceof SoapApi)) {
            return ((SoapApi) api);
          }
          return null;
        }
      } catch (final Throwable _t) {
        // Parse failures reported as GloopException become an IllegalArgumentException naming the
        // file path; any other throwable is rethrown unchanged through sneakyThrow.
        if (_t instanceof GloopException) {
          StringConcatenation _builder = new StringConcatenation();
          _builder.append("Failed to read SOAP API file \'");
          IPath _fullPath_1 = file.getFullPath();
          String _string_1 = _fullPath_1.toString();
          _builder.append(_string_1);
          _builder.append("\' ");
          throw new IllegalArgumentException(_builder.toString());
        } else {
          throw Exceptions.sneakyThrow(_t);
        }
      }
    };
    final SoapApi soapApi = CoderUIJobBuilder.<SoapApi>createJob(ApiMessages.retrievingSoapApi()).<SoapApi>runSync(_function).getResult();
    // A null result, from cancellation or a non-SOAP file, means no request is generated.
    if ((soapApi == null)) {
      return false;
    }
    // Every operation declared by the API is passed on, not a subset.
    return this.generateRequest(soapApi, soapApi.getOperations(), instance, gloopResolver, requestSupplier);
  }
  
  @Override
  public boolean generateRequest(final SoapApi soapApi, final Collection<String> operations, final IntegrateInstance integrateInstance, final GloopResolver gloopResolver, final Supplier<HttpRequest> requestSupplier) {
    final Function1<IProgressMonitor, List<OperationMetadata>> _function = (IProgressMonitor monitor) -> {
      // The progress budget is one unit per operation; for 4 operations the monitor is split into
      // 4 units.
      final SubMonitor subMonitor = SubMonitor.convert(monitor, ((Object[])Conversions.unwrapArray(operations, Object.class)).length);
      // takeWhile checks for cancellation before each operation is taken, so cancelling stops
      // further resolution and the operations already resolved are kept.
      final Function1<String, Boolean> _function_1 = (String op) -> {
        boolean _isCanceled = subMonitor.isCanceled();
        return Boolean.valueOf((!_isCanceled));
      };
      final Function1<String, OperationMetadata> _function_2 = (String op) -> {
        try {
          OperationMetadata _xblockexpression = null;
          {
            subMonitor.setTaskName(ApiMessages.resolvingSoapOperation(op));
            // A failure to resolve the service propagates out of the job through sneakyThrow and
            // aborts the whole batch.
            final AbstractGloopService gloopService = gloopResolver.resolveService(op);
            final OperationMetadata metadata = this.getOperationMetadata(gloopService, gloopResolver, op);
            _xblockexpression = metadata;
          }
          return _xblockexpression;
        } catch (Throwable _e) {
          throw Exceptions.sneakyThrow(_e);
        }
      };
      // The progress tick comes after an operation's metadata is built, so the bar advances only
      // for completed operations.
      final Function1<OperationMetadata, OperationMetadata> _function_3 = (OperationMetadata metadata) -> {
        OperationMetadata _xblockexpression = null;
        {
          subMonitor.worked(1);
          _xblockexpression = metadata;
        }
        return _xblockexpression;
      };
      // The map steps are lazy, and toList drives them in order. For each operation the sequence
      // is: cancellation check, resolution, then tick. With operations a, b, c and a cancel during
      // b, the list holds a and b.
      return IterableExtensions.<OperationMetadata>toList(IterableExtensions.<OperationMetadata, OperationMetadata>map(IterableExtensions.<String, OperationMetadata>map(IterableExtensions.<String>takeWhile(operations, _function_1), _function_2), _function_3));
    };
    final List<OperationMetadata> metadataList = CoderUIJobBuilder.<List<OperationMetadata>>createJob(ApiMessages.resolvingSoapOperations()).<List<OperationMetadata>>runSync(_function).getResult();
    // The private overload always returns true, so this flag ends up true exactly when at least
    // one metadata entry was produced; an empty operations collection yields false.
    boolean requestGenerated = false;
    for (final OperationMetadata metadata : metadataList) {
      {
        // The supplier is called once per operation, so each operation fills its own request
        // object.
        final boolean generated = this.generateRequest(soapApi, metadata, integrateInstance, requestSupplier.get());
        if (generated) {
          requestGenerated = true;
        }
      }
    }
    return requestGenerated;
  }
  
  private boolean generateRequest(final SoapApi soapApi, final OperationMetadata operation, final IntegrateInstance integrateInstance, final HttpRequest request) {
    // Fields of the supplied request are overwritten in place; the caller owns the request and
    // sees the changes.
    request.setName(operation.getName());
    request.setDescription(operation.getDescription());
    request.setHttpMethod(HttpRequest.HttpMethod.POST);
    // The API name set at parse time decides the final path segment.
    request.setUrl(this.getSoapUrl(integrateInstance, soapApi.getName()));
    request.setBodyType(AbstractHttpBody.BodyType.RAW_TEXT);
    request.getRawTextBody().setRawText(this.getSoapEnvelop(operation.getBody()), RawTextBody.Type.XML);
    final IObservableList<NameValuePair> headers = request.getHeaders();
    StringConcatenation _builder = new StringConcatenation();
    // The SOAPAction value is the operation name in double quotes, e.g. getUser becomes "getUser"
    // with the quotes included.
    _builder.append("\"");
    String _name = operation.getName();
    _builder.append(_name);
    _builder.append("\"");
    final NameValuePair soapAction = new NameValuePair("SOAPAction", _builder.toString(), NameValuePair.PairType.HEADER);
    // Headers are appended to the request's existing observable list, not set as a replacement.
    headers.add(soapAction);
    final IObservableList<NameValuePair> headers1 = request.getHeaders();
    final NameValuePair contentType = new NameValuePair("Content-Type", "text/xml", NameValuePair.PairType.HEADER);
    headers1.add(contentType);
    // configureAuth's BasicAuth return value is not needed here; only its effect on the request
    // matters.
    this.configureAuth(soapApi, integrateInstance.getName(), request);
    return true;
  }
  
  private String getSoapUrl(final IntegrateInstance instance, final String path) {
    // Path segments are appended after the instance base, e.g. an API named orders gives the base
    // followed by /soap/orders.
    return this.uriFactory.make().instance(instance).path("soap").path(path).build().toString();
  }
  
  /**
   * If the API lists no auth types, the request's auth is left untouched and null is returned.
   * BASIC wins over OAUTH2 when both are listed. Only the BASIC branch returns the configured
   * BasicAuth; the OAUTH2 branch only sets the auth type and returns null.
   */
  private BasicAuth configureAuth(final SoapApi soapApi, final String integrateInstanceName, final HttpRequest request) {
    BasicAuth _xblockexpression = null;
    {
      boolean _isEmpty = soapApi.getAuthTypes().isEmpty();
      boolean _not = (!_isEmpty);
      if (_not) {
        BasicAuth _xifexpression = null;
        boolean _contains = soapApi.getAuthTypes().contains(ApiAuthType.BASIC);
        if (_contains) {
          BasicAuth _xblockexpression_1 = null;
          {
            request.setAuthType(AbstractAuth.AuthType.BASIC_AUTH);
            // Variable reference resolved by the HTTP client to the instance's active user
            StringConcatenation _builder = new StringConcatenation();
            // For an instance named dev this yields [[dev.activeUser]], used for both the username
            // and the password.
            _builder.append("[[");
            _builder.append(integrateInstanceName);
            _builder.append(".activeUser]]");
            final String userPassVariable = _builder.toString();
            BasicAuth _basicAuth = request.getBasicAuth();
            final Procedure1<BasicAuth> _function = (BasicAuth it) -> {
              it.setUsername(userPassVariable);
              it.setPassword(userPassVariable);
            };
            // operator_doubleArrow applies the procedure to the request's BasicAuth and returns
            // that same object.
            _xblockexpression_1 = ObjectExtensions.<BasicAuth>operator_doubleArrow(_basicAuth, _function);
          }
          _xifexpression = _xblockexpression_1;
        } else {
          boolean _contains_1 = soapApi.getAuthTypes().contains(ApiAuthType.OAUTH2);
          if (_contains_1) {
            request.setAuthType(AbstractAuth.AuthType.OAUTH2);
          }
        }
        _xblockexpression = _xifexpression;
      }
    }
    return _xblockexpression;
  }
  
  /**
   * Wraps the operation body in a SOAP 1.1 envelope with an empty Header element.
   */
  private String getSoapEnvelop(final String body) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">");
    _builder.newLine();
    _builder.append("    ");
    _builder.append("<soapenv:Header/>");
    _builder.newLine();
    _builder.append("    ");
    _builder.append("<soapenv:Body>");
    _builder.newLine();
    _builder.append("        ");
    // The indentation argument prefixes every following line of a multi-line body with eight
    // spaces, keeping nested XML aligned inside Body.
    _builder.append(body, "        ");
    // newLineIfNotEmpty ends the body line only when it has non-whitespace content, so an empty
    // body does not leave a blank indented line.
    _builder.newLineIfNotEmpty();
    _builder.append("    ");
    _builder.append("</soapenv:Body>");
    _builder.newLine();
    _builder.append("</soapenv:Envelope>");
    _builder.newLine();
    return _builder.toString();
  }
  
  private OperationMetadata getOperationMetadata(final AbstractGloopService gloopService, final GloopResolver gloopResolver, final String op) {
    OperationMetadata _xblockexpression = null;
    {
      final GloopModel input = gloopService.getInput();
      // Sample values are generated on a clone, not on the model object that getInput returned.
      final GloopModel copy = ((GloopModel) input.clone());
      GloopRequestUtil.generatePropertyValues(this.varManager, gloopResolver, copy);
      final Procedure1<OperationMetadata.Builder> _function = (OperationMetadata.Builder it) -> {
        it.setName(op);
        it.setDescription(gloopService.getComments());
        // The body is the XML rendering of the populated copy, which getSoapEnvelop later wraps.
        it.setBody(copy.asXml(false, CollectionLiterals.emptyMap(), true, true));
      };
      _xblockexpression = OperationMetadata.build(_function);
    }
    return _xblockexpression;
  }
}
