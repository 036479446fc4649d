/*
 * Supplies media type proposals for REST API content assist: each call builds one
 * MediaTypeContentProposal per entry of GloopCoreConstants.MEDIA_TYPES, all sharing the image,
 * priority and category given to the constructor, and passes the list to the listener.
 */
package io.toro.coder.gloop.apidesign.ui.rest.mediatype;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiContentProposalProvider;
import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

/**
 * <p>
 * Content proposal provider for media types.
 * </p>
 */
public class MediaTypeContentProposalProvider extends RestApiContentProposalProvider {
    private String image;
    private int priority;
    private String category;
    
    public MediaTypeContentProposalProvider(String image, int priority, String category) {
        super();
        this.image = image;
        this.priority = priority;
        this.category = category;
    }

    @Override
    protected void getProposals(Control control, ISelection selection, ApiPropertyObservable<?> property, ContentProposalListener proposalListener) {
        List<ContentProposal> contentProposals = new ArrayList<>();
        // Neither the control, the selection nor the property filters the list, so every call
        // offers the full set in the constant's order.
        for(String mediaType : GloopCoreConstants.MEDIA_TYPES) {
            contentProposals.add(new MediaTypeContentProposal(
                    mediaType,
                    image,
                    priority,
                    category));
        }
        proposalListener.accept(contentProposals);
    }
    
}
