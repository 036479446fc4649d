/*
 * Lets reference search treat a SOAP operation as a reference to the service it invokes. It wraps
 * the operation's invoke step in an InvokeGloopStepObservable and passes that to a
 * GloopReferenceAdapter. A structured selection is reduced to its first element, and any other
 * kind of element yields null or false.
 */
package io.toro.coder.gloop.apidesign.ui.soap.reference;

import io.toro.coder.gloop.apidesign.core.SoapApiObservable.SoapOperation;
import io.toro.coder.gloop.core.model.InvokeGloopStepObservable;
import io.toro.coder.gloop.ui.reference.GloopReferenceAdapter;
import io.toro.coder.integrate.ui.search.reference.Reference;
import io.toro.coder.integrate.ui.search.reference.ReferenceAdapter;

import org.eclipse.jface.viewers.IStructuredSelection;

public class SoapOperationReferenceAdapter implements ReferenceAdapter {

    private final GloopReferenceAdapter delegate = new GloopReferenceAdapter();

    @Override
    public Reference getReference(Object element) {
        if(element instanceof IStructuredSelection) {
            element = ((IStructuredSelection)element).getFirstElement();
        }
        if(element instanceof SoapOperation) {
            SoapOperation op = ((SoapOperation)element);
            return delegate.getReference(new InvokeGloopStepObservable(null, op.getInvokeGloopStep()));
        }
        return null;
    }

    @Override
    public boolean isReference(Object element) {
        if(element instanceof IStructuredSelection) {
            element = ((IStructuredSelection)element).getFirstElement();
        }
        if(element instanceof SoapOperation) {
            SoapOperation op = ((SoapOperation)element);
            return delegate.isReference(new InvokeGloopStepObservable(null, op.getInvokeGloopStep()));
        }
        return false;
    }

    @Override
    public void openReference(Reference reference) {
        // Opening is left entirely to the delegate, which also produced the reference.
        delegate.openReference(reference);
    }
}
