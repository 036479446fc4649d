/*
 * Shows tooltips for SOAP operations by converting the operation's invoke step to metadata and
 * passing it to the base Gloop tooltip viewer. The cast in createToolTipContentArea assumes the
 * target has passed hasToolTip.
 */
package io.toro.coder.gloop.apidesign.ui.soap;

import io.toro.coder.gloop.apidesign.core.SoapApiObservable;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.coder.gloop.ui.GloopToolTipViewer;

import org.eclipse.swt.widgets.Composite;

public class SoapApiToolTipViewer extends GloopToolTipViewer {
  @Override
  public Composite createToolTipContentArea(Object target, Composite parent) {
    return super.createToolTipContentArea(
        GloopUtil.converToMetadata((
            (SoapApiObservable.SoapOperation) target).getInvokeGloopStep()), parent);
  }

  @Override
  public boolean hasToolTip(Object target) {
    return target instanceof SoapApiObservable.SoapOperation;
  }
}
