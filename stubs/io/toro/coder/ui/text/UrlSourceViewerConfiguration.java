// Small working replacement of the maker's UI library (text), written from its callers.
package io.toro.coder.ui.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * For URL paths with {parameters}: parameters are coloured, typing '{' proposes parameter names,
 * and hovering a parameter shows what the presenter makes of it.
 */
public class UrlSourceViewerConfiguration extends HighlightingConfiguration {
    private BiConsumer<String, Map<String, Image>> proposalProvider;
    private PathParameterPresenter presenter;

    public UrlSourceViewerConfiguration() {
        super(token -> new IRule[] {new SingleLineRule("{", "}", token.apply(SWT.COLOR_DARK_BLUE))});
    }

    /** Called with the text typed after the last '{'; puts the proposed names with their images into the map. */
    public void setPathParameterProposalProvider(BiConsumer<String, Map<String, Image>> proposalProvider) {
        this.proposalProvider = proposalProvider;
    }

    public void setHoverPathParamPresenter(PathParameterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
        if (proposalProvider == null) {
            return null;
        }
        ContentAssistant assistant = new ContentAssistant();
        assistant.setContentAssistProcessor(new ParameterProcessor(), IDocument.DEFAULT_CONTENT_TYPE);
        assistant.enableAutoActivation(true);
        assistant.setAutoActivationDelay(100);
        assistant.enableAutoInsert(false);
        return assistant;
    }

    @Override
    public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
        return presenter == null ? null : new ParameterHover();
    }

    /** Shows a path parameter (its name without braces) in a hover. */
    @FunctionalInterface
    public interface PathParameterPresenter {
        Control present(Composite parent, String pathParameter);
    }

    /** The parameter name around offset, without its braces, or null. */
    private static IRegion parameterAt(String text, int offset) {
        int open = text.lastIndexOf('{', offset);
        int close = open < 0 ? -1 : text.indexOf('}', open);
        int nextOpen = open < 0 ? -1 : text.indexOf('{', open + 1);
        if (close < offset || (nextOpen >= 0 && nextOpen < close)) {
            return null;
        }
        return new Region(open + 1, close - open - 1);
    }

    private class ParameterProcessor implements IContentAssistProcessor {
        @Override
        public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
            String before;
            try {
                before = viewer.getDocument().get(0, offset);
            } catch (BadLocationException e) {
                return new ICompletionProposal[0];
            }
            int open = before.lastIndexOf('{');
            if (open <= before.lastIndexOf('}')) {
                // Only an open parameter is completed: past its '}' the popup closes and Return is the editor's.
                return new ICompletionProposal[0];
            }
            String prefix = before.substring(open + 1);
            Map<String, Image> names = new LinkedHashMap<>();
            proposalProvider.accept(prefix, names);
            String after = viewer.getDocument().get().substring(offset);
            String closing = after.startsWith("}") ? "" : "}";
            List<ICompletionProposal> proposals = new ArrayList<>();
            names.forEach((name, image) -> {
                if (name != null && !name.isEmpty() && name.startsWith(prefix)) {
                    String replacement = name + closing;
                    proposals.add(new CompletionProposal(replacement, open + 1, offset - open - 1, replacement.length(),
                        image, name, null, null));
                }
            });
            return proposals.toArray(new ICompletionProposal[0]);
        }

        @Override
        public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
            return null;
        }

        @Override
        public char[] getCompletionProposalAutoActivationCharacters() {
            return new char[] {'{'};
        }

        @Override
        public char[] getContextInformationAutoActivationCharacters() {
            return null;
        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public IContextInformationValidator getContextInformationValidator() {
            return null;
        }
    }

    private class ParameterHover implements ITextHover, ITextHoverExtension, ITextHoverExtension2 {
        @Override
        public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
            return parameterAt(textViewer.getDocument().get(), offset);
        }

        @Override
        public Object getHoverInfo2(ITextViewer textViewer, IRegion region) {
            return region == null ? null : textViewer.getDocument().get().substring(region.getOffset(),
                region.getOffset() + region.getLength());
        }

        @Override
        @Deprecated
        public String getHoverInfo(ITextViewer textViewer, IRegion region) {
            return (String) getHoverInfo2(textViewer, region);
        }

        @Override
        public IInformationControlCreator getHoverControlCreator() {
            return ParameterControl::new;
        }
    }

    private class ParameterControl extends AbstractInformationControl implements IInformationControlExtension2 {
        private Composite content;

        ParameterControl(Shell parent) {
            super(parent, (String) null);
            create();
        }

        @Override
        protected void createContent(Composite parent) {
            content = new Composite(parent, SWT.NONE);
        }

        @Override
        public void setInput(Object input) {
            for (Control child : content.getChildren()) {
                child.dispose();
            }
            presenter.present(content, (String) input);
            content.layout(true, true);
        }

        @Override
        public void setInformation(String information) {
            setInput(information);
        }

        @Override
        public boolean hasContents() {
            return content.getChildren().length > 0;
        }

        @Override
        public Point computeSizeHint() {
            return getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        }
    }
}
