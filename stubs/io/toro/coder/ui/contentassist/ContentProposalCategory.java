// Small working replacement of the maker's UI library (content assist), written from its callers.
package io.toro.coder.ui.contentassist;

import org.eclipse.swt.graphics.Image;

/** A titled group of proposals in the popup, matched by ContentProposal.getCategory(). */
public class ContentProposalCategory {
    private final String id;
    private final String title;
    private final Image image;

    public ContentProposalCategory(String id, String title, Image image) {
        this.id = id;
        this.title = title;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Image getImage() {
        return image;
    }
}
