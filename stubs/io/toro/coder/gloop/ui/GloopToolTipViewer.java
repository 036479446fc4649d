// Small working replacement of the maker's library: tooltip content showing a gloop service's signature and comments.
package io.toro.coder.gloop.ui;

import io.toro.coder.gloop.ui.util.ContentAssistUtil;
import io.toro.coder.ui.contentassist.InfoUtil;
import io.toro.coder.ui.markdown.MarkdownViewer;
import io.toro.gloop.develop.model.GloopServiceMetadata;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class GloopToolTipViewer {

    public Composite createToolTipContentArea(Object target, Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(4, 4).applyTo(area);
        if (target instanceof GloopServiceMetadata) {
            String info = ContentAssistUtil.getInfo((GloopServiceMetadata) target).getString();
            MarkdownViewer viewer = new MarkdownViewer(area, MarkdownViewer.Layout.PREVIEW_ONLY, true, SWT.NONE);
            GridDataFactory.fillDefaults().grab(true, true).hint(400, InfoUtil.estimateHeight(info)).applyTo(viewer);
            area.setBackground(viewer.getBackground());
            viewer.setMarkdown(InfoUtil.markdownToHtml(info));
        }
        return area;
    }

    public boolean hasToolTip(Object target) {
        return target instanceof GloopServiceMetadata;
    }
}
