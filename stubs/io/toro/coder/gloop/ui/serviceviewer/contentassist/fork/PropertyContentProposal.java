// Small working replacement of the maker's library: a proposal showing one gloop property.
package io.toro.coder.gloop.ui.serviceviewer.contentassist.fork;

import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.ui.modelviewer.GloopObjectLabelProvider;
import io.toro.coder.ui.contentassist.DefaultContentProposal;

import org.eclipse.jface.viewers.StyledString;

public class PropertyContentProposal extends DefaultContentProposal {

    private final GloopObjectObservable<?> gloopObject;
    private final GloopObjectLabelProvider labels = new GloopObjectLabelProvider();

    public PropertyContentProposal(String category, int priority, GloopObjectObservable<?> gloopObject) {
        super(gloopObject.getName(), null, gloopObject.getComments(), gloopObject.getName(), category, priority);
        this.gloopObject = gloopObject;
        this.image = labels.decorateImage(labels.getImage(gloopObject), gloopObject);
    }

    @Override
    public StyledString getLabel() {
        return labels.getStyledText(gloopObject);
    }

    public GloopObjectObservable<?> getGloopObject() {
        return gloopObject;
    }
}
