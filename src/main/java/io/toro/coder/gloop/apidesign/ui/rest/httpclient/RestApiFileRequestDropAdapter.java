/*
 * Lets the HTTP client accept workspace files dragged in from within the application and turn REST
 * API files into HTTP requests. support decides whether a drop is accepted by checking the
 * selection's files for the api extension and the Gloop REST API content type flag. adapt then
 * hands every selected file to InvokeRestApiInHttpClientHandler.generateHttpRequest together with
 * the injected instance store.
 */
package io.toro.coder.gloop.apidesign.ui.rest.httpclient;

import io.toro.coder.gloop.apidesign.core.contenttype.GloopRestApiContentDescriber;
import io.toro.coder.httpclient.request.HttpRequest;
import io.toro.coder.httpclient.ui.request.dnd.RequestDropAdapter;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.ui.dnd.CoderDNDUtil;

import java.util.function.Supplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.TransferData;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Add support for REST API file drag and drop in Http Client.
 * </p>
 */
@Component
public class RestApiFileRequestDropAdapter implements RequestDropAdapter {
    private final static Logger logger = LoggerFactory.getLogger(RestApiFileRequestDropAdapter.class);
    
    /**
     * Injected by the OSGi component runtime; adapt passes it through to request generation for
     * each file.
     */
    @Reference
    private IntegrateInstanceStore instanceStore;
    
    @Override
    public boolean support(Object data, TransferData transferType) {
        boolean support = false;
        // Only in-application transfers carrying a structured selection are looked at; anything
        // else leaves support false.
        if(CoderDNDUtil.isLocalTransfer(transferType) && data instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) data;
            
            for(Object element : selection.toArray()) {
                if(element instanceof IFile) {
                    IFile file = (IFile) element;
                    
                    try {
                        // The first file whose content description can be read decides the answer,
                        // true or false, and ends the loop; a file that throws is logged and the
                        // loop moves on to the next element.
                        support = isRestApiFile(file);
                        break;
                    } catch (CoreException e) {
                        logger.warn("Failed to get content description of '{}'", file.getFullPath().toString());
                    }
                }
            }
        }
        
        return support;
    }

    @Override
    public boolean adapt(Object data, Supplier<HttpRequest> requestSupplier) {
        // Casts without checking, relying on support having accepted this data first.
        IStructuredSelection selection = (IStructuredSelection) data;
        boolean requestOpened = false;
        // Process individual files
        for(Object element : selection.toArray()) {
            if(element instanceof IFile) {
                IFile file = (IFile) element;
                // requestOpened becomes true if at least one file produced a request; elements
                // that are not files are skipped.
                if(InvokeRestApiInHttpClientHandler.generateHttpRequest(file, requestSupplier, instanceStore)) {
                    requestOpened = true;
                }
            }
        }
        return requestOpened;
    }
    
    private boolean isRestApiFile(IFile file) throws CoreException {
        if(file.exists() && "api".equals(file.getFileExtension())) {
            // Compared by identity with Boolean.TRUE, so only that boxed value marks a REST API
            // file; a missing property reads as null and gives false.
            if(file.getContentDescription().getProperty(GloopRestApiContentDescriber.GLOOP_REST_API_CONTENT_TYPE) == Boolean.TRUE) {
                return true;
            }
        }
        return false;
    }

}
