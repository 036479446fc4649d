// Small working replacement of the maker's UI library (content assist), written from its callers.
package io.toro.coder.ui.contentassist;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/** One entry of the content assist popup; applying it makes the change and may answer what to select. */
public interface ContentProposal {
    StyledString getLabel();

    Image getImage();

    /** Shown beside the list while the proposal is selected (markdown). */
    String getInformation();

    String getKey();

    String getCategory();

    /** Lower comes first. */
    int getPriority();

    String getSortKey();

    Object getMetadata();

    ISelection apply(ContentAssistContext context);
}
