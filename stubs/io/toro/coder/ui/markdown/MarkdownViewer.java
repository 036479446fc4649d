// Small working replacement of the maker's UI library: a markdown source editor beside a plain
// styled rendering of it (bold, italic, code, links, headings, lists; HTML tags reduced to text).
package io.toro.coder.ui.markdown;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class MarkdownViewer extends Composite {
    public enum Layout {
        SOURCE_PREVIEW, PREVIEW_ONLY, SOURCE_ONLY
    }

    private static final int BOLD = 1;
    private static final int ITALIC = 2;
    private static final int CODE = 4;
    private static final int LINK = 8;
    private static final Pattern LINK_PATTERN = Pattern.compile("\\[([^\\]]*)\\]\\(([^)]*)\\)");
    private static final Pattern HEADING = Pattern.compile("^\\s{0,3}#{1,6}\\s+(.*?)\\s*#*\\s*$");
    private static final Pattern BULLET = Pattern.compile("^(\\s*)[-*+]\\s+(.*)$");

    private final SashForm sash;
    private final SourceViewer sourceViewer;
    private final StyledText preview;

    public MarkdownViewer(Composite parent, Layout layout, int style) {
        this(parent, layout, false, style);
    }

    /** A read-only viewer takes its parent's background, so it blends into tooltips and popups. */
    public MarkdownViewer(Composite parent, Layout layout, boolean readOnly, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        sash = new SashForm(this, SWT.HORIZONTAL);
        sourceViewer = new SourceViewer(sash, null, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | (readOnly ? SWT.READ_ONLY : 0));
        sourceViewer.setDocument(new Document());
        sourceViewer.getTextWidget().setFont(JFaceResources.getTextFont());
        preview = new StyledText(sash, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | (readOnly ? 0 : SWT.V_SCROLL));
        preview.setMargins(4, 2, 4, 2);
        if (readOnly) {
            setBackground(parent.getBackground());
            preview.setBackground(parent.getBackground());
            preview.setForeground(parent.getForeground());
        }
        sourceViewer.getDocument().addDocumentListener(new IDocumentListener() {
            @Override
            public void documentAboutToBeChanged(DocumentEvent event) {
            }

            @Override
            public void documentChanged(DocumentEvent event) {
                renderPreview();
            }
        });
        setViewerLayout(layout);
    }

    public void setMarkdown(String markdown) {
        getDocument().set(markdown == null ? "" : markdown);
    }

    public Document getDocument() {
        return (Document) sourceViewer.getDocument();
    }

    public SourceViewer getSourceViewer() {
        return sourceViewer;
    }

    public void setViewerLayout(Layout layout) {
        sash.setMaximizedControl(layout == Layout.SOURCE_ONLY ? sourceViewer.getControl()
            : layout == Layout.PREVIEW_ONLY ? preview : null);
        layout(true, true);
    }

    private void renderPreview() {
        List<Integer> styles = new ArrayList<>();
        String text = render(getDocument().get(), styles);
        preview.setText(text);
        List<StyleRange> ranges = new ArrayList<>();
        for (int start = 0; start < styles.size();) {
            int mask = styles.get(start);
            int end = start;
            while (end < styles.size() && styles.get(end) == mask) {
                end++;
            }
            if (mask != 0) {
                StyleRange range = new StyleRange();
                range.start = start;
                range.length = end - start;
                range.fontStyle = ((mask & BOLD) != 0 ? SWT.BOLD : 0) | ((mask & ITALIC) != 0 ? SWT.ITALIC : 0);
                range.font = (mask & CODE) != 0 ? JFaceResources.getTextFont() : null;
                range.underline = (mask & LINK) != 0;
                range.underlineStyle = SWT.UNDERLINE_LINK;
                ranges.add(range);
            }
            start = end;
        }
        preview.setStyleRanges(ranges.toArray(new StyleRange[0]));
    }

    /** Plain text of the markdown, with one style mask per character of it in styles. */
    static String render(String markdown, List<Integer> styles) {
        String source = markdown.replace("\r\n", "\n")
            .replaceAll("(?i)<br\\s*/?>|</(p|div|h[1-6]|li|tr)>", "\n").replaceAll("(?i)<li[^>]*>", "- ")
            .replaceAll("(?i)</?(b|strong)>", "**").replaceAll("(?i)</?(i|em)>", "_").replaceAll("(?i)</?code>", "`")
            .replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
            .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
        StringBuilder out = new StringBuilder();
        String[] lines = source.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int base = 0;
            Matcher heading = HEADING.matcher(line);
            Matcher bullet = BULLET.matcher(line);
            if (heading.matches()) {
                line = heading.group(1);
                base = BOLD;
            } else if (bullet.matches()) {
                append(out, styles, bullet.group(1) + "\u2022 ", 0);
                line = bullet.group(2);
            }
            inline(line, base, out, styles);
            if (i < lines.length - 1) {
                append(out, styles, "\n", 0);
            }
        }
        return out.toString();
    }

    private static void inline(String line, int base, StringBuilder out, List<Integer> styles) {
        int mask = base;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            char next = i + 1 < line.length() ? line.charAt(i + 1) : ' ';
            char prev = i > 0 ? line.charAt(i - 1) : ' ';
            Matcher link = LINK_PATTERN.matcher(line).region(i, line.length());
            if (c == '\\' && i + 1 < line.length()) {
                append(out, styles, String.valueOf(next), mask);
                i++;
            } else if (c == '`') {
                mask ^= CODE;
            } else if ((mask & CODE) != 0) {
                append(out, styles, String.valueOf(c), mask);
            } else if ((c == '*' || c == '_') && next == c) {
                mask ^= BOLD;
                i++;
            } else if ((c == '*' || c == '_') && (mask & ITALIC) != 0 && !Character.isWhitespace(prev)) {
                mask &= ~ITALIC;
            } else if ((c == '*' || c == '_') && !Character.isWhitespace(next) && !Character.isLetterOrDigit(prev)) {
                mask |= ITALIC;
            } else if (c == '[' && link.lookingAt()) {
                append(out, styles, link.group(1), mask | LINK);
                i = link.end() - 1;
            } else {
                append(out, styles, String.valueOf(c), mask);
            }
        }
    }

    private static void append(StringBuilder out, List<Integer> styles, String text, int mask) {
        out.append(text);
        for (int i = 0; i < text.length(); i++) {
            styles.add(mask);
        }
    }
}
