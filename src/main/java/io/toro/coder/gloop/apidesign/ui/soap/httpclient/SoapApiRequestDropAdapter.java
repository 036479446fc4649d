/*
 * Turns a local drag of SOAP operations into an HTTP client request against the SOAP API editor
 * that is active. support accepts a local-transfer structured selection holding at least one
 * SoapOperation anywhere in it. adapt then reads the active SoapApiEditor's API model, file and
 * resolver through adapters, resolves the Integrate instance for the file's path and hands the
 * dropped operation names to the SoapApiRequestGenerator. With no such editor active, adapt
 * returns false without reading the data.
 */
package io.toro.coder.gloop.apidesign.ui.soap.httpclient;

import com.google.common.collect.Iterables;

import io.toro.coder.gloop.apidesign.core.SoapApiObservable;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable.SoapOperation;
import io.toro.coder.gloop.apidesign.ui.soap.SoapApiEditor;
import io.toro.coder.httpclient.request.HttpRequest;
import io.toro.coder.httpclient.ui.request.dnd.RequestDropAdapter;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.ui.dnd.CoderDNDUtil;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.api.soap.SoapApi;
import io.toro.gloop.resolver.GloopResolver;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@SuppressWarnings("all")
@Component
public class SoapApiRequestDropAdapter implements RequestDropAdapter {
  /**
   * Both services are set by the OSGi component runtime through the reference annotation.
   */
  @Extension
  @Reference
  private IntegrateInstanceStore instanceStore;
  
  @Extension
  @Reference
  private SoapApiRequestGenerator requestGenerator;
  
  @Override
  public boolean adapt(final Object data, final Supplier<HttpRequest> requestSupplier) {
    final Function<SoapApiEditor, Boolean> _function = (SoapApiEditor it) -> {
      boolean _xblockexpression = false;
      {
        // The API model comes from the active editor, not from the dropped data; missing adapters
        // fail with a NullPointerException carrying the given message instead of returning false.
        final SoapApi soapApi = Objects.<SoapApiObservable>requireNonNull(it.<SoapApiObservable>getAdapter(SoapApiObservable.class), "null SOAP API").getModel();
        final IFile file = Objects.<IFile>requireNonNull(it.<IFile>getAdapter(IFile.class), "null file");
        final GloopResolver gloopResolver = Objects.<GloopResolver>requireNonNull(it.<GloopResolver>getAdapter(GloopResolver.class), "null gloopResolver");
        final IStructuredSelection selection = ((IStructuredSelection) data);
        final Function1<SoapOperation, String> _function_1 = (SoapOperation it_1) -> {
          return it_1.getName();
        };
        // Holds the names of the dropped SoapOperation items in selection order; all other items
        // are skipped.
        final List<String> operationNamespaces = IterableExtensions.<String>toList(IterableExtensions.<SoapOperation, String>map(Iterables.<SoapOperation>filter(((Iterable<Object>)Conversions.doWrapArray(selection.toArray())), SoapOperation.class), _function_1));
        final Supplier<IllegalArgumentException> _function_2 = () -> {
          StringConcatenation _builder = new StringConcatenation();
          _builder.append("Unable to get Martini instance from path \'");
          String _string = file.getFullPath().toString();
          _builder.append(_string);
          _builder.append("\' ");
          return new IllegalArgumentException(_builder.toString());
        };
        // A path with no registered Integrate instance raises IllegalArgumentException naming that
        // path, instead of returning false.
        final IntegrateInstance instance = this.instanceStore.getInstanceByLocation(file.getFullPath().toString()).<IllegalArgumentException>orElseThrow(_function_2);
        _xblockexpression = this.requestGenerator.generateRequest(soapApi, operationNamespaces, instance, gloopResolver, requestSupplier);
      }
      return Boolean.valueOf(_xblockexpression);
    };
    // When WorkbenchUtil yields no editor for this id and type, orElse makes adapt return false.
    return WorkbenchUtil.<SoapApiEditor>getActiveEditor("io.toro.coder.gloop.apidesign.ui.soap.SoapApiEditor", SoapApiEditor.class).<Boolean>map(_function).orElse(false);
  }
  
  @Override
  public boolean support(final Object data, final TransferData transferType) {
    boolean _xblockexpression = false;
    {
      final Function1<Object, Boolean> _function = (Object it) -> {
        return Boolean.valueOf((it instanceof SoapOperation));
      };
      // One SoapOperation is enough, e.g. a selection of a file plus one operation is accepted,
      // and adapt then sends only that operation's name.
      _xblockexpression = (CoderDNDUtil.isLocalTransfer(transferType) && 
        ((data instanceof IStructuredSelection) && 
          IterableExtensions.<Object>exists(((Iterable<Object>)Conversions.doWrapArray(((IStructuredSelection) data).toArray())), _function)));
    }
    return _xblockexpression;
  }
}
