// Small working replacement of the maker's library: proposals of every gloop service of an instance.
package io.toro.coder.gloop.ui.serviceviewer.contentassist.invoke;

import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalListener;
import io.toro.coder.ui.contentassist.ContentProposalProvider;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class InvokeGloopContentProposalProvider implements ContentProposalProvider {

    private final GloopResourceMetadataCache metadataCache;
    private final String instanceName;
    private final int priority;

    public InvokeGloopContentProposalProvider(GloopResourceMetadataCache metadataCache, String instanceName, int priority) {
        this.metadataCache = metadataCache;
        this.instanceName = instanceName;
        this.priority = priority;
    }

    @Override
    public void getProposals(Control control, ISelection selection, Object target, ContentProposalListener listener) {
        listener.accept(makeProposals(control, selection, target));
    }

    protected List<ContentProposal> makeProposals(Control control, ISelection selection, Object target) {
        return metadataCache.getGloopServiceMetadata(instanceName).stream()
                .map(metadata -> new InvokeContentProposal<>(metadata, "invokeGloop", priority))
                .collect(Collectors.toList());
    }
}
