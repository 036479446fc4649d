/*
 * Adapts a structured selection to a SoapApiObservable when its first element already is one, so
 * code holding a selection can get the SOAP API observable through Eclipse's adapter mechanism.
 * getAdapterList reports SoapApiObservable as the only type this factory can answer for.
 */
package io.toro.coder.gloop.apidesign.ui.soap.adapter;

import io.toro.coder.gloop.apidesign.core.SoapApiObservable;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SoapApiObservableAdapterFactory implements IAdapterFactory {

  private Class<?>[] adapterList = {
    SoapApiObservable.class
  };

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
   *      java.lang.Class)
   */
  public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
    // Any other adaptable, any other requested type, or a first element of another kind returns
    // null, which the adapter contract reads as not adaptable.
    if (adaptableObject instanceof IStructuredSelection) {
      // An empty selection gives a null first element, which then fails the instanceof check.
      Object selection = ((IStructuredSelection) adaptableObject).getFirstElement();
      if (adapterType == SoapApiObservable.class) {
        if (selection instanceof SoapApiObservable) {
          return (T) selection;
        }
      }
    }
    return null;
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
   */
  public Class<?>[] getAdapterList() {
    return adapterList;
  }
}
