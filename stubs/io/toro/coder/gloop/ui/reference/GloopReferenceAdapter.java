// Small working replacement of the maker's library: the reference of an invoke step is the service it calls.
package io.toro.coder.gloop.ui.reference;

import io.toro.coder.gloop.core.model.InvokeGloopStepObservable;
import io.toro.coder.integrate.ui.search.reference.Reference;
import io.toro.coder.integrate.ui.search.reference.ReferenceAdapter;
import io.toro.coder.integrate.ui.search.reference.ReferenceSearch;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.IStructuredSelection;

public class GloopReferenceAdapter implements ReferenceAdapter {

    @Override
    public Reference getReference(Object element) {
        String namespace = getNamespace(element);
        return StringUtils.isBlank(namespace) ? null : new GloopServiceIOReference(namespace, new String[0], false);
    }

    @Override
    public boolean isReference(Object element) {
        return StringUtils.isNotBlank(getNamespace(element));
    }

    @Override
    public void openReference(Reference reference) {
        ReferenceSearch.open(reference);
    }

    private static String getNamespace(Object element) {
        if (element instanceof IStructuredSelection) {
            element = ((IStructuredSelection) element).getFirstElement();
        }
        // The step's name is the namespace of the invoked service.
        return element instanceof InvokeGloopStepObservable ? ((InvokeGloopStepObservable) element).getName() : null;
    }
}
