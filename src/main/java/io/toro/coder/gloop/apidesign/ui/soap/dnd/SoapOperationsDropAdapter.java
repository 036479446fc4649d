/*
 * Handles drops onto the SOAP operations table. Each dropped workspace file with the gloop
 * extension that passes validation against the viewer's resolver becomes a new SoapOperation
 * wrapping an invoke step for that service. The drop location relative to the row under the
 * pointer decides the insertion index, and the add runs through the operations viewer's undo
 * manager. validateDrop accepts every drop, so all filtering happens in performDrop.
 */
package io.toro.coder.gloop.apidesign.ui.soap.dnd;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable.SoapOperation;
import io.toro.coder.gloop.apidesign.ui.soap.SoapApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.soap.SoapOperationViewer;
import io.toro.coder.gloop.ui.dnd.GloopDNDUtil;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.step.invoke.InvokeGloopStep;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

public class SoapOperationsDropAdapter extends ViewerDropAdapter {

    private Viewer viewer;
    private SoapOperationViewer soapOperationsViewer;

    public SoapOperationsDropAdapter(Viewer viewer, SoapOperationViewer soapOperationsViewer) {
        super(viewer);
        this.viewer = viewer;
        this.soapOperationsViewer = soapOperationsViewer;
    }

    @Override
    public boolean performDrop(Object data) {
        if(data instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection)data;

            // This pipeline skips non-file items, other extensions, files that fail validation,
            // and services that cannot be resolved (makeSoapOperation returns null for those).
            List<SoapOperation> newOperations = Stream.of(structuredSelection.toArray())
                .filter(IFile.class::isInstance).map(IFile.class::cast)
                .filter(file -> "gloop".equals(file.getFileExtension()))
                .filter(file -> GloopDNDUtil.validateFile(soapOperationsViewer.getGloopResolver(), file))
                .map(this::makeSoapOperation)
                .filter(op -> op != null)
                .collect(Collectors.toList());

            @SuppressWarnings("unchecked")
            WritableList<SoapOperation> operations = (WritableList<SoapOperation>)viewer.getInput();
            // This is null when the drop lands on empty space, and the index then stays at the end
            // of the list.
            SoapOperation operation = (SoapOperation)getCurrentTarget();

            // A drop before a row inserts at that row's index, and a drop after or on a row
            // inserts one past it. For example, dropping on the second of three rows gives index
            // 2. Any other location, or no target row, appends.
            int index = operations.size();
            if(getCurrentLocation() == LOCATION_BEFORE) {
                if(operation != null) {
                    index = operations.indexOf(operation);
                }
            } else if(getCurrentLocation() == LOCATION_AFTER || getCurrentLocation() == LOCATION_ON) {
                if(operation != null) {
                    index = operations.indexOf(operation) + 1;
                }
            }

            // The index is worked out first, but nothing is added when no dropped file produced an
            // operation.
            if(newOperations.isEmpty()) {
                return false;
            }
            if(newOperations.size() > 1) {
                Collections.reverse(newOperations);
            }

            soapOperationsViewer.getUndoManager().execute(
                    SoapApiOperationFactory.createAddSoapOperations(index, newOperations, operations));
            return true;
        }
        return false;
    }

    /**
     * Builds an invoke step for the service whose namespace comes from the file's workspace path,
     * and uses that namespace as both the step name and the operation name. A GloopException
     * during resolution returns null, which performDrop filters out.
     */
    private SoapOperation makeSoapOperation(IFile file) {
        try {
            String namespace = CoderResourceUtil.getNamespace(file.getFullPath());
            AbstractGloopService service = soapOperationsViewer.getGloopResolver().resolveService(namespace);
            InvokeGloopStep invokeGloopStep = new InvokeGloopStep();
            invokeGloopStep.setGloopService(service);
            invokeGloopStep.setName(namespace);
            return new SoapOperation(namespace, invokeGloopStep);
        } catch (GloopException e) {
            //Ignore invalid services
        }
        return null;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        return true;
    }
}
