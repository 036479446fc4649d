/*
 * Supplies the content-assist target for the SOAP operations table. When the base adapter reports
 * no target, it falls back to the last operation in the viewer's input list, or to the list itself
 * when that list is empty.
 */
package io.toro.coder.gloop.apidesign.ui.soap.contentassist;

import io.toro.coder.gloop.apidesign.core.SoapApiObservable.SoapOperation;
import io.toro.coder.ui.contentassist.TableViewerContentAssistControlAdapter;

import java.util.List;

import org.eclipse.jface.viewers.TableViewer;

public class SoapApiViewerContentAssistControlAdapter extends TableViewerContentAssistControlAdapter {

    public SoapApiViewerContentAssistControlAdapter(TableViewer tableViewer) {
        super(tableViewer);
    }

    @Override
    public Object getTarget() {
        Object target = super.getTarget();
        if(target == null) {
            @SuppressWarnings("unchecked")
            List<SoapOperation> operations = ((List<SoapOperation>)tableViewer.getInput());
            if(!operations.isEmpty()) {
                return operations.get(operations.size() - 1);
            }
            return operations;
        }
        return target;
    }
}
