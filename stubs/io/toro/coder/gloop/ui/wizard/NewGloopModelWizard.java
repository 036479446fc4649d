// Small working replacement of the maker's library: makes a gloop model from a chosen source and (unless
// told not to) writes it as a .model file in a code folder.
package io.toro.coder.gloop.ui.wizard;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.ui.wizard.NewGloopModelWizardSourcePage.Source;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.ui.resource.AbstractNewFileWizard;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IPath;

public class NewGloopModelWizard extends AbstractNewFileWizard {

    private Source[] excludedSources = new Source[0];
    private boolean limitToSelectedIntegrateInstance;
    private boolean createFile = true;
    private NewGloopFileWizardPage filePage;
    private NewGloopModelWizardSourcePage sourcePage;
    private GloopModel model;
    private IPath modelPath;

    public NewGloopModelWizard() {
        super("New Gloop Model", CoderUIPlugin.getImageDescriptor(Images.MODEL_TYPE));
    }

    public void excludeSources(Source[] sources) {
        this.excludedSources = sources;
    }

    /** Only locations in the instance of the selection are accepted. */
    public void setLimitToSelectedIntegrateInstance(boolean limit) {
        this.limitToSelectedIntegrateInstance = limit;
    }

    public void setOpenOnCreation(boolean open) {
        this.openOnCreation = open;
    }

    /** Without a file the model is only handed back (getModel); its path is still computed. */
    public void setCreateFile(boolean createFile) {
        this.createFile = createFile;
    }

    @Override
    public void addPages() {
        filePage = new NewGloopFileWizardPage("model", "Gloop Model", "Create a new Gloop model");
        if (limitToSelectedIntegrateInstance) {
            Optional<String> instance = getIntegrateInstance().map(IntegrateInstance::getName);
            filePage.setLocationCheck(location -> instance.isPresent()
                    && !Objects.equals(instance.get(), CoderResourceUtil.getInstanceName(location))
                            ? String.format("The location must be in instance '%s'", instance.get()) : null);
        }
        addPage(filePage);
        addPage(sourcePage = new NewGloopModelWizardSourcePage(excludedSources));
    }

    @Override
    public boolean performFinish() {
        String name = filePage.getFilename();
        try {
            model = sourcePage.makeModel(StringUtils.uncapitalize(name));
        } catch (GloopException e) {
            sourcePage.setErrorMessage(e.getMessage());
            return false;
        }
        modelPath = IPath.fromPortableString(filePage.getLocation()).append(name).addFileExtension("model");
        return !createFile || createFile(model.marshall(), name, "model", filePage.getLocation());
    }

    /** The model made on finish; empty before. */
    public Optional<GloopModel> getModel() {
        return Optional.ofNullable(model);
    }

    /** The workspace path of the model file, e.g. /inst/pkg/code/models/Customer.model. */
    public IPath getModelPath() {
        return modelPath;
    }
}
