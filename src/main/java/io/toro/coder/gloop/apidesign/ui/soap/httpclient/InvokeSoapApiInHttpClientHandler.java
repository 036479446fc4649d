/*
 * Builds an HTTP client request for a SOAP API from the current selection, choosing the case by
 * the first selected element. Selected SoapOperations send their names, and a selected
 * SoapApiObservable sends all operations of its model. A file with the "api" extension whose
 * content description marks it as a Gloop SOAP API is passed whole. The first two cases need the
 * active editor to adapt to IFile and GloopResolver, and the file's full path to map to an
 * Integrate instance. All generation is delegated to the SoapApiRequestGenerator service of the
 * workbench window, and the boolean result reports whether that succeeded.
 */
package io.toro.coder.gloop.apidesign.ui.soap.httpclient;

import com.google.common.collect.Iterables;

import io.toro.coder.gloop.apidesign.core.SoapApiObservable;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable.SoapOperation;
import io.toro.coder.gloop.apidesign.core.contenttype.GloopSoapApiContentDescriber;
import io.toro.coder.httpclient.request.HttpRequest;
import io.toro.coder.httpclient.ui.view.AbstractInvokeInHttpClientHandler;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.xtend.common.annotations.Logger;
import io.toro.gloop.api.soap.SoapApi;
import io.toro.gloop.resolver.GloopResolver;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.slf4j.LoggerFactory;

@SuppressWarnings("all")
@Logger
public class InvokeSoapApiInHttpClientHandler extends AbstractInvokeInHttpClientHandler {
  public boolean generateRequest(final ExecutionEvent event, final Supplier<HttpRequest> requestSupplier) {
    try {
      boolean _xblockexpression = false;
      {
        final IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
        // Both services are fetched from the active workbench window before any branch runs, so
        // all three cases expect the window to supply them.
        final IntegrateInstanceStore instanceStore = HandlerUtil.<IntegrateInstanceStore>getActiveWorkbenchWindow(event).<IntegrateInstanceStore>getService(IntegrateInstanceStore.class);
        final SoapApiRequestGenerator requestGenerator = HandlerUtil.<SoapApiRequestGenerator>getActiveWorkbenchWindow(event).<SoapApiRequestGenerator>getService(SoapApiRequestGenerator.class);
        Object _firstElement = selection.getFirstElement();
        // Only the first element chooses the branch; the rest are filtered, e.g. a selection [op
        // A, file, op B] sends names A and B.
        if ((_firstElement instanceof SoapOperation)) {
          // requireNonNull turns a missing editor or adapter into a NullPointerException carrying
          // this message; the catch below rethrows it unchanged.
          final IEditorPart editor = Objects.<IEditorPart>requireNonNull(HandlerUtil.getActiveEditor(event), "null active editor");
          final IFile file = Objects.<IFile>requireNonNull(editor.<IFile>getAdapter(IFile.class), "null file");
          final GloopResolver gloopResolver = Objects.<GloopResolver>requireNonNull(editor.<GloopResolver>getAdapter(GloopResolver.class), "null gloopResolver");
          // Optional.get throws NoSuchElementException when no Integrate instance is registered
          // for the file's workspace path.
          final IntegrateInstance instance = instanceStore.getInstanceByLocation(file.getFullPath().toString()).get();
          // The model comes from the active editor, not from the selection, so the selected names
          // are sent against the API open in that editor.
          final SoapApi soapApi = Objects.<SoapApiObservable>requireNonNull(editor.<SoapApiObservable>getAdapter(SoapApiObservable.class), "null SOAP API").getModel();
          final Function1<SoapOperation, String> _function = (SoapOperation it) -> {
            return it.getName();
          };
          // Keeps only the SoapOperation items of the selection, mapped to their names in
          // selection order.
          final List<String> operations = IterableExtensions.<String>toList(IterableExtensions.<SoapOperation, String>map(Iterables.<SoapOperation>filter(((Iterable<Object>)Conversions.doWrapArray(selection.toArray())), SoapOperation.class), _function));
          return requestGenerator.generateRequest(soapApi, operations, instance, gloopResolver, requestSupplier);
        } else {
          Object _firstElement_1 = selection.getFirstElement();
          if ((_firstElement_1 instanceof SoapApiObservable)) {
            final IEditorPart editor_1 = Objects.<IEditorPart>requireNonNull(HandlerUtil.getActiveEditor(event), "null active editor");
            final IFile file_1 = Objects.<IFile>requireNonNull(editor_1.<IFile>getAdapter(IFile.class), "null file");
            final GloopResolver gloopResolver_1 = Objects.<GloopResolver>requireNonNull(editor_1.<GloopResolver>getAdapter(GloopResolver.class), "null gloopResolver");
            final IntegrateInstance instance_1 = instanceStore.getInstanceByLocation(file_1.getFullPath().toString()).get();
            final Object observable = selection.getFirstElement();
            // Here the model comes from the selected observable itself, and its full operation
            // list is passed on unchanged.
            final SoapApi soapApi_1 = ((SoapApiObservable) observable).getModel();
            return requestGenerator.generateRequest(soapApi_1, soapApi_1.getOperations(), instance_1, gloopResolver_1, requestSupplier);
          } else {
            Object _firstElement_2 = selection.getFirstElement();
            if ((_firstElement_2 instanceof IFile)) {
              // A file failing either the extension or the content-type check returns false
              // without calling the generator; the extension check runs first and short-circuits
              // the content lookup.
              return ((com.google.common.base.Objects.equal(((IFile) selection.getFirstElement()).getFileExtension(), "api") && com.google.common.base.Objects.equal(((IFile) selection.getFirstElement()).getContentDescription().getProperty(GloopSoapApiContentDescriber.GLOOP_SOAP_API_CONTENT_TYPE), Boolean.valueOf(true))) && 
                requestGenerator.generateRequest(((IFile) selection.getFirstElement()), requestSupplier));
            }
          }
        }
        // Reached when the first element matches none of the three types, including an empty
        // selection whose first element is null.
        _xblockexpression = false;
      }
      return _xblockexpression;
    } catch (Throwable _e) {
      // sneakyThrow rethrows the caught throwable as is, so callers see the original exception
      // type rather than a wrapper.
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(InvokeSoapApiInHttpClientHandler.class);
}
