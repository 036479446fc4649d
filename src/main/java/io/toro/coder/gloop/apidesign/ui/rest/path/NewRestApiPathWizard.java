/*
 * Three-page wizard collecting a new REST path, an optional service and the operations to generate
 * for it. addPages hands the existing paths and the base path to the path page, and the target
 * location to the service page. performFinish copies the pages' choices into fields that callers
 * read afterwards through the getters. Until finish, path and service are null and operations is
 * an empty list.
 */
package io.toro.coder.gloop.apidesign.ui.rest.path;

import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.ui.rest.operation.NewGloopApiWizardRestOperationPage;
import io.toro.coder.gloop.apidesign.ui.rest.service.NewGloopApiWizardRestServicePage;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.wizard.AbstractCoderWizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.wizard.IWizardPage;

public class NewRestApiPathWizard extends AbstractCoderWizard {

    private NewGloopApiWizardRestPathPage restPathPage;
    private NewGloopApiWizardRestServicePage restServicePage;
    private NewGloopApiWizardRestOperationPage restOperationPage;
    private String location;
    private String path;
    private Object service;
    private List<PathObservable.Method> operations;
    private Set<String> paths;
    private String basePath;

    public NewRestApiPathWizard(String location, Set<String> paths, String basePath) {
        super("New Path", CoderUIPlugin.getImageDescriptor("rest_path"));
        this.location = location;
        this.paths = paths;
        this.basePath = basePath;
        service = null;
        operations = Collections.emptyList();
    }

    @Override
    public void addPages() {
        addPage(restPathPage = new NewGloopApiWizardRestPathPage("REST Path", "New REST Path", "Enter a path for the REST API"));
        addPage(restServicePage = new NewGloopApiWizardRestServicePage("REST Service", "New REST Path", "Select a service for the operation"));
        addPage(restOperationPage = new NewGloopApiWizardRestOperationPage("REST Operation", "New REST Path", "Choose an operation for the path", new ArrayList<>()));

        restPathPage.setPaths(paths);
        restPathPage.setBasePath(basePath);
        restServicePage.setTargetLocation(location);
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        // Pages follow the fixed order path, service, operation; the operation page has no next
        // page.
        if (page == null) {
            return restPathPage;
        } else if (page == restPathPage) {
            return restServicePage;
        } else if (page == restServicePage) {
            return restOperationPage;
        } else {
            return null;
        }
    }

    @Override
    public boolean canFinish() {
        // Finish is allowed from a complete path page, so a bare path can be created, or from a
        // complete operation page, but never while the service page is showing.
        if (((getContainer().getCurrentPage() == restPathPage) && restPathPage.isPageComplete())
                || ((getContainer().getCurrentPage() == restOperationPage) && restOperationPage.isPageComplete())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean performFinish() {
        // When finishing from the path page, the service and operation pages still supply whatever
        // they currently hold; an empty service Optional becomes null.
        path = restPathPage.getPath();
        service = restServicePage.getService().orElse(null);
        operations = restOperationPage.getOperations();

        return true;
    }

    public String getPath() {
        return path;
    }

    public Object getService() {
        return service;
    }

    public List<PathObservable.Method> getOperations() {
        return operations;
    }

}
