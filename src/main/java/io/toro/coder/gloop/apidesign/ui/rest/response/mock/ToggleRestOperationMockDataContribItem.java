/*
 * Builds the menu entry for toggling mock data on the selected REST operations. It returns one
 * push item bound to the ToggleRestOperationMockData command, or no items when the selection is
 * empty or not structured. The label reads "enable" only when none of the selected operations has
 * mocking on, which is the same test the handler uses to decide what to do. initialize must run
 * before getContributionItems because it stores the service locator and selection service used
 * there.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response.mock;

import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.ApiMessages;
import io.toro.coder.ui.CoderUIPlugin;

import java.util.Set;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.services.IServiceLocator;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;

public class ToggleRestOperationMockDataContribItem extends CompoundContributionItem implements IWorkbenchContribution {

	/**
	 * The service locator is kept so that it can be handed to the command parameter.
	 */
	private IServiceLocator serviceLocator;

	private ISelectionService selectionService;

	@Override
	public void initialize(@Extension IServiceLocator serviceLocator) {
		this.serviceLocator = serviceLocator;
		// The selection service is looked up once here; getContributionItems reads the current
		// selection through it.
		this.selectionService = serviceLocator.getService(ISelectionService.class);
	}

	@Override
	protected IContributionItem[] getContributionItems() {
		ISelection selection = selectionService.getSelection();
		// An empty or non-structured selection returns an empty array, so no menu entry is shown.
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			Set<OperationObservable> operations = RestApiUtil.getOperations(((IStructuredSelection)selection).toList());
			// If any selected operation is mocked the item offers to disable mocking. For example,
			// with three operations of which one is mocked, the label is the disable text.
			final boolean exists = IterableExtensions.exists(operations, it -> it.isMock());
			final boolean enable = !exists;
			// The empty string is passed as the item id; the command id decides what runs.
			CommandContributionItemParameter parameter = new CommandContributionItemParameter(serviceLocator, "",
					"io.toro.coder.gloop.apidesign.ui.commands.ToggleRestOperationMockData",
					CommandContributionItem.STYLE_PUSH);
			// operator_doubleArrow applies the lambda to the parameter and returns that same
			// parameter, now with its icon, label and tooltip set.
			final CommandContributionItemParameter contribParam = ObjectExtensions.operator_doubleArrow(parameter,
					it -> {
						it.icon = CoderUIPlugin.getImageDescriptor("rest_mock");
						it.label = null;
						if (enable) {
							it.label = ApiMessages.enableMockData();
						} else {
							it.label = ApiMessages.disableMockData();
						}
						// The tooltip repeats the enable or disable label.
						it.tooltip = it.label;
					});
			CommandContributionItem contributionItem = new CommandContributionItem(contribParam);
			return new IContributionItem[] { contributionItem };
		}
		return new IContributionItem[0];
	}

}
