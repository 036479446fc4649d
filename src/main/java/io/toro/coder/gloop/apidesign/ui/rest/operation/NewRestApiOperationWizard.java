/*
 * Two-page wizard for adding an operation to a REST path. The first page picks the HTTP method,
 * leaving out those the path already has. The second page picks a service, starting from the
 * location named by instanceName. On finish, the choices are copied into fields that callers read
 * through getMethod and getOperationService after the wizard closes.
 */
package io.toro.coder.gloop.apidesign.ui.rest.operation;

import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.ui.rest.service.NewGloopApiWizardRestServicePage;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.wizard.AbstractCoderWizard;
import io.toro.gloop.develop.model.GloopServiceMetadata;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;

public class NewRestApiOperationWizard extends AbstractCoderWizard {

    private NewGloopApiWizardRestOperationPage restOperationPage;
    private NewGloopApiWizardRestServicePage restServicePage;

    /**
     * Passed to the operation page so that methods already on the path are not offered.
     */
    private List<PathObservable.Method> existingMethods;
    /**
     * Both results are filled in by performFinish and are null before it runs.
     */
    private PathObservable.Method method;
    private GloopServiceMetadata operationService;
    private String instanceName;

    public NewRestApiOperationWizard(List<PathObservable.Method> existingMethods, String instanceName) {
        this("New Operation", CoderUIPlugin.getImageDescriptor(Images.REST_OPERATIONS), existingMethods, instanceName);
    }

    public NewRestApiOperationWizard(String title, ImageDescriptor imageDescriptor,
            List<PathObservable.Method> existingMethods, String instanceName) {
        super(title, imageDescriptor);
        this.existingMethods = existingMethods;
        this.instanceName = instanceName;
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        // A null page yields the first page, and the method page leads to the service page. The
        // service page is last, so any other page gets null.
        if (page == null) {
            return restOperationPage;
        } else if (page == restOperationPage) {
            return restServicePage;
        } else {
            return null;
        }
    }

    @Override
    public void addPages() {
        addPage(restOperationPage = new NewGloopApiWizardRestOperationPage("REST Operation", "New REST Operation",
                "Choose an operation for the path", existingMethods));
        addPage(restServicePage = new NewGloopApiWizardRestServicePage("REST Service", "New REST Operation",
                "Select a service for the operation"));
        // This must run after the service page exists, which the assignment inside the preceding
        // addPage call ensures.
        restServicePage.setTargetLocation(instanceName);
    }

    @Override
    public boolean performFinish() {
        // Only the first checked method is taken; the operation page keeps at most one checked.
        if (!restOperationPage.getOperations().isEmpty()) {
            method = restOperationPage.getOperations().get(0);
        }
        // If no service is chosen, null is recorded and finishing still succeeds.
        operationService = restServicePage.getService().orElse(null);

        // Finishing is refused while no method has been chosen, which keeps the wizard open.
        return method != null;
    }

    public PathObservable.Method getMethod() {
        return method;
    }

    public GloopServiceMetadata getOperationService() {
        return operationService;
    }
}
