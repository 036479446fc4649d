// Small working replacement of the maker's UI library (wizards), written from its callers.
package io.toro.coder.ui.wizard;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.ui.util.WorkbenchUtil;

import java.util.Optional;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public abstract class AbstractCoderWizard extends Wizard implements INewWizard {
    protected IWorkbench workbench;
    protected IStructuredSelection selection;
    /** The active editor's file or selected resource at init, for the lookups of jobs (off the UI thread). */
    private Optional<IResource> activeResource = Optional.empty();

    protected AbstractCoderWizard(String title, ImageDescriptor image) {
        setWindowTitle(title);
        setDefaultPageImageDescriptor(image);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
        this.selection = selection;
        activeResource = WorkbenchUtil.getActiveResource();
    }

    /** The instance of the selected resource's project, or of the active editor's file. */
    public Optional<IntegrateInstance> getIntegrateInstance() {
        Object first = selection == null ? null : selection.getFirstElement();
        Optional<IResource> resource = Optional.ofNullable(Adapters.adapt(first, IResource.class))
            .or(() -> activeResource).or(WorkbenchUtil::getActiveResource);
        IntegrateInstanceManager manager = getIntegrateInstanceManager();
        return manager == null ? Optional.empty() : resource.flatMap(r -> manager.getIntegrateInstanceStore()
            .getInstanceByName(r.getProject().getName()));
    }

    public IntegrateInstanceManager getIntegrateInstanceManager() {
        return CoderServiceUtil.getBundleService(IntegrateInstanceManager.class);
    }
}
