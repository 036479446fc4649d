// Small working replacement of the maker's library: proposals of the .model files in an instance's code folders.
package io.toro.coder.gloop.ui.modelviewer.contentassist;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalListener;
import io.toro.coder.ui.contentassist.ContentProposalProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.statushandlers.StatusManager;

public class GloopModelReferenceContentProposalProvider implements ContentProposalProvider {

    private final IProject project;
    private final int priority;

    public GloopModelReferenceContentProposalProvider(IProject project, int priority) {
        this.project = project;
        this.priority = priority;
    }

    @Override
    public void getProposals(Control control, ISelection selection, Object target, ContentProposalListener listener) {
        List<ContentProposal> proposals = new ArrayList<>();
        try {
            if (project != null && project.isAccessible()) {
                project.accept(resource -> {
                    if (resource instanceof IFile && "model".equals(resource.getFileExtension())
                            && CoderResourceUtil.getNamespace(resource.getFullPath()) != null) {
                        proposals.add(new GloopModelReferenceContentProposal((IFile) resource, priority));
                    }
                    return resource.getType() != IResource.FILE;
                });
            }
        } catch (CoreException e) {
            StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG);
        }
        listener.accept(proposals);
    }
}
