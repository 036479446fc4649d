// Small working replacement of the maker's library: creates an empty gloop service file in a code
// folder and hands back the service and its namespace.
package io.toro.coder.gloop.ui.wizard;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.integrate.ui.resource.AbstractNewFileWizard;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.GloopService;

import org.eclipse.core.runtime.IPath;

public class NewGloopServiceWizard extends AbstractNewFileWizard {

    private NewGloopFileWizardPage page;
    private AbstractGloopService gloopService;
    private String gloopServiceNamespace;

    public NewGloopServiceWizard() {
        super("New Gloop Service", CoderUIPlugin.getImageDescriptor(Images.GLOOP));
    }

    public void setOpen(boolean open) {
        this.openOnCreation = open;
    }

    @Override
    public void addPages() {
        addPage(page = new NewGloopFileWizardPage("gloop", "Gloop Service", "Create a new Gloop service"));
    }

    @Override
    public boolean performFinish() {
        String name = page.getFilename();
        GloopService service = new GloopService(name);
        if (!createFile(service.marshall(), name, "gloop", page.getLocation())) {
            return false;
        }
        gloopService = service;
        gloopServiceNamespace = CoderResourceUtil.getNamespace(IPath.fromPortableString(page.getLocation()).append(name).addFileExtension("gloop"));
        service.setNamespace(gloopServiceNamespace);
        return true;
    }

    /** The created service, or null before a successful finish. */
    public AbstractGloopService getGloopService() {
        return gloopService;
    }

    /** "a.b.Svc" for /inst/pkg/code/a/b/Svc.gloop. */
    public String getGloopServiceNamespace() {
        return gloopServiceNamespace;
    }
}
