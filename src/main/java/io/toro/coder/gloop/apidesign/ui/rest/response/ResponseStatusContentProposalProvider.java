package io.toro.coder.gloop.apidesign.ui.rest.response;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.HttpStatus;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposalProvider;
import io.toro.coder.ui.contentassist.ContentProposalListener;

import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

/**
 * Offers one status template per entry of HttpStatus.get(), when the selection is a response or a
 * direct child of one.
 */
public class ResponseStatusContentProposalProvider extends RestApiContentProposalProvider {

	public static final String CATEGORY = "response";
	private int priority = 1;
	private RestOperationViewer operationViewer;
	private boolean alwaysProvide = false;
	
	public ResponseStatusContentProposalProvider(RestOperationViewer operationViewer, int priority) {
		this.operationViewer = operationViewer;
		this.priority = priority;
	}
	
	/**
	 * Set if {@link #getProposals(Control, ISelection, ApiPropertyObservable, ContentProposalListener)} 
	 * should provide contents even if the selection is not a response. It's a special case
	 * when selection property is {@code null}. The flag is reset after the next call.
	 * @param alwaysProvide
	 */
	public void setAlwaysProvide(boolean alwaysProvide) {
		this.alwaysProvide = alwaysProvide;
	}
	
	@Override
	protected void getProposals(Control control, ISelection selection, ApiPropertyObservable<?> property, ContentProposalListener proposalListener) {
		// alwaysProvide skips the property check, even when property is null. Because it makes the
		// condition true, it is always cleared on the next call.
		if (alwaysProvide || (property != null && (property instanceof OperationResponseObservable || property.getParent() instanceof OperationResponseObservable))) {
			alwaysProvide = false;
			
			// Every proposal shares CATEGORY and the priority given at construction.
			proposalListener.accept(HttpStatus.get().entrySet().stream()
					.map(entry -> new ResponseStatusTemplateProposal(operationViewer, entry.getKey(), entry.getValue(), CATEGORY, priority))
					.collect(Collectors.toList()));
		}
	}

}
