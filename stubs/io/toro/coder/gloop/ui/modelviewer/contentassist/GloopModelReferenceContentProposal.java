// Small working replacement of the maker's library: a proposal to add a property referring to a .model file.
package io.toro.coder.gloop.ui.modelviewer.contentassist;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.contentassist.DefaultContentProposal;
import io.toro.gloop.object.property.GloopModel;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;

public class GloopModelReferenceContentProposal extends DefaultContentProposal {

    private final IFile modelFile;

    public GloopModelReferenceContentProposal(IFile modelFile, int priority) {
        super(CoderResourceUtil.getNamespace(modelFile), CoderUIPlugin.getImage(Images.MODEL_TYPE),
                "Adds a property referring to the model " + CoderResourceUtil.getNamespace(modelFile),
                CoderResourceUtil.getNamespace(modelFile), "modelReference", priority);
        this.modelFile = modelFile;
    }

    /** A model named after the file ("Customer.model" gives "customer") referring to it, its model loaded. */
    public GloopObjectObservable<?> makeModelReference() {
        GloopModel model = new GloopModel(StringUtils.uncapitalize(modelFile.getFullPath().removeFileExtension().lastSegment()));
        model.setReference(CoderResourceUtil.getNamespace(modelFile));
        return GloopObservableFactory.make(CoderGloopResolver.from(modelFile), true, null, model);
    }
}
