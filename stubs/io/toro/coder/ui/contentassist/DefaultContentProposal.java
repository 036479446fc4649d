// Small working replacement of the maker's UI library (content assist), written from its callers.
package io.toro.coder.ui.contentassist;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class DefaultContentProposal implements ContentProposal {
    protected String label;
    protected Image image;
    protected String information;
    protected String key;
    protected String category;
    protected int priority;
    protected String sortKey;

    public DefaultContentProposal() {
    }

    public DefaultContentProposal(String label, Image image, String information, String key, String category) {
        this(label, image, information, key, category, 0);
    }

    public DefaultContentProposal(String label, Image image, String information, String key, String category,
            int priority) {
        this(label, image, information, key, category, priority, label);
    }

    public DefaultContentProposal(String label, Image image, String information, String key, String category,
            int priority, String sortKey) {
        this.label = label;
        this.image = image;
        this.information = information;
        this.key = key;
        this.category = category;
        this.priority = priority;
        this.sortKey = sortKey;
    }

    @Override
    public StyledString getLabel() {
        return label == null ? new StyledString() : new StyledString(label);
    }

    @Override
    public Image getImage() {
        return image;
    }

    @Override
    public String getInformation() {
        return information;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public String getSortKey() {
        return sortKey;
    }

    @Override
    public Object getMetadata() {
        return null;
    }

    /** Does nothing and selects nothing; subclasses make the change. */
    @Override
    public ISelection apply(ContentAssistContext context) {
        return null;
    }
}
