// Small working replacement of the maker's library: a proposal of a gloop service to invoke.
package io.toro.coder.gloop.ui.serviceviewer.contentassist.invoke;

import io.toro.coder.gloop.ui.util.ContentAssistUtil;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.contentassist.DefaultContentProposal;
import io.toro.gloop.develop.model.GloopServiceMetadata;

import org.eclipse.jface.viewers.StyledString;

public class InvokeContentProposal<T extends GloopServiceMetadata> extends DefaultContentProposal {

    private final T metadata;

    public InvokeContentProposal(T metadata, String category, int priority) {
        super(metadata.getName(), CoderUIPlugin.getImage(metadata.iconName()), ContentAssistUtil.getInfo(metadata).getString(),
                metadata.getName(), category, priority);
        this.metadata = metadata;
    }

    @Override
    public StyledString getLabel() {
        return ContentAssistUtil.getMethodSignature(metadata, true, true);
    }

    @Override
    public T getMetadata() {
        return metadata;
    }
}
