/*
 * Turns an invoke-service proposal into a content-assist entry that, when applied, adds a new SOAP
 * operation to the table. The label, image, information and keys all forward to the wrapped
 * InvokeContentProposal. apply builds the operation from the delegate's service metadata, works
 * out an insertion index from the context's target and modifier keys, and runs the add through the
 * context's undo manager.
 */
package io.toro.coder.gloop.apidesign.ui.soap.contentassist;

import io.toro.coder.gloop.apidesign.core.SoapApiObservable.SoapOperation;
import io.toro.coder.gloop.apidesign.ui.soap.SoapApiOperationFactory;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.coder.gloop.ui.serviceviewer.contentassist.invoke.InvokeContentProposal;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.DefaultContentProposal;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.service.step.invoke.InvokeGloopStep;

import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

public class SoapOperationContentProposal extends DefaultContentProposal {

    private TableViewer tableViewer;
    /**
     * Source of the service metadata and of every value this proposal displays.
     */
    private InvokeContentProposal<GloopServiceMetadata> delegate;

    public SoapOperationContentProposal(TableViewer tableViewer, InvokeContentProposal<GloopServiceMetadata> delegate,
                                        String category, int priority) {
        this.tableViewer = tableViewer;
        this.delegate = delegate;
        this.category = category;
        this.priority = priority;
    }

    @Override
    public ISelection apply(ContentAssistContext contentAssistContext) {
        InvokeGloopStep invokeStep = (InvokeGloopStep)GloopUtil.convertToInvokeStep(delegate.getMetadata());
        // The operation is named after the invoke step, and the step comes from the proposed
        // service's metadata.
        SoapOperation soapOperation = new SoapOperation(invokeStep.getName(), invokeStep);

        List<SoapOperation> operations = (List<SoapOperation>)tableViewer.getInput();
        // Operation names must be unique in the list: a service that is already present yields
        // null and nothing is added.
        if(operations.stream().anyMatch(op -> Objects.equals(soapOperation.getName(), op.getName()))) {
            return null;
        }

        // With no SoapOperation target the operation goes to the end. For example, with the list
        // [a, b, c] and target b, the index is 1 with Shift held and 2 otherwise.
        int targetIndex = operations.size();
        if(contentAssistContext.getTarget() instanceof SoapOperation) {
            SoapOperation targetOperation = (SoapOperation)contentAssistContext.getTarget();
            targetIndex = operations.indexOf(targetOperation);
            // Shift inserts before the target, otherwise after it
            if((contentAssistContext.getModifier() & SWT.SHIFT) != SWT.SHIFT) {
                targetIndex++;
            }
        }

        contentAssistContext.getUndoManager().execute(
                SoapApiOperationFactory.createAddSoapOperation(targetIndex, soapOperation, operations));
        return new StructuredSelection(soapOperation);
    }

    @Override
    public StyledString getLabel() {
        return delegate.getLabel();
    }

    @Override
    public Image getImage() {
        return delegate.getImage();
    }

    @Override
    public String getInformation() {
        return delegate.getInformation();
    }

    @Override
    public String getKey() {
        return delegate.getKey();
    }

    @Override
    public String getSortKey() {
        return delegate.getSortKey();
    }
}
