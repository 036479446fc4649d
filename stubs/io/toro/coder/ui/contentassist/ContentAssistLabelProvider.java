// Small working replacement of the maker's UI library (content assist), written from its callers.
package io.toro.coder.ui.contentassist;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/** Labels proposals (and popup category headers) by their styled label and image. */
public class ContentAssistLabelProvider extends LabelProvider implements IStyledLabelProvider {
    @Override
    public StyledString getStyledText(Object element) {
        if (element instanceof ContentProposal proposal) {
            return proposal.getLabel();
        }
        if (element instanceof ContentProposalCategory category) {
            return new StyledString(category.getTitle(), StyledString.QUALIFIER_STYLER);
        }
        return new StyledString(element == null ? "" : element.toString());
    }

    @Override
    public String getText(Object element) {
        return getStyledText(element).getString();
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof ContentProposal proposal) {
            return proposal.getImage();
        }
        return element instanceof ContentProposalCategory category ? category.getImage() : null;
    }
}
