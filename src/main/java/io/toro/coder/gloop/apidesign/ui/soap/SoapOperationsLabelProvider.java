/*
 * Supplies the table's labels for SOAP operations. The text is the signature of the Gloop service
 * the operation invokes, converted to service metadata first, and every row gets the same Gloop
 * icon.
 */
package io.toro.coder.gloop.apidesign.ui.soap;

import io.toro.coder.gloop.apidesign.core.SoapApiObservable;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.coder.gloop.ui.util.ContentAssistUtil;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.gloop.develop.model.GloopServiceMetadata;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class SoapOperationsLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

  @Override
  public StyledString getStyledText(Object element) {
    if (element instanceof SoapApiObservable.SoapOperation) {
      SoapApiObservable.SoapOperation operation = (SoapApiObservable.SoapOperation) element;
      GloopServiceMetadata metadata = GloopUtil.converToMetadata(operation.getInvokeGloopStep());

      return ContentAssistUtil.getMethodSignature(metadata, true, true);
    }

    // Elements that are not SOAP operations get empty styled text, so the cell is blank.
    return new StyledString();
  }

  @Override
  public Image getImage(Object element) {
      // The element is ignored, so every row, operation or not, shows this icon.
      return CoderUIPlugin.getImage(Images.GLOOP);
  }

}
