/*
 * Builds a dynamic menu with one push item for each value that the ConvertRestOperation command
 * declares for its method parameter. The workbench calls initialize first, and the command service
 * is taken from the service locator it receives. getContributionItems later reads the parameter
 * values from that command and makes one item per value; each item runs the command with its own
 * value. If the values cannot be read, the menu is empty.
 */
package io.toro.coder.gloop.apidesign.ui.rest.operation;

import io.toro.coder.ui.CoderUIPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ParameterValuesException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Populates a drop down compound contribution item with commands for converting to a new REST operation.
 */
@SuppressWarnings("restriction")
public class ConvertToOperationContribItem extends CompoundContributionItem implements IWorkbenchContribution {
    
    /**
     * Both fields are set by initialize and stay null until it runs, so getContributionItems
     * depends on that call having happened.
     */
    private IServiceLocator serviceLocator;
    private ICommandService commandService;

    public ConvertToOperationContribItem() {
    }

    public void initialize(IServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
        commandService = serviceLocator.getService(ICommandService.class);
    }

    @Override
    protected IContributionItem[] getContributionItems() {
        List<IContributionItem> items = new ArrayList<>();
        // Map keys are the display labels and map values are the raw parameter values sent back to
        // the command.
        Map<Object, Object> paramValues = getParameterValues(commandService, "io.toro.coder.gloop.apidesign.ui.commands.ConvertRestOperation", "io.toro.coder.gloop.apidesign.ui.commands.RestOperation.method");
        paramValues.forEach((label, param) -> {
            CommandContributionItemParameter contribParam = new CommandContributionItemParameter(serviceLocator, "", "io.toro.coder.gloop.apidesign.ui.commands.ConvertRestOperation", CommandContributionItem.STYLE_PUSH);
            // The icon key is built from the raw value, so a value of "get" looks up the image
            // named "rest_method_get".
            contribParam.icon = CoderUIPlugin.getImageDescriptor("rest_method_" + param);
            contribParam.label = label.toString();
            contribParam.tooltip = label.toString();
            // Each item carries a single-entry parameter map, so pressing it runs the convert
            // handler with exactly that method.
            contribParam.parameters = Collections.singletonMap("io.toro.coder.gloop.apidesign.ui.commands.RestOperation.method", param);
            CommandContributionItem contrib = new CommandContributionItem(contribParam);
            contrib.setVisible(true);
            items.add(contrib);
        });
        // An empty map yields an empty array, which gives a menu with no entries.
        return items.toArray(new IContributionItem[items.size()]);
    }
    
    
    /**
     * Walks from command to parameter to its declared values and their map. Either checked
     * exception from that chain falls back to an empty map instead of propagating.
     */
    private Map<Object, Object> getParameterValues(ICommandService commandService, String commandId, String parameterId) {
        try {
            return commandService.getCommand(commandId).
                    getParameter(parameterId).
                    getValues().
                    getParameterValues();
        } catch (ParameterValuesException | NotDefinedException e) {
            return Collections.emptyMap();
        }
    }


}
