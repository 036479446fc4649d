/*
 * Wizard that builds a new parameter for the operation found from the current selection. init
 * finds the operation and requires both the operation and its service, so a bad selection throws
 * before any page is made. Pages run type, then Gloop property, then description; the chosen type
 * is handed to the property page when leaving the type page. performFinish builds the parameter
 * and records which Gloop property it names, and callers read the result through the getters after
 * the wizard ends.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.wizard.AbstractCoderWizard;
import io.toro.gloop.api.rest.OperationParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

public class NewParameterWizard extends AbstractCoderWizard {

    private ParameterWizardTypePage parameterTypePage;

    private ParameterWizardDescriptionPage parameterDescriptionPage;

    private ParameterWizardGloopPropertyPage parameterGloopPropertyPage;

    /**
     * Set only in init; stays null when the selection is empty, which then makes init throw.
     */
    private OperationObservable operation = null;

    private OperationParameterObservable parameter;

    private GloopObjectObservable<?> gloopProperty;

    /**
     * Tells callers whether the property was created in this wizard and still has to be added, or
     * was picked from the input model.
     */
    private boolean newProperty = false;

    public NewParameterWizard() {
        super("New Parameter", CoderUIPlugin.getImageDescriptor(Images.REST_WIZARD));
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        super.init(workbench, selection);

        if (!selection.isEmpty()) {
            operation = RestApiUtil.getRestOperation(selection.getFirstElement());
        }

        Objects.requireNonNull(operation, "could not derive operation from selection");

        Objects.requireNonNull(operation.getService(), "could not find the service from operation");
    }

    @Override
    public void addPages() {

        // Offers only input-model properties that no parameter of the operation uses yet; an
        // operation without an input model gives an empty list.
        List<GloopObjectObservable<?>> gloopProperties = new ArrayList<>();

        if (operation.getInputModel() != null) {
            gloopProperties.addAll(operation.getInputModel()
                .getProperties()
                .stream()
                .filter(gloopProperty -> RestApiUtil.notContainsParameter(null, gloopProperty, operation.getParameters()))
                .collect(Collectors.toList()));
        }

        // Pages are added in type, description, property order, but getNextPage sets the order the
        // user sees.
        addPage(parameterTypePage = new ParameterWizardTypePage());
        addPage(parameterDescriptionPage = new ParameterWizardDescriptionPage());
        addPage(parameterGloopPropertyPage = new ParameterWizardGloopPropertyPage(gloopProperties));
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        if (page == parameterTypePage) {
            // The property page needs the selected type before it is shown, so it is pushed in
            // here and not when the pages are made.
            parameterGloopPropertyPage.setParameterType(parameterTypePage.getSelectedParameterType());
            return parameterGloopPropertyPage;
        } else if (page == parameterGloopPropertyPage) {
            return parameterDescriptionPage;
        }

        // The description page and any other page are last, so there is no next page.
        return null;
    }

    @Override
    public boolean canFinish() {
        // Finishing needs all three pages complete, whichever page is showing.
        if (parameterTypePage.isPageComplete() && parameterDescriptionPage.isPageComplete() && parameterGloopPropertyPage
            .isPageComplete()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean performFinish() {
        // A new, unattached parameter is built; adding it to the operation is left to the caller.
        parameter = RestApiObservableFactory.makeOperationParameter(operation, new OperationParameter());
        parameter.setType(parameterTypePage.getSelectedParameterType());

        // A new property is named from the property page; an existing one keeps its own name.
        if (parameterGloopPropertyPage.isNewGloopProperty()) {
            gloopProperty = parameterGloopPropertyPage.makeGloopObject();
            if (gloopProperty != null) {
                gloopProperty.setName(parameterGloopPropertyPage.getName());
            }
            newProperty = true;
        } else if (parameterGloopPropertyPage.getSelectedGloopProperty() != null) {
            gloopProperty = parameterGloopPropertyPage.getSelectedGloopProperty();
        }

        // The parameter takes the Gloop property's name so that the two are linked by name.
        parameter.setName(gloopProperty.getName());
        parameter.setDescription(parameterDescriptionPage.getParamDescription());

        return true;
    }

    public OperationParameterObservable getParameter() {
        return parameter;
    }

    public GloopObjectObservable<?> getGloopProperty() {
        return gloopProperty;
    }

    public boolean isNewProperty() {
        return newProperty;
    }
}
