/*
 * Turns REST API operations selected in the workbench and dropped on the HTTP client into HTTP
 * requests. support accepts a local structured selection in which RestApiUtil.getOperations finds
 * at least one operation. adapt needs an active editor that adapts to a GloopResolver and an
 * active Integrate instance; it builds one input model per operation location and resolves
 * referenced models in those inputs in a cancellable UI job. It then asks
 * InvokeRestApiInHttpClientHandler to generate a request for each operation from its REST API,
 * path, operation and input model.
 */
package io.toro.coder.gloop.apidesign.ui.rest.httpclient;

import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.httpclient.request.HttpRequest;
import io.toro.coder.httpclient.ui.request.dnd.RequestDropAdapter;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.job.AbstractCoderJob;
import io.toro.coder.job.CoderJob;
import io.toro.coder.job.ui.CoderUIJobRunner;
import io.toro.coder.ui.dnd.CoderDNDUtil;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.api.rest.Operation;
import io.toro.gloop.api.rest.Path;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.resolver.GloopResolver;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.IEditorPart;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * <p>
 * Add support for REST API UI drag and drop in Http Client.
 * </p>
 */
@Component
public class RestApiRequestDropAdapter implements RequestDropAdapter {    
    /**
     * Injected by the OSGi component runtime and passed to every request generated in adapt.
     */
    @Reference
    private IntegrateInstanceStore instanceStore;
    
    @Override
    public boolean support(Object data, TransferData transferType) {
        if(CoderDNDUtil.isLocalTransfer(transferType) && data instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) data;
            return !RestApiUtil.getOperations(selection.toList()).isEmpty();
        }
        return false;
    }

    @Override
    public boolean adapt(Object data, Supplier<HttpRequest> requestSupplier) {
        IStructuredSelection selection = (IStructuredSelection) data;
        Optional<IEditorPart> editor = WorkbenchUtil.getActiveEditor();
        Optional<IntegrateInstance> instance = WorkbenchUtil.getActiveIntegrateInstance();

        // Both the editor and the instance come from the workbench at drop time; without either,
        // adapt returns false without reading the selection.
        if(instance.isPresent() && editor.isPresent()) {
            // Steps:
            // 1. Get service operation input properties and resolve them in a UI job.
            // 2. Generate the HTTP request from the operation.
            
            GloopResolver resolver = editor.get().getAdapter(GloopResolver.class);
            // The editor's resolver is used both to load referenced models and during request
            // generation, so without it nothing is generated.
            if(resolver == null) {
                return false;
            }
            Set<OperationObservable> operations = RestApiUtil.getOperations(selection.toList());
            if(operations.isEmpty()) {
                return false;
            }
            boolean requestOpened = false;

            // Collect one input model per operation location
            Map<String, GloopModel> serviceToInputModel = new HashMap<>();
            // Operations sharing a location share one input model, so two operations on the same
            // service cause one clone and one resolution pass.
            for(OperationObservable operation : operations) {
                if(!serviceToInputModel.containsKey(operation.getOperationLocation())) {
                    // Gloop services get a clone of their declared input, so the resolution below
                    // works on the copy; other operation types get an empty model named input.
                    if("gloop".equals(operation.getOperationType())) {
                        serviceToInputModel.put(operation.getOperationLocation(), operation.getService().getInput().cloneWithReference());
                    } else {
                        serviceToInputModel.put(operation.getOperationLocation(), new GloopModel("input"));
                    }
                }
            }
            // Resolve the service input model properties
            CoderJob<Void> job = AbstractCoderJob.createJob(monitor -> {
                // One unit of work per input model; cancelling stops after the current model or
                // property and leaves the rest unresolved.
                SubMonitor subMonitor = SubMonitor.convert(monitor, serviceToInputModel.size());
                for(GloopModel serviceInputModel : serviceToInputModel.values()) {
                    if(subMonitor.isCanceled()) {
                        break;
                    }
                    // Only the top-level properties of each input model are checked; models nested
                    // deeper are not visited here.
                    for(GloopObject<?> gloopObject : serviceInputModel.getGloopProperties()) {
                        if(subMonitor.isCanceled()) {
                            break;
                        }
                        if(gloopObject instanceof GloopModel) {
                            // Resolve referenced models that are not loaded yet
                            GloopModel model = (GloopModel) gloopObject;
                            // Only references that are not yet loaded go through the editor's
                            // resolver.
                            if(model.isReference() && !model.isReferenceModelLoaded()) {
                                model.resolveModel(resolver);
                            }
                            
                        }
                    }
                    subMonitor.worked(1);
                }
                return null;
            });
            // Started before the loop below, which reads the same input models when building
            // requests.
            CoderUIJobRunner.getInstance().runUIJob("Resolving operation service input properties", null, job, true);
            
            // Generate the HTTP request
            for(OperationObservable operationObservable : operations) {
                RestApi restApi = operationObservable.getPathObservable().getRestApi().getModel();
                Path path = operationObservable.getPathObservable().getModel();
                Operation operation = operationObservable.getModel();
                // Looks up the input model built above by operation location.
                GloopModel inputModel = serviceToInputModel.get(operation.getOperationLocation());
                // Each operation draws its own request from the supplier; requestOpened is true if
                // any generation succeeds.
                if(InvokeRestApiInHttpClientHandler.generateHttpRequest(restApi, path, operation, inputModel, requestSupplier.get(), instanceStore, instance.get(), resolver)) {
                    requestOpened = true;
                }
            }
            return requestOpened;
        }
        return false;
    }

}
