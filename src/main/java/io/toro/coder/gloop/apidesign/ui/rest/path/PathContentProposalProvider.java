/*
 * Supplies one path proposal on every request, with a priority chosen from where the given
 * property sits in the REST API model.
 */
package io.toro.coder.gloop.apidesign.ui.rest.path;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationListObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposalProvider;
import io.toro.coder.ui.contentassist.ContentProposalListener;
import io.toro.coder.ui.contentassist.DefaultContentProposal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class PathContentProposalProvider extends RestApiContentProposalProvider {

    public static final String CATEGORY = "path";

    private RestApiObservable restApi;
    /**
     * The initializer is always replaced by the constructor argument.
     */
    private int priority = 1;

    public PathContentProposalProvider(RestApiObservable restApi, int priority) {
        this.restApi = restApi;
        this.priority = priority;
    }

    @Override
    public void getProposals(Control control, ISelection selection, ApiPropertyObservable<?> property,
            ContentProposalListener proposalListener) {
        List<DefaultContentProposal> contentProposals = new ArrayList<>();

        // Starts from the configured priority. A path, or a child of a path other than its
        // operation list, drops to -1, and anything inside a REST operation gets 13. The operation
        // check runs last, so with a configured 1, a path property gives -1 unless RestApiUtil
        // also finds an operation for it, in which case it gives 13.
        int tmpPriority = priority;
        if (property instanceof PathObservable || ((property != null) && (property.getParent() instanceof PathObservable) && !(property instanceof OperationListObservable))) {
            tmpPriority = -1;
        }

        OperationObservable operation = RestApiUtil.getRestOperation(property);
        if (operation != null) {
            tmpPriority = 13;
        }

        contentProposals.add(new PathContentProposal(CATEGORY, tmpPriority, "path", restApi));
        proposalListener.accept(contentProposals);
    }
}
